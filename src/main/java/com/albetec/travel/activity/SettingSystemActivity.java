/*
 * Shows and edits the current user's system settings and the app's cache size. onCreate binds the
 * views and listeners. It then loads or creates the SystemSetting record keyed by the current user
 * id and copies its four 0/1 flags onto the switches. Every later toggle writes the changed flag
 * back and saves the whole record. Cache work runs as numbered requests: 1002 measures the cache
 * folders and shows the total, and 1003 deletes them and then re-runs 1002 so the label refreshes.
 */
package com.albetec.travel.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.orm.SugarRecord;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.User;
import com.albetec.travel.model.local.SystemSetting;
import com.albetec.travel.util.FileUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.util.VibratorUtil;
import com.albetec.travel.view.LoadingDialog;

import java.io.File;

/**
 * Description: 系统设置
 */
public class SettingSystemActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView cacheNumView;
    private SwitchButton downloadGuideSwitch;
    private SwitchButton newInfoSwitch;
    private SwitchButton voiceSwitch;
    private SwitchButton shockSwitch;
    private LinearLayout voiceLayout;
    private LinearLayout shockLayout;

    /**
     * Assigned in onLoadEnd before any toggle is handled; onCheckedChanged writes into it and
     * saves it, so it must be non-null once the switches are live.
     */
    private SystemSetting setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_system);
        setTitleText("系统设置");
        // initViews must run before onLoadEnd, which sets the switches that initViews looks up;
        // the cache size is then fetched as request 1002.
        initViews();
        onLoadEnd();
        startRequestById(1002);
    }

    private void onLoadEnd() {
        try {
            User user = ZHYApplication.getCurrentUser();
            // With no logged-in user the settings are stored under id 0, so every anonymous
            // session shares one record.
            Long id = 0L;
            if (user != null) {
                id = user.getUserId();
            }
            setting = SugarRecord.findById(SystemSetting.class, id);
            if (setting == null) {
                // On the first visit for this id every flag starts at 1 (enabled), and the record
                // is saved at once so later toggles update an existing row.
                setting = new SystemSetting(1, 1, 1, 1);
                setting.setId(id);
                SugarRecord.save(setting);
            }
            // Listeners were attached in initViews, so these calls may reach onCheckedChanged;
            // setting is already assigned above, which keeps that path from hitting null.
            downloadGuideSwitch.setChecked(setting.getDownloadGuide() == 1);
            newInfoSwitch.setChecked(setting.getReceiveMsgNotice() == 1);
            voiceSwitch.setChecked(setting.getVoice() == 1);
            shockSwitch.setChecked(setting.getShock() == 1);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showError(context, e);
            finish();
        }
    }

    private void initViews() {
        cacheNumView = (TextView) findViewById(R.id.tv_cache_num);
        downloadGuideSwitch = (SwitchButton) findViewById(R.id.sb_use_mobile_data_download);
        newInfoSwitch = (SwitchButton) findViewById(R.id.sb_new_info_notify);
        voiceSwitch = (SwitchButton) findViewById(R.id.sb_voice_notify);
        shockSwitch = (SwitchButton) findViewById(R.id.sb_shock_notify);
        voiceLayout = (LinearLayout) findViewById(R.id.ll_voice_notify);
        shockLayout = (LinearLayout) findViewById(R.id.ll_shock_notify);
        downloadGuideSwitch.setOnCheckedChangeListener(this);
        newInfoSwitch.setOnCheckedChangeListener(this);
        voiceSwitch.setOnCheckedChangeListener(this);
        shockSwitch.setOnCheckedChangeListener(this);
        findViewById(R.id.ll_clear_cache).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        try{
            // The loading dialog shown here is dismissed in onSuccess, either when the follow-up
            // 1002 request reports the new size or when clearing fails.
            if (v.getId() == R.id.ll_clear_cache) { // 清理缓存
                LoadingDialog.showLoading(context);
                startRequestById(1003);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public Object parseResponse(int requestId, String result) throws Exception {
        String res = "";
        // Sums the internal cache, the external cache and the JCamera folder on external storage;
        // a zero total is shown as "0KB" instead of being formatted.
        if(requestId == 1002){//计算App应用缓存
            long cacheSize = 0;
            cacheSize += FileUtils.getFolderSize(getCacheDir());
            // getExternalCacheDir exists only from API level 8.
            if (Build.VERSION.SDK_INT >= 8) {
                cacheSize += FileUtils.getFolderSize(getExternalCacheDir());
            }
            File jcCache = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera");
            cacheSize += FileUtils.getFolderSize(jcCache);
            res = (cacheSize > 0) ? FileUtils.getFormatSize(cacheSize) : "0KB";
            return res;
        }else if(requestId == 1003){//清除应用内数据
            // The two cache directories are passed false and the JCamera folder true as the second
            // argument; these are the same three folders that request 1002 measures.
            FileUtils.deleteFolderFile(getCacheDir().getPath(), false);
            if (Build.VERSION.SDK_INT >= 8) {
                FileUtils.deleteFolderFile(getExternalCacheDir().getPath(), false);
            }
            FileUtils.deleteFolderFile(Environment.getExternalStorageDirectory().getPath() + File.separator + "JCamera", true);
            // onSuccess compares against this exact string before it re-measures.
            return "SUCCESS";
        }
        // Any other request id falls through to the base class handling.
        return super.parseResponse(requestId, result);
    }

    @Override
    public void onSuccess(int requestId, Object object) {
        try{
            if(requestId == 1002){
                if (object != null) {
                    LoadingDialog.dismissLoading(context);
                    cacheNumView.setText(object.toString()); // 显示缓存大小
                } else {
                    LoadingDialog.dismissLoading(context);
                    cacheNumView.setText("0KB");
                    ToastUtils.showMessage(context, "获取缓存数据出错");
                }
            }else if(requestId == 1003){
                if("SUCCESS".equals(object)){
                    // Re-measures after clearing; the loading dialog stays up until the 1002
                    // branch dismisses it.
                    startRequestById(1002);
                }else{
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, "清除缓存失败");
                }
            }
        }catch(Exception e){
            LoadingDialog.dismissLoading(context);
            ToastUtils.showError(context,e);
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch updates only its own flag as 1 or 0, and the whole record is saved after the
        // chain whichever switch changed.
        if (buttonView.getId() == R.id.sb_use_mobile_data_download) { // 使用移动网络下载导览
            setting.setDownloadGuide(isChecked ? 1 : 0);
        } else if (buttonView.getId() == R.id.sb_new_info_notify) { // 接收消息通知
            setting.setReceiveMsgNotice(isChecked ? 1 : 0);
            // Turning message notices off hides the voice and shock rows but leaves their stored
            // flags unchanged, so the rows come back with their old values.
            if (!isChecked) {
                voiceLayout.setVisibility(View.GONE);
                shockLayout.setVisibility(View.GONE);
            }else {
                voiceLayout.setVisibility(View.VISIBLE);
                shockLayout.setVisibility(View.VISIBLE);
            }
        } else if (buttonView.getId() == R.id.sb_voice_notify) { // 声音
            setting.setVoice(isChecked ? 1 : 0);
        } else if (buttonView.getId() == R.id.sb_shock_notify) { // 震动
            setting.setShock(isChecked ? 1 : 0);
            // Switching shock off also stops any vibration that is already running.
            if(!isChecked){
                VibratorUtil.cancelVibrate();
            }
        }
        SugarRecord.save(setting);
    }
}
