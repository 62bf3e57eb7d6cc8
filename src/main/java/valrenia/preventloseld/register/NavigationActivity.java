/*
 * Shows a first-run guide of four image pages in a CustomViewpager, with the login button visible
 * only on the last page. On creation it also resets the stored push id, "First" and "ActScan"
 * values. Tapping the button clears "FirstEnter" and replaces this screen with the login screen.
 */
package valrenia.preventloseld.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.utils.viewpagerdraw.CustomViewPageAdapter;
import valrenia.preventloseld.utils.viewpagerdraw.CustomViewpager;

/**
 * 引导页
 */
public class NavigationActivity extends Activity implements View.OnClickListener{

	/**
	 * A new list is built on each call; its size of four sets the indicator count and the wrap
	 * used in initData.
	 */
	public static List<Integer> getAdData() {
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.guidance_one);
		list.add(R.drawable.guidance_two);
		list.add(R.drawable.guidance_three);
		list.add(R.drawable.guidance_four);
		return list;
	}
	private CustomViewpager mViewpage;
	private Button login_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initUI();
		initData();
		((JdcodeApp)getApplicationContext()).setValue("JPushtionId","0");//清除推送id
		((JdcodeApp)getApplicationContext()).setBoolean("First", false);
		((JdcodeApp)getApplicationContext()).setValue("ActScan","");
		
	}
	
	private void initData(){
		mViewpage.ViewPagerPagination(new CustomViewpager.ViewPagerPagination() {
			@Override
			public void viewPager(int viewPager) {
				// With four pages, index 3 gives (3 + 1) % 4 = 0 and shows the button, while
				// indices 0, 1 and 2 give 1, 2 and 3 and hide it.
				viewPager = (viewPager + 1) % getAdData().size();
				if (viewPager == 0) {
					login_btn.setVisibility(View.VISIBLE);
				} else {
					login_btn.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		mViewpage = (CustomViewpager) findViewById(R.id.viewpager);
		CustomViewPageAdapter adapter = new CustomViewPageAdapter(this,getAdData());
		mViewpage.updateIndicatorView(getAdData().size(), 0);
		mViewpage.setAdapter(adapter);
		mViewpage.endScorll();
		findViewById(R.id.view_head).setVisibility(View.GONE);
		login_btn = (Button)findViewById(R.id.login_btn);
		login_btn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			((JdcodeApp)getApplicationContext()).setBoolean("FirstEnter", false);
			Intent intent = new Intent(NavigationActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
