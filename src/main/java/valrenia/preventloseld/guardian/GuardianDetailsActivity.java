/*
 * Shows one guardian's details taken from the launching Intent: name, phone, combined address,
 * work unit, and a grid of picture URLs. setValue fills the views and starts one background
 * download per picture. Each successful download posts to mHttpTransfer, which refreshes the grid
 * adapter on the main thread. Tapping a picture opens the local file named after the MD5 of the
 * same encoded URL the download used. The "Guarian" application flag, cleared in onCreate, decides
 * in onRestart whether this screen closes.
 */
package valrenia.preventloseld.guardian;

import android.app.Activity;
import android.content.Intent;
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
import valrenia.preventloseld.userbean.Guardian;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.HttpGetImage;
import valrenia.preventloseld.utils.HttpTransfer;
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.view.MyGridView;

public class GuardianDetailsActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button mIv_allview_navigation;
	private TextView mGuardian_new_name, mGuardian_phone, mGuardian_address,
			mGuardian_work;
	private List<Resource> mResItems;
	private Guardian mGuardianMessage;
	private List<Guardian> mGuardians;
	private MyGridView mGridview_res_guarian;
	private List<String> picture;
	private ImageShowAllAdapter imageShowAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guardian_details_act);
		ActivityQueueManager.getInstance().pushActivity(this);
		mGuardianMessage = (Guardian) getIntent().getSerializableExtra(
				"guardian");
		// The full list arrives in a nested Bundle ("gudl" holding "gudlist") and is kept only so
		// the edit button can pass it on unchanged.
		Bundle bundle = getIntent().getBundleExtra("gudl");
		mGuardians = (List<Guardian>) bundle.getSerializable("gudlist");
		initView();
		if (mGuardianMessage != null) {
			setValue(mGuardianMessage);
		}
		// Cleared here, so onRestart finishes this screen only if the flag has been set to true
		// after creation.
		JdcodeApp mApp = (JdcodeApp) this.getApplicationContext();
		mApp.setBoolean("Guarian", false);
	}

	private void initView() {

		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name))
				.setText(R.string.guardian_details_message);
		mIv_allview_navigation = (Button) findViewById(R.id.iv_allview_navigation);
		mIv_allview_navigation.setVisibility(View.VISIBLE);
		mIv_allview_navigation.setText("编辑");
		mIv_allview_navigation.setOnClickListener(this);
		mGuardian_new_name = (TextView) findViewById(R.id.guardian_new_name);
		mGuardian_phone = (TextView) findViewById(R.id.guardian_phone);
		mGuardian_address = (TextView) findViewById(R.id.guardian_address);
		mGuardian_work = (TextView) findViewById(R.id.guardian_work);
		mGridview_res_guarian = (MyGridView) findViewById(R.id.gridview_res_baby);
		mGridview_res_guarian.setOnItemClickListener(this);
		mResItems = new ArrayList<Resource>();

	}

	private void setValue(Guardian mGuardianMessage) {

		String name = mGuardianMessage.getName();
		String phone = mGuardianMessage.getPhone();
		String address = mGuardianMessage.getAddress();
		String unit = mGuardianMessage.getWork_units();
		mGuardian_new_name.setText(name);
		mGuardian_phone.setText(phone);
		// With a non-empty address, the address and the detail are joined by a dash, so "A" and
		// "B" give "A-B"; with a null or empty address only the detail is shown.
		if (address!=null&&!address.equals("")) {
			mGuardian_address.setText(address + "-"
					+ mGuardianMessage.getDetailed_address());
		} else {
			mGuardian_address.setText(mGuardianMessage.getDetailed_address());
		}

		mGuardian_work.setText(unit);
		// This list belongs to this activity, and both the adapter and onItemClick index into it,
		// so a grid position maps directly to a URL.
		picture = new ArrayList<String>();
		picture.addAll(mGuardianMessage.getPictures());
		imageShowAdapter = new ImageShowAllAdapter(this, picture);
		mGridview_res_guarian.setAdapter(imageShowAdapter);
		showImagexiazai(picture);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_allview_back:
			InputTools.HideKeyboard(v);
			finish();
			break;
		case R.id.iv_allview_navigation:
			Intent intent = new Intent(this, GuardianAddMessageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("gudlist", (Serializable) mGuardians);
			intent.putExtra("gudl", bundle);
			intent.putExtra("guardian", mGuardianMessage);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void showImagexiazai(List<String> pictrue) {
		if (pictrue != null && pictrue.size() != 0) {
			for (int i = 0; i < pictrue.size(); i++) {
				String url = pictrue.get(i);
				String urls;
				if (URLUtil.isNetworkUrl(url)) {
					urls = AppUtil.urlEncodeUTF8(url);
				} else {
					url = "http://" + url;
					urls = AppUtil.urlEncodeUTF8(url);
				}

				// One thread per picture, so three URLs start three concurrent downloads;
				// Looper.prepare gives each worker thread its own Looper before the transfer runs.
				new Thread() {
					@Override
					public void run() {
						Looper.prepare();
						try {
							HttpTransfer.downloadFormImage("", urls,
									new HttpTransfer.HttpHandler() {
										@Override
										public void setSize(final int fileSize) {
										}

										@Override
										public void onSuccess(String sUrl) {

											// This callback runs off the main thread, so it posts
											// to mHttpTransfer instead of touching the adapter;
											// errors and size reports are ignored.
											Message msg = mHttpTransfer
													.obtainMessage();
											msg.what = 1;
											mHttpTransfer.sendMessage(msg);

										}

										@Override
										public void onError() {
										}
									});
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}.start();
			}
		}
	}

	/**
	 * Created during construction on the main thread, so its callback runs there. Every message
	 * triggers a full adapter refresh, whatever its what value.
	 */
	Handler mHttpTransfer = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			imageShowAdapter.notifyDataSetChanged();
			return false;
		}
	});

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rebuilds the cache path from the tapped URL: the same prefix-and-encode rule as
		// showImagexiazai, then the MD5 of the result plus ".png", under JdcodeApp.localPath.
		String url = picture.get(position);
		url = AppUtil.urlEncodeUTF8(URLUtil.isNetworkUrl(url) ? url : "http://" + url);
		HttpGetImage.openFile(this, 1, JdcodeApp.localPath + "/" + MD5EncryptString.MD5Encrypt(url) + ".png");

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		JdcodeApp mApp = (JdcodeApp) this.getApplicationContext();
		// If the flag became true while this screen was stopped, the screen closes itself instead
		// of showing again.
		boolean bool = mApp.getGuidBoolean("Guarian");
		if (bool) {
			finish();
		}
	}

}
