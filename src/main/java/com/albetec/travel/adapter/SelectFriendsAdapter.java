/*
 * Shows the chosen friends as a strip of avatars with a delete button each. It uses the raw
 * adapter type and casts every item to MyFriend when binding or reading. addFriend, removeFriend
 * and containsFriend operate on the backing list directly and rely on MyFriend's equals to match
 * entries.
 */
package com.albetec.travel.adapter;

import android.util.Log;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.model.MyFriend;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.view.CircleImageView;

import java.util.ArrayList;

public class SelectFriendsAdapter extends BaseQuickAdapter {

    public SelectFriendsAdapter() {
        super(R.layout.item_selected_friend);
    }

    protected void bindFriend(BaseViewHolder baseViewHolder, final MyFriend data){
        try {
            CircleImageView circleImageView = baseViewHolder.getView(R.id.c_img_user);
            GuideHelper.loadImage(data.getUserPhoto(), circleImageView, true);
            baseViewHolder.addOnClickListener(R.id.img_delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public MyFriend getFriend(int position){
        // Positions at or beyond the list size, or a null list, give null instead of throwing.
        return mData != null && mData.size()>position ? (MyFriend) mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addFriend(MyFriend myFriend){
        // The cast to Object picks the single-item addData overload, which appends the friend to
        // the end.
        addData((Object) myFriend);
    }
    public void removeFriend(MyFriend myFriend) {
        // With a null list it only creates an empty one. Otherwise it removes the first equal
        // entry and refreshes every row.
        if (mData == null){
            mData = new ArrayList();
        }else {
            mData.remove(myFriend);
            notifyDataSetChanged();
        }
    }
    public boolean containsFriend(MyFriend myFriend){
        // Matching uses MyFriend.equals, so a different instance counts only if equals says so.
        // The log line records the result, user id and selected flag.
        boolean b = mData.contains(myFriend);
        Log.e("MDATA_CONTAINS", ""+b + myFriend.getUserId()+"=="+myFriend.isSelected());
        return b;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        bindFriend(baseViewHolder, (MyFriend) o);
    }

    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }
}
