/*
 * Shows an about screen: initView wires the title bar's back button and title and looks up the
 * version label, then initData fills that label with this package's versionName. initView must run
 * first, because initData writes to the TextView it finds.
 */
package valrenia.preventloseld.baby;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import valrenia.preventloseld.R;
import valrenia.preventloseld.utils.InputTools;

public class AsRegardsActivity extends Activity implements View.OnClickListener{

	TextView ban_ben_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.as_regards_act);
		initView();
		initData();
	}

	private void initData() {
		try {
			// Flags 0 requests no optional sections, and versionName is part of the basic
			// PackageInfo; if the lookup throws, the label is left unchanged and the trace is only
			// logged.
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			ban_ben_num.setText("版本:"+packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 初始化控件
	 */
	private void initView() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_allview_name)).setText(R.string.as_regards_title);
		ban_ben_num = (TextView)findViewById(R.id.ban_ben_num);

	}
	
	@Override
	public void onClick(View view) {
		// The back button hides the soft keyboard before finishing, so it does not stay open over
		// the previous screen.
		switch (view.getId()) {
		case R.id.btn_allview_back:
			InputTools.HideKeyboard(view);
			this.finish();
			break;

		default:
			break;
		}
		
	}

	
}
