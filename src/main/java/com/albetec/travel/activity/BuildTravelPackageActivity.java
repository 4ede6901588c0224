/*
 * Runs the first of three steps in building a guide package: the user picks or creates a scenic
 * spot, picks a city, names the package and chooses a cover image, then the cover is uploaded and
 * the next screen opens. Text watchers on the scenic and city fields send keyword searches
 * (request codes 26 and 28) through startRequestByKey, parseResponse builds each network call, and
 * onSuccess fills the adapters, shows the drop-down popups and picks an exact scenic match.
 * selectedScenic, scenicId and coverImagePath hold the user's choices, and updateSubmitState
 * recolours the Next button from them after each change. The setup steps in onCreate must run in
 * their order, since later steps use views and popups made by earlier ones.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.donkingliang.imageselector.utils.ImageSelector;
import com.albetec.travel.R;
import com.albetec.travel.adapter.SelectScenicAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.model.AppFile;
import com.albetec.travel.model.City;
import com.albetec.travel.model.ScenicResponce;
import com.albetec.travel.util.DensityUtils;
import com.albetec.travel.util.EmojiFilter;
import com.albetec.travel.util.KeyboardResizer;
import com.albetec.travel.util.PhotoTypeDialog;
import com.albetec.travel.util.StorageUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.util.ViewUtils;
import com.albetec.travel.view.ClearEditText;
import com.albetec.travel.view.LoadingDialog;

import java.net.URLEncoder;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the click listener for the upload area, the Next button, the two search icons and
 * the create-scenic link, and onClick dispatches on the view id.
 */
public class BuildTravelPackageActivity extends BaseActivity implements View.OnClickListener{

    private ImageView uploadImage;
    private LinearLayout uploadLayout;
    private TextView uploadHint;
    private Button nextButton;
    private RecyclerView scenicRecycler;
    private ClearEditText scenicNameEdit;
    private ImageView searchScenicButton;
    private LinearLayout noResultLayout;
    private ClearEditText packageNameEdit;
    private ClearEditText cityNameEdit;
    private SelectScenicAdapter scenicAdapter;
    private RecyclerView cityRecycler;
    private SelectScenicAdapter cityAdapter;
    private ImageView searchCityButton;
    private TextView createScenicButton;


    /**
     * Dialog for naming a new scenic spot; it is built once in initCreateScenicDialog and reused,
     * with scenicNameInDialog as its name field.
     */
    private Dialog createScenicDialog;
    private EditText scenicNameInDialog;


    /**
     * Drop-down result lists anchored under the scenic and city fields; their lists are
     * scenicRecycler and cityRecycler.
     */
    private PopupWindow scenicPopup;
    private PopupWindow cityPopup;
    private PhotoTypeDialog uploadDialog;



    /**
     * Id of the chosen scenic spot, passed to the next screen; it is set from the intent, a list
     * pick, an exact-name match or a newly created scenic.
     */
    private Long scenicId;
    /**
     * The chosen scenic; updateSubmitState and isInputValid accept it only while its name equals
     * the scenic field's text, so editing the field after a pick leaves it unaccepted.
     */
    private ScenicResponce selectedScenic;
    /**
     * Local path of the cover image, null until one is picked; this path is what request 30
     * uploads.
     */
    private String coverImagePath;
    /**
     * When true, a non-empty edit of the field starts a search; when false, the next edit skips
     * the search and sets the flag back to true, which lets code write text into a field without
     * searching.
     */
    private boolean suppressScenicSearch = true;
    private boolean suppressCitySearch = true;

    /**
     * Request code for the gallery picker, matched in onActivityResult; the camera result is
     * matched by request code 2 instead.
     */
    private int imageRequestCode = 101;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("导游包信息(1/3)");
        setContentView(R.layout.activity_build_travel_package);

        KeyboardResizer.assist(this);

        bindViews();
        // A missing M_ID extra yields 0, which leaves the form empty; a non-zero id prefills it
        // for an existing scenic.
        scenicId = getIntent().getLongExtra("M_ID", 0);

