/*
 * Lists cities grouped by letter and shows a letter heading on a row only when its letter differs
 * from the row above. It also maps a letter to the first row with that letter, so a letter index
 * can jump to it. Positions are adapter positions, which include header rows.
 */
package com.albetec.travel.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.model.City;

public class CityAdapter extends BaseQuickAdapter<City, BaseViewHolder> {

    public CityAdapter() {
        super(R.layout.item_city, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, City item) {
        int position = helper.getAdapterPosition();
        switch (position){
            // Adapter position 1 is treated as the first city, so it always shows its heading;
            // setGone with true makes the view visible.
            case 1:
                helper.setGone(R.id.tv_index, true);
                helper.setText(R.id.tv_index, item.getLetter());
                break;
            default:
                // index of the previous item in the data list
                position=position-2;
                // Example: cities at data indexes 2 and 3 are both under "B". The row for index 3
                // (adapter position 4) compares against getItem(2) and hides its heading.
                if (getItem(position).getLetter().equals(item.getLetter())) {
                    helper.setGone(R.id.tv_index, false);
                } else {
                    helper.setGone(R.id.tv_index, true);
                    helper.setText(R.id.tv_index, item.getLetter());
                }
                break;
        }
        helper.setText(R.id.tv_city_name, item.getCityName());
        helper.addOnClickListener(R.id.layout_content);
    }

    /**
     * Compares the character code of each city's first letter with selectPos, so 66 matches "B".
     * Returns the first match shifted by the header count, or -1 when nothing matches or a lookup
     * throws.
     */
    public int getPositionForLetter(int selectPos) {
        try {
            for (int i = 0; i < getItemCount(); i++) {
                int firstChar = getData().get(i).getLetter().charAt(0);
                if (firstChar == selectPos)
                    return i + getHeaderLayoutCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;

    }

}
