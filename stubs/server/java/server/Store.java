// Stand-in for the app's API server: its data, held in memory and seeded at start from one plain
// file (stubs/server/seed.json, or the path in system property "server.seed"); seed media are the
// files of the folder "media" beside it. Shared by every controller; TravelServer runs each call
// while holding this object's lock.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Load parses the seed with Gson, using the date format below, and then builds the transient
 * state. Media files are read in sorted name order and numbered from 1 by addFile. Every user gets
 * a fresh ryToken, and a user's album names are turned into myAlbums, a comma list of file ids.
 * Lookups such as user, scenic and guidePackage scan their list and give the first match or null.
 * issueToken maps a new token to a user id, and userByToken reads that mapping back.
 */
public class Store {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final Gson GSON = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    public static class Country {
        public long countryId;
        public String name;
        public String englishName;
        // area of getScenicListByArea: 7 domestic, 1 Asia, 2 Africa, 3 S. America, 4 Europe, 5 N. America, 6 Oceania
        public int areaId;
    }

    public static class City {
        public long cityId;
        public long countryId;
        public String cityName;
        public String englishName;
        public double lat;
        public double lng;
        public String image;
        public double score;
        public String temperature;
        public boolean hot;
        public String introduction;
        public String cityGuide;
    }

    public static class Scenic {
        public long scenicId;
        public long cityId;
        public String name;
        public String englishName;
        public double lat;
        public double lng;
        public String image;
        public String music;
        public double score;
        public boolean hot;
        public String description;
        public String scenicGuide;
        public String scenicTraffic;
    }

    public static class AttractionProperty {
        public long attractionPropertyId;
        public String name;
        public String image;
        public boolean facility;
    }

    public static class Recommend {
        public String name;
        public String desription;
        public String image;
    }

    public static class SalesStrategy {
        public long salesStrategyId;
        // months, 0 = forever
        public int expirationDate;
        public double price;
    }

    public static class Floor {
        public int floor;
        // the hall (an attraction) this is a floor of
        public long attractionsId;
        public int width;
        public int height;
        public String legendImg;
        public String pointLegendImg;
    }

    public static class GuidePackage {
        public long guidePackageId;
        public long scenicId;
        public long userId;
        public String name;
        public double price;
        public int version;
        public String image;
        public String music;
        public double score;
        public int downloadNum;
        public int useNum;
        public int freeNumber;
        public String discription;
        public List<SalesStrategy> salesStrategies = new ArrayList<>();
        public List<Recommend> mustPlay = new ArrayList<>();
        public List<Recommend> mustEat = new ArrayList<>();
        public List<Recommend> mustShop = new ArrayList<>();
        public List<Floor> floors = new ArrayList<>();
        // false while being made (api/GuidePackage/createGuidePackge): shown to its author only
        public boolean onSale = true;
        public Long depositId;
    }

    public static class Attraction {
        public long attractionsId;
        public long guidePackageId;
        public String name;
        public double lat;
        public double lng;
        public long attractionPropertyId;
        public String image;
        public String music;
        public String discription;
        // polygon of [lat, lng] points that triggers auto-play
        public List<double[]> area = new ArrayList<>();
        // indoor attractions: floor and position on that floor's legend image
        public Integer floor;
        public Integer xPosition;
        public Integer yPosition;
        // set for an attraction inside a hall: the hall's attractionsId
        public Long hallId;
    }

    public static class Route {
        public long scenicRouteId;
        public long guidePackageId;
        public String name;
        public String time;
        public String discription;
        public List<Long> attractionIds = new ArrayList<>();
    }

    public static class MyselfAttraction {
        public long myselfAttractionId;
        public long userId;
        public long cityId;
        public Long scenicId;
        public String name;
        public String description;
        public double lat;
        public double lng;
        public long attractionPropertyId;
        public String image;
        public String music;
    }

    public static class User {
        public long userId;
        public String mobile;
        public String password;
        public String nickname;
        public String photo;
        public Integer gender;
        public Date birthdate;
        public String selfIntroduce;
        public String myHobbys;
        public String createHobbys;
        public String professional;
        public String cityName;
        public Integer beFound = 1;
        public Integer startHobby = 1;
        public Integer startProfessional = 1;
        public Integer startCity = 1;
        public Integer startImage = 1;
        public Integer startAchievement = 1;
        public Integer startMakeAchievement = 1;
        public double monney;
        public double goldBean;
        // the last position the app reported (api/user/setUserCurrentPosition)
        public transient String positionCity;
        public transient Date positionDate;
        public Double lat;
        public Double lng;
        // seed only: media names of the album, turned into myAlbums at load
        public List<String> albums;
        // comma list of fileIds
        public String myAlbums = "";
        public String ryToken;
    }

