// Stand-in for the app's API server: api/Comment/... - comments on posts and replies to them. A reply
// belongs to the thread of its top-level comment (mainCommentId) and answers one comment of it
// (comCommentId, the thread's top comment when not given); its replayId and beCommentUserName are that
// comment's author.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommentController {

    public static void register(TravelServer server) {
        server.route("api/Comment/saveComment", CommentController::saveComment);
        server.route("api/Comment/getPostAllComment", CommentController::getPostAllComment);
        server.route("api/Comment/getOneCommentDetail", CommentController::getOneCommentDetail);
    }

    // body: the app's Comment {postId, commentContent, imageUrls (comma list), mainCommentId (0 on the
    // post), comCommentId}
    static Reply saveComment(Call call) {
        JsonObject body = call.jsonObject();
        Records.Post post = body.has("postId") && !body.get("postId").isJsonNull()
                ? PostController.post(call.store, body.get("postId").getAsLong()) : null;
        if (post == null || post.sate != 1) {
            return Reply.fail("帖子不存在或已被删除");
        }
        String content = Call.text(body, "commentContent");
        if (content == null) {
            return Reply.fail("请输入评论内容");
        }
        Records.Comment comment = new Records.Comment();
        comment.postId = post.postId;
        comment.userId = call.user.userId;
        comment.commentContent = content;
        comment.imageUrls = Call.text(body, "imageUrls");
        if (comment.imageUrls != null && comment.imageUrls.split(",").length > 9) {
            return Reply.fail("最多只能添加9张图片");
        }
        Long mainCommentId = Call.number(body, "mainCommentId");
        if (mainCommentId != null && mainCommentId != 0) {
            Records.Comment main = comment(call.store, mainCommentId);
            if (main == null || main.postId != post.postId || main.mainCommentId != 0) {
                return Reply.fail("评论不存在或已被删除");
            }
            Long answeredId = Call.number(body, "comCommentId");
            Records.Comment answered = answeredId == null || answeredId == 0 ? main : comment(call.store, answeredId);
            if (answered == null || (answered != main && answered.mainCommentId != main.commentId)) {
                return Reply.fail("评论不存在或已被删除");
            }
            comment.mainCommentId = main.commentId;
            comment.comCommentId = answered.commentId;
            comment.replayId = answered.userId;
        }
        comment.commentId = Records.nextId(call.store.comments, existing -> existing.commentId);
        comment.commentDate = new Date();
        call.store.comments.add(comment);
        return Reply.ok(comment.commentId);
    }

    // query: postId, mainCommentId (0: the post's comments, newest first, each with its reply count and
    // with its first limitCount replies when given; else the thread's replies, oldest first)
    static Reply getPostAllComment(Call call) {
        Records.Post post = PostController.post(call.store, call.requiredLong("postId"));
        if (post == null) {
            return Reply.fail("帖子不存在或已被删除");
        }
        long mainCommentId = call.requiredLong("mainCommentId");
        Long limitCount = call.longParam("limitCount");
        List<Records.Comment> comments = new ArrayList<>();
        for (Records.Comment comment : call.store.comments) {
            if (comment.postId == post.postId && comment.mainCommentId == mainCommentId) {
                if (mainCommentId == 0) {
                    comments.add(0, comment);
                } else {
                    comments.add(comment);
                }
            }
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Records.Comment comment : Records.page(call, comments)) {
            list.add(view(call, comment, mainCommentId == 0 ? limitCount : null));
        }
        return Reply.ok(list);
    }

    static Reply getOneCommentDetail(Call call) {
        Records.Comment comment = comment(call.store, call.requiredLong("commentId"));
        return comment == null ? Reply.fail("评论不存在或已被删除") : Reply.ok(view(call, comment, null));
    }

    static Records.Comment comment(Store store, long commentId) {
        for (Records.Comment comment : store.comments) {
            if (comment.commentId == commentId) {
                return comment;
            }
        }
        return null;
    }

    // the app's Comment; replys: the first limit replies of a top comment
    private static Map<String, Object> view(Call call, Records.Comment comment, Long limit) {
        Store.User author = call.store.user(comment.userId);
        Store.User answered = comment.replayId == null ? null : call.store.user(comment.replayId);
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("commentId", comment.commentId);
        view.put("postId", comment.postId);
        view.put("comCommentId", comment.comCommentId);
        view.put("commentDate", comment.commentDate);
        view.put("userId", comment.userId);
        view.put("commentUserName", author == null ? null : author.nickname);
        view.put("commentUserPhoto", author == null ? null : call.server.url(author.photo));
        view.put("beCommentUserName", answered == null ? null : answered.nickname);
        view.put("state", 1);
        view.put("replayId", comment.replayId);
        view.put("mainCommentId", comment.mainCommentId);
        view.put("commentContent", comment.commentContent);
        view.put("imageUrls", PostController.images(call, comment.imageUrls));
        view.put("praiseNumber", PraiseController.count(call.store, 3, comment.commentId));
        view.put("havePraise", PraiseController.praised(call.store, call.user.userId, 3, comment.commentId) ? 1 : 0);
        int replies = 0;
        List<Map<String, Object>> replys = new ArrayList<>();
        if (comment.mainCommentId == 0) {
            for (Records.Comment reply : call.store.comments) {
                if (reply.mainCommentId == comment.commentId) {
                    replies++;
                    if (limit != null && replys.size() < limit) {
                        replys.add(view(call, reply, null));
                    }
                }
            }
        }
        view.put("replayCount", replies);
        if (limit != null) {
            view.put("replys", replys);
        }
        return view;
    }
}
