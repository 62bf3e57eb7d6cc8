/*
 * Covers the clothing-code jobs: binding a scanned code to a child, the paid path for an
 * unprotected child, the success page, the children's code lists with their QR pictures, renaming
 * and adding photos, unbinding and binding again, and failed uploads that succeed when retried.
 * Tests set up their data with the Steps helpers child and bound, reach screens from the home
 * activity and take each started activity with opened. They read results back from Store.codes and
 * Store.files. The main field carries the home activity from codeList into the unbind test, which
 * pauses it and hands it the intent the empty list's popup starts.
 */
package valrenia.preventloseld.codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;
import static valrenia.preventloseld.codes.Steps.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;
import valrenia.preventloseld.MainActivity;
import valrenia.preventloseld.R;
import valrenia.preventloseld.app.JdcodeApp;
import valrenia.preventloseld.baby.ActivateScanActivity;
import valrenia.preventloseld.baby.BabyClothingDetailsActivity;
import valrenia.preventloseld.common.MD5EncryptString;
import valrenia.preventloseld.baby.BabyClothingActivity;
import valrenia.preventloseld.baby.BabyListActivity;
import valrenia.preventloseld.baby.ScanCodeListActivity;
import valrenia.preventloseld.baby.SucceedActCodeActivity;
import valrenia.preventloseld.baby.SuccessGuidanceActivity;
import valrenia.preventloseld.parpayment.PaymentInfoesActivity;
import valrenia.preventloseld.utils.BindResoucePlayerActivity;

