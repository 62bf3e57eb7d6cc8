/*
 * Screen where the user files a leave-a-message report with a verified phone number and a map
 * position. onCreate reads the phone, code and baojing_id extras, binds the views and starts the
 * Baidu location client; its listener keeps the latest GPS fix in fields, and an optional address
 * search through GeoCoder stores a second position that submit prefers. Requesting a verification
 * code records the number in mPhoneStart and starts a 60-second countdown that holds mTimerOn
 * true. Submit is accepted only for that same number while the countdown runs. The submit request
 * is Base64-encoded, and its reply arrives on submitHandler, which opens CallPoliceActivity on
 * success.
 */
package valrenia.preventloseld.police;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.mylhyl.acp.Acp;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.common.CheckNetworkUtils;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.common.RegexValidatorUtils;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.resbean.ResVerificationCodeBean;
import valrenia.preventloseld.userbean.CallLeaveMessageWebBean;
import valrenia.preventloseld.userbean.VerificationCodeBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.InputTools;
import valrenia.preventloseld.utils.PopupWindowAllTrue;

/**
 * Acts as its own click, radio-change and geocoder-result listener, so initView wires these
 * handlers by passing this.
 */
public class CallPoliceLeaveMessageActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,OnGetGeoCoderResultListener {

    private EditText mEt_phone_number, mEt_verification_code, leave_message_et;
    private Button mVerify_code_btn;
    private LocationClient mLocClient;
    private MyLocationConfiguration.LocationMode mCurrentMode;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private RadioGroup mBaby_injured;
    private ScrollView scrollView;
    private PopupWindowAllTrue popupWindowAllTrue;

