/*
 * Shows one ward's details and photos. onCreate reads the ward from the "baby" extra and the full
 * list from the "babylist" entry of the "babyl" bundle. setValue fills the text fields and binds
 * the picture list to the grid, then starts one download thread per picture; each success posts to
 * mHttpTransfer, which refreshes the grid. Tapping a photo opens a local file whose name is the
 * MD5 of its normalized URL. The edit button forwards the same extras to BabyModificationActivity,
 * and onRestart closes this screen when the app flag "Baby" reads true.
 */
package valrenia.preventloseld.baby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import valrenia.preventloseld.R;
import valrenia.preventloseld.adapter.ImageShowAllAdapter;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.MD5EncryptString;
import valrenia.preventloseld.resbean.WardsMseeage;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.HttpGetImage;
import valrenia.preventloseld.utils.HttpTransfer;
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.view.MyGridView;

/**
 * 宝贝详情页面
 */
public class BabyDetailsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView mBaby_new_name;
	private TextView mBaby_new_sex;
	private TextView mDate_of_birth;
	private TextView mBlood_group;
	private TextView mTaboo_food;
	private TextView mIrritability_back;
	private TextView baby_num_zhuangtai;

	private MyGridView mGridview_res_baby;
	private List<Resource> mResItems;
	private WardsMseeage mWardsMseeage;
	private Button mIv_allview_navigation;

	private List<WardsMseeage> mWards;

	private ImageShowAllAdapter imageShowAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_details_act);
		ActivityQueueManager.getInstance().pushActivity(this);
		mWardsMseeage = (WardsMseeage) getIntent().getSerializableExtra("baby");
		// The caller must supply the "babyl" bundle; only the list inside it is kept, for handing
		// on to the edit screen.
		mWards = (List<WardsMseeage>) getIntent().getBundleExtra("babyl").getSerializable("babylist");
		initView();
		// Without a "baby" extra, the views keep their layout text and the grid gets no adapter.
		if (mWardsMseeage != null) {
			setValue(mWardsMseeage);
		}
		((JdcodeApp) getApplicationContext()).setBoolean("Baby", false);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name)).setText(R.string.baby_details_message);
		mIv_allview_navigation = (Button) findViewById(R.id.iv_allview_navigation);
		mIv_allview_navigation.setVisibility(View.VISIBLE);
		mIv_allview_navigation.setText("编辑");
		mIv_allview_navigation.setOnClickListener(this);

		mBaby_new_name = (TextView) findViewById(R.id.baby_new_name);
		mBaby_new_sex = (TextView) findViewById(R.id.baby_new_sex);
		mDate_of_birth = (TextView) findViewById(R.id.date_of_birth);
		mBlood_group = (TextView) findViewById(R.id.blood_group);
		mTaboo_food = (TextView) findViewById(R.id.taboo_food);
		mIrritability_back = (TextView) findViewById(R.id.irritability_back);
		baby_num_zhuangtai = (TextView) findViewById(R.id.baby_num_zhuangtai);

		mGridview_res_baby = (MyGridView) findViewById(R.id.gridview_res_baby);
		mGridview_res_baby.setOnItemClickListener(this);
		mResItems = new ArrayList<Resource>();

	}

	/**
	 * 为各个控件赋值
	 */

	private void setValue(WardsMseeage mWardsMseeage) {
		mBaby_new_name.setText(mWardsMseeage.getName());
		String sex = mWardsMseeage.getSex();
		// "0" shows boy and "1" shows girl; any other value leaves the label unchanged.
		if (sex.equals("0")) {
			mBaby_new_sex.setText("男孩");
		} else if (sex.equals("1")) {
			mBaby_new_sex.setText("女孩");
		}
		// Secrecy 0 selects the secrecy_yes background and any other value secrecy_no; the text
		// colour is the same in both cases.
		if (mWardsMseeage.getSecrecy() == 0) {
			baby_num_zhuangtai.setBackgroundResource(R.drawable.secrecy_yes);
			baby_num_zhuangtai.setTextColor(Color.parseColor("#0C3CEF"));
		} else {
			baby_num_zhuangtai.setBackgroundResource(R.drawable.secrecy_no);
			baby_num_zhuangtai.setTextColor(Color.parseColor("#0C3CEF"));
		}
		mDate_of_birth.setText(mWardsMseeage.getBirthday());
		mBlood_group.setText(mWardsMseeage.getBlood_group());
		mTaboo_food.setText(mWardsMseeage.getFood_taboos());
		mIrritability_back.setText(mWardsMseeage.getAllergies());

		 // The ward's pictures are copied into a new list that the adapter and onItemClick share,
		 // so grid positions index it directly.
		 picture = new ArrayList<String>();

		picture.addAll(mWardsMseeage.getPictures());

		imageShowAdapter = new ImageShowAllAdapter(this, picture);

		mGridview_res_baby.setAdapter(imageShowAdapter);
		// Downloads start only after the adapter is attached, so every completion has an adapter
		// to refresh.
		showImagexiazai(picture);

	}

	/**
	 * 标题栏监听
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_allview_back:// 返回
			InputTools.HideKeyboard(view);
			finish();
			break;
		case R.id.iv_allview_navigation:
			Intent intent = new Intent(BabyDetailsActivity.this, BabyModificationActivity.class);
			Bundle bundle = new Bundle();
			// The list and ward are forwarded under the same keys onCreate reads, so the edit
			// screen receives extras in the same form.
			bundle.putSerializable("babylist", (Serializable) mWards);
			intent.putExtra("babyl", bundle);
			intent.putExtra("baby", mWardsMseeage);
			startActivity(intent);
			break;
		default:
			break;

		}

	}

	private List<String> picture;
	// 下载图片完成后刷新列表
	Handler mHttpTransfer = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Every message triggers a full refresh; its what value is not checked.
			imageShowAdapter.notifyDataSetChanged();
			return false;
		}
	});

	private void showImagexiazai(List<String> pictrue) {

		// A null or empty list starts no threads.
		if (pictrue == null || pictrue.size() == 0)
			return;

		for (int i = 0; i < pictrue.size(); i++) {

			String url = pictrue.get(i);
			if (URLUtil.isNetworkUrl(url)) {
				url = AppUtil.urlEncodeUTF8(url);

			} else {

				url = AppUtil.urlEncodeUTF8("http://" + url);

			}
			final String urls = url;
			// One thread is started per picture, e.g. three pictures start three threads that run
			// independently.
			Thread mThread = new Thread() {

				@Override
				public void run() {
					// Prepares a Looper on the worker thread; Looper.loop is never called here.
					Looper.prepare();
					try {
						HttpTransfer.downloadFormImage("", urls, new HttpTransfer.HttpHandler() {

							@Override
							public void setSize(int size) {
							}

							// Failures are ignored, so that picture simply never triggers a
							// refresh.
							@Override
							public void onError() {
							}

							@Override
							public void onSuccess(String result) {

								// Sending through mHttpTransfer moves the refresh onto the thread
								// that created it, since the adapter must not be touched from this
								// worker thread.
								Message msg = mHttpTransfer.obtainMessage();
								msg.what = 1;
								mHttpTransfer.sendMessage(msg);
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			};
			mThread.start();
		}

	}

	/**
	 * GridView listener
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The URL is normalized exactly as in showImagexiazai and hashed with MD5 to form the file
		// name under JdcodeApp.localPath, with ".png" appended.
		String url = picture.get(position);
		url = AppUtil.urlEncodeUTF8(URLUtil.isNetworkUrl(url) ? url : "http://" + url);
		HttpGetImage.openFile(this, 1, JdcodeApp.localPath + "/" + MD5EncryptString.MD5Encrypt(url) + ".png");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// getGuidBoolean("Baby") being true on return to this screen closes it, so a stale detail
		// view is not shown again.
		boolean guardian = ((JdcodeApp) getApplicationContext()).getGuidBoolean("Baby");
		if (guardian) {
			finish();
		}
	}

}
