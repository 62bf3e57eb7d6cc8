/*
 * Tests logging in, logging in by itself at start, and logging out. The login helper fills the
 * phone, the password and the remember checkbox, submits, waits with answered() and returns the
 * screen, so callers can check whether it finished or left a popup. appStart marks the guide as
 * seen and returns the class name of the screen the welcome screen starts. The stored values
 * PhoneNumber, SalesPwd and SalesPwds are read through app().getValue.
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
import android.widget.CheckBox;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.WelcomeActivity;
import valrenia.preventloseld.register.LoginActivity;

/** Log in, auto-login at start, log out (jobs 2, 3, 9). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        startPhone();
    }

    private static Activity login(String phone, String password, boolean remember) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_phone_number, phone);
        type(login, R.id.et_user_pwss, password);
        ((CheckBox) login.findViewById(R.id.remember_pwss_tv)).setChecked(remember);
        click(login, R.id.btn_login);
        // The caller decides success from the returned screen: isFinishing with a next intent for
        // MainActivity means the login was accepted.
        answered();
        return login;
    }

    @Test
    public void loginWithRememberKeepsThePasswordForTheNextStart() {
        account(PHONE, "abc123");
        Activity login = login(PHONE, "abc123", true);
        assertTrue(login.isFinishing());
        assertEquals(MainActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertEquals(PHONE, app().getValue("PhoneNumber"));
        // With remember ticked, the password is kept under both SalesPwds and SalesPwd.
        assertEquals("abc123", app().getValue("SalesPwds"));
        assertEquals("abc123", app().getValue("SalesPwd"));

        // the next start fills the screen with it; logging in unticked forgets it
        Activity again = start(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("log", true));
        assertEquals(PHONE, text(again, R.id.et_phone_number));
        assertEquals("abc123", text(again, R.id.et_user_pwss));
        login(PHONE, "abc123", false);
        // A login with remember unticked clears SalesPwd to "", while the login still goes ahead.
        assertEquals("", app().getValue("SalesPwd"));
    }

    @Test
    public void refusedLoginsStayOnTheScreenWithTheirMessage() {
        account(PHONE, "abc123");
        LoginActivity login = start(LoginActivity.class);
        // Clicking with empty fields shows a toast for the first missing field, the phone. Once
        // the phone is typed, the next click complains about the password.
        click(login, R.id.btn_login);
        assertEquals("请输入手机号码！", latestToast());
        type(login, R.id.et_phone_number, PHONE);
        click(login, R.id.btn_login);
        assertEquals("请输入登录密码！", latestToast());

        // A wrong password and an unknown phone get different popup messages, and neither closes
        // the login screen.
        assertEquals("登录密码错误或者用户名不存在", popup(login(PHONE, "abc124", false)));
        assertEquals("用户名不存在", popup(login("13900139000", "abc123", false)));
        // A refused login starts no activity and stores no phone.
        assertNull(nextIntent());
        assertEquals("", app().getValue("PhoneNumber"));
    }

    private static String popup(Activity a) {
        // Popups are only read while the screen is still open, which confirms that the refusal
        // kept the user there.
        assertFalse(a.isFinishing());
        return popupMessage();
    }

    /** Starts the app (guide already seen); the screen it goes on to. */
    private static String appStart() {
        // FirstEnter false makes the welcome screen skip the guide, so the result depends only on
        // the remembered account.
        app().setBoolean("FirstEnter", false);
        Activity welcome = start(WelcomeActivity.class);
        assertTrue(idleUntil(welcome::isFinishing));
        return nextIntent().getComponent().getClassName();
    }

    @Test
    public void startLogsInWithTheRememberedAccountOrShowsTheLoginScreen() {
        account(PHONE, "abc123");
        app().setValue("PhoneNumber", PHONE);
        app().setValue("SalesPwd", "abc123");
        assertEquals(MainActivity.class.getName(), appStart());

        // Once the server's password differs, the remembered one is refused. The start falls back
        // to the login screen and clears SalesPwd, so the third start also lands on login.
        Store.account(PHONE).put("password", "abc999"); // changed on another phone
        assertEquals(LoginActivity.class.getName(), appStart());
        assertEquals("", app().getValue("SalesPwd"));
        assertEquals(LoginActivity.class.getName(), appStart()); // nothing remembered
    }

    @Test
    public void logoutFromSettingsForgetsTheAccount() {
        loggedIn(PHONE, "abc123");
        app().setValue("SalesPwd", "abc123");
        MainActivity main = start(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.main_rg_new)).check(R.id.radio_new_btn3);
        idleFor(100);
        // The settings tab's btn_cancel asks for confirmation. OK finishes the main screen, opens
        // login with an empty phone field and clears both stored values.
        click(main, R.id.btn_cancel);
        assertEquals("确定注销吗？", popupMessage());
        tapPopupOk();
        assertTrue(main.isFinishing());
        LoginActivity login = startNext(LoginActivity.class);
        assertEquals("", text(login, R.id.et_phone_number));
        assertEquals("", app().getValue("PhoneNumber"));
        assertEquals("", app().getValue("SalesPwd"));
    }
}
