// Stand-in for the app's API server: the seed's articles - api/article/getAgreement (the guide-package
// agreement, type 3) and the static pages staticsHtml?type=1 (disclaimer) / 2 (about us).
package server;

public class ArticleController {

    public static void register(TravelServer server) {
        server.openRoute("api/article/getAgreement", ArticleController::getAgreement);
        server.openRoute("staticsHtml", ArticleController::staticsHtml);
    }

    static Reply getAgreement(Call call) {
        Store.Article article = call.store.article(3);
        return article == null ? Reply.fail("暂无协议") : Reply.ok(article);
    }

    static Reply staticsHtml(Call call) {
        Long type = call.longParam("type");
        Store.Article article = type == null ? null : call.store.article(type.intValue());
        if (article == null) {
            return Reply.notFound();
        }
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(article.title)
                + "</title></head><body><h1>" + escape(article.title) + "</h1><p>" + escape(article.content)
                + "</p></body></html>");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
