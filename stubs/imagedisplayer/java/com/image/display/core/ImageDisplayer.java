// Stand-in for the in-house com.image.display.core.ImageDisplayer (no published library), written from the app's caller; hands on to Universal Image Loader.
package com.image.display.core;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageDisplayer {

    private static ImageDisplayer instance;

    public static synchronized ImageDisplayer getInstance() {
        if (instance == null) {
            instance = new ImageDisplayer();
        }
        return instance;
    }

    public void display(String uri, ImageView view) {
        ImageLoader.getInstance().displayImage(uri, view);
    }
}
