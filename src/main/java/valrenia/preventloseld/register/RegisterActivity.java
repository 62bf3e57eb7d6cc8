/*
 * Runs the registration screen: the user requests an SMS code for a phone number, then submits
 * that number with the code and a password typed twice. Tapping the code button validates the
 * number, starts a 60-second countdown and sends the request, whose reply reaches mHandler.
 * Tapping register runs a chain of local checks and then sends a Base64-encoded RegisterBean; its
 * reply goes to registerHandler. On success that handler stores the phone number app-wide and
 * calls initgetShuju, whose guardian-list reply in getguardListHandler opens MainActivity or
 * SetQuestionActivity. The fields mTimerOn and mPhoneStart link a code request to the later
 * submission, so the code must be requested before registering.
 */
package valrenia.preventloseld.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.CheckNetworkUtils;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.common.RegexValidatorUtils;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.resbean.ResGuardianListBean;
import valrenia.preventloseld.resbean.ResVerificationCodeBean;
import valrenia.preventloseld.userbean.GuardianListBean;
import valrenia.preventloseld.userbean.RegisterBean;
import valrenia.preventloseld.userbean.VerificationCodeBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.PopupWindowAll;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.UtilsTool;

/**
 * Acts as its own click listener and checkbox listener; initView registers this instance on the
 * buttons, the text links and the agreement checkbox.
 */
