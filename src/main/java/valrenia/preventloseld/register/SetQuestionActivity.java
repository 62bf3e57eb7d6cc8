/*
 * Lets a user choose three different security questions from a list fetched from the server, type
 * an answer for each, and submit them. onCreate binds the views, reads the phone number from the
 * "register" extra and requests the question list. onQuestionHandler then calls showQuestion,
 * which fills the three spinners and attaches listeners that rebuild all three lists after each
 * pick. The chosen question ids live in mId_one, mId_two and mId_three, which both the listeners
 * and submit read. A successful submit opens GuardianMessageNewActivity, while the back button and
 * back key return to LoginActivity.
 */
package valrenia.preventloseld.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import valrenia.preventloseld.R;
import valrenia.preventloseld.adapter.SpinnerListitemAadapter;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.guardian.GuardianMessageNewActivity;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.Problems;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.resbean.ResQuestionBean;
import valrenia.preventloseld.userbean.ProblemsSet;
import valrenia.preventloseld.userbean.QuestionSecurityBean;
import valrenia.preventloseld.userbean.SetQuestionAnswerBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.PopupWindowAllTrue;

public class SetQuestionActivity extends Activity implements View.OnClickListener {

	/**
	 * Answer inputs, paired by position with the spinner of the same number.
	 */
	private EditText et_question_one;
	private EditText et_question_two;
	private EditText et_question_three;
	
	/**
	 * Question pickers; each one's list is rebuilt by every spinner's selection listener.
	 */
	private Spinner mQuestionOne;
	private Spinner mQuestionTwo;
	private Spinner mQuestionThree;
	
	private Button mDone;
	/**
	 * Skip button; it asks for confirmation before leaving without saving questions.
	 */
	private Button mDoneTiao;
	
	/**
	 * Answer texts, captured from the inputs only when submit runs.
	 */
	private String mQuestion_one_str;
	private String mQuestion_two_str;
	private String mQuestion_three_str;
	
	/**
	 * Phone number from the "register" intent extra, sent with both the fetch and the submit
	 * requests.
	 */
	private String mPhone_str;
	
	/**
	 * Server ids of the question currently chosen in each spinner; submit rejects the form if any
	 * two are equal.
	 */
	private int mId_one=0;
	private int mId_two=0;
	private int mId_three=0;
	
	/**
	 * Set to the default ids in showQuestion, then overwritten with the spinner position on each
	 * selection.
	 */
	private int mId_ones=0;
	private int mId_twos=0;
	private int mId_threes=0;
	
	/**
	 * Full question list from the server, kept in server order; every spinner list is derived from
	 * it.
	 */
	private List<Problems> mQuestionList;
	private List<ProblemsSet> mQuestionListSet;
	
	/**
	 * Item lists behind the spinners, cleared and refilled in place so the adapters built in
	 * showQuestion keep showing these same objects.
	 */
	private List<String> mOneList;
	private List<String> mTwoList;
	private List<String> mThreeList;
	
