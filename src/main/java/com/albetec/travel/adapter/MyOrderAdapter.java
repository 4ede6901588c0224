/*
 * Shows a list of orders. Each row holds the order number, the product count, the total price and
 * a status, plus a nested list of the order's products built by bindExtendItems. Because rows are
 * recycled, that nested list is cleared and rebuilt on every bind. Taps on the delete and pay
 * buttons reach the caller through the adapter's child-click listener.
 */
package com.albetec.travel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.albetec.travel.R;
import com.albetec.travel.model.OrderExtend;
import com.albetec.travel.model.OrderExtendForShow;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.view.RoundImageView;

import java.util.List;

public class MyOrderAdapter extends BaseQuickAdapter<OrderExtendForShow, BaseViewHolder> {

    /**
     * The colours are parsed once per adapter, not on every bind.
     */
    private int successColor = Color.parseColor("#36D49E");
    private int failColor = Color.parseColor("#FF0A0A");
    private int infoColor = Color.parseColor("#82CCFF");
    Context context;

    public MyOrderAdapter(Context context) {
        super(R.layout.item_my_order, null);
        this.context = context;
    }


    @Override
    protected void convert(BaseViewHolder helper, OrderExtendForShow item) {
        try {
            LinearLayout itemView = helper.getView(R.id.ll_guide_package_list);
            TextView number = helper.getView(R.id.tv_order_number);
            // The order number is filled into the order_number format string; count and money
            // below use the same pattern.
            number.setText(context.getResources().getString(R.string.order_number, item.getOrderNumber()));
            TextView status = helper.getView(R.id.tv_order_status);
            TextView count = helper.getView(R.id.tv_order_count);
            TextView money = helper.getView(R.id.tv_order_money);
            count.setText(context.getResources().getString(R.string.order_count, item.getProductNum()));
            // The total is formatted by GuideHelper.formatPrice before it is put into the
            // money_unit string.
            money.setText(context.getResources().getString(R.string.money_unit, GuideHelper.formatPrice(item.getCountPrice())));
            bindExtendItems(itemView, item);
            Button deleteBtn = helper.getView(R.id.btn_delete_order);
            Button payBtn = helper.getView(R.id.btn_to_pay);
            // Every order row gets the success colour and the same purchased text, whatever the
            // item holds.
            status.setTextColor(successColor);
            status.setText("购买成功");
            helper.addOnClickListener(R.id.btn_delete_order);
            helper.addOnClickListener(R.id.btn_to_pay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindExtendItems(LinearLayout ll_layout, OrderExtendForShow orderExtendForShow) {
        // Without this, a recycled row would keep the products of the order it showed before, and
        // new entries would be added after them.
        ll_layout.removeAllViews();
        List<OrderExtend> extendList = orderExtendForShow.getOrderExtendList();
        // A null or empty product list leaves the container empty.
        if (extendList != null && extendList.size() > 0) {
            for (int i = 0; i < extendList.size(); i++) {
                OrderExtend item = extendList.get(i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The view is inflated with no parent, so the root's layout attributes from XML
                // are not applied; the explicit params make it full width and as tall as its
                // content.
                View view = LayoutInflater.from(context).inflate(R.layout.item_my_order_single, null);
                view.setLayoutParams(lp);
                View hide = view.findViewById(R.id.item_first_hide);
                RoundImageView guideImg = (RoundImageView) view.findViewById(R.id.img_guide);
                TextView guideName = (TextView) view.findViewById(R.id.tv_order_name);
                TextView priceTxt = (TextView) view.findViewById(R.id.tv_order_price);
                TextView dateTxt = (TextView) view.findViewById(R.id.tv_order_date);
                TextView number = (TextView) view.findViewById(R.id.tv_order_num);
                // The leading view is hidden on the first product only, so it appears only between
                // products.
                if (i == 0) {
                    hide.setVisibility(View.GONE);
                } else {
                    hide.setVisibility(View.VISIBLE);
                }
                // With false, Universal Image Loader does not measure the view's actual size when
                // it sizes the image.
                ImageViewAware imageAware = new ImageViewAware(guideImg, false);
                ImageLoader.getInstance().displayImage(item.getGuidImg(), imageAware);
                guideName.setText(item.getGuidName());
                priceTxt.setText(context.getResources().getString(R.string.money_unit, GuideHelper.formatPrice(item.getProductPrice())));
                // A null or zero expiry is shown as permanent; any other value is filled into the
                // order_date string.
                if (item.getProductExprice() == null || item.getProductExprice().intValue() == 0) {
                    dateTxt.setText("购买期限：" + "永久");
                } else {
                    dateTxt.setText(context.getResources().getString(R.string.order_date, item.getProductExprice()));
                }
                // The quantity is prefixed with "X", so 2 shows as X2.
                number.setText("X" + item.getProductNum());
                ll_layout.addView(view);
            }
        }
    }
}
