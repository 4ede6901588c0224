/*
 * Lets the user tick friends and hands the choice back to the calling page. The caller passes a
 * position, which is returned unchanged, and a SELECTED_FRIENDS list of earlier picks; the result
 * goes back with code 214. The friend list is fetched as request 45, optionally filtered by the
 * search text, and the current user is dropped from it. Before each new list is shown, bindFriends
 * merges the ticks from the old list into selectedUsers and marks the new rows from it.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.albetec.travel.R;
import com.albetec.travel.adapter.SelectDonateFriendAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.MyFriend;
import com.albetec.travel.model.SentUserParam;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择好友，结果回传给调用页面
 */
public class SelectDonateFriendActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchEdit;
    private RecyclerView recyclerView;
    private LinearLayout searchLayout;
    private SelectDonateFriendAdapter adapter;

    /**
     * Caller-supplied index that is returned with the result; -1 means the extra was absent.
     */
    private int position;
    /**
     * Picks that carry across reloads. It starts as the caller's list, may be null, and is rebuilt
     * in bindFriends.
     */
    private List<SentUserParam> selectedUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_donate_friend);

        position = getIntent().getIntExtra("position", -1);
        // Without a position there is nothing to return the result against, so the page closes at
        // once.
        if(position == -1){
            ToastUtils.showMessage(context, "参数错误");
            finish();
        }else{
            selectedUsers = (ArrayList<SentUserParam>)getIntent().getExtras().getSerializable("SELECTED_FRIENDS");

            setTitleText("选择好友");
            setRightText("完成");
            setRightTextVisibility(View.VISIBLE);
            rightText.setOnClickListener(this);

            // initViews finds recyclerView, which onLoadEnd needs before it can attach the
            // adapter.
            initViews();
            onLoadEnd();
            bindListeners();
            loadFriends();
        }
    }

    private void onLoadEnd(){
        adapter = new SelectDonateFriendAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        //点击项
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    MyFriend mf = (MyFriend) adapter.getItem(position);
                    // The tick is stored on the row's item. It reaches selectedUsers only on the
                    // next reload.
                    mf.setSelected(!mf.isSelected());
                    adapter.notifyItemChanged(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.edit_search);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        SimpleItemAnimator siAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        siAnimator.setSupportsChangeAnimations(false);
    }

    private void bindListeners(){
        searchLayout.setOnClickListener(this);
    }

    private void loadFriends(){
        LoadingDialog.showLoading(context);
        startRequestById(45);
    }

    /**
     * 由子类去决定json转成实体的操作
     */
    @Override
    public Object parseResponse(int what, String result) throws Exception {
        if (what == 45) {
            //查询我的好友列表
            String params = TextUtils.isEmpty(searchEdit.getText().toString()) ? "" : "?keyWord=" + URLEncoder.encode(searchEdit.getText().toString(), "UTF-8");
            String queryString = "api/Friends/getMyFriends" + params;
            return ApiClient.requestList(queryString, "", MyFriend.class);
        } else {
            return super.parseResponse(what, result);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == rightText.getId()){
            if (validateSelection()) {
                //回传
                Intent intent = new Intent();
                // The returned list is built by the adapter from the ticks of the rows now shown,
                // not from selectedUsers.
                intent.putExtra("position", position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("SELECTED_FRIENDS", (ArrayList) adapter.buildSelectedParams());
                intent.putExtras(bundle);
                setResult(214, intent);
                finish();
            }
        }else if(v.getId() == R.id.ll_search){
            loadFriends();
        }
    }

    private boolean validateSelection() {
        boolean validate = true;

        return validate;
    }

    @Override
    public void onSuccess(int what, Object result) {
        if (what == 45) {
            try {
                ResultListJson<MyFriend> rlf = (ResultListJson<MyFriend>) result;
                if (rlf.getCode() == 200) {
                    List<MyFriend> myFriends = rlf.getData();
                    Iterator<MyFriend> iter = myFriends.iterator();
                    MyFriend mf;
                    // With no signed-in user the id is 0, so only a friend whose id is 0 would be
                    // removed.
                    Long userId = ZHYApplication.getCurrentUser() == null ? 0L : ZHYApplication.getCurrentUser().getUserId().longValue();
                    while(iter.hasNext()) {
                        mf =iter.next();
                        // Ids are Long objects, so equals is needed to match equal values in
                        // different boxes; == only matches the same object.
                        if (mf.getUserId() == userId || userId.equals(mf.getUserId())) {
                            iter.remove();
                        }
                    }

                    LoadingDialog.dismissLoading(context);
                    bindFriends(myFriends);
                }else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, rlf.getMessage());
                }
            }catch (Exception ex){
                LoadingDialog.dismissLoading(context);
                ex.printStackTrace();
                ToastUtils.showError(context, ex);
            }
        }
    }

    private void bindFriends(List<MyFriend> myFriends){
        // Carry ticks made on this screen into the selection before the list is replaced.
        List shown = adapter.getData();
        // Runs only when an earlier list is on screen, so the first load keeps the caller's picks
        // untouched.
        if (shown != null && shown.size() > 0) {
            if (selectedUsers == null) {
                selectedUsers = new ArrayList<SentUserParam>();
            }
            // Drops every pick whose id is in the shown list, then re-adds the shown rows that are
            // ticked. For picks {A, C} with {A, B} shown, A unticked and B ticked: A is removed,
            // leaving {C}, then B is added, giving {C, B}. C survives because it was not shown.
            Iterator<SentUserParam> selIter = selectedUsers.iterator();
            while (selIter.hasNext()) {
                SentUserParam su = selIter.next();
                for (Object o : shown) {
                    Long shownId = ((MyFriend) o).getUserId();
                    if (su.getUserId() == shownId || (shownId != null && shownId.equals(su.getUserId()))) {
                        selIter.remove();
                        break;
                    }
                }
            }
            for (Object o : adapter.buildSelectedParams()) {
                selectedUsers.add((SentUserParam) o);
            }
        }
        // Each new row's flag is set from selectedUsers. When there are no picks, the rows keep
        // the flags they arrived with.
        if (selectedUsers != null && selectedUsers.size() > 0 && myFriends != null && myFriends.size() > 0) {
            MyFriend mf;
            for(int i = 0; i < myFriends.size(); i++) {
                mf = myFriends.get(i);
                mf.setSelected(isFriendSelected(mf.getUserId()));
            }
        }
        adapter.setNewData(myFriends);
    }

    private boolean isFriendSelected(Long userId){
        // Null or empty picks mean no friend is selected.
        if(selectedUsers == null || selectedUsers.size() == 0){
            return false;
        }
        for(SentUserParam friend : selectedUsers){
            // Matches the same Long object or an equal value, as in the loops above.
            if(friend.getUserId() == userId || userId.equals(friend.getUserId())){
                return true;
            }
        }

        return false;
    }

}
