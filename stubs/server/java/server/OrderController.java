// Stand-in for the app's API server: api/Order/... - guide-package orders paid from the wallet
// (createOrder: the line prices come from the packages' sales strategies, the payment from the
// buyer's system money and gold beans; a paid line records a purchase for the buyer and each
// friend it is given to, and credits the package's author), and orders to be paid outside the
// wallet (createOtherOrder: WeChat Pay / Alipay). There is no WeChat or Alipay here: such an order
// gets its prepay answer and stays unpaid.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderController {

    // the WeChat app id the app registers (a placeholder in the app) and the stand-in's merchant
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String WX_PARTNER_ID = "1000000001";
    private static final String WX_SIGN_KEY = "travel-server-stand-in";

    public static void register(TravelServer server) {
        server.route("api/Order/createOrder", OrderController::createOrder);
        server.route("api/Order/createOtherOrder", OrderController::createOtherOrder);
        server.route("api/Order/deleteMyOrder", OrderController::deleteMyOrder);
        server.route("api/Order/getMyOrders", OrderController::getMyOrders);
        server.route("api/Order/getOneOrder", OrderController::getOneOrder);
        server.route("api/Order/againBuyGuidPackage", OrderController::againBuyGuidPackage);
    }

    // body: CreateOrderParamExtend {countMonney, goldBeanPrice, systemMonney, orderParams[{shoppingId,
    // packageId, saleId, users[{userId, havaPay}]}]}; the buyer is the caller, the other users get gifts
    static Reply createOrder(Call call) {
        JsonObject body = call.jsonObject();
        JsonArray params = body.has("orderParams") && body.get("orderParams").isJsonArray()
                ? body.getAsJsonArray("orderParams") : new JsonArray();
        if (params.size() == 0) {
            return Reply.fail("请选择需要结算的导游包");
        }
        Store.User buyer = call.user;
        Date now = new Date();
        Records.Order order = new Records.Order();
        List<Records.ShoppingCar> cars = new ArrayList<>();
        Set<Long> packageIds = new HashSet<>();
        double total = 0;
        for (JsonElement element : params) {
            JsonObject param = element.getAsJsonObject();
            Long packageId = Call.number(param, "packageId");
            Store.GuidePackage guidePackage = packageId == null ? null : call.store.guidePackage(packageId);
            if (guidePackage == null || !guidePackage.onSale) {
                return Reply.fail("导游包不存在");
            }
            if (guidePackage.userId == buyer.userId) {
                return Reply.fail("不能购买自己制作的导游包");
            }
            if (!packageIds.add(packageId)) {
                return Reply.fail("订单中有重复的导游包");
            }
            Records.OrderLine line = new Records.OrderLine();
            line.guidePackageId = packageId;
            line.name = guidePackage.name;
            line.image = guidePackage.image;
            if (guidePackage.salesStrategies.isEmpty()) {
                line.unitPrice = guidePackage.price;
            } else {
                Long saleId = Call.number(param, "saleId");
                Store.SalesStrategy strategy = null;
                for (Store.SalesStrategy candidate : guidePackage.salesStrategies) {
                    if (saleId != null && candidate.salesStrategyId == saleId) {
                        strategy = candidate;
                    }
                }
                if (strategy == null) {
                    return Reply.fail("请选择导游包“" + guidePackage.name + "”的购买期限");
                }
                line.salesStrategyId = strategy.salesStrategyId;
                line.unitPrice = strategy.price;
                line.expirationDate = strategy.expirationDate;
            }
            if (param.has("users") && param.get("users").isJsonArray()) {
                for (JsonElement userElement : param.getAsJsonArray("users")) {
                    Long userId = Call.number(userElement.getAsJsonObject(), "userId");
                    if (userId == null || userId == buyer.userId) {
                        continue;
                    }
                    Store.User receiver = call.store.user(userId);
                    if (receiver == null) {
                        return Reply.fail("赠送的用户不存在");
                    }
                    if (!FriendsController.areFriends(call.store, buyer.userId, userId)) {
                        return Reply.fail("只能赠送给好友：" + receiver.nickname);
                    }
                    if (line.sentUserIds.contains(userId)) {
                        return Reply.fail("不能重复赠送给同一位好友");
                    }
                    line.sentUserIds.add(userId);
                }
            }
            line.freeUser = Math.min(guidePackage.freeNumber, line.sentUserIds.size());
            line.amount = Records.round(line.unitPrice * (1 + line.sentUserIds.size() - line.freeUser));
            total += line.amount;
            Long shoppingId = Call.number(param, "shoppingId");
            if (shoppingId != null) {
                Records.ShoppingCar car = null;
                for (Records.ShoppingCar candidate : call.store.shoppingCars) {
                    if (candidate.shoppingCarId == shoppingId && candidate.userId == buyer.userId
                            && candidate.guidePackageId == packageId) {
                        car = candidate;
                    }
                }
                if (car == null) {
                    return Reply.fail("购物车中没有该导游包");
                }
                cars.add(car);
            }
            order.lines.add(line);
        }
        total = Records.round(total);
        Double countMonney = decimal(body, "countMonney");
        if (countMonney == null || Math.abs(countMonney - total) > Wallet.CENT) {
            return Reply.fail("订单金额有误，请刷新后重试");
        }
        double systemMonney = Records.round(decimalOrZero(body, "systemMonney"));
        double goldBeans = Records.round(decimalOrZero(body, "goldBeanPrice"));
        if (Math.abs(systemMonney + goldBeans - total) > Wallet.CENT) {
            return Reply.fail("支付金额与订单金额不符");
        }
        Wallet.pay(buyer, systemMonney, goldBeans);

        order.orderId = Records.nextId(call.store.orders, existing -> existing.orderId);
        order.orderNumber = Wallet.orderNumber(now, order.orderId);
        order.userId = buyer.userId;
        order.createDate = now;
        order.countPrice = total;
        order.systemMonney = systemMonney;
        order.goldBean = goldBeans;
        call.store.orders.add(order);
        call.store.shoppingCars.removeAll(cars);

        StringBuilder names = new StringBuilder();
        for (Records.OrderLine line : order.lines) {
            names.append(names.length() == 0 ? "" : "、").append(line.name);
            List<Long> owners = new ArrayList<>(line.sentUserIds);
            owners.add(0, buyer.userId);
            for (Long owner : owners) {
                Records.Purchase purchase = new Records.Purchase();
                purchase.userId = owner;
                purchase.guidePackageId = line.guidePackageId;
                purchase.orderId = order.orderId;
                purchase.buyDate = now;
                purchase.expiredDate = line.expirationDate == 0 ? null : Records.addMonths(now, line.expirationDate);
                call.store.purchases.add(purchase);
            }
            Store.User author = call.store.user(call.store.guidePackage(line.guidePackageId).userId);
            if (author != null && line.amount > 0) {
                author.monney = Records.round(author.monney + line.amount);
                Wallet.revenue(call.store, author.userId, 0, line.amount, "导游包收入", "出售导游包：" + line.name,
                        2, buyer.nickname, owners.size());
            }
        }
        String remark = "购买导游包：" + names + "（订单号" + order.orderNumber + "）";
        if (goldBeans > 0) {
            Wallet.consume(call.store, buyer.userId, goldBeans, systemMonney, remark, 2);
        }
        if (systemMonney > 0) {
            Wallet.revenue(call.store, buyer.userId, 1, systemMonney, "购买导游包", remark, 2, buyer.nickname, order.lines.size());
        }
        return Reply.ok(order.orderId);
    }

    // query: price, type (1 Alipay, 2 WeChat), orderType (1 deposit, 2 recharge, 3 guide package),
    // paramId (the guide package for 3); the order stays unpaid
    static Reply createOtherOrder(Call call) throws NoSuchAlgorithmException {
        double price = Records.money(call, "price", "支付金额有误");
        Long type = call.longParam("type");
        Long orderType = call.longParam("orderType");
        Long paramId = call.longParam("paramId");
        if (price <= 0) {
            return Reply.fail("支付金额有误");
        }
        if (type == null || (type != 1 && type != 2)) {
            return Reply.fail("请选择支付方式");
        }
        if (orderType == null) {
            return Reply.fail("订单类型错误");
        } else if (orderType == 1) {
            Store.ParamConfig deposit = call.store.paramConfig(1);
            if (deposit == null || price > Double.parseDouble(deposit.valueZ) + Wallet.CENT) {
                return Reply.fail("支付金额超出押金金额");
            }
        } else if (orderType == 3) {
            if (paramId == null || call.store.guidePackage(paramId) == null) {
                return Reply.fail("导游包不存在");
            }
        } else if (orderType != 2) {
            return Reply.fail("订单类型错误");
        }
        Records.OtherOrder order = new Records.OtherOrder();
        order.otherOrderId = Records.nextId(call.store.otherOrders, existing -> existing.otherOrderId);
        order.createDate = new Date();
        order.orderNumber = Wallet.orderNumber(order.createDate, order.otherOrderId);
        order.userId = call.user.userId;
        order.price = price;
        order.payType = type.intValue();
        order.paramId = paramId;
        order.orderType = orderType.intValue();
        // The prepay id is made here from a fresh token with a "wx" or "ali" prefix, whereas
        // WeChat Pay issues a prepay id only in answer to its unified-order request.
        order.prepayId = (type == 2 ? "wx" : "ali") + call.store.newToken();
        call.store.otherOrders.add(order);

        Map<String, Object> answer = new LinkedHashMap<>();
        if (type == 2) {
            answer.put("appid", WX_APP_ID);
            answer.put("partnerid", WX_PARTNER_ID);
            answer.put("prepayId", order.prepayId);
            answer.put("packageP", "Sign=WXPay");
            answer.put("nonceStr", call.store.newToken());
            answer.put("timestamp", String.valueOf(order.createDate.getTime() / 1000));
            answer.put("sign", md5("appid=" + WX_APP_ID + "&noncestr=" + answer.get("nonceStr") + "&package=Sign=WXPay"
                    + "&partnerid=" + WX_PARTNER_ID + "&prepayid=" + order.prepayId + "&timestamp="
                    + answer.get("timestamp") + "&key=" + WX_SIGN_KEY));
        } else {
            answer.put("orderNumber", order.orderNumber);
            // This order string carries only the trade number and amount and no signature, unlike
            // an Alipay app-payment order string, which also carries fields such as app_id, method
            // and biz_content and is signed.
            answer.put("orderString", "out_trade_no=" + order.orderNumber + "&total_amount=" + price);
        }
        return Reply.ok(answer);
    }

    static Reply deleteMyOrder(Call call) {
        Records.Order order = myOrder(call);
        if (order == null) {
            return Reply.fail("订单不存在");
        }
        order.deleted = true;
        return Reply.ok(null);
    }

    // newest first
    static Reply getMyOrders(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Records.Order order : call.store.orders) {
            if (order.userId == call.user.userId && !order.deleted) {
                list.add(0, view(call, order));
            }
        }
        return Reply.ok(Records.page(call, list));
    }

    static Reply getOneOrder(Call call) {
        Records.Order order = myOrder(call);
        return order == null ? Reply.fail("订单不存在") : Reply.ok(view(call, order));
    }

    // the order's packages that can still be bought
    static Reply againBuyGuidPackage(Call call) {
        Records.Order order = myOrder(call);
        if (order == null) {
            return Reply.fail("订单不存在");
        }
        List<Long> ids = new ArrayList<>();
        for (Records.OrderLine line : order.lines) {
            Store.GuidePackage guidePackage = call.store.guidePackage(line.guidePackageId);
            if (guidePackage != null && guidePackage.onSale) {
                ids.add(line.guidePackageId);
            }
        }
        return ids.isEmpty() ? Reply.fail("订单中的导游包已下架") : Reply.ok(ids);
    }

    private static Records.Order myOrder(Call call) {
        long orderId = call.requiredLong("orderId");
        for (Records.Order order : call.store.orders) {
            if (order.orderId == orderId && order.userId == call.user.userId && !order.deleted) {
                return order;
            }
        }
        return null;
    }

    // the app's OrderExtendForShow
    private static Map<String, Object> view(Call call, Records.Order order) {
        Store.User buyer = call.store.user(order.userId);
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("orderId", order.orderId);
        view.put("orderNumber", order.orderNumber);
        view.put("createDate", order.createDate);
        view.put("countPrice", order.countPrice);
        view.put("goldBean", order.goldBean);
        view.put("systemMonney", order.systemMonney);
        int productNum = 0;
        List<Map<String, Object>> lines = new ArrayList<>();
        for (Records.OrderLine line : order.lines) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("orderId", order.orderId);
            item.put("productId", line.guidePackageId);
            item.put("guidName", line.name);
            item.put("guidImg", call.server.url(line.image));
            item.put("productPrice", line.unitPrice);
            item.put("productExprice", line.expirationDate);
            item.put("productNum", 1 + line.sentUserIds.size());
            item.put("payUser", buyer == null ? null : buyer.nickname);
            item.put("freeUser", line.freeUser);
            List<String> sentUsers = new ArrayList<>();
            for (Long userId : line.sentUserIds) {
                Store.User user = call.store.user(userId);
                sentUsers.add(user == null ? String.valueOf(userId) : user.nickname);
            }
            item.put("sentUsers", sentUsers);
            if (line.expirationDate != 0) {
                item.put("expiredDate", Records.addMonths(order.createDate, line.expirationDate));
            }
            productNum += 1 + line.sentUserIds.size();
            lines.add(item);
        }
        view.put("productNum", productNum);
        view.put("orderExtendList", lines);
        return view;
    }

    private static Double decimal(JsonObject object, String name) {
        if (!object.has(name) || object.get(name).isJsonNull()) {
            return null;
        }
        try {
            return object.get(name).getAsDouble();
        } catch (RuntimeException e) {
            throw new Call.Failure("参数错误: " + name);
        }
    }

    private static double decimalOrZero(JsonObject object, String name) {
        Double value = decimal(object, name);
        return value == null ? 0 : value;
    }

    private static String md5(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032X", new BigInteger(1, digest));
    }
}
