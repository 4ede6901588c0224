// Stand-in for the app's API server: the wallet of a user as the controllers change it - system money
// (User.monney: earnings, deposits, withdrawals) and gold beans (the app's "零钱": invitation rewards,
// posts and guide packages) - and the records each change leaves.
package server;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Wallet {

    static final double CENT = 0.005;

    // takes both amounts from the user's balances, or fails without taking anything
    static void pay(Store.User user, double systemMonney, double goldBeans) {
        if (systemMonney < -CENT || goldBeans < -CENT) {
            throw new Call.Failure("支付金额有误");
        }
        if (systemMonney > user.monney + CENT) {
            throw new Call.Failure("系统账户余额不足");
        }
        if (goldBeans > user.goldBean + CENT) {
            throw new Call.Failure("零钱不足，请先充值");
        }
        user.monney = Records.round(user.monney - systemMonney);
        user.goldBean = Records.round(user.goldBean - goldBeans);
    }

    static String orderNumber(Date date, long id) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(date) + String.format("%06d", id);
    }

    static Records.GoldBeanConsume consume(Store store, long userId, double goldBean, double monney, String remark, int saleType) {
        Records.GoldBeanConsume consume = new Records.GoldBeanConsume();
        consume.goldBeanConsumeId = Records.nextId(store.goldBeanConsumes, existing -> existing.goldBeanConsumeId);
        consume.userId = userId;
        consume.goldBean = Records.round(goldBean);
        consume.monney = Records.round(monney);
        consume.chargeDate = new Date();
        consume.remark = remark;
        consume.saleType = saleType;
        store.goldBeanConsumes.add(consume);
        return consume;
    }

    // type 0 income, 1 spending
    static Records.RevenueDetail revenue(Store store, long userId, int type, double monney, String title, String remark,
                                         int saleType, String payUserName, int number) {
        Records.RevenueDetail detail = new Records.RevenueDetail();
        detail.revenueDetailId = Records.nextId(store.revenueDetails, existing -> existing.revenueDetailId);
        detail.userId = userId;
        detail.type = type;
        detail.monney = Records.round(monney);
        detail.title = title;
        detail.revenueDetail = type == 1 ? "系统账户" : title;
        detail.remark = remark;
        detail.saleType = saleType;
        detail.payUserName = payUserName;
        detail.number = number;
        detail.date = new Date();
        store.revenueDetails.add(detail);
        return detail;
    }

    static Records.GoldBeanCharge charge(Store store, long userId, double goldBeans, String title) {
        Records.GoldBeanCharge charge = new Records.GoldBeanCharge();
        charge.goldBeanChargeId = Records.nextId(store.goldBeanCharges, existing -> existing.goldBeanChargeId);
        charge.userId = userId;
        charge.goldBeanPrice = 1;
        charge.systemMonney = Records.round(goldBeans);
        charge.countMonney = Records.round(goldBeans);
        charge.chargeDate = new Date();
        charge.orderNumber = orderNumber(charge.chargeDate, charge.goldBeanChargeId);
        charge.title = title;
        charge.chargeDetail = title;
        store.goldBeanCharges.add(charge);
        return charge;
    }

    // the user's income (system money earned) since the date, or in all when null
    static double income(Store store, long userId, Date since) {
        double sum = 0;
        for (Records.RevenueDetail detail : store.revenueDetails) {
            if (detail.userId == userId && detail.type == 0 && (since == null || !detail.date.before(since))) {
                sum += detail.monney;
            }
        }
        return Records.round(sum);
    }
}
