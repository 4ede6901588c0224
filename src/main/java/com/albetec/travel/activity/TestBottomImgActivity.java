/*
 * Loads one remote image into an ImageView and, each time a finger lifts from it, logs the touch
 * point rescaled into a fixed 638 by 888 design coordinate space. onCreate binds the view,
 * registers this activity as its touch listener and starts the image load through the shared
 * ImageLoader. onTouch then does the rescaling against the loaded drawable's size.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;

public class TestBottomImgActivity extends BaseActivity implements View.OnTouchListener {

    ImageView backgroundImage;
    int screenWidth;
    int screenHeight;

    /**
     * Both are set again on every ACTION_UP before use, so their values before the first tap don't
     * matter.
     */
    int designWidth;
    int designHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_bottom_img);
        backgroundImage = findViewById(R.id.test_bg);
        backgroundImage.setOnTouchListener(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        ImageLoader.getInstance().displayImage("http://203.0.113.10:8089/uploadFiles/2018-10-14/428f2618-af39-4559-a6fe-76e51d565697.jpg", backgroundImage);
        setTitleText("子景点");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                designWidth = 638;
                designHeight = 888;

                // The casts truncate the view-relative touch position to whole pixels before the
                // float math.
                float x = (int) event.getX();
                float y = (int) event.getY();
                // Ignores the tap if no drawable has been set yet, for example when a tap comes
                // before the image load finishes.
                if (backgroundImage.getDrawable() == null) {
                    break;
                }
                int intrinsicWidth = backgroundImage.getDrawable().getIntrinsicWidth();
                int intrinsicHeight = backgroundImage.getDrawable().getIntrinsicHeight();
                // Maps the touch point from the drawable's size onto the design size
                float x1 = designWidth* x/intrinsicWidth;
                // Worked example: a lift at x=319 on a drawable 1276 wide gives 638*319/1276 =
                // 159.5, which the int cast in the log shows as 159.
                float y1 = designHeight* y/intrinsicHeight;
                Log.v("testBottom", "x:" + (int)x1 + ",Y:" + (int)y1);
                break;
            default:
                break;
        }
        // Returning true for every action consumes the gesture; if ACTION_DOWN were not consumed,
        // the ImageView would not be sent the ACTION_UP handled above.
        return true;
    }

}
