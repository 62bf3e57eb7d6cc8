/*
 * Lets the user pick three different security questions, type an answer for each, and send them to
 * the server. On create it reads the stored phone number and requests the question list through
 * JsonCmd. When onQuestionHandler receives the list, showQuestion fills three spinners whose
 * listeners keep each chosen question out of the other two spinners. The chosen problem ids live
 * in mId_one, mId_two and mId_three, which the listeners and submit share. submit checks the
 * answers and bundles them with the old answers or verify code passed in the intent.
 * setQuestionHandler closes the screen on success.
 */
package valrenia.preventloseld.register;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.adapter.SpinnerListitemAadapter;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.Problems;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.resbean.ResQuestionBean;
import valrenia.preventloseld.userbean.ProblemsSet;
import valrenia.preventloseld.userbean.QuestionSecurityBean;
import valrenia.preventloseld.userbean.SetQuestionAnswerBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.PopupWindowAllTrue;

/*
 * 设置安全密保问题
 */
public class QuestionSetActivity extends Activity implements View.OnClickListener {
    private Spinner mQuestionOne,mQuestionTwo,mQuestionThree;
    private EditText et_question_one,et_question_two,et_question_three;
    private SpinnerListitemAadapter adapterone,adaptertwo,adapterthree;
    private Button mDone,mDoneTiao;
    /**
     * Problem texts behind the three adapters; the listeners clear and refill these same list
     * instances rather than replacing them, then notify the adapters that were created with them.
     */
    private List<String> mOneList,mTwoList,mThreeList;
    /**
     * Questions returned by the server, in server order; every list rebuild walks them in this
     * order.
     */
    private List<Problems> mQuestionList;
    private List<ProblemsSet> mQuestionListSet;
    /**
     * Problem ids, not spinner positions, of the question chosen in each spinner; submit sends
     * these and rejects the form when any two of them match.
     */
    private int mId_one = 0,mId_two = 0,mId_three = 0;
    private int mId_ones = 0,mId_twos = 0,mId_threes = 0;
    private String mQuestion_one_str,mQuestion_two_str,mQuestion_three_str,mPhone_str;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_question_act);
        // Registers the activity with ActivityQueueManager; the back button, the success reply and
        // onDestroy pop it again.
        ActivityQueueManager.getInstance().pushActivity(this);
        initView();
        // initView must run first so the spinners exist before the server reply reaches
        // showQuestion.
        initData();
    }
    private void initData() {
        // The phone number is read once here and sent in both the fetch request and the submit
        // request.
        mPhone_str = ((JdcodeApp)getApplicationContext()).getValue("PhoneNumber");//获取手机号
	// Starts empty so the field is non-null until the server reply replaces it.
	mQuestionList = new ArrayList<Problems>();
        getDataQuestion();
    }
    /**
     * Sends the phone number, Base64-encoded, to fetch the question list; the progress dialog
     * shown here is hidden at the start of onQuestionHandler for any reply.
     */
    private void getDataQuestion(){
        QuestionSecurityBean questionSecurityBean = new QuestionSecurityBean();
        questionSecurityBean.setPhone(mPhone_str);
        String url = CommonBase64.getBase64String(questionSecurityBean);//字符串Base64编码
        CommonDialog.showProgressDialog(QuestionSetActivity.this, getResources().getString(R.string.loading));
        JsonCmd.getQuestionList(QuestionSetActivity.this, onQuestionHandler, url);
    }
    /**
     * Receives the question-list reply. An error code other than 0, 211 or 212 leaves the screen
     * unchanged and shows no message. Returning false lets the Handler's own handleMessage run
     * too, which does nothing here because Handler is not subclassed.
     */
    Handler onQuestionHandler = new Handler(new Handler.Callback() {
	@Override
	public boolean handleMessage(Message msg) {
	    CommonDialog.hideProgressDialog();// 停止加载
	    switch (msg.what) {
	        case JsonCmd.RESP_OK://返回正常值 
	            ResQuestionBean res = (ResQuestionBean) msg.obj;//获取封装的数据类
	            switch (res.getErrorCode()) {
	            case 0://0-业务正常
	        	// Replaces the empty placeholder list with the server's questions before
	        	// showQuestion reads it.
	        	mQuestionList = res.getProblems();
	        	showQuestion();
	                    break;
	            case 211://211-用户名不存在
	        	getTostShow(QuestionSetActivity.this,"用户名不存在");
			break;
		    case 212://212-登录密码错误
			getTostShow(QuestionSetActivity.this,"登录密码错误");
			break;
	            }
	            break;
	        case JsonCmd.RESP_ERR://返回异常值
	            // On RESP_ERR the message object is the error text, which is shown as is in the
	            // popup.
	            String exception = (String) msg.obj;
	            getTostShow(QuestionSetActivity.this,exception);
	            break;
	    }
	    return false;
        }
    });
    /**
     * Shows msg in a PopupWindowAllTrue with only an OK button, which dismisses it; the popup is
     * anchored at the bottom centre of the view with id ll_bind_activity, so that id must exist in
     * set_question_act.
     */
    private void getTostShow(Context context, String msg){
        final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(context);
        popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);// 隐藏取消按钮
        popupWindowAllTrue.setMessage(msg);
        popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
            @Override
            public void onClick() {
        	popupWindowAllTrue.dismiss();
            }
        });
        popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * Needs at least three questions, since it reads entries 0, 1 and 2 directly. Entry 0 goes
     * only to the first list, entry 1 only to the second and entry 2 only to the third, and every
     * later entry goes to all three. With A, B, C, D, E the lists become A D E, B D E and C D E,
     * so each spinner starts on a different question.
     */
    private void showQuestion(){
	mOneList = new ArrayList<String>();
	mTwoList = new ArrayList<String>();
	mThreeList = new ArrayList<String>();
	for(int i = 0; i < mQuestionList.size(); i++){//初始化spinner列表内容
		if(i == 0 || (i > 2)){
		mOneList.add(mQuestionList.get(i).getProblem());
		}
		if(i == 1 || (i > 2)){
		mTwoList.add(mQuestionList.get(i).getProblem());
		}
		if(i >= 2){
		mThreeList.add(mQuestionList.get(i).getProblem());
		}
	}
	adapterone = new SpinnerListitemAadapter(QuestionSetActivity.this, mOneList);
	mQuestionOne.setAdapter(adapterone);
	
	adaptertwo = new SpinnerListitemAadapter(QuestionSetActivity.this, mTwoList);
	mQuestionTwo.setAdapter(adaptertwo);
	
	adapterthree = new SpinnerListitemAadapter(QuestionSetActivity.this, mThreeList);
	mQuestionThree.setAdapter(adapterthree);
	
	// Position 0 of each list holds entry 0, 1 and 2 respectively, so the starting ids are those
	// entries' ids; the second argument animates the change.
	mQuestionOne.setSelection(0, true);//设置默认值
	mId_one = mQuestionList.get(0).getId();
	mId_ones = mId_one;
	
	mQuestionTwo.setSelection(0, true);//设置默认值
	mId_two = mQuestionList.get(1).getId();
	mId_twos = mId_two;
	
	mQuestionThree.setSelection(0, true);//设置默认值
	mId_three = mQuestionList.get(2).getId();
	mId_threes = mId_three;
	
	Log.e("mQuestion", "mId_one="+mId_one+"mId_two="+mId_two+"mId_three="+mId_three);
	
	mQuestionOne.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
	            // Maps the picked text back to a problem id by scanning every question; if two
	            // questions share a text, the later one's id wins.
	            mId_ones = position;
	        	//精髓，从问题中获取对应选中问题的ID
	            for(int j = 0;j < mQuestionList.size(); j++){
	        	if(mQuestionList.get(j).getProblem().equals(mOneList.get(position)))
	        		mId_one = mQuestionList.get(j).getId();
	            }
	            // Rebuilds all three lists from the three current ids. A chosen question goes only
	            // into its own spinner's list, and every other question goes into all three,
	            // keeping server order. Example with A to E (ids 1 to 5) and current ids 1, 2, 3:
	            // picking D in the first spinner sets mId_one to 4. The lists then become A D E, A
	            // B E and A C E, and each spinner is reselected at index 1.
	            mOneList.clear();mTwoList.clear();mThreeList.clear();//初始化列表
	            for(int j = 0;j < mQuestionList.size(); j++){//初始化spinner列表内容
	        	if(mQuestionList.get(j).getId() == mId_one || mQuestionList.get(j).getId() == mId_two || mQuestionList.get(j).getId() == mId_three){//已选中的项只加入各自的列表
	        	    if(mQuestionList.get(j).getId() == mId_one){//获取设置的值,并选中,此值不更新
	        		mOneList.add(mQuestionList.get(j).getProblem());
	        		// The index equals the number of unchosen questions ahead of this one in
	        		// server order, because the list is built in that order; moving the spinner
	        		// there keeps it showing the same choice after the rebuild.
	        		int index = mOneList.indexOf((mQuestionList.get(j).getProblem()));
	        		mQuestionOne.setSelection(index, true);
	        		Log.e("mQuestionindex", "mId_oneindex="+index);
	        		}
	        	    if(mQuestionList.get(j).getId() == mId_two){//获取设置的值,并选中,此值不更新
	        		mTwoList.add(mQuestionList.get(j).getProblem());
	        		int index = mTwoList.indexOf((mQuestionList.get(j).getProblem()));
	        		mQuestionTwo.setSelection(index, true);
	        		Log.e("mQuestionindex", "mId_oneindex="+index);
	        	    }
        		    if(mQuestionList.get(j).getId() == mId_three){//获取设置的值,并选中,此值不更新
        			mThreeList.add(mQuestionList.get(j).getProblem());
        			int index = mThreeList.indexOf(mQuestionList.get(j).getProblem());
        			mQuestionThree.setSelection(index, true);
        			Log.e("mQuestionindex", "mId_oneindex="+index);
        		    }
        		}else{//其余列表添加
        		    mOneList.add(mQuestionList.get(j).getProblem());
        		    mTwoList.add(mQuestionList.get(j).getProblem());
        		    mThreeList.add(mQuestionList.get(j).getProblem());
		        }
	            }
	            Log.e("mQuestion", "mId_one="+mId_one+"mId_two="+mId_two+"mId_three="+mId_three);
	    		Log.e("num1", "mOneList== "+mOneList.size()+"mTwoList== "+mTwoList.size()+"mThreeList== "+mThreeList.size());
        		// The adapters are notified only after all three lists are complete.
        		adapterone.notifyDataSetChanged();
	    		adaptertwo.notifyDataSetChanged();
	    		adapterthree.notifyDataSetChanged();
	        }
	
	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });
	// Same rebuild as the first spinner's listener, driven by the second spinner's pick; see the
	// worked example there.
	mQuestionTwo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
	            // Only the position is stored here; the id used for filtering and submitting is
	            // found from the text below.
	            mId_twos = position;
	        	//精髓，从问题中获取对应选中问题的ID
	            for(int j = 0;j < mQuestionList.size(); j++){
	        	if(mQuestionList.get(j).getProblem().equals(mTwoList.get(position)))
	        		mId_two = mQuestionList.get(j).getId();
	            }
	            mOneList.clear();mTwoList.clear();mThreeList.clear();//初始化列表
	            for(int j = 0;j < mQuestionList.size(); j++){//初始化spinner列表内容
	        	if(mQuestionList.get(j).getId() == mId_one || mQuestionList.get(j).getId() == mId_two || mQuestionList.get(j).getId() == mId_three){//已选中的项只加入各自的列表
	        	    if(mQuestionList.get(j).getId() == mId_one){
	        		mOneList.add(mQuestionList.get(j).getProblem());
	        		int index = mOneList.indexOf((mQuestionList.get(j).getProblem()));
	        		mQuestionOne.setSelection(index, true);
	        		Log.e("mQuestionindex", "mId_oneindex="+index);
	        		}
	        	    if(mQuestionList.get(j).getId() == mId_two){
	        		mTwoList.add(mQuestionList.get(j).getProblem());
	        		int index = mTwoList.indexOf((mQuestionList.get(j).getProblem()));
	        		mQuestionTwo.setSelection(index, true);
	        		Log.e("mQuestionindex", "mId_oneindex="+index);
	        	    }
        		    if(mQuestionList.get(j).getId() == mId_three){
        			mThreeList.add(mQuestionList.get(j).getProblem());
        			int index = mThreeList.indexOf(mQuestionList.get(j).getProblem());
        			mQuestionThree.setSelection(index, true);
        			Log.e("mQuestionindex", "mId_oneindex="+index);
        		    }
        		}else{//其余列表添加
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
	
	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });
	// Same rebuild again, driven by the third spinner's pick, so a question chosen here disappears
	// from the first two spinners.
	mQuestionThree.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {	
	            mId_threes = position;
	        	//精髓，从问题中获取对应选中问题的ID
	            for(int j = 0;j < mQuestionList.size(); j++){
	        	if(mQuestionList.get(j).getProblem().equals(mThreeList.get(position)))
	        		mId_three = mQuestionList.get(j).getId();
	            }
	            mOneList.clear();mTwoList.clear();mThreeList.clear();//初始化列表
	            for(int j = 0;j < mQuestionList.size(); j++){//初始化spinner列表内容
	        	if(mQuestionList.get(j).getId() == mId_one || mQuestionList.get(j).getId() == mId_two || mQuestionList.get(j).getId() == mId_three){//已选中的项只加入各自的列表
	        	    if(mQuestionList.get(j).getId() == mId_one){
	        		mOneList.add(mQuestionList.get(j).getProblem());
	        		int index = mOneList.indexOf((mQuestionList.get(j).getProblem()));
	        		mQuestionOne.setSelection(index, true);
	        		Log.e("mQuestionindex", "mId_oneindex="+index);
	        		}
	        	    if(mQuestionList.get(j).getId() == mId_two){
	        		mTwoList.add(mQuestionList.get(j).getProblem());
	        		int index = mTwoList.indexOf((mQuestionList.get(j).getProblem()));
	        		mQuestionTwo.setSelection(index, true);
	        		Log.e("mQuestionindex", "mId_oneindex="+index);
	        	    }
        		    if(mQuestionList.get(j).getId() == mId_three){
        			mThreeList.add(mQuestionList.get(j).getProblem());
        			int index = mThreeList.indexOf(mQuestionList.get(j).getProblem());
        			mQuestionThree.setSelection(index, true);
        			Log.e("mQuestionindex", "mId_oneindex="+index);
        		    }
        		}else{//其余列表添加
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
	
	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {
	        }
	    });
    }
    /**
     * Looks up the views and wires the back and done buttons to onClick; the second button,
     * btn_done_tiao, is hidden on this screen.
     */
    private void initView(){
        findViewById(R.id.btn_allview_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_allview_name)).setText("修改密保");
        et_question_one = (EditText)findViewById(R.id.et_question_one);
        et_question_two = (EditText)findViewById(R.id.et_question_two);
        et_question_three = (EditText)findViewById(R.id.et_question_three);
        
        mQuestionOne = (Spinner)findViewById(R.id.question_one);
        mQuestionOne.setPrompt("请选择问题");//设置标题
        
        mQuestionTwo = (Spinner)findViewById(R.id.question_two);
        mQuestionTwo.setPrompt("请选择问题");//设置标题
        
        mQuestionThree = (Spinner)findViewById(R.id.question_three);
        mQuestionThree.setPrompt("请选择问题");//设置标题
        
        mDone = (Button)findViewById(R.id.btn_done);
        mDone.setText("完成");
        mDone.setOnClickListener(this);
        mDoneTiao = (Button)findViewById(R.id.btn_done_tiao);
        mDoneTiao.setVisibility(View.GONE);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {//选择执行
            case R.id.btn_done://完成
        	submit();
    	    break;
    	case R.id.btn_allview_back://返回
    	    finish();
    	    ActivityQueueManager.getInstance().popActivity(this);
    	    break;
        }
    }
    
    /**
     * Stops at the first failed check: any empty answer, or any two of the three problem ids being
     * equal. Answers are not trimmed, so a blank of spaces passes the empty check.
     */
    private void submit() {
    	mQuestion_one_str = et_question_one.getText().toString();
        mQuestion_two_str = et_question_two.getText().toString();
        mQuestion_three_str = et_question_three.getText().toString();
        if(mQuestion_one_str.equals("") || mQuestion_two_str.equals("") || mQuestion_three_str.equals("")){//判断答案是否为空
        	AppUtil.toastText(QuestionSetActivity.this, "请设置答案!", true, 0L);
        	return ;
        }
        // Compares the problem ids held in the mId fields, not spinner positions, because
        // positions index three different lists.
        if(mId_one == mId_two || mId_one == mId_three || mId_three == mId_two) {//判断设置的问题是否相同
        	AppUtil.toastText(QuestionSetActivity.this, "不能选择相同的问题!", true, 0L);
        	return ;
        }
    	// Each answer is paired with the id of the question chosen in the matching spinner, and
    	// each id is sent as a string.
    	ProblemsSet mProblemsSetOne = new ProblemsSet();//创建问题
        mProblemsSetOne.setProblem_id(mId_one + "");
        mProblemsSetOne.setAnswer(mQuestion_one_str);
        ProblemsSet mProblemsSetTwo = new ProblemsSet();//创建问题
        mProblemsSetTwo.setProblem_id(mId_two + "");
        mProblemsSetTwo.setAnswer(mQuestion_two_str);
        ProblemsSet mProblemsSetThree = new ProblemsSet();//创建问题
        mProblemsSetThree.setProblem_id(mId_three + "");
        mProblemsSetThree.setAnswer(mQuestion_three_str);
        mQuestionListSet = new ArrayList<ProblemsSet>();
        mQuestionListSet.add(mProblemsSetOne);
        mQuestionListSet.add(mProblemsSetTwo);
        mQuestionListSet.add(mProblemsSetThree);
        SetQuestionAnswerBean setQuestionAnswerBean = new SetQuestionAnswerBean();
        setQuestionAnswerBean.setPhone(mPhone_str);
        setQuestionAnswerBean.setProblems(mQuestionListSet);
        // The cast expects the launching intent's problems extra to be a List of ProblemsSet; when
        // the extra is absent, getSerializableExtra returns null and that null is set.
        setQuestionAnswerBean.setOld_problems((List<ProblemsSet>) getIntent().getSerializableExtra("problems"));// 已答对的旧答案
        setQuestionAnswerBean.setVerify_code(getIntent().getStringExtra("verify_code"));// 或已通过的短信验证码
        String url = CommonBase64.getBase64String(setQuestionAnswerBean);//字符串Base64编码
        CommonDialog.showProgressDialog(QuestionSetActivity.this, getResources().getString(R.string.loading));
        // The reply goes to setQuestionHandler, which hides the progress dialog shown just above.
        JsonCmd.setQuestionList(QuestionSetActivity.this, setQuestionHandler, url);
    }
    /**
     * Handles the submit reply like onQuestionHandler, except that code 0 shows a success toast,
     * finishes the activity and pops it from the queue manager.
     */
    Handler setQuestionHandler = new Handler(new Handler.Callback() {
	@Override
	public boolean handleMessage(Message msg) {
	    CommonDialog.hideProgressDialog();// 停止加载
	    switch (msg.what) {
	        case JsonCmd.RESP_OK://返回正常值 
	            ResAllBean res = (ResAllBean) msg.obj;//获取封装的数据类
	            switch (res.getErrorCode()) {
	            case 0://0-业务正常
	        	AppUtil.toastText(QuestionSetActivity.this, "设置成功", true, 0L);
	        	finish();
	            ActivityQueueManager.getInstance().popActivity(QuestionSetActivity.this);
	                    break;
	            case 211://211-用户名不存在
	        	getTostShow(QuestionSetActivity.this,"用户名不存在");
			break;
		    case 212://212-登录密码错误
			getTostShow(QuestionSetActivity.this,"登录密码错误");
			break;
	            }
	            break;
	        case JsonCmd.RESP_ERR://返回异常值
	            String exception = (String) msg.obj;
	            getTostShow(QuestionSetActivity.this,exception);
	            break;
	    }
	    return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityQueueManager.getInstance().popActivity(this);
    }
}
