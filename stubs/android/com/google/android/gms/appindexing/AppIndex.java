// Stand-in for Google Play services' app indexing AppIndex (not served by any registry): does nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public class AppIndex {
    public static final Api API = new Api();
}
