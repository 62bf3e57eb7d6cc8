/*
 * Collects a phone number and opens QuestionFindPwdActivity with it as the "phone" extra. Only an
 * empty field is rejected, and the title-bar back button hides the keyboard and closes the screen.
 */
package valrenia.preventloseld.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import valrenia.preventloseld.R;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.InputTools;

public class QuestionPhoneActivity extends Activity implements View.OnClickListener{
	private EditText et_phone_number;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_phone_act);
		ActivityQueueManager.getInstance().pushActivity(this);
		initView();
	}
	private void initView() {
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_allview_name)).setText(R.string.finding_pwd_title);
		et_phone_number = (EditText)findViewById(R.id.et_phone_number);
		findViewById(R.id.btn_done).setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_allview_back:
			InputTools.HideKeyboard(v);
			QuestionPhoneActivity.this.finish();
			break;
		case R.id.btn_done:		
			// No format check is made here, unlike QuestionPwdActivity; this screen also stays
			// open beneath the next one.
			if (et_phone_number.getText().toString().equals("")) {
				AppUtil.toastText(QuestionPhoneActivity.this, "请输入手机号!", true, Toast.LENGTH_SHORT);
			}else {
				Intent intent = new Intent(QuestionPhoneActivity.this,QuestionFindPwdActivity.class);
				intent.putExtra("phone", et_phone_number.getText().toString());
				startActivity(intent);
			}
			break;

		// Other views registered with this listener do nothing.
		default:
			break;
		}
	}
}
