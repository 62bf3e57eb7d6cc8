package stubserver;

import com.alibaba.fastjson.JSONObject;

/** One server method: gets the decoded request JSON, returns the answer (serialized with fastjson). */
public interface Handler {
    Object handle(JSONObject request) throws Exception;

    /** An answer holding only errorCode; handlers put their own fields into it. */
    static JSONObject reply(int errorCode) {
        JSONObject o = new JSONObject(true);
        o.put("errorCode", errorCode);
        return o;
    }
}
