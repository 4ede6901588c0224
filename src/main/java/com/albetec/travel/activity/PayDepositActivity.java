/*
 * Collects a guide-package deposit, split between the user's account balance and an optional
 * WeChat or Alipay payment, and then creates the guide package. Requests chain through the
 * id-keyed parseResponse and onSuccess pair: 130 loads the deposit amount, 39 refreshes the
 * current user, and only after that are the input listeners attached. On submit, a third-party
 * order (42 for WeChat, 41 for Alipay) may come first. A WeChat result arrives by broadcast and
 * triggers 43, which records the deposit, and 43's returned value feeds 29, the package creation.
 * systemPrice, otherPrice and otherOrderNum are shared state that is written before 43 reads it.
 */
package com.albetec.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.ParamConfig;
import com.albetec.travel.model.ThirdOrderModel;
import com.albetec.travel.model.User;
import com.albetec.travel.model.WxResponse;
import com.albetec.travel.view.DecimalKeyListener;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.MathUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.net.URLEncoder;

public class PayDepositActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These three identify the guide package to create; all come from the launching intent and are
     * sent with request 29.
     */
    Long scenicId;
    String scenicName;
    Long appFileId;

    private LinearLayout payContainer;
    private EditText moneyInput;
    private TextView balanceText;
    private TextView otherPayText;
    private CheckBox selectAllCheck;
    private CheckBox weixinCheck;
    private CheckBox alipayCheck;
    private TextView depositText;
    private TextView depositHintText;
    private Button nextButton;
    /**
     * The deposit required per package; it stays 0 until request 130 succeeds, so the amount
     * checks mean nothing before then.
     */
    private double depositAmount = 0;

    /**
     * inputAmount is the parsed balance share, maxPayable caps it at the smaller of deposit and
     * balance, and balance is the user's money as loaded by request 39.
     */
    private double inputAmount;
    private double maxPayable;
    private double balance;
    /**
     * These are the amounts actually submitted; validateAmount writes them from the two text
     * views, and submitPayment and request 43 read them.
     */
    private double systemPrice;
    private double otherPrice;
    /**
     * 外部支付订单号
     */
    private String otherOrderNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_deposit);
        setTitleText("支付押金(3/3)");

        // A missing extra yields the 0 default, which counts as invalid and closes the screen, as
        // does an empty NAME.
        scenicId = getIntent().getLongExtra("SCENIC_ID", 0l);
        scenicName = getIntent().getStringExtra("NAME");
        appFileId = getIntent().getLongExtra("APP_FILE_ID", 0l);
        if (scenicId == null || scenicId == 0l) {
            ToastUtils.showMessage(context, "参数错误");
            finish();
            return;
        }

        if (TextUtils.isEmpty(scenicName)) {
            ToastUtils.showMessage(context, "参数错误");
            finish();
            return;
        }

        if (appFileId == null || appFileId == 0l) {
            ToastUtils.showMessage(context, "参数错误");
            finish();
            return;
        }

        bindViews();
        startRequestById(130);

        // The WeChat result arrives as a string code. "0" records the deposit with request 43,
        // "-1" and "-2" end with a failure or cancel toast, and any other non-empty value is
        // ignored. The receiver is keyed by the same name that onDestroy unregisters.
        BroadcastManager.getInstance(context).register("WEI_XIN_PAY_RESULT", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                String s = intent.getStringExtra("String");
                if (TextUtils.isEmpty(s)) {
                    ToastUtils.showMessage(PayDepositActivity.this.context, "未知错误");
                    LoadingDialog.dismissLoading(PayDepositActivity.this.context);
                    return;
                }
                if ("0".equals(s)) {
                    startRequestById(43);
                } else if ("-1".equals(s)) {
                    ToastUtils.showMessage(PayDepositActivity.this.context, "支付失败");
                    LoadingDialog.dismissLoading(PayDepositActivity.this.context);
                } else if ("-2".equals(s)) {
                    ToastUtils.showMessage(PayDepositActivity.this.context, "取消支付");
                    LoadingDialog.dismissLoading(PayDepositActivity.this.context);
                }
            }
        });
    }

    /**
     * Called once the deposit amount is known; it refreshes the current user with request 39 so
     * that initListeners reads a current balance.
     */
    private void onLoadEnd() {
        LoadingDialog.showLoading(context);
        startRequestById(39);
    }


    /**
     * Runs on a successful request 39, after the user is stored. maxPayable becomes min(deposit,
     * balance); for example, a deposit of 100 and a balance of 60 give 60.
     */
    private void initListeners() {
        maxPayable = depositAmount;
        balance = FormatUtils.doubleOrZero(ZHYApplication.getCurrentUser().getMonney());
        if (moneyInput != null) {
            if (depositAmount > balance) {
                maxPayable = balance;
            }
            moneyInput.setFilters(new InputFilter[]{new DecimalKeyListener()});
        }
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("onTextChanged", s.toString() + "------" + start + "---------" + before + "===========" + count);
            }

            // Clamps the entry to maxPayable and recomputes the third-party share. With a deposit
            // of 100 and a balance of 60, typing 80 is replaced by "60.0". For 60, other pay is
            // 40, select-all is checked and the balance shows 0. Typing 30 gives other pay 70 and
            // a balance of 30.
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (TextUtils.isEmpty(s.toString())) {
                        moneyInput.setTextSize(14);
                        inputAmount = 0;
                    } else {
                        moneyInput.setTextSize(24);
                        inputAmount = Double.parseDouble(moneyInput.getText().toString());
                    }
                    // The setText call re-fires this watcher with the clamped value, and that
                    // second pass takes the else branch.
                    if (inputAmount > maxPayable) {
                        moneyInput.setText("" + maxPayable);
                        moneyInput.setSelection(moneyInput.getText().toString().length());
                    } else {
                        double otherPayAmount = MathUtils.subtract(depositAmount, inputAmount);
                        if (otherPayAmount < 0) {
                            otherPayAmount = 0;
                            moneyInput.setText("" + depositAmount);
                            moneyInput.setSelection(moneyInput.getText().toString().length());
                        }
                        otherPayText.setText("" + otherPayAmount);
                        // Keeps select-all in step with the entry; the box is checked only when
                        // the entry equals the cap exactly.
                        selectAllCheck.setChecked(inputAmount == maxPayable);
                        balanceText.setText(getResources().getString(R.string.account_balance, "" + MathUtils.subtract(balance, inputAmount)));
                    }
                    // Runs on every edit, the clamped pass included, so the button colour follows
                    // the latest amounts.
                    updateNextButton();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The two payment boxes exclude each other: checking one unchecks the other. Both can also
        // be unchecked, which means the balance alone must cover the deposit.
        weixinCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    alipayCheck.setChecked(!isChecked);
                }
                updateNextButton();
            }
        });

        alipayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    weixinCheck.setChecked(!isChecked);
                }
                updateNextButton();
            }
        });

        // Checking fills the entry with the freshly read balance capped at the deposit; for
        // example, a balance of 150 and a deposit of 100 give "100.0". A negative balance clears
        // the entry, and unchecking changes nothing.
        selectAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    double currentBalance = FormatUtils.doubleOrZero(ZHYApplication.getCurrentUser().getMonney());
                    if (currentBalance < 0) {
                        moneyInput.setText("");
                    } else if (currentBalance <= depositAmount) {
                        moneyInput.setText(currentBalance + "");
                    } else {
                        moneyInput.setText(depositAmount + "");
                    }
                }
            }
        });
    }

    private void bindViews() {
        payContainer = (LinearLayout) findViewById(R.id.ll_pay_container);
        moneyInput = (EditText) findViewById(R.id.edit_money_number);
        balanceText = (TextView) findViewById(R.id.text_balance);
        otherPayText = (TextView) findViewById(R.id.text_other_pay_money);
        selectAllCheck = (CheckBox) findViewById(R.id.check_select_all);
        weixinCheck = (CheckBox) findViewById(R.id.cb_pay_type_weixin);
        alipayCheck = (CheckBox) findViewById(R.id.cb_pay_type_alipay);
        depositText = (TextView) findViewById(R.id.tv_deposit);
        depositHintText = (TextView) findViewById(R.id.tv_deposit_hint);

        moneyInput.setInputType(0x003);

        nextButton = (Button) findViewById(R.id.btn_sure_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Validation repeats here with toasts, because the colour set by updateNextButton does not
        // block the click on its own.
        if (v.getId() == nextButton.getId()) {
            if (!validateAmount(true)) {
                return;
            }
            // Cleared so that request 43 sends an order number only when launchWxPay has set one.
            otherOrderNum = "";
            submitPayment();
        }
    }

    /**
     * Relies on otherPrice from the validateAmount call just made. If there is a third-party share
     * and a payment box is checked, a third-party order is created first: type 2 (WeChat) goes to
     * request 42 and type 1 (Alipay) to request 41. Otherwise the deposit is recorded at once with
     * request 43. The loading dialog stays up until a later step dismisses it.
     */
    private void submitPayment() {
        try {
            LoadingDialog.showLoading(context);

            boolean isOtherPay = otherPrice > 0 && (weixinCheck.isChecked() || alipayCheck.isChecked());
            if (isOtherPay) {
                ThirdOrderModel thirdOrderModel = new ThirdOrderModel();
                thirdOrderModel.setPrice(otherPrice);
                thirdOrderModel.setOrderType(1);
                thirdOrderModel.setType(weixinCheck.isChecked() ? 2 : 1);
                startRequestByFlag(JsonUtils.toJson(thirdOrderModel), thirdOrderModel.getType() == 2 ? 42 : 41);
            } else {
                startRequestById(43);
            }
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
            ToastUtils.showError(context, e);
        }
    }

    @Override
    public Object parseResponse(int id, String data) throws Exception {
        // Creates the package. data is the flag string that the request-43 success branch passes,
        // the value returned for the new deposit, and it is sent as depositId.
        if (id == 29) {
            return apiClient.request("api/GuidePackage/createGuidePackge?packgeName=" + URLEncoder.encode(scenicName, "UTF-8") + "&scenicId=" + scenicId + "&fileId=" + appFileId + "&depositId=" + data, "", Object.class);
        } else if (id == 43) {
            String param = "";
            // otherPayType is 1 for Alipay, 2 for WeChat and 0 for balance only, matching the
            // types used for the third-party order.
            if (alipayCheck.isChecked() || weixinCheck.isChecked()) {
                param += "&otherPayType=" + (alipayCheck.isChecked() ? 1 : 2);
            } else {
                param += "&otherPayType=" + 0;
            }
            param += "&otherOrderNum=" + otherOrderNum;
            return apiClient.request("api/Deposit/InsertDeposit?systemPrice=" + systemPrice + "&otherPrice=" + otherPrice + param, "", Long.class);
        } else if (id == 130) {
            return apiClient.request("api/ParamConfig/getCreateGuidePackageDeposit", "", ParamConfig.class);
        } else {
            return super.parseResponse(id, data);
        }
    }

    /**
     * Dispatches on the same ids; any exception dismisses the loading dialog, shows the error and
     * closes the screen.
     */
    @Override
    public void onSuccess(int id, Object data) {
        try {
            if (id == 39) {
                ResultJson resultJson = (ResultJson) data;
                if (resultJson.getCode() == 200) {
                    // The refreshed user is stored before initListeners reads its balance.
                    // Checking select-all afterwards prefills the entry through its listener.
                    ZHYApplication.setCurrentUser((User) resultJson.getData());
                    initListeners();
                    selectAllCheck.setChecked(true);
                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } else if (id == 43) {
                ResultJson resultJson = (ResultJson) data;
                if (resultJson.getCode() == 200) {
                    // Passes the recorded deposit result on as the flag for package creation.
                    startRequestByFlag(resultJson.getData() + "", 29);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } else if (id == 29) {
                ResultJson resultJson = (ResultJson) data;
                if (resultJson.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    // Request code 201 is matched in onActivityResult.
                    startActivityForResult(new Intent(context, GuidePackagePaySuccessActivity.class), 201);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } else if (id == 42) {
                ResultJson resultJson = (ResultJson) data;
                if (resultJson.getCode() == 200) {
                    WxResponse WxResponse = (WxResponse) resultJson.getData();
                    launchWxPay(WxResponse);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } else if (id == 41) {
                ResultJson resultJson = (ResultJson) data;
                if (resultJson.getCode() != 200) {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } else if (id == 130) {
                ResultJson resultJson = (ResultJson) data;
                if (resultJson.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    ParamConfig paramConfig = (ParamConfig) resultJson.getData();
                    if (paramConfig == null) {
                        finish();
                    } else {
                        // valueZ holds the deposit as text; a non-numeric value throws, and the
                        // catch below closes the screen.
                        depositAmount = Double.parseDouble(paramConfig.getValueZ());
                        depositText.setText(GuideHelper.formatPrice(depositAmount));
                        depositHintText.setText("(每制作一个导游包收取押金" + GuideHelper.formatPrice(depositAmount) + "元)");
                        onLoadEnd();
                    }
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                    finish();
                }
            }
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
            ToastUtils.showError(context, e);
            finish();
        }
    }

    /**
     * Stores both amount views into systemPrice and otherPrice. With a payment box checked, the
     * two must add up to exactly the deposit; otherwise the balance share alone must equal it. For
     * a deposit of 100, an entry of 60 plus other pay of 40 passes with WeChat checked but fails
     * as too little with neither box checked. withMessage only decides whether toasts appear.
     */
    private boolean validateAmount(boolean withMessage) {
        String inputAmountText = moneyInput.getText().toString();
        String otherAmountText = otherPayText.getText().toString();
        systemPrice = TextUtils.isEmpty(inputAmountText) ? 0 : Double.parseDouble(inputAmountText);
        otherPrice = !TextUtils.isEmpty(otherAmountText) ? Double.parseDouble(otherAmountText) : 0;
        boolean isOtherPay = weixinCheck.isChecked() || alipayCheck.isChecked();
        if (isOtherPay) {
            if (systemPrice + otherPrice < depositAmount) {
                if (withMessage) {
                    ToastUtils.showMessage(context, "账户金额不足");
                }
                return false;
            } else if (systemPrice + otherPrice > depositAmount) {
                if (withMessage) {
                    ToastUtils.showMessage(context, "支付金额超出");
                }
                return false;
            }
        } else {
            if (systemPrice < depositAmount) {
                if (withMessage) {
                    ToastUtils.showMessage(context, "账户金额不足");
                }
                return false;
            } else if (systemPrice > depositAmount) {
                if (withMessage) {
                    ToastUtils.showMessage(context, "支付金额超出");
                }
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 201 result from the success screen is passed up with the same code, and this screen
        // closes.
        if (requestCode == 201 && resultCode == 201) {
            setResult(201);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        BroadcastManager.getInstance(context).unregister("WEI_XIN_PAY_RESULT");
    }

    /**
     * Keeps the prepay id as otherOrderNum so that request 43, fired by the "0" broadcast, sends
     * it. The PayReq fields are copied from the server's response.
     */
    private void launchWxPay(WxResponse WxResponse) {
        otherOrderNum = WxResponse.getPrepayId();
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();

        request.appId = WxResponse.getAppid();

        request.partnerId = WxResponse.getPartnerid();
        request.prepayId = WxResponse.getPrepayId();
        request.packageValue = WxResponse.getPackageP();
        request.nonceStr = WxResponse.getNonceStr();
        request.timeStamp = WxResponse.getTimestamp();
        request.sign = WxResponse.getSign();

        msgApi.sendReq(request);
    }

    /**
     * Blue when the amounts balance and grey otherwise; only the look changes, not whether the
     * button can be clicked.
     */
    private void updateNextButton() {
        boolean enable = validateAmount(false);
        if (enable) {
            nextButton.setBackgroundResource(R.drawable.bg_btn_blue_eight);
        } else {
            nextButton.setBackgroundResource(R.drawable.bg_btn_gray_eight);
        }
    }

}
