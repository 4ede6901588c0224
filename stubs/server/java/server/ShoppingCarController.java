// Stand-in for the app's API server: api/ShoppingCar/... - the user's cart of guide packages, answered
// as the app's ShoppingCarExtend (the package's sales strategies, the first one chosen).
package server;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers three cart routes and answers them from the shared Store's shoppingCars list. Adding
 * checks, in order, that the package exists and is on sale, is not already in the caller's cart,
 * is not the caller's own and is not held as an unexpired purchase, then appends a row with the
 * next id. Removing matches every comma-separated id to the caller's rows before deleting any, so
 * one unmatched id fails the whole call.
 */
public class ShoppingCarController {

    public static void register(TravelServer server) {
        server.route("api/ShoppingCar/addPackageInShoppingCar", ShoppingCarController::addPackageInShoppingCar);
        server.route("api/ShoppingCar/getMyShoppingCars", ShoppingCarController::getMyShoppingCars);
        server.route("api/ShoppingCar/removePackageInShoppingCars", ShoppingCarController::removePackageInShoppingCars);
    }

    static Reply addPackageInShoppingCar(Call call) {
        Store.GuidePackage guidePackage = call.store.guidePackage(call.requiredLong("packageId"));
        if (guidePackage == null || !guidePackage.onSale) {
            return Reply.fail("导游包不存在");
        }
        for (Records.ShoppingCar car : call.store.shoppingCars) {
            if (car.userId == call.user.userId && car.guidePackageId == guidePackage.guidePackageId) {
                return Reply.fail("该导游包已在购物车中");
            }
        }
        if (guidePackage.userId == call.user.userId) {
            return Reply.fail("不能购买自己制作的导游包");
        }
        if (call.store.hasBought(call.user.userId, guidePackage.guidePackageId)) {
            return Reply.fail("您已购买该导游包");
        }
        Records.ShoppingCar car = new Records.ShoppingCar();
        car.shoppingCarId = Records.nextId(call.store.shoppingCars, existing -> existing.shoppingCarId);
        car.userId = call.user.userId;
        car.guidePackageId = guidePackage.guidePackageId;
        car.addDate = new Date();
        call.store.shoppingCars.add(car);
        return Reply.ok(car.shoppingCarId);
    }

    // newest first; rows whose package is gone are left out
    static Reply getMyShoppingCars(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Records.ShoppingCar car : call.store.shoppingCars) {
            Store.GuidePackage guidePackage = call.store.guidePackage(car.guidePackageId);
            if (car.userId == call.user.userId && guidePackage != null) {
                list.add(0, payDetail(call, guidePackage, car));
            }
        }
        return Reply.ok(Records.page(call, list));
    }

    static Reply removePackageInShoppingCars(Call call) {
        List<Records.ShoppingCar> remove = new ArrayList<>();
        for (String id : call.required("shoppingCarIds", "请选择需要删除的导游包").split(",")) {
            Records.ShoppingCar found = null;
            for (Records.ShoppingCar car : call.store.shoppingCars) {
                if (String.valueOf(car.shoppingCarId).equals(id.trim()) && car.userId == call.user.userId) {
                    found = car;
                }
            }
            if (found == null) {
                return Reply.fail("购物车中没有该导游包");
            }
            remove.add(found);
        }
        call.store.shoppingCars.removeAll(remove);
        return Reply.ok(null);
    }

    // the ShoppingCarExtend of a package, in the cart (car) or bought at once (car null)
    static Map<String, Object> payDetail(Call call, Store.GuidePackage guidePackage, Records.ShoppingCar car) {
        Map<String, Object> view = new LinkedHashMap<>();
        if (car != null) {
            view.put("shoppingCarId", car.shoppingCarId);
            view.put("addDate", car.addDate);
            view.put("userId", car.userId);
        } else {
            view.put("userId", call.user.userId);
        }
        view.put("state", 0);
        view.put("guidePackageId", guidePackage.guidePackageId);
        view.put("packName", guidePackage.name);
        view.put("packImg", call.server.url(guidePackage.image));
        view.put("havaCharge", charged(guidePackage) ? 1 : 0);
        view.put("freeNumber", guidePackage.freeNumber);
        view.put("selfBuy", 1);
        view.put("userParams", new ArrayList<>());
        view.put("salesStrategies", guidePackage.salesStrategies);
        if (!guidePackage.salesStrategies.isEmpty()) {
            view.put("priceType", guidePackage.salesStrategies.get(0).salesStrategyId);
            view.put("price", guidePackage.salesStrategies.get(0).price);
        } else {
            view.put("price", guidePackage.price);
        }
        return view;
    }

    static boolean charged(Store.GuidePackage guidePackage) {
        if (guidePackage.salesStrategies.isEmpty()) {
            return guidePackage.price > 0;
        }
        for (Store.SalesStrategy strategy : guidePackage.salesStrategies) {
            if (strategy.price > 0) {
                return true;
            }
        }
        return false;
    }
}
