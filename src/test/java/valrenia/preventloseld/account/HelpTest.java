/*
 * Covers the first-run guide and the instructions screen. The first test runs the guide once,
 * checks that the FirstEnter flag is cleared, and starts the app again to see it go straight to
 * login. The second test opens the instructions from the login screen and from the settings tab.
 * In each case the back button returns to the screen that opened them.
 */
package valrenia.preventloseld.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static valrenia.preventloseld.AppTestSupport.*;
import static valrenia.preventloseld.account.Steps.*;

import android.view.View;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.WelcomeActivity;
import valrenia.preventloseld.register.LoginActivity;
import valrenia.preventloseld.register.NavigationActivity;
import valrenia.preventloseld.register.QuestionImageActivity;

/** The first-run guide and the instructions, from login and from settings (job 10). */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Before
    public void setUp() {
        startPhone();
    }

    @Test
    public void firstStartShowsTheGuideOnceThenTheLoginScreen() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        assertTrue(idleUntil(welcome::isFinishing));
        NavigationActivity guide = startNext(NavigationActivity.class);
        View pages = guide.findViewById(R.id.viewpager);
        for (int page = 1; page <= 3; page++) {
            // login_btn stays hidden on the first three pages. The check runs before each swipe,
            // and the click after the loop lands on the fourth page.
            assertFalse(guide.findViewById(R.id.login_btn).isShown());
            swipeLeft(pages);
        }
        click(guide, R.id.login_btn);
        startNext(LoginActivity.class);
        // Leaving the guide stores FirstEnter as false, and the welcome screen reads that flag on
        // the next start.
        assertFalse(app().getGuidBoolean("FirstEnter"));

        WelcomeActivity again = start(WelcomeActivity.class);
        assertTrue(idleUntil(again::isFinishing));
        // The second start skips the guide and opens the login screen.
        startNext(LoginActivity.class);
    }

    @Test
    public void instructionsGoBackToWhereTheyWereOpened() {
        click(start(LoginActivity.class), R.id.question_iamge_tv);
        QuestionImageActivity help = startNext(QuestionImageActivity.class);
        assertEquals("操作说明", text(help, R.id.tv_allview_name));
        click(help, R.id.btn_allview_back);
        startNext(LoginActivity.class);

        // The second half starts already logged in, so MainActivity can open without going through
        // the login screen.
        loggedIn(PHONE, "abc123");
        MainActivity main = start(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.main_rg_new)).check(R.id.radio_new_btn3);
        // Waits for the settings tab, the third radio button, to show before its help button is
        // clicked.
        idleFor(100);
        click(main, R.id.btn_question_iamge);
        help = startNext(QuestionImageActivity.class);
        click(help, R.id.btn_allview_back);
        assertTrue(help.isFinishing());
        // Going back from the settings case starts MainActivity through an intent, read here with
        // nextIntent, while the help screen finishes.
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
    }
}
