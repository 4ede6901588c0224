/*
 * Asks the user whether to top up their balance: cancel only closes the dialog, while recharge
 * closes it and then calls RechargeListener.onRecharge.
 */
package com.albetec.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.util.ToastUtils;

public class RechargeDialog extends Dialog implements View.OnClickListener{
    private TextView cancelText;
    private TextView rechargeText;
    private Context context;
    /**
     * Receives the recharge choice; it is used without a null check, so it must be supplied.
     */
    private RechargeListener listener;

    public RechargeDialog(Context context,RechargeListener listener) {
        super(context, R.style.common_dialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_to_recharge);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    private void initViews(){
        cancelText = findViewById(R.id.tv_cancel);
        rechargeText = findViewById(R.id.tv_recharge);
        cancelText.setOnClickListener(this);
        rechargeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.tv_cancel){
                this.dismiss();
            }else if (view.getId() == R.id.tv_recharge){
                // The dialog is already dismissed by the time onRecharge runs.
                this.dismiss();
                listener.onRecharge();
            }
        }catch (Exception e){
            // Errors, including one thrown by the listener, are shown as a toast and also close
            // any loading indicator.
            LoadingDialog.hideLoading(context);
            ToastUtils.showError(context,e);
        }
    }

    public interface RechargeListener{
        void onRecharge();
    }

    @Override
    public void show() {
        super.show();
        // Sets the window animation style each time the dialog is shown.
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }
}
