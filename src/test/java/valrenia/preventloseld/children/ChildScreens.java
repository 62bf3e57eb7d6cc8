package valrenia.preventloseld.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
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
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.fragment.HomeNewPageFragment;
import valrenia.preventloseld.user_act.UseCameraActivity;
import valrenia.preventloseld.utils.calendar.widget.WheelView;

/** What the children tests do as the phone and its user: a logged-in account, camera, gallery, date wheels, payment. */
abstract class ChildScreens {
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

    /** The user has registered and logged in (as LoginActivity leaves it). */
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

    /** A child the account already has (sex 0 boy / 1 girl), protected until end ("" never), one photo per colour. */
    static JSONObject seed(String name, int sex, String end, int... colours) throws Exception {
        JSONObject w = new JSONObject();
        w.put("id", Store.nextId());
        w.put("name", name);
        w.put("sex", sex);
        w.put("birthday", "2019-05-1" + sex);
        w.put("blood_group", "A型");
        w.put("allergies", "花生");
        w.put("food_taboos", "海鲜");
        w.put("secrecy", 1);
        JSONArray pics = new JSONArray();
        for (int c : colours) {
            String file = "seed" + Store.nextId() + ".png";
            Store.files.put(file, png(c));
            pics.add(StubServer.address() + "/files/" + file);
        }
        w.put("pictures", pics);
        w.put("wardstatus", end.isEmpty() ? "0" : "1");
        w.put("startdate", end.isEmpty() ? "" : LocalDate.parse(end).minusYears(1).toString());
        w.put("enddate", end);
        stored().add(w);
        return w;
    }

    static JSONArray stored() {
        return Store.array(Store.account(ME), "wards");
    }

    static JSONObject stored(String name) {
        for (int i = 0; i < stored().size(); i++) {
            if (name.equals(stored().getJSONObject(i).getString("name"))) {
                return stored().getJSONObject(i);
            }
        }
        throw new AssertionError("server holds no child " + name + ": " + stored());
    }

    /** The colour (each channel on or off: JPEG shifts it a little) of the middle of a photo the server holds. */
    static int colourOf(String url) {
        byte[] b = Store.files.get(url.substring(url.lastIndexOf('/') + 1));
        assertNotNull("no file for " + url, b);
        Bitmap bmp = BitmapFactory.decodeByteArray(b, 0, b.length);
        int c = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
        return Color.rgb(Color.red(c) > 127 ? 255 : 0, Color.green(c) > 127 ? 255 : 0, Color.blue(c) > 127 ? 255 : 0);
    }

    static byte[] png(int colour) {
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void write(String path, byte[] bytes) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(path)) {
            os.write(bytes);
        }
    }

    <T extends Activity> T open(Class<T> c, Intent intent) {
        ActivityController<T> ctl = Robolectric.buildActivity(c, intent).setup();
        screens.put(ctl.get(), ctl);
        return ctl.get();
    }

    <T extends Activity> T open(Class<T> c) {
        return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** The intent with which the app started a screen of class c (other started screens skipped), once it did. */
    static Intent started(Class<?> c) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent i; found[0] == null && (i = nextIntent()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        assertNotNull("no " + c.getSimpleName() + " started", found[0]);
        return found[0];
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

    @SuppressWarnings("deprecation")
    static HomeNewPageFragment home(Activity main) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof HomeNewPageFragment) {
                return (HomeNewPageFragment) f;
            }
        }
        throw new AssertionError("no home page");
    }

    /** Taps the photo grid's add cell (its last one) and the picture source in the popup. */
    static void addPhoto(Activity a, int source) {
        AdapterView<?> grid = a.findViewById(R.id.gridview_res_baby);
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        click(latestPopup().getContentView().findViewById(source));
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
        write(out.getPath(), png(colour));
        shadowOf(cam).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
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
        write(path, png(colour));
        MediaProvider.files.put(id, path);
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(uri));
        back(screen);
    }

    /** Picks a date in the birthday wheels (opened by tapping the birthday field), then 确定. */
    static void birthday(Activity a, LocalDate d) {
        click(a, R.id.baby_brither_et);
        PopupWindow p = latestPopup();
        ((WheelView) p.getContentView().findViewById(R.id.wheel_year)).setCurrentItem(d.getYear() - LocalDate.now().getYear() + 100);
        ((WheelView) p.getContentView().findViewById(R.id.wheel_month)).setCurrentItem(d.getMonthValue() - 1);
        ((WheelView) p.getContentView().findViewById(R.id.wheel_day)).setCurrentItem(d.getDayOfMonth() - 1);
        click(p.getContentView().findViewById(R.id.btn_ok));
    }

    /** Picks a blood group (R.id.btn_blood_x) in the blood popup. */
    static void blood(Activity a, int button) {
        click(a, R.id.baby_abo_et);
        click(latestPopup().getContentView().findViewById(button));
    }

    /** The text of the message popup (PopupWindowAllTrue) on show, or null. */
    static String popupMessage() {
        PopupWindow p = latestPopup();
        return p != null && p.isShowing() ? ((TextView) p.getContentView().findViewById(R.id.tv_msg)).getText().toString() : null;
    }

    /** Checks a radio button (sex, secrecy, pay channel). */
    static void check(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The payment screen asks pay.php for a charge and hands it to Ping++: the stand-in answers (unpaid unless the
     * test set another answer) and the screen shows its message. Returns the charge and the message shown.
     */
    static String[] pay(Activity screen) {
        assertTrue(idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Activity ping = Robolectric.buildActivity(PaymentActivity.class, asked.intent).setup().get();
        shadowOf(screen).receiveResult(asked.intent, shadowOf(ping).getResultCode(), shadowOf(ping).getResultIntent());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return new String[]{asked.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE),
                d != null && d.isShowing() ? shadowOf(d).getMessage().toString() : null};
    }
}
