/*
 * Shows the user's balance and starts a WeChat Pay recharge for an entered amount. onCreate loads
 * the balance with request 139 and registers a receiver for the pay result broadcast; onClick
 * validates the amount, checks that WeChat is installed and posts a recharge order as request 42.
 * A successful order answer yields payment parameters that launchWxPay hands to the WeChat SDK,
 * and the receiver later closes the loading dialog and reacts to the outcome string. The receiver
 * is registered in onCreate and removed in onDestroy, so it lives as long as the screen.
 */
package com.albetec.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.MyCountResponse;
import com.albetec.travel.model.ThirdOrderModel;
import com.albetec.travel.model.WxResponse;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.DecimalKeyListener;
import com.albetec.travel.view.LoadingDialog;

/**
 * 金豆充值：创建充值订单，经微信支付；到账由服务端确认
 */
public class GoldBeanRechargeActivity extends BaseActivity implements View.OnClickListener {

    private TextView balanceText;
    private EditText moneyInput;
    private Button payButton;

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gold_bean_recharge);
        setTitleText("零钱充值");

        balanceText = (TextView) findViewById(R.id.tv_gold_bean_balance);
        moneyInput = (EditText) findViewById(R.id.edit_recharge_money);
        payButton = (Button) findViewById(R.id.btn_recharge_pay);
        // setFilters replaces any filters set in the layout with this one.
        moneyInput.setFilters(new InputFilter[]{new DecimalKeyListener()});
        payButton.setOnClickListener(this);

        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");

        // onDestroy unregisters by the same key, so the two strings must stay equal.
        BroadcastManager.getInstance(context).register("WEI_XIN_PAY_RESULT", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }
                LoadingDialog.dismissLoading(GoldBeanRechargeActivity.this.context);
                // The outcome arrives as text: 0 success, -1 failure, -2 cancelled; anything else,
                // including a missing extra, counts as unknown because equals is called on the
                // literals.
                String s = intent.getStringExtra("String");
                if ("0".equals(s)) {
                    // The server credits the recharge; the account screen reloads its balances.
                    ToastUtils.showMessage(GoldBeanRechargeActivity.this.context, "支付成功");
                    BroadcastManager.getInstance(GoldBeanRechargeActivity.this.context).sendSignal("SELF_GUIDE_UPDATE_MY_ACCOUNT_WEALTH");
                    // Result code 218 tells the opening screen that the recharge went through.
                    GoldBeanRechargeActivity.this.setResult(218);
                    GoldBeanRechargeActivity.this.finish();
                } else if ("-1".equals(s)) {
                    ToastUtils.showMessage(GoldBeanRechargeActivity.this.context, "支付失败");
                } else if ("-2".equals(s)) {
                    ToastUtils.showMessage(GoldBeanRechargeActivity.this.context, "取消支付");
                } else {
                    ToastUtils.showMessage(GoldBeanRechargeActivity.this.context, "未知错误");
                }
            }
        });

        LoadingDialog.showLoading(context);
        startRequestById(139);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == payButton.getId()) {
            // Empty or non-numeric input becomes 0, so it is rejected by the same check as a zero
            // or negative amount; for example "abc" gives 0 while "12.5" gives 12.5.
            double money = getInputMoney();
            if (money <= 0) {
                ToastUtils.showMessage(context, "请输入充值金额");
                return;
            }
            // Checked before the order is created, so no server order is made when WeChat is
            // absent.
            if (!wxApi.isWXAppInstalled()) {
                ToastUtils.showMessage(context, "请先安装微信");
                return;
            }
            try {
                // The order carries the price, WeChat as pay type and recharge as order type; its
                // JSON becomes the key for request 42, which parseResponse leaves to the base
                // class.
                ThirdOrderModel thirdOrderModel = new ThirdOrderModel();
                thirdOrderModel.setPrice(money);
                thirdOrderModel.setType(ThirdOrderModel.PAY_TYPE_WEIXIN);
                thirdOrderModel.setOrderType(ThirdOrderModel.ORDER_TYPE_RECHARGE);
                LoadingDialog.showLoading(context);
                startRequestByKey(JsonUtils.toJson(thirdOrderModel), 42);
            } catch (Exception e) {
                LoadingDialog.dismissLoading(context);
                ToastUtils.showError(context, e);
            }
        }
    }

    /**
     * Parses the amount as a double; empty and unparseable text both give 0 instead of throwing.
     */
    private double getInputMoney() {
        String moneyText = moneyInput.getText().toString();
        try {
            return TextUtils.isEmpty(moneyText) ? 0 : Double.parseDouble(moneyText);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public Object parseResponse(int id, String data) throws Exception {
        if (id == 139) {
            return apiService.requestObjectWithParam("api/user/getMyCountMonneyDetails", "", MyCountResponse.class);
        }
        return super.parseResponse(id, data);
    }

    @Override
    public void onSuccess(int id, Object data) {
        try {
            if (id == 139) {
                LoadingDialog.dismissLoading(context);
                ResultJson resultJson = (ResultJson) data;
                // A 200 answer without data is handled like an error and shows the server message.
                if (resultJson.getCode() == 200 && resultJson.getData() != null) {
                    MyCountResponse myCountResponse = (MyCountResponse) resultJson.getData();
                    balanceText.setText("零钱余额：" + GuideHelper.formatPrice(myCountResponse.getGoldBeanNum()));
                } else {
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } else if (id == 42) {
                ResultJson resultJson = (ResultJson) data;
                // On success the loading dialog stays up; the pay-result receiver or a failed
                // sendReq in launchWxPay closes it.
                if (resultJson.getCode() == 200) {
                    launchWxPay((WxResponse) resultJson.getData());
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            }
        } catch (Exception e) {
            // Covers cast failures and anything launchWxPay throws, closing the dialog so the
            // screen is not left blocked.
            LoadingDialog.dismissLoading(context);
            ToastUtils.showError(context, e);
        }
    }

    /**
     * The loading dialog stays until WXPayEntryActivity reports WeChat's answer.
     */
    private void launchWxPay(WxResponse wxResponse) {
        // Each PayReq field is copied as given from the server's prepay answer.
        PayReq request = new PayReq();
        request.appId = wxResponse.getAppid();
        request.partnerId = wxResponse.getPartnerid();
        request.prepayId = wxResponse.getPrepayId();
        request.packageValue = wxResponse.getPackageP();
        request.nonceStr = wxResponse.getNonceStr();
        request.timeStamp = wxResponse.getTimestamp();
        request.sign = wxResponse.getSign();

        // sendReq returns false when the request could not be handed to WeChat, so the dialog is
        // closed here instead of by the receiver.
        if (!wxApi.sendReq(request)) {
            LoadingDialog.dismissLoading(context);
            ToastUtils.showMessage(context, "无法打开微信支付");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastManager.getInstance(context).unregister("WEI_XIN_PAY_RESULT");
    }
}
