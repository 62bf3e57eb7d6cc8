/*
 * Sends requests to one backend and turns each JSON reply into a typed bean for the UI. Every
 * public command method picks a bean class, wraps it with a caller's Handler in a JsonListener,
 * and passes a prepared message to one of three senders: a GET with the message as the query
 * string, a POST with the message in a single "request" field, or a POST of a whole parameter map
 * to the pay address. Each sender puts a Volley StringRequest on the queue that JdcodeApp shares.
 * Replies come back through JsonListener, which parses the text and posts one Message whose what
 * is RESP_OK or RESP_ERR.
 */
package valrenia.preventloseld.jsonhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.CheckNetworkUtils;
import valrenia.preventloseld.parpayment.ChargeWeiXin;
import valrenia.preventloseld.parpayment.JsonResponsePayAlipay;
import valrenia.preventloseld.parpayment.JsonResponsePayUpacp;
import valrenia.preventloseld.parpayment.JsonResponsePayWinXin;
import valrenia.preventloseld.resbean.ResActCodePriceBean;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.resbean.ResCallPoliceBackBean;
import valrenia.preventloseld.resbean.ResCallSearchBabyMessageBean;
import valrenia.preventloseld.resbean.ResCondientBean;
import valrenia.preventloseld.resbean.ResGainCodeListBean;
import valrenia.preventloseld.resbean.ResGetHeadImageBean;
import valrenia.preventloseld.resbean.ResGuardianListBean;
import valrenia.preventloseld.resbean.ResQuestionBean;
import valrenia.preventloseld.resbean.ResUnderGuardBean;
import valrenia.preventloseld.resbean.ResVerificationCodeBean;
import valrenia.preventloseld.resbean.ResViewPagerBean;

/**
 * All members are static, so callers use it without creating an instance, and every command goes
 * through the same shared queue.
 */
public class JsonCmd {

    /**
     * Numeric result codes in ranges: 0 for success, 1 to 3 for storage and request-shape
     * failures, 200s for parameter, payment, account and guardian checks, and 300s for code
     * binding and real-name rules.
     */
    public final static int SUCCEEDED = 0;//成功
    public static final int DATABASE_ABNORMAL= 1; //数据库异常
    public static final int DATABASE_DATELONDL= 2; //密钥长度不足
    public static final int DATABASE_PARAMETER= 3; //参数不完整
    public static final int PARAMETER_ERROR= 200; // 参数错误
    public final static int SERVER_NO_REQUEST = 201;//请求不存在
    public final static int BB202 = 202;//验证码不存在
    public final static int BB203 = 203;//格式错误
    public final static int PAYMENT_ERROR = 210;
    public final static int USER_NAME_NONENTITY = 211;//用户名不存在
    public final static int LOGIN_PWD_ERROR = 212;//用户名密码错误
    public final static int REGISTER_GOTO = 213;//注册码已存在
    public final static int GUARDIAN_PHONE_EXIST = 214;
    public final static int GUARDIAN_ID_EXIST = 215;
    public final static int BABY_ID_EXIST= 216;
    public static final int CODE_NO_SYSTEM = 301;  //码不存在
    public static final int BB302 = 302;  //绑定码没失效期
    public static final int CODE_USERED = 303;
    public static final int CODE_NO_ACT= 304;  //该码没开通
    public static final int BB305= 305;  //没权限
    public static final int BB306= 306;  //查询无手机号
    public static final int BB307= 307;  //码已通过实名认证
    public static final int BB308= 308;  //码已申请过实名认证
    public static final int BB309= 309;  //一个手机只能绑定一个码
    public static final int BB310= 310;  //码未绑定不能申请实名制
    /**
     * Used as the first attempt's timeout for every request built here; see the retry policy below
     * for how it grows.
     */
    public static final int SOCKET_TIMEOUT_MS = 20000;//请求时间

    /**
     * These are Message.what values telling the handler which path was taken. They share numbers
     * with SUCCEEDED and DATABASE_ABNORMAL but mean something different, so handlers should not
     * mix the two sets.
     */
    public static final int RESP_OK = 0;
    public static final int RESP_ERR = 1;

