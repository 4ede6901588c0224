/*
 * Fills one guide-package row from a GuidePackgeResponse: name, price, author, counts of
 * attractions, audio and facilities, update, download and purchase status, and cover image. It
 * also stores the response in the content view's tag and registers that view for child clicks, so
 * the click handler can read the tapped package back from the view.
 */
package com.albetec.travel.adapter;

import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.model.GuidePackgeResponse;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.view.RoundImageView;

public class ScenicSpotAdapter extends BaseQuickAdapter<GuidePackgeResponse, BaseViewHolder> {
    public ScenicSpotAdapter() {
        super(R.layout.item_scenic_guidepackage);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, GuidePackgeResponse guidPackgeResponse) {
        try {
            LinearLayout ll_content =  baseViewHolder.getView(R.id.ll_content);
            // The tag carries the bound response, so a click on ll_content can recover the package
            // without looking it up by position.
            ll_content.setTag(guidPackgeResponse);
            RoundImageView ri_image = baseViewHolder.getView(R.id.img_guide);
            //引导包名称
            baseViewHolder.setText(R.id.tv_guide_package_name, guidPackgeResponse.getName());
            //价格
            baseViewHolder.setText(R.id.tv_money, guidPackgeResponse.getPrice());
            //作者名称
            baseViewHolder.setText(R.id.tv_author, guidPackgeResponse.getUserName());
            //景点数量
            baseViewHolder.setText(R.id.tv_view_point_num, FormatUtils.integerToString(guidPackgeResponse.getAttractionNum())+"个");
            //语音
            baseViewHolder.setText(R.id.tv_voice_num, FormatUtils.integerToString(guidPackgeResponse.getMusicNum())+"个");
            //设施
            baseViewHolder.setText(R.id.tv_facilities_num, FormatUtils.integerToString(guidPackgeResponse.getFacilityNum())+"个");
            //后台更新状态
            baseViewHolder.setText(R.id.tv_update_state, FormatUtils.getUpdateStatus(guidPackgeResponse.getUpdateState()));
            // Download status comes from GuideHelper, keyed by package id, rather than from a
            // field of the response. Purchase status on the next line is derived from the
            // response's pay state.
            baseViewHolder.setText(R.id.tv_download_state, GuideHelper.getDownloadStatus(guidPackgeResponse.getGuidePackageId()));
            baseViewHolder.setText(R.id.tv_buy_state, FormatUtils.getPurchaseStatus(guidPackgeResponse.getPayState()));
            //图片
            GuideHelper.loadImage(guidPackgeResponse.getImgUrl(), ri_image, false);
            // Clicks on the whole content block go to the adapter's child click listener.
            baseViewHolder.addOnClickListener(R.id.ll_content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
