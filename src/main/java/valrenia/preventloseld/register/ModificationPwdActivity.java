/*
 * Lets the signed-in user reset their password with an SMS verification code. The phone field is
 * filled from the app's stored "PhoneNumber" value and locked. Tapping the code button checks the
 * network, then onGetVerifyCode starts a 60-second countdown and sends the code request, whose
 * reply arrives on mHandler. Submitting runs an ordered chain of checks, then sends phone, new
 * password and code, with the reply handled by registerHandler. mTimerOn ties the two steps
 * together: a submit is accepted only while the countdown started by a code request is still
 * running.
 */
package valrenia.preventloseld.register;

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

import valrenia.preventloseld.BaseMainActivity;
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
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.PopupWindowAllTrue.PopupWindowListener;
import valrenia.preventloseld.utils.UtilsTool;

public class ModificationPwdActivity extends BaseMainActivity implements View.OnClickListener{

	/**
	 * Set both when a code is requested and on submit; after a successful change registerHandler
	 * writes it back as "PhoneNumber".
	 */
	private String mPhone_number;
	private String mPassword_one_str;//密码
	private String mAgain_password_str;//确认密码
	private EditText mEt_phone_number;
	private EditText mEt_verification_code;
	private EditText mPassword_one;
	private EditText mAgain_password;
	private Button mVerify_code_btn;
	/**
	 * Recreated on every submit; registerHandler reuses it for the 202 reply, which works because
	 * a submit always runs before that request is sent.
	 */
	private PopupWindowAllTrue popupWindowAllTrue;
	
	private String userPhone;
	
