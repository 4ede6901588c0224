// Stand-in for the app's API server: api/Charge/getMyChargeRecord - the gold beans that came into the
// user's wallet (invitation rewards; recharges through WeChat Pay are never paid here), newest first.
package server;

import java.util.ArrayList;
import java.util.List;

public class ChargeController {

    public static void register(TravelServer server) {
        server.route("api/Charge/getMyChargeRecord", ChargeController::getMyChargeRecord);
    }

    static Reply getMyChargeRecord(Call call) {
        List<Records.GoldBeanCharge> list = new ArrayList<>();
        for (Records.GoldBeanCharge charge : call.store.goldBeanCharges) {
            if (charge.userId == call.user.userId) {
                list.add(0, charge);
            }
        }
        return Reply.ok(Records.page(call, list));
    }
}
