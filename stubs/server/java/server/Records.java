// Stand-in for the app's API server: the records behind the cart, orders, wallet, deposits,
// circles, posts, comments, praises, friends, travel notes, real-name checks and feedback, held in
// Store's lists and seeded from stubs/server/seed.json; plus the list helpers the controllers share.
// Records whose fields carry the app's names are answered as they are.
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.ToLongFunction;

public class Records {

    public static class ShoppingCar {
        public long shoppingCarId;
        public long userId;
        public long guidePackageId;
        public Date addDate;
    }

    public static class Order {
        public long orderId;
        public String orderNumber;
        public long userId;
        public Date createDate;
        public double countPrice;
        public double systemMonney;
        public double goldBean;
        // hidden from the buyer's list; the purchases stay
        public boolean deleted;
        public List<OrderLine> lines = new ArrayList<>();
    }

    public static class OrderLine {
        public long guidePackageId;
        // the package's name and image when bought
        public String name;
        public String image;
        public Long salesStrategyId;
        public double unitPrice;
        // months, 0 = forever
        public int expirationDate;
        public int freeUser;
        public List<Long> sentUserIds = new ArrayList<>();
        public double amount;
    }

    // a bought guide package: the buyer's own or a gift; expiredDate null = forever
    public static class Purchase {
        public long userId;
        public long guidePackageId;
        public long orderId;
        public Date buyDate;
        public Date expiredDate;
    }

    // an order to be paid outside the wallet (WeChat Pay / Alipay); nothing here marks it paid
    public static class OtherOrder {
        public long otherOrderId;
        public String orderNumber;
        public long userId;
        public double price;
        // 1 Alipay, 2 WeChat
        public int payType;
        public Long paramId;
        // 1 deposit, 2 recharge, 3 guide package
        public int orderType;
        public String prepayId;
        public boolean paid;
        public Date createDate;
    }

    public static class Deposit {
        public long depositId;
        public long userId;
        // set when a guide package is built on this deposit
        public Long guidePackageId;
        public double monney;
        public double otherMonney;
        public Date chargeDate;
        public Date backDate;
        // 1 paid, 2 refunded
        public int state;
        public String remark;
    }

    // gold beans coming in (recharges, invitation rewards)
    public static class GoldBeanCharge {
        public long goldBeanChargeId;
        public long userId;
        public double goldBeanPrice;
        public double systemMonney;
        public Date chargeDate;
        public String orderNumber;
        public double countMonney;
        public double otherPayMonney;
        public int otherPayMethod;
        public String title;
        public String chargeDetail;
    }

    // gold beans going out (goldBean), with the system money paid alongside (monney)
    public static class GoldBeanConsume {
        public long goldBeanConsumeId;
        public long userId;
        public double monney;
        public Date chargeDate;
        public double goldBean;
        public String remark;
        // 0 spending, 1 refund
        public int type;
        // 0 essence post, 1 post, 2 guide package
        public int saleType;
    }

    // system money in and out
    public static class RevenueDetail {
        public long revenueDetailId;
        public String title;
        public String revenueDetail;
        public double monney;
        public Date date;
        public long userId;
        public String remark;
        public int number;
        // 0 income, 1 spending
        public int type;
        // 2 guide package, 3 deposit
        public int saleType;
        public String payUserName;
    }

    public static class Withdraw {
        public long withdrawId;
        public long userId;
        public double monney;
        public Date applyDate;
    }

    public static class Invitation {
        public long userId;
        public long inviterId;
        public Date date;
    }

    // types: 1 city, 2 scenic area, 3 guide package (relationId = its id), 5 system, 6 travel friends
    // (relationId 0), 7 a user's own circle (relationId = userId)
    public static class Circle {
        public long circleId;
        public int type;
        public long relationId;
        // seed only, for types 5 and 6; the others take their relation's
        public String name;
        public String discription;
        public String image;
    }

    public static class Post {
        public long postId;
        public long circleId;
        public long userId;
        public String title;
        public String mainImage;
        // postType 1: the link
        public String content;
        // 0 original, 1 external link
        public int postType;
        // 1 approved
        public int sate = 1;
        public int top;
        public int essence;
        public int push;
        public Date postDate;
        public List<PostItem> postItems = new ArrayList<>();
    }

    public static class PostItem {
        public long postItemId;
        public long postId;
        public int itemType;
        public int itemSort;
        public String itemText;
        public String itemImg;
    }

    public static class Comment {
        public long commentId;
        public long postId;
        public long userId;
        // 0 on the post, else the top-level comment of the thread
        public long mainCommentId;
        // the comment answered and its author (replies only)
        public Long comCommentId;
        public Long replayId;
        public String commentContent;
        public String imageUrls;
        public Date commentDate;
    }

    // type 1 circle, 2 post, 3 comment
    public static class Praise {
        public long userId;
        public int type;
        public long relationId;
    }

    public static class PostRead {
        public long userId;
        public long postId;
    }

    public static class FriendApply {
        public long addFriendsId;
        public long applyUserId;
        public long userId;
        public String remark;
        public Date applyDate;
        // 0 pending, 1 agreed, -1 refused
        public int state;
    }

    // one per direction
    public static class Friend {
        public long userId;
        public long friendId;
    }

    public static class UserTravel {
        public long userTravelId;
        public long userId;
        public String name;
        public Date createDate;
        public Date updateDate;
        public List<TravelItem> travelItems = new ArrayList<>();
    }

    public static class TravelItem {
        public long userTravelId;
        public Long fileId;
        public String travelItemImg;
        public String content;
    }

    public static class RealNameCheck {
        public long userId;
        public String idCardName;
        public String idCardNumber;
        public long cardFileBefore;
        public long cardFileAfter;
        public long handFileBefore;
        public long handFileAfter;
        public String wechatCode;
        // 1 submitted (nothing here reviews it), 2 verified, -1 refused
        public int state;
        public Date applyDate;
    }

    public static class Feedback {
        public long userId;
        public String content;
        public Date date;
    }

    // the page of pageNum/pageSize (from 1), or the whole list when they are absent
    static <T> List<T> page(Call call, List<T> list) {
        Long pageNum = call.longParam("pageNum");
        Long pageSize = call.longParam("pageSize");
        if (pageNum == null || pageSize == null) {
            return list;
        }
        if (pageNum < 1 || pageSize < 1) {
            throw new Call.Failure("分页参数错误");
        }
        long from = (pageNum - 1) * pageSize;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list.subList((int) from, (int) Math.min(list.size(), from + pageSize)));
    }

    // one more than the highest id of the list (1 for an empty list)
    static <T> long nextId(List<T> list, ToLongFunction<T> id) {
        long max = 0;
        for (T item : list) {
            max = Math.max(max, id.applyAsLong(item));
        }
        return max + 1;
    }

    static Date addMonths(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    // a query value as a number, failing with the message when absent or not a number
    static double money(Call call, String name, String message) {
        String value = call.required(name, message);
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new Call.Failure(message);
        }
    }
}
