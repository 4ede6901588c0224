/*
 * Shows the profile of the user passed as USER_INFO and sends that user a friend request carrying
 * a typed reason. onCreate finishes at once when the extra is missing; otherwise it turns the
 * header's right text into the send button and fills the profile views. A tap checks that the
 * reason is not empty, shows the loading dialog and starts request 96, which parseResponse turns
 * into a call to the add-friends endpoint. onSuccess closes the screen when the returned code is
 * 200 and otherwise shows the server's message.
 */
package com.albetec.travel.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.model.User;
import com.albetec.travel.view.CircleImageView;
import com.albetec.travel.view.LoadingDialog;

public class SendValidationMessagesActivity extends BaseActivity implements View.OnClickListener {

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView phoneView;
    private ImageView genderView;
    private TextView ageView;
    private TextView cityView;
    private EditText reasonEdit;
    private User friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_validation_messages);
        setTitleText("发送验证消息");
        friend = (User) getIntent().getSerializableExtra("USER_INFO");
        // Without a user the views are never bound, so nothing else in this activity may run;
        // finish only schedules closing, hence the else branch.
        if(friend == null){
            ToastUtils.showMessage(context,"参数错误");
            finish();
        }else{
            setRightText("发送");
            setRightTextVisibility(View.VISIBLE);
            rightText.setOnClickListener(this);
            onLoadEnd();
        }
    }

    private void onLoadEnd(){
        avatarView = (CircleImageView) findViewById(R.id.c_img_friend);
        nameView = (TextView) findViewById(R.id.tv_friend_name);
        phoneView = (TextView) findViewById(R.id.tv_friend_phone);
        genderView = (ImageView) findViewById(R.id.img_friend_sex);
        ageView = (TextView) findViewById(R.id.tv_friend_age);
        cityView = (TextView) findViewById(R.id.tv_friend_city);
        reasonEdit = (EditText) findViewById(R.id.edit_validate);
        addInputFilter(reasonEdit);

        GuideHelper.loadImage(friend.getPhoto(),avatarView,true);
        nameView.setText(friend.getNickname());
        // The mobile number is shown in parentheses, or left blank when empty.
        phoneView.setText(TextUtils.isEmpty(friend.getMobile()) ? "" : "("+friend.getMobile()+")");

        // Gender 1 shows the woman icon; null or any other value shows the man icon.
        if(friend.getGender() != null && friend.getGender() == 1){
            genderView.setImageResource(R.mipmap.pic_woman);
        }else{
            genderView.setImageResource(R.mipmap.pic_man);
        }

        ageView.setText(FormatUtils.getAge(friend.getBirthdate()) + "岁");
        cityView.setText(friend.getCityName());
    }

    @Override
    public void onClick(View view) {
        try{
            if(view.getId() == rightText.getId() && validateInput()){
                LoadingDialog.showLoading(context);
                startRequestById(96);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private boolean validateInput(){
        boolean flag = true;
        // Only an empty string is rejected; a reason made of spaces passes.
        if(TextUtils.isEmpty(reasonEdit.getText().toString())){
            flag = false;
            ToastUtils.showMessage(context, "验证信息不能为空");
        }
        return flag;
    }

    @Override
    public Object parseResponse(int id, String responseClass) throws Exception {
        // The reason text is URL-encoded before it is appended to the query string.
        return id == 96 ?
                apiClient.request("api/Friends/addFriends"
                        +"?userId="+friend.getUserId()
                        +"&reason="+Uri.encode(reasonEdit.getText().toString()),"",Object.class)
                : super.parseResponse(id, responseClass);
    }

    @Override
    public void onSuccess(int id, Object object) {
        if(id == 96){
            try{
                ResultJson resultJson = (ResultJson) object;
                // The loading dialog shown in onClick is dismissed on both outcomes; only code 200
                // closes the screen.
                if(resultJson.getCode() == 200){
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, "验证消息发送成功");
                    finish();
                }else{
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
