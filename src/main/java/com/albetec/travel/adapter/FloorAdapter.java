/*
 * Feeds a list of floors into an AdapterView as one text button per floor, and highlights at most
 * one of them. setFloors and setSelectedPosition store the new state and call
 * notifyDataSetChanged. That makes the view call getView again, so each cell's color and
 * background are worked out afresh from selectedPosition on every redraw.
 */
package com.albetec.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.model.adapter.SelectFloor;

import java.util.List;

public class FloorAdapter extends BaseAdapter {

    private Context context;

    private List<SelectFloor> floors;

    private LayoutInflater inflater;

    /**
     * Index of the highlighted floor. -1 matches no position, so nothing is highlighted until
     * setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    int textColorNormal;
    int textColorSelected;

    public FloorAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // Both colors are resolved once here, so getView only applies stored ints.
        textColorNormal = context.getResources().getColor(R.color.text_color_gray_black);
        textColorSelected = context.getResources().getColor(R.color.white);
    }

    @Override
    public int getCount() {
        return floors != null ? floors.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getFloor(position);
    }

    public SelectFloor getFloor(int position) {
        // Returns null instead of throwing when the list is unset or the position is at or past
        // its end, e.g. position 3 on a list of 3.
        return floors != null && floors.size() > position ? floors.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_floor, parent, false);
            holder = new ViewHolder();
            holder.floorText = (TextView) convertView.findViewById(R.id.btn_floor);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set color and background, because a recycled row may still show the
        // selected style of the position it held before.
        if (selectedPosition == position) {
            holder.floorText.setTextColor(textColorSelected);
            holder.floorText.setBackgroundResource(R.drawable.bg_btn_floor_selected);
        } else {
            holder.floorText.setTextColor(textColorNormal);
            holder.floorText.setBackgroundResource(R.drawable.bg_btn_floor_normal);
        }

        final SelectFloor floor = getFloor(position);

        holder.floorText.setText(floor.getFloorName());

        return convertView;
    }

    public void setFloors(List<SelectFloor> floors) {
        this.floors = floors;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public SelectFloor getSelectedFloor() {
        return selectedPosition >= 0 && selectedPosition < floors.size() ? getFloor(selectedPosition) : null;
    }

    class ViewHolder {
        public TextView floorText;
    }
}
