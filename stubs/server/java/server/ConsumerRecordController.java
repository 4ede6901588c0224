// Stand-in for the app's API server: api/ConsumerRecord/... - the user's gold-bean spending and
// refunds, system-money income and spending (newest first), and the system-money summary.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConsumerRecordController {

    public static void register(TravelServer server) {
        server.route("api/ConsumerRecord/getSystemMonney", ConsumerRecordController::getSystemMonney);
        server.route("api/ConsumerRecord/goldBeanConsumerRecord", ConsumerRecordController::goldBeanConsumerRecord);
        server.route("api/ConsumerRecord/systemMonneyConsumerRecord", ConsumerRecordController::systemMonneyConsumerRecord);
    }

    // the app's SystemMonneyRecord
    static Reply getSystemMonney(Call call) {
        double withdrawn = 0;
        for (Records.Withdraw withdraw : call.store.withdraws) {
            if (withdraw.userId == call.user.userId) {
                withdrawn += withdraw.monney;
            }
        }
        double used = 0;
        for (Records.RevenueDetail detail : call.store.revenueDetails) {
            if (detail.userId == call.user.userId && detail.type == 1) {
                used += detail.monney;
            }
        }
        // a refunded deposit is no longer spent
        for (Records.Deposit deposit : call.store.deposits) {
            if (deposit.userId == call.user.userId && deposit.state == 2) {
                used -= deposit.monney;
            }
        }
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("balance", Records.round(call.user.monney));
        view.put("haveCashOutApply", Records.round(withdrawn));
        view.put("haveUsing", Records.round(used));
        view.put("allIncome", Wallet.income(call.store, call.user.userId, null));
        return Reply.ok(view);
    }

    // recordType 0 spending, 1 refunds
    static Reply goldBeanConsumerRecord(Call call) {
        long recordType = call.requiredLong("recordType");
        List<Records.GoldBeanConsume> list = new ArrayList<>();
        for (Records.GoldBeanConsume consume : call.store.goldBeanConsumes) {
            if (consume.userId == call.user.userId && consume.type == recordType) {
                list.add(0, consume);
            }
        }
        return Reply.ok(Records.page(call, list));
    }

    // recordType 1 income, 0 spending
    static Reply systemMonneyConsumerRecord(Call call) {
        long recordType = call.requiredLong("recordType");
        List<Records.RevenueDetail> list = new ArrayList<>();
        for (Records.RevenueDetail detail : call.store.revenueDetails) {
            if (detail.userId == call.user.userId && detail.type == (recordType == 1 ? 0 : 1)) {
                list.add(0, detail);
            }
        }
        return Reply.ok(Records.page(call, list));
    }
}
