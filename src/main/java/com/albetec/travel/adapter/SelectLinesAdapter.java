/*
 * Lists scenic routes, each with a name, a summary line of walking time and stop count, and a
 * checkbox mirroring the route's selected flag. selectLine makes one route the selected one by
 * setting that flag on every item and then refreshing all rows.
 */
package com.albetec.travel.adapter;

import android.support.annotation.Nullable;
import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.model.ScenicRouteResponse;

import java.util.List;

public class SelectLinesAdapter extends BaseQuickAdapter<ScenicRouteResponse, BaseViewHolder> {

    private int selectedIndex = -1;

    public SelectLinesAdapter(@Nullable List<ScenicRouteResponse> data) {
        super(R.layout.item_select_lines, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ScenicRouteResponse scenicRouteResponse) {
        try {
            //名字
            String name = scenicRouteResponse.getName();
            //走路时间
            String time = scenicRouteResponse.getTime();
            //路过景点
            int spotNum = scenicRouteResponse.getAttractions() == null ? 0 : scenicRouteResponse.getAttractions().size();
            //详细线路
            String routeDetail = "走路时长：" + time + "，路过景点：" + spotNum + "个，详细线路：首先从......";
            scenicRouteResponse.getAttractions();

            CheckBox cb_selected = baseViewHolder.getView(R.id.cb_selected);
            //是否选中
            cb_selected.setChecked(scenicRouteResponse.isSelected());
            baseViewHolder.setText(R.id.tv_route_name, name);
            baseViewHolder.setText(R.id.tv_route_detail, routeDetail);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选中路线
     *
     * @param position
     */
    public void selectLine(int position) {
        // For 3 routes, selectLine(1) sets the flags to [false, true, false]. A position outside 0
        // to size-1 clears every flag.
        List<ScenicRouteResponse> scenicRouteResponsesAll = getData();
        for (int i = 0; i < scenicRouteResponsesAll.size(); i++) {
            selectedIndex = position;
            ScenicRouteResponse scenicRouteResponse = scenicRouteResponsesAll.get(i);
            if (position == i) {
                scenicRouteResponse.setSelected(true);

            } else {
                scenicRouteResponse.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public void setData(List<ScenicRouteResponse> data) {
        // Replaces the whole list through setNewData.
        setNewData(data);
    }
}
