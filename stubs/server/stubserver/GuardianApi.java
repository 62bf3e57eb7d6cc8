package stubserver;

import java.util.Map;

/** Guardian area of the stub server's api.php. */
public class GuardianApi {
    static void register(Map<String, Handler> methods) {
    }
}
