/*
 * Binds the entries of a travel record, each an image loaded from its URL plus its text, and shows
 * the separator view only under the last entry.
 */
package com.albetec.travel.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.albetec.travel.R;
import com.albetec.travel.model.TravelItem;

public class MyTravelsDetailsAdapter extends BaseQuickAdapter<TravelItem, BaseViewHolder> {

    private Context context;

    public MyTravelsDetailsAdapter(Context context) {
        super(R.layout.item_my_travels_detail, null);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TravelItem item) {
        try {
            View split = helper.getView(R.id.view_last_show);
            ImageView imageView = helper.getView(R.id.img_travel_item);
            // Only the row whose layout position equals getItemCount() - 1 shows the separator;
            // with 5 items that is position 4.
            if (helper.getLayoutPosition() == getItemCount() - 1) {
                split.setVisibility(View.VISIBLE);
            } else {
                split.setVisibility(View.GONE);
            }
            // false makes Universal Image Loader skip measuring the view's actual size.
            ImageViewAware imageAware = new ImageViewAware(imageView, false);
            ImageLoader.getInstance().displayImage(item.getTravelItemImg(), imageAware);

            TextView content = helper.getView(R.id.tv_content);

            // Null content becomes empty text, so a recycled row does not keep the previous
            // entry's text.
            content.setText(TextUtils.isEmpty(item.getContent()) ? "" : item.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
