// Stand-in for the Baidu map SDK's BaiduMap (not served by any registry): accepts the calls, shows nothing.
package com.baidu.mapapi.map;

public class BaiduMap {
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void clear() {
    }

    public void addOverlay(OverlayOptions options) {
    }

    public void setMapStatus(MapStatusUpdate update) {
    }

    public void animateMapStatus(MapStatusUpdate update) {
    }
}
