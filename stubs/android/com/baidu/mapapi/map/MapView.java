// Stand-in for the Baidu map SDK's MapView (not served by any registry): a plain View that draws no
// map; it can sit in a layout as <com.baidu.mapapi.map.MapView> and hands out a stand-in BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap mMap = new BaiduMap();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * These do nothing, unlike the Baidu SDK, where they pause, resume and free the map.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
