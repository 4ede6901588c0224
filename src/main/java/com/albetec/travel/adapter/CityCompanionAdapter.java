/*
 * Shows people as rows with avatar, name, age, gender icon and one line of text, plus a checkbox
 * tied to each item's check flag. The line's content depends on the type given at construction.
 * Selection lives in the items themselves: toggleCheck, setAllChecked and getCheckedCount read and
 * write that flag and redraw the list, and convert copies it into the checkbox. Taps on the row
 * and on the checkbox reach the base adapter's child-click listener.
 */
package com.albetec.travel.adapter;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.model.NearFirendsResponse;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.view.CircleImageView;

import java.text.DecimalFormat;

public class CityCompanionAdapter extends BaseQuickAdapter<NearFirendsResponse, BaseViewHolder> {
    /**
     * Chooses the line text: 6 shows a distance, 104 shows a date followed by a fixed phrase, and
     * any other value shows the self-introduction.
     */
    private int type;

    public CityCompanionAdapter(int type) {
        super(R.layout.item_city_companion);
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, NearFirendsResponse item) {
        try {
            CircleImageView imgUser = helper.getView(R.id.c_img_user);
            ImageView imgSex = helper.getView(R.id.img_sex);
            helper.setText(R.id.tv_name, item.getNickName());
            helper.setText(R.id.tv_age, FormatUtils.getAge(item.getBirthdate()));
            String autograph = "";
            if (type == 6) {
                if (item.getDistance() != null) {
                    DecimalFormat decimalFormat = new DecimalFormat("##0.0");
                    // Values above 1000 are shown in km and the rest in m, each with one decimal;
                    // 850 gives "850.0m". A missing distance shows "0.0km".
                    if (item.getDistance() > 1000) {
                        double distance = Math.abs(item.getDistance() / 1000);
                        autograph = decimalFormat.format(distance) + "km";
                    } else {
                        autograph = decimalFormat.format(Math.abs(item.getDistance())) + "m";
                    }
                } else {
                    autograph = "0.0km";
                }
            } else if (type == 104) {
                // Without a date, only the fixed suffix is shown.
                autograph = item.getAdditionDate() == null ? "" : CommonUtils.formatDate(item.getAdditionDate(), "yyyy-MM-dd ");
                autograph = autograph + "也想去";
            } else {
                autograph = item.getSelfIndroduce();
                // The literal string "null" is treated like an empty one and replaced by a
                // placeholder.
                if (TextUtils.isEmpty(autograph) || "null".equals(autograph)) {
                    autograph = "暂无签名";
                }
            }
            helper.setText(R.id.tv_autograph, autograph);
            // Gender 1 gets the woman icon; null or any other value gets the man icon.
            if (item.getGender() != null && item.getGender() == 1) {
                imgSex.setImageResource(R.mipmap.pic_woman);
            } else {
                imgSex.setImageResource(R.mipmap.pic_man);
            }
            GuideHelper.loadImage(item.getPhoto(), imgUser, true);

            CheckBox cb = helper.getView(R.id.cb_selected);
            // Set on every bind so a recycled row never keeps the previous item's check state.
            cb.setChecked(item.isCheck());
            helper.addOnClickListener(R.id.ll_item_content);
            helper.addOnClickListener(R.id.cb_selected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void toggleCheck(int position) {
        try {
            NearFirendsResponse item = getItem(position);
            // Flips the item's own flag, and the checkbox picks it up when the list rebinds. A
            // position with no item throws inside, and the exception is only logged.
            item.setCheck(!item.isCheck());
            this.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAllChecked(boolean isCheck) {
        try {
            for (int i = 0; i < getItemCount(); i++) {
                // Every item's flag is set before a single redraw.
                getItem(i).setCheck(isCheck);
            }
            this.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scans every item for its flag; if an exception occurs part way, the count so far is
     * returned.
     */
    public int getCheckedCount() {
        int count = 0;
        try {
            for (int i = 0; i < getItemCount(); i++) {
                if (getItem(i).isCheck()) {
                    count++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Same as toggleCheck.
     */
    public void toggleChecked(int position) {
        toggleCheck(position);
    }
}