    private static String TAG = "JsonCmd";

    /**
     * Read once, when the class loads, from the JVM system property "preventloseld.server". If
     * that property is not set, the built-in default host is used. Changing the property later
     * does not change the addresses built from it.
     */
    private static String URLALL = System.getProperty("preventloseld.server", "api.service.example");

    public final static String mServAddr = "http://"+URLALL+"/controls/api.php?";

    public static final String mServAddrUpload="http://"+URLALL+"/controls/imgupload.php";

    /**
     * Same text as mServAddr, but excuteJsonPost sends its data in the POST body, so nothing
     * follows the "?".
     */
    private final static String mServAddrPost = "http://"+URLALL+"/controls/api.php?";
    /**
     * Target of excuteJsonPosts, which all three map-based payment commands use.
     */
    public static final String URL = "http://"+URLALL+"/controls/zhifu/example/pay.php";

    /**
     * These code prefixes have no scheme and end with "?", so whoever uses them adds the scheme
     * and the query. They are not final, so code anywhere can reassign them at run time.
     */
    public static  String MLDBBFAMILYCODE = "service.example/code/fzdw/?";
    //新二维码
    public static  String MLDBBFAMILYCODENews = URLALL+"/?";

    //新二维码
    public static  String MLDBBFAMILYCODENew = "short.service.example/f/?";

    public static  String WEBVIEWBABY = "http://service.example/wxsc1/index.php";
    public static final String SCANCODE = "http://www.service.example/code/fzdw/?";
    /**
     * Built from the same host value as the API addresses, so it moves when the server property
     * changes.
     */
    public static  String BABYSHOPING = "http://"+URLALL+"/controls/shangcheng/baobeishangcheng.php?";


