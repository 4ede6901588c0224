package com.albetec.travel.fragment;

import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/** Test access to the markers the home map shows. */
public final class HomeMapMarkers {

    private HomeMapMarkers() {
    }

    public static List<Marker> of(HomeFragment home) {
        // Copies the list, so markers the fragment adds or removes later leave the caller's list
        // as it was.
        return new ArrayList<>(home.markers);
    }
}
