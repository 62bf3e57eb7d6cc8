// Stand-in for the Baidu map SDK's MyLocationConfiguration (not served by any registry): the location mode.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }
}
