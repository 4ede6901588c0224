/*
 * Wraps the WeChat open SDK to share a web page link, with a title, description and the launcher
 * icon as thumbnail, to a chat or to Moments. The constructor creates the API object, register
 * registers the app id and returns this for chaining, and unregister logs any exception rather
 * than throwing it.
 */
package com.albetec.travel.util;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.albetec.travel.R;

public class WxShareHelper {
    private final IWXAPI wxApi;
    private final Context context;

    public WxShareHelper(Context context) {
        this.wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        this.context = context;
    }

    /**
     * 注册应用到微信
     */
    public WxShareHelper register() {
        wxApi.registerApp("YOUR_WX_APP_ID");

        new IntentFilter("action_wx_share_response");
        return this;
    }

    /**
     * 解绑应用
     */
    public void unregister() {
        try {
            wxApi.unregisterApp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享网页
     *
     * @param url       分享的链接
     * @param isSession 是否发送到会话，否则发送到朋友圈
     */
    public WxShareHelper shareWebpage(Context context, String url, String title, String desc, boolean isSession) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        WXMediaMessage mediaMessage = new WXMediaMessage(webpageObject);
        mediaMessage.title = title;
        mediaMessage.description = desc;
        // The thumbnail comes from the context passed to this call, not the one held in the field.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        mediaMessage.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Appending the current milliseconds to "webpage" gives each request its own transaction
        // string.
        req.transaction = buildTransaction("webpage");
        req.message = mediaMessage;

        // The chat scene is used when isSession is true; otherwise the message goes to the
        // timeline (Moments).
        if (isSession) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }

        // The boolean only says whether the SDK accepted the request; it is logged, and the method
        // still returns this.
        boolean b = wxApi.sendReq(req);
        Log.i("url shared:", "" + b);
        return this;
    }

    private String buildTransaction(final String type) {
        // With a null type, the transaction is just the milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