public class RegisterActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    // 手机号码
    private EditText mEt_phone_number;

    // 注册密码
    private EditText mPassword_one;

    // 再次注册密码
    private EditText mAgain_password;

    // 验证码
    private EditText mEt_verification_code;

    // 获取验证码
    private Button mVerify_code_btn;

    /**
     * Shared by the no-network popup, which creates it once and then reuses it, and by the
     * register checks, which replace it with a new instance on every tap; each confirm listener
     * dismisses whichever instance this field holds at that moment.
     */
    private PopupWindowAllTrue popupWindowAllTrue;

    /**
     * Set in two places: trimmed in onGetVerifyCode, and read as typed on each register tap. The
     * register-tap value is the one sent to the server and stored in JdcodeApp.
     */
    private String mPhone_number;
    /**
     * Cleared to null when a code is requested, then overwritten with the code field's text on
     * each register tap.
     */
    private String mVerifyCode = "";// 验证码

    private String mPassword_one_str;

    private String mAgain_password_str;

    // 是否在验证过程中（验证码在倒计时内有效）
    private boolean mTimerOn = false;
    /**
     * Holds the trimmed number the last code was requested for. A register tap is rejected unless
     * the phone field's text still equals it, so requesting a code for number A and then changing
     * the field to B blocks submission.
     */
    private String mPhoneStart = "";
    // 服务协议是否已阅读
    private CheckBox agreement_text_yes;
    /**
     * 0 allows registration and 1 blocks it with the agreement prompt. It starts at 0 and is only
     * changed by onCheckedChanged, so registration is blocked only while the box is unchecked
     * after a toggle.
     */
    private int mCheckNum = 0;
    /**
     * Static, so the double-press flag is shared by every instance of this activity and survives
     * recreation for the life of the process.
     */
    private static Boolean isExit = false;
    private int yanzhengma = 0;

    /**
     * Counts down 60 seconds in one-second steps. The code button stays disabled, and mTimerOn
     * stays true, until onFinish runs or getTostShow cancels the timer.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        /**
         * 自定义倒计时
         */
        @Override
        public void onTick(long millisUntilFinished) {

            // Integer division drops the partial second: with 42,700 ms left this shows "42s"
            // followed by the send_retry text.
            String btnTxt = String.format(
                    "%ss%s",
                    millisUntilFinished / 1000,
                    getResources()
                            .getString(R.string.send_retry));
            mVerify_code_btn.setText(btnTxt);

        }

        /**
         * 倒计时完成后，处理内容
         */
        @Override
        public void onFinish() {
            // Clearing the flag makes any later register tap fail with the expired-code message
            // until a new code is requested.
            mTimerOn = false;
            mVerify_code_btn
                    .setText(getResources().getString(
                            R.string.get_verify_code));
            mVerify_code_btn.setEnabled(true);

        }

    };

    /**
     * Receives the reply to the code request. Handlers created with only a callback bind to the
     * looper of the thread that builds them, here the main thread, so the UI can be touched
     * directly.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The progress dialog shown before each request is hidden first, whatever the message
            // type.
            CommonDialog.hideProgressDialog();
            switch (msg.what) {
                case JsonCmd.RESP_OK:
                    ResVerificationCodeBean res = (ResVerificationCodeBean) msg.obj;
                    switch (res.getErrorCode()) {
                        // Error code 0 needs no action; any other code goes through getTostShow,
                        // whose confirm button resets the countdown so the user can request a new
                        // code.
                        case 0: // 验证码已发到手机，提交时由服务器校验
                            break;


                        default:
                            getTostShow(RegisterActivity.this,
                                    getResources().getString(R.string.network_error));
                            break;
                    }
                    break;
                // For RESP_ERR the message object is read as a ready-made error string.
                case JsonCmd.RESP_ERR:
                    getTostShow(RegisterActivity.this,
                            (String) msg.obj);

                    break;

                default:
                    break;
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    /**
     * Receives the registration reply; it is the only step that leads on to the guardian-list
     * request.
     */
    Handler registerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            CommonDialog.hideProgressDialog();
            switch (msg.what) {
                case JsonCmd.RESP_OK:
                    ResAllBean resAllBean = (ResAllBean) msg.obj;
                    switch (resAllBean.getErrorCode()) {
                        // The number is stored under "PhoneNumber" before initgetShuju runs,
                        // because that method reads it back from JdcodeApp to build its request.
                        case 0:
                            ((JdcodeApp) getApplicationContext()).setValue("PhoneNumber", mPhone_number);
                            initgetShuju();
                            break;

                        // Code 202 shows a popup with log false, so confirming leaves the user on
                        // this screen to request a new code.
                        case 202:
                            showPopuWindow(RegisterActivity.this, "提示",
                                    "验证码有误或已过期，重新获取验证码", false);
                            break;

                        // Code 213 passes log true, so confirming the popup opens LoginActivity
                        // and finishes this screen.
                        case 213:
                            showPopuWindow(RegisterActivity.this, "提示",
                                    "手机号已被注册\n请直接登录", true);
                            break;

                        default:
                            showPopuWindow(RegisterActivity.this, "提示",
                                    getResources().getString(R.string.network_error), false);
                            break;
                    }

                    break;
                case JsonCmd.RESP_ERR:
                    getTostShow(RegisterActivity.this,
                            (String) msg.obj);
                    break;

                default:
                    break;
            }
            return false;
        }

    });
    /**
     * Receives the guardian list for the newly registered number and picks the next screen from
     * it.
     */
    private Handler getguardListHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            CommonDialog.hideProgressDialog();
            switch (msg.what) {
                case JsonCmd.RESP_OK:
                    ResGuardianListBean res = (ResGuardianListBean) msg.obj;

                    switch (res.getErrorCode()) {
                        case 0:
                            ((JdcodeApp) getApplicationContext()).setValue("PhoneNumber", mPhone_number);
                            // A non-empty guardian list leads to MainActivity and an empty one to
                            // SetQuestionActivity; both receive the phone number under the
                            // "register" extra.
                            if (res != null && res.getGuardians().size() != 0) {
                                Intent intent = new Intent(RegisterActivity.this,
                                        MainActivity.class);
                                intent.putExtra("register", mPhone_number);

                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(RegisterActivity.this,
                                        SetQuestionActivity.class);
                                intent.putExtra("register", mPhone_number);
                                startActivity(intent);
                            }

                            // The screen is finished and also removed from ActivityQueueManager,
                            // matching the push in onCreate.
                            RegisterActivity.this.finish();
                            ActivityQueueManager
                                    .getInstance().popActivity(RegisterActivity.this);
                            break;

                        default:
                            getTostShow(RegisterActivity.this, getResources().getString(R.string.network_error));
                            break;
                    }
                    break;
                case JsonCmd.RESP_ERR:
                    getTostShow(RegisterActivity.this,
                            (String) msg.obj
                                    );

                    break;

                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_act);
        // Registers this screen with ActivityQueueManager; the back button, the back key and a
        // successful guardian lookup each pop it again.
        ActivityQueueManager.getInstance().pushActivity(this);
        initView();
    }

    /**
     * Looks up and wires every view. The view ll_bind_activity is the anchor every popup in this
     * class is shown against.
     */
    private void initView() {

        findViewById(R.id.btn_allview_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_allview_name))
                .setText(R.string.register_title);
        ((TextView) findViewById(R.id.new_password)).setText("设置密码");

        mEt_phone_number = (EditText) findViewById(R.id.et_phone_number);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.login_tv).setOnClickListener(this);
        mVerify_code_btn = (Button) findViewById(R.id.verify_code_btn);
        mVerify_code_btn.setOnClickListener(this);
        mEt_verification_code = (EditText) findViewById(R.id.et_verification_code);
        mPassword_one = (EditText) findViewById(R.id.et_user_pwss);
        mAgain_password = (EditText) findViewById(R.id.et_again_pwss);
        agreement_text_yes = (CheckBox) findViewById(R.id.agreement_text_yes);
        agreement_text_yes.setOnCheckedChangeListener(this);
        findViewById(R.id.agreement_text).setOnClickListener(this);

    }

    /**
     * Dispatches taps by view id: request code, back, register, go to login, or open the
     * agreement.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.verify_code_btn: // 获取验证码
                // Without a connection no code is requested and no countdown starts; only a
                // one-button notice is shown.
                if (CheckNetworkUtils.isNetworkConnected(this) == false) {
                    if (popupWindowAllTrue == null) {
                        popupWindowAllTrue = new PopupWindowAllTrue(this);
                    }
                    popupWindowAllTrue.setMessage(getResources().getString(
                            R.string.no_network_connection));
                    popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                    popupWindowAllTrue.setPositiveButton("确定",
                            new PopupWindowAllTrue.PopupWindowListener() {
                                @Override
                                public void onClick() {
                                    RegisterActivity.this.onResume();
                                    popupWindowAllTrue.dismiss();
                                }
                            });
                    popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity),
                            Gravity.CENTER, 0, 0);
                } else {
                    // 验证手机号
                    onGetVerifyCode();
                }
                break;
            // Back returns to LoginActivity and leaves the activity queue before finishing.
            case R.id.btn_allview_back:
                Intent intent = new Intent(RegisterActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                ActivityQueueManager
                        .getInstance().popActivity(RegisterActivity.this);
                finish();
                break;
            // The checks run in a fixed order and the first failure shows a popup and stops:
            // agreement, empty phone, empty code, empty password, weak password, expired
            // countdown, mismatched passwords, then a changed phone number. For example, with
            // "abc12" in both fields the length check fails first, and the mismatch check is never
            // reached.
            case R.id.btn_register: // 注册
                mPhone_number = mEt_phone_number.getText().toString();
                mPassword_one_str = mPassword_one.getText().toString();
                mAgain_password_str = mAgain_password.getText().toString();
                mVerifyCode = mEt_verification_code.getText().toString();
                // A fresh popup is created for each tap, so the confirm listeners below dismiss
                // this one.
                popupWindowAllTrue = new PopupWindowAllTrue(this);

                // The agreement case uses the titled PopupWindowAll; it has no return, but ending
                // the else-if chain has the same effect and reaches the break.
                if (mCheckNum == 1) {
                    showPopuWindow(RegisterActivity.this, "提示", "请阅读服务协议",
                            false);

                } else if (mPhone_number.equals("") || mPhone_number == null) {
                    popupWindowAllTrue.setMessage("请输入手机号码");
                    popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                    popupWindowAllTrue.setPositiveButton("确定",
                            new PopupWindowAllTrue.PopupWindowListener() {
                                @Override
                                public void onClick() {
                                    popupWindowAllTrue.dismiss();
                                }
                            });
                    popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity),
                            Gravity.CENTER, 0, 0);
                    return;
                } else if (mVerifyCode.equals("") || mVerifyCode == null) {
                    popupWindowAllTrue.setMessage("请输入验证码");
                    popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                    popupWindowAllTrue.setPositiveButton("确定",
                            new PopupWindowAllTrue.PopupWindowListener() {
                                @Override
                                public void onClick() {
                                    popupWindowAllTrue.dismiss();
                                }
                            });
                    popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity),
                            Gravity.CENTER, 0, 0);
                    return;

                } else if (mPassword_one_str.equals("")
                        || mPassword_one_str == null
                        || mAgain_password_str.equals("")) {
                    popupWindowAllTrue.setMessage("请设置密码");
                    popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                    popupWindowAllTrue.setPositiveButton("确定",
                            new PopupWindowAllTrue.PopupWindowListener() {
                                @Override
                                public void onClick() {
                                    popupWindowAllTrue.dismiss();
                                }
                            });
                    popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity),
                            Gravity.CENTER, 0, 0);
                    return;
                } else if (UtilsTool.fouNumber(mPassword_one_str) == true
                        || (mPassword_one_str.length() < 6)) {
                    popupWindowAllTrue
                            .setMessage("密码过于简单,请输入不低于六位的非纯数字密码");
                    popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                    popupWindowAllTrue.setPositiveButton("确定",
                            new PopupWindowAllTrue.PopupWindowListener() {
                                @Override
                                public void onClick() {
                                    popupWindowAllTrue.dismiss();

                                }
                            });
                    popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity),
                            Gravity.CENTER, 0, 0);

                    return;
                } else if (!mTimerOn) {
                    popupWindowAllTrue.setMessage("验证码有误或已过期，重新获取验证码");
                    popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                    popupWindowAllTrue.setPositiveButton("确定",
                            new PopupWindowAllTrue.PopupWindowListener() {
                                @Override
                                public void onClick() {
                                    popupWindowAllTrue.dismiss();
                                }
                            });
                    popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity),
                            Gravity.CENTER, 0, 0);
                    return;
                } else if (!mPassword_one_str.equals(mAgain_password_str)) {
                    popupWindowAllTrue.setMessage("两次输入的密码不一致,请重新输入");
                    popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                    popupWindowAllTrue.setPositiveButton("确定",
                            new PopupWindowAllTrue.PopupWindowListener() {
                                @Override
                                public void onClick() {
                                    popupWindowAllTrue.dismiss();
                                    mPassword_one.setText("");
                                    mAgain_password.setText("");
                                }
                            });
                    popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity),
                            Gravity.CENTER, 0, 0);
                    return;
                } else if (!mPhoneStart.equals(mEt_phone_number.getText()
                        .toString())) {
                    popupWindowAllTrue.setMessage("手机号码有误");
                    popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
                    popupWindowAllTrue.setPositiveButton("确定",
                            new PopupWindowAllTrue.PopupWindowListener() {
                                @Override
                                public void onClick() {
                                    popupWindowAllTrue.dismiss();
                                }
                            });
                    popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity),
                            Gravity.CENTER, 0, 0);
                    return;
                } else {
                    // Reaches this point only after every check passes; the second password field
                    // is sent, which equals the first at this point.
                    RegisterBean registerBean = new RegisterBean();
                    registerBean.setPhone(mPhone_number);
                    registerBean.setPassword(mAgain_password_str);
                    registerBean.setVerify_code(mVerifyCode);
                    // The whole bean is Base64-encoded by CommonBase64 and passed to JsonCmd as
                    // its url argument; the reply arrives in registerHandler.
                    String url = CommonBase64.getBase64String(registerBean);
                    CommonDialog.showProgressDialog(
                            RegisterActivity.this,
                            getResources().getString(R.string.loading));
                    JsonCmd.cmdRegisterAct(
                            RegisterActivity.this, registerHandler, url);

                }
                break;

            case R.id.login_tv:
                Intent intentl = new Intent(RegisterActivity.this,
                        LoginActivity.class);
                startActivity(intentl);
                finish();
                break;

            // Opens the agreement screen on top of this one without finishing it, so the form
            // keeps its input.
            case R.id.agreement_text:
                Intent intenta = new Intent(RegisterActivity.this,
                        AgreementActivity.class);
                startActivity(intenta);

                break;
            default:
                break;
        }
    }

    /**
     * Validates and trims the number, then starts the countdown and sends the code request. An
     * invalid number only shows a toast: no timer starts and mPhoneStart keeps its old value.
     */
    private void onGetVerifyCode() {
        mVerifyCode = null;
        mPhone_number = mEt_phone_number.getText().toString().trim();
        if (!RegexValidatorUtils.IsHandset(mPhone_number)) {
            CommonDialog.showToast(this,
                    getResources().getString(R.string.error_phone_number));
        } else {
            // Remembered so a register tap can confirm that the code belongs to the number still
            // in the field.
            mPhoneStart = mPhone_number;
            // The phone field stays editable; a change made now is caught by the mPhoneStart
            // comparison on submit.
            mEt_phone_number.setEnabled(true);
            mVerify_code_btn.setEnabled(false);
            // The countdown and flag start before the request is sent, so they run even if the
            // request fails, until a getTostShow confirm resets them.
            timer.start();
            mTimerOn = true;

            VerificationCodeBean verificationCodeBean = new VerificationCodeBean();
            verificationCodeBean.setPhone(mPhone_number);
            String url = CommonBase64.getBase64String(verificationCodeBean);
            CommonDialog.showProgressDialog(
                    RegisterActivity.this,
                    getResources().getString(R.string.loading));
            JsonCmd.cmdPhoneVerify(
                    RegisterActivity.this, mHandler, url);
        }

    }

    /**
     * 弹出提示框，确认后重置验证码状态
     */
    private void getTostShow(Context context, String msg) {
        // Used for every non-popup error in all three handlers. Its confirm button cancels the
        // countdown, clears the flag and the code field, and restores the code button, so any such
        // error forces a new code request.
        final PopupWindowAllTrue popupWindowAllTrue = new PopupWindowAllTrue(
                context);
        popupWindowAllTrue.setNegativeButtonVisibility(View.GONE);
        popupWindowAllTrue.setMessage(msg);
        popupWindowAllTrue.setPositiveButton("确定",
                new PopupWindowAllTrue.PopupWindowListener() {
                    @Override
                    public void onClick() {
                        timer.cancel();
                        mTimerOn = false;
                        mEt_verification_code.setText("");
                        mEt_verification_code.setEnabled(true);
                        mVerify_code_btn.setText(getResources().getString(
                                R.string.get_verify_code));
                        mVerify_code_btn.setEnabled(true);
                        popupWindowAllTrue.dismiss();
                    }
                });
        // Unlike the other popups this one is anchored at the bottom, centred horizontally.
        popupWindowAllTrue.showAtLocation(findViewById(R.id.ll_bind_activity),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The back key returns to LoginActivity and leaves the activity queue; every other key goes to
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intentTuren = new Intent(RegisterActivity.this,
                        LoginActivity.class);
                RegisterActivity.this.startActivity(intentTuren);
                RegisterActivity.this.finish();
                ActivityQueueManager
                        .getInstance().popActivity(this);
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two presses within 2 seconds exit the process: the first sets the static flag and schedules
     * a Timer that clears it after 2000 ms, and the second finishes and calls System.exit(0).
     */
    private void exitBy2Click() {
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread; it only resets the flag and touches
                    // no views.
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            finish();
            System.exit(0);
        }
    }

    /**
     * Builds the guardian-list request from the number that registerHandler stored in JdcodeApp
     * just before, and sends it with getguardListHandler as the reply target.
     */
    private void initgetShuju() {
        GuardianListBean guardianListBean = new GuardianListBean();
        guardianListBean.setPhone(((JdcodeApp) getApplicationContext()).getValue("PhoneNumber"));
        String url = CommonBase64.getBase64String(guardianListBean);
        CommonDialog.showProgressDialog(this,
                getResources().getString(R.string.loading));
        JsonCmd.getGuardList(RegisterActivity.this,
                getguardListHandler, url);

    }

    /**
     * Keeps mCheckNum and the checkbox label in step with the box: checked shows "已阅读" and allows
     * registration; unchecked shows "未阅读" and blocks it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked == true) {
            mCheckNum = 0;
            agreement_text_yes.setText("已阅读");
        } else {
            mCheckNum = 1;
            agreement_text_yes.setText("未阅读");

        }
    }

    /*
     * <pre> 自定义弹出框 </pre>
     */
    private void showPopuWindow(Context context, String titleStr, String msgStr,
                                final boolean log) {
        // 构建一个popupwindow的布局
        final PopupWindowAll popupWnd = new PopupWindowAll(context);
        // When log is true, confirming opens LoginActivity and finishes this screen; when it is
        // false, the listener itself does nothing.
        popupWnd.setTitle(titleStr);
        popupWnd.setMessage(msgStr);
        popupWnd.setPositiveButton("确定", new PopupWindowAll.PopupWindowListener() {
            @Override
            public void onClick() {
                if (log) {
                    Intent intent = new Intent(RegisterActivity.this,
                            LoginActivity.class);
                    RegisterActivity.this.startActivity(intent);
                    RegisterActivity.this.finish();
                }

            }
        });
        // The context is cast to Activity to find the anchor view, so callers must pass an
        // Activity whose layout contains ll_bind_activity.
        popupWnd.showAtLocation(
                ((Activity) context).findViewById(R.id.ll_bind_activity),
                Gravity.CENTER, 0, 0);

    }
}
