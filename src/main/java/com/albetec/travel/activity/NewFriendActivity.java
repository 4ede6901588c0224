/*
 * Loads friend applications from two list endpoints and lets the user agree to or refuse each one.
 * Loading is a chain: request 97 stores its list in friends and only on success starts request 98,
 * whose list is appended before the whole list is sorted with ApplyDateComparator and shown.
 * Tapping agree or refuse in a row asks for confirmation, remembers the row in clickedPosition,
 * and sends request 99 (agree) or 100 (refuse) keyed by the application id. On success the
 * remembered row's state is changed in place, agreement also broadcasts a friend-list update
 * signal, and result 221 is set for the caller.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.R;
import com.albetec.travel.adapter.NormalAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.comparator.ApplyDateComparator;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.model.AddFriends;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.ConfirmDialog;
import com.albetec.travel.view.LoadingDialog;

import java.util.Collections;
import java.util.List;

public class NewFriendActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private NormalAdapter adapter;
    /**
     * -1 means no row awaits a server answer; set on each button tap and reset after a successful
     * update of that row.
     */
    private int clickedPosition = -1;
    /**
     * Raw list shared by the two chained onSuccess branches: it holds 97's data, then 98's data is
     * appended, and after sorting it becomes the adapter's data.
     */
    private List friends;
    private ApplyDateComparator comparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friend);
        comparator = ApplyDateComparator.getInstance();
        setTitleText("新朋友");
        initRecyclerView();
        onLoadEnd();
        // Passing true opens the loading dialog, which stays up until sortAndDisplay or an error
        // branch dismisses it after the chain ends.
        loadRequests(true);
    }

    private void onLoadEnd(){
        // The adapter is created after initRecyclerView so the RecyclerView already has its layout
        // manager when the adapter is attached.
        adapter = new NormalAdapter(NewFriendActivity.this, 41, R.layout.item_new_friend);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    final AddFriends addFriend = (AddFriends) adapter.getItem(position);
                    // The position is stored so onSuccess can update the same row once the agree
                    // or refuse request returns.
                    clickedPosition = position;

                    if (view.getId() == R.id.btn_refuse) {
                        showBottomDialog(new ConfirmDialog.OnConfirmResultListener() {
                            @Override
                            public void onResult(Dialog dialog, boolean isSubmit) {
                                if (isSubmit) {
                                    LoadingDialog.showLoading(context);
                                    // Refusing sends request 100 with the application id as the
                                    // request key.
                                    startRequestByKey(""+addFriend.getAddFriendsId(), 100);
                                }
                            }
                        }).setContent("确认拒绝该好友请求？").setCancelVisible(true).show();
                    } else if (view.getId() == R.id.btn_agree) {
                        showBottomDialog(new ConfirmDialog.OnConfirmResultListener() {
                            @Override
                            public void onResult(Dialog dialog, boolean isSubmit) {
                                if (isSubmit) {
                                    LoadingDialog.showLoading(context);
                                    // Agreeing sends request 99 with the same key.
                                    startRequestByKey(""+addFriend.getAddFriendsId(), 99);
                                }
                            }
                        }).setContent("确认同意该好友请求？").setCancelVisible(true).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    private void loadRequests(boolean showLoading) {
        if (showLoading) {
            LoadingDialog.showLoading(context);
        }
        startRequestById(97);
    }

    @Override
    public Object parseResponse(int requestId, String response) throws Exception {
        if (requestId == 97) {
            return ApiClient.requestList("api/Friends/getMyAddFriendsData","", AddFriends.class);
        } else if (requestId == 98) {
            return ApiClient.requestList("api/Friends/getAddMyFriendsData","", AddFriends.class);
        } else if (requestId == 99 || requestId == 100) {
            // Requests 99 and 100 share one endpoint: response is inserted as applyId and type is
            // 1 for 99 or -1 for 100, so agreeing to application 5 gives applyId=5&type=1.
            return ApiClient.requestObject("api/Friends/processAddFriendsApply?applyId="+response+"&type="+(requestId == 99? 1: -1),"", Object.class);
        }
        return super.parseResponse(requestId, response);
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        try {
            if (requestId == 97) {
                ResultListJson resultValue = (ResultListJson) result;
                if (resultValue.getCode() == 200) {
                    friends = resultValue.getData();
                    // Request 98 starts only after 97 succeeds, so friends already holds the first
                    // list when 98 answers; a non-200 code from 97 ends the chain.
                    startRequestById(98);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultValue.getMessage());
                }
            } else if (requestId == 98) {
                ResultListJson resultValue = (ResultListJson) result;
                if (resultValue.getCode() == 200) {
                    // If 97 returned null data, 98's list is used directly instead of appending to
                    // null.
                    if (friends == null) {
                        friends = resultValue.getData();
                    } else {
                        // addAll requires the list from request 97 to be modifiable.
                        friends.addAll(resultValue.getData());
                    }
                    sortAndDisplay();
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultValue.getMessage());
                }
            } else if (requestId == 99 || requestId == 100) {
                ResultJson resultValue = (ResultJson) result;
                if (resultValue.getCode() == 200) {
                    // The row is updated only if the remembered position still lies inside the
                    // adapter.
                    if (clickedPosition >= 0 && adapter.getItemCount() > clickedPosition) {
                        ((AddFriends) adapter.getItem(clickedPosition)).setState(requestId == 99 ? 1 : -1);
                        adapter.notifyItemChanged(clickedPosition);
                        clickedPosition = -1;
                    }
                    // Only an agreement sends the broadcast signal to update the friend list; a
                    // refusal does not.
                    if (requestId == 99) {
                        BroadcastManager.getInstance(context).sendSignal("SELF_GUIDE_UPDATE_MY_FRIEND_LIST");
                    }
                    // Result 221 is set after each successful agree or refuse, so the caller
                    // learns that at least one application was processed.
                    setResult(221);
                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultValue.getMessage());
                }
            }
        } catch (Exception e) {
            // Any exception in the branches above also closes the loading dialog and shows the
            // error, so the dialog cannot stay open.
            LoadingDialog.dismissLoading(context);
            ToastUtils.showError(context, e);
            e.printStackTrace();
        }
    }

    private void sortAndDisplay() {
        // Sorting happens in place, so the same friends list, now ordered, is handed to the
        // adapter.
        Collections.sort(friends, comparator);
        adapter.setNewData(friends);
        LoadingDialog.dismissLoading(context);
    }
}
