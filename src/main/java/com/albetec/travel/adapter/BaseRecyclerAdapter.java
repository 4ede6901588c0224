/*
 * Generic RecyclerView adapter base that holds a context, a backing list and an inflater, counts
 * items from the list, and keeps an item-click listener for subclasses to call. Its create and
 * bind methods do nothing, so subclasses must override them to supply and fill rows. The nested
 * ImageLoadListener plugs into Universal Image Loader and fades an image in only the first time
 * its URI loads, remembering those URIs in a shared list.
 */
package com.albetec.travel.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected List<T> items;
    protected LayoutInflater inflater;
    protected OnItemClickListener2 onItemClickListener;
    protected ImageLoadListener imageListener;

    protected BaseRecyclerAdapter(Context context, List<T> list) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes to it appear after the next
        // notify.
        this.items = list;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns no holder; subclasses override this and onBindViewHolder to build and fill their
        // rows.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return items == null ? 0 : items.size();
    }

    public void setOnItemClickListener(OnItemClickListener2 clickListener) {
        this.onItemClickListener = clickListener;
    }

    public interface OnItemClickListener2 {
        void onItemClick(View view, int pos);
    }

    public class ImageLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
        /**
         * Synchronized wrapper that guards adds and lookups made from different threads; contains
         * is a linear scan over every URI loaded so far.
         */
        public final List<String> loadedUris = Collections.synchronizedList(new LinkedList<String>());

        // Fades in each image the first time its URI finishes loading
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                // The cast requires the target view to be an ImageView.
                ImageView imageView = (ImageView) view;
                boolean flag = !loadedUris.contains(imageUri);
                if (flag) {
                    com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUris.add(imageUri);
                }
            }
        }
    }
}
