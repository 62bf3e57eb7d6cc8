/*
 * Collects a baby profile and payment choice from the "baby" bundle extra, sends them to the
 * server through JsonCmd, and passes the returned charge to the Ping++ SDK to run the payment.
 * onCreate chooses the request by the bundle's channel: "wx" goes through cmdWeiXin, and "alipay"
 * or "upacp" go through cmdZhiFu. Each request's Handler hides the progress dialog, serializes the
 * response object back to JSON with fastjson and calls startPay. The payment outcome comes back
 * through onActivityResult and handlePaymentResults, which open the success screen or show an
 * alert that closes this activity. A second path runs through the channel icons and the confirm
 * button: it keeps the chosen channel in mPaymentMode and mChannel, and pay reads both fields.
 */
package valrenia.preventloseld.parpayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.pingplusplus.android.Pingpp;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.baby.SucceedActCodeActivity;
import valrenia.preventloseld.common.AppUtil;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.common.CommonImageLoad;
import valrenia.preventloseld.jsonhttp.JsonCmd;

public class PaymentInfoesBabyActivity extends Activity implements View.OnClickListener {
    /**
     * Endpoint that postJson sends the Gson-serialized PaymentRequest to from PaymentTask.
     */
    public static final String URL = "http://payment.example/clothespositioning/controls/zhifu/example/pay.php";

    /**
     * Compared with the request code in onActivityResult; only a result carrying this code and
     * RESULT_OK is handled.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final String CHANNEL_WECHAT = "wx";
    private static final String CHANNEL_ALIPAY = "alipay";
    private static final String CHANNEL_UPMP = "upmp";
    private static final String CHANNEL_WECHAT_QR = "wx_pub_qr";
    /**
     * Channel codes used as the channel value of a payment request. UnionPay is selected as the
     * literal "upacp" in changeModeOfPayment, and CHANNEL_UPMP is used only by onClick.
     */
    private static final String CHANNEL_ALIPAY_QR = "alipay_qr";

