/*
 * Hosts three tab fragments in one container and switches among them by hiding and showing, driven
 * by a radio group whose listener sets mCurFragment and calls changeFragment. It also sets up push
 * messaging: onCreate turns the stored phone number into tags and an alias, queues them on
 * mHandler, initializes the push SDK and registers MessageReceiver, which calls onXiaoxi on the
 * object handed to getReceiveTion. On restart, flags kept in the application object either return
 * to the home tab or open the activation scan screen. A second back press within two seconds exits
 * the app.
 */
package valrenia.preventloseld;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.baby.ActivateScanActivity;
import valrenia.preventloseld.fragment.EarlyWarningFragment;
import valrenia.preventloseld.fragment.HomeNewPageFragment;
import valrenia.preventloseld.fragment.SettingFragment;
import valrenia.preventloseld.jpush.ExampleUtil;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.JPushInterfaceNew;

public class MainActivity extends BaseMainActivity {
	/**
	 * Static, so the field is shared by all instances; initFragment reassigns it from the layout
	 * on every onCreate.
	 */
	private static RadioGroup main_rg;
	private HomeNewPageFragment mHome;
	private EarlyWarningFragment mEarlyWarning;
	private SettingFragment mSetting;
	/**
	 * The fragment that changeFragment shows; each tab switch assigns it before calling
	 * changeFragment.
	 */
	private Fragment mCurFragment;
	private ImageView red_main_point;
	private ImageView home_select_iv;
	private RadioButton radio_new_btn2;
	// for push
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	private static final String TAG = "yqb";
	private MessageReceiver mMessageReceiver;
	/**
	 * True only between onResume and onPause of this activity.
	 */
	public static boolean isForeground = false;