    public static class TravelAchievement {
        public long userId;
        public long scenicId;
        // 1 want to go, 2 been
        public int type;
        public Date addDate;
    }

    public static class ParamConfig {
        public long paramConfigId;
        public String menuName;
        public int keyZ;
        public String valueZ;
        public int groupingId;
    }

    public static class LoadItem {
        public long loadItem;
        public long editionId;
        public int platformType;
        public String loadType;
        public String loadUrl;
        public String logoUrl;
    }

    public static class Edition {
        public long editionId;
        public String name;
        public List<LoadItem> loadItems = new ArrayList<>();
    }

    public static class CommonQuestion {
        public long commonQuestionId;
        public String title;
        public String content;
    }

    public static class Article {
        public long articleId;
        // 1 disclaimer, 2 about us, 3 guide-package agreement
        public int type;
        public String title;
        public String content;
    }

    public static class StoredFile {
        public long fileId;
        public String name;
        public String contentType;
        public byte[] bytes;
    }

    public List<Country> countries = new ArrayList<>();
    public List<City> cities = new ArrayList<>();
    public List<Scenic> scenics = new ArrayList<>();
    public List<AttractionProperty> attractionProperties = new ArrayList<>();
    public List<GuidePackage> guidePackages = new ArrayList<>();
    public List<Attraction> attractions = new ArrayList<>();
    public List<Route> routes = new ArrayList<>();
    public List<MyselfAttraction> myselfAttractions = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<TravelAchievement> travelAchievements = new ArrayList<>();
    public List<ParamConfig> paramConfigs = new ArrayList<>();
    public List<Edition> editions = new ArrayList<>();
    public List<CommonQuestion> commonQuestions = new ArrayList<>();
    public List<Article> articles = new ArrayList<>();
    public List<Records.ShoppingCar> shoppingCars = new ArrayList<>();
    public List<Records.Order> orders = new ArrayList<>();
    public List<Records.Purchase> purchases = new ArrayList<>();
    public List<Records.OtherOrder> otherOrders = new ArrayList<>();
    public List<Records.Deposit> deposits = new ArrayList<>();
    public List<Records.GoldBeanCharge> goldBeanCharges = new ArrayList<>();
    public List<Records.GoldBeanConsume> goldBeanConsumes = new ArrayList<>();
    public List<Records.RevenueDetail> revenueDetails = new ArrayList<>();
    public List<Records.Withdraw> withdraws = new ArrayList<>();
    public List<Records.Invitation> invitations = new ArrayList<>();
    public List<Records.Circle> circles = new ArrayList<>();
    public List<Records.Post> posts = new ArrayList<>();
    public List<Records.Comment> comments = new ArrayList<>();
    public List<Records.Praise> praises = new ArrayList<>();
    public List<Records.PostRead> postReads = new ArrayList<>();
    public List<Records.FriendApply> friendApplies = new ArrayList<>();
    public List<Records.Friend> friends = new ArrayList<>();
    public List<Records.UserTravel> userTravels = new ArrayList<>();
    public List<Records.RealNameCheck> realNameChecks = new ArrayList<>();
    public List<Records.Feedback> feedbacks = new ArrayList<>();

    // a follow (api/UserFind): type 1 scenic area, 2 guide package, 3 city, 4 circle
    public static class Find {
        public long userId;
        public int type;
        public long relationId;
        public Date findDate;
    }

    // a score (api/Grade): type 1 city, 2 scenic area, 3 guide package, 4 circle; score 1 to 5
    public static class Grade {
        public long gradeId;
        public long userId;
        public int type;
        public long relationId;
        public int score;
        public String content;
        public Date scoreDate;
    }

    public List<Find> finds = new ArrayList<>();
    public List<Grade> grades = new ArrayList<>();

    // not in the seed
    public transient Map<String, Long> tokens;
    public transient Map<String, String> codes;
    public transient Map<Long, StoredFile> files;
    public transient Map<String, StoredFile> filesByName;
    private transient SecureRandom random;

    public static Store load(File seed) throws IOException {
        Store store;
        try (Reader reader = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
            store = GSON.fromJson(reader, Store.class);
        }
        store.tokens = new HashMap<>();
        store.codes = new HashMap<>();
        store.files = new LinkedHashMap<>();
        store.filesByName = new HashMap<>();
        store.random = new SecureRandom();
        File[] media = new File(seed.getAbsoluteFile().getParentFile(), "media").listFiles();
        if (media != null) {
            Arrays.sort(media);
            for (File file : media) {
                store.addFile(file.getName(), Files.readAllBytes(file.toPath()));
            }
        }
        for (User user : store.users) {
            user.ryToken = store.newToken();
            if (user.albums != null) {
                List<String> ids = new ArrayList<>();
                for (String name : user.albums) {
                    ids.add(String.valueOf(store.filesByName.get(name).fileId));
                }
                user.myAlbums = String.join(",", ids);
                user.albums = null;
            }
        }
        return store;
    }

