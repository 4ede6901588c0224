// Stand-in for the app's API server: api/Withdraw/userWithdraw - moves system money out of the
// wallet (at least paramConfig keyZ 2, at most the balance).
package server;

import java.util.Date;

public class WithdrawController {

    public static void register(TravelServer server) {
        server.route("api/Withdraw/userWithdraw", WithdrawController::userWithdraw);
    }

    static Reply userWithdraw(Call call) {
        double monney = Records.round(Records.money(call, "monney", "请输入提现金额"));
        if (monney <= 0) {
            return Reply.fail("请输入提现金额");
        }
        Store.ParamConfig minimum = call.store.paramConfig(2);
        if (minimum != null && monney < Double.parseDouble(minimum.valueZ) - Wallet.CENT) {
            return Reply.fail("提现金额不能低于" + minimum.valueZ + "元");
        }
        Wallet.pay(call.user, monney, 0);
        Records.Withdraw withdraw = new Records.Withdraw();
        withdraw.withdrawId = Records.nextId(call.store.withdraws, existing -> existing.withdrawId);
        withdraw.userId = call.user.userId;
        withdraw.monney = monney;
        withdraw.applyDate = new Date();
        call.store.withdraws.add(withdraw);
        return Reply.ok(null);
    }
}
