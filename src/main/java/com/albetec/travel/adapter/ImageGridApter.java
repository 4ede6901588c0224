/*
 * Shows local images in a RecyclerView grid and tracks which ones the user picks. The selection
 * list comes from ImageFolderManager in the constructor, and this adapter adds to and removes from
 * that list. Each bind loads the thumbnail from its file path, draws the selected state with a
 * 1-based pick number, and wires two clicks. The select label toggles membership and reports
 * position -1 to the listener. The content area reports a preview with the item's position.
 */
package com.albetec.travel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.albetec.travel.R;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.model.local.ImageFolderBean;

import java.util.List;

/**
 * 本地image数据源适配器
 */
public class ImageGridApter extends BaseRecyclerAdapter<ImageFolderBean, RecyclerView.ViewHolder> {

    /**
     * 单选多选模式
     */
    private boolean singleMode;

    /**
     * Cap on the selection size in the select click: once selectedList holds this many images,
     * further adds are refused.
     */
    private int maxSelectCount;
    /**
     * Ordered picks: the image at index i carries selectPosition i + 1.
     */
    private List<ImageFolderBean> selectedList;

    public ImageGridApter(Context context, List<ImageFolderBean> data, boolean singleMode, int maxSelectCount) {
        super(context, data);
        this.singleMode = singleMode;
        this.maxSelectCount = maxSelectCount;
        imageListener = new ImageLoadListener();
        selectedList = ImageFolderManager.getInstance().getSelectedImages();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_photo_grid, parent, false);
        return new GridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GridViewHolder holderGrid = (GridViewHolder) holder;
        final ImageFolderBean item = items.get(position);
        // The bind-time position is stored on the bean so that refreshSelectPositions can later
        // notify the row of a selected image without holding its view holder.
        item.position = holderGrid.getAdapterPosition();
        loadImage(holderGrid.picView, item);
        bindSelectState(holderGrid, item);
        // Both click handlers capture the position as it is at bind time.
        setSelectClick(holderGrid.selectLabel, item, holderGrid.getAdapterPosition());
        setPreviewClick(holderGrid.contentLayout, holderGrid.getAdapterPosition());
    }

    private void loadImage(ImageView view, ImageFolderBean bean) {
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage(ImageDownloader.Scheme.FILE.wrap(bean.path),
                view, ImageOptions.createOptions(R.drawable.defaultpic), imageListener);
    }

    private void bindSelectState(GridViewHolder holderGrid, ImageFolderBean bean) {
        // INVISIBLE rather than GONE keeps the counter's space, so single and multi mode cells
        // have the same layout.
        if (singleMode) {
            holderGrid.selectText.setVisibility(View.INVISIBLE);
        } else {
            // contains and remove rely on ImageFolderBean's equals.
            if (selectedList.contains(bean)) {
                holderGrid.selectText.setEnabled(true);
                holderGrid.selectText.setText(String.valueOf(bean.selectPosition));
                holderGrid.foreground.setVisibility(View.VISIBLE);
            } else {
                holderGrid.selectText.setEnabled(false);
                holderGrid.selectText.setText("");
                holderGrid.foreground.setVisibility(View.GONE);
            }
        }
    }

    private void setSelectClick(View v, final ImageFolderBean bean, final int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedList.contains(bean)) {
                    selectedList.remove(bean);
                    // A removal shifts the later picks down, so every remaining number is
                    // rewritten; removing b from [a, b, c] leaves c numbered 2.
                    refreshSelectPositions();
                } else {
                    // When the list is already at maxSelectCount, a toast is shown and the method
                    // returns before any redraw or listener call.
                    if (selectedList.size() >= maxSelectCount) {
                        ToastUtils.showMessage(context, "本次选择最多选择九张图片");
                        return;
                    } else {
                        selectedList.add(bean);
                        // Appending keeps click order, so the new pick's number is the new size; a
                        // third pick gets 3.
                        bean.selectPosition = selectedList.size();
                    }
                }
                // Only the clicked row is redrawn here; renumbered rows were already notified by
                // refreshSelectPositions.
                notifyItemChanged(position);
                if (onItemClickListener != null) {
                    // -1 tells the listener that the selection changed, as opposed to a preview of
                    // a specific image.
                    onItemClickListener.onItemClick(v, -1);
                }
            }
        });
    }

    private void setPreviewClick(View v, final int position) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // In single mode the tapped image is added to the selection before the
                    // listener runs, so the listener can read it through getSelectedList.
                    if (singleMode) {
                        selectedList.add(items.get(position));
                    }
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    private void refreshSelectPositions() {
        int size = selectedList.size();
        for (int i = 0; i < size; i++) {
            ImageFolderBean bean = selectedList.get(i);
            bean.selectPosition = i + 1;
            // Uses the position saved on the bean at bind time.
            notifyItemChanged(bean.position);
        }
    }

    /**
     * Returns the field itself, so callers see and share later changes.
     */
    public List<ImageFolderBean> getSelectedList() {
        return selectedList;
    }

    private class GridViewHolder extends RecyclerView.ViewHolder {
        public View mainFrame;
        public ImageView picView;
        public android.widget.TextView selectText;
        public ImageView foreground;
        public android.widget.LinearLayout contentLayout;
        public TextView selectLabel;

        public GridViewHolder(View itemView) {
            super(itemView);
            mainFrame = itemView.findViewById(R.id.main_frame_layout);
            picView = (ImageView) itemView.findViewById(R.id.iv_pic);
            selectText = (android.widget.TextView) itemView.findViewById(R.id.tv_select);
            foreground = (ImageView) itemView.findViewById(R.id.iv_forgound);
            contentLayout = (android.widget.LinearLayout) itemView.findViewById(R.id.ll_view);
            selectLabel = (TextView) itemView.findViewById(R.id.tv_select_v);
        }
    }

}
