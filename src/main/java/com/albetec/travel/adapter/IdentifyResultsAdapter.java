/*
 * Binds attraction identification results into cells that are each half the content width, each
 * holding a square image loaded from the item's URL and a button labelled with the attraction
 * name. The image size is computed once in the constructor and shared by every cell, while the
 * cell's outer layout parameters are rebuilt on every bind so that the margins can depend on the
 * row position.
 */
package com.albetec.travel.adapter;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.model.AttractionsIdentifyResponse;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ViewUtils;

public class IdentifyResultsAdapter extends BaseQuickAdapter<AttractionsIdentifyResponse, BaseViewHolder> {

    private Context context;

    LinearLayout.LayoutParams imageParams;

    public IdentifyResultsAdapter(Context context) {
        super(R.layout.item_identify_results);
        this.context = context;
        // One LayoutParams instance is reused for every row's image; its width and height are both
        // half the content width, so every image is square.
        imageParams = new LinearLayout.LayoutParams(ViewUtils.getHalfContentWidth(this.context), ViewUtils.getHalfContentWidth(this.context));
    }

    @Override
    protected void convert(BaseViewHolder helper, AttractionsIdentifyResponse item) {
        try {
            ImageView recordImg = helper.getView(R.id.img_result);
            LinearLayout contentLayout = helper.getView(R.id.ll_content);
            Button title = helper.getView(R.id.btn_name);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewUtils.getHalfContentWidth(context), LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins((int) context.getResources().getDimension(R.dimen.dp_10), 0, (int) context.getResources().getDimension(R.dimen.dp_10), 0);
            // Positions 0, 2, 4 give (position + 1) % 2 == 1, so those cells drop the symmetric
            // dp_10 margins for a single dp_12 left margin; for example position 2 gives 3 % 2 =
            // 1, while position 3 keeps dp_10 on both sides.
            if ((helper.getLayoutPosition() + 1) % 2 == 1) {
                lp.setMargins((int) context.getResources().getDimension(R.dimen.dp_12), 0, 0, 0);
            }
            contentLayout.setLayoutParams(lp);

            recordImg.setLayoutParams(imageParams);
            GuideHelper.loadImage(item.getAttractionImgUrl(), recordImg, false);
            title.setText(item.getAttractionName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
