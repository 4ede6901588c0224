/*
 * Lets the user pick a city and hands it back to the caller as an activity result. On create it
 * builds a header holding the current city name and a hot-city grid, attaches it to the city list,
 * then starts request 132 for hot cities. That reply fills the grid and chains into request 14,
 * which fetches cities matching the search box text, tags each with an index letter, sorts them
 * and gives them to the adapter. Each search-text change and search-icon tap runs request 14
 * again. The side bar scrolls the list to a letter, using a pending flag when the target lies
 * below the visible rows.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.promeg.pinyinhelper.Pinyin;
import com.albetec.travel.R;
import com.albetec.travel.adapter.CityAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.comparator.CityLetterComparator;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.City;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.LoadingDialog;
import com.albetec.travel.view.SideBar;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;

public class CityActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView recyclerView;
    private SideBar sideBar;
    private EditText searchEdit;
    private ImageView searchImage;

    private TextView locationCityText;

    private GridView hotCityGrid;

    private View headHotCityView;
    /**
     * Shared comparator used to order the search results before they reach the adapter.
     */
    private CityLetterComparator pinyinComparator;
    private CityAdapter cityAdapter;
    /**
     * Set when a letter jump needs a second pass: the first smooth scroll only brings a far item
     * into view, and the idle callback then uses pendingScrollPosition to align it to the top.
     */
    private boolean scrollPending;

    private int pendingScrollPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("");
        setContentView(R.layout.activity_city);
        // initView runs first, but the side bar listener it installs only reads cityAdapter and
        // recyclerView when touched, after initMyCityView has assigned them.
        initView();
        pinyinComparator = CityLetterComparator.getInstance();
        // The header must be inflated before initMyCityView, which hands it to the adapter.
        initHeadHotCity();
        initMyCityView();
        // Starts the load chain: the hot-city request, whose success handler then triggers the
        // city search.
        onLoadEnd();
        initRxbind();
    }

    private void onLoadEnd(){
        // The dialog stays up across both requests; only the search result (id 14) or an exception
        // in onSuccess dismisses it.
        LoadingDialog.showLoading(context);
        startRequestById(132);
    }

    private void initRxbind(){
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-runs the search with the whole current text, so typing five
                // characters issues five requests.
                searchSearchCity();
            }
        });

    }

    private void initHeadHotCity(){
        // Inflated without a parent because it becomes the adapter's header view rather than part
        // of this layout.
        headHotCityView = LayoutInflater.from(this).inflate(R.layout.head_city, null);
        locationCityText = (TextView) headHotCityView.findViewById(R.id.tv_location_city);
        // A missing cityName extra yields null, which the TextView shows as blank.
        locationCityText.setText(getIntent().getStringExtra("cityName"));
        hotCityGrid =(GridView) headHotCityView.findViewById(R.id.grid_view);
        hotCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid adapter built in showHotCity returns City objects from getItem, so this
                // cast holds for its cells.
                City city = (City) parent.getItemAtPosition(position);
                if(city != null){
                    Intent intent = new Intent();
                    intent.putExtra("cityNameResult", city.getCityName());
                    intent.putExtra("cityIdResult", city.getCityId());
                    // The coordinates are turned into text and parsed back, so the result always
                    // carries plain doubles.
                    intent.putExtra("lat", Double.parseDouble(city.getLat() + ""));
                    intent.putExtra("lng", Double.parseDouble(city.getLng() + ""));
                    // The caller receives result code 204 with the chosen city's name, id and
                    // coordinates; a tap in the main list builds the same result.
                    setResult(204, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_search){
            searchSearchCity();
        }
    }

    private void initView(){
        sideBar = findViewById(R.id.sidebar);
        searchEdit = findViewById(R.id.edit_search);
        searchImage = findViewById(R.id.img_search);
        searchImage.setOnClickListener(this);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = cityAdapter.getPositionForLetter(s.charAt(0));
                // The code treats -1 as no position for the letter and leaves the list where it
                // is.
                if (position != -1) {
                    scrollToSection(recyclerView, position);
                }
            }
        });
    }

    private void initMyCityView(){
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        cityAdapter  = new CityAdapter();
        // Set before the adapter is attached, so the header is the first row of the list.
        cityAdapter.setHeaderView(headHotCityView);
        recyclerView.setAdapter(cityAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs the second pass of a far jump once the smooth scroll has stopped; the flag
                // is cleared first so this fires once per jump.
                if (scrollPending && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrollPending = false;
                    scrollToSection(recyclerView, pendingScrollPosition);
                }
            }
        });

        cityAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on the row's layout_content child select a city; other child clicks
                // are ignored.
                if (view.getId() == R.id.layout_content){
                    City city = (City) adapter.getItem(position);
                    if(city != null){
                        Intent intent = new Intent();
                        intent.putExtra("cityNameResult", city.getCityName());
                        intent.putExtra("cityIdResult", city.getCityId());
                        intent.putExtra("lat", Double.parseDouble(city.getLat() + ""));
                        intent.putExtra("lng", Double.parseDouble(city.getLng() + ""));
                        setResult(204, intent);
                        finish();
                    }
                }
            }

        });

    }

    private void searchSearchCity(){
        // The keyword is not passed here; parseResponse reads the search box when it builds the
        // request.
        startRequestById(14);
    }

    @Override
    protected boolean isToolbarVisible() {
        return super.isToolbarVisible();
    }

    @Override
    public Object parseResponse(int id, String content) throws Exception {
        if (id == 14){
            // The text is URL-encoded as UTF-8, so for example New York is sent as New+York and
            // each Chinese character becomes three percent-escaped bytes.
            return ApiClient.requestList("api/City/getCityList?keyWord="+ URLEncoder.encode(searchEdit.getText().toString(), "UTF-8"),
                    "",City.class);
        }else if (id == 132){
            return ApiClient.requestList("api/City/getHotCity",
                    "",City.class);
        }else{
            // Other ids fall through to the base class.
            return super.parseResponse(id, content);
        }
    }

    @Override
    public void onSuccess(int id, Object result) {
        try{
            if (id == 14){
                ResultListJson<City> cityListResultJson = (ResultListJson<City>)result;
                // A non-200 code dismisses the dialog and leaves the previous list in place.
                if (cityListResultJson.getCode() == 200){
                    List<City> citys = cityListResultJson.getData();
                    for (City city : citys){
                        // Default index letter for names whose first character is a digit, a
                        // symbol or any other non-Latin, non-Chinese character.
                        String letter = "#";
                        char name = city.getCityName().charAt(0);
                        if (Pinyin.isChinese(name)){
                            // For a Chinese first character the first letter of its pinyin is
                            // used, e.g. a name starting with 北 gives BEI and then B.
                            letter = Pinyin.toPinyin(city.getCityName().charAt(0));
                            letter = letter.charAt(0)+"";
                        }else if (name >= 'a' && name <= 'z'){
                            letter =  name+"";
                        }else if (name >= 'A' && name <= 'Z'){
                            letter =  name+"";
                        }

                        // Upper-casing merges the cases, so xian and Xian both land under X.
                        city.setLetter(letter.toUpperCase());
                    }
                    // 根据a-z进行排序源数据
                    Collections.sort(citys, pinyinComparator);

                    LoadingDialog.dismissLoading(context);
                    // setNewData replaces the whole list, so each search shows only its own
                    // results.
                    cityAdapter.setNewData(citys);
                }else{
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, "");
                }
            }else if(id == 132){
                ResultListJson<City> cityListResultJson = (ResultListJson<City>)result;
                List<City> citys = cityListResultJson.getData();
                try {
                    showHotCity(citys);
                }catch (Exception e){
                    // the hot city header is optional; the city list is still loaded
                }
                // The search starts only after the hot-city reply, so start-up issues the two
                // requests one after the other.
                searchSearchCity();
            }
        }catch (Exception e){
            // Any failure, such as a city with an empty name making charAt(0) throw, dismisses the
            // dialog and is only logged.
            LoadingDialog.dismissLoading(context);
            e.printStackTrace();
        }
    }

    private void showHotCity(final List<City> citys) throws Exception{
        // A null or empty hot list hides the whole hot-city section in the header.
        if (citys == null || citys.size() == 0){
            headHotCityView.findViewById(R.id.ll_hot_city).setVisibility(View.GONE);
            return;
        }
        headHotCityView.findViewById(R.id.ll_hot_city).setVisibility(View.VISIBLE);
        // A fresh adapter per reply that keeps a reference to the passed list, so getCount and
        // getView read from it directly.
        hotCityGrid.setAdapter(new BaseAdapter() {

            @Override
            public Object getItem(int position) {
                return getCity(position);
            }

            @Override
            public int getCount() {
                return citys.size();
            }

            public City getCity(int position) {
                return citys.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CityNameHolder holder;
                // A recycled row keeps its CityNameHolder in the tag, so findViewById runs only
                // when a row is first inflated.
                if(convertView == null) {
                    convertView = LayoutInflater.from(CityActivity.this).inflate(R.layout.item_city_name,
                            parent, false);
                    holder = new CityNameHolder();
                    holder.cityNameView = convertView.findViewById(R.id.tv_city_name);
                    convertView.setTag(holder);
                } else {
                    holder = (CityNameHolder) convertView.getTag();
                }
                City city = getCity(position);
                holder.cityNameView.setText(city.getCityName());
                return convertView;
            }
        });
    }

    /**
     * Caches the name view of one hot-city grid cell.
     */
    class CityNameHolder{
        public TextView cityNameView;
    }

    /**
     * 跳转到该字母在列表开头的位置
     */
    private void scrollToSection(RecyclerView recyclerView, int position) {
        // Layout positions of the first and last attached children mark the range of rows now on
        // screen.
        int firstItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(0));
        int lastItem = recyclerView.getChildLayoutPosition(recyclerView.getChildAt(recyclerView.getChildCount() - 1));
        // A target above the view is scrolled to directly; scrolling upward brings it in at the
        // top edge.
        if (position < firstItem) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            // A visible target's child index is its offset from the first row, e.g. firstItem 10
            // and position 14 give child 4, and scrolling by that child's top moves it to the top.
            int movePosition = position - firstItem;
            // Keeps getChildAt within the attached children.
            if (movePosition >= 0 && movePosition < recyclerView.getChildCount()) {
                int top = recyclerView.getChildAt(movePosition).getTop();
                recyclerView.smoothScrollBy(0, top);
            }
        } else {
            // Below the view, the smooth scroll usually stops once the item just appears at the
            // bottom, so the position is saved and the idle listener calls back here to lift it to
            // the top.
            recyclerView.smoothScrollToPosition(position);
            pendingScrollPosition = position;
            scrollPending = true;
        }
    }

}
