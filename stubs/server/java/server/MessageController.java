// Stand-in for the app's API server: api/Message/getCircleMessage - the circles whose posts reach the
// user (type 7: the friends' own circles; 1, 2, 3: the followed circles of that type), each with its
// latest post and the number of posts by others the user has not read; latest first. And
// api/Message/getNoReadMessage - those unread numbers summed per kind, with the system (5) and
// travel-friends (6) circles.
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
        List<Records.Circle> circles = circles(call, (int) call.requiredLong("type"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Records.Circle circle : circles) {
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
        view.put("systemNoReadNumber", unread(call, 5));
        view.put("travelerNoReadNumber", unread(call, 6));
        view.put("cityNoReadNumber", unread(call, 1));
        view.put("scenicNoReadNumber", unread(call, 2));
        view.put("guidPackageNoReadNumber", unread(call, 3));
        view.put("userNoReadNumber", unread(call, 7));
        return Reply.ok(view);
    }

    private static int unread(Call call, int type) {
        List<Records.Circle> circles = new ArrayList<>();
        if (type == 5 || type == 6) {
            circles.add(CircleController.circle(call.store, type, 0));
        } else {
            circles = circles(call, type);
        }
        int unread = 0;
        for (Records.Circle circle : circles) {
            unread += circle == null ? 0 : (Integer) row(call, circle).get("noReadNumber");
        }
        return unread;
    }

    // type 7: the friends' own circles; 1, 2, 3: the followed circles of that type
    private static List<Records.Circle> circles(Call call, int type) {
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
