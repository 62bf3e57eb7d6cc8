package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stub server's storage, in memory, shared by all areas. Records are plain JSONObjects so each
 * area adds the fields it needs. What the real server would already hold comes from stubs/server/data.json.
 */
public class Store {
    /** phone → account (password, questions, guardians, wards, headicon_url ...) */
    public static final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    /** clothing code → code record (price, time, days; binding once activated) */
    public static final Map<String, JSONObject> codes = new ConcurrentHashMap<>();
    public static final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    public static final List<JSONObject> warnings = new CopyOnWriteArrayList<>();
    public static final List<JSONObject> feedback = new CopyOnWriteArrayList<>();
    /** phone → last SMS code sent */
    public static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** uploaded files: name → bytes, served under /files/ */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** pay.php's charges, pending (paid only by Ping++'s webhook): order_no → charge (metadata = the order) */
    public static final Map<String, JSONObject> charges = new ConcurrentHashMap<>();
    /** data.json: codes, prices, renewal_price, banner, version */
    public static JSONObject data;
    private static int lastId;

    static {
        reset();
    }

    /** Empties the store and reloads data.json. */
    public static synchronized void reset() {
        accounts.clear();
        codes.clear();
        reports.clear();
        warnings.clear();
        feedback.clear();
        smsCodes.clear();
        files.clear();
        charges.clear();
        lastId = 0;
        try {
            String text = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
            data = JSON.parseObject(text.replace("${server}", StubServer.address()));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/data.json", e);
        }
        JSONObject c = data.getJSONObject("codes");
        for (String code : c.keySet()) {
            JSONObject rec = (JSONObject) c.getJSONObject(code).clone();
            rec.put("code", code);
            codes.put(code, rec);
        }
    }

    /** A new id (wards, guardians, reports ...), unique until the next reset. */
    public static synchronized int nextId() {
        return ++lastId;
    }

    /** The account of a phone, or null. */
    public static JSONObject account(String phone) {
        return phone == null ? null : accounts.get(phone);
    }

    /** The child with this id in the account of phone, or null. */
    public static JSONObject ward(String phone, String id) {
        JSONObject acc = account(phone);
        if (acc != null) {
            for (Object w : array(acc, "wards")) {
                if (String.valueOf(((JSONObject) w).get("id")).equals(id)) {
                    return (JSONObject) w;
                }
            }
        }
        return null;
    }

    /** A JSONArray field of a record, created empty if missing. */
    public static JSONArray array(JSONObject rec, String key) {
        JSONArray a = rec.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            rec.put(key, a);
        }
        return a;
    }

    /** Makes, keeps and logs (in place of the SMS) a 6-digit code for a phone; the requests that need it send it back. */
    public static String newSmsCode(String phone) {
        String code = String.format("%06d", new Random().nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stubserver] SMS code for " + phone + ": " + code);
        return code;
    }
}
