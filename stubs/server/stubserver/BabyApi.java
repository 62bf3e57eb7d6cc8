package stubserver;

import java.util.Map;

/** Baby area of the stub server's api.php. */
public class BabyApi {
    static void register(Map<String, Handler> methods) {
    }
}
