/*
 * Fetches the common questions once on creation and shows each one as a row with a title and an
 * answer that can be opened and closed, inside the base layout. onCreate shows the loading dialog
 * and starts request 60. parseResponse turns that id into a list post to the common-question
 * endpoint, with Problem as the element type. onSuccess passes a code-200 result to showProblems.
 * The loading dialog stays up until one of three exits closes it: a non-200 code, an exception in
 * onSuccess, or the end of showProblems, whether or not rendering succeeded.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.Problem;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.util.List;

/**
 * 使用说明
 */
public class DirectionForUseActivity extends BaseActivity {

    /**
     * Container from R.id.ll_base_view that receives one inflated row per question; rows are only
     * added here, never removed.
     */
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direction_for_use);
        setTitleText("使用说明");
        contentLayout = (LinearLayout) findViewById(R.id.ll_base_view);
        LoadingDialog.showLoading(context);
        // Must follow showLoading, because every completion path for request 60 dismisses the
        // dialog.
        startRequestById(60);
    }

    @Override
    public Object parseResponse(int requestId, String data) throws Exception {
        if (requestId == 60)
            return apiClient.postForList("api/CommonQuestion/getCommonQuestions", "", Problem.class);
        return super.parseResponse(requestId, data);
    }

    @Override
    public void onSuccess(int requestId, Object object) {
        if (requestId == 60) {
            try {
                ResultListJson listJson = (ResultListJson) object;
                // Any code other than 200 shows the server message instead of rendering rows.
                if (listJson.getCode() == 200) {
                    showProblems(listJson.getData());
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, listJson.getMessage());
                }
            } catch (Exception error) {
                LoadingDialog.dismissLoading(context);
                ToastUtils.showError(context, error);
            }
        }
    }

    /**
     * 展示常见问题
     *
     * @param dataList 问题列表
     */
    private void showProblems(List<Problem> dataList) {
        try {
            // A null or empty list adds no rows but still reaches the dismiss call below.
            if (dataList != null && dataList.size() != 0) {
                for (int index = 0; index < dataList.size(); index++) {
                    final Problem problem = dataList.get(index);
                    // Inflated with a null parent, then attached by the addView call at the end of
                    // the loop body.
                    View rootView = LayoutInflater.from(context).inflate(R.layout.item_direction_for_use, null);
                    LinearLayout titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title);
                    View hiddenView = rootView.findViewById(R.id.view_first_hidden);
                    // Only the first row hides this view; for three questions, rows 0, 1 and 2 get
                    // GONE, VISIBLE and VISIBLE.
                    if (index == 0) {
                        hiddenView.setVisibility(View.GONE);
                    } else {
                        hiddenView.setVisibility(View.VISIBLE);
                    }
                    TextView titleView = (TextView) rootView.findViewById(R.id.tv_title);
                    final CheckBox checkBox = (CheckBox) rootView.findViewById(R.id.cb_open_close);
                    final LinearLayout contentView = (LinearLayout) rootView.findViewById(R.id.ll_content);
                    final TextView contentText = (TextView) rootView.findViewById(R.id.tv_content);
                    titleView.setText(problem.getTitle());
                    contentText.setText(problem.getContent());
                    // The answer block follows the check box: checked shows it, unchecked hides
                    // it.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                            if (isChecked) {
                                contentView.setVisibility(View.VISIBLE);
                            } else {
                                contentView.setVisibility(View.GONE);
                            }
                        }
                    });
                    titleLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Flipping the check box fires the listener above, so tapping the
                            // title row opens or closes the answer just as the box does.
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    });
                    contentLayout.addView(rootView);
                }
            }
            LoadingDialog.dismissLoading(context);
        } catch (Exception error) {
            LoadingDialog.dismissLoading(context);
            error.printStackTrace();
        }
    }
}
