/*
 * Final screen after a deposit payment: the finish button and the back key both end it with result
 * 201 so the screens that opened it close in turn.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;

/**
 * 押金支付成功，导游包已创建
 */
public class GuidePackagePaySuccessActivity extends BaseActivity implements View.OnClickListener {

    private Button finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_package_pay_success);
        setTitleText("支付");

        finishButton = (Button) findViewById(R.id.btn_pay_success_finish);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == finishButton.getId()) {
            // Routed through onBackPressed so both exits set the same result.
            onBackPressed();
        }
    }

    /**
     * Result 201 closes the whole build chain: PayDepositActivity, AgreementActivity and
     * BuildTravelPackageActivity each pass it on and finish.
     */
    @Override
    public void onBackPressed() {
        setResult(201);
        finish();
    }
}
