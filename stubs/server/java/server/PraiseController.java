// Stand-in for the app's API server: api/Praise/... - likes of a circle (type 1), post (2) or comment
// (3), one per user; query relationId, type.
package server;

public class PraiseController {

    public static void register(TravelServer server) {
        server.route("api/Praise/userPraise", PraiseController::userPraise);
        server.route("api/Praise/calcelUserPraise", PraiseController::calcelUserPraise);
    }

    static Reply userPraise(Call call) {
        int type = (int) call.requiredLong("type");
        long relationId = call.requiredLong("relationId");
        if (!exists(call.store, type, relationId)) {
            return Reply.fail("点赞的内容不存在");
        }
        if (praised(call.store, call.user.userId, type, relationId)) {
            return Reply.fail("已经点过赞了");
        }
        Records.Praise praise = new Records.Praise();
        praise.userId = call.user.userId;
        praise.type = type;
        praise.relationId = relationId;
        call.store.praises.add(praise);
        return Reply.ok(null);
    }

    static Reply calcelUserPraise(Call call) {
        int type = (int) call.requiredLong("type");
        long relationId = call.requiredLong("relationId");
        for (Records.Praise praise : call.store.praises) {
            if (praise.userId == call.user.userId && praise.type == type && praise.relationId == relationId) {
                call.store.praises.remove(praise);
                return Reply.ok(null);
            }
        }
        return Reply.fail("还没有点赞");
    }

    static boolean praised(Store store, long userId, int type, long relationId) {
        for (Records.Praise praise : store.praises) {
            if (praise.userId == userId && praise.type == type && praise.relationId == relationId) {
                return true;
            }
        }
        return false;
    }

    static int count(Store store, int type, long relationId) {
        int count = 0;
        for (Records.Praise praise : store.praises) {
            if (praise.type == type && praise.relationId == relationId) {
                count++;
            }
        }
        return count;
    }

    private static boolean exists(Store store, int type, long relationId) {
        if (type == 1) {
            return CircleController.circle(store, relationId) != null;
        } else if (type == 2) {
            Records.Post post = PostController.post(store, relationId);
            return post != null && post.sate == 1;
        } else if (type == 3) {
            return CommentController.comment(store, relationId) != null;
        }
        return false;
    }
}
