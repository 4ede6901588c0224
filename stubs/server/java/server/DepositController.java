// Stand-in for the app's API server: api/Deposit/... - the deposit for building a guide package
// (amount: paramConfig keyZ 1, api/ParamConfig/getCreateGuidePackageDeposit), paid from the system
// money; a part paid through WeChat Pay / Alipay needs that order paid, which never happens here.
// api/GuidePackage/createGuidePackge takes the depositId.
package server;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DepositController {

    public static void register(TravelServer server) {
        server.route("api/Deposit/InsertDeposit", DepositController::insertDeposit);
        server.route("api/Deposit/depositBack", DepositController::depositBack);
        server.route("api/Deposit/getMyDepositRecords", DepositController::getMyDepositRecords);
    }

    // query: systemPrice (from the system money), otherPrice, otherPayType (0 none, 1 Alipay,
    // 2 WeChat), otherOrderNum (the prepay id of createOtherOrder); answers the depositId
    static Reply insertDeposit(Call call) {
        Store.ParamConfig config = call.store.paramConfig(1);
        if (config == null) {
            return Reply.fail("押金金额未配置");
        }
        double amount = Double.parseDouble(config.valueZ);
        double systemPrice = Records.round(Records.money(call, "systemPrice", "支付金额有误"));
        String other = call.param("otherPrice");
        double otherPrice = other == null || other.trim().isEmpty() ? 0 : Records.round(Records.money(call, "otherPrice", "支付金额有误"));
        if (systemPrice < 0 || otherPrice < 0 || Math.abs(systemPrice + otherPrice - amount) > Wallet.CENT) {
            return Reply.fail("押金金额应为" + config.valueZ + "元");
        }
        if (otherPrice > 0) {
            String otherOrderNum = call.param("otherOrderNum");
            Records.OtherOrder paid = null;
            for (Records.OtherOrder order : call.store.otherOrders) {
                if (order.userId == call.user.userId && order.orderType == 1 && order.paid
                        && (order.prepayId.equals(otherOrderNum) || order.orderNumber.equals(otherOrderNum))
                        && Math.abs(order.price - otherPrice) <= Wallet.CENT) {
                    paid = order;
                }
            }
            if (paid == null) {
                return Reply.fail("第三方支付未完成");
            }
        }
        Wallet.pay(call.user, systemPrice, 0);
        Records.Deposit deposit = new Records.Deposit();
        deposit.depositId = Records.nextId(call.store.deposits, existing -> existing.depositId);
        deposit.userId = call.user.userId;
        deposit.monney = systemPrice;
        deposit.otherMonney = otherPrice;
        deposit.chargeDate = new Date();
        deposit.state = 1;
        deposit.remark = "系统账户 ¥" + String.format("%.2f", systemPrice)
                + (otherPrice > 0 ? ",第三方支付 ¥" + String.format("%.2f", otherPrice) : "");
        call.store.deposits.add(deposit);
        if (systemPrice > 0) {
            Wallet.revenue(call.store, call.user.userId, 1, systemPrice, "导游包押金", "制作导游包押金", 3, call.user.nickname, 1);
        }
        return Reply.ok(deposit.depositId);
    }

    // back to the system money
    static Reply depositBack(Call call) {
        Records.Deposit deposit = call.store.deposit(call.requiredLong("depositId"));
        if (deposit == null || deposit.userId != call.user.userId) {
            return Reply.fail("押金记录不存在");
        }
        if (deposit.state != 1) {
            return Reply.fail("押金已退还");
        }
        deposit.state = 2;
        deposit.backDate = new Date();
        call.user.monney = Records.round(call.user.monney + deposit.monney + deposit.otherMonney);
        return Reply.ok(null);
    }

    // type 1 paid, 2 refunded; newest first
    static Reply getMyDepositRecords(Call call) {
        long type = call.requiredLong("type");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Records.Deposit deposit : call.store.deposits) {
            if (deposit.userId == call.user.userId && deposit.state == type) {
                Map<String, Object> view = new LinkedHashMap<>();
                view.put("depositId", deposit.depositId);
                view.put("userId", deposit.userId);
                view.put("monney", deposit.monney);
                view.put("otherMonney", deposit.otherMonney);
                view.put("chargeDate", deposit.chargeDate);
                view.put("backDate", deposit.backDate);
                view.put("state", deposit.state);
                view.put("remark", deposit.remark);
                Store.GuidePackage guidePackage = builtOn(call.store, deposit);
                view.put("packageName", guidePackage == null ? "未使用的押金" : guidePackage.name);
                if (guidePackage != null) {
                    view.put("guidePackageId", guidePackage.guidePackageId);
                    view.put("packageImg", call.server.url(guidePackage.image));
                }
                list.add(0, view);
            }
        }
        return Reply.ok(Records.page(call, list));
    }

    // the guide package built on the deposit (its depositId, or the deposit's guidePackageId)
    private static Store.GuidePackage builtOn(Store store, Records.Deposit deposit) {
        for (Store.GuidePackage guidePackage : store.guidePackages) {
            if ((guidePackage.depositId != null && guidePackage.depositId == deposit.depositId)
                    || (deposit.guidePackageId != null && guidePackage.guidePackageId == deposit.guidePackageId)) {
                return guidePackage;
            }
        }
        return null;
    }
}