        if(scenicId != null && scenicId != 0){
            // Both flags go false here, and since the watchers are only added later in
            // setupListeners, they stay false until the user's first edit of each field, which
            // then skips one search.
            suppressScenicSearch= false;
            suppressCitySearch= false;
            String name = getIntent().getStringExtra("NAME");
            String cityName = getIntent().getStringExtra("CITY_NAME");
            scenicNameEdit.setText(name);
            scenicNameEdit.setSelection(name.length());
            cityNameEdit.setText(cityName);
            cityNameEdit.setSelection(cityName.length());
            // Only the id and name are filled in; the name matching the field's text is what lets
            // the submit checks pass.
            selectedScenic = new ScenicResponce();
            selectedScenic.setScenicId(scenicId);
            selectedScenic.setName(name);

        }
        // Order matters: the popups create scenicRecycler and cityRecycler, which setupScenicLists
        // then configures, and initCreateScenicDialog measures with scenicPopup's size.
        initScenicPopup();
        initCityPopup();
        setupScenicLists();
        initCreateScenicDialog();

        onLoadEnd();
        setupListeners();
    }


    private void onLoadEnd(){
        // Builds the photo-source dialog that onClick shows when the upload area is tapped.
        uploadDialog = new PhotoTypeDialog(context, this, new PhotoTypeDialog.PhotoTypeListener() {
            @Override
            public void onPhotoTypeSelected(Dialog dialog, int index) {
                // Index 2 opens the single-image gallery picker with its camera option off,
                // answered in onActivityResult under imageRequestCode; index 1 opens the camera;
                // any other index only closes the dialog.
                if(index == 2){
                    ImageSelector.builder().useCamera(false).setSingle(true).start(BuildTravelPackageActivity.this, imageRequestCode);
                }
                else if(index == 1){
                    openCamera();
                }
                dialog.dismiss();
            }
        });
    }

    private void setupScenicLists(){
        scenicRecycler.setLayoutManager(new LinearLayoutManager(context));
        cityRecycler.setLayoutManager(new LinearLayoutManager(context));

        // Both adapters start empty; the search responses fill them through setNewData.
        scenicAdapter = new SelectScenicAdapter(null);
        // The city list reuses SelectScenicAdapter, and its items are cast to City when clicked.
        cityAdapter = new SelectScenicAdapter(null);

        scenicRecycler.setAdapter(scenicAdapter);
        cityRecycler.setAdapter(cityAdapter);

        scenicRecycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int i) {
                try {
                    // Both flags go false before the two setText calls, so neither field's watcher
                    // starts a search for the text written here.
                    suppressScenicSearch= false;
                    suppressCitySearch = false;
                    ScenicResponce scenic = (ScenicResponce)adapter.getItem(i);
                    selectedScenic = scenic;
                    scenicNameEdit.setText(selectedScenic.getName());
                    // Appending an empty string turns a null city name into the text "null"
                    // instead of throwing.
                    cityNameEdit.setText(selectedScenic.getCityName()+ "");
                    scenicNameEdit.setSelection( scenicNameEdit.getText().toString().length());
                    cityNameEdit.setSelection( cityNameEdit.getText().toString().length());
                    scenicId = selectedScenic.getScenicId();
                    updateSubmitState();
                    // The pick is an exact match, so the no-result hint is hidden and the scenic
                    // name is drawn in black.
                    setNoResultVisible(true);
                    if(scenicPopup != null && scenicPopup.isShowing()){
                        scenicPopup.dismiss();
                    }
                }
                catch (Exception ex){
                    ToastUtils.showError(context, ex);
                    ex.printStackTrace();
                }
            }
        });
        cityRecycler.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int i) {
                try {
                    // Only the city flag is cleared; picking a city changes neither selectedScenic
                    // nor scenicId.
                    suppressCitySearch = false;
                    City city = (City)adapter.getItem(i);
                    cityNameEdit.setText(city.getCityName() + "");
                    cityNameEdit.setSelection( cityNameEdit.getText().toString().length());
                    if(cityPopup != null && cityPopup.isShowing()){
                        cityPopup.dismiss();
                    }
                }
                catch (Exception ex){
                    ToastUtils.showError(context, ex);
                    ex.printStackTrace();
                }

            }
        });
    }
    private void setupListeners() {

        searchScenicButton.setOnClickListener(this);
        searchCityButton.setOnClickListener(this);
        scenicNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Start and inserted length of the latest change, saved in onTextChanged so
            // afterTextChanged knows which span to strip emoji from.
            private int changeStart;
            private int changeCount;

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                changeStart = i;
                changeCount = i2;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {
                    String content = editable.toString();
                    // The emoji that the edit put in are dropped; each delete() triggers this
                    // watcher again, and the search runs once none is left.
                    if (EmojiFilter.containsEmoji(content)) {
                        EmojiFilter.removeEmoji(editable, changeStart, changeCount);
                        return;
                    } else {
                        // Clears the red no-result colour as soon as the text is free of emoji.
                        scenicNameEdit.setTextColor(getResources().getColor(R.color.black));
                    }
                    if (!TextUtils.isEmpty(editable.toString())) {
                        scenicAdapter.setKeyword(editable.toString());
                        // A true flag sends the search as request 26; a false flag lets this one
                        // edit pass without a request and re-arms the flag.
                        if (suppressScenicSearch) {
                            startRequestByKey(editable.toString(), 26);
                        } else {
                            suppressScenicSearch = true;
                        }
                    }
                    else{

                        // An emptied field closes the list and clears the no-result state.
                        if(scenicPopup != null && scenicPopup.isShowing()){
                            scenicPopup.dismiss();
                        }
                        setNoResultVisible(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cityNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            private int changeStart;
            private int changeCount;

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                changeStart = i;
                changeCount = i2;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                try {

                    String content = editable.toString();
                    //不能输入emoji表情
                    if (EmojiFilter.containsEmoji(content)) {
                        EmojiFilter.removeEmoji(editable, changeStart, changeCount);
                        return;
                    }
                    // Same scheme as the scenic field, using request 28 and the city flag; the
                    // no-result hint and text colour are left alone here.
                    if (!TextUtils.isEmpty(editable.toString())) {
                        cityAdapter.setKeyword(editable.toString());
                        if (suppressCitySearch) {
                            startRequestByKey(editable.toString(), 28);
                        } else {
                            suppressCitySearch = true;
                        }
                    }
                    else{
                        // Emptying the city field only closes its list.
                        if(cityPopup != null && cityPopup.isShowing()){
                            cityPopup.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        packageNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            private int changeStart;
            private int changeCount;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                changeStart = start;
                changeCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs before emoji removal; removing the emoji changes the text, which fires this
                // watcher again and recomputes the button state.
                updateSubmitState();
                if (s != null) {
                    try {
                        if (!TextUtils.isEmpty(s.toString())) {
                            String content = s.toString();
                            //不能输入emoji表情
                            if (EmojiFilter.containsEmoji(content)) {
                                EmojiFilter.removeEmoji(s, changeStart, changeCount);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }



    /**
     * Builds each request from its code: 26 scenic search, 27 create scenic, 28 city search, 30
     * cover upload. result carries the keyword or file path and is appended to the query URL
     * encoded.
     */
    @Override
    public Object parseResponse(int reqCode, String result) throws Exception {
        if(reqCode == 26){
            return apiClient.requestList("api/Scenic/selectScenicsForCreatePackage?scenicName=" + URLEncoder.encode(result, "UTF-8"), "", ScenicResponce.class);
        }
        else if(reqCode == 27){
            // The create call takes the scenic name from result, an empty cityId and the city name
            // currently in the city field, so the city is identified only by its text.
            return apiClient.requestObject("api/Scenic/createScenic?scenicName=" + URLEncoder.encode(result, "UTF-8") + "&cityId=&cityName=" + URLEncoder.encode(cityNameEdit.getText().toString(), "UTF-8"), "", ScenicResponce.class);
        }
        else if(reqCode == 28){
            return apiClient.requestList("api/City/getCityList?keyWord=" + URLEncoder.encode(result, "UTF-8"), "", City.class);
        }
        else if(reqCode == 30){
            // For this code, result is a local file path rather than a keyword.
            return apiClient.uploadFile("api/FileUpload/fileUpload", result, AppFile.class);
        }
        else{
            return super.parseResponse(reqCode, result);
        }
    }

    @Override
    public void onSuccess(int reqCode, Object result) {
        try {
            if (reqCode == 26) {

                // Each branch casts result to the type that parseResponse returned for the same
                // code.
                ResultListJson<ScenicResponce> responce = (ResultListJson<ScenicResponce>) result;
                if (responce.getCode() == 200) {
                    // An empty list shows the no-result hint with red text, then closes and hides
                    // the list.
                    if (responce.getData() == null || responce.getData().size() == 0) {
                        setNoResultVisible(false);
                        if(scenicPopup != null && scenicPopup.isShowing()){
                            scenicPopup.dismiss();
                        }
                        scenicRecycler.setVisibility(View.INVISIBLE);
                    }
                    else{
                        // In a non-empty list, an entry whose name equals the typed text is
                        // selected at once.
                        selectMatchingScenic(responce.getData());
                        scenicRecycler.setVisibility(View.VISIBLE);
                    }
                    List data = responce.getData();
                    // setNewData runs for every successful search; showScenicPopup then returns
                    // early on an empty list, so an empty result never opens the popup.
                    scenicAdapter.setNewData(data);
                    showScenicPopup();

                } else {
                    // A failed search is treated like an empty result, plus a toast with the
                    // server's message.
                    setNoResultVisible(false);
                    if(scenicPopup != null && scenicPopup.isShowing()){
                        scenicPopup.dismiss();
                    }
                    ToastUtils.showMessage(context, responce.getMessage());
                }
            }
            else if (reqCode == 27) {
                ResultJson<ScenicResponce> responce = (ResultJson<ScenicResponce>) result;
                if (responce.getCode() == 200) {
                    // Loading was shown by the dialog's confirm button, so each branch dismisses
                    // it.
                    LoadingDialog.dismissLoading(context);
                    // The created scenic becomes the selection, but the scenic field is not
                    // rewritten, so the Next button turns blue only if the dialog name equals that
                    // field's text.
                    selectedScenic = responce.getData();
                    scenicId = selectedScenic.getScenicId();
                    updateSubmitState();
                    setNoResultVisible(true);
                    dismissCreateScenicDialog();

                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context,responce.getMessage());
                }
            }
            else if (reqCode == 28) {
                ResultListJson<City> responce = (ResultListJson<City> ) result;
                if (responce.getCode() == 200) {

                    // The list is replaced even when empty; showCityPopup then closes the popup in
                    // that case.
                    cityAdapter.setNewData(responce.getData());
                    showCityPopup();

                } else {
                    ToastUtils.showMessage(context,responce.getMessage());
                }
            }
            else if(reqCode == 30){
                // Reply to the cover upload started by the Next button, which also showed the
                // loading dialog.
                ResultJson<AppFile> response = (ResultJson<AppFile>) result;
                if (response.getCode() != 200) {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, response.getMessage());
                    return;
                }
                AppFile data = response.getData();
                if (data == null) {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, "文件上传失败");
                }
                else{
                    LoadingDialog.dismissLoading(context);
                    // Request 201 is matched in onActivityResult, which finishes this screen when
                    // the next one returns result code 201.
                    Intent intent = new Intent(this, AgreementActivity.class);
                    intent.putExtra("SCENIC_ID", scenicId);
                    intent.putExtra("APP_FILE_ID", data.getFileId());
                    intent.putExtra("NAME", packageNameEdit.getText().toString());
                    startActivityForResult(intent, 201);
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed cast, still clears the loading dialog.
            LoadingDialog.dismissLoading(context);
            e.printStackTrace();
        }
    }

    /**
     * 选中与输入内容精确匹配的景区
     */
    private void selectMatchingScenic(List<ScenicResponce> results){
        try{
            int index = findMatchingScenicIndex(results);
            if(index != -1){
                setNoResultVisible(true);
                selectedScenic = results.get(index);
                // Flags go false so that writing the matched name and its city back into the
                // fields does not start another search.
                this.suppressScenicSearch = false;
                this.suppressCitySearch = false;
                scenicNameEdit.setText(selectedScenic.getName());
                cityNameEdit.setText(selectedScenic.getCityName()+ "");
                scenicNameEdit.setSelection(scenicNameEdit.getText().toString().length());
                cityNameEdit.setSelection(cityNameEdit.getText().toString().length());
                scenicId = selectedScenic.getScenicId();
                updateSubmitState();
                if(scenicPopup != null && scenicPopup.isShowing()){
                    scenicPopup.dismiss();
                }
            }
            else{
                // With no exact match, the typed name is marked as not found, though the list
                // still shows the partial matches.
                setNoResultVisible(false);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 查找表示与景区名称是否有匹配项
     */
    private int findMatchingScenicIndex(List<ScenicResponce> results){
        try{
            // The first exact, case-sensitive match wins: with results [West Lake, West Lake
            // Park], typing "West Lake" gives 0, while "west lake" gives -1.
            int index = -1;
            for(int i= 0; i < results.size(); i++){
                ScenicResponce sc = results.get(i);
                if(sc.getName().equals(scenicNameEdit.getText().toString())){
                    index = i;
                    break;
                }
            }
            return index;
        }
        catch (Exception ex){
            // A null list or a null name throws and lands here, which counts as no match.
            return -1;
        }
    }




    private void bindViews(){
        uploadImage = (ImageView) findViewById(R.id.img_upload);
        uploadLayout = (LinearLayout) findViewById(R.id.ll_upload_img);
        uploadHint = (TextView) findViewById(R.id.tv_upload_hint);
        nextButton = (Button) findViewById(R.id.btn_sure_next);
        scenicNameEdit = (ClearEditText) findViewById(R.id.edit_free_spot_name);
        searchScenicButton = (ImageView) findViewById(R.id.img_search);
        searchCityButton = (ImageView) findViewById(R.id.img_search_city);
        packageNameEdit = (ClearEditText) findViewById(R.id.edit_travel_package_name);
        cityNameEdit = (ClearEditText) findViewById(R.id.edit_city_name);
        createScenicButton= (TextView) findViewById(R.id.tv_create_scenic);
        noResultLayout = (LinearLayout)findViewById(R.id.no_search_result);
        // Starts with the no-result hint hidden; this needs noResultLayout and scenicNameEdit
        // bound first.
        setNoResultVisible(true);
        nextButton.setOnClickListener(this);
        createScenicButton.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
    }

    private void initScenicPopup(){
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_select_scenic, null);
        // The popup inflates its own list from pop_select_scenic, so scenicRecycler exists only
        // after this method runs.
        scenicRecycler = (RecyclerView)contentView.findViewById(R.id.recycler_view);
        scenicPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measures the content ahead of showing it; the create dialog later measures with this
        // popup's size.
        contentView.measure(ViewUtils.makeMeasureSpec(scenicPopup.getWidth()), ViewUtils.makeMeasureSpec(scenicPopup.getHeight()));
        scenicPopup.setOutsideTouchable(true);
        scenicPopup.setAnimationStyle(R.style.AnimLeftTop);
        scenicPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        // Non-focusable, so the scenic field keeps focus and the keyboard while results list
        // below; INPUT_METHOD_NEEDED places the popup so it works alongside the open keyboard.
        scenicPopup.setFocusable(false);
        // A background is set so that touches outside can close the popup.
        scenicPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent));
    }

    /**
     * Same setup as the scenic popup, with its own list for city results.
     */
    private void initCityPopup(){
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_select_scenic, null);
        cityRecycler = (RecyclerView)contentView.findViewById(R.id.recycler_view);
        cityPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.measure(ViewUtils.makeMeasureSpec(cityPopup.getWidth()), ViewUtils.makeMeasureSpec(cityPopup.getHeight()));
        cityPopup.setOutsideTouchable(true);
        cityPopup.setAnimationStyle(R.style.AnimLeftTop);
        cityPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        cityPopup.setFocusable(false);
        cityPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.transparent));
    }

    private void showScenicPopup(){
        if(scenicPopup != null && !scenicPopup.isShowing()){
            // Shows only when the popup is closed and the adapter has data; an open popup keeps
            // its place while its data changes.
            if(scenicAdapter ==null || scenicAdapter.getData() ==null ||  scenicAdapter.getData().size() ==0 ){
                return;
            }
            // Anchored under the scenic field and shifted 4dp left; its width is then set to the
            // screen width minus 13dp, so a 1080-pixel screen where 13dp is 39 px gives 1041 px.
            PopupWindowCompat.showAsDropDown(scenicPopup, scenicNameEdit, -DensityUtils.dipToPx(context, 4), 0, Gravity.BOTTOM);
            View container = scenicPopup.getContentView();
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            params.width = getResources().getDisplayMetrics().widthPixels - DensityUtils.dipToPx(context, 13);
            container.setLayoutParams(params);
        }
    }

    private void showCityPopup(){
        if(cityPopup != null ){

            // Unlike the scenic list, an empty city result also closes a popup that is already
            // open.
            if(cityAdapter ==null || cityAdapter.getData() ==null ||  cityAdapter.getData().size() ==0 ){
                cityPopup.dismiss();
                return;
            }
            if(!cityPopup.isShowing()){
                PopupWindowCompat.showAsDropDown(cityPopup, cityNameEdit, -DensityUtils.dipToPx(context, 4), 0, Gravity.BOTTOM);
                View container = cityPopup.getContentView();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
                params.width = getResources().getDisplayMetrics().widthPixels - DensityUtils.dipToPx(context, 13);
                container.setLayoutParams(params);
            }
        }
    }




    @Override
    public void onClick(View view) {
        // The upload area opens the photo-source dialog built in onLoadEnd.
        if(view.getId() == R.id.ll_upload_img){
            if(uploadDialog != null){
                uploadDialog.show();
            }
        }
        else if (nextButton.getId() == view.getId()) {
            // Invalid input shows the first problem as a toast and sends nothing; a gray button
            // can still be clicked and reaches this check.
            if(isInputValid()){
                try{
                    LoadingDialog.showLoading(context);
                    // The cover path reaches parseResponse as its result argument under code 30.
                    startRequestByKey(coverImagePath, 30);
                }
                catch (Exception ex){
                    ToastUtils.showError(context, ex);
                }
            }
        }
        else if(view.getId() == R.id.img_search){
            // The search icons search the current text even when a flag would make the watcher
            // skip it.
            String key= scenicNameEdit.getText().toString();
            if(TextUtils.isEmpty(key)){
                ToastUtils.showMessage(context,  "请输入景区名称搜索");
                return;
            }
            startRequestByKey(key, 26);
        }else if(view.getId() == R.id.img_search_city){
            String key= cityNameEdit.getText().toString();
            if(TextUtils.isEmpty(key)){
                ToastUtils.showMessage(context,  "请输入城市名称搜索");
                return;
            }
            startRequestByKey(key, 28);
        }
        else if(view.getId() == R.id.tv_create_scenic){
            // A city is required first, because request 27 sends the city field's text.
            if(TextUtils.isEmpty(cityNameEdit.getText().toString())){
                ToastUtils.showMessage(context, "请选择城市");
                return;
            }
            showCreateScenicDialog();
        }
    }

    /**
     * Checks in this order: a selected scenic, a cover, a package name, and then that the scenic's
     * name still equals the field's text; only the first failure is shown.
     */
    private boolean isInputValid(){
        if(selectedScenic == null){
            ToastUtils.showMessage(context, "不存在的景区，请先创建景区");
        }
        else if(coverImagePath == null){
            ToastUtils.showMessage(context, "请上传导游包封面");
        }
        else if(TextUtils.isEmpty(packageNameEdit.getText().toString())){
            ToastUtils.showMessage(context, "请输入导游包名称");
        }
        else if(TextUtils.isEmpty(selectedScenic.getName()) || !selectedScenic.getName().equals(scenicNameEdit.getText().toString())){
            ToastUtils.showMessage(context, "请选择所属景区");
        }
        else{
            return true;
        }
        return false;
    }

    /**
     * Uses the same conditions as isInputValid plus a non-null scenicId, but only recolours the
     * button; it also switches the upload hint between re-upload and tap-to-upload.
     */
    private void updateSubmitState(){
        if(selectedScenic == null || TextUtils.isEmpty(selectedScenic.getName()) || !selectedScenic.getName().equals(scenicNameEdit.getText().toString())
                || scenicId== null || coverImagePath == null
                ||  TextUtils.isEmpty(packageNameEdit.getText().toString())
                ){
            nextButton.setBackgroundResource(R.drawable.bg_btn_gray_eight);
        }
        else{
            nextButton.setBackgroundResource(R.drawable.bg_btn_blue_eight);
        }

        if(coverImagePath != null){

            uploadHint.setText("重新上传");
        }
        else{
            uploadHint.setText("点击上传");
        }
    }

    /**
     * true hides the no-result layout and draws the scenic name in black; false shows the layout
     * and turns the name color_FF4D4D.
     */
    private void setNoResultVisible(boolean visible){
        if(visible){
            noResultLayout.setVisibility(View.INVISIBLE);
            scenicNameEdit.setTextColor(getResources().getColor(R.color.black));
        }
        else{
            noResultLayout.setVisibility(View.VISIBLE);
            scenicNameEdit.setTextColor(getResources().getColor(R.color.color_FF4D4D));
        }
    }

    private void initCreateScenicDialog() {
        // Any earlier dialog is closed and dropped before a new one is made; the measure below
        // needs scenicPopup to exist already.
        if (createScenicDialog != null) {
            if (createScenicDialog.isShowing())
                createScenicDialog.dismiss();
            createScenicDialog = null;
        }

        createScenicDialog = new Dialog(context, R.style.common_dialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_create_scenic, null);
        createScenicDialog.setContentView(contentView);
        contentView.measure(ViewUtils.makeMeasureSpec(scenicPopup.getWidth()), ViewUtils.makeMeasureSpec(scenicPopup.getHeight()));
        // Outside touches do not close it; only cancel or a successful create does.
        createScenicDialog.setCanceledOnTouchOutside(false);

        scenicNameInDialog = (EditText) contentView.findViewById(R.id.tv_name);
        TextView cancelButton = (TextView) contentView.findViewById(R.id.tv_cancel);
        TextView sureButton = (TextView) contentView.findViewById(R.id.tv_sure);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissCreateScenicDialog();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A name and a city are both required; the request sends the dialog's name, and
                // the reply arrives in onSuccess under code 27.
                if (TextUtils.isEmpty(scenicNameInDialog.getText().toString())) {
                    ToastUtils.showMessage(context, "请输入景区名称");
                } else if (TextUtils.isEmpty(cityNameEdit.getText().toString())) {
                    ToastUtils.showMessage(context, "请输入景区所属城市");
                } else {
                    LoadingDialog.showLoading(context);
                    startRequestByKey(scenicNameInDialog.getText().toString(), 27);
                }
            }
        });
    }

    private void dismissCreateScenicDialog() {
        if (createScenicDialog != null && createScenicDialog.isShowing()) {
            createScenicDialog.dismiss();
        }
    }

    private void showCreateScenicDialog() {
        if (createScenicDialog != null && createScenicDialog.isShowing()) {
            createScenicDialog.dismiss();
        }
        // Prefills the dialog with the scenic field's text and puts the cursor at its end.
        String name = scenicNameEdit.getText().toString();
        scenicNameInDialog.setText(name);
        if (!TextUtils.isEmpty(name)) {
            scenicNameInDialog.setSelection(name.length());
        }
        createScenicDialog.show();
        createScenicDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 2 is the camera result; the image URI comes from data when present, otherwise
        // from photoUri.
        if (requestCode == 2 && resultCode == RESULT_OK) {

            Uri uri = null;
            if ( data!= null && data.getData() != null) {
                uri = data.getData();
                uploadImage.setImageURI(uri);
            } else {
                uri = photoUri;
                uploadImage.setImageURI(uri);
            }
            if (uri != null) {
                try {
                    // The image is decoded and re-saved through StorageUtils.saveBitmap, and the
                    // saved path becomes the cover; a failure keeps the previous cover.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
                    String path = StorageUtils.saveBitmap(bitmap);
                    coverImagePath = path;
                    updateSubmitState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == imageRequestCode && data != null) {
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            if (images != null && images.size() > 0) {
                // The picker runs in single-select mode, so the loop normally sees one path; with
                // several paths, the last one wins.
                for(String str : images){
                    File file = new File(str);
                    uploadImage.setImageURI(Uri.fromFile(file));
                    coverImagePath = str;
                }
                updateSubmitState();
            }
        }
        else if(requestCode == 201 && resultCode == 201){
            finish();
        }
    }
}