    /**
     * Percent-encodes the text using GBK bytes, so a space becomes "+" and each non-ASCII
     * character becomes a sequence of %XX bytes in GBK. If the charset is unsupported, the
     * exception is only printed and the input comes back unchanged.
     */
    private   static String encodeString(String wsMess) {
        try {
            wsMess=URLEncoder.encode(wsMess,"GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return wsMess;
    }

    /**
     * GET sender. The full address is mServAddr plus wsMess, so wsMess must already be a valid
     * query string. This method adds no encoding.
     */
    private  static void excuteJson(Context context, String wsMess, JsonListener<?> listener) {
        String request = JsonCmd.mServAddr + wsMess;
        Log.e("json command==", request);

        // Checked before anything is queued. When there is no network, the listener fails at once
        // on the caller's thread and no request is made.
        if (!CheckNetworkUtils.isNetworkConnected(context)) {
            listener.onErrorResponse("当前无网络！");
            return;
        }
        // The constructor that takes only a URL makes a GET request.
        StringRequest sr = new StringRequest(request, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG+"response==", response);
                listener.onResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley's message may be null here, which is harmless because the listener does
                // not read its argument.
                listener.onErrorResponse(error.getMessage());
            }
        });
        // First attempt times out after 20000 ms. One retry is allowed, and with a backoff
        // multiplier of 1.0 Volley adds 20000 × 1.0, giving the retry 40000 ms. The worst case
        // before the error callback is therefore about 60 s.
        sr.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        // The shared queue must already exist before any command runs; this line does not check it
        // for null.
        JdcodeApp.mGlobalQueue.add(sr);
    }

    /**
     * Cancels queued requests whose tag equals this context. When the shared queue is null it does
     * nothing.
     */
    public static void cancleAll(Context context){
        if (JdcodeApp.mGlobalQueue!=null){
            JdcodeApp.mGlobalQueue.cancelAll(context);
        }
    }

    /**
     * POST sender that wraps the whole message as one form field named "request". Unlike
     * excuteJson, it does not check the network first, so an offline call only fails through
     * Volley's error callback.
     */
    private static void excuteJsonPost(Context context, final String wsMess, JsonListener<?> listener) {
        final String request = JsonCmd.mServAddrPost;
        Log.e(TAG, request + "request="+wsMess);
        StringRequest sr = new StringRequest(Request.Method.POST, request, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null or empty body is not passed on, so in that case the handler gets no
                // Message at all, neither success nor error.
                if (response!=null){
                    if (!response.isEmpty()) {
                        Log.e(TAG,"response="+response);
                        listener.onResponse(response);
                    }
                }
                Log.e(TAG,response);
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The error text is fixed, whatever the failure was: timeout, HTTP status or no
                // connection.
                listener.onErrorResponse("网络不稳定，请重试！");
                if(error.getMessage() != null){
                    Log.d(TAG, error.getMessage());
                }
            }
        }) {
            // Volley calls this when it builds the body and form-encodes the map in UTF-8 by
            // default. The server therefore sees request=<wsMess>.
            protected  Map<String,String> getParams()
            {
                Map<String,String> map=new HashMap<String, String>();
                map.put("request", wsMess);
                return map;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        JdcodeApp.mGlobalQueue.add(sr);
    }


    /**
     * POST sender for a caller-built parameter map. The api address in the local variable appears
     * only in the log line.
     */
    private static void excuteJsonPosts(Context context, final Map<String,String> wsMess, JsonListener<?> listener) {
        final String request = JsonCmd.mServAddrPost;
        Log.e(TAG, request + "request="+wsMess.toString());
        // Sent to URL, the pay address, not to the api address that was logged.
        StringRequest sr = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response!=null){
                    if (!response.isEmpty()) {
                        Log.e(TAG,"response="+response);
                        listener.onResponse(response);
                    }
                }
                Log.e(TAG,response);
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse("网络不稳定，请重试！");
                if(error.getMessage() != null){
                    Log.d(TAG, error.getMessage());
                }
            }
        }) {
            // The caller's map is returned as it is and read when the body is built, so the caller
            // should not change it after this call.
            protected  Map<String,String> getParams()
            {
                return wsMess;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(SOCKET_TIMEOUT_MS, 1, 1.0f));
        JdcodeApp.mGlobalQueue.add(sr);
    }


    /**
     * Posts msg as it stands in the "request" field. Parsing into Object gives no typed bean, so
     * the handler has to inspect the generic result itself.
     */
    public static void cmdScanDaiQure(Context context, Handler handler, String msg){
        // "%s" returns the string unchanged, so "abc" stays "abc", while a null argument becomes
        // the four letters "null".
        String wsManager = String.format("%s", msg);
        JsonListener<Object> listerner = new JsonListener<Object>(handler, Object.class);
        excuteJsonPost(context, wsManager, listerner);
    }

    /**
     * Map-based Alipay variant: the map goes to the pay address, and the reply is parsed as
     * JsonResponsePayAlipay.
     */
    public static void cmdZhiFu(Context context, Handler handler, Map<String,String> msg){
        JsonListener<JsonResponsePayAlipay> listerner = new JsonListener<JsonResponsePayAlipay>(handler, JsonResponsePayAlipay.class);
        excuteJsonPosts(context, msg, listerner);
    }

    /**
     * The same map post as cmdZhiFu, but the reply is parsed as ChargeWeiXin rather than
     * JsonResponsePayWinXin.
     */
    public static void cmdWeiXin(Context context, Handler handler, Map<String,String> msg){
        JsonListener<ChargeWeiXin> listerner = new JsonListener<ChargeWeiXin>(handler, ChargeWeiXin.class);
        excuteJsonPosts(context, msg, listerner);
    }

    /**
     * The same map post again; only the bean type, JsonResponsePayUpacp, differs.
     */
    public static void cmdUpacp(Context context, Handler handler, Map<String,String> msg){
        JsonListener<JsonResponsePayUpacp> listerner = new JsonListener<JsonResponsePayUpacp>(handler, JsonResponsePayUpacp.class);
        excuteJsonPosts(context, msg, listerner);
    }

    public static void cmdScanDaiQureGet(Context context, Handler handler, String method,  String code){
        // Values are put into the query as given, without encoding. method "scan" and code "A1"
        // produce "method=scan&code=A1", so characters such as '&' or '=' inside a value would
        // change the query.
        String wsManager = String.format("method=%s&code=%s", method, code);
        JsonListener<Object> listerner = new JsonListener<Object>(handler, Object.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 微信支付的请求
     * @param context
     * @param wsMess
     * @param handler
     */
    public static void cmdRequestPayWeixin(Context context, String wsMess, Handler handler) {
        String wsManager = String.format("%s", wsMess);
        JsonListener<JsonResponsePayWinXin> listerner = new JsonListener<JsonResponsePayWinXin>(handler, JsonResponsePayWinXin.class);
        // Sent by GET to the api address and parsed as JsonResponsePayWinXin, unlike the map-based
        // cmdWeiXin.
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 支付宝支付的请求
     * @param context
     * @param wsMess
     * @param handler
     */
    public static void cmdZhiFu(Context context, String wsMess, Handler handler) {
        String wsManager = String.format("%s", wsMess);
        JsonListener<JsonResponsePayAlipay> listerner = new JsonListener<JsonResponsePayAlipay>(handler, JsonResponsePayAlipay.class);
        // This String overload posts to the api address in the "request" field, while the Map
        // overload above posts to the pay address.
        excuteJsonPost(context, wsManager, listerner);
    }
    /**
     * 绑定宝贝费用支付的请求
     * @param context
     * @param wsMess
     * @param handler
     */
    public static void cmdRequestFeiYongPayAlipay(Context context, String wsMess, Handler handler){
        String wsManager = String.format("%s", wsMess);
        JsonListener<JsonResponsePayAlipay> listerner = new JsonListener<JsonResponsePayAlipay>(handler, JsonResponsePayAlipay.class);
        // Same transport and bean as the String cmdZhiFu; only the message the caller builds tells
        // the server which payment this is.
        excuteJsonPost(context, wsManager, listerner);
    }
    /**
     * 发送验证码
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void cmdPhoneVerify(Context context, Handler handler, String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResVerificationCodeBean> listerner = new JsonListener<ResVerificationCodeBean>(handler, ResVerificationCodeBean.class);
        // The reply is parsed as ResVerificationCodeBean; the many commands below that use
        // ResAllBean get only the shared fields of that bean.
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 注册激活
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void cmdRegisterAct(Context context, Handler handler, String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        // Like most commands here it differs only in the bean class. The operation itself is
        // chosen entirely by the query text the caller passes.
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 修改密码
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void cmdmodifyPwd(Context context, Handler handler, String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 校验短信验证码或密保答案
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void cmdCheckVerify(Context context, Handler handler, String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 监护人登录
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void cmdOnLogin(Context context, Handler handler, String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 获取问题列表
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void getQuestionList(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResQuestionBean> listerner = new JsonListener<ResQuestionBean>(handler, ResQuestionBean.class);
        // ResQuestionBean is the one list-shaped reply for questions; the matching setQuestionList
        // below gets only a ResAllBean.
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 设置密保问题
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void setQuestionList(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 设置监护人
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void upAllGuardian(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 添加孩子信息
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void addBabyMessage(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 获取孩子信息
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void getUnderMessage(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResUnderGuardBean> listerner = new JsonListener<ResUnderGuardBean>(handler, ResUnderGuardBean.class);
        // Parsed as ResUnderGuardBean, whereas cmdCallBabyMessage, also labelled as fetching child
        // information, parses ResCallSearchBabyMessageBean.
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 修改孩子信息
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void getAlterMessage(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 获取孩子监护人列表
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void getGuardList(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResGuardianListBean> listerner = new JsonListener<ResGuardianListBean>(handler, ResGuardianListBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 获取监护人设置
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void callPoliceBack(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResCallPoliceBackBean> listerner = new JsonListener<ResCallPoliceBackBean>(handler, ResCallPoliceBackBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 查询套餐价格
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void actCodePrice(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResActCodePriceBean> listerner = new JsonListener<ResActCodePriceBean>(handler, ResActCodePriceBean.class);
        // Price lookup parsed into ResActCodePriceBean; the handler gets that bean in msg.obj when
        // what is RESP_OK.
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 切换消息状态
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void setMessageOpen(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 获取口令码列表
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void getCodeList(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResGainCodeListBean> listerner = new JsonListener<ResGainCodeListBean>(handler, ResGainCodeListBean.class);
        // The list reply is parsed as ResGainCodeListBean, while the unbind and rename commands
        // that follow need only ResAllBean.
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 解绑口令码
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void getCodeUnbind(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 口令码重新命名
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void getCodeNamebind(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 激活口令码
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void cmdActCode(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 绑定二维码
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void cmdScanCode(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 保健品状态
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void cmdCondientState(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResCondientBean> listerner = new JsonListener<ResCondientBean>(handler, ResCondientBean.class);
        // Parsed into ResCondientBean and sent by GET like the other single-string commands.
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 上传缩略图
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void cmdUpdHead(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 获取服务器头像
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void cmdGetUpdHead(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResGetHeadImageBean> listerner = new JsonListener<ResGetHeadImageBean>(handler, ResGetHeadImageBean.class);
        // Parsed into ResGetHeadImageBean; the upload command above it uses ResAllBean and the
        // same GET path.
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 删除用户
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void cmdDelPerson(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 监护人放弃 LosePolice
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void cmdCallLeave(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<ResAllBean>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 获取孩子信息
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void cmdCallBabyMessage(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResCallSearchBabyMessageBean> listerner = new JsonListener<ResCallSearchBabyMessageBean>(handler, ResCallSearchBabyMessageBean.class);
        // Parsed into ResCallSearchBabyMessageBean, a different bean from getUnderMessage.
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 获取图片轮播
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void getViewPagerUrl(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        // The diamond infers ResViewPagerBean from the declared type, the same as writing it out.
        JsonListener<ResViewPagerBean> listerner = new JsonListener<>(handler, ResViewPagerBean.class);
        excuteJson(context, wsManager, listerner);
    }
    /**
     * 获取等级
     * @param context
     * @param handler
     * @param wsMess
     */
    public static void cmdEarlyWarningData(Context context, Handler handler,String wsMess){
        String wsManager = String.format("%s", wsMess);
        JsonListener<ResAllBean> listerner = new JsonListener<>(handler, ResAllBean.class);
        excuteJson(context, wsManager, listerner);
    }





    /**
     * Carries a caller's Handler and the target bean class from a sender's Volley callback back to
     * the UI. Each command builds a new instance and uses it for one request.
     */
    private static class JsonListener<T> {

        Handler mHandler;
        /**
         * fastjson uses this class object to choose the type it parses into.
         */
        Class<T> mClassName;//所需解析的Json包的类名

        public JsonListener(Handler handler, Class<T> className) {
            this.mHandler = handler;
            this.mClassName = className;
        }

        public void onResponse(String strResponse) {
            Log.e("strResponse=", strResponse);

            T res;
            try {
                // Fastjson maps the JSON fields onto mClassName. A syntax error is caught and
                // turned into null, so bad JSON takes the same path as an empty parse result.
                res = JSON.parseObject(strResponse, mClassName);
            } catch (JSONException e) {
                res = null;
            }


            // A reply that parses to nothing is handed to the error path, so the handler sees
            // RESP_ERR, not a null object under RESP_OK.
            if (res == null) {
                onErrorResponse("服务器应答错误!" + strResponse);
                return;
            }

            // A successful parse posts exactly one Message with what RESP_OK and the bean in obj.
            // The handler must cast obj to the class this listener was built with.
            Message msg = new Message();
            msg.what = RESP_OK;
            msg.obj = res;
            mHandler.sendMessage(msg);
        }

        /**
         * Every failure path ends here: no network, a Volley error, or a reply that failed to
         * parse.
         */
        public void onErrorResponse(String strError) {
            Message msg = new Message();
            msg.what = RESP_ERR;
            // strError is not passed on; obj always holds the same fixed retry text, so the
            // handler cannot tell the causes apart from the Message.
            msg.obj = "网络不稳定，请重试！";
            mHandler.sendMessage(msg);
        }
    }

}
