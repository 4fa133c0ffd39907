package kr.co.renrovan.app.slider.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import kr.co.renrovan.app.R;

/**
 * 위에서 아래로 내려오는 서랍. handle 을 누르면 content 가 열리고 닫힌다.
 * Closed, only the handle shows and the drawer is as tall as the handle; open, the content sits
 * at the top with the handle under it. The content is always measured to the drawer height minus
 * the handle, whatever layout params it carries, and is laid out even while closed.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	private int mHandleId;
	private int mContentId;
	private View mHandle;
	private View mContent;
	private boolean mExpanded = false;

	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer, defStyle, 0);
		// Both ids must be set in XML; onFinishInflate uses both views without checking.
		mHandleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		mContentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(mHandleId);
		mContent = findViewById(mContentId);

		// 손잡이를 누르면 서랍을 열거나 닫는다.
		mHandle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggle();
			}
		});
		// Starts hidden to match mExpanded being false.
		mContent.setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// The handle gets the drawer's own specs; its measured height decides the closed size.
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		int handleHeight = mHandle.getMeasuredHeight();
		// Content is always exactly width by (height - handle), never below 0. 800 tall with a 60
		// handle gives 740.
		mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(0, height - handleHeight), MeasureSpec.EXACTLY));

		// 닫혀 있으면 손잡이 높이만 차지하므로 아래 화면의 터치를 막지 않는다.
		setMeasuredDimension(width, mExpanded ? height : handleHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int contentHeight = mContent.getMeasuredHeight();
		// Handle is centered: width 480 and handle 100 give left 190.
		int handleLeft = (width - mHandle.getMeasuredWidth()) / 2;
		// Open, the handle sits right under the content; closed, at the top edge.
		int handleTop = mExpanded ? contentHeight : 0;

		// Laid out even while closed; GONE keeps it from drawing.
		mContent.layout(0, 0, width, contentHeight);
		mHandle.layout(handleLeft, handleTop, handleLeft + mHandle.getMeasuredWidth(),
				handleTop + mHandle.getMeasuredHeight());
	}

	private void toggle() {
		// State, visibility and layout change before the listeners run, so they see the new state.
		mExpanded = !mExpanded;
		mContent.setVisibility(mExpanded ? View.VISIBLE : View.GONE);
		requestLayout();

		// Either listener may be unset, and is then skipped.
		if (mExpanded) {
			if (mOnDrawerOpenListener != null)
				mOnDrawerOpenListener.onDrawerOpened();
		} else if (mOnDrawerCloseListener != null) {
			mOnDrawerCloseListener.onDrawerClosed();
		}
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		mOnDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		mOnDrawerCloseListener = onDrawerCloseListener;
	}

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}
}
