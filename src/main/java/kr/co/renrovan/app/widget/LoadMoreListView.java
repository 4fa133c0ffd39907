package kr.co.renrovan.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * ListView that asks its listener for the next page when the user scrolls to the last row, and
 * shows a spinner footer until onLoadMoreComplete() is called.
 */
public class LoadMoreListView extends ListView {

	/**
	 * Set once in the constructor; the footer stays attached for the life of the list.
	 */
	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoadingMore = false;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	private ProgressBar mProgressBar;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 로딩 중에만 보이는 footer. 숨기면 빈 LinearLayout 이라 높이가 0 이 된다.
		LinearLayout footer = new LinearLayout(context);
		footer.setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setPadding(0, 10, 0, 10);
		mProgressBar.setVisibility(View.GONE);
		footer.addView(mProgressBar);
		// Not selectable, so a tap on the footer never reaches the item click listener.
		addFooterView(footer, null, false);

		// Uses super so this listener stays in place; both callbacks must run checkLoadMore,
		// because the last row can come into view from a fling or from a state change.
		super.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				checkLoadMore();
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				checkLoadMore();
			}
		});
	}

	/**
	 * 사용자가 스크롤하는 중에 마지막 줄이 보이면 다음 페이지를 요청한다.
	 */
	private void checkLoadMore() {
		// Leaves out the footer, e.g. 20 rows plus the footer gives getCount() 21 and lastRow 19.
		// An empty list gives -1, so it never asks for a page.
		int lastRow = getCount() - getFooterViewsCount() - 1;
		// Nothing is requested while idle, so layout passes that call onScroll do not load. The
		// flag allows one request at a time until onLoadMoreComplete().
		if (mOnLoadMoreListener != null && !mIsLoadingMore
				&& mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastRow >= 0 && getLastVisiblePosition() >= lastRow) {
			// Set before the listener runs, so a scroll callback during onLoadMore() does not ask
			// again.
			mIsLoadingMore = true;
			mProgressBar.setVisibility(View.VISIBLE);
			mOnLoadMoreListener.onLoadMore();
		}
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	/**
	 * 로딩이 끝나면 footer 를 숨긴다. 로딩 중이 아닐 때 불려도 된다.
	 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		mProgressBar.setVisibility(View.GONE);
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}
}
