// Stand-in for the app's API server: api/Post/... - posts in circles. Publishing costs gold beans by
// its kind (CircleController's costs: normal, essence, essence and top, plus push) and is refused when
// they fall short; essence and top last a month. There is no review here: a post is approved (sate 1)
// when published.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostController {

    public static void register(TravelServer server) {
        server.route("api/Post/savePost", PostController::savePost);
        server.route("api/Post/getPostList", PostController::getPostList);
        server.route("api/Post/getPostListByType", PostController::getPostListByType);
        server.route("api/Post/getMyPost", PostController::getMyPost);
        server.route("api/Post/getOnePostById", PostController::getOnePostById);
        server.route("api/Post/recorderReadPostState", PostController::recorderReadPostState);
        server.route("api/Post/deleteMyPostById", PostController::deleteMyPostById);
    }

    // body: the app's Post {circleId, title, mainImage, top, essence, addEssenceTop, postType (0 items,
    // 1 link in content), push, postItems[{itemType, itemSort, itemText, itemImg}], content}
    static Reply savePost(Call call) {
        JsonObject body = call.jsonObject();
        Records.Circle circle = body.has("circleId") && !body.get("circleId").isJsonNull()
                ? CircleController.circle(call.store, body.get("circleId").getAsLong()) : null;
        if (circle == null) {
            return Reply.fail("圈子不存在");
        }
        if (circle.type == 7 && circle.relationId != call.user.userId) {
            return Reply.fail("只能在自己的圈子发帖");
        }
        Records.Post post = new Records.Post();
        post.circleId = circle.circleId;
        post.userId = call.user.userId;
        post.title = Call.text(body, "title");
        if (post.title == null) {
            return Reply.fail("请输入帖子标题");
        }
        post.mainImage = Call.text(body, "mainImage");
        post.postType = flag(body, "postType");
        if (post.postType == 1) {
            post.content = Call.text(body, "content");
            if (post.content == null) {
                return Reply.fail("请输入外部链接");
            }
        } else if (body.has("postItems") && body.get("postItems").isJsonArray()) {
            int sort = 0;
            for (JsonElement element : body.getAsJsonArray("postItems")) {
                JsonObject json = element.getAsJsonObject();
                Records.PostItem item = new Records.PostItem();
                item.itemType = flag(json, "itemType");
                item.itemText = Call.text(json, "itemText");
                item.itemImg = Call.text(json, "itemImg");
                item.itemSort = sort++;
                if (item.itemText != null || item.itemImg != null) {
                    post.postItems.add(item);
                }
            }
        }
        if (post.postType != 1 && post.postItems.isEmpty()) {
            return Reply.fail("请添加帖子内容");
        }
        boolean top = flag(body, "top") == 1 || flag(body, "addEssenceTop") == 1;
        post.top = top ? 1 : 0;
        post.essence = top || flag(body, "essence") == 1 ? 1 : 0;
        post.push = flag(body, "push");
        double cost = Records.round(CircleController.cost(call.store, top ? 10 : post.essence == 1 ? 9 : 8)
                + (post.push == 1 ? CircleController.cost(call.store, 11) : 0));
        Wallet.pay(call.user, 0, cost);

        long itemId = 0;
        for (Records.Post other : call.store.posts) {
            for (Records.PostItem item : other.postItems) {
                itemId = Math.max(itemId, item.postItemId);
            }
        }
        post.postId = Records.nextId(call.store.posts, existing -> existing.postId);
        for (Records.PostItem item : post.postItems) {
            item.postItemId = ++itemId;
            item.postId = post.postId;
        }
        post.postDate = new Date();
        call.store.posts.add(post);
        if (cost > 0) {
            Wallet.consume(call.store, call.user.userId, cost, 0, "发帖：" + post.title, post.essence == 1 ? 0 : 1);
        }
        return Reply.ok(post.postId);
    }

    // query: circleId [, essence=1]; top posts first, then the newest
    static Reply getPostList(Call call) {
        long circleId = call.requiredLong("circleId");
        boolean essence = "1".equals(call.param("essence"));
        Date now = new Date();
        List<Records.Post> posts = new ArrayList<>();
        for (Records.Post post : call.store.posts) {
            if (post.circleId == circleId && post.sate == 1 && (!essence || marked(post.essence, post, now))) {
                posts.add(post);
            }
        }
        List<Records.Post> ordered = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = posts.size() - 1; i >= 0; i--) {
                if (marked(posts.get(i).top, posts.get(i), now) == (pass == 0)) {
                    ordered.add(posts.get(i));
                }
            }
        }
        return Reply.ok(views(call, Records.page(call, ordered)));
    }

    // query: type, relation (0 for the system and travel-friends circles); newest first
    static Reply getPostListByType(Call call) {
        Records.Circle circle = CircleController.circle(call.store, (int) call.requiredLong("type"), call.requiredLong("relation"));
        if (circle == null) {
            return Reply.fail("圈子不存在");
        }
        List<Records.Post> posts = new ArrayList<>();
        for (Records.Post post : call.store.posts) {
            if (post.circleId == circle.circleId && post.sate == 1) {
                posts.add(0, post);
            }
        }
        return Reply.ok(views(call, Records.page(call, posts)));
    }

    // the caller's posts in circles of the type, with their review state; newest first
    static Reply getMyPost(Call call) {
        long circleType = call.requiredLong("circleType");
        List<Records.Post> posts = new ArrayList<>();
        for (Records.Post post : call.store.posts) {
            Records.Circle circle = CircleController.circle(call.store, post.circleId);
            if (post.userId == call.user.userId && circle != null && circle.type == circleType) {
                posts.add(0, post);
            }
        }
        return Reply.ok(views(call, Records.page(call, posts)));
    }

    static Reply getOnePostById(Call call) {
        Records.Post post = post(call.store, call.requiredLong("postId"));
        if (post == null || (post.sate != 1 && post.userId != call.user.userId)) {
            return Reply.fail("帖子不存在或已被删除");
        }
        Map<String, Object> view = view(call, post);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Records.PostItem item : post.postItems) {
            Map<String, Object> itemView = new LinkedHashMap<>();
            itemView.put("postItemId", item.postItemId);
            itemView.put("postId", item.postId);
            itemView.put("itemType", item.itemType);
            itemView.put("itemSort", item.itemSort);
            itemView.put("itemText", item.itemText);
            itemView.put("itemImg", images(call, item.itemImg));
            items.add(itemView);
        }
        view.put("postItems", items);
        return Reply.ok(view);
    }

    static Reply recorderReadPostState(Call call) {
        Records.Post post = post(call.store, call.requiredLong("postId"));
        if (post == null) {
            return Reply.fail("帖子不存在或已被删除");
        }
        for (Records.PostRead read : call.store.postReads) {
            if (read.userId == call.user.userId && read.postId == post.postId) {
                return Reply.ok(null);
            }
        }
        Records.PostRead read = new Records.PostRead();
        read.userId = call.user.userId;
        read.postId = post.postId;
        call.store.postReads.add(read);
        return Reply.ok(null);
    }

    // with its comments, likes and reads
    static Reply deleteMyPostById(Call call) {
        Records.Post post = post(call.store, call.requiredLong("postId"));
        if (post == null || post.userId != call.user.userId) {
            return Reply.fail("帖子不存在或已被删除");
        }
        call.store.posts.remove(post);
        List<Records.Comment> comments = new ArrayList<>();
        for (Records.Comment comment : call.store.comments) {
            if (comment.postId == post.postId) {
                comments.add(comment);
            }
        }
        call.store.comments.removeAll(comments);
        List<Records.Praise> praises = new ArrayList<>();
        for (Records.Praise praise : call.store.praises) {
            boolean comment = false;
            for (Records.Comment removed : comments) {
                comment |= praise.type == 3 && praise.relationId == removed.commentId;
            }
            if (comment || (praise.type == 2 && praise.relationId == post.postId)) {
                praises.add(praise);
            }
        }
        call.store.praises.removeAll(praises);
        List<Records.PostRead> reads = new ArrayList<>();
        for (Records.PostRead read : call.store.postReads) {
            if (read.postId == post.postId) {
                reads.add(read);
            }
        }
        call.store.postReads.removeAll(reads);
        return Reply.ok(null);
    }

    static Records.Post post(Store store, long postId) {
        for (Records.Post post : store.posts) {
            if (post.postId == postId) {
                return post;
            }
        }
        return null;
    }

    // essence and top last a month from the post's date
    static boolean marked(int flag, Records.Post post, Date now) {
        return flag == 1 && now.before(Records.addMonths(post.postDate, 1));
    }

    // the text of a post as lists show it: the link, or the first text of its items
    static String summary(Records.Post post) {
        if (post.postType == 1) {
            return post.content;
        }
        for (Records.PostItem item : post.postItems) {
            if (item.itemText != null) {
                return item.itemText;
            }
        }
        return null;
    }

    private static List<Map<String, Object>> views(Call call, List<Records.Post> posts) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Records.Post post : posts) {
            list.add(view(call, post));
        }
        return list;
    }

    // the app's PostResponse without items
    private static Map<String, Object> view(Call call, Records.Post post) {
        Store.User author = call.store.user(post.userId);
        Records.Circle circle = CircleController.circle(call.store, post.circleId);
        Records.Circle userCircle = CircleController.circle(call.store, 7, post.userId);
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("postId", post.postId);
        view.put("userId", post.userId);
        if (userCircle != null) {
            view.put("userCircleId", userCircle.circleId);
            view.put("haveFind", call.store.finds(call.user.userId, 4, userCircle.circleId) ? 1 : 0);
        }
        view.put("userName", author == null ? null : author.nickname);
        view.put("userPhoto", author == null ? null : call.server.url(author.photo));
        view.put("circleName", circle == null ? null : CircleController.name(call.store, circle));
        view.put("title", post.title);
        view.put("mainImage", call.server.url(post.mainImage));
        view.put("content", summary(post));
        view.put("postType", post.postType);
        view.put("sate", post.sate);
        view.put("top", marked(post.top, post, new Date()) ? 1 : 0);
        view.put("postDate", post.postDate);
        view.put("praiseNumber", PraiseController.count(call.store, 2, post.postId));
        view.put("havePraise", PraiseController.praised(call.store, call.user.userId, 2, post.postId) ? 1 : 0);
        int comments = 0;
        for (Records.Comment comment : call.store.comments) {
            if (comment.postId == post.postId) {
                comments++;
            }
        }
        view.put("commentNum", comments);
        return view;
    }

    // a comma list of image names or URLs as URLs
    static String images(Call call, String list) {
        if (list == null) {
            return null;
        }
        StringBuilder urls = new StringBuilder();
        for (String image : list.split(",")) {
            if (!image.trim().isEmpty()) {
                urls.append(urls.length() == 0 ? "" : ",").append(call.server.url(image.trim()));
            }
        }
        return urls.toString();
    }

    private static int flag(JsonObject json, String name) {
        try {
            return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsInt() : 0;
        } catch (RuntimeException e) {
            throw new Call.Failure("参数错误: " + name);
        }
    }
}
