// Stand-in for the app's API server: api/GuidePackage/... - guide packages with their attractions,
// halls and floors, must-play/eat/shop lists, the caller's purchase (Store.hasBought) and follow;
// the purchase checks (whetherToBuy / whetherToDownload / whetherToPlay: an unbought charged package
// plays only for the free-listening time of param config keyZ 7), use and download counts, new
// packages made on a deposit, and the picture recognition, which compares the uploaded picture's
// colours with the package's attraction pictures (no recognition service here).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GuidePackageController {

    // least share of a picture's colours an attraction picture must have in common with it
    private static final double RECOGNITION_THRESHOLD = 0.3;

    public static void register(TravelServer server) {
        // guide-package mode, the package details and the picture recognition work without login;
        // so does the play check, which limits an unbought package for everyone
        server.openRoute("api/GuidePackage/ImageRecognition", GuidePackageController::imageRecognition);
        server.openRoute("api/GuidePackage/getMustOptimalGuidePackge", GuidePackageController::getMustOptimalGuidePackge);
        server.openRoute("api/GuidePackage/getOneGuidPackage", GuidePackageController::getOneGuidPackage);
        server.openRoute("api/GuidePackage/selectGuidPackage", GuidePackageController::selectGuidPackage);
        server.openRoute("api/GuidePackage/usePackageNum", GuidePackageController::usePackageNum);
        server.openRoute("api/GuidePackage/whetherToPlay", GuidePackageController::whetherToPlay);
        server.route("api/GuidePackage/createGuidePackge", GuidePackageController::createGuidePackge);
        server.route("api/GuidePackage/downLoadPackageNum", GuidePackageController::downLoadPackageNum);
        server.route("api/GuidePackage/getMyGuidPackage", GuidePackageController::getMyGuidPackage);
        server.route("api/GuidePackage/selectPackagePayDetail", GuidePackageController::selectPackagePayDetail);
        server.route("api/GuidePackage/selectPackagesPayDetail", GuidePackageController::selectPackagesPayDetail);
        server.route("api/GuidePackage/whetherToBuy", GuidePackageController::whetherToBuy);
        server.route("api/GuidePackage/whetherToDownload", GuidePackageController::whetherToDownload);
        server.route("api/GuidePackage/listColligateGuidePackage", GuidePackageController::listColligateGuidePackage);
    }

    // multipart part "file"; the package's attraction pictures sharing enough colours, best first
    static Reply imageRecognition(Call call) throws IOException {
        Store.GuidePackage guidePackage = visiblePackage(call, call.requiredLong("guidePackageId"));
        List<Call.Part> parts = call.parts("file");
        BufferedImage photo = parts.isEmpty() ? null : ImageIO.read(new ByteArrayInputStream(parts.get(0).bytes));
        if (photo == null) {
            return Reply.fail("请上传要识别的图片");
        }
        double[] wanted = histogram(photo);
        List<Object[]> matches = new ArrayList<>();
        for (Store.Attraction attraction : call.store.attractions) {
            if (attraction.guidePackageId != guidePackage.guidePackageId) {
                continue;
            }
            Store.StoredFile file = attraction.image == null ? null : call.store.filesByName.get(attraction.image);
            BufferedImage image = file == null ? null : ImageIO.read(new ByteArrayInputStream(file.bytes));
            if (image != null) {
                double[] histogram = histogram(image);
                double similarity = 0;
                for (int i = 0; i < wanted.length; i++) {
                    similarity += Math.min(wanted[i], histogram[i]);
                }
                if (similarity >= RECOGNITION_THRESHOLD) {
                    matches.add(new Object[]{similarity, attraction});
                }
            }
        }
        if (matches.isEmpty()) {
            return Reply.fail("未识别到与图片相关的景点");
        }
        matches.sort(Comparator.comparing(match -> -(Double) match[0]));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] match : matches) {
            Store.Attraction attraction = (Store.Attraction) match[1];
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("attractionId", attraction.attractionsId);
            view.put("attractionName", attraction.name);
            view.put("attractionImgUrl", call.server.url(attraction.image));
            list.add(view);
        }
        return Reply.ok(list);
    }

    // share of the picture's pixels in each of 4 x 4 x 4 colour boxes
    private static double[] histogram(BufferedImage image) {
        double[] histogram = new double[64];
        int step = Math.max(1, Math.min(image.getWidth(), image.getHeight()) / 64);
        int count = 0;
        for (int y = 0; y < image.getHeight(); y += step) {
            for (int x = 0; x < image.getWidth(); x += step) {
                int rgb = image.getRGB(x, y);
                histogram[((rgb >> 22) & 3) * 16 + ((rgb >> 14) & 3) * 4 + ((rgb >> 6) & 3)]++;
                count++;
            }
        }
        for (int i = 0; i < histogram.length; i++) {
            histogram[i] /= count;
        }
        return histogram;
    }

    // packgeName, scenicId, fileId (cover), depositId (the caller's paid, unused deposit)
    static Reply createGuidePackge(Call call) {
        String name = call.required("packgeName", "请输入导游包名称");
        Store.Scenic scenic = call.store.scenic(call.requiredLong("scenicId"));
        if (scenic == null) {
            return Reply.fail("该景区不存在");
        }
        Store.StoredFile cover = call.store.files.get(call.requiredLong("fileId"));
        if (cover == null || !cover.contentType.startsWith("image/")) {
            return Reply.fail("请上传导游包封面");
        }
        Records.Deposit deposit = call.store.deposit(call.requiredLong("depositId"));
        if (deposit == null || deposit.userId != call.user.userId) {
            return Reply.fail("押金记录不存在");
        } else if (deposit.state != 1) {
            return Reply.fail("押金已退还");
        } else if (deposit.guidePackageId != null) {
            return Reply.fail("该押金已用于其他导游包");
        }
        Store.GuidePackage guidePackage = new Store.GuidePackage();
        guidePackage.guidePackageId = Records.nextId(call.store.guidePackages, existing -> existing.guidePackageId);
        guidePackage.scenicId = scenic.scenicId;
        guidePackage.userId = call.user.userId;
        guidePackage.name = name;
        guidePackage.version = 1;
        guidePackage.image = cover.name;
        guidePackage.onSale = false;
        guidePackage.depositId = deposit.depositId;
        call.store.guidePackages.add(guidePackage);
        deposit.guidePackageId = guidePackage.guidePackageId;
        return Reply.ok(guidePackage.guidePackageId);
    }

    // counted only for a caller who may download it
    static Reply downLoadPackageNum(Call call) {
        Store.GuidePackage guidePackage = visiblePackage(call, call.requiredLong("guidePackageId"));
        if (!mayUse(call, guidePackage)) {
            return Reply.fail("请先购买该导游包");
        }
        guidePackage.downloadNum++;
        return Reply.ok(guidePackage.downloadNum);
    }

    // the caller's own or bought package first, then the best scored, then the most used
    static Reply getMustOptimalGuidePackge(Call call) {
        long scenicId = call.requiredLong("scenicId");
        List<Store.GuidePackage> packages = new ArrayList<>();
        for (Store.GuidePackage guidePackage : call.store.guidePackages) {
            if (guidePackage.scenicId == scenicId && guidePackage.onSale) {
                packages.add(guidePackage);
            }
        }
        if (packages.isEmpty()) {
            return Reply.fail("该景区暂无导游包");
        }
        packages.sort(Comparator.comparing((Store.GuidePackage guidePackage) -> !owned(call, guidePackage))
                .thenComparing(guidePackage -> -GradeController.score(call.store, 3, guidePackage.guidePackageId, guidePackage.score))
                .thenComparing(guidePackage -> -guidePackage.useNum));
        return Reply.ok(packageResponse(call, packages.get(0)));
    }

    // the packages the caller made, on sale or not
    static Reply getMyGuidPackage(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.GuidePackage guidePackage : call.store.guidePackages) {
            if (guidePackage.userId == call.user.userId) {
                list.add(userPackage(call, guidePackage, call.user));
            }
        }
        return Reply.ok(Records.page(call, list));
    }

    // the app's MyGuidPackageResponse of a package its author made
    static Map<String, Object> userPackage(Call call, Store.GuidePackage guidePackage, Store.User author) {
        Store.Scenic scenic = call.store.scenic(guidePackage.scenicId);
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("packageId", guidePackage.guidePackageId);
        view.put("packageName", guidePackage.name);
        view.put("scenicName", scenic == null ? null : scenic.name);
        view.put("writer", author.nickname);
        view.put("packageImg", call.server.url(guidePackage.image));
        view.put("salePrice", price(guidePackage));
        view.put("attractionNum", attractionNum(call.store, guidePackage, false));
        view.put("musicNum", musicNum(call.store, guidePackage));
        view.put("attractionPropertyNum", attractionNum(call.store, guidePackage, true));
        return view;
    }

    static Reply getOneGuidPackage(Call call) {
        return Reply.ok(packageResponse(call, visiblePackage(call, call.requiredLong("guidPackageId"))));
    }

    // by the package's, its scenic area's or its city's name
    static Reply selectGuidPackage(Call call) {
        String keyWord = call.trimmed("keyWord");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.GuidePackage guidePackage : call.store.guidePackages) {
            Store.Scenic scenic = call.store.scenic(guidePackage.scenicId);
            Store.City city = scenic == null ? null : call.store.city(scenic.cityId);
            if (guidePackage.onSale && (guidePackage.name.contains(keyWord) || (scenic != null && scenic.name.contains(keyWord))
                    || (city != null && city.cityName.contains(keyWord)))) {
                Map<String, Object> view = new LinkedHashMap<>();
                view.put("guidePackageId", guidePackage.guidePackageId);
                view.put("name", guidePackage.name);
                view.put("discription", guidePackage.discription);
                view.put("version", String.valueOf(guidePackage.version));
                view.put("score", GradeController.score(call.store, 3, guidePackage.guidePackageId, guidePackage.score));
                view.put("userId", guidePackage.userId);
                view.put("scenicId", guidePackage.scenicId);
                view.put("scenicName", scenic == null ? null : scenic.name);
                view.put("cityName", city == null ? null : city.cityName);
                list.add(view);
            }
        }
        return Reply.ok(Records.page(call, list));
    }

    // "buy now" of one package, as a cart row (ShoppingCarExtend)
    static Reply selectPackagePayDetail(Call call) {
        return Reply.ok(payDetail(call, call.requiredLong("packageId")));
    }

    // body: JSON array of package ids
    static Reply selectPackagesPayDetail(Call call) {
        JsonElement ids;
        try {
            ids = new JsonParser().parse(call.body());
        } catch (RuntimeException e) {
            ids = null;
        }
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            return Reply.fail("请选择导游包");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement id : ids.getAsJsonArray()) {
            list.add(payDetail(call, id.getAsLong()));
        }
        return Reply.ok(list);
    }

    private static Map<String, Object> payDetail(Call call, long guidePackageId) {
        Store.GuidePackage guidePackage = call.store.guidePackage(guidePackageId);
        if (guidePackage == null || !guidePackage.onSale) {
            throw new Call.Failure("导游包不存在");
        } else if (guidePackage.userId == call.user.userId) {
            throw new Call.Failure("不能购买自己制作的导游包");
        }
        return ShoppingCarController.payDetail(call, guidePackage, null);
    }

    static Reply usePackageNum(Call call) {
        Store.GuidePackage guidePackage = visiblePackage(call, call.requiredLong("guidePackageId"));
        guidePackage.useNum++;
        return Reply.ok(guidePackage.useNum);
    }

    // 200 when the caller may buy it: a charged package, not the caller's own, not yet bought
    static Reply whetherToBuy(Call call) {
        Store.GuidePackage guidePackage = visiblePackage(call, call.requiredLong("packageId"));
        if (guidePackage.userId == call.user.userId) {
            return Reply.fail("不能购买自己制作的导游包");
        } else if (!ShoppingCarController.charged(guidePackage)) {
            return Reply.fail("该导游包免费，可直接下载使用");
        } else if (call.store.hasBought(call.user.userId, guidePackage.guidePackageId)) {
            return Reply.fail("您已购买该导游包");
        }
        return Reply.ok(null);
    }

    // 200 when the caller may download it: free, bought or the caller's own
    static Reply whetherToDownload(Call call) {
        Store.GuidePackage guidePackage = visiblePackage(call, call.requiredLong("packageId"));
        return mayUse(call, guidePackage) ? Reply.ok(null) : Reply.fail("请先购买该导游包");
    }

    // play = false with the free-listening seconds unless the package is free, bought or the caller's
    static Reply whetherToPlay(Call call) {
        Store.GuidePackage guidePackage = visiblePackage(call, call.requiredLong("packageId"));
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("guidePackageId", guidePackage.guidePackageId);
        if (mayUse(call, guidePackage)) {
            view.put("play", true);
            view.put("limitTime", 0);
        } else {
            Store.ParamConfig limit = call.store.paramConfig(7);
            if (limit == null) {
                return Reply.fail("参数未配置");
            }
            view.put("play", false);
            view.put("limitTime", Long.parseLong(limit.valueZ));
            view.put("errorMsg", "未购买的导游包只能试听" + limit.valueZ + "秒");
        }
        return Reply.ok(view);
    }

    // most used first
    static Reply listColligateGuidePackage(Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.GuidePackage guidePackage : byUse(call.store)) {
            list.add(colligate(call, guidePackage));
        }
        return Reply.ok(Records.page(call, list));
    }

    // packages on sale, most used first
    static List<Store.GuidePackage> byUse(Store store) {
        List<Store.GuidePackage> list = new ArrayList<>();
        for (Store.GuidePackage guidePackage : store.guidePackages) {
            if (guidePackage.onSale) {
                list.add(guidePackage);
            }
        }
        list.sort(Comparator.comparing(guidePackage -> -guidePackage.useNum));
        return list;
    }

    // the package, if it is on sale or the caller's own; otherwise fails
    static Store.GuidePackage visiblePackage(Call call, long guidePackageId) {
        Store.GuidePackage guidePackage = call.store.guidePackage(guidePackageId);
        if (guidePackage == null || (!guidePackage.onSale && (call.user == null || call.user.userId != guidePackage.userId))) {
            throw new Call.Failure("导游包不存在");
        }
        return guidePackage;
    }

    // free, bought (unexpired) or made by the user
    static boolean mayUse(Call call, Store.GuidePackage guidePackage) {
        return !ShoppingCarController.charged(guidePackage) || owned(call, guidePackage);
    }

    // bought (unexpired) or made by the caller
    private static boolean owned(Call call, Store.GuidePackage guidePackage) {
        return call.user != null && (call.user.userId == guidePackage.userId
                || call.store.hasBought(call.user.userId, guidePackage.guidePackageId));
    }

    // "¥" and the lowest sales strategy's price, or "免费"
    static String price(Store.GuidePackage guidePackage) {
        double price = -1;
        for (Store.SalesStrategy strategy : guidePackage.salesStrategies) {
            price = price < 0 ? strategy.price : Math.min(price, strategy.price);
        }
        price = price < 0 ? guidePackage.price : price;
        return ShoppingCarController.charged(guidePackage) ? String.format("¥%.2f", price) : "免费";
    }

    // attractions (facilities = false) or facilities (true), halls' attractions included
    static int attractionNum(Store store, Store.GuidePackage guidePackage, boolean facilities) {
        int count = 0;
        for (Store.Attraction attraction : store.attractions) {
            if (attraction.guidePackageId == guidePackage.guidePackageId && facility(store, attraction) == facilities) {
                count++;
            }
        }
        return count;
    }

    static int musicNum(Store store, Store.GuidePackage guidePackage) {
        int count = 0;
        for (Store.Attraction attraction : store.attractions) {
            if (attraction.guidePackageId == guidePackage.guidePackageId && attraction.music != null) {
                count++;
            }
        }
        return count;
    }

    static boolean facility(Store store, Store.Attraction attraction) {
        Store.AttractionProperty property = property(store, attraction.attractionPropertyId);
        return property != null && property.facility;
    }

    static Store.AttractionProperty property(Store store, long attractionPropertyId) {
        for (Store.AttractionProperty property : store.attractionProperties) {
            if (property.attractionPropertyId == attractionPropertyId) {
                return property;
            }
        }
        return null;
    }

    private static Long size(Store store, String name) {
        Store.StoredFile file = name == null ? null : store.filesByName.get(name);
        return file == null ? null : (long) file.bytes.length;
    }

    // 1 = up to date, 2 = the caller's purchase has expired
    private static int updateState(Call call, Store.GuidePackage guidePackage) {
        if (call.user != null && !call.store.hasBought(call.user.userId, guidePackage.guidePackageId)) {
            for (Records.Purchase purchase : call.store.purchases) {
                if (purchase.userId == call.user.userId && purchase.guidePackageId == guidePackage.guidePackageId) {
                    return 2;
                }
            }
        }
        return 1;
    }

    // the GuidePackgeResponse of a package list (ScenicExtend.guidePackgeResponses)
    static Map<String, Object> summary(Call call, Store.GuidePackage guidePackage) {
        Store.User author = call.store.user(guidePackage.userId);
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("guidePackageId", guidePackage.guidePackageId);
        view.put("name", guidePackage.name);
        view.put("scenicId", guidePackage.scenicId);
        view.put("userId", guidePackage.userId);
        view.put("userName", author == null ? null : author.nickname);
        view.put("imgUrl", call.server.url(guidePackage.image));
        view.put("price", price(guidePackage));
        view.put("attractionNum", attractionNum(call.store, guidePackage, false));
        view.put("facilityNum", attractionNum(call.store, guidePackage, true));
        view.put("musicNum", musicNum(call.store, guidePackage));
        view.put("updateState", updateState(call, guidePackage));
        view.put("payState", owned(call, guidePackage) ? 1 : 0);
        return view;
    }

    // the whole GuidePackgeResponse (package details, guide-package mode, offline copy)
    static Map<String, Object> packageResponse(Call call, Store.GuidePackage guidePackage) {
        Map<String, Object> view = summary(call, guidePackage);
        Store.Scenic scenic = call.store.scenic(guidePackage.scenicId);
        Store.City city = scenic == null ? null : call.store.city(scenic.cityId);
        view.put("discription", guidePackage.discription);
        view.put("version", String.valueOf(guidePackage.version));
        view.put("score", GradeController.score(call.store, 3, guidePackage.guidePackageId, guidePackage.score));
        view.put("imgUrlSize", size(call.store, guidePackage.image));
        view.put("findNum", call.store.findCount(2, guidePackage.guidePackageId));
        view.put("findState", call.user != null && call.store.finds(call.user.userId, 2, guidePackage.guidePackageId) ? 1 : 0);
        view.put("useNum", guidePackage.useNum);
        for (Store.Floor floor : guidePackage.floors) {
            if (!view.containsKey("minFloor") || floor.floor < (Integer) view.get("minFloor")) {
                view.put("minFloor", floor.floor);
            }
            if (!view.containsKey("maxFloor") || floor.floor > (Integer) view.get("maxFloor")) {
                view.put("maxFloor", floor.floor);
            }
        }
        String music = guidePackage.music != null ? guidePackage.music : scenic == null ? null : scenic.music;
        view.put("scenicMusicUrl", call.server.url(music));
        if (city != null) {
            view.put("city", CityController.cityView(city));
        }
        if (scenic != null) {
            Map<String, Object> scenicView = ScenicController.scenicView(call, scenic);
            scenicView.put("scenicMusicUrl", call.server.url(scenic.music));
            Long musicSize = size(call.store, scenic.music);
            scenicView.put("scenicMusicUrlSize", musicSize == null ? null : musicSize.intValue());
            view.put("scenic", scenicView);
        }
        view.put("mustPlay", recommends(call, guidePackage, 1));
        view.put("mustEat", recommends(call, guidePackage, 2));
        view.put("mustShop", recommends(call, guidePackage, 3));
        List<Map<String, Object>> attractions = new ArrayList<>();
        for (Store.Attraction attraction : call.store.attractions) {
            if (attraction.guidePackageId == guidePackage.guidePackageId && attraction.hallId == null) {
                attractions.add(attractionResponse(call, attraction));
            }
        }
        view.put("attractions", attractions);
        return view;
    }

    // type 1 must-play, 2 must-eat, 3 must-shop: the app's RecommondResponce
    static List<Map<String, Object>> recommends(Call call, Store.GuidePackage guidePackage, int type) {
        List<Store.Recommend> recommends = type == 1 ? guidePackage.mustPlay : type == 2 ? guidePackage.mustEat : guidePackage.mustShop;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Recommend recommend : recommends) {
            Map<String, Object> view = new LinkedHashMap<>();
            view.put("guidePackageId", guidePackage.guidePackageId);
            view.put("type", type);
            view.put("name", recommend.name);
            view.put("desription", recommend.desription);
            view.put("imgUrl", call.server.url(recommend.image));
            view.put("imgUrlSize", size(call.store, recommend.image));
            list.add(view);
        }
        return list;
    }

    // the id, package, name and place of an attraction, as lists and routes show it
    static Map<String, Object> attractionBrief(Store.Attraction attraction) {
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("attractionsId", attraction.attractionsId);
        view.put("guidePackageId", attraction.guidePackageId);
        view.put("name", attraction.name);
        view.put("attractionsLat", attraction.lat);
        view.put("attractionsLng", attraction.lng);
        return view;
    }

    // the app's AttractionsResponse; a hall carries its floors (legends) with the attractions on each
    static Map<String, Object> attractionResponse(Call call, Store.Attraction attraction) {
        Map<String, Object> view = attractionBrief(attraction);
        view.put("discription", attraction.discription);
        view.put("attractionsImg", call.server.url(attraction.image));
        view.put("musicUrl", call.server.url(attraction.music));
        if (!attraction.area.isEmpty()) {
            List<Map<String, Double>> area = new ArrayList<>();
            for (double[] point : attraction.area) {
                Map<String, Double> latLng = new LinkedHashMap<>();
                latLng.put("lat", point[0]);
                latLng.put("lng", point[1]);
                area.add(latLng);
            }
            view.put("area", Store.GSON.toJson(area));
        }
        view.put("attractionPropertyId", attraction.attractionPropertyId);
        Store.AttractionProperty property = property(call.store, attraction.attractionPropertyId);
        view.put("attractionPropertyImg", property == null ? null : call.server.url(property.image));
        view.put("xPosition", attraction.xPosition);
        view.put("yPosition", attraction.yPosition);
        Store.GuidePackage guidePackage = call.store.guidePackage(attraction.guidePackageId);
        List<Map<String, Object>> legends = new ArrayList<>();
        for (Store.Floor floor : guidePackage == null ? new ArrayList<Store.Floor>() : guidePackage.floors) {
            if (floor.attractionsId == attraction.attractionsId) {
                Map<String, Object> legend = new LinkedHashMap<>();
                legend.put("floor", floor.floor);
                legend.put("width", (double) floor.width);
                legend.put("height", (double) floor.height);
                legend.put("legendImg", call.server.url(floor.legendImg));
                legend.put("legendImgSize", size(call.store, floor.legendImg));
                legend.put("pointLegendImg", call.server.url(floor.pointLegendImg));
                legend.put("pointLegendImgSize", size(call.store, floor.pointLegendImg));
                legend.put("pAttractionsId", attraction.attractionsId);
                List<Map<String, Object>> inside = new ArrayList<>();
                for (Store.Attraction other : call.store.attractions) {
                    if (other.hallId != null && other.hallId == attraction.attractionsId
                            && other.floor != null && other.floor == floor.floor) {
                        inside.add(attractionResponse(call, other));
                    }
                }
                legend.put("attractionsResponses", inside);
                legends.add(legend);
            }
        }
        if (!legends.isEmpty()) {
            view.put("legends", legends);
        }
        return view;
    }

    // the app's GuidePackageColligate
    static Map<String, Object> colligate(Call call, Store.GuidePackage guidePackage) {
        Store.Scenic scenic = call.store.scenic(guidePackage.scenicId);
        Store.User author = call.store.user(guidePackage.userId);
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("guidePackageId", guidePackage.guidePackageId);
        view.put("guidePackageName", guidePackage.name);
        view.put("guidePackageImage", call.server.url(guidePackage.image));
        view.put("scenicName", scenic == null ? null : scenic.name);
        view.put("author", author == null ? null : author.nickname);
        view.put("price", price(guidePackage));
        view.put("attractionNum", attractionNum(call.store, guidePackage, false));
        view.put("musicNum", musicNum(call.store, guidePackage));
        view.put("facilityNum", attractionNum(call.store, guidePackage, true));
        return view;
    }
}