    public String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    public StoredFile addFile(String name, byte[] bytes) {
        StoredFile file = new StoredFile();
        file.fileId = files.size() + 1;
        file.name = name == null ? file.fileId + "" : name;
        file.contentType = contentType(file.name);
        file.bytes = bytes;
        files.put(file.fileId, file);
        filesByName.put(file.name, file);
        return file;
    }

    static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".wav")) {
            return "audio/wav";
        } else if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }

    public User user(long userId) {
        for (User user : users) {
            if (user.userId == userId) {
                return user;
            }
        }
        return null;
    }

    public User userByMobile(String mobile) {
        for (User user : users) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    public User userByToken(String token) {
        Long userId = tokens.get(token);
        return userId == null ? null : user(userId);
    }

    public User userByRyToken(String ryToken) {
        for (User user : users) {
            if (user.ryToken.equals(ryToken)) {
                return user;
            }
        }
        return null;
    }

    public String issueToken(User user) {
        String token = newToken();
        tokens.put(token, user.userId);
        return token;
    }

    public long nextUserId() {
        return Records.nextId(users, user -> user.userId);
    }

    public City city(long cityId) {
        for (City city : cities) {
            if (city.cityId == cityId) {
                return city;
            }
        }
        return null;
    }

    public Country country(long countryId) {
        for (Country country : countries) {
            if (country.countryId == countryId) {
                return country;
            }
        }
        return null;
    }

    public Scenic scenic(long scenicId) {
        for (Scenic scenic : scenics) {
            if (scenic.scenicId == scenicId) {
                return scenic;
            }
        }
        return null;
    }

    // domestic = a country in area 7
    public boolean domestic(City city) {
        Country country = country(city.countryId);
        return country != null && country.areaId == 7;
    }

    public ParamConfig paramConfig(int keyZ) {
        for (ParamConfig config : paramConfigs) {
            if (config.keyZ == keyZ) {
                return config;
            }
        }
        return null;
    }

    public GuidePackage guidePackage(long guidePackageId) {
        for (GuidePackage guidePackage : guidePackages) {
            if (guidePackage.guidePackageId == guidePackageId) {
                return guidePackage;
            }
        }
        return null;
    }

    public Attraction attraction(long attractionsId) {
        for (Attraction attraction : attractions) {
            if (attraction.attractionsId == attractionsId) {
                return attraction;
            }
        }
        return null;
    }

    public boolean finds(long userId, int type, long relationId) {
        for (Find find : finds) {
            if (find.userId == userId && find.type == type && find.relationId == relationId) {
                return true;
            }
        }
        return false;
    }

    public int findCount(int type, long relationId) {
        int count = 0;
        for (Find find : finds) {
            if (find.type == type && find.relationId == relationId) {
                count++;
            }
        }
        return count;
    }

    // the edition of the highest id, or null
    public Edition newestEdition() {
        Edition newest = null;
        for (Edition edition : editions) {
            if (newest == null || edition.editionId > newest.editionId) {
                newest = edition;
            }
        }
        return newest;
    }

    public Article article(int type) {
        for (Article article : articles) {
            if (article.type == type) {
                return article;
            }
        }
        return null;
    }

    // whether the user holds an unexpired purchase of the guide package (own or a gift)
    public boolean hasBought(long userId, long guidePackageId) {
        Date now = new Date();
        for (Records.Purchase purchase : purchases) {
            if (purchase.userId == userId && purchase.guidePackageId == guidePackageId
                    && (purchase.expiredDate == null || purchase.expiredDate.after(now))) {
                return true;
            }
        }
        return false;
    }

    // for tests: the user's system money and gold beans
    public void setBalance(long userId, double systemMonney, double goldBeans) {
        User user = user(userId);
        user.monney = systemMonney;
        user.goldBean = goldBeans;
    }

    // a deposit (api/Deposit/InsertDeposit), for the guide package built on it
    public Records.Deposit deposit(long depositId) {
        for (Records.Deposit deposit : deposits) {
            if (deposit.depositId == depositId) {
                return deposit;
            }
        }
        return null;
    }

    // the code another user enters in api/Invitation/userInvitationGetGoldBean
    public String invitationCode(User user) {
        return "ZH" + (100000 + user.userId);
    }
}
