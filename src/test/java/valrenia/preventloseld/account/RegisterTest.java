/*
 * Tests registration and the security questions of a new account. setUp only starts the server.
 * form goes from the login screen to the register form, types the phone, requests an SMS code and
 * types the password twice. Results are checked in Store's account record, in the app's stored
 * PhoneNumber, and in the intent each screen starts next.
 */
package valrenia.preventloseld.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;
import static valrenia.preventloseld.account.Steps.*;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.Store;
import valrenia.preventloseld.R;
import valrenia.preventloseld.guardian.GuardianMessageNewActivity;
import valrenia.preventloseld.register.AgreementActivity;
import valrenia.preventloseld.register.LoginActivity;
import valrenia.preventloseld.register.RegisterActivity;
import valrenia.preventloseld.register.SetQuestionActivity;

/** Register and the security questions of a new account (jobs 1, 6), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() {
        startServer();
    }

    /** From the login screen to a filled-in register form with a fresh SMS code. */
    private static RegisterActivity form(String phone, String password) {
        click(start(LoginActivity.class), R.id.btn_register);
        RegisterActivity reg = startNext(RegisterActivity.class);
        type(reg, R.id.et_phone_number, phone);
        smsCode(reg, phone);
        type(reg, R.id.et_user_pwss, password);
        type(reg, R.id.et_again_pwss, password);
        return reg;
    }

    @Test
    public void registerThenChooseThreeQuestionsThenTheGuardianForm() {
        RegisterActivity reg = form(PHONE, "abc123");
        // Requesting a code disables the button and shows a 60-second countdown. The last test
        // checks that the label comes back after 60 seconds.
        assertEquals("60s后重新获取", text(reg, R.id.verify_code_btn));
        assertFalse(reg.findViewById(R.id.verify_code_btn).isEnabled());
        click(reg, R.id.agreement_text);
        // The agreement link only starts AgreementActivity, checked by its intent, and the form
        // stays open.
        assertEquals(AgreementActivity.class.getName(), nextIntent().getComponent().getClassName());
        click(reg, R.id.btn_register);
        answered();
        // Registration finishes the form. It leaves the password with the server and the phone
        // stored in the app.
        assertTrue(idleUntil(reg::isFinishing));
        assertEquals("abc123", Store.account(PHONE).getString("password"));
        assertEquals(PHONE, app().getValue("PhoneNumber"));

        SetQuestionActivity set = startNext(SetQuestionActivity.class);
        answered();
        Spinner third = set.findViewById(R.id.question_three);
        // The third spinner starts on the spouse question. Selection 2 picks the primary-school
        // teacher question, which is saved as problem 5. The untouched first two spinners are
        // saved as 1 and 2.
        assertEquals("您配偶的姓名是？", third.getSelectedItem());
        third.setSelection(2);
        idleFor(50);
        assertEquals("您小学班主任的名字是？", third.getSelectedItem());
        type(set, R.id.et_question_one, "王芳");
        type(set, R.id.et_question_two, "李强");
        type(set, R.id.et_question_three, "张老师");
        click(set, R.id.btn_done);
        answered();
        assertTrue(set.isFinishing());
        assertEquals(GuardianMessageNewActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals("[{\"problem_id\":1,\"answer\":\"王芳\"},{\"problem_id\":2,\"answer\":\"李强\"},"
                + "{\"problem_id\":5,\"answer\":\"张老师\"}]", Store.account(PHONE).getString("questions"));
    }

    @Test
    public void skippingTheQuestionsAlsoGoesToTheGuardianForm() {
        account(PHONE, "abc123");
        SetQuestionActivity set = start(SetQuestionActivity.class,
                new Intent(app(), SetQuestionActivity.class).putExtra("register", PHONE));
        answered();
        click(set, R.id.btn_done_tiao);
        assertEquals("确定要放弃设置密保问题?", popupMessage());
        tapPopupOk();
        assertEquals(GuardianMessageNewActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertNull(Store.account(PHONE).get("questions"));
    }

    @Test
    public void aPhoneAlreadyRegisteredIsRefused() {
        account(PHONE, "abc123");
        RegisterActivity reg = form(PHONE, "xyz789");
        click(reg, R.id.btn_register);
        answered();
        // A phone already in Store is refused with a popup. OK leads to the login screen, and the
        // stored password is untouched.
        assertEquals("手机号已被注册\n请直接登录", popupMessage());
        tapPopupOk();
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals("abc123", Store.account(PHONE).getString("password"));
    }

    @Test
    public void onlyTheCodeJustSentAndNotYetExpiredRegisters() {
        RegisterActivity reg = form(PHONE, "abc123");
        String code = Store.smsCodes.get(PHONE);
        // Types a code that always differs from the one just sent: "000001" when the real code is
        // "000000", otherwise "000000".
        type(reg, R.id.et_verification_code, code.equals("000000") ? "000001" : "000000");
        click(reg, R.id.btn_register);
        answered();
        assertEquals("验证码有误或已过期，重新获取验证码", popupMessage());
        tapPopupOk();

        // Advances the main looper by 60 seconds. The button resets, and the sent code, even typed
        // correctly, is now refused, so no account is created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(reg, R.id.verify_code_btn));
        type(reg, R.id.et_verification_code, code);
        click(reg, R.id.btn_register);
        assertEquals("验证码有误或已过期，重新获取验证码", popupMessage());
        assertNull(Store.account(PHONE));
    }
}
