/*
 * Shows the selected city's header (temperature, voice and scenic counts, date, image), grids of
 * cities and scenic spots and a list of guide package rows, and opens detail screens from them.
 * Both data sets come from ApiClient requests run on fresh threads, whose results are posted back
 * through handler before any view is touched. Loading waits until the fragment is visible:
 * pendingLoad links onCreateView and setUserVisibleHint so the first load runs once per view. The
 * city field, filled by the city lookup, gates every button click and feeds swipe refresh; a
 * weather broadcast starts a new lookup by name.
 */
package com.albetec.travel.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.R;
import com.albetec.travel.activity.AchievementMakeActivity;
import com.albetec.travel.activity.AchievementTravelActivity;
import com.albetec.travel.activity.CityDetailsActivity;
import com.albetec.travel.activity.CityGuideActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.MoreWonderfulActivity;
import com.albetec.travel.activity.MyTravelsActivity;
import com.albetec.travel.activity.ScenicSpotActivity;
import com.albetec.travel.activity.ShareActivity;
import com.albetec.travel.activity.TravelPackageDetailsActivity;
import com.albetec.travel.adapter.CityAdapter2;
import com.albetec.travel.adapter.ScenicAdapter;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.BasicCity;
import com.albetec.travel.model.CityColligate;
import com.albetec.travel.model.GuidePackageColligate;
import com.albetec.travel.model.ScenicColligate;
import com.albetec.travel.model.WonderfulDataResponse;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.RoundImageView;

public class AllWonderfulFragment extends Fragment implements View.OnClickListener {

    private GridView scenicGrid;
    private GridView cityGrid;
    private CityAdapter2 cityAdapter;
    private ScenicAdapter scenicAdapter;
    private LinearLayout guidePackageContainer;

    private SwipeRefreshLayout refreshLayout;

    /**
     * Holds the last city that the lookup returned with code 200. It is cleared at the start of
     * every lookup and on each broadcast. Until a lookup succeeds, onClick ignores every click and
     * refresh falls back to lastCityName.
     */
    private BasicCity city;
    // The name of the last city lookup, which a refresh repeats while city is null.
    private String lastCityName;
    /**
     * Created in onCreateView on the main thread, so Runnables posted from worker threads run
     * there. It must exist before any load starts, and onDestroy clears what is queued on it.
     */
    private Handler handler;

    private TextView temperatureText;
    private TextView voiceNumText;
    private TextView dateText;
    private TextView scenicNumText;
    private RoundImageView cityImage;


    /**
     * True once the views exist but the first load has not run. It is cleared by whichever of
     * onCreateView or setUserVisibleHint performs that load, so the load runs at most once per
     * view creation. Before onCreateView it is false, so an earlier visibility hint does nothing.
     */
    private boolean pendingLoad = false;


    public AllWonderfulFragment() {
    }

    public static AllWonderfulFragment newInstance() {
        AllWonderfulFragment fragment = new AllWonderfulFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_wonderful, container, false);

