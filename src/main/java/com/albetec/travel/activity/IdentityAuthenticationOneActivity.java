/*
 * Collects the first step of real-name verification: the holder's name, the ID number and uploaded
 * photos of both sides of the ID card, then hands a filled Certification to step two. Tapping a
 * photo or upload button records the wanted side in isFront and opens the photo source dialog.
 * That choice leads to the photo tips dialog, which starts either the image selector or the custom
 * camera. The returned file path is uploaded under request key 32 (front) or 33 (back), and
 * onSuccess stores the URL and file id it gets back. Text watchers and upload results recolour the
 * next button, and validateInput rechecks everything before the screen moves on.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.util.IdCardUtil;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.util.PhotoTypeDialog;
import com.albetec.travel.model.AppFile;
import com.albetec.travel.model.local.Certification;
import com.albetec.travel.view.RoundImageView;
import com.albetec.travel.view.LoadingDialog;
import com.albetec.travel.view.PhotoTipsDialog;

import java.util.List;

/**
 * 实名认证第一步
 */
public class IdentityAuthenticationOneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Created fresh in onCreate with the current user's id, filled only when validateInput passes,
     * and then sent serialized to step two.
     */
    private Certification certification;//待提交的认证信息

    private EditText nameEdit;//姓名输入
    private EditText numberEdit;//身份证号输入
    private TextView numberErrorView;//提示错误的视图
    private TextView nameErrorView;
    private Button nextButton;//下一步按钮
    private Button frontUploadButton;//上传正面照的按钮
    private Button backUploadButton;//上传反面照的按钮

    private ImageView frontImageView;//点击更换正面照的按钮视图
    private ImageView backImageView;//更换反面照的按钮视图
    private RoundImageView frontImageRound;//显示上传正面照的视图
    private RoundImageView backImageRound;//显示上传反面照得视图
    /**
     * A side counts as uploaded only when both its URL and its file id are set. Both are cleared
     * before a new upload starts and are set again only by a successful result in onSuccess, so a
     * failed re-upload leaves that side empty.
     */
    private String frontUrl;
    private Long frontFileId;
    private String backUrl;
    private Long backFileId;
    private PhotoTypeDialog photoTypeDialog;//照片来源的对话框
    private PhotoTipsDialog photoTipsDialog;//拍照提示的对话框
    /**
     * Set by the click handlers before a dialog opens. It is read later when the dialog choice is
     * handled and when the photo comes back in onActivityResult, which uses it rather than the
     * request code to pick the side.
     */
    private boolean isFront;//是否正在更新上传的照片为证件的正面照
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_authentication_one);
        //初始化存放实体信息的对象
        certification=new Certification();
        // The user id is attached before any input, so it travels with the certification through
        // the later steps.
        certification.setUserId(ZHYApplication.getCurrentUser().getUserId());
        setTitleText("实名认证（1/4）");
        //调用初始化各个视图对象的方法
        bindViews();
        //初始化照片来源的对话框和拍照提示的对话框
        initPhotoTypeDialog();
        // Both dialogs are built once here and are reused by showPhotoTips and showPhotoTypeDialog
        // rather than recreated.
        initPhotoTipsDialog();
        //添加对输入的监听器
        addInputListeners();
    }

    /**
     * 添加姓名以及身份证号对输入的监听器
     */
    private void addInputListeners() {
        //添加对姓名输入框的监听器，输入变化时隐藏错误提示
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入框内容发生改变时，隐藏错误信息并调用方法更新按钮的是否可点击的状态
                nameErrorView.setVisibility(View.GONE);
                // updateNextButton only swaps the background between blue and gray. The button
                // stays clickable, and a click still goes through validateInput.
                updateNextButton();
            }
        });
        //添加对身份证号输入框内容变化的监听
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // IdCardUtil.isValid runs on every keystroke, so the error shows while the number
                // is incomplete and hides as soon as the number passes. If the check throws, the
                // exception is printed and updateNextButton is skipped for that change.
                try{
                    //身份证号输入变化时，实时的判断输入合法性，合法隐藏错误提示，否则显示错误提示。
                    if(IdCardUtil.isValid(s.toString(),context)){
                        numberErrorView.setVisibility(View.GONE);
                    }else{
                        numberErrorView.setVisibility(View.VISIBLE);
                    }
                    //输入变化后更新能否进行下一步的按钮
                    updateNextButton();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化各个视图对象
     */
    private void bindViews() {
        frontImageView=findViewById(R.id.img_person_zheng);
        backImageView=findViewById(R.id.img_person_bei);
        nextButton=findViewById(R.id.btn_sure_next);
        frontUploadButton=findViewById(R.id.btn_upload_zheng);
        backUploadButton=findViewById(R.id.btn_upload_bei);
        backImageRound=findViewById(R.id.img_person_bei);
        frontImageRound=findViewById(R.id.img_person_zheng);
        nameErrorView =findViewById(R.id.tv_name_error);
        nameEdit=findViewById(R.id.edit_person_name);
        numberErrorView =findViewById(R.id.tv_number_error);
        numberEdit=findViewById(R.id.edit_person_number);
        //给相应的视图添加点击监听
        nextButton.setOnClickListener(this);
        // The image views share the buttons' click listener, but onClick opens the dialog from
        // them only while that side has no upload yet.
        backImageRound.setOnClickListener(this);
        frontImageRound.setOnClickListener(this);
        frontUploadButton.setOnClickListener(this);
        backUploadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        //根据不同的视图ID分别处理
        if(v.getId()==nextButton.getId()){
            //如果点击了下一步按钮，调用方法，验证所有内容填写完整性，否则弹出提示
            if(validateInput()){
                //验证通过后跳转到下一个页面，并把实体信息的对象传递过去。
                Intent intent=new Intent(IdentityAuthenticationOneActivity.this,IdentityAuthenticationTwoActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("certification",certification);
                intent.putExtras(bundle);
                // Step two is started with request code 201, the same code step three uses when it
                // forwards a finished result.
                startActivityForResult(intent,201);
            }
        }else if(v.getId()==R.id.img_person_zheng){
            //点击了更换正面照按钮，判断当前是否已经上传了正面照，若否，弹出照片来源的对话框
            if(TextUtils.isEmpty(frontUrl)||frontFileId==null){
                // Tapping the image asks for a photo only while the front is still missing. Once a
                // front photo is uploaded, replacing it goes through the front upload button,
                // which skips this check.
                isFront=true;
                showPhotoTypeDialog();
            }


        }else if(v.getId()==R.id.img_person_bei){
            //点击了更换反面照的按钮，判断是否上传了反面照，若否，弹出对话框
            if(TextUtils.isEmpty(backUrl)||backFileId==null){
                isFront=false;
                showPhotoTypeDialog();
            }

        }else if(v.getId()==R.id.btn_upload_zheng){
            //点击了上传正面照的按钮，同样需要先弹出对话框
            isFront=true;
            // The upload buttons open the dialog unconditionally, so they are the way to replace a
            // photo that is already uploaded.
            showPhotoTypeDialog();

        }else if(v.getId()==R.id.btn_upload_bei){
            //点击了上传反面照的按钮，同样需要先弹出对话框
            isFront=false;
            showPhotoTypeDialog();
        }
    }

    /**
     * 验证输入，提交信息
     * @return true 验证无误，否则弹出错误提示
     */
    private boolean validateInput() {
        // The checks run in a fixed order and stop at the first failure: name, ID number, back
        // photo, then front photo. For example, with a valid name and number but no photos at all,
        // only the back-side toast appears.
        boolean result=false;
        String trueName=nameEdit.getText().toString();
        String number=numberEdit.getText().toString();
        if(TextUtils.isEmpty(trueName)){
            //姓名为空，提示姓名错误
            nameErrorView.setVisibility(View.VISIBLE);
        }else if(!IdCardUtil.isValid(numberEdit.getText().toString(),context)){
            //身份证号错误，显示错误提示
            numberErrorView.setVisibility(View.VISIBLE);
        }else if(TextUtils.isEmpty(backUrl)||backFileId==null){
            //反面照为空，显示错误信息
            ToastUtils.show(context,"请上传身份证国徽面");
        }else if(TextUtils.isEmpty(frontUrl)||frontFileId==null){
            //正面照错误
            ToastUtils.show(context,"请上传身份证头像面");
        }else{
            //填写内容无误，收集信息后返回true
            certification.setIdCardName(trueName);
            // Values are copied into certification only here, after every check has passed, so a
            // failed click leaves its earlier values untouched.
            certification.setIdCardNumber(number);
            certification.setFacePath(frontUrl);
            certification.setFacePathId(frontFileId);
            certification.setNationalPathId(backFileId);
            certification.setNationalPath(backUrl);
            result=true;
        }
        return result;
    }

    /**
     * 初始化拍照提示的对话框
     */
    private void initPhotoTipsDialog() {
        // The tips dialog reports the chosen source as itemPosition, 1 for the camera and 2 for
        // the album, together with which side the photo is for.
        photoTipsDialog=new PhotoTipsDialog(this, new PhotoTipsDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog positiveDialog, int itemPosition, boolean isFrontSide) {
                // Album request codes are 208 for the front and 209 for the back. For example, a
                // back-side album pick starts the selector with 209, and onActivityResult routes
                // that code to its album branch.
                if(itemPosition==2){
                    //如果点击的是从相册选取
                    int i=isFrontSide?208:209;//通过是否是正面照比对requestCode
                    ImageSelector.builder().useCamera(false).setSingle(true).start(IdentityAuthenticationOneActivity.this, i);
                }else if(itemPosition==1){
                    //如果点击的是拍照
                    if(isFrontSide){
                        //启动自定义相机拍摄正面照
                        Intent intent=new Intent(IdentityAuthenticationOneActivity.this.context,CustomCameraActivity.class);
                        intent.putExtra("type",1);
                        // Camera request codes are 206 for the front and 207 for the back. The
                        // type extra carries 1 for the front or 2 for the back.
                        startActivityForResult(intent,206);
                    }else{
                        //启动自定义相机拍摄反面照
                        Intent intent1=new Intent(IdentityAuthenticationOneActivity.this.context,CustomCameraActivity.class);
                        intent1.putExtra("type",2);
                        startActivityForResult(intent1,207);
                    }

                }
                // The dialog is dismissed for every choice, including positions other than 1 and
                // 2, which start nothing.
                positiveDialog.dismiss();
            }
        });
    }

    /**
     * 显示拍照提示的对话框
     * @param isFront 是否为正面照
     * @param itemId 照片来源对话框中点击的选项
     */
    public void showPhotoTips(boolean isFront, int itemId) {
        // A tips dialog that is already showing is closed first, so the new side and source are
        // set before it shows again. The null check guards only this dismiss, so the calls after
        // it rely on initPhotoTipsDialog having run in onCreate.
        if(photoTipsDialog!=null&&photoTipsDialog.isShowing()){
            //如果对话框显示中，就隐藏它
            photoTipsDialog.dismiss();
        }
        //设置是否是正面照的标记
        photoTipsDialog.setFront(isFront);
        photoTipsDialog.setSourceType(itemId);
        //显示拍照提示对话框
        photoTipsDialog.show();
    }

    /**
     * 初始化照片来源对话框
     */
    private void initPhotoTypeDialog() {
        // Both source choices lead to the same tips dialog. The position is passed on so the tips
        // dialog can start the matching source once the user confirms.
        photoTypeDialog=new PhotoTypeDialog(context,this,new PhotoTypeDialog.OnItemClickListener() {
            @Override
            public void onItemClick(Dialog dialog, int itemPosition) {
                if(itemPosition==2){
                    //点击的是从相册选取
                    //跳转到下一级拍照提示的对话框
                    showPhotoTips(isFront,itemPosition);
                }else if(itemPosition==1){
                    //点击的是拍照
                    showPhotoTips(isFront,itemPosition);
                }
                //隐藏点击前的的对话框
                dialog.dismiss();
            }
        });
    }

    /**
     * 显示照片来源的对话框
     */
    private void showPhotoTypeDialog(){
        // Nothing happens while the dialog is already showing, so repeated taps do not open it
        // twice.
        if(photoTypeDialog!=null&&!photoTypeDialog.isShowing()){
            photoTypeDialog.show();
        }
    }

    /**
     * 处理返回的结果
     * @param requestCode 请求码，用于判断那个页面请求而来，或者那个操作。
     * @param resultCode 结果码，-1表示成功
     * @param data 返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String filePath="";
        // Album results are accepted without checking resultCode, and only missing data skips
        // them. Camera results, further down, also require resultCode -1.
        if( (requestCode==208||requestCode==209)&&data!=null){
            //如果是从相册选取结束返回并取回照片路劲
            List<String> paths=data.getStringArrayListExtra("select_result");
            // With single selection the list holds one path; if it held several, only the last
            // would be kept.
            for(String path:paths){
                //取路径列表中的最后一个
                filePath=path;
            }
            if(!TextUtils.isEmpty(filePath)){
                // The side comes from isFront, not from the 208 or 209 request code. The old URL
                // and id are cleared first, so validateInput treats this side as missing until the
                // new upload succeeds.
                if(isFront){
                    //是正面照，重置相关的缓存
                    frontUrl=null;
                    frontFileId=null;
                    //显示上传等待对话框
                    LoadingDialog.showLoading(context);
                    //传递路径到网络请求中进行远程请求
                    startRequestByKey(filePath,32);
                }else {
                    //是反面照，重置相关缓存
                    backUrl=null;
                    backFileId=null;
                    //显示上传等待对话框
                    LoadingDialog.showLoading(context);
                    //传递路径到网络请求中进行远程请求
                    startRequestByKey(filePath,33);
                }

            }

        }else if((requestCode==206||requestCode==207)&&resultCode==-1&&data!=null){
            //是拍照结束返回
            filePath=data.getStringExtra("result");
            // The custom camera returns one file path under the result extra, and an empty path
            // starts no upload.
            if(!TextUtils.isEmpty(filePath)){
                // Same reset-then-upload steps as the album branch, again choosing the side by
                // isFront.
                if(isFront){
                    //是正面照，重置相关的缓存
                    frontUrl=null;
                    frontFileId=null;
                    //显示上传等待对话框
                    LoadingDialog.showLoading(context);
                    //传递路径到网络请求中进行远程请求
                    startRequestByKey(filePath,32);
                }else {
                    //是反面照，重置相关缓存
                    backUrl=null;
                    backFileId=null;
                    //显示上传等待对话框
                    LoadingDialog.showLoading(context);
                    //传递路径到网络请求中进行远程请求
                    startRequestByKey(filePath,33);
                }
            }
        }
    }
    /**
     * Handles upload results for keys 32 and 33. The casts assume the response arrives as a
     * ResultJson carrying an AppFile, and any exception hides the loading dialog and shows the
     * error.
     */
    @Override
    public void onSuccess(int requestKey, Object data) {
        try {
            // Code 200 with file data stores the complete URL and the id and shows the photo. Code
            // 200 without data counts as a failure, and so does any other code. updateNextButton
            // runs in every case that does not throw.
            if(requestKey==32){
                //是正面照上传
                AppFile file=null;
                ResultJson json=(ResultJson)data;
                if(json.getCode()==200){
                    file=(AppFile) json.getData();
                    if(file==null){
                        //数据获取失败，隐藏等待对话框
                        LoadingDialog.hideLoading(context);
                        //弹出错误提示信息
                        ToastUtils.show(context,"身份正面上传失败");
                    }else{
                        //数据获取成功，隐藏等待对话框
                        LoadingDialog.hideLoading(context);

                        //记录正面照路劲
                        frontUrl=file.getCompleteUrl();
                        // The re-upload button shown next becomes the only way to replace this
                        // photo, since tapping the image no longer opens the dialog once the URL
                        // and id are set.
                        frontFileId=file.getFileId();
                        //把正面照显示到图片控件中
                        ImageLoader.getInstance().displayImage(frontUrl,frontImageRound);
                        //显示重新上传按钮
                        frontUploadButton.setVisibility(View.VISIBLE);
                    }
                }else{
                    //上传失败，显示提示
                    LoadingDialog.hideLoading(context);
                    ToastUtils.show(context,"身份正面上传失败");
                }
                //更新是否能够下一步的按钮
                updateNextButton();
            }else if(requestKey==33){
                //上传国徽面
                AppFile file=null;
                ResultJson json=(ResultJson)data;
                if(json.getCode()==200){
                    file=(AppFile) json.getData();
                    if(file==null){
                        //获取数据没有数据，返回上传失败提示
                        //隐藏上传等待对话框
                        LoadingDialog.hideLoading(context);
                        //弹出错误提示信息
                        ToastUtils.show(context,"身份背面上传失败");
                    }else{
                        //数据获取成功，隐藏等待对话框
                        LoadingDialog.hideLoading(context);

                        //记录反面照路劲
                        backUrl=file.getCompleteUrl();
                        backFileId=file.getFileId();
                        //把反面照显示到图片控件中
                        ImageLoader.getInstance().displayImage(backUrl,backImageRound);
                        //显示重新上传按钮
                        backUploadButton.setVisibility(View.VISIBLE);
                    }
                }else{
                    //上传失败，显示提示
                    LoadingDialog.hideLoading(context);
                    ToastUtils.show(context,"身份背面上传失败");
                }
                //更新是否能够下一步的按钮
                updateNextButton();
            }
        }catch (Exception e){
            //上传失败，显示提示
            LoadingDialog.hideLoading(context);
            // This path skips updateNextButton, so the button keeps its previous colour.
            ToastUtils.showError(context,e);
        }
    }

    /**
     * 更新显示下一部按钮的状态
     */
    private void updateNextButton() {
        //判断各项输入是否满足条件
        if(!TextUtils.isEmpty(nameEdit.getText().toString())&&!TextUtils.isEmpty(numberEdit.getText().toString())
                &&!TextUtils.isEmpty(frontUrl)&&frontFileId!=null
                &&!TextUtils.isEmpty(backUrl)&&backFileId!=null
                && IdCardUtil.isValid(numberEdit.getText().toString(), context)){
            //满足，按钮可以点击，显示按钮颜色
            nextButton.setBackgroundResource(R.drawable.bg_btn_blue_eight);
        }else{
            //不可以点击
            nextButton.setBackgroundResource(R.drawable.bg_btn_gray_eight);
        }
    }
}
