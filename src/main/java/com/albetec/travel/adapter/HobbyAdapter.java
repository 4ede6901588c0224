/*
 * Shows hobby labels from which the user picks up to five, and keeps each pick's rank in the
 * hobby's order field, where null means unpicked. toggleSelection gives a newly picked hobby the
 * next free rank. On unpicking, compactOrders closes the gap so ranks stay 0 to count-1. getView
 * reads that rank to choose a background and text color from two parallel tables, while entries
 * flagged isAdd show an add button instead of a label. getSelectedHobbies and getSelectedCount
 * derive the picks from the list on each call rather than storing them.
 */
package com.albetec.travel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.model.local.Hobby;

import java.util.ArrayList;
import java.util.List;

public class HobbyAdapter extends BaseAdapter {

    private Context context;

    private List<Hobby> hobbies;

    private int addBackground = R.mipmap.btn_habbit_add;
    /**
     * Indexed by a hobby's order, so the rank 0 hobby gets the first background; hobbyColors is
     * indexed the same way.
     */
    private int[] hobbyBackgrounds = { R.mipmap.btn_habbit_green, R.mipmap.btn_habbit_purple,
            R.mipmap.btn_habbit_blue, R.mipmap.btn_habbit_red, R.mipmap.btn_habbit_orange };
    private int[] hobbyColors = { R.color.color_6EEDA1, R.color.color_F880F8, R.color.color_00B7EE,
            R.color.color_EB6877, R.color.color_F6B37F };

    private LayoutInflater inflater;

    public HobbyAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return hobbies != null ? hobbies.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getHobby(position);
    }

    public Hobby getHobby(int position) {
        return hobbies != null && hobbies.size() > position ? hobbies.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The views of a row are looked up once, when it is inflated, and cached in the ViewHolder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_hobby, parent, false);
            holder = new ViewHolder();
            holder.addedLayout = (LinearLayout) convertView.findViewById(R.id.ll_added_hobby);
            holder.addedText = (TextView) convertView.findViewById(R.id.tv_added_hobby);
            holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.ll_delete);
            holder.addLayout = (LinearLayout) convertView.findViewById(R.id.ll_add_hobby);
            holder.addText = (TextView) convertView.findViewById(R.id.tv_add_hobby);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LinearLayout addedLayout = holder.addedLayout;
        final TextView addedText = holder.addedText;
        final LinearLayout deleteLayout = holder.deleteLayout;
        final LinearLayout addLayout = holder.addLayout;
        final TextView addText = holder.addText;

        final Hobby hobby = getHobby(position);

        addLayout.setBackgroundResource(addBackground);

        // Unranked hobbies and the add entry share a plain look of transparent background and
        // black text. Only the add entry swaps the label layout for the add layout.
        if (hobby.getOrder() == null || hobby.isAdd()) {
            if (hobby.isAdd()) {
                addedLayout.setVisibility(View.GONE);
                addLayout.setVisibility(View.VISIBLE);
            } else {
                addedLayout.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.GONE);
            }
            addedLayout.setBackgroundResource(R.color.transparent);
            addedText.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            addedLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);

            if (hobby.isSelf()) {
                deleteLayout.setVisibility(View.GONE);
            } else {
                deleteLayout.setVisibility(View.GONE);
            }

            // Checks both tables, so an order of 5 or more falls back to the plain look instead of
            // indexing past the end.
            if (hobby.getOrder() < hobbyBackgrounds.length && hobby.getOrder() < hobbyColors.length) {
                addedLayout.setBackgroundResource(hobbyBackgrounds[hobby.getOrder()]);
                addedText.setTextColor(context.getResources().getColor(hobbyColors[hobby.getOrder()]));
            } else {
                addedLayout.setBackgroundResource(R.color.transparent);
                addedText.setTextColor(context.getResources().getColor(R.color.black));
            }
        }

        // The label text is set even on the add entry, where the label layout is hidden.
        addedText.setText(hobby.getLabelName());

        return convertView;
    }

    public void setHobbies(List<Hobby> hobbies) {
        this.hobbies = hobbies;
        notifyDataSetChanged();
    }

    public List<Hobby> getSelectedHobbies() {
        // A fresh list is built on each call, so callers may change it without touching the
        // adapter's own list.
        List<Hobby> selectedHobbies = new ArrayList<Hobby>();
        if (hobbies != null) {
            for (Hobby hobby : hobbies) {
                if (hobby.getOrder() != null) {
                    selectedHobbies.add(hobby);
                }
            }
        }
        return selectedHobbies;
    }

    public int getSelectedCount() {
        int selectedCount = 0;
        // Any failure while counting leaves the count at 0.
        try {
            selectedCount = getSelectedHobbies().size();
        } catch (Exception e) {
        }
        return selectedCount;
    }

    /**
     * Selects or deselects the hobby at the given position.
     * Returns true when the selection is already full, false on success, null on error.
     */
    public Boolean toggleSelection(int position) {
        Boolean isFull;
        try {
            Hobby hobby = hobbies.get(position);
            if (hobby.getOrder() == null) {
                // Five is the cap, the same as the number of entries in hobbyBackgrounds and
                // hobbyColors. Because ranks run 0 to count-1, the current count is the next free
                // rank: with ranks 0 and 1 taken, the new hobby gets 2.
                if (getSelectedCount() < 5) {
                    hobby.setOrder(getSelectedCount());
                    notifyDataSetChanged();
                    isFull = false;
                } else {
                    isFull = true;
                }
            } else {
                // Later ranks are shifted down before this hobby's order is cleared. With ranks 0,
                // 1, 2 and the rank 1 hobby removed, the rank 2 hobby becomes 1, leaving 0 and 1.
                compactOrders(hobby.getOrder());
                hobby.setOrder(null);
                notifyDataSetChanged();
                isFull = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An out-of-range position or an unset list lands here and is reported as null instead
            // of being thrown.
            isFull = null;
        }
        return isFull;
    }

    /**
     * Lowers by one every order greater than removeOrder; orders equal to or below it are left
     * alone.
     */
    private void compactOrders(int removeOrder) {
        try {
            if (hobbies != null) {
                for (Hobby hobby : hobbies) {
                    if (hobby.getOrder() != null && hobby.getOrder() > removeOrder) {
                        hobby.setOrder(hobby.getOrder() - 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ViewHolder {
        public LinearLayout addedLayout;
        public TextView addedText;
        public LinearLayout deleteLayout;
        public LinearLayout addLayout;
        public TextView addText;
    }
}
