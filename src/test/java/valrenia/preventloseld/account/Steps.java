package valrenia.preventloseld.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;

/** What the account tests share: accounts the server holds, the app's stored values, its popups, the SMS code. */
final class Steps {
    static final String PHONE = "13800138000";

    private Steps() {
    }

    static JdcodeApp app() {
        return (JdcodeApp) RuntimeEnvironment.getApplication();
    }

    /** An account the server already holds (as register stores it). */
    static JSONObject account(String phone, String password) {
        JSONObject a = new JSONObject();
        a.put("phone", phone);
        a.put("password", password);
        Store.accounts.put(phone, a);
        return a;
    }

    /** Logged in, as LoginActivity leaves the app after a login without "remember". */
    static void loggedIn(String phone, String password) {
        account(phone, password);
        app().setValue("PhoneNumber", phone);
        app().setValue("SalesPwds", password);
    }

    /** Waits until the loading dialog is gone (the server answered). */
    static void answered() {
        assertTrue(answeredAll());
    }

    /** The message of the popup showing, or null. */
    static String popup() {
        PopupWindow p = latestPopup();
        return p == null || !p.isShowing() ? null
                : ((TextView) p.getContentView().findViewById(R.id.tv_msg)).getText().toString();
    }

    static void popupOk() {
        click(latestPopup().getContentView().findViewById(R.id.btn_positive));
    }

    /** Taps "get code", waits for the SMS, types the code it brought. */
    static void smsCode(Activity a, String phone) {
        click(a, R.id.verify_code_btn);
        answered();
        type(a, R.id.et_verification_code, Store.smsCodes.get(phone));
    }

    static <T extends Activity> T next(Class<T> c) {
        Activity a = startNext();
        assertEquals(c, a == null ? null : a.getClass());
        return c.cast(a);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
