/*
 * Shows mixed search results (cities, scenic areas, guide packages and attractions) in one row
 * layout. convert picks the text by runtime type. The name goes in the title and a bracketed
 * detail names the parent city, scenic area or package. The button label names the matching detail
 * page. setKeyword stores a term that ViewUtils highlights in the title. Two child buttons are
 * registered for the host's child-click listener.
 */
package com.albetec.travel.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.model.AttractionExtend;
import com.albetec.travel.model.Attractions;
import com.albetec.travel.model.City;
import com.albetec.travel.model.GuidePackage;
import com.albetec.travel.model.ScenicResponce;
import com.albetec.travel.util.ViewUtils;

import java.util.List;

public class TravelSearchAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    /**
     * An empty keyword means titles are shown without highlighting.
     */
    private String keyword = "";

    public TravelSearchAdapter(@Nullable List data) {
        super(R.layout.item_search, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        try {
            String line1 = "";
            String line2 = "";
            TextView item_detail = holder.getView(R.id.item_detail);
            View view_item = holder.getView(R.id.view_item);
            // Both views are made visible on every bind because a recycled row that last showed a
            // city would still have them hidden.
            view_item.setVisibility(View.VISIBLE);
            item_detail.setVisibility(View.VISIBLE);
            if (item instanceof City) {
                City city = (City) item;
                line1 = city.getCityName();
                line2 = "城市详情";
                // City rows hide the separator with INVISIBLE, which keeps its space, and remove
                // the detail text with GONE.
                view_item.setVisibility(View.INVISIBLE);
                item_detail.setVisibility(View.GONE);
            } else if (item instanceof ScenicResponce) {
                ScenicResponce scenic = (ScenicResponce) item;
                line1 = scenic.getName();
                // Empty or null names are replaced with "" on the model itself. Otherwise string
                // concatenation would print "null" inside the brackets.
                if (TextUtils.isEmpty(scenic.getCityName())) {
                    scenic.setCityName("");
                }
                item_detail.setText("(" + scenic.getCityName() + ")");
                line2 = "景区详情";
            } else if (item instanceof GuidePackage) {
                GuidePackage guidePackage = (GuidePackage) item;
                line1 = guidePackage.getName();
                if (TextUtils.isEmpty(guidePackage.getCityName())) {
                    guidePackage.setCityName("");
                }
                if (TextUtils.isEmpty(guidePackage.getScenicName())) {
                    guidePackage.setScenicName("");
                }
                item_detail.setText("(" + guidePackage.getCityName() + "-" + guidePackage.getScenicName() + ")");
                line2 = "导游包详情";
            } else if (item instanceof Attractions) {
                AttractionExtend scenic = (AttractionExtend) item;
                line1 = scenic.getName();
                line2 = "景点详情";
                if (TextUtils.isEmpty(scenic.getCityName())) {
                    scenic.setCityName("");
                }
                if (TextUtils.isEmpty(scenic.getScenicName())) {
                    scenic.setScenicName("");
                }
                if (TextUtils.isEmpty(scenic.getPackageName())) {
                    scenic.setPackageName("");
                }
                // Missing parts leave empty slots; a name with no package shows as
                // "(city-scenic-)".
                item_detail.setText("(" + scenic.getCityName() + "-" + scenic.getScenicName() + "-" + scenic.getPackageName() + ")");
            }
            // If no type branch matched, line1 stays "" and the title is blank.
            if (TextUtils.isEmpty(keyword)) {
                holder.setText(R.id.item_title, line1);
            } else {
                holder.setText(R.id.item_title, ViewUtils.highlightKeyword(keyword, line1));
            }
            holder.setText(R.id.text_scenic_details, line2);
            holder.addOnClickListener(R.id.text_scenic_details);
            holder.addOnClickListener(R.id.text_map_details);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No refresh is triggered here; the new keyword applies to rows bound after this call.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
