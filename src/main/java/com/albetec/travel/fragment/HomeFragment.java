/*
 * Runs the home map screen. An AMap view first shows scenic areas, friends and free attractions
 * for the current city, then switches into a guide-package mode with numbered route markers, a
 * route line, a floor-plan image and an audio player popup. When the camera stops moving, the map
 * center is reverse geocoded to set the city label. A text watcher on that label reloads the city
 * and its home data through requestData, where a numeric request id picks both the server call and
 * the branch that handles its result. Every marker is kept in one list and is told apart by the
 * data object attached to it, and clearMarkers, resetRouteMarkers and showFloorMarkers all rely on
 * that. The host must implement StringCallback and be a MainActivity, because player commands,
 * mode, floor selection and the shared playlist adapter go through it; switchMode keeps the
 * visible controls in step with modes 0, 1 and 2.
 */
package com.albetec.travel.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.kyleduo.switchbutton.SwitchButton;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orm.SugarRecord;
import com.albetec.travel.R;
import com.albetec.travel.activity.CityActivity;
import com.albetec.travel.activity.CityDetailsActivity;
import com.albetec.travel.activity.EditorTravelsOneActivity;
import com.albetec.travel.activity.EditorTravelsTwoActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.MyTravelsActivity;
import com.albetec.travel.activity.PhotoRecognitionActivity;
import com.albetec.travel.activity.PlayHistoryActivity;
import com.albetec.travel.activity.ScenicSpotActivity;
import com.albetec.travel.activity.SelectLinesActivity;
import com.albetec.travel.activity.TravelPackageDetailsActivity;
import com.albetec.travel.activity.ViewSpotDetailsActivity;
import com.albetec.travel.callback.SelectionListener;
import com.albetec.travel.callback.StringCallback;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.net.state.RequestDispatcher;
import com.albetec.travel.net.state.ResponseCallback;
import com.albetec.travel.model.Attractions;
import com.albetec.travel.model.AttractionsResponse;
import com.albetec.travel.model.City;
import com.albetec.travel.model.GuidePackage;
import com.albetec.travel.model.GuidePackgeResponse;
import com.albetec.travel.model.HomeResponse;
import com.albetec.travel.model.LegendResponse;
import com.albetec.travel.model.MyselfAttractionResponse;
import com.albetec.travel.model.PlayListItem;
import com.albetec.travel.model.ScenicForGuidPackage;
import com.albetec.travel.model.ScenicResponce;
import com.albetec.travel.model.ScenicRouteResponse;
import com.albetec.travel.model.TravelItem;
import com.albetec.travel.model.User;
import com.albetec.travel.model.UserResponse;
import com.albetec.travel.model.UserTravel;
import com.albetec.travel.model.UserTravelParam;
import com.albetec.travel.model.local.LastScenicGuide;
import com.albetec.travel.model.local.LocalPackage;
import com.albetec.travel.model.local.PlayHistory;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.PlayListUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.util.ViewUtils;
import com.albetec.travel.view.CircleImageView;
import com.albetec.travel.view.LoadingDialog;
import com.albetec.travel.view.MyImageView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for its own buttons, switches and seek bar, for map camera, click, touch
 * and marker events, and for geocode results. Each of these is registered in setupMap, bindViews,
 * the popup init methods or onCameraChangeFinish, so a listener added to one of those interfaces
 * also needs a matching registration there.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, AMap.OnCameraChangeListener, AMap.OnMapClickListener,
        AMap.OnMapLoadedListener, AMap.OnMapTouchListener, AMap.OnMarkerClickListener,
        GeocodeSearch.OnGeocodeSearchListener {

    /**
     * onClick checks index 0 as the camera permission and index 1 as the storage permission, then
     * requests the whole array with code 101 or 102. The order of the two entries must therefore
     * stay as it is.
     */
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /*地图相关***************************start*/
    private TextureMapView mapView = null;
    public AMap map;
    /**
     * Saved by switchMode(1) before an opened package moves the camera, and restored together with
     * lastZoom by switchMode(0). Leaving a package therefore returns to the city view the user had
     * before.
     */
    private LatLng lastCenter;//记录上一次的经纬度
    private float lastZoom;//记录上一次的放大等级
    /**
     * Carries the delayed work of this class: marker redraws, floor refreshes and city reloads,
     * each posted with a one-second delay. onDestroy drops every callback still pending on it.
     */
    Handler handler = new Handler();
    /**
     * Holds every marker built by showMarkers and loadMarkerImage, each with its data object
     * attached. clearMarkers, resetRouteMarkers and showFloorMarkers choose which markers to
     * remove by that object's class. The route start and end flags and the route line are added to
     * the map directly and never enter this list, so removeAllMarkers leaves them on the map.
     */
    List<Marker> markers = new ArrayList<>();//地图上的标记
    /**
     * Created once in onCreateView. onCameraChangeFinish attaches this fragment as its listener
     * after a pan and detaches it after a zoom, so results only arrive for pans.
     */
    private GeocodeSearch geocodeSearch;

    /**
     * These stored lists are replaced when showMarkers is called with isAdd true. clearMarkers
     * redraws them when a display switch is turned back on, so they must keep the latest server
     * data even while their markers are hidden.
     */
    private List<ScenicResponce> scenics = new ArrayList<>();
    private List<UserResponse> friends = new ArrayList<>();
    private List<MyselfAttractionResponse> freeAttractions = new ArrayList<>();
    /**
     * Attractions of the open guide package, stored by showMarkers type 3 with isAdd.
     * resetRouteMarkers, showFloorMarkers and the photo-recognition result in onActivityResult all
     * search this list.
     */
    public List<AttractionsResponse> allAttractions = new ArrayList<>();

    /*显示景点路线*/
    private List<ScenicRouteResponse> routes;
    /**
     * Attractions of the selected route, in route order. It is null until routes load or a route
     * is picked, and while it is null onCheckedChanged refuses to turn the route switch on.
     */
    private List<Attractions> routeAttractions;
    /**
     * Position of the selected route in routes. It is sent to the route picker and read back from
     * its result, and it is reset to -1 by loadScenicRoutes and to 0 when routes arrive.
     */
    private int routeIndex;
    private Polyline routeLine;//路线
    private Marker startMarker;//开始的点
    private Marker endMarker;//结束的点


    /*楼层设置*/
    private TextView floorText;
    /**
     * True until the first camera-finish event. That first event is always handled as a pan, so
     * the starting position gets reverse geocoded even though mapZoom is still 0 and differs from
     * the camera zoom.
     */
    private boolean firstCameraEvent = true;
    private LinearLayout mapContainer,imgContainer;
    MyImageView mapImage;
    int screenWidth,screenHeight;
    /**
     * Size of the current legend in its own coordinate space, copied from the legend in showFloor.
     * onTouch uses these values to scale a tap on the floor image into the coordinates the
     * attractions' x and y positions use.
     */
    double legendWidth,legendHeight;

    /*Popup控制***************************start*/
    private ImageView mapMoreButton, travelsButton, playButton;
    private PopupWindow mapMorePopup, travelsPopup;
    public PopupWindow playPopup;
    /*Popup控制***************************end*/

    /*图标栏***************************start*/
    private ImageView positionButton;//定位到中心位置
    private ImageView takePhotoButton;//拍一拍
    private ImageView picScenicButton;//随手拍
    /*图标栏***************************end*/

    /*选择控制***************************start*/
    private SwitchButton scenicFriendSwitch, freeScenicSwitch;
    private SwitchButton popFriendSwitch, popFreeScenicSwitch;
    private LinearLayout friendContainer;
    private SwitchButton routeSwitch;
    /*选择控制***************************end*/

    /*头标签***************************start*/
    public TextView cityText;
    public TextView scenicText;
    public TextView guideBagText;
    RelativeLayout scenicFriendContainer, freeScenicContainer;
    /*头标签***************************end*/

    /*播放框***************************start*/
    public SeekBar progressBar;
    public TextView playPositionText, playDetailsText;//播放位置
    public TextView playedTimeText, totalTimeText, songTitleText;//播放时长
    public ImageView songPlayImage, nextButton, preButton, playListButton;//播放控制、下一首、列表开关
    /*播放框***************************end*/

    /*列表***************************start*/
    public LinearLayout playContainer, playListContainer;//播放容器，列表容器
    public ImageView playListReturnButton;//返回按钮
    public RecyclerView playListView;
    /*列表***************************end*/

    /*更多框******************start*/
    public LinearLayout popFreeScenicContainer;
    public SwitchButton autoSwitch;
    /*更多框******************end*/

    private StringCallback fragmentListener;
    private SelectionListener homeModeListener;

    /**
     * Floor the user picked, set by showFloorMarkers when called with type 2.
     */
    public int currentFloor = 1;
    /**
     * Filled from each opened package. A package with no maximum floor gives 1, and one with no
     * minimum floor gives 0.
     */
    public int packageMaxFloor = 1,packageMinFloor = 1;
    public static String cityName = "";//当前城市

    /**
     * Set by showCity: the tagged city's id, or 0 when the label holds only a name. onClick sends
     * it to the city picker together with the name.
     */
    public Long cityId = 0L;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The map has to exist before the rest of the setup, because setupMap registers the map
        // listeners and setMyLocationMarker and later marker work all call map.
        initMap(view, savedInstanceState);//显示地图
        bindViews(view);
        // The dialog and the three popups are built before switchMode(0) and bindDismissIcon.
        // switchMode needs the views found by bindViews, and bindDismissIcon below sets a listener
        // on each popup, so these calls must run first.
        initTravelNameDialog();
        initMoreMenuPopup();
        initPlayPopup();
        initTravelsPopup();
        switchMode(0);
        // No listener is set here. onCameraChangeFinish attaches and removes one for each camera
        // move, so reverse-geocode results only come in after pans.
        geocodeSearch = new GeocodeSearch(getContext());


        // Each popup restores its button's normal icon when it is dismissed. The matching show
        // method switches the button to its selected icon.
        bindDismissIcon(mapMorePopup, mapMoreButton, R.mipmap.icon_more_nomal);
        bindDismissIcon(travelsPopup, travelsButton, R.mipmap.icon_travelnotes_nomal);
        bindDismissIcon(playPopup, playButton, R.mipmap.icon_player_nomal);

        //监听列表变化
        BroadcastManager.getInstance(getContext()).register("UPDATE_HOME_LIST_DATA", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloading the city refetches home data by id in mode 0, or looks the city up by
                // name when the label holds no city tag. Outside mode 0 it only updates the
                // activity title.
                reloadCity();
            }
        });

        //监听个人信息变化
        BroadcastManager.getInstance(getContext()).register("SELF_GUIDE_UPDATE_USER_INFO_IMG", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Saves the new photo on the current user and rebuilds the location marker
                    // with it, then refreshes the activity's avatar. A missing user or a host that
                    // is not a MainActivity ends in the catch.
                    User user = ZHYApplication.getCurrentUser();
                    user.setPhoto(intent.getStringExtra("String"));
                    ZHYApplication.setCurrentUser(user);
                    setMyLocationMarker();
                    MainActivity activity = (MainActivity) getActivity();
                    ImageLoader.getInstance().displayImage(user.getPhoto(), activity.userPhotoImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //监听播放列表
        BroadcastManager.getInstance(getContext()).register("SELF_GUIDE_UPDATE_POP_WINDOW_HOME", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Log.e("UPDATE_POP_WINDOW_HOME", "UPDATE_POP_WINDOW_HOME");
                    // Passing null keeps whichever of the player and list panels was visible last.
                    showPlayPopup(null);//显示播放框
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Loads the remembered packages so that tapping a scenic area can reopen the package last
        // used there (request 24) instead of asking for the best one (request 18).
        restoreLastGuides();
        return view;
    }

    private void restoreLastGuides() {
        User currentUser = ZHYApplication.getCurrentUser();
        // Logged-out users read the rows saved under user id 0.
        String userId = "0";
        if (currentUser != null) {
            userId = currentUser.getUserId() + "";
        }
        // Sugar query on the USER_ID column. Each row maps a scenic id to the guide package last
        // used there, and putLastVisitedGuide stores these pairs in the application object.
        List<LastScenicGuide> lastScenicGuides = SugarRecord.find(LastScenicGuide.class, "USER_ID = ?", userId);
        if (lastScenicGuides != null && lastScenicGuides.size() > 0) {
            for (LastScenicGuide lastScenicGuide : lastScenicGuides) {
                ZHYApplication.getInstance().putLastVisitedGuide(lastScenicGuide.getScenicId(), lastScenicGuide.getGuidePackageId());
            }
        }
    }

    /**
     * 绑定View的操作
     *
     * @param view
     */
    private void bindViews(View view) {
        //顶部布局
        mapMoreButton = (ImageView) view.findViewById(R.id.map_img_more);
        travelsButton = (ImageView) view.findViewById(R.id.map_img_details);
        playButton = (ImageView) view.findViewById(R.id.map_img_play);

        cityText = (TextView) view.findViewById(R.id.text_city);
        scenicText = (TextView) view.findViewById(R.id.text_scenic_spot);
        guideBagText = (TextView) view.findViewById(R.id.text_guide_bag);

        positionButton = (ImageView) view.findViewById(R.id.map_position);
        takePhotoButton = (ImageView) view.findViewById(R.id.map_take_photo);
        picScenicButton = (ImageView) view.findViewById(R.id.map_pic_scenic);

        floorText = (TextView) view.findViewById(R.id.tv_current_floor);
        // Opens the activity's floor selector. The label is only visible in mode 2.
        floorText.setOnClickListener(this);
        //显示开关
        scenicFriendSwitch = (SwitchButton) view.findViewById(R.id.switch_scenic_friend_show);
        freeScenicSwitch = (SwitchButton) view.findViewById(R.id.switch_free_scenic_show);
        scenicFriendContainer = (RelativeLayout) view.findViewById(R.id.switch_scenic_friend_container);
        freeScenicContainer = (RelativeLayout) view.findViewById(R.id.switch_free_scenic_container);

        imgContainer = (LinearLayout) view.findViewById(R.id.ll_img);
        mapContainer = (LinearLayout) view.findViewById(R.id.ll_map);
        mapImage = (MyImageView) view.findViewById(R.id.bg_img);
        // Touches on the floor-plan image go to onTouch(View, MotionEvent), which finds the
        // attraction under the tap and plays it.
        mapImage.setOnTouchListener(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        //监听事件
        mapMoreButton.setOnClickListener(this);
        travelsButton.setOnClickListener(this);
        playButton.setOnClickListener(this);

        positionButton.setOnClickListener(this);
        takePhotoButton.setOnClickListener(this);
        picScenicButton.setOnClickListener(this);
        cityText.setOnClickListener(this);
        // Any change to the city label schedules reloadCity, so setting the city name is what
        // starts loading a city's data.
        watchCityText();
        guideBagText.setOnClickListener(this);
        scenicText.setOnClickListener(this);

        scenicFriendSwitch.setOnCheckedChangeListener(this);
        freeScenicSwitch.setOnCheckedChangeListener(this);

        // The screen starts with the map shown and the floor image hidden; switchMode(2) is what
        // swaps them.
        imgContainer.setVisibility(View.GONE);
        mapContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化地图
     *
     * @param view
     * @param savedInstanceState
     */
    private void initMap(View view, Bundle savedInstanceState) {
        mapView = (TextureMapView) view.findViewById(R.id.map);
        // The map view's lifecycle calls begin here. onResume, onPause, onSaveInstanceState and
        // onDestroy are forwarded further down, as the AMap map views require.
        mapView.onCreate(savedInstanceState);
        // Stays up until onMapLoaded dismisses it.
        LoadingDialog.showLoading(getContext());
        setupMap();
    }

    private void setupMap() {
        // Map settings and listeners are applied once. setMyLocationEnabled turns on the location
        // layer whose icon setMyLocationMarker replaces with the user's avatar.
        map = mapView.getMap();
        setupUiSettings();
        // 关闭交通图
        map.setTrafficEnabled(false);
        // 设置地图类型
        map.setMapType(AMap.MAP_TYPE_NORMAL);
        // 是否可触发定位(显示小蓝点)并获取
        map.setMyLocationEnabled(true);
        //地图加载完毕监听
        map.setOnMapLoadedListener(this);
        //单击监听
        map.setOnMapClickListener(this);
        //触摸地图
        map.setOnMapTouchListener(this);

        //自定义定位小蓝点
        setMyLocationMarker();

        //点击标记的监听
        map.setOnMarkerClickListener(this);
        //设置地图变化监听
        map.setOnCameraChangeListener(this);
    }

    /**
     * 点击事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Branches compare view ids. This fragment is the click listener for the top-bar buttons,
        // the player controls and the rows inside the three popups, so a new clickable view needs
        // both a setOnClickListener(this) and a branch here.
        if (v.getId() == mapMoreButton.getId()) {
            showMoreMenu();
        } else if (v.getId() == travelsButton.getId()) {
            showTravelsMenu();
        } else if (v.getId() == playButton.getId()) {
            showPlayPopup(null);
        } else if (v.getId() == cityText.getId()) {
            try {
                // In home mode the label opens the city picker, whose result comes back with code
                // 204 and is handled in onActivityResult. In the package modes it opens the
                // details page of the tagged city, which needs a positive id.
                if (((MainActivity) getActivity()).getMode() == 0) {
                    Intent intent = new Intent(getActivity(), CityActivity.class);
                    intent.putExtra("cityName", cityName);
                    intent.putExtra("cityId", cityId);
                    startActivityForResult(intent, 204);
                } else {
                    City city = (City) cityText.getTag();
                    if (city != null && city.getCityId() != null && city.getCityId() > 0) {
                        Intent intent = new Intent(getContext(), CityDetailsActivity.class);
                        intent.putExtra("M_ID", city.getCityId());
                        startActivity(intent);//跳转
                    } else {
                        ToastUtils.showMessage(getContext(), "城市参数错误");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showMessage(getContext(), "城市参数错误");
            }

        } else if (v.getId() == guideBagText.getId()) {
            try {
                // The tag holds the open package, set when a package response arrives.
                // onMarkerClick sets it to null while a package loads, and the tap does nothing
                // until the tag is set again.
                Object bag = guideBagText.getTag();
                if (bag != null) {
                    Long bagId = null;
                    if (bag instanceof GuidePackgeResponse) {
                        bagId = ((GuidePackgeResponse) bag).getGuidePackageId();
                    }
                    if (bagId == null) {
                        ToastUtils.showMessage(getActivity(), "导游包参数错误");
                    } else {
                        Intent intent = new Intent(getActivity(), TravelPackageDetailsActivity.class);
                        intent.putExtra("M_ID", bagId);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
            }
        } else if (v.getId() == scenicText.getId()) {
            try {
                // The tag can be a ScenicResponce set by a marker tap, or a ScenicForGuidPackage.
                // Either type yields the id used to open the scenic page.
                Object scenic = scenicText.getTag();
                if (scenic != null) {
                    Long scenicId = null;
                    if (scenic instanceof ScenicResponce) {
                        scenicId = ((ScenicResponce) scenic).getScenicId();
                    } else if (scenic instanceof ScenicForGuidPackage) {
                        scenicId = ((ScenicForGuidPackage) scenic).getScenicId();
                    }
                    if (scenicId == null) {
                        ToastUtils.showMessage(getActivity(), "景区参数错误");
                    } else {
                        Intent intent = new Intent(getActivity(), ScenicSpotActivity.class);
                        intent.putExtra("M_ID", scenicId);
                        startActivity(intent);//跳转
                    }
                }
            } catch (Exception e) {

            }
        } else if (v.getId() == positionButton.getId()) {
            if (ZHYApplication.currentLocation != null) {
                // The flag is cleared and the camera is moved directly instead of through
                // animateMapTo. The resulting camera-finish event is therefore handled like a user
                // drag, and the city label can follow the user's location.
                programmaticMove = false;
                map.animateCamera(CameraUpdateFactory.newLatLng(ZHYApplication.currentLocation));//移动位置
            }
        } else if (v.getId() == takePhotoButton.getId() || v.getId() == picScenicButton.getId()) {
            //申请和检查相关权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //检查运行时权限(未获得授权返回-1,否则返回0)
                int cameraPermission = ContextCompat.checkSelfPermission(getContext(), permissions[0]);
                // Both permissions must be granted. If one is missing they are requested with 101
                // for the take-photo button or 102 for the other button, and
                // onRequestPermissionsResult resumes the same action after the user grants them.
                int readPermission = ContextCompat.checkSelfPermission(getContext(), permissions[1]);
                if (cameraPermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED) {
                    if (v.getId() == takePhotoButton.getId()) {
                        // The take-photo button goes through MainActivity.takePhoto, while the
                        // other button opens the system camera.
                        takePhoto(false);
                    } else {
                        takePhoto(true);
                    }

                } else {
                    if (v.getId() == takePhotoButton.getId()) {
                        requestPermissions(permissions, 101);
                    } else {
                        requestPermissions(permissions, 102);
                    }
                }
            } else {
                // Before Android 6 permissions are granted at install time, so the action runs at
                // once.
                takePhoto(v.getId() == picScenicButton.getId());
            }

        } else if (v.getId() == songPlayImage.getId()) {
            // Player commands go to the host as plain strings through the StringCallback stored in
            // onAttach.
            fragmentListener.onResult("PLAY_OR_PAUSE");
        } else if (v.getId() == preButton.getId()) {
            fragmentListener.onResult("PREVIOUS");
        } else if (v.getId() == nextButton.getId()) {
            fragmentListener.onResult("NEXT");
        } else if (v.getId() == playDetailsText.getId() || v.getId() == playPositionText.getId()) {
            // The popup is closed first so that the page or map move that follows is not covered
            // by it.
            if (playPopup != null && playPopup.isShowing()) {
                playPopup.dismiss();
            }
            handlePlayControl(v);
        } else if (v.getId() == playListButton.getId()) {
            // false switches the popup to the playlist panel, and the return button below switches
            // it back to the player panel.
            showPlayPopup(false);
        } else if (v.getId() == playListReturnButton.getId()) {
            showPlayPopup(true);
        } else if (v.getId() == R.id.ll_play_history) {
            if (mapMorePopup != null && mapMorePopup.isShowing()) {
                mapMorePopup.dismiss();
            }
            // Play history is kept per package, so it only opens when a package is tagged on the
            // label.
            Object gObj = guideBagText.getTag();
            if (gObj != null && gObj instanceof GuidePackgeResponse) {
                GuidePackgeResponse guidePackgeResponse = (GuidePackgeResponse) gObj;
                Intent intent = new Intent(getContext(), PlayHistoryActivity.class);
                intent.putExtra("M_ID", guidePackgeResponse.getGuidePackageId());
                startActivity(intent);//跳转
            }
        } else if (v.getId() == R.id.ll_select_lines) {
            if (mapMorePopup != null && mapMorePopup.isShowing()) {
                mapMorePopup.dismiss();
            }
            try {
                GuidePackage pkg = (GuidePackage) guideBagText.getTag();
                // Route selection needs a tagged package and at least one loaded route. The picker
                // receives all routes and the current index, and it returns the chosen route with
                // code 205.
                if (pkg == null || routes == null || routes.size() <= 0) {
                    ToastUtils.showMessage(getContext(), "该导游包没有可以选择的线路");
                } else {
                    Intent intent = new Intent(getContext(), SelectLinesActivity.class);
                    intent.putExtra("ROUTE_INDEX", routeIndex);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("allRoutes", (ArrayList) routes);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 205);//跳转
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (v.getId() == R.id.ll_pop_look_travels) {
            if (travelsPopup != null && travelsPopup.isShowing()) {
                travelsPopup.dismiss();
            }
            // ensureLogin gates each of the three travel-note actions.
            if (GuideHelper.ensureLogin(getActivity())) {
                startActivity(new Intent(getContext(), MyTravelsActivity.class));
            }
        } else if (v.getId() == R.id.ll_pop_edit_travels) {
            if (travelsPopup != null && travelsPopup.isShowing()) {
                travelsPopup.dismiss();
            }
            if (GuideHelper.ensureLogin(getActivity())) {
                LoadingDialog.showLoading(getContext());
                // Request 86 fetches the user's latest travel notes, and its success branch opens
                // the editor on the first one.
                requestData("", 86);
            }
        } else if (v.getId() == R.id.ll_pop_add_travels) {
            if (travelsPopup != null && travelsPopup.isShowing()) {
                travelsPopup.dismiss();
            }
            if (GuideHelper.ensureLogin(getActivity())) {
                // The name dialog starts the travel-note creation flow; the name is entered before
                // any permission check.
                showTravelNameDialog();
            }
        } else if (v.getId() == R.id.tv_current_floor) {
            // The floor selector is shown by the activity, and the chosen floor comes back through
            // showFloorMarkers.
            try {
                ((MainActivity) getActivity()).showFloorSelector();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handlePlayControl(View v) {
        try {
            // Looks up the item that is playing now so the details and locate buttons can act on
            // it.
            MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
            MediaMetadataCompat metadata = controller.getMetadata();
            PlayListItem current = null;
            if (metadata != null) {
                String mediaId = metadata.getDescription().getMediaId();
                MainActivity activity = (MainActivity) getActivity();
                // The item counts as current only when the session's media id equals the adapter's
                // current id written as a string. A mismatch leaves current null and shows a
                // message instead of acting on the wrong item.
                if (!TextUtils.isEmpty(mediaId) && mediaId.equals(activity.playListAdapter.getCurrentId() + "")) {
                    current = activity.playListAdapter.getCurrentItem();
                }
            }
            if (v.getId() == playDetailsText.getId()) {
                if (current != null) {
                    // The item type picks the page to open: 2 is a scenic area, 3 a guide package,
                    // 4 an attraction, and 5 a self-made attraction, which also sets the
                    // selfViewPoint flag.
                    if (current.getType() == 2) {
                        Intent intent = new Intent(getContext(), ScenicSpotActivity.class);
                        intent.putExtra("M_ID", current.getScenicId());
                        startActivity(intent);//跳转
                    } else if (current.getType() == 3) {
                        Intent intent = new Intent(getContext(), TravelPackageDetailsActivity.class);
                        intent.putExtra("M_ID", current.getGuidePackageId());
                        startActivity(intent);//跳转
                    } else if (current.getType() == 4) {
                        Intent intent = new Intent(getContext(), ViewSpotDetailsActivity.class);
                        intent.putExtra("M_ID", current.getAttractionsId());
                        startActivity(intent);//跳转
                    } else if (current.getType() == 5) {
                        Intent intent = new Intent(getContext(), ViewSpotDetailsActivity.class);
                        intent.putExtra("selfViewPoint", true);
                        intent.putExtra("M_ID", current.getSelfViewSpotId());
                        startActivity(intent);//跳转
                    }
                } else {
                    ToastUtils.showMessage(getContext(), "当前没有正在播放的景点，无法查看景点详情");
                }
            } else {
                if (current != null) {
                    LatLng latLng = new LatLng(current.getLat(), current.getLng());
                    // Zoom 16 frames the single item closely. animateMapTo marks the move as
                    // app-driven, so its geocode result does not rename the city.
                    animateMapTo(CameraUpdateFactory.newLatLngZoom(latLng, 16));//移动位置
                } else {
                    ToastUtils.showMessage(getContext(), "当前没有正在播放的景点，无法定位到具体景点");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动拍照
     *
     * @param useCamera 是否调用系统相机
     */
    protected void takePhoto(boolean useCamera) {
        // true opens the system camera and writes to a fixed file; false hands the action to
        // MainActivity.takePhoto. Failures are only printed.
        try {
            if (useCamera) {
                //调用系统相机
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to this Uri. It is kept in cameraUri because,
                // when EXTRA_OUTPUT is set, the result intent often carries no data and
                // onActivityResult falls back to this value. The camera result comes back with
                // request code 1.
                cameraUri = getFileUri(getContext(), new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                //打开相机
                startActivityForResult(intentCamera, 1);
            } else {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).takePhoto();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Set just before the camera starts and used as the fallback image in onActivityResult.
     */
    protected Uri cameraUri;//拍照后的图片Uri
    /**
     * The Uri that is actually sent to photo recognition: the returned data Uri if there is one,
     * otherwise cameraUri.
     */
    protected Uri photoUri;//选择的图片的Uri


    public Uri getFileUri(Context context, File f) {
        if (context == null || f == null) {
            // Null inputs fail here at once with a NullPointerException.
            throw new NullPointerException();
        }
        if (Build.VERSION.SDK_INT < 24) {
            return Uri.fromFile(f);
        } else {
            Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.albetec.travel.FileProvider", f);
            return uri;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onMapLoaded() {
        // Closes the loading dialog opened in initMap once the tiles are ready.
        LoadingDialog.dismissLoading(getContext());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            DecimalFormat format = new DecimalFormat("00");
            // Only user drags update the elapsed label here. The progress is in milliseconds:
            // 125000 gives 125 seconds, which is printed as 02:05.
            playedTimeText.setText(format.format(progress / 1000 / 60) + ":" + format.format(progress / 1000 % 60));
        }
    }

    /**
     * 压下刹那
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Sent to the host when a drag on the seek bar starts; SEEK_PROGRESS follows in
        // onStopTrackingTouch when the drag ends.
        fragmentListener.onResult("REMOVE_MSG_REFRESH");
    }

    /**
     * 放开刹那
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The host receives this string when the thumb is released.
        fragmentListener.onResult("SEEK_PROGRESS");
    }

    public void switchMode(int mode) {
        // Mode 0 is the city map. The camera returns to the view saved when a package opened, the
        // playlist is cleared, the route line is hidden, scenic markers are redrawn after a delay,
        // and the package's attraction markers are removed.
        if (mode == 0) {//首页模式
            if (lastCenter != null) {
                animateMapTo(CameraUpdateFactory.newLatLngZoom(lastCenter, lastZoom));
            }
            // Broadcast so the player empties its list when leaving package mode; mode 2 sends the
            // same signal.
            BroadcastManager.getInstance(getContext()).sendSignal("SELF_GUIDE_UPDATE_CLEAR_MUSIC_LIST");
            if (routeLine != null) {
                routeLine.setVisible(false);//隐藏路线
            }
            // With isShow false, clearMarkers redraws the stored scenic list one second later
            // instead of removing anything.
            clearMarkers(scenics, 2, false);//恢复显示景区
            if (allAttractions != null && allAttractions.size() > 0) {
                // With isShow true and type 3, every attraction marker and both route flags are
                // removed.
                clearMarkers(allAttractions, 3, true);//移除景点
            }

            scenicFriendContainer.setVisibility(View.VISIBLE);
            freeScenicContainer.setVisibility(View.VISIBLE);
            scenicText.setVisibility(View.GONE);
            guideBagText.setVisibility(View.GONE);
            mapMoreButton.setVisibility(View.GONE);
            travelsButton.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            takePhotoButton.setVisibility(View.GONE);
            picScenicButton.setVisibility(View.GONE);
            floorText.setVisibility(View.GONE);
            positionButton.setVisibility(View.VISIBLE);
            imgContainer.setVisibility(View.GONE);
            mapContainer.setVisibility(View.VISIBLE);
        } else if (mode == 1) {//导游包模式
            // Saved before any package camera move so mode 0 can restore it. The package response
            // calls switchMode(1) before fitBounds for this reason.
            lastCenter = getMapCenter();
            lastZoom = mapZoom;
            if (routeLine != null) {
                // The line's visibility follows the route switch; the line itself is created by
                // drawRoute.
                routeLine.setVisible(routeSwitch.isChecked());//显示路线
            }
            // Scenic markers are removed while a package is open, and mode 0 redraws them.
            if (scenics != null && scenics.size() > 0) {
                //移除景区标记
                clearMarkers(scenics,2, true);
            }

            scenicFriendContainer.setVisibility(View.GONE);
            freeScenicContainer.setVisibility(View.GONE);
            scenicText.setVisibility(View.VISIBLE);
            guideBagText.setVisibility(View.VISIBLE);
            mapMoreButton.setVisibility(View.VISIBLE);
            travelsButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
            takePhotoButton.setVisibility(View.VISIBLE);
            picScenicButton.setVisibility(View.VISIBLE);
            positionButton.setVisibility(View.VISIBLE);//恢复显示定位按钮
            floorText.setVisibility(View.GONE);
            imgContainer.setVisibility(View.GONE);
            mapContainer.setVisibility(View.VISIBLE);
            // The more-menu's friend and free-attraction toggles are visible in mode 1 and hidden
            // in mode 2.
            friendContainer.setVisibility(View.VISIBLE);
            popFreeScenicContainer.setVisibility(View.VISIBLE);
        } else if (mode == 2) {//楼层独有的显示
            // Mode 2 shows a floor-plan image. The map container is hidden together with the
            // location button, and the floor label is shown. Only the views named here change, so
            // the package-mode buttons set by mode 1 stay as they were.
            BroadcastManager.getInstance(getContext()).sendSignal("SELF_GUIDE_UPDATE_CLEAR_MUSIC_LIST");
            imgContainer.setVisibility(View.VISIBLE);
            mapContainer.setVisibility(View.GONE);
            positionButton.setVisibility(View.GONE);//隐藏定位按钮
            floorText.setVisibility(View.VISIBLE);

            friendContainer.setVisibility(View.GONE);
            popFreeScenicContainer.setVisibility(View.GONE);
        }


        // The host is told about every call, including a mode that is already active.
        if (homeModeListener != null) {
            homeModeListener.onSelected(mode);
        }
    }

    /**
     * 重新加载城市的信息得到读取到地图所在的位置
     */
    private void reloadCity() {
        try {
            // The tag is a City only after a city lookup has succeeded. A bare name set by reverse
            // geocoding or the picker leaves the tag null.
            City city = (City) cityText.getTag();
            if (city == null || city.getCityId() == null || city.getCityId() <= 0) {
                if (((MainActivity) getActivity()).getMode() == 0) {
                    // Without an id the city is looked up by the label text (request 20). On
                    // success that request tags the label and loads home data.
                    requestData(cityText.getText().toString(), 20);
                }
            } else {
                if (((MainActivity) getActivity()).getMode() == 0) {
                    // With a known id, home data for the city is fetched directly (request 8).
                    requestData(city.getCityId() + "", 8);
                }
                ((MainActivity) getActivity()).cityTitleText.setText(city.getCityName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param param
     * @param requestId 8首页数据，18根据景区获取最优导游包，20根据城市名称获取城市，23景区路线，24获取指定导游包，
     *                  86最近的游记，115获取景点，133导游包使用次数
     */
    private void requestData(final String param, final int requestId) {
        // parseResponse builds the server call for each id and appends its string argument to the
        // URL as the query value. The result then goes to onSuccess or onFailure, whose branches
        // must match the type parseResponse returned for the same id.
        RequestDispatcher.getInstance(getContext()).postWithParam(param, requestId, new ResponseCallback() {

            @Override
            public Object parseResponse(int requestId, String response) throws Exception {
                // Each id has its own endpoint and result type, and an id without a branch here
                // returns null.
                if (requestId == 8) {//获取首页数据
                    return ApiClient.getInstance(getContext()).requestObjectWithParam("api/Home/getHomeData?cityId=" + response, "", HomeResponse.class);
                } else if (requestId == 18) {//根据景区获取最优导游包
                    return ApiClient.getInstance(getContext()).requestObjectWithParam("api/GuidePackage/getMustOptimalGuidePackge?scenicId=" + response, "", GuidePackgeResponse.class);
                } else if (requestId == 20) {//根据城市名称获取城市
                    return ApiClient.getInstance(getContext()).requestObjectWithParam("api/City/getCityByName?cityName=" + response, "", City.class);
                } else if (requestId == 23) {//绘制线路
                    // When offline, the routes come from the locally saved package whose id is the
                    // argument. They are wrapped as code 200, or code 400 with a message when
                    // nothing is stored under that id.
                    if (CommonUtils.isNetworkAvailable(getActivity())) {
                        return ApiClient.getInstance(getContext()).requestListWithParam("api/ScenicRoute/getAllScenicPathByScenicId?scenicId=" + response, "", ScenicRouteResponse.class);
                    } else {
                        ResultListJson<ScenicRouteResponse> localResult = new ResultListJson<>();
                        LocalPackage localPackage = SugarRecord.findById(LocalPackage.class, Long.parseLong(response));
                        if (localPackage != null) {
                            List<ScenicRouteResponse> lines = JsonUtils.fromJsonList(localPackage.getGuideLineJson(), ScenicRouteResponse.class);
                            localResult.setCode(200);
                            localResult.setData(lines);
                        } else {
                            localResult.setCode(400);
                            localResult.setMessage("网络不可用");
                        }
                        return localResult;
                    }
                } else if (requestId == 24) {//获取指定的导游包
                    // Same offline fallback as request 23, reading the saved package JSON instead
                    // of the route JSON.
                    ResultJson<GuidePackgeResponse> rJson = new ResultJson<>();
                    if (CommonUtils.isNetworkAvailable(getContext())) {
                        return ApiClient.getInstance(getContext()).requestObjectWithParam("api/GuidePackage/getOneGuidPackage?guidPackageId=" + response, "", GuidePackgeResponse.class);
                    } else {
                        LocalPackage localPackage = SugarRecord.findById(LocalPackage.class, Long.parseLong(response));
                        if (localPackage != null) {
                            GuidePackgeResponse resp = JsonUtils.fromJson(localPackage.getGuidePackageJson(), GuidePackgeResponse.class);
                            rJson.setCode(200);
                            rJson.setData(resp);
                        } else {
                            rJson.setCode(400);
                            rJson.setMessage("网络不可用");
                        }
                        return rJson;
                    }
                } else if (requestId == 86) {//获取自己最近的游记
                    return ApiClient.getInstance(getContext()).requestListWithParam("api/UserTravel/getTravelItemNearest", "", TravelItem.class);
                } else if (requestId == 115) {//根据景点Id获取景点
                    return ApiClient.getInstance(getContext()).requestObjectWithParam("api/Attractions/getOneAttraction?attractionId=" + response, "", AttractionsResponse.class);
                } else if (requestId == 133) {
                    // Counts one use of the package. onSuccess has no branch for 133, so the
                    // result is not used.
                    return ApiClient.getInstance(getContext()).requestObjectWithParam("api/GuidePackage/usePackageNum?guidePackageId=" + response, "", Object.class);
                }
                return null;
            }


            @Override
            public void onSuccess(int requestId, Object o) {
                try {
                    // Home data replaces every tracked marker with scenic areas (type 2), friends
                    // (type 0) and free attractions (type 1). Friends and free attractions are
                    // stored even when their switches are off, but they are only drawn when the
                    // switches are on.
                    if (requestId == 8) {
                        ResultJson<HomeResponse> resp = (ResultJson<HomeResponse>) o;
                        if (resp.getCode() == 200) {
                            removeAllMarkers();
                            HomeResponse homeResponse = resp.getData();
                            if (homeResponse != null) {
                                showMarkers(homeResponse.getScenicResponces(), 2, true, false);
                                showMarkers(homeResponse.getUserResponses(), 0, true, false);
                                showMarkers(homeResponse.getMyselfAttractionResponses(), 1, true, false);
                            }

                            LoadingDialog.dismissLoading(getContext());
                        } else {
                            LoadingDialog.dismissLoading(getContext());
                            ToastUtils.showMessage(getContext(), resp.getMessage());
                        }
                    } else if (requestId == 18 || requestId == 24) {
                        ResultJson<GuidePackgeResponse> respJson = (ResultJson<GuidePackgeResponse>) o;
                        if (respJson.getCode() == 200) {
                            final GuidePackgeResponse guidePackgeResponse = respJson.getData();
                            // Remembering the package for this scenic area lets the next tap on
                            // the same area use request 24 instead of 18.
                            ZHYApplication.getInstance().putLastVisitedGuide(guidePackgeResponse.getScenicId(), guidePackgeResponse.getGuidePackageId());
                            if (CommonUtils.isNetworkAvailable(getActivity())) {//使用的总数加1
                                requestData(guidePackgeResponse.getGuidePackageId() + "", 133);
                            }
                            guideBagText.setText(guidePackgeResponse.getName());
                            guideBagText.setTag(guidePackgeResponse);
                            // switchMode(1) runs before fitBounds, so the city camera position it
                            // saves is the one from before the package moved the map.
                            switchMode(1);
                            // If the package gives no bounds, the maximum defaults to 1 and the
                            // minimum to 0.
                            packageMaxFloor = guidePackgeResponse.getMaxFloor() != null ? guidePackgeResponse.getMaxFloor() : 1;
                            packageMinFloor = guidePackgeResponse.getMinFloor() != null ? guidePackgeResponse.getMinFloor() : 0;

                            FragmentActivity activity = getActivity();
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).setGuidePackage(guidePackgeResponse);
                            }
                            // Clears the old route state and line, then requests routes with this
                            // id.
                            loadScenicRoutes(guidePackgeResponse.getGuidePackageId());//查询路线
                            // Play-history rows are written on a separate thread, away from this
                            // callback's thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    savePlayHistory(guidePackgeResponse);
                                }
                            }).start();
                            //适应导游包景点
                            List<LatLng> pointLatLngs = new ArrayList<>();
                            // Attractions that lack either coordinate are left out of the bounds.
                            // The camera is only fitted when at least one point remains.
                            for (int i = 0; guidePackgeResponse.getAttractions() != null && i < guidePackgeResponse.getAttractions().size(); i++) {
                                Attractions attr = guidePackgeResponse.getAttractions().get(i);
                                if (attr.getAttractionsLat() == null || attr.getAttractionsLng() == null) {
                                    continue;
                                }
                                LatLng latlng = new LatLng(Double.parseDouble(attr.getAttractionsLat() + ""), Double.parseDouble(attr.getAttractionsLng() + ""));
                                pointLatLngs.add(latlng);
                            }
                            if (pointLatLngs != null && pointLatLngs.size() > 0) {
                                fitBounds(pointLatLngs);
                            }
                            // Type 3 with isAdd stores the list in allAttractions, which the
                            // route, floor and photo code read later.
                            showMarkers(guidePackgeResponse.getAttractions(), 3, true, false);//显示导游包的所有景点
                            LoadingDialog.dismissLoading(getContext());
                        } else {
                            LoadingDialog.dismissLoading(getContext());
                            ToastUtils.showMessage(getContext(), respJson.getMessage());
                        }
                    } else if (requestId == 20) {
                        ResultJson<City> respJson = (ResultJson<City>) o;
                        if (respJson.getCode() == 200) {
                            City city = respJson.getData();
                            if (respJson.getData() != null) {
                                LoadingDialog.dismissLoading(getContext());
                                // Tags the label with the found city and keeps the searched name
                                // as its text.
                                showCity(city, param);
                                if (city.getLat() != null && city.getLng() != null) {
                                    // Home data is requested only when the city has both
                                    // coordinates.
                                    requestData(city.getCityId() + "", 8);//查询数据
                                }
                                // Zoom 10 shows the whole city. animateMapTo marks the move so its
                                // geocode result cannot rename the city.
                                animateMapTo(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(city.getLat() + ""), Double.parseDouble(city.getLng() + "")), 10));//移动位置
                            } else {
                                LoadingDialog.dismissLoading(getContext());
                                // A failed lookup still writes the name to the label, but leaves
                                // it untagged.
                                showCity(null, param);
                                ToastUtils.showMessage(getContext(), respJson.getMessage());
                            }
                        } else {
                            LoadingDialog.dismissLoading(getContext());
                            showCity(null, param);
                            ToastUtils.showMessage(getContext(), respJson.getMessage());
                        }
                    } else if (requestId == 23) {
                        ResultListJson<ScenicRouteResponse> respJson = (ResultListJson<ScenicRouteResponse>) o;
                        if (respJson.getCode() == 200) {
                            if (respJson.getData() != null && respJson.getData().size() > 0) {
                                // The first route is selected by default with index 0 and drawn at
                                // once; the user can change it later through the picker.
                                routes = respJson.getData();//查询到的路线
                                if (routes != null && routes.size() > 0) {
                                    ScenicRouteResponse route = routes.get(0);
                                    if (route != null) {
                                        routeAttractions = route.getAttractions();//默认选择的路线
                                        routeIndex = 0;
                                        resetRouteMarkers(routeAttractions);//显示路线
                                    }

                                }
                            }
                            LoadingDialog.dismissLoading(getContext());
                        } else {
                            LoadingDialog.dismissLoading(getContext());
                        }

                    } else if (requestId == 86) {//编辑最近的游记

                        ResultListJson<TravelItem> resp = (ResultListJson<TravelItem>) o;
                        if (resp.getCode() == 200) {
                            List<TravelItem> travels = resp.getData();
                            LoadingDialog.dismissLoading(getContext());
                            if (travels != null && travels.size() > 0) {
                                // The editor receives a parameter that holds only the first note's
                                // id, plus the whole list, with IS_CREATE false. It returns with
                                // code 217, which onActivityResult does not handle.
                                UserTravelParam item = new UserTravelParam();
                                UserTravel travel = new UserTravel();
                                travel.setUserTravelId(travels.get(0).getUserTravelId());
                                item.setUserTravel(travel);
                                Intent intent = new Intent(getContext(), EditorTravelsTwoActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("UserTravelParam", item);
                                bundle.putSerializable("TRAVEL_ITEMS", (ArrayList) travels);
                                intent.putExtras(bundle);
                                intent.putExtra("IS_CREATE", false);
                                startActivityForResult(intent, 217);//跳转
                            } else {
                                ToastUtils.showMessage(getContext(), "没有可以编辑的游记");
                            }

                        } else {
                            LoadingDialog.dismissLoading(getContext());
                            ToastUtils.showMessage(getContext(), resp.getMessage());
                        }
                    } else if (requestId == 115) {
                        ResultJson<AttractionsResponse> resp = (ResultJson<AttractionsResponse>) o;
                        if (resp.getCode() == 200) {

                            AttractionsResponse response = resp.getData();
                            // The attraction fetched after photo recognition is queued as a single
                            // item by broadcast, with the same flags used by every single-item
                            // playback in this class.
                            PlayListItem playListItem = PlayListUtils.createPlayListItem(getContext(), 4, response);
                            if (playListItem != null) {
                                //播放景点音频文件
                                playListItem.setAuto(false);
                                playListItem.setPlay(true);
                                playListItem.setPage(0);
                                playListItem.setShowPop(true);
                                BroadcastManager.getInstance(getContext()).sendString("SELF_GUIDE_UPDATE_HOME_MUSIC_SINGLE", JsonUtils.toJson(playListItem));
                            }
                            LoadingDialog.dismissLoading(getContext());
                        } else {
                            LoadingDialog.dismissLoading(getContext());
                            ToastUtils.showMessage(getContext(), resp.getMessage());
                        }
                    }
                } catch (Exception e) {
                    LoadingDialog.dismissLoading(getContext());
                    e.printStackTrace();
                    ToastUtils.showError(getContext(), e);
                }
            }

            @Override
            public void onFailure(int requestId, int errorCode, Object o) {
                // The loading dialog is closed on every failure.
                LoadingDialog.dismissLoading(getContext());
                // When offline, the connect-failure message is shown. Otherwise -200, -300 and
                // -999 each have their own message, and any other code shows nothing.
                if (!CommonUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showMessage(getContext(), getString(R.string.connect_fail));
                } else if (errorCode != 200) {
                    if (errorCode == -200) {
                        ToastUtils.showMessage(getContext(), getString(R.string.connect_fail));
                    } else if (errorCode == -300) {
                        ToastUtils.showMessage(getContext(), getString(R.string.connect_overtime));
                    } else if (errorCode == -999) {
                        ToastUtils.showMessage(getContext(), "请求失败");
                    }
                }
            }
        });
    }

    /**
     * Writes a play-history row for each package attraction that has none yet. It runs on the
     * thread started in onSuccess.
     */
    public void savePlayHistory(GuidePackgeResponse resp) {
        try {
            List<AttractionsResponse> gAttractions = resp.getAttractions();
            Long scenicId = resp.getScenicId();
            Long guidePackageId = resp.getGuidePackageId();
            if (gAttractions != null && gAttractions.size() > 0) {
                for (int k = 0; k < gAttractions.size(); k++) {
                    // The Sugar row id is the attraction id, so this lookup finds any row saved
                    // before. Only attractions never stored get a new row, with visited set to 0,
                    // and existing rows keep their visited value.
                    PlayHistory pHistory = SugarRecord.findById(PlayHistory.class, gAttractions.get(k).getAttractionsId());
                    if (pHistory == null) {
                        AttractionsResponse nowAttr = gAttractions.get(k);
                        Long attId = nowAttr.getAttractionsId();
                        String attName = nowAttr.getName();
                        PlayHistory pHis = new PlayHistory();
                        pHis.setAttractionsId(attId);
                        pHis.setScenicId(scenicId);
                        pHis.setGuidePackageId(guidePackageId);
                        pHis.setName(attName);
                        pHis.setVisited(0);
                        pHis.setId(attId);
                        pHis.save();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param lists
     * @param type      0是好友，1是自由景点，2是景区，3是景点
     * @param isAdd
     * @param showOrder 是否显示顺序
     */
    public void showMarkers(List lists, int type, boolean isAdd, boolean showOrder) {
        // With isAdd the list becomes the stored list for its type. Calls with isAdd false only
        // draw and leave the stored lists unchanged.
        if (type == 0 && isAdd) {
            friends = lists;
        } else if (type == 1 && isAdd) {
            freeAttractions = lists;
        } else if (type == 2 && isAdd) {
            scenics = lists;
        } else if (type == 3 && isAdd) {
            allAttractions = lists;
        }

        // Friends and free attractions are stored even when their switch is off, but they are not
        // drawn.
        if (type == 0 && !scenicFriendSwitch.isChecked()) {
            return;
        }
        if (type == 1 && !freeScenicSwitch.isChecked()) {
            return;
        }
        // Stops here for a null or empty list, after the list has been stored.
        if (lists == null || lists.size() == 0) {
            return;
        }
        // Each element's class, not the type argument, decides which layout is built. An element
        // of any other class ends the method and leaves the rest of the list undrawn.
        for (int i = 0; i < lists.size(); i++) {
            Object object = lists.get(i);
            if (object instanceof ScenicResponce) {

                ScenicResponce scenic = (ScenicResponce) object;
                View inflate = getActivity().getLayoutInflater().inflate(R.layout.marker_scenic, null);
                ImageView imgView = (ImageView) inflate.findViewById(R.id.img_marker_location);
                CircleImageView circleImageView = (CircleImageView) inflate.findViewById(R.id.c_marker_img);
                TextView textView = (TextView) inflate.findViewById(R.id.tv_marker_name);

                String name = TextUtils.isEmpty(scenic.getName()) ? "" : scenic.getName();
                String photo = scenic.getImgUrl();
                // A missing coordinate falls back to 0.
                double latitude = scenic.getLat() == null ? 0 : scenic.getLat();
                double longtitude = scenic.getLng() == null ? 0 : scenic.getLng();

                textView.setText(name);
                loadMarkerImage(inflate, photo, circleImageView, object, latitude, longtitude, type);
            } else if (object instanceof UserResponse) {
                View inflate = getActivity().getLayoutInflater().inflate(R.layout.marker_friend, null);
                CircleImageView imgView = (CircleImageView) inflate.findViewById(R.id.c_friend_img);
                TextView textView = (TextView) inflate.findViewById(R.id.tv_friend_name);
                UserResponse friend = (UserResponse) object;
                String name = TextUtils.isEmpty(friend.getUsername()) ? "好友位置" : friend.getUsername();
                String photo = friend.getPhoto();
                // Friends with no position are skipped so the rest of the loop still runs.
                if (friend.getLat() == null || friend.getLng() == null) {
                    continue;
                }
                double latitude = Double.parseDouble(friend.getLat() + "");
                double longtitude = Double.parseDouble(friend.getLng() + "");
                textView.setText(name);
                loadMarkerImage(inflate, photo, imgView, object, latitude, longtitude, type);

            } else if (object instanceof MyselfAttractionResponse) {
                MyselfAttractionResponse myselfAttractionResponse = (MyselfAttractionResponse) object;
                View inflate = getActivity().getLayoutInflater().inflate(R.layout.marker_view_point, null);
                ImageView imgView = (ImageView) inflate.findViewById(R.id.img_marker_location);
                TextView tvName = (TextView) inflate.findViewById(R.id.tv_marker_name);
                int mCustomColor = Color.parseColor("#D38507");
                // The filter tints the name label's background for free attractions, which share
                // the attraction marker layout.
                tvName.getBackground().setColorFilter(mCustomColor, PorterDuff.Mode.SRC_IN);
                String name = TextUtils.isEmpty(myselfAttractionResponse.getName()) ? "自由景点" : myselfAttractionResponse.getName();
                String photo = myselfAttractionResponse.getImgUrlPosition();
                double latitude = myselfAttractionResponse.getLat() == null ? 0 : Double.parseDouble(myselfAttractionResponse.getLat() + "");
                double longtitude = myselfAttractionResponse.getLng() == null ? 0 : Double.parseDouble(myselfAttractionResponse.getLng() + "");
                tvName.setText(name);
                loadMarkerImage(inflate, photo, imgView, object, latitude, longtitude, type);
            } else if (object instanceof AttractionsResponse) {
                final AttractionsResponse attractionsResponse = (AttractionsResponse) object;
                View inflate = getActivity().getLayoutInflater().inflate(R.layout.marker_view_point, null);
                ImageView imgView = (ImageView) inflate.findViewById(R.id.img_marker_location);
                TextView tvName = (TextView) inflate.findViewById(R.id.tv_marker_name);
                TextView fNum = (TextView) inflate.findViewById(R.id.tv_floor);
                TextView fSort = (TextView) inflate.findViewById(R.id.tv_sort);

                // The badge shows how many legends (floor plans) the attraction has, and stays
                // empty when it has none.
                String floor = attractionsResponse.getLegends() != null && attractionsResponse.getLegends().size() != 0 ? attractionsResponse.getLegends().size() + "" : "";
                fNum.setText(floor);

                String name = TextUtils.isEmpty(attractionsResponse.getName()) ? "" : attractionsResponse.getName();
                //显示顺序
                if (showOrder) {
                    // The number is the position in the list passed in, so the caller's order
                    // decides the numbering. resetRouteMarkers passes the route in route order.
                    fSort.setText((i + 1) + "");
                    fSort.setVisibility(View.VISIBLE);
                } else {
                    fSort.setVisibility(View.GONE);
                }
                tvName.setText(name);
                //获取景点的经纬度
                double latitude = attractionsResponse.getAttractionsLat() == null ? 0 : Double.parseDouble(attractionsResponse.getAttractionsLat() + "");
                double longtitude = attractionsResponse.getAttractionsLng() == null ? 0 : Double.parseDouble(attractionsResponse.getAttractionsLng() + "");

                // Start and end flags are drawn only for numbered markers while the route switch
                // is on. With a single route attraction only the start flag appears, because index
                // 0 never reaches the else-if.
                if (routeSwitch.isChecked() && showOrder) {
                    //初始化第一个点，显示开始标记
                    if (i == 0) {
                        startMarker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.mipmap.pic_start)).position(new LatLng(latitude, longtitude)).draggable(false));
                    } else if (i == lists.size() - 1) {//显示结束位置
                        endMarker = map.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.mipmap.pic_end)).position(new LatLng(latitude, longtitude)).draggable(false));
                    }
                } else {
                    // Otherwise the first element removes any flags left over from an earlier
                    // route drawing.
                    if (startMarker != null && i == 0) {
                        startMarker.remove();
                    }
                    if (endMarker != null && i == 0) {
                        endMarker.remove();

                    }
                }
                String photo = attractionsResponse.getAttractionPropertyImg();
                // An attraction with no property id, with property id 3, or with no image gets the
                // built-in landmark icon, and its marker is added at once. The others wait for
                // Glide, so their markers appear later and possibly out of order.
                if (attractionsResponse.getAttractionPropertyId() == null || attractionsResponse.getAttractionPropertyId() == 3 || TextUtils.isEmpty(photo)) {
                    imgView.setImageResource(R.mipmap.icon_landmark_green);
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(inflate);
                    MarkerOptions markerOption = new MarkerOptions();
                    markerOption.position(new LatLng(latitude, longtitude));
                    markerOption.draggable(false);//设置Marker不可拖动
                    markerOption.icon(descriptor);
                    Marker marker = map.addMarker(markerOption);
                    marker.setObject(attractionsResponse);
                    markers.add(marker);
                } else {
                    loadMarkerImage(inflate, photo, imgView, attractionsResponse, latitude, longtitude, type);
                }

            } else {
                return;
            }


        }
    }


    private void loadMarkerImage(final View inflate, final String photo, final ImageView imgView, final Object object, final double latitude, final double longtitude, final int type) {
        // The marker is only created inside a callback, once the view shows either the loaded
        // photo or the fallback, because fromView takes a snapshot of the view as it is at that
        // moment. Both paths attach object so marker taps and clearMarkers can recognize the
        // marker.
        Glide.with(HomeFragment.this).load(photo).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (type == 3) {
                    imgView.setImageResource(R.mipmap.icon_landmark_green);
                } else {
                    imgView.setImageResource(R.color.transparent);
                }

                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(latitude, longtitude));
                markerOption.draggable(false);//设置Marker不可拖动
                markerOption.icon(BitmapDescriptorFactory.fromView(inflate));
                Marker marker = map.addMarker(markerOption);
                marker.setObject(object);
                markers.add(marker);
                // Returning false lets Glide go on with its normal handling of the target;
                // returning true would stop it.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                imgView.setImageDrawable(resource);
                MarkerOptions markerOption = new MarkerOptions();
                markerOption.position(new LatLng(latitude, longtitude));
                markerOption.draggable(false);//设置Marker不可拖动
                markerOption.icon(BitmapDescriptorFactory.fromView(inflate));
                Marker marker = map.addMarker(markerOption);
                marker.setObject(object);
                markers.add(marker);


                return false;
            }
        }).into(imgView);
    }

    public void setMyLocationMarker() {
        // The avatar layout is turned into the location icon, so the style is only applied once
        // the photo has loaded or failed. All three paths build the same style.
        map.setMyLocationType(2);
        User user = ZHYApplication.getCurrentUser();
        final View inflate = getActivity().getLayoutInflater().inflate(R.layout.marker_my, null);
        final CircleImageView imgView = (CircleImageView) inflate.findViewById(R.id.c_my_img);
        if (user != null && !TextUtils.isEmpty(user.getPhoto())) {
            Glide.with(HomeFragment.this).load(user.getPhoto()).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    imgView.setImageResource(R.mipmap.iconmenubar_mine_nomal);
                    MyLocationStyle myLocationStyle = new MyLocationStyle();
                    myLocationStyle.myLocationType(6);
                    myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(inflate));
                    // Bottom-center anchor, so the pin's tip marks the position rather than the
                    // middle of the image.
                    myLocationStyle.anchor(0.5f, 1f);
                    map.setMyLocationStyle(myLocationStyle);

                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    imgView.setImageDrawable(resource);
                    MyLocationStyle myLocationStyle = new MyLocationStyle();
                    myLocationStyle.myLocationType(6);
                    myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(inflate));
                    myLocationStyle.anchor(0.5f, 1f);
                    map.setMyLocationStyle(myLocationStyle);
                    return false;
                }
            }).into(imgView);
        } else {
            imgView.setImageResource(R.mipmap.iconmenubar_mine_nomal);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(6);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(inflate));
            myLocationStyle.anchor(0.5f, 1f);
            map.setMyLocationStyle(myLocationStyle);
        }
    }


    /**
     * isShow true removes markers of the given type from both the map and the list, and type 3
     * also removes the route flags. isShow false leaves the current markers alone and redraws
     * items one second later. The name is reversed from what callers mean: onCheckedChanged passes
     * !isChecked, so turning a switch on redraws.
     */
    public void clearMarkers(final List items, final int type, boolean isShow) {
        try {
            if (type == 3 && isShow) {
                if (startMarker != null) {
                    startMarker.remove();
                }
                if (endMarker != null) {
                    endMarker.remove();
                }
            }
            Log.d("CLUSTER_OVERLAY", "addOrClearMarkers_start" + CommonUtils.formatDate(new Date(), "yyyy=MM-dd HH:mm:ss"));
            // Matching uses the class of each marker's attached object: UserResponse for type 0,
            // MyselfAttractionResponse for 1, ScenicResponce for 2 and AttractionsResponse for 3.
            if (isShow) {
                if (markers != null && markers.size() > 0) {
                    Iterator<Marker> iterator = markers.iterator();
                    while (iterator.hasNext()) {
                        Marker marker = iterator.next();
                        Object object = marker.getObject();
                        if (type == 0 && object != null && (object instanceof UserResponse)) {
                            marker.remove();
                            // Removing through the iterator keeps the list and the map in step
                            // while walking the list.
                            iterator.remove();
                        } else if (type == 1 && object != null && (object instanceof MyselfAttractionResponse)) {
                            marker.remove();
                            iterator.remove();
                        } else if (type == 2 && object != null && (object instanceof ScenicResponce)) {
                            marker.remove();
                            iterator.remove();
                        } else if (type == 3 && object != null && (object instanceof AttractionsResponse)) {
                            marker.remove();
                            iterator.remove();
                        }
                    }
                } else {
                    // An empty list is swapped for a fresh one; nothing is removed in that case.
                    markers = new ArrayList<>();
                }
                Log.d("CLUSTER_OVERLAY", "addOrClearMarkers_end" + CommonUtils.formatDate(new Date(), "yyyy=MM-dd HH:mm:ss"));

            } else {
                // The redraw runs on handler one second later, and onDestroy drops it if it is
                // still pending.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMarkers(items, type, false, false);//恢复显示的景点
                    }
                }, 1000);
            }
            // The loading dialog is closed here because callers such as onCheckedChanged may have
            // opened one, and it is closed in the catch too.
            LoadingDialog.dismissLoading(getContext());
        } catch (Exception e) {
            try {
                LoadingDialog.dismissLoading(getContext());
                e.printStackTrace();
            } catch (Exception e1) {
                LoadingDialog.dismissLoading(getContext());
                e1.printStackTrace();
            }
        }
    }

    //移除所有的
    private void removeAllMarkers() {
        try {
            // Used before drawing fresh home data. The route flags and the route line are not in
            // markers, so they stay on the map.
            if (markers != null && markers.size() > 0) {
                for (int i = 0; i < markers.size(); i++) {
                    markers.get(i).remove();
                }
                markers.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置UI选项
     */
    private UiSettings uiSettings;

    private void setupUiSettings() {
        uiSettings = map.getUiSettings();
        if (uiSettings != null) {
            //隐藏指南针
            uiSettings.setCompassEnabled(false);
            //隐藏定位按钮
            uiSettings.setMyLocationButtonEnabled(false);
            //隐藏缩放按钮
            uiSettings.setZoomControlsEnabled(false);
            //显示比例尺
            uiSettings.setScaleControlsEnabled(true);
            //关闭旋转手势
            uiSettings.setRotateGesturesEnabled(false);
            //关闭倾斜手势
            uiSettings.setTiltGesturesEnabled(false);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement StringCallback, which receives player commands, or attaching
        // fails with a RuntimeException.
        if (context instanceof StringCallback) {
            fragmentListener = (StringCallback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }

        // SelectionListener is optional and is told about each mode change.
        if (context instanceof SelectionListener) {
            homeModeListener = (SelectionListener) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending redraws and city reloads are cancelled before the map is destroyed, so none of
        // them runs against a destroyed map.
        handler.removeCallbacksAndMessages(null);
        mapView.onDestroy();
        // Unregisters the three broadcast actions registered in onCreateView.
        BroadcastManager.getInstance(getContext()).unregister("UPDATE_HOME_LIST_DATA");
        BroadcastManager.getInstance(getContext()).unregister("SELF_GUIDE_UPDATE_USER_INFO_IMG");
        BroadcastManager.getInstance(getContext()).unregister("SELF_GUIDE_UPDATE_POP_WINDOW_HOME");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view's lifecycle calls must follow the fragment's own, here and in onPause and
        // onSaveInstanceState.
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

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the detached activity.
        fragmentListener = null;
        homeModeListener = null;
    }

    private void showMoreMenu() {
        setIconResource(mapMoreButton, R.mipmap.icon_more_select);
        // The popup switches are copied from the main switches before showing. The equality checks
        // in onCheckedChanged stop this copy from bouncing back.
        popFriendSwitch.setChecked(scenicFriendSwitch.isChecked());
        popFreeScenicSwitch.setChecked(freeScenicSwitch.isChecked());
        if (mapMorePopup != null) {
            // A negative measured width with Gravity.START places the popup to the left of the
            // button, and -height lifts it up to the button's top edge. The width comes from the
            // measure done in initMoreMenuPopup; without it the offset would be 0 and the popup
            // would cover the button.
            int offsetX = -mapMorePopup.getContentView().getMeasuredWidth();
            PopupWindowCompat.showAsDropDown(mapMorePopup, mapMoreButton, offsetX, -mapMoreButton.getHeight(), Gravity.START);
        }
    }

    public void showPlayPopup(Boolean showInfo) {
        try {
            // Closed first so it can be shown again with new content and a new size.
            if (playPopup != null && playPopup.isShowing()) {
                playPopup.dismiss();
            }
            if (getActivity() instanceof MainActivity) {
                MainActivity activity = (MainActivity) getActivity();
                List<MediaSessionCompat.QueueItem> queue = activity.mediaController.getQueue();
                // An empty or missing queue means there is nothing to play. Hosts that are not a
                // MainActivity skip this check.
                if (queue == null || queue != null && queue.size() == 0) {
                    ToastUtils.showMessage(getContext(), "暂无可播放的音频");
                    return;
                }
            }

            // null keeps the panel that was visible last.
            if (showInfo != null) {
                if (showInfo) {
                    playContainer.setVisibility(View.VISIBLE);
                    playListContainer.setVisibility(View.GONE);
                } else {
                    playContainer.setVisibility(View.GONE);
                    playListContainer.setVisibility(View.VISIBLE);
                }
            }
            // Measured again every time, because switching panels changes the width that sets the
            // x offset.
            playPopup.getContentView().measure(ViewUtils.makeMeasureSpec(playPopup.getWidth()), ViewUtils.makeMeasureSpec(playPopup.getHeight()));//注意要先测量的高度
            if (playPopup != null) {
                int offsetX = -playPopup.getContentView().getMeasuredWidth();
                PopupWindowCompat.showAsDropDown(playPopup, playButton, offsetX, -playButton.getHeight(), Gravity.START);
            }
            setIconResource(playButton, R.mipmap.icon_player_select);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTravelsMenu() {
        setIconResource(travelsButton, R.mipmap.icon_travelnotes_select);
        if (travelsPopup != null) {
            int offsetX = -travelsPopup.getContentView().getMeasuredWidth();
            PopupWindowCompat.showAsDropDown(travelsPopup, travelsButton, offsetX, -travelsButton.getHeight(), Gravity.START);
        }
    }

    private void initTravelsPopup() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.pop_travels, null);
        // Both sizes are WRAP_CONTENT, so the popup's size comes from the measure below.
        travelsPopup = new PopupWindow(inflate, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        LinearLayout ll_pop_look_travels = (LinearLayout) inflate.findViewById(R.id.ll_pop_look_travels);
        LinearLayout ll_pop_edit_travels = (LinearLayout) inflate.findViewById(R.id.ll_pop_edit_travels);
        LinearLayout ll_pop_add_travels = (LinearLayout) inflate.findViewById(R.id.ll_pop_add_travels);

        //添加监听
        ll_pop_look_travels.setOnClickListener(this);
        ll_pop_edit_travels.setOnClickListener(this);
        ll_pop_add_travels.setOnClickListener(this);
        inflate.measure(ViewUtils.makeMeasureSpec(travelsPopup.getWidth()), ViewUtils.makeMeasureSpec(travelsPopup.getHeight()));//注意要先测量的高度
        // Together with focus and a background drawable, outside touches close the popup. Older
        // platforms need the background set for outside-touch dismissal to work.
        travelsPopup.setOutsideTouchable(true);
        travelsPopup.setAnimationStyle(R.style.dialogWindowAnim);
        travelsPopup.setFocusable(true);
        travelsPopup.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.transparent));
    }

    private void initPlayPopup() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.pop_play, null);
        playPopup = new PopupWindow(inflate, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        inflate.measure(ViewUtils.makeMeasureSpec(playPopup.getWidth()), ViewUtils.makeMeasureSpec(playPopup.getHeight()));//注意要先测量的高度
        playPopup.setOutsideTouchable(true);
        playPopup.setAnimationStyle(R.style.dialogWindowAnim);
        playPopup.setFocusable(true);
        playPopup.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.transparent));

        songPlayImage = (ImageView) inflate.findViewById(R.id.img_song_play);
        playContainer = (LinearLayout) inflate.findViewById(R.id.play_container);
        songTitleText = (TextView) inflate.findViewById(R.id.text_song_title);
        playPositionText = (TextView) inflate.findViewById(R.id.text_play_position);
        playDetailsText = (TextView) inflate.findViewById(R.id.text_play_details);
        playedTimeText = (TextView) inflate.findViewById(R.id.text_played_time);
        progressBar = (SeekBar) inflate.findViewById(R.id.play_progress);
        totalTimeText = (TextView) inflate.findViewById(R.id.text_total_time);
        preButton = (ImageView) inflate.findViewById(R.id.img_pre);
        nextButton = (ImageView) inflate.findViewById(R.id.img_next);
        playListButton = (ImageView) inflate.findViewById(R.id.img_play_list);
        //列表容器
        playListContainer = (LinearLayout) inflate.findViewById(R.id.play_list_container);
        playListReturnButton = (ImageView) inflate.findViewById(R.id.img_play_list_return);
        playListView = (RecyclerView) inflate.findViewById(R.id.play_list_recycler_view);
        playListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        MainActivity activity = (MainActivity) getActivity();
        // Requires a MainActivity host. The playlist shows the activity's own adapter, which
        // handlePlayControl also reads.
        playListView.setAdapter(activity.playListAdapter);

        playListButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        playPositionText.setOnClickListener(this);
        playDetailsText.setOnClickListener(this);
        songPlayImage.setOnClickListener(this);
        // Drags on the seek bar are reported to onProgressChanged, onStartTrackingTouch and
        // onStopTrackingTouch.
        progressBar.setOnSeekBarChangeListener(this);
        playListReturnButton.setOnClickListener(this);
    }


    private void initMoreMenuPopup() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.pop_map_more, null);
        popFriendSwitch = (SwitchButton) inflate.findViewById(R.id.switch_item_fried_show);
        popFreeScenicSwitch = (SwitchButton) inflate.findViewById(R.id.switch_pop_free_scenic_show);
        friendContainer = (LinearLayout) inflate.findViewById(R.id.ll_item_fried_show);
        popFreeScenicContainer = (LinearLayout) inflate.findViewById(R.id.ll_pop_free_scenic_show);
        autoSwitch = (SwitchButton) inflate.findViewById(R.id.switch_item_auto_show);
        routeSwitch = (SwitchButton) inflate.findViewById(R.id.switch_item_route);

        // Changes to the popup switches are forwarded to the main switches in onCheckedChanged.
        popFriendSwitch.setOnCheckedChangeListener(this);
        popFreeScenicSwitch.setOnCheckedChangeListener(this);
        // Toggling the route switch either redraws the route or is refused in onCheckedChanged.
        routeSwitch.setOnCheckedChangeListener(this);
        mapMorePopup = new PopupWindow(inflate, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        inflate.measure(ViewUtils.makeMeasureSpec(mapMorePopup.getWidth()), ViewUtils.makeMeasureSpec(mapMorePopup.getHeight()));//注意要先测量的高度
        mapMorePopup.setOutsideTouchable(true);
        mapMorePopup.setAnimationStyle(R.style.dialogWindowAnim);
        mapMorePopup.setFocusable(true);
        mapMorePopup.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.color.transparent));

        LinearLayout ll_play_history = (LinearLayout) inflate.findViewById(R.id.ll_play_history);//播放历史
        LinearLayout ll_select_lines = (LinearLayout) inflate.findViewById(R.id.ll_select_lines);//选择路线
        ll_play_history.setOnClickListener(this);
        ll_select_lines.setOnClickListener(this);
    }

    /**
     * 开关改变相关操作
     *
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The main switches do the marker work and the popup switches only forward to them. Each
        // side sets the other only when their states differ, so the callback caused by that set
        // finds them equal and stops.
        if (buttonView.getId() == R.id.switch_scenic_friend_show) {

            if (GuideHelper.isLoggedIn()) {
                // Turning on (isShow false) redraws the stored friends after a delay, and turning
                // off removes the friend markers.
                clearMarkers(friends, 0, !isChecked);//显示或移除好友
                if (popFriendSwitch.isChecked() != isChecked) {
                    popFriendSwitch.setChecked(isChecked);
                }
            } else {
                // Logged-out users cannot show friends, so the switch is set back off and a login
                // prompt is shown.
                scenicFriendSwitch.setChecked(false);
                GuideHelper.showLoginDialog(getContext(), "未登录不能用户开启好友位置，是否前往登录?");
            }

        } else if (buttonView.getId() == R.id.switch_free_scenic_show) {
            // Same on and off handling as friends, but without a login check.
            clearMarkers(freeAttractions, 1, !isChecked);//显示或移除自由景点
            if (popFreeScenicSwitch.isChecked() != isChecked) {
                popFreeScenicSwitch.setChecked(isChecked);
            }
        } else if (buttonView.getId() == R.id.switch_item_fried_show) {
            if (GuideHelper.isLoggedIn()) {
                // Forwarded to the main switch, whose callback does the marker work and mirrors
                // the state back.
                if (scenicFriendSwitch.isChecked() != isChecked) {
                    scenicFriendSwitch.setChecked(isChecked);
                }
            } else {
                popFriendSwitch.setChecked(false);
                GuideHelper.showLoginDialog(getContext(), "未登录不能用户开启好友位置，是否前往登录?");
            }

        } else if (buttonView.getId() == R.id.switch_pop_free_scenic_show) {
            if (freeScenicSwitch.isChecked() != isChecked) {
                freeScenicSwitch.setChecked(isChecked);
            }
        } else if (buttonView.getId() == R.id.switch_item_route) {
            // The route switch needs loaded routes and a selected route; otherwise it is forced
            // off with a message. That forced setChecked(false) calls back in with the switch
            // already unchecked, so it neither shows a message nor redraws.
            if (routes == null) {
                if (routeSwitch.isChecked()) {
                    routeSwitch.setChecked(false);
                    ToastUtils.showMessage(getContext(), "当前景区没有可规划的线路！");
                }
            } else if (routeAttractions == null) {
                if (routeSwitch.isChecked()) {
                    routeSwitch.setChecked(false);
                    ToastUtils.showMessage(getContext(), "当前未选择任何线路，请先选择线路！");
                }
            } else {

                // Redraws all package attractions so that route numbers, flags and line visibility
                // follow the new switch state.
                resetRouteMarkers(routeAttractions);
            }
        }
    }


    private void watchCityText() {
        // Each edit posts its own reload one second later, and onDestroy drops any that are still
        // pending.
        cityText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //延迟重新加载城市数据
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reloadCity();
                    }
                }, 1000);
            }
        });
    }

    /**
     * True after animateMapTo and until the next map touch or location-button tap. While it is
     * true, reverse-geocode results leave the city label alone.
     */
    private boolean programmaticMove = false;

    @Override
    public void onTouch(MotionEvent motionEvent) {
        // Any touch on the map makes the next camera stop count as a user move.
        programmaticMove = false;
    }

    /**
     * 按选中的路线重置景点标记
     *
     * @param routeAttractions
     */
    public void resetRouteMarkers(List<Attractions> routeAttractions) {
        // Old flags are removed here; showMarkers adds new ones for the numbered route list when
        // the switch is on.
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }

        // A null route is treated as empty, so every attraction is drawn unnumbered and no line is
        // drawn.
        if (routeAttractions == null) {
            routeAttractions = new ArrayList<>();
        }
        List<AttractionsResponse> attractionsResponses = new ArrayList<AttractionsResponse>();
        List<AttractionsResponse> attractionsList = new ArrayList<AttractionsResponse>();
        Map<Long, AttractionsResponse> checkedMap = new HashMap<>();
        Map<Long, AttractionsResponse> uncheckedMap = new HashMap<>();
        // All attraction markers are removed first, and both groups are drawn again below.
        Iterator<Marker> iterator = markers.iterator();
        while (iterator.hasNext()) {
            Marker marker = iterator.next();
            Object object = marker.getObject();
            if (object != null && (object instanceof AttractionsResponse)) {
                iterator.remove();
                marker.remove();
            }
        }

        // Splits the package attractions by whether they are on the route. Keys are attraction
        // ids, so duplicate ids collapse to one entry.
        for (AttractionsResponse attractionsResponse : allAttractions) {//循环所有景点
            if (containsAttraction(attractionsResponse.getAttractionsId(), routeAttractions)) {
                checkedMap.put(attractionsResponse.getAttractionsId(), attractionsResponse);
            } else {
                uncheckedMap.put(attractionsResponse.getAttractionsId(), attractionsResponse);
            }
        }
        Iterator<Map.Entry<Long, AttractionsResponse>> uncheckIterator = uncheckedMap.entrySet().iterator();
        // Walking the route in the outer loop gives route order. With package ids 1, 2, 3 and 4
        // and route [3, 1], the route list becomes [3, 1], numbered 1 and 2, while 2 and 4 are
        // drawn without numbers in the map's order.
        for (Attractions attractions : routeAttractions) {//循环路线的景点
            for (Map.Entry<Long, AttractionsResponse> entry : checkedMap.entrySet()) {
                AttractionsResponse value = entry.getValue();
                if (value.getAttractionsId() == attractions.getAttractionsId() || value.getAttractionsId().equals(attractions.getAttractionsId())) {
                    attractionsList.add(value);
                }
            }
        }

        while (uncheckIterator.hasNext()) {
            attractionsResponses.add(uncheckIterator.next().getValue());
        }
        Log.d("CLUSTER_OVERLAY", "resetMarker====start" + CommonUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // Off-route attractions are drawn first, without numbers. isAdd false keeps allAttractions
        // unchanged.
        showMarkers(attractionsResponses, 3, false, false);
        // Numbers and flags appear only while the route switch is on.
        showMarkers(attractionsList, 3, false, routeSwitch.isChecked());
        Log.d("CLUSTER_OVERLAY", "数据" + attractionsResponses.size() + "==" + attractionsList.size());
        Log.d("CLUSTER_OVERLAY", "resetMarker====end" + CommonUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // The line joins the route attractions in the same order as their numbers.
        drawRoute(attractionsList);
    }

    //判断集合中是否包含这个实例
    private boolean containsAttraction(Long id, List<Attractions> bags) {
        // A null id is never treated as being on a route.
        if (id != null) {
            for (Attractions b : bags) {
                if (id == b.getAttractionsId() || id.equals(b.getAttractionsId()))
                    return true;
            }
            return false;
        }
        return false;
    }

    private void drawRoute(List<AttractionsResponse> routeAttractions) {
        // Only one route line exists at a time; the old one is removed before a new one is drawn.
        if (routeLine != null) {
            routeLine.remove();
            routeLine = null;
        }
        if (routeAttractions != null && routeAttractions.size() > 0) {
            List<LatLng> latLngs = new ArrayList<>();
            for (int i = 0; i < routeAttractions.size(); i++) {
                Attractions attractions = routeAttractions.get(i);
                // Points are joined in list order.
                LatLng latLng = new LatLng(Double.parseDouble(attractions.getAttractionsLat() + ""), Double.parseDouble(attractions.getAttractionsLng() + ""));
                latLngs.add(latLng);
            }

            // The line is created even when the route switch is off, but hidden, so switchMode(1)
            // and the switch can show it later. Geodesic draws each segment along the earth's
            // curve.
            routeLine = map.addPolyline(new PolylineOptions().addAll(latLngs).width(20).visible(routeSwitch.isChecked()).geodesic(true).color(Color.parseColor("#36D49E")));
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied result cancels the action with a message for its request code. The action
        // only resumes when every permission is granted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {//已授权
            } else {
                if (requestCode == 101 || requestCode == 102) {
                    ToastUtils.showMessage(getContext(), "权限被禁止，无法使用照相功能！");
                } else if (requestCode == 103) {
                    ToastUtils.showMessage(getContext(), "没有权限访问");
                }
                return;
            }
        }

        // 101 and 102 repeat the matching photo button's action.
        if (requestCode == 101) {
            takePhoto(false);

        } else if (requestCode == 102) {
            takePhoto(true);
        } else if (requestCode == 103) {
            // Travel creation continues with the name still held in the dialog's EditText, which
            // is only cleared when the dialog is opened again.
            EditorTravelsOneActivity.start(getActivity(), false, 9, 12, travelNameEdit.getText().toString());
        }
    }

    //显示楼层
    public void showFloorMarkers(final int floor, int type) {
        // type 1 only shows the loading dialog and refreshes the markers. type 2 also switches the
        // floor image to the given floor. Any other type does nothing.
        if (type == 1) {
            LoadingDialog.showLoading(getContext());
        } else if (type == 2) {
            currentFloor = floor;
            showFloor(legends, floor);

        } else {
            return;
        }
        // Attraction markers are removed at once and redrawn after the delay below.
        if (markers != null && markers.size() > 0) {
            Iterator<Marker> iterator = markers.iterator();
            while (iterator.hasNext()) {
                Marker marker = iterator.next();
                Object object = marker.getObject();

                if (object != null && (object instanceof AttractionsResponse)) {
                    marker.remove();
                    iterator.remove();
                }
            }
        } else {
            markers = new ArrayList<>();
        }
        // The redraw runs on handler one second later, and the loading dialog is closed inside it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AttractionsResponse> myAttractions = new ArrayList<AttractionsResponse>();
                    for (int m = 0; allAttractions != null && m < allAttractions.size(); m++) {
                        AttractionsResponse response = allAttractions.get(m);
                        // The legend count stands for an attraction's number of floors. A missing
                        // legend list counts as 1 and an empty one as 0. For floor 2, an
                        // attraction with 3 legends is shown, while one with no legend list is
                        // hidden.
                        int floorSize = response.getLegends() != null ? response.getLegends().size() : 1;
                        if (floorSize >= floor) {
                            myAttractions.add(response);
                        }
                    }
                    if (myAttractions != null && myAttractions.size() > 0) {
                        showMarkers(myAttractions, 3, false, false);//恢复显示的景点
                    }
                    LoadingDialog.dismissLoading(getContext());
                } catch (Exception e) {
                    LoadingDialog.dismissLoading(getContext());
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    /**
     * 发起逆地理编码
     */
    public void reverseGeocode(LatLng latLng) {
        // The query covers a 200-meter radius around the point.
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // 第一个参数表示一个Latlng，第二个参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        // The result only reaches onRegeocodeSearched while this fragment is the listener, and
        // onCameraChangeFinish removes the listener after a zoom.
        geocodeSearch.getFromLocationAsyn(query);// 异步逆地理编码请求
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        try {
            // Only result code 1000 is handled, and only in home mode, so the package modes never
            // change the city label.
            if (rCode == 1000) {
                RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                String addressName = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                if (regeocodeResult != null && address != null && addressName != null
                        && ((MainActivity) getActivity()).getMode() == 0) {
                    String prov = address.getProvince();//省
                    String city = address.getCity();//市
                    String district = address.getDistrict();//区
                    Log.d("当前省市区：", prov + "--" + city + "--" + district);
                    String name = prov;
                    // The province is used as the name when the city is empty and the province
                    // itself contains 市. Otherwise the district is used if it contains 市, else the
                    // city. For example, province 上海市 with an empty city gives 上海 once 市 is
                    // removed.
                    if (!(TextUtils.isEmpty(city) && prov.contains("市"))) {
                        if (!TextUtils.isEmpty(district) && district.contains("市")) {
                            name = district;
                        } else {
                            name = city;
                        }
                    }
                    if (!TextUtils.isEmpty(name)) {
                        // Removing 市 makes the label match names such as the ones the city lookup
                        // by name expects.
                        name = name.replace("市", "");
                        // An unchanged name is skipped unless the activity forces a refresh, and
                        // the force flag is cleared either way.
                        if (!cityText.getText().toString().equals(name)||MainActivity.forceCityRefresh) {
                            // Setting the label triggers watchCityText, which reloads the city one
                            // second later.
                            if (!programmaticMove) {
                                showCity(null, name);
                                programmaticMove = false;
                            }
                            MainActivity.forceCityRefresh=false;
                        }

                    }
                }
            }
        } catch (Exception e) {
            ToastUtils.showError(getContext(), e);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            // What a tap does depends on the class of the marker's attached object.
            Object obj = marker.getObject();
            if (obj instanceof ScenicResponce) {
                LoadingDialog.showLoading(getContext());
                ScenicResponce scenic = (ScenicResponce) obj;
                scenicText.setText(scenic.getName());
                scenicText.setTag(scenic);

                // The label and tag are cleared while the package loads, and the response fills
                // them in and switches to mode 1.
                guideBagText.setText("获取中...");
                guideBagText.setTag(null);
                // A package remembered for this scenic area is reopened by id; otherwise the
                // server picks the best one.
                if (ZHYApplication.getInstance().hasLastVisitedGuide(scenic.getScenicId())) {
                    requestData(ZHYApplication.getInstance().getLastVisitedGuide(scenic.getScenicId()) + "", 24);
                } else {
                    requestData(scenic.getScenicId() + "", 18);
                }
            } else if (obj instanceof AttractionsResponse) {
                AttractionsResponse attractionResponse = (AttractionsResponse) obj;
                // Floor bounds are reset to 1 before showFloor is called with floor 0, which picks
                // the attraction's default floor.
                minFloor = 1;
                maxFloor = 1;
                lowestFloor = 1;
                highestFloor = 1;
                if (attractionResponse != null && attractionResponse.getLegends() != null && attractionResponse.getLegends().size() > 0) {
                    // Attractions with floor plans open the plan instead of playing. The plan's
                    // image load then switches to mode 2.
                    showFloor(attractionResponse.getLegends(), 0);
                } else {
                    // Attractions without floor plans are queued for playback as a single item,
                    // with the popup requested.
                    PlayListItem playListItem = PlayListUtils.createPlayListItem(getContext(), 4, attractionResponse);
                    if (playListItem != null) {
                        //播放景点音频文件
                        playListItem.setAuto(false);
                        playListItem.setPlay(true);
                        playListItem.setPage(0);
                        playListItem.setShowPop(true);
                        BroadcastManager.getInstance(getContext()).sendString("SELF_GUIDE_UPDATE_HOME_MUSIC_SINGLE", JsonUtils.toJson(playListItem));
                    }
                }
            } else if (obj instanceof MyselfAttractionResponse) {
                MyselfAttractionResponse response = (MyselfAttractionResponse) obj;
                PlayListItem playListItem = PlayListUtils.createPlayListItem(getContext(), 5, response);
                if (playListItem != null) {
                    //播放景点音频文件
                    playListItem.setAuto(false);
                    playListItem.setPlay(true);
                    playListItem.setPage(0);
                    playListItem.setShowPop(true);
                    BroadcastManager.getInstance(getContext()).sendString("SELF_GUIDE_UPDATE_HOME_MUSIC_SINGLE", JsonUtils.toJson(playListItem));
                }
            }
        } catch (Exception e) {
            LoadingDialog.dismissLoading(getContext());
        }

        // Returning true consumes the tap, so the map's default marker handling does not run.
        return true;
    }


    /**
     * Last zoom seen in onCameraChangeFinish; it is 0 until the first event.
     */
    float mapZoom;
    /**
     * Center recorded after each pan. It is not updated after a zoom.
     */
    public LatLng mapCenter;




    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Pans, forced refreshes and the first event record the center and reverse geocode it. Zoom
     * changes only record the new zoom and remove the listener, so a pending geocode result does
     * not rename the city. For example, zoom 12 to 12 with a new center is geocoded, while zoom 12
     * to 13 only stores 13.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        //缩放级别未变化时按地图移动处理
        if (MainActivity.forceCityRefresh || mapZoom == cameraPosition.zoom || firstCameraEvent) {
            mapZoom = cameraPosition.zoom;
            firstCameraEvent = false;
            mapCenter = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
            Log.d("地图移动", mapZoom + "经度---" + cameraPosition.target.latitude + "；纬度---" + cameraPosition.target.longitude);
            //添加监听
            geocodeSearch.setOnGeocodeSearchListener(HomeFragment.this);
            reverseGeocode(mapCenter);
        } else {//缩放
            // The listener is removed for zoom changes; the next pan sets it again before
            // geocoding.
            if (mapZoom != cameraPosition.zoom && !firstCameraEvent) {
                mapZoom = cameraPosition.zoom;
                Log.d("缩放地图", mapZoom + "");
                //移除逆编码监听
                geocodeSearch.setOnGeocodeSearchListener(null);
            }
        }
    }

    /**
     * Static, so it is shared by all instances. showFloor sets it and findAttractionAt uses it for
     * hit testing.
     */
    public static LegendResponse currentLegend;

    public void showCity(City city, String cityName) {
        // reloadCity checks this tag. A null city sets cityId to 0 and makes the next reload look
        // the city up by name.
        cityText.setTag(city);
        // The tag is set before the text, so the reload scheduled by the text change sees the new
        // tag.
        cityId = city == null ? 0L : city.getCityId();
        cityText.setText(cityName);

    }

    public void animateMapTo(CameraUpdate update) {
        // Marks the move as app-driven so its geocode result does not overwrite the city label.
        programmaticMove = true;
        map.animateCamera(update);
    }

    /**
     * Floor range of the attraction whose plan is open. lowestFloor and highestFloor copy the
     * minimum and maximum after each showFloor.
     */
    public int minFloor = 1;
    public int maxFloor = 1;
    public int lowestFloor = 1;
    public int highestFloor = 1;
    /**
     * Legends of the current attraction, reused by showFloorMarkers when the user picks a floor.
     */
    List<LegendResponse> legends = new ArrayList<>();

    /**
     * The floor argument 0 means "pick the default floor": the lowest legend floor, or 1 if that
     * is negative. maxFloor only ever widens here and minFloor is recomputed when floor is 0, so
     * callers reset them to 1 before a new attraction.
     */
    private void showFloor(List<LegendResponse> legends, int floor) {
        try {
            // The list is kept so showFloorMarkers can show another floor of the same attraction.
            this.legends = legends;
            currentLegend = null;
            if (this.legends != null && this.legends.size() > 0) {
                if (floor == 0) {
                    // minFloor starts high so that the first legend floor found replaces it.
                    minFloor = Integer.MAX_VALUE;
                }
                for (LegendResponse legendResponse : this.legends) {
                    if (legendResponse.getFloor() != null && legendResponse.getFloor() > maxFloor) {
                        maxFloor = legendResponse.getFloor();
                    }
                    if (legendResponse.getFloor() != null && legendResponse.getFloor() < minFloor) {
                        minFloor = legendResponse.getFloor();
                    }
                }
                // No legend had a floor, so 1 is used.
                if (minFloor == Integer.MAX_VALUE) {
                    minFloor = 1;
                }
                lowestFloor = minFloor;
                highestFloor = maxFloor;
                if (floor == 0) {
                    // Legend floors 2 and 3 give a minimum of 2, a maximum of 3 and floor 2.
                    // Floors -1 and 2 give a minimum of -1 and floor 1.
                    floor = minFloor < 0 ? 1 : minFloor;
                }
                floorText.setText("当前楼层: " + floor);
                for (LegendResponse legendResponse : this.legends) {
                    if (legendResponse.getFloor() != null && legendResponse.getFloor() == floor) {
                        currentLegend = legendResponse;
                        break;
                    }
                }
            }
            // currentLegend is static and is cleared before matching, so when no legend matches
            // the requested floor the no-data message is shown.
            if (currentLegend == null) {
                ToastUtils.showMessage(getContext(), "没有楼层数据");
                return;
            }
            String index = currentLegend.getPointLegendImg();
            // The point legend image is used only when it exists and the legend has attractions
            // that can be tapped; otherwise the plain legend image is used.
            if (TextUtils.isEmpty(index) || currentLegend.getAttractionsResponses() == null || currentLegend.getAttractionsResponses().size() == 0) {
                index = currentLegend.getLegendImg();
            }
            if (!TextUtils.isEmpty(index)) {

                // Saved for scaling taps in onTouch.
                legendWidth = currentLegend.getWidth();
                legendHeight = currentLegend.getHeight();

                Object obj = guideBagText.getTag();
                // The image only loads when a package is tagged, because loadImage also takes the
                // package id.
                if (obj != null && obj instanceof GuidePackgeResponse) {
                    GuidePackgeResponse bag = (GuidePackgeResponse) obj;
                    mapImage.loadImage(index, bag.getGuidePackageId(), new MyImageView.ImageLoadListener() {

                        @Override
                        public void onNetworkError() {
                            LoadingDialog.dismissLoading(getContext());
                        }

                        @Override
                        public void onServerError() {
                            LoadingDialog.dismissLoading(getContext());
                        }

                        @Override
                        public void onLoadSuccess(Bitmap bitmap) {
                            mapImage.setImageBitmap(bitmap);
                            // Mode 2 is entered only after the image has loaded, so a failed load
                            // leaves the map on screen.
                            switchMode(2);
                            LoadingDialog.dismissLoading(getContext());
                        }

                        @Override
                        public void onLoadStart() {
                            LoadingDialog.showLoading(getContext());
                        }
                    });
                }
            } else {
                ToastUtils.showMessage(getContext(), "没有楼层底图");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_UP is acted on. Returning true for every event keeps the gesture coming to
        // this listener, because returning false on ACTION_DOWN would stop the later events,
        // including the ACTION_UP.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                int intrinsicWidth = mapImage.getDrawable().getIntrinsicWidth();
                int intrinsicHeight = mapImage.getDrawable().getIntrinsicHeight();
                // Converts view coordinates to legend coordinates. With a legend width of 2000 and
                // a drawable width of 1000, a tap at x 300 becomes 600.
                AttractionsResponse attraction = findAttractionAt((int) (x * legendWidth / intrinsicWidth), (int) (y * legendHeight / intrinsicHeight));
                if (attraction != null) {
                    try {
                        PlayListItem playListItem = PlayListUtils.createPlayListItem(getContext(), 4, attraction);
                        if (playListItem != null) {
                            //播放景点音频文件
                            playListItem.setAuto(false);
                            playListItem.setPlay(true);
                            playListItem.setPage(0);
                            playListItem.setShowPop(true);
                            BroadcastManager.getInstance(getContext()).sendString("SELF_GUIDE_UPDATE_HOME_MUSIC_SINGLE", JsonUtils.toJson(playListItem));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                break;
        }

        // true for every event, so the image view's own touch handling does not run.
        return true;
    }

    /**
     * 是否当前位置的景点
     *
     * @param x
     * @param y
     * @return
     */
    private AttractionsResponse findAttractionAt(int x, int y) {
        try {
            // No floor plan is open, so nothing can be hit.
            if (currentLegend == null) {
                return null;
            }
            for (int i = 0; currentLegend.getAttractionsResponses() != null && currentLegend.getAttractionsResponses().size() > 0; i++) {
                AttractionsResponse item = currentLegend.getAttractionsResponses().get(i);
                // Hit box around each attraction's legend point: x from 10 before to 110 after it,
                // and y from 10 above to 134 below it. A point at (200, 300) covers x 190 to 310
                // and y 290 to 434. The first match is returned.
                if (x >= (item.getxPosition() - 10) && x <= (item.getxPosition() + 110) && y <= (item.getyPosition() + mapImage.getHeight()) && x <= (item.getxPosition() + mapImage.getWidth()) && y >= (item.getyPosition() - 10) && y <= (item.getyPosition() + 134)) {
                    return item;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void initTravelNameDialog() {
        if (travelNameDialog != null && travelNameDialog.isShowing()) {
            travelNameDialog.dismiss();
        }
        // Built once in onCreateView and reused; showTravelNameDialog clears the name each time it
        // opens.
        travelNameDialog = new Dialog(getContext(), R.style.common_dialog);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_create_scenic, null);
        travelNameDialog.setContentView(view);
        // Only the cancel and sure buttons close it.
        travelNameDialog.setCanceledOnTouchOutside(false);

        travelNameEdit = (EditText) view.findViewById(R.id.tv_name);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText("游记名称");
        travelNameEdit.setHint("请输入游记名称");
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView sure = (TextView) view.findViewById(R.id.tv_sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTravelNameDialog();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(travelNameEdit.getText().toString())) {
                    ToastUtils.showMessage(getContext(), "请输入游记名称");
                } else {
                    dismissTravelNameDialog();
                    // On Android 6 and later, storage permission is requested first with code 103,
                    // and creation resumes in onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestStoragePermission();
                    } else {
                        EditorTravelsOneActivity.start(getActivity(), false, 9, 12, travelNameEdit.getText().toString());
                    }
                }

            }
        });
    }

    private void dismissTravelNameDialog() {
        if (travelNameDialog != null && travelNameDialog.isShowing()) {
            travelNameDialog.dismiss();
        }
    }

    private void showTravelNameDialog() {
        if (travelNameDialog != null && travelNameDialog.isShowing()) {
            travelNameDialog.dismiss();
        }
        // Cleared on each open; the text stays after a dismiss so the permission flow can still
        // read it.
        travelNameEdit.setText("");
        travelNameDialog.show();
        travelNameDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    private Dialog travelNameDialog;
    private EditText travelNameEdit;

    private void requestStoragePermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {//返回为拍照返回
            // -1 is Activity.RESULT_OK; cancelled captures are ignored.
            if (resultCode == -1) {
                //data中有图片Uri时使用它，否则使用cameraUri
                if (data != null && data.getData() != null) {
                    // A Uri in the result is preferred, and cameraUri is the fallback.
                    photoUri = data.getData();
                } else {
                    photoUri = cameraUri;
                }
                if (photoUri != null) {
                    try {//跳转图像识别页面
                        GuidePackgeResponse bag = (GuidePackgeResponse) guideBagText.getTag();
                        // Recognition needs a package id, so without a tagged package the photo is
                        // dropped.
                        if (bag == null) {
                            return;
                        }
                        Intent intent = new Intent(getContext(), PhotoRecognitionActivity.class);
                        Bundle bundle = new Bundle(0);
                        bundle.putParcelable("com.yalantis.ucrop.InputUri", photoUri);
                        intent.putExtras(bundle);
                        intent.putExtra("guidePackageId", bag.getGuidePackageId());

                        // Recognition returns with code 220 and the recognized attraction id.
                        startActivityForResult(intent, 220);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        } else if (requestCode == 204 && resultCode == 204) {//更改城市回调
            // The picker returns a positive id for a known city, which MainActivity switches to.
            // Otherwise the label is set with no city tag and the camera moves, and the label change then triggers
            // reloadCity.
            Long cityId = data.getLongExtra("cityIdResult", 0);
            String cityName = data.getStringExtra("cityNameResult");

            double lat = data.getDoubleExtra("lat", 0);
            double lng = data.getDoubleExtra("lng", 0);
            if (cityId != null && cityId > 0) {
                ((MainActivity) getActivity()).changeCity(1, cityId, lat, lng, cityName, 0L);
            } else {
                showCity(null, cityName);
                animateMapTo(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 10));//移动位置
            }
        } else if (requestCode == 205 && resultCode == 205) {//更改线路
            if (data != null) {
                // The picker returns the chosen route's attractions and its index, and the route
                // is redrawn from them.
                routeAttractions = (List<Attractions>) data.getExtras().getSerializable("selectRoutes");
                routeIndex = data.getIntExtra("ROUTE_INDEX", 0);
                if (routeAttractions != null) {
                    resetRouteMarkers(routeAttractions);//添加重置标记
                }
            }
        } else if (requestCode == 220 && resultCode == 220) {
            try {
                // A missing id reads as 0. An id found in the open package plays at once and
                // centers the map; otherwise it is fetched with request 115, whose success plays
                // it.
                Long attractionsId = data.getLongExtra("attractionsId", 0);
                boolean isMarker = false;
                if (allAttractions != null && allAttractions.size() > 0) {
                    for (AttractionsResponse attraction : allAttractions) {
                        if (attraction.getAttractionsId().equals(attractionsId)) {
                            PlayListItem playListItem = PlayListUtils.createPlayListItem(getContext(), 4, attraction);
                            if (playListItem != null) {
                                //播放景点音频文件
                                playListItem.setAuto(false);
                                playListItem.setPlay(true);
                                playListItem.setPage(0);
                                playListItem.setShowPop(true);
                                BroadcastManager.getInstance(getContext()).sendString("SELF_GUIDE_UPDATE_HOME_MUSIC_SINGLE", JsonUtils.toJson(playListItem));
                            }
                            isMarker = true;
                            try {
                                animateMapTo(CameraUpdateFactory.newLatLng(new LatLng(Double.parseDouble(attraction.getAttractionsLat() + ""), Double.parseDouble(attraction.getAttractionsLng() + ""))));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                }
                // The loading dialog opened here is closed by request 115's handlers.
                if (!isMarker) {
                    LoadingDialog.showLoading(getContext());
                    requestData(attractionsId + "", 115);//获取景点并播放
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    //移动地图以显示所有的点
    public void fitBounds(List<LatLng> latLngs) {
        if (latLngs != null && latLngs.size() > 0) {
            if (map != null) {
                LatLngBounds bounds = buildBounds(latLngs);
                // Fits every point with 50 pixels of padding. moveCamera jumps without animation
                // and does not set programmaticMove.
                map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            }
        }
    }

    private LatLngBounds buildBounds(List<LatLng> latLngs) {
        // Builds the smallest box holding every point. fitBounds only calls it with at least one
        // point.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < latLngs.size(); i++) {
            builder.include(latLngs.get(i));// 记录所有景点位置
        }
        return builder.build();
    }

    /**
     * 获取地图中心点
     *
     * @return
     */
    public LatLng getMapCenter() {
        // Converts the screen point at the middle of the map view into a map coordinate through
        // the map's projection. switchMode(1) uses it to save the city view.
        int left = mapView.getLeft();
        int top = mapView.getTop();
        int right = mapView.getRight();
        int bottom = mapView.getBottom();
        // 获得地图的中心点位置
        return map.
                getProjection()
                .fromScreenLocation(new Point((int) (mapView.getX() + (right - left) / 2),
                        (int) (mapView.getY() + (bottom - top) / 2)));
    }

    private void setIconResource(View view, int resId) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else {
            view.setBackgroundResource(resId);
        }
    }

    private void bindDismissIcon(PopupWindow popupWindow, final View view, final int resId) {
        // Restores the button's normal icon however the popup is closed, including outside taps.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageResource(resId);
                } else {
                    view.setBackgroundResource(resId);
                }
            }
        });
    }

    public void loadScenicRoutes(Long scenicId) {
        // Route state and line are cleared before the request, so until request 23 succeeds the
        // route switch refuses to turn on and no route is drawn.
        routeIndex = -1;
        routes = null;
        routeAttractions = null;
        if (routeLine != null) {
            routeLine.remove();
        }
        // The success branch of request 23 selects the first route and draws it.
        requestData(scenicId + "", 23);//查询路线
    }
}
