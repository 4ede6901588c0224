/*
 * Phone-and-password login screen. Pressing login checks the phone first and the password second,
 * and marks only the first failing field with its error line and pink text. When both pass it
 * starts request 5, which posts both values to the mobile login endpoint. A 200 reply hands the
 * returned user to ZHYApplication.connectRongIM with MainActivity as the target. Any other reply
 * closes the loading dialog and shows the server message in a bottom dialog. Text watchers clear a
 * field's error on edit and colour the login button green only while both fields hold text.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.User;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.ConfirmDialog;
import com.albetec.travel.view.LoadingDialog;

import java.net.URLEncoder;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText usernameEdit;
    private EditText passwordEdit;

    private Button loginButton;
    private TextView forgetPasswordText;
    private TextView registerText;

    private TextView phoneErrorText;
    private TextView passwordErrorText;

    /**
     * Set once in onCreate; the watchers reset edited fields to white rather than to a stored
     * normal colour.
     */
    private int errorColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        setTitleText("登陆");
        setLeftTextVisibility(View.GONE);
        // isToolbarVisible also returns false, so both paths keep the toolbar hidden.
        setToolbarVisibility(View.GONE);

        usernameEdit = (EditText) findViewById(R.id.edit_username);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        forgetPasswordText = (TextView) findViewById(R.id.forget_password);
        registerText = (TextView) findViewById(R.id.text_register);

        phoneErrorText = (TextView) findViewById(R.id.tv_error_phone);
        passwordErrorText = (TextView) findViewById(R.id.tv_error_password);
        errorColor = Color.parseColor("#FE8F8F");


        loginButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        registerText.setOnClickListener(this);

        bindTextWatchers();
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    /**
     * Stops at the first failure, so an invalid phone hides any password problem, e.g. a bad phone
     * with an empty password shows only the phone error. Error lines are only made visible here;
     * the watchers hide them.
     */
    private boolean isFormValid() {
        boolean isValidate = false;
        String usernameText = usernameEdit.getText().toString();
        String passwordText = passwordEdit.getText().toString();

        if (TextUtils.isEmpty(usernameText) || !CommonUtils.isPhoneNumber(usernameText)) {
            phoneErrorText.setVisibility(View.VISIBLE);
            usernameEdit.setTextColor(errorColor);
        } else if (TextUtils.isEmpty(passwordText) || !CommonUtils.isValidString(passwordText)) {
            passwordErrorText.setVisibility(View.VISIBLE);
            passwordEdit.setTextColor(errorColor);
        } else {
            isValidate = true;
        }

        return isValidate;
    }

    /**
     * The loading dialog shown here stays up on a successful login; onSuccess dismisses it only on
     * a non-200 reply or an exception.
     */
    private void requestLogin() {
        LoadingDialog.showLoading(context);
        startRequestById(5);
    }

    @Override
    public Object parseResponse(int requestId, String responce) throws Exception {
        Object responceData;
        if (requestId == 5) {
            String postUrl = "api/user/mobileLogin";
            // Phone number and password are sent URL-encoded in the form body of the login request,
            // so the password stays out of the URL.
            String form = "mobile=" + URLEncoder.encode(usernameEdit.getText().toString(), "UTF-8") + "&password=" +  URLEncoder.encode(passwordEdit.getText().toString(), "UTF-8");
            responceData = apiService.requestObjectWithForm(postUrl, form, User.class);
        } else {
            responceData = super.parseResponse(requestId, responce);
        }

        return responceData;
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        if (requestId == 5) {
            try {
                ResultJson resultJson = (ResultJson) result;
                if (resultJson.getCode() == 200) {
                    // This branch neither dismisses loading nor finishes this activity; the user
                    // object and MainActivity go to connectRongIM.
                    ZHYApplication.connectRongIM(this, (User) resultJson.getData(), MainActivity.class);
                    return;
                } else {
                    LoadingDialog.dismissLoading(context);
                    // The server message appears in a bottom dialog with no listener and with the
                    // cancel button hidden.
                    showBottomDialog((ConfirmDialog.OnConfirmListener) null).setContent(resultJson.getMessage()).setCancelVisible(false).show();
                    return;
                }
            } catch (Exception e) {
                LoadingDialog.dismissLoading(context);
                ToastUtils.showError(context, e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Compares against the ids of the views held in fields, so no resource ids are repeated
        // here.
        if (view.getId() == loginButton.getId()) {
            if (isFormValid()) {
                requestLogin();
            }
        } else if (view.getId() == forgetPasswordText.getId()) {
            Intent intent = new Intent(this, ForgetPasswordActivity.class);
            startActivity(intent);
        } else if (view.getId() == registerText.getId()) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        }
    }

    private void bindTextWatchers() {
        usernameEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void afterTextChanged(Editable editable) {
                // The reset runs only while an error is showing, and then the button colour is
                // recomputed from both fields.
                if (phoneErrorText.getVisibility() == View.VISIBLE) {
                    phoneErrorText.setVisibility(View.GONE);
                    usernameEdit.setTextColor(Color.WHITE);
                }

                updateLoginButton();
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            public void afterTextChanged(Editable editable) {
                if (passwordErrorText.getVisibility() == View.VISIBLE) {
                    passwordErrorText.setVisibility(View.GONE);
                    passwordEdit.setTextColor(Color.WHITE);
                }
                updateLoginButton();
            }
        });
    }

    /**
     * Only emptiness decides the colour; format is checked later by isFormValid, and the button
     * stays clickable either way.
     */
    private void updateLoginButton() {
        if (!TextUtils.isEmpty(usernameEdit.getText().toString()) && !TextUtils.isEmpty(passwordEdit.getText().toString())) {
            loginButton.setBackgroundResource(R.drawable.bg_btn_green_eight);
        } else {
            loginButton.setBackgroundResource(R.drawable.bg_btn_gray_eight);
        }
    }
}
