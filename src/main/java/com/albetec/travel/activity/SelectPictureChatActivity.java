/*
 * Reuses the imported picture selector screen unchanged and only applies the app's status bar
 * setup after the base onCreate has run.
 */
package com.albetec.travel.activity;

import android.os.Bundle;

import com.albetec.travel.util.StatusBarUtil;

import io.rong.imkit.plugin.image.PictureSelectorActivity;

public class SelectPictureChatActivity extends PictureSelectorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.initStatusBar(this);
    }
}
