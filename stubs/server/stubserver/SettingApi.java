package stubserver;

import java.util.Map;

/** Settings area of the stub server's api.php. */
public class SettingApi {
    static void register(Map<String, Handler> methods) {
        // 版本更新查询: the current app version from data.json (read by updata.CheckData)
        methods.put("query_update", req -> Store.data.getJSONObject("version"));
    }
}
