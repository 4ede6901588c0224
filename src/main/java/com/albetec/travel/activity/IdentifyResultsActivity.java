/*
 * Lists the attractions a photo recognition matched, in a two-column grid below the cropped photo,
 * and returns the one the user taps. The photo URI comes under the uCrop output key and the
 * matches as a serializable list under LIST. A tap sends the attraction id back with result 220
 * and closes the screen.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.albetec.travel.R;
import com.albetec.travel.adapter.IdentifyResultsAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.model.AttractionsIdentifyResponse;

import java.util.List;

/**
 * 拍照识别的结果：识别到多个景点时由用户选择一个
 */
public class IdentifyResultsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_results);
        setTitleText("识别结果");
        // May be null when the caller passed no photo; the image view then keeps its layout
        // content.
        Uri photoUri = getIntent().getParcelableExtra("com.yalantis.ucrop.OutputUri");
        // Unchecked cast of the serialized extra; the caller must put a list of
        // AttractionsIdentifyResponse under LIST.
        List<AttractionsIdentifyResponse> results = (List<AttractionsIdentifyResponse>) getIntent().getSerializableExtra("LIST");

        ImageView photoImage = (ImageView) findViewById(R.id.img_photo);
        if (photoUri != null) {
            photoImage.setImageURI(photoUri);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        IdentifyResultsAdapter resultsAdapter = new IdentifyResultsAdapter(this);
        recyclerView.setAdapter(resultsAdapter);
        resultsAdapter.setNewData(results);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The chosen attraction goes back the same way as a single match in
                // PhotoRecognitionActivity.
                AttractionsIdentifyResponse attractions = (AttractionsIdentifyResponse) adapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("attractionsId", attractions.getAttractionId());
                setResult(220, intent);
                finish();
            }
        });
    }
}
