/*
 * Second step of real-name verification: gets two photos, stores them as the hand-card face and
 * national sides, and adds their URLs and ids to the certification before opening step three.
 * Photos come from the custom camera, which returns both paths at once, from the album one side at
 * a time, or from the album as a back-then-front pair when the combined upload row is tapped. The
 * fields type and continuous carry the pending choice from the click, through the source dialog,
 * to onActivityResult. Uploads use keys 34 (front) and 35 (back), and onSuccess stores each result
 * and refreshes the view.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.util.PhotoTypeDialog;
import com.albetec.travel.model.AppFile;
import com.albetec.travel.model.local.Certification;
import com.albetec.travel.view.RoundImageView;
import com.albetec.travel.view.LoadingDialog;

import java.util.List;

/**
 * 实名认证的第二步
 */
public class IdentityAuthenticationTwoActivity extends BaseActivity implements View.OnClickListener {
    private RoundImageView frontImage;
    private RoundImageView backImage;
    private LinearLayout frontLayout;
    private LinearLayout backLayout;
    private Button nextButton;
    private Button backUploadButton;
    private Button frontUploadButton;
    private LinearLayout uploadLayout;
    private PhotoTypeDialog photoTypeDialog;
    //缓存正面照的链接和Id信息
    private String frontUrl;
    private Long frontFileId;
    //缓存反面照的链接和Id信息
    private String backUrl;
    private Long backFileId;
    //照片类型，3为正面照，4为反面照
    private int type;
    /**
     * Holds the back photo from the first half of a continuous album pick until the front is also
     * picked; both are uploaded at that point.
     */
    private String pendingPath;//连续选取时暂存的反面照路径
    private Certification certification;
    /**
     * True only when the combined upload row started the flow. Each single-side button clears it.
     */
    private boolean continuous;//标记是否是连续从相册选取。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_authentication_two);
        // Step one passes the certification in the extras under the key certification. Without it
        // the screen closes at once and no views are bound.
        certification= (Certification) getIntent().getExtras().getSerializable("certification");
        if(certification==null){
            //未获取到Certification对象时结束页面
            finish();
        }else {
            //初始化各个视图,并初始化照片来源对话框
            setTitleText("实名认证（2/4）");
            bindViews();
            initPhotoTypeDialog();
        }

    }

    /**
     * 初始化各个视图
     */
    private void bindViews() {
        //照片视图
        frontImage=findViewById(R.id.img_person_zheng);
        backImage=findViewById(R.id.img_person_bei);
        frontLayout=findViewById(R.id.ll_person_zheng);
        backLayout=findViewById(R.id.ll_person_bei);
        nextButton=findViewById(R.id.btn_sure_next);
        backUploadButton=findViewById(R.id.btn_upload_bei);
        frontUploadButton=findViewById(R.id.btn_upload_zheng);
        uploadLayout=findViewById(R.id.ll_upload_id_card);

        // Only the next button, the combined upload row and the two upload buttons take clicks;
        // the photo views themselves do not.
        nextButton.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
        backUploadButton.setOnClickListener(this);
        frontUploadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==nextButton.getId()){
            //检查是否已经上传了照片
            if(collectCertification()){
                Intent intent=new Intent(IdentityAuthenticationTwoActivity.this,IdentityAuthenticationThreeActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable("certification",certification);
                intent.putExtras(bundle);
                startActivityForResult(intent,201);
            }

        }else if(v.getId()==R.id.ll_upload_id_card){
            //上传认证照片，是连续上传，类型设置为身份证，弹出对话框
            continuous=true;
            // The combined row starts with the back side (type 4), and the front is requested
            // after the back has been picked.
            type=4;
            showPhotoTypeDialog();

        }else if(v.getId()==R.id.btn_upload_bei){
            //只上传反面照
            continuous=false;
            type=4;
            showPhotoTypeDialog();

        }else if(v.getId()==R.id.btn_upload_zheng){
            //是上传正面照
            continuous=false;
            type=3;
            showPhotoTypeDialog();
        }
    }

    /**
     * 初始化照片来源对话框
     */
    private void initPhotoTypeDialog() {
        photoTypeDialog=new PhotoTypeDialog(context,this,new PhotoTypeDialog.OnItemClickListener() {
            /**
             * @param positiveDialog 当前提示的对话框对象
             * @param itemPosition 点击的哪一个ListItem
             */
            @Override
            public void onItemClick(Dialog positiveDialog, int itemPosition) {
                // Album picks use request code 212 for the front and 213 for the back, chosen from
                // type. For example, the combined row sets type 4, so its first pick uses 213.
                if(itemPosition==2){
                    //用户选择从相册选取
                    //请求码根据正反面来确定，如果是正面照，请求码就是212
                    int i=type==3?212:213;
                    //启动相册选取
                    ImageSelector.builder().useCamera(false).setSingle(true).start(IdentityAuthenticationTwoActivity.this,i);

                }else if(itemPosition==1){
                    //启动自定义相机
                    Intent intent=new Intent(IdentityAuthenticationTwoActivity.this.context,CustomCameraActivity.class);
                    intent.putExtra("type",type);
                    // The camera receives both the side and the continuous flag, and its result is
                    // read for a front path and a back path whichever side was asked for.
                    intent.putExtra("continuity",continuous);
                    if(type==3){
                        //拍正面照
                        startActivityForResult(intent,210);
                    }else{
                        //拍反面照
                        startActivityForResult(intent,211);
                    }

                }
                positiveDialog.dismiss();
            }
        });
    }
    private void showPhotoTypeDialog(){
        if(photoTypeDialog!=null&&!photoTypeDialog.isShowing()){
            photoTypeDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //接收拍照结束或者从相册选取结束传回的参数
        String filePath="";
        // Album results are accepted without checking resultCode; only missing data skips them.
        if((requestCode==212||requestCode==213)&&data!=null){
            //是从相册选取结束,取回传递来的参数里面的一个或者多个路劲
            List<String> paths=data.getStringArrayListExtra("select_result");
            // With single selection the list holds one path, and only the last one is kept.
            for(String path:paths){
                //一般从保存路劲的列表中最后一个作为选定的目标。
                filePath=path;
            }
            if(!TextUtils.isEmpty(filePath)){
                // First half of the continuous flow: the back path is parked and the selector
                // opens again with 212 for the front, without going through the dialog. For
                // example, picking the back first sets type to 3 and fills pendingPath, and the
                // next 212 result uploads both.
                if(continuous&&requestCode==213){
                    //如果是连续选取照片，第一步选反面照，第二步自动唤醒选择正面，并把反面照路劲记录下来
                    type=3;
                    pendingPath=filePath;
                    //先请求选正面照
                    ImageSelector.builder().useCamera(false).setSingle(true).start(this,212);

                }else if(continuous&&requestCode==212){
                    //第二步，正面照片也选取结束，开始提交
                    String pending=pendingPath;
                    // The front is uploaded first, then the parked back path. continuous stays
                    // true afterwards until a single-side button clears it.
                    resetAndUpload(filePath,34);
                    resetAndUpload(pending,35);
                }else {
                    //单独选取正面或者反面照片，确定是选反面还是正面，然后重置并提交相关请求
                    if(type==3){
                        // A single pick takes its side from type rather than from the request
                        // code: type 3 uploads as the front (34), and anything else uploads as the
                        // back (35).
                        resetAndUpload(filePath,34);
                    }else {
                        resetAndUpload(filePath,35);
                    }
                }
            }
        }else if((requestCode==210||requestCode==211)&&resultCode==-1&&data!=null){
            //是拍照结束,取回正反面照片地址，并依次请求上传
            filePath=data.getStringExtra("backPath");
            // The camera returns both paths in one result. resetAndUpload skips an empty path, so
            // a shot of only one side uploads only that side.
            String frontFilePath=data.getStringExtra("frontPath");
            resetAndUpload(frontFilePath,34);
            resetAndUpload(filePath,35);
        }
    }

    @Override
    public void onSuccess(int requestKey, Object data) {
        try {
            // Handles keys 34 and 35. A 200 response refreshes the view even when no file came
            // back, while any other code only hides the loading dialog and shows a toast.
            if(requestKey==34){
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
                        // resetAndUpload cleared this pair before the request, so the front counts
                        // as present again only from this point.
                        frontFileId=file.getFileId();
                        //把正面照显示到图片控件中
                        ImageLoader.getInstance().displayImage(frontUrl,frontImage);
                        //显示重新上传按钮
                        frontUploadButton.setVisibility(View.VISIBLE);
                    }
                    //更新界面按钮的状态
                    updateViews();
                }else{
                    //上传失败，显示提示
                    LoadingDialog.hideLoading(context);
                    ToastUtils.show(context,"身份正面上传失败");
                }
            }else if(requestKey==35){
                //是反面照上传
                AppFile file=null;
                ResultJson json=(ResultJson)data;
                if(json.getCode()==200){
                    file=(AppFile) json.getData();
                    if(file==null){
                        //数据获取失败，隐藏等待对话框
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
                        ImageLoader.getInstance().displayImage(backUrl,backImage);
                        //显示重新上传按钮
                        backUploadButton.setVisibility(View.VISIBLE);
                    }
                    //更新界面按钮的状态
                    updateViews();
                }else{
                    //上传失败，显示提示
                    LoadingDialog.hideLoading(context);
                    ToastUtils.show(context,"身份背面上传失败");
                }
            }
        }catch (Exception e){
            // An exception hides the loading dialog and shows the error, but updateViews is
            // skipped.
            LoadingDialog.hideLoading(context);
            ToastUtils.showError(context,e);
        }
    }

    /**
     * 更新页面显示状态和相关参数
     */
    private void updateViews() {
        //隐藏初始拍照上传按钮并显示图片视图
        if(frontLayout.getVisibility()!=View.VISIBLE){
            frontLayout.setVisibility(View.VISIBLE);
        }
        if(backLayout.getVisibility()!=View.VISIBLE){
            backLayout.setVisibility(View.VISIBLE);
        }
        if(uploadLayout.getVisibility()==View.VISIBLE){
            // After the first 200 response both photo layouts are shown and the combined row is
            // hidden with INVISIBLE, which keeps its space in the layout and stops it from taking
            // clicks. From then on only the single-side buttons start new uploads.
            uploadLayout.setVisibility(View.INVISIBLE);
        }
        //更新按钮颜色
        if(!TextUtils.isEmpty(frontUrl)&&frontFileId!=null
                &&!TextUtils.isEmpty(backUrl)&&backFileId!=null){
            // Blue only when both sides have a URL and an id. The colour is only a hint, since
            // collectCertification checks the same conditions on click.
            nextButton.setBackgroundResource(R.drawable.bg_btn_blue_eight);
        }else{
            nextButton.setBackgroundResource(R.drawable.bg_btn_gray_eight);
        }
    }

    /**
     * 初始化正反面上传请求的参数以及网络请求
     * @param filePath 待上传的照片路径
     * @param requestKey 请求码，34为正面照，35为反面照
     */
    private void resetAndUpload(String filePath,int requestKey) {
        // An empty path starts nothing and leaves the old URL and id in place. Otherwise that side
        // is cleared before the request, so a failed upload leaves it missing.
        if(!TextUtils.isEmpty(filePath)){
            // Any key other than 34 is treated as the back side.
            if(requestKey==34){
                //重置正面照片缓存
                frontUrl=null;
                frontFileId=null;

            }else {
                //重置反面照片缓存
                backUrl=null;
                backFileId=null;
            }
            //显示上传等待对话框
            LoadingDialog.showLoading(context);
            //传递路径到网络请求中进行远程请求
            startRequestByKey(filePath,requestKey);
        }
    }

    /**
     * 收集信息，检查是否上传了相关的照片
     * @return true 正反面都上传了，否则显示提示
     */
    private boolean collectCertification() {
        boolean result=false;
        // These are the same four conditions updateViews uses for the button colour. When they
        // pass, the values go into the hand-card fields of the certification.
        if(TextUtils.isEmpty(frontUrl)||frontFileId==null
                ||TextUtils.isEmpty(backUrl)||backFileId==null){
            ToastUtils.show(context,"上传信息不全！");
        }else {
            certification.setHandCardFacePath(frontUrl);
            certification.setHandCardFacePathId(frontFileId);
            certification.setHandCardNationalPath(backUrl);
            certification.setHandCardNationalPathId(backFileId);
            result=true;
        }
        return result;
    }
}
