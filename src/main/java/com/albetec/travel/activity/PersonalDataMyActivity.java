/*
 * Shows one user's profile screen and lets it be edited: avatar, nickname, gender, age from
 * birthdate, signature, hobbies, occupation, city, the be-found switch, an album row of up to five
 * thumbnails, and travel and making achievement counts. Request 67 loads the profile and
 * showUserInfo fills every view from it; most fields are then edited through a dialog or picker
 * whose confirm handler calls an update method. Each update method builds a User holding userId
 * and the one changed field, serialises it and starts a numbered request, and onSuccess matches
 * the same number to refresh one view and close the loading dialog. Images take two requests: an
 * upload (31 for the avatar, 77 for the album) whose returned file then drives a save (69 or 78).
 * The steps of these chains share state through fields such as pickedPhotoUri, albumList,
 * currentAlbumItem, replaceAlbumItem and the two hobby strings.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.kyleduo.switchbutton.SwitchButton;
import com.albetec.travel.R;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.LocalMapLoader;
import com.albetec.travel.util.MathUtils;
import com.albetec.travel.util.PhotoTypeDialog;
import com.albetec.travel.util.StorageUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.util.ViewUtils;
import com.albetec.travel.model.AlbumResponse;
import com.albetec.travel.model.AppFile;
import com.albetec.travel.model.User;
import com.albetec.travel.model.UserExtendUI;
import com.albetec.travel.model.local.LCountry;
import com.albetec.travel.model.local.LState;
import com.albetec.travel.view.CirclePercentView;
import com.albetec.travel.view.HobbyDialog;
import com.albetec.travel.view.LoadingDialog;
import com.albetec.travel.view.OccupationDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Implements View.OnClickListener so that the info rows, the buttons, the avatar and the two
 * option rows of the sex dialog all go through one onClick that branches on the view id.
 */
