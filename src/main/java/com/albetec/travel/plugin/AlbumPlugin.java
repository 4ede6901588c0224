/*
 * Adds an album button to the chat input's plugin panel that opens SelectPictureChatActivity for
 * the current conversation. On a click it checks the storage-read and camera permissions. If both
 * are granted, the picker starts with request code 23 and its result comes back to this plugin
 * through the extension. Otherwise the permissions are requested with code 255, and
 * onRequestPermissionResult either starts the picker or shows which permissions were refused.
 */
package com.albetec.travel.plugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.albetec.travel.R;
import com.albetec.travel.activity.SelectPictureChatActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.ImagePlugin;
import io.rong.imkit.utilities.PermissionCheckUtil;
import io.rong.imlib.model.Conversation;

public class AlbumPlugin extends ImagePlugin {

    /**
     * Conversation type and target id are copied from the extension on each click, so they
     * describe the conversation whose panel was last used.
     */
    Conversation.ConversationType conversationType;
    String targetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return ContextCompat.getDrawable(context, R.mipmap.icon_album);
    }

    @Override
    public String obtainTitle(Context context) {
        return "相册";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        this.conversationType=extension.getConversationType();
        this.targetId=extension.getTargetId();
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
        if (PermissionCheckUtil.checkPermissions(currentFragment.getContext(), permissions)) {
            Intent intentPicture = new Intent(currentFragment.getActivity(), SelectPictureChatActivity.class);
            extension.startActivityForPluginResult(intentPicture, 23, this);
        } else {
            extension.requestPermissionForPluginResult(permissions, 255, this);
        }
    }

    /**
     * Returning true marks the permission result as handled by this plugin. The request code i is
     * not checked, so any result passed here starts the same flow.
     */
    @Override
    public boolean onRequestPermissionResult(Fragment fragment, RongExtension rongExtension, int i, @NonNull String[] strings, @NonNull int[] ints) {
        // Permissions are checked again instead of reading the grant array ints, which is used
        // only to build the refusal message.
        if (PermissionCheckUtil.checkPermissions(fragment.getActivity(), strings)) {
            Intent intentPicture = new Intent(fragment.getActivity(), SelectPictureChatActivity.class);
            rongExtension.startActivityForPluginResult(intentPicture, 23, this);
        } else {
            rongExtension.showRequestPermissionFailedAlter(PermissionCheckUtil.getNotGrantedPermissionMsg(fragment.getActivity(), strings, ints));
        }

        return true;
    }
}
