// Small working replacement for com.mylhyl:acp (not served by any registry): checks each requested
// permission with Context.checkSelfPermission and calls onGranted() when all are granted,
// else onDenied(the denied ones). It shows no request dialog.
package com.mylhyl.acp;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class Acp {
    private final Context mContext;

    private Acp(Context context) {
        mContext = context;
    }

    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    public void request(AcpOptions options, AcpListener listener) {
        List<String> denied = new ArrayList<>();
        for (String permission : options.getPermissions()) {
            if (mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
