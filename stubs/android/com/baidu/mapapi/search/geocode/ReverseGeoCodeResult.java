// Stand-in for the Baidu search SDK's ReverseGeoCodeResult (not served by any registry); the app only
// receives it through OnGetGeoCoderResultListener and never asks for a reverse search.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    public LatLng getLocation() {
        return null;
    }
}
