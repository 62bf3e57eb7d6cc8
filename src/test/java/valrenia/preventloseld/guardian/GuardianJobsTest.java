/*
 * Runs five guardian jobs, plus a check of the region popup, end to end in Robolectric. Each test
 * starts a guardian screen, types, taps and supplies photos as a user would, then checks both the
 * screens and the guardian records held by the stub server. Helpers such as seed and stored write
 * guardians into the store and read them back. Photos are plain single-colour images, so colourOf
 * on a stored picture shows which photo ended up with which guardian and in what order. The list
 * screen's adapter always counts one item more than the guardians on record: two seeded guardians
 * give a count of 3, one gives 2.
 */
package valrenia.preventloseld.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import stubserver.Store;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.baby.BabyNewMessageActivity;
import valrenia.preventloseld.common.MD5EncryptString;
import valrenia.preventloseld.utils.BindResoucePlayerActivity;
import valrenia.preventloseld.utils.calendar.widget.WheelView;

/** The guardian jobs, each as a user runs it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class GuardianJobsTest extends GuardianScreens {

    /** Job 1: after the security questions, three guardians with their own regions and photos, then the first child. */
    @Test
    public void firstRunFormSavesEachGuardianWithHisOwnRegionAndPhotos() throws Exception {
        Activity form = start(GuardianMessageNewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GuardianMessageNewActivity.class));
        // The form starts with one guardian block, and two taps make three. After that the add
        // button is gone, so three is the most this form allows.
        click(form, R.id.add_guardian_true);
        click(form, R.id.add_guardian_true);
        assertEquals(View.GONE, form.findViewById(R.id.add_guardian_true).getVisibility());
        LinearLayout blocks = form.findViewById(R.id.guardian_person_item_view);
        String[][] people = {{"张三", "13900000001", "110101199001011234"}, {"李四", "13900000002", "110101199202021234"},
                {"王五", "13900000003", "110101199303031234"}};
        // Each triple picks the province, city and district positions on the wheels. For example,
        // {2, 1, 2} gives "广东省-深圳市-南山区", as the shown array checks.
        int[][] regions = {{2, 1, 2}, {0, 0, 3}, {1, 0, 1}};
        for (int i = 0; i < 3; i++) {
            View b = blocks.getChildAt(i);
            ((TextView) b.findViewById(R.id.urgency_contacts_et)).setText(people[i][0]);
            ((TextView) b.findViewById(R.id.user_phone_et)).setText(people[i][1]);
            ((TextView) b.findViewById(R.id.contact_address_et)).setText("幸福路" + i + "号");
            ((TextView) b.findViewById(R.id.id_number_et)).setText(people[i][2]);
            ((TextView) b.findViewById(R.id.work_unit_et)).setText("单位" + i);
            region(b.findViewById(R.id.contact_choose_address_et), regions[i][0], regions[i][1], regions[i][2]);
        }
        String[] shown = {"广东省-深圳市-南山区", "北京市-北京市-海淀区", "上海市-上海市-徐汇区"};
        for (int i = 0; i < 3; i++) {
            assertEquals(shown[i], ((TextView) blocks.getChildAt(i).findViewById(R.id.contact_choose_address_et)).getText().toString());
        }
        // Tapping a photo grid's last item opens the popup that offers the camera or the gallery.
        tapLastItem(blocks.getChildAt(0).findViewById(R.id.gridview_res));
        tapPopup(R.id.btn_photograph);
        takePhotoWithCamera(form, Color.RED);
        tapLastItem(blocks.getChildAt(1).findViewById(R.id.gridview_res));
        tapPopup(R.id.btn_open_local_pic);
        pickFromGallery(form, Color.BLUE);
        tapLastItem(blocks.getChildAt(2).findViewById(R.id.gridview_res));
        tapPopup(R.id.btn_photograph);
        takePhotoWithCamera(form, Color.GREEN);
        // A count of 2 means one photo plus the last cell that was tapped to add it.
        for (int i = 0; i < 3; i++) {
            assertEquals(2, ((AdapterView<?>) blocks.getChildAt(i).findViewById(R.id.gridview_res)).getAdapter().getCount());
        }

        // Submitting finishes the form and opens BabyNewMessageActivity, the next step toward the
        // first child.
        click(form, R.id.submit_duardian_btn);
        assertTrue(idleUntil(form::isFinishing));
        startedIntent(BabyNewMessageActivity.class);
        assertEquals(3, stored().size());
        int[] colours = {Color.RED, Color.BLUE, Color.GREEN};
        for (int i = 0; i < 3; i++) {
            JSONObject g = stored(people[i][0]);
            assertEquals(people[i][1], g.getString("phone"));
            assertEquals(shown[i], g.getString("address"));
            assertEquals("幸福路" + i + "号", g.getString("detailed_address"));
            assertEquals(people[i][2], g.getString("id_card_number"));
            assertEquals(1, g.getJSONArray("pictures").size());
            // Each guardian's single picture has its own block's colour, so photos were not mixed
            // across blocks.
            assertEquals(colours[i], colourOf(g.getJSONArray("pictures").getString(0)));
        }
    }

    /** Job 1's region popup: each wheel shows names, the provinces' too. */
    @Test
    public void regionWheelsShowTheNames() {
        Activity form = start(GuardianMessageNewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GuardianMessageNewActivity.class));
        click(((LinearLayout) form.findViewById(R.id.guardian_person_item_view)).getChildAt(0).findViewById(R.id.contact_choose_address_et));
        View wheels = latestPopup().getContentView();
        int[] ids = {R.id.id_province, R.id.id_city, R.id.id_district};
        // The first item of every wheel is a name, not a code. Position 0 of all three wheels
        // gives "北京市", "北京市", "东城区", matching region position {0, 0, 0}.
        String[] shown = {"北京市", "北京市", "东城区"};
        for (int i = 0; i < 3; i++) {
            WheelView w = wheels.findViewById(ids[i]);
            assertEquals(shown[i], ((TextView) w.getViewAdapter().getItem(0, null, null)).getText().toString());
        }
    }

    /** Job 2: the home page's guardian button, the list, a guardian's details and his photo. */
    @Test
    public void homePageListsGuardiansAndShowsTheirDetails() throws Exception {
        // The extra Color argument gives 张三 one red picture; 李四 is seeded with none.
        seed("张三", "13900000001", Color.RED);
        seed("李四", "13900000002");
        Activity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(homePage(main).getView().findViewById(R.id.home_guardian));
        Activity list = startStarted(GuardianListActivity.class);
        ListView rows = list.findViewById(R.id.guardian_list);
        // Two guardians plus the extra adapter item give the count of 3. The loaded adapter is
        // polled for because the data arrives after the screen starts.
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3));
        // populateItems builds the row views so that getChildAt returns real rows.
        shadowOf(rows).populateItems();
        assertTrue(texts(rows.getChildAt(0)).containsAll(Arrays.asList("紧急联系人：张三", "联系电话：13900000001",
                "北京市-北京市-东城区\n东直门大街1号", "单位张三")));
        assertTrue(texts(rows.getChildAt(1)).contains("紧急联系人：李四"));
        // With two guardians on record, the add button and the title hint are both hidden.
        assertEquals(View.GONE, bar(list, R.id.add_guardian_true_tv).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.title_hint).getVisibility());

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity details = startStarted(GuardianDetailsActivity.class);
        assertTrue(texts(details).containsAll(Arrays.asList("张三", "13900000001", "北京市-北京市-东城区-东直门大街1号", "单位张三")));
        AdapterView<?> photos = details.findViewById(R.id.gridview_res_baby);
        assertEquals(1, photos.getAdapter().getCount());
        photos.performItemClick(null, 0, 0);
        Intent viewer = startedIntent(BindResoucePlayerActivity.class);
        // The viewer receives a local file path in "url". The file may still be downloading, so
        // the test waits until it exists.
        File shown = new File(viewer.getStringExtra("url"));
        assertTrue(idleUntil(shown::exists));
        String url = stored("张三").getJSONArray("pictures").getString(0);
        // The downloaded bytes must equal the server's file, which is keyed by the last path
        // segment of the stored picture URL.
        assertTrue(Arrays.equals(Store.files.get(url.substring(url.lastIndexOf('/') + 1)), Files.readAllBytes(shown.toPath())));
    }

    /** Job 3: add a guardian from the list; a phone already on the list gets its message first. */
    @Test
    public void addGuardianFromTheList() throws Exception {
        seed("张三", "13900000001");
        Activity list = start(GuardianListActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuardianListActivity.class));
        ListView rows = list.findViewById(R.id.guardian_list);
        // One seeded guardian gives a count of 2.
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2));
        click(bar(list, R.id.add_guardian_true_tv));
        // Pausing the list lets its resume, after the add screen closes, reload the rows.
        sendToBackground(list);
        Activity add = startStarted(GuardianAddMessageActivity.class);
        type(add, R.id.urgency_contacts_et, "李四");
        type(add, R.id.user_phone_et, "13900000001");
        region(add.findViewById(R.id.contact_choose_address_et), 2, 0, 1);
        type(add, R.id.contact_address_et, "天河路1号");
        type(add, R.id.work_unit_et, "天河小学");
        click(add, R.id.add_image);
        tapPopup(R.id.btn_open_local_pic);
        pickFromGallery(add, Color.BLUE);
        click(add, R.id.true_submit);
        // The reused phone 13900000001 is refused with a popup, and the store still holds only 张三.
        assertEquals("监护人已存在", popupMessage());
        tapPopupOk();
        assertEquals(1, stored().size());

        // Only the phone changes for the second submit; the region, address, unit and photo typed
        // earlier stay in the form.
        type(add, R.id.user_phone_et, "13900000002");
        click(add, R.id.true_submit);
        assertTrue(idleUntil(add::isFinishing));
        assertEquals("增加成功！", latestToast());
        JSONObject g = stored("李四");
        assertEquals("13900000002", g.getString("phone"));
        assertEquals("广东省-广州市-天河区", g.getString("address"));
        assertEquals("天河路1号", g.getString("detailed_address"));
        assertEquals("天河小学", g.getString("work_units"));
        assertEquals(Color.BLUE, colourOf(g.getJSONArray("pictures").getString(0)));
        bringToFront(list);
        assertTrue(idleUntil(() -> rows.getAdapter().getCount() == 3));
        // With two guardians now on record, the add button is hidden again.
        assertEquals(View.GONE, bar(list, R.id.add_guardian_true_tv).getVisibility());
    }

    /** Job 4: edit a guardian from his details: one photo kept, one removed, a new one taken. */
    @Test
    public void editGuardianFromHisDetails() throws Exception {
        // 张三 gets two pictures, red then blue. His id is kept to prove the edit updates him rather
        // than adding a new guardian.
        int id = seed("张三", "13900000001", Color.RED, Color.BLUE).getIntValue("id");
        seed("李四", "13900000002");
        Activity list = start(GuardianListActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuardianListActivity.class));
        ListView rows = list.findViewById(R.id.guardian_list);
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3));
        shadowOf(rows).populateItems();
        click(rows.getChildAt(0).findViewById(R.id.wx_particulars_tv));
        sendToBackground(list);
        Activity details = startStarted(GuardianDetailsActivity.class);
        click(details, R.id.iv_allview_navigation);
        sendToBackground(details);
        Activity edit = startStarted(GuardianAddMessageActivity.class);
        assertEquals("张三", ((TextView) edit.findViewById(R.id.urgency_contacts_et)).getText().toString());
        assertEquals("北京市-北京市-东城区", ((TextView) edit.findViewById(R.id.contact_choose_address_et)).getText().toString());
        AdapterView<?> grid = edit.findViewById(R.id.gridview_res);
        // Two stored photos plus the add cell give 3.
        assertEquals(3, grid.getAdapter().getCount());
        for (String url : stored("张三").getJSONArray("pictures").toJavaList(String.class)) {
            File cached = new File(JdcodeApp.localPath,
                    MD5EncryptString.MD5Encrypt("http://" + url) + ".png");
            assertTrue(idleUntil(cached::exists));
        }
        // A long press on position 1, the blue picture, followed by confirming the alert removes
        // it.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
        shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tapLastItem(grid);
        tapPopup(R.id.btn_photograph);
        takePhotoWithCamera(edit, Color.GREEN);
        type(edit, R.id.urgency_contacts_et, "张三丰");
        type(edit, R.id.work_unit_et, "武当山");
        click(edit, R.id.true_submit);
        assertTrue(idleUntil(edit::isFinishing));
        assertEquals("修改成功！", latestToast());

        JSONObject g = stored("张三丰");
        assertEquals(id, g.getIntValue("id"));
        assertEquals("13900000001", g.getString("phone"));
        assertEquals("武当山", g.getString("work_units"));
        List<String> pics = g.getJSONArray("pictures").toJavaList(String.class);
        assertEquals(2, pics.size());
        // The saved list puts the new green photo first and the kept red one after it, and the
        // removed blue one is gone.
        assertEquals(Color.GREEN, colourOf(pics.get(0)));
        assertEquals(Color.RED, colourOf(pics.get(1)));
        bringToFront(details);
        // The details screen is already finishing once the edit is saved, so the next step brings
        // the list to the front.
        assertTrue(details.isFinishing());
        bringToFront(list);
        assertTrue(idleUntil(() -> texts(rows).contains("紧急联系人：张三丰")));
    }

    /** Job 5: delete the guardians chosen in delete mode, after the confirmation. */
    @Test
    public void deleteChosenGuardiansAfterConfirmation() throws Exception {
        seed("张三", "13900000001");
        seed("李四", "13900000002");
        Activity list = start(GuardianListActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuardianListActivity.class));
        ListView rows = list.findViewById(R.id.guardian_list);
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3));
        // The navigation button switches the list into delete mode, relabels itself "取消" and shows
        // a checkbox on each row.
        click(list, R.id.iv_allview_navigation);
        assertEquals("取消", ((TextView) list.findViewById(R.id.iv_allview_navigation)).getText().toString());
        shadowOf(rows).populateItems();
        // Row 1 is 李四, the second guardian seeded.
        CheckBox box = rows.getChildAt(1).findViewById(R.id.del_list);
        assertEquals(View.VISIBLE, box.getVisibility());
        box.performClick();
        click(list, R.id.del_list_btn);
        assertEquals("确定要删除所选联系人?\n删除之后不可恢复!", popupMessage());
        tapPopupOk();
        // Confirming deletes the guardian, and the count drops from 3 to 2 once the list reloads.
        assertTrue(idleUntil(() -> "删除成功".equals(latestToast()) && rows.getAdapter().getCount() == 2));
        assertEquals(1, stored().size());
        assertEquals("张三", stored().getJSONObject(0).getString("name"));
        // Down to one guardian, the add button shows again, whereas with two it is hidden.
        assertEquals(View.VISIBLE, bar(list, R.id.add_guardian_true_tv).getVisibility());
        assertFalse(texts(rows).contains("紧急联系人：李四"));
    }
}
