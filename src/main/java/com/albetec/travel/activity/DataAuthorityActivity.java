/*
 * Lets the user turn six profile-field permission switches on or off, sending each change to the
 * server as it happens. onCreate reads the user id from the "M_ID" extra, shows a loading dialog
 * and issues request key 40 with that id; its reply fills the switches from the returned User.
 * Each toggle builds a fresh User holding the id and the one changed flag, serializes it to JSON
 * and sends it under key 80, whose reply is parsed here against "api/user/setUserInfomation". Both
 * replies close the loading dialog and show the server message when the code is not 200.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.User;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

/**
 * 作用：资料权限
 */
public class DataAuthorityActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchButton hobbySwitch, occupationSwitch, citySwitch, albumSwitch, travelAchievementSwitch,
            makeAchievementSwitch;
    /**
     * Filled from the "M_ID" extra, with 0 when the extra is missing; it is the id for the initial
     * load and for every update.
     */
    private Long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_authority);
        userId = getIntent().getLongExtra("M_ID", 0);
        setTitleText("资料权限");

        //各个控件
        onLoadEnd();

        //加载数据
        LoadingDialog.showLoading(context);
        // The id is sent as a string for the load request; the key 40 response is parsed by the
        // base class, since parseResponse here only handles key 80.
        startRequestByKey(userId + "", 40);
    }

    private void onLoadEnd() {
        hobbySwitch = (SwitchButton) findViewById(R.id.sb_hobby);
        occupationSwitch = (SwitchButton) findViewById(R.id.sb_occupation);
        citySwitch = (SwitchButton) findViewById(R.id.sb_city);
        albumSwitch = (SwitchButton) findViewById(R.id.sb_album);
        travelAchievementSwitch = (SwitchButton) findViewById(R.id.sb_achievement_travel);
        makeAchievementSwitch = (SwitchButton) findViewById(R.id.sb_achievement_make);

        hobbySwitch.setOnCheckedChangeListener(this);
        occupationSwitch.setOnCheckedChangeListener(this);
        citySwitch.setOnCheckedChangeListener(this);
        albumSwitch.setOnCheckedChangeListener(this);
        travelAchievementSwitch.setOnCheckedChangeListener(this);
        makeAchievementSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public Object parseResponse(int key, String json) throws Exception {
        // Only the update request is parsed here; every other key, including the initial load,
        // falls through to the base implementation.
        if (key == 80) {
            return ApiClient.parseResult("api/user/setUserInfomation", json, User.class);
        }
        return super.parseResponse(key, json);
    }

    @Override
    public void onSuccess(int key, Object object) {
        try {
            if (key == 80) {
                ResultJson result = (ResultJson) object;
                // Whatever the code, the loading dialog is closed; a non-200 code also shows the
                // server message.
                if (result.getCode() == 200) {
                    //修改成功
                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            } else if (key == 40) {
                ResultJson result = (ResultJson) object;
                if (result.getCode() ==200 ){
                    applyUserSettings((User) result.getData());
                    LoadingDialog.dismissLoading(context);
                }else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            }
        } catch (Exception e) {
            // Exceptions from the casts or from applying the data are logged and swallowed.
            e.printStackTrace();
        }
    }

    private void applyUserSettings(User user) {
        // A null payload leaves every switch in its current state.
        if (user != null) {
            // A flag counts as on only when the server value is exactly 1; null or any other value
            // turns the switch off, e.g. a startHobby of 0 or null unchecks hobbySwitch.
            hobbySwitch.setChecked(user.getStartHobby() != null && user.getStartHobby() == 1);
            occupationSwitch.setChecked(user.getStartProfessional() != null && user.getStartProfessional() == 1);
            citySwitch.setChecked(user.getStartCity() != null && user.getStartCity() == 1);
            albumSwitch.setChecked(user.getStartImage() != null && user.getStartImage() == 1);
            travelAchievementSwitch.setChecked(user.getStartAchievement() != null && user.getStartAchievement() == 1);
            makeAchievementSwitch.setChecked(user.getStartMakeAchievement() != null && user.getStartMakeAchievement() == 1);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            // A new User per toggle means only userId and the one changed field are set in the
            // JSON that is sent.
            User user = new User();
            user.setUserId(userId);
            if (buttonView.getId() == R.id.sb_hobby) {
                // Checked maps to 1 and unchecked to 0, the same encoding that applyUserSettings
                // reads back.
                user.setStartHobby(isChecked ? 1 : 0);
            } else if (buttonView.getId() == R.id.sb_occupation) {
                user.setStartProfessional(isChecked ? 1 : 0);
            } else if (buttonView.getId() == R.id.sb_city) {
                user.setStartCity(isChecked ? 1 : 0);
            } else if (buttonView.getId() == R.id.sb_album) {
                user.setStartImage(isChecked ? 1 : 0);
            } else if (buttonView.getId() == R.id.sb_achievement_travel) {
                user.setStartAchievement(isChecked ? 1 : 0);
            } else if (buttonView.getId() == R.id.sb_achievement_make) {
                user.setStartMakeAchievement(isChecked ? 1 : 0);
            }
            LoadingDialog.showLoading(context);
            // Each toggle sends its own request and shows the loading dialog, which onSuccess for
            // key 80 dismisses.
            startRequestByKey(JsonUtils.toJson(user), 80);
        } catch (Exception e) {
            // If serializing or sending throws, the dialog opened just above is closed here.
            LoadingDialog.dismissLoading(context);
            e.printStackTrace();
        }
    }
}
