/*
 * Shows the warning screen with a titled header. Leaving it by the header back button or the
 * hardware back key records "EarlyWarning" = "earlys" in the app store, returns to MainActivity
 * with extra "early" = 888, and finishes this activity. It registers with ActivityQueueManager on
 * create.
 */
package valrenia.preventloseld.earlywarning;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.utils.ActivityQueueManager;

/**
 * 预警
 * 
 */
public class EarlyWarningActivity extends Activity implements View.OnClickListener {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.early_warning_acts);
		ActivityQueueManager.getInstance().pushActivity(this);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name))
				.setText(R.string.early_warning);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮
		case R.id.btn_allview_back:
			Intent intents = new Intent(EarlyWarningActivity.this,
					MainActivity.class);
			intents.putExtra("early", 888);
			((JdcodeApp) getApplicationContext()).setValue("EarlyWarning",
					"earlys");

			// CLEAR_TOP finishes any activities above an existing MainActivity in its task so that
			// MainActivity comes to the front.
			intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intents);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intents = new Intent(EarlyWarningActivity.this,
					MainActivity.class);
			intents.putExtra("early", 888);
			((JdcodeApp) getApplicationContext()).setValue("EarlyWarning",
					"earlys");

			intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intents);
			finish();

			break;
		default:
			break;
		}
		// Returns false for every key without calling super.
		return false;
	}

	// 判断双击退出程序
	private static Boolean isExit = false;

	/**
	 * The first call sets the shared static flag and shows a toast, and a timer resets the flag
	 * after 2000 ms. A second call within that time finishes the activity and ends the process
	 * with System.exit(0).
	 */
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
}
