// Stand-in for the app's API server: api/user/... and the SMS codes (api/VerificationCode/sentValicode,
// api/verificationCode/getVerificationCode). There is no SMS gateway: a code is kept per mobile,
// printed to the log and readable through TravelServer.lastCode.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserController {

    public static void register(TravelServer server) {
        server.openRoute("api/VerificationCode/sentValicode", UserController::sentValicode);
        server.openRoute("api/verificationCode/getVerificationCode", UserController::getVerificationCode);
        server.openRoute("api/user/userRegist", UserController::userRegist);
        server.openRoute("api/user/mobileLogin", UserController::mobileLogin);
        server.route("api/user/getUserInfo", UserController::getUserInfo);
        server.route("api/user/getUserById", UserController::getUserById);
        server.route("api/user/getUserDetailData", UserController::getUserDetailData);
        server.route("api/user/setUserInfomation", UserController::setUserInfomation);
        server.route("api/user/searchUser", UserController::searchUser);
    }

    // type 1 = register (the mobile must be new); other types are for a registered mobile
    static Reply sentValicode(Call call) {
        String mobile = call.required("mobile", "请输入手机号");
        boolean registered = call.store.userByMobile(mobile) != null;
        if ("1".equals(call.param("type")) && registered) {
            return Reply.fail("该手机号已注册");
        } else if (!"1".equals(call.param("type")) && !registered) {
            return Reply.fail("该手机号未注册");
        }
        return sendCode(call, mobile);
    }

    // code for a registered mobile (forgotten password)
    static Reply getVerificationCode(Call call) {
        String mobile = call.required("mobile", "请输入手机号");
        if (call.store.userByMobile(mobile) == null) {
            return Reply.fail("该手机号未注册");
        }
        return sendCode(call, mobile);
    }

    private static Reply sendCode(Call call, String mobile) {
        String code = call.store.newCode();
        call.store.codes.put(mobile, code);
        System.out.println("SMS code for " + mobile + ": " + code);
        return Reply.ok(null);
    }

    static Reply userRegist(Call call) {
        String mobile = call.required("mobile", "请输入手机号");
        String password = call.requiredForm("password", "请输入密码");
        String code = call.required("code", "请输入验证码");
        if (call.store.userByMobile(mobile) != null) {
            return Reply.fail("该手机号已注册");
        }
        if (!code.equals(call.store.codes.get(mobile))) {
            return Reply.fail("验证码错误");
        }
        call.store.codes.remove(mobile);
        Store.User user = new Store.User();
        user.userId = call.store.nextUserId();
        user.mobile = mobile;
        user.password = password;
        user.nickname = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
        String cityName = call.param("cityName");
        user.cityName = cityName == null || cityName.isEmpty() ? null : cityName;
        user.ryToken = call.store.newToken();
        call.store.users.add(user);
        return Reply.ok(userView(call, user, call.store.issueToken(user)));
    }

    static Reply mobileLogin(Call call) {
        String mobile = call.required("mobile", "请输入手机号");
        String password = call.requiredForm("password", "请输入密码");
        Store.User user = call.store.userByMobile(mobile);
        if (user == null) {
            return Reply.fail("该手机号未注册");
        }
        if (!user.password.equals(password)) {
            return Reply.fail("密码错误");
        }
        return Reply.ok(userView(call, user, call.store.issueToken(user)));
    }

    static Reply getUserInfo(Call call) {
        return Reply.ok(userView(call, call.user, call.token));
    }

    static Reply getUserById(Call call) {
        Store.User user = call.store.user(call.requiredLong("userId"));
        if (user == null) {
            return Reply.fail("用户不存在");
        }
        return Reply.ok(userView(call, user, null));
    }

    // the given userId, or the caller when absent
    static Reply getUserDetailData(Call call) {
        Long userId = call.longParam("userId");
        Store.User user = userId == null ? call.user : call.store.user(userId);
        if (user == null) {
            return Reply.fail("用户不存在");
        }
        return Reply.ok(detail(call, user));
    }

    // the user's profile with albums, achievements and whether the caller is a friend
    static JsonObject detail(Call call, Store.User user) {
        JsonObject view = userView(call, user, null);
        List<Map<String, Object>> albums = new ArrayList<>();
        for (Store.StoredFile file : albumFiles(call.store, user)) {
            albums.add(FileController.appFile(call.server, file));
        }
        view.add("albums", Store.GSON.toJsonTree(albums));
        view.add("myTravalAchievement", Store.GSON.toJsonTree(travelAchievement(call.store, user)));
        view.add("myMakeAchievement", Store.GSON.toJsonTree(makeAchievement(call.store, user)));
        view.addProperty("haveFriend", FriendsController.areFriends(call.store, call.user.userId, user.userId) ? 1 : 0);
        return view;
    }

    // keyWord: part of a mobile; the users whose mobile holds it
    static Reply searchUser(Call call) {
        String keyWord = call.required("keyWord", "请输入手机号").trim();
        List<JsonObject> list = new ArrayList<>();
        for (Store.User user : call.store.users) {
            if (user.mobile.contains(keyWord)) {
                list.add(userView(call, user, null));
            }
        }
        return Reply.ok(list);
    }

    // the body is a User with the fields to change; the caller's own profile is changed
    static Reply setUserInfomation(Call call) throws ParseException {
        JsonObject json = call.jsonObject();
        Store.User user = call.user;
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            if (entry.getValue().isJsonNull()) {
                continue;
            }
            String value = entry.getValue().getAsString();
            switch (entry.getKey()) {
                case "photo": user.photo = value; break;
                case "nickname": user.nickname = value; break;
                case "selfIntroduce": user.selfIntroduce = value; break;
                case "professional": user.professional = value; break;
                case "cityName": user.cityName = value; break;
                case "myHobbys": user.myHobbys = value; break;
                case "createHobbys": user.createHobbys = value; break;
                case "gender": user.gender = number(value); break;
                case "beFound": user.beFound = number(value); break;
                case "startHobby": user.startHobby = number(value); break;
                case "startProfessional": user.startProfessional = number(value); break;
                case "startCity": user.startCity = number(value); break;
                case "startImage": user.startImage = number(value); break;
                case "startAchievement": user.startAchievement = number(value); break;
                case "startMakeAchievement": user.startMakeAchievement = number(value); break;
                case "birthdate": user.birthdate = new SimpleDateFormat(Store.DATE_FORMAT).parse(value); break;
                case "myAlbums":
                    for (String id : value.split(",")) {
                        if (!id.trim().isEmpty() && call.store.files.get(number(id.trim()).longValue()) == null) {
                            return Reply.fail("图片不存在: " + id);
                        }
                    }
                    user.myAlbums = value;
                    break;
                default:
                    break;
            }
        }
        return Reply.ok(userView(call, user, call.token));
    }

    private static Integer number(String value) {
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            throw new Call.Failure("参数错误: " + value);
        }
    }

    // the User the app reads; token, ryToken and the wallet only for the user's own session
    static JsonObject userView(Call call, Store.User user, String token) {
        JsonObject view = Store.GSON.toJsonTree(user).getAsJsonObject();
        view.remove("password");
        view.remove("albums");
        view.remove("ryToken");
        view.remove("lat");
        view.remove("lng");
        if (user.photo != null) {
            view.addProperty("photo", call.server.url(user.photo));
        }
        if (token != null) {
            view.addProperty("token", token);
            view.addProperty("ryToken", user.ryToken);
        } else {
            view.remove("monney");
            view.remove("goldBean");
        }
        return view;
    }

    static List<Store.StoredFile> albumFiles(Store store, Store.User user) {
        List<Store.StoredFile> files = new ArrayList<>();
        for (String id : user.myAlbums.split(",")) {
            if (!id.trim().isEmpty()) {
                Store.StoredFile file = store.files.get(Long.valueOf(id.trim()));
                if (file != null) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    // [been, total] for domestic cities, domestic scenic areas, cities abroad, scenic areas abroad
    static List<Integer> travelAchievement(Store store, Store.User user) {
        Set<Long> beenScenics = new HashSet<>();
        for (Store.TravelAchievement achievement : store.travelAchievements) {
            if (achievement.userId == user.userId && achievement.type == 2) {
                beenScenics.add(achievement.scenicId);
            }
        }
        Set<Long> beenCities = new HashSet<>();
        int[] counts = new int[8];
        for (Store.Scenic scenic : store.scenics) {
            Store.City city = store.city(scenic.cityId);
            int offset = city != null && store.domestic(city) ? 0 : 4;
            counts[offset + 3]++;
            if (beenScenics.contains(scenic.scenicId)) {
                counts[offset + 2]++;
                if (beenCities.add(scenic.cityId)) {
                    counts[offset]++;
                }
            }
        }
        for (Store.City city : store.cities) {
            counts[store.domestic(city) ? 1 : 5]++;
        }
        List<Integer> result = new ArrayList<>();
        for (int count : counts) {
            result.add(count);
        }
        return result;
    }

    // guide packages made, free attractions made, downloads of the user's packages
    static List<Integer> makeAchievement(Store store, Store.User user) {
        int packages = 0;
        int downloads = 0;
        for (Store.GuidePackage guidePackage : store.guidePackages) {
            if (guidePackage.userId == user.userId) {
                packages++;
                downloads += guidePackage.downloadNum;
            }
        }
        int free = 0;
        for (Store.MyselfAttraction attraction : store.myselfAttractions) {
            if (attraction.userId == user.userId) {
                free++;
            }
        }
        List<Integer> result = new ArrayList<>();
        result.add(packages);
        result.add(free);
        result.add(downloads);
        return result;
    }
}
