package valrenia.preventloseld.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.WelcomeActivity;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.fragment.SettingFragment;
import valrenia.preventloseld.user_act.UseCameraActivity;

/** What the settings tests share: a logged-in start, the tabs, the phone's camera and gallery, popups. */
final class Steps {
    static final String PHONE = "13900139000";

    private Steps() {
    }

    /** The phone's media provider: hands file Uris back for the camera, and the picked picture's path to a query. */
    public static class MediaProvider extends ContentProvider {
        static String picked;

        public boolean onCreate() {
            return true;
        }

        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picked});
            return c;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static JdcodeApp app() {
        return (JdcodeApp) RuntimeEnvironment.getApplication();
    }

    /** The server, the phone's permissions and media provider, and an account the server holds. */
    static JSONObject setUp() {
        startServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WAKE_LOCK", "android.permission.CAMERA");
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        JSONObject a = new JSONObject();
        a.put("phone", PHONE);
        a.put("password", "abc123");
        Store.accounts.put(PHONE, a);
        return a;
    }

    /** A child of the account, as the children's screens store one. */
    static JSONObject ward(JSONObject account, String name, int secrecy) {
        JSONObject w = new JSONObject();
        w.put("id", Store.nextId());
        w.put("name", name);
        w.put("secrecy", secrecy);
        Store.array(account, "wards").add(w);
        return w;
    }

    /** The app from its start, with the login remembered (as LoginActivity leaves it), up to MainActivity. */
    static ActivityController<MainActivity> startApp() {
        app().setBoolean("FirstEnter", false);
        app().setValue("PhoneNumber", PHONE);
        app().setValue("SalesPwd", "abc123");
        Activity welcome = start(WelcomeActivity.class);
        assertTrue(idleUntil(welcome::isFinishing));
        Intent i = nextIntent();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, i).setup();
    }

    /** Taps the "更多" tab and waits for its first answers. */
    static SettingFragment settings(MainActivity main) {
        ((RadioGroup) main.findViewById(R.id.main_rg_new)).check(R.id.radio_new_btn3);
        idleFor(300);
        return fragment(main, SettingFragment.class);
    }

    @SuppressWarnings("deprecation")
    static <T extends Fragment> T fragment(Activity main, Class<T> c) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        throw new AssertionError("no " + c.getSimpleName());
    }

    /** A picture file of w x h pixels. */
    static File picture(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream os = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return f;
    }

    /** Picks a button of the picture popup (SelectResPopupWindow). */
    static void choose(int id) {
        click(latestPopup().getContentView().findViewById(id));
    }

    /**
     * The caller's activity goes behind the screen it asked for a result; the user takes a photo with the
     * phone's camera through UseCameraActivity (or picks one in the gallery); the caller comes back.
     */
    static void answerPicture(ActivityController<? extends Activity> caller, int w, int h) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(caller.get()).getNextStartedActivityForResult();
        caller.pause().stop();
        Intent result;
        if (Intent.ACTION_PICK.equals(asked.intent.getAction())) {
            MediaProvider.picked = picture(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null),
                    "DCIM/" + System.nanoTime() + ".png"), w, h).getPath();
            result = new Intent().setData(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7"));
        } else {
            assertEquals(UseCameraActivity.class.getName(), asked.intent.getComponent().getClassName());
            Activity camera = start(UseCameraActivity.class, asked.intent);
            ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
            Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            picture(new File(out.getPath()), w, h);
            shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
            assertTrue(camera.isFinishing());
            result = shadowOf(camera).getResultIntent();
        }
        shadowOf(caller.get()).receiveResult(asked.intent, Activity.RESULT_OK, result);
        caller.restart().resume();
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
}
