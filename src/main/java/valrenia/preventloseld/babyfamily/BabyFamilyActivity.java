/*
 * Shows a web page for the phone number stored in the app under "PhoneNumber", inside a screen
 * with a titled header and a back button. The activity registers with ActivityQueueManager on
 * create and removes itself on destroy.
 */
package valrenia.preventloseld.babyfamily;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.InputTools;

/**
 * 孩子亲情
 */

public class BabyFamilyActivity extends Activity implements View.OnClickListener {

	// 手机号码
	private String mPhone;
	private WebView family_baby_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baby_family_frg);
		ActivityQueueManager.getInstance().pushActivity(this);
		// Read once at creation; if it is null, string concatenation puts the text "null" into the
		// query.
		mPhone = ((JdcodeApp) getApplicationContext()).getValue("PhoneNumber");
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_allview_name))
				.setText(R.string.baby_title_family);
		family_baby_webview = (WebView) findViewById(R.id.family_baby_webview);
		// The number is appended as-is after JsonCmd.BABYSHOPING and "phone=", with no URL
		// encoding.
		family_baby_webview.loadUrl(JsonCmd.BABYSHOPING+"phone="+mPhone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_allview_back:
			InputTools.HideKeyboard(v);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityQueueManager.getInstance().popActivity(this);
	}

}
