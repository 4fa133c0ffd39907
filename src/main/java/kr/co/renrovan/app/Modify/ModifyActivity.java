/*
 * Shows two buttons that lead to the member or the company edit screen; each listener starts the
 * matching Activity, and onClick closes the screen for the back button id.
 */
package kr.co.renrovan.app.Modify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import kr.co.renrovan.app.R;

public class ModifyActivity extends Activity{
	public Button member_modify,company_modify;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_layout);
		
		member_modify = (Button)findViewById(R.id.member_modify_btn);
		company_modify = (Button)findViewById(R.id.company_modify_btn);
		
		member_modify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ModifyActivity.this,Member_Modify.class));
			}
		});
		company_modify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ModifyActivity.this,Company_Modify.class));
			}
		});
	}
	
	/**
	 * Reached only for views wired to it outside these listeners; any id other than
	 * member_btn_back is ignored.
	 */
	public void onClick(View v){
		switch(v.getId()){
		case R.id.member_btn_back :
			finish();
			break;
		}
	}
}
