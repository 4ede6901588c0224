/*
 * Resets a forgotten password in two requests. The code button checks the phone, starts a
 * 60-second countdown and sends request 6 with the phone; the submit button checks the input and
 * sends request 7, a form with phone, code and new password, and closes the screen on success.
 * Invalid input shows an inline error label and red text; text watchers hide the label, restore
 * the colour and turn the submit button green or gray as the three fields fill.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.CountDownButton;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.net.URLEncoder;

/**
 * 类说明：忘记密码页面
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText etUsername;
    private EditText etPassword;
    private EditText etCode;
    private Button btnCode;
    private Button btnSubmit;
    private ImageView btnReturn;
    /**
     * Set when a code request is started, not when it succeeds, and never reset, so submit is
     * allowed after any attempt.
     */
    private boolean codeSent;
    private TextView tvErrorPhone;
    private TextView tvErrorCode;
    private int errorColor;
    /**
     * The field's own starting colour, used to undo the red error colour.
     */
    private int normalColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        etUsername = (EditText) findViewById(R.id.edit_username);
        etPassword = (EditText) findViewById(R.id.edit_password);
        etCode = (EditText) findViewById(R.id.edit_code);
        btnCode = (Button) findViewById(R.id.btn_code);
        btnReturn = (ImageView) findViewById(R.id.btn_return);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        tvErrorPhone = (TextView) findViewById(R.id.tv_error_phone);
        tvErrorCode = (TextView) findViewById(R.id.tv_error_code);
        errorColor = getResources().getColor(R.color.color_FD3F3F);
        normalColor = etUsername.getCurrentTextColor();

        btnCode.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        btnReturn.setOnClickListener(this);

        addTextWatchers();
    }

    @Override
    protected boolean isToolbarVisible() {
        // No toolbar; the screen has its own return button.
        return false;
    }

    @Override
    public Object parseResponse(int id, String key) throws Exception {
        Object result = null;
        if (id == 6) {
            // The phone number comes in as the key; the code request is on the Token whitelist.
            result = apiService.request("api/verificationCode/getVerificationCode?mobile=" + URLEncoder.encode(key, "UTF-8"), "", Object.class);
        } else if (id == 7) {
            // Each field is URL-encoded as read at request time, without trimming.
            String form = "mobile=" + URLEncoder.encode(etUsername.getText().toString(), "UTF-8")
                    + "&code=" + URLEncoder.encode(etCode.getText().toString(), "UTF-8")
                    + "&password=" + URLEncoder.encode(etPassword.getText().toString(), "UTF-8");
            result = apiService.requestObjectWithForm("api/user/resetPassword", form, Object.class);
        } else {
            result = super.parseResponse(id, key);
        }
        return result;
    }

    @Override
    public void onSuccess(int id, Object data) {
        try {
            if (id == 6) {
                ResultJson resultJson = (ResultJson) data;
                LoadingDialog.dismissLoading(context);
                if (resultJson.getCode() == 200) {
                    ToastUtils.showMessage(context, "验证码已发送");
                } else {
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } else if (id == 7) {
                ResultJson resultJson = (ResultJson) data;
                LoadingDialog.dismissLoading(context);
                if (resultJson.getCode() == 200) {
                    ToastUtils.showMessage(context, "密码重置成功，请重新登录");
                    // The screen closes only after a successful reset; on an error code the user
                    // can correct and resubmit.
                    finish();
                } else {
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            }
        } catch (Exception e) {
            // Exceptions only close the dialog and are logged; no message is shown.
            LoadingDialog.dismissLoading(context);
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == btnCode.getId()) {
            String phone = etUsername.getText().toString();
            // An empty or invalid number only shows the error; no countdown or request starts.
            if (TextUtils.isEmpty(phone) || !CommonUtils.isPhoneNumber(phone)) {
                tvErrorPhone.setVisibility(View.VISIBLE);
                etUsername.setTextColor(errorColor);
            } else {
                LoadingDialog.showLoading(context);
                // The countdown starts before the server answers, so it runs even if sending
                // fails.
                new CountDownButton(this, btnCode, 60 * 1000L, 1000L).start();
                codeSent = true;
                startRequestByKey(phone, 6);
            }
        } else if (view.getId() == btnSubmit.getId()) {
            // checkInput does the real validation; the button colour alone does not block a
            // submit.
            if (checkInput()) {
                LoadingDialog.showLoading(context);
                startRequestById(7);
            }
        } else if (view.getId() == btnReturn.getId()) {
            finish();
        }
    }

    /**
     * Like the register screen: a code must have been requested, the phone must be valid and the
     * code non-empty; the new password must not be empty either.
     */
    private boolean checkInput() {
        // Checks run in order and only the first failure is reported.
        boolean valid = false;
        if (!codeSent) {
            ToastUtils.showMessage(context, "请先发送验证码");
        } else {
            String phone = etUsername.getText().toString();
            String code = etCode.getText().toString();
            if (TextUtils.isEmpty(phone) || !CommonUtils.isPhoneNumber(phone)) {
                tvErrorPhone.setVisibility(View.VISIBLE);
                etUsername.setTextColor(errorColor);
            } else if (TextUtils.isEmpty(code)) {
                tvErrorCode.setVisibility(View.VISIBLE);
                etCode.setTextColor(errorColor);
            } else if (TextUtils.isEmpty(etPassword.getText().toString())) {
                ToastUtils.showMessage(context, "请输入新密码");
            } else {
                valid = true;
            }
        }
        return valid;
    }

    private void addTextWatchers() {
        addTextWatcher(etUsername, tvErrorPhone);
        addTextWatcher(etCode, tvErrorCode);
        // The password field has no error label, so its watcher only updates the submit button.
        addTextWatcher(etPassword, null);
    }

    /**
     * Editing a field hides its error label (if it has one and it shows) and restores its colour;
     * any edit updates the submit button.
     */
    private void addTextWatcher(final EditText field, final TextView errorLabel) {
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The colour is restored only when the label was shown, so normal typing does
                // nothing more.
                if (errorLabel != null && errorLabel.getVisibility() == View.VISIBLE) {
                    errorLabel.setVisibility(View.GONE);
                    field.setTextColor(normalColor);
                }
                updateSubmitButton();
            }
        });
    }

    private void updateSubmitButton() {
        // Green means all three fields are non-empty; the phone and code are still checked on
        // submit.
        if (!TextUtils.isEmpty(etUsername.getText().toString())
                && !TextUtils.isEmpty(etCode.getText().toString())
                && !TextUtils.isEmpty(etPassword.getText().toString())) {
            btnSubmit.setBackgroundResource(R.drawable.bg_btn_green_eight);
        } else {
            btnSubmit.setBackgroundResource(R.drawable.bg_btn_gray_eight);
        }
    }
}
