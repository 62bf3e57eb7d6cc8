/*
 * Lets a user whose phone number is stored in the app value "PhoneNumber" prove ownership by SMS
 * code before setting new security questions. The verify button checks connectivity, validates the
 * number, starts a 60-second countdown and requests a code, with replies going to mHandler. The
 * next button sends the phone and code to the server for checking, with replies going to
 * checkHandler. The shared flag mTimerOn is true only between a code request and either the
 * countdown ending or an error popup being confirmed, and submission is refused locally while it
 * is false. On a successful check the code is passed to QuestionSetActivity and this screen
 * finishes.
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
import valrenia.preventloseld.userbean.VerificationCodeBean;
import valrenia.preventloseld.userbean.VerifyCheckBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.PopupWindowAllTrue;

/**
 * 通过手机找回密保问题
 * 
 */
public class QuestionFindPhoneActivity extends Activity implements
		View.OnClickListener {
	private EditText mEt_phone_number;
	private Button mVerify_code_btn;
	private EditText mEt_verification_code;

	private String mPhone_number;
	private String mVerifyCode;
	private String mPhone_str;

	/**
	 * True while a requested code is still considered usable; onGetVerifyCode sets it, and the
	 * countdown finishing or the error popup's reset clears it.
	 */
	private boolean mTimerOn = false;
	/**
	 * Counts down 60 seconds in one-second ticks, keeping the verify button disabled and showing
	 * the remaining time until a new code may be requested.
	 */
	private CountDownTimer timer = new CountDownTimer(60000L,
			1000L) {
		public void onTick(long millisUntilFinished) {
			/* 只将提示信息显示在这里，用于提示效果 */
			String diplay = String.format(
					"%ss%s",
					millisUntilFinished / 1000,
					getResources().getString(R.string.send_retry));

			mVerify_code_btn.setText(diplay);
		}

		public void onFinish() {
			// Clearing the flag here means a code typed after 60 seconds is rejected locally
			// without contacting the server.
			mTimerOn = false;
			mVerify_code_btn.setText(getResources().getString(
					R.string.get_verify_code));
			mVerify_code_btn.setEnabled(true);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_find_phone_act);
		ActivityQueueManager.getInstance().pushActivity(this);
		// The number comes from app-level storage, not from the launching intent; initView then
		// fills the field and locks it so the user cannot change the number.
		mPhone_str = ((JdcodeApp)getApplicationContext()).getValue("PhoneNumber");
		initView();

	}

	// 初始化布局
	private void initView() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name)).setText("忘记密保");

		mEt_phone_number = (EditText) findViewById(R.id.et_phone_number);
		mEt_phone_number.setText(mPhone_str);
		mEt_phone_number.setEnabled(false);

		Button btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setText("下一步");
		btn_register.setOnClickListener(this);

		mVerify_code_btn = (Button) findViewById(R.id.verify_code_btn);
		mVerify_code_btn.setOnClickListener(this);

		mEt_verification_code = (EditText) findViewById(R.id.et_verification_code);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_allview_back:
			finish();
			break;
		case R.id.btn_register:

			mPhone_number = mEt_phone_number.getText().toString();
			mVerifyCode = mEt_verification_code.getText().toString();

			// 下一步button内容
			/**
			 * 1.从控件获得号码判断是否填写 2,获得验证码判断是否填写而且配对 3，进入下一页
			 */
		
			if (mPhone_number.equals("") || mPhone_number == null) {
				// 请输入手机号码
				Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
			} else {
				if (mVerifyCode.equals("") || mVerifyCode == null) {
					// 请输入验证码
					Toast.makeText(this, "请输入验证码！", Toast.LENGTH_SHORT).show();
					
				} else{
					// Covers a code never requested, an expired countdown, or one reset after an
					// error popup; in each case no request is sent.
					if(!mTimerOn){
						Toast.makeText(this, "验证码有误或已过期，请重新获取验证码", Toast.LENGTH_SHORT).show();
					}else{
						// 验证码由服务器校验，通过后进入设置密保
						VerifyCheckBean verifyCheckBean = new VerifyCheckBean();
						verifyCheckBean.setPhone(mPhone_number);
						verifyCheckBean.setVerify_code(mVerifyCode);
						String url = CommonBase64.getBase64String(verifyCheckBean);
						CommonDialog.showProgressDialog(this,
								getResources().getString(R.string.loading));
						JsonCmd.cmdCheckVerify(this, checkHandler, url);
						// Leaves the switch right after the check request is sent; the other
						// branches reach the break below after showing a toast.
						break;
					}
				}				
			}

			break;
		case R.id.longin: // 返回登录界面
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.verify_code_btn:// 获取验证码按钮 发送验证码请求
			// Without a connection no request is made and the countdown is not started; a centered
			// popup with only an OK button is shown instead.
			if (!CheckNetworkUtils.isNetworkConnected(this)) {
				final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(
						this);
				popupWindowAllTrue.setMessage(getResources().getString(
						R.string.no_network_connection));
				popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
				popupWindowAllTrue.setPositiveButton("确定",
						new PopupWindowAllTrue.PopupWindowListener() {
							@Override
							public void onClick() {
								QuestionFindPhoneActivity.this.onResume();
								popupWindowAllTrue.dismiss();

							}
						});
				popupWindowAllTrue
						.showAtLocation(
								QuestionFindPhoneActivity.this
										.findViewById(R.id.ll_bind_activity),
								Gravity.CENTER, 0, 0);

			} else {
				onGetVerifyCode();

			}

			break;

		default:
			break;
		}

	}

	/**
	 * 发送请求
	 */
	private void onGetVerifyCode() {
		mVerifyCode = null;
		mPhone_number = mEt_phone_number.getText().toString().trim();
		/* 简单验证 */
		if (!RegexValidatorUtils.IsHandset(mPhone_number)) {
			CommonDialog.showToast(this,
					getResources().getString(R.string.error_phone_number));
			return;
		} else {
			mEt_phone_number.setEnabled(false);
			mVerify_code_btn.setEnabled(false);
			// The countdown and flag start before the server answers, so the button stays disabled
			// even if the request fails, until the error popup's OK resets it.
			timer.start();
			mTimerOn = true;
			VerificationCodeBean verificationCodeBean = new VerificationCodeBean();
			verificationCodeBean.setPhone(mPhone_number);

			String url = CommonBase64.getBase64String(verificationCodeBean);
			CommonDialog.showProgressDialog(this,
					getResources().getString(R.string.loading));
			JsonCmd.cmdPhoneVerify(this, mHandler, url);
		}
	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Every reply hides the progress dialog shown by onGetVerifyCode, whatever its type.
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_OK:
				ResVerificationCodeBean res = (ResVerificationCodeBean) msg.obj;
				switch (res.getErrorCode()) {
				// Success needs no action: the countdown is already running, so the user can now
				// type the code and press next.
				case 0:// 验证码已发到手机
					break;

				// Any other error code shows a generic network error popup whose OK resets the
				// countdown state.
				default:
					getTostShow(QuestionFindPhoneActivity.this,
							getResources().getString(R.string.network_error));
					break;
				}
				break;
			case JsonCmd.RESP_ERR:
				// 请求失败,弹出提示
				getTostShow(QuestionFindPhoneActivity.this, (String) msg.obj);
				break;

			default:
				break;
			}
			return false;
		}
	});

	private Handler checkHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_OK:
				// Zero means the server accepted the phone and code; mVerifyCode still holds the
				// submitted code and is forwarded as the "verify_code" extra.
				if (((ResAllBean) msg.obj).getErrorCode() == 0) {
					Intent intent = new Intent(QuestionFindPhoneActivity.this, QuestionSetActivity.class);
					intent.putExtra("verify_code", mVerifyCode);
					startActivity(intent);
					finish();
				} else {
					// On rejection the countdown keeps running, so the user may correct the code
					// and submit again before it expires.
					Toast.makeText(QuestionFindPhoneActivity.this, "验证码有误或已过期，请重新获取验证码", Toast.LENGTH_SHORT).show();
				}
				break;
			case JsonCmd.RESP_ERR:
				getTostShow(QuestionFindPhoneActivity.this, (String) msg.obj);
				break;
			}
			return false;
		}
	});

	// 错误提示
	private void getTostShow(Context context, String message) {
		// Builds a fresh popup on each call; context sets its owner, while the anchor view always
		// comes from this activity's layout.
		final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(
				context);
		popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		popupWindowAllTrue.setMessage(message);
		popupWindowAllTrue.setPositiveButton("确定",
				new PopupWindowAllTrue.PopupWindowListener() {
					@Override
					public void onClick() {
						// Confirming the popup fully resets the code flow: the countdown stops,
						// the flag clears, the code field empties and the verify button is
						// restored, so a new code must be requested.
						timer.cancel();
						mTimerOn = false;
						mEt_verification_code.setText("");
						mEt_verification_code.setEnabled(true);
						mVerify_code_btn.setText(getResources().getString(
								R.string.get_verify_code));
						mVerify_code_btn.setEnabled(true);
						popupWindowAllTrue.dismiss();

					}
				});
		popupWindowAllTrue.showAtLocation(
				findViewById(R.id.ll_bind_activity),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

}
