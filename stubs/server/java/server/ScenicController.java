// Stand-in for the app's API server: api/Scenic/... - the scenic areas: details with their guide
// packages, want-to-go / been counts and the caller's follow, the guide texts, searches, the lists by
// continent, the areas nearest to a point (haversine) and new areas made for a guide package.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScenicController {

    public static void register(TravelServer server) {
        // the home map, the search and the detail pages work without login
        server.openRoute("api/Scenic/getHotScenicByCityId", ScenicController::getHotScenicByCityId);
        server.openRoute("api/Scenic/getScenicGuidByScenicId", ScenicController::getScenicGuidByScenicId);
        server.openRoute("api/Scenic/selectNearScenicsByDistance", ScenicController::selectNearScenicsByDistance);
        server.openRoute("api/Scenic/selectOneScenics", ScenicController::selectOneScenics);
        server.openRoute("api/Scenic/selectScenics", ScenicController::selectScenics);
        server.route("api/Scenic/createScenic", ScenicController::createScenic);
        server.route("api/Scenic/getScenicForAchievement", ScenicController::getScenicForAchievement);
        server.route("api/Scenic/getScenicListByArea", ScenicController::getScenicListByArea);
        server.route("api/Scenic/selectScenicsForCreatePackage", ScenicController::selectScenicsForCreatePackage);
        server.route("api/Scenic/listColligateScenic", ScenicController::listColligateScenic);
    }

    // the city is given by id, or by name when cityId is empty
    static Reply createScenic(Call call) {
        String scenicName = call.required("scenicName", "请输入景区名称");
        Long cityId = call.longParam("cityId");
        Store.City city = cityId != null ? call.store.city(cityId)
                : CityController.cityByName(call.store, call.required("cityName", "请输入城市名称"));
        if (city == null) {
            return Reply.fail("城市不存在");
        }
        for (Store.Scenic scenic : call.store.scenics) {
            if (scenic.cityId == city.cityId && scenic.name.equals(scenicName)) {
                return Reply.fail("该景区已存在");
            }
        }
        Store.Scenic scenic = new Store.Scenic();
        scenic.scenicId = Records.nextId(call.store.scenics, existing -> existing.scenicId);
        scenic.cityId = city.cityId;
        scenic.name = scenicName;
        scenic.lat = city.lat;
        scenic.lng = city.lng;
        call.store.scenics.add(scenic);
        return Reply.ok(scenicResponce(call, scenic));
    }

    static Reply getHotScenicByCityId(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Scenic scenic : hotScenics(call.store, call.requiredLong("cityId"))) {
            list.add(scenicResponce(call, scenic));
        }
        return Reply.ok(Records.page(call, list));
    }

    // both names are parts; empty = any
    static Reply getScenicForAchievement(Call call) {
        String cityName = call.trimmed("cityName");
        String scenicName = call.trimmed("scenicName");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Scenic scenic : call.store.scenics) {
            Store.City city = call.store.city(scenic.cityId);
            if (scenic.name.contains(scenicName) && city != null && city.cityName.contains(cityName)) {
                Map<String, Object> view = new LinkedHashMap<>();
                view.put("scenicId", scenic.scenicId);
                view.put("name", scenic.name);
                view.put("cityName", city.cityName);
                list.add(view);
            }
        }
        return Reply.ok(list);
    }

    static Reply getScenicGuidByScenicId(Call call) {
        Store.Scenic scenic = call.store.scenic(call.requiredLong("scenicId"));
        if (scenic == null) {
            return Reply.fail("该景区不存在");
        }
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("scenicGuide", scenic.scenicGuide);
        view.put("scenicTraffic", scenic.scenicTraffic);
        return Reply.ok(view);
    }

    // areaId: 7 domestic, 1 Asia, 2 Africa, 3 South America, 4 Europe, 5 North America, 6 Oceania
    static Reply getScenicListByArea(Call call) {
        long areaId = call.requiredLong("areaId");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Scenic scenic : byRank(call.store.scenics)) {
            Store.City city = call.store.city(scenic.cityId);
            Store.Country country = city == null ? null : call.store.country(city.countryId);
            if (country != null && country.areaId == areaId) {
                list.add(colligate(call, scenic));
            }
        }
        return Reply.ok(Records.page(call, list));
    }

    // relationId = cityId (0 = every city); distance in metres from myLat/myLng, or from the
    // city's centre when the app has no location (0.0, 0.0)
    static Reply selectNearScenicsByDistance(Call call) {
        long cityId = call.longParam("relationId") == null ? 0 : call.longParam("relationId");
        String keyWord = call.trimmed("keyWord");
        double[] from = NearbyController.point(call);
        Store.City city = call.store.city(cityId);
        if (from == null && city != null) {
            from = new double[]{city.lat, city.lng};
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Scenic scenic : call.store.scenics) {
            if ((cityId == 0 || scenic.cityId == cityId) && scenic.name.contains(keyWord)) {
                list.add(NearbyController.nearData(scenic.scenicId, scenic.name, scenic.lat, scenic.lng, from));
            }
        }
        NearbyController.sortByDistance(list);
        return Reply.ok(list);
    }

    static Reply selectOneScenics(Call call) {
        Store.Scenic scenic = call.store.scenic(call.requiredLong("scenicId"));
        if (scenic == null) {
            return Reply.fail("该景区不存在");
        }
        Map<String, Object> view = scenicView(call, scenic);
        Store.City city = call.store.city(scenic.cityId);
        if (city != null) {
            view.put("city", CityController.cityView(city));
        }
        Store.StoredFile image = scenic.image == null ? null : call.store.filesByName.get(scenic.image);
        if (image != null) {
            view.put("appFile", FileController.appFile(call.server, image));
        }
        view.put("scenicImgUrl", call.server.url(scenic.image));
        int wantGoNum = 0;
        int haveBeenNum = 0;
        boolean wantGo = false;
        boolean been = false;
        for (Store.TravelAchievement achievement : call.store.travelAchievements) {
            if (achievement.scenicId == scenic.scenicId) {
                boolean mine = call.user != null && achievement.userId == call.user.userId;
                if (achievement.type == 1) {
                    wantGoNum++;
                    wantGo |= mine;
                } else if (achievement.type == 2) {
                    haveBeenNum++;
                    been |= mine;
                }
            }
        }
        view.put("wantGoNum", wantGoNum);
        view.put("haveBeenNum", haveBeenNum);
        view.put("haveWantGo", wantGo ? 1 : 0);
        view.put("havaGo", been ? 1 : 0);
        view.put("haveFind", call.user != null && call.store.finds(call.user.userId, 1, scenic.scenicId) ? 1 : 0);
        List<Map<String, Object>> packages = new ArrayList<>();
        for (Store.GuidePackage guidePackage : call.store.guidePackages) {
            if (guidePackage.scenicId == scenic.scenicId && guidePackage.onSale) {
                packages.add(GuidePackageController.summary(call, guidePackage));
            }
        }
        view.put("guidePackgeResponses", packages);
        return Reply.ok(view);
    }

    static Reply selectScenics(Call call) {
        return Reply.ok(Records.page(call, byName(call, call.trimmed("scenicName"))));
    }

    static Reply selectScenicsForCreatePackage(Call call) {
        return Reply.ok(byName(call, call.trimmed("scenicName")));
    }

    static Reply listColligateScenic(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Scenic scenic : byRank(call.store.scenics)) {
            list.add(colligate(call, scenic));
        }
        return Reply.ok(Records.page(call, list));
    }

    private static List<Map<String, Object>> byName(Call call, String name) {
        String wanted = name.toLowerCase();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Scenic scenic : call.store.scenics) {
            if (scenic.name.toLowerCase().contains(wanted)
                    || (scenic.englishName != null && scenic.englishName.toLowerCase().contains(wanted))) {
                list.add(scenicResponce(call, scenic));
            }
        }
        return list;
    }

    // the city's hot scenic areas, best scored first
    static List<Store.Scenic> hotScenics(Store store, long cityId) {
        List<Store.Scenic> list = new ArrayList<>();
        for (Store.Scenic scenic : byRank(store.scenics)) {
            if (scenic.cityId == cityId && scenic.hot) {
                list.add(scenic);
            }
        }
        return list;
    }

    // hot ones first, then by score
    static List<Store.Scenic> byRank(List<Store.Scenic> scenics) {
        List<Store.Scenic> list = new ArrayList<>(scenics);
        list.sort(Comparator.comparing((Store.Scenic scenic) -> !scenic.hot).thenComparing(scenic -> -scenic.score));
        return list;
    }

    // the app's Scenic
    static Map<String, Object> scenicView(Call call, Store.Scenic scenic) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("scenicId", scenic.scenicId);
        view.put("cityId", scenic.cityId);
        view.put("name", scenic.name);
        view.put("englishName", scenic.englishName);
        view.put("description", scenic.description);
        view.put("score", GradeController.score(call.store, 2, scenic.scenicId, scenic.score));
        view.put("lat", scenic.lat);
        view.put("lng", scenic.lng);
        return view;
    }

    // the app's ScenicResponce
    static Map<String, Object> scenicResponce(Call call, Store.Scenic scenic) {
        Map<String, Object> view = new LinkedHashMap<>();
        Store.City city = call.store.city(scenic.cityId);
        view.put("scenicId", scenic.scenicId);
        view.put("cityId", scenic.cityId);
        view.put("name", scenic.name);
        view.put("cityName", city == null ? null : city.cityName);
        view.put("imgUrl", call.server.url(scenic.image));
        view.put("description", scenic.description);
        view.put("lat", scenic.lat);
        view.put("lng", scenic.lng);
        return view;
    }

    // the app's ScenicColligate; showName = city · scenic area
    static Map<String, Object> colligate(Call call, Store.Scenic scenic) {
        Store.City city = call.store.city(scenic.cityId);
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("scenicId", scenic.scenicId);
        view.put("scenicName", scenic.name);
        view.put("showName", city == null ? scenic.name : city.cityName + "·" + scenic.name);
        view.put("scenicImage", call.server.url(scenic.image));
        view.put("description", scenic.description);
        return view;
    }
}
