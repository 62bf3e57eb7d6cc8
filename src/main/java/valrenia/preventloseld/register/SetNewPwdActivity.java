/*
 * Lets the user choose a new password after the security problems have been answered. The phone
 * number and the answered problems arrive as intent extras, and the two entries are checked
 * locally. A modify-password command is then sent through JsonCmd, and its reply comes back as a
 * Message to registerHandler. On success the handler saves the phone number in the application
 * object and opens LoginActivity. Every prompt is a PopupWindowAllTrue anchored on the
 * ll_bind_activity view.
 */
package valrenia.preventloseld.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.userbean.ModificationPwdBean;
import valrenia.preventloseld.userbean.ProblemsSet;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.UtilsTool;

public class SetNewPwdActivity extends Activity implements OnClickListener {
	private Button mDone;

	private EditText et_pwd_one;
	private EditText et_pwd_two;

	private String mPwd_one_str;
	private String mPwd_two_str;

	private PopupWindowAllTrue popupWindowAllTrue;

	private String mPhone_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_new_pwd_act);
		// Registered with ActivityQueueManager so it can be tracked; only the success reply and
		// the back case pop it again, while the login link finishes without popping.
		ActivityQueueManager.getInstance().pushActivity(this);
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_allview_back).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_allview_name)).setText(R.string.finding_pwd_title);
		// The phone number is used both in the request and in the value saved on success;
		// getStringExtra yields null if the starting intent lacks the extra.
		mPhone_number = getIntent().getStringExtra("phone");
		et_pwd_one = (EditText) findViewById(R.id.et_pwd_one);
		et_pwd_two = (EditText) findViewById(R.id.et_pwd_two);
		findViewById(R.id.longin).setOnClickListener(this);
		mDone = (Button) findViewById(R.id.btn_done);
		mDone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_done:
				mPwd_one_str = et_pwd_one.getText().toString();
				mPwd_two_str = et_pwd_two.getText().toString();
				// A fresh popup is created on each tap and stored in the field, so each anonymous
				// listener below dismisses whichever popup the field holds when its button is
				// pressed.
				popupWindowAllTrue = new PopupWindowAllTrue(SetNewPwdActivity.this);

				// Checks run in order and stop at the first failure: an empty entry, then the
				// strength of the first entry, then a mismatch between the two.
				if (mPwd_one_str.equals("") || mPwd_two_str.equals("")) {
					popupWindowAllTrue.setMessage("请填写密码");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
						@Override
						public void onClick() {
							popupWindowAllTrue.dismiss();
						}
					});
					popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
					return;

				} else if (UtilsTool.fouNumber(mPwd_one_str) || mPwd_one_str.length() < 6) {
					// Only the first entry is tested here; the second is covered by the equality
					// check that follows. Example: "abc12" has five characters and is rejected,
					// while "abc123" passes the length test and then depends on
					// UtilsTool.fouNumber.
					popupWindowAllTrue.setMessage("密码过于简单,请输入不低于六位的非纯数字密码");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
						@Override
						public void onClick() {
							popupWindowAllTrue.dismiss();
						}
					});
					popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
					return;

				} else if (!mPwd_one_str.equals(mPwd_two_str)) {
					popupWindowAllTrue.setMessage("输入的密码不一样");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
						@Override
						public void onClick() {
							popupWindowAllTrue.dismiss();
						}
					});
					popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
					return;
				}

				// Reached only when both entries are non-empty and equal, so sending mPwd_two_str
				// sends the same text as the first field.
				ModificationPwdBean modificationPwdBean=new ModificationPwdBean();
				modificationPwdBean.setPhone(mPhone_number);
				modificationPwdBean.setPassword(mPwd_two_str);
				modificationPwdBean.setProblems((List<ProblemsSet>) getIntent().getSerializableExtra("problems"));// 已答对的密保答案，服务器再次比对
				// The bean is encoded by CommonBase64 and passed to JsonCmd as the request string;
				// the progress dialog shown next is hidden as soon as registerHandler receives any
				// message.
				String url = CommonBase64.getBase64String(modificationPwdBean);
				CommonDialog.showProgressDialog(this, getResources().getString(R.string.loading));
				JsonCmd.cmdmodifyPwd(this, registerHandler, url);

				break;
			case R.id.longin:
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.btn_allview_back:
				ActivityQueueManager.getInstance().popActivity(this);
				finish();
				break;
			default:
				break;
		}

	}

	/**
	 * Receives the reply posted for cmdmodifyPwd. RESP_OK carries a ResAllBean whose error code
	 * picks the outcome, and RESP_ERR carries a message string that is shown directly. Returning
	 * false leaves the message unconsumed, so the Handler's own handleMessage still runs.
	 */
	Handler registerHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
				case JsonCmd.RESP_OK:
					ResAllBean res = (ResAllBean) msg.obj;
					switch (res.getErrorCode()) {
						// Error code 0 stores the phone number under PhoneNumber in the
						// application object before opening LoginActivity, then removes this
						// activity from the queue and finishes it.
						case 0://修改成功
							((JdcodeApp) getApplicationContext()).setValue("PhoneNumber", mPhone_number);
							Intent intent = new Intent(SetNewPwdActivity.this, LoginActivity.class);
							startActivity(intent);
							ActivityQueueManager.getInstance().popActivity(SetNewPwdActivity.this);
							finish();
							break;
						// Code 213 shows the register_goto string; every other code falls back to
						// the network_error string.
						case 213:
							getTostShow(SetNewPwdActivity.this, getResources().getString(R.string.register_goto));
							break;
						default:
							getTostShow(SetNewPwdActivity.this, getResources().getString(R.string.network_error));
							break;
					}
					break;
				case JsonCmd.RESP_ERR:
					getTostShow(SetNewPwdActivity.this, (String) msg.obj);
					break;
			}
			return false;
		}
	});

	/**
	 * Builds its own local popup instead of reusing the field, and shows it at the bottom centre,
	 * unlike the centred validation prompts.
	 */
	private void getTostShow(Context context, String message) {
		final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(context);
		popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		popupWindowAllTrue.setMessage(message);
		popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
			@Override
			public void onClick() {
				popupWindowAllTrue.dismiss();
			}
		});
		popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}


}
