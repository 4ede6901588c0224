/*
 * Shows the routes handed over in the launching intent as a list beside a map, draws the chosen
 * route's attractions as numbered markers joined by a line, and returns the choice to the caller.
 * onCreate wires the views, list and map, then starts request 1005, whose parseResponse reads the
 * serialized route list from the intent instead of fetching it; onSuccess then preselects the
 * index given in ROUTE_INDEX. The preselection and a row tap both go through drawRoute and
 * showRouteInfo and keep routeIndex and selectedRoute in sync. A second panel shows route details,
 * and the back button steps back to the list before leaving. Confirm returns result code 205.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.albetec.travel.R;
import com.albetec.travel.adapter.SelectLinesAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.model.Attractions;
import com.albetec.travel.model.ScenicRouteResponse;
import com.albetec.travel.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SelectLinesActivity extends BaseActivity implements View.OnClickListener,
        AMap.OnMapClickListener, AMap.OnMapLoadedListener,AMap.OnMapTouchListener,
        AMap.OnMyLocationChangeListener {

    //RecyclerView
    private RecyclerView recyclerView;
    /**
     * Created with no data and filled only in onSuccess.
     */
    private SelectLinesAdapter linesAdapter;

    //Map
    private MapView mapView = null;
    public  AMap aMap;
    private UiSettings uiSettings;

    //Layout
    private LinearLayout selectLinesLayout;
    private LinearLayout lineDetailsLayout;
    private LinearLayout routeDetailsLayout;
    private LinearLayout routeNormalLayout;
    private LinearLayout showLineDetailLayout;

    //TextView
    private TextView lineDetailNameView;
    private TextView lineShowView;
    private TextView timeView;
    private TextView throughView;
    private TextView introView;


    /**
     * Whole list taken from the intent; null until onSuccess runs.
     */
    private List<ScenicRouteResponse> routes;
    private ScenicRouteResponse selectedRoute;
    private int routeIndex;//选择的线路下标

    private Polyline routeLine;//线路
    private Marker startMarker;//开始点
    private Marker endMarker;//结束点

    // 1 选择线路， 2 路线详情
    private int currentStep = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置视图
        setContentView(R.layout.activity_select_lines);
        initViews();
        initRecycler();
        // Read before the request starts so onSuccess can preselect this row; defaults to the
        // first route.
        routeIndex = getIntent().getIntExtra("ROUTE_INDEX",0);
        initMap(savedInstanceState);
        LoadingDialog.showLoading(context);
        switchPanel(currentStep);
        // Request 1005 is answered by parseResponse from the intent extras, so onSuccess runs with
        // the list passed by the caller.
        startRequestById(1005);
    }

    @Override
    public Object parseResponse(int id, String responseClass) throws Exception {
        // A missing "allRoutes" key yields null, which onSuccess reports as having no routes to
        // plan.
        return id == 1005 ?
                (List<ScenicRouteResponse>) getIntent().getExtras().getSerializable("allRoutes") //所有线路
                : super.parseResponse(id, responseClass);
    }

    @Override
    public void onSuccess(int id, Object object) {
        try{
            if(id == 1005){
                if(object != null){
                    routes = (List<ScenicRouteResponse>) object;
                    linesAdapter.setData(routes);
                    //线路索引存在时,把索引项选择出来
                    if(routes != null && routes.size() > routeIndex){
                        linesAdapter.selectLine(routeIndex);
                        selectedRoute = routes.get(routeIndex);
                        drawRoute(selectedRoute.getAttractions());
                        showRouteInfo(selectedRoute);
                    }else{
                        LoadingDialog.dismissLoading(context);
                        ToastUtils.showMessage(context, "参数错误");
                    }
                    LoadingDialog.dismissLoading(context);
                }else{
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context,"没有可规划的线路");
                }
            }
        }catch (Exception e){
            LoadingDialog.dismissLoading(context);
            e.printStackTrace();
        }
    }

    private void initMap(Bundle savedInstanceState){
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before getMap is called in
        // onLoadEnd.
        mapView.onCreate(savedInstanceState);
        LoadingDialog.showLoading(context);
        onLoadEnd();
    }

    private void onLoadEnd(){
        //初始化地图控制器对象
        aMap = mapView.getMap();
        //关闭实时路况图层
        aMap.setTrafficEnabled(false);
        //显示标准地图
        aMap.setMapType(1);
        //显示定位图层
        aMap.setMyLocationEnabled(true);
        //设置地图属性
        initUiSettings();
        //设置地图加载成功监听
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnMapTouchListener(this);
        //设置定位样式
        setupLocationStyle();
    }

    private void setupLocationStyle(){
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 设置定位蓝点的Style
        myLocationStyle.myLocationType(5);
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
    }

    private void initRecycler(){
        linesAdapter = new SelectLinesAdapter(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(linesAdapter);
        // A tap redoes what onSuccess does for the preselected index, so the confirm button
        // returns whichever route was drawn last.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                linesAdapter.selectLine(position);
                routeIndex = position;
                selectedRoute = (ScenicRouteResponse) adapter.getItem(position);
                drawRoute(selectedRoute.getAttractions());
                showRouteInfo(selectedRoute);
            }
        });
    }

    private void showRouteInfo(ScenicRouteResponse route){
        lineDetailNameView.setText(route.getName());
        timeView.setText(route.getTime());
        // lineShow keeps only the first and last names while through keeps every name; for A, B, C
        // they become "A-C" and "A-B-C", and a single attraction gives "A" for both.
        String lineShow = "";
        String through = "";
        for(int i = 0; route.getAttractions() != null && i < route.getAttractions().size(); i++){
            Attractions point = route.getAttractions().get(i);
            if(i == 0){
                lineShow = lineShow + point.getName();
                through = through + point.getName();
            }else if(i == route.getAttractions().size() - 1){
                lineShow = lineShow + "-" + point.getName();
                through = through + "-" + point.getName();
            }else{
                through = through + "-" + point.getName();
            }
        }
        lineShowView.setText(lineShow);
        throughView.setText(through);
        introView.setText(route.getDiscription());
    }

    private void initViews(){
        // rightText comes from the base activity and acts as the confirm button, handled in
        // onClick.
        rightText.setText("确定");
        rightText.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        selectLinesLayout = (LinearLayout) findViewById(R.id.ll_select_lines);
        lineDetailsLayout = (LinearLayout) findViewById(R.id.ll_line_details);
        showLineDetailLayout = (LinearLayout) findViewById(R.id.show_ll_line_detail);
        routeDetailsLayout = (LinearLayout) findViewById(R.id.ll_route_details);
        routeNormalLayout = (LinearLayout) findViewById(R.id.ll_route_normal);
        lineDetailNameView = (TextView) findViewById(R.id.tv_line_detail_name);
        lineShowView = (TextView) findViewById(R.id.tv_line_show);
        timeView = (TextView) findViewById(R.id.tv_time);
        throughView = (TextView) findViewById(R.id.tv_through_view);
        introView = (TextView) findViewById(R.id.tv_intro);
        showLineDetailLayout.setOnClickListener(this);
    }

    private void initUiSettings(){
        uiSettings = aMap.getUiSettings();
        if(uiSettings != null){
            //不显示缩放按钮
            uiSettings.setZoomControlsEnabled(false);
            //显示比例尺控件
            uiSettings.setScaleControlsEnabled(true);
            uiSettings.setCompassEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setTiltGesturesEnabled(true);
        }
    }

    /**
     * These callbacks are registered in onLoadEnd but take no action on this screen.
     */
    @Override
    public void onMapLoaded() {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onMyLocationChange(Location location) {

    }

    @Override
    public void onTouch(MotionEvent motionEvent) {
    }

    /**
     * Lifecycle calls are forwarded so the MapView starts, pauses, saves and releases its
     * rendering together with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    private void drawRoute(List<Attractions> points){
        // The old line is removed even when the new route has no points, in which case the earlier
        // markers stay on the map.
        if(routeLine != null){
            routeLine.remove();
            routeLine = null;
        }

        if(points != null && points.size() > 0){
            // clear removes every overlay, including all markers from the previous route, before
            // the new markers and line are added.
            aMap.clear();
            addMarkers(points);
            List<LatLng> lines = new ArrayList<>();
            for(int i = 0; i < points.size(); i++){
                Attractions point = points.get(i);
                // Coordinates go through string form. A missing value falls back to 0.0, as for
                // the markers.
                lines.add(new LatLng(point.getAttractionsLat() == null ? 0.0 : Double.parseDouble(point.getAttractionsLat() + ""),
                        point.getAttractionsLng() == null ? 0.0 : Double.parseDouble(point.getAttractionsLng() + "")));
            }
            // A 20-pixel-wide geodesic green line through the points in list order, the same order
            // used for the numbers on the markers.
            routeLine = aMap.addPolyline(new PolylineOptions()
                    .addAll(lines)
                    .width(20)
                    .visible(true)
                    .geodesic(true)
                    .color(Color.parseColor("#36D49E")));
            zoomToBounds(lines);
        }
    }

    /**
     * Moves the camera without animation so the rectangle covering all points fits the view with
     * 50 pixels of padding; a null or empty list or a missing map does nothing.
     */
    public void zoomToBounds(List<LatLng> points) {
        if (points != null && points.size() > 0) {
            if (aMap == null) {
                return;
            }
            LatLngBounds bounds = buildBounds(points);
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
        }
    }

    /**
     * The builder grows a rectangle to include each point, so the result is the smallest box
     * holding them all.
     */
    private LatLngBounds buildBounds(List<LatLng> points) {
        //用于构建经纬度边界的Builder,构建一个矩形的边界
        LatLngBounds.Builder builder = LatLngBounds.builder();

        for(int i = 0; i < points.size(); i++){
            LatLng latLng = points.get(i);
            builder.include(latLng);
        }
        return builder.build();
    }

    @Override
    public void onClick(View view) {
        // The confirm button does nothing until selectedRoute has been set, either in onSuccess or by tapping a row.
        if(view.getId() == rightText.getId()){
            if(selectedRoute == null){
                return;
            }
            List<Attractions> pointList = selectedRoute.getAttractions();
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            intent.putExtra("ROUTE_INDEX",routeIndex);
            // The list is cast to ArrayList so it can be stored as Serializable; the caller reads
            // it under "selectRoutes" alongside ROUTE_INDEX.
            bundle.putSerializable("selectRoutes",(ArrayList)pointList);
            intent.putExtras(bundle);
            setResult(205,intent);
            finish();
        }else if(view.getId() == R.id.show_ll_line_detail){
            // Opening details changes only the visible panels; the map and the selection stay as
            // they are.
            switchPanel(2);
        }
    }

    /**
     * Step 1 shows the route list and the confirm button; any other value shows the detail panels
     * and hides confirm, and currentStep records which is showing for the back button.
     */
    private void switchPanel(int step){
        currentStep = step;
        if(step ==  1){
            setTitleText("选择线路");
            rightText.setVisibility(View.VISIBLE);
            selectLinesLayout.setVisibility(View.VISIBLE);
            lineDetailsLayout.setVisibility(View.GONE);
            routeDetailsLayout.setVisibility(View.GONE);
            routeNormalLayout.setVisibility(View.VISIBLE);
        }else{
            setTitleText("线路详情");
            rightText.setVisibility(View.GONE);
            selectLinesLayout.setVisibility(View.GONE);
            lineDetailsLayout.setVisibility(View.VISIBLE);
            routeDetailsLayout.setVisibility(View.VISIBLE);
            routeNormalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * From the detail panel the back button returns to the list instead of closing the screen.
     */
    @Override
    public void onHeadLeftButtonClick(View button) {
        if(currentStep == 1){
            super.onHeadLeftButtonClick(button);
        }else{
            switchPanel(1);
        }
    }

    /**
     * Draws one numbered marker per point, built from an inflated view, plus a start icon on the
     * first point and an end icon on the last; a single point gets only the start icon because the
     * first branch wins.
     */
    public void addMarkers(List points) {
        // 移除之前的起点和终点标记
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }

        for (int i = 0; i < points.size(); i++) {
            Attractions point = (Attractions) points.get(i);
            // 添加位置标记
            View markerView = getLayoutInflater().inflate(R.layout.marker_view_point, null);
            ImageView imgMarker = (ImageView) markerView.findViewById(R.id.img_marker_location);
            TextView tvMarkerName = (TextView) markerView.findViewById(R.id.tv_marker_name);
            tvMarkerName.setTextSize(10f);
            TextView tvFloor = (TextView) markerView.findViewById(R.id.tv_floor);
            TextView tvSort = (TextView) markerView.findViewById(R.id.tv_sort);
            String pointName = TextUtils.isEmpty(point.getName()) ? "" : point.getName();
            // Numbers start at 1, so the third attraction shows 3.
            tvSort.setText((i + 1) + "");
            tvSort.setVisibility(View.VISIBLE);
            imgMarker.setImageResource(R.mipmap.icon_landmark_green);
            double lat = point.getAttractionsLat() == null ? 00.0 : Double.parseDouble(point.getAttractionsLat() + "");
            double lng = point.getAttractionsLng() == null ? 00.0 : Double.parseDouble(point.getAttractionsLng() + "");
            tvMarkerName.setText(pointName);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(lat, lng));
            markerOptions.draggable(false);
            // The view is turned into a bitmap icon at this point, so its text and image must
            // already be set.
            markerOptions.icon(BitmapDescriptorFactory.fromView(markerView));
            if(i == 0){
                // Start and end icons sit centered on the same position as the numbered marker for
                // that point.
                startMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pic_start))
                        .position(new LatLng(lat,lng)).draggable(false));
            }else if(i == points.size()-1){
                endMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.pic_end))
                        .position(new LatLng(lat,lng)).draggable(false));
            }

            Marker marker = aMap.addMarker(markerOptions);
            // Each numbered marker carries its attraction as its attached object.
            marker.setObject(point);
        }
    }
}
