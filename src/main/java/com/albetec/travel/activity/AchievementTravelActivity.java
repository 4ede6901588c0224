/*
 * Shows the user's travel achievements as two lists: places already visited and places they want
 * to go. It loads them with request 61 and splits them by type. A row is deleted in two steps: a
 * row click records it as the selected position, then its delete button sends request 62 (visited)
 * or 64 (want). onSuccess removes whatever position is selected when the reply arrives. New
 * achievements are added by picking a kind in a dialog, which opens AddAchievementTravelActivity.
 * When that screen returns result 216, the lists reload and an update signal is broadcast.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.albetec.travel.R;
import com.albetec.travel.adapter.AchievementTravelAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.model.TravelAchievementExtend;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 旅游成就
 */
public class AchievementTravelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Built once in onLoadEnd and reused; the title-bar button shows it and the two choice rows
     * dismiss it.
     */
    private Dialog addDialog;

    /**
     * These headers show each list's item count and are updated after a load or a delete.
     */
    private TextView tvBeen;
    private TextView tvWantBeen;

    private RecyclerView beenRecyclerView;
    private RecyclerView wantRecyclerView;

    /**
     * Created with 2 and 1, the same type values that showAchievements uses to split visited rows
     * from want-to-go rows.
     */
    private AchievementTravelAdapter beenAdapter;
    private AchievementTravelAdapter wantAdapter;

    /**
     * Check marks inside the dialog; only the one for the last chosen row is made visible.
     */
    private ImageView imgIWantGo;
    private ImageView imgIBeen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievement_travel);
        setTitleText("旅游成就");
        // The title-bar text becomes the "add achievement" button, handled by onClick alongside
        // the dialog rows.
        rightText.setText("添加成就");
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        // findViews must run before initRecyclerViews, which dereferences the recycler view fields
        // it assigns.
        this.findViews();
        this.initRecyclerViews();
        onLoadEnd();

        //进入页面 刷新 旅游成就
        LoadingDialog.showLoading(context);
        // The loading indicator shown here is dismissed by each branch of onSuccess for request
        // 61.
        startRequestById(61);

    }

    /**
     * 初始化添加成就对话框
     */
    private void onLoadEnd() {
        //=========================   Dialog 视图  ================================================
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_add_achievement, null);
        LinearLayout iWantGoLayout = (LinearLayout) dialogView.findViewById(R.id.ll_i_want_go);
        LinearLayout iBeenLayout = (LinearLayout) dialogView.findViewById(R.id.ll_i_been);
        this.imgIWantGo = (ImageView) dialogView.findViewById(R.id.img_i_want_go);
        this.imgIBeen = (ImageView) dialogView.findViewById(R.id.img_i_been);
        // The dialog uses a custom style and closes when the user touches outside it.
        this.addDialog = new Dialog(this, R.style.common_dialog);
        this.addDialog.setContentView(dialogView);
        this.addDialog.setCanceledOnTouchOutside(true);
        //=========================   Dialog 视图  ================================================
        this.imgIWantGo.setVisibility(View.GONE);
        this.imgIBeen.setVisibility(View.GONE);

        // Both dialog rows go to this activity's onClick, which tells them apart by view id.
        iWantGoLayout.setOnClickListener(this);//我想去-按钮-监听器
        iBeenLayout.setOnClickListener(this);//去过-按钮-监听器
    }

    /**
     * 初始化列表UI
     */
    private void initRecyclerViews() {
        this.beenRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.wantRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter instances are kept in fields because onSuccess reads and changes their
        // selected position after deletes.
        this.beenAdapter = new AchievementTravelAdapter(context, 2);
        this.wantAdapter = new AchievementTravelAdapter(context, 1);

        this.beenRecyclerView.setAdapter(beenAdapter);
        this.wantRecyclerView.setAdapter(wantAdapter);

        //已去过
        this.beenAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    // Delete only acts on the row that is already selected. Tapping delete on an
                    // unselected row does nothing; the user must first tap the row, which the
                    // touch listener below selects.
                    if (view.getId() == R.id.tv_delete && position == beenAdapter.getSelectedPosition()) {
                        TravelAchievementExtend info = (TravelAchievementExtend) adapter.getItem(position);

                        LoadingDialog.showLoading(context);
                        // The scenic id is the request key for request 62. The row itself is
                        // removed later using the selected position at reply time, not this
                        // position.
                        startRequestByKey("" + info.getScenicId(), 62);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //我想去的
        this.wantAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    if (view.getId() == R.id.tv_delete && position == wantAdapter.getSelectedPosition()) {
                        TravelAchievementExtend info = (TravelAchievementExtend) adapter.getItem(position);

                        LoadingDialog.showLoading(context);
                        // Same two-step rule as the visited list, but the id is sent with request
                        // 64.
                        startRequestByKey("" + info.getScenicId(), 64);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Selection is exclusive across both lists: choosing a row here clears the other list's
        // selection. At most one row overall can be armed for delete.
        this.beenRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                wantAdapter.setSelectedPosition(-1);
                beenAdapter.setSelectedPosition(position);
            }
        });
        this.wantRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                beenAdapter.setSelectedPosition(-1);
                wantAdapter.setSelectedPosition(position);
            }
        });
    }

    private void findViews() {
        this.tvBeen = (TextView) this.findViewById(R.id.tv_been);
        this.tvWantBeen = (TextView) this.findViewById(R.id.tv_want_been);

        this.beenRecyclerView = (RecyclerView) this.findViewById(R.id.recycler_view_been);
        this.wantRecyclerView = (RecyclerView) this.findViewById(R.id.recycler_view_want_been);
    }

    @Override
    public void onClick(View v) {
        try {
            //添加成就
            if (v.getId() == this.rightText.getId()) {
                // Showing only when it is not already visible avoids stacking a second show; the
                // window animation is applied after show.
                if (this.addDialog != null && !this.addDialog.isShowing()) {
                    this.addDialog.show();
                    this.addDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
                }
            }
            //我想去
            else if (v.getId() == R.id.ll_i_want_go) {
                // Marks the "want to go" choice, closes the dialog and opens the add screen with
                // M_TYPE 1. Request code 216 is the one onActivityResult checks.
                this.imgIWantGo.setVisibility(View.VISIBLE);
                this.imgIBeen.setVisibility(View.GONE);
                if (this.addDialog != null) {
                    this.addDialog.dismiss();
                }
                //跳转至添加成就
                Intent intent = new Intent(context, AddAchievementTravelActivity.class);
                intent.putExtra("M_TYPE", 1);
                startActivityForResult(intent, 216);
            }
            //我去过
            else if (v.getId() == R.id.ll_i_been) {
                // Marks the "visited" choice; the add screen is then opened with M_TYPE 2 under
                // the same request code 216.
                this.imgIWantGo.setVisibility(View.GONE);
                this.imgIBeen.setVisibility(View.VISIBLE);
                if (this.addDialog != null) {
                    this.addDialog.dismiss();
                }

                //跳转至添加成就
                Intent intent = new Intent(context, AddAchievementTravelActivity.class);
                intent.putExtra("M_TYPE", 2);
                startActivityForResult(intent, 216);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object parseResponse(int requestId, String response) throws Exception {
        // For 61 the list is fetched here with ApiClient.request and an empty body, and the
        // response argument is not used. Every other id falls through to the base parser.
        if (requestId == 61) {//获取成就列表
            return ApiClient.request("api/TravelAchievement/getMyTravelAchievement", "", TravelAchievementExtend.class);
        }
        return super.parseResponse(requestId, response);
    }

    @Override
    public void onSuccess(int requestId, Object response) {
        try {
            if (requestId == 61) {//获取成就列表
                ResultListJson result = (ResultListJson) response;
                // Only code 200 counts as success; any other code dismisses the loader and toasts
                // the server's message.
                if (result.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    showAchievements(result.getData());
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            } else if (requestId == 62) {//删除我去过的景区
                ResultJson result = (ResultJson) response;
                if (result.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    // Uses the selection as it stands when the reply arrives. If the user tapped a
                    // row in the other list meanwhile, this is -1.
                    int position = this.beenAdapter.getSelectedPosition();

                    // If the selection was cleared or the list shrank, nothing is removed and no
                    // count update or broadcast happens, even though the server reported success.
                    if (position >= 0 && this.beenAdapter.getData() != null && this.beenAdapter.getData().size() > position) {
                        // The selection is cleared before removal so the stale index does not then
                        // mark the row that slides into its place.
                        this.beenAdapter.setSelectedPosition(-1);
                        this.beenAdapter.remove(position);
                        this.tvBeen.setText("已去过景区:" + this.beenAdapter.getItemCount());
                        // Sends the user-info update signal so other listeners can refresh after
                        // the count changed.
                        BroadcastManager.getInstance(context).sendSignal("SELF_GUIDE_UPDATE_USER_INFO");
                    }

                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            } else if (requestId == 64) {//删除我想去的景区
                ResultJson result = (ResultJson) response;
                if (result.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    int position = this.wantAdapter.getSelectedPosition();
                    // Same guard as the visited branch, applied to the want-to-go adapter after
                    // request 64.
                    if (position >= 0 && this.wantAdapter.getData() != null && this.wantAdapter.getData().size() > position) {
                        this.wantAdapter.setSelectedPosition(-1);
                        this.wantAdapter.remove(position);
                        this.tvWantBeen.setText("我想去的景区：" + this.wantAdapter.getItemCount());
                        BroadcastManager.getInstance(context).sendSignal("SELF_GUIDE_UPDATE_USER_INFO");
                    }

                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            }
        } catch (Exception e) {
            // Any failure in handling, such as an unexpected response type or a null list, closes
            // the loader and shows the error.
            LoadingDialog.dismissLoading(context);
            ToastUtils.showError(context, e);
            e.printStackTrace();
        }
    }


    /**
     * 界面回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the add screen finished through its success path with result 216; a
        // cancelled return leaves the lists unchanged.
        if (requestCode == 216 && resultCode == 216) {
            startRequestById(61);
            BroadcastManager.getInstance(context).sendSignal("SELF_GUIDE_UPDATE_USER_INFO");
        }
    }

    /**
     * 显示成就数据
     *
     * @param achievements
     */
    private void showAchievements(List<TravelAchievementExtend> achievements) {
        List<Object> beenList = new ArrayList<Object>();
        List<Object> wantList = new ArrayList<Object>();
        // Type exactly 2 goes to the visited list; a null type or any other value goes to
        // want-to-go. For example, type 1 and type null both land in wantList.
        for (TravelAchievementExtend info : achievements) {
            if (info.getType() != null && info.getType().intValue() == 2) {//已去过
                beenList.add(info);
            } else {//我想去的景区
                wantList.add(info);
            }
        }
        // Both adapters' data is replaced wholesale, and the header counts below come from the new
        // lists' sizes.
        this.beenAdapter.setNewData(beenList);//设置已去过
        this.wantAdapter.setNewData(wantList);//设置我想去的景区

        this.tvBeen.setText("已去过景区:" + beenList.size());
        this.tvWantBeen.setText("我想去的景区：" + wantList.size());
    }
}
