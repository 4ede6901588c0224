// Stand-in for AMap's TextureMapView (3dmap 6.9.4): the map renderer can't run here (it needs AMap's native
// library). The same plain view as the MapView stand-in.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
