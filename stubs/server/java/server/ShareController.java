// Stand-in for the app's API server: the share pages api/Share/... (HTML, opened by ShareActivity's
// WebView with &ownApp=true and sent to WeChat without it): the app with the sharer's invitation
// code, a guide package, a travel note and a user's travel and making achievements. Outside the app
// (no ownApp) a page ends with the app's download links.
package server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ShareController {

    public static void register(TravelServer server) {
        // loaded by a WebView or a browser, without a Token
        server.openRoute("api/Share/shareApp", ShareController::shareApp);
        server.openRoute("api/Share/shareGuidePackage", ShareController::shareGuidePackage);
        server.openRoute("api/Share/shareTravelNotes", ShareController::shareTravelNotes);
        server.openRoute("api/Share/shareAchievementTravel", ShareController::shareAchievementTravel);
        server.openRoute("api/Share/shareAchievementBuild", ShareController::shareAchievementBuild);
    }

    static Reply shareApp(Call call) {
        Store.User user = user(call);
        if (user == null) {
            return notFound("用户不存在");
        }
        StringBuilder body = new StringBuilder();
        body.append(person(call, user, "邀请你使用自会导游"));
        body.append("<p>注册后填写邀请码 <b id=\"invitationCode\">").append(escape(call.store.invitationCode(user))).append("</b>");
        Store.ParamConfig inviter = call.store.paramConfig(3);
        Store.ParamConfig invited = call.store.paramConfig(4);
        if (inviter != null && invited != null) {
            body.append("，你得").append(escape(invited.valueZ)).append("金豆，").append(escape(user.nickname))
                    .append("得").append(escape(inviter.valueZ)).append("金豆");
        }
        body.append("。</p>");
        Store.Article about = call.store.article(2);
        if (about != null) {
            body.append("<h2>").append(escape(about.title)).append("</h2><p>").append(escape(about.content)).append("</p>");
        }
        return page(call, "自会导游", body);
    }

    // a package on sale, or one the sharer made
    static Reply shareGuidePackage(Call call) {
        Store.GuidePackage guidePackage = call.longParam("guidePackageId") == null ? null
                : call.store.guidePackage(call.longParam("guidePackageId"));
        Store.User sharer = user(call);
        if (guidePackage == null || (!guidePackage.onSale && (sharer == null || sharer.userId != guidePackage.userId))) {
            return notFound("导游包不存在");
        }
        Store.Scenic scenic = call.store.scenic(guidePackage.scenicId);
        Store.City city = scenic == null ? null : call.store.city(scenic.cityId);
        Store.User author = call.store.user(guidePackage.userId);
        StringBuilder body = new StringBuilder();
        body.append("<img src=\"").append(escape(call.server.url(guidePackage.image))).append("\" alt=\"\">");
        body.append("<h1>").append(escape(guidePackage.name)).append("</h1>");
        body.append("<p>").append(escape((city == null ? "" : city.cityName + " · ") + (scenic == null ? "" : scenic.name)))
                .append("</p><p>作者：").append(escape(author == null ? "" : author.nickname))
                .append("　评分：").append(stars(GradeController.score(call.store, 3, guidePackage.guidePackageId, guidePackage.score)))
                .append("　价格：").append(GuidePackageController.price(guidePackage)).append("</p>");
        body.append("<p>").append(escape(guidePackage.discription)).append("</p>");
        body.append("<h2>景点（").append(GuidePackageController.attractionNum(call.store, guidePackage, false)).append("个）</h2><ul>");
        for (Store.Attraction attraction : call.store.attractions) {
            if (attraction.guidePackageId == guidePackage.guidePackageId && !GuidePackageController.facility(call.store, attraction)) {
                body.append("<li>").append(escape(attraction.name)).append("</li>");
            }
        }
        body.append("</ul>");
        recommends(body, "必玩", guidePackage.mustPlay);
        recommends(body, "必吃", guidePackage.mustEat);
        recommends(body, "必购", guidePackage.mustShop);
        if (sharer != null) {
            body.append("<p>").append(escape(sharer.nickname)).append(" 分享</p>");
        }
        return page(call, guidePackage.name, body);
    }

    static Reply shareTravelNotes(Call call) {
        Long userTravelId = call.longParam("userTravelId");
        Records.UserTravel travel = null;
        for (Records.UserTravel userTravel : call.store.userTravels) {
            if (userTravelId != null && userTravel.userTravelId == userTravelId) {
                travel = userTravel;
            }
        }
        if (travel == null) {
            return notFound("游记不存在");
        }
        Store.User author = call.store.user(travel.userId);
        StringBuilder body = new StringBuilder();
        body.append("<h1>").append(escape(travel.name)).append("</h1><p>")
                .append(escape(author == null ? "" : author.nickname)).append("　")
                .append(travel.createDate == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(travel.createDate)).append("</p>");
        for (Records.TravelItem item : travel.travelItems) {
            String image = item.travelItemImg;
            if ((image == null || image.isEmpty()) && item.fileId != null && call.store.files.get(item.fileId) != null) {
                image = call.store.files.get(item.fileId).name;
            }
            if (image != null && !image.isEmpty()) {
                body.append("<img src=\"").append(escape(call.server.url(image))).append("\" alt=\"\">");
            }
            body.append("<p>").append(escape(item.content)).append("</p>");
        }
        return page(call, travel.name, body);
    }

    // counts as in getUserDetailData.myTravalAchievement, and the scenic areas
    static Reply shareAchievementTravel(Call call) {
        Store.User user = user(call);
        if (user == null) {
            return notFound("用户不存在");
        }
        List<Integer> counts = UserController.travelAchievement(call.store, user);
        StringBuilder body = new StringBuilder();
        body.append(person(call, user, "的旅游成就"));
        body.append("<p>国内：去过 ").append(counts.get(0)).append("/").append(counts.get(1)).append(" 个城市、")
                .append(counts.get(2)).append("/").append(counts.get(3)).append(" 个景区</p>");
        body.append("<p>国外：去过 ").append(counts.get(4)).append("/").append(counts.get(5)).append(" 个城市、")
                .append(counts.get(6)).append("/").append(counts.get(7)).append(" 个景区</p>");
        scenics(call, body, user, 2, "去过的景区");
        scenics(call, body, user, 1, "想去的景区");
        return page(call, user.nickname + "的旅游成就", body);
    }

    // counts as in getUserDetailData.myMakeAchievement, the packages on sale and the free attractions
    static Reply shareAchievementBuild(Call call) {
        Store.User user = user(call);
        if (user == null) {
            return notFound("用户不存在");
        }
        List<Integer> counts = UserController.makeAchievement(call.store, user);
        StringBuilder body = new StringBuilder();
        body.append(person(call, user, "的制作成就"));
        body.append("<p>制作导游包 ").append(counts.get(0)).append(" 个，自由景点 ").append(counts.get(1))
                .append(" 个，导游包被下载 ").append(counts.get(2)).append(" 次</p><h2>导游包</h2><ul>");
        for (Store.GuidePackage guidePackage : call.store.guidePackages) {
            if (guidePackage.userId == user.userId && guidePackage.onSale) {
                Store.Scenic scenic = call.store.scenic(guidePackage.scenicId);
                body.append("<li>").append(escape((scenic == null ? "" : scenic.name + "-") + guidePackage.name)).append("</li>");
            }
        }
        body.append("</ul><h2>自由景点</h2><ul>");
        for (Store.MyselfAttraction attraction : call.store.myselfAttractions) {
            if (attraction.userId == user.userId) {
                body.append("<li>").append(escape(attraction.name)).append("</li>");
            }
        }
        body.append("</ul>");
        return page(call, user.nickname + "的制作成就", body);
    }

    private static Store.User user(Call call) {
        Long userId = call.longParam("userId");
        return userId == null ? null : call.store.user(userId);
    }

    private static String person(Call call, Store.User user, String text) {
        return "<p><img class=\"photo\" src=\"" + escape(call.server.url(user.photo)) + "\" alt=\"\"> <b>"
                + escape(user.nickname) + "</b> " + escape(text) + "</p>";
    }

    private static void recommends(StringBuilder body, String title, List<Store.Recommend> recommends) {
        if (!recommends.isEmpty()) {
            body.append("<h2>").append(title).append("</h2><ul>");
            for (Store.Recommend recommend : recommends) {
                body.append("<li>").append(escape(recommend.name)).append("：").append(escape(recommend.desription)).append("</li>");
            }
            body.append("</ul>");
        }
    }

    private static void scenics(Call call, StringBuilder body, Store.User user, int type, String title) {
        body.append("<h2>").append(title).append("</h2><ul>");
        for (Store.TravelAchievement achievement : call.store.travelAchievements) {
            Store.Scenic scenic = call.store.scenic(achievement.scenicId);
            if (achievement.userId == user.userId && achievement.type == type && scenic != null) {
                Store.City city = call.store.city(scenic.cityId);
                body.append("<li>").append(escape((city == null ? "" : city.cityName + " · ") + scenic.name)).append("</li>");
            }
        }
        body.append("</ul>");
    }

    private static String stars(int score) {
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            stars.append(i < score ? "★" : "☆");
        }
        return stars.toString();
    }

    // the page; outside the app it ends with the Android download links of the newest edition
    private static Reply page(Call call, String title, StringBuilder body) {
        Store.Edition newest = call.store.newestEdition();
        StringBuilder links = new StringBuilder();
        for (Store.LoadItem item : newest == null ? new ArrayList<Store.LoadItem>() : newest.loadItems) {
            if (item.platformType == 0) {
                links.append("<p><a href=\"").append(escape(item.loadUrl)).append("\">下载安卓版 ")
                        .append(escape(newest.name)).append("</a></p>");
            }
        }
        if (!"true".equals(call.param("ownApp")) && links.length() > 0) {
            body.append("<div class=\"download\"><h2>下载自会导游</h2>").append(links).append("</div>");
        }
        return Reply.html(html(title, body.toString()));
    }

    private static Reply notFound(String message) {
        return Reply.raw(404, "text/html;charset=UTF-8", html(message, "<p>" + escape(message) + "</p>").getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + escape(title) + "</title><style>img{max-width:100%}img.photo{width:48px;height:48px;border-radius:24px}</style>"
                + "</head><body>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
