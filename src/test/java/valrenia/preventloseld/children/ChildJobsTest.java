/*
 * Runs each children job end to end as a logged-in user, driving the real activities under
 * Robolectric and checking both what the screens show and what the test server's Store holds
 * afterwards. Each test seeds the account's wards through ChildScreens.seed, opens a screen, and
 * fills it with ChildScreens' form helpers (birthday wheels, blood popup, photo source) and the
 * shared click and type helpers. It then waits with idleUntil for the asynchronous requests before
 * asserting. A screen that launches another is followed by taking its started intent, and
 * sendToBackground with bringToFront makes a list return to the front, which reloads it.
 */
package valrenia.preventloseld.children;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import stubserver.Store;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.common.MD5EncryptString;
import valrenia.preventloseld.baby.ActivateScanActivity;
import valrenia.preventloseld.baby.BabyDetailsActivity;
import valrenia.preventloseld.baby.BabyListActivity;
import valrenia.preventloseld.baby.BabyMessageActivity;
import valrenia.preventloseld.baby.BabyModificationActivity;
import valrenia.preventloseld.baby.BabyNewMessageActivity;
import valrenia.preventloseld.parpayment.PaymentInfoesBabyActivity;
import valrenia.preventloseld.utils.BindResoucePlayerActivity;
import valrenia.preventloseld.utils.HttpGetImage;
import valrenia.preventloseld.wxpays.BabyRePayActivity;

