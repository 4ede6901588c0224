// Stand-in for the app's API server: api/City/... - the seed's cities, found by name or keyword, with
// their details (score from the users' grades, the caller's follow), hot cities and the city lists of
// the "all wonderful" pages.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CityController {

    public static void register(TravelServer server) {
        // the home map, the city picker, the search and the city details work without login
        server.openRoute("api/City/getCityByName", CityController::getCityByName);
        server.openRoute("api/City/getCityList", CityController::getCityList);
        server.openRoute("api/City/getHotCity", CityController::getHotCity);
        server.openRoute("api/City/getOneCity", CityController::getOneCity);
        server.route("api/City/getOneCityBasicData", CityController::getOneCityBasicData);
        server.route("api/City/listColligateCity", CityController::listColligateCity);
    }

    static Reply getCityByName(Call call) {
        String cityName = call.required("cityName", "请输入城市名称");
        Store.City city = cityByName(call.store, cityName);
        if (city == null) {
            return Reply.fail("未找到城市: " + cityName);
        }
        return Reply.ok(cityView(city));
    }

    // by Chinese or English name, part of it; no keyWord = all
    static Reply getCityList(Call call) {
        String keyWord = call.trimmed("keyWord").toLowerCase();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.City city : call.store.cities) {
            if (city.cityName.toLowerCase().contains(keyWord)
                    || (city.englishName != null && city.englishName.toLowerCase().contains(keyWord))) {
                list.add(cityView(city));
            }
        }
        return Reply.ok(Records.page(call, list));
    }

    static Reply getHotCity(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.City city : call.store.cities) {
            if (city.hot) {
                list.add(cityView(city));
            }
        }
        return Reply.ok(list);
    }

    static Reply getOneCity(Call call) {
        Store.City city = call.store.city(call.requiredLong("cityId"));
        if (city == null) {
            return Reply.fail("城市不存在");
        }
        Map<String, Object> view = cityView(city);
        view.put("englishName", city.englishName);
        view.put("introduction", city.introduction);
        view.put("cityGuide", city.cityGuide);
        view.put("score", GradeController.score(call.store, 1, city.cityId, city.score));
        view.put("find", call.user != null && call.store.finds(call.user.userId, 3, city.cityId) ? 1 : 0);
        Store.StoredFile image = city.image == null ? null : call.store.filesByName.get(city.image);
        if (image != null) {
            view.put("appFile", FileController.appFile(call.server, image));
        }
        List<Map<String, Object>> hotScenics = new ArrayList<>();
        for (Store.Scenic scenic : ScenicController.hotScenics(call.store, city.cityId)) {
            hotScenics.add(ScenicController.scenicResponce(call, scenic));
        }
        view.put("hotScenics", hotScenics);
        return Reply.ok(view);
    }

    // cityId 0 = by cityName
    static Reply getOneCityBasicData(Call call) {
        Long cityId = call.longParam("cityId");
        Store.City city = cityId != null && cityId > 0 ? call.store.city(cityId) : null;
        if (city == null && (cityId == null || cityId <= 0)) {
            city = cityByName(call.store, call.required("cityName", "请输入城市名称"));
        }
        if (city == null) {
            return Reply.fail("城市不存在");
        }
        int scenicNum = 0;
        int voiceNum = 0;
        for (Store.Scenic scenic : call.store.scenics) {
            if (scenic.cityId == city.cityId) {
                scenicNum++;
                voiceNum += scenic.music == null ? 0 : 1;
                for (Store.GuidePackage guidePackage : call.store.guidePackages) {
                    if (guidePackage.scenicId == scenic.scenicId && guidePackage.onSale) {
                        voiceNum += GuidePackageController.musicNum(call.store, guidePackage);
                    }
                }
            }
        }
        for (Store.MyselfAttraction attraction : call.store.myselfAttractions) {
            if (attraction.cityId == city.cityId && attraction.music != null) {
                voiceNum++;
            }
        }
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("cityId", city.cityId);
        view.put("cityName", city.cityName);
        view.put("cityImage", call.server.url(city.image));
        view.put("cityGuide", city.cityGuide);
        view.put("temperature", city.temperature);
        view.put("currentDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        view.put("voiceNum", voiceNum);
        view.put("scenicNum", scenicNum);
        return Reply.ok(view);
    }

    // hot cities first, then by score
    static Reply listColligateCity(Call call) {
        List<Store.City> cities = new ArrayList<>(call.store.cities);
        cities.sort(Comparator.comparing((Store.City city) -> !city.hot).thenComparing(city -> -city.score));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.City city : cities) {
            list.add(colligate(call, city));
        }
        return Reply.ok(Records.page(call, list));
    }

    static Map<String, Object> colligate(Call call, Store.City city) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("cityId", city.cityId);
        view.put("cityName", city.cityName);
        view.put("cityImage", call.server.url(city.image));
        return view;
    }

    // the app's City
    static Map<String, Object> cityView(Store.City city) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("cityId", city.cityId);
        view.put("cityName", city.cityName);
        view.put("lat", city.lat);
        view.put("lng", city.lng);
        return view;
    }

    // "杭州", "杭州市" and "Hangzhou" all name 杭州市
    static Store.City cityByName(Store store, String name) {
        String wanted = bare(name.trim());
        for (Store.City city : store.cities) {
            if (bare(city.cityName).equals(wanted) || (city.englishName != null && city.englishName.equalsIgnoreCase(wanted))) {
                return city;
            }
        }
        return null;
    }

    private static String bare(String cityName) {
        return cityName.endsWith("市") && cityName.length() > 1 ? cityName.substring(0, cityName.length() - 1) : cityName;
    }
}
