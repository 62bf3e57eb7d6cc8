/*
 * Reads the payment details from the launching Intent, shows a progress dialog and sends them to
 * one of three JsonCmd requests, chosen by the "mChannel" extra. The shared Handler hides the
 * dialog and, on JsonCmd.RESP_OK, turns the reply object back into a JSON string for Ping++
 * through startPay; any other reply only shows a toast. Ping++ reports its outcome through
 * onActivityResult. A success finishes the screen; every other outcome goes through showMsg, whose
 * OK button also finishes it.
 */
package valrenia.preventloseld.wxpays;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.alibaba.fastjson.JSON;
import com.pingplusplus.android.Pingpp;

import java.util.HashMap;
import java.util.Map;

import valrenia.preventloseld.R;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.utils.T;

/**
 * 宝贝续费：按所选渠道向 pay.php 请求支付凭据，再交给 Ping++ 支付
 */
public class BabyRePayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payment);
        Intent intent = getIntent();
        String mchannel = intent.getStringExtra("mChannel");
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", intent.getStringExtra("method"));
        map.put("phone", intent.getStringExtra("phone"));
        map.put("ward_id", intent.getStringExtra("ward_id"));
        // A missing "time_id" extra is sent as "0".
        map.put("time_id", intent.getIntExtra("time_id", 0) + "");
        map.put("channel", mchannel);
        // The price arrives in yuan as a float and is sent in cents, rounded: 12.5 becomes 1250,
        // and a missing "pay" extra becomes 0.
        map.put("amount", "" + Math.round(intent.getFloatExtra("pay", 0) * 100));
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                CommonDialog.hideProgressDialog();
                if (msg.what == JsonCmd.RESP_OK) {
                    startPay(JSON.toJSONString(msg.obj));
                } else {
                    AppUtil.toastText(BabyRePayActivity.this, getString(R.string.request_failed), true, 0);
                }
            }
        };
        CommonDialog.showProgressDialog(this, getString(R.string.submiting_hint));
        // Only "wx" and "alipay" are matched here; any other channel string goes to cmdUpacp.
        if (mchannel.equals("wx")) {
            JsonCmd.cmdWeiXin(this, handler, map);
        } else if (mchannel.equals("alipay")) {
            JsonCmd.cmdZhiFu(this, handler, map);
        } else {
            JsonCmd.cmdUpacp(this, handler, map);
        }
    }

    private void startPay(String data) {
        // An empty string shows the error dialog rather than starting Ping++. That dialog's OK
        // button also closes this screen.
        if (data != null && !data.isEmpty()) {
            Pingpp.createPayment(this, data);
        } else {
            showMsg("请求出错", "请检查网络设置或者与我们联系！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with a result code other than RESULT_OK, are
        // ignored, and the screen stays open.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
            String result = data.getExtras().getString("pay_result");
            // Only "success" and "fail" are told apart; any other pay_result value is reported as
            // cancelled.
            if (result.equals("success")) {
                T.show(this, "续费成功！", 0);
                finish();
            } else if (result.equals("fail")) {
                showMsg("支付结果：", "支付失败!");
            } else {
                showMsg("支付结果：", "支付已取消!");
            }
        }
    }

    /**
     * The fixed title is shown above the caller's title and message, joined by a newline.
     * Dismissing with OK finishes the activity, so each error path ends the payment screen.
     */
    private void showMsg(String title, String msg) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage(title + "\n" + msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        BabyRePayActivity.this.finish();
                    }
                }).create().show();
    }
}
