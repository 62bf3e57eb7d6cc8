// Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry): what the
// LocationClient replacement reads (GPS on, scan span, address wanted); the coordinate type is ignored.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    int scanSpan;
    boolean needAddress;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
