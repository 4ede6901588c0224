// Stand-in for AMap's AMapLocationClient (location 4.7.2): the location device can't run here.
// After startLocation it reports, on the main looper after a first fix's time (FIRST_FIX_MS) and
// then at the option's interval, the fix given by the system property "amap.location" = "lat,lng"
// (default 30.274084,120.155070, Hangzhou) with error code 0 and the city of the nearest centre in
// the stand-in's table; while the system property "amap.location.error" holds a number it reports
// that error code instead. stopLocation ends the reports; onDestroy also drops the listener.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.stub.Places;

public class AMapLocationClient {

    // a device takes this long for its first fix; the app's screens are laid out by then
    static final long FIRST_FIX_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
            handler.postDelayed(this, option.getInterval());
        }
    };

    /**
     * The context is ignored here, whereas the real client uses it to start its location service.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.postDelayed(report, FIRST_FIX_MS);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation locate() {
        AMapLocation location = new AMapLocation("lbs");
        Integer error = Places.deviceError();
        if (error != null) {
            location.setErrorCode(error);
            return location;
        }
        double[] fix = Places.deviceLocation();
        location.setLatitude(fix[0]);
        location.setLongitude(fix[1]);
        location.setCity(Places.nearestCity(fix[0], fix[1])[0]);
        return location;
    }
}
