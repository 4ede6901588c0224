/*
 * Adds a shoot button to the chat input's plugin panel. Its title and icon differ from the album
 * button, but it opens the same SelectPictureChatActivity with the same request codes. A click
 * checks the storage-read and camera permissions. If both are granted, the picker starts with code
 * 23 and its result returns to this plugin. Otherwise the permissions are requested with code 255,
 * and the permission callback either starts the picker or shows the refused permissions.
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

public class CameraPlugin extends ImagePlugin {

    /**
     * Refreshed from the extension on every click, so they hold the conversation where the button
     * was last pressed.
     */
    Conversation.ConversationType conversationType;
    String targetId;
    @Override
    public Drawable obtainDrawable(Context context) {

        return ContextCompat.getDrawable(context, R.mipmap.icon_shoot);
    }

    @Override
    public String obtainTitle(Context context) {
        return "拍摄";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        this.conversationType=extension.getConversationType();
        this.targetId=extension.getTargetId();
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA};
        // Both permissions must already be granted; if only one is missing, both are requested
        // again.
        if (PermissionCheckUtil.checkPermissions(currentFragment.getContext(), permissions)) {
            Intent intentPicture = new Intent(currentFragment.getActivity(), SelectPictureChatActivity.class);
            extension.startActivityForPluginResult(intentPicture, 23, this);
        } else {
            extension.requestPermissionForPluginResult(permissions, 255, this);
        }
    }

    /**
     * Returning true tells the extension the result was handled here. The request code i is not
     * compared with 255, so any result delivered here leads to the same check.
     */
    @Override
    public boolean onRequestPermissionResult(Fragment fragment, RongExtension rongExtension, int i, @NonNull String[] strings, @NonNull int[] ints) {
        // The granted state is checked again through PermissionCheckUtil, and ints is read only to
        // build the refusal message.
        if (PermissionCheckUtil.checkPermissions(fragment.getActivity(), strings)) {
            Intent intentPicture = new Intent(fragment.getActivity(), SelectPictureChatActivity.class);
            rongExtension.startActivityForPluginResult(intentPicture, 23, this);
        } else {
            rongExtension.showRequestPermissionFailedAlter(PermissionCheckUtil.getNotGrantedPermissionMsg(fragment.getActivity(), strings, ints));
        }
        return true;
    }
}
