/*
 * Shows a list of other users who might travel with the current user, and lets the user tick some
 * of them and start a chat. The PAGE_TYPE extra decides which NearbyParam fields are filled and
 * which hint appears. The gender radio group rewrites that same param and reloads the list. Each
 * load serializes the param and sends it as request code 10; parseResponse sends it to the nearby
 * endpoint and onSuccess puts the rows into the adapter. The adapter rows hold the ticks, and the
 * send button copies ticked rows into MyFriend objects before starting the chat.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.R;
import com.albetec.travel.adapter.CityCompanionAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.fragment.HomeFragment;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.MyFriend;
import com.albetec.travel.model.NearFirendsResponse;
import com.albetec.travel.model.NearbyParam;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 寻找同伴页面
 */
public class SearchCompanionActivity extends BaseActivity implements View.OnClickListener {

    private RadioGroup genderGroup;
    private CheckBox selectAllCheckBox;
    private Button sendButton;
    private TextView emptyView;
    private RecyclerView recyclerView;
    private CityCompanionAdapter adapter;

    private Long scenicId;
    private int pageType;  //0-无用  5-同游结伴  6-附近结伴  104-景区结伴
    /**
     * Built once in onLoadEnd and reused for every request, so a gender change keeps the page-type
     * fields set there.
     */
    private NearbyParam nearbyParam;
    /**
     * Reused across presses of the send button, being cleared and refilled each time.
     */
    private List<MyFriend> selectedFriends;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_companion);

        setTitleText(getIntent().getStringExtra("M_TITLE"));
        pageType = getIntent().getIntExtra("PAGE_TYPE", 0);
        scenicId = getIntent().getLongExtra("M_ID", 0L);

        // A missing PAGE_TYPE extra reads as 0, which ends the page before any view or request is
        // set up.
        if(pageType == 0){
            ToastUtils.showMessage(context, "参数错误");
            finish();
        }else{
            // The order matters: loadData needs the param from onLoadEnd, the select-all box from
            // initViews and the empty-view text from initRecyclerView.
            onLoadEnd();
            initViews();
            initRecyclerView();
            loadData();
            bindListeners();
        }
    }

    private void onLoadEnd(){
        nearbyParam = new NearbyParam();
        if (ZHYApplication.getCurrentUser() != null) {
            nearbyParam.setSelfUserId(ZHYApplication.getCurrentUser().getUserId());
        }
        // Page type 5 filters by the city name held in HomeFragment, 6 by distance from the
        // current location, and 104 by the scenic id from M_ID; each sends its own type value of
        // 1, 2 or 3.
        if (pageType == 5) {
            nearbyParam.setCityName(HomeFragment.cityName);
            nearbyParam.setType(1);
        } else if (pageType == 6) {
            // The center comes from ZHYApplication.currentLocation, so that location has to be set
            // before a type 6 page opens.
            nearbyParam.setDistance(300000.0);
            nearbyParam.setUserCenterLat(ZHYApplication.currentLocation.latitude);
            nearbyParam.setUserCenterLng(ZHYApplication.currentLocation.longitude);
            nearbyParam.setType(2);
        } else if (pageType == 104) {
            nearbyParam.setType(3);
            nearbyParam.setScenicId(scenicId);

            // M_ID defaults to 0 when absent, so a type 104 page with no scenic id is closed with
            // a message.
            if(scenicId == 0){
                ToastUtils.showMessage(context, "没有想去景区");
                finish();
            }
        }else{
            finish();
        }
        // Gender 2 is the value used when neither the male nor the female button is checked, so
        // the first load covers both.
        nearbyParam.setGender(2);
    }

    private void bindListeners() {
        selectAllCheckBox.setOnClickListener(this);
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb_male maps to 0 and rb_female to 1, and any other checked id falls back to 2.
                // Each change reloads the list at once.
                if(checkedId == R.id.rb_male){
                    nearbyParam.setGender(0);
                }else if(checkedId == R.id.rb_female){
                    nearbyParam.setGender(1);
                }else{
                    nearbyParam.setGender(2);
                }
                loadData();
            }
        });
        sendButton.setOnClickListener(this);
    }

    private void loadData(){
        try {
            // New data replaces the old rows, so select-all is reset to match.
            selectAllCheckBox.setChecked(false);
            emptyView.setText("正在加载...");
            // Request code 10 is what parseResponse and onSuccess test to recognize this load.
            startRequestByKey(JsonUtils.toJson(nearbyParam), 10);
        } catch (Exception e) {
            e.printStackTrace();
            emptyView.setText("获取数据异常");
        }
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter is given the page type as well, so its rows can differ per page kind.
        adapter = new CityCompanionAdapter(pageType);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        View emptyDataView = FormatUtils.createEmptyView(this);
        emptyView = (TextView) emptyDataView.findViewById(R.id.tv_no_data);
        adapter.setEmptyView(emptyDataView);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    if(view.getId() == R.id.ll_item_content
                            || view.getId() == R.id.cb_selected) {
                        SearchCompanionActivity.this.adapter.toggleChecked(position);
                        // Select-all follows the rows. With 3 rows, ticking the third gives 3 of 3
                        // and checks the box, and unticking any one unchecks it. setChecked does
                        // not fire the box's click listener, so the rows are not rewritten.
                        selectAllCheckBox.setChecked(SearchCompanionActivity.this.adapter.getCheckedCount() == SearchCompanionActivity.this.adapter.getItemCount());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        selectAllCheckBox = (CheckBox) findViewById(R.id.cb_selected_all);
        sendButton = (Button) findViewById(R.id.btn_send_msg);
        genderGroup = (RadioGroup) findViewById(R.id.rg_sex);

        TextView tvHint = (TextView) findViewById(R.id.tv_hint);
        if(pageType == 5){
            String colleagueTourName = getIntent().getStringExtra("COLLEAGUE_TOUR_NAME");
            // Type 5 and every type other than 6 read the place name from the COLLEAGUE_TOUR_NAME
            // extra.
            tvHint.setText("他们可能愿意陪你在" + colleagueTourName + "共游哦");
        }else if(pageType == 6){
            tvHint.setText("寻找附近的游客一起游玩哦");
        }else{
            String colleagueTourName = getIntent().getStringExtra("COLLEAGUE_TOUR_NAME");
            tvHint.setText("他们也想去：" + colleagueTourName);
        }
    }

    /**
     * 由子类去决定json转成实体的操作
     */
    @Override
    public Object parseResponse(int what, String result) throws Exception {
        if (what == 10) {
            //获取附近好友
            return ApiClient.requestList("api/Nearby/getNearbySomeData", result, NearFirendsResponse.class);
        } else {
            return super.parseResponse(what, result);
        }
    }

    @Override
    public void onSuccess(int what, Object result) {
        if (what == 10) {
            try {
                ResultListJson rlj = (ResultListJson) result;
                if (rlj.getCode() == 200) {
                    // Set before the new rows are applied, so an empty result shows "no results"
                    // instead of the loading text.
                    emptyView.setText("暂无搜索结果");
                    adapter.setNewData(rlj.getData());
                } else {
                    emptyView.setText("获取数据失败");
                    ToastUtils.showMessage(context, "获取数据失败");
                }
            } catch (Exception e) {
                emptyView.setText("获取数据失败");
                ToastUtils.showMessage(context, "获取数据失败");
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.cb_selected_all) {
                // Reads the box after the click has toggled it and applies that state to every
                // row.
                adapter.setAllChecked(selectAllCheckBox.isChecked());
            } else if(v.getId() == R.id.btn_send_msg){
                // collectSelectedFriends shows its own message when nothing is ticked, so a false
                // result needs no further handling.
                if(collectSelectedFriends()){
                    startChat(true, selectedFriends);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean collectSelectedFriends(){
        try {
            if(selectedFriends == null) {
                selectedFriends = new ArrayList<>();
            }
            else {
                selectedFriends.clear();
            }

            MyFriend friend;
            // Only rows whose isCheck is true are copied, and the response's photo becomes the
            // friend's userPhoto.
            for (NearFirendsResponse nff : adapter.getData()) {
                if(nff.isCheck()){
                    friend = new MyFriend();
                    friend.setUserId(nff.getUserId());
                    friend.setNickName(nff.getNickName());
                    friend.setUserPhoto(nff.getPhoto());

                    selectedFriends.add(friend);
                }
            }
        }catch (Exception ex){}

        // An empty selection stops the send with a prompt to pick at least one companion.
        if(selectedFriends == null || selectedFriends.size() == 0){
            ToastUtils.showMessage(context, "至少选择一个同伴哦");
            return false;
        }
        return true;
    }
}
