/*
 * First step of registration by city card number: checks that the trimmed input is exactly 16
 * characters, then opens RegisterActivity2 with it and closes itself. The back button closes the
 * screen, and the agreement link opens AgreeActivity on top.
 */
package com.calvemex.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.community.BaseActivity;
import com.calvemex.community.R;
import com.calvemex.community.widget.ClearableEditText;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;

public class Register1Activity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.back_btn)
	private LinearLayout backBtn; 
	@ViewInject(R.id.title)
	private TextView title;
	private ClearableEditText code1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register1_activity);
		// Fills the @ViewInject fields; it must follow setContentView so the views exist.
		ViewUtils.inject(this);
		title.setText("市民卡号注册");
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		// code1 has no annotation, so it is looked up by hand.
		code1 = (ClearableEditText) findViewById(R.id.code1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn: 
			finish();
			break;
		case R.id.nextBtn: {
			String codenum =  code1.getEditableText().toString().trim();
			// Only the length is checked: "1234567890123456" with spaces around it passes after
			// trim, and 15 characters shows a centered toast and stays here.
			if ( codenum.length() != 16) {
				Toast toast = Toast.makeText(this, "请输入正确的市民卡号", Toast.LENGTH_LONG);
				// 可以控制toast显示的位置
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}  
			Intent intent = new Intent(getBaseContext(), RegisterActivity2.class);
			// The card number travels under the key "regMobileStr".
			intent.putExtra("regMobileStr", codenum); 
			startActivity(intent);
			finish();
			break;
		}
		case R.id.tv_agree: {
			Intent intent = new Intent(getBaseContext(), AgreeActivity.class);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}

}
