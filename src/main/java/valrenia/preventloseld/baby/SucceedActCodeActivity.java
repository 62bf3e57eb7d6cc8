/*
 * Confirmation screen shown after a code is bound, offering three ways on: a scan guide, the home
 * screen or the ward's clothing list. Both the home button and the back key start MainActivity
 * with NEW_TASK and CLEAR_TOP and close this screen, instead of going back through the previous
 * screens.
 */
package valrenia.preventloseld.baby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.utils.ActivityQueueManager;

/**
 * @描述: 成功绑定的跳转页面
 */

public class SucceedActCodeActivity extends Activity implements
		View.OnClickListener {
	private TextView success_guidance;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.succeed_act_code_act);
		ActivityQueueManager.getInstance().pushActivity(this);
		initView();
	}

	/**
	 * 初始化视图
	 */

	private void initView() {
		// The header back arrow is hidden; the back key is handled in onKeyDown instead.
		this.findViewById(R.id.btn_allview_back).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.tv_allview_name))
				.setText(R.string.activite_scan);
		this.findViewById(R.id.btn_index_login).setOnClickListener(this);
		this.findViewById(R.id.btn_scan_list).setOnClickListener(this);
		// The guidance text is underlined through its Paint flags and opens
		// SuccessGuidanceActivity when tapped.
		success_guidance = (TextView) findViewById(R.id.success_guidance);
		// 下划线
		success_guidance.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		success_guidance.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.success_guidance:
			Intent intent = new Intent(SucceedActCodeActivity.this, SuccessGuidanceActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_index_login:
			Intent main = new Intent(SucceedActCodeActivity.this, MainActivity.class);
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main);
			finish();
			break;
		// Opens the clothing list without finishing, so going back from it returns here.
		case R.id.btn_scan_list:
			Intent scan = new Intent(SucceedActCodeActivity.this, BabyClothingActivity.class);
			startActivity(scan);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is redirected to MainActivity; returning false reports the key as not consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent main = new Intent(SucceedActCodeActivity.this, MainActivity.class);
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(main);
			finish();
			break;
		default:
			break;
		}
		return false;
	}
	
	/**
	 * Static, so one flag is shared by every instance of this screen; it is set on the first press
	 * and reset by a timer.
	 */
	private static Boolean isExit = false;

	/**
	 * On the first call it sets isExit, shows a toast and schedules a reset after 2000 ms on a
	 * Timer thread; a second call within that window finishes the screen and ends the process with
	 * System.exit(0).
	 */
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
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
