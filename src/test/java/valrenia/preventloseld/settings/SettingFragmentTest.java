/*
 * Starts the app against the stub server and works through the More tab: avatar upload from camera
 * and gallery, the open or secret toggle for a child, and cache clearing. It also covers update
 * checks on two buttons and the about and help screens. Server state lives in Store and in the
 * account from Steps.setUp, and tests read them back to see what the app sent. Failure cases take
 * the HttpServer out of the system property and stop it, or put a plain HTML page on its port,
 * then check the popup or toast the tab shows.
 */
package valrenia.preventloseld.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;
import static valrenia.preventloseld.settings.Steps.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import stubserver.Store;
import stubserver.StubServer;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.baby.AsRegardsActivity;
import valrenia.preventloseld.fragment.SettingFragment;
import valrenia.preventloseld.register.QuestionImageActivity;
import valrenia.preventloseld.utils.DataCleanManager;

/** The "更多" tab, from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    /**
     * This is the text colour of the selected toggle button; the unselected one must show another
     * colour.
     */
    private static final int WHITE = Color.parseColor("#ffffff");
    private JSONObject account;

    @Before
    public void setUp() {
        account = Steps.setUp();
    }

    private static Drawable avatar(SettingFragment s) {
        return ((ImageView) s.getView().findViewById(R.id.head_user_image)).getDrawable();
    }

    private static TextView view(SettingFragment s, int id) {
        return s.getView().findViewById(id);
    }

    @Test
    public void avatarFromTheCameraIsUploadedSavedAndShownAtTheNextStart() throws Exception {
        ActivityController<MainActivity> main = startApp();
        SettingFragment s = settings(main.get());
        // The tab shows the account's phone number.
        assertTrue(texts(s.getView()).contains(PHONE));

        click(s.getView().findViewById(R.id.head_user_image));
        tapPopup(R.id.btn_photograph);
        // A 40x30 picture, whose width of 40 identifies it when the next start loads the avatar.
        answerPicture(main, 40, 30);
        assertTrue(idleUntil(() -> "上传头像成功!".equals(latestToast())));
        String url = account.getString("headicon_url");
        // The upload rewrites the account's avatar URL to a PNG on the local stub server, and the
        // file named at its end must be stored.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith(".png"));
        assertTrue(Store.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));

        // A second start must fetch the saved URL and show the 40-pixel-wide bitmap.
        SettingFragment next = settings(startApp().get());
        assertTrue(idleUntil(() -> avatar(next) instanceof BitmapDrawable
                && ((BitmapDrawable) avatar(next)).getBitmap().getWidth() == 40));
    }

    @Test
    public void avatarFromTheGalleryIsUploadedAndSaved() throws Exception {
        // This earlier avatar URL must be replaced by the URL of a newly uploaded file.
        account.put("headicon_url", "http://127.0.0.1/files/old.png");
        ActivityController<MainActivity> main = startApp();
        SettingFragment s = settings(main.get());
        click(s.getView().findViewById(R.id.head_user_image));
        tapPopup(R.id.btn_open_local_pic);
        answerPicture(main, 24, 24);
        assertTrue(idleUntil(() -> "上传头像成功!".equals(latestToast())));
        String url = account.getString("headicon_url");
        assertTrue(url, Store.files.containsKey(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void openOrSecretShowsAndChangesTheChildsSetting() {
        // The child starts with secrecy 1, so the secret button must show as selected once the tab
        // loads.
        JSONObject child = ward(account, "小明", 1);
        SettingFragment s = settings(startApp().get());
        assertTrue(idleUntil(() -> view(s, R.id.confidentiality).getCurrentTextColor() == WHITE));
        assertNotEquals(WHITE, view(s, R.id.open).getCurrentTextColor());

        click(view(s, R.id.open));
        assertTrue(idleUntil(() -> "设置成功".equals(latestToast())));
        // The server's child now has secrecy 0, and the open button shows as selected.
        assertEquals(0, child.getIntValue("secrecy"));
        assertEquals(WHITE, view(s, R.id.open).getCurrentTextColor());

        // With the account's children cleared on the server, the next tap must get the no-child
        // popup.
        Store.array(account, "wards").clear();
        click(view(s, R.id.confidentiality));
        assertTrue(idleUntil(() -> "您还没有添加宝贝信息".equals(popupMessage())));
    }

    @Test
    public void withNoChildTheToggleSaysSoAndSendsNothing() {
        SettingFragment s = settings(startApp().get());
        // With no child the tab already shows this toast at start; resetting it makes sure the tap
        // itself shows the toast again and raises no popup.
        assertTrue(idleUntil(() -> "宝贝信息还没有填写！".equals(latestToast())));
        ShadowToast.reset();
        click(view(s, R.id.confidentiality));
        assertTrue(idleUntil(() -> "宝贝信息还没有填写！".equals(latestToast())));
        assertNull(popupMessage());
    }

    @Test
    public void clearingTheCacheShowsWhatIsLeft() throws Exception {
        // Writes 30 KB into the cache directory and 20 KB into the app's local path, so the shown
        // size must be at least 50 KB.
        File cached = new File(app().getCacheDir(), "pages/p1.dat");
        cached.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(cached)) {
            o.write(new byte[30 * 1024]);
        }
        try (FileOutputStream o = new FileOutputStream(new File(JdcodeApp.localPath, "x.png"))) {
            o.write(new byte[20 * 1024]);
        }
        SettingFragment s = settings(startApp().get());
        String before = view(s, R.id.case_num_tv).getText().toString();
        assertTrue(before, before.endsWith("KB") && Double.parseDouble(before.replace("KB", "")) >= 50);

        click(s.getView().findViewById(R.id.btn_clean_cache_lin));
        // Confirms the clear in its popup.
        tapPopupOk();
        assertTrue(idleUntil(() -> !before.equals(view(s, R.id.case_num_tv).getText().toString())));
        assertFalse(cached.exists());
        // What remains is measured over the same two folders and formatted the same way, and it
        // must match the label exactly.
        assertEquals(DataCleanManager.getFormatSize(size()), view(s, R.id.case_num_tv).getText().toString());
    }

    /**
     * Sums both folders that the size label covers.
     */
    private static long size() throws Exception {
        return DataCleanManager.getFolderSize(app().getCacheDir()) + DataCleanManager.getFolderSize(new File(JdcodeApp.localPath));
    }

    @Test
    public void checkingForUpdatesShowsTheNotesOrSaysItIsTheLatest() {
        MainActivity main = startApp().get();
        SettingFragment s = settings(main);
        View tabDot = ((View) main.findViewById(R.id.main_rg_new).getParent()).findViewById(R.id.red_main_point);
        View dot = s.getView().findViewById(R.id.red_main_point);
        // Both red dots start visible because the server's version data offers an update.
        assertEquals(View.VISIBLE, tabDot.getVisibility());
        assertEquals(View.VISIBLE, dot.getVisibility());

        click(view(s, R.id.btn_check_updata));
        // Tapping the check hides both dots at once and shows the server's notes in an alert.
        assertEquals(View.GONE, tabDot.getVisibility());
        assertEquals(View.GONE, dot.getVisibility());
        AlertDialog d = shownAlert();
        assertEquals("1. 修复已知问题；2. 优化扫码激活流程。", shadowOf(d).getMessage().toString());
        d.dismiss();

        // Lowering the server's versionCode to 1 makes the next check say the app is current; it
        // also empties AppData, so the next start shows no dot.
        Store.data.getJSONObject("version").put("versionCode", 1);
        click(view(s, R.id.btn_check_updata));
        assertTrue(idleUntil(() -> "已是最新版本".equals(popupMessage())));
        assertEquals("", app().getValue("AppData"));
        SettingFragment next = settings(startApp().get());
        assertEquals(View.GONE, next.getView().findViewById(R.id.red_main_point).getVisibility());
    }

    @Test
    public void checkingForUpdatesWithoutTheServerSaysItFailed() {
        SettingFragment s = settings(startApp().get());
        // Removes the server from the property and stops it, so the app's next request to that
        // address fails.
        HttpServer server = (HttpServer) System.getProperties().remove("stubserver.instance");
        server.stop(0);
        click(s.getView().findViewById(R.id.btn_check_updatas));
        assertTrue(idleUntil(() -> "检查更新失败".equals(popupMessage())));
        // The last dialog shown must be closed after the failure.
        assertFalse(latestDialog().isShowing());
    }

    private static void stopServer() {
        ((HttpServer) System.getProperties().remove("stubserver.instance")).stop(0);
    }

    @Test
    public void checkingForUpdatesOnTheOtherButtonWithoutTheServerStaysOnTheTab() {
        MainActivity main = startApp().get();
        SettingFragment s = settings(main);
        stopServer();
        click(view(s, R.id.btn_check_updata));
        // This button reports the failure as a toast, and the main screen stays open.
        assertTrue(idleUntil(() -> "检查更新失败，请重试".equals(latestToast())));
        assertFalse(main.isFinishing());
    }

    @Test
    public void avatarUploadWithoutTheServerSaysItFailed() throws Exception {
        ActivityController<MainActivity> main = startApp();
        SettingFragment s = settings(main.get());
        stopServer();
        click(s.getView().findViewById(R.id.head_user_image));
        tapPopup(R.id.btn_open_local_pic);
        answerPicture(main, 24, 24);
        assertTrue(idleUntil(() -> "上传失败，请重试".equals(latestToast())));
        // After the failed upload, the last dialog shown must be closed as well.
        assertFalse(latestDialog().isShowing());
    }

    /** A Wi-Fi login page answers in the server's place: the tab says the network failed, and the app goes on. */
    @Test
    public void aLoginPageInsteadOfTheServersAnswerSaysTheNetworkFailed() throws Exception {
        JSONObject child = ward(account, "小明", 1);
        SettingFragment s = settings(startApp().get());
        assertTrue(idleUntil(() -> view(s, R.id.confidentiality).getCurrentTextColor() == WHITE));
        stopServer();
        String a = StubServer.address();
        // The portal binds the port the stub server used, read from the text after the colon in
        // its address, so the app's requests reach it.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(a.substring(a.indexOf(':') + 1))), 0);
        portal.createContext("/", ex -> {
            byte[] page = "<html><body>请先登录无线网络</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        portal.start();
        // Kept under the same property as the stub server had been.
        System.getProperties().put("stubserver.instance", portal);
        click(view(s, R.id.open));
        // A 200 answer holding HTML instead of the expected data makes the toggle show the network
        // popup.
        assertTrue(idleUntil(() -> "网络不稳定，请重试！".equals(popupMessage())));
        tapPopupOk();
        click(s.getView().findViewById(R.id.btn_check_updatas));
        assertTrue(idleUntil(() -> "检查更新失败".equals(popupMessage())));
        // The toggle's request never reached the real server, so the child's secrecy stays 1.
        assertEquals(1, child.getIntValue("secrecy"));
    }

    @Test
    public void aboutShowsTheVersionAndQuestionsComeBackToMain() {
        MainActivity main = startApp().get();
        SettingFragment s = settings(main);
        click(s.getView().findViewById(R.id.btn_as_regards));
        Activity about = startNext();
        assertEquals(AsRegardsActivity.class, about.getClass());
        // The about screen shows the version string.
        assertTrue(texts(about).contains("版本:1.0"));

        click(s.getView().findViewById(R.id.btn_question_iamge));
        Activity qa = startNext();
        assertEquals(QuestionImageActivity.class, qa.getClass());
        assertTrue(texts(qa).contains("操作说明"));
        // Leaving the help screen finishes it and starts MainActivity again.
        click(qa, R.id.btn_allview_back);
        assertTrue(qa.isFinishing());
        Intent back = nextIntent();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
    }
}
