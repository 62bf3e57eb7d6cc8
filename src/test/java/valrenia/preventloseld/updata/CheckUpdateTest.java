/*
 * Runs CheckUpdate.checkVersion against the stub server's version record and records each
 * UpdateListener callback as it fires. Each test edits that record, runs the check, waits for a
 * callback and then checks the callbacks, the AppData value kept by app() and any alert dialog.
 * Server versionCode 2 goes on and sets AppData, 1 goes on and clears it, and 3 with force_update
 * 1 shows an update dialog.
 */
package valrenia.preventloseld.updata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.Store;
import valrenia.preventloseld.AppTestSupport;
import valrenia.preventloseld.R;

/** The start-up version check (WelcomeActivity's checkVersion("", ...)) against the stub server; the app is versionCode 1. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {
    /**
     * Callbacks in arrival order; tests compare the whole list, so a missing, extra or repeated
     * callback fails them.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private JSONObject version;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // Each test changes this record before its check, and the outcome it asserts depends on
        // those values.
        version = Store.data.getJSONObject("version");
        // A bare Activity serves as CheckUpdate's context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void checkVersion() {
        new CheckUpdate(activity).checkVersion("", new UpdateListener() {
            public void forceExit(String tag) {
                calls.add("forceExit " + tag);
            }

            public void continueExc() {
                calls.add("continueExc");
            }

            public void onError() {
                calls.add("onError");
            }
        });
    }

    @Test
    public void newerVersionMarksAppDataAndGoesOn() {
        version.put("versionCode", 2);
        version.put("force_update", 0);
        checkVersion();
        // The answer comes back later, so the test idles until some callback has landed.
        assertTrue(AppTestSupport.idleUntil(() -> !calls.isEmpty()));
        assertEquals(Collections.singletonList("continueExc"), calls);
        assertEquals("AppData", app().getValue("AppData"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sameVersionClearsAppDataAndGoesOn() {
        version.put("versionCode", 1);
        // Preset so the empty value asserted below proves the check cleared it rather than never
        // set it.
        app().setValue("AppData", "AppData");
        checkVersion();
        assertTrue(AppTestSupport.idleUntil(() -> !calls.isEmpty()));
        assertEquals(Collections.singletonList("continueExc"), calls);
        assertEquals("", app().getValue("AppData"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forcedUpdateShowsUpdateDialog() {
        version.put("versionCode", 3);
        version.put("force_update", 1);
        checkVersion();
        AlertDialog dialog = AppTestSupport.shownAlert();
        assertEquals(activity.getString(R.string.version_update), shadowOf(dialog).getTitle().toString());
        assertEquals(String.join("", version.getJSONArray("update").toJavaList(String.class)),
                shadowOf(dialog).getMessage().toString());
        // While the dialog is showing, no callback has fired; only the button press below leads to
        // forceExit.
        assertTrue(calls.isEmpty());

        AppTestSupport.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        // Runs what the click posted before looking for the started service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckUpdateService.class.getName(), service.getComponent().getClassName());
        assertEquals(version.getString("url"), service.getStringExtra("apkUrl"));
        assertEquals(Collections.singletonList("forceExit apk"), calls);
    }
}
