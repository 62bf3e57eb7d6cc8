/*
 * Drives the payment for an order. onCreate turns the extras of the "scan" bundle into a parameter
 * map and sends it through JsonCmd, choosing the command by channel; the Handler callback
 * serializes the returned charge with fastjson and hands it to startPay. startPay opens the app's
 * own WXPayEntryActivity for a result, and onActivityResult passes "pay_result" to
 * handlePaymentResults. A second route starts at the pay button: onClick relies on mPaymentMode
 * and mChannel, which changeModeOfPayment sets. pay then encodes a PayContext and calls
 * alipayPayment or winxinPayment, and both also end in startPay.
 */
package valrenia.preventloseld.parpayment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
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

public class PaymentInfoesActivity extends Activity implements View.OnClickListener{
	private TextView mAmountEditText;
	private Button mBtnPay;
	private ImageView mIVAlipay;
	private ImageView mIVAlipayScan;
	private ImageView mIVWinxin;
	private ImageView mIVWinxinScan;
	private ImageView mIVYinlian;
	private boolean mIsShow = false;

	private String mOrderNO = "";

	/**
	 * Channel for the pay-button route, kept in step with mPaymentMode by changeModeOfPayment:
	 * mode 1 alipay, 2 wx, 3 upacp, 4 alipay_qr, 5 wx_pub_qr.
	 */
	private String mChannel = CHANNEL_ALIPAY;
	private int mPaymentMode = 1;
	private int mMannerTihuo = 1;

	private static final String CHANNEL_ALIPAY = "alipay";
	private static final String CHANNEL_ALIPAY_QR = "alipay_qr";
	private static final String CHANNEL_WECHAT = "wx";
	private static final String CHANNEL_WECHAT_QR = "wx_pub_qr";
	private static final String CHANNEL_UPMP = "upmp";

	/**
	 * Request code that startPay passes to startActivityForResult; onActivityResult ignores
	 * results that carry any other code.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_payment);

		// All order data comes from the Bundle stored under the "scan" extra; getInt falls back to
		// 0 when time_id or ward_id is missing.
		Bundle bundle = getIntent().getBundleExtra("scan");

		final  String method = bundle.getString("method");
		final  String phone = bundle.getString("phone");
		final  String code = bundle.getString("code");
		final String description = bundle.getString("description");
		final int time_id = bundle.getInt("time_id",0);
		final int ward_id= bundle.getInt("ward_id",0);

		// Scales the float "pay" value by 100 and rounds it to a whole number sent as text, so
		// 12.5 becomes "1250" and a missing value gives "0".
		final String amount = Math.round(100*bundle.getFloat("pay",0)) + "";
		final String mchannel = bundle.getString("mChannel");

		List<String> pictruess = (List<String>) bundle.getSerializable("pictures");
		//需要判断是1张还是2张
		String pictures = "";
		// Only lists of one or two entries are sent: two are joined by a comma, so [a, b] gives
		// "a,b", and any other size leaves the field empty.
		if(pictruess.size()==2)
			pictures =  pictruess.get(0) + "," + pictruess.get(1);
		if(pictruess.size()==1)
			pictures = pictruess.get(0);



		// The map holds only strings, so the int fields are turned into text before they are put
		// in.
		final Map<String,String> map = new HashMap<String, String>();
		map.put("method",method);
		map.put("phone",phone);
		map.put("code",code);
		map.put("description",description);
		map.put("time_id",time_id+"");
		map.put("ward_id",ward_id+"");
		map.put("channel",mchannel);
		map.put("amount",amount);
		map.put("pictures",pictures);

		// Only "wx" uses the WeChat command, and only "alipay" or "upacp" use the other one; any
		// other channel sends no request from onCreate.
		if(mchannel.equals(CHANNEL_WECHAT)) {
			// The Handler is created on the main thread, so handleMessage runs there and may touch
			// the UI; what 0 carries the response in obj and what 1 marks a failure.
			JsonCmd.cmdWeiXin(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					CommonDialog.hideProgressDialog();
					switch (msg.what) {
						case 0:
							ChargeWeiXin jsonResponsePayWinXin = (ChargeWeiXin) msg.obj;
							// The whole response object is turned back into a JSON string, the
							// form that startPay forwards as the charge.
							String charge = JSON.toJSONString(jsonResponsePayWinXin);

							startPay(charge);
							break;
						case 1:
							AppUtil.toastText(PaymentInfoesActivity.this, getString(R.string.request_failed), true, 0);
							break;
					}
				}
			},map);


		} else if(mchannel.equals(CHANNEL_ALIPAY) || mchannel.equals("upacp")) {
			// Alipay and upacp share this one command, and the map's "channel" entry is the only
			// thing that tells them apart here.
			JsonCmd.cmdZhiFu(this, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					CommonDialog.hideProgressDialog();
					switch (msg.what) {
						case 0:
							JsonResponsePayAlipay jsonResponsePay = (JsonResponsePayAlipay)msg.obj;
							String charge = JSON.toJSONString(jsonResponsePay);

							startPay(charge);
							break;
						case 1:
							AppUtil.toastText(PaymentInfoesActivity.this, getString(R.string.request_failed), true, 0);
							break;
					}
				}
			},map);
		}

	}
	
	/**
	 * Binds the views and click listeners, then selects Alipay by default; it has to run before
	 * changeModeOfPayment, which dereferences the five icon fields set here.
	 */
	private void initUI(){
		findViewById(R.id.btn_allview_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_allview_name)).setText("在线支付");
		
