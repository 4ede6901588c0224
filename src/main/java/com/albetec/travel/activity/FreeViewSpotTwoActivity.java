/*
 * Second step of creating a user-defined attraction. It reads the name, summary, property id, city
 * id, local image path and an optional marker image URL from the launching intent, then lets the
 * user pick a position on an AMap map. The position starts at the first location fix and is
 * replaced by map taps, and a custom marker is redrawn for each choice. Pressing the title bar's
 * right text validates the input, uploads the image (request tag 13), then posts the attraction
 * with the returned file id (tag 14). On success it broadcasts a home-list refresh, sets result
 * code 201 and closes; each failure path dismisses the loading dialog and shows a toast.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.model.AppFile;
import com.albetec.travel.model.MyselfAttraction;
import com.albetec.travel.model.User;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.CircleImageView;
import com.albetec.travel.view.LoadingDialog;

import java.math.BigDecimal;

/**
 * 自由景点地址选择
 */
public class FreeViewSpotTwoActivity extends BaseActivity implements View.OnClickListener
        , AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMyLocationChangeListener {

    /**
     * Cached by initMapSettings; null-checked there before use.
     */
    private UiSettings uiSettings;
    //接收
    private String spotName;
    /**
     * Read with a default of 0, so a missing extra shows up as 0, which onLoadEnd and
     * validateInput both reject.
     */
    private Long attractionPropertyId;
    /**
     * Also defaults to 0 when absent, but neither check looks at it, so 0 is sent as-is in the
     * created attraction.
     */
    private Long cityId;
    /**
     * Local path of the image uploaded under tag 13; required by both onLoadEnd and validateInput.
     */
    private String filePath;
    private String spotSummary;
    /**
     * Null until the first location fix, a map tap or a drag end sets it; validateInput blocks
     * submission while it is null.
     */
    private LatLng selectedPosition;
    /**
     * Optional; used only as the image inside the spot marker and never validated.
     */
    private String locationImageUrl;
    /**
     * The single marker for the chosen spot. Each call to showSpotMarker removes it, and it is
     * reassigned only when Glide finishes loading the marker image.
     */
    private Marker spotMarker;

    MapView mapView = null;
    AMap aMap = null;
    /**
     * 是否首次定位成功
     */
    private boolean locateOnce = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("\u5efa\u9020\u81ea\u7531\u666f\u70b9(2/2)");
        setRightText("\u786e\u5b9a");
        setRightTextVisibility(View.VISIBLE);
        // Routes the right text to onClick, which tells it apart by comparing view ids.
        this.rightText.setOnClickListener(this);
        setContentView(R.layout.activity_free_view_spot_two);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        aMap = mapView.getMap();
        // Must run after getMap, because it reads the UiSettings from aMap.
        initMapSettings();//初始化地图配置
        aMap.setOnMapClickListener(this);
        aMap.setTrafficEnabled(false);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMarkerDragListener(markerDragListener);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMyLocationChangeListener(this);
        initMyLocation();
        // Missing required extras close the screen at once. Otherwise the loading dialog stays up
        // until onMapLoaded dismisses it.
        if (!onLoadEnd()) {
            ToastUtils.showMessage(context, "\u53c2\u6570\u4e0d\u5168");
            finish();
        } else {
            LoadingDialog.showLoading(FreeViewSpotTwoActivity.this);
        }
    }

    /**
     * 载入参数
     */
    private boolean onLoadEnd() {
        Intent intent = getIntent();
        this.spotName = intent.getStringExtra("FreeViewSpotName");
        this.attractionPropertyId = intent.getLongExtra("attractionPropertyId", 0L);
        this.cityId = intent.getLongExtra("cityId", 0L);
        this.filePath = intent.getStringExtra("filePath");
        this.spotSummary = intent.getStringExtra("FreeViewSpotSummary");
        this.locationImageUrl = intent.getStringExtra("FreeViewLocationImg");
        // True only when name, path and summary are non-empty and the property id is non-zero; for
        // example, launching without attractionPropertyId yields 0 and returns false.
        return !TextUtils.isEmpty(spotName) && !TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(spotSummary)
                && attractionPropertyId != null && attractionPropertyId != 0L;
    }

    /**
     * Hides the compass, the location button and the zoom buttons while keeping tilt gestures and
     * the scale bar.
     */
    private void initMapSettings() {
        uiSettings = aMap.getUiSettings();
        if (uiSettings != null) {
            uiSettings.setCompassEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setTiltGesturesEnabled(true);
            uiSettings.setScaleControlsEnabled(true);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时必须调用mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mapView. onResume ()
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mapView. onPause ()
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // The selection changes immediately, but the marker appears only after loadMarkerImage's
        // Glide callback runs.
        this.selectedPosition = latLng;
        showSpotMarker(this.selectedPosition);
    }

    /**
     * Marker拖动
     */
    AMap.OnMarkerDragListener markerDragListener = new AMap.OnMarkerDragListener() {
        @Override
        public void onMarkerDragStart(Marker marker) {

        }

        @Override
        public void onMarkerDrag(Marker marker) {
        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            // Copies the marker's final position into selectedPosition so that a later submission
            // uses it.
            selectedPosition = marker.getOptions().getPosition();
        }
    };

    @Override
    public void onMapLoaded() {
        //加载成功后
        LoadingDialog.dismissLoading(FreeViewSpotTwoActivity.this);
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the right text triggers submission: validate first, then upload. Exceptions are
            // printed and swallowed.
            if (v.getId() == rightText.getId()) {
                if (validateInput()) {
                    //上传景区图片
                    uploadImage();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void uploadImage() {
        try {
            LoadingDialog.showLoading(this.context);
            if (!TextUtils.isEmpty(this.filePath)) {
                // Starts the tag 13 request keyed by the file path. The dialog stays visible until
                // onSuccess or an error path dismisses it.
                startRequestByKey(this.filePath, 13);
            } else {
                LoadingDialog.dismissLoading(this.context);
                ToastUtils.showMessage(context, "\u8bf7\u4e0a\u4f20\u4e00\u5f20\u666f\u533a\u56fe\u7247");
            }
        } catch (Exception e) {
            LoadingDialog.dismissLoading(this.context);
            e.printStackTrace();
        }
    }

    /*
     创建自由景点
    */
    private void createAttraction(Long fileId) {
        try {
            MyselfAttraction myselfAttraction = new MyselfAttraction();
            myselfAttraction.setName(this.spotName);
            myselfAttraction.setFileId(fileId);
            myselfAttraction.setCityId(this.cityId);
            myselfAttraction.setAttractionPropertyId(this.attractionPropertyId);
            myselfAttraction.setDescription(this.spotSummary);
            // selectedPosition is non-null here because validateInput ran first.
            // BigDecimal.valueOf goes through Double.toString, so 39.9042 is stored as exactly
            // 39.9042 rather than its long binary expansion.
            myselfAttraction.setLat(BigDecimal.valueOf(this.selectedPosition.latitude));
            myselfAttraction.setLng(BigDecimal.valueOf(this.selectedPosition.longitude));
            // The serialized model becomes the key of the tag 14 request, which parseResponse
            // posts as JSON.
            startRequestByKey(JsonUtils.toJson(myselfAttraction), 14);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean validateInput() {
        // The first branch returns false with no message, since onLoadEnd already checked these
        // fields; only a missing position prompts the user.
        if (TextUtils.isEmpty(this.spotName) || TextUtils.isEmpty(this.filePath) || TextUtils.isEmpty(this.spotSummary) ||
                this.attractionPropertyId == null || this.attractionPropertyId == 0L) {
            return false;
        } else if (this.selectedPosition == null) {
            ToastUtils.showMessage(context, "\u8bf7\u9009\u62e9\u666f\u70b9\u4f4d\u7f6e");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public Object parseResponse(int tag, String response) throws Exception {
        // Tags pair each request with its endpoint: 13 sends the payload to the file upload call
        // and expects an AppFile, while 14 posts it as JSON. Other tags fall through to the base
        // class.
        if (tag == 13) {
            return ApiClient.uploadFile("api/FileUpload/fileUpload", response, AppFile.class);
        } else if (tag == 14) {
            return ApiClient.postJson("api/MyselfAttraction/createMyselfAttraction", response, Object.class);
        }
        return super.parseResponse(tag, response);
    }

    @Override
    public void onSuccess(int tag, Object response) {
        try {
            if (tag == 13) {
                ResultJson resultJson = (ResultJson) response;
                // The upload counts as a success only with code 200 and data carrying a non-empty
                // fileUrl. createAttraction then runs with the fileId while the loading dialog
                // stays up for the tag 14 request.
                if (resultJson.getCode() == 200) {//上传图片成功
                    AppFile fileData = (AppFile) resultJson.getData();
                    if (null != fileData && !TextUtils.isEmpty(fileData.getFileUrl())) {
                        this.createAttraction(fileData.getFileId());
                    } else {
                        LoadingDialog.dismissLoading(this.context);
                        ToastUtils.showMessage(context, "\u4e0a\u4f20\u5934\u50cf\u5931\u8d25");
                    }
                } else {
                    LoadingDialog.dismissLoading(this.context);
                    ToastUtils.showMessage(context, "\u4e0a\u4f20\u5934\u50cf\u5931\u8d25");
                }
            } else if (tag == 14) {
                ResultJson resultJson = (ResultJson) response;
                // Code 200 ends the flow. Any other code shows the server's message and leaves the
                // screen open for a retry.
                if (resultJson.getCode() == 200) {
                    LoadingDialog.dismissLoading(this.context);
                    ToastUtils.showMessage(context, "\u521b\u5efa\u81ea\u7531\u666f\u70b9\u6210\u529f");
                    //发送广播刷新首页数据列表
                    BroadcastManager.getInstance(context).sendSignal("UPDATE_HOME_LIST_DATA");
                    // Set before finish so the launching screen receives result code 201.
                    setResult(201);
                    finish();
                } else {
                    LoadingDialog.dismissLoading(this.context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            }
        } catch (Exception e) {
            // A failed cast or any other exception in either branch still dismisses the dialog and
            // shows the exception's message.
            e.printStackTrace();
            LoadingDialog.dismissLoading(this.context);
            ToastUtils.showMessage(context, e.getMessage());
        }
    }

    /**
     * 显示Marker
     */
    public void showSpotMarker(LatLng latLng) {
        // Removing the previous marker first keeps at most one spot marker on the map per
        // completed load.
        if (null != this.spotMarker) {
            this.spotMarker.remove();
        }
        //地图标注view（可自定义生成）
        View markerCustom = getLayoutInflater().inflate(R.layout.marker_custom, null);
        ImageView imgMarkerLocation = (ImageView) markerCustom.findViewById(R.id.img_marker_location);
        CircleImageView cMarkerImg = (CircleImageView) markerCustom.findViewById(R.id.c_marker_img);
        TextView tvMarkerName = (TextView) markerCustom.findViewById(R.id.tv_marker_name);
        // The avatar circle is hidden, so the marker shows only the location image and the spot
        // name.
        cMarkerImg.setVisibility(View.GONE);
        tvMarkerName.setText(this.spotName);
        // No marker is added here; loadMarkerImage adds it asynchronously once the image is loaded
        // or has failed.
        this.loadMarkerImage(markerCustom, this.locationImageUrl, imgMarkerLocation, latLng.latitude, latLng.longitude);
    }

    /**
     * 加载Marker
     */
    private void loadMarkerImage(View markerCustom, String imagePath, ImageView imgMarkerLocation, double latitude, double longitude) {
        // Both callbacks set the image first and then render the whole view with fromView. That
        // render takes a snapshot of the view, so the image must already be in place. Returning
        // false lets Glide also deliver the result to the ImageView target.
        Glide.with(this)
                .load(imagePath)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imgMarkerLocation.setImageResource(R.color.transparent);
                        //create marker for location.
                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.position(new LatLng(latitude, longitude));
                        // Markers are created non-draggable.
                        markerOption.draggable(false);
                        markerOption.icon(BitmapDescriptorFactory.fromView(markerCustom));
                        spotMarker = aMap.addMarker(markerOption);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imgMarkerLocation.setImageDrawable(resource);
                        //create marker for location.
                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.position(new LatLng(latitude, longitude));
                        markerOption.draggable(false);
                        markerOption.icon(BitmapDescriptorFactory.fromView(markerCustom));
                        spotMarker = aMap.addMarker(markerOption);
                        return false;
                    }

                }).into(imgMarkerLocation);
    }

    /*
        定位自己
  */
    private void initMyLocation() {
        // With a logged-in user who has a photo, the avatar is loaded into the location icon.
        // Otherwise a transparent image is used and the style is applied at once.
        User user = ZHYApplication.getCurrentUser();
        View markerMy = getLayoutInflater().inflate(R.layout.marker_my, null);
        CircleImageView cMyImg = (CircleImageView) markerMy.findViewById(R.id.c_my_img);
        if (user != null && !TextUtils.isEmpty(user.getPhoto())) {
            Glide.with(this)
                    .load(user.getPhoto())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            cMyImg.setImageResource(R.color.transparent);
                            MyLocationStyle myLocationStyle = new MyLocationStyle();
                            // This location type does not recenter the map, which is why
                            // onMyLocationChange moves the camera itself once.
                            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
                            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(markerMy));
                            aMap.setMyLocationStyle(myLocationStyle);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            cMyImg.setImageDrawable(resource);
                            MyLocationStyle myLocationStyle = new MyLocationStyle();
                            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
                            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(markerMy));
                            aMap.setMyLocationStyle(myLocationStyle);
                            return false;
                        }

                    }).into(cMyImg);
        } else {
            cMyImg.setImageResource(R.color.transparent);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(markerMy));
            this.aMap.setMyLocationStyle(myLocationStyle);
        }
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Built on every fix, but used only for the first one.
        LatLng curLatlng = new LatLng(location.getLatitude(), location.getLongitude());
        if (locateOnce) {
            // The first fix zooms to level 17 on the device position, marks it, and makes it the
            // default selection. A tap made before this fix is replaced by it.
            this.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(curLatlng, 17));
            showSpotMarker(curLatlng);
            this.selectedPosition = curLatlng;
            locateOnce = false;
        }
    }
}
