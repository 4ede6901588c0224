/*
 * Listens to Universal Image Loader loads and, when one fails, puts a placeholder into the target
 * view: a default picture, or a mine menu icon when constructed with true.
 */
package com.albetec.travel.image;

import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.albetec.travel.R;

public class ImageLoadListener extends SimpleImageLoadingListener {

    private boolean useMineIcon = false;

    public ImageLoadListener() {
    }

    public ImageLoadListener(boolean isUseMineIcon) {
        useMineIcon = isUseMineIcon;
    }


    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason loadedImage) {
        super.onLoadingFailed(imageUri, view, loadedImage);
        // Casts the target view to ImageView, so this listener only fits image view targets; the
        // no-argument constructor leaves useMineIcon false.
        if(!useMineIcon){
            ((ImageView) view).setImageResource(R.drawable.defaultpic);
        }else{
            ((ImageView) view).setImageResource(R.mipmap.iconmenubar_mine_nomal);
        }


    }
}