        // Must be created before the loads below, because their worker threads post to it.
        handler = new Handler();
        initViews(view);
        // Set before the visibility check so that, if the fragment is hidden now,
        // setUserVisibleHint(true) performs the load later.
        pendingLoad = true;
        if (getUserVisibleHint()) {
            registerWeatherReceiver();
            try {
                // The city name comes from the host MainActivity's cityNameText. If the cast or
                // the read throws, the error is printed, no lookup runs and city stays null, but
                // the wonderful data below still loads.
                MainActivity activity = (MainActivity) getActivity();
                loadCityBasicData(0L, activity.cityNameText.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadWonderfulData();
            pendingLoad = false;
        }
        return view;
    }

    private void registerWeatherReceiver() {
        // Registers under a fixed key, which onDestroy uses to unregister; the pendingLoad guard
        // at both call sites limits this to once per view creation.
        BroadcastManager.getInstance(getContext()).register("SELF_GUIDE_UPDATE_CITY_WEATHER", new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent intent) {
                try {
                    // The name arrives in the extra keyed "String". City is cleared first so
                    // clicks stay ignored until the new lookup succeeds; an empty name leaves city
                    // null and sends no request.
                    String mCityName = intent.getStringExtra("String");
                    city = null;
                    if (!TextUtils.isEmpty(mCityName)) {
                        loadCityBasicData(0L, mCityName);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the header from a successful lookup on the main thread. Each count is joined to a text
     * suffix. An exception from any step is printed and skips the fields after it.
     */
    private void showCityBasic(BasicCity basicCity) {
        try {
            temperatureText.setText(basicCity.getTemperature());
            voiceNumText.setText(basicCity.getVoiceNum() + "个真人语音");
            dateText.setText(basicCity.getCurrentDate());
            scenicNumText.setText(basicCity.getScenicNum() + "个景区");
            GuideHelper.loadImage(basicCity.getCityImage(), cityImage, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the city list, scenic list and guide packages in one request, on a new thread per
     * call, so quick repeated refreshes can run several requests at once. All view work happens in
     * the Runnable posted to handler, and every outcome (success, non-200 code or exception) stops
     * the refresh spinner.
     */
    private void loadWonderfulData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final ResultJson result = ApiClient.getInstance(getContext())
                            .requestObjectWithParam("api/Home/getWonderfulData",
                                    "",
                                    WonderfulDataResponse.class);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Code 200 means success; any other code stops the spinner and
                                // shows the server's message instead.
                                if (result.getCode() == 200) {
                                    refreshLayout.setRefreshing(false);
                                    WonderfulDataResponse responseData = (WonderfulDataResponse) result.getData();
                                    cityAdapter.setCities(responseData.getCityList());
                                    scenicAdapter.setScenics(responseData.getScenicList());

                                    // Rows are rebuilt from scratch on every load, so a refresh
                                    // replaces the previous rows rather than appending to them.
                                    guidePackageContainer.removeAllViews();
                                    // The null check sits in the loop condition, so a null package
                                    // list adds no rows and leaves the container empty.
                                    for (int i = 0; responseData.getGuidePackageList() != null && i < responseData.getGuidePackageList().size(); i++) {
                                        final GuidePackageColligate guidePackage =
                                                responseData.getGuidePackageList().get(i);

                                        View guidePackageView =
                                                LayoutInflater.from(getContext()).inflate(R.layout.item_achievement_package, null);
                                        View facilitiesHideView = guidePackageView.findViewById(R.id.item_first_hide);
                                        // Only the first row hides its item_first_hide view; every
                                        // later row shows it.
                                        if (i == 0) {
                                            facilitiesHideView.setVisibility(View.GONE);
                                        } else {
                                            facilitiesHideView.setVisibility(View.VISIBLE);
                                        }
                                        RoundImageView guideImage =
                                                (RoundImageView) guidePackageView.findViewById(R.id.img_guide);
                                        TextView nameText =
                                                (TextView) guidePackageView.findViewById(R.id.tv_guide_package_name);
                                        TextView moneyText =
                                                (TextView) guidePackageView.findViewById(R.id.tv_money);
                                        TextView authorText =
                                                (TextView) guidePackageView.findViewById(R.id.tv_author);
                                        TextView viewPointNumText =
                                                (TextView) guidePackageView.findViewById(R.id.tv_view_point_num);
                                        TextView voiceNumText =
                                                (TextView) guidePackageView.findViewById(R.id.tv_voice_num);
                                        TextView facilitiesNumText =
                                                (TextView) guidePackageView.findViewById(R.id.tv_facilities_num);

                                        GuideHelper.loadImage(guidePackage.getGuidePackageImage(), guideImage, false);
                                        nameText.setText(guidePackage.getGuidePackageName());
                                        moneyText.setText(guidePackage.getPrice());
                                        authorText.setText(guidePackage.getAuthor());
                                        // Each count goes through FormatUtils.integerToString
                                        // before its unit suffix is added.
                                        viewPointNumText.setText(FormatUtils.integerToString(guidePackage.getAttractionNum()) + "个");
                                        voiceNumText.setText(FormatUtils.integerToString(guidePackage.getMusicNum()) + "个");
                                        facilitiesNumText.setText(FormatUtils.integerToString(guidePackage.getFacilityNum()) + "个");

                                        guidePackageContainer.addView(guidePackageView);

                                        // guidePackage is a final local created per iteration, so
                                        // each row's listener opens the package that row was built
                                        // from.
                                        guidePackageView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                openTravelPackage(guidePackage.getGuidePackageId());
                                            }
                                        });
                                    }

                                } else {
                                    refreshLayout.setRefreshing(false);
                                    ToastUtils.showMessage(getContext(), result.getMessage());
                                }

                            } catch (Exception e) {
                                refreshLayout.setRefreshing(false);
                                ToastUtils.showError(getContext(), e);
                            }

                        }
                    });

                } catch (final Exception e) {
                    // Request failures are printed on the worker thread and reported on the main
                    // thread, where the spinner is also stopped.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            ToastUtils.showError(getContext(), e);
                        }
                    });

                }

            }
        }).start();
    }

    /**
     * Looks up a city's header data by id and name. City is cleared and lastCityName recorded
     * before the empty check, so an empty name leaves city null and a later refresh repeats the
     * same lookup that does nothing. For example, id 0 and name N request
     * api/City/getOneCityBasicData?cityId=0&cityName=N.
     */
    private void loadCityBasicData(final Long cityId, final String cityName) {
        city = null;
        lastCityName = cityName;
        if (!TextUtils.isEmpty(cityName)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // cityId 0 is passed when the lookup is by name only, as on the broadcast
                        // and visible-load paths and on a refresh without a loaded city.
                        final ResultJson result = ApiClient.getInstance(getContext())
                                .requestObjectWithParam("api/City/getOneCityBasicData?cityId=" + cityId
                                        + "&cityName=" + cityName, "", BasicCity.class);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // A non-200 code is dropped without a message, leaving city null;
                                // only an exception shows a toast. No path here touches the
                                // refresh spinner, which loadWonderfulData stops.
                                if (result.getCode() == 200) {
                                    city = (BasicCity) result.getData();
                                    showCityBasic((BasicCity) result.getData());
                                }

                            }
                        });

                    } catch (final Exception e) {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showError(getContext(), e);
                            }
                        });

                    }

                }
            }).start();
        }

    }


    /**
     * Binds every clickable view to onClick, sets up swipe refresh, finds the header views and
     * attaches empty adapters that loadWonderfulData fills later. It must run before any load,
     * since the posted results use these fields.
     */
    private void initViews(View rootView) {
        rootView.findViewById(R.id.btn_city_guide).setOnClickListener(this);
        rootView.findViewById(R.id.btn_city_circle).setOnClickListener(this);
        rootView.findViewById(R.id.btn_my_travels).setOnClickListener(this);
        rootView.findViewById(R.id.btn_share_app).setOnClickListener(this);
        rootView.findViewById(R.id.btn_achievement_make).setOnClickListener(this);
        rootView.findViewById(R.id.btn_achievement_travel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_more_wonderful_city).setOnClickListener(this);
        rootView.findViewById(R.id.tv_more_wonderful_scenic).setOnClickListener(this);
        rootView.findViewById(R.id.tv_more_wonderful_guide_package).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Without a loaded city (e.g. after a failed lookup) the last lookup is repeated
                // by name.
                if (city != null) {
                    loadCityBasicData(city.getCityId(), city.getCityName());
                } else {
                    loadCityBasicData(0L, lastCityName);
                }
                // The wonderful data reloads on every refresh, and only its callbacks stop the
                // spinner.
                loadWonderfulData();

            }
        });
        temperatureText = (TextView) rootView.findViewById(R.id.tv_selected_city_temperature);
        voiceNumText = (TextView) rootView.findViewById(R.id.tv_selected_city_voice_num);
        dateText = (TextView) rootView.findViewById(R.id.tv_selected_city_date);
        scenicNumText = (TextView) rootView.findViewById(R.id.tv_selected_city_scenic_num);

        cityImage = (RoundImageView) rootView.findViewById(R.id.riv_img_city);
        cityImage.setOnClickListener(this);
        scenicGrid = (GridView) rootView.findViewById(R.id.grid_scenic);
        cityGrid = (GridView) rootView.findViewById(R.id.grid_city);

        guidePackageContainer = (LinearLayout) rootView.findViewById(R.id.ll_guide_package);


        cityAdapter = new CityAdapter2(getContext());
        cityGrid.setAdapter(cityAdapter);
        scenicAdapter = new ScenicAdapter(getContext());
        scenicGrid.setAdapter(scenicAdapter);
        cityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // The position indexes the adapter's current list, so the click opens the city
                // shown in that cell; the scenic grid below works the same way.
                CityColligate city = cityAdapter.getCity(position);
                openCityDetails(city.getCityId());
            }

        });

        scenicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ScenicColligate sceicColligate = scenicAdapter.getScenic(position);
                openScenicSpot(sceicColligate.getScenicId());
            }

        });

    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver under the key it was registered with and drops results already
        // queued on handler, so those queued callbacks never run after destruction.
        super.onDestroy();
        BroadcastManager.getInstance(getContext()).unregister("SELF_GUIDE_UPDATE_CITY_WEATHER");
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Repeats the visible-load steps of onCreateView when the view was created while hidden
        // and the fragment now becomes visible. Clearing pendingLoad stops later visibility
        // changes from registering the receiver or loading again.
        super.setUserVisibleHint(isVisibleToUser);
        if (pendingLoad && isVisibleToUser) {
            registerWeatherReceiver();
            try {
                MainActivity activity = (MainActivity) getActivity();
                loadCityBasicData(0L, activity.cityNameText.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadWonderfulData();
            pendingLoad = false;
        }
    }




    @Override
    public void onClick(View v) {
        try {
            // Every button, including my travels, share and the more links that never read city,
            // is ignored until a city lookup has succeeded.
            if (city != null) {
                if (v.getId() == R.id.btn_city_guide) {
                    Intent i = new Intent(getContext(), CityGuideActivity.class);
                    i.putExtra("CityGuide", city.getCityGuide());
                    startActivity(i);
                } else if (v.getId() == R.id.btn_city_circle) {
                    GuideHelper.openCircle(getActivity(), city.getCityName(), 1, city.getCityId(), 225);
                } else if (v.getId() == R.id.btn_my_travels) {
                    startActivity(new Intent(getContext(), MyTravelsActivity.class));
                } else if (v.getId() == R.id.btn_share_app) {
                    Intent i = new Intent(getContext(), ShareActivity.class);
                    // Shares the current user's id with type 1. An exception here or in any other
                    // branch is printed, and the click does nothing more.
                    i.putExtra("M_ID", ZHYApplication.getCurrentUser().getUserId());
                    i.putExtra("M_TYPE", 1);
                    i.putExtra("M_SHARE_TITLE", "自会导游APP分享");
                    startActivity(i);
                } else if (v.getId() == R.id.btn_achievement_make) {
                    startActivity(new Intent(getContext(), AchievementMakeActivity.class));
                } else if (v.getId() == R.id.btn_achievement_travel) {
                    startActivity(new Intent(getContext(), AchievementTravelActivity.class));
                } else if (v.getId() == R.id.tv_more_wonderful_city) {
                    // Each more link passes its own title and page type to the same
                    // MoreWonderfulActivity.
                    openMoreWonderful("更多城市", 64);
                } else if (v.getId() == R.id.tv_more_wonderful_scenic) {
                    openMoreWonderful("更多景区", 65);
                } else if (v.getId() == R.id.tv_more_wonderful_guide_package) {
                    openMoreWonderful("更多导游包", 66);
                } else if (v.getId() == R.id.riv_img_city) {
                    openCityDetails(city.getCityId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each detail opener passes its id under the M_ID extra to a different activity.
     */
    private void openTravelPackage(Long guidePackageId){
        Intent i = new Intent(getContext(), TravelPackageDetailsActivity.class);
        i.putExtra("M_ID", guidePackageId);
        startActivity(i);
    }

    private void openScenicSpot(Long scenicId){
        Intent i = new Intent(getContext(), ScenicSpotActivity.class);
        i.putExtra("M_ID", scenicId);
        startActivity(i);
    }

    private void openCityDetails(Long cityId){
        Intent i = new Intent(getContext(), CityDetailsActivity.class);
        i.putExtra("M_ID", cityId);
        startActivity(i);
    }

    private void openMoreWonderful(String title, int pageType){
        Intent i = new Intent(getContext(), MoreWonderfulActivity.class);
        i.putExtra("M_TITLE", title);
        i.putExtra("PAGE_TYPE", pageType);
        startActivity(i);
    }
}