public class PersonalDataMyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Avatar source chooser built once in onLoadEnd; its handler starts the gallery or camera flow
     * that ends in upload request 31.
     */
    private PhotoTypeDialog photoPickDialog;
    /**
     * Written from the result Intent's data URI, from the inherited photoUri, or from a selected
     * file path; both the avatar and the album flows overwrite it.
     */
    private Uri pickedPhotoUri;
    private Dialog nicknameDialog;
    private EditText nicknameInput;
    private Dialog sexDialog;
    /**
     * Check marks beside the two options of the sex dialog; showSexDialog makes exactly one
     * visible, based on the current text of sexView.
     */
    private ImageView maleCheckIcon, femaleCheckIcon;
    private Dialog autographDialog;
    private EditText autographInput;
    private HobbyDialog hobbyDialog;
    private Dialog addHobbyDialog;
    private EditText addHobbyInput;
    /**
     * Comma-separated hobby strings: hobbiesMine holds hobbies chosen from the system list and
     * hobbiesCreated those the user typed. showHobbyTags, the HobbyDialog callbacks and the
     * add-hobby dialog all rewrite them, and showHobbyDialog passes them back in, so a selection
     * in progress survives a trip through the add-hobby dialog.
     */
    private String hobbiesCreated, hobbiesMine;
    private OccupationDialog occupationDialog;
    /**
     * Profile owner id from the M_ID extra, 0 when the extra is absent; it is set on every User
     * sent for update and forwarded to DataAuthorityActivity.
     */
    private Long userId;
    private OptionsPickerView cityPicker;
    /**
     * Album entry the album picker was opened for, or null when it was opened from the upload
     * tile; updateAlbum matches its fileId for replace and delete.
     */
    private AlbumResponse currentAlbumItem;
    /**
     * True when the album picker came from the upload tile. onSuccess for 77 then appends the
     * uploaded file (operation 1); when false it replaces currentAlbumItem (operation 2).
     * showAlbumPicker also hides the delete option while it is true.
     */
    private boolean replaceAlbumItem;
    private TimePickerView birthdatePicker;
    /**
     * Names for which the city picker offers the state itself as the only second-column entry
     * instead of its city list; filled by loadCityData.
     */
    private List<String> cityNames;

    private ImageView photoView;
    private TextView nicknameView;
    private TextView sexView;
    private TextView ageView;
    private TextView autographView;
    private TextView occupationView;
    private TextView cityView;
    private SwitchButton findMeSwitch;
    private LinearLayout photoContainer;
    private Button infoMaintainButton;
    private Button shareTravelButton;
    private Button makeMaintainButton;
    private Button shareMakeButton;
    /**
     * Three making-achievement counters filled from makeCountIds in order, so index i of both
     * arrays and of the server's making list refers to the same counter.
     */
    private TextView[] achievementCountViews = new TextView[3];
    private int[] makeCountIds = new int[]{R.id.tv_build_guide_package_num, R.id.tv_build_free_scenic_num,
            R.id.tv_download_guide_package_num};

    /**
     * Seven info rows in infoRowIds order; findViews gives each the activity's onClick, which
     * branches on the row's id.
     */
    private LinearLayout[] infoRows = new LinearLayout[7];
    private int[] infoRowIds = new int[]{R.id.ll_nickname, R.id.ll_sex, R.id.ll_age, R.id.ll_autograph,
            R.id.ll_hobby, R.id.ll_occupation, R.id.ll_city};

    /**
     * Parallel arrays: index i of percentIds, achievedIds and totalIds names one achievement, and
     * showUserInfo fills index i from pair i of the travel list.
     */
    private CirclePercentView[] percentViews = new CirclePercentView[4];
    private TextView[] achievedViews = new TextView[4];
    private TextView[] totalViews = new TextView[4];

    private int[] percentIds = new int[]{R.id.sc_city_internal, R.id.sc_scenic_internal, R.id.sc_city_abroad,
            R.id.sc_scenic_abroad};
    private int[] achievedIds = new int[]{R.id.tv_city_internal_been, R.id.tv_scenic_internal_been, R.id.tv_city_abroad_been,
            R.id.tv_scenic_abroad_been};
    private int[] totalIds = new int[]{R.id.tv_city_internal_total, R.id.tv_scenic_internal_total, R.id.tv_city_abroad_total,
            R.id.tv_scenic_abroad_total};

    /**
     * Request code for the avatar image picked with ImageSelector; onActivityResult sends its
     * result to upload request 31.
     */
    private int pickMultiImagesRequest = 101;
    /**
     * Parallel to cities: cities.get(i) holds the second-column choices for states.get(i), which
     * both the city picker and its select handler rely on.
     */
    private ArrayList<LState> states = new ArrayList<>();
    private ArrayList<ArrayList<String>> cities = new ArrayList<>();
    /**
     * Camera request used only by the album picker; its result uploads through request 77, like an
     * album image from the gallery.
     */
    private int pickCameraRequest = 3;
    /**
     * Request code for album images picked with ImageSelector, also uploaded through request 77.
     */
    private int pickAlbumMultiRequest = 102;
    /**
     * Current album entries in display order. showAlbums replaces the list and updateAlbum edits
     * it before each save, so its order fixes the order of the comma-separated id list sent to the
     * server.
     */
    private List<AlbumResponse> albumList = new ArrayList<>();
    /**
     * Background and text colour for hobby tags by position; the two arrays are read at the same
     * index, and only tags at positions below both lengths get styled.
     */
    private int[] hobbyBackgrounds = {R.mipmap.btn_green, R.mipmap.btn_purple,
            R.mipmap.btn_blue, R.mipmap.btn_red, R.mipmap.btn_orange};
    private int[] hobbyColors = new int[]{R.color.color_6EEDA1, R.color.color_F880F8,
            R.color.color_00B7EE, R.color.color_EB6877, R.color.color_F6B37F};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_my);
        setTitleText("个人资料");

        // A missing M_ID extra yields 0L, which is then sent as the userId of every update from
        // this screen.
        userId = getIntent().getLongExtra("M_ID", 0L);

        //顶部栏右侧
        rightText.setText("资料权限");
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(this);

        // findViews runs before any request so that showUserInfo, reached through request 67,
        // finds every view already assigned.
        findViews();
        // Builds the avatar chooser; it does not depend on loaded data.
        onLoadEnd();

        // Each dialog and picker is built once here and only shown later. The show methods assume
        // these calls have run; showNicknameDialog, for example, writes to nicknameInput without a
        // null check.
        initNicknameDialog();
        initAddAchievementDialog();
        initBirthdatePicker();
        initAutographDialog();
        initAddHobbyDialog();
        initCityPicker();

        // Any sender of this action makes the screen reload: the receiver reruns request 67.
        // onDestroy removes it by the same action name.
        BroadcastManager.getInstance(context).register("SELF_GUIDE_UPDATE_USER_INFO", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startRequestById(67);
            }
        });

        // The loading dialog opened here is closed by onSuccess for 67 on code 200, on a failure
        // code and when an exception reaches its catch.
        LoadingDialog.showLoading(context);
        startRequestById(67);
    }

    private void onLoadEnd() {
        // Option 2 opens ImageSelector in single-selection mode without its camera and returns
        // through pickMultiImagesRequest. Option 1 calls the inherited openCamera. Any other
        // option only closes the dialog, because dismiss runs after the branch.
        photoPickDialog = new PhotoTypeDialog(context, this, new PhotoTypeDialog.PhotoTypeListener() {
            @Override
            public void onPhotoTypeSelected(Dialog dialog, int option) {
                if (option == 2) {
                    //打开相册
                    com.donkingliang.imageselector.utils.ImageSelector.builder().useCamera(false).setSingle(true)
                            .start(PersonalDataMyActivity.this, pickMultiImagesRequest);
                } else if (option == 1) {
                    //照相
                    openCamera();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        photoView = (ImageView) findViewById(R.id.img_upload);
        nicknameView = (TextView) findViewById(R.id.tv_nickname);
        sexView = (TextView) findViewById(R.id.tv_sex);
        ageView = (TextView) findViewById(R.id.tv_age);
        autographView = (TextView) findViewById(R.id.tv_autograph);
        occupationView = (TextView) findViewById(R.id.tv_occupation);
        cityView = (TextView) findViewById(R.id.tv_city);
        findMeSwitch = (SwitchButton) findViewById(R.id.sb_find_me);
        photoContainer = (LinearLayout) findViewById(R.id.ll_photo);
        infoMaintainButton = (Button) findViewById(R.id.btn_info_maintain);
        shareTravelButton = (Button) findViewById(R.id.btn_share_achievement_travel);
        makeMaintainButton = (Button) findViewById(R.id.btn_make_maintain_detail);
        shareMakeButton = (Button) findViewById(R.id.btn_share_achievement_make);

        // Each loop uses the position in the id array as the slot index, so reordering an id array
        // changes which slot a value lands in.
        for (int i = 0; i < achievementCountViews.length; i++) {
            achievementCountViews[i] = (TextView) findViewById(makeCountIds[i]);
        }

        for (int i = 0; i < infoRowIds.length; i++) {
            infoRows[i] = (LinearLayout) findViewById(infoRowIds[i]);
            infoRows[i].setOnClickListener(this);
        }

        for (int i = 0; i < percentIds.length; i++) {
            percentViews[i] = (CirclePercentView) findViewById(percentIds[i]);
            achievedViews[i] = (TextView) findViewById(achievedIds[i]);
            totalViews[i] = (TextView) findViewById(totalIds[i]);
        }

        photoView.setOnClickListener(this);
        infoMaintainButton.setOnClickListener(this);
        shareTravelButton.setOnClickListener(this);
        makeMaintainButton.setOnClickListener(this);
        shareMakeButton.setOnClickListener(this);
        // The listener fires on every checked change. That includes the setChecked call in
        // showUserInfo whenever the loaded value differs from the switch's current state, and each
        // firing sends request 76.
        findMeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateBeFound(isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every branch runs inside one try, so an exception in any of them is printed and the
        // click has no further effect.
        try {
            // rightText belongs to the base class's title bar; it opens DataAuthorityActivity for
            // the same userId this screen was given.
            if (v.getId() == rightText.getId()) {
                Intent intent = new Intent(context, DataAuthorityActivity.class);
                intent.putExtra("M_ID", userId);
                startActivity(intent);
            } else if (v.getId() == R.id.btn_info_maintain) {
                startActivity(new Intent(context, AchievementTravelActivity.class));
            } else if (v.getId() == R.id.btn_share_achievement_travel) {
                //分享旅游成就
                if (GuideHelper.ensureLoginWithMessage(context, "需要登录才能分享哦，是否前往登录？")) {
                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra("M_ID", ZHYApplication.getCurrentUser().getUserId());
                    intent.putExtra("M_TYPE", 4);
                    intent.putExtra("M_SHARE_TITLE", "我的旅游成就分享");
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.btn_make_maintain_detail) {
                startActivity(new Intent(context, AchievementMakeActivity.class));
            } else if (v.getId() == R.id.btn_share_achievement_make) {
                //分享制作成就
                if (GuideHelper.ensureLoginWithMessage(context, "需要登录才能分享哦，是否前往登录？")) {
                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra("M_ID", ZHYApplication.getCurrentUser().getUserId());
                    intent.putExtra("M_TYPE", 5);
                    intent.putExtra("M_SHARE_TITLE", "我的制作成就分享");
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.img_upload) {
                //上传照片
                if (photoPickDialog != null && !photoPickDialog.isShowing()) {
                    photoPickDialog.setShowDelete(false).show();
                }
            } else if (v.getId() == R.id.ll_nickname) {
                showNicknameDialog();
            } else if (v.getId() == R.id.ll_sex) {
                showSexDialog();
            } else if (v.getId() == R.id.ll_i_want_go || v.getId() == R.id.ll_i_been) {
                int gender = v.getId() == R.id.ll_i_want_go ? 0 : 1;
                if (sexDialog != null && sexDialog.isShowing()) {
                    sexDialog.dismiss();
                }

                updateGender(gender);
            } else if (v.getId() == R.id.ll_age) {
                //年龄
                Date birthdate = ZHYApplication.getCurrentUser().getBirthdate();
                birthdate = birthdate == null ? new Date() : birthdate;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(birthdate);
                //时间选择器
                birthdatePicker.setDate(calendar);
                birthdatePicker.show();
            } else if (v.getId() == R.id.ll_autograph) {
                showAutographDialog();
            } else if (v.getId() == R.id.ll_hobby) {
                showHobbyDialog();
            } else if (v.getId() == R.id.ll_occupation) {
                showOccupationDialog();
            } else if (v.getId() == R.id.ll_city) {
                //居住地
                if (cityPicker != null && !cityPicker.isShowing()) {
                    cityPicker.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 2 and pickCameraRequest read the camera image the same way: the Intent's
            // data URI if present, otherwise the inherited photoUri. The bitmap is saved again
            // through StorageUtils.saveBitmap and that path is uploaded; an empty path skips the
            // upload and opens no loading dialog. Both camera branches require RESULT_OK, while
            // the ImageSelector branches only check that data is non-null.
            if (requestCode == 2 && resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    pickedPhotoUri = data.getData();
                } else {
                    pickedPhotoUri = photoUri;
                }

                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedPhotoUri);
                String filePath = StorageUtils.saveBitmap(bitmap);
                if (!TextUtils.isEmpty(filePath)) {
                    LoadingDialog.showLoading(context);
                    startRequestByKey(filePath, 31);
                }
            } else if (requestCode == pickMultiImagesRequest && data != null) {
                ArrayList<String> images = data.getStringArrayListExtra("select_result");
                // Every selected image is uploaded as its own request 31. pickedPhotoUri ends as the
                // last path, and that is what a successful 69 shows in photoView.
                for (String imagePath : images) {
                    pickedPhotoUri = Uri.fromFile(new File(imagePath));
                    LoadingDialog.showLoading(context);
                    startRequestByKey(imagePath, 31);
                }
            } else if (requestCode == pickCameraRequest && resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    pickedPhotoUri = data.getData();
                } else {
                    pickedPhotoUri = photoUri;
                }

                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), pickedPhotoUri);
                String filePath = StorageUtils.saveBitmap(bitmap);
                if (!TextUtils.isEmpty(filePath)) {
                    LoadingDialog.showLoading(context);
                    // Camera shots for the album upload with code 77, which onSuccess turns into
                    // an album append or replace depending on replaceAlbumItem.
                    startRequestByKey(filePath, 77);
                }
            } else if (requestCode == pickAlbumMultiRequest && data != null) {
                ArrayList<String> images = data.getStringArrayListExtra("select_result");
                // Each selected path starts its own 77 upload and becomes pickedPhotoUri; the
                // picker is started with setSingle(true).
                for (String imagePath : images) {
                    pickedPhotoUri = Uri.fromFile(new File(imagePath));
                    LoadingDialog.showLoading(context);
                    startRequestByKey(imagePath, 77);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Second step of the avatar flow, called by onSuccess for 31 with the uploaded file's URL. An
     * empty URL ends the flow by closing the loading dialog opened before the upload; otherwise
     * the dialog stays open until request 69 returns.
     */
    private void updatePhoto(String photo) {
        try {
            if (TextUtils.isEmpty(photo)) {
                LoadingDialog.dismissLoading(context);
            } else {
                User user = new User();
                user.setPhoto(photo);
                user.setUserId(userId);

                startRequestByKey(JsonUtils.toJson(user), 69);
            }
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
        }
    }

    /**
     * Sends gender and userId as request 70. A serialisation failure closes the loading dialog
     * opened above, so it is not left open with no request running.
     */
    private void updateGender(int gender) {
        LoadingDialog.showLoading(context);

        try {
            User user = new User();
            user.setGender(gender);
            user.setUserId(userId);

            startRequestByKey(JsonUtils.toJson(user), 70);
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
        }
    }

    /**
     * The picked Date is serialised by JsonUtils and sent as request 79; onSuccess reads the
     * stored date back from the response rather than reusing this value.
     */
    private void updateBirthdate(Date birthdate) {
        LoadingDialog.showLoading(context);
        try {
            User user = new User();
            user.setBirthdate(birthdate);
            user.setUserId(userId);

            startRequestByKey(JsonUtils.toJson(user), 79);
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
        }
    }

    /**
     * The text arrives non-empty, because of the dialog's confirm check, and capped at 200
     * characters by its length filter; it is stored as selfIntroduce through request 73.
     */
    private void updateAutograph(String autograph) {
        try {
            LoadingDialog.showLoading(context);
            User user = new User();
            user.setSelfIntroduce(autograph);
            user.setUserId(userId);

            startRequestByKey(JsonUtils.toJson(user), 73);
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
        }
    }

    /**
     * Null or empty hobby strings are sent as empty strings, so clearing every hobby still sends
     * both fields; request 71.
     */
    private void updateHobbies(String hobbies, String createdHobbies) {
        try {
            LoadingDialog.showLoading(context);
            User user = new User();
            hobbies = TextUtils.isEmpty(hobbies) ? "" : hobbies;
            createdHobbies = TextUtils.isEmpty(createdHobbies) ? "" : createdHobbies;

            user.setMyHobbys(hobbies);
            user.setCreateHobbys(createdHobbies);
            user.setUserId(userId);

            startRequestByKey(JsonUtils.toJson(user), 71);
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
        }
    }

    /**
     * The confirm handler has already rejected empty text, and the input watcher has removed
     * trailing characters that failed the name check; request 72.
     */
    private void updateNickname(String nickname) {
        try {
            LoadingDialog.showLoading(context);
            User user = new User();
            user.setNickname(nickname);
            user.setUserId(userId);

            startRequestByKey(JsonUtils.toJson(user), 72);
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
        }
    }

    /**
     * Called with the occupation picked in OccupationDialog; request 74.
     */
    private void updateProfessional(String professional) {
        try {
            LoadingDialog.showLoading(context);
            User user = new User();
            user.setProfessional(professional);
            user.setUserId(userId);

            startRequestByKey(JsonUtils.toJson(user), 74);
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
        }
    }

    /**
     * Called with the second-column text of the city picker, which may be a state name for states
     * that loadCityData collapsed; request 75.
     */
    private void updateCityName(String cityName) {
        try {
            LoadingDialog.showLoading(context);
            User user = new User();
            user.setCityName(cityName);
            user.setUserId(userId);
            startRequestByKey(JsonUtils.toJson(user), 75);
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
        }
    }

    /**
     * The server field is numeric: checked sends 1 and unchecked sends 0, the same encoding
     * showUserInfo reads back.
     */
    private void updateBeFound(boolean beFound) {
        try {
            LoadingDialog.showLoading(context);
            User user = new User();
            user.setBeFound(beFound ? 1 : 0);
            user.setUserId(userId);

            startRequestByKey(JsonUtils.toJson(user), 76);
        } catch (Exception e) {
            LoadingDialog.dismissLoading(context);
        }
    }

    /**
     * Applies one album change to albumList locally, then saves the whole list as comma-separated
     * file ids with request 78. Operation 1 appends; 2 replaces; any other value deletes. Replace
     * and delete both match entries by currentAlbumItem's fileId and act on every match. albumList
     * is changed before the request, and only a successful 78 redraws the thumbnails from it.
     */
    private void updateAlbum(Long fileId, String completeUrl, int operation) {
        try {
            //operationType为1添加操作;2为替换操作;3为删除操作;
            if (operation == 1) {
                //add
                AlbumResponse albumResponse = new AlbumResponse();
                albumResponse.setCompleteUrl(completeUrl);
                albumResponse.setFileId(fileId);

                albumList.add(albumResponse);

            } else if (operation == 2) {
                //replace
                for (AlbumResponse albumResponse : albumList) {
                    // Long.equals compares the boxed ids by value, where == would compare object
                    // references.
                    if (albumResponse.getFileId().equals(currentAlbumItem.getFileId())) {
                        albumResponse.setCompleteUrl(completeUrl);
                        albumResponse.setFileId(fileId);
                    }
                }
            } else {
                //delete
                Iterator<AlbumResponse> iterator = albumList.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().getFileId().equals(currentAlbumItem.getFileId())) {
                        iterator.remove();
                    }
                }
            }

            // Example: entries with file ids 11, 12 and 15 give "11,12,15". An empty list gives an
            // empty string, which is still sent, so deleting the last image clears the album on
            // the server.
            String newMyAlbums = "";
            for (int i = 0; i < albumList.size(); i++) {
                AlbumResponse albumResponse = albumList.get(i);
                if (i == 0) {
                    newMyAlbums += albumResponse.getFileId();
                } else {
                    newMyAlbums += "," + albumResponse.getFileId();
                }
            }

            User user = new User();
            user.setMyAlbums(newMyAlbums);
            user.setUserId(userId);

            startRequestByKey(JsonUtils.toJson(user), 78);
        } catch (Exception ex) {
            ex.printStackTrace();
            LoadingDialog.dismissLoading(context);
        }
    }

    @Override
    public Object parseResponse(int whatRequest, String rawResult) throws Exception {
        // Every User-update code goes to the same endpoint with rawResult as the second argument
        // and User as the result type; the code only decides which onSuccess branch handles the
        // reply.
        switch (whatRequest) {
            case 69:
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 78:
            case 79:
                return apiClient.request("api/user/setUserInfomation", rawResult, User.class);
            // Profile load: an empty string takes the place of rawResult, and the reply is parsed
            // as UserExtendUI, which carries the album and achievement lists besides the user
            // fields.
            case 67:
                return apiClient.request("api/user/getUserDetailData", "", UserExtendUI.class);
        }

        // Codes 31 and 77, the file uploads, are parsed by the base class.
        return super.parseResponse(whatRequest, rawResult);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onSuccess(int whatRequest, final Object resultObj) {
        // Every branch closes the loading dialog and shows the server's message on a non-200 code,
        // and the outer catch closes it on any cast or null error. Codes 31 and 77 keep it open on
        // 200, because they go on to request 69 or 78.
        try {
            if (whatRequest == 31) {
                ResultJson result = (ResultJson) resultObj;
                if (result.getCode() == 200) {
                    // The upload data is cast to AppFile; any other type throws ClassCastException
                    // into the outer catch.
                    AppFile appFile = (AppFile) result.getData();
                    updatePhoto(appFile.getCompleteUrl());
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            } else if (whatRequest == 77) {
                ResultJson result = (ResultJson) resultObj;
                if (result.getCode() == 200) {
                    AppFile appFile = (AppFile) result.getData();
                    // True comes from the upload tile and appends the new file; false replaces the
                    // image that was tapped.
                    if (replaceAlbumItem) {
                        updateAlbum(appFile.getFileId(), appFile.getCompleteUrl(), 1);
                    } else {
                        updateAlbum(appFile.getFileId(), appFile.getCompleteUrl(), 2);
                    }
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            }
            /* 返回结果：User */
            else if (whatRequest == 69) {
                ResultJson<User> result = (ResultJson<User>) resultObj;
                if (result.getCode() == 200) {
                    User userUpdate = result.getData();
                    // The avatar shows the local pickedPhotoUri image instead of downloading the
                    // returned URL. Other screens get the server photo through the broadcast.
                    photoView.setImageURI(pickedPhotoUri);

                    BroadcastManager.getInstance(context).sendString("SELF_GUIDE_UPDATE_USER_INFO_IMG",
                            userUpdate.getPhoto());
                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }

            } else if (whatRequest == 70) {
                ResultJson<User> result = (ResultJson<User>) resultObj;
                if (result.getCode() == 200) {
                    User userUpdate = result.getData();
                    // The label comes from the gender echoed in the response, not from the value
                    // that was sent.
                    sexView.setText(FormatUtils.getSexText(userUpdate.getGender()));
                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            } else if (whatRequest == 79) {
                ResultJson<User> result = (ResultJson<User>) resultObj;
                if (result.getCode() == 200) {
                    // Only this branch writes back to the application-wide current user, so the
                    // age picker in onClick opens at the new date next time.
                    User user = ZHYApplication.getCurrentUser();
                    user.setBirthdate(result.getData().getBirthdate());
                    ZHYApplication.setCurrentUser(user);

                    ageView.setText(FormatUtils.getAge(user.getBirthdate()));
                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            } else if (whatRequest == 71) {
                ResultJson<User> result = (ResultJson<User>) resultObj;
                if (result.getCode() == 200) {
                    User userUpdate = result.getData();
                    // Redraws the tags, and through showHobbyTags resets hobbiesMine and
                    // hobbiesCreated to the server's values.
                    showHobbyTags(userUpdate.getMyHobbys(), userUpdate.getCreateHobbys());
                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            } else if (whatRequest == 72) {
                ResultJson<User> result = (ResultJson<User>) resultObj;
                if (result.getCode() == 200) {
                    User userUpdate = result.getData();
                    nicknameView.setText(userUpdate.getNickname());

                    // Other screens learn the new nickname through this action; the avatar and
                    // signature branches each use an action of their own.
                    BroadcastManager.getInstance(context).sendString("SELF_GUIDE_UPDATE_USER_INFO_NICKNAME",
                            userUpdate.getNickname());
                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            } else if (whatRequest == 73) {
                ResultJson<User> result = (ResultJson<User>) resultObj;
                if (result.getCode() == 200) {
                    User userUpdate = result.getData();
                    autographView.setText(userUpdate.getSelfIntroduce());

                    BroadcastManager.getInstance(context).sendString("SELF_GUIDE_UPDATE_USER_INFO_AUTOGRAPH",
                            userUpdate.getSelfIntroduce());
                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            } else if (whatRequest == 74) {
                ResultJson<User> result = (ResultJson<User>) resultObj;
                if (result.getCode() == 200) {
                    User userUpdate = result.getData();
                    occupationView.setText(userUpdate.getProfessional());
                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            } else if (whatRequest == 75) {
                ResultJson<User> result = (ResultJson<User>) resultObj;
                if (result.getCode() == 200) {
                    User userUpdate = result.getData();
                    cityView.setText(userUpdate.getCityName());
                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            } else if (whatRequest == 78) {
                ResultJson<User> result = (ResultJson<User>) resultObj;
                if (result.getCode() == 200) {
                    // The album save response is not read; the thumbnails are redrawn from the
                    // local albumList that updateAlbum has already changed.
                    LoadingDialog.dismissLoading(context);
                    showAlbums(albumList);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            } else if (whatRequest == 76) {
                // The be-found save only closes the loading dialog; neither its code nor its
                // message is read, so the switch keeps whatever state the user set.
                LoadingDialog.dismissLoading(context);
            } else if (whatRequest == 67) {
                ResultJson<UserExtendUI> result = (ResultJson<UserExtendUI>) resultObj;
                if (result.getCode() == 200) {
                    // showUserInfo runs before the dialog closes; when data is null it shows a
                    // toast and fills nothing.
                    showUserInfo(result.getData());
                    LoadingDialog.dismissLoading(context);
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, result.getMessage());
                }
            }
        } catch (Exception ex) {
            LoadingDialog.dismissLoading(context);
            ex.printStackTrace();
        }
    }

    private void showUserInfo(UserExtendUI userInfo) {
        if (userInfo == null) {
            ToastUtils.showMessage(context, "数据更新失败");
            return;
        }

        //头像
        if (!TextUtils.isEmpty(userInfo.getPhoto())) {
            // With no photo URL the avatar view keeps whatever image it already shows.
            ImageLoader.getInstance().displayImage(userInfo.getPhoto(), photoView);
        }

        //昵称
        nicknameView.setText(userInfo.getNickname());

        //性别
        Integer gender = userInfo.getGender() == null ? 0 : userInfo.getGender();
        sexView.setText(FormatUtils.getSexText(gender));

        //年龄
        ageView.setText(FormatUtils.getAge(userInfo.getBirthdate()));

        //个性签名
        String autograph = userInfo.getSelfIntroduce() == null ? "" : userInfo.getSelfIntroduce();
        autographView.setText(autograph);

        //爱好
        showHobbyTags(userInfo.getMyHobbys(), userInfo.getCreateHobbys());

        //职业
        if (!TextUtils.isEmpty(userInfo.getProfessional())) {
            occupationView.setText(userInfo.getProfessional());
        } else {
            occupationView.setText("");
        }

        //所在城市
        cityView.setText(userInfo.getCityName());

        //用户是否能被找
        boolean beFound = userInfo.getBeFound() != null && userInfo.getBeFound() == 1;
        findMeSwitch.setChecked(beFound);

        //相册
        showAlbums(userInfo.getAlbums());
        //用户旅游和制作成就
        //用户的旅游成就，每两项为一组：[已完成, 总数]
        List<Integer> userTravelAchievement = userInfo.getMyTravalAchievement();
        //用户的制作成就
        List<Integer> userCreateAchievement = userInfo.getMyMakeAchievement();

        // achievementsTravel has 4 rows of 2; row i takes list positions 2i and 2i+1. Example: [3,
        // 10, 0, 5] gives rows (3,10) and (0,5) and leaves rows 2 and 3 at (0,0), because missing
        // or null positions become 0.
        int length = 2;
        int[][] achievementsTravel = new int[length * 2][length];
        for (int i = 0; i < achievementsTravel.length; i++) {
            for (int j = 0; j < achievementsTravel[i].length; j++) {
                if (userTravelAchievement != null && i * 2 + j < userTravelAchievement.size()) {
                    achievementsTravel[i][j] = userTravelAchievement.get(i * 2 + j) == null ? 0 : userTravelAchievement.get(i * 2 + j);
                } else {
                    achievementsTravel[i][j] = 0;
                }
            }
        }

        for (int i = 0; i < achievementsTravel.length; i++) {
            //已完成标志
            achievedViews[i].setText(achievementsTravel[i][0] + "");
            //总目标标志
            totalViews[i].setText("/" + achievementsTravel[i][1]);
            //进度
            int percent = 0;
            // A total of 0 keeps the percent at 0 and avoids dividing by zero. Otherwise the
            // percent is achieved × 100 / total rounded to a whole number; 3 of 10 gives 30.
            if (achievementsTravel[i][1] > 0) {
                percent = (int) MathUtils.round(MathUtils.divide(MathUtils.multiply(achievementsTravel[i][0], 100.0), achievementsTravel[i][1]), 0);
            }

            // Any nonzero result below 2 is raised to 2: 1 of 100 gives 1, which is shown as 2.
            if (percent > 0 && percent < 2) {
                percent = 2;
            }
            percentViews[i].setPercent(percent);
        }

        //用户的制作成就
        for (int i = 0; i < achievementCountViews.length; i++) {
            int totalValue = 0;
            if (userCreateAchievement != null && i < userCreateAchievement.size()) {
                Integer value = userCreateAchievement.get(i);
                totalValue = value == null ? 0 : value;
            }

            achievementCountViews[i].setText(totalValue + "");
        }
    }

    private void showAlbums(List<AlbumResponse> albums) {
        // albumList becomes this same list object, not a copy; when onSuccess for 78 passes
        // albumList itself, it stays as it is.
        if (albums != null) {
            albumList = albums;
        } else {
            albumList = new ArrayList<>();
        }

        // The row is rebuilt from nothing on each call; each thumbnail's click handler reads its
        // entry back from the view's tag.
        photoContainer.removeAllViews();
        //获取屏幕宽度
        float padding = getResources().getDimension(R.dimen.dp_92);
        int maxImageSize = 5;
        // Tiles are square, each one fifth of the screen width left after the dp_92 padding.
        // Example: a 1080-pixel width and dp_92 resolving to 276 pixels give (1080 − 276) / 5 =
        // 160.8, truncated to 160.
        int size = (int) ((ViewUtils.getScreenSize(context).x - padding) / (maxImageSize * 1.0f));

        int albumSize = 0;
        if (albums != null && albums.size() > 0) {
            albumSize = albums.size();

            // Only the first five entries get tiles, while albumSize keeps the full count. Each
            // tile after the first gets a left margin of dp_18.
            for (int i = 0; i < albums.size() && i < maxImageSize; i++) {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
                if (i != 0) {
                    imageParams.setMargins((int) getResources().getDimension(R.dimen.dp_18), 0, 0, 0);
                }

                ImageView imageView = new ImageView(PersonalDataMyActivity.this);
                imageView.setLayoutParams(imageParams);
                imageView.setTag(albums.get(i));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ImageLoader.getInstance().displayImage(albums.get(i).getCompleteUrl(), imageView);

                photoContainer.addView(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            AlbumResponse response = (AlbumResponse) v.getTag();
                            // A tapped thumbnail opens the picker with the flag false, so
                            // currentAlbumItem becomes this entry and the delete option is
                            // offered.
                            showAlbumPicker(false, response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
        ImageView uploadImage = new ImageView(PersonalDataMyActivity.this);
        uploadImage.setImageResource(R.mipmap.icon_uploadimg_gray);
        uploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlbumPicker(true, null);
            }
        });

        // The upload tile is added only while there are fewer than five entries; with five or
        // more, the row shows exactly five images and no upload tile. The tile gets a left margin
        // only when images come before it.
        if (albumSize < maxImageSize) {
            photoContainer.addView(uploadImage);
            if (albumSize != 0) {
                imageParams.setMargins((int) getResources().getDimension(R.dimen.dp_18), 0, 0, 0);
            }

            uploadImage.setLayoutParams(imageParams);
        }
    }

    /**
     * Stores both strings for the hobby dialog, then lists system hobbies first and created
     * hobbies after, split on commas. Example: "Hiking,Reading" and "Tea" give three tags in that
     * order; null or empty strings add none.
     */
    private void showHobbyTags(String myHobbies, String createdHobbies) {
        hobbiesCreated = createdHobbies;
        hobbiesMine = myHobbies;

        final List<String> hobbies = new ArrayList<>();

        if (!TextUtils.isEmpty(myHobbies)) {
            String[] myHobbiesArray = myHobbies.split(",");
            for (int i = 0; i < myHobbiesArray.length; i++) {
                hobbies.add(myHobbiesArray[i]);
            }
        }
        if (!TextUtils.isEmpty(createdHobbies)) {
            String[] createdHobbiesArray = createdHobbies.split(",");
            for (int i = 0; i < createdHobbiesArray.length; i++) {
                hobbies.add(createdHobbiesArray[i]);
            }
        }

        final TagFlowLayout tagLayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        // A new adapter is set on each call, which redraws every tag in the flow layout.
        tagLayout.setAdapter(new TagAdapter<String>(hobbies) {
            @Override
            public View getView(FlowLayout parent, int position, String hobby) {
                Button hobbyButton = (Button) LayoutInflater.from(PersonalDataMyActivity.this.context)
                        .inflate(R.layout.item_hobby_show, tagLayout, false);
                hobbyButton.setText(hobby);
                // Tags at positions 0 to 4 get a colour pair by index; later tags keep the look
                // from item_hobby_show.
                if (position < hobbyBackgrounds.length && position < hobbyColors.length) {
                    hobbyButton.setTextColor(getResources().getColor(hobbyColors[position]));

                    hobbyButton.setBackgroundResource(hobbyBackgrounds[position]);
                }
                return hobbyButton;
            }
        });
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tapping any tag opens the hobby editor with the current strings.
                showHobbyDialog();
                return false;
            }
        });
    }

    /**
     * Reuses the dialog_create_scenic layout with a new title and hint; the dialog does not close
     * on an outside touch.
     */
    private void initNicknameDialog() {
        if (nicknameDialog != null && nicknameDialog.isShowing()) {
            nicknameDialog.dismiss();
        }

        nicknameDialog = new Dialog(context, R.style.common_dialog);

        View nicknameView = LayoutInflater.from(context).inflate(R.layout.dialog_create_scenic, null);
        TextView title = (TextView) nicknameView.findViewById(R.id.tv_title);
        title.setText("输入新的昵称");
        nicknameDialog.setContentView(nicknameView);
        nicknameDialog.setCanceledOnTouchOutside(false);

        nicknameInput = (EditText) nicknameView.findViewById(R.id.tv_name);
        nicknameInput.setHint("请输入新的昵称");
        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the text fails CommonUtils.isValidName, its last character is deleted.
                // Deleting from the Editable runs this watcher again, so characters keep coming
                // off the end until the text passes or is empty.
                try {
                    if (!TextUtils.isEmpty(s.toString())) {
                        String inpuString = s.toString();
                        if (!CommonUtils.isValidName(inpuString)) {
                            s.delete(inpuString.length() - 1, inpuString.length());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        TextView cancelDialog = (TextView) nicknameView.findViewById(R.id.tv_cancel);
        TextView sureDialog = (TextView) nicknameView.findViewById(R.id.tv_sure);
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nicknameDialog != null && nicknameDialog.isShowing()) {
                    nicknameDialog.dismiss();
                }
            }
        });
        // Empty input shows a toast and keeps the dialog open; otherwise the dialog closes before
        // request 72 starts.
        sureDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(nicknameInput.getText().toString())) {
                    ToastUtils.showMessage(context, "请输入用户新昵称");
                    return;
                }

                if (nicknameDialog != null && nicknameDialog.isShowing()) {
                    nicknameDialog.dismiss();
                }

                updateNickname(nicknameInput.getText().toString());
            }
        });
    }

    private void showNicknameDialog() {
        if (nicknameDialog != null && nicknameDialog.isShowing()) {
            nicknameDialog.dismiss();
        }

        //清空输入框
        nicknameInput.setText("");
        nicknameDialog.show();
        nicknameDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    /**
     * Builds the sex dialog from the dialog_add_achievement layout. Its two rows are relabelled 男
     * and 女, and their clicks go to the activity's onClick, which turns them into gender 0 and 1.
     * The check marks start hidden and showSexDialog sets them before each show.
     */
    private void initAddAchievementDialog() {
        if (sexDialog != null && sexDialog.isShowing()) {
            sexDialog.dismiss();
        }

        View addScenicView = LayoutInflater.from(context).inflate(R.layout.dialog_add_achievement, null);

        LinearLayout llWantGo = (LinearLayout) addScenicView.findViewById(R.id.ll_i_want_go);
        LinearLayout llBeen = (LinearLayout) addScenicView.findViewById(R.id.ll_i_been);
        TextView wantGoText = (TextView) addScenicView.findViewById(R.id.tv_i_want_go);
        TextView beenText = (TextView) addScenicView.findViewById(R.id.tv_i_been);
        wantGoText.setText("男");
        beenText.setText("女");
        maleCheckIcon = (ImageView) addScenicView.findViewById(R.id.img_i_want_go);
        femaleCheckIcon = (ImageView) addScenicView.findViewById(R.id.img_i_been);

        sexDialog = new Dialog(PersonalDataMyActivity.this, R.style.common_dialog);
        sexDialog.setContentView(addScenicView);
        sexDialog.setCanceledOnTouchOutside(true);

        maleCheckIcon.setVisibility(View.GONE);
        femaleCheckIcon.setVisibility(View.GONE);

        llWantGo.setOnClickListener(this);
        llBeen.setOnClickListener(this);
    }

    private void showSexDialog() {
        if (sexDialog != null && sexDialog.isShowing()) {
            sexDialog.dismiss();
        }

        // The current choice is read back from the label on screen, so any text other than 男, an
        // empty label included, marks the second option.
        String gender = sexView.getText().toString();
        //性别
        if ("男".equals(gender)) {
            maleCheckIcon.setVisibility(View.VISIBLE);
            femaleCheckIcon.setVisibility(View.INVISIBLE);
        } else {
            femaleCheckIcon.setVisibility(View.VISIBLE);
            maleCheckIcon.setVisibility(View.INVISIBLE);
        }

        sexDialog.show();
        sexDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    /**
     * Same pattern as the nickname dialog, but with a 200-character LengthFilter and no character
     * watcher.
     */
    private void initAutographDialog() {
        if (autographDialog != null && autographDialog.isShowing()) {
            autographDialog.dismiss();
        }

        autographDialog = new Dialog(context, R.style.common_dialog);

        View addScenicView = LayoutInflater.from(context).inflate(R.layout.dialog_update_autograph, null);
        TextView title = (TextView) addScenicView.findViewById(R.id.tv_title);
        title.setText("输入新的签名");
        autographDialog.setContentView(addScenicView);
        autographDialog.setCanceledOnTouchOutside(false);

        autographInput = (EditText) addScenicView.findViewById(R.id.tv_name);
        autographInput.setHint("输入新的签名(200字以内)");
        autographInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        TextView cancelDialog = (TextView) addScenicView.findViewById(R.id.tv_cancel);
        TextView sureDialog = (TextView) addScenicView.findViewById(R.id.tv_sure);
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (autographDialog != null && autographDialog.isShowing()) {
                    autographDialog.dismiss();
                }
            }
        });
        sureDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(autographInput.getText().toString())) {
                    ToastUtils.showMessage(context, "请输入新的签名");
                    return;
                }

                if (autographDialog != null && autographDialog.isShowing()) {
                    autographDialog.dismiss();
                }

                updateAutograph(autographInput.getText().toString());
            }
        });
    }

    private void showAutographDialog() {
        if (autographDialog != null && autographDialog.isShowing()) {
            autographDialog.dismiss();
        }

        // Prefills the field with the signature shown on screen and puts the cursor at its end.
        String autograph = autographView.getText().toString();
        if (!TextUtils.isEmpty(autograph)) {
            autographInput.setText(autograph);
            autographInput.setSelection(autograph.length());
        } else {
            autographInput.setText("");
        }

        autographDialog.show();
        autographDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    /**
     * A new HobbyDialog is built on each call from the current hobby strings. Confirming saves
     * both through request 71. Choosing to add stores the selection in progress and opens the add
     * dialog, whose confirm appends the new hobby and calls this method again, so a typed hobby
     * reaches the server only when the reopened dialog is confirmed.
     */
    private void showHobbyDialog() {
        if (hobbyDialog != null && hobbyDialog.isShowing()) {
            hobbyDialog.dismiss();
        }

        hobbyDialog = new HobbyDialog(context, new HobbyDialog.OnHobbySelectListener() {
            @Override
            public void onSure(Dialog dialog, String systemHobbies, String createdHobbies) {
                hobbiesMine = systemHobbies;
                hobbiesCreated = createdHobbies;

                dialog.dismiss();
                updateHobbies(systemHobbies, createdHobbies);
            }

            @Override
            public void onAddHobby(Dialog dialog, String systemHobbies, String createdHobbies) {
                hobbiesMine = systemHobbies;
                hobbiesCreated = createdHobbies;

                dialog.dismiss();
                showAddHobbyDialog();
            }
        }, hobbiesCreated, hobbiesMine);
        hobbyDialog.show();
    }

    /**
     * Reuses the signature layout with a four-character limit on the new hobby's name.
     */
    private void initAddHobbyDialog() {
        if (addHobbyDialog != null && addHobbyDialog.isShowing()) {
            addHobbyDialog.dismiss();
        }

        addHobbyDialog = new Dialog(context, R.style.common_dialog);

        View addHobbyView = LayoutInflater.from(context).inflate(R.layout.dialog_update_autograph, null);
        TextView title = (TextView) addHobbyView.findViewById(R.id.tv_title);
        title.setText("添加爱好");
        addHobbyDialog.setContentView(addHobbyView);
        addHobbyDialog.setCanceledOnTouchOutside(false);

        addHobbyInput = (EditText) addHobbyView.findViewById(R.id.tv_name);
        addHobbyInput.setHint("添加爱好最多四个字...");
        addHobbyInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        TextView cancelDialog = (TextView) addHobbyView.findViewById(R.id.tv_cancel);
        TextView sureDialog = (TextView) addHobbyView.findViewById(R.id.tv_sure);
        cancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addHobbyDialog != null && addHobbyDialog.isShowing()) {
                    addHobbyDialog.dismiss();
                }
            }
        });
        sureDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(addHobbyInput.getText().toString())) {
                    ToastUtils.showMessage(context, "请输入您的爱好");
                    return;
                }

                if (addHobbyDialog != null && addHobbyDialog.isShowing()) {
                    addHobbyDialog.dismiss();
                }

                // A comma separator is added only when earlier created hobbies exist. Example:
                // "Tea" plus "Chess" becomes "Tea,Chess"; an empty string becomes just "Chess".
                if (!TextUtils.isEmpty(hobbiesCreated)) {
                    hobbiesCreated += ",";
                }
                hobbiesCreated += addHobbyInput.getText().toString();
                // Reopening the hobby dialog shows the new hobby among the created ones; nothing
                // has been sent yet.
                showHobbyDialog();
            }
        });
    }

    private void showAddHobbyDialog() {
        if (addHobbyDialog != null && addHobbyDialog.isShowing()) {
            addHobbyDialog.dismiss();
        }

        addHobbyInput.setText("");
        addHobbyDialog.show();
        addHobbyDialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
    }

    private void showOccupationDialog() {
        if (occupationDialog != null && occupationDialog.isShowing()) {
            occupationDialog.dismiss();
        }
        // OccupationDialog is rebuilt on each call and receives the occupation label's current
        // text; the choice made there goes to request 74.
        occupationDialog = new OccupationDialog(context,
                occupationView.getText().toString(), new OccupationDialog.OccupationListener() {
            @Override
            public void onOccupationSelected(Dialog dialog, String occupation) {
                dialog.dismiss();

                LoadingDialog.showLoading(context);
                updateProfessional(occupation);
            }
        });
        occupationDialog.show();
    }

    /**
     * Fills the parallel states and cities lists. A state whose name is in cityNames, or that has
     * no cities, gets a one-item list holding its own name; every other state gets a copy of its
     * city list. With no countries both lists stay empty. It appends to the fields, so it must run
     * only once; initCityPicker is its only caller.
     */
    private void loadCityData() {
        cityNames = new ArrayList<>();
        cityNames.add("上海");
        cityNames.add("北京");
        cityNames.add("重庆");
        cityNames.add("天津");
        cityNames.add("台湾");
        cityNames.add("香港");
        cityNames.add("澳门");

        List<LCountry> countries = LocalMapLoader.loadCountries(getApplicationContext());
        if (countries != null && countries.size() > 0) {
            // Only the first country's states are used.
            List<LState> state = countries.get(0).getStates();
            for (LState states : state) {
                PersonalDataMyActivity.this.states.add(states);
                List<String> c = states.getCities();
                ArrayList<String> cs = new ArrayList<>();
                if (c != null && c.size() > 0 && !cityNames.contains(states.getStateName())) {
                    for (String str : c) {
                        cs.add(str);
                    }
                } else {
                    cs.add(states.getStateName());
                }
                PersonalDataMyActivity.this.cities.add(cs);
            }

        }
    }

    private void initCityPicker() {
        //初始化城市数据
        loadCityData();
        // The city data is loaded above, before the picker is built and before setPicker receives
        // the two lists.
        cityPicker = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(this, new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // options1 picks the state and options2 the entry in that state's list; for a
                // state that loadCityData collapsed, index 0 returns the state name itself.
                String city = cities.get(options1).get(options2);
                LoadingDialog.showLoading(context);
                updateCityName(city);
            }
        }).setLayoutRes(R.layout.pickerview_custom_options, new com.bigkoo.pickerview.listener.CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView sureView = (TextView) v.findViewById(R.id.tv_finish);
                TextView cancelView = (TextView) v.findViewById(R.id.tv_cancel);

                sureView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData makes the picker call onOptionsSelect with the current wheel
                        // positions; the cancel button only dismisses.
                        cityPicker.returnData();
                        cityPicker.dismiss();
                    }
                });
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cityPicker.dismiss();
                    }
                });
            }
        }).isDialog(true).build();

        // The first column shows the LState entries, and the second the parallel cities lists.
        cityPicker.setPicker(states, cities);
    }

    /**
     * Records which entry and which mode the pending upload belongs to, because onActivityResult
     * and onSuccess for 77 read these fields later. A new PhotoTypeDialog is built on each call.
     */
    private void showAlbumPicker(boolean replaceAlbumItem, AlbumResponse albumResponse) {
        currentAlbumItem = albumResponse;
        this.replaceAlbumItem = replaceAlbumItem;

        PhotoTypeDialog deleteAlbumDialog = new PhotoTypeDialog(context, this, new PhotoTypeDialog.PhotoTypeListener() {
            @Override
            public void onPhotoTypeSelected(Dialog dialog, int option) {
                // Options 2 and 1 start a gallery pick or a camera capture that come back through
                // pickAlbumMultiRequest or pickCameraRequest. Option 4 deletes currentAlbumItem at
                // once with request 78, without any upload.
                if (option == 2) {
                    //打开相册
                    com.donkingliang.imageselector.utils.ImageSelector.builder().useCamera(false).setSingle(true).start(PersonalDataMyActivity.this,
                            pickAlbumMultiRequest);
                } else if (option == 1) {
                    //照相
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // The capture goes to image.jpg at the root of external storage. Its URI is
                    // kept in the inherited photoUri so onActivityResult can fall back to it when
                    // the result Intent carries no data URI.
                    photoUri = getFileUri(context, new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                    // uri是照片的uri，自己创建
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, pickCameraRequest);
                } else if (option == 4) {
                    updateAlbum(currentAlbumItem.getFileId(),
                            currentAlbumItem.getCompleteUrl(), 3);
                }

                dialog.dismiss();
            }
        });

        // The delete option appears only when an existing image was tapped, that is, when the flag
        // is false.
        deleteAlbumDialog.setShowDelete(!replaceAlbumItem)
                .show();
    }

    private void initBirthdatePicker() {
        Calendar startDate = Calendar.getInstance();
        // The range runs from 1 January 1900 to the moment the picker is built; Calendar counts
        // months from 0, so 0 is January.
        startDate.set(1900, 0, 1);

        Calendar endDate = Calendar.getInstance();
        endDate.setTime(new Date());
        //时间选择器
        birthdatePicker = new com.bigkoo.pickerview.builder.TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // A chosen date goes straight to request 79.
                updateBirthdate(date);
            }
        })
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new com.bigkoo.pickerview.listener.CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView finishView = (TextView) v.findViewById(R.id.tv_finish);
                        TextView cancelView = (TextView) v.findViewById(R.id.tv_cancel);

                        finishView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData makes the picker call onTimeSelect with the wheels'
                                // current date; cancel only dismisses.
                                birthdatePicker.returnData();
                                birthdatePicker.dismiss();
                            }
                        });

                        cancelView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                birthdatePicker.dismiss();
                            }
                        });
                    }
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false)
                .setDividerColor(0xFF24AD9D)
                .isDialog(true)
                .setOutSideCancelable(true)
                .setGravity(Gravity.CENTER)
                .build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate, using the same action name.
        BroadcastManager.getInstance(context).unregister("SELF_GUIDE_UPDATE_USER_INFO");
    }
}
