// Stand-in for the app's API server: api/ParamConfig/... from the seed's paramConfigs (keyZ 1 deposit
// for a new guide package, 3 and 4 invitation rewards, 5 attraction range, 6 triggering range) and
// editions.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class ParamConfigController {

    public static void register(TravelServer server) {
        server.route("api/ParamConfig/getCreateGuidePackageDeposit", ParamConfigController::getCreateGuidePackageDeposit);
        server.route("api/ParamConfig/getCurrentVersionData", ParamConfigController::getCurrentVersionData);
        // auto-guide runs in guide-package mode, which needs no login
        server.openRoute("api/ParamConfig/getTriggeringRange", ParamConfigController::getTriggeringRange);
        server.route("api/ParamConfig/selectAllSystemConnfig", ParamConfigController::selectAllSystemConnfig);
    }

    static Reply getCreateGuidePackageDeposit(Call call) {
        return config(call, 1);
    }

    private static Reply config(Call call, int keyZ) {
        Store.ParamConfig config = call.store.paramConfig(keyZ);
        return config == null ? Reply.fail("参数未配置") : Reply.ok(config);
    }

    // the newest edition; its packages' and logos' file names as URLs on this server
    static Reply getCurrentVersionData(Call call) {
        Store.Edition newest = call.store.newestEdition();
        if (newest == null) {
            return Reply.fail("暂无版本信息");
        }
        JsonObject view = Store.GSON.toJsonTree(newest).getAsJsonObject();
        for (JsonElement item : view.getAsJsonArray("loadItems")) {
            for (String name : new String[]{"loadUrl", "logoUrl"}) {
                JsonElement value = item.getAsJsonObject().get(name);
                if (value != null && !value.isJsonNull()) {
                    item.getAsJsonObject().addProperty(name, call.server.url(value.getAsString()));
                }
            }
        }
        return Reply.ok(view);
    }

    static Reply getTriggeringRange(Call call) {
        Store.ParamConfig attractionRange = call.store.paramConfig(5);
        Store.ParamConfig triggeringRange = call.store.paramConfig(6);
        if (attractionRange == null || triggeringRange == null) {
            return Reply.fail("参数未配置");
        }
        Map<String, Object> range = new LinkedHashMap<>();
        range.put("attractionRange", Double.valueOf(attractionRange.valueZ));
        range.put("triggeringRange", Double.valueOf(triggeringRange.valueZ));
        return Reply.ok(range);
    }

    static Reply selectAllSystemConnfig(Call call) {
        return Reply.ok(call.store.paramConfigs);
    }
}
