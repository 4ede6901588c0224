/*
 * Builds a help screen of three illustrated sections, each with a heading icon and caption
 * followed by a grid of sample photo tiles with labels. Every row is inflated in code into
 * ll_container when the activity is created. The content comes from the parallel picture and label
 * arrays in the fields: the first section uses the nine-entry right arrays, and the second and
 * third use the three-entry err and diff arrays.
 */
package com.albetec.travel.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.util.DensityUtils;

public class PhotoRecognitionHelpActivity extends BaseActivity {

    /**
     * iconPics[i] and iconTexts[i] form the heading of section i, and onLoadEnd loops once per
     * iconPics entry, so the two arrays must stay the same length (three here).
     */
    private int[] iconPics = {R.mipmap.pic_right, R.mipmap.pic_error, R.mipmap.pic_difficult};
    private String[] iconTexts = {"能识别的图片", "不能识别的图片", "较难识别的图片"};
    private LinearLayout llContainer;
    /**
     * Nine images for the first section, shown as three rows of three; rightMarks must hold a
     * label at each matching index.
     */
    private int[] rightPics = {
            R.mipmap.pic_right_biane, R.mipmap.pic_right_diaosu,
            R.mipmap.pic_right_paifang, R.mipmap.pic_right_beiwen,
            R.mipmap.pic_right_shike, R.mipmap.pic_right_tingge,
            R.mipmap.pic_right_baota, R.mipmap.pic_right_daoyu,
            R.mipmap.pic_right_shanfeng};
    private String[] rightMarks = {"匾额", "雕塑", "牌坊", "碑文", "石刻", "亭阁", "宝塔", "岛屿", "山峰"};
    /**
     * The err and diff arrays are read with the column index k (0..2), so each needs at least
     * three entries, with labels in the same order as the pictures.
     */
    private int[] errPics = {R.mipmap.pic_error_huacao, R.mipmap.pic_error_shumu, R.mipmap.pic_error_dongwu};
    private String[] errMarks = {"花草", "树木", "动物"};
    private int[] diffPics = {R.mipmap.pic_difficult_beiguang, R.mipmap.pic_difficult_zhedang, R.mipmap.pic_difficult_bili};
    private String[] diffMarks = {"背光", "遮挡", "比例"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_recognition_help);
        setTitleText("帮助");
        onLoadEnd();
    }

    private void onLoadEnd() {
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        // Clearing first means a repeated call rebuilds the sections instead of appending
        // duplicates below the existing ones.
        llContainer.removeAllViews();
        // Zero width with weight 1 lets the three tiles of a row share the row width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // Same weight as params, plus 13dp side margins, so the middle tile is spaced apart from
        // its neighbours.
        LinearLayout.LayoutParams center = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        center.setMargins(DensityUtils.dipToPx(this, 13), 0, DensityUtils.dipToPx(this, 13), 0);
        for (int i = 0; i < iconPics.length; i++) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_photo_recognition_help, null);
            ImageView img_item_help = (ImageView) v.findViewById(R.id.img_item_help);
            TextView tv_item_help = (TextView) v.findViewById(R.id.tv_item_help);
            LinearLayout ll_img = (LinearLayout) v.findViewById(R.id.ll_img);
            ll_img.removeAllViews();
            // Number of three-tile rows for this section: three for the first section (nine
            // samples) and one for each of the others.
            int childCount = 1;
            if (i == 0) {
                childCount = 3;
            } else {
                childCount = 1;
            }
            for (int j = 0; j < childCount; j++) {
                LinearLayout ll_row = new LinearLayout(this);
                ll_row.setOrientation(LinearLayout.HORIZONTAL);
                ll_row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Every row has exactly three tiles; position 1 gets the centre params with
                // margins, and positions 0 and 2 get the plain weighted params.
                for (int k = 0; k < 3; k++) {
                    LinearLayout subView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_photo_recognition_help_img, null);
                    if (k == 1) {
                        subView.setLayoutParams(center);
                    } else {
                        subView.setLayoutParams(params);
                    }
                    ImageView img = (ImageView) subView.findViewById(R.id.img);
                    TextView tv_name = (TextView) subView.findViewById(R.id.tv_name);
                    if (i == 0) {
                        // Flattens row and column into a sample index. With three rows this is
                        // 3*j+k, so row 2, column 1 gives 7, the eighth picture. The formula
                        // relies on childCount being equal to the three tiles per row.
                        int index = (j * childCount) + k;
                        // Tiles past the end of the array keep the layout's default image and text
                        // instead of throwing.
                        if (index < rightPics.length) {
                            img.setImageResource(rightPics[index]);
                            tv_name.setText(rightMarks[index]);
                        }
                    } else if (i == 1) {
                        img.setImageResource(errPics[k]);
                        tv_name.setText(errMarks[k]);
                    } else {
                        img.setImageResource(diffPics[k]);
                        tv_name.setText(diffMarks[k]);
                    }
                    ll_row.addView(subView);
                }
                ll_img.addView(ll_row);
            }

            // The heading is filled after the grid, then the section is appended, so sections
            // appear top to bottom in iconPics order.
            img_item_help.setImageResource(iconPics[i]);
            tv_item_help.setText(iconTexts[i]);
            llContainer.addView(v);
        }
    }

}
