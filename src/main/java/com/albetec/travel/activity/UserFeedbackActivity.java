/*
 * Collects feedback text and sends it to the server once the user has typed something and passes
 * the login check. A text watcher keeps the length counter and the submit button's background in
 * step with the box. On submit, request 125 is started, parseResponse builds the call from the
 * current text, and onSuccess closes the loading dialog. The screen closes only when the server
 * answers with code 200.
 */
package com.albetec.travel.activity;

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
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.net.URLEncoder;

/**
 * 用户反馈
 */

public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText feedbackEdit;
    private TextView lengthText;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        setTitleText("用户反馈");
        initViews();
    }

    private void initViews() {
        feedbackEdit = findViewById(R.id.edit_feedback_content);
        lengthText = findViewById(R.id.tv_content_length);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        feedbackEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The blue background only signals that text is present; the button stays
                    // clickable when empty, and onClick checks again.
                    if (s != null && !TextUtils.isEmpty(s.toString())) {
                        submitButton.setBackgroundResource(R.drawable.bg_btn_blue_eight);
                    } else {
                        submitButton.setBackgroundResource(R.drawable.bg_btn_gray_eight);
                    }
                    // Shows the character count of the current text, including whitespace.
                    lengthText.setText(s.length() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.btn_submit) {
                // Whitespace-only text passes this check, since only a zero-length string counts
                // as empty.
                if (TextUtils.isEmpty(feedbackEdit.getText().toString())) {
                    ToastUtils.showMessage(context, "请输入您的反馈意见！");
                    return;
                }
                //请求数据
                if (GuideHelper.ensureLogin(this)) {
                    LoadingDialog.showLoading(context);
                    startRequestById(125);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public Object parseResponse(int requestId, String responseString) throws Exception {
        if (requestId == 125) {
            // Feedback text goes in the query string URL encoded, and it is read at
            // request time, so edits made after tapping submit are included.
            return ApiClient.request("api/user/userFeedBack?content=" + URLEncoder.encode(feedbackEdit.getText().toString(), "UTF-8"), "", Object.class);
        }
        return super.parseResponse(requestId, responseString);
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        if (requestId == 125) {
            try {
                ResultJson jsonResult = (ResultJson) result;
                // Each branch closes the loading dialog itself. On success the screen closes; on
                // failure it stays open with the text kept, so the user can submit again.
                if (jsonResult.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, "反馈成功");
                    finish();
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, jsonResult.getMessage());
                }
            } catch (Exception e) {
                LoadingDialog.dismissLoading(context);
                e.printStackTrace();
            }
        }
    }
}
