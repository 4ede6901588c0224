/*
 * Runs one screen in two modes: the shopping cart, and a buy-now checkout for the guide package
 * ids passed in the intent (M_TYPE 2). Lists come from request 38 for the cart, or 46 or 136 for
 * buy-now. Each request id is sent through startRequestByKey or startRequestById, mapped to an API
 * path in parseResponse and handled by id in onSuccess. Taps on rows change each item's selection,
 * sales strategy or friends. updateSummary then redraws the total and select-all state. Paying
 * builds one order from the selected items and sends it as request 47, and deleting sends the
 * comma-joined cart ids as request 44.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.R;
import com.albetec.travel.adapter.ShoppingCarAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.CreateOrderParam;
import com.albetec.travel.model.CreateOrderParamExtend;
import com.albetec.travel.model.SalesStrategy;
import com.albetec.travel.model.SentUserParam;
import com.albetec.travel.model.ShoppingCarExtend;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.util.ViewUtils;
import com.albetec.travel.view.ConfirmDialog;
import com.albetec.travel.view.LoadingDialog;
import com.albetec.travel.view.PayDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ShoppingCarAdapter cartAdapter;
    private Button payTypeButton;
    /**
     * Screen mode from the M_TYPE extra, 0 if absent. The value 2 means buy-now, and 1 enables
     * deleting and whole-row selection.
     */
    private int mType;
    private LinearLayout salesStrategyContainer;
    private CheckBox selectAllCheckBox;
    private TextView totalValueText;
    private PayDialog payDialog;
    /**
     * Package ids for buy-now mode; read only when mType is 2.
     */
    private List<Long> guidePackageIds;
    /**
     * Label passed to the result screen. submitOrder fills it with the first selected package's
     * name, plus a suffix when more than one is selected.
     */
    private String guidePackageName = "";
    private PopupWindow salesStrategyPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);
        mType = getIntent().getIntExtra("M_TYPE", 0);
        initViews();
        if (mType == 2) {
            guidePackageIds = (List<Long>) getIntent().getSerializableExtra("M_GUIDE_PACKAGES");
            setTitleText("立即购买");
            selectAllCheckBox.setVisibility(View.INVISIBLE);
            // An empty id list stops setup here, so no adapter is built and nothing is requested.
            if (guidePackageIds != null && guidePackageIds.size() == 0) {
                ToastUtils.showMessage(context, "参数错误");
                return;
            }
        } else {
            setTitleText("我的购物车");
            setRightText("删除");
            selectAllCheckBox.setVisibility(View.VISIBLE);
        }
        // The adapter must exist before loadCartData, because every list response is handed to
        // cartAdapter.
        setupAdapter();
        loadCartData();
        initSalesStrategyPopup();
        onLoadEnd();
    }

    private void onLoadEnd() {
        rightText.setOnClickListener(this);
    }

    /**
     * Chooses the load request by mode. Buy-now with one id sends that id as the key for request
     * 46, and with several ids sends them as a JSON array for request 136. The cart mode uses
     * request 38.
     */
    private void loadCartData() {
        try {
            if (mType == 2) {
                if (guidePackageIds.size() == 1) {
                    startRequestByKey("" + String.valueOf(guidePackageIds.get(0)), 46);
                } else {
                    startRequestByKey(JsonUtils.toJson(guidePackageIds), 136);
                }
            } else {
                startRequestById(38);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Object parseResponse(int requestId, String object) throws Exception {
        if (requestId == 38) {
            return apiService.requestList("api/ShoppingCar/getMyShoppingCars", "", ShoppingCarExtend.class);
        } else if (requestId == 44) {
            // The key is the comma-joined id string built in confirmDelete, for example "5,9,12".
            return apiService.requestObject("api/ShoppingCar/removePackageInShoppingCars?shoppingCarIds=" + object, "", Object.class);
        } else if (requestId == 46) {
            return apiService.requestObject("api/GuidePackage/selectPackagePayDetail?packageId=" + object, "", ShoppingCarExtend.class);
        } else if (requestId == 136) {
            return apiService.requestList("api/GuidePackage/selectPackagesPayDetail", object, ShoppingCarExtend.class);
        } else if (requestId == 47) {
            return apiService.requestObject("api/Order/createOrder", object, Object.class);
        }
        return super.parseResponse(requestId, object);
    }

    @Override
    public void onSuccess(int requestId, Object object) {

        try {
            if (requestId == 38) {
                ResultListJson result = (ResultListJson) object;
                if (result.getCode() == 200) {
                    // Replaces the whole list, so selections made before a reload are not kept.
                    cartAdapter.setData(result.getData());
                    updateSummary();
                } else {
                    ToastUtils.showMessage(context, result.getMessage());
                }
            } else if (requestId == 44) {
                ResultJson result = (ResultJson) object;
                if (result.getCode() == 200) {
                    // A successful delete reloads the list from the server instead of removing
                    // rows locally.
                    loadCartData();
                } else {
                    ToastUtils.showMessage(context, result.getMessage());
                }
            } else if (requestId == 46 || requestId == 136) {

                List<ShoppingCarExtend> lists = new ArrayList<>();
                String errorMsg;
                ResultJson result = null;
                ResultListJson resultListJson = null;
                boolean state;
                if (requestId == 46) {
                    result = (ResultJson) object;
                    state = result.getCode() == 200;
                    if (state) {
                        ShoppingCarExtend shoppingCarExtend = (ShoppingCarExtend) result.getData();
                        shoppingCarExtend.setGoodSelected(1);
                        lists.add(shoppingCarExtend);
                    }
                    errorMsg = result.getMessage();
                } else {
                    resultListJson = (ResultListJson) object;
                    state = resultListJson.getCode() == 200;
                    if (state) {
                        List<ShoppingCarExtend> listData = resultListJson.getData();
                        if (listData != null && listData.size() > 0) {
                            for (ShoppingCarExtend cxt : listData) {
                                cxt.setGoodSelected(1);
                                lists.add(cxt);
                            }
                        }
                    }
                    errorMsg = resultListJson.getMessage();
                }

                if (state) {
                    cartAdapter.setData(lists);
                    updateSummary();
                } else {
                    ToastUtils.showMessage(context, errorMsg);
                }
            } else if (requestId == 47) {
                ResultJson result = (ResultJson) object;
                if (result.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    // The result code 219 is set before navigateToResult finishes this activity,
                    // so the caller receives it.
                    setResult(219);
                    navigateToResult(true);
                } else {
                    LoadingDialog.dismissLoading(context);
                    showBottomDialog(null).setContent(result.getMessage()).setCancelVisible(false).show();
                }
            }
        } catch (Exception ex) {

            // Only order creation reports errors in a bottom dialog. The more specific network
            // cases are checked first, then any nonblank exception message, then a generic text.
            if (requestId == 47) {

                if (ex instanceof SocketTimeoutException) {//连接超时
                    showBottomDialog(null).setContent("连接超时,请稍后重试").setCancelVisible(false).show();
                } else if (ex instanceof ConnectException) {//连接失败
                    showBottomDialog(null).setContent("连接远程服务器失败，请稍后重试").setCancelVisible(false).show();
                } else if (ex != null && !TextUtils.isEmpty(ex.getMessage()) && !"".equals(ex.getMessage().trim())) {
                    showBottomDialog(null).setContent(ex.getMessage()).setCancelVisible(false).show();
                } else {
                    showBottomDialog(null).setContent("出现未知错误，结算失败").setCancelVisible(false).show();
                }

            } else {
                ToastUtils.showError(context, ex);
            }
            ex.printStackTrace();
        }
    }

    /**
     * Opens the payment result screen with the outcome and package label, then closes this screen
     * so Back does not return to a paid cart.
     */
    private void navigateToResult(boolean state) {
        Intent intent = new Intent(context, PaySuccessOrFailActivity.class);
        intent.putExtra("success", state);
        intent.putExtra("guidePackageName", guidePackageName);
        startActivity(intent);
        finish();
    }

    @Override
    public void onFailure(int requestId, int code, Object object) {
        super.onFailure(requestId, code, object);
    }

    /**
     * Buy-now with more than one package gives the adapter type 3; otherwise it gets mType
     * unchanged.
     */
    private void setupAdapter() {
        int type = mType;
        if (guidePackageIds != null && guidePackageIds.size() > 1) {
            type = 3;
        }
        cartAdapter = new ShoppingCarAdapter(ShoppingCartActivity.this, type);
        recyclerView.setLayoutManager(new LinearLayoutManager(ShoppingCartActivity.this));
        recyclerView.setAdapter(cartAdapter);
        cartAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                if (view.getId() == R.id.ll_select_sales_strategy) {
                    showSalesStrategy(view, adapter, position);
                } else if (view.getId() == R.id.cb_shopping_car || (view.getId() == R.id.ll_select_goods && (mType == 1))) {
                    ShoppingCarExtend extend = (ShoppingCarExtend) adapter.getItem(position);
                    extend.setGoodSelected(extend.getGoodSelected() == 0 ? 1 : 0);
                    // Only a row tap needs an explicit redraw here.
                    if (view.getId() == R.id.ll_select_goods) {
                        cartAdapter.notifyItemChanged(position);
                    }
                    updateSummary();
                } else if (view.getId() == R.id.ll_select_friend) {
                    // The position goes out with the request so onActivityResult can find the same
                    // row when the chosen friends come back.
                    List<SentUserParam> userParams = ((ShoppingCarExtend) adapter.getItem(position)).getUserParams();
                    Intent intent = new Intent(context, SelectDonateFriendActivity.class);
                    intent.putExtra("position", position);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("SELECTED_FRIENDS", (ArrayList) userParams);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 214);
                }
            }
        });
        // Removing a friend can change the total, so it is recomputed here without the rest of
        // updateSummary.
        cartAdapter.setOnFriendRemovedListener(new ShoppingCarAdapter.OnFriendRemovedListener() {
            @Override
            public void onFriendRemoved() {
                totalValueText.setText(GuideHelper.formatPrice(cartAdapter.getTotalPrice()));
            }
        });
    }

    /**
     * Syncs the footer with the adapter. Delete shows only in mode 1 with at least one item
     * selected. Select-all is checked only when every item is selected and the list is not empty:
     * 3 of 3 checks it, while 2 of 3, or 0 of 0, clears it.
     */
    private void updateSummary() {

        int total = cartAdapter.getItemCount();
        int selected = cartAdapter.getSelectedCount();
        if (selected > 0 && mType == 1) {
            setRightTextVisibility(View.VISIBLE);
        } else {
            setRightTextVisibility(View.GONE);
        }
        if (total == selected && total > 0) {
            selectAllCheckBox.setChecked(true);
        } else {
            selectAllCheckBox.setChecked(false);
        }
        totalValueText.setText(GuideHelper.formatPrice(cartAdapter.getTotalPrice()));
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        payTypeButton = (Button) findViewById(R.id.btn_select_pay_type);
        selectAllCheckBox = (CheckBox) findViewById(R.id.cb_select_all);
        totalValueText = (TextView) findViewById(R.id.tv_total_value);

        payTypeButton.setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_pay_type) {
            showPayDialog();
        } else if (v.getId() == R.id.cb_select_all) {
            // The box has already toggled when the click arrives, so its new state is applied to
            // all items.
            boolean state = selectAllCheckBox.isChecked();
            cartAdapter.selectAll(state);
            updateSummary();
        } else if (v.getId() == rightText.getId()) {
            confirmDelete();
        }
    }

    /**
     * Any open dialog is closed first, so at most one pay dialog exists. The amount shown is the
     * total text as displayed, and with nothing selected no dialog opens.
     */
    private void showPayDialog() {

        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
        }

        String totalValue = totalValueText.getText().toString();

        if (cartAdapter.getSelectedCount() <= 0) {
            ToastUtils.showMessage(context, "没有可以结算的导游包，请选择需要支付的导游包");
            return;
        }

        payDialog = new PayDialog(ShoppingCartActivity.this, new PayDialog.PayCloseListener() {
            @Override
            public void onPay(Dialog dialog, double systemMoney, double goldBeanPrice) {
                submitOrder(systemMoney, goldBeanPrice);
            }

            @Override
            public void onRecharge(Dialog dialog, double systemMoney, double goldBeanPrice) {
                Intent intent = new Intent(context, GoldBeanRechargeActivity.class);
                // Request code 218 makes onActivityResult open the pay dialog again after
                // recharging, whatever the recharge result was.
                startActivityForResult(intent, 218);
            }
        });
        payDialog.showWithAmount(totalValue);
    }

    /**
     * Builds one CreateOrderParam per selected item with its cart id, package id, charge flag,
     * chosen sales strategy and unit price. The order total is parsed from the displayed total, so
     * formatPrice output must stay a plain number. If parsing or anything else throws, the loading
     * dialog is dismissed and nothing is sent.
     */
    private void submitOrder(double systemMoney, double goldBeanPrice) {

        try {
            LoadingDialog.showLoading(context);

            CreateOrderParamExtend orderParamExtend = new CreateOrderParamExtend();
            List<CreateOrderParam> orderParamList = new ArrayList<>();
            List<ShoppingCarExtend> list = cartAdapter.getSelectedItems();

            if (list == null || list.size() == 0) {
                ToastUtils.showMessage(context, "请选择需要结算的商品");
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                ShoppingCarExtend extend = list.get(i);
                // For items A, B and C the label becomes A plus the suffix. The suffix is added
                // once at the second item, and later items leave it unchanged.
                if (i == 0) {
                    guidePackageName = extend.getPackName();
                } else if (i == 1) {
                    guidePackageName = guidePackageName + "等";
                }
                CreateOrderParam orderParam = new CreateOrderParam();
                orderParam.setShoppingId(extend.getShoppingCarId());
                orderParam.setPackageId(extend.getGuidePackageId());
                // A null charge flag counts as not charged; only the value 1 means charged.
                orderParam.setHaveChange(extend.getHavaCharge() != null && extend.getHavaCharge() == 1 ? true : false);
                orderParam.setSaleId(extend.getPriceType());
                orderParam.setPackageUnitPrice(extend.getPrice());
                List<SentUserParam> userParams = new ArrayList<>();
                if (extend.getUserParams() != null) {
                    userParams.addAll(extend.getUserParams());
                }
                // The buyer is always appended as the paying user after any selected friends. It
                // goes on this copy, so the item's own list of friends is left unchanged and a
                // retry sends the buyer once.
                SentUserParam param = new SentUserParam();
                param.setUserId(ZHYApplication.getCurrentUser().getUserId());
                param.setHavaPay(true);
                userParams.add(param);
                orderParam.setUsers(userParams);
                orderParamList.add(orderParam);
            }

            orderParamExtend.setCountMonney(Double.parseDouble(totalValueText.getText().toString()));
            orderParamExtend.setGoldBeanPrice(goldBeanPrice);
            orderParamExtend.setSystemMonney(systemMoney);
            orderParamExtend.setOrderParams(orderParamList);
            startRequestByKey(JsonUtils.toJson(orderParamExtend), 47);
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
            e.printStackTrace();
        }
    }

    private void confirmDelete() {

        try {
            final List<ShoppingCarExtend> list = cartAdapter.getSelectedItems();
            // Builds the comma-separated id list: ids 5, 9 and 12 give "5,9,12", and a single id
            // gets no comma.
            String finalIds = "";
            if (list == null || list.size() == 0) {
                ToastUtils.showMessage(context, "没有可删除的导游包");
                return;
            }
            for (int i = 0; i < list.size(); i++) {
                ShoppingCarExtend extend = list.get(i);
                if (i == 0) {
                    finalIds = finalIds + extend.getShoppingCarId();
                } else {
                    finalIds = finalIds + "," + extend.getShoppingCarId();
                }
            }

            final String finalIds1 = finalIds;

            showBottomDialog(new ConfirmDialog.OnConfirmResultListener() {
                @Override
                public void onResult(Dialog dialog, boolean state) {
                    if (state) {
                        startRequestByKey(finalIds1, 44);
                    }
                    dialog.dismiss();
                }
            }).setContent("确认要删除该导游包吗？").setCancelVisible(true).show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the sales strategy popup once, and showSalesStrategy refills its container each time.
     * Being focusable and touchable outside, with a background drawable set, lets outside touches
     * dismiss it. On dismissal the adapter's highlighted row is reset to -1.
     */
    private void initSalesStrategyPopup() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.pop_select_sales_strategy, null);
        salesStrategyPopup = new PopupWindow(popupView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        salesStrategyContainer = (LinearLayout) popupView.findViewById(R.id.ll_select_sales_strategy);
        // Measured up front with the popup's WRAP_CONTENT size.
        popupView.measure(ViewUtils.makeMeasureSpec(salesStrategyPopup.getWidth()), ViewUtils.makeMeasureSpec(salesStrategyPopup.getHeight()));
        salesStrategyPopup.setOutsideTouchable(true);
        salesStrategyPopup.setAnimationStyle(R.style.AnimLeftTop);
        salesStrategyPopup.setFocusable(true);
        salesStrategyPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent));
        salesStrategyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                cartAdapter.setSelectedPosition(-1);
                cartAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows one option per sales strategy of the tapped item, below the tapped view. Options left
     * from an earlier item are cleared first. An item without strategies shows no popup.
     */
    private void showSalesStrategy(View view, BaseQuickAdapter adapter, final int position) {

        salesStrategyContainer.removeAllViews();
        final ShoppingCarExtend extend = (ShoppingCarExtend) adapter.getItem(position);
        List<SalesStrategy> salesStrategies = extend.getSalesStrategies();

        if (salesStrategies == null || salesStrategies.size() == 0) {
            return;
        }

        if (salesStrategyPopup != null) {
            final View contentView = salesStrategyPopup.getContentView();
            for (final SalesStrategy salesStrategy : salesStrategies) {
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_pop_select_sales_strategy, null);
                TextView textView = (TextView) itemView.findViewById(R.id.tv_time_limit);
                if (extend.getHavaCharge() != null && extend.getHavaCharge() == 1) {
                    // Charged items show the strategy's months and price; free items show one
                    // fixed label for every strategy.
                    textView.setText(salesStrategy.getExpirationDate() + "个月/¥" + GuideHelper.formatPrice(salesStrategy.getPrice()));
                } else {
                    textView.setText("永久/免费");
                }
                salesStrategyContainer.addView(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View itemView) {
                        if (salesStrategyPopup != null && salesStrategyPopup.isShowing()) {
                            salesStrategyPopup.dismiss();
                        }
                        // Choosing an option stores the strategy id as the item's price type and
                        // its price as the item price. These are the values submitOrder later
                        // sends as saleId and unit price.
                        extend.setPriceType(salesStrategy.getSalesStrategyId());
                        extend.setPrice(salesStrategy.getPrice());
                        cartAdapter.notifyItemChanged(position);
                        totalValueText.setText(GuideHelper.formatPrice(cartAdapter.getTotalPrice()));
                    }
                });
            }
            // Highlights the tapped row while the popup is open; the dismiss listener clears it.
            cartAdapter.setSelectedPosition(position);
            cartAdapter.notifyDataSetChanged();
            // The negative offset of one dp pulls the popup up so it meets the anchor's bottom
            // edge.
            PopupWindowCompat.showAsDropDown(salesStrategyPopup, view, 0, -(int) getResources().getDimension(R.dimen.dp_1), Gravity.BOTTOM);
            // 然后通过contentView获得其布局参数对象，将其宽度设定为anchor的宽度
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
            lp.width = view.getWidth(); //view是anchor
            contentView.setLayoutParams(lp);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Both request and result code must be 214. The returned position is bounds-checked
            // against the current list before the row's friends are replaced and the total
            // recomputed.
            if (requestCode == 214 && resultCode == 214) {
                int position = data.getIntExtra("position", -1);
                if (cartAdapter.getData() != null && (position != -1) && position < cartAdapter.getData().size()) {
                    ShoppingCarExtend extend = cartAdapter.getItem(position);
                    Bundle bundle = data.getExtras();
                    List<SentUserParam> userParams = (List<SentUserParam>) bundle.getSerializable("SELECTED_FRIENDS");
                    extend.setUserParams(userParams);
                    cartAdapter.notifyItemChanged(position);
                    totalValueText.setText(GuideHelper.formatPrice(cartAdapter.getTotalPrice()));
                }
            } else if (requestCode == 218) {
                showPayDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