/** The children jobs, each as a user runs it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ChildJobsTest extends ChildScreens {
    /**
     * Five years back, on 15 June, so the birthday is always in the past. ChildScreens.birthday
     * turns it into wheel positions: year index 100 - 5 = 95 (100 is the current year), month
     * index 6 - 1 = 5 and day index 15 - 1 = 14.
     */
    static final LocalDate BORN = LocalDate.now().minusYears(5).withMonth(6).withDayOfMonth(15);

    /** Job 1: after the guardians, the first child with all its fields and a photo, then on to code activation. */
    @Test
    public void firstChildFormSavesTheChildThenGoesToActivation() throws Exception {
        Activity form = start(BabyNewMessageActivity.class);
        type(form, R.id.baby_name_et, "小明");
        // baby_nv ends up as sex 1 in the stored ward; the edit test's baby_nan gives 0.
        check(form, R.id.baby_nv);
        birthday(form, BORN);
        blood(form, R.id.btn_blood_b);
        type(form, R.id.baby_irritability_et, "花粉");
        type(form, R.id.forbid_food_et, "芒果");
        // Checking baby_publicity is what makes the ward's secrecy 0; the list add, which leaves
        // it alone, stores 1.
        check(form, R.id.baby_publicity);
        addPhoto(form, R.id.btn_photograph);
        // The camera returns a solid red picture, which is later matched through colourOf against
        // the uploaded file.
        takePhotoWithCamera(form, Color.RED);
        assertEquals(BORN.toString(), text(form, R.id.baby_brither_et));
        assertEquals("B型", text(form, R.id.baby_abo_et));

        click(form, R.id.btn_accomplish);
        // Saving is asynchronous: the form only finishes once the server has answered, so the test
        // waits before reading the started intent.
        assertTrue(idleUntil(form::isFinishing));
        Intent next = startedIntent(ActivateScanActivity.class);
        // The activation screen is opened with actscan 0 and startFang "loginto". This is how the
        // first-child form hands over to code activation.
        assertEquals(0, next.getIntExtra("actscan", -1));
        assertEquals("loginto", next.getStringExtra("startFang"));
        // The ward is read back from the account's wards by name, so these checks hold what the
        // server received, not what the form shows.
        JSONObject w = stored("小明");
        assertEquals(1, w.getIntValue("sex"));
        assertEquals(BORN.toString(), w.getString("birthday"));
        assertEquals("B型", w.getString("blood_group"));
        assertEquals("花粉", w.getString("allergies"));
        assertEquals("芒果", w.getString("food_taboos"));
        assertEquals(0, w.getIntValue("secrecy"));
        assertEquals(1, w.getJSONArray("pictures").size());
        // The picture URL's file has the same colour as the photo taken, so the photo bytes
        // themselves were uploaded.
        assertEquals(Color.RED, colourOf(w.getJSONArray("pictures").getString(0)));
    }

    /** Job 2: the home page's children list, with each child's protection, and a child's details and photo. */
    @Test
    public void homePageListsChildrenAndShowsTheirDetails() throws Exception {
        // Protection ending three months ahead counts as active, and seed sets its start one year
        // before that end. 小红 ends yesterday, so its protection has lapsed.
        String end = LocalDate.now().plusMonths(3).toString();
        seed("小明", 0, end, Color.BLUE);
        seed("小红", 1, LocalDate.now().minusDays(1).toString());
        Activity main = start(MainActivity.class);
        click(homePage(main).getView().findViewById(R.id.home_baby_list));
        Activity list = startStarted(BabyListActivity.class);
        ListView rows = list.findViewById(R.id.baby_list);
        // Two seeded children give an adapter count of 3, so the adapter holds one item beyond the
        // children. The count is waited for because the list loads from the server.
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3));
        // populateItems lays out the row views so getChildAt can reach them.
        shadowOf(rows).populateItems();
        // seed builds the birthday as "2019-05-1" + sex, so 小明 (sex 0) shows 2019-05-10. The
        // protection period reads start-end, with start being end minus one year.
        assertTrue(texts(rows.getChildAt(0)).containsAll(Arrays.asList("小明", "2019-05-10", "A型", "花生", "海鲜",
                LocalDate.parse(end).minusYears(1) + "-" + end)));
        // The renew button (baby_protect_zhuangtai) is hidden for the protected child and shown
        // for the lapsed one below.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.baby_protect_zhuangtai).getVisibility());
        assertTrue(texts(rows.getChildAt(1)).contains("小红"));
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.baby_protect_zhuangtai).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.title_hint).getVisibility());

        // Tapping the row opens the details, and the later photo tap opens the player with a local
        // file path in "url".
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity details = startStarted(BabyDetailsActivity.class);
        assertTrue(texts(details).containsAll(Arrays.asList("小明", "男孩", "2019-05-10", "A型", "海鲜", "花生")));
        AdapterView<?> photos = details.findViewById(R.id.gridview_res_baby);
        assertEquals(1, photos.getAdapter().getCount());
        photos.performItemClick(null, 0, 0);
        File shown = new File(startedIntent(BindResoucePlayerActivity.class).getStringExtra("url"));
        // The player gets a path before the file is written, so the test waits for the download to
        // land.
        assertTrue(idleUntil(shown::exists));
        String url = stored("小明").getJSONArray("pictures").getString(0);
        // The downloaded file matches byte for byte the Store file whose name is the part of the
        // URL after the last '/'.
        assertTrue(Arrays.equals(Store.files.get(url.substring(url.lastIndexOf('/') + 1)), Files.readAllBytes(shown.toPath())));
    }

    /** Job 3a: add a child from the list with a gallery photo; a name already on the list gets its message first. */
    @Test
    public void addChildFromTheList() throws Exception {
        // An empty end leaves the child unprotected: wardstatus "0" and no dates.
        seed("小明", 0, "");
        Activity list = start(BabyListActivity.class);
        ListView rows = list.findViewById(R.id.baby_list);
        // One seeded child gives a count of 2.
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        click(list, R.id.add_baby_true_tv);
        // The list goes to the background while the add form is in front. The later bringToFront
        // is what makes it reload and show the new child.
        sendToBackground(list);
        Activity add = startStarted(BabyModificationActivity.class);
        assertEquals("添加宝贝信息", text(add, R.id.tv_allview_name));
        type(add, R.id.baby_name_et, "小明");
        birthday(add, BORN);
        blood(add, R.id.btn_blood_o);
        addPhoto(add, R.id.btn_open_local_pic);
        pickFromGallery(add, Color.BLUE);
        click(add, R.id.btn_accomplish);
        // The duplicate name is refused with this popup, and no second ward is stored.
        assertEquals("宝贝昵称已存在", popupMessage());
        tapPopupOk();
        assertEquals(1, stored().size());

        // The same form is reused after the refusal. Only the name changes, so the birthday, blood
        // group and photo picked earlier must have survived.
        type(add, R.id.baby_name_et, "小刚");
        click(add, R.id.btn_accomplish);
        assertTrue(idleUntil(add::isFinishing));
        assertEquals("增加成功", latestToast());
        JSONObject w = stored("小刚");
        assertEquals(BORN.toString(), w.getString("birthday"));
        assertEquals("O型", w.getString("blood_group"));
        // Nothing was checked for publicity here, and secrecy comes out as 1.
        assertEquals(1, w.getIntValue("secrecy"));
        assertEquals(Color.BLUE, colourOf(w.getJSONArray("pictures").getString(0)));
        bringToFront(list);
        // The reload after returning to the front is asynchronous, hence the wait for 3 items: two
        // children plus the extra item.
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 3));
        shadowOf(rows).populateItems();
        assertTrue(texts(rows).contains("小刚"));
    }

    /** Job 3b: edit a child from its details: its photo kept, a new one taken with the camera, name and sex changed. */
    @Test
    public void editChildFromItsDetails() throws Exception {
        // The seeded ward's id is kept so the edit can be shown to update the same ward rather
        // than add one.
        int id = seed("小明", 1, "", Color.RED).getIntValue("id");
        Activity list = start(BabyListActivity.class);
        ListView rows = list.findViewById(R.id.baby_list);
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        shadowOf(rows).populateItems();
        // The row's compile_btn opens the details, and the details' navigation button opens the
        // modification form prefilled from the ward.
        click(rows.getChildAt(0).findViewById(R.id.compile_btn));
        sendToBackground(list);
        Activity details = startStarted(BabyDetailsActivity.class);
        click(details, R.id.iv_allview_navigation);
        sendToBackground(details);
        Activity edit = startStarted(BabyModificationActivity.class);
        assertEquals("小明", text(edit, R.id.baby_name_et));
        assertEquals("A型", text(edit, R.id.baby_abo_et));
        AdapterView<?> grid = edit.findViewById(R.id.gridview_res_baby);
        // One kept photo plus the add cell, which addPhoto taps as the grid's last item.
        assertEquals(2, grid.getAdapter().getCount());
        File cached = new File(JdcodeApp.localPath, MD5EncryptString.MD5Encrypt("http://"
                + stored("小明").getJSONArray("pictures").getString(0)) + ".png");
        assertTrue(idleUntil(cached::exists));
        addPhoto(edit, R.id.btn_photograph);
        takePhotoWithCamera(edit, Color.GREEN);
        type(edit, R.id.baby_name_et, "小刚");
        check(edit, R.id.baby_nan);
        click(edit, R.id.btn_accomplish);
        assertTrue(idleUntil(edit::isFinishing));
        assertEquals("修改成功", latestToast());

        JSONObject w = stored("小刚");
        // Same id and new name, sex 0: the edit changed the existing ward.
        assertEquals(id, w.getIntValue("id"));
        assertEquals(0, w.getIntValue("sex"));
        List<String> pics = w.getJSONArray("pictures").toJavaList(String.class);
        assertEquals(2, pics.size());
        // The new green photo is stored first and the kept red one second, so the order of
        // pictures matters to these checks.
        assertEquals(Color.GREEN, colourOf(pics.get(0)));
        assertEquals(Color.RED, colourOf(pics.get(1)));
        bringToFront(details);
        // Saving the edit also finishes the details screen behind it, since its data is now stale.
        assertTrue(details.isFinishing());
        bringToFront(list);
        // Rows are repopulated on each poll because the list's reload finishes at an unknown point
        // after it comes to the front.
        assertTrue(idleUntil(() -> {
            shadowOf(rows).populateItems();
            return texts(rows).contains("小刚");
        }));
    }

    /** Job 4: delete the children chosen in the list's delete mode, after the confirmation. */
    @Test
    public void deleteChosenChildrenAfterConfirmation() throws Exception {
        seed("小明", 0, "");
        seed("小红", 1, "");
        Activity list = start(BabyListActivity.class);
        ListView rows = list.findViewById(R.id.baby_list);
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3));
        click(list, R.id.iv_allview_navigation);
        // In delete mode the navigation button reads 取消 and each row shows its del_list check box.
        assertEquals("取消", text(list, R.id.iv_allview_navigation));
        shadowOf(rows).populateItems();
        // Row 1 is 小红, the second seeded child.
        CheckBox box = rows.getChildAt(1).findViewById(R.id.del_list);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        click(list, R.id.del_list_btn);
        assertEquals("确定要删除所选宝贝?\n删除之后不可恢复!", popupMessage());
        tapPopupOk();
        // The toast and the shrunken adapter both come from the server's answer, so they are
        // waited for together.
        assertTrue(idleUntil(() -> "删除成功".equals(latestToast()) && rows.getAdapter().getCount() == 2));
        assertEquals(1, stored().size());
        assertEquals("小明", stored().getJSONObject(0).getString("name"));
        assertFalse(texts(rows).contains("小红"));
    }

    /** Job 5: the home page's paid add: the server's price, pay.php's charge, and the unpaid payment grants nothing. */
    @Test
    public void paidAddShowsTheServerPriceAndAnUnpaidPaymentAddsNothing() throws Exception {
        Activity main = start(MainActivity.class);
        // The home page's add-child button opens the paid form, BabyMessageActivity, not the free
        // one.
        click(homePage(main).getView().findViewById(R.id.home_add_baby));
        Activity form = startStarted(BabyMessageActivity.class);
        // The price text is filled from the server's price plan after the form opens, so the test
        // waits for it.
        assertTrue(idleUntil(() -> text(form, R.id.menoy_show).equals("保护您的宝贝只需10.0元一年")));
        type(form, R.id.baby_name_et, "小明");
        birthday(form, BORN);
        addPhoto(form, R.id.btn_photograph);
        takePhotoWithCamera(form, Color.RED);
        // Two items: the photo just taken and the add cell.
        assertEquals(2, ((AdapterView<?>) form.findViewById(R.id.gridview_res_baby)).getAdapter().getCount());
        click(form, R.id.btn_accomplish);
        Activity payment = startStarted(PaymentInfoesBabyActivity.class);
        // pay returns the charge the payment screen passed on and the message of the alert it
        // showed afterwards.
        String[] shown = pay(payment);
        JSONObject charge = JSON.parseObject(shown[0]);
        // The 10.0 shown becomes 1000 in the charge, i.e. the price times 100.
        assertEquals(1000, charge.getIntValue("amount"));
        assertEquals("wx", charge.getString("channel"));
        // The Store keeps each charge by order_no. Its metadata carries the child's form data,
        // including the uploaded picture's URL.
        JSONObject order = Store.charges.get(charge.getString("order_no")).getJSONObject("metadata");
        assertEquals("小明", order.getString("name"));
        assertEquals("1000", order.getString("amount"));
        assertEquals(Color.RED, colourOf(order.getString("pictures")));
        // The payment answers unpaid unless a test sets another result, so the form's data must
        // not reach the wards.
        assertEquals("支付结果：\n支付已取消!", shown[1]);
        assertTrue(stored().isEmpty());
    }

    /** Job 6: renew a child's protection from the list, through the same unpaid payment. */
    @Test
    public void renewFromTheListThroughAnUnpaidPayment() throws Exception {
        int id = seed("小明", 0, "").getIntValue("id");
        BabyListActivity list = start(BabyListActivity.class);
        ListView rows = list.findViewById(R.id.baby_list);
        // The renew popup shows the price held in the list's private mMoney field. Reading it by
        // reflection waits until the server's price has arrived.
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2
                && (float) ReflectionHelpers.getField(list, "mMoney") > 0));
        shadowOf(rows).populateItems();
        click(rows.getChildAt(0).findViewById(R.id.baby_protect_zhuangtai));
        // Tapping the renew button opens a popup of pay channels with that price.
        PopupWindow channels = latestPopup();
        assertEquals("保护您的宝贝只需10.0元每年",
                ((TextView) channels.getContentView().findViewById(R.id.menoy_show)).getText().toString());
        click(channels.getContentView().findViewById(R.id.alipay_image_layout));
        Intent asked = startedIntent(BabyRePayActivity.class);
        // ward_id travels as a String, so the id is compared as String.valueOf(id).
        assertEquals(String.valueOf(id), asked.getStringExtra("ward_id"));
        // The renew screen is started from the very intent the list asked for, so it sees the
        // list's extras.
        Activity renew = start(BabyRePayActivity.class, asked);
        String[] shown = pay(renew);
        assertEquals(1000, JSON.parseObject(shown[0]).getIntValue("amount"));
        assertEquals("1000", Store.charges.get(JSON.parseObject(shown[0]).getString("order_no")).getJSONObject("metadata").getString("amount"));
        assertEquals("支付结果：\n支付已取消!", shown[1]);
        // After the cancelled payment the ward is still unprotected: wardstatus "0" and an empty
        // enddate.
        assertEquals("0", stored("小明").getString("wardstatus"));
        assertEquals("", stored("小明").getString("enddate"));
    }

    /** Job 7: a picked photo opens in the phone's image viewer; a video plays in the player. */
    @Test
    public void pickedPhotoOpensInTheViewerAndAVideoPlays() throws Exception {
        Activity form = start(BabyNewMessageActivity.class);
        addPhoto(form, R.id.btn_photograph);
        takePhotoWithCamera(form, Color.RED);
        AdapterView<?> grid = form.findViewById(R.id.gridview_res_baby);
        // Tapping the photo (item 0) starts BindResoucePlayerActivity with the photo's path in
        // "url".
        grid.performItemClick(null, 0, 0);
        Intent player = startedIntent(BindResoucePlayerActivity.class);
        String path = player.getStringExtra("url");
        Activity viewer = start(BindResoucePlayerActivity.class, player);
        Intent view = nextIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(Uri.fromFile(new File(path)), view.getData());
        assertTrue(viewer.isFinishing());

        // A file in the app's external files folder stands as the video. Only its path and the
        // player's visibility are checked, never playback.
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "v.mp4");
        writeFile(video.getPath(), new byte[]{0, 0, 0, 24});
        // With 2 as the second argument, openFile starts the player, which shows its VideoView on
        // this path.
        HttpGetImage.openFile(form, 2, video.getPath());
        Activity play = startStarted(BindResoucePlayerActivity.class);
        VideoView v = play.findViewById(R.id.bind_res_video_view);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals(video.getPath(), shadowOf(v).getVideoPath());
        // No toast means the player raised no error for the file.
        assertNull(latestToast());
    }

    /** A file manager hands back a picture file (a file Uri) for the form's photo. */
    private static void pickFile(Activity form, File picture) {
        // Picking from a local source starts an activity for result, which the test answers as a
        // file manager would.
        addPhoto(form, R.id.btn_open_local_pic);
        sendToBackground(form);
        // The answer carries a file Uri rather than a content Uri, the case the
        // name-without-extension test relies on.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        bringToFront(form);
    }

    /** Job 1 with a picture file whose name has no extension: it is uploaded and saved like any other. */
    @Test
    public void photoFileWithoutAnExtensionIsSavedWithTheChild() throws Exception {
        // The name IMG0001 has no extension, so nothing about the upload may depend on one.
        File photo = new File(Files.createTempDirectory("pictures").toFile(), "IMG0001");
        writeFile(photo.getPath(), png(Color.GREEN));
        Activity form = start(BabyNewMessageActivity.class);
        type(form, R.id.baby_name_et, "小明");
        birthday(form, BORN);
        pickFile(form, photo);
        click(form, R.id.btn_accomplish);
        assertTrue(idleUntil(form::isFinishing));
        assertEquals(Color.GREEN, colourOf(stored("小明").getJSONArray("pictures").getString(0)));
    }

    /** Job 1 when a cleaner app has emptied the app's cache folder: the photo can't be prepared, the form says so and saves nothing. */
    @Test
    public void failedPhotoUploadSavesNothingAndSaysSo() throws Exception {
        Activity form = start(BabyNewMessageActivity.class);
        type(form, R.id.baby_name_et, "小明");
        birthday(form, BORN);
        addPhoto(form, R.id.btn_open_local_pic);
        pickFromGallery(form, Color.BLUE);
        // This is the app's cache folder on external storage, named after the app_name string. It
        // is removed after the gallery pick, so the picked photo can no longer be prepared for
        // upload.
        File cache = new File(Environment.getExternalStorageDirectory(), form.getString(R.string.app_name) + "/cache");
        try (Stream<Path> all = Files.walk(cache.toPath())) {
            // Paths are deleted in reverse order, so every file and subfolder goes before the
            // folder holding it. A folder that is not empty would not delete.
            all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        click(form, R.id.btn_accomplish);
        assertTrue(idleUntil(() -> "上传失败，请重试".equals(latestToast())));
        // A short wait lets any late save request finish before checking that nothing was stored
        // and the form is still open.
        idleFor(300);
        assertTrue(stored().isEmpty());
        assertFalse(form.isFinishing());
    }
}
