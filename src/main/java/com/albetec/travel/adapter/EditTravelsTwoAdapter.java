/*
 * Binds travel entries as editable rows, each with an image loaded through Universal Image Loader
 * and a text box whose edits are written straight into the bound item's content. Because rows are
 * recycled, each EditText keeps its content watcher in its view tag, so the next bind can detach
 * it before attaching one for the new item. A second watcher removes emoji from newly inserted
 * text. Taps on the add-image and delete-image areas go to the base adapter's child-click
 * listener.
 */
package com.albetec.travel.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.albetec.travel.R;
import com.albetec.travel.model.TravelItem;
import com.albetec.travel.util.EmojiFilter;

public class EditTravelsTwoAdapter extends BaseQuickAdapter<TravelItem, BaseViewHolder> {
    private Context context;

    public EditTravelsTwoAdapter(Context context) {
        super(R.layout.item_edit_travels_two, null);
        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final TravelItem item) {
        try {
            View viewLastShow=helper.getView(R.id.view_last_show);
            ImageView imgTravelItem = helper.getView(R.id.img_travel_item);
            // The last row, found by comparing its layout position with the item count, shows an
            // extra trailing view; all other rows hide it.
            if (helper.getLayoutPosition() == getItemCount() - 1) {
                viewLastShow.setVisibility(View.VISIBLE);
            } else {
                viewLastShow.setVisibility(View.GONE);
            }
            // 图片
            ImageViewAware imageAware = new ImageViewAware(imgTravelItem, false);
            ImageLoader.getInstance().displayImage(item.getTravelItemImg(), imageAware);
            final EditText editContent = helper.getView(R.id.edit_content);

            // Removes the watcher left by the previous bind; without this, typing would also
            // change the item this view was bound to before.
            if (editContent.getTag() instanceof TextWatcher) {
                editContent.removeTextChangedListener((TextWatcher) editContent.getTag());
            }
            addTextLimitWatcher(editContent);
            TextWatcher mTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String content = editable.toString();
                    item.setContent(content);
                }
            };
            // The watcher is attached before setText, so setText fires it once and writes the same
            // content back into the item.
            editContent.addTextChangedListener(mTextWatcher);
            editContent.setTag(mTextWatcher);
            // Null or empty content shows an empty box.
            String content = TextUtils.isEmpty(item.getContent()) ? "" : item.getContent();
            editContent.setText(content);

            helper.addOnClickListener(R.id.ll_add_img);
            helper.addOnClickListener(R.id.ll_delete_img);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records where the latest change started and how many characters it inserted. After the
     * change, if the whole text contains emoji, it removes them from that range only. Empty text
     * is skipped.
     */
    protected void addTextLimitWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            private int changeStart;
            private int changeCount;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Kept for afterTextChanged, which receives only the final Editable.
                changeStart = start;
                changeCount = count;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                        String cStr = editable.toString();
                        if (EmojiFilter.containsEmoji(cStr)) {
                            // Emoji are removed from the inserted range, wherever it was typed or
                            // pasted; the rest of the text is kept.
                            EmojiFilter.removeEmoji(editable, changeStart, changeCount);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
}
