package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Baby area of the stub server's api.php: an account's children (wards, in the account's "wards" array),
 * and the price plans of data.json.
 */
public class BabyApi {
    /** Fields the app sends for a ward (add_ward, modify_ward) and reads back (get_ward_list). */
    private static final String[] TEXTS = {"name", "birthday", "blood_group", "allergies", "food_taboos"};

    static void register(Map<String, Handler> methods) {
        methods.put("get_ward_list", r -> {
            JSONObject acc = Store.account(r.getString("phone"));
            if (acc == null) {
                return Handler.reply(211);
            }
            JSONArray list = new JSONArray();
            for (Object o : Store.array(acc, "wards")) {
                JSONObject w = (JSONObject) o;
                JSONObject out = new JSONObject(true);
                out.put("id", w.getIntValue("id"));
                for (String k : TEXTS) {
                    out.put(k, w.getString(k) == null ? "" : w.getString(k));
                }
                out.put("sex", String.valueOf(w.getIntValue("sex")));
                out.put("secrecy", w.getIntValue("secrecy"));
                out.put("pictures", Store.array(w, "pictures"));
                String start = w.getString("startdate") == null ? "" : w.getString("startdate");
                String end = w.getString("enddate") == null ? "" : w.getString("enddate");
                // protected while the paid period lasts (until its end date, inclusive)
                out.put("wardstatus", CodeApi.guarded(w) ? "1" : "0");
                out.put("startdate", start);
                out.put("enddate", end);
                list.add(out);
            }
            JSONObject o = Handler.reply(0);
            o.put("wards", list);
            return o;
        });
        methods.put("get_code_prices", r -> {
            JSONArray prices = new JSONArray();
            for (Object p : Store.data.getJSONArray("prices")) {
                JSONObject plan = new JSONObject(true);
                plan.put("id", ((JSONObject) p).getIntValue("id"));
                plan.put("price", ((JSONObject) p).getFloatValue("price"));
                plan.put("time", ((JSONObject) p).getString("time"));
                prices.add(plan);
            }
            JSONObject o = Handler.reply(0);
            o.put("price", Store.data.getFloatValue("renewal_price"));
            o.put("prices", prices);
            return o;
        });
        methods.put("delete_ward", r -> {
            JSONObject acc = Store.account(r.getString("phone"));
            if (acc == null) {
                return Handler.reply(211);
            }
            JSONArray ids = r.getJSONArray("ids");
            Store.array(acc, "wards").removeIf(w -> ids != null && ids.contains(((JSONObject) w).getIntValue("id")));
            return Handler.reply(0);
        });
        methods.put("add_ward", r -> {
            JSONObject acc = Store.account(r.getString("phone"));
            if (acc == null) {
                return Handler.reply(211);
            }
            if (named(acc, r.getString("name"), -1)) {
                return Handler.reply(309);
            }
            JSONObject w = new JSONObject(true);
            w.put("id", Store.nextId());
            w.put("wardstatus", "0");
            w.put("startdate", "");
            w.put("enddate", "");
            fill(w, r);
            Store.array(acc, "wards").add(w);
            return Handler.reply(0);
        });
        methods.put("modify_ward", r -> {
            JSONObject acc = Store.account(r.getString("phone"));
            if (acc == null) {
                return Handler.reply(211);
            }
            for (Object o : Store.array(acc, "wards")) {
                JSONObject w = (JSONObject) o;
                if (String.valueOf(w.getIntValue("id")).equals(r.getString("id"))) {
                    if (named(acc, r.getString("name"), w.getIntValue("id"))) {
                        return Handler.reply(309);
                    }
                    fill(w, r);
                    return Handler.reply(0);
                }
            }
            return Handler.reply(216);
        });
    }

    /** Whether another ward of the account (not the one with id except) already has this name. */
    private static boolean named(JSONObject acc, String name, int except) {
        for (Object o : Store.array(acc, "wards")) {
            JSONObject w = (JSONObject) o;
            if (w.getIntValue("id") != except && name.equals(w.getString("name"))) {
                return true;
            }
        }
        return false;
    }

    /** Stores the ward's fields as the app sent them (pictures and videos: [] when absent). */
    private static void fill(JSONObject w, JSONObject r) {
        for (String k : TEXTS) {
            w.put(k, r.getString(k) == null ? "" : r.getString(k));
        }
        w.put("sex", r.getIntValue("sex"));
        w.put("secrecy", r.getIntValue("secrecy"));
        w.put("pictures", r.getJSONArray("pictures") == null ? new JSONArray() : r.getJSONArray("pictures"));
        w.put("videos", r.getJSONArray("videos") == null ? new JSONArray() : r.getJSONArray("videos"));
    }
}
