// Stand-in for the app's API server: api/Invitation/userInvitationGetGoldBean - a user enters another
// user's invitation code (Store.invitationCode) once: the user gets paramConfig keyZ 4 gold beans,
// the inviter keyZ 3.
package server;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class InvitationController {

    public static void register(TravelServer server) {
        server.route("api/Invitation/userInvitationGetGoldBean", InvitationController::userInvitationGetGoldBean);
    }

    static Reply userInvitationGetGoldBean(Call call) {
        String code = call.required("invitationCode", "请输入邀请码");
        Store.User inviter = null;
        for (Store.User user : call.store.users) {
            if (call.store.invitationCode(user).equalsIgnoreCase(code)) {
                inviter = user;
            }
        }
        if (inviter == null) {
            return Reply.fail("邀请码不存在");
        }
        if (inviter.userId == call.user.userId) {
            return Reply.fail("不能使用自己的邀请码");
        }
        for (Records.Invitation invitation : call.store.invitations) {
            if (invitation.userId == call.user.userId) {
                return Reply.fail("您已领取过邀请奖励");
            }
        }
        Store.ParamConfig inviterReward = call.store.paramConfig(3);
        Store.ParamConfig reward = call.store.paramConfig(4);
        if (inviterReward == null || reward == null) {
            return Reply.fail("邀请奖励未配置");
        }
        double goldBeans = Double.parseDouble(reward.valueZ);
        double inviterGoldBeans = Double.parseDouble(inviterReward.valueZ);
        Records.Invitation invitation = new Records.Invitation();
        invitation.userId = call.user.userId;
        invitation.inviterId = inviter.userId;
        invitation.date = new Date();
        call.store.invitations.add(invitation);
        call.user.goldBean = Records.round(call.user.goldBean + goldBeans);
        inviter.goldBean = Records.round(inviter.goldBean + inviterGoldBeans);
        Wallet.charge(call.store, call.user.userId, goldBeans, "邀请码奖励");
        Wallet.charge(call.store, inviter.userId, inviterGoldBeans, "邀请好友奖励");
        Map<String, Object> view = new LinkedHashMap<>();
        view.put("goldBeanNum", goldBeans);
        return Reply.ok(view);
    }
}
