// Stand-in for Google Play services' Api (not served by any registry): a name for an API, does nothing.
package com.google.android.gms.common.api;

public class Api {
}
