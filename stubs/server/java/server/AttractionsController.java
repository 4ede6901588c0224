// Stand-in for the app's API server: api/Attractions/... - one attraction of a guide package, the
// attraction search and a package's attractions nearest to a point (haversine).
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttractionsController {

    public static void register(TravelServer server) {
        // guide-package mode and the search work without login
        server.openRoute("api/Attractions/getOneAttraction", AttractionsController::getOneAttraction);
        server.openRoute("api/Attractions/selectAttractions", AttractionsController::selectAttractions);
        server.openRoute("api/Attractions/selectNearAttractionsByDistance", AttractionsController::selectNearAttractionsByDistance);
    }

    static Reply getOneAttraction(Call call) {
        Store.Attraction attraction = call.store.attraction(call.requiredLong("attractionId"));
        if (attraction == null) {
            return Reply.fail("景点不存在");
        }
        GuidePackageController.visiblePackage(call, attraction.guidePackageId);
        return Reply.ok(GuidePackageController.attractionResponse(call, attraction));
    }

    // by part of the name, in packages on sale
    static Reply selectAttractions(Call call) {
        String keyWord = call.trimmed("keyWord");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Attraction attraction : call.store.attractions) {
            Store.GuidePackage guidePackage = call.store.guidePackage(attraction.guidePackageId);
            if (guidePackage != null && guidePackage.onSale && attraction.name.contains(keyWord)) {
                Store.Scenic scenic = call.store.scenic(guidePackage.scenicId);
                Store.City city = scenic == null ? null : call.store.city(scenic.cityId);
                Map<String, Object> view = GuidePackageController.attractionBrief(attraction);
                view.put("cityName", city == null ? null : city.cityName);
                view.put("scenicName", scenic == null ? null : scenic.name);
                view.put("packageName", guidePackage.name);
                list.add(view);
            }
        }
        return Reply.ok(Records.page(call, list));
    }

    // relationId = guidePackageId; the package's map attractions (not those inside halls), distance
    // in metres from myLat/myLng, or from the scenic area when the app has no location (0.0, 0.0)
    static Reply selectNearAttractionsByDistance(Call call) {
        Store.GuidePackage guidePackage = GuidePackageController.visiblePackage(call, call.requiredLong("relationId"));
        String keyWord = call.trimmed("keyWord");
        double[] from = NearbyController.point(call);
        Store.Scenic scenic = call.store.scenic(guidePackage.scenicId);
        if (from == null && scenic != null) {
            from = new double[]{scenic.lat, scenic.lng};
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Attraction attraction : call.store.attractions) {
            if (attraction.guidePackageId == guidePackage.guidePackageId && attraction.hallId == null
                    && attraction.name.contains(keyWord)) {
                list.add(NearbyController.nearData(attraction.attractionsId, attraction.name, attraction.lat, attraction.lng, from));
            }
        }
        NearbyController.sortByDistance(list);
        return Reply.ok(list);
    }
}
