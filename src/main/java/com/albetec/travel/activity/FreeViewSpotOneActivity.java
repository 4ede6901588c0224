/*
 * Collects the first half of a free attraction: a trimmed name, one attraction property chosen
 * from a server list, one local image and a summary, then hands them as extras to
 * FreeViewSpotTwoActivity. onCreate wires the views and fires request 12, whose parseResponse
 * fetches all properties and whose onSuccess fills the grid adapter. The image comes from the
 * gallery picker (request imageRequestCode) or the camera (request 2), and both paths end in
 * onActivityResult setting imagePath. onClick validates in a fixed order and shows only the first
 * missing item; a 201 result from step two closes this screen as well.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.donkingliang.imageselector.utils.ImageSelector;
import com.albetec.travel.R;
import com.albetec.travel.adapter.AttractionPropertyAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.AttractionProperty;
import com.albetec.travel.util.PhotoTypeDialog;
import com.albetec.travel.util.StorageUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * 建造自由景点第一步：名称、景点属性、图片、简介
 */
public class FreeViewSpotOneActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the single-image gallery picker; onActivityResult tells results apart by
     * it, so it must stay different from 2 (camera) and 201 (step two).
     */
    private int imageRequestCode = 10;
    private EditText nameEdit;
    private EditText summaryEdit;
    private ImageView uploadImage;
    private AttractionPropertyAdapter propertyAdapter;
    private PhotoTypeDialog photoDialog;
    /**
     * City the attraction is built in, read from the intent and passed on unchanged; 0 when the
     * caller gave none.
     */
    private Long cityId;
    /**
     * Local file path of the chosen image; null until a pick or camera shot succeeds, and onClick
     * refuses to continue while it is empty.
     */
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_view_spot_one);
        setTitleText("建造自由景点(1/2)");
        setRightText("下一步");
        setRightTextVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);
        cityId = getIntent().getLongExtra("cityId", 0L);

        nameEdit = (EditText) findViewById(R.id.edit_spot_name);
        summaryEdit = (EditText) findViewById(R.id.edit_spot_summary);
        uploadImage = (ImageView) findViewById(R.id.img_upload);
        uploadImage.setOnClickListener(this);
        addInputFilter(nameEdit);
        addInputFilter(summaryEdit);

        GridView propertyGrid = (GridView) findViewById(R.id.gv_attraction_property);
        propertyAdapter = new AttractionPropertyAdapter(this);
        propertyGrid.setAdapter(propertyAdapter);
        propertyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection lives in the adapter, so onClick reads the chosen property back
                // from it instead of keeping it here.
                propertyAdapter.setSelectedIndex(position);
            }
        });

        photoDialog = new PhotoTypeDialog(context, this, new PhotoTypeDialog.PhotoTypeListener() {
            @Override
            public void onPhotoTypeSelected(Dialog dialog, int index) {
                // Index 2 opens the gallery picker for exactly one image with its own camera entry
                // turned off; index 1 uses the inherited camera launcher; any other index only
                // closes the dialog.
                if (index == 2) {
                    ImageSelector.builder().useCamera(false).setSingle(true).start(FreeViewSpotOneActivity.this, imageRequestCode);
                } else if (index == 1) {
                    openCamera();
                }
                dialog.dismiss();
            }
        });

        // Shown before request 12 starts; onSuccess for request 12 dismisses it.
        LoadingDialog.showLoading(context);
        startRequestById(12);
    }

    @Override
    public Object parseResponse(int requestId, String key) throws Exception {
        if (requestId == 12) {
            return apiService.requestListWithParam("api/AttractionProperty/getAllAttractionProperty", "", AttractionProperty.class);
        }
        return super.parseResponse(requestId, key);
    }

    @Override
    public void onSuccess(int requestId, Object result) {
        if (requestId == 12) {
            LoadingDialog.dismissLoading(context);
            try {
                ResultListJson resultListJson = (ResultListJson) result;
                // On any other code the grid stays empty, so the property check in onClick blocks
                // the next step.
                if (resultListJson.getCode() == 200) {
                    // setProperties preselects the first property.
                    propertyAdapter.setProperties(resultListJson.getData());
                } else {
                    ToastUtils.showMessage(context, resultListJson.getMessage());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == uploadImage.getId()) {
            photoDialog.show();
        } else if (v.getId() == rightText.getId()) {
            // getCount guards the lookup while the list is not loaded or came back empty; property
            // stays null then and the second check fires.
            AttractionProperty property = propertyAdapter.getCount() > 0 ? propertyAdapter.getSelectedProperty() : null;
            // Checks run name, property, image, summary; the first failure shows its toast and
            // nothing is sent. Text of only spaces counts as empty because of trim.
            if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                ToastUtils.showMessage(context, "请输入景点名称");
            } else if (property == null) {
                ToastUtils.showMessage(context, "请选择景点属性");
            } else if (TextUtils.isEmpty(imagePath)) {
                ToastUtils.showMessage(context, "请上传一张景点图片");
            } else if (TextUtils.isEmpty(summaryEdit.getText().toString().trim())) {
                ToastUtils.showMessage(context, "请输入景点简介");
            } else {
                // Step two uploads the image and creates the attraction; it answers 201 on success.
                Intent intent = new Intent(context, FreeViewSpotTwoActivity.class);
                intent.putExtra("FreeViewSpotName", nameEdit.getText().toString().trim());
                intent.putExtra("attractionPropertyId", property.getAttractionPropertyId());
                intent.putExtra("cityId", cityId);
                intent.putExtra("filePath", imagePath);
                intent.putExtra("FreeViewSpotSummary", summaryEdit.getText().toString().trim());
                // The property's normal image URL goes along as the location image for step two.
                intent.putExtra("FreeViewLocationImg", property.getImgUrlNormal());
                startActivityForResult(intent, 201);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera (request 2) writes to photoUri unless it returns its own image; the bitmap is
        // saved so step two always gets a local file path.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // A URI returned in data wins; otherwise the inherited photoUri is used. With neither,
            // imagePath and the preview stay unchanged.
            Uri uri = data != null && data.getData() != null ? data.getData() : photoUri;
            if (uri != null) {
                try {
                    // Decoding or saving can throw; the catch then leaves imagePath as it was, so
                    // an earlier choice still counts.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                    imagePath = StorageUtils.saveBitmap(bitmap);
                    uploadImage.setImageURI(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == imageRequestCode && data != null) {
            // The picker returns paths under select_result; only the first is used since the
            // picker was opened with setSingle(true). An absent or empty list keeps the previous
            // image.
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            if (images != null && images.size() > 0) {
                imagePath = images.get(0);
                uploadImage.setImageURI(Uri.fromFile(new File(imagePath)));
            }
        } else if (requestCode == 201 && resultCode == 201) {
            finish();
        }
    }
}
