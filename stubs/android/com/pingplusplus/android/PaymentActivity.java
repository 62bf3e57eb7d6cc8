// Stand-in for the Ping++ SDK's PaymentActivity: reaches no payment channel and answers at once with
// RESULT_OK and the extras Ping++ returns: "pay_result" "cancel" (unpaid) by default; only a test's own
// call to setNextResult may set another answer ("success", "fail", "invalid") for the next payment.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    private static String sNextResult;

    /** For tests only: the answer of the next payment, then back to "cancel". */
    public static void setNextResult(String payResult) {
        sNextResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = sNextResult == null ? "cancel" : sNextResult;
        sNextResult = null;
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", result.equals("cancel") ? "user_cancelled"
                : result.equals("fail") ? "channel_returns_fail"
                : result.equals("invalid") ? "wx_app_not_installed" : "");
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }
}
