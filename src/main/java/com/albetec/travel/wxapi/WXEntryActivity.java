/*
 * Receives result callbacks from the WeChat SDK and relays them to the rest of the app through
 * BroadcastManager. Each launch or new intent goes to IWXAPI.handleIntent, which dispatches to
 * onReq or onResp. After a successful login request, onResp broadcasts the auth code under
 * WX_BINDING_SUCCESS. After a successful share, it sends a WX_SHARE_SUCCESS signal. It finishes
 * the activity in every case.
 */
package com.albetec.travel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.albetec.travel.R;
import com.albetec.travel.broadcast.BroadcastManager;

// 实现 IWXAPIEventHandler，可以处理回调事件
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent, and handleIntent routes it to this
        // handler again when the activity is reused and not recreated.
        setIntent(intent);
        wxApi.handleIntent(intent,this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Denied, cancelled, unsupported and any other error codes only close the activity; they
        // send no broadcast.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    // The cast is done only after the type check, since only SendAuth responses
                    // carry a code.
                    String code = ((SendAuth.Resp) baseResp).code;
                    // Logs only that a code arrived, not its value.
                    Log.e("WXEntryActivity","auth code received");
                    BroadcastManager.getInstance(WXEntryActivity.this).sendString("WX_BINDING_SUCCESS",code);
                } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    BroadcastManager.getInstance(WXEntryActivity.this).sendSignal("WX_SHARE_SUCCESS");
                }
                // A successful response of any other type sends nothing but still finishes.
                finish();
                break;
            default:
                finish();
                break;
        }
    }
}
