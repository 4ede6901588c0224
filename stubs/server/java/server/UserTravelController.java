// Stand-in for the app's API server: api/UserTravel/... - the user's travel notes: a name and items of
// one picture (an uploaded file) and a text each. api/UserTravel/saveUserTravel, which the app's
// travel-note editor (EditorTravelsTwoActivity) posts, creates a note (no userTravelId) or replaces
// the items of one.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserTravelController {

    public static void register(TravelServer server) {
        server.route("api/UserTravel/getUserTravel", UserTravelController::getUserTravel);
        server.route("api/UserTravel/getTravelItem", UserTravelController::getTravelItem);
        server.route("api/UserTravel/getTravelItemNearest", UserTravelController::getTravelItemNearest);
        server.route("api/UserTravel/deleteUserTravel", UserTravelController::deleteUserTravel);
        server.route("api/UserTravel/saveUserTravel", UserTravelController::saveUserTravel);
    }

    // the app's UserTravelResponse, newest first; the picture is the first item's
    static Reply getUserTravel(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Records.UserTravel travel : call.store.userTravels) {
            if (travel.userId == call.user.userId) {
                Map<String, Object> view = new LinkedHashMap<>();
                view.put("userTravelId", travel.userTravelId);
                view.put("userId", travel.userId);
                view.put("name", travel.name);
                view.put("createDate", travel.createDate);
                if (!travel.travelItems.isEmpty()) {
                    view.put("userTravelImg", call.server.url(travel.travelItems.get(0).travelItemImg));
                }
                list.add(0, view);
            }
        }
        return Reply.ok(Records.page(call, list));
    }

    static Reply getTravelItem(Call call) {
        Records.UserTravel travel = myTravel(call, call.requiredLong("userTravelId"));
        return travel == null ? Reply.fail("游记不存在") : Reply.ok(items(call, travel));
    }

    // the items of the note changed last; none when the user has no note
    static Reply getTravelItemNearest(Call call) {
        Records.UserTravel nearest = null;
        for (Records.UserTravel travel : call.store.userTravels) {
            if (travel.userId == call.user.userId && (nearest == null || !changed(travel).before(changed(nearest)))) {
                nearest = travel;
            }
        }
        return Reply.ok(nearest == null ? new ArrayList<>() : items(call, nearest));
    }

    static Reply deleteUserTravel(Call call) {
        Records.UserTravel travel = myTravel(call, call.requiredLong("userTravelId"));
        if (travel == null) {
            return Reply.fail("游记不存在");
        }
        call.store.userTravels.remove(travel);
        return Reply.ok(null);
    }

    // body: UserTravelParam {userTravel {userTravelId (absent to create), name}, travelItems [{fileId,
    // travelItemImg, content}]}; answers the items as saved
    static Reply saveUserTravel(Call call) {
        JsonObject body = call.jsonObject();
        JsonObject userTravel = body.has("userTravel") && body.get("userTravel").isJsonObject()
                ? body.getAsJsonObject("userTravel") : new JsonObject();
        String name = Call.text(userTravel, "name");
        List<Records.TravelItem> items = new ArrayList<>();
        if (body.has("travelItems") && body.get("travelItems").isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray("travelItems")) {
                JsonObject json = element.getAsJsonObject();
                Records.TravelItem item = new Records.TravelItem();
                String image = Call.text(json, "travelItemImg");
                if (json.has("fileId") && !json.get("fileId").isJsonNull()) {
                    Store.StoredFile file = call.store.files.get(json.get("fileId").getAsLong());
                    if (file == null) {
                        return Reply.fail("图片不存在");
                    }
                    item.fileId = file.fileId;
                    image = file.name;
                }
                if (image == null) {
                    return Reply.fail("请为每一段游记选择图片");
                }
                item.travelItemImg = image;
                String content = Call.text(json, "content");
                item.content = content == null ? "" : content;
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            return Reply.fail("游记内容不能为空");
        }
        Records.UserTravel travel;
        if (userTravel.has("userTravelId") && !userTravel.get("userTravelId").isJsonNull()) {
            travel = myTravel(call, userTravel.get("userTravelId").getAsLong());
            if (travel == null) {
                return Reply.fail("游记不存在");
            }
            if (name != null) {
                travel.name = name;
            }
        } else {
            if (name == null) {
                return Reply.fail("请输入游记名称");
            }
            travel = new Records.UserTravel();
            travel.userTravelId = Records.nextId(call.store.userTravels, existing -> existing.userTravelId);
            travel.userId = call.user.userId;
            travel.name = name;
            travel.createDate = new Date();
            call.store.userTravels.add(travel);
        }
        for (Records.TravelItem item : items) {
            item.userTravelId = travel.userTravelId;
        }
        travel.travelItems = items;
        travel.updateDate = new Date();
        return Reply.ok(items(call, travel));
    }

    private static Date changed(Records.UserTravel travel) {
        return travel.updateDate == null ? travel.createDate : travel.updateDate;
    }

    private static Records.UserTravel myTravel(Call call, long userTravelId) {
        for (Records.UserTravel travel : call.store.userTravels) {
            if (travel.userTravelId == userTravelId && travel.userId == call.user.userId) {
                return travel;
            }
        }
        return null;
    }

    // the app's TravelItem list
    private static List<Map<String, Object>> items(Call call, Records.UserTravel travel) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Records.TravelItem item : travel.travelItems) {
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("userTravelId", travel.userTravelId);
            // a seed item names its picture only: the fileId is that media file's
            Store.StoredFile file = call.store.filesByName.get(item.travelItemImg);
            view.put("fileId", item.fileId != null ? item.fileId : file == null ? null : file.fileId);
            view.put("travelItemImg", call.server.url(item.travelItemImg));
            view.put("content", item.content);
            list.add(view);
        }
        return list;
    }
}
