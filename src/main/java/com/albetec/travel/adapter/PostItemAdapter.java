/*
 * Binds each post paragraph to one of four layouts picked by its item type: plain text, an image
 * grid, text with an image on the right, or an image with text on the right. Text edits are
 * written back into the item by a per-row TextWatcher. Images live in the item as one
 * comma-separated string, which the nested grid adapter splits for display and rebuilds when an
 * image is deleted. The grid adapter reports add and delete taps through ImageActionListener, so
 * setListener must be called before the user can tap those cells. The selected position highlights
 * one row and gives its editor focus and the soft keyboard.
 */
package com.albetec.travel.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.albetec.travel.R;
import com.albetec.travel.model.PostItem;
import com.albetec.travel.util.GuideHelper;

import java.util.ArrayList;
import java.util.List;

public class PostItemAdapter extends BaseQuickAdapter<PostItem, BaseViewHolder> {
    /**
     * -1 matches no layout position, so no row starts highlighted or focused.
     */
    private int selectedPosition = -1;
    ImageActionListener listener;
    private LayoutInflater inflater;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full rebind is needed so that the old row drops its green box and the new row takes
        // focus in convert.
        notifyDataSetChanged();
    }

    public PostItemAdapter(Context context) {
        super(R.layout.item_post_item);
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, final PostItem item) {
        try {
            // This position drives the highlight check and the title number, and it is also stored
            // as the item's sort order. Reordering rows therefore renumbers items on their next
            // bind.
            int position = baseViewHolder.getLayoutPosition();
            View contentImgView =  baseViewHolder.getView(R.id.content);
            TextView tvTypeTitle = baseViewHolder.getView(R.id.tv_item_type);
            if (getSelectedPosition() == baseViewHolder.getLayoutPosition()) {
                contentImgView.setBackgroundResource(R.drawable.bg_box_green_zero);
            } else {
                contentImgView.setBackgroundResource(R.color.bg_window_white);
            }

            //序号
            item.setItemSort(position);
            LinearLayout layoutTextContent = baseViewHolder.getView(R.id.layout_text_content);//type = 0
            RelativeLayout layoutImgContent = baseViewHolder.getView(R.id.layout_img_content);//type = 1
            LinearLayout layoutTextImgContent = baseViewHolder.getView(R.id.layout_text_img_content);//type = 2
            LinearLayout layoutImgTextContent = baseViewHolder.getView(R.id.layout_img_text_content);//type = 3
            // All four layouts are reset before one is shown, because a recycled holder may still
            // be showing a layout for another type.
            layoutTextContent.setVisibility(View.INVISIBLE);
            layoutImgContent.setVisibility(View.INVISIBLE);
            layoutTextImgContent.setVisibility(View.INVISIBLE);
            layoutImgTextContent.setVisibility(View.INVISIBLE);
            String type = "";
            EditText editText = null;
            String[] imags = null;
            // "a.jpg,b.jpg" splits into two entries. A null or empty string leaves imags null,
            // which both image paths below treat as "no image".
            if (!TextUtils.isEmpty(item.getItemImg()))
                imags = item.getItemImg().split(",");
            // A null type is handled the same as type 0, the text paragraph.
            if (item.getItemType() == null || item.getItemType() == 0){
                layoutTextContent.setVisibility(View.VISIBLE);
                type = "文字段落";
                editText = baseViewHolder.getView(R.id.edit_text);
            }
            else if (item.getItemType() == 1){
                layoutImgContent.setVisibility(View.VISIBLE);
                type = "图片段落";
                GridView gv_img = baseViewHolder.getView(R.id.grid_img);
                ImageView iv_upload_all = baseViewHolder.getView(R.id.img_upload_all);
                setupImageGrid(gv_img, iv_upload_all, imags, item);
                baseViewHolder.addOnClickListener(R.id.img_upload_all);
            }else if (item.getItemType() == 2){
                editText = baseViewHolder.getView(R.id.edit_left_text);
                layoutTextImgContent.setVisibility(View.VISIBLE);
                ImageView imageView = baseViewHolder.getView(R.id.img_right);
                loadFirstImage(imageView, imags);
                baseViewHolder.addOnClickListener(R.id.img_right);
                type = "左文右图";
            }else{
                editText = baseViewHolder.getView(R.id.edit_right_text);
                layoutImgTextContent.setVisibility(View.VISIBLE);
                ImageView imageView =baseViewHolder.getView(R.id.img_left);
                loadFirstImage(imageView, imags);
                baseViewHolder.addOnClickListener(R.id.img_left);
                type = "左图右文";
            }
            if (editText != null){
                // The watcher kept in the tag still points at the item this recycled view last
                // showed. If it were not removed, the setText below would overwrite that other
                // item's text.
                if (editText.getTag() != null && editText.getTag() instanceof TextWatcher) {
                    editText.removeTextChangedListener((TextWatcher) editText.getTag());
                }
                TextWatcher mTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        item.setItemText(s.toString());
                    }
                };

                // The watcher is attached before setText, so setText itself fires afterTextChanged
                // and writes the same text back into this item.
                editText.addTextChangedListener(mTextWatcher);
                editText.setTag(mTextWatcher);
                editText.setText(item.getItemText());
                // Only the selected row's editor can take focus. Taps on the others go to the
                // child click listeners registered at the end of convert, so the host can change
                // the selection.
                editText.setFocusable(false);
                if (getSelectedPosition() == baseViewHolder.getLayoutPosition()) {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                    editText.findFocus();
                    if (editText.getText() != null && !TextUtils.isEmpty(editText.getText().toString())){
                        editText.setSelection(editText.getText().toString().length());//将光标移至文字末尾
                    }
                }

            }
            // For position 0, the string "1" goes to numberToChinese. The title then reads
            // 第<number>段落- followed by the type label chosen above.
            tvTypeTitle.setText("第"+GuideHelper.numberToChinese(position+1+"")+"段落-"+type);
            // All three editor ids are registered on every row, whatever its type, so a tap on any
            // editor reaches the adapter's child click callback.
            baseViewHolder.addOnClickListener(R.id.edit_left_text);
            baseViewHolder.addOnClickListener(R.id.edit_right_text);
            baseViewHolder.addOnClickListener(R.id.edit_text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With one or more images, the grid shows them plus a trailing add cell and the large upload
     * button is hidden. With none, only the upload button shows. Each bind builds a new
     * ImageGridAdapter over a fresh list copied from the array.
     */
    private void setupImageGrid(GridView grid, ImageView iv_upload_all, String[] imges, final PostItem item) {
        try {
            if (imges != null && imges.length > 0){
                grid.setVisibility(View.VISIBLE);
                iv_upload_all.setVisibility(View.GONE);
                List<String> images = new ArrayList<>();
                for (int i=0; i < imges.length; i++){
                    images.add(imges[i]);
                }
                // "-1" marks the trailing "add image" cell
                images.add("-1");
                ImageGridAdapter adapter = new ImageGridAdapter(images, item);
                grid.setAdapter(adapter);
            }else{
                grid.setVisibility(View.GONE);
                iv_upload_all.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 渲染单个图片
     * @param imageView
     */
    private void loadFirstImage(ImageView imageView, String[] images){
        try {
            String imgUrl = "";
            if (images != null && images.length > 0){
                imgUrl = images[0];
            }
            // Only the first URL is shown. A null array, an empty array or an empty first entry
            // all fall back to the gray upload icon.
            if (TextUtils.isEmpty(imgUrl)){
                imageView.setImageResource(R.mipmap.icon_uploadimg_gray);
            }else {
                ImageViewAware imageAware = new ImageViewAware(imageView, false);
                ImageLoader.getInstance().displayImage(imgUrl, imageAware);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 上传多图adapter
     */
    class ImageGridAdapter extends BaseAdapter {
        /**
         * Holds the image URLs followed by the "-1" add cell. Delete taps remove entries from this
         * list directly.
         */
        private List<String> images;
        private PostItem item;
        public ImageGridAdapter(List<String> images, PostItem item){
            this.images = images;
            this.item = item;
        }
        @Override
        public int getCount() {
            return images != null ? images.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getImage(position);
        }
        public String getImage(int position){
            return images.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageHolder holder;
            if (convertView == null) {
                // Standard holder reuse: views are looked up once per inflated cell and kept in
                // the tag.
                convertView = inflater.inflate(R.layout.item_img_delete_red, parent, false);
                holder = new ImageHolder();
                holder.uploadView = convertView.findViewById(R.id.img_upload);
                holder.deleteView =convertView.findViewById(R.id.img_delete);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }
            String image = images.get(position);
            // The add cell hides the delete badge and passes taps on to onImageAdded with the
            // owning item.
            if ("-1".equals(image)){
                holder.deleteView.setVisibility(View.GONE);
                holder.uploadView.setImageResource(R.mipmap.icon_uploadimg_gray);
                holder.uploadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onImageAdded(item);
                    }
                });
            }else{
                holder.deleteView.setVisibility(View.VISIBLE);
                ImageViewAware imageAware = new ImageViewAware(holder.uploadView, false);
                ImageLoader.getInstance().displayImage(getImage(position), imageAware);
                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position was captured when the cell was bound. Rebuilding skips the
                        // "-1" cell and puts a comma before every entry except index 0. For
                        // example, [a,b,c,"-1"] with index 1 deleted leaves [a,c,"-1"] and gives
                        // "a,c". Deleting the last real image gives "".
                        images.remove(position);
                        String newImgs = "";
                        for (int i=0; i < getCount(); i++){
                            if (i == 0 && !"-1".equals(getImage(i))){
                                newImgs += getImage(i);
                            }else if (!"-1".equals(getImage(i))){
                                newImgs += ","+getImage(i);
                            }
                        }
                        item.setItemImg(newImgs);
                        listener.onImageRemoved(item);
                    }
                });
            }

            return convertView;
        }
        class ImageHolder {
            public ImageView uploadView;
            public ImageView deleteView;
        }

    }

    public void setListener(ImageActionListener listener){
        this.listener = listener;
    }
    /**
     * Callbacks carry the PostItem whose image list changed. On removal, its itemImg string has
     * already been updated.
     */
    public interface ImageActionListener{
        void onImageAdded(PostItem item);
        void onImageRemoved(PostItem item);
    }

}
