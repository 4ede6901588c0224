// Stand-in for AMap's AMapLocationListener (location 4.7.2): the location device can't run here.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
