package valrenia.preventloseld.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.user_act.UseCameraActivity;
import valrenia.preventloseld.utils.calendar.widget.WheelView;

/** What the guardian tests do as the phone and its user: the account, the camera, the gallery, the region wheels. */
abstract class GuardianScreens {
    static final String ME = "13800138000";
    final Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();

    /** The phone's media provider: scans the camera's file Uri (as CaptureActivityTest) and answers gallery rows. */
    public static class MediaProvider extends ContentProvider {
        static final Map<String, String> files = new HashMap<>();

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
            c.addRow(new Object[]{files.get(u.getLastPathSegment())});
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

    @Before
    public void phone() {
        startServer();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WAKE_LOCK", "android.permission.CAMERA");
        JSONObject acct = new JSONObject();
        acct.put("phone", ME);
        acct.put("password", "abc123");
        Store.accounts.put(ME, acct);
        ((JdcodeApp) RuntimeEnvironment.getApplication()).setValue("PhoneNumber", ME);
    }

    /** A guardian the account already has, with one stored photo of each colour given. */
    static JSONObject seed(String name, String phone, int... colours) throws Exception {
        JSONObject g = new JSONObject();
        g.put("id", Store.nextId());
        g.put("name", name);
        g.put("phone", phone);
        g.put("address", "北京市-北京市-东城区");
        g.put("detailed_address", "东直门大街" + g.get("id") + "号");
        g.put("id_card_number", "");
        g.put("work_units", "单位" + name);
        JSONArray pics = new JSONArray();
        for (int c : colours) {
            String file = "seed" + Store.nextId() + ".png";
            Store.files.put(file, png(c));
            pics.add(StubServer.address() + "/files/" + file);
        }
        g.put("pictures", pics);
        Store.array(Store.account(ME), "guardians").add(g);
        return g;
    }

    static JSONArray stored() {
        return Store.account(ME).getJSONArray("guardians");
    }

    static JSONObject stored(String name) {
        for (int i = 0; i < stored().size(); i++) {
            if (name.equals(stored().getJSONObject(i).getString("name"))) {
                return stored().getJSONObject(i);
            }
        }
        throw new AssertionError("server holds no guardian " + name + ": " + stored());
    }

    /** The colour (each channel on or off: JPEG shifts it a little) of the middle of a photo the server holds. */
    static int colourOf(String url) {
        byte[] b = Store.files.get(url.substring(url.lastIndexOf('/') + 1));
        assertNotNull("no file for " + url, b);
        Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
        int c = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
        return Color.rgb(Color.red(c) > 127 ? 255 : 0, Color.green(c) > 127 ? 255 : 0, Color.blue(c) > 127 ? 255 : 0);
    }

    /** A view right under the screen's root (the list's buttons share ids with its footer row). */
    static View bar(Activity a, int id) {
        ViewGroup root = a.findViewById(R.id.ll_bind_activity);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == id) {
                return root.getChildAt(i);
            }
        }
        throw new AssertionError("no view " + id);
    }

    static byte[] png(int colour) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(colour);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void write(String path, int colour) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(path)) {
            os.write(png(colour));
        }
    }

    <T extends Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
        screens.put(ctl.get(), ctl);
        return ctl.get();
    }

    /** The intent with which the app started a screen of class c (other started screens skipped). */
    static Intent started(Class<?> c) {
        for (Intent i; (i = nextIntent()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                return i;
            }
        }
        throw new AssertionError("no " + c.getSimpleName() + " started");
    }

    /** Starts the screen the app asked for (of class c), as the system would. */
    <T extends Activity> T openNext(Class<T> c) {
        return open(c, started(c));
    }

    /** The screen goes to the background (another one covers it) ... */
    void away(Activity a) {
        screens.get(a).pause().stop();
    }

    /** ... and comes back to the front. */
    void back(Activity a) {
        screens.get(a).restart().resume();
        idleFor(50);
    }

    /** The user picks the source of a photo in the picture popup. */
    static void source(int button) {
        click(latestPopup().getContentView().findViewById(button));
    }

    /** The camera (UseCameraActivity and the phone's camera app) takes a photo of one colour for the screen. */
    void camera(Activity screen, int colour) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(UseCameraActivity.class.getName(), asked.intent.getComponent().getClassName());
        away(screen);
        Activity cam = Robolectric.buildActivity(UseCameraActivity.class, asked.intent).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(cam).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(out.getPath(), colour);
        shadowOf(cam).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertTrue(cam.isFinishing());
        shadowOf(screen).receiveResult(asked.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
        back(screen);
    }

    /** The gallery hands back a photo of one colour, as a content Uri of the media provider. */
    void gallery(Activity screen, int colour) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
        away(screen);
        String id = String.valueOf(Store.nextId());
        String path = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/DCIM/p" + id + ".png";
        write(path, colour);
        MediaProvider.files.put(id, path);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
        back(screen);
    }

    /** Taps the grid's add cell (its last one). */
    static void tapAddCell(AdapterView<?> grid) {
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, last, 0);
        idleFor(0);
    }

    /** Picks province, city and district (wheel positions) in the region popup that field opened, then 确定. */
    static void region(View field, int province, int city, int district) {
        click(field);
        PopupWindow p = latestPopup();
        ((WheelView) p.getContentView().findViewById(R.id.id_province)).setCurrentItem(province);
        ((WheelView) p.getContentView().findViewById(R.id.id_city)).setCurrentItem(city);
        ((WheelView) p.getContentView().findViewById(R.id.id_district)).setCurrentItem(district);
        click(p.getContentView().findViewById(R.id.btn_ok));
    }

    /** The text of the message popup (PopupWindowAllTrue) on show, or null. */
    static String popupMessage() {
        PopupWindow p = latestPopup();
        return p != null && p.isShowing() ? ((TextView) p.getContentView().findViewById(R.id.tv_msg)).getText().toString() : null;
    }
}
