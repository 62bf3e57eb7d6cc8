package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** Settings area of the stub server's api.php: avatar, children's open/secret setting, feedback, banner, version. */
public class SettingApi {
    static void register(Map<String, Handler> methods) {
        // 版本更新查询: the current app version from data.json (read by updata.CheckData)
        methods.put("query_update", req -> Store.data.getJSONObject("version"));
        // 首页轮播图: the banner pictures and links from data.json (ResViewPagerBean)
        methods.put("get_banner", req -> {
            JSONObject r = Handler.reply(0);
            r.put("urls", Store.data.getJSONArray("banner"));
            return r;
        });
        methods.put("get_head_image", req -> {
            JSONObject acc = Store.account(req.getString("phone"));
            if (acc == null) {
                return Handler.reply(211);
            }
            JSONObject r = Handler.reply(0);
            r.put("headicon_url", acc.getString("headicon_url") == null ? "" : acc.getString("headicon_url"));
            return r;
        });
        methods.put("set_head_image", req -> {
            JSONObject acc = Store.account(req.getString("phone"));
            if (acc == null) {
                return Handler.reply(211);
            }
            if (req.getString("headicon_url") == null) {
                return Handler.reply(3);
            }
            acc.put("headicon_url", req.getString("headicon_url"));
            return Handler.reply(0);
        });
        // 保密状态: the secrecy field (0 open / 1 secret) of the account's ward record
        methods.put("get_secrecy", req -> {
            JSONObject ward = Store.ward(req.getString("phone"), req.getString("ward_id"));
            if (ward == null) {
                return Handler.reply(Store.account(req.getString("phone")) == null ? 211 : 216);
            }
            JSONObject r = Handler.reply(0);
            r.put("status", ward.getIntValue("secrecy"));
            return r;
        });
        methods.put("set_secrecy", req -> {
            JSONObject ward = Store.ward(req.getString("phone"), req.getString("ward_id"));
            if (ward == null) {
                return Handler.reply(Store.account(req.getString("phone")) == null ? 211 : 216);
            }
            int status = req.getIntValue("status");
            if (status != 0 && status != 1) {
                return Handler.reply(200);
            }
            ward.put("secrecy", status);
            return Handler.reply(0);
        });
        // 意见反馈: text and the uploaded pictures' urls
        methods.put("feedback", req -> {
            if (Store.account(req.getString("phone")) == null) {
                return Handler.reply(211);
            }
            String text = req.getString("text");
            if (text == null || text.trim().isEmpty()) {
                return Handler.reply(3);
            }
            JSONObject f = new JSONObject(true);
            f.put("id", Store.nextId());
            f.put("phone", req.getString("phone"));
            f.put("text", text);
            f.put("pictures", req.getJSONArray("pictures") == null ? new JSONArray() : req.getJSONArray("pictures"));
            f.put("time", System.currentTimeMillis());
            Store.feedback.add(f);
            return Handler.reply(0);
        });
    }
}
