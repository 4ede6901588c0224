// Stand-in for the app's API server: api/Nearby/getNearbySomeData - users to travel with: in the same
// city (type 1), within a distance of a map point (type 2, by haversine) or wanting to go to a scenic
// area (type 3); only users who let themselves be found (beFound 1), the caller left out. Also the
// distance helpers of the other "near" answers.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NearbyController {

    private static final double EARTH_RADIUS = 6371008.8;

    public static void register(TravelServer server) {
        server.route("api/Nearby/getNearbySomeData", NearbyController::getNearbySomeData);
    }

    // body: NearbyParam {selfUserId, gender (0 male, 1 female, 2 all), type, cityName / userCenterLat,
    // userCenterLng, distance (metres) / scenicId}
    static Reply getNearbySomeData(Call call) {
        JsonObject param = call.jsonObject();
        int type = integer(param, "type", "请选择查找方式");
        int gender = param.has("gender") && !param.get("gender").isJsonNull() ? param.get("gender").getAsInt() : 2;
        List<Map<String, Object>> list = new ArrayList<>();
        if (type == 1) {
            if (!param.has("cityName") || param.get("cityName").isJsonNull()) {
                return Reply.fail("请选择城市");
            }
            Store.City city = CityController.cityByName(call.store, param.get("cityName").getAsString());
            if (city == null) {
                return Reply.fail("城市不存在");
            }
            for (Store.User user : call.store.users) {
                if (findable(call, user, gender) && user.cityName != null && city == CityController.cityByName(call.store, user.cityName)) {
                    list.add(view(call, user, null, null));
                }
            }
        } else if (type == 2) {
            if (!param.has("userCenterLat") || !param.has("userCenterLng") || !param.has("distance")) {
                return Reply.fail("请选择查找范围");
            }
            double lat = param.get("userCenterLat").getAsDouble();
            double lng = param.get("userCenterLng").getAsDouble();
            double range = param.get("distance").getAsDouble();
            for (Store.User user : call.store.users) {
                if (findable(call, user, gender) && user.lat != null && user.lng != null) {
                    double distance = Math.round(distance(lat, lng, user.lat, user.lng) * 10) / 10.0;
                    if (distance <= range) {
                        list.add(view(call, user, distance, null));
                    }
                }
            }
            list.sort(Comparator.comparing(view -> (Double) view.get("distance")));
        } else if (type == 3) {
            long scenicId = param.has("scenicId") && !param.get("scenicId").isJsonNull() ? param.get("scenicId").getAsLong() : 0;
            if (call.store.scenic(scenicId) == null) {
                return Reply.fail("该景区不存在");
            }
            for (Store.TravelAchievement achievement : call.store.travelAchievements) {
                Store.User user = call.store.user(achievement.userId);
                if (achievement.scenicId == scenicId && achievement.type == 1 && user != null && findable(call, user, gender)) {
                    list.add(view(call, user, null, achievement));
                }
            }
        } else {
            return Reply.fail("请选择查找方式");
        }
        return Reply.ok(list);
    }

    private static int integer(JsonObject json, String name, String message) {
        if (!json.has(name) || json.get(name).isJsonNull()) {
            throw new Call.Failure(message);
        }
        return json.get(name).getAsInt();
    }

    private static boolean findable(Call call, Store.User user, int gender) {
        return user.userId != call.user.userId && (user.beFound == null || user.beFound == 1)
                && (gender == 2 || (user.gender != null && user.gender == gender));
    }

    // the app's NearFirendsResponse
    private static Map<String, Object> view(Call call, Store.User user, Double distance, Store.TravelAchievement achievement) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("userId", user.userId);
        view.put("nickName", user.nickname);
        view.put("photo", call.server.url(user.photo));
        view.put("gender", user.gender);
        view.put("birthdate", user.birthdate);
        view.put("selfIndroduce", user.selfIntroduce);
        view.put("distance", distance);
        if (achievement != null) {
            view.put("additionDate", achievement.addDate);
        }
        return view;
    }

    // metres between two points (haversine)
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    // myLat/myLng of the query, or null when absent or 0.0/0.0 (the app's "no location")
    static double[] point(Call call) {
        String lat = call.param("myLat");
        String lng = call.param("myLng");
        try {
            double[] point = {Double.parseDouble(lat), Double.parseDouble(lng)};
            return point[0] == 0 && point[1] == 0 ? null : point;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    // the app's NearDataResponse; distance (metres) only when there is a point to measure from
    static Map<String, Object> nearData(long id, String name, double lat, double lng, double[] from) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("id", id);
        view.put("name", name);
        view.put("lat", lat);
        view.put("lng", lng);
        if (from != null) {
            view.put("distance", Math.round(distance(from[0], from[1], lat, lng) * 10) / 10.0);
        }
        return view;
    }

    // nearest first; the ones without a distance keep their order at the end
    static void sortByDistance(List<Map<String, Object>> list) {
        list.sort(Comparator.comparing(view -> view.get("distance") == null ? Double.MAX_VALUE : (Double) view.get("distance")));
    }
}
