/*
 * Lists friends grouped by letter, showing a letter header only on the first friend of each group,
 * along with an avatar, a nickname and an optional checkbox. Grouping assumes the data is sorted
 * by letter, because each row compares its letter only with the row before it.
 * findPositionByLetter lets an index bar jump to the first friend in a group, and setFriends swaps
 * in a whole new list.
 */
package com.albetec.travel.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.model.MyFriend;
import com.albetec.travel.util.GuideHelper;

import java.util.List;

public class MyAddressBookAdapter extends BaseQuickAdapter<MyFriend, BaseViewHolder> {

    private boolean showCheckBox;

    public MyAddressBookAdapter(boolean showCheckBox) {
        super(R.layout.item_my_address_book, null);
        this.showCheckBox = showCheckBox;
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, MyFriend myFriend) {
        try {
            int index = baseViewHolder.getAdapterPosition();
            // The first row always shows its header because no row comes before it.
            if (index == 0) {
                // BaseViewHolder.setGone takes a visible flag: true shows the header, and false
                // hides the divider line.
                baseViewHolder.setGone(R.id.tv_index, true);
                baseViewHolder.setGone(R.id.item_line, false);
                baseViewHolder.setText(R.id.tv_index, myFriend.getLetter());
            } else {
                MyFriend item = getItem(index - 1);
                // A row with the same letter as the row before it hides the header and shows the
                // divider; with letters A, A, B, only rows 0 and 2 show a header.
                if (item.getLetter().equals(myFriend.getLetter())) {
                    baseViewHolder.setGone(R.id.tv_index, false);
                    baseViewHolder.setGone(R.id.item_line, true);
                } else {
                    baseViewHolder.setGone(R.id.tv_index, true);
                    baseViewHolder.setGone(R.id.item_line, false);
                    baseViewHolder.setText(R.id.tv_index, myFriend.getLetter());
                }
            }
            ImageView imageView = baseViewHolder.getView(R.id.c_img_user);
            GuideHelper.loadImage(myFriend.getUserPhoto(), imageView, true);
            baseViewHolder.setText(R.id.tv_username, myFriend.getNickName());
            CheckBox checkBox = baseViewHolder.getView(R.id.check_friend);
            if (showCheckBox) {
                // The check state is taken from the model on every bind, so a recycled row never
                // keeps another friend's tick.
                checkBox.setChecked(myFriend.isSelected());
                checkBox.setVisibility(View.VISIBLE);
                baseViewHolder.addOnClickListener(R.id.layout_content);
                baseViewHolder.addOnClickListener(R.id.check_friend);
            } else {
                baseViewHolder.addOnClickListener(R.id.layout_content);
                checkBox.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares letter with the first char of each friend's letter and returns the first matching
     * index; with letters [A, B, B] and 'B' the result is 1. It returns -1 when nothing matches,
     * and also when a null or empty letter throws before any match is found.
     */
    public int findPositionByLetter(int letter) {
        try {
            for (int i = 0; i < getItemCount(); i++) {
                char firstLetter = getData().get(i).getLetter().charAt(0);
                if (firstLetter == letter) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void setFriends(List<MyFriend> friends) {
        // Replaces the backing list and redraws every row, so the header logic reads its
        // neighbours from the new list.
        mData = friends;
        notifyDataSetChanged();
    }
}
