/*
 * Builds Universal Image Loader display settings with one placeholder resource shown while
 * loading, for an empty URI and on failure. Images are cached in memory and on disk and decoded as
 * RGB_565, which uses two bytes per pixel instead of four.
 */
package com.albetec.travel.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptions {

    public static DisplayImageOptions createOptions(int defaultResId) {
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        factoryOptions.inSampleSize = 2048;
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .decodingOptions(factoryOptions)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }
}
