/*
 * Parses an amount, shows the sheet, then fetches the balances on a background thread and posts
 * the result back through a Handler to touch the views. Once the balances arrive, updateSplit
 * recomputes systemMoney and goldBeanPrice, and again on each checkbox change. The pay and
 * recharge buttons dismiss and pass the last computed pair to the listener. amount, wallet,
 * systemMoney and goldBeanPrice are the state these steps share; showWithAmount rather than plain
 * show is what sets amount and starts the load.
 */
package com.albetec.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.MyCountResponse;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.MathUtils;
import com.albetec.travel.util.ToastUtils;

/**
 * Wallet payment sheet: shows the amount, the user's small change and gold beans as the server
 * reports them, and how the amount would be split between the two (small change first when
 * ticked, the rest in gold beans). Pay and recharge only hand that split to the listener; the
 * server checks and performs the payment.
 */
public class PayDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Context context;
    private PayCloseListener listener;
    /**
     * Created with the object, so it posts to the Looper of the thread that constructed the
     * dialog; the network thread uses it to get back there before touching views.
     */
    private Handler handler = new Handler();
    private TextView amountText;
    private CheckBox systemMoneyCheckBox;
    private TextView goldBeanText;
    private TextView goldBeanPayText;
    private TextView hintText;
    private Button payButton;
    private double amount;
    private MyCountResponse wallet;
    /**
     * systemMoney and goldBeanPrice stay 0 until updateSplit has run with a loaded wallet; the
     * recharge button is enabled from the start and passes whatever they hold.
     */
    private double systemMoney;
    private double goldBeanPrice;

    public PayDialog(Context context, PayCloseListener listener) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.ll_pay_dialog).setBackgroundResource(R.drawable.bg_tankuang_eight);
        amountText = findViewById(R.id.tv_pay_amount);
        systemMoneyCheckBox = findViewById(R.id.cb_pay_system_money);
        goldBeanText = findViewById(R.id.tv_pay_gold_bean);
        goldBeanPayText = findViewById(R.id.tv_pay_gold_bean_need);
        hintText = findViewById(R.id.tv_pay_hint);
        payButton = findViewById(R.id.btn_pay_sure);
        findViewById(R.id.btn_pay_cancel).setOnClickListener(this);
        findViewById(R.id.btn_pay_recharge).setOnClickListener(this);
        payButton.setOnClickListener(this);
        systemMoneyCheckBox.setOnCheckedChangeListener(this);
        // Nothing can be paid until the balances have arrived.
        payButton.setEnabled(false);
    }

    /**
     * Shows the dialog for the given amount (a plain number such as "12.50") and loads the
     * balances.
     */
    public void showWithAmount(String amountValue) {
        try {
            // A null argument or text that is not a number throws here, is caught, shows a toast
            // and returns before the dialog is shown.
            amount = MathUtils.round(Double.parseDouble(amountValue.trim()), 2);
        } catch (Exception e) {
            ToastUtils.showMessage(context, "支付金额有误");
            return;
        }
        // show comes first because Dialog.show runs onCreate on the first call, and only then is
        // amountText looked up; setting the text earlier would hit a null field.
        show();
        amountText.setText(context.getString(R.string.money_unit, GuideHelper.formatPrice(amount)));
        loadWallet();
    }

    private void loadWallet() {
        // Every outcome of the request dismisses this loading dialog in the runnable posted back
        // through the handler.
        LoadingDialog.showLoading(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResultJson result = ApiClient.getInstance(context).requestObjectWithParam("api/user/getMyCountMonneyDetails", "", MyCountResponse.class);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissLoading(context);
                            // Both a 200 code and non-null data are needed; otherwise the server's
                            // message is shown and the sheet closes, since no split can be
                            // computed without balances.
                            if (result.getCode() == 200 && result.getData() != null) {
                                wallet = (MyCountResponse) result.getData();
                                updateSplit();
                                payButton.setEnabled(true);
                            } else {
                                ToastUtils.showMessage(context, result.getMessage());
                                // isShowing guards the case where the user closed the sheet while
                                // the request was running.
                                if (isShowing()) {
                                    dismiss();
                                }
                            }
                        }
                    });
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Any exception from the request ends the same way as a failed response:
                    // loading hidden, error shown, sheet closed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissLoading(context);
                            ToastUtils.showError(context, e);
                            if (isShowing()) {
                                dismiss();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void updateSplit() {
        if (wallet == null) {
            return;
        }
        // A missing balance counts as 0; both balances are rounded to two decimals before use.
        double systemBalance = wallet.getSystemMonney() == null ? 0 : MathUtils.round(wallet.getSystemMonney(), 2);
        double goldBeanBalance = wallet.getGoldBeanNum() == null ? 0 : MathUtils.round(wallet.getGoldBeanNum(), 2);
        systemMoneyCheckBox.setText("使用系统账户（余额" + GuideHelper.formatPrice(systemBalance) + "元）");
        goldBeanText.setText("零钱余额：" + GuideHelper.formatPrice(goldBeanBalance));
        // Worked example: amount 30 with a system balance of 12.5 ticked gives systemMoney 12.5
        // and goldBeanPrice 17.5; a balance of 40 gives 30 and 0; unticked gives 0 and 30. max(0,
        // …) turns a negative balance into 0.
        if (systemMoneyCheckBox.isChecked()) {
            systemMoney = Math.max(0, Math.min(systemBalance, amount));
        } else {
            systemMoney = 0;
        }
        goldBeanPrice = MathUtils.round(MathUtils.subtract(amount, systemMoney), 2);
        goldBeanPayText.setText("需支付零钱：" + GuideHelper.formatPrice(goldBeanPrice));
        // The hint appears when the gold-bean part exceeds the gold-bean balance, e.g. 17.5
        // against 10; the pay button stays enabled either way.
        hintText.setVisibility(goldBeanPrice > goldBeanBalance ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Before the wallet has loaded, updateSplit returns at once, so ticking early changes
        // nothing until the balances arrive.
        updateSplit();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_pay_cancel) {
            dismiss();
        } else if (view.getId() == R.id.btn_pay_recharge) {
            dismiss();
            if (listener != null) {
                listener.onRecharge(this, systemMoney, goldBeanPrice);
            }
        } else if (view.getId() == R.id.btn_pay_sure) {
            dismiss();
            if (listener != null) {
                listener.onPay(this, systemMoney, goldBeanPrice);
            }
        }
    }

    @Override
    public void show() {
        super.show();
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    public interface PayCloseListener {
        /**
         * systemMoney is what comes from the system account and goldBeanPrice the rest, both
         * rounded to two decimals and together equal to the amount.
         */
        void onPay(Dialog dialog, double systemMoney, double goldBeanPrice);

        void onRecharge(Dialog dialog, double systemMoney, double goldBeanPrice);
    }
}
