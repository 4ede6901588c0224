/*
 * Shows the play history of one guide package, split into attractions already visited and those
 * not yet visited, each with a count. The package id arrives as the "M_ID" extra. Request 15,
 * keyed by that id, is answered in parseResponse from the local Sugar ORM table rather than over
 * the network, and onSuccess hands the records to showHistoryList, which rebuilds both lists.
 * While the screen is alive, a local "UPDATE_HISTORY_LIST" signal re-runs the same request;
 * onDestroy unregisters it.
 */
package com.albetec.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orm.SugarRecord;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.local.PlayHistory;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.util.List;

public class PlayHistoryActivity extends BaseActivity {

    private LinearLayout ll_already_visited, ll_never_been_to;
    private TextView tv_been_num, tv_never_been_to_num;
    /**
     * Guide package id, used as the lookup key for request 15 and for the broadcast refresh.
     */
    private Long mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_history);
        setTitleText("播放历史");
        // getLongExtra returns a primitive that is boxed here, so a missing extra yields 0 rather
        // than null; 0 is treated as having no package.
        mId = getIntent().getLongExtra("M_ID",0);
        if (mId == null || mId == 0) {
            ToastUtils.showMessage(context, "没有获得当前导游包数据");
            finish();
            // Returning stops onCreate before the views, request and receiver are set up.
            return;
        }
        initViews();
        onLoadEnd();
        BroadcastManager.getInstance(context).register("UPDATE_HISTORY_LIST", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The refresh re-queries without showing the loading dialog; the key is the id as
                // a decimal string, e.g. 42 becomes "42".
                startRequestByKey(mId + "", 15);
            }
        });
    }

    private void onLoadEnd() {
        // Every onSuccess branch for id 15 dismisses this dialog.
        LoadingDialog.showLoading(context);
        startRequestByKey(mId + "", 15);
    }

    //初始化View
    private void initViews() {
        ll_already_visited = (LinearLayout) findViewById(R.id.ll_already_visited);
        ll_never_been_to = (LinearLayout) findViewById(R.id.ll_never_been_to);
        tv_been_num = (TextView) findViewById(R.id.tv_been_num);
        tv_never_been_to_num = (TextView) findViewById(R.id.tv_never_been_to_num);
    }

    @Override
    public Object parseResponse(int id, String key) throws Exception {
        Object result;
        if (id == 15) {
            List<PlayHistory> datas = null;
            // Loads every PlayHistory row whose GUIDE_PACKAGE_ID column equals the key. A package
            // with no rows gives an empty list, which leaves both sections empty with counts of 0.
            datas = SugarRecord.find(PlayHistory.class, "GUIDE_PACKAGE_ID = ?", key);
            // The rows are wrapped in a ResultListJson with code 200 so that onSuccess handles
            // them like a server reply; a query exception propagates out of this method instead.
            result = new ResultListJson();
            ((ResultListJson) result).setCode(200);
            ((ResultListJson) result).setData(datas);
        } else {
            result = super.parseResponse(id, key);
        }
        return result;
    }

    @Override
    public void onSuccess(int id, Object result) {
        if (id == 15) {
            try {
                ResultListJson json = (ResultListJson) result;
                if (json.getCode() == 200) {
                    //数据加载结束
                    LoadingDialog.dismissLoading(context);
                    List<PlayHistory> datas = json.getData();
                    showHistoryList(datas);
                } else {
                    //数据加载结束
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, "获取记录失败");
                }
            } catch (Exception e) {
                //数据加载结束
                LoadingDialog.dismissLoading(context);
                e.printStackTrace();
            }
        }

    }

    private void showHistoryList(List<PlayHistory> datas) {
        //填充数据
        ll_already_visited.removeAllViews();
        // Both containers are cleared so that a refresh from the broadcast replaces the rows
        // rather than appending to them.
        ll_never_been_to.removeAllViews();
        int num_visit = 0,num_nether = 0;
        for (PlayHistory history : datas) {
            View v = LayoutInflater.from(this).inflate(R.layout.item_play_history, null);
            TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
            ImageView img_review_num = (ImageView) v.findViewById(R.id.img_voice);
            //是否是探访过
            if(history.getVisited()==1){
                num_visit += 1;
                tv_name.setTextColor(getResources().getColor(R.color.text_color_deep_gray));
                img_review_num.setImageResource(R.mipmap.pic_playhistory_gray);
                ll_already_visited.addView(v);
            }else{
                num_nether += 1;
                tv_name.setTextColor(getResources().getColor(R.color.select_text_selected));
                img_review_num.setImageResource(R.mipmap.pic_playhistory_green);
                ll_never_been_to.addView(v);
            }
            tv_name.setText(history.getName());
           // Each row opens the attraction's detail screen, passing the attraction id under the
           // same "M_ID" key and isSearch as true.
           v.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   Intent intent = new Intent(context, ViewSpotDetailsActivity.class);
                   intent.putExtra("M_ID", history.getAttractionsId());
                   intent.putExtra("isSearch",true);
                   startActivity(intent);
               }
           });
        }

        tv_been_num.setText("已去过景点:"+num_visit+"个");
        tv_never_been_to_num.setText("未去过景点:"+num_nether+"个");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered under this key in onCreate, so later signals no longer
        // trigger requests for a closed screen.
        BroadcastManager.getInstance(context).unregister("UPDATE_HISTORY_LIST");
    }
}
