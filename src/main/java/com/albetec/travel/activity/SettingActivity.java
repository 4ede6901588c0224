/*
 * Settings screen whose four menu rows each open another activity and whose logout button asks for
 * confirmation before broadcasting an exit request. onLoadEnd binds each id in menuItemIds to the
 * same-index slot of menuItems and sends all clicks to onClick, which dispatches on the view id.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.view.ConfirmDialog;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its length must match menuItemIds, since onLoadEnd fills it by index; adding an id without
     * enlarging it throws an index error.
     */
    private LinearLayout[] menuItems = new LinearLayout[4];
    private int[] menuItemIds = new int[]{
            R.id.ll_direction_for_use,
            R.id.ll_about_us,
            R.id.ll_user_feedback,
            R.id.ll_system_setting
    };
    private Button logoutButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitleText("设置");
        onLoadEnd();
    }

    private void onLoadEnd(){
        for(int i = 0; i < menuItemIds.length; i++){
            menuItems[i] = (LinearLayout) findViewById(menuItemIds[i]);
            menuItems[i].setOnClickListener(this);
        }
        logoutButton = (Button) findViewById(R.id.btn_log_out);
        logoutButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try{
            // Each row id maps to exactly one target screen; ids not listed fall through and do
            // nothing.
            if(view.getId() == R.id.ll_direction_for_use){
                startActivity(new Intent(context, DirectionForUseActivity.class));
            }else if(view.getId() == R.id.ll_about_us){
                startActivity(new Intent(context, AboutUsActivity.class));
            }else if(view.getId() == R.id.ll_user_feedback){
                startActivity(new Intent(context, UserFeedbackActivity.class));
            }else if(view.getId() == R.id.ll_system_setting){
                startActivity(new Intent(context, SettingSystemActivity.class));
            }else if(view.getId() == R.id.btn_log_out){
                // Cancelling does nothing; confirming only broadcasts an intent with action
                // SELF_GUIDE_EXIT and SignOut set to true, and this screen neither finishes nor
                // clears anything itself.
                showConfirmDialog(new ConfirmDialog.OnConfirmResultListener() {
                    @Override
                    public void onResult(Dialog dialog, boolean confirmed) {
                        if(confirmed){
                            Intent intent = new Intent();
                            intent.putExtra("SignOut",true);
                            intent.setAction("SELF_GUIDE_EXIT");
                            BroadcastManager.getInstance(context).sendIntent(intent);
                        }
                    }
                }).setContent("确认退出登录吗？")
                .setCancelVisible(true)
                .setSubmitText("确定")
                .setCancelText("取消")
                .show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
