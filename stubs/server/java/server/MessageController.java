// Stand-in for the app's API server: api/Message/getCircleMessage - the circles whose posts reach the
// user (type 7: the friends' own circles; 1, 2, 3: the followed circles of that type), each with its
// latest post and the number of posts by others the user has not read; latest first.
// api/Message/getNoReadMessage - those unread numbers summed per message list of the app's messages
// tab, with the system (5) and travel-friends (6) circles'.
package server;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessageController {

    public static void register(TravelServer server) {
        server.route("api/Message/getCircleMessage", MessageController::getCircleMessage);
        server.route("api/Message/getNoReadMessage", MessageController::getNoReadMessage);
    }

    static Reply getCircleMessage(Call call) {
        int type = (int) call.requiredLong("type");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Records.Circle circle : circles(call, type)) {
            Map<String, Object> row = row(call, circle);
            int at = 0;
            while (at < list.size() && !later((Date) row.get("sentDate"), (Date) list.get(at).get("sentDate"))) {
                at++;
            }
            list.add(at, row);
        }
        return Reply.ok(Records.page(call, list));
    }

    // the app's NoReadMessageExtend
    static Reply getNoReadMessage(Call call) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("systemNoReadNumber", unread(call, CircleController.circle(call.store, 5, 0)));
        view.put("travelerNoReadNumber", unread(call, CircleController.circle(call.store, 6, 0)));
        view.put("userNoReadNumber", unread(call, circles(call, 7)));
        view.put("cityNoReadNumber", unread(call, circles(call, 1)));
        view.put("scenicNoReadNumber", unread(call, circles(call, 2)));
        view.put("guidPackageNoReadNumber", unread(call, circles(call, 3)));
        return Reply.ok(view);
    }

    private static int unread(Call call, Records.Circle circle) {
        return circle == null ? 0 : (Integer) row(call, circle).get("noReadNumber");
    }

    private static int unread(Call call, List<Records.Circle> circles) {
        int sum = 0;
        for (Records.Circle circle : circles) {
            sum += unread(call, circle);
        }
        return sum;
    }

    // the circles whose posts reach the user in the list of the type
    static List<Records.Circle> circles(Call call, int type) {
        List<Records.Circle> circles = new ArrayList<>();
        if (type == 7) {
            for (Records.Friend friend : call.store.friends) {
                Records.Circle circle = friend.userId == call.user.userId ? CircleController.circle(call.store, 7, friend.friendId) : null;
                if (circle != null) {
                    circles.add(circle);
                }
            }
        } else {
            for (Store.Find find : call.store.finds) {
                Records.Circle circle = find.userId == call.user.userId && find.type == 4
                        ? CircleController.circle(call.store, find.relationId) : null;
                if (circle != null && circle.type == type) {
                    circles.add(circle);
                }
            }
        }
        return circles;
    }

    // whether a is later than b (no date: earliest)
    private static boolean later(Date a, Date b) {
        return a != null && (b == null || a.after(b));
    }

    // the app's CircleMessageList
    static Map<String, Object> row(Call call, Records.Circle circle) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("circleId", circle.circleId);
        view.put("relationId", circle.relationId);
        view.put("completeName", CircleController.name(call.store, circle));
        view.put("circleImageUrl", call.server.url(CircleController.image(call.store, circle)));
        view.put("haveFind", call.store.finds(call.user.userId, 4, circle.circleId) ? 1 : 0);
        Records.Post latest = null;
        int unread = 0;
        for (Records.Post post : call.store.posts) {
            if (post.circleId == circle.circleId && post.sate == 1) {
                latest = post;
                boolean read = post.userId == call.user.userId;
                for (Records.PostRead postRead : call.store.postReads) {
                    read |= postRead.userId == call.user.userId && postRead.postId == post.postId;
                }
                if (!read) {
                    unread++;
                }
            }
        }
        view.put("noReadNumber", unread);
        if (latest != null) {
            view.put("sentDate", latest.postDate);
            view.put("content", latest.title);
        }
        return view;
    }
}
