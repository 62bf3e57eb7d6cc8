// Stand-in for the JPush SDK (cn.jpush, not served by any registry): no push service is reached;
// setAliasAndTags answers 0 (success) to the callback as the service would.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags,
                                       TagAliasCallback callback) {
        callback.gotResult(0, alias, tags);
    }
}
