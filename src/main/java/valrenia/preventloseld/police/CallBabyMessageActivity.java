/*
 * Screen opened with a scanned code that asks the server for a child's record and shows it.
 * onCreate reads the code; getDataMessage sends it; babyMessageHandler receives the reply and
 * hands a successful one to setBabyMessage. setBabyMessage fills the detail fields only when the
 * record is not confidential, and builds one grid Resource per picture URL. It also starts a
 * download thread per URL, and each successful download tells the grid to redraw. Both back paths
 * return to MainActivity with the activities above it cleared.
 */
package valrenia.preventloseld.police;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.adapter.ImageShowAdapter;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.common.MD5EncryptString;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.ResCallSearchBabyMessageBean;
import valrenia.preventloseld.userbean.CallSearchBabyMessageBean;
import valrenia.preventloseld.utils.HttpGetImage;
import valrenia.preventloseld.utils.HttpTransfer;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.Resource;
import valrenia.preventloseld.view.MyGridView;

/**
 * 叫警界面
 * 
 */
public class CallBabyMessageActivity extends Activity implements
		AdapterView.OnItemClickListener, android.view.View.OnClickListener {
	/**
	 * Code taken from the launching intent; an empty value stops the screen before any request is
	 * made.
	 */
	private String mJDcode = "";
	private TextView mDate_layout, mBlood_group, mIrritability_back,
			mTaboo_food;
	private MyGridView mMyGridView;
	/**
	 * Picture URLs split out of the comma-separated server field; entries are appended, never
	 * cleared.
	 */
	private List<String> pictures;
	private String picturess;
	private ImageShowAdapter imageShowAdapter;
	private PopupWindowAllTrue popupWindowAllTrue;
	private LinearLayout mYes_open_baby_message;
	/**
	 * One entry per picture URL, in the same order as pictures, so a grid position maps straight
	 * to its Resource in onItemClick.
	 */
	private List<Resource> mResItems;// 用于展示 已同步资源列表
	/**
	 * Static, so the double-press flag is shared by every instance and survives until the timer
	 * resets it.
	 */
	private static Boolean isExit = false;

	/**
	 * The launching intent must carry a Bundle extra named call holding a code string; initView
	 * runs first so the views exist even when the screen finishes at once.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_baby_message_act);
		// 获取传过来的二维码
		mJDcode = getIntent().getBundleExtra("call").getString("code");
		initView();
		// 获取code 得到数据
		if (mJDcode == null || mJDcode.equals("")) {
			finish();
		} else {
			getDataMessage();
		}
	}

	/**
	 * The detail block starts INVISIBLE rather than GONE, so it keeps its layout space until
	 * setBabyMessage decides whether to show it.
	 */
	private void initView() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name)).setText(R.string.call_baby_message);
		mYes_open_baby_message =  (LinearLayout)findViewById(R.id.yes_open_baby_message);

		mYes_open_baby_message.setVisibility(View.INVISIBLE);
		mDate_layout = (TextView) findViewById(R.id.date_of_birth);
		mBlood_group = (TextView) findViewById(R.id.blood_group);
		mIrritability_back = (TextView) findViewById(R.id.irritability_back);
		mTaboo_food = (TextView) findViewById(R.id.taboo_food);
		mMyGridView = (MyGridView) findViewById(R.id.gridview_res_baby);
		mMyGridView.setOnItemClickListener(this);
		pictures = new ArrayList<String>();
		mResItems = new ArrayList<Resource>();
		popupWindowAllTrue = new PopupWindowAllTrue(this);

	}

	/**
	 * Built in a field initializer on the main thread, so replies from JsonCmd are handled on the
	 * UI thread and may touch views and popups.
	 */
	Handler babyMessageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Hidden first, so the loading dialog closes on every outcome, including unknown
			// message codes.
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_OK:
				ResCallSearchBabyMessageBean res = (ResCallSearchBabyMessageBean) msg.obj;
				// Only error code 0 fills the screen; 213 and every other code show a dismiss-only
				// popup without changing the views.
				switch (res.getErrorCode()) {
				case 0:
					setBabyMessage(res);
					break;
				case 213:
					popupWindowAllTrue.setMessage("手机号已经被注册");
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定",
							new PopupWindowAllTrue.PopupWindowListener() {

								@Override
								public void onClick() {
									popupWindowAllTrue.dismiss();
								}
							});
					popupWindowAllTrue.showAtLocation(
							findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0,
							0);
					break;
				default:
					popupWindowAllTrue.setMessage(getResources().getString(
							R.string.network_error));
					popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
					popupWindowAllTrue.setPositiveButton("确定",
							new PopupWindowAllTrue.PopupWindowListener() {

								@Override
								public void onClick() {
									popupWindowAllTrue.dismiss();
								}
							});
					popupWindowAllTrue.showAtLocation(
							findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0,
							0);
					break;
				}
				break;
			// On RESP_ERR, msg.obj is expected to be the error text shown in the popup.
			case JsonCmd.RESP_ERR:
				popupWindowAllTrue.setMessage((String) msg.obj);
				popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
				popupWindowAllTrue.setPositiveButton("确定",
						new PopupWindowAllTrue.PopupWindowListener() {

							@Override
							public void onClick() {
								popupWindowAllTrue.dismiss();
							}
						});
				popupWindowAllTrue.showAtLocation(
						findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0,
						0);
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * Always shows the acknowledgement popup first, even when the record turns out to be
	 * confidential.
	 */
	private void setBabyMessage(ResCallSearchBabyMessageBean res) {
		final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(
				this);
		popupWindowAllTrue
				.setMessage("感谢您的爱心行动.您的信息我们已经发送至宝贝监护人,请稍等片刻.好人一生平安");
		popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
		popupWindowAllTrue.setTitleVisibility(View.GONE);
		popupWindowAllTrue.setPositiveButton("我知道了",
				new PopupWindowAllTrue.PopupWindowListener() {

					@Override
					public void onClick() {
						popupWindowAllTrue.dismiss();
					}
				});
		popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity),
				Gravity.CENTER, 0, 0);

		// Status 0 reveals the details, pictures and grid; any other value keeps them hidden and
		// puts the app name in the title.
		int confidential_status = res.getConfidential_status();//判断孩子信息是否公开 
		if(confidential_status==0){
			mYes_open_baby_message.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_allview_name)).setText(R.string.call_baby_message);
		mDate_layout.setText(res.getBirthday());
		mBlood_group.setText(res.getBlood_group());
		mIrritability_back.setText(res.getAllergies());
		mTaboo_food.setText(res.getFood_taboos());
		picturess = res.getPictures();
		// An empty field adds no pictures; for example, "a.png,b.png" adds two entries.
		if (!picturess.equals("")) {
			String[] Pics = picturess.split(",");
			for (String pic : Pics) {
				pictures.add(pic);
			}
		}
		if (pictures.size() != 0) {
			showImagexiazai(pictures);
			for (int i = 0; i < pictures.size(); i++) {
				Resource resource = new Resource();
				if (i == pictures.size()) {
					resource.setmType(1);
					resource.setBendi(false);
					resource.setmPath("");
					resource.setPicturenu(0);
					resource.setmThumbnailPath("");
				} else {
					resource.setmType(1);
					resource.setBendi(true);
					resource.setPicturenu(1);
					String url = pictures.get(i);
					String uri = "";
					// 判断图片地址是否为网络图片，否则补上 http:// 前缀
					if (URLUtil.isNetworkUrl(url)) {
						url = AppUtil.urlEncodeUTF8(url);
					} else {
						url = AppUtil.urlEncodeUTF8("http://" + url);
					}
					// The local file name is the MD5 of the normalised URL plus .png, placed under
					// JdcodeApp.localPath; onItemClick opens this path.
					uri = MD5EncryptString.MD5Encrypt(url) + "." + "png";
					resource.setmPath(JdcodeApp.localPath + "/" + uri);
					resource.setmThumbnailPath(url);
				}
				mResItems.add(resource);
			}
		}

		// The adapter is assigned here, after the downloads have started, but their success
		// messages are handled on the main thread only after this method returns, so mHttpTransfer
		// always finds it set.
		imageShowAdapter = new ImageShowAdapter(this, mResItems);// 创建数据的适配器
		mMyGridView.setAdapter(imageShowAdapter); // 设置适配器
		}else{
			mYes_open_baby_message.setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.tv_allview_name)).setText(R.string.app_name);
		}
	}

	/**
	 * Runs on the main thread for each successful download and redraws the grid with whatever
	 * images are now available.
	 */
	Handler mHttpTransfer = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			imageShowAdapter.notifyDataSetChanged();
			return false;
		}
	});

	/**
	 * Starts one thread per URL with no limit, so n pictures create n concurrent downloads.
	 */
	private void showImagexiazai(final List<String> pictrue) {
		if (pictrue == null || pictrue.size() == 0)
			return;
		for (int i = 0; i < pictrue.size(); i++) {
			String url = pictrue.get(i);
			// Passed unchanged as the first argument of every download call.
			final String uri = "";
			// 判断图片地址是否为网络图片，否则补上 http:// 前缀
			if (URLUtil.isNetworkUrl(url)) {
				url = AppUtil.urlEncodeUTF8(url);
			} else {
				url = AppUtil.urlEncodeUTF8("http://" + url);
			}
			final String urls = url;
			Thread th = new Thread() {
				@Override
				public void run() {
					// A Looper is prepared on each worker thread before HttpTransfer is called;
					// the callbacks only post to the main-thread handler.
					Looper.prepare();
					try {
						HttpTransfer.downloadFormImage(uri, urls,
								new HttpTransfer.HttpHandler() {

									@Override
									public void setSize(int message) {
									}

									@Override
									public void onSuccess(String result) {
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
				};
			};
			th.start();
		}

	}

	/**
	 * The request body is the bean holding the code, converted by CommonBase64; the progress
	 * dialog shown here is closed in babyMessageHandler.
	 */
	private void getDataMessage() {

		CallSearchBabyMessageBean callSearchBabyMessageBean = new CallSearchBabyMessageBean();
		callSearchBabyMessageBean.setCode(mJDcode);
		String url = CommonBase64.getBase64String(callSearchBabyMessageBean);
		CommonDialog.showProgressDialog(this, getResources().getString(R.string.loading));
		JsonCmd.cmdCallBabyMessage(this, babyMessageHandler, url);

	}

	/**
	 * Opens the local path derived in setBabyMessage, whether or not that file's download has
	 * finished.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String url = mResItems.get(position).getmPath();
		HttpGetImage.openFile(this, 1, url);

	}

	/**
	 * The back key restarts MainActivity with NEW_TASK and CLEAR_TOP and closes this screen; false
	 * is returned for every key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 监控/拦截返回键
			Intent mIntent = new Intent(this, MainActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			finish();
			break;

		}
		return false;
	}

	/**
	 * A first press sets isExit, shows a toast and schedules a reset after 2000 ms; a second press
	 * inside that window finishes and ends the process.
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次进入主页", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();
			// 退出应用
			System.exit(0);
		}
	}

	/**
	 * The title-bar back button does the same as the hardware back key.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_allview_back:

			Intent mIntent = new Intent(this, MainActivity.class);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mIntent);
			finish();

			break;

		default:
			break;
		}

	}

}
