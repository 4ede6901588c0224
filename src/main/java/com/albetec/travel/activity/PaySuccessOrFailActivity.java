/*
 * Shows the outcome of a payment, chosen by the boolean "success" extra, and offers the order list
 * or a way back. bindViews must run before onLoadEnd, because onLoadEnd sets the image, text and
 * colour on the views it finds.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;

/**
 * 支付结果
 */

public class PaySuccessOrFailActivity extends BaseActivity implements View.OnClickListener {


    private ImageView statusImage;
    private TextView statusText;
    private Button orderButton;
    private Button homeButton;

    private boolean paySuccess;
    private String guidePackageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success_or_fail);

        // A missing extra counts as a failed payment.
        paySuccess = getIntent().getBooleanExtra("success", false);
        guidePackageName = getIntent().getStringExtra("guidePackageName");

        setTitleText("支付");
        bindViews();
        onLoadEnd();

    }

    private void onLoadEnd() {

        if (paySuccess) {
            statusImage.setImageResource(R.mipmap.bg_paysuccessful);
            statusText.setText("支付成功");
            statusText.setTextColor(getResources().getColor(R.color.color_signin));
        } else {
            statusImage.setImageResource(R.mipmap.bg_payfail);
            statusText.setText("支付失败");
            statusText.setTextColor(getResources().getColor(R.color.text_color_gray_black));
        }

    }

    private void bindViews() {
        statusImage = (ImageView) findViewById(R.id.bg_img_success_fail);
        statusText = (TextView) findViewById(R.id.tv_success_fail);
        orderButton = (Button) findViewById(R.id.btn_see_the_order);
        homeButton = (Button) findViewById(R.id.btn_return_home);
        orderButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
    }

    /**
     * Opening the order list also finishes this screen, so Back does not return here; the home
     * button only finishes it.
     */
    @Override
    public void onClick(View v) {


        try {
            if (v.getId() == R.id.btn_see_the_order) {
                startActivity(new Intent(context, MyOrderActivity.class));
                finish();
            } else if (v.getId() == R.id.btn_return_home) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
