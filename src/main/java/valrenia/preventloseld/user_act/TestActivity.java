/*
 * Decides at launch whether to log in automatically or send the user to LoginActivity, while the
 * welcome layout is shown. onCreate reads the stored phone number and password from the JdcodeApp
 * application object. If either is missing it opens LoginActivity at once; if the network is down
 * it shows a dialog whose button leads there; otherwise onLogin sends a login request. The reply
 * reaches onLoginHandler, which opens MainActivity when the error code is 0 and LoginActivity for
 * every other outcome. Each branch that leaves this screen also finishes it.
 */
package valrenia.preventloseld.user_act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.CheckNetworkUtils;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.register.LoginActivity;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.userbean.LoginBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.PopupWindowAllTrue;

/**
 * 程序启动时显示的界面
 */
public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_act);
        // Hands this activity to the ActivityQueueManager singleton before any branch below can
        // finish it.
        ActivityQueueManager.getInstance().pushActivity(this);
        Intent intent = getIntent();
        if (null != intent) {
            // 取得数据
            String strPhone = ((JdcodeApp) getApplicationContext())
                    .getValue("PhoneNumber");

            String userPwd = ((JdcodeApp) getApplicationContext())
                    .getValue("SalesPwds");

            // Auto-login needs both stored values, so a null or empty phone number or password
            // sends the user to the login screen without any network check.
            if (null == strPhone || strPhone.isEmpty() || null == userPwd
                    || userPwd.isEmpty()) {

                ((JdcodeApp) getApplicationContext()).setValue("JPushtionId",
                        "0");

                // This path starts LoginActivity by class name and without the log extra, unlike
                // the other routes to it, then finishes the welcome screen.
                String className = LoginActivity.class.getName();

                Intent intent1 = new Intent();
                intent1.setClassName(this, className);
                startActivity(intent1);

                finish();
            } else {
                // With credentials present but no connection, a dialog is shown instead of sending
                // the request; its button resets JPushtionId to 0 and opens LoginActivity with log
                // set to true.
                if (!CheckNetworkUtils.isNetworkConnected(this)) // 网络异常
                {
                    // 实例化Builder
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    // 设置消息
                    builder.setMessage(this.getResources().getString(
                            R.string.no_network_connection));

                    // 设置确认按钮
                    builder.setPositiveButton(this.getResources().getString(
                            R.string.done), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 确认后，到登陆页面
                            ((JdcodeApp) getApplicationContext()).setValue(
                                    "JPushtionId", "0");

                            Intent intent11 = new Intent(TestActivity.this,
                                    LoginActivity.class);

                            intent11.putExtra("log", true);

                            startActivity(intent11);

                            finish();
                        }
                    });

                    // 显示
                    builder.show();

                    // Returning here keeps onLogin from running while offline; this activity stays
                    // open until the dialog button is pressed.
                    return; // 中断后继处理
                }
                onLogin();
            }
        }
    }

    // 自动登陆
    private void onLogin() {
        // Builds the request from the same PhoneNumber and SalesPwds values that onCreate checked,
        // so callers must ensure both are non-empty first.
        LoginBean loginBean = new LoginBean();
        loginBean.setPhone(((JdcodeApp) getApplicationContext())
                .getValue("PhoneNumber"));
        loginBean.setPassword(((JdcodeApp) getApplicationContext())
                .getValue("SalesPwds"));

        // The bean is turned into a string by CommonBase64.getBase64String and passed as the
        // request argument; the reply comes back through onLoginHandler.
        String url = CommonBase64.getBase64String(loginBean);
        JsonCmd.cmdOnLogin(this, onLoginHandler, url);
    }

    /**
     * Shows tipsStr in a PopupWindowAllTrue with the negative button hidden and a positive button
     * that only dismisses it, anchored at the bottom centre of the window through the view with id
     * ll_bind_activity.
     */
    private void getTostShow(Context context, String tipsStr) {
        final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(
                context);
        popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
        popupWindowAllTrue.setMessage(tipsStr);
        popupWindowAllTrue.setPositiveButton("确定",
                new PopupWindowAllTrue.PopupWindowListener() {

                    @Override
                    public void onClick() {
                        popupWindowAllTrue.dismiss();
                    }
                });
        popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 用户登陆回调
    Handler onLoginHandler = new Handler(new Handler.Callback() {
        // Runs for each reply message sent to onLoginHandler; msg.what separates success from
        // error, and every case ends by starting another activity and finishing this one.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case JsonCmd.RESP_OK: {

                    // On RESP_OK the payload is a ResAllBean, and its error code picks the
                    // destination.
                    ResAllBean res = (ResAllBean) msg.obj;
                    switch (res.getErrorCode()) {
                        // Error code 0 is success: MainActivity opens with NEW_TASK and CLEAR_TOP,
                        // so activities above an existing instance of it are cleared.
                        case 0:
                            // 转向首页
                            Intent intent = new Intent(TestActivity.this,
                                    MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            TestActivity.this.startActivity(intent);

                            finish();
                            break;
                        // Each of these listed codes clears SalesName, SalesPwd and PhoneNumber by
                        // storing empty strings, resets JPushtionId to 0, then opens LoginActivity
                        // with NEW_TASK and CLEAR_TOP.
                        case 200:
                        case 201:
                        case 210:
                        case 211:
                        case 212:
                        case 213:
                        case 214:
                        case 215:
                        case 216:
                            // 退出，跳转到登录界面
                            ((JdcodeApp) getApplication())
                                    .setValue("SalesName", "");
                            ((JdcodeApp) getApplication())
                                    .setValue("SalesPwd", "");
                            ((JdcodeApp) getApplication()).setValue(
                                    "PhoneNumber", "");

                            Intent intent1 = new Intent(TestActivity.this,
                                    LoginActivity.class);

                            ((JdcodeApp) getApplicationContext()).setValue(
                                    "JPushtionId", "0");

                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            TestActivity.this.startActivity(intent1);

                            finish();

                            break;
                        // Any other error code opens LoginActivity with log set to true, but
                        // without the task flags and without resetting JPushtionId.
                        default: {
                            Intent intent2 = new Intent(TestActivity.this,
                                    LoginActivity.class);
                            intent2.putExtra("log", true);

                            TestActivity.this.startActivity(intent2);

                            finish();
                        }
                        break;
                    }
                    break;
                }
                // A RESP_ERR reply and any unrecognised msg.what value are handled the same way:
                // JPushtionId is reset to 0 and LoginActivity opens with log true and the NEW_TASK
                // and CLEAR_TOP flags.
                case JsonCmd.RESP_ERR: {

                    Intent intent = new Intent(TestActivity.this,
                            LoginActivity.class);
                    intent.putExtra("log", true);

                    ((JdcodeApp) getApplicationContext()).setValue(
                            "JPushtionId", "0");

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    TestActivity.this.startActivity(intent);

                    finish();

                    break;
                }
                default: {
                    Intent intent = new Intent(TestActivity.this,
                            LoginActivity.class);
                    intent.putExtra("log", true);

                    ((JdcodeApp) getApplicationContext()).setValue(
                            "JPushtionId", "0");

                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    TestActivity.this.startActivity(intent);

                    finish();

                    break;
                }
            }
            // Returning false leaves the message unhandled by the callback, so the Handler's own
            // handleMessage also runs; the base version does nothing.
            return false;
        }
    });

}
