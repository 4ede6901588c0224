/*
 * Shows the guide and traffic text for one scenic spot, with each section collapsible. onCreate
 * reads the M_ID extra and closes at once when it is missing; otherwise it finds the views, binds
 * the checkbox listeners and starts request 51, and onSuccess writes that request's result into
 * the two text views. Each section's header row flips its checkbox, and the checkbox listener
 * shows or hides the matching detail layout, so the checkbox state alone decides which sections
 * are open.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.ScenicGuideResponse;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

/**
 * 类说明：景区指南
 */
public class ScenicSpotGuideActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout llSummaryToggle;
	private CheckBox cbSummaryToggle;
	private LinearLayout llSummaryMore;
	private LinearLayout llTrafficToggle;
	private CheckBox cbTrafficToggle;
	private LinearLayout llTrafficMore;
	private Long scenicId;
	private TextView tvSummary;
	private TextView tvTraffic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scenic_spot_guide);
		scenicId = getIntent().getLongExtra("M_ID", 0L);
		// getLongExtra yields 0 when the extra is missing; the toast is shown before finish closes
		// the screen.
		if (scenicId == null || scenicId == 0) {
			ToastUtils.showMessage(context, "该景区不存在或已被删除");
			finish();
		} else {
			setTitleText("景区指南");
			// initViews runs before bindToggleListeners, so its setChecked(false) calls fire no
			// listener; that is why initViews also hides both detail layouts itself.
			initViews();
			bindToggleListeners();
			onLoadEnd();
		}
	}

	private void onLoadEnd() {
		LoadingDialog.showLoading(context);
		startRequestById(51);
	}

	@Override
	public Object parseResponse(int id, String key) throws Exception {
		if (id == 51) {
			// The key is unused; the id comes from scenicId.
			return apiService.request("api/Scenic/getScenicGuidByScenicId?scenicId=" + scenicId, "", ScenicGuideResponse.class);
		} else {
			return super.parseResponse(id, key);
		}
	}

	@Override
	public void onSuccess(int id, Object data) {
		if (id == 51) {
			try {
				ResultJson resultJson = (ResultJson) data;
				if (resultJson.getCode() == 200) {
					LoadingDialog.dismissLoading(context);
					ScenicGuideResponse scenicGuideResponse = (ScenicGuideResponse) resultJson.getData();
					// Empty text and the literal string "null" both show as blank, so a missing
					// value never prints as the word null.
					tvSummary.setText(
						TextUtils.isEmpty(scenicGuideResponse.getScenicGuide()) ||
						"null".equals(scenicGuideResponse.getScenicGuide()) ?
							"" : scenicGuideResponse.getScenicGuide());
					tvTraffic.setText(
						TextUtils.isEmpty(scenicGuideResponse.getScenicTraffic()) ||
						"null".equals(scenicGuideResponse.getScenicTraffic()) ?
							"" : scenicGuideResponse.getScenicTraffic());
				} else {
					LoadingDialog.dismissLoading(context);
					ToastUtils.showMessage(context, resultJson.getMessage());
				}
			} catch (Exception e) {
				// A failed cast or null data lands here; the dialog is dismissed and the error
				// shown.
				e.printStackTrace();
				LoadingDialog.dismissLoading(context);
				ToastUtils.showError(context, e);
			}
		}
	}

	private void bindToggleListeners() {
		cbSummaryToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means expanded.
				if (isChecked) {
					llSummaryMore.setVisibility(View.VISIBLE);
				} else {
					llSummaryMore.setVisibility(View.GONE);
				}
			}
		});
		cbTrafficToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					llTrafficMore.setVisibility(View.VISIBLE);
				} else {
					llTrafficMore.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initViews() {
		llSummaryToggle = (LinearLayout) findViewById(R.id.ll_scenic_summary_open_close);
		cbSummaryToggle = (CheckBox) findViewById(R.id.cb_scenic_summary_open_close);
		llSummaryMore = (LinearLayout) findViewById(R.id.ll_scenic_summary_more);
		llTrafficToggle = (LinearLayout) findViewById(R.id.ll_traffic_open_close);
		cbTrafficToggle = (CheckBox) findViewById(R.id.cb_traffic_open_close);
		llTrafficMore = (LinearLayout) findViewById(R.id.ll_traffic_more);
		tvSummary = (TextView) findViewById(R.id.tv_scenic_summary);
		tvTraffic = (TextView) findViewById(R.id.tv_traffic);

		llSummaryToggle.setOnClickListener(this);
		llTrafficToggle.setOnClickListener(this);
		
		cbSummaryToggle.setChecked(false);
		cbTrafficToggle.setChecked(false);
		llSummaryMore.setVisibility(View.GONE);
		llTrafficMore.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		try {
			if (v.getId() == R.id.ll_scenic_summary_open_close) {
				// Flipping the checkbox fires its listener, which updates the layout, so a tap on
				// the row and a tap on the box itself behave the same.
				cbSummaryToggle.setChecked(!cbSummaryToggle.isChecked());
			} else if (v.getId() == R.id.ll_traffic_open_close) {
				cbTrafficToggle.setChecked(!cbTrafficToggle.isChecked());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
