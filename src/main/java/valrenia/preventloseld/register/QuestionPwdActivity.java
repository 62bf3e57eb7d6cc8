/*
 * Asks for a phone number on the find_phone_act layout with the title-bar back button hidden,
 * checks it for emptiness and then format, and opens QuestionFindPwdActivity with it. The longin
 * button and the hardware back key both go to LoginActivity with mPhone_str as the "phone" extra
 * and close this screen.
 */
package valrenia.preventloseld.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import valrenia.preventloseld.R;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.common.RegexValidatorUtils;
import valrenia.preventloseld.utils.ActivityQueueManager;

public class QuestionPwdActivity extends Activity implements View.OnClickListener {
	private EditText mPhone;
	private Button mDone;
	/**
	 * Null until done is pressed once, so the login and back paths pass the last value read, or
	 * null.
	 */
	private String mPhone_str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_phone_act);
		ActivityQueueManager.getInstance().pushActivity(this);
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mPhone_str = mPhone.getText().toString();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		// INVISIBLE keeps the button's space in the title bar; leaving goes through longin or the
		// back key.
		findViewById(R.id.btn_allview_back).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_allview_name)).setText(R.string.finding_pwd_title);
		findViewById(R.id.longin).setOnClickListener(this);
		mPhone = (EditText) findViewById(R.id.et_phone_number);
		mDone = (Button) findViewById(R.id.btn_done);
		mDone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			// Reads the field again on each press so edits made after an earlier press are used.
			initData();
			// Emptiness is checked before the regex, so an empty field gets the "enter a number"
			// toast rather than the format error.
			if (mPhone_str.equals("")) {
				AppUtil.toastText(QuestionPwdActivity.this, "请输入手机号!", true, Toast.LENGTH_SHORT);
			} else if (!RegexValidatorUtils.IsHandset(mPhone_str)) {
				CommonDialog.showToast(QuestionPwdActivity.this, this.getResources().getString(R.string.error_phone_number));
			} else {
				Intent intent = new Intent(QuestionPwdActivity.this, QuestionFindPwdActivity.class);
				intent.putExtra("phone", mPhone_str);
				// This screen is not finished, so backing out of the next screen returns here.
				startActivity(intent);
			}
			break;
		case R.id.longin:			
			Intent intent = new Intent(QuestionPwdActivity.this, LoginActivity.class);
			intent.putExtra("phone", mPhone_str);
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * 返回键跳转到LoginActivity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:				
			Intent intent = new Intent(QuestionPwdActivity.this, LoginActivity.class);
			intent.putExtra("phone", mPhone_str);
			startActivity(intent);
			finish();
			break;
		}
		// Every key returns false without calling super, so keys other than back get no default
		// handling.
		return false;
	}
}
