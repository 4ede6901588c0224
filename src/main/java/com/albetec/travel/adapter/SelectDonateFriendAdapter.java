/*
 * Lists friends with avatar, nickname and a checkbox that only mirrors each friend's selected
 * flag. buildSelectedParams turns the currently selected friends into SentUserParam entries, so
 * selection must be toggled on the MyFriend objects for it to show up both here and in the
 * checkbox.
 */
package com.albetec.travel.adapter;

import android.widget.CheckBox;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.model.MyFriend;
import com.albetec.travel.model.SentUserParam;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectDonateFriendAdapter extends BaseQuickAdapter<MyFriend, BaseViewHolder> {
    public SelectDonateFriendAdapter()  {
        // Starts with no data; rows appear only after the caller supplies a list.
        super(R.layout.item_select_donate_friend, null);
    }
    @Override
    protected void convert(BaseViewHolder baseViewHolder, final MyFriend myFriend) {
        try {
            CircleImageView c_img_user = baseViewHolder.getView(R.id.c_img_user);
            GuideHelper.loadImage(myFriend.getUserPhoto(), c_img_user, true);
            baseViewHolder.setText(R.id.tv_username, myFriend.getNickName());
            CheckBox cbFriend = baseViewHolder.getView(R.id.cb_select_friend);
            // The box is disabled so it cannot be toggled directly. Its checked state changes only
            // when the model's selected flag changes and the row is rebound.
            cbFriend.setEnabled(false);
            cbFriend.setChecked(myFriend.isSelected());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the selected friends in list order, with user id and nickname copied. An empty or
     * null data list, or no selection, gives an empty list, never null.
     */
    public List<SentUserParam> buildSelectedParams(){
        List<SentUserParam> sentUserParams = new ArrayList<>();
        List<MyFriend> friends = getData();
        if (friends != null && friends.size() > 0){
            for (MyFriend friend : friends){
                if (friend.isSelected()) {
                    SentUserParam param = new SentUserParam();
                    param.setUserId(friend.getUserId());
                    param.setUserName(friend.getNickName());
                    sentUserParams.add(param);
                }
            }
        }
        return sentUserParams;
    }
}
