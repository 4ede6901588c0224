/*
 * Shows one order, identified by the long "M_ID" intent extra, and offers deleting it or buying
 * its guide packages again. onCreate binds the views, hides the details block, and starts request
 * 58, whose result onSuccess passes to showOrder. showOrder fills the header, builds one line per
 * payment source, and inflates a row per OrderExtend, including recipients and a subtotal, before
 * revealing the details and closing the loading dialog. The delete button sends request 59 keyed
 * by the order id; on success it sets result 215 and finishes. The pay button checks the id and
 * login, then request 128 gets a list of Long values that is passed to ShoppingCartActivity with
 * M_TYPE 2.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.OrderExtend;
import com.albetec.travel.model.OrderExtendForShow;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;
import com.albetec.travel.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private int position;
    private Long orderId;

    private LinearLayout packageListLayout;
    private LinearLayout payTypeLayout;
    private TextView orderNumberText;
    private TextView orderDateText;
    private TextView totalMoneyText;
    private LinearLayout detailsLayout;
    private Button deleteButton;
    private Button payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        setTitleText("订单详情");
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        // A missing "M_ID" extra yields 0, which toPay rejects with an error toast.
        orderId = intent.getLongExtra("M_ID", 0);
        initViews();

        onLoadEnd();
    }

    private void onLoadEnd(){
        LoadingDialog.showLoading(context);
        startRequestById(58);
    }

    private void initViews() {
        packageListLayout = (LinearLayout) findViewById(R.id.ll_guide_package_list);
        payTypeLayout = (LinearLayout) findViewById(R.id.ll_pay_type);
        orderNumberText = (TextView) findViewById(R.id.tv_order_number);
        orderDateText = (TextView) findViewById(R.id.tv_order_date);
        totalMoneyText = (TextView) findViewById(R.id.tv_total_num_money);
        detailsLayout = (LinearLayout) findViewById(R.id.ll_order_details);
        deleteButton = (Button) findViewById(R.id.btn_delete_order);
        payButton = (Button) findViewById(R.id.btn_to_pay);

        // INVISIBLE keeps the details' space in the layout while hiding them until showOrder has
        // filled every field.
        detailsLayout.setVisibility(View.INVISIBLE);

        deleteButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
    }

    @Override
    public Object parseResponse(int requestId, String response) throws
            Exception {
        if (requestId == 58) {
            // Request 58 builds its URL from the orderId field and ignores response.
            return ApiClient.requestObject("api/Order/getOneOrder?orderId="+orderId,"", OrderExtendForShow.class);
        } else if (requestId == 128) {
            // Request 128 uses response as the order id and expects a list of Long values.
            return ApiClient.requestList("api/Order/againBuyGuidPackage?orderId="+response,"", Long.class);
        }
        return super.parseResponse(requestId, response);
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        try {
            if (requestId == 58) {
                ResultJson resultValue = (ResultJson) result;
                if (resultValue.getCode() == 200) {
                    OrderExtendForShow orderExtendForShow = (OrderExtendForShow) resultValue.getData();
                    List<OrderExtend> orderExtendList = orderExtendForShow.getOrderExtendList();
                    showOrder(orderExtendForShow);

                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultValue.getMessage());
                }
            } else if (requestId == 59) {
                ResultJson resultValue = (ResultJson) result;
                if (resultValue.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    // 215 tells the calling screen that the order was deleted, and finish returns
                    // to it.
                    setResult(215);
                    finish();
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultValue.getMessage());
                }
            } else if (requestId == 128) {
                ResultListJson resultValue = (ResultListJson) result;
                if (resultValue.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    Intent intent = new Intent(context, ShoppingCartActivity.class);
                    intent.putExtra("M_TYPE", 2);
                    Bundle bundle = new Bundle();
                    // The cast requires the result list to be an ArrayList so it can go into the
                    // Bundle as Serializable.
                    bundle.putSerializable("M_GUIDE_PACKAGES", (ArrayList) resultValue.getData());
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultValue.getMessage());
                }
            }
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
            e.printStackTrace();
        }
    }

    private void showOrder(OrderExtendForShow orderExtendForShow) {
        // Both containers are cleared first, so a repeated call does not duplicate payment lines
        // or package rows.
        packageListLayout.removeAllViews();
        payTypeLayout.removeAllViews();
        if (orderExtendForShow != null) {
            orderNumberText.setText(orderExtendForShow.getOrderNumber());
            orderDateText.setText(CommonUtils.formatDate(orderExtendForShow.getCreateDate(), "yyyy.MM.dd HH:mm"));
            // A null product count is shown as 0.
            totalMoneyText.setText(getResources().getString(R.string.total_num_money, orderExtendForShow.getProductNum() == null ? 0 : orderExtendForShow.getProductNum(), GuideHelper.formatPrice(orderExtendForShow.getCountPrice())));

            // Null amounts become 0 so the zero checks below can decide which payment lines
            // appear.
            double countPrice = orderExtendForShow.getCountPrice() == null ? 0 : orderExtendForShow.getCountPrice();
            double goldBean = orderExtendForShow.getGoldBean() == null ? 0 : orderExtendForShow.getGoldBean();
            double systemMonney = orderExtendForShow.getSystemMonney() == null ? 0 : orderExtendForShow.getSystemMonney();
            String result = "";
            // A zero total shows only the free label; otherwise each nonzero source adds a
            // comma-joined part, e.g. goldBean 5 and systemMonney 10 give two parts and so two
            // TextViews, while a nonzero total with both sources at 0 leaves result empty and adds
            // no line.
            if (countPrice != 0) {
                if (goldBean != 0) {
                    result = "零钱：" + "\u00a5 " + GuideHelper.formatPrice(goldBean);
                }
                if (systemMonney != 0) {
                    if (!TextUtils.isEmpty(result)) {
                        result += ",";
                    }
                    result += "系统账户：" + "\u00a5 " + GuideHelper.formatPrice(systemMonney);
                }
            } else {
                result = "免费";
            }
            if (!TextUtils.isEmpty(result)) {
                // The comma acts only as a separator here, so each payment source gets its own
                // TextView.
                String[] costs = result.split(",");
                for (int i = 0; i < costs.length; i++) {
                    TextView textView = (TextView) LayoutInflater.from(context).inflate(R.layout.tv_order_details_money, null);
                    textView.setText(costs[i]);
                    payTypeLayout.addView(textView);
                }
            }

            List<OrderExtend> orderExtendList = orderExtendForShow.getOrderExtendList();
            if (orderExtendList != null && orderExtendList.size() > 0) {
                OrderExtend orderExtend;
                for (int i = 0; i < orderExtendList.size(); i++) {
                    orderExtend = orderExtendList.get(i);
                    // productPrice and freeUser default to 0 when null, and the recipient prices
                    // and the subtotal below rely on these defaults.
                    double productPrice = orderExtend.getProductPrice() == null ? 0 : orderExtend.getProductPrice();
                    int freeUser = orderExtend.getFreeUser() == null ? 0 : orderExtend.getFreeUser();
                    View view = LayoutInflater.from(context).inflate(R.layout.item_order_details, null);
                    RoundImageView roundImageView = (RoundImageView) view.findViewById(R.id.img_guide);
                    TextView guideNameTextView = (TextView) view.findViewById(R.id.tv_guide_package_name);
                    TextView orderPriceTextView = (TextView) view.findViewById(R.id.tv_order_price);
                    TextView orderDateTextView = (TextView) view.findViewById(R.id.tv_order_date);
                    TextView orderNumTextView = (TextView) view.findViewById(R.id.tv_order_num);
                    TextView buyUserNameTextView = (TextView) view.findViewById(R.id.tv_buy_user);
                    TextView dateMoneyTextView = (TextView) view.findViewById(R.id.tv_date_money);
                    TextView freeFriendNumTextView = (TextView) view.findViewById(R.id.tv_free_friend_num);
                    LinearLayout donateFriendLayout = (LinearLayout) view.findViewById(R.id.ll_donate_friend);
                    TextView goodsNumTextView = (TextView) view.findViewById(R.id.tv_goods_num);
                    TextView goodsMoneyTextView = (TextView) view.findViewById(R.id.tv_goods_money);

                    donateFriendLayout.removeAllViews();
                    ImageLoader.getInstance().displayImage(orderExtend.getGuidImg(), roundImageView);
                    guideNameTextView.setText(orderExtend.getGuidName());
                    orderPriceTextView.setText(getResources().getString(R.string.money_unit,  GuideHelper.formatPrice(orderExtend.getProductPrice())));
                    // The product duration is shown with a month suffix; 0 or null takes the
                    // permanent branch, and both the header and each recipient line use that
                    // branch.
                    int days = orderExtend.getProductExprice() == null ? 0 : orderExtend.getProductExprice();
                    if (days == 0) {
                        orderDateTextView.setText("购买期限：永久");
                        dateMoneyTextView.setText("永久/\u00a5 " + GuideHelper.formatPrice(productPrice));
                    } else {
                        orderDateTextView.setText(getResources().getString(R.string.order_date, days));
                        dateMoneyTextView.setText(days + "个月" + "/\u00a5 " + GuideHelper.formatPrice(productPrice));
                    }
                    orderNumTextView.setText("X" + orderExtend.getProductNum());
                    buyUserNameTextView.setText(orderExtend.getPayUser());
                    freeFriendNumTextView.setText("免费名额：" + freeUser);
                    int count = 1;
                    List<String> sentUsers = orderExtend.getSentUsers();
                    if (sentUsers != null && sentUsers.size() > 0) {
                        // count starts at 1 for the buyer and adds each sent user beyond the free
                        // quota; for example 3 sent users with 1 free gives count 3. If freeUser
                        // exceeds the number of sent users, count stays at 1.
                        count += Math.max(0, sentUsers.size() - freeUser);
                        View donateFriendItem;
                        for (int j = 0; j < sentUsers.size(); j++) {
                            donateFriendItem = LayoutInflater.from(context).inflate(R.layout.item_order_details_friends, null);
                            TextView donateFriendNameTextView = (TextView) donateFriendItem.findViewById(R.id.tv_donate_friend_name);
                            donateFriendNameTextView.setText(sentUsers.get(j));
                            TextView moneyTextView = (TextView) donateFriendItem.findViewById(R.id.tv_donate_money);
                            // A permanent product is free for each recipient.
                            if (days == 0) {
                                moneyTextView.setText("永久/免费");
                            } else {
                                // The first freeUser recipients are listed as free and the rest at
                                // the unit price; e.g. freeUser 1 with three recipients shows one
                                // free line and two priced lines, which matches the count of 3
                                // used in the subtotal.
                                if (j < freeUser) {
                                    moneyTextView.setText(days + "个月/免费");
                                } else {
                                    moneyTextView.setText(days + "个月/\u00a5 " + GuideHelper.formatPrice(productPrice));
                                }
                            }
                            donateFriendLayout.addView(donateFriendItem);
                        }
                    }
                    goodsNumTextView.setText("共 " +  orderExtend.getProductNum() +  " 件 合计 ");
                    // The subtotal is the unit price times count; a null product price counts as 0,
                    // as in the null-safe productPrice above.
                    goodsMoneyTextView.setText(getResources().getString(R.string.money_unit,  GuideHelper.formatPrice(productPrice * count)));

                    // Each finished row is added in list order, so rows appear in the order the
                    // server returned them.
                    packageListLayout.addView(view);
                }
            }
            // The details are shown and the dialog is closed only after every row is built, and
            // only when the order is non-null.
            detailsLayout.setVisibility(View.VISIBLE);
            LoadingDialog.dismissLoading(context);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_delete_order) {
                LoadingDialog.showLoading(context);
                // Deleting sends request 59 with the order id as the key; onSuccess handles the
                // result.
                startRequestByKey(""+orderId,59);
            } else if (v.getId() == R.id.btn_to_pay) {
                toPay(orderId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void toPay(Long orderId) {
        // Both null and 0 count as missing, which covers an intent without "M_ID".
        if (orderId == null || orderId == 0) {
            ToastUtils.showMessage(context, "参数错误");
        } else if (GuideHelper.ensureLoginWithMessage(this, "是否前往登录")) {
            LoadingDialog.showLoading(context);
            startRequestByKey(""+orderId,128);
        }
    }
}
