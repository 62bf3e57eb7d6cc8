/*
 * Runs the login screen. The user enters a phone number and password, both are checked for being
 * non-empty, and the pair is sent through JsonCmd.cmdOnLogin. The reply comes back to a Handler on
 * the thread that created it. If the reply has error code 0, the credentials are stored in
 * JdcodeApp values and MainActivity opens. The remember checkbox decides whether the password is
 * kept under "SalesPwd", which the "log" extra later uses to prefill the form. The help, register
 * and password-recovery paths each start another screen and finish this one.
 */
package valrenia.preventloseld.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import valrenia.preventloseld.BaseMainActivity;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.CommonBase64;
import valrenia.preventloseld.common.CommonDialog;
import valrenia.preventloseld.jsonhttp.JsonCmd;
import valrenia.preventloseld.resbean.ResAllBean;
import valrenia.preventloseld.userbean.LoginBean;
import valrenia.preventloseld.utils.ActivityQueueManager;
import valrenia.preventloseld.utils.PopupWindowAllTrue;
import valrenia.preventloseld.utils.PopupWindowAllTrue.PopupWindowListener;
import valrenia.preventloseld.utils.SelectResPopupWindowLogin;

/**
 * 登录界面
 */

public class LoginActivity extends BaseMainActivity implements OnClickListener, OnCheckedChangeListener {

