// Stand-in for the app's API server: api/MyselfAttraction/... - free attractions users put on the map
// (name, picture, kind, place): making one (its city, when not given, and its scenic area are the
// nearest by haversine), the caller's own and one by id.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MyselfAttractionController {

    // a free attraction this close to a scenic area belongs to it
    private static final double SCENIC_RANGE = 2000;

    public static void register(TravelServer server) {
        server.route("api/MyselfAttraction/createMyselfAttraction", MyselfAttractionController::createMyselfAttraction);
        server.route("api/MyselfAttraction/getMySelfAttractions", MyselfAttractionController::getMySelfAttractions);
        // played from the home map, which works without login
        server.openRoute("api/MyselfAttraction/getOneMySelfAttraction", MyselfAttractionController::getOneMySelfAttraction);
    }

    // body: MyselfAttraction {name, fileId, cityId, attractionPropertyId, description, lat, lng}
    static Reply createMyselfAttraction(Call call) {
        JsonObject json = call.jsonObject();
        String name = Call.text(json, "name");
        String description = Call.text(json, "description");
        if (name == null) {
            return Reply.fail("请输入景点名称");
        } else if (description == null) {
            return Reply.fail("请输入景点介绍");
        } else if (!json.has("lat") || !json.has("lng") || json.get("lat").isJsonNull() || json.get("lng").isJsonNull()) {
            return Reply.fail("请选择景点位置");
        }
        Store.StoredFile image = json.has("fileId") && !json.get("fileId").isJsonNull()
                ? call.store.files.get(json.get("fileId").getAsLong()) : null;
        if (image == null || !image.contentType.startsWith("image/")) {
            return Reply.fail("请上传景点图片");
        }
        Store.AttractionProperty property = json.has("attractionPropertyId") && !json.get("attractionPropertyId").isJsonNull()
                ? GuidePackageController.property(call.store, json.get("attractionPropertyId").getAsLong()) : null;
        if (property == null) {
            return Reply.fail("请选择景点类型");
        }
        double lat = json.get("lat").getAsDouble();
        double lng = json.get("lng").getAsDouble();
        Store.City city = json.has("cityId") && !json.get("cityId").isJsonNull() ? call.store.city(json.get("cityId").getAsLong()) : null;
        if (city == null) {
            for (Store.City other : call.store.cities) {
                if (city == null || NearbyController.distance(lat, lng, other.lat, other.lng) < NearbyController.distance(lat, lng, city.lat, city.lng)) {
                    city = other;
                }
            }
        }
        Store.Scenic scenic = null;
        for (Store.Scenic other : call.store.scenics) {
            double distance = NearbyController.distance(lat, lng, other.lat, other.lng);
            if (other.cityId == city.cityId && distance <= SCENIC_RANGE
                    && (scenic == null || distance < NearbyController.distance(lat, lng, scenic.lat, scenic.lng))) {
                scenic = other;
            }
        }
        Store.MyselfAttraction attraction = new Store.MyselfAttraction();
        attraction.myselfAttractionId = Records.nextId(call.store.myselfAttractions, existing -> existing.myselfAttractionId);
        attraction.userId = call.user.userId;
        attraction.cityId = city.cityId;
        attraction.scenicId = scenic == null ? null : scenic.scenicId;
        attraction.name = name;
        attraction.description = description;
        attraction.lat = lat;
        attraction.lng = lng;
        attraction.attractionPropertyId = property.attractionPropertyId;
        attraction.image = image.name;
        call.store.myselfAttractions.add(attraction);
        return Reply.ok(attraction.myselfAttractionId);
    }

    static Reply getMySelfAttractions(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.MyselfAttraction attraction : call.store.myselfAttractions) {
            if (attraction.userId == call.user.userId) {
                list.add(view(call, attraction));
            }
        }
        return Reply.ok(Records.page(call, list));
    }

    static Reply getOneMySelfAttraction(Call call) {
        long id = call.requiredLong("myselfAttractionId");
        for (Store.MyselfAttraction attraction : call.store.myselfAttractions) {
            if (attraction.myselfAttractionId == id) {
                return Reply.ok(view(call, attraction));
            }
        }
        return Reply.fail("自由景点不存在");
    }

    // the app's MyselfAttractionExtend / MyselfAttractionResponse; the kind's icon marks it on maps
    static Map<String, Object> view(Call call, Store.MyselfAttraction attraction) {
        Store.AttractionProperty property = GuidePackageController.property(call.store, attraction.attractionPropertyId);
        Store.StoredFile image = attraction.image == null ? null : call.store.filesByName.get(attraction.image);
        String icon = property == null ? null : call.server.url(property.image);
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("myselfAttractionId", attraction.myselfAttractionId);
        view.put("scenicId", attraction.scenicId);
        view.put("cityId", attraction.cityId);
        view.put("attractionPropertyId", attraction.attractionPropertyId);
        view.put("fileId", image == null ? null : image.fileId);
        view.put("name", attraction.name);
        view.put("description", attraction.description);
        view.put("musicUrl", call.server.url(attraction.music));
        view.put("lat", attraction.lat);
        view.put("lng", attraction.lng);
        view.put("myselfImg", call.server.url(attraction.image));
        view.put("pointImg", icon);
        view.put("imgUrlPosition", icon);
        return view;
    }
}
