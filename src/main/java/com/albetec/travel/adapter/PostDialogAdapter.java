/*
 * Lists paragraphs in a dialog in which the user picks a type for each paragraph from four radio
 * buttons. Each button writes its type straight into the bound PostItem, so the caller reads the
 * choices from its item list rather than from the views. mode changes only the hint and the
 * initial check: 0 numbers each paragraph from its position, 1 is for inserting, and any other
 * value is for replacing.
 */
package com.albetec.travel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.model.PostItem;
import com.albetec.travel.util.GuideHelper;

public class PostDialogAdapter extends BaseQuickAdapter<PostItem, BaseViewHolder> {

    private Context context;
    /**
     * 0 adds numbered paragraphs, 1 inserts, and any other value replaces the current paragraph's
     * type.
     */
    private int mode;

    public PostDialogAdapter(Context context, int mode) {
        super(R.layout.item_paragraph);
        this.mode = mode;
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final PostItem item) {
        try {
            TextView tips = (TextView) helper.getView(R.id.tv_item_hint);
            RadioGroup radioGroup = (RadioGroup) helper.getView(R.id.rg_select_paragraph);

            RadioButton textType = (RadioButton) helper.getView(R.id.rb_one);
            RadioButton voiceType = (RadioButton) helper.getView(R.id.rb_two);
            RadioButton txtVoiceType = (RadioButton) helper.getView(R.id.rb_three);
            RadioButton imageType = (RadioButton) helper.getView(R.id.rb_four);

            if (mode == 0) {
                // Position 2 becomes the string "3", which is converted to a Chinese numeral for
                // the hint.
                tips.setText("添加第" + GuideHelper.numberToChinese(helper.getLayoutPosition() + 1 + "") + "段落类型");
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else if (mode == 1) {
                tips.setText("插入段落类型");
                ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
            } else {
                tips.setText("替换当前段落类型为：");
            }
            // Types 0 to 3 map in order to rb_one through rb_four, so for those types the checked
            // button follows the item's type rather than the first-child check above.
            textType.setChecked(item.getItemType() == 0);
            voiceType.setChecked(item.getItemType() == 1);
            txtVoiceType.setChecked(item.getItemType() == 2);
            imageType.setChecked(item.getItemType() == 3);

            // Listeners are set again on every bind and capture the current item, so a recycled
            // row writes to the paragraph it now shows.
            textType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setItemType(0);
                }
            });

            voiceType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setItemType(1);
                }
            });

            txtVoiceType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setItemType(2);
                }
            });

            imageType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setItemType(3);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
