/*
 * Handles a withdrawal: it loads the current user's balance, lets the user type an amount capped
 * at that balance, and submits the request. Request 39 runs first through the base class. On
 * success it stores the user, records the balance in money and only then attaches the input
 * listeners, so no cap is applied before the balance has loaded. The confirm button sends request
 * 56, which posts the typed amount; on success a "SELF_GUIDE_UPDATE_MY_ACCOUNT_WEALTH" signal is
 * sent and the activity closes.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.User;
import com.albetec.travel.util.MathUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.DecimalKeyListener;
import com.albetec.travel.view.LoadingDialog;

public class PutForwardActivity extends BaseActivity implements View.OnClickListener{
    private TextView text_balance;
    private Button btn_sure;
    private EditText edit_money_number;
    private CheckBox check_select_all;
    /**
     * Available balance from the user record; stays 0 until request 39 succeeds.
     */
    private double money = 0;
    /**
     * Amount parsed from the input; 0 when the field is empty.
     */
    private double putMoney = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_put_forward);
        setTitleText("申请提现");
        initViews();
        onLoadEnd();
    }

    private void onLoadEnd() {
        LoadingDialog.showLoading(context);
        startRequestById(39);
    }

    /**
     * 设置文字输入限制
     */
    private void setupInputListeners() {
        edit_money_number.setFilters(new InputFilter[]{new DecimalKeyListener()});
        edit_money_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    // Empty input gets small text and a grey button; any text switches to large
                    // text and a blue button.
                    if (TextUtils.isEmpty(editable.toString())) {
                        putMoney = 0.0;
                        edit_money_number.setTextSize(15);
                        btn_sure.setBackgroundResource(R.drawable.bg_btn_gray_eight);
                    } else {
                        edit_money_number.setTextSize(41);
                        btn_sure.setBackgroundResource(R.drawable.bg_btn_blue_eight);
                        // Text that Double.parseDouble rejects throws here and is reported by the
                        // catch below, leaving putMoney at its previous value.
                        putMoney = Double.parseDouble(edit_money_number.getText().toString());
                    }
                    // Above the balance, the text is replaced by the balance. That setText fires
                    // this watcher again, and the second pass finds putMoney equal to money, ticks
                    // select-all and updates the remaining amount. Example: with a balance of
                    // 50.0, typing 80 rewrites the field to "50.0".
                    if(putMoney > money) {
                        edit_money_number.setText(money+"");
                        // Puts the cursor at the end so that further typing appends.
                        edit_money_number.setSelection(edit_money_number.getText().toString().length());
                    } else {
                        if(putMoney == money) {
                            check_select_all.setChecked(true);
                        } else {
                            check_select_all.setChecked(false);
                        }
                        // The remaining amount shown is MathUtils.subtract(money, putMoney); e.g.
                        // a balance of 50 with 20 typed shows subtract(50, 20).
                        text_balance.setText(getResources().getString(R.string.account_balance,MathUtils.subtract(money,putMoney) + ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showError(context, e);
                }
            }
        });
        check_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only ticking acts: it fills the field with the full balance, which runs the
                // watcher. Unticking, including the watcher's own setChecked(false), leaves the
                // text alone.
                if(b) {
                    edit_money_number.setText(money+"");
                }
            }
        });
    }

    //初始化View
    private void initViews() {
        text_balance = (TextView) findViewById(R.id.text_balance);
        btn_sure = (Button) findViewById(R.id.btn_sure);
        edit_money_number = (EditText) findViewById(R.id.edit_money_number);
        check_select_all = (CheckBox) findViewById(R.id.check_select_all);
        btn_sure.setOnClickListener(this);
        // The phone input type brings up a numeric keypad.
        edit_money_number.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Override
    public void onClick(View v) {
        // A tap while the amount field is empty sends nothing.
        if(v.getId() == btn_sure.getId() && hasAmountInput()) {
            //申请提现
            LoadingDialog.showLoading(context);
            startRequestById(56);
        }
    }

    @Override
    public Object parseResponse(int id, String key) throws Exception {
        Object result;
        if(id == 56) {
            // The amount is sent as the monney query parameter, taken from the field text as typed
            // rather than from putMoney, and the post has an empty body.
            String url = String.format("api/Withdraw/userWithdraw?monney=%s",edit_money_number.getText().toString());
            result = apiClient.post(url,"",Object.class);
        }else {
            result = super.parseResponse(id, key);
        }
        return result;
    }

    @Override
    public void onSuccess(int id, Object result) {
        try {
            if(id == 39) {
                ResultJson json = (ResultJson)result;
                if(json.getCode() == 200) {
                    //数据加载结束
                    LoadingDialog.dismissLoading(context);
                    // The data is cast to User and replaces the stored current user.
                    User data = (User) json.getData();
                    ZHYApplication.setCurrentUser(data);
                    money = data.getMonney();
                    setupInputListeners();
                    // The initial text uses sys_account_balance; once typing starts, the watcher
                    // switches to account_balance with the remaining amount.
                    text_balance.setText(getString(R.string.sys_account_balance, money+""));
                } else {
                    //数据加载结束
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, json.getMessage());
                }
            }else if(id == 56) {
                ResultJson json = (ResultJson) result;
                if (json.getCode() == 200) {
                    //数据加载结束
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, "申请成功");
                    BroadcastManager.getInstance(context).sendSignal("SELF_GUIDE_UPDATE_MY_ACCOUNT_WEALTH");
                    finish();
                } else {
                    //数据加载结束
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, json.getMessage());
                }
            }
        } catch (Exception e) {
                     // Any cast or lookup failure ends up here; the dialog is dismissed and the
                     // error is shown.
                     e.printStackTrace();
            //数据加载结束
            LoadingDialog.dismissLoading(context);
            ToastUtils.showError(context, e);
                }
    }

    /**
     * True for any non-empty text, including values the watcher could not parse.
     */
    private boolean hasAmountInput() {
        return !TextUtils.isEmpty(edit_money_number.getText().toString());
    }
}
