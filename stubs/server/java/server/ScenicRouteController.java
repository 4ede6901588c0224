// Stand-in for the app's API server: api/ScenicRoute/getAllScenicPathByScenicId - the routes of a
// guide package (the app sends the package's id as scenicId), each with its attractions in order.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScenicRouteController {

    public static void register(TravelServer server) {
        // guide-package mode works without login
        server.openRoute("api/ScenicRoute/getAllScenicPathByScenicId", ScenicRouteController::getAllScenicPathByScenicId);
    }

    static Reply getAllScenicPathByScenicId(Call call) {
        Store.GuidePackage guidePackage = GuidePackageController.visiblePackage(call, call.requiredLong("scenicId"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Route route : call.store.routes) {
            if (route.guidePackageId == guidePackage.guidePackageId) {
                List<Map<String, Object>> attractions = new ArrayList<>();
                for (long attractionsId : route.attractionIds) {
                    Store.Attraction attraction = call.store.attraction(attractionsId);
                    if (attraction != null) {
                        attractions.add(GuidePackageController.attractionBrief(attraction));
                    }
                }
                Map<String, Object> view = new LinkedHashMap<>();
                view.put("name", route.name);
                view.put("time", route.time);
                view.put("discription", route.discription);
                view.put("attractions", attractions);
                list.add(view);
            }
        }
        return Reply.ok(list);
    }
}
