/*
 * Shows another user's profile and lets the current user add or delete them as a friend. onCreate
 * reads the user ID from the M_ID extra and sends the user to PersonalDataMyActivity when the ID
 * is their own. It then binds the views and starts request 95. parseResponse turns request 95 into
 * a detail fetch for friendId and request 109 into a delete call whose user ID arrives as the
 * request body; onSuccess routes each result back. The fetched UserExtendUI is kept as the tag of
 * the friend button, which the click handler reads and the delete branch rewrites.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.model.AlbumResponse;
import com.albetec.travel.model.User;
import com.albetec.travel.model.UserExtendUI;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.util.ViewUtils;
import com.albetec.travel.view.CircleImageView;
import com.albetec.travel.view.ConfirmDialog;
import com.albetec.travel.view.LoadingDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友资料
 */
public class PersonalDataFriendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the M_ID extra in onCreate, with 0 when the extra is absent; compared with the
     * logged-in user's ID and inserted into the detail URL of request 95.
     */
    private Long friendId; //好友ID
    private CircleImageView avatarImage;
    private TextView nameText, phoneText, ageText, cityText, occupationText, autographText;
    private TextView domesticCityText, domesticScenicText, foreignCityText, foreignScenicText;
    private ImageView sexImage;
    private LinearLayout photoContainer, hobbyLayout, occupationLayout, photoLayout, travelLayout, makeLayout;
    /**
     * Hidden until details load; its tag holds the last bound UserExtendUI, which both onClick and
     * the delete success branch read.
     */
    private Button addFriendButton;
    //按钮背景图片
    private int[] buttonBackgrounds = {
            R.mipmap.btn_green,
            R.mipmap.btn_purple,
            R.mipmap.btn_blue,
            R.mipmap.btn_red,
            R.mipmap.btn_orange
    };
    //按钮文字颜色
    private int[] buttonTextColors = {
            R.color.color_6EEDA1,
            R.color.color_F880F8,
            R.color.color_00B7EE,
            R.color.color_EB6877,
            R.color.color_F6B37F
    };
    /**
     * One TextView per made-achievement count; entry i is filled from element i of
     * getMyMakeAchievement in bindUserInfo.
     */
    private TextView[] achievementTexts = new TextView[3];
    /**
     * View IDs matched by index to achievementTexts in initViews; the loop there runs over
     * achievementTexts.length, so this array must have at least as many entries.
     */
    private int[] achievementIds = {
            R.id.tv_build_guide_package_num,
            R.id.tv_build_free_scenic_num,
            R.id.tv_download_guide_package_num
    };

    /**
     * The self check runs before any view is looked up; when it matches, PersonalDataMyActivity is
     * opened in place of this profile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_friend);

        friendId = getIntent().getLongExtra("M_ID", 0L);
        if (friendId != null && ZHYApplication.getLoginUser() != null) {
            // The extra defaults to 0 when absent, so friendId is never null here.
            if (friendId.equals(ZHYApplication.getLoginUser().getUserId())) {
                //如果点击自己的头像，那么重定向到我的资料界面
                startActivity(new Intent(context, PersonalDataMyActivity.class));
                // finish() only asks for the activity to close and does not return from onCreate,
                // so the title, view setup and request below still run for this instance.
                finish();
            }
        }
        setTitleText("好友资料");
        // Views are bound before request 95 starts because the success path of that request writes
        // into them.
        initViews();
        onLoadEnd();
    }

    /**
     * 根据用户ID获取用户详细信息
     */
    private void onLoadEnd() {
        // The loading dialog shown here is dismissed in onSuccess for request 95, on the 200
        // branch, the error branch and in the catch.
        LoadingDialog.showLoading(context);
        // The id 95 selects the detail branch in both parseResponse and onSuccess.
        startRequestById(95);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        avatarImage = (CircleImageView) findViewById(R.id.c_img_friend);
        nameText = (TextView) findViewById(R.id.tv_friend_name);
        phoneText = (TextView) findViewById(R.id.tv_friend_phone);
        sexImage = (ImageView) findViewById(R.id.img_friend_sex);
        ageText = (TextView) findViewById(R.id.tv_friend_age);
        cityText = (TextView) findViewById(R.id.tv_friend_city);
        domesticCityText = (TextView) findViewById(R.id.tv_domestic_city);
        domesticScenicText = (TextView) findViewById(R.id.tv_domestic_scenic);
        foreignCityText = (TextView) findViewById(R.id.tv_foreign_city);
        foreignScenicText = (TextView) findViewById(R.id.tv_foreign_scenic);
        autographText = (TextView) findViewById(R.id.tv_friend_autograph);
        occupationText = (TextView) findViewById(R.id.tv_friend_occupation);
        photoContainer = (LinearLayout) findViewById(R.id.ll_friend_photo);
        hobbyLayout = (LinearLayout) findViewById(R.id.ll_friend_hobby);
        occupationLayout = (LinearLayout) findViewById(R.id.ll_friend_occupation);
        photoLayout = (LinearLayout) findViewById(R.id.ll_friend_photo_per);
        travelLayout = (LinearLayout) findViewById(R.id.ll_friend_travel);
        makeLayout = (LinearLayout) findViewById(R.id.ll_friend_make);
        addFriendButton = (Button) findViewById(R.id.btn_add_friend);
        // Pairs each count view with its ID by index, so all three exist before bindUserInfo loops
        // over them.
        for (int i = 0; i < achievementTexts.length; i++) {
            achievementTexts[i] = (TextView) findViewById(achievementIds[i]);
        }
        addFriendButton.setOnClickListener(this);
        // The button stays hidden until bindUserInfo receives a non-null profile, so it cannot be
        // clicked before its tag holds one.
        addFriendButton.setVisibility(View.GONE);
    }

    /**
     * Builds and runs the API call for a request id; onSuccess casts the result for the same id to
     * ResultJson. For 95 the body is unused and friendId goes into the query. For 109 the body
     * carries the user ID to delete, e.g. a body of "42" gives
     * api/Friends/deleteFriends?userId=42. Other ids go to the base class.
     */
    @Override
    public Object parseResponse(int requestId, String body) throws Exception {
        if (requestId == 95) {
            String url = "api/user/getUserDetailData?userId=" + friendId;
            return apiService.requestObject(url, "", UserExtendUI.class);
        } else if (requestId == 109) {
            String url = "api/Friends/deleteFriends?userId=" + body;
            return apiService.requestObject(url, "", Object.class);
        }

        return super.parseResponse(requestId, body);
    }

    /**
     * Both branches treat only code 200 as success; any other code shows the server message. Any
     * exception, such as a failed cast, only dismisses the dialog and is logged.
     */
    @Override
    public void onSuccess(int requestId, Object response) {
        try {
            if (requestId == 95) {
                //获取好友资料
                ResultJson result = (ResultJson) response;
                if (result.getCode() == 200) {
                    // getData is cast to UserExtendUI; a null result is accepted by bindUserInfo,
                    // which then leaves the fields unchanged and the button hidden.
                    bindUserInfo((UserExtendUI) result.getData());
                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            } else if (requestId == 109) {
                //删除好友成功
                ResultJson result = (ResultJson) response;
                if (result.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    // After a delete, the profile cached on the button tag is set to not-a-friend
                    // and the button is redrawn, so the next click takes the add path instead of
                    // deleting again; if no profile was ever bound, only the broadcast is sent.
                    Object tag = addFriendButton.getTag();
                    if (tag != null && tag instanceof UserExtendUI) {
                        UserExtendUI userInfo = (UserExtendUI) tag;
                        userInfo.setHaveFriend(0);
                        addFriendButton.setTag(userInfo);
                        updateAddFriendButton(userInfo.getHaveFriend());
                    }
                    //通知更新好友列表
                    BroadcastManager.getInstance(context).sendSignal("SELF_GUIDE_UPDATE_MY_FRIEND_LIST");
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            }
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
            e.printStackTrace();
        }
    }

    /**
     * 绑定用户信息
     */
    private void bindUserInfo(UserExtendUI result) {
        // The tag is set before the null check, so a null result also clears any earlier profile
        // from the button.
        addFriendButton.setTag(result);
        if (result != null) {
            updateAddFriendButton(result.getHaveFriend());
            addFriendButton.setVisibility(View.VISIBLE);
            GuideHelper.loadImage(result.getPhoto(), avatarImage, true);
            nameText.setText(result.getNickname());
            // A mobile number is wrapped in parentheses, e.g. 123 shows as (123); a null or empty
            // number shows nothing.
            phoneText.setText(TextUtils.isEmpty(result.getMobile()) ? "" : "(" + result.getMobile() + ")");
            // Only gender 1 shows the woman icon; null or any other value shows the man icon.
            if (result.getGender() != null && result.getGender() == 1) {
                sexImage.setImageResource(R.mipmap.pic_woman);
            } else {
                sexImage.setImageResource(R.mipmap.pic_man);
            }
            // Shows the value FormatUtils.getAge returns for the birth date, followed by 岁.
            ageText.setText(FormatUtils.getAge(result.getBirthdate()) + "岁");
            cityText.setText(result.getCityName());
            autographText.setText(result.getSelfIntroduce());
            occupationText.setText(result.getProfessional());

            // Each getStartX flag below works the same way: only the value 1 shows its section,
            // and null or any other value hides it.
            if (result.getStartCity() != null && result.getStartCity() == 1) {
                cityText.setVisibility(View.VISIBLE);
            } else {
                cityText.setVisibility(View.GONE);
            }
            if (result.getStartHobby() != null && result.getStartHobby() == 1) {
                hobbyLayout.setVisibility(View.VISIBLE);
                // Hobby tags are built only when the section is shown, so a hidden section keeps
                // whatever adapter it had.
                bindHobbyTags(result.getMyHobbys(), result.getCreateHobbys());
            } else {
                hobbyLayout.setVisibility(View.GONE);
            }
            if (result.getStartProfessional() != null && result.getStartProfessional() == 1) {
                occupationLayout.setVisibility(View.VISIBLE);
            } else {
                occupationLayout.setVisibility(View.GONE);
            }

            if (result.getStartImage() != null && result.getStartImage() == 1) {
                // Album thumbnails are rebuilt only when the photo section is enabled.
                showAlbumPhotos(result.getAlbums());
                photoLayout.setVisibility(View.VISIBLE);
            } else {
                photoLayout.setVisibility(View.GONE);
            }

            if (result.getStartAchievement() != null && result.getStartAchievement() == 1) {
                bindTravelStats(result);
                travelLayout.setVisibility(View.VISIBLE);
            } else {
                travelLayout.setVisibility(View.GONE);
            }

            if (result.getStartMakeAchievement() != null && result.getStartMakeAchievement() == 1) {
                List<Integer> achievements = result.getMyMakeAchievement();
                // Copies the first three numbers of getMyMakeAchievement into the three count
                // views. A null list, a short list or a null entry gives 0, e.g. [5, null] shows
                // 5, 0, 0, and entries past the third are ignored.
                for (int i = 0; i < achievementTexts.length; i++) {
                    int num = 0;
                    if (achievements != null && i < achievements.size()) {
                        num = achievements.get(i) == null ? 0 : achievements.get(i);
                    }
                    achievementTexts[i].setText(num + "");
                }
                makeLayout.setVisibility(View.VISIBLE);
            } else {
                makeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据是否为好友状态显示按钮不同的文字和颜色
     *
     * @param status 是否为好友
     */
    private void updateAddFriendButton(Integer status) {
        // Only status 1 means already friends and shows a red delete label; null or any other
        // value gives the blue add label.
        if (status != null && status == 1) {
            addFriendButton.setBackgroundColor(getResources().getColor(R.color.color_FF5050));
            addFriendButton.setText("删除好友");
        } else {
            addFriendButton.setBackgroundColor(getResources().getColor(R.color.color_00B7EE));
            addFriendButton.setText("添加好友");
        }
    }


    /**
     * 绑定国内和国外的景区数量和城市数量
     */
    private void bindTravelStats(UserExtendUI result) {
        // The travel list is read as consecutive pairs: entry i*2+j goes to nums[i][j], so indexes
        // 0..7 fill four rows of two.
        List<Integer> airports = result.getMyTravalAchievement();
        int[][] nums = new int[4][2];
        for (int i = 0; i < nums.length; i++) {
            for (int j = 0; j < nums[i].length; j++) {
                int index = i * 2 + j;
                // Missing or null entries become 0; entries past index 7 are never read.
                if (airports != null && index < airports.size()) {
                    nums[i][j] = airports.get(index) == null ? 0 : airports.get(index);
                } else {
                    nums[i][j] = 0;
                }
            }
        }

        // Only the first element of each pair is shown: index 0 for domestic cities, 2 for
        // domestic scenic spots, 4 for foreign cities and 6 for foreign scenic spots.
        domesticCityText.setText("城市：" + nums[0][0] + "个");
        domesticScenicText.setText("景区：" + nums[1][0] + "个");
        foreignCityText.setText("城市：" + nums[2][0] + "个");
        foreignScenicText.setText("景区：" + nums[3][0] + "个");
    }


    /**
     * 显示全部的爱好标签
     */
    private void bindHobbyTags(String selectHobbys, String otherHobbys) {
        // Tags are the selected hobbies followed by the user-created ones, each split on commas in
        // order, e.g. "a,b" and "c" give [a, b, c]. Null or empty strings add nothing, and
        // duplicates are kept.
        List<String> datas = new ArrayList<>();
        if (!TextUtils.isEmpty(selectHobbys)) {
            String[] selectHobbyArrays = selectHobbys.split(",");
            for (int i = 0; i < selectHobbyArrays.length; i++) {
                datas.add(selectHobbyArrays[i]);
            }
        }
        if (!TextUtils.isEmpty(otherHobbys)) {
            String[] otherHobbyArrays = otherHobbys.split(",");
            for (int i = 0; i < otherHobbyArrays.length; i++) {
                datas.add(otherHobbyArrays[i]);
            }
        }

        // A new adapter replaces the previous one each time the hobby section is bound.
        final TagFlowLayout flowLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        flowLayout.setAdapter(new TagAdapter<String>(datas) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                Button button = (Button) LayoutInflater.from(context)
                        .inflate(R.layout.item_hobby_show, flowLayout, false);
                button.setText(s);
                // Only the first five tags get a colour pair, picked by position; later tags keep
                // the style of item_hobby_show.
                if (position < buttonBackgrounds.length && position < buttonTextColors.length) {
                    button.setTextColor(getResources().getColor(buttonTextColors[position]));
                    button.setBackgroundResource(buttonBackgrounds[position]);
                }
                return button;
            }
        });
    }

    /**
     * 显示相册
     *
     * @param datas 相册数据
     */
    private void showAlbumPhotos(List<AlbumResponse> datas) {
        // Cleared first so a repeated bind does not add a second row of thumbnails.
        photoContainer.removeAllViews();
        int mScreenWidth = ViewUtils.getScreenSize(context).x;
        // Five square thumbnails share the screen width minus dp_92; for example, a 1080 px screen
        // with dp_92 at 280 px gives 160 px per image.
        int imgWidth = (int) ((mScreenWidth - getResources().getDimension(R.dimen.dp_92)) / 5f);
        if (datas != null && datas.size() > 0) {
            // At most five URLs are collected. The same array is given to every thumbnail's click
            // listener together with that thumbnail's index.
            String[] pictures = new String[datas.size() > 5 ? 5 : datas.size()];
            for (int i = 0; i < datas.size() && i < 5; i++) {
                pictures[i] = datas.get(i).getCompleteUrl();
            }
            ImageView imageView;
            LinearLayout.LayoutParams layoutParams;
            for (int i = 0; i < datas.size() && i < 5; i++) {
                layoutParams = new LinearLayout.LayoutParams(imgWidth, imgWidth);
                // Every thumbnail except the first gets a dp_18 left margin.
                if (i != 0) {
                    layoutParams.setMargins((int) (getResources().getDimension(R.dimen.dp_18)), 0, 0, 0);
                }
                imageView = new ImageView(this);
                imageView.setLayoutParams(layoutParams);
                imageView.setTag(datas.get(i));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(datas.get(i).getCompleteUrl(), imageView);
                GuideHelper.setPictureClickListener(context, imageView, pictures, i);
                photoContainer.addView(imageView);
            }
        }
    }


    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.btn_add_friend) {
                // Acts only when the tag is a UserExtendUI, which is after details have loaded;
                // instanceof already rejects null, and exceptions are logged and dropped.
                Object tag = v.getTag();
                if (tag != null && tag instanceof UserExtendUI) {
                    handleAddFriendClick((UserExtendUI) tag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加and删除好友
     */
    private void handleAddFriendClick(final UserExtendUI ui) {
        if (ui != null) {
            // Only haveFriend 1 leads to the delete confirmation; null or any other value opens
            // the validation-message screen to add the user.
            if (ui.getHaveFriend() != null && ui.getHaveFriend() == 1) {
                //当前用户是自己的好友，点击可删除好友
                createConfirmDialog(new ConfirmDialog.OnConfirmResultListener() {
                    @Override
                    public void onResult(Dialog dialog, boolean confirmed) {
                        if (confirmed) { //删除好友
                            LoadingDialog.showLoading(context);
                            // The user ID is sent as the request body, which parseResponse puts
                            // into the delete URL; onSuccess dismisses the loading dialog.
                            startRequest("" + ui.getUserId(), 109);
                        }
                    }
                }).setCancelVisible(true).setContent("确认删除该好友吗？").show();
            } else {
                Intent intent = new Intent(context, SendValidationMessagesActivity.class);
                // SendValidationMessagesActivity receives a User copy holding the basic profile
                // fields and the photo, serialized under USER_INFO.
                User userInfo = new User();
                userInfo.setUserId(ui.getUserId());
                userInfo.setMobile(ui.getMobile());
                userInfo.setNickname(ui.getNickname());
                userInfo.setGender(ui.getGender());
                userInfo.setCityName(ui.getCityName());
                userInfo.setBirthdate(ui.getBirthdate());
                userInfo.setPhoto(ui.getPhoto());
                Bundle bundle = new Bundle();
                bundle.putSerializable("USER_INFO", userInfo);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }
}
