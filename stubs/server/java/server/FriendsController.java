// Stand-in for the app's API server: api/Friends/... - friend requests, the friend list and its
// changes; each request, acceptance and removal is also sent to the other user through the IM relay
// as a contact notification (RC:ContactNtf, operation Request / AcceptResponse / DELETE).
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FriendsController {

    public static void register(TravelServer server) {
        server.route("api/Friends/getMyFriends", FriendsController::getMyFriends);
        server.route("api/Friends/getMyAddFriendsData", FriendsController::getMyAddFriendsData);
        server.route("api/Friends/getAddMyFriendsData", FriendsController::getAddMyFriendsData);
        server.route("api/Friends/processAddFriendsApply", FriendsController::processAddFriendsApply);
        server.route("api/Friends/addFriends", FriendsController::addFriends);
        server.route("api/Friends/deleteFriends", FriendsController::deleteFriends);
    }

    static boolean areFriends(Store store, long userId, long friendId) {
        for (Records.Friend friend : store.friends) {
            if (friend.userId == userId && friend.friendId == friendId) {
                return true;
            }
        }
        return false;
    }

    // [keyWord]: part of the nickname or the mobile
    static Reply getMyFriends(Call call) {
        String keyWord = call.param("keyWord");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Records.Friend friend : call.store.friends) {
            Store.User user = friend.userId == call.user.userId ? call.store.user(friend.friendId) : null;
            if (user != null && (keyWord == null || keyWord.trim().isEmpty()
                    || (user.nickname != null && user.nickname.toLowerCase().contains(keyWord.trim().toLowerCase()))
                    || user.mobile.contains(keyWord.trim()))) {
                Map<String, Object> view = new LinkedHashMap<>();
                view.put("userId", user.userId);
                view.put("nickName", user.nickname);
                view.put("userPhoto", call.server.url(user.photo));
                list.add(view);
            }
        }
        return Reply.ok(Records.page(call, list));
    }

    // requests the caller sent, showing the user asked
    static Reply getMyAddFriendsData(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Records.FriendApply apply : call.store.friendApplies) {
            if (apply.applyUserId == call.user.userId) {
                list.add(view(call, apply, call.store.user(apply.userId)));
            }
        }
        return Reply.ok(list);
    }

    // requests sent to the caller, showing the applicant
    static Reply getAddMyFriendsData(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Records.FriendApply apply : call.store.friendApplies) {
            if (apply.userId == call.user.userId) {
                list.add(view(call, apply, call.store.user(apply.applyUserId)));
            }
        }
        return Reply.ok(list);
    }

    // applyId, type 1 agree / -1 refuse; only the user asked, only while pending
    static Reply processAddFriendsApply(Call call) {
        long applyId = call.requiredLong("applyId");
        long type = call.requiredLong("type");
        Records.FriendApply apply = null;
        for (Records.FriendApply candidate : call.store.friendApplies) {
            if (candidate.addFriendsId == applyId && candidate.userId == call.user.userId) {
                apply = candidate;
            }
        }
        if (apply == null) {
            return Reply.fail("好友请求不存在");
        }
        if (apply.state != 0) {
            return Reply.fail("该好友请求已处理");
        }
        if (type != 1 && type != -1) {
            return Reply.fail("参数错误: type");
        }
        apply.state = (int) type;
        if (type == 1 && !areFriends(call.store, apply.userId, apply.applyUserId)) {
            befriend(call.store, apply.userId, apply.applyUserId);
            befriend(call.store, apply.applyUserId, apply.userId);
            notify(call.user.userId, apply.applyUserId, "AcceptResponse", "我已通过你的好友请求，现在我们可以开始聊天了", apply.addFriendsId);
        }
        return Reply.ok(null);
    }

    // userId, reason
    static Reply addFriends(Call call) {
        Store.User target = call.store.user(call.requiredLong("userId"));
        String reason = call.required("reason", "验证信息不能为空");
        if (target == null) {
            return Reply.fail("用户不存在");
        }
        if (target.userId == call.user.userId) {
            return Reply.fail("不能添加自己为好友");
        }
        if (areFriends(call.store, call.user.userId, target.userId)) {
            return Reply.fail("你们已经是好友了");
        }
        for (Records.FriendApply apply : call.store.friendApplies) {
            if (apply.state == 0 && apply.applyUserId == call.user.userId && apply.userId == target.userId) {
                return Reply.fail("已发送过好友请求，请等待对方验证");
            }
            if (apply.state == 0 && apply.applyUserId == target.userId && apply.userId == call.user.userId) {
                return Reply.fail("对方已向你发送好友请求，请在新朋友中处理");
            }
        }
        Records.FriendApply apply = new Records.FriendApply();
        apply.addFriendsId = Records.nextId(call.store.friendApplies, existing -> existing.addFriendsId);
        apply.applyUserId = call.user.userId;
        apply.userId = target.userId;
        apply.remark = reason;
        apply.applyDate = new Date();
        call.store.friendApplies.add(apply);
        notify(call.user.userId, target.userId, "Request", reason, apply.addFriendsId);
        return Reply.ok(null);
    }

    static Reply deleteFriends(Call call) {
        long friendId = call.requiredLong("userId");
        if (!areFriends(call.store, call.user.userId, friendId)) {
            return Reply.fail("对方不是你的好友");
        }
        List<Records.Friend> remove = new ArrayList<>();
        for (Records.Friend friend : call.store.friends) {
            if ((friend.userId == call.user.userId && friend.friendId == friendId)
                    || (friend.userId == friendId && friend.friendId == call.user.userId)) {
                remove.add(friend);
            }
        }
        call.store.friends.removeAll(remove);
        notify(call.user.userId, friendId, "DELETE", "", null);
        return Reply.ok(null);
    }

    private static void befriend(Store store, long userId, long friendId) {
        Records.Friend friend = new Records.Friend();
        friend.userId = userId;
        friend.friendId = friendId;
        store.friends.add(friend);
    }

    // the app's AddFriends, with the other user's profile
    private static Map<String, Object> view(Call call, Records.FriendApply apply, Store.User other) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("addFriendsId", apply.addFriendsId);
        view.put("applyUserId", apply.applyUserId);
        if (other != null) {
            view.put("username", other.nickname);
            view.put("photo", call.server.url(other.photo));
            view.put("gender", other.gender);
            view.put("birthday", other.birthdate);
        }
        view.put("remark", apply.remark);
        view.put("applyDate", apply.applyDate);
        view.put("state", apply.state);
        return view;
    }

    private static void notify(long sourceUserId, long targetUserId, String operation, String message, Long addFriendsId) {
        JsonObject content = new JsonObject();
        content.addProperty("operation", operation);
        content.addProperty("sourceUserId", String.valueOf(sourceUserId));
        content.addProperty("targetUserId", String.valueOf(targetUserId));
        content.addProperty("message", message);
        if (addFriendsId != null) {
            JsonObject extra = new JsonObject();
            extra.addProperty("addFriendsId", addFriendsId);
            content.addProperty("extra", extra.toString());
        }
        ImRelay.post(String.valueOf(sourceUserId), "PRIVATE", String.valueOf(targetUserId), "RC:ContactNtf", content.toString());
    }
}
