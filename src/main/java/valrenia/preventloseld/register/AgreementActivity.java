/*
 * Shows the user agreement layout with its title; the back button is the only handled click, and
 * it closes the screen.
 */
package valrenia.preventloseld.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import valrenia.preventloseld.R;

/*用户协议界面*/
public class AgreementActivity extends Activity implements View.OnClickListener{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement_act);
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_allview_name)).setText(R.string.user_agreement_text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_allview_back:
			finish();
			break;

		default:
			break;
		}
	}
}
