// Stand-in for the app's API server: api/UserFind/userFind and calcelUserFind - following and
// unfollowing a scenic area (type 1), guide package (2), city (3) or circle (4), kept in Store.finds;
// and the attention lists api/Circle/selectCircle (circles to follow, by name) and
// api/Circle/selectFansCircle (the users following the caller's own circle).
package server;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UserFindController {

    public static void register(TravelServer server) {
        server.route("api/UserFind/userFind", UserFindController::userFind);
        server.route("api/UserFind/calcelUserFind", UserFindController::calcelUserFind);
        server.route("api/Circle/selectCircle", UserFindController::selectCircle);
        server.route("api/Circle/selectFansCircle", UserFindController::selectFansCircle);
    }

    static Reply userFind(Call call) {
        int type = (int) call.requiredLong("type");
        long relationId = call.requiredLong("relationId");
        String missing = missing(call.store, type, relationId);
        if (missing != null) {
            return Reply.fail(missing);
        }
        for (Records.Circle circle : call.store.circles) {
            if (type == 4 && circle.circleId == relationId && circle.type == 7 && circle.relationId == call.user.userId) {
                return Reply.fail("不能关注自己");
            }
        }
        if (call.store.finds(call.user.userId, type, relationId)) {
            return Reply.fail("您已关注");
        }
        Store.Find find = new Store.Find();
        find.userId = call.user.userId;
        find.type = type;
        find.relationId = relationId;
        find.findDate = new Date();
        call.store.finds.add(find);
        return Reply.ok(null);
    }

    static Reply calcelUserFind(Call call) {
        int type = (int) call.requiredLong("type");
        long relationId = call.requiredLong("relationId");
        boolean removed = call.store.finds.removeIf(find ->
                find.userId == call.user.userId && find.type == type && find.relationId == relationId);
        return removed ? Reply.ok(null) : Reply.fail("您未关注");
    }

    // circleType 7 users (not the caller), 1 cities, 2 scenic areas, 3 guide packages on sale whose
    // name holds keyWord; their circles, made when first asked for
    static Reply selectCircle(Call call) {
        int circleType = (int) call.requiredLong("circleType");
        String keyWord = call.trimmed("keyWord").toLowerCase();
        List<Long> relations = new ArrayList<>();
        if (circleType == 7) {
            for (Store.User user : call.store.users) {
                if (user.userId != call.user.userId && user.nickname != null && user.nickname.toLowerCase().contains(keyWord)) {
                    relations.add(user.userId);
                }
            }
        } else if (circleType == 1) {
            for (Store.City city : call.store.cities) {
                if (city.cityName.toLowerCase().contains(keyWord)) {
                    relations.add(city.cityId);
                }
            }
        } else if (circleType == 2) {
            for (Store.Scenic scenic : call.store.scenics) {
                if (scenic.name.toLowerCase().contains(keyWord)) {
                    relations.add(scenic.scenicId);
                }
            }
        } else if (circleType == 3) {
            for (Store.GuidePackage guidePackage : call.store.guidePackages) {
                if (guidePackage.onSale && guidePackage.name.toLowerCase().contains(keyWord)) {
                    relations.add(guidePackage.guidePackageId);
                }
            }
        } else {
            return Reply.fail("圈子类型错误");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (long relationId : relations) {
            list.add(MessageController.row(call, CircleController.circle(call.store, circleType, relationId)));
        }
        return Reply.ok(Records.page(call, list));
    }

    // the circles of the users who follow the caller's own circle, newest follow first
    static Reply selectFansCircle(Call call) {
        Records.Circle mine = CircleController.circle(call.store, 7, call.user.userId);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Find find : call.store.finds) {
            Store.User fan = call.store.user(find.userId);
            if (find.type == 4 && find.relationId == mine.circleId && fan != null) {
                list.add(0, MessageController.row(call, CircleController.circle(call.store, 7, fan.userId)));
            }
        }
        return Reply.ok(Records.page(call, list));
    }

    // why the thing can't be followed, or null
    private static String missing(Store store, int type, long relationId) {
        if (type == 1) {
            return store.scenic(relationId) == null ? "该景区不存在" : null;
        } else if (type == 2) {
            Store.GuidePackage guidePackage = store.guidePackage(relationId);
            return guidePackage == null || !guidePackage.onSale ? "导游包不存在" : null;
        } else if (type == 3) {
            return store.city(relationId) == null ? "城市不存在" : null;
        } else if (type == 4) {
            return CircleController.circle(store, relationId) != null ? null : "圈子不存在";
        }
        return "关注类型错误";
    }
}
