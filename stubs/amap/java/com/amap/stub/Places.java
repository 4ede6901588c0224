// Part of the AMap stand-in (location 4.7.2, search 6.9.2): the location device and the geocoder
// can't run here. The device fix comes from system properties and places are named from a small
// table of city centres.
package com.amap.stub;

public final class Places {

    // Default device fix: Hangzhou's centre, which the server stand-in's seed data also holds.
    private static final String DEFAULT_LOCATION = "30.274084,120.155070";

    // name, province, adcode, latitude, longitude
    private static final String[][] CITIES = {
            {"杭州市", "浙江省", "330100", "30.274084", "120.155070"},
            {"北京市", "北京市", "110100", "39.904989", "116.405285"},
            {"上海市", "上海市", "310100", "31.231706", "121.472644"},
            {"广州市", "广东省", "440100", "23.125178", "113.280637"},
            {"深圳市", "广东省", "440300", "22.547000", "114.085947"},
            {"成都市", "四川省", "510100", "30.659462", "104.065735"},
            {"西安市", "陕西省", "610100", "34.263161", "108.948024"},
            {"苏州市", "江苏省", "320500", "31.299379", "120.619585"},
            {"南京市", "江苏省", "320100", "32.041544", "118.767413"},
            {"武汉市", "湖北省", "420100", "30.584355", "114.298572"},
            {"重庆市", "重庆市", "500100", "29.533155", "106.504962"},
    };

    private Places() {
    }

    // System property "amap.location" = "lat,lng"; the default when it is absent or unreadable.
    public static double[] deviceLocation() {
        String value = System.getProperty("amap.location", DEFAULT_LOCATION);
        String[] parts = value.split(",");
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            parts = DEFAULT_LOCATION.split(",");
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        }
    }

    // System property "amap.location.error" as a number, or null when it holds none.
    public static Integer deviceError() {
        String value = System.getProperty("amap.location.error");
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // The table row {name, province, adcode, lat, lng} of the city centre nearest to the point.
    public static String[] nearestCity(double latitude, double longitude) {
        String[] nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (String[] city : CITIES) {
            double dLat = Math.toRadians(Double.parseDouble(city[3]) - latitude);
            double dLng = Math.toRadians(Double.parseDouble(city[4]) - longitude) * Math.cos(Math.toRadians(latitude));
            double distance = dLat * dLat + dLng * dLng;
            if (distance < nearestDistance) {
                nearest = city;
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
