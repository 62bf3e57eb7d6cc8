/*
 * Shows one record passed in the launching Intent's "call" extra. It fills five text views, four
 * with labelled values and one with the scan date unlabelled. The back button just finishes.
 */
package valrenia.preventloseld.police;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import valrenia.preventloseld.R;
import valrenia.preventloseld.resbean.Records;

/**
 * 报警反馈详情
 */
public class CallPoliceParticularsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.call_police_particulars_act);
        ((TextView) findViewById(R.id.tv_allview_name)).setText("报警详情");
        findViewById(R.id.btn_allview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra must be present and be a Records instance; without it, records is null and the
        // first getter call throws.
        Records records = (Records) getIntent().getSerializableExtra("call");
        ((TextView) findViewById(R.id.particulars_ward_tv)).setText("所属宝贝：" + records.getWard_name());
        ((TextView) findViewById(R.id.particulars_name_tv)).setText("好心人：" + records.getNick_name());
        ((TextView) findViewById(R.id.particulars_phone_tv)).setText(getString(R.string.user_phones) + records.getPhone());
        ((TextView) findViewById(R.id.particulars_address_tv)).setText("联系地址：" + records.getAddr());
        ((TextView) findViewById(R.id.particulars_date_tv)).setText(records.getScandate());
    }
}
