/*
 * Builds a page with the user's avatar, eight menu rows and a drop-down popup that holds two more
 * entries. onCreateView binds the rows, registers a broadcast that swaps the avatar when the photo
 * changes, shows the current photo, and builds the popup once so the first row can drop it down
 * later. A single onClick serves both the page rows and the popup rows, telling them apart by view
 * id. Popup entries close the popup before they open another screen. The host activity must
 * implement StringCallback, which onAttach checks.
 */
package com.albetec.travel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.albetec.travel.R;
import com.albetec.travel.activity.AddAttentionActivity;
import com.albetec.travel.activity.AddFriendActivity;
import com.albetec.travel.activity.MyAddressBookActivity;
import com.albetec.travel.activity.MyPostActivity;
import com.albetec.travel.callback.StringCallback;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.User;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.view.CircleImageView;

public class QuanZiFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private StringCallback listener;
    private CircleImageView userAvatar;

    private PopupWindow pop_add_friend;
    /**
     * bindViews fills this array in the same order as menuIdArray. The two arrays must keep the
     * same length, because the loop runs over menuLayouts and indexes menuIdArray with the same
     * counter. Index 0 is the row that anchors the popup.
     */
    private LinearLayout []menuLayouts=new LinearLayout[8];
    private int []menuIdArray={
            R.id.ll_more_quanzi,
            R.id.ll_circle_system,
            R.id.ll_circle_lvyou,
            R.id.ll_circle_my,
            R.id.ll_circle_my_post,
            R.id.ll_circle_my_manage,
            R.id.ll_circle_my_attention,
            R.id.ll_address_book
    };
    public QuanZiFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView=inflater.inflate(R.layout.fragment_quan_zi, container, false);
        bindViews(rootView);
        BroadcastManager.getInstance(getContext()).register(
                "SELF_GUIDE_UPDATE_USER_INFO_IMG", new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Catches the NullPointerException that follows when no user is logged in,
                        // as well as image loading failures, so a broadcast cannot crash the page.
                        try {
                            User user = ZHYApplication.getCurrentUser();
                            //更新用户信息
                            user.setPhoto(intent.getStringExtra("String"));
                            ZHYApplication.setCurrentUser(user);
                            ImageLoader.getInstance().displayImage(user.getPhoto(), userAvatar);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        User user=ZHYApplication.getCurrentUser();
        // With no logged-in user, the avatar keeps whatever the layout provides.
        if(user!=null){
            //用户头像
            ImageLoader.getInstance().displayImage(user.getPhoto(),userAvatar);
        }
        // Built after bindViews so that menuLayouts[0] exists as the anchor by the time a click
        // can show the popup.
        initPopupMenu();
        return rootView;
    }

    private void bindViews(View rootView){
        userAvatar=(CircleImageView)rootView.findViewById(R.id.c_img_user_quanzi);
        //绑定
        for(int i=0;i<menuLayouts.length;i++) {
            menuLayouts[i] = (LinearLayout) rootView.findViewById(menuIdArray[i]);
            //设置监听器
            menuLayouts[i].setOnClickListener(this);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host does not implement StringCallback, so listener is non-null between
        // onAttach and onDetach.
        if (context instanceof StringCallback) {
            listener = (StringCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.ll_more_quanzi) {
                // Drops the popup directly below the first menu row, with no offset.
                showPopupMenu(menuLayouts[0]);
            } else if (v.getId() == R.id.ll_add_friend) {
                // Closing the popup before starting the activity means it is no longer showing
                // when the user returns.
                dismissPopupMenu();
                //加好友
                startActivity(new Intent(getContext(), AddFriendActivity.class));
            } else if (v.getId() == R.id.ll_private_chat) {
                dismissPopupMenu();
                //私聊
                Intent it = new Intent(getContext(), AddAttentionActivity.class);
                it.putExtra("PAGE_TYPE", 27);
                startActivity(it);
            } else if(v.getId()==R.id.ll_circle_system){
                //系统动态
                GuideHelper.openCircle(getActivity(), "", 5,0L,225);
            } else if(v.getId()==R.id.ll_circle_lvyou){
                //旅游圈
                GuideHelper.openCircle(getActivity(),"",6,0L,225);
            } else if(v.getId()==R.id.ll_circle_my){
                // getCurrentUser is dereferenced for the user id only after ensureLogin passes.
                if(GuideHelper.ensureLogin(getActivity())){
                    //我的动态
                    GuideHelper.openCircle(getActivity(),"",7,ZHYApplication.getCurrentUser().getUserId(),225);
                }
            } else if(v.getId()==R.id.ll_circle_my_post){
                //我发布的帖子
                Intent intent=new Intent(getContext(), MyPostActivity.class);
                intent.putExtra("M_TITLE","我发布的帖子");
                startActivity(intent);
            } else if(v.getId()==R.id.ll_circle_my_manage){
                //粉丝管理
                Intent it = new Intent(getContext(), AddAttentionActivity.class);
                it.putExtra("PAGE_TYPE", 29);
                startActivity(it);
            } else if(v.getId()==R.id.ll_circle_my_attention){
                //我关注的
                Intent it = new Intent(getContext(), AddAttentionActivity.class);
                it.putExtra("PAGE_TYPE", 28);
                startActivity(it);
            } else if(v.getId()==R.id.ll_address_book){
                //通讯录
                startActivity(new Intent(getContext(),MyAddressBookActivity.class));
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the avatar broadcast by the action name registered in onCreateView.
        BroadcastManager.getInstance(getContext()).unregister(
                "SELF_GUIDE_UPDATE_USER_INFO_IMG");
    }

    private void initPopupMenu() {
        View popupMenuView = LayoutInflater.from(getContext()).inflate(R.layout.pop_add_friend, null);
        // The view is inflated with a null parent, so the popup sizes itself from the wrap_content
        // width and height given here.
        pop_add_friend = new PopupWindow(popupMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being outside-touchable and focusable, together with the background drawable set below,
        // lets a tap outside or the back key close the popup.
        pop_add_friend.setOutsideTouchable(true);
        pop_add_friend.setAnimationStyle(R.style.dialogWindowAnim);
        pop_add_friend.setFocusable(true);
        pop_add_friend.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.color.transparent));
        LinearLayout llAddFriend = (LinearLayout) popupMenuView.findViewById(R.id.ll_add_friend);
        LinearLayout llChat = (LinearLayout) popupMenuView.findViewById(R.id.ll_private_chat);
        TextView item1 = (TextView) popupMenuView.findViewById(R.id.tv_one);
        TextView item2 = (TextView) popupMenuView.findViewById(R.id.tv_two);
        item2.setText("");
        item1.setText("");
        //设置监听器
        llAddFriend.setOnClickListener(this);
        llChat.setOnClickListener(this);
    }

    private void showPopupMenu(View view) {
        // Guards against clicks that arrive before initPopupMenu has run.
        if (pop_add_friend == null) return;
        pop_add_friend.showAsDropDown(view, 0, 0);
    }

    private void dismissPopupMenu() {
        if (pop_add_friend == null) return;
        if (pop_add_friend.isShowing()) {
            pop_add_friend.dismiss();
        }
    }

}
