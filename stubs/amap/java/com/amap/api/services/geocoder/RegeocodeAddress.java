// Stand-in for AMap's RegeocodeAddress (search 6.9.2): the geocoder can't run here. Plain holder.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String province;
    private final String city;
    private final String district;

    RegeocodeAddress(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * Joined from three parts here; AMap's returns the service's formatted address.
     */
    public String getFormatAddress() {
        return province + city + district;
    }
}
