/*
 * Last step of real-name verification: it asks the server for the verification status with request
 * 135 and shows it as text. Leaving by the finish button or the back key sets result 201 so the
 * earlier steps close too.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

/**
 * 实名认证的第四步：资料已在第三步提交，这里显示认证状态
 */
public class IdentityAuthenticationFourActivity extends BaseActivity implements View.OnClickListener {
    private TextView statusText;
    private Button finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_authentication_four);
        setTitleText("实名认证（4/4）");
        statusText = (TextView) findViewById(R.id.tv_status);
        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);
        LoadingDialog.showLoading(context);
        // The status is fetched each time the screen is created, so reopening it shows the current
        // state.
        startRequestById(135);
    }

    @Override
    public Object parseResponse(int requestKey, String content) throws Exception {
        if (requestKey == 135) {
            // Integer.class makes the data a boxed status code that may be null, which the checks
            // in onSuccess allow for.
            return apiService.requestObjectWithParam("api/RealNameCheck/checkRealNameStatus", "", Integer.class);
        }
        return super.parseResponse(requestKey, content);
    }

    @Override
    public void onSuccess(int requestKey, Object data) {
        if (requestKey == 135) {
            LoadingDialog.dismissLoading(context);
            try {
                ResultJson json = (ResultJson) data;
                if (json.getCode() == 200) {
                    // 1 means the documents are being checked and 2 means verified; the text set in
                    // the layout (submitted) stays for any other value.
                    Integer status = (Integer) json.getData();
                    if (status != null && status == 1) {
                        statusText.setText("已提交认证资料，正在认证中...");
                    } else if (status != null && status == 2) {
                        statusText.setText("已完成认证");
                    }
                } else {
                    ToastUtils.showMessage(context, json.getMessage());
                }
            } catch (Exception e) {
                // A failed cast is only logged; the status text keeps its layout value.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == finishButton.getId()) {
            // Routed through onBackPressed so the button sets the same 201 result.
            onBackPressed();
        }
    }

    /**
     * The data is already submitted, so leaving this screen in any way closes the earlier steps
     * through the 201 chain.
     */
    @Override
    public void onBackPressed() {
        setResult(201);
        super.onBackPressed();
    }
}