    /**
     * mPhone and mJDcode come from the intent extras and are passed on unchanged; mPhone_number is
     * re-read from the phone field on each click; mVerifyCode is the typed code.
     */
    private String mVerifyCode, mPhone_number, mPhone, mJDcode;
    private String baojing_id;
    /**
     * Set to 1 when the injured radio button is checked and 0 otherwise; starts at 0 and goes into
     * the report as-is.
     */
    private int mInjured = 0;
    /**
     * Static, so every instance of this screen shares it; set by the first back press and cleared
     * by a timer two seconds later.
     */
    private static Boolean isExit = false;
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * mAddrStr holds the address from the latest location fix; mAddrStr2 holds the address from
     * the last successful address search.
     */
    private String mAddrStr = "", mAddrStr2 = "";
    private double longitudenum = 0, latitudenum = 0;
    /**
     * Cleared by the first location fix, so only that fix moves the camera.
     */
    boolean isFirstLoc = true;
    /**
     * mPhoneStart is the number a code was last requested for. It stays empty until a request is
     * made, so submit rejects any non-empty number before then.
     */
    private  String   mPhoneStart = "",mLeave_message_et ="";
    /**
     * True from a code request until the countdown finishes or an error popup resets it; submit
     * refuses to send while it is false.
     */
    private boolean mTimerOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_police_leave_act);
        // If an extra is absent, the matching field stays null.
        Intent intent = getIntent();
        if (null != intent) {
            mPhone = intent.getStringExtra("phone");
            mJDcode = intent.getStringExtra("code");
            baojing_id = intent.getStringExtra("baojing_id");
        }
        initView();
        // Runs after initView has already started the location client; the grant and deny
        // callbacks are both empty, so the screen behaves the same either way.
        geSetPession();
    }

    /**
     * Asks for storage, wake-lock, camera and fine-location permissions through the Acp helper and
     * ignores the outcome.
     */
    private void geSetPession(){
        Acp.getInstance(this).request(new AcpOptions.Builder().setPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION).build(),
                new AcpListener() {
                    @Override
                    public void onGranted() {
                    }
                    @Override
                    public void onDenied(List<String> permissions) {
                    }
                });
    }
    /**
     * Created in initView and released in onDestroy; searchButtonProcess uses it for
     * address-to-coordinate lookups.
     */
    private GeoCoder mSearch = null; // 地理编码搜索模块

    /**
     * Binds views and listeners first, then sets up the map, the location client and the geocoder
     * inside one try block. An exception there shows a toast and leaves the objects after the
     * failing step unset.
     */
    private void initView() {

        // The shared title bar's back button is hidden, so leaving the screen goes through the
        // back key handler.
        this.findViewById(R.id.btn_allview_back).setVisibility(View.INVISIBLE);
        ((TextView) this.findViewById(R.id.tv_allview_name)).setText(R.string.call_police_message);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaby_injured = (RadioGroup) this.findViewById(R.id.baby_injured);
        mBaby_injured.setOnCheckedChangeListener(this);
        leave_message_et = (EditText) findViewById(R.id.leave_message_et);
        findViewById(R.id.submit_message_call_btn).setOnClickListener(this);
        mEt_phone_number = (EditText) findViewById(R.id.et_phone_number);
        mEt_verification_code = (EditText) findViewById(R.id.et_verification_code);
        mVerify_code_btn = (Button) findViewById(R.id.verify_code_btn);
        mVerify_code_btn.setOnClickListener(this);
        try {
            mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
            mMapView = (MapView) findViewById(R.id.bmapView);
            mBaiduMap = mMapView.getMap();
            mBaiduMap.setMyLocationEnabled(true);
            mLocClient = new LocationClient(this);
            mLocClient.registerLocationListener(myListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);// 打开gps
            // bd09ll is the coordinate type the Baidu map uses, so fixes can be drawn without
            // conversion.
            option.setCoorType("bd09ll"); // 设置坐标类型
            // Requests a fix every 1000 ms, so the listener overwrites the stored position about
            // once a second.
            option.setScanSpan(1000);
            option.setIsNeedAddress(true);// 需要地址信息
            mLocClient.setLocOption(option);
            mLocClient.start();

            // While a finger is on the map, the enclosing ScrollView is told not to intercept
            // touches, so drags pan the map instead of scrolling the page. On ACTION_UP,
            // interception is allowed again.
            mMapView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // 允许父ViewGroup的组件处理点击事件
                        scrollView.requestDisallowInterceptTouchEvent(false);
                    } else {
                        // 禁止掉父ViewGroup的组件处理点击事件
                        scrollView.requestDisallowInterceptTouchEvent(true);
                    }
                    // Returning false leaves the event unconsumed, so the MapView still handles
                    // the gesture itself.
                    return false;
                }
            });


            mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(this);
        } catch (Exception e) {
            Toast.makeText(this, "定位权限或者GPS没有打开", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Result of an address search. On failure a toast is shown and any earlier search position is
     * kept. On success the map is cleared, a marker is placed and centred on the result, and its
     * address and coordinates are stored for submit.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_marka)));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory
                .newLatLng(result.getLocation()));
        mAddrStr2 = result.getAddress();
        String strInfo = String.format("纬度：%f 经度：%f",
                result.getLocation().latitude, result.getLocation().longitude);
        Log.e("经纬度",strInfo);
        // latitudenumsearch becoming non-zero is what makes submit prefer this position over the
        // GPS fix.
        longitudenumsearch = result.getLocation().longitude;
        latitudenumsearch = result.getLocation().latitude;
    }

    // 地址搜索得到的经纬度
    private double  longitudenumsearch = 0, latitudenumsearch=0;

    /**
     * Same marker-and-centre handling as a forward search, but nothing is stored, so it does not
     * change what submit sends.
     */
    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG)
                    .show();
            return;
        }
        mBaiduMap.clear();
        mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_marka)));
        mBaiduMap.setMapStatus(MapStatusUpdateFactory
                .newLatLng(result.getLocation()));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // An empty field gets a popup. With no network, a popup appears whose OK also calls
            // onResume. Otherwise onGetVerifyCode validates the number and sends the request.
            case R.id.verify_code_btn:
                mPhone_number = mEt_phone_number.getText().toString();
                if (mPhone_number.isEmpty()) {
                    if (popupWindowAllTrue == null) {
                        popupWindowAllTrue = new PopupWindowAllTrue(this);
                    }
                    popupWindowAllTrue.setMessage("请输入手机号码");
                    popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);

                    popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                        @Override
                        public void onClick() {
                            popupWindowAllTrue.dismiss();
                        }
                    });
                    popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                } else {
                    if (!CheckNetworkUtils.isNetworkConnected(this)) {
                        if (popupWindowAllTrue == null) {
                            popupWindowAllTrue = new PopupWindowAllTrue(this);
                        }
                        popupWindowAllTrue.setMessage(getResources().getString(R.string.no_network_connection));
                        popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                        popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                            @Override
                            public void onClick() {
                                // Calling onResume directly only resumes the MapView and the
                                // Activity base; it does not retry the code request.
                                onResume();
                                popupWindowAllTrue.dismiss();
                            }
                        });
                        popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                        // Leaves the switch, so no request is sent while offline.
                        break;
                    }
                    onGetVerifyCode();
                }
                break;
            case R.id.submit_message_call_btn:
                mPhone_number = mEt_phone_number.getText().toString();
                mVerifyCode = mEt_verification_code.getText().toString();
                mLeave_message_et = leave_message_et.getText().toString();
                // A fresh popup is made for each submit, and submitHandler later reuses this same
                // field to report the server reply.
                popupWindowAllTrue = new PopupWindowAllTrue(this);
                // The checks run in order, and the first failure shows a popup and breaks out:
                // non-empty number, number equal to mPhoneStart, non-empty code, countdown still
                // running. Example: request a code for one number, then edit the field to another
                // and submit; the mismatch check stops it even if a code was typed.
                if (!mPhone_number.equals("") && mPhone_number != null) {
                    if (!mPhoneStart.equals(mEt_phone_number.getText().toString())) {
                        popupWindowAllTrue.setMessage("手机号码有误");
                        popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                        popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                            @Override
                            public void onClick() {
                                popupWindowAllTrue.dismiss();
                            }
                        });
                        popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                        break;
                    }

                    //没点击获取验证码的情况
                    if (!mPhoneStart.equals(mEt_phone_number.getText().toString())) {
                        popupWindowAllTrue.setMessage("手机号码有误");
                        popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                        popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                            @Override
                            public void onClick() {
                                popupWindowAllTrue.dismiss();
                            }
                        });
                        popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                        break;
                    }


                    if (mVerifyCode == null || mVerifyCode.equals("")){
                        popupWindowAllTrue.setMessage("请输入验证码");
                        popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                        popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                            @Override
                            public void onClick() {
                                popupWindowAllTrue.dismiss();
                            }
                        });
                        popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                        break;
                    }
                    // mTimerOn is cleared when the 60-second countdown ends, so a code older than
                    // that is refused here without contacting the server.
                    if (!mTimerOn) {
                        popupWindowAllTrue.setMessage("验证码有误或已过期，请重新获取验证码");
                        popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                        popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                            @Override
                            public void onClick() {
                                popupWindowAllTrue.dismiss();
                            }
                        });
                        popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                        break;
                    }


                    CallLeaveMessageWebBean callLeaveMessageWebBean = new CallLeaveMessageWebBean();
                    callLeaveMessageWebBean.setMessage(mLeave_message_et);
                    callLeaveMessageWebBean.setCode(mJDcode);
                    // A successful address search wins over GPS. Example: after a search that
                    // found latitude 31.2, the search coordinates and address are sent. With
                    // latitudenumsearch still 0, the last fix and its address are sent instead, or
                    // 0 coordinates with an empty address if no fix has arrived.
                    if (latitudenumsearch !=0 ){
                        callLeaveMessageWebBean.setLatitude(latitudenumsearch + "");
                        callLeaveMessageWebBean.setLongitude(longitudenumsearch + "");
                        callLeaveMessageWebBean.setLocation(mAddrStr2);
                    }else {
                        callLeaveMessageWebBean.setLatitude(latitudenum + "");
                        callLeaveMessageWebBean.setLongitude(longitudenum + "");
                        callLeaveMessageWebBean.setLocation(mAddrStr);
                    }

                    callLeaveMessageWebBean.setOpenid(mPhone);
                    callLeaveMessageWebBean.setPhone(mPhone_number);
                    callLeaveMessageWebBean.setVerify_code(mVerifyCode);
                    callLeaveMessageWebBean.setInjured(mInjured);
                    callLeaveMessageWebBean.setBaojing_id(baojing_id);
                    // The bean is encoded into one Base64 string that JsonCmd sends; the reply
                    // comes back on submitHandler, which also hides this progress dialog.
                    String url = CommonBase64.getBase64String(callLeaveMessageWebBean);
                    CommonDialog.showProgressDialog(this, getResources().getString(R.string.loading));
                    JsonCmd.cmdCallLeave(this, submitHandler, url);
                } else {
                    popupWindowAllTrue.setMessage("请输入手机号码");
                    popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                    popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                        @Override
                        public void onClick() {
                            popupWindowAllTrue.dismiss();
                        }
                    });
                    popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                }
                break;

            case R.id.btn_allview_back:
                InputTools.HideKeyboard(v);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the geocode button. An empty address shows a popup; otherwise a geocode with an
     * empty city starts, and its answer arrives in onGetGeoCodeResult. Any other view id is
     * ignored.
     */
    public void searchButtonProcess(View v) {
        if (v.getId() == R.id.geocode) {
            EditText editGeoCodeKey = (EditText) findViewById(R.id.search_adress_et);
            if (editGeoCodeKey.getText().toString().equals("")){
                if (popupWindowAllTrue == null) {
                    popupWindowAllTrue = new PopupWindowAllTrue(this);
                }
                popupWindowAllTrue.setMessage("请输入地址");
                popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                    @Override
                    public void onClick() {
                        popupWindowAllTrue.dismiss();
                    }
                });
                popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
            }else {
                mSearch.geocode(new GeoCodeOption().city(
                        "").address(editGeoCodeKey.getText().toString()));
            }
        }
    }

    /**
     *  获取验证码
     */
    private void onGetVerifyCode() {
        // Any code held from an earlier request is dropped before the new number is validated.
        mVerifyCode = null;
        mPhone_number = mEt_phone_number.getText().toString().trim();
        // RegexValidatorUtils.IsHandset decides validity. A rejected number only shows a toast and
        // leaves the countdown and mPhoneStart unchanged.
        if (!RegexValidatorUtils.IsHandset(mPhone_number)) {
            CommonDialog.showToast(this, getResources().getString(R.string.error_phone_number));
        } else {
            mPhoneStart = mPhone_number;
            mEt_phone_number.setEnabled(true);
            // The code button stays disabled until the countdown finishes or an error popup
            // re-enables it, which limits requests to one per 60 seconds.
            mVerify_code_btn.setEnabled(false);
            // The countdown and mTimerOn start before the server answers, so submit is already
            // allowed while the request is in flight.
            timer.start();
            mTimerOn = true;
            VerificationCodeBean verificationCodeBean = new VerificationCodeBean();
            verificationCodeBean.setPhone(mPhone_number);
            String url = CommonBase64.getBase64String(verificationCodeBean);

            CommonDialog.showProgressDialog(this, getResources().getString(R.string.loading));
            JsonCmd.cmdPhoneVerify(this, mHandler, url);
        }
    }

    /**
     * 60-second countdown that ticks once a second. Example: a tick with 59000 ms left gives 59000
     * / 1000 = 59, and the button reads 59s followed by the send_retry text. onFinish clears
     * mTimerOn, restores the button label and re-enables the button.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

            String str = String.format("%ss%s", millisUntilFinished / 1000, getResources().getString(R.string.send_retry));
            mVerify_code_btn.setText(str);
        }
        @Override
        public void onFinish() {
            mTimerOn = false;
            mVerify_code_btn.setText(getResources().getString(R.string.get_verify_code));
            mVerify_code_btn.setEnabled(true);
        }
    };


    /**
     * 获取验证码的handler
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            CommonDialog.hideProgressDialog();
            // Reply to the code request, handled after the progress dialog closes. A transport
            // error, or a non-zero errorCode, shows a popup through getTostShow, whose OK resets
            // the countdown so a new code can be requested. errorCode 0 needs no action here.
            switch (msg.what) {
                case JsonCmd.RESP_ERR:
                    getTostShow(CallPoliceLeaveMessageActivity.this, (String) msg.obj);
                    break;
                case JsonCmd.RESP_OK:
                    ResVerificationCodeBean res = (ResVerificationCodeBean) msg.obj;
                    switch (res.getErrorCode()) {
                        case 0: // 验证码已发到手机，留言时由服务器校验
                            break;

                        default:
                            getTostShow(CallPoliceLeaveMessageActivity.this, getResources().getString(R.string.network_error));
                            break;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 弹出提示框，确认后重置验证码状态
     */
    private void getTostShow(Context context, String str) {
        // Uses its own local popup rather than the shared field. Its OK button cancels the
        // countdown, clears mTimerOn and the typed code, and restores the code button before
        // dismissing.
        final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(context);
        popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
        popupWindowAllTrue.setMessage(str);
        popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
            @Override

            public void onClick() {
                timer.cancel();
                mTimerOn = false;
                mEt_verification_code.setText("");
                mEt_verification_code.setEnabled(true);
                mVerify_code_btn.setText(getResources().getString(R.string.get_verify_code));
                mVerify_code_btn.setEnabled(true);
                popupWindowAllTrue.dismiss();
            }
        });
        // Shown at the bottom centre, unlike the other popups, which are centred.
        popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Time of the last back press seen by exitApp; starting at 0 makes the first press always
     * count as a first press.
     */
    private long exitTime = 0;
    /**
     * Reply to the submit request. It writes into the popupWindowAllTrue field, which the submit
     * branch always sets before sending. On errorCode 0 it opens CallPoliceActivity with the same
     * code, phone and baojing_id extras and finishes this screen. Codes 202 and 213 each get a
     * fixed message, and any other code gets the network_error string.
     */
    Handler submitHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            CommonDialog.hideProgressDialog();
            switch (msg.what) {
                // Transport failure: msg.obj carries the error text, which is shown as-is.
                case JsonCmd.RESP_ERR:
                    popupWindowAllTrue.setMessage((String) msg.obj);
                    popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                    popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                        @Override
                        public void onClick() {
                            popupWindowAllTrue.dismiss();
                        }
                    });
                    popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                    break;

                case JsonCmd.RESP_OK:
                    ResAllBean resAllBean = (ResAllBean) msg.obj;
                    switch (resAllBean.getErrorCode()) {
                        case 0:
                            Intent i = new Intent(CallPoliceLeaveMessageActivity.this, CallPoliceActivity.class);
                            i.putExtra("code", mJDcode);
                            i.putExtra("phone", mPhone);
                            i.putExtra("baojing_id", baojing_id);
                            startActivity(i);
                            finish();
                            break;
                        case 202:
                            popupWindowAllTrue.setMessage("验证码有误或已过期，请重新获取验证码");
                            popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                            popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                                @Override
                                public void onClick() {
                                    popupWindowAllTrue.dismiss();
                                }
                            });
                            popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                            break;
                        case 213:
                            popupWindowAllTrue.setMessage("手机号已经被注册");
                            popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                            popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                                @Override
                                public void onClick() {
                                    popupWindowAllTrue.dismiss();
                                }
                            });
                            popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                            break;
                        default:
                            popupWindowAllTrue.setMessage(getResources().getString(R.string.network_error));
                            popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                            popupWindowAllTrue.setPositiveButton("确定", new PopupWindowAllTrue.PopupWindowListener() {
                                @Override
                                public void onClick() {
                                    popupWindowAllTrue.dismiss();
                                }
                            });
                            popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                            break;
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other checked id leaves mInjured unchanged.
        if (checkedId == R.id.baby_injured_yes) {
            mInjured = 1;
        } else if (checkedId == R.id.baby_no_injured) {
            mInjured = 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each back key press goes to exitBy2Click, and other keys are not handled here; the
        // method returns false for every key.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitBy2Click(); //调用双击退出函数
                break;
        }
        return false;
    }

    /**
     * 双击退出函数
     */
    private void exitApp() {
        // Presses more than 2000 ms apart only restart the window and show a toast, while a second
        // press within 2000 ms calls ActivityQueueManager.AppExit. Example: presses at t and
        // t+1500 ms exit; presses at t and t+2500 ms only reset exitTime.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            exitTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            ActivityQueueManager.getInstance().AppExit(this);
        }
    }


    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        Timer tExit = null;
        // The first press sets the static isExit and schedules a Timer to clear it after 2000 ms
        // on the timer's own thread. A second press before then opens MainActivity with NEW_TASK
        // and CLEAR_TOP, which clears activities above it if it is already in the back stack, and
        // finishes this screen.
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次放弃报警", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }



    @Override
    protected void onPause() {
        // The MapView must receive the Activity's pause and resume calls to manage its rendering.
        mMapView.onPause();
        super.onPause();
    }


    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        // Location updates stop first. Setting mMapView to null afterwards makes
        // MyLocationListenner drop any fix still delivered.
        if (mLocClient != null)
            mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        mSearch.destroy();
        super.onDestroy();
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;

            // Each fix updates the my-location layer with the fix's accuracy radius and its
            // coordinates; the direction is the constant 100.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            // Only the first fix recentres the map at zoom 18, so later fixes do not pull the
            // camera away from where the user has panned.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(ll).zoom(18.0f);
                mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            }

            // Each fix overwrites these fields, so submit sends the most recent position rather
            // than the first one.
            mAddrStr = location.getAddrStr();
            longitudenum = location.getLongitude();
            latitudenum = location.getLatitude();

        }

        /**
         * Empty, so nothing is done with POI callbacks.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }



}
