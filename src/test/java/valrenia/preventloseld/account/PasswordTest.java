/*
 * Tests the two ways to reset a forgotten password, changing the password from settings, and the
 * checks the stub server makes on its own. forgot opens the login screen's popup and presses one
 * of its two buttons: btn_local_video leads to the SMS screen and btn_photograph to the questions
 * flow. newPassword types a password twice and submits it. logsIn uses the login screen a flow
 * left behind and reports whether it led on to the main screen. Each reset is checked twice: in
 * Store's account record, then by logging in with the new password.
 */
package valrenia.preventloseld.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static valrenia.preventloseld.AppTestSupport.*;
import static valrenia.preventloseld.account.Steps.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.register.FindingPasswordActivity;
import valrenia.preventloseld.register.LoginActivity;
import valrenia.preventloseld.register.ModificationPwdActivity;
import valrenia.preventloseld.register.QuestionFindPwdActivity;
import valrenia.preventloseld.register.QuestionPhoneActivity;
import valrenia.preventloseld.register.QuestionPwdActivity;
import valrenia.preventloseld.register.SetNewPwdActivity;

/** Forgot password by SMS or by the security questions, change it from settings (jobs 4, 5, 8). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * Answers to problems 1, 2 and 5, in the same JSON form the app saves. Tests put it on the
     * account in Store, and QuestionsTest reuses it.
     */
    static final String QUESTIONS = "[{\"problem_id\":1,\"answer\":\"王芳\"},{\"problem_id\":2,\"answer\":\"李强\"},"
            + "{\"problem_id\":5,\"answer\":\"张老师\"}]";

    @Before
    public void setUp() {
        startPhone();
    }

    /** "Forgot password" on the login screen, then one of its two ways. */
    private static void forgot(int way) {
        click(start(LoginActivity.class), R.id.forget_pwss_tv);
        // The choice is made in the popup the login screen shows, found with latestPopup, not in
        // an activity.
        click(latestPopup().getContentView().findViewById(way));
    }

    /** Logs in on the login screen shown last; true when it went on to the main screen. */
    private static boolean logsIn(String password) {
        // Relies on the previous step having started LoginActivity. startNext fails otherwise.
        LoginActivity login = startNext(LoginActivity.class);
        type(login, R.id.et_phone_number, PHONE);
        type(login, R.id.et_user_pwss, password);
        click(login, R.id.btn_login);
        answered();
        return login.isFinishing();
    }

    private static void newPassword(Activity a, String password) {
        type(a, R.id.et_user_pwss, password);
        type(a, R.id.et_again_pwss, password);
        // btn_register submits the new password on both FindingPasswordActivity and
        // ModificationPwdActivity.
        click(a, R.id.btn_register);
        answered();
    }

    @Test
    public void forgotPasswordBySmsThenLogInWithTheNewOne() {
        account(PHONE, "abc123");
        forgot(R.id.btn_local_video);
        FindingPasswordActivity find = startNext(FindingPasswordActivity.class);
        type(find, R.id.et_phone_number, PHONE);
        smsCode(find, PHONE);
        newPassword(find, "new456");
        // The SMS reset finishes its screen and changes the password stored by the server.
        assertTrue(find.isFinishing());
        assertEquals("new456", Store.account(PHONE).getString("password"));
        assertTrue(logsIn("new456"));
    }

    @Test
    public void anUnknownPhoneIsToldSoAndCanBeCorrected() {
        account(PHONE, "abc123");
        forgot(R.id.btn_local_video);
        FindingPasswordActivity find = startNext(FindingPasswordActivity.class);
        // An unknown phone gets a code but is refused at submit. After OK the screen stays, so the
        // phone can be retyped.
        type(find, R.id.et_phone_number, "13900139000");
        smsCode(find, "13900139000");
        newPassword(find, "new456");
        assertEquals("用户名不存在!", popupMessage());
        tapPopupOk();

        type(find, R.id.et_phone_number, PHONE);
        smsCode(find, PHONE);
        // After a second smsCode, the code field must still accept input for the new code.
        assertTrue(find.findViewById(R.id.et_verification_code).isEnabled()); // the user can type the new code
        newPassword(find, "new456");
        assertEquals("new456", Store.account(PHONE).getString("password"));
    }

    /** From the login screen's "by security questions" to the screen with the user's three questions. */
    private static QuestionFindPwdActivity questions() {
        forgot(R.id.btn_photograph);
        QuestionPwdActivity phone = startNext(QuestionPwdActivity.class);
        type(phone, R.id.et_phone_number, PHONE);
        click(phone, R.id.btn_done);
        QuestionFindPwdActivity find = startNext(QuestionFindPwdActivity.class);
        // QuestionFindPwdActivity loads the user's questions when it starts, so the test waits
        // with answered() before reading them.
        answered();
        return find;
    }

    @Test
    public void forgotPasswordByTheQuestionsThenLogInWithTheNewOne() {
        account(PHONE, "abc123").put("questions", JSON.parseArray(QUESTIONS));
        QuestionFindPwdActivity find = questions();
        // The third stored question is problem 5, shown as the primary-school teacher question.
        assertEquals("您小学班主任的名字是？", text(find, R.id.question_three));
        type(find, R.id.et_question_one, "王芳");
        type(find, R.id.et_question_two, "李强");
        type(find, R.id.et_question_three, "张老师");
        click(find, R.id.btn_done);
        answered();
        SetNewPwdActivity set = startNext(SetNewPwdActivity.class);
        type(set, R.id.et_pwd_one, "new456");
        type(set, R.id.et_pwd_two, "new456");
        click(set, R.id.btn_done);
        answered();
        assertEquals("new456", Store.account(PHONE).getString("password"));
        assertTrue(logsIn("new456"));
    }

    @Test
    public void aWrongAnswerIsToldAndNoQuestionsLeadToTheSmsWay() {
        account(PHONE, "abc123").put("questions", JSON.parseArray(QUESTIONS));
        QuestionFindPwdActivity find = questions();
        type(find, R.id.et_question_one, "王芳");
        type(find, R.id.et_question_two, "李强");
        // Only the third answer is wrong. The screen shows message_no and stays open.
        type(find, R.id.et_question_three, "张老帅");
        click(find, R.id.btn_done);
        answered();
        assertEquals(View.VISIBLE, find.findViewById(R.id.message_no).getVisibility());
        assertFalse(find.isFinishing());

        // With the questions removed, the same path ends in a popup, and its OK button leads to
        // the SMS screen instead.
        Store.account(PHONE).remove("questions");
        questions();
        assertEquals("您没有设置密保问题,可以通过手机短信找回密码!", popupMessage());
        tapPopupOk();
        startNext(FindingPasswordActivity.class);
    }

    @Test
    public void changePasswordFromSettingsLogsOutThenLogInWithTheNewOne() {
        loggedIn(PHONE, "abc123");
        MainActivity main = start(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.main_rg_new)).check(R.id.radio_new_btn3);
        idleFor(100);
        click(main, R.id.modification_tv);
        ModificationPwdActivity mod = startNext(ModificationPwdActivity.class);
        // The phone is filled in from the logged-in account. After the code is requested, the
        // phone field is disabled.
        assertEquals(PHONE, text(mod, R.id.et_phone_number));
        smsCode(mod, PHONE);
        assertFalse(mod.findViewById(R.id.et_phone_number).isEnabled());
        // Reusing the old password is refused with a popup. The new one then finishes the main
        // screen as well, which logs the user out.
        newPassword(mod, "abc123");
        assertEquals("新密码与旧密码不能一样", popupMessage());
        tapPopupOk();
        newPassword(mod, "new456");
        assertTrue(main.isFinishing());
        assertEquals("new456", Store.account(PHONE).getString("password"));
        assertTrue(logsIn("new456"));
    }

    @Test
    public void theServerKeepsTheSmsCodeAndTheAnswersAndChecksThemItself() throws Exception {
        account(PHONE, "abc123").put("questions", JSON.parseArray(QUESTIONS));
        // The server never returns the SMS code or the stored answers. Without a verified code it
        // refuses password changes, question changes and registration with errorCode 202, and the
        // store stays unchanged.
        assertNull(api("method", "send_sms_code", "phone", PHONE).get("verify_code"));
        assertNull(api("method", "get_user_questions", "phone", PHONE).getJSONArray("problems").getJSONObject(0).get("answer"));
        assertEquals(202, api("method", "modify_password", "phone", PHONE, "password", "new456").getIntValue("errorCode"));
        assertEquals(202, api("method", "set_user_questions", "phone", PHONE, "problems", JSON.parseArray(QUESTIONS))
                .getIntValue("errorCode"));
        assertEquals(202, api("method", "register", "phone", "13900139000", "password", "new456").getIntValue("errorCode"));
        assertEquals("abc123", Store.account(PHONE).getString("password"));
        assertNull(Store.account("13900139000"));
    }

    @Test
    public void aNewPasswordTheServerRefusesIsToldAndTheOtherPhoneScreenGoesOn() {
        account(PHONE, "abc123").put("questions", JSON.parseArray(QUESTIONS));
        // SetNewPwdActivity is opened directly with a phone extra, skipping the question answers,
        // so the server refuses the change. The app shows its generic network message and the
        // password stays the same.
        SetNewPwdActivity set = start(SetNewPwdActivity.class,
                new Intent(app(), SetNewPwdActivity.class).putExtra("phone", PHONE));
        type(set, R.id.et_pwd_one, "new456");
        type(set, R.id.et_pwd_two, "new456");
        click(set, R.id.btn_done);
        answered();
        assertEquals("网络异常，请重试", popupMessage());
        assertEquals("abc123", Store.account(PHONE).getString("password"));

        // QuestionPhoneActivity hands the typed phone on as the "phone" extra of
        // QuestionFindPwdActivity.
        QuestionPhoneActivity phone = start(QuestionPhoneActivity.class);
        type(phone, R.id.et_phone_number, PHONE);
        click(phone, R.id.btn_done);
        assertEquals(PHONE, startedIntent(QuestionFindPwdActivity.class).getStringExtra("phone"));
    }
}