    private ImageView mIVAlipay;
    private ImageView mIVAlipayScan;
    private ImageView mIVWinxin;
    private ImageView mIVWinxinScan;
    private ImageView mIVYinlian;
    private TextView mAmountEditText;
    private Button mBtnPay;
    private boolean mIsShow = false;
    private String mOrderNO = "";
    private String mChannel = CHANNEL_ALIPAY;
    /**
     * Selected payment mode, kept in step with mChannel by changeModeOfPayment: 1 Alipay, 2
     * WeChat, 3 UnionPay, 4 Alipay QR, 5 WeChat QR. onClick and pay both branch on it.
     */
    private int mPaymentMode = 1;
    private int mMannerTihuo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_payment);
        // Every value below comes from the "baby" bundle, so the launching screen must supply it;
        // getString returns null for a missing key, and the map then carries a null value.
        Bundle bundle = getIntent().getBundleExtra("baby");
        String method = bundle.getString("method");
        String phone = bundle.getString("phone");
        String mBaby_name_str = bundle.getString("name");
        String mBaby_abo_str  = bundle.getString("blood_group");
        String mBaby_brither_str = bundle.getString("birthday");
        String mBaby_irritability_str = bundle.getString("allergies");
        String mBorbid_food_str = bundle.getString("food_taboos");
        int mOpen_Confiden = bundle.getInt("sex");
        int mOpen_Confiden_message = bundle.getInt("secrecy",0);
        int time_id = bundle.getInt("time_id",0);
        // Converts the float yuan amount to whole cents by rounding, e.g. 12.5 becomes 1250, so
        // float error such as 0.1f*100 = 10.0000001 still yields 10.
        String amount = ""+Math.round(bundle.getFloat("pay", 0)*100);
        String mchannel = bundle.getString("mChannel");

        @SuppressWarnings("unchecked")
        List<String> pictruess = (List<String>) bundle.getSerializable("pictures");
        @SuppressWarnings("unchecked")
        List<String> videoList = (List<String>) bundle.getSerializable("videos");
        String pictures,videos;
        pictures = "";
        videos = TextUtils.join(",", videoList);
        // A list of two paths is joined as "a,b" and a list of one becomes that path; any other
        // size leaves pictures as the empty string.
        if (pictruess.size() == 2 ){
            pictures = pictruess.get(0) + "," + pictruess.get(1);
        }
        if (pictruess.size() == 1 ){
            pictures = pictruess.get(0);
        }
        // Request parameters for JsonCmd; numeric fields are turned into strings, so sex 1 is sent
        // as "1".
        Map<String, String> map = new HashMap<String, String>();
        map.put("method", method);
        map.put("phone", phone);
        map.put("name", mBaby_name_str);
        map.put("blood_group",mBaby_abo_str);
        map.put("birthday", mBaby_brither_str);
        map.put("allergies", mBaby_irritability_str);
        map.put("food_taboos", mBorbid_food_str);
        map.put("sex",mOpen_Confiden+"");
        map.put("secrecy",mOpen_Confiden_message+"");
        map.put("time_id",time_id+"");
        map.put("channel", mchannel);
        map.put("amount", amount);
        map.put("pictures", pictures);
        map.put("videos", videos);
        // Only "wx", "alipay" and "upacp" send a request; any other channel value leaves the
        // screen showing with no request sent.
        if (mchannel.equals("wx")){
            JsonCmd.cmdWeiXin(this, new Handler(){

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // The progress dialog is hidden before the result is checked, so it closes on
                    // success and on failure alike.
                    CommonDialog.hideProgressDialog();

                    switch (msg.what) {
                        // On 0x00, msg.obj holds the WeChat charge; it is turned back into JSON
                        // because Pingpp.createPayment takes the charge as a JSON string.
                        case 0x00:
                            ChargeWeiXin chargeWeiXin = (ChargeWeiXin) msg.obj;
                            String data = JSON.toJSONString(chargeWeiXin);
                            startPay(data);
                            break;
                        case 0x01:
                            AppUtil.toastText(
                                    PaymentInfoesBabyActivity.this, getString(R.string.request_failed), true, 0);
                            break;
                        default:
                            break;
                    }
                }

            }, map);

        }else if (mchannel.equals("alipay") || mchannel.equals("upacp")){
            // Alipay and UnionPay share one request, and the reply is read as a
            // JsonResponsePayAlipay for either channel.
            JsonCmd.cmdZhiFu(this, new Handler(){

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    CommonDialog.hideProgressDialog();

                    switch (msg.what) {
                        case 0x00:
                            JsonResponsePayAlipay jsonResponsePay = (JsonResponsePayAlipay) msg.obj;
                            String data = JSON.toJSONString(jsonResponsePay);
                            startPay(data);
                            break;
                        case 0x01:
                            AppUtil.toastText(
                                    PaymentInfoesBabyActivity.this, getString(R.string.request_failed), true, 0);
                            break;
                        default:
                            break;
                    }
                }

            }, map);
        }


    }

    private void initUI() {
        findViewById(R.id.btn_allview_back).setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.tv_allview_name);
        tv.setText("在线支付");
        mAmountEditText = (TextView) findViewById(R.id.et_amount_payable);
        mBtnPay = (Button) findViewById(R.id.btn_confir_pay);
        mBtnPay.setOnClickListener(this);
        mIVAlipay = (ImageView) findViewById(R.id.iv_alipay);
        mIVAlipay.setOnClickListener(this);
        // 支付宝扫码
        mIVAlipayScan = (ImageView) findViewById(R.id.iv_scan_alipay);
        mIVAlipayScan.setOnClickListener(this);
        mIVWinxin = (ImageView) findViewById(R.id.iv_weixin);
        mIVWinxin.setOnClickListener(this);
        // 微信扫码
        mIVWinxinScan = (ImageView) findViewById(R.id.iv_scan_weixin);
        mIVWinxinScan.setOnClickListener(this);
        mIVYinlian = (ImageView) findViewById(R.id.iv_yinlian);
        mIVYinlian.setOnClickListener(this);
        // Starts with Alipay selected, which matches the field defaults mPaymentMode 1 and
        // CHANNEL_ALIPAY.
        changeModeOfPayment(R.id.iv_alipay);
    }

    String mPay;

    private void initData() {
        Intent intent = getIntent();
        mPay = intent.getStringExtra("pay");
    }

    private void setView(Object product) {
        // 设置商品信息
        TextView tv = (TextView) findViewById(R.id.tv_product_msg);
        tv.setText("产品缺货");
        ImageView iv = (ImageView) findViewById(R.id.iv_product);
        String url = "图片url";
        CommonImageLoad.loadImage(this, url, iv);
        TextView et = (TextView) findViewById(R.id.et_amount_payable);
        et.setText(mPay);
    }

    /**
     * Sets the mode and channel for the tapped icon and redraws all five icons, so only the
     * selected one shows its pressed or highlighted drawable. An id outside the five icons changes
     * nothing.
     */
    private void changeModeOfPayment(int id) {
        switch (id) {
            case R.id.iv_alipay:
                mPaymentMode = 1;
                mChannel = CHANNEL_ALIPAY;
                mIVAlipay.setImageResource(R.drawable.alipay_icon_p);
                mIVAlipayScan.setImageResource(R.drawable.ic_alipay_scan);
                mIVWinxin.setImageResource(R.drawable.weixin_icon);
                mIVWinxinScan.setImageResource(R.drawable.ic_weixin_scan);
                mIVYinlian.setImageResource(R.drawable.yinlian_icon);
                break;

            case R.id.iv_scan_alipay:
                mPaymentMode = 4;
                mChannel = CHANNEL_ALIPAY_QR;
                mIVAlipay.setImageResource(R.drawable.alipay_icon);
                mIVAlipayScan.setImageResource(R.drawable.ic_alipay_scan_p);
                mIVWinxin.setImageResource(R.drawable.weixin_icon);
                mIVWinxinScan.setImageResource(R.drawable.ic_weixin_scan);
                mIVYinlian.setImageResource(R.drawable.yinlian_icon);
                break;

            case R.id.iv_weixin:
                mPaymentMode = 2;
                mChannel = CHANNEL_WECHAT;
                mIVAlipay.setImageResource(R.drawable.alipay_icon);
                mIVAlipayScan.setImageResource(R.drawable.ic_alipay_scan);
                mIVWinxin.setImageResource(R.drawable.weixin_icon_p);
                mIVWinxinScan.setImageResource(R.drawable.ic_weixin_scan);
                mIVYinlian.setImageResource(R.drawable.yinlian_icon);
                break;

            case R.id.iv_scan_weixin:
                mPaymentMode = 5;
                mChannel = CHANNEL_WECHAT_QR;
                mIVAlipay.setImageResource(R.drawable.alipay_icon);
                mIVAlipayScan.setImageResource(R.drawable.ic_alipay_scan);
                mIVWinxin.setImageResource(R.drawable.weixin_icon);
                mIVWinxinScan.setImageResource(R.drawable.ic_weixin_scan_p);
                mIVYinlian.setImageResource(R.drawable.yinlian_icon);
                break;

            // UnionPay stores the literal "upacp" in mChannel, while onClick passes CHANNEL_UPMP
            // to pay for the same mode.
            case R.id.iv_yinlian:
                mPaymentMode = 3;
                mChannel = "upacp";
                mIVAlipay.setImageResource(R.drawable.alipay_icon);
                mIVAlipayScan.setImageResource(R.drawable.ic_alipay_scan);
                mIVWinxin.setImageResource(R.drawable.weixin_icon);
                mIVWinxinScan.setImageResource(R.drawable.ic_weixin_scan);
                mIVYinlian.setImageResource(R.drawable.yinlian_icon_r);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_alipay:
                changeModeOfPayment(R.id.iv_alipay);
                break;
            case R.id.iv_scan_alipay:
                changeModeOfPayment(R.id.iv_scan_alipay);
                break;
            case R.id.iv_weixin:
                changeModeOfPayment(R.id.iv_weixin);
                break;
            case R.id.iv_scan_weixin:
                changeModeOfPayment(R.id.iv_scan_weixin);
                break;
            case R.id.iv_yinlian:
                changeModeOfPayment(R.id.iv_yinlian);
                break;
            // An empty amount text ends the handler before any request or progress dialog.
            case R.id.btn_confir_pay: //确定支付
                String text = mAmountEditText.getText().toString();
                if (text.equals("")) {
                    return;
                }
                // Builds a regex character class holding the Locale.CHINA currency symbol, comma,
                // whitespace and dot. Removing those characters turns "¥1,200" into "1200" and
                // "12.50" into "1250".
                String replaceable = String
                        .format("[%s, \\s.]",
                                NumberFormat
                                        .getCurrencyInstance(Locale.CHINA)
                                        .getCurrency().getSymbol(Locale.CHINA));
                String cleanString = text.toString().replaceAll(replaceable,
                        "");
                // new BigDecimal throws NumberFormatException when other characters remain after
                // cleaning, and Integer.valueOf throws when the value has a fraction or exponent
                // or is outside int range.
                BigDecimal b = new BigDecimal(cleanString);
                int amount = Integer.valueOf(b.toString());

                // Picks the channel constant for the current mode; a mode outside 1 to 5 leads to
                // no call to pay.
                if (mPaymentMode == 1) {
                    pay(CHANNEL_ALIPAY, String.valueOf(amount));
                } else if (mPaymentMode == 2) {
                    pay(CHANNEL_WECHAT, String.valueOf(amount));
                } else if (mPaymentMode == 3) {
                    pay(CHANNEL_UPMP, String.valueOf(amount));
                } else if (mPaymentMode == 4) {
                    pay(CHANNEL_ALIPAY_QR, String.valueOf(amount));
                } else if (mPaymentMode == 5) {
                    pay(CHANNEL_WECHAT_QR, String.valueOf(amount));
                }
                break;
            case R.id.btn_allview_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Request body for the payment server: Gson serializes both fields, e.g. channel "wx" and
     * amount "100" become {"channel":"wx","amount":"100"}.
     */
    class PaymentRequest {

        String channel;
        String amount;

        public PaymentRequest(String channel, String amount) {
            this.channel = channel;
            this.amount = amount;
        }
    }

    class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(PaymentRequest... pr) {

            PaymentRequest paymentRequest = pr[0];
            String data = null;

            Gson gson = new Gson();
            String json = gson.toJson(paymentRequest);
            try {
                data = postJson(URL, json);
            } catch (Exception e) {
                showMsg("请求出错", "请检查网络设置或者与我们联系！", "");
                e.printStackTrace();
            }

            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            startPay(data);
        }
    }

    /**
     * The order sent to the server takes the user id from the app's "PhoneNumber" value, the
     * amount from mPay and the channel from mChannel; CommonBase64 encodes it into the string that
     * the JsonCmd calls send.
     */
    private void pay(String channel, String amount) {
        // 订单参数
        PayContext product = new PayContext();
        JdcodeApp jdcodeApp = (JdcodeApp)getApplication();
        JdcodeApp jdcode = (JdcodeApp)getApplication();
        product.setUser_id(jdcodeApp.getValue("PhoneNumber"));
        product.setAmount(mPay);
        product.setChannel(mChannel);
        String result = CommonBase64.getBase64String(product);
        // The progress dialog opened here is closed by the Handler of alipayPayment or
        // winxinPayment when the reply comes back.
        CommonDialog.showProgressDialog(PaymentInfoesBabyActivity.this, getString(R.string.submiting_hint));
        // Only modes 1 and 2 send a request; for modes 3 to 5 the progress dialog opened above is
        // not closed by any code in this class.
        if (mPaymentMode == 1) {
            alipayPayment(result);
        } else if (mPaymentMode == 2) {
            winxinPayment(result);
        } else if (mPaymentMode == 3) {

        } else if (mPaymentMode == 4) {

        } else if (mPaymentMode == 5) {

        }
    }

    //支付宝支付
    private void alipayPayment(String pay) {

        // A 0x00 reply is passed to startPay without a check of its contents; an empty JSON string
        // from fastjson still reaches Ping++.
        JsonCmd.cmdRequestFeiYongPayAlipay(this, pay, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                CommonDialog.hideProgressDialog();
                switch (msg.what) {
                    case 0x00:
                        JsonResponsePayAlipay jsonResponsePay = (JsonResponsePayAlipay) msg.obj;
                        String data = JSON.toJSONString(jsonResponsePay);
                        startPay(data);
                        break;
                    case 0x01:
                        AppUtil.toastText(
                                PaymentInfoesBabyActivity.this, getString(R.string.request_failed), true, 0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void winxinPayment(String pay) {
        JsonCmd.cmdRequestPayWeixin(this, pay, new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                CommonDialog.hideProgressDialog();

                switch (msg.what) {
                    case 0x00:
                        JsonResponsePayWinXin jsonResponsePayWeixin = (JsonResponsePayWinXin) msg.obj;
                        // The WeChat reply must be non-null and have result 0 before its embedded
                        // charge is used; anything else shows the request-failed toast.
                        if (jsonResponsePayWeixin != null && jsonResponsePayWeixin.getResult() == 0) {
                            ChargeWeiXin chargeWeiXin = jsonResponsePayWeixin.getCharge();
                            String data = JSON.toJSONString(chargeWeiXin);
                            startPay(data);
                        } else {
                            AppUtil.toastText(
                                    PaymentInfoesBabyActivity.this, getString(R.string.request_failed), true, 0);
                        }
                        break;
                    case 0x01:
                        AppUtil.toastText(
                                PaymentInfoesBabyActivity.this, getString(R.string.request_failed), true, 0);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Ping++ receives the charge JSON and opens the chosen channel's payment flow. A null or empty
     * charge shows an error dialog instead, and that dialog closes the activity when OK is tapped.
     */
    private void startPay(String data) {
        if (data != null && !data.isEmpty()) {
            Log.e("charge", data);
            Pingpp.createPayment(this, data);
        } else {
            showMsg("请求出错", "请检查网络设置或者与我们联系！", "");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PAYMENT && resultCode == RESULT_OK) {
            // data.getExtras() is read without a null check, so this path expects the result
            // Intent to carry extras.
            String result = data.getExtras().getString("pay_result");
             /* 处理返回值
              * "success" - payment succeed
              * "fail"    - payment failed
              * "cancel"  - user canceld
              * "invalid" - payment plugin not installed
              */
            String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
            String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
            Log.e("Clicent=", "errorMsg=" + errorMsg + "extraMsg = " + extraMsg);
            handlePaymentResults(result);
        }
    }

    /**
     * A success opens SucceedActCodeActivity and finishes this screen, so Back does not return to
     * payment. fail, cancel and invalid show a dialog that finishes on OK, and any other value
     * leaves the screen as it is. A null result throws at equals.
     */
    private void handlePaymentResults(String result) {
        if (result.equals("success")) {
            Intent intent = new Intent(this, SucceedActCodeActivity.class);
            startActivity(intent);
            this.finish();
        } else if (result.equals("fail")) {
            showMsg("支付结果：", "支付失败!", "");
        } else if (result.equals("cancel")) {
            showMsg("支付结果：", "支付已取消!", "");
        } else if (result.equals("invalid")) {
            showMsg("支付结果：", "支付已取消!", "请先安装支付功能插件!");
        }
    }

    /**
     * Sends the JSON synchronously with OkHttp and returns the whole response body as a string.
     * Android rejects this network call on the main thread, so callers must run it in the
     * background, as PaymentTask does.
     */
    private static String postJson(String url, String json) throws IOException {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Joins the title and each non-null, non-empty message into one newline-separated text, e.g. a
     * title with two messages gives three lines. Tapping OK finishes the activity as well as
     * closing the dialog, so every error or result shown here ends the payment screen.
     */
    public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (null != msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null != msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PaymentInfoesBabyActivity.this.finish();
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
