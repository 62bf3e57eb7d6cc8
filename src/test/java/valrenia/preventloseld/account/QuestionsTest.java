/*
 * Tests changing the security questions of the logged-in account (setUp logs in PHONE): by
 * answering the old questions, by proving the phone with an SMS code, or directly when none are
 * set. Each path ends in chooseNew. chooseNew fills QuestionSetActivity, saves, and checks the
 * exact JSON the server stored.
 */
package valrenia.preventloseld.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static valrenia.preventloseld.AppTestSupport.*;
import static valrenia.preventloseld.account.Steps.*;

import android.widget.RadioGroup;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.register.QuestionFindPhoneActivity;
import valrenia.preventloseld.register.QuestionFindSetQuActivity;
import valrenia.preventloseld.register.QuestionSetActivity;

/** Change the security questions from settings, by the old answers or by SMS (job 7). */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    @Before
    public void setUp() {
        startPhone();
        loggedIn(PHONE, "abc123");
    }

    /** Picks questions 4, 2, 3 with new answers and saves them. */
    private static void chooseNew(QuestionSetActivity set) {
        answered();
        ((Spinner) set.findViewById(R.id.question_one)).setSelection(1);
        idleFor(50);
        type(set, R.id.et_question_one, "成都");
        type(set, R.id.et_question_two, "李强");
        type(set, R.id.et_question_three, "刘丽");
        click(set, R.id.btn_done);
        answered();
        assertEquals("设置成功", latestToast());
        assertTrue(set.isFinishing());
        assertEquals("[{\"problem_id\":4,\"answer\":\"成都\"},{\"problem_id\":2,\"answer\":\"李强\"},"
                + "{\"problem_id\":3,\"answer\":\"刘丽\"}]", Store.account(PHONE).getString("questions"));
    }

    @Test
    public void changeByTheOldAnswers() {
        Store.account(PHONE).put("questions", JSON.parseArray(PasswordTest.QUESTIONS));
        MainActivity main = start(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.main_rg_new)).check(R.id.radio_new_btn3);
        idleFor(100);
        click(main, R.id.question_set_tv);
        QuestionFindSetQuActivity old = startNext(QuestionFindSetQuActivity.class);
        answered();
        // The first stored question, problem 1, is shown as the mother's name question.
        assertEquals("您母亲的姓名是？", text(old, R.id.question_one));
        type(old, R.id.et_question_one, "王芳");
        type(old, R.id.et_question_two, "李强");
        // A wrong third answer shows a toast and keeps the screen open, so only that field is
        // retyped before resubmitting.
        type(old, R.id.et_question_three, "王老师");
        click(old, R.id.btn_done);
        answered();
        assertEquals("答案错误!", latestToast());
        assertFalse(old.isFinishing());
        type(old, R.id.et_question_three, "张老师");
        click(old, R.id.btn_done);
        answered();
        chooseNew(startNext(QuestionSetActivity.class));
    }

    @Test
    public void changeAfterProvingThePhoneBySms() {
        Store.account(PHONE).put("questions", JSON.parseArray(PasswordTest.QUESTIONS));
        QuestionFindSetQuActivity old = start(QuestionFindSetQuActivity.class);
        answered();
        // The longin button leads to the SMS check. The phone is filled in from the account and
        // cannot be edited.
        click(old, R.id.longin);
        QuestionFindPhoneActivity sms = startNext(QuestionFindPhoneActivity.class);
        assertEquals(PHONE, text(sms, R.id.et_phone_number));
        assertFalse(sms.findViewById(R.id.et_phone_number).isEnabled());
        smsCode(sms, PHONE);
        String code = text(sms, R.id.et_verification_code);
        // The wrong code always differs from the real one: if the real code is "000000", "000001"
        // is typed, otherwise "000000".
        type(sms, R.id.et_verification_code, code.equals("000000") ? "000001" : "000000");
        click(sms, R.id.btn_register);
        answered();
        assertEquals("验证码有误或已过期，请重新获取验证码", latestToast());
        type(sms, R.id.et_verification_code, code);
        click(sms, R.id.btn_register);
        answered();
        chooseNew(startNext(QuestionSetActivity.class));
    }

    @Test
    public void withNoQuestionsYetGoStraightToChoosing() {
        // The account in this test has no questions, so the screen offers to go straight to
        // choosing them.
        start(QuestionFindSetQuActivity.class);
        answered();
        assertEquals("您还没有设置密保问题,直接去设置密保？", popupMessage());
        tapPopupOk();
        chooseNew(startNext(QuestionSetActivity.class));
    }
}
