/*
 * Lets the user search scenic spots by city and name with request 66 and tick any number of
 * results. The ticked spots are submitted as achievements of the kind given by the M_TYPE extra (1
 * want to go, 2 visited). The selection flag lives on each result object, so starting a new search
 * drops earlier picks. A successful submit sets result 216 and finishes, which is the code the
 * achievement list screen waits for before reloading.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.albetec.travel.R;
import com.albetec.travel.adapter.NormalAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.ScenicAndCityResponse;
import com.albetec.travel.model.TravelAchievementsParam;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加成就
 */
public class AddAchievementTravelActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView resultList;
    private Button searchButton;
    private EditText cityEdit;
    private EditText scenicEdit;
    private NormalAdapter resultAdapter;
    /**
     * Read from M_TYPE with a default of 0; 0 means the extra was missing.
     */
    private int achievementType;// 1想去 2去过
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_achievement_travel);
        this.achievementType = this.getIntent().getIntExtra("M_TYPE", 0);
        // Without a valid type the screen toasts and finishes, so no views are set up or wired.
        if (this.achievementType == 0) {
            ToastUtils.showMessage(context, "未知的成就");
            this.finish();
        } else {
            setTitleText("添加成就");
            this.initViews();
            onLoadEnd();
        }
    }

    /**
     * 初始化搜索结果列表
     */
    private void onLoadEnd() {
        this.resultList.setLayoutManager(new LinearLayoutManager(this));
        this.resultAdapter = new NormalAdapter(context, 16, R.layout.item_add_achievement_search);
        View notDataView = FormatUtils.createEmptyView(context);
        // Kept so the empty view's text can track search state: blank at start, loading during a
        // search, "no results" after success, and a failure text on error.
        this.emptyText = (TextView) notDataView.findViewById(R.id.tv_no_data);
        this.emptyText.setText("");
        this.resultAdapter.setEmptyView(notDataView);
        this.resultList.setAdapter(this.resultAdapter);

        // Tapping a row flips that result's own selected flag and redraws only that row.
        this.resultList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    ScenicAndCityResponse info = (ScenicAndCityResponse) resultAdapter.getItem(position);
                    info.setSelected(!info.isSelected());
                    resultAdapter.notifyItemChanged(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((SimpleItemAnimator) this.resultList.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void initViews() {
        this.rightText.setText("添加");
        this.rightText.setVisibility(View.VISIBLE);
        this.rightText.setOnClickListener(this);

        this.resultList = (RecyclerView) this.findViewById(R.id.recycler_view);
        this.searchButton = (Button) this.findViewById(R.id.btn_search);
        this.cityEdit = (EditText) this.findViewById(R.id.edit_city);
        this.scenicEdit = (EditText) this.findViewById(R.id.edit_scenic);
        this.searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            //添加
            if (v.getId() == this.rightText.getId()) {
                // Every item in the adapter's data is cast to ScenicAndCityResponse, and only
                // those with the flag set contribute their scenic id.
                List<Object> selectedScenicList = resultAdapter.getData();
                List<Long> selectedIds = new ArrayList<Long>();

                // 只遍历数据项，空视图不计入
                for (int i = 0; i < selectedScenicList.size(); i++) {
                    ScenicAndCityResponse info = (ScenicAndCityResponse) selectedScenicList.get(i);
                    if (info.isSelected()) {
                        selectedIds.add(info.getScenicId());
                    }
                }

                int requestCode = 0;
                String operationName = "";
                // Type 1 maps to request 112; any other value, which in practice is 2, maps to
                // request 111.
                if (achievementType == 1) {//添加为 我想去的
                    requestCode = 112;
                    operationName = "想去";
                } else {//添加为 去过的
                    requestCode = 111;
                    operationName = "去过";
                }
                // selectedIds is never null, so the check only ensures at least one spot was
                // ticked; with none, a toast is shown and no request is sent.
                if (selectedIds != null && selectedIds.size() > 0) {
                    LoadingDialog.showLoading(context);
                    // The type is derived back from the request code, so for example
                    // achievementType 2 gives code 111 and then type 2.
                    int type = (requestCode == 111 ? 2 : 1);
                    TravelAchievementsParam param = new TravelAchievementsParam();
                    param.setType(type);
                    param.setScenicIds(selectedIds);
                    // The JSON form of the parameter object is passed as the request key for 111
                    // or 112.
                    startRequestByKey(JsonUtils.toJson(param), requestCode);
                } else {
                    ToastUtils.showMessage(context, "至少选择一个您" + operationName + "的景区");
                }
            }
            //搜索
            else if (v.getId() == R.id.btn_search) {
                // Clears the old results and their selections before searching, so the empty view
                // shows the loading text meanwhile.
                LoadingDialog.showLoading(context);
                this.emptyText.setText("正在加载...");
                this.resultAdapter.setNewData(new ArrayList<Object>());
                startRequestById(66);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object parseResponse(int requestId, String response) throws Exception {
        if (requestId == 66) {//搜索景区
            // Both fields go into the query string URL encoded; empty fields send empty
            // parameters.
            return ApiClient.request("api/Scenic/getScenicForAchievement" +
                            "?cityName=" + URLEncoder.encode(this.cityEdit.getText().toString(), "UTF-8") +
                            "&scenicName=" + URLEncoder.encode(this.scenicEdit.getText().toString(), "UTF-8"),
                    "", ScenicAndCityResponse.class);
        }
        // Only request 66 is built here; the submit requests 111 and 112 fall through to the base
        // parser.
        return super.parseResponse(requestId, response);
    }

    @Override
    public void onSuccess(int requestId, Object response) {
        try {
            if (requestId == 66) {//搜索景区
                ResultListJson result = (ResultListJson) response;
                if (result.getCode() == 200) {
                    // The text is set before the data so an empty result list shows "no results"
                    // instead of the loading text.
                    this.emptyText.setText("暂无搜索结果");
                    this.resultAdapter.setNewData(result.getData());
                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    this.emptyText.setText("数据加载失败");
                    ToastUtils.showMessage(context, result.getMessage());

                }

            } else if (requestId == 112 || requestId == 111) {
                ResultJson result = (ResultJson) response;
                if (result.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    // Result 216 tells the achievement list screen to reload; any failure keeps
                    // this screen open with a toast.
                    this.setResult(216);
                    this.finish();
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            }
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
            ToastUtils.showError(context, e);
            e.printStackTrace();
        }
    }
}
