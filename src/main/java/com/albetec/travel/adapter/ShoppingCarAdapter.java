/*
 * Renders shopping-cart entries for guide packages through BaseQuickAdapter. It also computes
 * selection counts and price totals over the same data. convert fills each row with the package
 * image, name and chosen sales-strategy price, and rebuilds the rows of friends the package is
 * gifted to. It marks which of those friends fall inside the free quota and registers child click
 * ids for the host's child-click listener. Selection lives on each item's goodSelected flag, which
 * selectAll, getSelectedCount, getSelectedItems and getTotalPrice all read. selectedPosition only
 * changes one row's background. Removing a gifted friend edits the item's own list, rebinds, then
 * calls OnFriendRemovedListener if one is set.
 */
package com.albetec.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.SalesStrategy;
import com.albetec.travel.model.SentUserParam;
import com.albetec.travel.model.ShoppingCarExtend;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCarAdapter extends BaseQuickAdapter<ShoppingCarExtend, BaseViewHolder> {

    Context context;
    /**
     * -1 means no row gets the highlighted background. setSelectedPosition does not notify, so the
     * caller must refresh the list afterwards.
     */
    private int selectedPosition = -1;
    /**
     * Types 1 and 3 use the full cart layout and toggle the first-row header. Any other value uses
     * the buy-now layout and skips that toggle.
     */
    private int type;
    private OnFriendRemovedListener onFriendRemovedListener;

    /**
     * The base adapter starts with null data; items arrive later through setData.
     */
    public ShoppingCarAdapter(Context c, int type) {
        // types 1 and 3 use the full shopping cart layout
        super(type == 1
                || type == 3 ? R.layout.item_shopping_cart
                : R.layout.item_shopping_cart_buy_now, null);
        context = c;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder holder, ShoppingCarExtend item) {
        try {
            LinearLayout ll_donate_friends = holder.getView(R.id.ll_donate_friends);
            LinearLayout ll_have_donate_friends = holder.getView(R.id.ll_have_donate_friends);
            // Gifted-friend rows are cleared first because the holder is recycled and would
            // otherwise keep rows added for an earlier item.
            ll_donate_friends.removeAllViews();
            // Only the full layouts toggle item_first_show, setting it one way for the row at
            // position 0 and the other way for every later row.
            if (holder.getLayoutPosition() == 0) {
                if (type == 1
                        || type == 3) {
                    holder.setGone(R.id.item_first_show, true);
                }
            } else {
                if (type == 1
                        || type == 3) {
                    holder.setGone(R.id.item_first_show, false);
                }
            }
            RoundImageView img = holder.getView(R.id.img_package);
            GuideHelper.loadImage(item.getPackImg(), img, false);
            holder.setText(R.id.tv_guide_package_name, item.getPackName());
            List<SalesStrategy> salesStrategies = item.getSalesStrategies();
            SalesStrategy s = null;
            // For a charged package (havaCharge 1), the price label shows the strategy whose id
            // matches priceType as months and price, and s keeps that strategy for the
            // gifted-friend rows. Otherwise the label reads permanent/free and the item's price is
            // set to 0.0.
            if (item.getHavaCharge() != null && item.getHavaCharge() == 1) {
                for (SalesStrategy salesStrategy : salesStrategies) {
                    // An identity check comes first, then equals, so boxed ids with equal values
                    // also match. If several strategies match, the last one sets the label and s.
                    if (salesStrategy.getSalesStrategyId() == item.getPriceType() ||
                            salesStrategy.getSalesStrategyId().equals(item.getPriceType())) {
                        holder.setText(R.id.tv_time_limit, salesStrategy.getExpirationDate() + "个月/¥" + GuideHelper.formatPrice(salesStrategy.getPrice()));
                        s = salesStrategy;
                    }
                }
            } else {
                holder.setText(R.id.tv_time_limit, "永久/免费");
                // getTotalPrice reads this price, so a free item adds nothing once it has been
                // bound.
                item.setPrice(0.0);
            }

            CheckBox cb = holder.getView(R.id.cb_shopping_car);
            CheckBox cb_myself_buy = holder.getView(R.id.cb_myself_buy);

            TextView tv_free_friend_num = holder.getView(R.id.tv_free_friend_num);
            List<SentUserParam> userParams = item.getUserParams();
            // A null free quota counts as 0.
            int free_num = item.getFreeNumber() == null ? 0 : item.getFreeNumber();
            int count = userParams != null ? userParams.size() : 0;
            if (count > 0) {
                ll_have_donate_friends.setVisibility(View.VISIBLE);
                //有赠送人
                for (int i = 0; i < userParams.size(); i++) {
                    SentUserParam userParam = userParams.get(i);
                    // Entries for the current user get no row, but their index i still counts
                    // toward the free quota. With free_num 2 and entries [A, current user, B], A
                    // at i=0 is free and B at i=2 is charged.
                    if (userParam.getUserId() != ZHYApplication.getCurrentUser().getUserId()) {
                        View view = LayoutInflater.from(context).inflate(R.layout.item_shopping_cart_donate_friends, null);
                        TextView tv_donate_friend_name = (TextView) view.findViewById(R.id.tv_donate_friend_name);
                        TextView tv_donate_money = (TextView) view.findViewById(R.id.tv_donate_money);
                        LinearLayout ll_remove_friend = (LinearLayout) view.findViewById(R.id.ll_remove_friend);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        // The index is captured for the remove button. Clicking it removes that
                        // entry from the item's own userParams list, rebinds the whole adapter,
                        // and then calls the listener.
                        final int position = i;
                        ll_remove_friend.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                userParams.remove(position);
                                notifyDataSetChanged();
                                if (onFriendRemovedListener != null) {
                                    onFriendRemovedListener.onFriendRemoved();
                                }
                            }
                        });
                        tv_donate_friend_name.setText(userParam.getUserName());
                        if (item.getHavaCharge() != null && item.getHavaCharge() == 1) {
                            // The first free_num entries are free. With free_num 1 and two
                            // friends, i=0 shows months/free with havaPay false, and i=1 shows s's
                            // price with havaPay true.
                            if (i < free_num) {//免费
                                tv_donate_money.setText(s.getExpirationDate() + "个月/免费");
                                userParam.setHavaPay(false);
                            } else {
                                tv_donate_money.setText(s.getExpirationDate() + "个月" + "/¥" + GuideHelper.formatPrice(s.getPrice()));
                                userParam.setHavaPay(true);
                            }
                        } else {
                            userParam.setHavaPay(false);
                            tv_donate_money.setText("永久/免费");
                        }
                        ll_donate_friends.addView(view);
                    }
                }
            } else {
                ll_have_donate_friends.setVisibility(View.GONE);
                //没有赠送人
            }

            // Remaining free slots are free_num minus the entry count, floored at 0: 3 free with 1
            // entry gives 2, and 1 free with 3 entries gives 0. The count includes any
            // current-user entry.
            tv_free_friend_num.setText(context.getResources().getString(R.string.guide_package_free_num, free_num - count > 0 ? free_num - count : 0));
            if (item.getSelfBuy() == 1) {
                cb_myself_buy.setChecked(true);
            } else {
                cb_myself_buy.setChecked(false);
            }
            // The self-buy box only displays the item's selfBuy flag; disabling it keeps the user
            // from toggling it here.
            cb_myself_buy.setEnabled(false);
            cb.setChecked(item.getGoodSelected() == 1);
            LinearLayout ll_select_sales_strategy = holder.getView(R.id.ll_select_sales_strategy);
            // Only the row at selectedPosition gets the top-rounded background; every other row
            // gets the plain rounded one.
            if (selectedPosition == holder.getLayoutPosition()) {
                ll_select_sales_strategy.setBackgroundResource(R.drawable.bg_orange_top_twelve);
            } else {
                ll_select_sales_strategy.setBackgroundResource(R.drawable.bg_orange_twelve);
            }
            // These registrations route clicks on the four child views to the adapter's item-child
            // click listener instead of the row click.
            holder.addOnClickListener(R.id.ll_select_sales_strategy);
            holder.addOnClickListener(R.id.ll_select_friend);
            holder.addOnClickListener(R.id.cb_shopping_car);
            holder.addOnClickListener(R.id.ll_select_goods);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectedPosition(int pos) {
        this.selectedPosition = pos;
    }

    /**
     * Adds up the goodSelected flags. With flags 0 or 1 this equals the number of selected items,
     * and an empty list gives 0.
     */
    public int getSelectedCount() {
        List<ShoppingCarExtend> data = getData();
        int count = 0;
        if (data != null && data.size() > 0) {
            for (ShoppingCarExtend shoppingCarExtend : data) {
                count = count + shoppingCarExtend.getGoodSelected();
            }
        }
        return count;
    }

    public List<ShoppingCarExtend> getSelectedItems() {
        List<ShoppingCarExtend> selectedList = new ArrayList<>();
        List<ShoppingCarExtend> data = getData();
        if (data != null && data.size() > 0) {
            for (ShoppingCarExtend shoppingCarExtend : data) {
                if (shoppingCarExtend.getGoodSelected() == 1) {
                    selectedList.add(shoppingCarExtend);
                }
            }
        }
        return selectedList;
    }

    /**
     * Writes 1 or 0 into every item's flag, then rebinds so each checkbox reflects it.
     */
    public void selectAll(boolean isSelected) {
        List<ShoppingCarExtend> data = getData();
        if (data != null && data.size() > 0) {
            for (ShoppingCarExtend shoppingCarExtend : data) {
                shoppingCarExtend.setGoodSelected(isSelected ? 1 : 0);
            }
        }
        notifyDataSetChanged();
    }

    public interface OnFriendRemovedListener {
        void onFriendRemoved();
    }

    public void setOnFriendRemovedListener(OnFriendRemovedListener onFriendRemovedListener) {
        this.onFriendRemovedListener = onFriendRemovedListener;
    }

    /**
     * Only items that are both selected and self-bought (selfBuy 1) add to the total. Each adds
     * its price once for the buyer, plus once for each userParams entry past the free quota. With
     * price 10, free_number 1 and 3 entries, the total is 10 + 2 * 10 = 30. A null price counts as
     * 0.
     */
    public double getTotalPrice() {
        List<ShoppingCarExtend> data = getData();
        double totalPrice = 0;
        if (data != null && data.size() > 0) {
            for (ShoppingCarExtend sce : data) {
                int free_number = sce.getFreeNumber() == null ? 0 : sce.getFreeNumber();
                if (sce.getGoodSelected() == 1 && sce.getSelfBuy() == 1) {
                    totalPrice = totalPrice + (sce.getPrice() == null ? 0 : sce.getPrice());
                    List<SentUserParam> userParams = sce.getUserParams();
                    if (userParams != null && userParams.size() > 0) {
                        for (int i = 0; i < userParams.size(); i++) {
                            if ((i + 1) > free_number) {
                                totalPrice = totalPrice + (sce.getPrice() == null ? 0 : sce.getPrice());
                            }
                        }
                    }
                }
            }
        }
        return totalPrice;
    }

    /**
     * Replaces the adapter's data through setNewData, which also refreshes the list.
     */
    public void setData(List<ShoppingCarExtend> data) {
        setNewData(data);
    }
}
