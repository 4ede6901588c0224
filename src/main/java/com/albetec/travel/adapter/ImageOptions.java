package com.albetec.travel.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.d.a.b.c_2;

public class ImageOptions {

    public static c_2 createOptions(int defaultResId) {
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        // A sample size of 2048 makes decoding keep one pixel in 2048 per side.
        factoryOptions.inSampleSize = 2048;
        // The same resource is passed to the three setters taking defaultResId; RGB_565 uses 2
        // bytes per pixel and drops alpha.
        c_2 options = new c_2.a_2()
                .a(defaultResId)
                .b(defaultResId)
                .c(defaultResId)
                .a(factoryOptions)
                .a(true)
                .b(true)
                .a(Bitmap.Config.RGB_565)
                .a();
        return options;
    }
}
