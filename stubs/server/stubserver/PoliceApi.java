package stubserver;

import java.util.Map;

/** Police area of the stub server's api.php. */
public class PoliceApi {
    static void register(Map<String, Handler> methods) {
    }
}
