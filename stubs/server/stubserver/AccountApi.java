package stubserver;

import java.util.Map;

/** Account area of the stub server's api.php. */
public class AccountApi {
    static void register(Map<String, Handler> methods) {
    }
}
