/*
 * Shows a list of attraction properties in an AdapterView, one row per property with its name and
 * normal image, and tracks one highlighted row. setProperties swaps in the list and, when it is
 * non-empty, marks row 0 as selected. setSelectedIndex moves the highlight. Both call
 * notifyDataSetChanged, so getView rebinds rows and recolours each name. getSelectedProperty reads
 * back the highlighted entry, and recycled rows reuse their child views through a ViewHolder kept
 * as the view tag.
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
import com.albetec.travel.model.AttractionProperty;
import com.albetec.travel.util.GuideHelper;

import java.util.List;

public class AttractionPropertyAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<AttractionProperty> properties;

    private Context context;
    /**
     * -1 means no row is highlighted, and getSelectedProperty then returns null.
     */
    private int selectedIndex = -1;

    /**
     * Both colours are read from resources once in the constructor. The highlighted row's name
     * uses selectedColor and every other row uses normalColor.
     */
    int selectedColor;
    int normalColor;

    @Override
    public Object getItem(int position) {
        return getProperty(position);
    }

    public AttractionPropertyAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        normalColor = context.getResources().getColor(R.color.black);
        selectedColor = context.getResources().getColor(R.color.select_text_selected);
    }

    @Override
    public int getCount() {
        return properties != null ? properties.size() : 0;
    }

    public AttractionProperty getProperty(int index) {
        // Returns null when no list is set or the index is past the end, for example index 3 on a
        // three-element list.
        return properties != null && properties.size() > index ? properties.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The first bind inflates the row and stores its child views in a holder tag. Later binds
        // of a recycled row read the holder back instead of searching the view tree again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_attraction_property, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.img_attraction_property);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_attraction_property);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The colour is set in both branches on every bind because a recycled row may still carry
        // the colour of the row it showed before.
        if (selectedIndex == position) {
            viewHolder.nameView.setTextColor(selectedColor);
        } else {
            viewHolder.nameView.setTextColor(normalColor);
        }
        final AttractionProperty property = getProperty(position);
        viewHolder.nameView.setText(property.getName());
        GuideHelper.loadImage(property.getImgUrlNormal(), viewHolder.imageView, false);
        return convertView;
    }

    public void setProperties(List<AttractionProperty> properties) {
        this.properties = properties;
        notifyDataSetChanged();
        // Selecting index 0 notifies a second time so the first row appears highlighted. A null or
        // empty list leaves selectedIndex as it was, and getSelectedProperty then returns null
        // because getCount is 0.
        if (properties != null && properties.size() > 0) {
            setSelectedIndex(0);
        }
    }

    public void setSelectedIndex(int selectedIndex) {

        // No range check happens here; getSelectedProperty is the method that guards the range.
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public AttractionProperty getSelectedProperty() {
        // Returns null if properties is null or selectedIndex is out of range.
        return selectedIndex >= 0 && selectedIndex < getCount() ? getProperty(selectedIndex) : null;
    }

    class ViewHolder {
        public TextView nameView;
        public ImageView imageView;
    }

}
