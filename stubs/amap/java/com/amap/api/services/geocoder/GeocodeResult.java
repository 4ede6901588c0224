// Stand-in for AMap's GeocodeResult (search 6.9.2): the geocoder can't run here. The app only
// names it in OnGeocodeSearchListener; the stand-in never makes one.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
