/*
 * Lets a signed-in user change avatar, nickname and gender, then saves them with two chained
 * requests. onCreate wires the views, builds the photo-source dialog and preselects the stored
 * gender, or closes the screen if no user is signed in. Submitting first checks the form. Request
 * 3 then uploads the chosen picture, and its completeUrl goes to submitUserInfo, which writes the
 * fields onto currentUser and sends it as JSON in request 4. On success the updated user becomes
 * the application's current user, three broadcasts send the new nickname, photo and
 * self-introduction, and MainActivity is started. On each failure path along the way, the loading
 * dialog opened in uploadAvatar is closed.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.AppFile;
import com.albetec.travel.model.User;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.PhotoTypeDialog;
import com.albetec.travel.util.StorageUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 个人资料编辑
 */
public class EditPersonInfoActivity extends BaseActivity implements View.OnClickListener {
    private ImageView btnReturn;
    private ImageView personImage;
    private LinearLayout manContainer;
    private ImageView manIcon;
    private TextView manText;
    private EditText nicknameInput;
    private LinearLayout womenContainer;
    private ImageView womenIcon;
    private TextView womenText;
    /**
     * Dialog offering camera or gallery; built in onCreate and shown by the upload button.
     */
    private PhotoTypeDialog photoDialog;

    /**
     * Request code for the gallery picker; onActivityResult matches the returned code against it.
     */
    private int imageRequestCode = 101;
    //0-男，1-女
    private int gender = 0;
    /**
     * Set only by onActivityResult on this screen, so a picture must be picked here before every
     * submit.
     */
    private Uri avatarUri;

