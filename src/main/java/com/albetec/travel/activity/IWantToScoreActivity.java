/*
 * Lets the user rate one item with a star bar and optional text, then posts it to the grade
 * endpoint. The item's kind and id arrive as SCORE_TYPE and M_ID; if either is missing the screen
 * closes at once. onClick builds a Grade from the rating and trimmed text and sends its JSON as
 * request 138, and parseResponse puts the kind and id in the URL query while the JSON goes as the
 * body.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.Grade;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

/**
 * 我要评分：SCORE_TYPE 1 城市、2 景区、3 导游包、4 圈子，M_ID 为被评分对象的id
 */
public class IWantToScoreActivity extends BaseActivity implements View.OnClickListener {

    private int scoreType;
    private long relationId;

    private RatingBar scoreBar;
    private EditText contentEdit;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_i_want_to_score);
        setTitleText("我要评分");

        scoreType = getIntent().getIntExtra("SCORE_TYPE", 0);
        relationId = getIntent().getLongExtra("M_ID", 0l);
        // 0 is the default for a missing extra, so this catches a caller that left out either
        // value; returning early skips the view setup.
        if (scoreType == 0 || relationId == 0l) {
            ToastUtils.showMessage(context, "参数错误");
            finish();
            return;
        }

        scoreBar = (RatingBar) findViewById(R.id.rb_score);
        contentEdit = (EditText) findViewById(R.id.edit_score_content);
        submitButton = (Button) findViewById(R.id.btn_submit_score);
        addInputFilter(contentEdit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == submitButton.getId()) {
            // The rating is truncated to an int, so a fractional rating such as 3.5 sends 3; 0
            // means no star was picked and is refused.
            int score = (int) scoreBar.getRating();
            if (score <= 0) {
                ToastUtils.showMessage(context, "请选择评分");
                return;
            }
            try {
                Grade grade = new Grade();
                grade.setScore(score);
                // Empty content is allowed; only the score is required.
                grade.setContent(contentEdit.getText().toString().trim());
                LoadingDialog.showLoading(context);
                startRequestByKey(JsonUtils.toJson(grade), 138);
            } catch (Exception e) {
                LoadingDialog.dismissLoading(context);
                ToastUtils.showError(context, e);
            }
        }
    }

    @Override
    public Object parseResponse(int id, String data) throws Exception {
        if (id == 138) {
            // Object.class as result type means only the response code and message are used.
            return apiService.requestObjectWithParam("api/Grade/userGrade?relationId=" + relationId + "&type=" + scoreType, data, Object.class);
        }
        return super.parseResponse(id, data);
    }

    @Override
    public void onSuccess(int id, Object data) {
        if (id == 138) {
            LoadingDialog.dismissLoading(context);
            try {
                ResultJson resultJson = (ResultJson) data;
                if (resultJson.getCode() == 200) {
                    ToastUtils.showMessage(context, "评分成功");
                    // The callers reload the scored item when request 223 returns.
                    setResult(223);
                    finish();
                } else {
                    // The screen stays open on a server refusal so the user can try again.
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } catch (Exception e) {
                ToastUtils.showError(context, e);
            }
        }
    }
}
