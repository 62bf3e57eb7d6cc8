/*
 * Recovers a password by answering the three security questions registered for the phone number
 * passed in the "phone" extra. onCreate sets up the views, then initData requests the question
 * list. Its reply in onQuestionHandler fills the three labels or, with fewer than three questions,
 * sends the user to FindingPasswordActivity. Pressing done packs the answers with mQuestionList
 * into a request the server checks, and on success checkHandler opens SetNewPwdActivity with the
 * phone and the answered problems. Request failures and error codes go through getTostShow, whose
 * OK button closes this screen.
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
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.R;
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

/*
 * 注册的时候没有获取密保问题 默认重置到以手机找回密码页面
 * 
 * 通过密保问题的手段 找回密码界面
 * 
 */
public class QuestionFindPwdActivity extends Activity implements View.OnClickListener {

	private TextView mQuestion_one;
	private EditText et_question_one;
	private TextView mQuestion_two;
	private EditText et_question_two;
	private TextView mQuestion_three;
	private EditText et_question_three;
	/**
	 * Answer list as built at submission time; it is kept so a successful check can pass the same
	 * list on to SetNewPwdActivity.
	 */
	private List<ProblemsSet> mAnswers;
	private String mPhone_str;
	private TextView message_no;
	private Button mDone;
	private List<Problems> mQuestionList;
	/**
	 * Shared popup used only for the no-questions notice; getTostShow builds its own local popup
	 * instead.
	 */
	private PopupWindowAllTrue popupWindowAllTrue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_find_pwd_act);
		ActivityQueueManager.getInstance().pushActivity(this);
		initView();
		initData();
	}

	private void initView() {
		// 返回
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name))
				.setText(R.string.finding_pwd_title);
		// 三道问题
		mQuestion_one = (TextView) findViewById(R.id.question_one);
		mQuestion_two = (TextView) findViewById(R.id.question_two);
		mQuestion_three = (TextView) findViewById(R.id.question_three);
		// 回答问题
		et_question_one = (EditText) findViewById(R.id.et_question_one);
		et_question_two = (EditText) findViewById(R.id.et_question_two);
		et_question_three = (EditText) findViewById(R.id.et_question_three);
		// 提醒
		message_no = (TextView) findViewById(R.id.message_no);
		// Hidden until the server rejects the answers; INVISIBLE keeps its layout space, so
		// nothing shifts when it appears.
		message_no.setVisibility(View.INVISIBLE);
		// 下一步
		mDone = (Button) findViewById(R.id.btn_done);
		mDone.setOnClickListener(this);
		// 提示弹框
		popupWindowAllTrue=new PopupWindowAllTrue(this);
		findViewById(R.id.longin).setOnClickListener(this);
	}

	private void initData() {
		// Starts as an empty list so the field is non-null before the question reply arrives.
		mQuestionList = new ArrayList<Problems>();
		// 获取传过来的手机号码用于请求数据 mPhone_str
		mPhone_str = getIntent().getStringExtra("phone");
		// 发送json数据
		QuestionAnswerBean questionAnswerBean = new QuestionAnswerBean();
		questionAnswerBean.setPhone(mPhone_str);
		String url = CommonBase64.getBase64String(questionAnswerBean);
		CommonDialog.showProgressDialog(QuestionFindPwdActivity.this,
				getResources().getString(R.string.loading));
		// initView must have run before this call, because the reply handler writes into the
		// labels and the popup it creates.
		JsonCmd.getQuestionList(this, onQuestionHandler, url);

	}

	Handler onQuestionHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_OK:
				ResQuestionBean res = (ResQuestionBean) msg.obj;
				switch (res.getErrorCode()) {
				case 0:
					mQuestionList = res.getProblems();
					// Fewer than three questions means this screen cannot be used; for example,
					// two returned questions lead to the redirect popup instead of a get(2) on a
					// short list.
					if (mQuestionList.size() < 3) {
						// 没有设置 默认重置到以手机找回密码页面
						popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
						popupWindowAllTrue.setMessage("您没有设置密保问题,可以通过手机短信找回密码!");
						popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
							@Override
							public void onClick() {
								// 跳转到手机找回密码页面
								Intent intent=new Intent(QuestionFindPwdActivity.this,FindingPasswordActivity.class);
								startActivity(intent);
								popupWindowAllTrue.dismiss();
								QuestionFindPwdActivity.this.finish();
							}
						});
						popupWindowAllTrue.showAtLocation(QuestionFindPwdActivity.this.findViewById(R.id.ll_bind_activity),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					} else {
						// Only the first three questions are shown; any further entries in the
						// list are ignored.
						mQuestion_one.setText(mQuestionList.get(0).getProblem());
						mQuestion_two.setText(mQuestionList.get(1).getProblem());
						mQuestion_three.setText(mQuestionList.get(2).getProblem());
					}
					break;
				// Known error codes each get a specific message, while other codes only hide the
				// progress dialog and leave the labels empty.
				case 211:

					getTostShow(QuestionFindPwdActivity.this, "用户名不存在");
					break;
				case 212:
					getTostShow(QuestionFindPwdActivity.this, "登录密码错误");
					break;
				case 306:
					getTostShow(QuestionFindPwdActivity.this,
							"注册的时候没有设置保密问题,可以通过手机短信找回密码");
					break;
				default:
					break;
				}
				break;

			case JsonCmd.RESP_ERR:
				// 请求失败,弹出提示
				getTostShow(QuestionFindPwdActivity.this, (String) msg.obj);
				break;
			}
			return false;
		}
	});

	// 服务器比对答案的结果
	Handler checkHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_OK:
				// On a non-zero code the user stays here with the warning shown and may edit the
				// answers and submit again.
				if (((ResAllBean) msg.obj).getErrorCode() == 0) {
					Intent intent = new Intent(QuestionFindPwdActivity.this, SetNewPwdActivity.class);
					intent.putExtra("phone", mPhone_str);
					// The cast is needed because putExtra takes a Serializable, not a List.
					intent.putExtra("problems", (Serializable) mAnswers);
					startActivity(intent);
					finish();
				} else {
					message_no.setVisibility(View.VISIBLE);
				}
				break;
			case JsonCmd.RESP_ERR:
				getTostShow(QuestionFindPwdActivity.this, (String) msg.obj);
				break;
			}
			return false;
		}
	});

	private void getTostShow(Context context, String message) {
		final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(
				context);
		popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		popupWindowAllTrue.setMessage(message);
		popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
			@Override
			public void onClick() {

				popupWindowAllTrue.dismiss();
				// Every error popup closes the screen when confirmed, so a failed question fetch
				// or answer check does not leave the user on an empty form.
				QuestionFindPwdActivity.this.finish();

			}
		});
		popupWindowAllTrue.showAtLocation(
				findViewById(R.id.ll_bind_activity),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_allview_back:
			finish();
			break;
		case R.id.longin:
			// 登录
			Intent t_intent = new Intent(this, LoginActivity.class);
			// The phone number goes to the login screen as the "phone" extra.
			t_intent.putExtra("phone", mPhone_str);
			startActivity(t_intent);
			finish();

			break;
		case R.id.btn_done:
			// 三个答案交给服务器比对
			String one = et_question_one.getText().toString();
			String two = et_question_two.getText().toString();
			String three = et_question_three.getText().toString();
			// Any blank answer stops submission with a toast; answers are not trimmed, so a lone
			// space counts as filled.
			if (one.equals("") || two.equals("") || three.equals("")) {
				AppUtil.toastText(this, "请填写答案", true, 0);
			} else {
				VerifyCheckBean verifyCheckBean = new VerifyCheckBean();
				verifyCheckBean.setPhone(mPhone_str);
				// setAnswers receives the fetched question list together with the three answers in
				// label order.
				verifyCheckBean.setAnswers(mQuestionList, one, two, three);
				mAnswers = verifyCheckBean.getProblems();
				String url = CommonBase64.getBase64String(verifyCheckBean);
				CommonDialog.showProgressDialog(this,
						getResources().getString(R.string.loading));
				JsonCmd.cmdCheckVerify(this, checkHandler, url);

			}
		// btn_done reaches this by fall-through, since that case has no break; default only
		// breaks, so nothing extra runs.
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		// Returning false for every key, including back after finish, reports the event as not
		// handled by this method.
		return false;
	}

}