    /**
     * Shared user object from ZHYApplication; submitUserInfo changes it in place before sending.
     */
    private User currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person_info);
        btnReturn = (ImageView) findViewById(R.id.btn_return);
        personImage = (ImageView) findViewById(R.id.person_img);

        findViewById(R.id.btn_upload).setOnClickListener(this);
        manContainer = (LinearLayout) findViewById(R.id.container_man);
        nicknameInput = (EditText) findViewById(R.id.edit_nickname);
        manIcon = (ImageView) findViewById(R.id.img_man);
        manText = (TextView) findViewById(R.id.text_man);
        womenContainer = (LinearLayout) findViewById(R.id.container_women);
        womenIcon = (ImageView) findViewById(R.id.img_women);
        womenText = (TextView) findViewById(R.id.text_women);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        manContainer.setOnClickListener(this);
        womenContainer.setOnClickListener(this);

        personImage.setOnClickListener(this);
        btnReturn.setOnClickListener(this);
        photoDialog = new PhotoTypeDialog(context, this, new PhotoTypeDialog.PhotoTypeListener() {
            @Override
            public void onPhotoTypeSelected(Dialog dialog, int which) {
                // which 2 opens the picker in single mode with its camera tile off, returning
                // under imageRequestCode; which 1 goes through openCamera from the base class; the
                // dialog closes for any value.
                if (which == 2) {
                    //图库
                    ImageSelector.builder().useCamera(false).setSingle(true).start(EditPersonInfoActivity.this, imageRequestCode);
                } else if (which == 1) {
                    // 拍照
                    openCamera();
                }
                dialog.dismiss();
            }
        });
        // The form starts with male selected, then switches to the current user's saved gender.
        selectGender(R.id.container_man);
        currentUser = ZHYApplication.getCurrentUser();
        // finish only schedules the close; onCreate still runs to its end, and nothing follows
        // this branch.
        if (currentUser == null) {
            ToastUtils.showMessage(context, "未登录用户不能修改资料");
            finish();
        } else if (currentUser.getGender() != null && currentUser.getGender() == 1) {
            selectGender(R.id.container_women);
        }
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    /**
     * 校验头像和昵称
     */
    private boolean onLoadEnd() {
        // A photo already saved on the account does not count; only a picture chosen on this
        // screen passes.
        if (avatarUri == null) {
            ToastUtils.showMessage(context, "请上传您的头像");
            return false;
        }
        // Only an empty string fails; a nickname made of spaces is accepted.
        if (TextUtils.isEmpty(nicknameInput.getText().toString())) {
            ToastUtils.showMessage(context, "请输昵称");
            return false;
        }
        return true;
    }

    /**
     * 选择性别
     *
     * @param genderId 性别key
     */
    private void selectGender(int genderId) {
        // Sets the gender field and swaps the two icons; ids other than the two containers change
        // nothing.
        if (genderId == R.id.container_man) {
            gender = 0;
            womenIcon.setImageResource(R.mipmap.icon_choose_namal);
            manIcon.setImageResource(R.mipmap.icon_choose_select);
        } else if (genderId == R.id.container_women) {
            gender = 1;
            manIcon.setImageResource(R.mipmap.icon_choose_namal);
            womenIcon.setImageResource(R.mipmap.icon_choose_select);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_return:
                finish();
                break;
            case R.id.btn_upload:
                if (photoDialog != null)
                    photoDialog.show();
                break;
            case R.id.container_man:
                selectGender(R.id.container_man);
                break;
            case R.id.container_women:
                selectGender(R.id.container_women);
                break;
            case R.id.btn_submit:
                // A failed check leaves no dialog open, because showLoading happens only inside
                // uploadAvatar.
                if (onLoadEnd()) {
                    //先上传头像
                    uploadAvatar();
                }
                break;
        }
    }

    /**
     * 上传头像
     */
    private void uploadAvatar() {
        try {
            LoadingDialog.showLoading(context);
            if (avatarUri != null) {
                // Decodes the chosen image and writes it to a file through StorageUtils; the file
                // path, not the image, is the data for request 3.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), avatarUri);
                String path = StorageUtils.saveBitmap(bitmap);
                startRequestByKey(path, 3);
            } else {
                LoadingDialog.dismissLoading(context);
                ToastUtils.showMessage(context, "请上传头像");
            }
        } catch (Exception error) {
            LoadingDialog.dismissLoading(context);
            error.printStackTrace();
        }
    }

    /**
     * 提交用户信息
     *
     * @param avatarUrl 头像链接
     */
    private void submitUserInfo(String avatarUrl) {
        try {
            // currentUser is changed before the server answers; if request 4 fails, the object
            // keeps the new values.
            currentUser.setPhoto(avatarUrl);
            currentUser.setNickname(nicknameInput.getText().toString());
            currentUser.setGender(gender);
            String json = JsonUtils.toJson(currentUser);
            // The loading dialog opened in uploadAvatar stays open through this second request.
            startRequestByKey(json, 4);
        } catch (Exception error) {
            LoadingDialog.dismissLoading(context);
            ToastUtils.showMessage(context, error.getMessage());
        }
    }

    @Override
    public Object parseResponse(int requestId, String data) throws Exception {
        if (requestId == 3) {
            // Id 3 uploads the file whose path is in data; id 4 posts the user JSON; other ids go
            // to the base class.
            return apiClient.uploadFile("api/FileUpload/fileUpload", data, AppFile.class);
        } else if (requestId == 4) {
            return apiClient.postForObject("api/user/setUserInfomation", data, Object.class);
        }
        return super.parseResponse(requestId, data);
    }

    @Override
    public void onSuccess(int requestId, Object object) {
        try {
            if (requestId == 3) {
                ResultJson resultJson = (ResultJson) object;
                if (resultJson.getCode() == 200) {
                    AppFile item = (AppFile) resultJson.getData();
                    // The upload counts as failed when the code is not 200, the data is missing or
                    // completeUrl is empty; each case shows the same message.
                    if (item != null && !TextUtils.isEmpty(item.getCompleteUrl())) {
                        submitUserInfo(item.getCompleteUrl());
                    } else {
                        LoadingDialog.dismissLoading(context);
                        ToastUtils.showMessage(context, "上传头像失败");
                    }
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, "上传头像失败");
                }
            } else if (requestId == 4) {
                ResultJson resultJson = (ResultJson) object;
                if (resultJson.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, "资料修改成功");
                    // Stored only after the server accepts request 4; the broadcasts carry values
                    // read back from this same object.
                    ZHYApplication.setCurrentUser(currentUser);
                    BroadcastManager.getInstance(context).sendString("SELF_GUIDE_UPDATE_USER_INFO_NICKNAME",
                            currentUser.getNickname());
                    BroadcastManager.getInstance(context).sendString("SELF_GUIDE_UPDATE_USER_INFO_IMG",
                            currentUser.getPhoto());
                    BroadcastManager.getInstance(context).sendString("SELF_GUIDE_UPDATE_USER_INFO_AUTOGRAPH",
                            currentUser.getSelfIntroduce());
                    // Opens MainActivity and closes this screen.
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
            LoadingDialog.dismissLoading(context);
            ToastUtils.showMessage(context, error.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 with RESULT_OK is a camera result: a returned Uri is used first,
        // otherwise photoUri from the base class.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                avatarUri = data.getData();
                personImage.setImageURI(avatarUri);
            } else {
                avatarUri = photoUri;
                personImage.setImageURI(avatarUri);
            }
        } else if (requestCode == imageRequestCode && data != null) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            // Each path overwrites avatarUri, so with several paths the last one is kept.
            for (String path : images) {
                avatarUri = Uri.fromFile(new File(path));
                personImage.setImageURI(avatarUri);
            }
        }
    }
}
