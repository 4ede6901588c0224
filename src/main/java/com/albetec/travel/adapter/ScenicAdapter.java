/*
 * Binds a list of scenic areas to an AdapterView, with one row per area showing its image and
 * name. Data arrives through setScenics, which triggers a redraw. With no list set, getCount is 0.
 * Row views are inflated once and their children cached in a ViewHolder tag for reuse when the
 * view is recycled.
 */
package com.albetec.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.model.ScenicColligate;
import com.albetec.travel.util.GuideHelper;

import java.util.List;

public class ScenicAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<ScenicColligate> scenics;

    private Context context;

    @Override
    public Object getItem(int position) {
        return getScenic(position);
    }

    public ScenicAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return scenics != null ? scenics.size() : 0;
    }

    public ScenicColligate getScenic(int index) {
        // Returns null instead of throwing when the list is missing or the index is not below its
        // size; for a two-item list, index 2 yields null.
        return scenics != null && scenics.size() > index ? scenics.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means no recycled row is available. The new row's image and name
        // views are found once and saved on the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_all_scenic, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.img_scenic);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_scenic_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ScenicColligate item = getScenic(position);
        GuideHelper.loadImage(item.getScenicImage(), viewHolder.image, false);
        viewHolder.nameView.setText(item.getScenicName());

        return convertView;
    }

    /**
     * Replaces the held list without copying it, then notifies the AdapterView. The view then
     * calls getCount and getView again for the visible rows.
     */
    public void setScenics(List<ScenicColligate> scenics) {
        this.scenics = scenics;
        notifyDataSetChanged();
    }

    class ViewHolder {

        public ImageView image;
        public TextView nameView;

    }

}
