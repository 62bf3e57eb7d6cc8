/*
 * Shows four fixed drawables as pages in a custom pager with an indicator, then sends the user
 * onward when they leave. The "question" extra picks the destination: exactly "question" leads to
 * MainActivity, and any other value, or none, leads to LoginActivity. The title-bar back button
 * and the hardware back key apply the same rule.
 */
package valrenia.preventloseld.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.viewpagerdraw.CustomViewPageAdapter;
import valrenia.preventloseld.utils.viewpagerdraw.CustomViewpager;

public class QuestionImageActivity extends Activity implements View.OnClickListener{
	
	private CustomViewpager mViewpage;
	private Button login_btn;
	private String question;
	
	/**
	 * Builds a new list on each call, in display order; its size, four, also sets the number of
	 * indicator dots.
	 */
	public static List<Integer> getAdData() {
		List<Integer> adList = new ArrayList<Integer>();
		adList.add(R.drawable.question_iamge1);
		adList.add(R.drawable.question_iamge2);
		adList.add(R.drawable.question_iamge3);
		adList.add(R.drawable.question_iamge4);
		return adList;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		question = getIntent().getStringExtra("question");
		ActivityQueueManager.getInstance().pushActivity(this);
		initUI();
		initData();
	}
	private void initUI() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_allview_name)).setText(R.string.caozuo_qusetion_btn);
		mViewpage = (CustomViewpager) findViewById(R.id.viewpager);
		CustomViewPageAdapter adapter = new CustomViewPageAdapter(this,
				getAdData());
		// The indicator is set up for four pages, starting at page 0, before the adapter is
		// attached.
		mViewpage.updateIndicatorView(getAdData().size(), 0);
		mViewpage.setAdapter(adapter);
		mViewpage.endScorll();
		login_btn = (Button)findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
	}
	private void initData() {
		mViewpage.ViewPagerPagination(new CustomViewpager.ViewPagerPagination() {
			
			@Override
			public void viewPager(int viewPager) {
			}
		});

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_allview_back:
			InputTools.HideKeyboard(v);
			// The null check comes first, so a missing extra goes to the login screen instead of
			// throwing.
			if (question != null && question.equals("question")) {
				Intent intent = new Intent(QuestionImageActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}else {
				Intent intent = new Intent(QuestionImageActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (question != null && question.equals("question")) {
				Intent intent = new Intent(QuestionImageActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}else {
				Intent intent = new Intent(QuestionImageActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
			// Returning here skips super, so the default back handling does not run after this
			// screen finishes itself.
			return false;

		}
		// Keys other than back keep the Activity's default handling.
		return super.onKeyDown(keyCode, event);
	}

}
