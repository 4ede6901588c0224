// Stand-in for the app's API server: api/Circle/... - circles of posts: one per city (type 1), scenic
// area (2), guide package (3) and user (7), made when first asked for, and the seed's system (5) and
// travel-friends (6) circles; followed through api/UserFind (Store.finds, type 4), scored through
// api/Grade (Store.grades, type 4). Posting costs (paramConfig keyZ 8 normal, 9 essence, 10 essence
// and top, 11 push) are paid in gold beans.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CircleController {

    public static void register(TravelServer server) {
        server.route("api/Circle/getCircleByType", CircleController::getCircleByType);
        server.route("api/Circle/getCirclePostCost", CircleController::getCirclePostCost);
        server.route("api/Circle/selectAttentionCircle", CircleController::selectAttentionCircle);
    }

    // query: type, relation (0 for types 5 and 6); the app's CircleResponse
    static Reply getCircleByType(Call call) {
        Records.Circle circle = circle(call.store, (int) call.requiredLong("type"), call.requiredLong("relation"));
        if (circle == null) {
            return Reply.fail("圈子不存在");
        }
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("circleId", circle.circleId);
        view.put("type", circle.type);
        view.put("name", name(call.store, circle));
        view.put("discription", discription(call.store, circle));
        view.put("circleImageUrl", call.server.url(image(call.store, circle)));
        int posts = 0;
        int comments = 0;
        for (Records.Post post : call.store.posts) {
            if (post.circleId == circle.circleId && post.sate == 1) {
                posts++;
                for (Records.Comment comment : call.store.comments) {
                    if (comment.postId == post.postId) {
                        comments++;
                    }
                }
            }
        }
        view.put("circleNumber", posts);
        view.put("commentNumber", comments);
        view.put("findNumber", call.store.findCount(4, circle.circleId));
        view.put("haveFind", call.store.finds(call.user.userId, 4, circle.circleId) ? 1 : 0);
        view.put("praiseNumber", PraiseController.count(call.store, 1, circle.circleId));
        view.put("havePraise", PraiseController.praised(call.store, call.user.userId, 1, circle.circleId) ? 1 : 0);
        double sum = 0;
        int count = 0;
        // grades are kept in the order given
        Store.Grade latest = null;
        Store.Grade mine = null;
        for (Store.Grade grade : call.store.grades) {
            if (grade.type == 4 && grade.relationId == circle.circleId) {
                sum += grade.score;
                count++;
                latest = grade;
                if (grade.userId == call.user.userId) {
                    mine = grade;
                }
            }
        }
        view.put("circleScore", count == 0 ? 0 : Records.round(sum / count));
        // the owner of a user circle sees the latest score, everyone else their own
        Store.Grade shown = circle.type == 7 && circle.relationId == call.user.userId ? latest : mine;
        if (shown != null) {
            view.put("gradeObject", GradeController.view(call, shown));
        }
        if (circle.type == 7) {
            view.put("userExtendUI", userExtendUI(call, call.store.user(circle.relationId)));
        }
        return Reply.ok(view);
    }

    // the app's PostPayResponse: the caller's gold beans and the posting costs
    static Reply getCirclePostCost(Call call) {
        Records.Circle circle = circle(call.store, call.requiredLong("circleId"));
        if (circle == null) {
            return Reply.fail("圈子不存在");
        }
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("circleId", circle.circleId);
        view.put("userSmallChange", Records.round(call.user.goldBean));
        view.put("postNormalCost", cost(call.store, 8));
        view.put("postEssenceCost", cost(call.store, 9));
        view.put("postEssenceTopCost", cost(call.store, 10));
        view.put("postPushCost", cost(call.store, 11));
        return Reply.ok(view);
    }

    // query: circleType (7 with friend=1 the friends' circles, friend=0 other users' circles the
    // caller follows; 1, 2, 3 followed circles of that type), keyWord (part of the name)
    static Reply selectAttentionCircle(Call call) {
        int circleType = (int) call.requiredLong("circleType");
        String keyWord = call.trimmed("keyWord").toLowerCase();
        List<Records.Circle> circles;
        if (circleType == 7 && "1".equals(call.param("friend"))) {
            circles = MessageController.circles(call, 7);
        } else {
            circles = new ArrayList<>();
            for (Store.Find find : call.store.finds) {
                Records.Circle circle = find.userId == call.user.userId && find.type == 4 ? circle(call.store, find.relationId) : null;
                if (circle != null && circle.type == circleType && (circleType != 7
                        || !FriendsController.areFriends(call.store, call.user.userId, circle.relationId))) {
                    circles.add(circle);
                }
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Records.Circle circle : circles) {
            String name = name(call.store, circle);
            if (name != null && (keyWord.isEmpty() || name.toLowerCase().contains(keyWord))) {
                list.add(MessageController.row(call, circle));
            }
        }
        return Reply.ok(Records.page(call, list));
    }

    static double cost(Store store, int keyZ) {
        Store.ParamConfig config = store.paramConfig(keyZ);
        return config == null ? 0 : Double.parseDouble(config.valueZ);
    }

    static Records.Circle circle(Store store, long circleId) {
        for (Records.Circle circle : store.circles) {
            if (circle.circleId == circleId) {
                return circle;
            }
        }
        return null;
    }

    // the circle of a type and relation, made when its relation exists; null otherwise
    static Records.Circle circle(Store store, int type, long relationId) {
        for (Records.Circle circle : store.circles) {
            if (circle.type == type && circle.relationId == relationId) {
                return circle;
            }
        }
        boolean exists = (type == 1 && store.city(relationId) != null)
                || (type == 2 && store.scenic(relationId) != null)
                || (type == 3 && store.guidePackage(relationId) != null)
                || (type == 7 && store.user(relationId) != null);
        if (!exists) {
            return null;
        }
        Records.Circle circle = new Records.Circle();
        circle.circleId = Records.nextId(store.circles, existing -> existing.circleId);
        circle.type = type;
        circle.relationId = relationId;
        store.circles.add(circle);
        return circle;
    }

    static String name(Store store, Records.Circle circle) {
        switch (circle.type) {
            case 1: return store.city(circle.relationId) == null ? null : store.city(circle.relationId).cityName;
            case 2: return store.scenic(circle.relationId) == null ? null : store.scenic(circle.relationId).name;
            case 3: return store.guidePackage(circle.relationId) == null ? null : store.guidePackage(circle.relationId).name;
            case 7: return store.user(circle.relationId) == null ? null : store.user(circle.relationId).nickname;
            default: return circle.name;
        }
    }

    static String image(Store store, Records.Circle circle) {
        switch (circle.type) {
            case 1: return store.city(circle.relationId) == null ? null : store.city(circle.relationId).image;
            case 2: return store.scenic(circle.relationId) == null ? null : store.scenic(circle.relationId).image;
            case 3: return store.guidePackage(circle.relationId) == null ? null : store.guidePackage(circle.relationId).image;
            case 7: return store.user(circle.relationId) == null ? null : store.user(circle.relationId).photo;
            default: return circle.image;
        }
    }

    static String discription(Store store, Records.Circle circle) {
        switch (circle.type) {
            case 1: return store.city(circle.relationId) == null ? null : store.city(circle.relationId).introduction;
            case 2: return store.scenic(circle.relationId) == null ? null : store.scenic(circle.relationId).description;
            case 3: return store.guidePackage(circle.relationId) == null ? null : store.guidePackage(circle.relationId).discription;
            case 7: return store.user(circle.relationId) == null ? null : store.user(circle.relationId).selfIntroduce;
            default: return circle.discription;
        }
    }

    // the profile of a user circle, as api/user/getUserDetailData answers it, with the user's guide
    // packages on sale
    private static JsonObject userExtendUI(Call call, Store.User user) {
        JsonObject view = UserController.detail(call, user);
        List<Map<String, Object>> packages = new ArrayList<>();
        for (Store.GuidePackage guidePackage : call.store.guidePackages) {
            if (guidePackage.userId == user.userId && guidePackage.onSale) {
                packages.add(GuidePackageController.userPackage(call, guidePackage, user));
            }
        }
        view.add("userGuidPackageResponses", Store.GSON.toJsonTree(packages));
        return view;
    }
}
