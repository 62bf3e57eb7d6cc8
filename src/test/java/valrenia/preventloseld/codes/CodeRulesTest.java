/*
 * Drives the app's code-activation screens in Robolectric against the stub server, then checks
 * both what the app shows and what the server's Store holds afterwards. Each test seeds children
 * and code records through Steps and sometimes edits Store.codes directly. It then starts the scan
 * or payment screen, feeds it QR text or a payment result, and asserts the toast, popup or
 * activity that follows. Store.codes and Store.charges are read at the end of each test to prove
 * which codes were bound or charged and which were left untouched. setUp calls startPhone before
 * each test.
 */
package valrenia.preventloseld.codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;
import static valrenia.preventloseld.codes.Steps.*;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import stubserver.Store;
import valrenia.preventloseld.R;
import valrenia.preventloseld.baby.ActivateScanActivity;
import valrenia.preventloseld.baby.SucceedActCodeActivity;
import valrenia.preventloseld.parpayment.PaymentInfoesActivity;

/** What the activation rests on: the server's answer to each scan, and when a code is free or must be paid. */
@RunWith(RobolectricTestRunner.class)
public class CodeRulesTest {
    @Before
    public void setUp() {
        startPhone();
    }

    /** From the first child form: a foreign QR, an unknown, a bound and an expired code each get their message and a new scan. */
    @Test
    public void eachScanAnswerDecidesTheScreen() throws Exception {
        // 小明 is unprotected, and the code accepted at the end must carry this child's id as its
        // ward.
        JSONObject ming = child("小明", false);
        // Giving LDBB100002 another phone and ward makes it the already-owned case; the final
        // checks confirm that the rejected scan left that phone in place.
        Store.codes.get("LDBB100002").put("phone", "13800000009");
        Store.codes.get("LDBB100002").put("ward_id", "99");
        // An end date in the past makes LDBB100004 the expired case.
        Store.codes.get("LDBB100004").put("enddate", "2020-01-01");
        home();
        // Starts the scan screen with the extras used from the first child form (actscan 0,
        // startFang "loginto") instead of going through the home page button.
        Intent fromForm = new Intent(RuntimeEnvironment.getApplication(), ActivateScanActivity.class)
                .putExtra("actscan", 0).putExtra("startFang", "loginto");
        ActivityController<ActivateScanActivity> scan = Robolectric.buildActivity(ActivateScanActivity.class, fromForm).setup();
        // A QR that is not one of this system's codes is answered with a toast, while the three
        // codes in the loop below each get a popup.
        photograph(scan, "https://shop.example.org/item?id=42");
        assertEquals("码值不属于本系统", latestToast());
        // Each pair holds a scanned code and its expected popup message: unknown, already owned,
        // expired.
        String[][] answers = {{"LDBB999999", "码值不属于该系统"}, {"LDBB100002", "已有小主人了"}, {"LDBB100004", "码值已过有效期"}};
        for (String[] a : answers) {
            photograph(scan, qrOf(a[0]));
            assertEquals(a[1], waitPopup());
            // Dismissing the popup matters because waitPopup only waits for a non-null message, so
            // a popup still showing would hand the next round the old text.
            tapPopup(R.id.btn_positive);
        }
        photograph(scan, qrOf("LDBB100001"));
        assertTrue(idleUntil(() -> texts(scan.get()).contains("小明")));
        type(scan.get(), R.id.scan_name_et, "背带裤");
        click(scan.get(), R.id.btn_next);
        opened(SucceedActCodeActivity.class);
        // ward_id is compared as a string, matching how child ids are read here; the other two
        // asserts show the rejected scans changed neither code.
        assertEquals(ming.getString("id"), Store.codes.get("LDBB100001").getString("ward_id"));
        assertEquals("13800000009", Store.codes.get("LDBB100002").getString("phone"));
        assertNull(Store.codes.get("LDBB100004").getString("ward_id"));
    }

