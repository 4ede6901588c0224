// Stand-in for the app's API server: api/Recommond/getRecommondList - a guide package's must-play
// (recommondType 1), must-eat (2) or must-shop (3) list.
package server;

public class RecommondController {

    public static void register(TravelServer server) {
        // reached from the package details, which work without login
        server.openRoute("api/Recommond/getRecommondList", RecommondController::getRecommondList);
    }

    static Reply getRecommondList(Call call) {
        Store.GuidePackage guidePackage = GuidePackageController.visiblePackage(call, call.requiredLong("guidePackageId"));
        long type = call.requiredLong("recommondType");
        if (type < 1 || type > 3) {
            return Reply.fail("推荐类型错误");
        }
        return Reply.ok(Records.page(call, GuidePackageController.recommends(call, guidePackage, (int) type)));
    }
}
