/*
 * Third step of real-name verification: binds a WeChat account and submits the certification
 * together with the WeChat code. Tapping the WeChat row sends an authorization request through the
 * WeChat SDK, and a WX_BINDING_SUCCESS broadcast marks the account bound and supplies the code.
 * The next button then sends request 36, and a 200 response opens step four. A 201 result from
 * step four is passed back and closes this screen.
 */
package com.albetec.travel.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.model.local.Certification;
import com.albetec.travel.view.LoadingDialog;

/**
 * 实名认证的第三步
 */
public class IdentityAuthenticationThreeActivity extends BaseActivity implements View.OnClickListener {
    private Button nextButton;
    private LinearLayout wechatLayout;
    private TextView bindStatusText;
    private Certification certification;
    private String wechatCode;
    /**
     * Set only by the broadcast receiver, and the next button refuses to submit until it is true.
     */
    private boolean bound=false;//是否已经绑定
    private IWXAPI wxApi;//微信请求授权的对象

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identity_authentication_three);
        certification= (Certification) getIntent().getExtras().getSerializable("certification");
        setTitleText("实名认证（3/4）");
        bindViews();
        initWxApi();
        BroadcastManager.getInstance(this).register("WX_BINDING_SUCCESS", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bound=true;
                // The WeChat code arrives under the extra key String and is later passed to
                // certification.getParam when submitting.
                wechatCode=intent.getStringExtra("String");
                nextButton.setBackgroundResource(R.drawable.bg_btn_blue_eight);
                bindStatusText.setText("绑定成功");
            }
        });
    }

    private void bindViews() {
        nextButton=findViewById(R.id.btn_sure_next);
        wechatLayout=findViewById(R.id.ll_binding_wei_xin);
        bindStatusText=findViewById(R.id.text_bind_we_chat);
        wechatLayout.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(nextButton.getId()==v.getId()){
            if(bound){
                LoadingDialog.showLoading(context);
                submitBinding();
            }else{
                ToastUtils.show(context,"微信未绑定成功，请先绑定微信！");
            }

        }else if(v.getId()==R.id.ll_binding_wei_xin){
            sendWxAuth();
        }
    }

    /**
     * 请求完成微信绑定的请求
     */
    private void submitBinding() {
        try{
            String param=certification.getParam(wechatCode);
            // The parameter string is appended to the endpoint path in parseResponse. An exception
            // while building it is only printed.
            startRequestByKey(param,36);
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * 初始化微信的相关请求实例
     */
    private void initWxApi() {
        wxApi=WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void sendWxAuth(){
        SendAuth.Req req = new SendAuth.Req();
        // scope 应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
        req.scope = "snsapi_userinfo";
        // state用于保持请求和回调的状态，授权请求后原样带回给第三方
        req.state = "wechat_sdk_demo_test";
        // This call returns nothing to read here; the code reaches this screen through the
        // WX_BINDING_SUCCESS receiver registered in onCreate.
        wxApi.sendReq(req);
    }

    @Override
    public Object parseResponse(int requestKey, String content) throws Exception {

        if(requestKey==36){
            return apiClient.request("api/RealNameCheck/realNameCheckOfIDCardAndWechat"+content,"",Object.class);
        }else {
            return super.parseResponse(requestKey, content);
        }
    }

    @Override
    public void onSuccess(int requestKey, Object data) {
        if(requestKey==36){
            try{
                ResultJson json=(ResultJson)data;
                if(json.getCode()==200){
                    Intent intent=new Intent(IdentityAuthenticationThreeActivity.this,IdentityAuthenticationFourActivity.class);
                    // Step four is started with code 201 so that onActivityResult can recognise
                    // when it completes.
                    startActivityForResult(intent,201);
                }else{
                    LoadingDialog.hideLoading(context);
                    ToastUtils.show(context,json.getMessage());
                }
            }catch (Exception e){
                LoadingDialog.hideLoading(context);
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When step four finishes with 201, this screen returns the same code and closes, so the
        // step that started it receives 201 as well.
        if(requestCode==201&&resultCode==201){
            setResult(201);
            finish();
        }
    }
}