    /** A priced code costs nothing for a protected child; the server binds it for an unprotected one only once paid. */
    @Test
    public void pricedCodeIsFreeOnlyForAProtectedChild() throws Exception {
        // A protected child (wardstatus "1", end date 2099) is what lets the priced code
        // LDBB100004 go through without a price or a charge.
        child("小明", true);
        // 小红 is unprotected and is used only in the direct server calls of the second half.
        JSONObject hong = child("小红", false);
        tapHome(home().get(), R.id.home_scan);
        ActivityController<ActivateScanActivity> scan = opened(ActivateScanActivity.class);
        photograph(scan, qrOf("LDBB100004"));
        assertTrue(idleUntil(() -> texts(scan.get()).contains("小明")));
        // The yearly price line must not appear for this child.
        assertFalse(texts(scan.get()).contains("保护您的宝贝只需10.0元一年"));
        type(scan.get(), R.id.scan_name_et, "雨衣");
        click(scan.get(), R.id.btn_next);
        opened(SucceedActCodeActivity.class);
        assertEquals("雨衣", Store.codes.get("LDBB100004").getString("description"));
        assertTrue(Store.charges.isEmpty());

        // Activating for the unprotected child without paying gets errorCode 210 from the server
        // instead of a binding.
        assertEquals(210, api("method", "activate_code_203", "phone", PHONE, "code", "LDBB100003", "description", "帽子",
                "ward_id", hong.getIntValue("id"), "pictures", new ArrayList<>()).getIntValue("errorCode"));
        // Posting the same order to pay.php returns the text "null"; the checks below show it
        // created no charge and left LDBB100003 unbound.
        assertEquals("null", pay("method", "activate_code_203", "phone", PHONE, "code", "LDBB100003", "description", "帽子",
                "ward_id", hong.getString("id"), "channel", "wx", "amount", "100.0", "pictures", ""));
        assertTrue(Store.charges.isEmpty());
        assertNull(Store.codes.get("LDBB100003").getString("ward_id"));
    }

    /** Only the payment's own answer "paid" opens the success page; the code waits for Ping++'s confirmation. */
    @Test
    public void aPaidAnswerOpensTheSuccessPageButGrantsNothingYet() {
        JSONObject hong = child("小红", false);
        // Builds the order extras that PaymentInfoesActivity receives under "scan": method, price
        // 10, code, description, channel wx and the child's id.
        Bundle order = new Bundle();
        order.putSerializable("pictures", new ArrayList<String>());
        order.putString("method", "activate_code_203");
        order.putFloat("pay", 10f);
        order.putString("phone", PHONE);
        order.putString("code", "LDBB100003");
        order.putString("description", "帽子");
        order.putInt("time_id", 0);
        order.putString("mChannel", "wx");
        order.putInt("ward_id", hong.getIntValue("id"));
        PaymentInfoesActivity pay = start(PaymentInfoesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PaymentInfoesActivity.class).putExtra("scan", order));
        // The payment screen asks for a result from the SDK activity; the intent it sent is
        // replayed into PaymentActivity below.
        Intent asked = askedForResult(pay, "valrenia.preventloseld.wxapi.WXPayEntryActivity").intent;
        // Makes the next PaymentActivity built in the test finish with the result "success".
        PaymentActivity.setNextResult("success");
        PaymentActivity sdk = Robolectric.buildActivity(PaymentActivity.class, asked).setup().get();
        // Hands the SDK's result code and intent back to the payment screen as its activity
        // result.
        shadowOf(pay).receiveResult(asked, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        opened(SucceedActCodeActivity.class);
        // Exactly one charge now exists on channel wx, yet LDBB100003 still has no ward.
        assertEquals(1, Store.charges.size());
        assertEquals("wx", Store.charges.values().iterator().next().getString("channel"));
        assertNull(Store.codes.get("LDBB100003").getString("ward_id"));
    }
}
