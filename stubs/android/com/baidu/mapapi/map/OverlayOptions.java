// Stand-in for the Baidu map SDK's OverlayOptions (not served by any registry): what goes on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
