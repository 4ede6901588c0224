// Stand-in for the app's API server: api/Home/... - the home map of a city (its scenic areas, free
// attractions and the caller's friends within reach of the city's centre, nearest first by
// haversine), the friends' last reported places and the "all wonderful" page.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeController {

    // what lies this close to a city's centre is shown on its home map too
    private static final double HOME_RANGE = 50000;
    // packages on the "all wonderful" page
    private static final int WONDERFUL_PACKAGES = 5;

    public static void register(TravelServer server) {
        // the home map works without login; friends are added for a logged-in caller
        server.openRoute("api/Home/getHomeData", HomeController::getHomeData);
        server.route("api/Home/getFriendLocation", HomeController::getFriendLocation);
        server.route("api/Home/getWonderfulData", HomeController::getWonderfulData);
    }

    static Reply getHomeData(Call call) {
        Store.City city = call.store.city(call.requiredLong("cityId"));
        if (city == null) {
            return Reply.fail("城市不存在");
        }
        List<Object[]> scenics = new ArrayList<>();
        for (Store.Scenic scenic : call.store.scenics) {
            double distance = NearbyController.distance(city.lat, city.lng, scenic.lat, scenic.lng);
            if (scenic.cityId == city.cityId || distance <= HOME_RANGE) {
                scenics.add(new Object[]{distance, ScenicController.scenicResponce(call, scenic)});
            }
        }
        List<Object[]> attractions = new ArrayList<>();
        for (Store.MyselfAttraction attraction : call.store.myselfAttractions) {
            double distance = NearbyController.distance(city.lat, city.lng, attraction.lat, attraction.lng);
            if (attraction.cityId == city.cityId || distance <= HOME_RANGE) {
                attractions.add(new Object[]{distance, MyselfAttractionController.view(call, attraction)});
            }
        }
        List<Object[]> users = new ArrayList<>();
        for (Store.User friend : call.user == null ? new ArrayList<Store.User>() : friends(call)) {
            double distance = NearbyController.distance(city.lat, city.lng, friend.lat, friend.lng);
            if (distance <= HOME_RANGE) {
                users.add(new Object[]{distance, userResponse(call, friend)});
            }
        }
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("scenicResponces", nearestFirst(scenics));
        view.put("myselfAttractionResponses", nearestFirst(attractions));
        view.put("userResponses", nearestFirst(users));
        return Reply.ok(view);
    }

    // nearest to the caller's last place first, when known
    static Reply getFriendLocation(Call call) {
        List<Object[]> users = new ArrayList<>();
        for (Store.User friend : friends(call)) {
            double distance = call.user.lat == null || call.user.lng == null ? 0
                    : NearbyController.distance(call.user.lat, call.user.lng, friend.lat, friend.lng);
            users.add(new Object[]{distance, userResponse(call, friend)});
        }
        return Reply.ok(nearestFirst(users));
    }

    // hot cities, hot scenic areas and the most used packages
    static Reply getWonderfulData(Call call) {
        List<Map<String, Object>> cities = new ArrayList<>();
        for (Store.City city : call.store.cities) {
            if (city.hot) {
                cities.add(CityController.colligate(call, city));
            }
        }
        List<Map<String, Object>> scenics = new ArrayList<>();
        for (Store.Scenic scenic : ScenicController.byRank(call.store.scenics)) {
            if (scenic.hot) {
                scenics.add(ScenicController.colligate(call, scenic));
            }
        }
        List<Map<String, Object>> packages = new ArrayList<>();
        for (Store.GuidePackage guidePackage : GuidePackageController.byUse(call.store)) {
            if (packages.size() < WONDERFUL_PACKAGES) {
                packages.add(GuidePackageController.colligate(call, guidePackage));
            }
        }
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("cityList", cities);
        view.put("scenicList", scenics);
        view.put("guidePackageList", packages);
        return Reply.ok(view);
    }

    // the caller's friends whose place is known
    private static List<Store.User> friends(Call call) {
        List<Store.User> friends = new ArrayList<>();
        for (Records.Friend friend : call.store.friends) {
            Store.User user = friend.userId == call.user.userId ? call.store.user(friend.friendId) : null;
            if (user != null && user.lat != null && user.lng != null) {
                friends.add(user);
            }
        }
        return friends;
    }

    // the app's UserResponse
    private static Map<String, Object> userResponse(Call call, Store.User user) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("username", user.nickname);
        view.put("photo", call.server.url(user.photo));
        view.put("lat", user.lat);
        view.put("lng", user.lng);
        return view;
    }

    private static List<Object> nearestFirst(List<Object[]> rows) {
        rows.sort(Comparator.comparing(row -> (Double) row[0]));
        List<Object> list = new ArrayList<>();
        for (Object[] row : rows) {
            list.add(row[1]);
        }
        return list;
    }
}
