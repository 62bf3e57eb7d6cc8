package stubserver;

import java.util.Map;

/** Code area of the stub server's api.php; pay.php's form (its fields as a JSONObject) goes to methods.get(StubServer.PAY). */
public class CodeApi {
    static void register(Map<String, Handler> methods) {
    }
}
