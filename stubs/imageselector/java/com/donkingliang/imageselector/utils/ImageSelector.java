// Stand-in for ImageSelector (com.donkingliang.imageselector.utils.ImageSelector), written from the app's callers.
package com.donkingliang.imageselector.utils;

import android.app.Activity;
import android.content.Intent;

import com.donkingliang.imageselector.ImageSelectorActivity;

public class ImageSelector {

    /** Extra of the result Intent: the chosen paths as an ArrayList<String>. */
    public static final String SELECT_RESULT = "select_result";
    public static final String IS_SINGLE = "is_single";

    public static ImageSelectorBuilder builder() {
        return new ImageSelectorBuilder();
    }

    public static class ImageSelectorBuilder {

        private boolean isSingle = false;

        private ImageSelectorBuilder() {
        }

        /** The stand-in's picker has no camera tile, so this changes nothing; the app always passes false. */
        public ImageSelectorBuilder useCamera(boolean useCamera) {
            return this;
        }

        public ImageSelectorBuilder setSingle(boolean isSingle) {
            this.isSingle = isSingle;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra(IS_SINGLE, isSingle);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
