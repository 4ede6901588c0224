/*
 * Binds travel achievement entries into rows labelled "city-scenic", where one selected row at a
 * time reveals its delete button and background image. setSelectedPosition records that row and
 * redraws the whole list; convert then compares each row's layout position with it, so no more
 * than one row shows these controls. Taps on the delete view reach the base adapter's child-click
 * listener.
 */
package com.albetec.travel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.model.TravelAchievementExtend;

public class AchievementTravelAdapter extends BaseQuickAdapter<TravelAchievementExtend, BaseViewHolder> {
    /**
     * -1 means no row is selected, because no layout position equals it.
     */
    private int selectedPosition = -1;
    Context context;

    public AchievementTravelAdapter(Context context, int layid) {
        super(R.layout.item_achievement, null);
        this.context = context;

    }

    @Override
    protected void convert(BaseViewHolder helper, TravelAchievementExtend item) {
        try {
        LinearLayout content= helper.getView(R.id.ll_content);
        TextView nameTv = helper.getView(R.id.tv_name);
        TextView tvDelete = helper.getView(R.id.tv_delete);
        ImageView imgBg=helper.getView(R.id.img_bg);
        // Type 2 gets its own name colour; a null type or any other value uses the other colour.
        if(item.getType()!=null&&item.getType()==2){
            imgBg.setImageResource(R.color.color_E60012);
            nameTv.setTextColor(context.getResources().getColor(R.color.color_FFB14B));
        }else{
            nameTv.setTextColor(context.getResources().getColor(R.color.color_00B7EE));
            imgBg.setImageResource(R.color.color_E60012);
        }
        // A null city or scenic value shows up as the text "null", because that is how Java string
        // concatenation renders null.
        String name = item.getCityName() + "-" + item.getScenicName();
        nameTv.setText(name);

        if (this.selectedPosition == helper.getLayoutPosition()) {
            tvDelete.setVisibility(View.VISIBLE);
            imgBg.setVisibility(View.VISIBLE);
        } else {
            tvDelete.setVisibility(View.GONE);
            imgBg.setVisibility(View.GONE);
        }
        // Registers tv_delete with the base adapter so its child-click listener receives taps on
        // it.
        helper.addOnClickListener(R.id.tv_delete);
        }catch (Exception e){
         e.printStackTrace();
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full refresh is needed so the previously selected row also rebinds and hides its
        // controls.
        this.notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }
}
