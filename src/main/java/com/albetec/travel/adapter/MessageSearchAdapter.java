/*
 * Renders circle search results. Each row shows the circle image, the name with the search keyword
 * highlighted, and an action label, and viewMode chooses between two row layouts. setViewMode and
 * setKeyword only store their values without notifying, so they take effect on the next bind and
 * the caller must refresh the list afterwards.
 */
package com.albetec.travel.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.model.CircleMessageList;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ViewUtils;
import com.albetec.travel.view.CircleImageView;
import com.albetec.travel.view.RoundImageView;

public class MessageSearchAdapter extends BaseQuickAdapter<CircleMessageList, BaseViewHolder> {

    /**
     * Starts empty, so titles are plain until a keyword is set.
     */
    private String keyword = "";

    /**
     * Values 1 and 2 show the round head image and the description; any other value, including the
     * default 0, shows the rounded record image and hides the description.
     */
    private int viewMode;

    public MessageSearchAdapter() {
        super(R.layout.item_search_message);
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, CircleMessageList item) {
        try {
            RoundImageView recordImg = helper.getView(R.id.ri_img_view);
            CircleImageView headImg = helper.getView(R.id.c_img_user);
            TextView name = helper.getView(R.id.tv_green);
            TextView des = helper.getView(R.id.tv_details);
            TextView title = helper.getView(R.id.tv_name);

            String completeName = item.getCompleteName();

            if (viewMode == 1 || viewMode == 2) {
                headImg.setVisibility(View.VISIBLE);
                recordImg.setVisibility(View.GONE);
                des.setVisibility(View.VISIBLE);
                GuideHelper.loadImage(item.getCircleImageUrl(), headImg, true);
                name.setText("进入聊天");
            } else {
                headImg.setVisibility(View.GONE);
                recordImg.setVisibility(View.VISIBLE);
                des.setVisibility(View.GONE);
                GuideHelper.loadImage(item.getCircleImageUrl(), recordImg, false);
                name.setText("消息列表");
            }

            // TextUtils.isEmpty treats null and "" alike, so a null keyword also gives a plain
            // title.
            if (TextUtils.isEmpty(keyword)) {
                title.setText(completeName);
            } else {
                title.setText(ViewUtils.highlightKeyword(keyword, completeName));
            }

            // Taps on the label and the description reach the caller through the adapter's
            // child-click listener.
            helper.addOnClickListener(R.id.tv_green);
            helper.addOnClickListener(R.id.tv_details);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
