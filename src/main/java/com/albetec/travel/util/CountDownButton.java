/*
 * Counts down on a button: each tick disables it and shows the seconds left, and on finish the
 * code_reacquire text returns with the button enabled. The caller must start the inherited timer.
 */
package com.albetec.travel.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.albetec.travel.R;

public class CountDownButton extends CountDownTimer {

    private Button button;
    private Context context;

    public CountDownButton(Context context, Button button,  
                           long millisInFuture, long countDownInterval) {  
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.context = context;
    }  
  
    @Override
    public void onFinish() {
        button.setText(context.getString(R.string.code_reacquire));
        button.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Integer division truncates, so 4,999 ms left shows "4s".
        button.setText(millisUntilFinished / 1000L + "s");
    }

}