		mAmountEditText = (TextView) findViewById(R.id.et_amount_payable);

		mBtnPay = (Button)findViewById(R.id.btn_confir_pay);
		mBtnPay.setOnClickListener(this);
		
		mIVAlipay = (ImageView)findViewById(R.id.iv_alipay);
		mIVAlipay.setOnClickListener(this);
		
		mIVAlipayScan = (ImageView)findViewById(R.id.iv_scan_alipay);
		mIVAlipayScan.setOnClickListener(this);
		
		mIVWinxin = (ImageView)findViewById(R.id.iv_weixin);
		mIVWinxin.setOnClickListener(this);
		
		mIVWinxinScan = (ImageView)findViewById(R.id.iv_scan_weixin);
		mIVWinxinScan.setOnClickListener(this);
		
		mIVYinlian = (ImageView)findViewById(R.id.iv_yinlian);
		mIVYinlian.setOnClickListener(this);
		
		changeModeOfPayment(R.id.iv_alipay);
	}

	String mPay;
	/**
	 * Reads the "pay" text extra into mPay, which pay sends as the amount and setView displays.
	 */
	private void initData(){
		
		mPay = getIntent().getStringExtra("pay");
		
	}

	private void setView(Object product){
		((TextView)findViewById(R.id.tv_product_msg)).setText("产品缺货");
		ImageView icon = (ImageView)findViewById(R.id.iv_product);
		CommonImageLoad.loadImage(this, "图片url", icon);
		((TextView)findViewById(R.id.et_amount_payable)).setText(mPay);
	}
	
	/**
	 * Sets the mode number and the channel for the tapped icon and swaps drawables so that exactly
	 * one icon shows its selected image; an unknown id changes nothing.
	 */
	private void changeModeOfPayment(int id){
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
		case R.id.btn_confir_pay:
            // Reads the payable amount shown on screen; when the text is empty, no payment is
            // started.
            String amount = mAmountEditText.getText().toString();
			
			if(!amount.equals("")) {

				// Consider Region and Language when formatting currency values.
				// Remove the currency symbol, grouping and decimal separators and whitespace (taking into account the Locale.CHINA)
				String replaceable = String.format("[%s, \\s.]",
						NumberFormat.getCurrencyInstance(Locale.CHINA).getCurrency().getSymbol(Locale.CHINA));
				String cleanString = amount.toString().replaceAll(replaceable, "");
				// With the separators gone, "12.50" becomes "1250" and parses to 1250, while
				// "12.5" parses to 125; text that is empty or not digits after stripping makes
				// BigDecimal throw NumberFormatException.
				int parsed = Integer.valueOf(new BigDecimal(cleanString).toString());

				amount = String.valueOf(parsed);

				if (mPaymentMode == 1) {
					pay(CHANNEL_ALIPAY, amount);
				} else if (mPaymentMode == 2) {
					pay(CHANNEL_WECHAT, amount);
				} else if (mPaymentMode == 3) {
					pay(CHANNEL_UPMP, amount);
				} else if (mPaymentMode == 4) {
					pay(CHANNEL_ALIPAY_QR, amount);
				} else if (mPaymentMode == 5) {
					pay(CHANNEL_WECHAT_QR, amount);
				}
			}
			break;
		case R.id.btn_allview_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a PayContext from the app's stored "PhoneNumber" value, mPay and mChannel, encodes it
	 * with CommonBase64, and shows a progress dialog that the response Handler hides.
	 */
	private void pay(String method, String amount) {

		PayContext payContext = new PayContext();

		JdcodeApp jdcodeApp = (JdcodeApp)getApplication();
		JdcodeApp jdcodeApp1 = (JdcodeApp)getApplication();
		payContext.setUser_id(jdcodeApp.getValue("PhoneNumber"));
		payContext.setAmount(mPay);
		payContext.setChannel(mChannel);

		String asyncEncodeChargeUrlString = CommonBase64.getBase64String(payContext);
		CommonDialog.showProgressDialog(this, getString(R.string.submiting_hint));


		// Only modes 1 and 2 send a request from here.
		if (mPaymentMode == 1) {
			alipayPayment(asyncEncodeChargeUrlString);
		} else if (mPaymentMode == 2) {
			winxinPayment(asyncEncodeChargeUrlString);
		} else if (mPaymentMode == 3) {
		} else if (mPaymentMode == 4) {
		} else if (mPaymentMode == 5) {
		}
	}

	/**
	 * Sends the encoded context; on what 0 the whole Alipay response is serialized as the charge,
	 * and on what 1 a failure toast is shown.
	 */
	private void alipayPayment(String asyncEncodeChargeUrlString) {
		JsonCmd.cmdRequestFeiYongPayAlipay(this, asyncEncodeChargeUrlString, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CommonDialog.hideProgressDialog();
				switch (msg.what) {
					case 0:
						JsonResponsePayAlipay jsonResponsePay = (JsonResponsePayAlipay)msg.obj;
						String charge = JSON.toJSONString(jsonResponsePay);

						startPay(charge);
						break;
					case 1:
						AppUtil.toastText(PaymentInfoesActivity.this, getString(R.string.request_failed), true, 0);
						break;
				}
			}
		});

	}

	/**
	 * Unlike the Alipay path, the charge here is the nested getCharge object, and only a non-null
	 * response whose getResult is 0 counts as success.
	 */
	private void winxinPayment(String asyncEncodeChargeUrlString) {
		JsonCmd.cmdRequestPayWeixin(this, asyncEncodeChargeUrlString, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CommonDialog.hideProgressDialog();
				switch (msg.what) {
					case 0:
						JsonResponsePayWinXin jsonResponsePayWeixin = (JsonResponsePayWinXin)msg.obj;
						if((jsonResponsePayWeixin != null) && (jsonResponsePayWeixin.getResult() == 0)) {
							ChargeWeiXin jsonResponsePayWinXin = jsonResponsePayWeixin.getCharge();
							String charge = JSON.toJSONString(jsonResponsePayWinXin);

							startPay(charge);
						} else {
							AppUtil.toastText(PaymentInfoesActivity.this, getString(R.string.request_failed), true, 0);
						}
						break;
					case 1:
						AppUtil.toastText(PaymentInfoesActivity.this, getString(R.string.request_failed), true, 0);
						break;
				}
			}
		});

	}
	
	/**
	 * 开始支付
	 */
	private void startPay(String charge) {
		// A null or empty charge shows an error dialog, and that dialog's OK button also closes
		// this activity.
		if (charge == null || charge.isEmpty()){
			showMsg("请求出错", "请检查网络设置或者与我们联系！", "");
			return;
		}else{
			Log.e("charge",charge);
			Intent intent = new Intent();
			String packageName = getPackageName();
			// Targets the component by an explicit class name under this app's package, so package
			// a.b gives a.b.wxapi.WXPayEntryActivity; that class must exist there.
			ComponentName componentName = new ComponentName(packageName,
					packageName + ".wxapi.WXPayEntryActivity");
			intent.setComponent(componentName);
			// The charge JSON travels in the Intent under this fixed extra key.
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
					charge);
			startActivityForResult(intent, REQUEST_CODE_PAYMENT);
		}
	}

	/**
	 * onActivityResult 获得支付结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		//支付页面返回处理
		if (requestCode == REQUEST_CODE_PAYMENT) {
			// Only RESULT_OK is handled; results with any other code leave this screen as it is.
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				      /* 处理返回值
				       * "success" - payment succeed
				       * "fail"    - payment failed
				       * "cancel"  - user canceld
				       * "invalid" - payment plugin not installed
				       */
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息

				Log.e("Clicent=", "errorMsg=" + errorMsg + "extraMsg = " + extraMsg);

				handlePaymentResults(result);
			}
		}
	}

	/**
	 * Success opens SucceedActCodeActivity and finishes this activity, so Back does not return
	 * here; fail, cancel and invalid each show a dialog, and any other value does nothing.
	 */
	private void handlePaymentResults(String result) {
		if (result.equals("success")) {
            Intent intent = new Intent(this, SucceedActCodeActivity.class);
			startActivity(intent);
			finish();


		} else if (result.equals("fail")) {
			showMsg("支付结果：", "支付失败!", "请检查网络或联系我们！");
		} else if (result.equals("cancel")) {
			showMsg("支付结果：", "支付已取消!", "");
		} else if (result.equals("invalid")) {
			showMsg("支付结果：", "支付已取消!", "请先安装支付功能插件!");
		}
	}

	/**
	 * Posts a PaymentRequest as Gson JSON to URL off the main thread and hands the response text
	 * to startPay; if posting throws, result stays null and startPay shows its error dialog.
	 */
	class PaymentTask extends AsyncTask<PaymentRequest, Void, String>{
        @Override
        protected void onPreExecute() {
        }
 
        @Override
        protected String doInBackground(PaymentRequest... pr) {
            // Only the first request passed to execute is used.
            PaymentRequest paymentRequest = pr[0];
            String result = null;
            Gson gson = new Gson();
            String json = gson.toJson(paymentRequest);
            try {

				result = postJson(URL, json);
			} catch (Exception e) {
				showMsg("请求出错", "请检查网络设置或者与我们联系！", "");
				e.printStackTrace();
			}
            return result;
        }
 
        @Override
        protected void onPostExecute(String result) {
            startPay(result);
        }
 
    }
 
    /**
     * Runs the call synchronously with a new OkHttpClient and returns the body as text; execute
     * blocks, so this method must be called from a background thread such as doInBackground.
     */
    private static String postJson(String url, String json) throws IOException {
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }
    
    public static final String URL = "http://payserver.example/clothespositioning/controls/zhifu/example/pay.php";
    
    /**
     * Gson writes the field names channel and amount as the JSON keys.
     */
    class PaymentRequest {
        String channel;
        String amount;

        public PaymentRequest(String channel, String amount) {
            this.channel = channel;
            this.amount = amount;
        }
    }
    
    
    /**
     * Joins the title and each non-empty message with newlines, so ("A", "B", "") gives "A\nB",
     * and shows the result in an alert whose OK button finishes this activity.
     */
    public void showMsg(String title, String msg1, String msg2) {
        String str = title;
        if (null != msg1 && msg1.length() != 0) {
            str += "\n" + msg1;
        }
        if (null != msg2 && msg2.length() != 0) {
            str += "\n" + msg2;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentInfoesActivity.this);
        builder.setMessage(str);
        builder.setTitle("提示");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PaymentInfoesActivity.this.finish();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    
}