	private SpinnerListitemAadapter adapterone;
	private SpinnerListitemAadapter adaptertwo;
	private SpinnerListitemAadapter adapterthree;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_question_act);
		// Registers with the shared activity queue; every exit path out of the normal flow pops it
		// again.
		ActivityQueueManager.getInstance().pushActivity(this);
		initView();
		initData();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		mPhone_str = getIntent().getStringExtra("register");
		mQuestionList = new ArrayList<Problems>();
		getDataQuestion();
	}

	/**
	 * 获取设置密保问题
	 */
	private void getDataQuestion(){
		QuestionSecurityBean questionSecurityBean = new QuestionSecurityBean();
		questionSecurityBean.setPhone(mPhone_str);
		// The request bean is Base64-encoded by CommonBase64 and passed as the request string.
		String url = CommonBase64.getBase64String(questionSecurityBean);
		// The progress dialog stays up until onQuestionHandler hides it, on success and on error
		// alike.
		CommonDialog.showProgressDialog(SetQuestionActivity.this, getResources().getString(R.string.loading));
		JsonCmd.getQuestionList(this, onQuestionHandler, url);
	}
	
	/**
	 * Reply to the question fetch: error code 0 fills the spinners, 211 and 212 show a popup, and
	 * a transport error shows the String carried in msg.obj.
	 */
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
					showQuestion();
					break;
				case 211:
					getTostShow(SetQuestionActivity.this,"用户名不存在");
					return false;
				case 212:
					getTostShow(SetQuestionActivity.this,"登录密码错误");
					return false;
				default:
					break;
				}
				break;
			case JsonCmd.RESP_ERR:
				getTostShow(SetQuestionActivity.this,(String) msg.obj);
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * Shows a single-button popup anchored to the bottom of ll_bind_activity, which the OK button
	 * dismisses.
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
	
	/**
	 * Seeds the spinners. It reads entries 0, 1 and 2 directly, so the server list must hold at
	 * least three questions.
	 */
	private void showQuestion() {
		mOneList = new ArrayList<String>();
		mTwoList = new ArrayList<String>();
		mThreeList = new ArrayList<String>();
		for (int i = 0; i < mQuestionList.size(); i++) {
			// Entry 0 goes only to spinner one, entry 1 only to spinner two and entry 2 only to
			// spinner three, and every later entry goes to all three. With questions q0..q4 this
			// gives one=[q0,q3,q4], two=[q1,q3,q4] and three=[q2,q3,q4].
			if(i == 0 || i >2){
				mOneList.add(mQuestionList.get(i).getProblem());
			}
			if(i == 1 || i >2){
				mTwoList.add(mQuestionList.get(i).getProblem());
			}
			if(i >= 2){
				mThreeList.add(mQuestionList.get(i).getProblem());
			}
		}
		adapterone = new SpinnerListitemAadapter(SetQuestionActivity.this, mOneList);
		mQuestionOne.setAdapter(adapterone);
		adaptertwo = new SpinnerListitemAadapter(SetQuestionActivity.this, mTwoList);
		mQuestionTwo.setAdapter(adaptertwo);
		adapterthree = new SpinnerListitemAadapter(SetQuestionActivity.this, mThreeList);
		mQuestionThree.setAdapter(adapterthree);
		//设置默认选择项
		mQuestionOne.setSelection(0, true);
		mId_one = mQuestionList.get(0).getId();
		mId_ones = mId_one;
		mQuestionTwo.setSelection(0, true);
		mId_two = mQuestionList.get(1).getId();
		mId_twos = mId_two;
		mQuestionThree.setSelection(0, true);
		mId_three = mQuestionList.get(2).getId();
		mId_threes = mId_three;
		Log.e("mQuestion", "mId_one="+mId_one+"mId_two="+mId_two+"mId_three="+mId_three);
		// The three listeners run the same rebuild and differ only in which chosen id they update.
		mQuestionOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				// Finds the chosen id by matching the selected text against the full list; if two
				// questions share a text, the last match wins.
				mId_ones = position;
				for(int j=0;j<mQuestionList.size();j++){
					if(mQuestionList.get(j).getProblem().equals(mOneList.get(position))){
						mId_one = mQuestionList.get(j).getId();
					}
				}
				// Rebuild pass: a question chosen by some spinner goes only into that spinner's
				// list, and any other question goes into all three. Example with ids 1–5 chosen as
				// 1, 2 and 3: when spinner one picks id 4, the lists become one=[1,4,5],
				// two=[1,2,5] and three=[1,3,5].
				mOneList.clear();
				mTwoList.clear();
				mThreeList.clear();
				int indexone;
				for(int j=0;j<mQuestionList.size();j++){
					if(mQuestionList.get(j).getId() == mId_one||mQuestionList.get(j).getId() == mId_two||mQuestionList.get(j).getId() == mId_three){
						if(mQuestionList.get(j).getId() == mId_one){
							mOneList.add(mQuestionList.get(j).getProblem());
							// The index is taken while the list is still being filled. Later items
							// are only appended, so the index still holds once the list is
							// complete.
							indexone = mOneList.indexOf(mQuestionList.get(j).getProblem());
							mQuestionOne.setSelection(indexone, true);
							Log.e("mQuestionindex", "mId_oneindex="+indexone);	
						}
						if(mQuestionList.get(j).getId() == mId_two){
							mTwoList.add(mQuestionList.get(j).getProblem());
							indexone = mTwoList.indexOf(mQuestionList.get(j).getProblem());
							mQuestionTwo.setSelection(indexone, true);
							Log.e("mQuestionindex", "mId_oneindex="+indexone);		
						}
						if(mQuestionList.get(j).getId() == mId_three){
							mThreeList.add(mQuestionList.get(j).getProblem());
							indexone = mThreeList.indexOf(mQuestionList.get(j).getProblem());
							mQuestionThree.setSelection(indexone, true);
							Log.e("mQuestionindex", "mId_oneindex="+indexone);		
						}			
					}else{
						mOneList.add(mQuestionList.get(j).getProblem());
						mTwoList.add(mQuestionList.get(j).getProblem());
						mThreeList.add(mQuestionList.get(j).getProblem());
						
					}
				}
				Log.e("mQuestion", "mId_one="+mId_one+"mId_two="+mId_two+"mId_three="+mId_three);			
				Log.e("num1", "mOneList== "+mOneList.size()+"mTwoList== "+mTwoList.size()+"mThreeList== "+mThreeList.size());
				// The lists have changed in place, so the adapters must be told before the
				// spinners redraw.
				adapterone.notifyDataSetChanged();
				adaptertwo.notifyDataSetChanged();
				adapterthree.notifyDataSetChanged();
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
					}
		});
		
		// Same rebuild as spinner one, but the pick updates mId_two.
		mQuestionTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				mId_twos = position;
				for(int j=0;j<mQuestionList.size();j++){
					if(mQuestionList.get(j).getProblem().equals(mTwoList.get(position))){
						mId_two = mQuestionList.get(j).getId();
					}
				}
				mOneList.clear();
				mTwoList.clear();
				mThreeList.clear();
				int indexone;
				for(int j=0;j<mQuestionList.size();j++){
					if(mQuestionList.get(j).getId() == mId_one||mQuestionList.get(j).getId() == mId_two||mQuestionList.get(j).getId() == mId_three){
						if(mQuestionList.get(j).getId() == mId_one){
							mOneList.add(mQuestionList.get(j).getProblem());
							indexone = mOneList.indexOf(mQuestionList.get(j).getProblem());
							mQuestionOne.setSelection(indexone, true);
							Log.e("mQuestionindex", "mId_oneindex="+indexone);	
						}
						if(mQuestionList.get(j).getId() == mId_two){
							mTwoList.add(mQuestionList.get(j).getProblem());
							indexone = mTwoList.indexOf(mQuestionList.get(j).getProblem());
							mQuestionTwo.setSelection(indexone, true);
							Log.e("mQuestionindex", "mId_oneindex="+indexone);		
						}
						if(mQuestionList.get(j).getId() == mId_three){
							mThreeList.add(mQuestionList.get(j).getProblem());
							indexone = mThreeList.indexOf(mQuestionList.get(j).getProblem());
							mQuestionThree.setSelection(indexone, true);
							Log.e("mQuestionindex", "mId_oneindex="+indexone);		
						}			
					}else{
						mOneList.add(mQuestionList.get(j).getProblem());
						mTwoList.add(mQuestionList.get(j).getProblem());
						mThreeList.add(mQuestionList.get(j).getProblem());
						
					}
				}
				Log.e("mQuestion", "mId_one="+mId_one+"mId_two="+mId_two+"mId_three="+mId_three);			
				Log.e("num1", "mOneList== "+mOneList.size()+"mTwoList== "+mTwoList.size()+"mThreeList== "+mThreeList.size());
				adapterone.notifyDataSetChanged();
				adaptertwo.notifyDataSetChanged();
				adapterthree.notifyDataSetChanged();
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Same rebuild as spinner one, but the pick updates mId_three.
		mQuestionThree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				mId_threes = position;
				for(int j=0;j<mQuestionList.size();j++){
					if(mQuestionList.get(j).getProblem().equals(mThreeList.get(position))){
						mId_three = mQuestionList.get(j).getId();
					}
				}
				mOneList.clear();
				mTwoList.clear();
				mThreeList.clear();
				int indexone;
				for(int j=0;j<mQuestionList.size();j++){
					if(mQuestionList.get(j).getId() == mId_one||mQuestionList.get(j).getId() == mId_two||mQuestionList.get(j).getId() == mId_three){
						if(mQuestionList.get(j).getId() == mId_one){
							mOneList.add(mQuestionList.get(j).getProblem());
							indexone = mOneList.indexOf(mQuestionList.get(j).getProblem());
							mQuestionOne.setSelection(indexone, true);
							Log.e("mQuestionindex", "mId_oneindex="+indexone);	
						}
						if(mQuestionList.get(j).getId() == mId_two){
							mTwoList.add(mQuestionList.get(j).getProblem());
							indexone = mTwoList.indexOf(mQuestionList.get(j).getProblem());
							mQuestionTwo.setSelection(indexone, true);
							Log.e("mQuestionindex", "mId_oneindex="+indexone);		
						}
						if(mQuestionList.get(j).getId() == mId_three){
							mThreeList.add(mQuestionList.get(j).getProblem());
							indexone = mThreeList.indexOf(mQuestionList.get(j).getProblem());
							mQuestionThree.setSelection(indexone, true);
							Log.e("mQuestionindex", "mId_oneindex="+indexone);		
						}			
					}else{
						mOneList.add(mQuestionList.get(j).getProblem());
						mTwoList.add(mQuestionList.get(j).getProblem());
						mThreeList.add(mQuestionList.get(j).getProblem());
						
					}
				}
				Log.e("mQuestion", "mId_one="+mId_one+"mId_two="+mId_two+"mId_three="+mId_three);			
				Log.e("num1", "mOneList== "+mOneList.size()+"mTwoList== "+mTwoList.size()+"mThreeList== "+mThreeList.size());
				adapterone.notifyDataSetChanged();
				adaptertwo.notifyDataSetChanged();
				adapterthree.notifyDataSetChanged();
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		// The shared title bar's back button goes through onClick like the form's buttons.
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name)).setText(R.string.set_question_title);
		et_question_one = (EditText) findViewById(R.id.et_question_one);
		et_question_two = (EditText) findViewById(R.id.et_question_two);
		et_question_three = (EditText) findViewById(R.id.et_question_three);
		
		mQuestionOne = (Spinner) findViewById(R.id.question_one);
		mQuestionOne.setPrompt("请选择问题");
		mQuestionTwo = (Spinner) findViewById(R.id.question_two);
		mQuestionTwo.setPrompt("请选择问题");
		mQuestionThree = (Spinner) findViewById(R.id.question_three);
		mQuestionThree.setPrompt("请选择问题");
		
		mDone = (Button) findViewById(R.id.btn_done);
		mDone.setOnClickListener(this);
		
		mDoneTiao = (Button) findViewById(R.id.btn_done_tiao);
		mDoneTiao.setOnClickListener(this);

	}
	
	/**
	 * Dispatches the back, submit and skip buttons.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			submit();
			break;
		case R.id.btn_allview_back:
			// Back opens LoginActivity and removes this screen from the activity queue before
			// finishing.
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			ActivityQueueManager.getInstance().popActivity(SetQuestionActivity.this);
			finish();
			break;
		case R.id.btn_done_tiao:
			// Skip asks for confirmation. Confirming opens GuardianMessageNewActivity and finishes
			// this screen; cancelling only closes the popup.
			final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(SetQuestionActivity.this);
		    popupWindowAllTrue.setMessage("确定要放弃设置密保问题?");
		    popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
			  @Override
			  public void onClick() {
				Intent intent2 = new Intent(SetQuestionActivity.this, GuardianMessageNewActivity.class);
			    startActivity(intent2);
			    finish();
			    popupWindowAllTrue.dismiss();
			  }
		    });
		    popupWindowAllTrue.setNegativeButton("取消", new PopupWindowAllTrue.PopupWindowListener() {
		
			  @Override
			  public void onClick() {
			  popupWindowAllTrue.dismiss();
		
			  }
		    });
		    popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity),Gravity.CENTER, 0, 0);
		    break;
		default:
			break;
		}

	}
	/**
	 * 提交密保问题答案
	 */
	private void submit(){
		
		mQuestion_one_str = et_question_one.getText().toString();
		mQuestion_two_str = et_question_two.getText().toString();
		mQuestion_three_str = et_question_three.getText().toString();
		// Checks run in order: first that all three answers are filled, then that the three chosen
		// ids differ. Only if both pass is a request sent.
		if (mQuestion_one_str.equals("")|| mQuestion_two_str.equals("")|| mQuestion_three_str.equals("")) {
			AppUtil.toastText(SetQuestionActivity.this, "请设置答案!", true, 0);
		} else if(mId_one == mId_two||mId_one == mId_three||mId_three == mId_two){
			AppUtil.toastText(SetQuestionActivity.this, "不能选择相同的问题!", true, 0);
		}else{
			// Each answer is paired with its question id, sent as a decimal string, in spinner
			// order one, two, three.
			ProblemsSet problemsSet = new ProblemsSet();
			problemsSet.setProblem_id(""+mId_one);
			problemsSet.setAnswer(mQuestion_one_str);
			ProblemsSet problemsSettwo = new ProblemsSet();
			problemsSettwo.setProblem_id(""+mId_two);
			problemsSettwo.setAnswer(mQuestion_two_str);
			ProblemsSet problemsSetthree = new ProblemsSet();
			problemsSetthree.setProblem_id(""+mId_three);
			problemsSetthree.setAnswer(mQuestion_three_str);
			mQuestionListSet = new ArrayList<ProblemsSet>();
			mQuestionListSet.add(problemsSet);
			mQuestionListSet.add(problemsSettwo);
			mQuestionListSet.add(problemsSetthree);
			SetQuestionAnswerBean setQuestionAnswerBean = new SetQuestionAnswerBean();
			setQuestionAnswerBean.setPhone(mPhone_str);
			setQuestionAnswerBean.setProblems(mQuestionListSet);
			String url = CommonBase64.getBase64String(setQuestionAnswerBean);
			CommonDialog.showProgressDialog(SetQuestionActivity.this, getResources().getString(R.string.loading));
			// The result arrives in setQuestionHandler, which hides the progress dialog shown just
			// above.
			JsonCmd.setQuestionList(this, setQuestionHandler, url);
		}
	}
	
	/**
	 * Reply to the submit: error code 0 opens GuardianMessageNewActivity and closes this screen,
	 * and 211 and 212 show the same popups as the fetch.
	 */
	Handler setQuestionHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_OK:
				ResAllBean res = (ResAllBean) msg.obj;
				switch (res.getErrorCode()) {
				case 0:
					Intent intent = new Intent(SetQuestionActivity.this, GuardianMessageNewActivity.class);
					startActivity(intent);
					ActivityQueueManager.getInstance().popActivity(SetQuestionActivity.this);
					finish();
					break;
				case 211:
					getTostShow(SetQuestionActivity.this,"用户名不存在");
					return false;
				case 212:
					getTostShow(SetQuestionActivity.this,"登录密码错误");
					return false;
				default:
					break;
				}
				break;
			case JsonCmd.RESP_ERR:
				getTostShow(SetQuestionActivity.this,(String) msg.obj);
				break;
			default:
				break;
			}
			return false;
		}
	});
	
	/**
	 * 点击两次退出应用程序
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			ActivityQueueManager.getInstance().popActivity(SetQuestionActivity.this);
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * On the first call it sets the static isExit flag, shows a toast and starts a timer that
	 * clears the flag after 2000 ms. A call while the flag is still set finishes the activity and
	 * exits the process.
	 */
	private void exitBy2Click() {// 封装一个退出方法
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread, not the UI thread.
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
			System.exit(0);
		}
	}
}
