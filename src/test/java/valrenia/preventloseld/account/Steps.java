package valrenia.preventloseld.account;

import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;

import stubserver.Store;
import valrenia.preventloseld.R;

/** What the account tests share: their phone number, the SMS code. */
final class Steps {
    static final String PHONE = "13800138000";

    private Steps() {
    }

    /** Taps "get code", waits for the SMS, types the code it brought. */
    static void smsCode(Activity a, String phone) {
        // answered() waits for the send, after which Store.smsCodes holds the code the stub server
        // issued for that phone.
        click(a, R.id.verify_code_btn);
        answered();
        type(a, R.id.et_verification_code, Store.smsCodes.get(phone));
    }
}
