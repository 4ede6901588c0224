/*
 * Renders nearby spots with a name, a distance label and two buttons. Both the distance label and
 * the GPS button are set visible or gone according to whether the data type is 2. The action
 * button's label depends on whether the data type is 0.
 */
package com.albetec.travel.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.model.NearDataResponse;

import java.text.DecimalFormat;
import java.util.List;

public class SearchViewPointAdapter extends BaseQuickAdapter<NearDataResponse, BaseViewHolder>{
    public SearchViewPointAdapter(@Nullable List<NearDataResponse> data) {
        super(R.layout.item_near_spot, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, NearDataResponse nearDataResponse) {
        try {
            String name = nearDataResponse.getName();
            Double distance = nearDataResponse.getDistance();
            if (distance != null){
                // The distance is divided by 1000, made positive and formatted to two decimals:
                // 1234.5 becomes 1.2345 and then "1.23KM". A null distance shows "0KM".
                baseViewHolder.setText(R.id.text_spot_distance, new DecimalFormat("##0.00").format(Math.abs(distance/1000)) + "KM");
            }else{
                baseViewHolder.setText(R.id.text_spot_distance, "0KM");
            }
            // The distance label and the GPS button share the same test, so they are shown or
            // hidden together.
            baseViewHolder.setGone(R.id.text_spot_distance, nearDataResponse.getDataType() != 2);
            baseViewHolder.setGone(R.id.btn_gps_position, nearDataResponse.getDataType() != 2 );
            // Type 0 gets 进入; every other type gets 播放.
            if (nearDataResponse.getDataType() != 0){
                baseViewHolder.setText(R.id.btn_join_in, "播放");
            }else {
                baseViewHolder.setText(R.id.btn_join_in, "进入");
            }
            baseViewHolder.setText(R.id.text_spot_name,name);
            // Both buttons are registered for child clicks on every row, including rows where the
            // GPS button is gone.
            baseViewHolder.addOnClickListener(R.id.btn_join_in);
            baseViewHolder.addOnClickListener(R.id.btn_gps_position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
