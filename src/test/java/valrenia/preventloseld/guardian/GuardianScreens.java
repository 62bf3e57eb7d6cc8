package valrenia.preventloseld.guardian;

import static valrenia.preventloseld.AppTestSupport.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;


import stubserver.Store;
import valrenia.preventloseld.R;
import valrenia.preventloseld.utils.calendar.widget.WheelView;

/** What the guardian tests do as the phone and its user: the account, its guardians, the region wheels. */
abstract class GuardianScreens {
    /**
     * The account that seed, stored and the logged-in phone all share.
     */
    static final String ME = "13800138000";

    /** The user has registered and logged in (as LoginActivity leaves it). */
    @Before
    public void phone() {
        startPhone();
        loggedIn(ME, "abc123");
    }

    /** A guardian the account already has, with one stored photo of each colour given. */
    static JSONObject seed(String name, String phone, int... colours) throws Exception {
        JSONObject g = new JSONObject();
        // Ids come from the store's shared counter, so each seed's id, and the street number built
        // from it, is distinct.
        g.put("id", Store.nextId());
        g.put("name", name);
        g.put("phone", phone);
        g.put("address", "北京市-北京市-东城区");
        g.put("detailed_address", "东直门大街" + g.get("id") + "号");
        g.put("id_card_number", "");
        g.put("work_units", "单位" + name);
        g.put("pictures", storedPictures(colours));
        // This writes straight into the stub store; the app is not involved.
        Store.array(Store.account(ME), "guardians").add(g);
        return g;
    }

    static JSONArray stored() {
        // Null until the account has a guardians array.
        return Store.account(ME).getJSONArray("guardians");
    }

    static JSONObject stored(String name) {
        return named(stored(), name);
    }

    /** A view right under the screen's root (the list's buttons share ids with its footer row). */
    static View bar(Activity a, int id) {
        // Only direct children are searched. A plain findViewById could land on the footer row's
        // view with the same id.
        ViewGroup root = a.findViewById(R.id.ll_bind_activity);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == id) {
                return root.getChildAt(i);
            }
        }
        throw new AssertionError("no view " + id);
    }

    /** Picks province, city and district (wheel positions) in the region popup that field opened, then 确定. */
    static void region(View field, int province, int city, int district) {
        // The click opens the popup, so the latest popup is that field's.
        click(field);
        PopupWindow p = latestPopup();
        ((WheelView) p.getContentView().findViewById(R.id.id_province)).setCurrentItem(province);
        ((WheelView) p.getContentView().findViewById(R.id.id_city)).setCurrentItem(city);
        ((WheelView) p.getContentView().findViewById(R.id.id_district)).setCurrentItem(district);
        // btn_ok is 确定. It writes the chosen region into the field.
        click(p.getContentView().findViewById(R.id.btn_ok));
    }
}
