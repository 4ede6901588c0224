/*
 * Shows a mixed list of scenic spots and cities by name, with a search keyword highlighted when
 * one is set. Items of any other type bind with an empty name.
 */
package com.albetec.travel.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.model.City;
import com.albetec.travel.model.ScenicResponce;
import com.albetec.travel.util.ViewUtils;

import java.util.List;

public class SelectScenicAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
    private String keyword = "";

    public SelectScenicAdapter(@Nullable List<Object> data) {
        super(R.layout.item_scenic, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        try {
            String name = "";
            if (o instanceof ScenicResponce){
                name = ((ScenicResponce)o).getName();
            }else if (o instanceof City){
                name = ((City)o).getCityName();
            }

            // Empty or null keyword shows the plain name; otherwise the highlighted text from
            // ViewUtils is shown.
            if (TextUtils.isEmpty(keyword)){
                baseViewHolder.setText(R.id.tv_scenic_name, name);
            }else{
                baseViewHolder.setText(R.id.tv_scenic_name, ViewUtils.highlightKeyword(keyword, name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The new keyword is only applied when rows are next bound, so set it before refreshing or
     * replacing the data.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
