package valrenia.preventloseld.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.WelcomeActivity;
import valrenia.preventloseld.fragment.SettingFragment;
import valrenia.preventloseld.user_act.UseCameraActivity;

/** What the settings tests share: a logged-in start, the tabs, the answer to a picture request. */
final class Steps {
    static final String PHONE = "13900139000";

    private Steps() {
    }

    /** The server, the phone's permissions and media provider, and an account the server holds. */
    static JSONObject setUp() {
        startPhone();
        // The returned object is the server's record, so tests change it before a start and read
        // it afterwards.
        return account(PHONE);
    }

    /** A child of the account, as the children's screens store one. */
    static JSONObject ward(JSONObject account, String name, int secrecy) {
        // Only id, name and secrecy; screens that need more fields use their own child.
        JSONObject w = new JSONObject();
        w.put("id", Store.nextId());
        w.put("name", name);
        w.put("secrecy", secrecy);
        Store.array(account, "wards").add(w);
        return w;
    }

    /** The app from its start, with the login remembered (as LoginActivity leaves it), up to MainActivity. */
    static ActivityController<MainActivity> startApp() {
        // These three values are what a remembered login leaves, so WelcomeActivity goes straight
        // to MainActivity.
        app().setBoolean("FirstEnter", false);
        app().setValue("PhoneNumber", PHONE);
        app().setValue("SalesPwd", "abc123");
        Activity welcome = start(WelcomeActivity.class);
        // WelcomeActivity moves on after a delay, so wait for it to finish.
        assertTrue(idleUntil(welcome::isFinishing));
        Intent i = nextIntent();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // Built from WelcomeActivity's intent, so MainActivity gets the same extras.
        return Robolectric.buildActivity(MainActivity.class, i).setup();
    }

    /** Taps the "更多" tab and waits for its first answers. */
    static SettingFragment settings(MainActivity main) {
        ((RadioGroup) main.findViewById(R.id.main_rg_new)).check(R.id.radio_new_btn3);
        // Gives the tab time for its first server answers.
        idleFor(300);
        return fragment(main, SettingFragment.class);
    }

    /**
     * The caller's activity goes behind the screen it asked for a result; the user takes a photo with the
     * phone's camera through UseCameraActivity (or picks one in the gallery); the caller comes back.
     */
    static void answerPicture(ActivityController<? extends Activity> caller, int width, int height) throws Exception {
        byte[] picture = png(Color.RED, width, height);
        // Peeked rather than taken, so the helpers still find the request. ACTION_PICK means the
        // gallery; anything else is the camera.
        if (Intent.ACTION_PICK.equals(shadowOf(caller.get()).peekNextStartedActivityForResult().intent.getAction())) {
            pickFromGallery(caller, picture);
        } else {
            takePhotoWithCamera(caller, picture);
        }
    }
}
