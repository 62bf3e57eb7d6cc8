/*
 * Password reset screen. "Get code" checks the network, validates the trimmed phone number,
 * records it, starts a 60-second countdown and requests an SMS code; mHandler reads that reply.
 * Submit checks the form in a fixed order, and it needs the countdown still running and the phone
 * number unchanged since the code was requested. It then sends the new password and code, and
 * registerHandler reads that reply. Error popups from getTostShow reset the countdown and the code
 * field, so the user has to ask for a fresh code. The header back button, the longin button and
 * the back key all return to LoginActivity.
 */
package valrenia.preventloseld.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.CheckNetworkUtils;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.common.RegexValidatorUtils;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.resbean.ResVerificationCodeBean;
import valrenia.preventloseld.userbean.ModificationPwdBean;
import valrenia.preventloseld.userbean.VerificationCodeBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.PopupWindowAllTrue.PopupWindowListener;

/**
 * 找回密码界面
 * 
 * */
public class FindingPasswordActivity extends Activity implements View.OnClickListener {

	private EditText mEt_phone_number;// 手机号码
	private EditText mEt_verification_code;// 验证码
	private Button mVerify_code_btn;// 获取验证码btn
	private EditText mPassword_one;// 第一次输入的密码
	private EditText mAgain_password;// 第二次输入的密码
	private String mPhone_number;// 手机号码
	private String mPassword_one_str;// 第一次输入的密码
	private String mAgain_password_str;// 第二次输入的密码
	private String mVerifyCode;// 验证码
	/**
	 * True from a code request until the countdown finishes or an error popup is confirmed; submit
	 * is refused while it is false.
	 */
	private boolean mTimerOn = false;
	/**
	 * Phone number at the last code request; it stays empty until the first request, and while
	 * empty the phone-changed check is skipped.
	 */
	private String mPhoneStart = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modification_pwd_act);
		ActivityQueueManager.getInstance().pushActivity(this);
		initView();

	}

	private void initView() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name))
				.setText(R.string.finding_pwd_title);

		mEt_phone_number = (EditText) findViewById(R.id.et_phone_number);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.login_tv).setOnClickListener(this);
		mVerify_code_btn = (Button) findViewById(R.id.verify_code_btn);
		mVerify_code_btn.setOnClickListener(this);
		mEt_verification_code = (EditText) findViewById(R.id.et_verification_code);
		mPassword_one = (EditText) findViewById(R.id.et_user_pwss);
		mAgain_password = (EditText) findViewById(R.id.et_again_pwss);
		findViewById(R.id.btn_register).setOnClickListener(this);

		findViewById(R.id.longin).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 返回登录 */
		case R.id.btn_allview_back:
			// The header back button and the longin button both open LoginActivity and close this
			// screen.
			Intent allviewback = new Intent(this, LoginActivity.class);
			startActivity(allviewback);
			finish();
			break;
		case R.id.longin:
			Intent longinview = new Intent(this, LoginActivity.class);
			startActivity(longinview);
			finish();
			break;
		/* 获取验证码 */
		case R.id.verify_code_btn:
			//判断网络情况
			if (!CheckNetworkUtils.isNetworkConnected(this)) {
				final PopupWindowAllTrue popupWindowUtils = new PopupWindowAllTrue(
						FindingPasswordActivity.this);
				popupWindowUtils.setMessage(getResources().getString(
						R.string.no_network_connection));
				popupWindowUtils.setNegativeButtonVisibility(Button.GONE);
				popupWindowUtils.setPositiveButton(
						"确定",
						new PopupWindowListener() {

							@Override
							public void onClick() {
								onResume();
								popupWindowUtils.dismiss();
							}
						});
				popupWindowUtils.showAtLocation(
						findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0,
						0);
			}else {
				onGetVerifyCode();
			}
			break;
		/** 修改密码 */
		case R.id.btn_register:
			// The phone is read untrimmed here but trimmed in onGetVerifyCode, so "13800000000 "
			// typed with a trailing space no longer equals the stored "13800000000" and gives the
			// phone-error toast.
			mPhone_number = mEt_phone_number.getText().toString();
			mPassword_one_str = mPassword_one.getText().toString();
			mAgain_password_str = mAgain_password.getText().toString();
			mVerifyCode = mEt_verification_code.getText().toString();
			// Checks run in order: phone empty, phone changed since the code request, code empty,
			// countdown over, password empty, too short, entries differ; only the first failure is
			// shown.
			if (mPhone_number.equals("") || mPhone_number == null) {
				Toast.makeText(FindingPasswordActivity.this, "请输入手机号码！",
						Toast.LENGTH_SHORT).show();
			} else if (!mPhoneStart.equals("")
					&& !mPhoneStart.equals(mEt_phone_number.getText()
							.toString())) {
				Toast.makeText(FindingPasswordActivity.this, "手机号码有误！",
						Toast.LENGTH_SHORT).show();
			} else if (mVerifyCode.equals("") || mVerifyCode == null) {
				Toast.makeText(FindingPasswordActivity.this, "请输入验证码！",
						Toast.LENGTH_SHORT).show();
			} else if (!mTimerOn) {
				Toast.makeText(FindingPasswordActivity.this, "验证码有误或已过期，请重新获取验证码",
						Toast.LENGTH_SHORT).show();
			} else if (mPassword_one_str.equals("") || mPassword_one_str == null) {
				Toast.makeText(FindingPasswordActivity.this, "请设置密码！",
						Toast.LENGTH_SHORT).show();
			} else if (mPassword_one_str.length() < 6) {
				Toast.makeText(FindingPasswordActivity.this,
						"密码过于简单,请输入不低于六位的字母和数字组合", Toast.LENGTH_SHORT).show();
			} else if (!mPassword_one_str.equals(mAgain_password_str)) {
				Toast.makeText(FindingPasswordActivity.this, "两次输入的密码不一致,请重新输入！",
						Toast.LENGTH_SHORT).show();
				// Both password fields are cleared when they differ, so they must be typed again.
				mPassword_one.setText("");
				mAgain_password.setText("");
			} else {
				ModificationPwdBean modifyPwd = new ModificationPwdBean();
				modifyPwd.setPhone(mPhone_number);
				// The second entry is sent; by this point it equals the first.
				modifyPwd.setPassword(mAgain_password_str);
				modifyPwd.setVerify_code(mVerifyCode);
				String url = CommonBase64.getBase64String(modifyPwd);
				CommonDialog.showProgressDialog(
						FindingPasswordActivity.this,
						getResources().getString(R.string.loading));
				JsonCmd.cmdmodifyPwd(this, registerHandler, url);
			}
			break;
		default:
			break;
		}
	}

	/** 获取验证码 */
	private void onGetVerifyCode() {
		// Discards any earlier code; the phone is trimmed and then checked by IsHandset before
		// anything else happens.
		mVerifyCode = null;
		mPhone_number = mEt_phone_number.getText().toString().trim();
		boolean rs = RegexValidatorUtils.IsHandset(mPhone_number);
		if (!rs) {
			CommonDialog.showToast(FindingPasswordActivity.this,
					getResources().getString(R.string.error_phone_number));
		} else {
			// The phone is recorded for the submit check, and the button stays disabled until the
			// countdown ends or an error popup is confirmed.
			mPhoneStart = mPhone_number;
			mEt_phone_number.setEnabled(true);
			mVerify_code_btn.setEnabled(false);
			// The countdown and mTimerOn start before the request is sent, so they stay set even
			// if the request fails, until its error popup is confirmed.
			timer.start();
			mTimerOn = true;
			VerificationCodeBean verificationCode = new VerificationCodeBean();
			verificationCode.setPhone(mPhone_number);
			String url = CommonBase64.getBase64String(verificationCode);
			CommonDialog.showProgressDialog(FindingPasswordActivity.this,
					getResources().getString(R.string.loading));
			JsonCmd.cmdPhoneVerify(FindingPasswordActivity.this, mHandler, url);
		}

	}

	/**
	 * Handles the code-request reply: error code 0 needs no action, because the server checks the
	 * code on submit; other codes and RESP_ERR go through getTostShow.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_OK:// 获取验证码
				ResVerificationCodeBean resVerificationCodeBean = (ResVerificationCodeBean) msg.obj;
				switch (resVerificationCodeBean.getErrorCode()) {
				case 0:// 验证码已发到手机，提交时由服务器校验
					break;
				default:
					getTostShow(FindingPasswordActivity.this, getResources().getString(R.string.network_error));
					break;
				}
				break;
			case JsonCmd.RESP_ERR:// 网络错误
				getTostShow(FindingPasswordActivity.this, (String) msg.obj);
				break;
			}
			return false;
		}
	});

	@SuppressWarnings("unused")
	private void getTostShow(Context context, String masage) {
		final PopupWindowAllTrue popWindow = new PopupWindowAllTrue(context);
		popWindow.setNegativeButtonVisibility(Button.GONE);
		popWindow.setMessage(masage);
		popWindow.setPositiveButton(
				"确定",
				new PopupWindowListener() {
					@Override
					public void onClick() {
						timer.cancel();
						mTimerOn = false;
						mEt_verification_code.setText("");
						mEt_verification_code.setEnabled(true);
						mVerify_code_btn.setText(getResources().getString(
								R.string.get_verify_code));
						mVerify_code_btn.setEnabled(true);
						popWindow.dismiss();
					}
				});
		popWindow.showAtLocation(findViewById(R.id.ll_bind_activity),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 获取验证码计时 */
	private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			String strTime = String.format("%ss%s", millisUntilFinished / 1000,
					getResources().getString(R.string.send_retry));
			mVerify_code_btn.setText(strTime);
		}

		@Override
		public void onFinish() {
			// When the countdown expires, the code typed so far can no longer be submitted until a
			// new one is requested.
			mTimerOn = false;
			mVerify_code_btn.setText(getResources().getString(
					R.string.get_verify_code));
			mVerify_code_btn.setEnabled(true);
		}
	};

	/**
	 * Handles the reset reply. Code 0 stores the phone under "PhoneNumber", opens LoginActivity
	 * with guid 0 and closes this screen. Code 202 only toasts and leaves the countdown running;
	 * 211, 213 and other codes show resetting popups.
	 */
	Handler registerHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_OK:// 成功
				ResAllBean resAllBeans = (ResAllBean) msg.obj;
				switch (resAllBeans.getErrorCode()) {
				case 0:
					JdcodeApp mAppContext = (JdcodeApp) getApplicationContext();
					mAppContext.setValue("PhoneNumber", mPhone_number);// 记录
					Intent intent = new Intent(FindingPasswordActivity.this,
							LoginActivity.class);
					intent.putExtra("guid", 0);
					startActivity(intent);
					finish();
					break;
				case 202:
					Toast.makeText(FindingPasswordActivity.this, "验证码有误或已过期，请重新获取验证码",
							Toast.LENGTH_SHORT).show();
					break;
				case 211:
					getTostShow(FindingPasswordActivity.this, "用户名不存在!");
					break;
				case 213:
					getTostShow(FindingPasswordActivity.this,
							getResources().getString(R.string.register_goto));
					break;
				default:
					getTostShow(FindingPasswordActivity.this, getResources().getString(R.string.network_error));
					break;
				}
				break;
			case JsonCmd.RESP_ERR:// 网络错误
				getTostShow(FindingPasswordActivity.this, (String) msg.obj);
				break;
			}
			return false;
		}
	});

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back returns to LoginActivity and consumes the key; every other key goes to the
			// default handling.
			Intent huixuan = new Intent(this, LoginActivity.class);
			startActivity(huixuan);
			finish();
			return false;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
