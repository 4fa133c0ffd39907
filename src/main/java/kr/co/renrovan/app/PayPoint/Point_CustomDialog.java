/*
 * Full-screen translucent dialog without a title that shows the point_custom_dialog layout, dims
 * what lies behind it to 0.8 and centers itself. Its check button gets the listener handed to the
 * constructor. Any touch outside the decor view's bounds dismisses the dialog, and the touch is
 * still passed on to the default dispatch.
 */
package kr.co.renrovan.app.PayPoint;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import kr.co.renrovan.app.R;

public class Point_CustomDialog extends Dialog {        
 
	private View.OnClickListener msingleClickListener;
	private Point_CustomDialog mCustomDialog;
    private Button mCheck;
      
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = 0.8f; // 배경의 어두운 정도
        
        // GINGERBREAD_MR1 is API 10, so API 11 and later wrap the content, while older versions
        // fill the parent.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
	        wlp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 너비
	        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 높이
        }else{
	        wlp.width = WindowManager.LayoutParams.FILL_PARENT; // 너비
	        wlp.height = WindowManager.LayoutParams.FILL_PARENT; // 높이
        }
        wlp.gravity = Gravity.CENTER; // 레이아웃 위치
        this.getWindow().setAttributes(wlp);
        setContentView(R.layout.point_custom_dialog);
        mCheck = (Button) findViewById(R.id.point_check_btn);
        // The listener was stored by the constructor, which always runs before onCreate, so it is
        // set by this point.
        mCheck.setOnClickListener(msingleClickListener);

    }     
    

    // 다이얼로그 바깥 터치 시 닫기
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
         Rect dialogBounds = new Rect();
         getWindow().getDecorView().getHitRect(dialogBounds);
         // Dismisses on a touch outside the hit rectangle but still returns the default dispatch
         // result, so the touch is not consumed here.
         if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
           // 외부를 클릭하였다
          dismiss();
         }
         return super.dispatchTouchEvent(ev);
    }
       
    /**
     * singleListener handles clicks on the dialog's 확인 button.
     */
    public Point_CustomDialog(Context context, View.OnClickListener singleListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        msingleClickListener = singleListener;
    }
}
