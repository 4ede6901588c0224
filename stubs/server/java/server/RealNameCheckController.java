// Stand-in for the app's API server: api/RealNameCheck/... - real-name verification: the ID card's
// name and number, four uploaded photos and a WeChat authorisation code are kept as submitted
// (state 1); nothing here reviews them.
package server;

import java.util.Date;

public class RealNameCheckController {

    public static void register(TravelServer server) {
        server.route("api/RealNameCheck/checkRealNameStatus", RealNameCheckController::checkRealNameStatus);
        server.route("api/RealNameCheck/realNameCheckOfIDCardAndWechat", RealNameCheckController::realNameCheckOfIDCardAndWechat);
    }

    // 0 none, 1 submitted, 2 verified, -1 refused
    static Reply checkRealNameStatus(Call call) {
        Records.RealNameCheck check = latest(call);
        return Reply.ok(check == null ? 0 : check.state);
    }

    // query: code, idCardName, idCardNumber, cardFileBefore, cardFileAfter, handFileBefore, handFileAfter
    static Reply realNameCheckOfIDCardAndWechat(Call call) {
        Records.RealNameCheck last = latest(call);
        if (last != null && (last.state == 1 || last.state == 2)) {
            return Reply.fail(last.state == 1 ? "已提交认证资料，正在认证中" : "已完成认证");
        }
        String code = call.required("code", "请先绑定微信");
        String name = call.required("idCardName", "请输入真实姓名");
        String number = call.required("idCardNumber", "请输入身份证号");
        if ("null".equals(code)) {
            return Reply.fail("请先绑定微信");
        }
        if (!number.matches("\\d{17}[\\dXx]")) {
            return Reply.fail("身份证号格式不正确");
        }
        Records.RealNameCheck check = new Records.RealNameCheck();
        check.userId = call.user.userId;
        check.idCardName = name;
        check.idCardNumber = number.toUpperCase();
        check.cardFileBefore = file(call, "cardFileBefore");
        check.cardFileAfter = file(call, "cardFileAfter");
        check.handFileBefore = file(call, "handFileBefore");
        check.handFileAfter = file(call, "handFileAfter");
        check.wechatCode = code;
        check.state = 1;
        check.applyDate = new Date();
        call.store.realNameChecks.add(check);
        return Reply.ok(null);
    }

    private static long file(Call call, String name) {
        Long fileId = null;
        try {
            fileId = call.longParam(name);
        } catch (Call.Failure e) {
            // answered below
        }
        if (fileId == null || call.store.files.get(fileId) == null) {
            throw new Call.Failure("请上传身份证照片");
        }
        return fileId;
    }

    private static Records.RealNameCheck latest(Call call) {
        Records.RealNameCheck latest = null;
        for (Records.RealNameCheck check : call.store.realNameChecks) {
            if (check.userId == call.user.userId) {
                latest = check;
            }
        }
        return latest;
    }
}
