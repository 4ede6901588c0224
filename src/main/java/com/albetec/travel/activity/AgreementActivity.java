/*
 * Second step of making a guide package: shows the agreement and forwards the scenic id, file id
 * and package name from the first step to the payment step. onCreate reads the extras, disables
 * the agree button and starts request 137; parseResponse fetches the agreement, and onSuccess
 * shows it and only then enables the button. The agree button opens PayDepositActivity with
 * request code 201.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.util.Map;

/**
 * 导游包制作协议(2/3)
 */
public class AgreementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * A missing SCENIC_ID or APP_FILE_ID extra reads as 0; these values are only passed on.
     */
    private long scenicId;
    private long appFileId;
    private String packageName;

    private TextView agreementTitleText;
    private TextView agreementContentText;
    private Button agreeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        setTitleText("制作协议(2/3)");

        scenicId = getIntent().getLongExtra("SCENIC_ID", 0l);
        appFileId = getIntent().getLongExtra("APP_FILE_ID", 0l);
        packageName = getIntent().getStringExtra("NAME");

        agreementTitleText = (TextView) findViewById(R.id.tv_agreement_title);
        agreementContentText = (TextView) findViewById(R.id.tv_agreement_content);
        agreeButton = (Button) findViewById(R.id.btn_agreement_agree);
        agreeButton.setOnClickListener(this);
        // The button is enabled once the agreement has been shown.
        agreeButton.setEnabled(false);

        // The dialog is closed in onSuccess for request 137.
        LoadingDialog.showLoading(context);
        startRequestById(137);
    }

    @Override
    public Object parseResponse(int id, String data) throws Exception {
        if (id == 137) {
            // The article (title, content) has no model class of its own, so it is read as a map;
            // plain text is shown as it is.
            return apiService.requestObjectWithParam("api/article/getAgreement", "", Object.class);
        }
        return super.parseResponse(id, data);
    }

    @Override
    public void onSuccess(int id, Object data) {
        if (id == 137) {
            LoadingDialog.dismissLoading(context);
            try {
                ResultJson resultJson = (ResultJson) data;
                if (resultJson.getCode() == 200 && resultJson.getData() != null) {
                    // A map shows its title and content fields; any other data is shown whole as
                    // the content.
                    if (resultJson.getData() instanceof Map) {
                        Map agreement = (Map) resultJson.getData();
                        Object title = agreement.get("title");
                        Object content = agreement.get("content");
                        // A missing title or content shows as empty text, not as "null".
                        agreementTitleText.setText(title == null ? "" : title.toString());
                        agreementContentText.setText(content == null ? "" : content.toString());
                    } else {
                        agreementContentText.setText(resultJson.getData().toString());
                    }
                    agreeButton.setEnabled(true);
                    // The blue background is set only here, together with enabling.
                    agreeButton.setBackgroundResource(R.drawable.bg_btn_blue_eight);
                } else {
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } catch (Exception e) {
                // The loading dialog is already dismissed before this try block.
                ToastUtils.showError(context, e);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == agreeButton.getId()) {
            // PayDepositActivity answers 201 once the package is created; BaseActivity passes that
            // result on and closes this screen.
            Intent intent = new Intent(context, PayDepositActivity.class);
            // The three values from step one are passed on unchanged.
            intent.putExtra("SCENIC_ID", scenicId);
            intent.putExtra("APP_FILE_ID", appFileId);
            intent.putExtra("NAME", packageName);
            startActivityForResult(intent, 201);
        }
    }
}
