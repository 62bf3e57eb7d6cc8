package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Guardian area of the stub server's api.php: each account's guardians (account field "guardians", records
 * id, name, phone, address, detailed_address, id_card_number, work_units, pictures). A name or phone that another
 * guardian of the same account already has is refused with 310, the code the guardian screens handle.
 */
public class GuardianApi {
    static final String[] FIELDS = {"name", "phone", "address", "detailed_address", "id_card_number", "work_units"};

    static void register(Map<String, Handler> methods) {
        methods.put("get_guardian_list", GuardianApi::list);
        methods.put("add_guardian", GuardianApi::add);
        methods.put("modify_guardian", GuardianApi::modify);
        methods.put("delete_guardian", GuardianApi::delete);
    }

    /** phone → errorCode, guardians (strings "" not null, pictures [] not null). */
    static Object list(JSONObject req) {
        JSONObject acct = Store.account(req.getString("phone"));
        if (acct == null) {
            return Handler.reply(211);
        }
        JSONObject r = Handler.reply(0);
        r.put("guardians", Store.array(acct, "guardians"));
        return r;
    }

    /** phone, guardians: appends each as a new guardian (all or none). */
    static Object add(JSONObject req) {
        JSONObject acct = Store.account(req.getString("phone"));
        if (acct == null) {
            return Handler.reply(211);
        }
        JSONArray all = Store.array(acct, "guardians");
        List<JSONObject> added = new ArrayList<>();
        for (int i = 0; i < req.getJSONArray("guardians").size(); i++) {
            JSONObject g = record(req.getJSONArray("guardians").getJSONObject(i), "phone");
            if (taken(all, g, 0) || taken(added, g, 0)) {
                return Handler.reply(310);
            }
            g.put("id", Store.nextId());
            added.add(g);
        }
        all.addAll(added);
        return Handler.reply(0);
    }

    /** phone, id, mobile (the guardian's phone), name, address ...: replaces that guardian's fields and pictures. */
    static Object modify(JSONObject req) {
        JSONObject acct = Store.account(req.getString("phone"));
        if (acct == null) {
            return Handler.reply(211);
        }
        JSONArray all = Store.array(acct, "guardians");
        JSONObject old = find(all, req.getIntValue("id"));
        if (old == null) {
            return Handler.reply(200);
        }
        JSONObject g = record(req, "mobile");
        if (taken(all, g, old.getIntValue("id"))) {
            return Handler.reply(310);
        }
        old.putAll(g);
        return Handler.reply(0);
    }

    /** phone, ids: deletes those guardians; none if one of them is not this account's. */
    static Object delete(JSONObject req) {
        JSONObject acct = Store.account(req.getString("phone"));
        if (acct == null) {
            return Handler.reply(211);
        }
        JSONArray all = Store.array(acct, "guardians");
        List<JSONObject> gone = new ArrayList<>();
        for (Object id : req.getJSONArray("ids")) {
            JSONObject g = find(all, ((Number) id).intValue());
            if (g == null) {
                return Handler.reply(200);
            }
            gone.add(g);
        }
        all.removeAll(gone);
        return Handler.reply(0);
    }

    /** The stored form of a guardian sent by the app; its own phone comes under phoneKey. */
    private static JSONObject record(JSONObject in, String phoneKey) {
        JSONObject g = new JSONObject(true);
        for (String f : FIELDS) {
            String v = in.getString("phone".equals(f) ? phoneKey : f);
            g.put(f, v == null ? "" : v);
        }
        JSONArray p = in.getJSONArray("pictures");
        g.put("pictures", p == null ? new JSONArray() : p);
        return g;
    }

    /** Whether a guardian other than exceptId has g's name or phone. */
    private static boolean taken(List<?> guardians, JSONObject g, int exceptId) {
        for (Object o : guardians) {
            JSONObject x = (JSONObject) o;
            if (x.getIntValue("id") != exceptId && (x.getString("name").equals(g.getString("name"))
                    || x.getString("phone").equals(g.getString("phone")))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject find(JSONArray all, int id) {
        for (int i = 0; i < all.size(); i++) {
            if (all.getJSONObject(i).getIntValue("id") == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }
}
