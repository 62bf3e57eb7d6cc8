/*
 * Robolectric tests that drive the guardian screens (the first-run form, the list's add form and
 * the list) and also post raw requests to the stub server, each checking one rule those screens or
 * the server keep. Every test starts from GuardianScreens' @Before, which leaves account ME logged
 * in. Each test reads its result back through stored(), the guardians array that account holds in
 * the stub Store. The forms are filled with person() and the shared region() before a submit.
 * failThenRetry toggles cacheAway around two submits, so a photo must already be picked when it is
 * called.
 */
package valrenia.preventloseld.guardian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubserver.Store;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.userbean.Guardian;

/** The rules the guardian jobs rest on: what the form, the list and the server refuse. */
@RunWith(RobolectricTestRunner.class)
public class GuardianRulesTest extends GuardianScreens {

    /**
     * Starts the first-run guardian form from a plain intent with no extras; its guardian blocks
     * are the children of R.id.guardian_person_item_view.
     */
    private Activity form() {
        return start(GuardianMessageNewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GuardianMessageNewActivity.class));
    }

    /**
     * Starts the guardian list, which fills its adapter only after the server answers, so callers
     * wait on the adapter with idleUntil before reading rows.
     */
    private Activity list() {
        return start(GuardianListActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuardianListActivity.class));
    }

    /**
     * Fills the name, phone and detailed-address fields of one guardian block but never its
     * region, so a lone filled block still lacks a required field.
     */
    private static void person(View block, String name, String phone) {
        ((TextView) block.findViewById(R.id.urgency_contacts_et)).setText(name);
        ((TextView) block.findViewById(R.id.user_phone_et)).setText(phone);
        ((TextView) block.findViewById(R.id.contact_address_et)).setText("幸福路1号");
    }

    /** The first-run form wants a region for a lone guardian; the server refuses two guardians with one phone. */
    @Test
    public void firstRunFormRefusesMissingRegionAndRepeatedPhone() {
        Activity form = form();
        LinearLayout blocks = form.findViewById(R.id.guardian_person_item_view);
        // Only the first block is filled and no region is picked, so submit stops at once with the
        // required-field toast.
        person(blocks.getChildAt(0), "张三", "13900000001");
        click(form, R.id.submit_duardian_btn);
        assertEquals("请填写必填项！", latestToast());

        // With a second block holding the same phone, the form no longer stops on the missing
        // region; the server refuses the shared phone and its message arrives later in a popup.
        click(form, R.id.add_guardian_true);
        person(blocks.getChildAt(1), "李四", "13900000001");
        click(form, R.id.submit_duardian_btn);
        assertTrue(idleUntil(() -> "监护人已存在".equals(popupMessage())));
        // The form stays open and the account has no guardians, so a refused batch stores neither
        // block.
        assertFalse(form.isFinishing());
        assertTrue(stored().isEmpty());
    }

    /** Each guardian of the first-run form has his own three photos at most. */
    @Test
    public void threePhotosAtMostForEachGuardian() throws Exception {
        Activity form = form();
        // A second block exists before any photo is picked, so each block's grid can be filled and
        // counted on its own.
        click(form, R.id.add_guardian_true);
        LinearLayout blocks = form.findViewById(R.id.guardian_person_item_view);
        // Both blocks use the same id gridview_res, so each grid is looked up inside its own block
        // rather than on the activity.
        AdapterView<?> first = blocks.getChildAt(0).findViewById(R.id.gridview_res);
        AdapterView<?> second = blocks.getChildAt(1).findViewById(R.id.gridview_res);
        // Three gallery picks fill the first grid; its adapter counts the photos plus the tile
        // that tapLastItem opens, so three photos give 3 + 1 = 4.
        for (int i = 0; i < 3; i++) {
            tapLastItem(first);
            tapPopup(R.id.btn_open_local_pic);
            pickFromGallery(form, Color.RED);
        }
        // A fourth request on the full grid gives the maximum-reached toast and starts no gallery
        // activity, so no started-for-result intent is waiting.
        tapLastItem(first);
        tapPopup(R.id.btn_open_local_pic);
        assertEquals("已达到可添加的最大数量", latestToast());
        assertEquals(null, shadowOf(form).getNextStartedActivityForResult());
        // The first grid's limit does not touch the second: one pick there gives 1 + 1 = 2 tiles
        // while the first keeps 4.
        tapLastItem(second);
        tapPopup(R.id.btn_open_local_pic);
        pickFromGallery(form, Color.BLUE);
        assertEquals(4, first.getAdapter().getCount());
        assertEquals(2, second.getAdapter().getCount());
    }

    /** A photo that fails to upload gets its message; the next tap uploads it and saves. */
    @Test
    public void firstRunFormTellsAFailedUploadAndTheNextTapSends() throws Exception {
        Activity form = form();
        View block = ((LinearLayout) form.findViewById(R.id.guardian_person_item_view)).getChildAt(0);
        // One complete guardian, with region wheel positions 0, 0, 3 and one blue photo, so the
        // submit gets as far as the photo upload.
        person(block, "张三", "13900000001");
        region(block.findViewById(R.id.contact_choose_address_et), 0, 0, 3);
        tapLastItem(block.findViewById(R.id.gridview_res));
        tapPopup(R.id.btn_open_local_pic);
        pickFromGallery(form, Color.BLUE);
        failThenRetry(form, R.id.submit_duardian_btn);
        // Reading the stored picture's colour back as blue shows that the retry uploaded the photo
        // that was picked.
        assertEquals(Color.BLUE, colourOf(stored("张三").getJSONArray("pictures").getString(0)));
    }

    /** The same on the list's add form. */
    @Test
    public void addFormTellsAFailedUploadAndTheNextTapSends() throws Exception {
        // The add form reads a Bundle under extra "gudl" that holds the current guardians as a
        // serializable list under "gudlist"; an empty ArrayList means the account has none yet.
        Bundle none = new Bundle();
        none.putSerializable("gudlist", new ArrayList<Guardian>());
        Activity add = start(GuardianAddMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                GuardianAddMessageActivity.class).putExtra("gudl", none));
        // This screen has single fields found by id on the activity, and its photo is added
        // through the add_image button rather than a grid tile.
        type(add, R.id.urgency_contacts_et, "李四");
        type(add, R.id.user_phone_et, "13900000002");
        region(add.findViewById(R.id.contact_choose_address_et), 2, 0, 1);
        type(add, R.id.contact_address_et, "天河路1号");
        click(add, R.id.add_image);
        tapPopup(R.id.btn_open_local_pic);
        pickFromGallery(add, Color.BLUE);
        failThenRetry(add, R.id.true_submit);
        assertEquals(Color.BLUE, colourOf(stored("李四").getJSONArray("pictures").getString(0)));
    }

    /** With the card's cache folder away submit gets the upload failure; with it back the next tap saves. */
    private static void failThenRetry(Activity form, int submit) throws Exception {
        // While the cache folder is away, submit must show the retry toast and store nothing;
        // assertEquals(null, stored()) holds only while the account has no guardians array at all.
        cacheAway(true);
        click(form, submit);
        assertTrue(idleUntil(() -> "上传失败，请重试".equals(latestToast())));
        assertEquals(null, stored());
        // With the folder back the same button must finish the form, which idleUntil waits for
        // while the upload and save complete.
        cacheAway(false);
        click(form, submit);
        assertTrue(idleUntil(form::isFinishing));
    }

    /** Delete mode: nothing chosen gets its message, 取消 in the confirmation deletes nothing, and with two
     *  guardians the add button stays hidden when delete mode ends. */
    @Test
    public void deleteModeAsksForAChoiceAndCanBeLeft() throws Exception {
        // Two seeded guardians give an adapter of 3 rows, one more than the guardians, matching
        // the footer row whose ids bar() works around.
        seed("张三", "13900000001");
        seed("李四", "13900000002");
        Activity list = list();
        ListView rows = list.findViewById(R.id.guardian_list);
        assertTrue(idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3));
        // The navigation button puts the list into delete mode; delete with nothing ticked shows a
        // popup instead of a confirmation.
        click(list, R.id.iv_allview_navigation);
        click(list, R.id.del_list_btn);
        assertEquals("请选中需要删除的监护人", popupMessage());
        tapPopupOk();

        // populateItems lays out the ListView's rows under Robolectric, so the first row's
        // del_list view exists and can be clicked.
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.del_list).performClick();
        click(list, R.id.del_list_btn);
        // The confirmation's negative button cancels: after a short idle both guardians remain and
        // delete mode has ended.
        click(latestPopup().getContentView().findViewById(R.id.btn_negative));
        idleFor(200);
        assertEquals(2, stored().size());
        assertEquals("删除", ((TextView) list.findViewById(R.id.iv_allview_navigation)).getText().toString());
        // bar() reads the copies directly under the root because the footer row repeats these ids;
        // with two guardians the add button stays hidden.
        assertEquals(View.GONE, bar(list, R.id.del_list_btn).getVisibility());
        assertEquals(View.GONE, bar(list, R.id.add_guardian_true_tv).getVisibility());
    }

    /** An account without guardians sees the hint and the add button; a refused list shows the error and closes. */
    @Test
    public void listShowsHintWhenEmptyAndClosesOnError() {
        Activity list = list();
        ListView rows = list.findViewById(R.id.guardian_list);
        // An account with no guardians still gets an adapter, and then the hint and the add button
        // show.
        assertTrue(idleUntil(() -> rows.getAdapter() != null));
        assertEquals(View.VISIBLE, list.findViewById(R.id.title_hint).getVisibility());
        assertEquals(View.VISIBLE, bar(list, R.id.add_guardian_true_tv).getVisibility());

        ((JdcodeApp) RuntimeEnvironment.getApplication()).setValue("PhoneNumber", "13700000000");
        Activity refused = list();
        assertTrue(idleUntil(() -> "网络异常，请重试".equals(popupMessage())));
        tapPopupOk();
        assertTrue(refused.isFinishing());
    }

    /** The server: duplicates within an account, guardians of another account, unknown accounts. */
    @Test
    public void serverKeepsEachAccountsGuardiansApart() throws Exception {
        // apiJson posts a raw request, so these checks bypass the screens entirely.
        int mine = seed("张三", "13900000001").getIntValue("id");
        seed("李四", "13900000002");
        String add = "{\"method\":\"add_guardian\",\"phone\":\"" + ME + "\",\"guardians\":[{\"name\":\"%s\",\"phone\":\"%s\"}]}";
        // 310 answers a repeated name with a new phone, and a new name with another guardian's
        // phone, so the server matches duplicates on either field within ME.
        assertEquals(310, errorCodeOf(String.format(add, "张三", "13900000009")));
        assertEquals(310, errorCodeOf(String.format(add, "王五", "13900000002")));
        String modify = "{\"method\":\"modify_guardian\",\"phone\":\"%s\",\"id\":%d,\"name\":\"张三\",\"mobile\":\"%s\"}";
        // Modifying a guardian to its own current phone gives 0 while another guardian's phone
        // gives 310, so the guardian being changed is left out of the duplicate check.
        assertEquals(0, errorCodeOf(String.format(modify, ME, mine, "13900000001")));
        assertEquals(310, errorCodeOf(String.format(modify, ME, mine, "13900000002")));

        // 13700000000 has an empty account that does not hold guardian mine, so both modify and
        // delete for it get 200.
        Store.accounts.put("13700000000", new JSONObject());
        assertEquals(200, errorCodeOf(String.format(modify, "13700000000", mine, "13900000001")));
        assertEquals(200, errorCodeOf("{\"method\":\"delete_guardian\",\"phone\":\"13700000000\",\"ids\":[" + mine + "]}"));
        // A phone with no account at all gets 211 for the list request.
        assertEquals(211, errorCodeOf("{\"method\":\"get_guardian_list\",\"phone\":\"13600000000\"}"));
        // ME still holds exactly its two seeded guardians, so none of the refused requests changed
        // them.
        assertEquals(2, stored().size());
    }

    /** The errorCode api.php answers another phone's request (its JSON). */
    private static int errorCodeOf(String json) throws Exception {
        // fastjson's getIntValue gives 0 when errorCode is missing, so an answer without the key
        // reads as 0.
        return apiJson(json).getIntValue("errorCode");
    }
}
