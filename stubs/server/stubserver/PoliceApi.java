package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Police area of the stub server's api.php: a finder's report on a lost child's code (the scan, then his
 * place, message and phone, then photos), what he may see of the child, the guardians' list of reports
 * and scans, and the guardians' early warnings. Reports are kept in Store.reports under the code's child.
 */
public class PoliceApi {
    static void register(Map<String, Handler> methods) {
        // 扫描走失宝贝的码: a new report (a scan until the finder leaves his phone) under the code's child
        methods.put("scan_lost_code", r -> {
            JSONObject code = Store.codes.get(r.getString("code"));
            int err = check(code);
            if (err != 0) {
                return Handler.reply(err);
            }
            JSONObject rep = new JSONObject(true);
            rep.put("id", String.valueOf(Store.nextId()));
            rep.put("code", code.getString("code"));
            rep.put("guardian", code.getString("phone"));
            rep.put("ward_id", code.getString("ward_id"));
            rep.put("openid", r.getString("phone"));
            rep.put("phone", "");
            rep.put("scandate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            Store.reports.add(rep);
            JSONObject o = Handler.reply(0);
            o.put("baojing_id", rep.getString("id"));
            return o;
        });
        // 留言: the place, whether the child is hurt, the message and the finder's phone (proved by the SMS code sent to it)
        methods.put("leave_message", r -> {
            JSONObject rep = report(r);
            if (rep == null) {
                return Handler.reply(301);
            }
            if (!AccountApi.proven(r.getString("phone"), r.getString("verify_code"), null)) {
                return Handler.reply(202);
            }
            Store.smsCodes.remove(r.getString("phone"));
            for (String k : new String[]{"message", "latitude", "longitude", "location", "phone"}) {
                rep.put(k, r.getString(k) == null ? "" : r.getString(k));
            }
            rep.put("injured", r.getIntValue("injured"));
            return Handler.reply(0);
        });
        // 上传宝贝照片: the uploaded photos' urls and the message that goes with them
        methods.put("send_report_pictures", r -> {
            int err = check(Store.codes.get(r.getString("code")));
            JSONObject rep = report(r);
            if (err != 0 || rep == null) {
                return Handler.reply(err != 0 ? err : 301);
            }
            rep.put("pictures", r.getJSONArray("pictures") == null ? new JSONArray() : r.getJSONArray("pictures"));
            rep.put("pictures_message", r.getString("message") == null ? "" : r.getString("message"));
            return Handler.reply(0);
        });
        // 宝贝信息: what the finder may see of the code's child; details only when the guardians left them open
        methods.put("get_lost_ward", r -> {
            JSONObject code = Store.codes.get(r.getString("code"));
            int err = check(code);
            if (err != 0) {
                return Handler.reply(err);
            }
            JSONObject ward = Store.ward(code.getString("phone"), code.getString("ward_id"));
            JSONObject o = Handler.reply(0);
            int secrecy = ward.getIntValue("secrecy");
            o.put("confidential_status", secrecy);
            for (String k : new String[]{"birthday", "blood_group", "allergies", "food_taboos"}) {
                o.put(k, secrecy == 0 && ward.getString(k) != null ? ward.getString(k) : "");
            }
            o.put("pictures", secrecy == 0 ? String.join(",", Store.array(ward, "pictures").toJavaList(String.class)) : "");
            return o;
        });
        // 报警反馈: the reports (with a finder's phone) and scans (phone "") about the account's children, newest first
        methods.put("get_report_list", r -> {
            String phone = r.getString("phone");
            if (Store.account(phone) == null) {
                return Handler.reply(211);
            }
            JSONArray records = new JSONArray();
            for (JSONObject rep : Store.reports) {
                JSONObject ward = Store.ward(rep.getString("guardian"), rep.getString("ward_id"));
                if (!phone.equals(rep.getString("guardian")) || ward == null) {
                    continue;
                }
                JSONObject finder = Store.account(rep.getString("openid"));
                String addr = rep.getString("location");
                if ((addr == null || addr.isEmpty()) && rep.containsKey("latitude")) {
                    addr = rep.getString("latitude") + "," + rep.getString("longitude");
                }
                JSONObject rec = new JSONObject(true);
                rec.put("phone", rep.getString("phone"));
                rec.put("head_imgurl", finder == null || finder.getString("headicon_url") == null ? "" : finder.getString("headicon_url"));
                rec.put("nick_name", "");
                rec.put("scandate", rep.getString("scandate"));
                rec.put("addr", addr == null ? "" : addr);
                rec.put("ward_name", ward.getString("name"));
                records.add(0, rec);
            }
            JSONObject o = Handler.reply(0);
            o.put("records", records);
            return o;
        });
        // 发布预警: a lost-child alert for one of the account's children (found by its name)
        methods.put("publish_warning", r -> {
            JSONObject acc = Store.account(r.getString("phone"));
            if (acc == null) {
                return Handler.reply(211);
            }
            JSONObject ward = null;
            for (Object w : Store.array(acc, "wards")) {
                if (((JSONObject) w).getString("name").equals(r.getString("name"))) {
                    ward = (JSONObject) w;
                }
            }
            if (ward == null) {
                return Handler.reply(216);
            }
            JSONObject warning = new JSONObject(true);
            warning.putAll(r);
            warning.remove("method");
            warning.put("id", Store.nextId());
            warning.put("ward_id", ward.get("id"));
            Store.warnings.add(warning);
            return Handler.reply(0);
        });
    }

    /** 0 when the code is bound to a child and still valid; else CodeApi's 301 (not ours), 304 (not bound), 305 (expired). */
    private static int check(JSONObject code) {
        int state = CodeApi.state(code);
        return state != 303 ? state : Store.ward(code.getString("phone"), code.getString("ward_id")) == null ? 304 : 0;
    }

    /** The report of the request's baojing_id, if it is about the request's code. */
    private static JSONObject report(JSONObject r) {
        for (JSONObject rep : Store.reports) {
            if (rep.getString("id").equals(r.getString("baojing_id")) && rep.getString("code").equals(r.getString("code"))) {
                return rep;
            }
        }
        return null;
    }
}
