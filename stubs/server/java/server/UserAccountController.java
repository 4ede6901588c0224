// Stand-in for the app's API server: the api/user/... paths beside UserController's - password reset
// (with the code of api/verificationCode/getVerificationCode), the reported position, feedback, the
// wallet summary and the income ranking.
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds five api/user paths, resetPassword through openRoute and the rest through route, to
 * handlers that read the Call's parameters, change the Store or build a LinkedHashMap view, and
 * answer with a Reply. A reset succeeds only when the code equals the one stored for that mobile,
 * and it removes that code, so each code works once. The ranking keeps users whose lifetime income
 * is above zero, inserts each after all entries with equal or higher income, and then pages the
 * list.
 */
public class UserAccountController {

    public static void register(TravelServer server) {
        server.openRoute("api/user/resetPassword", UserAccountController::resetPassword);
        server.route("api/user/setUserCurrentPosition", UserAccountController::setUserCurrentPosition);
        server.route("api/user/userFeedBack", UserAccountController::userFeedBack);
        server.route("api/user/getMyCountMonneyDetails", UserAccountController::getMyCountMonneyDetails);
        server.route("api/user/getGrossIncomeRankingList", UserAccountController::getGrossIncomeRankingList);
    }

    static Reply resetPassword(Call call) {
        String mobile = call.required("mobile", "请输入手机号");
        String code = call.required("code", "请输入验证码");
        String password = call.requiredForm("password", "请输入新密码");
        Store.User user = call.store.userByMobile(mobile);
        if (user == null) {
            return Reply.fail("该手机号未注册");
        }
        if (!code.equals(call.store.codes.get(mobile))) {
            return Reply.fail("验证码错误");
        }
        call.store.codes.remove(mobile);
        user.password = password;
        return Reply.ok(null);
    }

    // query: lat, lng, cityName
    static Reply setUserCurrentPosition(Call call) {
        double lat = Records.money(call, "lat", "位置参数错误");
        double lng = Records.money(call, "lng", "位置参数错误");
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) {
            return Reply.fail("位置参数错误");
        }
        call.user.lat = lat;
        call.user.lng = lng;
        String cityName = call.param("cityName");
        call.user.positionCity = cityName == null || cityName.trim().isEmpty() ? null : cityName.trim();
        call.user.positionDate = new Date();
        return Reply.ok(null);
    }

    static Reply userFeedBack(Call call) {
        Records.Feedback feedback = new Records.Feedback();
        feedback.userId = call.user.userId;
        feedback.content = call.required("content", "请输入反馈内容");
        feedback.date = new Date();
        call.store.feedbacks.add(feedback);
        return Reply.ok(null);
    }

    // the app's MyCountResponse
    static Reply getMyCountMonneyDetails(Call call) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date day = calendar.getTime();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        Date month = calendar.getTime();
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        Date year = calendar.getTime();
        long userId = call.user.userId;
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("goldBeanNum", Records.round(call.user.goldBean));
        view.put("systemMonney", Records.round(call.user.monney));
        view.put("dayIncome", Wallet.income(call.store, userId, day));
        view.put("monthIncome", Wallet.income(call.store, userId, month));
        view.put("yearIncome", Wallet.income(call.store, userId, year));
        view.put("countIncome", Wallet.income(call.store, userId, null));
        return Reply.ok(view);
    }

    // users with income, most first
    static Reply getGrossIncomeRankingList(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.User user : call.store.users) {
            double income = Wallet.income(call.store, user.userId, null);
            if (income > 0) {
                Map<String, Object> view = new LinkedHashMap<>();
                view.put("userId", user.userId);
                view.put("nickName", user.nickname);
                view.put("photo", call.server.url(user.photo));
                view.put("income", income);
                int at = 0;
                while (at < list.size() && (Double) list.get(at).get("income") >= income) {
                    at++;
                }
                list.add(at, view);
            }
        }
        return Reply.ok(Records.page(call, list));
    }
}
