/*
 * Shows one city's details, loaded by the id in the M_ID extra: banner image, names, star score,
 * expandable introduction, up to four hot scenic spots and four action buttons. onCreate binds the
 * views, checks the id, then starts request 16; its reply is stored in cityExtend and drawn by
 * showCityDetail. Replies 88 and 89 set the find flag and redraw the fourth button. Coming back
 * with request code 223 or 225 runs request 16 again, so every section is redrawn from fresh data.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.CityExtend;
import com.albetec.travel.model.ScenicResponce;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.DensityUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.util.List;

public class CityDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled in onLoadEnd in the order of guideButtonID, so index 3 is btn_click_care, the button
     * that the find flag redraws.
     */
    private Button[] guideButtons = new Button[4];
    private int[] guideButtonID = new int[]{
            R.id.btn_city_guide,
            R.id.btn_my_score,
            R.id.btn_in_quanzi,
            R.id.btn_click_care
    };

    private TextView summaryView;
    private TextView moreScenicText;
    private LinearLayout placesContainerView;
    private Long cityId;

    /**
     * Last loaded city; null until request 16 succeeds, and the click handlers that need it do
     * nothing while it is null.
     */
    private CityExtend cityExtend;
    private LinearLayout ll_show_hot_scenic_more;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText("");
        setContentView(R.layout.activity_city_details);
        // Views must be bound before any reply arrives, since showCityDetail and showHotScenics
        // write into them.
        onLoadEnd();

        // getLongExtra gives 0 when the extra is absent, which the check below treats as no city
        // and finishes.
        cityId = getIntent().getLongExtra("M_ID", 0);

        if (cityId == null || cityId == 0){
            ToastUtils.showMessage(context, "");
            finish();
        }else{
            LoadingDialog.showLoading(context);
            startRequestById(16);
        }
    }

    private void onLoadEnd(){
        for(int i = 0; i < guideButtonID.length; i++) {
            guideButtons[i] = (Button) findViewById(guideButtonID[i]);
            guideButtons[i].setOnClickListener(this);
        }

        summaryView = (TextView) findViewById(R.id.text_city_summary);
        moreScenicText =(TextView) findViewById(R.id.tv_more_hot_scenic);
        placesContainerView = (LinearLayout) findViewById(R.id.ll_hot_scenic);

        ll_show_hot_scenic_more =(LinearLayout) findViewById(R.id.ll_show_hot_scenic_more);
        // The hot-scenic section starts hidden and only appears once showHotScenics has at least
        // one spot.
        ll_show_hot_scenic_more.setVisibility(View.GONE);
        moreScenicText.setOnClickListener(this);
    }

    @Override
    public Object parseResponse(int id, String content) throws Exception {
        if (id == 16){
            // The id is appended as its decimal text, e.g. 42 gives cityId=42.
            return ApiClient.requestObject("api/City/getOneCity?cityId="+cityId, "",
                    CityExtend.class);
        }else{
            return super.parseResponse(id, content);
        }
    }

    @Override
    public void onSuccess(int id, Object result) {
        try{
            if (id == 16){
                ResultJson<CityExtend> cityExtendResultJson = (ResultJson<CityExtend>)result;
                if (cityExtendResultJson.getCode() == 200){
                    // The loading dialog is dismissed inside showCityDetail after drawing.
                    showCityDetail(cityExtendResultJson.getData());
                }else{
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, cityExtendResultJson.getMessage());
                }
            }else if (id == 88 || id == 89) {
                ResultJson<CityExtend> cityExtendResultJson = (ResultJson<CityExtend>) result;
                if (cityExtendResultJson.getCode() == 200) {
                    // Id 88 sets find to 1 and 89 sets it to 0, then the button is redrawn from
                    // the stored value without fetching the city again.
                    cityExtend.setFind(id == 88 ? 1 : 0);
                    GuideHelper.updateAttentionButton(context, guideButtons[3], cityExtend.getFind());
                }else{
                    ToastUtils.showMessage(context, cityExtendResultJson.getMessage());
                }
            }
        }catch (Exception e){
            // Any failure, including a cast of an unexpected reply type, dismisses the dialog and
            // shows the error.
            e.printStackTrace();
            LoadingDialog.dismissLoading(context);
            ToastUtils.showError(context, e);
        }
    }

    private void showCityDetail(CityExtend info){
        try {
            // Stored before the null check, so a null reply also clears cityExtend and turns the
            // guide and find buttons into no-ops.
            cityExtend = info;
            if (info == null){
                ToastUtils.showMessage(context, "\u672a\u83b7\u53d6\u5230\u57ce\u5e02\u4fe1\u606f");
                return;
            }

            ImageView topImageview = (ImageView) findViewById(R.id.img_city_top);
            TextView cityTitleText =(TextView) findViewById(R.id.text_city_title);
            TextView cityTitleEngText = (TextView) findViewById(R.id.text_city_title_eng);
            LinearLayout starScoreView = (LinearLayout) findViewById(R.id.ll_star_score);


            String imgUrl = "";
            if (info.getAppFile() != null){
                imgUrl = info.getAppFile().getCompleteUrl();
            }

            String summaryText = info.getIntroduction();
            GuideHelper.loadImage(imgUrl, topImageview, false);
            String title = info.getCityName();
            String engTitle = info.getEnglishName();

            int score = 0;
            // A missing score counts as 0 stars; intValue drops any fraction, so a score of 4.7
            // would draw 4.
            if (info.getScore() != null){
                score = info.getScore().intValue();
            }
            cityTitleText.setText(title);
            cityTitleEngText.setText(engTitle);
            GuideHelper.updateAttentionButton(context, guideButtons[3], info.getFind());

            int size = (int) getResources().getDimension(R.dimen.dp_17);
            int starSize = (int) getResources().getDimension(R.dimen.dp_2);
            GuideHelper.showStarRating(context, starScoreView, score, 5, starSize, size);

            GuideHelper.setExpandableText(summaryText, summaryView, 17*5);

            showHotScenics(info.getHotScenics());
            LoadingDialog.dismissLoading(context);

        }catch (Exception e){
            e.printStackTrace();
            LoadingDialog.dismissLoading(context);
        }
    }

    private void showHotScenics(final List<ScenicResponce> scenics) {
        try {
            // Cleared first so a reload after onActivityResult does not stack a second grid under
            // the first.
            placesContainerView.removeAllViews();
            if (scenics == null || scenics.size() == 0){
                ll_show_hot_scenic_more.setVisibility(View.GONE);
                return;
            }
            ll_show_hot_scenic_more.setVisibility(View.VISIBLE);

            // Zero width with weight 1 splits each row evenly between its tiles.
            LinearLayout.LayoutParams baseLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            LinearLayout.LayoutParams baseLayoutRightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            // Only the right-hand tile gets a 5dp left margin, giving one gutter between the two
            // columns.
            baseLayoutRightParams.setMargins(DensityUtils.dipToPx(this, 5), 0, 0, 0);

            LinearLayout.LayoutParams baseLayoutRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every row, the first included, gets a 5dp top margin.
            baseLayoutRowParams.setMargins(0, DensityUtils.dipToPx(this, 5), 0, 0);
            // Fixed 2 by 2 grid: at most four spots appear and any past index 3 are skipped here;
            // the more link opens MoreHotScenicActivity for the rest.
            int column = 2;
            int row = 2;
            int temp = 0;
            for (int i = 0; i < row; i++) {
                LinearLayout linearLayout = new LinearLayout(this);

                linearLayout.setLayoutParams(baseLayoutRowParams);
                for (int j = 0; j < column; j++) {
                    // Flat index of this tile in the list, e.g. row 1, column 0 gives 2.
                    temp = i * column + j;
                    LinearLayout scenicSpotBase = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_base_img, null);
                    if (j==column-1){
                        scenicSpotBase.setLayoutParams(baseLayoutRightParams);
                    }else{
                        scenicSpotBase.setLayoutParams(baseLayoutParams);
                    }

                    ImageView imgYao = scenicSpotBase.findViewById(R.id.img_must);
                    TextView scenicSpotNme = scenicSpotBase.findViewById(R.id.tv_must_name);
                    // With three spots, tiles 0 to 2 are filled and tile 3 is INVISIBLE, which
                    // keeps its space so the filled tile in that row stays at half width.
                    if (temp < scenics.size()){
                        final ScenicResponce scenic = scenics.get(temp);
                        scenicSpotBase.setVisibility(View.VISIBLE);
                        GuideHelper.loadImage(scenic.getImgUrl(), imgYao, false);
                        scenicSpotNme.setText(scenic.getName());
                        // Each tile's listener captures its own scenic, so a tap opens that spot's
                        // id in ScenicSpotActivity.
                        scenicSpotBase.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(context, ScenicSpotActivity.class);
                                    intent.putExtra("M_ID", scenic.getScenicId());
                                    startActivity(intent);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else{
                        scenicSpotBase.setVisibility(View.INVISIBLE);
                    }
                    linearLayout.addView(scenicSpotBase);
                }
                placesContainerView.addView(linearLayout);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_click_care){
            // Does nothing until a city has loaded.
            if (cityExtend != null) {
                GuideHelper.handleAttention(this, cityExtend.getFind(), 3, cityId);
            }
        }else if (v.getId() == R.id.tv_more_hot_scenic){
            Intent intent = new Intent(context, MoreHotScenicActivity.class);
            // Uses the id from the intent, so this works even before the city has loaded.
            intent.putExtra("M_ID", cityId);
            startActivity(intent);
        }else if (v.getId() == R.id.btn_city_guide){
            if (cityExtend != null) {
                Intent intent = new Intent(context, CityGuideActivity.class);
                // Sends the loaded guide text, which CityGuideActivity shows in a single text
                // view.
                intent.putExtra("CityGuide", cityExtend.getCityGuide());
                startActivity(intent);
            }
        }else if (v.getId() == R.id.btn_my_score){
            openScoreActivity(cityId, 1);
        }else if (v.getId() == R.id.btn_in_quanzi){

            // 225 here matches one of the request codes that onActivityResult reloads on.
            GuideHelper.openCircle(this, "", 1, cityId, 225);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Either code reloads the city with the dialog shown, redrawing every section including
        // the find button.
        if (requestCode == 223 || requestCode == 225){
            try {
                LoadingDialog.showLoading(context);
                startRequestById(16);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