	private static final int MSG_SET_TAGS = 1001;
	private static final int MSG_SET_ALIAS = 1002;
	private static Boolean isExit = false;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				JPushInterface
						.setAliasAndTags(getApplicationContext(), null,
								(Set<String>) msg.obj, mTagsCallback);
				break;

			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, mTagsCallback);
				break;

			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
			// Returning false lets the Handler's own handleMessage run as well, which a plain
			// Handler leaves empty.
			return false;
		}
	});

	private JPushInterfaceNew mPushInterface;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always count as a first press.
	 */
	private long exitTime = 0;

	/**
	 * Stores the object whose onXiaoxi is called from MessageReceiver and onRestart; it must be
	 * set before either runs, since neither checks it for null.
	 */
	public void getReceiveTion(JPushInterfaceNew mPushInterfaceNew) {
		mPushInterface = mPushInterfaceNew;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Finishes every queued activity before adding this one, so this instance is not among
		// those finished.
		ActivityQueueManager.getInstance().finishAllActivity();
		this.addActivity(MainActivity.this);
		String strPhone = ((JdcodeApp) this.getApplicationContext())
				.getValue("PhoneNumber");
		String mAppData = ((JdcodeApp) this.getApplicationContext())
				.getValue("AppData");
		home_select_iv = (ImageView) findViewById(R.id.home_select_iv);
		home_select_iv.setVisibility(View.VISIBLE);
		Log.e("mAppData=", mAppData + "++++");
		red_main_point = (ImageView) findViewById(R.id.red_main_point);
		// The red dot shows only when the stored AppData value is exactly "AppData"; null or any
		// other value hides it, and appUpData hides it later.
		if (mAppData != null && mAppData.equals("AppData")) {
			red_main_point.setVisibility(View.VISIBLE);
		} else {
			red_main_point.setVisibility(View.GONE);
		}
		geSetPession();
		radio_new_btn2 = (RadioButton) this.findViewById(R.id.radio_new_btn2);
		radio_new_btn2.setText("");
		// initFragment checks the home button before setupWidgets installs the listener, so that
		// check does not fire onCheckedChanged; the home fragment is shown directly instead.
		initFragment();
		setupWidgets();

		// Each comma-separated part becomes a tag and the whole string becomes the alias: "a,b"
		// gives tags {a, b} and alias "a,b", while "a,a" collapses to {a}. PhoneNumber must be
		// stored before this runs, as split is called without a null check.
		String[] sArray = strPhone.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		boolean bValidTags = true;
		// One invalid part stops the loop and clears the flag, which skips both the tags and the
		// alias.
		for (String sTagItme : sArray) {
			if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
				bValidTags = false;
				break;
			}
			tagSet.add(sTagItme);
		}
		// 标签不合法时只是不设置推送标签和别名，推送初始化和消息接收照常
		if (bValidTags) {
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
			mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, strPhone));
		}
		init();
		registerMessageReceiver();
	}

	// 获的权
	private void geSetPession() {
		// Asks at runtime for storage read and write, wake lock and camera; both callbacks do
		// nothing, so startup goes on whatever the answer.
		Acp.getInstance(this).request(
				new AcpOptions.Builder().setPermissions(
						"android.permission.WRITE_EXTERNAL_STORAGE",
						"android.permission.WAKE_LOCK",
						"android.permission.READ_EXTERNAL_STORAGE",
						"android.permission.CAMERA").build(), new AcpListener() {
					@Override
					public void onGranted() {

					}

					@Override
					public void onDenied(List<String> permissions) {

					}
				});
	}

	/**
	 * Checks the group's second child as the home tab, then adds all three fragments to the same
	 * container in one transaction with home as current.
	 */
	private void initFragment() {
		main_rg = (RadioGroup) findViewById(R.id.main_rg_new);
		this.main_rg.clearCheck();
		RadioButton rb = (RadioButton) main_rg.getChildAt(1);
		radio_new_btn2.setText("");
		rb.setChecked(true);
		home_select_iv.setVisibility(View.VISIBLE);
		FragmentTransaction mFragmentTransaction = getFragmentManager()
				.beginTransaction();
		mEarlyWarning = new EarlyWarningFragment();
		mHome = new HomeNewPageFragment();
		mSetting = new SettingFragment();
		mFragmentTransaction.add(R.id.fragment_container, mEarlyWarning);
		mFragmentTransaction.add(R.id.fragment_container, mHome);
		mFragmentTransaction.add(R.id.fragment_container, mSetting);
		mCurFragment = mHome;
		mFragmentTransaction.commit();
		// Commits run in order, so this second transaction, which hides the other two, applies
		// after the adds.
		changeFragment();
	}

	/**
	 * Shows mCurFragment and hides the other two. On home the second button's label is blank, the
	 * home image is visible and view_heng is hidden; on the other tabs the image is invisible but
	 * keeps its space, the label reads 首页 and view_heng shows. If mCurFragment matches none of the
	 * three, nothing is committed.
	 */
	private void changeFragment() {
		FragmentTransaction fragmentTransaction = getFragmentManager()
				.beginTransaction();
		if (mCurFragment instanceof HomeNewPageFragment) {
			radio_new_btn2.setText("");
			home_select_iv.setVisibility(View.VISIBLE);
			this.findViewById(R.id.view_heng).setVisibility(View.GONE);
			fragmentTransaction.hide(mEarlyWarning).hide(mSetting).show(mHome)
					.commit();
		} else if (mCurFragment instanceof EarlyWarningFragment) {
			home_select_iv.setVisibility(View.INVISIBLE);
			radio_new_btn2.setText("首页");
			this.findViewById(R.id.view_heng).setVisibility(View.VISIBLE);
			fragmentTransaction.hide(mHome).hide(mSetting).show(mEarlyWarning)
					.commit();
		} else if (mCurFragment instanceof SettingFragment) {
			home_select_iv.setVisibility(View.INVISIBLE);
			radio_new_btn2.setText("首页");
			this.findViewById(R.id.view_heng).setVisibility(View.VISIBLE);
			fragmentTransaction.hide(mHome).hide(mEarlyWarning).show(mSetting)
					.commit();
		}
	}

	/**
	 * 切换回首页
	 */
	public void initView() {
		// Clearing first means checking the same button again still counts as a change in the
		// group.
		this.main_rg.clearCheck();
		RadioButton rb = (RadioButton) main_rg.getChildAt(1);
		rb.setText("");
		rb.setChecked(true);
		mCurFragment = mHome;
		changeFragment();
	}

	// 消除小红点
	public void appUpData() {
		this.red_main_point.setVisibility(View.GONE);
	}

	/**
	 * Maps each button id to its fragment; any other id, including the -1 that clearCheck reports,
	 * changes nothing.
	 */
	private void setupWidgets() {
		this.main_rg
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_new_btn1:
							mCurFragment = mEarlyWarning;
							changeFragment();
							break;

						case R.id.radio_new_btn2:
							mCurFragment = mHome;
							home_select_iv.setVisibility(View.VISIBLE);
							changeFragment();
							break;

						case R.id.radio_new_btn3:
							mCurFragment = mSetting;
							changeFragment();
							break;
						default:
							break;
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitApp();
			break;
		default:
			break;
		}
		return false;
	}

	private void exitBy2Click() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
		} else {
			finish();
			System.exit(0);
		}
	}

	private void exitApp() {
		// A press more than 2000 ms after the stored time records the new time and shows the
		// toast; a press within 2000 ms exits. After a press at 10000 ms, one at 11500 (gap 1500)
		// exits, while one at 12500 (gap 2500) only restarts the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			exitTime = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		} else {
			ActivityQueueManager.getInstance().AppExit(this);
		}
	}

	// push
	private void init() {
		JPushInterface.init(this);
	}

	@Override
	protected void onResume() {
		// Set before the SDK hears of the resume, and cleared in onPause before it hears of the
		// pause.
		isForeground = true;
		JPushInterface.onResume(this);
		super.onResume();
		Log.e("onResume=", "main");
	}

	@Override
	protected void onPause() {
		isForeground = false;
		JPushInterface.onPause(this);
		Log.e("onPause=", "main");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made at the end of onCreate.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Code 0 is logged as success. Code 6002, which the log text treats as a timeout, resends
	 * MSG_SET_TAGS with the returned tags after 60,000 ms if the network is up, else only logs.
	 * Any other code is only logged.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getApplicationContext())) {
					mHandler.sendMessageDelayed(
							mHandler.obtainMessage(MSG_SET_TAGS, tags),
							1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}
		}
	};

	/**
	 * Reacts only to MESSAGE_RECEIVED_ACTION, and then calls onXiaoxi on the object set by
	 * getReceiveTion.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ExampleUtil.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				mPushInterface.onXiaoxi();
			}
		}
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1000 places this receiver ahead of lower-priority receivers when the broadcast
		// is ordered.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("onRestart=", "main");
		Intent intent = getIntent();
		// 预警标记存在时回到首页
		String early = ((JdcodeApp) getApplicationContext())
				.getValue("EarlyWarning");
		// The "earlys" flag is cleared before initView runs, so each flag causes one switch back
		// to home.
		if (early != null && early.equals("earlys")) {
			((JdcodeApp) getApplicationContext()).setValue("EarlyWarning", "");
			initView();
		}
		// 有待激活的扫描结果时打开激活页面
		if (intent != null) {
			intent.getIntExtra("main", 0);
			// Called on each restart that has an intent, before the scan flag is checked.
			mPushInterface.onXiaoxi();
			String act = ((JdcodeApp) getApplicationContext())
					.getValue("ActScan");
			String act_id = ((JdcodeApp) getApplicationContext()).getValue("ActScanID");
			String act_name = ((JdcodeApp) getApplicationContext()).getValue("ActScanName");
			String act_wardstatus = ((JdcodeApp) getApplicationContext()).getValue("Wardstatus");
			// The four values were read above before being cleared here, so the extras carry the
			// saved values while the store is reset and the screen opens once per flag.
			if (act != null && act.equals("act")) {
				((JdcodeApp) getApplicationContext()).setValue("ActScan", "");
				((JdcodeApp) getApplicationContext()).setValue("ActScanID", "");
				((JdcodeApp) getApplicationContext()).setValue("ActScanName", "");
				((JdcodeApp) getApplicationContext()).setValue("Wardstatus", "");

				Intent intent1 = new Intent(MainActivity.this,ActivateScanActivity.class);
				intent1.putExtra("bbadd", act_id);
				intent1.putExtra("startFang", "mainto");
				intent1.putExtra("bbadds", act_name);
				intent1.putExtra("wardstatus", act_wardstatus);
				startActivity(intent1);
			}
		}
	}


}
