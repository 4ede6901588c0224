/*
 * Binds a list of cities to an AdapterView, showing each city's image and name in a row. setCities
 * replaces the list and asks the view to redraw. Until it is called, getCount reports 0 and no
 * rows appear. Each row keeps its image and text views in a ViewHolder tag, so recycled rows skip
 * the lookup.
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
import com.albetec.travel.model.CityColligate;
import com.albetec.travel.util.GuideHelper;

import java.util.List;

public class CityAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;

    private List<CityColligate> cities;

    private Context context;

    @Override
    public Object getItem(int position) {
        return getCity(position);
    }

    public CityAdapter2(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return cities != null ? cities.size() : 0;
    }

    public CityColligate getCity(int index) {
        // Gives null when no list has been set or the index is at or past the size. For example,
        // index 5 on a five-city list returns null.
        return cities != null && cities.size() > index ? cities.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The row is inflated against the parent for layout parameters but not attached, since the
        // AdapterView adds the returned view itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_all_city, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.img_city);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_city_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CityColligate city = getCity(position);
        GuideHelper.loadImage(city.getCityImage(), viewHolder.icon, false);
        viewHolder.nameView.setText(city.getCityName());

        return convertView;
    }

    public void setCities(List<CityColligate> cities) {
        // The list is kept by reference. notifyDataSetChanged makes the view query getCount again
        // and rebind the rows it shows.
        this.cities = cities;
        notifyDataSetChanged();
    }

    class ViewHolder {

        public ImageView icon;
        public TextView nameView;

    }

}
