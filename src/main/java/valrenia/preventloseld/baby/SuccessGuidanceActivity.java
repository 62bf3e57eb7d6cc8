/*
 * Shows a four-page image guide in a CustomViewpager with a page indicator, and closes on the
 * header back button. getAdData supplies the drawable ids, and its size fixes the page count that
 * the indicator is told about before the adapter is attached.
 */
package valrenia.preventloseld.baby;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.viewpagerdraw.CustomViewPageAdapter;
import valrenia.preventloseld.utils.viewpagerdraw.CustomViewpager;

public class SuccessGuidanceActivity extends Activity implements
		View.OnClickListener {
	private CustomViewpager mViewpage;

	/**
	 * Returns a new list of the four guide drawables on each call; it is called twice, once for
	 * the adapter and once for the indicator count.
	 */
	public static List<Integer> getAdData() {
		List<Integer> adList = new ArrayList<Integer>();
		adList.add(R.drawable.agreement1);
		adList.add(R.drawable.agreement2);
		adList.add(R.drawable.agreement3);
		adList.add(R.drawable.agreement4);
		return adList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ActivityQueueManager.getInstance().pushActivity(this);
		initUI();
		initData();
	}

	/**
	 * 画面初始化
	 */
	private void initUI() {
		this.findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name)).setText("扫码引导介绍");
		mViewpage = (CustomViewpager) findViewById(R.id.viewpager);
		CustomViewPageAdapter adapter = new CustomViewPageAdapter(this,
				getAdData());
		// The indicator is set for four pages, starting at page 0, before the adapter is attached.
		mViewpage.updateIndicatorView(getAdData().size(), 0);
		mViewpage.setAdapter(adapter);
		mViewpage.endScorll();

	}

	private void initData() {
		// Registers a page-change callback that ignores the page index it receives.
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
			// The keyboard is hidden before finishing, so it does not linger over the previous
			// screen.
			InputTools.HideKeyboard(v);
			SuccessGuidanceActivity.this.finish();
			break;
		default:
			break;
		}
	}

}
