/*
 * Runs a paged keyword search across four categories (city, scenic area, travel package,
 * attraction) and lists the hits in a RecyclerView. The id of the selected tab view is kept in
 * searchType, and the response parser, the item click handler and the detail launch all branch on
 * it. Typing, pull-to-refresh, tapping the search bar and switching tabs all reload from page 1
 * through loadData, while scrolling to the end asks for the next page. Each load goes out as
 * request 9, and its result comes back in onSuccess, which hands the items to showResult.
 * showResult either replaces the list or appends to it, depending on the isRefresh flag set by the
 * last loadData call.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.R;
import com.albetec.travel.adapter.TravelSearchAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.AttractionExtend;
import com.albetec.travel.model.Attractions;
import com.albetec.travel.model.City;
import com.albetec.travel.model.GuidePackage;
import com.albetec.travel.model.ScenicResponce;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.StatusBarUtil;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 度假搜索
 */

public class TravelSearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab view ids; index i here matches index i in tabViews, and index 0 (city) is the tab
     * selected on start.
     */
    private int[] tabIds = new int[]{R.id.tv_city, R.id.tv_scenic, R.id.tv_travel_package, R.id.tv_scenic_spot};
    private TextView[] tabViews = new TextView[4];
    private SwipeRefreshLayout swipeLayout;
    private LinearLayout leftButtonLayout, searchLayout;
    /**
     * Holds the view id of the selected tab, not an index. It starts at 0, so the first selectTab
     * call always counts as a change.
     */
    private int searchType;
    private EditText searchEdit;
    /**
     * One-based page counter: reset to 1 on refresh and raised by one for each load-more request.
     */
    private int pageNum = 1;
    /**
     * Used both as the page size sent to the server and as the end-of-list test: a page with fewer
     * than 15 items means there is nothing more to load.
     */
    private int pageSize = 15;
    /**
     * Written by loadData and read by onSuccess and showResult to choose between replacing and
     * appending; it holds the mode of the most recent loadData call.
     */
    private boolean isRefresh;
    private RecyclerView recyclerView;
    private TextView noDataView;
    private TravelSearchAdapter adapter;
    private LinearLayout customLayout;

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_search);
        customLayout = super.findViewById(R.id.custom_layout);
        // On API 19 and up the custom header is pushed down by the status bar height so its
        // content starts below the status bar; on older versions it gets no top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            customLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        } else {
            customLayout.setPadding(0, 0, 0, 0);
        }
        //初始化数据
        initRecyclerView();
        // initViews ends by selecting the first tab, which clears the list and starts a load, so
        // the adapter and noDataView from initRecyclerView must already exist. searchEdit and
        // swipeLayout are looked up before that first selection.
        initViews();
        initSearchListener();
    }

    private void initSearchListener() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit restarts the search from page 1 with the current text, so typing a
                // word sends one request per keystroke.
                loadData(searchType, true);
            }
        });
    }

    /**
     * 初始化
     */
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        // Starts with no data; the first page arrives through showResult.
        adapter = new TravelSearchAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        //设置空视图
        View view = FormatUtils.createEmptyView(this);
        noDataView = view.findViewById(R.id.tv_no_data);
        adapter.setEmptyView(view);
        //列表点击事件
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                try {
                    // The detail link opens the detail screen for the row's type and passes its id
                    // as "M_ID". Only the attraction screen also gets "isSearch".
                    if (view.getId() == R.id.text_scenic_details) {
                        //查看城市详情/景点详情
                        Intent intent;
                        if (searchType==R.id.tv_city) {
                            City city = (City) adapter.getItem(i);
                            intent = new Intent(context, CityDetailsActivity.class);
                            intent.putExtra("M_ID", city.getCityId());
                        } else if (searchType==R.id.tv_scenic) {
                            //进入景区详情
                            ScenicResponce scenicResponse = (ScenicResponce) adapter.getItem(i);
                            intent = new Intent(context, ScenicSpotActivity.class);
                            intent.putExtra("M_ID", scenicResponse.getScenicId());
                        } else if (searchType==R.id.tv_travel_package) {
                            GuidePackage guidePackage = (GuidePackage) adapter.getItem(i);
                            intent = new Intent(context, TravelPackageDetailsActivity.class);
                            intent.putExtra("M_ID", guidePackage.getGuidePackageId());
                        } else {
                            Attractions attractions = (Attractions) adapter.getItem(i);
                            intent = new Intent(context, ViewSpotDetailsActivity.class);
                            intent.putExtra("M_ID", attractions.getAttractionsId());
                            intent.putExtra("isSearch", true);
                        }
                        startActivity(intent);
                    } else if (view.getId() == R.id.text_map_details) {
                        //查看地图详情
                        Intent intent = new Intent();
                        if (searchType==R.id.tv_city){
                            City city = (City) adapter.getItem(i);
                            // Coordinates are turned into text and then parsed. A null value
                            // becomes the text "null", which throws, so the exception is caught
                            // below and no result is returned.
                            intent.putExtra("lat", Double.parseDouble(city.getLat()+""));
                            intent.putExtra("lng", Double.parseDouble(city.getLng()+""));
                            intent.putExtra("cityName", city.getCityName());
                            intent.putExtra("cityId", city.getCityId());
                            intent.putExtra("type", 1);
                        } else if (searchType==R.id.tv_scenic){
                            ScenicResponce scenicResponse = (ScenicResponce) adapter.getItem(i);
                            intent.putExtra("lat", Double.parseDouble(scenicResponse.getLat() + ""));
                            intent.putExtra("lng", Double.parseDouble(scenicResponse.getLng() + ""));
                            intent.putExtra("cityId",scenicResponse.getCityId());
                            intent.putExtra("cityName",scenicResponse.getCityName());
                            intent.putExtra("type", 2);
                        } else if (searchType==R.id.tv_travel_package) {
                            GuidePackage guidePackage = (GuidePackage) adapter.getItem(i);
                            intent.putExtra("guidePackageId",guidePackage.getGuidePackageId());
                            // Packages send only their id and type 3, without coordinates.
                            intent.putExtra("type", 3);
                        } else {
                            Attractions attractions = (Attractions) adapter.getItem(i);
                            intent.putExtra("lat", Double.parseDouble(attractions.getAttractionsLat() + ""));
                            intent.putExtra("lng", Double.parseDouble(attractions.getAttractionsLng() + ""));
                            intent.putExtra("guidePackageId",attractions.getGuidePackageId());
                            intent.putExtra("type", 4);
                        }
                        // The map link returns result code 202 to the caller and closes the
                        // search. "type" (1 to 4) tells the caller which of the extra sets above
                        // was filled in.
                        setResult(202 ,intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //加载更多
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the next page of the current tab with the same keyword.
                loadData(searchType, false);
            }
        }, recyclerView);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        leftButtonLayout = findViewById(R.id.custom_btn_left);
        swipeLayout = findViewById(R.id.swipeLayout);
        searchLayout = findViewById(R.id.ll_search);
        searchEdit = findViewById(R.id.custom_edit_search);
        // Each tab gets its own listener that routes to selectTab. The activity's own onClick
        // handles only the back button and the search bar.
        for (int i = 0; i < tabIds.length; i++) {
            tabViews[i] = findViewById(tabIds[i]);
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(view);
                }
            });
        }
        // Selects the city tab, which also triggers the first search with the empty keyword.
        selectTab(tabViews[0]);
        leftButtonLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(searchType, true);
            }
        });
    }


    /**
     * 选择
     */
    private void selectTab(View view) {
        // Tapping the tab that is already selected is ignored, so it does not reload.
        if (view.getId() != searchType) {
            for (int i = 0; i < tabViews.length; i++) {
                if (view.getId() == tabViews[i].getId()) {
                    searchType = tabViews[i].getId();
                    tabViews[i].setBackgroundResource(R.drawable.bg_btn_green_six);
                    tabViews[i].setTextColor(Color.parseColor("#FFFFFF"));
                    // Empties the list before the new tab's results arrive, so rows of the old
                    // type are not shown under the new tab. On a refresh this replaces the data,
                    // and an empty list is below pageSize, so the load-more footer is marked as
                    // ended.
                    showResult(isRefresh,new ArrayList());
                    loadData(searchType, true);
                } else {
                    tabViews[i].setBackgroundResource(R.color.transparent);
                    tabViews[i].setTextColor(Color.parseColor("#36D49E"));
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.custom_btn_left) {
                finish();
            } else if (view.getId() == R.id.ll_search) {
                loadData(searchType, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载数据
     *
     * @param type    暂不使用
     * @param refresh 是否刷新
     */
    private void loadData(int type, boolean refresh) {
        // The flag is stored before the network check, so a failed attempt still leaves the mode
        // set for the next showResult.
        isRefresh = refresh;
        //判断网络是否可用
        if (!CommonUtils.isNetworkAvailable(this)) {
            swipeLayout.setRefreshing(false);
            ToastUtils.showMessage(context, "网络连接失败");
            LoadingDialog.dismissLoading(context);
            return;
        }
        //页码
        if (isRefresh) {
            // A refresh starts again at page 1 and turns load-more off, so a scroll to the end
            // cannot ask for page 2 while page 1 is still loading.
            pageNum = 1;
            swipeLayout.setRefreshing(true);
            //刷新时禁止加载更多
            adapter.setEnableLoadMore(false);
        } else {
            // For example, after page 1 has loaded, the next load-more request asks for page 2.
            pageNum += 1;
        }
        String key = searchEdit.getText().toString();
        noDataView.setText("正在加载...");
        adapter.setKeyword(key);
        // Request id 9 routes the work to parseResponse and onSuccess below. The keyword is also
        // given to the adapter before the call.
        startRequestByKey("&pageNum=" + pageNum + "&pageSize=" + pageSize, 9);
    }

    @Override
    public Object parseResponse(int requestId, String responseString) throws Exception {
        // The endpoint and item class are chosen by the tab selected when the response is parsed.
        // The keyword is read again from the box, URL-encoded as UTF-8, and responseString is
        // appended after it.
        if (requestId == 9) {
            Object result = new ResultListJson<>();
            if (searchType == R.id.tv_city) {
                result = ApiClient.requestList("api/City/getCityList?keyWord=" + URLEncoder.encode(searchEdit.getText().toString(), "UTF-8") + responseString, "", City.class);
            } else if (searchType == R.id.tv_scenic) {
                result = ApiClient.requestList("api/Scenic/selectScenics?scenicName=" + URLEncoder.encode(searchEdit.getText().toString(), "UTF-8") + responseString, "", ScenicResponce.class);
            } else if (searchType == R.id.tv_travel_package) {
                result = ApiClient.requestList("api/GuidePackage/selectGuidPackage?keyWord=" + URLEncoder.encode(searchEdit.getText().toString(), "UTF-8") + responseString, "", GuidePackage.class);
            } else {
                result = ApiClient.requestList("api/Attractions/selectAttractions?keyWord=" + URLEncoder.encode(searchEdit.getText().toString(), "UTF-8") + responseString, "", AttractionExtend.class);
            }
            return result;
        }
        return super.parseResponse(requestId, responseString);
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        try {
            if (requestId == 9) {
                ResultListJson jsonResult = (ResultListJson) result;
                // Only code 200 counts as success. On success the empty view's text changes from
                // loading to "no results", in case the page is empty.
                if (jsonResult.getCode() == 200) {
                    noDataView.setText("暂无搜索结果");
                    showResult(isRefresh, jsonResult.getData());
                } else {
                    noDataView.setText("加载数据失败");
                    // On a server error, a refresh clears the list and a load-more appends
                    // nothing; the server's message is shown as a toast.
                    showResult(isRefresh, new ArrayList());
                    ToastUtils.showMessage(context, jsonResult.getMessage());
                }
                // The spinner is stopped in both branches and in the catch below, so it cannot
                // keep spinning.
                swipeLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            noDataView.setText("加载数据异常");
            e.printStackTrace();
            swipeLayout.setRefreshing(false);

        }
    }

    private void showResult(boolean isRefresh, List data) {
        //获取个数
        int count = data == null ? 0 : data.size();
        //添加结果
        if (isRefresh) {
            // A refresh replaces the whole list, and an empty or null page leaves the empty view
            // showing. A load-more page with items is appended, and an empty load-more page
            // changes nothing.
            adapter.setNewData(data);
        } else if (count > 0) {
            adapter.addData((Collection) data);
        }
        //是否加载结束
        if (count < pageSize) {
            adapter.loadMoreEnd(isRefresh);
        } else {
            adapter.loadMoreComplete();
        }
    }
}
