/*
 * Lets the user scan a code and then open the feedback screen for it. Creating the screen opens
 * CaptureActivity for a result right away. A successful scan sends the stored phone number and the
 * scanned code to the server, and actScanCodeHandler reads the reply. Error codes 0 and 303 keep
 * the returned baojing_id. Every other reply shows a one-button popup that either opens the
 * scanner again or closes the screen. The title button passes mJdCode, mPhone and baojing_id on to
 * CallPoliceLeaveMessageActivity, so those fields only hold values once the scan and reply steps
 * have run.
 */
package valrenia.preventloseld.police;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.scancode.CaptureActivity;
import valrenia.preventloseld.userbean.CallQueryCodeBean;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.PopupWindowAllTrue.PopupWindowListener;

/**
 * 我的报警反馈
 * 
 * */
@SuppressWarnings("deprecation")
public class MeCallPoliceActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Extra key sent to the scanner; toScan always puts the value 0 under it.
	 */
	public static final String ACTASCAN = "activite";// 时候运行第三个扫描的判断
	/**
	 * Request code that onActivityResult checks before it reads any scan result.
	 */
	public static final int ACTASCANCODE = 200;// 扫描进入本页面的requestCode
	private PopupWindowAllTrue popupWindowAllTrue;
	private String mJdCode;
	private String mPhone;
	/**
	 * Set only when the scan reply has error code 0 or 303; until then it is null and is forwarded
	 * as null.
	 */
	private String baojing_id;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_call_police_act);

		// toScan runs before initView, so toScan creates the popup and the check in initView finds
		// it already made.
		toScan();

		initView();
	}

	private void initView() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name))
				.setText(R.string.my_call_the_police_feedback);
		findViewById(R.id.call_police_title_btn).setOnClickListener(this);
		findViewById(R.id.quit_btns).setOnClickListener(this);

		if (popupWindowAllTrue == null) {
			popupWindowAllTrue = new PopupWindowAllTrue(this);
		}
		
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_allview_back:
			MeCallPoliceActivity.this.finish();
			break;
		case R.id.quit_btns:
			MeCallPoliceActivity.this.finish();
			break;
		case R.id.call_police_title_btn:
			// The screen closes after starting the feedback screen, so pressing back there does
			// not come back to this scan screen.
			Intent leave_message = new Intent(this,
					CallPoliceLeaveMessageActivity.class);// 反馈回传
			leave_message.putExtra("code", mJdCode);
			leave_message.putExtra("phone", mPhone);
			leave_message.putExtra("baojing_id", baojing_id);
			MeCallPoliceActivity.this.startActivity(leave_message);
			MeCallPoliceActivity.this.finish();
			break;
		default:
			break;
		}
	}

	// 传入扫描二维码的Activty
	private void toScan() {
		// Read from the app-wide value store under "PhoneNumber", the same key
		// FindingPasswordActivity writes after a successful reset; it is sent with every scan
		// query.
		mPhone = ((JdcodeApp) getApplicationContext()).getValue("PhoneNumber");

		if (popupWindowAllTrue == null) {
			popupWindowAllTrue = new PopupWindowAllTrue(this);
		}

		Intent inscan = new Intent(this, CaptureActivity.class);
		inscan.putExtra(ACTASCAN, 0);
		// The scanner reports back through onActivityResult with ACTASCANCODE.
		startActivityForResult(inscan, ACTASCANCODE);
	}

	// 返回扫描结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ACTASCANCODE) {
			switch (resultCode) {
			// A cancelled scan whose "result" is "-1" shows a toast and reopens the scanner; any
			// other value leaves this screen as it is, with no new scan.
			case RESULT_CANCELED:
				String bodStr = data.getExtras().getString("result");
				if (bodStr != null) {
					if (bodStr.equals("-1")) {
						Toast toast = Toast.makeText(MeCallPoliceActivity.this,
								"码值不属于本系统", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 15);
						toast.show();
						toScan();
					}
				}
				break;
			// When the scanner returns its leave result, this screen closes as well.
			case CaptureActivity.RESULT_LEAVE:
				MeCallPoliceActivity.this.finish();
				break;
			// The scanned text becomes mJdCode; the query bean is encoded by CommonBase64, and the
			// progress dialog shown here is hidden by actScanCodeHandler.
			case RESULT_OK:
				mJdCode = data.getExtras().getString("result");
				CallQueryCodeBean callQuery = new CallQueryCodeBean();
				callQuery.setPhone(mPhone);
				callQuery.setCode(mJdCode);
				String url = CommonBase64.getBase64String(callQuery);
				CommonDialog.showProgressDialog(MeCallPoliceActivity.this,
						getResources().getString(R.string.loading));
				JsonCmd.cmdScanCode(MeCallPoliceActivity.this, actScanCodeHandler,
						url);
				break;
			default:
				break;
			}
		}
	}

	/** 返回键退出 模拟退出事件 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			MeCallPoliceActivity.this.finish();
			break;
		default:
			break;
		}
		// Back finishes the screen; every key, back included, returns false without calling super.
		return false;
	}

	// 扫描码值请求接口
	Handler actScanCodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			super.handleMessage(msg);
			// The progress dialog is hidden first, whatever the message says.
			CommonDialog.hideProgressDialog();
			switch (msg.what) {
			case JsonCmd.RESP_OK:
				ResAllBean resScanBean = (ResAllBean) msg.obj;
				switch (resScanBean.getErrorCode()) {
				// Codes 0 and 303 only keep baojing_id and show nothing, leaving the user to press
				// the feedback button.
				case 0:
					baojing_id = resScanBean.getBaojing_id();
					break;
				// Codes 301, 304, 305 and 307 each show a different message in the same popup; its
				// OK button rescans and then dismisses.
				case 301:
					popupWindowAllTrue.setMessage("码值不属于该系统");
					popupWindowAllTrue.setNegativeButtonVisibility(Button.GONE);
					popupWindowAllTrue.setPositiveButton("确定",
							new PopupWindowListener() {

								@Override
								public void onClick() {
									toScan();
									popupWindowAllTrue.dismiss();
								}
							});
					// Each popup is centred on the ll_bind_activity view of this layout.
					popupWindowAllTrue.showAtLocation(
							findViewById(R.id.ll_bind_activity),
							Gravity.CENTER, 0, 0);
					break;
				case 303:
					baojing_id = resScanBean.getBaojing_id();
					break;
				case 304:
					popupWindowAllTrue.setMessage("码值未激活");
					popupWindowAllTrue.setNegativeButtonVisibility(Button.GONE);
					popupWindowAllTrue.setPositiveButton("确定",
							new PopupWindowListener() {

								@Override
								public void onClick() {
									toScan();
									popupWindowAllTrue.dismiss();
								}
							});
					popupWindowAllTrue.showAtLocation(
							findViewById(R.id.ll_bind_activity),
							Gravity.CENTER, 0, 0);
					break;
				case 305:
					popupWindowAllTrue.setMessage("码值已过有效期");
					popupWindowAllTrue.setNegativeButtonVisibility(Button.GONE);
					popupWindowAllTrue.setPositiveButton("确定",
							new PopupWindowListener() {

								@Override
								public void onClick() {
									toScan();
									popupWindowAllTrue.dismiss();
								}
							});
					popupWindowAllTrue.showAtLocation(
							findViewById(R.id.ll_bind_activity),
							Gravity.CENTER, 0, 0);
					break;
				case 307:
					popupWindowAllTrue.setMessage("已有小主人了");
					popupWindowAllTrue.setNegativeButtonVisibility(Button.GONE);
					popupWindowAllTrue.setPositiveButton("确定",
							new PopupWindowListener() {

								@Override
								public void onClick() {
									toScan();
									popupWindowAllTrue.dismiss();
								}
							});
					popupWindowAllTrue.showAtLocation(
							findViewById(R.id.ll_bind_activity),
							Gravity.CENTER, 0, 0);
					break;
				// Any other code shows the network error text, and OK closes the screen instead of
				// rescanning.
				default:
					popupWindowAllTrue.setMessage(getResources().getString(
							R.string.network_error));
					popupWindowAllTrue.setNegativeButtonVisibility(Button.GONE);
					popupWindowAllTrue.setPositiveButton("确定",
							new PopupWindowListener() {

								@Override
								public void onClick() {
									MeCallPoliceActivity.this.finish();
									popupWindowAllTrue.dismiss();
								}
							});
					popupWindowAllTrue.showAtLocation(
							findViewById(R.id.ll_bind_activity),
							Gravity.CENTER, 0, 0);
					break;
				}
				break;
			// On RESP_ERR the message object is the error text, which is shown as is; OK closes
			// the screen.
			case JsonCmd.RESP_ERR:
				popupWindowAllTrue.setMessage((String) msg.obj);
				popupWindowAllTrue.setNegativeButtonVisibility(Button.GONE);
				popupWindowAllTrue.setPositiveButton("确定",
						new PopupWindowListener() {

							@Override
							public void onClick() {
								MeCallPoliceActivity.this.finish();
								popupWindowAllTrue.dismiss();
							}
						});
				popupWindowAllTrue.showAtLocation(
						findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0,
						0);
				break;
			}
		}
	};
}
