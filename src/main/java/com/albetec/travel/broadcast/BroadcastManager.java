/*
 * Registers broadcast receivers by action and sends broadcasts limited to this app's own package,
 * all through the application context. Receivers are kept in a map keyed by action so that
 * unregister can find them later. One shared instance is created on the first getInstance call.
 * Each send method puts its payload under a fixed extra key: "result" for JSON-encoded objects,
 * "String" for text and "Integer" for numbers, so a receiver must read the key that matches the
 * method used.
 */
package com.albetec.travel.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 广播管理显示
 */
public class BroadcastManager {
    private static BroadcastManager instance;
    private Context context;
    private Map<String, BroadcastReceiver> receivers;

    private BroadcastManager(Context context) {
        // Holding the application context rather than the caller's context keeps the shared
        // instance from retaining an Activity.
        this.context = context.getApplicationContext();
        receivers = new HashMap<>();
    }

    /**
     * 获取 实例 单例
     */
    public static BroadcastManager getInstance(Context context) {
        // Double-checked creation: once the instance exists, later calls return it and ignore
        // their context argument.
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new BroadcastManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 注册接收
     *
     * @param action   动作
     * @param receiver 广播
     */
    public void register(String action, BroadcastReceiver receiver) {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(action);
            // From Android 13 (API 33) the flag variant marks the receiver as not exported, so
            // only this app can deliver to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
            // Registering a second receiver for the same action replaces the map entry, so
            // unregister(action) then unregisters only the newest receiver.
            receivers.put(action, receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送一个信号
     *
     * @param action 动作
     */
    public void sendSignal(String action) {
        // A signal carries an empty string under the "String" key.
        sendString(action, "");
    }

    /**
     * 发送一个Object
     *
     * @param action 动作
     */
    public void sendObject(String action, Object o) {
        try {
            Intent intent = new Intent();
            intent.setAction(action);
            // The object is serialized to JSON, and receivers read it back from the "result"
            // extra.
            intent.putExtra("result", JsonUtils.toJson(o));
            // Setting the package limits delivery to receivers inside this app.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送一个String
     */
    public void sendString(String action, String value) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("String", value);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 发送一个Intent
     */
    public void sendIntent(Intent intent) {
        // Overwrites any package already set on the caller's Intent.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 发送一个Integer
     */
    public void sendInteger(String action, Integer value) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("Integer", value);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * 注销接收器
     */
    public void unregister(String action) {
        // Removing the entry before unregistering means a second call for the same action does
        // nothing.
        if (receivers != null) {
            BroadcastReceiver receiver = receivers.remove(action);
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        }
    }
}
