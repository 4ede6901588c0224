/*
 * Spaces RecyclerView items horizontally: each item gets a right gap of spacing, and the list gets
 * a matching left padding.
 */
package com.albetec.travel.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    private int spanCount =1;

    public SpacesItemDecoration(int space, int spanCount ) {
        this.spacing = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
            // Runs on every offset query and resets top, right and bottom padding to zero.
            parent.setPadding(spacing,0,0,0);
            outRect.right = spacing;
    }
}
