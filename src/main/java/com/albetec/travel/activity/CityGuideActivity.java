/*
 * Shows a city's guide text, passed in the CityGuide intent extra, in one text view; onCreate
 * reads the extra before onLoadEnd sets it, so that order must stay.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;

public class CityGuideActivity extends BaseActivity {

    private TextView cityGuideText;
    private String cityGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_guide);

        cityGuide = getIntent().getStringExtra("CityGuide");
        setTitleText("");
        onLoadEnd();
    }

    private void onLoadEnd(){
        cityGuideText = (TextView) findViewById(R.id.tv_city_guide);
        cityGuideText.setText(cityGuide);
    }
}
