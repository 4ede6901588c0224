/*
 * Lists the user's orders from the getMyOrders endpoint in a pull-to-refresh RecyclerView, and
 * lets each row open its details, be deleted, or be bought again. Network work runs through
 * numeric request ids. onLoadEnd sends 48, the delete button sends 59 keyed by order id, and
 * payOrder sends 128. parseResponse builds the results for 48 and 128, and onSuccess branches on
 * the same ids to update the screen. selectedPosition carries the tapped row from the delete click
 * to the delete response.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.albetec.travel.R;
import com.albetec.travel.adapter.MyOrderAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.OrderExtendForShow;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.util.ArrayList;

public class MyOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MyOrderAdapter adapter;
    /**
     * Adapter index of the order whose delete request (59) is pending, or -1 when none. It is
     * written on each delete tap and is not reset after a removal, so a second tap before the
     * first reply overwrites it.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        setTitleText("我的订单");
        initViews();
        initRecycler();
        // Runs last because it needs swipeRefreshLayout from initViews and the adapter from
        // initRecycler, which the 48 response fills.
        onLoadEnd();
    }

    private void onLoadEnd() {
        // The spinner is cleared in both code branches of response 48 in onSuccess. The catch
        // block there only dismisses the loading dialog.
        swipeRefreshLayout.setRefreshing(true);
        startRequestById(48);
    }

    private void initRecycler() {
        adapter = new MyOrderAdapter(this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(adapter);
        // A row tap opens OrderDetailsActivity with request code 215 and passes the row position
        // and the order id as M_ID. onActivityResult reloads the list when that screen finishes
        // with result 215.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, final int position) {
                try {
                    OrderExtendForShow item = (OrderExtendForShow) baseQuickAdapter.getItem(position);
                    Intent intent = new Intent(context, OrderDetailsActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("M_ID", item.getOrderId());
                    startActivityForResult(intent, 215);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Only two child views react. The delete button records the row and sends request 59 with
        // the order id as a string key. The pay button goes through payOrder, and any other child
        // id is ignored.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                try {
                    OrderExtendForShow item = (OrderExtendForShow) baseQuickAdapter.getItem(position);
                    if (view.getId() == R.id.btn_delete_order) {
                        selectedPosition = position;
                        LoadingDialog.showLoading(context);
                        startRequestByKey(item.getOrderId() + "", 59);
                    } else if (view.getId() == R.id.btn_to_pay) {
                        payOrder(item.getOrderId());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initViews() {
        this.swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ((SimpleItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        this.swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public Object parseResponse(int id, String requestKey) throws Exception {
        if(id == 48){
            return apiClient.requestList("api/Order/getMyOrders", "", OrderExtendForShow.class);
        }else if(id == 128){
            return apiClient.requestList("api/Order/againBuyGuidPackage?orderId="+requestKey, "", Long.class);
        }else {
            return super.parseResponse(id, requestKey);
        }
    }

    @Override
    public void onSuccess(int id, Object data) {
        try {
            if(id == 48){
                ResultListJson resultListJson = (ResultListJson) data;
                // Code 200 is the only success value checked. Any other code shows the server
                // message and leaves the current list unchanged.
                if (resultListJson.getCode() == 200) {
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.setNewData(resultListJson.getData());
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    ToastUtils.showMessage(context, resultListJson.getMessage());
                }
            }else if(id == 59){
                ResultJson resultJson = (ResultJson) data;
                if (resultJson.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    if(selectedPosition != -1){
                        // The bounds check covers a list replaced by a refresh after the tap. For
                        // example, if the list now holds 3 orders and selectedPosition is 5,
                        // nothing is removed.
                        if( adapter.getData() != null && selectedPosition < adapter.getData().size()){
                            adapter.remove(selectedPosition);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            }else if(id == 128){
                ResultListJson resultListJson = (ResultListJson) data;
                if (resultListJson.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    Intent intent = new Intent(context, ShoppingCartActivity.class);
                    intent.putExtra("M_TYPE", 2);
                    Bundle bundle = new Bundle();
                    // The returned list is cast to ArrayList so it can go in the Bundle as
                    // Serializable, and ShoppingCartActivity receives it together with M_TYPE 2. A
                    // list of any other type throws, and the catch below handles it.
                    bundle.putSerializable("M_GUIDE_PACKAGES", (ArrayList) resultListJson.getData());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultListJson.getMessage());
                }
            }
        } catch (Exception e) {
            // Dismissing here keeps a failed cast or null data from leaving the loading dialog on
            // screen. The refresh spinner is not reset on this path.
            LoadingDialog.dismissLoading(context);
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        this.onLoadEnd();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 215, so finishing the details screen with any other result, such as a
        // back press, does not reload.
        if (requestCode == 215 && resultCode == 215) {
            this.onLoadEnd();
        }
    }

    private void payOrder(Long orderId) {
        // The null test comes first because orderId != 0 unboxes the Long and would throw on null.
        // Both null and 0 are rejected with a parameter-error toast.
        if (orderId != null && orderId != 0) {
            // Request 128 is sent only when the login check returns true. Otherwise nothing is
            // shown and nothing is sent.
            if (GuideHelper.ensureLoginWithMessage(this, "是否前往登录")) {
                LoadingDialog.showLoading(context);
                startRequestByKey(orderId + "", 128);
            }
        } else {
            ToastUtils.showMessage(context, "参数错误");
        }
    }
}
