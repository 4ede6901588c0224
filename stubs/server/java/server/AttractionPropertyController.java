// Stand-in for the app's API server: api/AttractionProperty/getAllAttractionProperty - the kinds of
// attraction (with their icon) to choose from when making a free attraction.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttractionPropertyController {

    public static void register(TravelServer server) {
        server.route("api/AttractionProperty/getAllAttractionProperty", AttractionPropertyController::getAllAttractionProperty);
    }

    static Reply getAllAttractionProperty(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.AttractionProperty property : call.store.attractionProperties) {
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("attractionPropertyId", property.attractionPropertyId);
            view.put("name", property.name);
            view.put("imgUrlNormal", call.server.url(property.image));
            list.add(view);
        }
        return Reply.ok(list);
    }
}
