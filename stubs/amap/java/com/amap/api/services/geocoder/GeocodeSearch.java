// Stand-in for AMap's GeocodeSearch (search 6.9.2): the geocoder can't run here. A reverse query
// is answered on the main looper with the nearest city centre of the stand-in's table (its name
// and province; AMap leaves the city empty for the municipalities, whose province is the city)
// and rCode 1000, AMap's success code.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.stub.Places;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        String[] city = Places.nearestCity(query.getPoint().getLatitude(), query.getPoint().getLongitude());
        String cityName = city[0].equals(city[1]) ? "" : city[0];
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(city[1], cityName, ""));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, 1000);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