/** The clothing-code jobs, each from where the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class CodeJobsTest {
    @Before
    public void setUp() {
        startPhone();
    }

    /** Home → scan a free code → pick the second child, name the clothing, add a photo → bound; success page. */
    @Test
    public void scanFromHomeBindsTheCodeToTheChosenChild() throws Exception {
        // Two children, so the chooser has a second entry. 小红's id is kept to check which child
        // the code is bound to.
        child("小明", false);
        JSONObject hong = child("小红", false);
        ActivityController<MainActivity> main = home();
        tapHome(main.get(), R.id.home_scan);
        ActivityController<ActivateScanActivity> scan = opened(ActivateScanActivity.class);
        photograph(scan, qrOf("LDBB100001"));
        TextView chooser = (TextView) scan.get().findViewById(R.id.baby_name_choose_sp);
        // The chooser is filled once the children arrive from the server, and it shows the first
        // child, 小明, by default.
        assertTrue(idleUntil(() -> chooser.getText().length() > 0));
        assertEquals("小明", chooser.getText().toString());
        click(chooser);
        // The popup's list item 1 is the second child, 小红.
        tapItem((ListView) latestPopup().getContentView(), 1);
        assertEquals("小红", chooser.getText().toString());
        type(scan.get(), R.id.scan_name_et, "红色外套");
        AdapterView<?> grid = (AdapterView<?>) scan.get().findViewById(R.id.gridview_res_baby);
        // Cell 0 is the add cell while the grid has no photo yet. After the photo the grid holds 2
        // items.
        tapItem(grid, 0);
        tapPopup(R.id.btn_photograph);
        photograph(scan, null);
        assertEquals(2, grid.getAdapter().getCount());
        click(scan.get(), R.id.btn_next);
        opened(SucceedActCodeActivity.class);
        // The code record now names the account's phone, 小红's ward id, the clothing name and one
        // picture. That picture's file, named after the URL's last '/', is in the Store's files.
        JSONObject c = Store.codes.get("LDBB100001");
        assertEquals(PHONE, c.getString("phone"));
        assertEquals(hong.getString("id"), c.getString("ward_id"));
        assertEquals("红色外套", c.getString("description"));
        assertEquals(1, c.getJSONArray("pictures").size());
        String name = c.getJSONArray("pictures").getString(0);
        assertTrue(Store.files.containsKey(name.substring(name.lastIndexOf('/') + 1)));
    }

    /** Paid path: a priced code for an unprotected child asks pay.php for a charge; the payment answers unpaid. */
    @Test
    public void paidCodeStaysUnboundWhenThePaymentIsNotMade() throws Exception {
        child("小明", false);
        ActivityController<MainActivity> main = home();
        tapHome(main.get(), R.id.home_scan);
        ActivityController<ActivateScanActivity> scan = opened(ActivateScanActivity.class);
        // LDBB100003 is a priced code, and the scan screen shows the price because 小明 is
        // unprotected.
        photograph(scan, qrOf("LDBB100003"));
        assertTrue(idleUntil(() -> texts(scan.get()).contains("保护您的宝贝只需10.0元一年")));
        // yinlian_pay picks UnionPay, which shows up as channel upacp in the stored charge.
        scan.get().findViewById(R.id.yinlian_pay).performClick();
        type(scan.get(), R.id.scan_name_et, "蓝色帽子");
        click(scan.get(), R.id.btn_next);
        PaymentInfoesActivity pay = opened(PaymentInfoesActivity.class).get();
        // Opening the payment screen finishes the scan screen.
        assertTrue(scan.get().isFinishing());
        // The payment screen's request for result is looked up by the WXPayEntryActivity class
        // name. Its intent carries the charge in EXTRA_CHARGE.
        Intent asked = askedForResult(pay, "valrenia.preventloseld.wxapi.WXPayEntryActivity").intent;
        assertTrue(answeredAll());
        PaymentActivity sdk = Robolectric.buildActivity(PaymentActivity.class, asked).setup().get();
        // The payment activity is built on the asked intent, and its result is handed back to the
        // payment screen, which shows the outcome in an alert.
        shadowOf(pay).receiveResult(asked, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        assertEquals("支付结果：\n支付已取消!", shadowOf(shownAlert()).getMessage().toString());
        assertEquals(asked.getComponent(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent());
        // The unpaid payment leaves the code without a ward.
        assertNull(Store.codes.get("LDBB100003").getString("ward_id"));
        JSONObject charge = JSON.parseObject(asked.getStringExtra(PaymentActivity.EXTRA_CHARGE));
        // The Store keeps the charge by order_no with the same id, amount 1000 (10.0 times 100),
        // channel upacp, paid false and the code in its metadata.
        JSONObject kept = Store.charges.get(charge.getString("order_no"));
        assertEquals(charge.getString("id"), kept.getString("id"));
        assertEquals(1000, kept.getIntValue("amount"));
        assertEquals("upacp", kept.getString("channel"));
        assertEquals("1000", kept.getJSONObject("metadata").getString("amount"));
        assertFalse(kept.getBooleanValue("paid"));
        // The UnionPay credential carries a tn entry.
        assertTrue(charge.getJSONObject("credential").getJSONObject("upacp").containsKey("tn"));
        assertEquals("LDBB100003", kept.getJSONObject("metadata").getString("code"));
    }

    /** The success page leads to the guide, to the children's codes and home. */
    @Test
    public void successPageWaysOn() {
        child("小明", false);
        home();
        SucceedActCodeActivity done = start(SucceedActCodeActivity.class);
        click(done, R.id.success_guidance);
        // Each button of the success page opens its screen while the page stays, except the home
        // button, which also finishes it.
        assertTrue(texts(opened(SuccessGuidanceActivity.class).get()).contains("扫码引导介绍"));
        click(done, R.id.btn_scan_list);
        BabyClothingActivity clothing = opened(BabyClothingActivity.class).get();
        // Only 小明 exists, so the children's list shows one row once loaded.
        assertTrue(idleUntil(() -> ((ListView) clothing.findViewById(R.id.baby_list)).getCount() == 1));
        click(done, R.id.btn_index_login);
        Intent i = nextIntent();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(done.isFinishing());
    }

    /** The children's codes: with no child the way to add one; then a child's codes with their QR pictures. */
    @Test
    public void childrensCodesWithTheirQrPictures() throws Exception {
        ActivityController<MainActivity> main = home();
        tapHome(main.get(), R.id.home_clothing);
        opened(BabyClothingActivity.class);
        // With no child the codes screen offers a popup, and its positive button opens the
        // children list.
        assertEquals("您还未添加宝贝，请先去添加宝贝吧", waitPopup());
        tapPopup(R.id.btn_positive);
        opened(BabyListActivity.class);

        child("小明", false);
        // 小红 is the second child and the only one with a bound code, LDBB100002.
        bound("LDBB100002", child("小红", false), "毛衣");
        tapHome(main.get(), R.id.home_clothing);
        ListView children = (ListView) opened(BabyClothingActivity.class).get().findViewById(R.id.baby_list);
        assertTrue(idleUntil(() -> children.getCount() == 2));
        // Item 1 is 小红's codes.
        tapItem(children, 1);
        View row = firstRow(opened(ScanCodeListActivity.class).get());
        // The row shows the code without its LDBB prefix, then the child's name and the two row
        // actions.
        assertEquals(List.of("毛衣", "100002", "小红", "修改", "解除绑定"), texts(row));
        // The QR bitmap in the row decodes to text ending in the full code.
        assertTrue(decode(((BitmapDrawable) ((ImageView) row.findViewById(R.id.code_list_iv)).getDrawable()).getBitmap())
                .endsWith("LDBB100002"));
    }

    /** A code's details: a new name and one more photo; back on the list the row shows them. */
    @Test
    public void renameACodeAndAddAPhoto() throws Exception {
        bound("LDBB100002", child("小红", false), "毛衣");
        Store.files.put("coat.png", png(Color.BLUE));
        // A second picture, already on the server, is added to the code as a full http URL to
        // coat.png.
        String old = "http://" + StubServer.address() + "/files/coat.png";
        Store.codes.get("LDBB100002").getJSONArray("pictures").add(old);
        ActivityController<ScanCodeListActivity> list = codeList();
        ActivityController<BabyClothingDetailsActivity> details = details(list);
        // The details screen caches that picture as the MD5 of its URL plus ".png" in
        // JdcodeApp.localPath. The test waits for it before editing.
        assertTrue(idleUntil(() -> new File(JdcodeApp.localPath, MD5EncryptString.MD5Encrypt(old) + ".png").exists()));
        type(details.get(), R.id.clothing_name_tv, "厚毛衣");
        AdapterView<?> grid = (AdapterView<?>) details.get().findViewById(R.id.clothings_image_gv);
        // With one picture, item 1 is the add cell. After the new photo the grid holds 3 items:
        // two pictures and the add cell.
        tapItem(grid, 1);
        tapPopup(R.id.btn_photograph);
        photograph(details, null);
        assertEquals(3, grid.getAdapter().getCount());
        click(details.get(), R.id.btn_submit);
        assertTrue(idleUntil(() -> details.get().isFinishing()));
        // The list is restarted, as when it comes back into view, and must reload to show the new
        // name.
        list.restart().resume();
        assertTrue(idleUntil(() -> texts(firstRow(list.get())).contains("厚毛衣")));
        JSONObject c = Store.codes.get("LDBB100002");
        assertEquals("厚毛衣", c.getString("description"));
        // Both pictures are kept, the old one and the new upload, and each URL's last part names a
        // file in the Store.
        assertEquals(2, c.getJSONArray("pictures").size());
        for (Object url : c.getJSONArray("pictures")) {
            assertTrue(Store.files.containsKey(url.toString().substring(url.toString().lastIndexOf('/') + 1)));
        }
    }

    /** Unbinding a code from its details empties the list; from there the scanner binds it again to that child. */
    @Test
    public void unbindACodeAndBindItAgainFromTheEmptyList() throws Exception {
        JSONObject hong = child("小红", false);
        bound("LDBB100001", hong, "围巾");
        ActivityController<ScanCodeListActivity> list = codeList();
        ActivityController<BabyClothingDetailsActivity> details = details(list);
        // Choosing code_clear_bangding_yes makes submit ask for confirmation, and the positive
        // button unbinds.
        details.get().findViewById(R.id.code_clear_bangding_yes).performClick();
        click(details.get(), R.id.btn_submit);
        click(shownAlert().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(idleUntil(() -> details.get().isFinishing()));
        assertNull(Store.codes.get("LDBB100001").getString("ward_id"));
        list.restart().resume();
        // With its only code unbound, the list offers to go scanning in a popup.
        assertEquals("赶紧去扫码增加中添加衣服吧", waitPopup());
        // main was set by codeList. It is paused before the popup's button starts it again with a
        // new intent, as the system would deliver it.
        main.pause().stop();
        tapPopup(R.id.btn_positive);
        main.newIntent(nextIntent()).restart().resume();
        ActivityController<ActivateScanActivity> scan = opened(ActivateScanActivity.class);
        // The scan screen reached this way is already set to 小红, so no chooser step is needed.
        assertTrue(texts(scan.get()).contains("宝贝昵称:\t\t\t小红"));
        photograph(scan, qrOf("LDBB100001"));
        type(scan.get(), R.id.scan_name_et, "红围巾");
        click(scan.get(), R.id.btn_next);
        opened(SucceedActCodeActivity.class);
        // The code is bound again to the same child, under its new name.
        assertEquals(hong.getString("id"), Store.codes.get("LDBB100001").getString("ward_id"));
        assertEquals("红围巾", Store.codes.get("LDBB100001").getString("description"));
    }

    /** A photo the scan screen cannot upload: binding says so; the next tap binds the code. */
    @Test
    public void bindingSaysAFailedUploadAndBindsWhenTriedAgain() throws Exception {
        child("小明", false);
        tapHome(home().get(), R.id.home_scan);
        ActivityController<ActivateScanActivity> scan = opened(ActivateScanActivity.class);
        photograph(scan, qrOf("LDBB100001"));
        assertTrue(idleUntil(() -> texts(scan.get()).contains("小明")));
        type(scan.get(), R.id.scan_name_et, "背带裤");
        tapItem((AdapterView<?>) scan.get().findViewById(R.id.gridview_res_baby), 0);
        tapPopup(R.id.btn_photograph);
        photograph(scan, null);
        // The first submit fails on the upload and the second goes through. Only then does the
        // success page open.
        failedUploadThenAgain(scan, R.id.btn_next);
        opened(SucceedActCodeActivity.class);
        // One picture in the record shows that the retried submit uploaded the photo once.
        assertEquals(1, Store.codes.get("LDBB100001").getJSONArray("pictures").size());
    }

    /** A photo a code's details cannot upload: saving says so; the next tap saves the details. */
    @Test
    public void codeDetailsSayAFailedUploadAndSaveWhenTriedAgain() throws Exception {
        bound("LDBB100002", child("小红", false), "毛衣");
        ActivityController<BabyClothingDetailsActivity> details = details(codeList());
        // With no pictures yet, item 0 is the add cell.
        tapItem((AdapterView<?>) details.get().findViewById(R.id.clothings_image_gv), 0);
        tapPopup(R.id.btn_photograph);
        photograph(details, null);
        failedUploadThenAgain(details, R.id.btn_submit);
        assertTrue(idleUntil(() -> details.get().isFinishing()));
        // After the retry the code holds exactly the one new picture.
        assertEquals(1, Store.codes.get("LDBB100002").getJSONArray("pictures").size());
    }

    /** With two photos on a code's details, tapping one opens it. */
    @Test
    public void aPhotoOfTwoOnACodesDetailsOpens() throws Exception {
        bound("LDBB100002", child("小红", false), "毛衣");
        ActivityController<BabyClothingDetailsActivity> details = details(codeList());
        AdapterView<?> grid = (AdapterView<?>) details.get().findViewById(R.id.clothings_image_gv);
        // After i photos the add cell is at index i, so each pass adds one photo.
        for (int i = 0; i < 2; i++) {
            tapItem(grid, i);
            tapPopup(R.id.btn_photograph);
            photograph(details, null);
        }
        assertEquals(3, grid.getAdapter().getCount());
        // Item 1 is the second photo, and tapping it starts the player.
        tapItem(grid, 1);
        startedIntent(BindResoucePlayerActivity.class);
    }

    /** The scanner closed without an answer (as the system closes a screen that set none) leaves the code list as it was. */
    @Test
    public void scannerClosedWithoutAnAnswerLeavesTheCodeList() {
        bound("LDBB100002", child("小红", false), "毛衣");
        ActivityController<ScanCodeListActivity> list = codeList();
        // The navigation button opens the scanner for result.
        click(list.get(), R.id.iv_allview_navigation);
        Intent scanner = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        // The scanner answers RESULT_CANCELED with no data, as the system does for a screen that
        // set none.
        shadowOf(list.get()).receiveResult(scanner, Activity.RESULT_CANCELED, null);
        assertNull(popupMessage());
        assertFalse(list.get().isFinishing());
    }

    /**
     * Set only by codeList. A test that uses it without first calling codeList finds it null.
     */
    private ActivityController<MainActivity> main;

    /** Home → the children → the first child's codes. */
    private ActivityController<ScanCodeListActivity> codeList() {
        // Assigned to the field so a later step can pause home and hand it an intent.
        main = home();
        tapHome(main.get(), R.id.home_clothing);
        ListView children = (ListView) opened(BabyClothingActivity.class).get().findViewById(R.id.baby_list);
        // Assumes the account has exactly one child, whose codes are then opened.
        assertTrue(idleUntil(() -> children.getCount() == 1));
        tapItem(children, 0);
        ActivityController<ScanCodeListActivity> list = opened(ScanCodeListActivity.class);
        // Called only to wait until the list has loaded at least one code.
        firstRow(list.get());
        return list;
    }

    /** "修改" on the list's first row opens its details while the list waits. */
    private static ActivityController<BabyClothingDetailsActivity> details(ActivityController<ScanCodeListActivity> list) {
        click(firstRow(list.get()).findViewById(R.id.modification_tv));
        // The list is paused and stopped as if covered by the details, so its later restart
        // reloads it.
        list.pause().stop();
        return opened(BabyClothingDetailsActivity.class);
    }

    private static View firstRow(ScanCodeListActivity list) {
        ListView codes = (ListView) list.findViewById(R.id.grid_list_code);
        assertTrue(idleUntil(() -> codes.getAdapter() != null && codes.getCount() > 0));
        // The row is built straight from the adapter. This avoids depending on the ListView having
        // laid out its children.
        return codes.getAdapter().getView(0, null, codes);
    }
}