	/**
	 * Cleared to null when a new code is requested and read from the field again on submit; the
	 * server compares it with the code it sent.
	 */
	private String mVerifyCode;
	private boolean mTimerOn = false;		//是否已经开启验证码获取倒计时
	/**
	 * Number the last code was requested for; while it is still empty, the submit check that
	 * compares it with the phone field is skipped.
	 */
	private String mPhoneStart = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modification_pwd_main_act);
		addActivity(this);
		userPhone=((JdcodeApp)getApplicationContext()).getValue("PhoneNumber");
		initView();
	}

	/**
	 * 初始化控件
	 */

	private void initView() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);// 返回
		((TextView)findViewById(R.id.tv_allview_name)).setText(R.string.modification_title);
		mEt_phone_number = (EditText)findViewById(R.id.et_phone_number);
		//提交
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.login_tv).setOnClickListener(this);
		mVerify_code_btn = (Button)findViewById(R.id.verify_code_btn);
		mVerify_code_btn.setOnClickListener(this);
		mEt_verification_code = (EditText)findViewById(R.id.et_verification_code);
		mPassword_one = (EditText)findViewById(R.id.et_user_pwss);
		mAgain_password = (EditText)findViewById(R.id.et_again_pwss);
		
		mEt_phone_number.setText(userPhone);
		// Kept read-only, since a code request is refused unless the number equals the stored
		// "PhoneNumber" anyway.
		mEt_phone_number.setEnabled(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_allview_back:	//返回
			InputTools.HideKeyboard(v);
			finish();
			break;
			
		case R.id.verify_code_btn: //获取验证码
			if (!CheckNetworkUtils.isNetworkConnected(ModificationPwdActivity.this)) {//判断网络状态
				final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(ModificationPwdActivity.this);
				popupWindowAllTrue.setMessage(getResources().getString(R.string.no_network_connection));
				popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
				popupWindowAllTrue.setPositiveButton("确定",new PopupWindowAllTrue.PopupWindowListener() {
					@Override
					public void onClick() {
						// The OK button calls onResume directly before dismissing, without
						// requesting a code.
						ModificationPwdActivity.this.onResume();
						popupWindowAllTrue.dismiss();
					}
				});
				popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0,0);
			} else {
				onGetVerifyCode();
			}
			break;
			
		case R.id.btn_register: // 提交修改密码
			// All four fields are read again on every submit, so edits made after the code request
			// are used.
			mPhone_number = mEt_phone_number.getText().toString();
			mPassword_one_str = mPassword_one.getText().toString();
			mAgain_password_str = mAgain_password.getText().toString();
			mVerifyCode = mEt_verification_code.getText().toString();
			// Stored password, used below to reject a new password identical to the old one.
			String userPwd=((JdcodeApp)getApplicationContext()).getValue("SalesPwds");
				popupWindowAllTrue = new PopupWindowAllTrue(ModificationPwdActivity.this);
				// The checks run in order and only the first failing one shows its popup; the
				// request is sent only when every check passes.
				if(mPhone_number.equals("")||mPhone_number==null){
					popupWindowAllTrue.setMessage("请输入手机号码");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
						@Override
						public void onClick() {
							popupWindowAllTrue.dismiss();
						}
					});
					popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
				}else if(!mPhoneStart.equals("")&&!mPhoneStart.equals(mEt_phone_number.getText().toString())){
					popupWindowAllTrue.setMessage("手机号码有误");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
						@Override
						public void onClick() {
							popupWindowAllTrue.dismiss();
						}
					});
					popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
				} else if (mVerifyCode.equals("")||mVerifyCode==null) { // 验证码
					popupWindowAllTrue.setMessage("请输入验证码");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
						@Override
						public void onClick() {
							popupWindowAllTrue.dismiss();
						}
					});
					popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
		        }
				else if(!mTimerOn){
					popupWindowAllTrue.setMessage("验证码有误或已过期，请重新获取验证码");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
						@Override
						public void onClick() {
							popupWindowAllTrue.dismiss();
						}
					});
					popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
				} else if(mPassword_one_str.equals("")||mPassword_one_str==null||mAgain_password_str.equals("")) { // 密码
					popupWindowAllTrue.setMessage("请设置密码");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
						@Override
						public void onClick() {
							popupWindowAllTrue.dismiss();
						}
					});
					popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
		        }  else if (UtilsTool.fouNumber(mPassword_one_str)||mPassword_one_str.length()<6) {
					popupWindowAllTrue.setMessage("密码过于简单,请输入不低于六位的非纯数字密码");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
						@Override
						public void onClick() {
							popupWindowAllTrue.dismiss();
						}
					});
					popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
				}else if (!mPassword_one_str.equals(mAgain_password_str)) {
					popupWindowAllTrue.setMessage("两次输入的密码不一致,请重新输入");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
						@Override
						public void onClick() {
							popupWindowAllTrue.dismiss();
							// Both password fields are cleared on OK so the user must type both
							// again.
							mPassword_one.setText("");
							mAgain_password.setText("");
						}
					});
					popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
				}
				else if (mPassword_one_str.equals(userPwd)) {
					popupWindowAllTrue.setMessage("新密码与旧密码不能一样");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
						@Override
						public void onClick() {
							popupWindowAllTrue.dismiss();
						}
					});
					popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
				}
				else {
					// 修改密码请求
					ModificationPwdBean modificationPwdBean = new ModificationPwdBean();
					modificationPwdBean.setPhone(mPhone_number);
					// The confirmation value is sent, which the earlier equality check guarantees
					// matches the first password.
					modificationPwdBean.setPassword(mAgain_password_str);
					modificationPwdBean.setVerify_code(mVerifyCode);
					// The bean is encoded by CommonBase64.getBase64String, and that string is what
					// the request receives as url.
					String url = CommonBase64.getBase64String(modificationPwdBean);
					CommonDialog.showProgressDialog(this,
							getResources().getString(R.string.loading));
					// The progress dialog shown above is hidden when registerHandler receives the
					// reply.
					JsonCmd.cmdmodifyPwd(this,registerHandler, url);
				}
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * Receives the reply to the code request; an error code of 0 needs no action because the code
	 * is only checked later, at submit.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			// ResVerificationCodeBean 获取验证码应答
			case JsonCmd.RESP_OK:
				ResVerificationCodeBean res = (ResVerificationCodeBean) msg.obj;
				switch (res.getErrorCode()) {
				case 0: // 成功,验证码已发到手机，提交时由服务器校验。
					break;
				    default:
						// Shown through getTostShow, whose OK button resets the countdown so the
						// user can request a new code at once.
						getTostShow(ModificationPwdActivity.this,getResources().getString(R.string.network_error));
					    break;
				}
				break;
			case JsonCmd.RESP_ERR: // 数据请求失败
				getTostShow(ModificationPwdActivity.this,(String)msg.obj);
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Receives the password-change reply; the progress dialog is hidden first for every message
	 * type.
	 */
	Handler registerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			// 修改密码结果返回
			case JsonCmd.RESP_OK:
				ResAllBean res = (ResAllBean)msg.obj;
				switch (res.getErrorCode()) {
				case 0: // 成功
					((JdcodeApp)getApplicationContext()).setValue("PhoneNumber",mPhone_number);
					((JdcodeApp)getApplicationContext()).setValue("JPushtionId", "0");
					ActivityQueueManager.getInstance().finishAllActivity();
					Intent intent = new Intent(ModificationPwdActivity.this, LoginActivity.class);
					intent.putExtra("guid", 0);
					startActivity(intent);
					finish();
					break;
				case 202:
					// Code rejected by the server; reuses the popup created by the submit that
					// sent this request.
					popupWindowAllTrue.setMessage("验证码有误或已过期，请重新获取验证码");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定", new PopupWindowListener() {
						@Override
						public void onClick() {
							popupWindowAllTrue.dismiss();
						}
					});
					popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
				break;
				case 211:
					getTostShow(ModificationPwdActivity.this,"用户名不存在!");
				break;
				case 213:
					getTostShow(ModificationPwdActivity.this,getResources().getString(R.string.register_goto));
					break;
				default:
					getTostShow(ModificationPwdActivity.this,getResources().getString(R.string.network_error));
					break;
				}
				break;
			case JsonCmd.RESP_ERR: // 数据请求失败
				// On a failed request the message object carries the error text shown to the user.
				getTostShow(ModificationPwdActivity.this,(String)msg.obj);
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Checks the number's format, then that it matches the stored "PhoneNumber"; only then does it
	 * lock the inputs, start the countdown and send the request.
	 */
	private void onGetVerifyCode(){
		mVerifyCode = null;
		mPhone_number = mEt_phone_number.getText().toString().trim();
		if (!RegexValidatorUtils.IsHandset(mPhone_number)) {
			CommonDialog.showToast(ModificationPwdActivity.this,
					getResources().getString(R.string.error_phone_number));
		} else {
			if(!mPhone_number.equals(((JdcodeApp)getApplicationContext()).getValue("PhoneNumber"))){
				Toast.makeText(ModificationPwdActivity.this, "输入的手机号与当前用户不一致！",Toast.LENGTH_SHORT).show();
				return;
			}
			//发起请求
			mPhoneStart=mPhone_number;
			mEt_phone_number.setEnabled(false);
			mVerify_code_btn.setEnabled(false);//设置不可用
			timer.start(); 
			mTimerOn=true;
			// 获取验证码 ,成功再后续输入其它项。
			VerificationCodeBean verificationCodeBean = new VerificationCodeBean();
			verificationCodeBean.setPhone(mPhone_number);
			String url = CommonBase64.getBase64String(verificationCodeBean);
			CommonDialog.showProgressDialog(ModificationPwdActivity.this,
					getResources().getString(R.string.loading));
			// The reply goes to mHandler, which hides the progress dialog.
			JsonCmd.cmdPhoneVerify(ModificationPwdActivity.this, mHandler, url);
		}
	}
	
	/**
	 * Runs for 60000 ms and ticks every 1000 ms; at 45000 ms left the button reads "45s" followed
	 * by the send_retry string.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		  
        @Override  
        public void onTick(long millisUntilFinished) {  
        	String time = String.format("%ss%s", millisUntilFinished / 1000,getResources().getString(R.string.send_retry));
            mVerify_code_btn.setText(time);  		//每1秒钟修改一下按钮上的内容  
        }  
        @Override  
        public void onFinish() {//当60秒过了后执行  
        	// After this, submits are rejected until a new code is requested.
        	mTimerOn=false;
            mVerify_code_btn.setText(getResources().getString(R.string.get_verify_code));  
            mVerify_code_btn.setEnabled(true);  					//设置按钮可用
        }  
    };
    
    /**
     * Shows an error popup at the bottom of the screen; its OK button cancels the countdown,
     * clears and enables the code field and enables the code button, so a new code must be
     * requested.
     */
    private void getTostShow(Context context,String message){
    	final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(context);
    	popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		popupWindowAllTrue.setMessage(message);
		popupWindowAllTrue.setPositiveButton("确定",new PopupWindowAllTrue.PopupWindowListener() {
			
			@Override
			public void onClick() {
				timer.cancel();//取消
				mTimerOn=false;
				mEt_verification_code.setText("");
				mEt_verification_code.setEnabled(true);
				mVerify_code_btn.setText(getResources().getString(R.string.get_verify_code));  
				mVerify_code_btn.setEnabled(true);
				popupWindowAllTrue.dismiss();
			}
		});
		popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,0);
    	
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the ActivityQueueManager queue.
		ActivityQueueManager.getInstance().popActivity(this);
	}
}
