/*
 * Shows three linked WheelViews for province, city and district, built from the JSON array in
 * res/raw/province_data.json. Each province object has "name" and a "city" array. Each city object
 * has "name" and an "area" array of plain strings. Changing the province rebuilds the city wheel
 * and resets it to item 0, which in turn rebuilds the district wheel. The constructor runs this
 * chain once, so the three public name fields hold the first entries before the window is shown.
 */
package valrenia.preventloseld.utils.calendar;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import valrenia.preventloseld.R;
import valrenia.preventloseld.utils.calendar.widget.OnWheelChangedListener;
import valrenia.preventloseld.utils.calendar.widget.WheelAdapter;
import valrenia.preventloseld.utils.calendar.widget.WheelView;

/**
 * 省市区三级选择弹出框, 数据来自res/raw/province_data.json; 确定按钮(btn_ok)交给调用者的监听,
 * 选中结果在mCurrentProviceName, mCurrentCityName, mCurrentDistrictName中
 */
public class SelectCalendarPopupWindow extends PopupWindow implements OnWheelChangedListener {
    /**
     * These three names are updated on every wheel change and are read by the caller from its
     * btn_ok listener.
     */
    public String mCurrentProviceName;
    public String mCurrentCityName;
    public String mCurrentDistrictName;
    /**
     * Parsed once per window. cities() and districts() walk into it using the wheels' current
     * items.
     */
    private JSONArray mProvinces;
    private WheelView mProvince, mCity, mDistrict;

    public SelectCalendarPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        // Inflated with a null root because the popup has no parent yet, so the root layout params
        // from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_select_region, null);
        view.findViewById(R.id.btn_ok).setOnClickListener(itemsOnClick);
        mProvince = (WheelView) view.findViewById(R.id.id_province);
        mCity = (WheelView) view.findViewById(R.id.id_city);
        mDistrict = (WheelView) view.findViewById(R.id.id_district);
        try {
            // The raw resource is read in full as UTF-8 text and parsed. Any read or parse failure
            // becomes an IllegalStateException, so the window cannot be built without valid data.
            mProvinces = new JSONArray(readRaw(context.getResources().openRawResource(R.raw.province_data)));
        } catch (Exception e) {
            throw new IllegalStateException("province_data", e);
        }
        mProvince.setAdapter(names(mProvinces, "name"));
        // All three wheels report to the same onChanged, which tells them apart by object
        // identity.
        mProvince.addChangingListener(this);
        mCity.addChangingListener(this);
        mDistrict.addChangingListener(this);
        // Must run after the province adapter is set, because it reads the province wheel's
        // current item to fill the other two wheels.
        updateCities();
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // 0x90000000 is black with alpha 0x90, about 56 percent opacity.
        setBackgroundDrawable(new ColorDrawable(0x90000000));
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change goes through updateCities, which also refreshes the districts. A city
        // change refreshes only the districts. A district change just records the chosen name.
        if (wheel == mProvince) {
            updateCities();
        } else if (wheel == mCity) {
            updateDistricts();
        } else {
            // Uses newValue directly to pick the name from the current city's area array.
            mCurrentDistrictName = districts().optString(newValue);
        }
    }

    private void updateCities() {
        // optJSONObject returns null for an index out of range, so the data must contain at least
        // one province.
        JSONObject province = mProvinces.optJSONObject(mProvince.getCurrentItem());
        mCurrentProviceName = province.optString("name");
        mCity.setAdapter(names(province.optJSONArray("city"), "name"));
        // Resetting to 0 before updateDistricts keeps the city index inside the new province's
        // list. Without it, moving from city 5 to a province with 3 cities would index past the
        // end.
        mCity.setCurrentItem(0);
        updateDistricts();
    }

    private void updateDistricts() {
        // The city name is read at the just-reset index, so it always belongs to the current
        // province.
        mCurrentCityName = cities().optJSONObject(mCity.getCurrentItem()).optString("name");
        mDistrict.setAdapter(names(districts(), null));
        mDistrict.setCurrentItem(0);
        // Records the name of district 0 to match the reset wheel. An empty area array gives an
        // empty name rather than null.
        mCurrentDistrictName = districts().optString(0);
    }

    /**
     * Read again from the JSON on each call using the current wheel positions, so no cached list
     * can go stale.
     */
    private JSONArray cities() {
        return mProvinces.optJSONObject(mProvince.getCurrentItem()).optJSONArray("city");
    }

    /**
     * Depends on both the province and the city wheel, so it is only valid after the city wheel's
     * adapter matches the current province.
     */
    private JSONArray districts() {
        return cities().optJSONObject(mCity.getCurrentItem()).optJSONArray("area");
    }

    /** 列表的名称: key为null时列表项本身就是名称 */
    private static WheelAdapter names(final JSONArray array, final String key) {
        // A null key means the entries are plain strings, as in the area arrays. Otherwise each
        // entry is an object and its key field is the label, so {"name":"X"} gives "X".
        final String[] items = new String[array.length()];
        for (int i = 0; i < items.length; i++) {
            items[i] = key == null ? array.optString(i) : array.optJSONObject(i).optString(key);
        }
        return new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return items.length;
            }

            @Override
            public String getItem(int index) {
                return items[index];
            }

            @Override
            public int getMaximumLength() {
                // The longest label in characters; labels "AB" and "ABCD" give 4, and an empty
                // list gives 0.
                int max = 0;
                for (String s : items) {
                    max = Math.max(max, s.length());
                }
                return max;
            }
        };
    }

    private static String readRaw(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read never returns 0 for a non-empty buffer, so "> 0" stops exactly at end of stream.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        // Closes the resource stream once everything has been read, so the constructor does not
        // have to.
        in.close();
        return out.toString("UTF-8");
    }
}
