// Stand-in for the app's API server: api/Grade/... - users' scores (1 to 5 with a comment) of a city
// (type 1), scenic area (2), guide package (3) or circle (4): whether the caller may still score, saving
// a score (one per user and thing; not one's own package) and a circle's scores. The score shown for a
// thing is the rounded mean of its scores, or the seed's score while it has none.
package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GradeController {

    public static void register(TravelServer server) {
        server.route("api/Grade/haveGrade", GradeController::haveGrade);
        server.route("api/Grade/userGrade", GradeController::userGrade);
        server.route("api/Grade/getCircleAllGrades", GradeController::getCircleAllGrades);
    }

    // 200 (data 0) while the caller has not scored it yet
    static Reply haveGrade(Call call) {
        int type = (int) call.requiredLong("type");
        long relationId = call.requiredLong("relationId");
        String refusal = refusal(call, type, relationId);
        return refusal != null ? Reply.fail(refusal) : Reply.ok(0);
    }

    // body: Grade {score, content}
    static Reply userGrade(Call call) {
        int type = (int) call.requiredLong("type");
        long relationId = call.requiredLong("relationId");
        String refusal = refusal(call, type, relationId);
        if (refusal != null) {
            return Reply.fail(refusal);
        }
        JsonObject json = call.jsonObject();
        int score;
        try {
            score = json.get("score").getAsInt();
        } catch (RuntimeException e) {
            return Reply.fail("请选择评分");
        }
        if (score < 1 || score > 5) {
            return Reply.fail("评分须为1到5分");
        }
        Store.Grade grade = new Store.Grade();
        grade.gradeId = Records.nextId(call.store.grades, existing -> existing.gradeId);
        grade.userId = call.user.userId;
        grade.type = type;
        grade.relationId = relationId;
        grade.score = score;
        grade.content = json.has("content") && !json.get("content").isJsonNull() ? json.get("content").getAsString() : "";
        grade.scoreDate = new Date();
        call.store.grades.add(grade);
        return Reply.ok(null);
    }

    // newest first
    static Reply getCircleAllGrades(Call call) {
        long circleId = call.requiredLong("circleId");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Grade grade : call.store.grades) {
            if (grade.type == 4 && grade.relationId == circleId) {
                list.add(view(call, grade));
            }
        }
        list.sort((a, b) -> ((Date) b.get("scoreDate")).compareTo((Date) a.get("scoreDate")));
        return Reply.ok(Records.page(call, list));
    }

    // why the caller may not score it, or null
    private static String refusal(Call call, int type, long relationId) {
        if (type == 1 && call.store.city(relationId) == null) {
            return "城市不存在";
        } else if (type == 2 && call.store.scenic(relationId) == null) {
            return "该景区不存在";
        } else if (type == 3) {
            Store.GuidePackage guidePackage = call.store.guidePackage(relationId);
            if (guidePackage == null || !guidePackage.onSale) {
                return "导游包不存在";
            } else if (guidePackage.userId == call.user.userId) {
                return "不能给自己的导游包评分";
            }
        } else if (type == 4) {
            if (CircleController.circle(call.store, relationId) == null) {
                return "圈子不存在";
            }
        } else if (type < 1 || type > 4) {
            return "评分类型错误";
        }
        for (Store.Grade grade : call.store.grades) {
            if (grade.userId == call.user.userId && grade.type == type && grade.relationId == relationId) {
                return "您已经评过分了";
            }
        }
        return null;
    }

    // the app's Grade
    static Map<String, Object> view(Call call, Store.Grade grade) {
        Store.User user = call.store.user(grade.userId);
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("score", grade.score);
        view.put("content", grade.content);
        view.put("scoreDate", grade.scoreDate);
        view.put("gradeUserName", user == null ? null : user.nickname);
        view.put("gradePhoto", user == null ? null : call.server.url(user.photo));
        return view;
    }

    // whole stars: the rounded mean of the scores, or the seed's score when there are none
    static int score(Store store, int type, long relationId, double seedScore) {
        int sum = 0;
        int count = 0;
        for (Store.Grade grade : store.grades) {
            if (grade.type == type && grade.relationId == relationId) {
                sum += grade.score;
                count++;
            }
        }
        return (int) Math.round(count == 0 ? seedScore : (double) sum / count);
    }
}
