// Stand-in for the app's API server: api/TravelAchievement/... - the scenic areas a user wants to go
// to (type 1) and has been to (type 2), kept in the seed's travelAchievements.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TravelAchievementController {

    public static void register(TravelServer server) {
        server.route("api/TravelAchievement/addTravelAchievement", TravelAchievementController::addTravelAchievement);
        server.route("api/TravelAchievement/cancelTravelAchievement", TravelAchievementController::cancelTravelAchievement);
        server.route("api/TravelAchievement/addTravelAchievements", TravelAchievementController::addTravelAchievements);
        server.route("api/TravelAchievement/getMyTravelAchievement", TravelAchievementController::getMyTravelAchievement);
    }

    static Reply addTravelAchievement(Call call) {
        int type = type(call.requiredLong("type"));
        long scenicId = call.requiredLong("scenicId");
        if (call.store.scenic(scenicId) == null) {
            return Reply.fail("景区不存在");
        }
        add(call, scenicId, type);
        return Reply.ok(null);
    }

    static Reply cancelTravelAchievement(Call call) {
        int type = type(call.requiredLong("type"));
        Store.TravelAchievement found = find(call, call.requiredLong("scenicId"), type);
        if (found == null) {
            return Reply.fail(type == 2 ? "该景区不在已去过的列表中" : "该景区不在想去的列表中");
        }
        call.store.travelAchievements.remove(found);
        return Reply.ok(null);
    }

    // body: {type, scenicIds[]}
    static Reply addTravelAchievements(Call call) {
        JsonObject body = call.jsonObject();
        if (!body.has("type") || !body.has("scenicIds") || !body.get("scenicIds").isJsonArray()) {
            return Reply.fail("参数错误");
        }
        int type = type(body.get("type").getAsLong());
        List<Long> scenicIds = new ArrayList<>();
        for (JsonElement element : body.getAsJsonArray("scenicIds")) {
            long scenicId = element.getAsLong();
            if (call.store.scenic(scenicId) == null) {
                return Reply.fail("景区不存在");
            }
            scenicIds.add(scenicId);
        }
        if (scenicIds.isEmpty()) {
            return Reply.fail("请选择景区");
        }
        for (Long scenicId : scenicIds) {
            add(call, scenicId, type);
        }
        return Reply.ok(null);
    }

    // the app's TravelAchievementExtend
    static Reply getMyTravelAchievement(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.TravelAchievement achievement : call.store.travelAchievements) {
            Store.Scenic scenic = call.store.scenic(achievement.scenicId);
            if (achievement.userId == call.user.userId && scenic != null) {
                Store.City city = call.store.city(scenic.cityId);
                Map<String, Object> view = new LinkedHashMap<>();
                view.put("scenicId", scenic.scenicId);
                view.put("scenicName", scenic.name);
                view.put("cityName", city == null ? null : city.cityName);
                view.put("type", achievement.type);
                list.add(view);
            }
        }
        return Reply.ok(list);
    }

    private static int type(long type) {
        if (type != 1 && type != 2) {
            throw new Call.Failure("参数错误: type");
        }
        return (int) type;
    }

    private static Store.TravelAchievement find(Call call, long scenicId, int type) {
        for (Store.TravelAchievement achievement : call.store.travelAchievements) {
            if (achievement.userId == call.user.userId && achievement.scenicId == scenicId && achievement.type == type) {
                return achievement;
            }
        }
        return null;
    }

    private static void add(Call call, long scenicId, int type) {
        if (find(call, scenicId, type) == null) {
            Store.TravelAchievement achievement = new Store.TravelAchievement();
            achievement.userId = call.user.userId;
            achievement.scenicId = scenicId;
            achievement.type = type;
            achievement.addDate = new Date();
            call.store.travelAchievements.add(achievement);
        }
    }
}
