package valrenia.preventloseld.police;

import static org.robolectric.Shadows.shadowOf;
import static valrenia.preventloseld.AppTestSupport.*;

import android.content.Context;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import stubserver.Store;
import stubserver.StubServer;

/** What the police tests share: a guardian's child with its code, the phone's place and geocoder. */
final class Steps {
    static final String FINDER = "13800000001";
    static final String GUARDIAN = "13900000002";
    static final String CODE = "LDBB100001";
    /** Places the phone's geocoder knows: address, latitude, longitude. */
    static final Object[][] PLACES = {{"上海市黄浦区人民大道200号", 31.2304, 121.4737}, {"上海市徐汇区漕溪北路1111号", 31.1880, 121.4370}};

    private Steps() {
    }

    static void setUp() {
        startPhone("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
    }

    /** The guardian's account with one child (its details open when secrecy is 0) and CODE bound to it. */
    static JSONObject child(int secrecy) {
        // The picture is stored before the child so the URL in its pictures resolves on the stub
        // server.
        Store.files.put("xiaoming.png", png(Color.BLUE));
        // fastjson's ordered form keeps the keys in the order they are put, so the child
        // serializes in this field order.
        JSONObject ward = new JSONObject(true);
        ward.put("id", Store.nextId());
        ward.put("name", "小明");
        ward.put("sex", 0);
        ward.put("birthday", "2019-05-01");
        ward.put("blood_group", "A型");
        ward.put("allergies", "青霉素");
        ward.put("food_taboos", "花生");
        // List.of is immutable and the JSONArray works on the list it is given, so it gets a
        // mutable copy that can still be added to.
        ward.put("pictures", new JSONArray(new ArrayList<>(List.of(StubServer.address() + "/files/xiaoming.png"))));
        ward.put("secrecy", secrecy);
        ward.put("wardstatus", "1");
        Store.array(account(GUARDIAN), "wards").add(ward);
        // An end date this far ahead keeps the code bound for every test.
        bind(CODE, GUARDIAN, ward.getIntValue("id"), "2099-12-31");
        return ward;
    }

    /** A code bound to a child until the end date (as the code area's activation leaves it). */
    static void bind(String code, String phone, int wardId, String enddate) {
        // The code must already be in Store.codes; an unknown code gives null here and the first
        // put throws.
        JSONObject c = Store.codes.get(code);
        c.put("phone", phone);
        // The child's id is kept as a string here, while the child itself holds it as a number.
        c.put("ward_id", String.valueOf(wardId));
        c.put("enddate", enddate);
    }

    /** The phone's last position fix, at a place the geocoder knows. */
    static void at(Object[] place) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude((Double) place[1]);
        l.setLongitude((Double) place[2]);
        l.setAccuracy(10);
        // Stamped with the current time, so the fix is current when the app reads it.
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** The phone's geocoding service: it knows the PLACES (Robolectric's own answers nothing unless set per instance). */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> found = new ArrayList<>();
            for (Object[] p : PLACES) {
                // Matches within 0.001 degrees on both axes, about 110 m of latitude: 31.2308
                // finds the first place, 31.2320 finds none. The two places lie about 0.04 degrees
                // apart, so at most one matches.
                if (Math.abs((Double) p[1] - latitude) < 0.001 && Math.abs((Double) p[2] - longitude) < 0.001) {
                    found.add(address(p));
                }
            }
            return found;
        }

        @Implementation
        protected void getFromLocationName(String name, int max, Geocoder.GeocodeListener listener) {
            List<Address> found = new ArrayList<>();
            for (Object[] p : PLACES) {
                // A substring match, so a part of an address finds its place. An empty name
                // matches every place, and max is not applied.
                if (((String) p[0]).contains(name)) {
                    found.add(address(p));
                }
            }
            // The listener is called before this method returns, so callers see the answer without
            // idling.
            listener.onGeocode(found);
        }

        private static Address address(Object[] p) {
            Address a = new Address(Locale.CHINA);
            a.setAddressLine(0, (String) p[0]);
            a.setLatitude((Double) p[1]);
            a.setLongitude((Double) p[2]);
            return a;
        }
    }
}