    private EditText mPhoneNumber; // 手机号码
    private EditText mUserpwss; // 密码
    private Button mBtnLogin;
    /**
     * Filled only when the login button is tapped. The success branch of onLoginHandler stores
     * these later, so they hold whatever was last submitted from the form.
     */
    private String mPhoneNumbers; // 获取手机
    private String mUserPwd; // 获取密码
    private CheckBox radioButton;
    /**
     * Mirrors the remember checkbox. On success it decides whether "SalesPwd" gets the password or
     * an empty string.
     */
    private boolean mIsChecked;
    /**
     * Read from the "log" intent extra and false when the extra is absent. When true, the form is
     * prefilled from stored values.
     */
    private boolean log;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_act);
        log = getIntent().getBooleanExtra("log", false);

        // Runs before addActivity(this), so this screen is registered only after the queue has
        // been asked to finish its activities.
        ActivityQueueManager.getInstance().finishAllActivity();
        addActivity(this);
        initView();
        // The checkbox listener is already attached by initView. Setting mIsChecked directly still
        // keeps it true if the box was already checked and no change event fires.
        if (log) {
            mPhoneNumber.setText(((JdcodeApp) getApplicationContext()).getValue("PhoneNumber"));
            mUserpwss.setText(((JdcodeApp) getApplicationContext()).getValue("SalesPwd"));
            radioButton.setChecked(true);
            mIsChecked = true;
        }
    }

    private void initView() {
        mPhoneNumber = (EditText) findViewById(R.id.et_phone_number); // 手机号码
        mUserpwss = (EditText) findViewById(R.id.et_user_pwss); // 用户密码
        mBtnLogin = (Button) findViewById(R.id.btn_login); // 登录
        mBtnLogin.setOnClickListener(this); // 登录
        // The shared title bar's back button is hidden, so the hardware back key in onKeyDown is
        // the only way out.
        findViewById(R.id.btn_allview_back).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_allview_name)).setText(R.string.login_title);
        ((TextView) findViewById(R.id.forget_pwss_tv)).setOnClickListener(this);
        TextView question_iamge_tv = (TextView) findViewById(R.id.question_iamge_tv);
        // Html.fromHtml is used only to underline the help label.
        question_iamge_tv.setText(Html.fromHtml("<u>操作说明</u>"));
        question_iamge_tv.setOnClickListener(this);
        radioButton = (CheckBox) findViewById(R.id.remember_pwss_tv);
        radioButton.setOnCheckedChangeListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login: // 登录
                // The phone is validated before the password, so at most one toast appears per
                // tap. Whitespace-only input such as " " passes both checks.
                mPhoneNumbers = mPhoneNumber.getText().toString();
                mUserPwd = mUserpwss.getText().toString();

                if (mPhoneNumbers == null || mPhoneNumbers.equals("")) {
                    Toast.makeText(this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
                } else {
                    if (mUserPwd == null || mUserPwd.equals("")) {
                        Toast.makeText(this, "请输入登录密码！", Toast.LENGTH_SHORT).show();
                    } else {
                        onLogin();
                    }
                }
                break;
            case R.id.question_iamge_tv: // 操作说明
                // Starting the next screen and then calling finish removes this login screen from
                // the task. The register branch below does the same.
                Intent intent = new Intent(this, QuestionImageActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.forget_pwss_tv: // 忘记密码
                // A new popup is built on every tap and kept in a field, so resTypeItemsOnClick
                // can dismiss the one currently shown.
                mSelectPopupWindowv = new SelectResPopupWindowLogin(this, resTypeItemsOnClick);
                mSelectPopupWindowv.showAtLocation(findViewById(R.id.ll_bind_activity), Gravity.CENTER, 0, 0);
                break;

            case R.id.btn_register:
                Intent intent2 = new Intent(this, RegisterActivity.class);
                startActivity(intent2);
                finish();

                break;
            default:
                break;
        }
    }

    private SelectResPopupWindowLogin mSelectPopupWindowv;
    /**
     * Dismisses the popup before routing. btn_photograph opens QuestionPwdActivity and
     * btn_local_video opens FindingPasswordActivity. Both then finish this screen, and any other
     * id only closes the popup.
     */
    private OnClickListener resTypeItemsOnClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mSelectPopupWindowv.dismiss();
            switch (v.getId()) {
                case R.id.btn_photograph:

                    Intent intent1 = new Intent(LoginActivity.this, QuestionPwdActivity.class);
                    startActivity(intent1);
                    finish();

                    break;
                case R.id.btn_local_video:
                    Intent intent2 = new Intent(LoginActivity.this, FindingPasswordActivity.class);
                    startActivity(intent2);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 上次保存 登录时 手机号码 和 密码
     */
    private void onLoginZhi() {
        // Resends the stored "PhoneNumber" and "SalesPwd" values directly instead of reading the
        // form. The form is updated only so the user sees what was sent.
        mPhoneNumber.setText(((JdcodeApp) getApplicationContext()).getValue("PhoneNumber"));
        mUserpwss.setText(((JdcodeApp) getApplicationContext()).getValue("SalesPwd"));
        LoginBean bean = new LoginBean();

        bean.setPhone(((JdcodeApp) getApplicationContext()).getValue("PhoneNumber"));
        bean.setPassword(((JdcodeApp) getApplicationContext()).getValue("SalesPwd"));

        String jsonStr = CommonBase64.getBase64String(bean);
        CommonDialog.showProgressDialog(this, getResources().getString(R.string.loading));

        JsonCmd.cmdOnLogin(this, onLoginHandler, jsonStr);
    }


    /**
     * 登录
     */
    private void onLogin() {
        LoginBean bean = new LoginBean();
        bean.setPhone(mPhoneNumbers);
        bean.setPassword(mUserPwd);
        // The bean is turned into a string by CommonBase64 and passed as the request payload.
        // onLoginHandler receives the result.
        String jsonStr = CommonBase64.getBase64String(bean);

        // The dialog is shown before the request. Every message reaching onLoginHandler hides it,
        // including errors.
        CommonDialog.showProgressDialog(this, getResources().getString(R.string.loading));
        JsonCmd.cmdOnLogin(this, onLoginHandler, jsonStr);


    }

    private Handler onLoginHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Hidden before the switch, so the dialog also closes for unexpected msg.what values
            // that no case handles.
            CommonDialog.hideProgressDialog();
            switch (msg.what) {
                case JsonCmd.RESP_OK: // 请求成功
                    ResAllBean res = (ResAllBean) msg.obj;
                    switch (res.getErrorCode()) {
                        // "PhoneNumber" and "SalesPwds" are always written. "SalesPwd" depends on
                        // the checkbox: with it unticked, an empty string is stored and a later
                        // "log" prefill leaves the password field blank.
                        case 0: // 登录成功
                            ((JdcodeApp) getApplicationContext()).setValue("PhoneNumber", mPhoneNumbers);
                            ((JdcodeApp) getApplicationContext()).setValue("SalesPwds", mUserPwd);

                            ((JdcodeApp) getApplicationContext()).setValue("SalesPwd", mIsChecked ? mUserPwd : "");

                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            // CLEAR_TOP with NEW_TASK starts MainActivity so it replaces existing
                            // instances above it instead of stacking a duplicate.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();

                            break;

                        // Only 211 and 212 show a message. Any other non-zero code falls to
                        // default and the user sees nothing besides the closed dialog.
                        case 211:
                            getTostShow(LoginActivity.this, "用户名不存在");
                            break;
                        case 212:
                            getTostShow(LoginActivity.this, "登录密码错误或者用户名不存在");
                            break;
                        default:
                            break;
                    }
                    break;
                case JsonCmd.RESP_ERR: // 请求失败
                    // For RESP_ERR the message object is expected to be the error text, not a
                    // ResAllBean.
                    String errstr = (String) msg.obj;
                    getTostShow(LoginActivity.this, errstr);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });


    /**
     * PopupWind Toast
     */
    private void getTostShow(Context context, String toast) {
        // The popup has only a confirm button that dismisses it. It is anchored bottom-center to
        // ll_bind_activity, which must exist in login_act.
        final PopupWindowAllTrue mPopupWindowQbArticleBack = new PopupWindowAllTrue(context);
        mPopupWindowQbArticleBack.setNegativeButtonVisibility(View.GONE);
        mPopupWindowQbArticleBack.setMessage(toast);
        mPopupWindowQbArticleBack.setPositiveButton("确定", new PopupWindowListener() {
            @Override
            public void onClick() {
                mPopupWindowQbArticleBack.dismiss();
            }
        });
        mPopupWindowQbArticleBack.showAtLocation(findViewById(R.id.ll_bind_activity),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            mIsChecked = true;
        } else {
            mIsChecked = false;
        }
    }

    /**
     * Starts at 0, so the first back press always takes the toast branch, because the current time
     * minus 0 exceeds 2000 ms.
     */
    private long exitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitApp();
                // Returning here skips super.onKeyDown, so the default back handling never
                // finishes the activity. Leaving happens only through exitApp.
                return false;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void exitApp(){
        // Example: a press at time t stores t and shows the toast. A second press at t+1500 ms
        // gives 1500 ≤ 2000 and calls AppExit. A second press at t+2500 ms instead resets exitTime
        // and shows the toast again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis();
            Toast.makeText(LoginActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        } else {
            ActivityQueueManager.getInstance().AppExit(LoginActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the queue, undoing the addActivity call in onCreate.
        ActivityQueueManager.getInstance().popActivity(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
