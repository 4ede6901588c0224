package com.albetec.travel.image;

import android.view.View;
import android.widget.ImageView;

import com.d.a.b.a.b_2;
import com.d.a.b.f.c;
import com.albetec.travel.R;

public class ImageLoadListener extends c {

    /**
     * False, the default from the no-arg constructor, picks defaultpic; true picks the mine
     * menu-bar icon.
     */
    private boolean useMineIcon = false;

    public ImageLoadListener() {
    }

    public ImageLoadListener(boolean isUseMineIcon) {
        useMineIcon = isUseMineIcon;
    }


    /**
     * The view must be an ImageView, or the cast throws.
     */
    @Override
    public void a(String imageUri, View view, b_2 loadedImage) {
        super.a(imageUri, view, loadedImage);
        if(!useMineIcon){
            ((ImageView) view).setImageResource(R.drawable.defaultpic);
        }else{
            ((ImageView) view).setImageResource(R.mipmap.iconmenubar_mine_nomal);
        }


    }
}
