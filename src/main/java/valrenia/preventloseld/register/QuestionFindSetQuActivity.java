/*
 * Loads the security questions already saved for this device's phone number, shows them with
 * answer fields, and has the server check the typed answers before the user may set new ones.
 * onCreate reads the phone from the application object, builds the views, then initData sends a
 * question-list request whose reply goes to onQuestionHandler. That handler fills the three
 * question labels, or offers a jump to QuestionSetActivity when fewer than three come back.
 * Pressing done pairs the answers with mQuestionList and sends them for checking, and checkHandler
 * forwards the pairs to QuestionSetActivity when the server accepts them.
 */
package valrenia.preventloseld.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.Problems;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.resbean.ResQuestionBean;
import valrenia.preventloseld.userbean.QuestionAnswerBean;
import valrenia.preventloseld.userbean.ProblemsSet;
import valrenia.preventloseld.userbean.VerifyCheckBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.PopupWindowAllTrue;

public class QuestionFindSetQuActivity extends Activity implements View.OnClickListener {
	/**
	 * Starts as an empty list in initData and is replaced by the server's list; the done handler
	 * pairs answers with it by position.
	 */
	private List<Problems> mQuestionList;
	private TextView mQuestion_one, mQuestion_two, mQuestion_three;
	private EditText et_question_one, et_question_two, et_question_three;
	private Button mDone;
	/**
	 * Problems taken from the verify bean when done is pressed; sent on to the next screen only
	 * after the server accepts them.
	 */
	private List<ProblemsSet> mAnswers;
	// 获取本机手机号
	private String mPhone_str;
	/**
	 * Question area, hidden in initView and shown only once at least three questions have arrived.
	 */
	private LinearLayout layout_id;
	/**
	 * Shared popup used for the "no questions set" prompt; getTostShow builds its own separate
	 * popup each time.
	 */
	private PopupWindowAllTrue popupWindowAllTrue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_find_set_qu_act);
		ActivityQueueManager.getInstance().pushActivity(this);
		// Every request in this screen is keyed on this stored number, not on anything the user
		// types.
		mPhone_str = ((JdcodeApp) getApplicationContext()).getValue("PhoneNumber");// 获取本机手机号
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name)).setText("修改密保");
		mQuestion_one = (TextView) findViewById(R.id.question_one);
		mQuestion_two = (TextView) findViewById(R.id.question_two);
		mQuestion_three = (TextView) findViewById(R.id.question_three);

		et_question_one = (EditText) findViewById(R.id.et_question_one);
		et_question_two = (EditText) findViewById(R.id.et_question_two);
		et_question_three = (EditText) findViewById(R.id.et_question_three);

		mDone = (Button) findViewById(R.id.btn_done);
		mDone.setOnClickListener(this);
		popupWindowAllTrue = new PopupWindowAllTrue(this);
		findViewById(R.id.longin).setOnClickListener(this);
		layout_id = (LinearLayout) findViewById(R.id.layout_id);
		// Kept hidden so the empty question labels are not shown before the server replies.
		layout_id.setVisibility(View.GONE);
	}

	private void initData() {
		mQuestionList = new ArrayList<Problems>();
		QuestionAnswerBean questionAnswerBean = new QuestionAnswerBean();
		questionAnswerBean.setPhone(mPhone_str);
		// The bean is encoded by CommonBase64 into the string that JsonCmd receives as its url
		// argument.
		String url = CommonBase64.getBase64String(questionAnswerBean);
		// 显示加载对话框
		CommonDialog.showProgressDialog(this, this.getResources().getString(R.string.loading));
		// The reply arrives as a Message on onQuestionHandler, which also hides the dialog shown
		// above.
		JsonCmd.getQuestionList(this, onQuestionHandler, url);
	}

	Handler onQuestionHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Hidden before the switch so every outcome, including unlisted error codes, clears
			// the loading dialog.
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_OK:
				ResQuestionBean res = (ResQuestionBean) msg.obj;

				// Error codes other than 0, 211, 212 and 306 fall through with no message to the
				// user.
				switch (res.getErrorCode()) {
				case 0:
					mQuestionList = res.getProblems();
					// The screen needs three labels filled from indices 0 to 2; with a list of
					// two, get(2) would throw, so the user is sent to set questions instead.
					if (mQuestionList.size() < 3) {
						popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
						popupWindowAllTrue.setMessage("您还没有设置密保问题,直接去设置密保？");
						popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
							@Override
							public void onClick() {// 去设置密保
								Intent intent = new Intent(QuestionFindSetQuActivity.this, QuestionSetActivity.class);
								startActivity(intent);
								popupWindowAllTrue.dismiss();
								// Finishing here means backing out of the set screen does not
								// return to this one.
								finish();
							}

						});
						popupWindowAllTrue.showAtLocation(QuestionFindSetQuActivity.this.findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

					} else {
						// Only the first three entries are shown; any further questions in the
						// list are ignored.
						layout_id.setVisibility(View.VISIBLE);
						mQuestion_one.setText(mQuestionList.get(0).getProblem());
						mQuestion_two.setText(mQuestionList.get(1).getProblem());
						mQuestion_three.setText(mQuestionList.get(2).getProblem());
					}
					break;
				case 211:
					getTostShow(QuestionFindSetQuActivity.this, "用户名不存在");
					break;
				case 212:
					getTostShow(QuestionFindSetQuActivity.this, "登录密码错误");
					break;
				case 306:
					getTostShow(QuestionFindSetQuActivity.this, "注册的时候没有设置保密问题,可以通过手机短信找回密码");
					break;
				}

				break;
			case JsonCmd.RESP_ERR:
				// For RESP_ERR, msg.obj carries the error text rather than a response bean.
				getTostShow(QuestionFindSetQuActivity.this, (String) msg.obj);
				break;
			}
			return false;
		}
	});

	// 服务器比对旧答案的结果
	Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_OK:
				// Only error code 0 counts as a match; any other code is reported as wrong
				// answers.
				if (((ResAllBean) msg.obj).getErrorCode() == 0) {
					/**
					 * 正确的话跳转到设置密保界面
					 */
					Intent intent = new Intent(QuestionFindSetQuActivity.this, QuestionSetActivity.class);
					intent.putExtra("phone", mPhone_str);
					// The cast works only if the list returned by getProblems is a Serializable
					// implementation such as ArrayList.
					intent.putExtra("problems", (Serializable) mAnswers);
					startActivity(intent);
					finish();
				} else {
					AppUtil.toastText(QuestionFindSetQuActivity.this, "答案错误!", true, Toast.LENGTH_SHORT);
				}
				break;
			case JsonCmd.RESP_ERR:
				getTostShow(QuestionFindSetQuActivity.this, (String) msg.obj);
				break;
			}
			return false;
		}
	});

	/**
	 * The context is used only to build the popup; the anchor is always this activity's
	 * ll_bind_activity view, so the popup appears here whatever context is passed.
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
		popupWindowAllTrue.showAtLocation((QuestionFindSetQuActivity.this).findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			String question_one = et_question_one.getText().toString();
			String question_two = et_question_two.getText().toString();
			String question_three = et_question_three.getText().toString();
			// Any empty answer blocks the request; answers made only of spaces pass this check.
			if (question_one.equals("") || question_two.equals("") || question_three.equals("")) {
				AppUtil.toastText(QuestionFindSetQuActivity.this, "请填写答案", true, Toast.LENGTH_SHORT);
				return;
			} else {
				// 旧答案交给服务器比对
				VerifyCheckBean verifyCheckBean = new VerifyCheckBean();
				verifyCheckBean.setPhone(mPhone_str);
				// Answers are given in label order, so answer one goes with mQuestionList index 0,
				// two with 1 and three with 2.
				verifyCheckBean.setAnswers(mQuestionList, question_one, question_two, question_three);
				// Captured before sending so checkHandler can forward exactly the pairs the server
				// checked.
				mAnswers = verifyCheckBean.getProblems();
				String url = CommonBase64.getBase64String(verifyCheckBean);
				CommonDialog.showProgressDialog(this, this.getResources().getString(R.string.loading));
				JsonCmd.cmdCheckVerify(this, checkHandler, url);
			}
			break;
		case R.id.btn_allview_back:
			finish();
			break;
		// Switches to phone-based recovery and closes this screen.
		case R.id.longin:
			Intent intent = new Intent(QuestionFindSetQuActivity.this, QuestionFindPhoneActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		// No key reaches super, so the Activity's default key handling is skipped; back only
		// finishes this screen.
		return false;
	}
}
