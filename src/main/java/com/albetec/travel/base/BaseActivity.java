/*
 * Serves as the common base for the app's screens. onCreate wraps each subclass layout in a shared
 * frame with a toolbar, locks the screen to portrait, registers the activity in ActivityStack, and
 * binds one ApiClient and one RequestDispatcher. Screens start work through the startRequest
 * methods; the dispatcher calls back into parseResponse with a type code, which runs the matching
 * HTTP call, and the outcome returns through onSuccess or onFailure. Touch dispatch hides the
 * keyboard when a press lands outside a focused EditText, and it swallows a press that comes
 * within 500 ms of the previous one. Helpers cover the camera, dialogs, emoji filtering, chat and
 * scoring.
 */
package com.albetec.travel.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.albetec.travel.R;
import com.albetec.travel.activity.IWantToScoreActivity;
import com.albetec.travel.activitystack.ActivityStack;
import com.albetec.travel.callback.EmptyViewListener;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ResultListJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.net.state.RequestDispatcher;
import com.albetec.travel.net.state.ResponseCallback;
import com.albetec.travel.model.AppFile;
import com.albetec.travel.model.MyFriend;
import com.albetec.travel.model.ParamConfig;
import com.albetec.travel.model.ThirdOrderModel;
import com.albetec.travel.model.User;
import com.albetec.travel.model.WxResponse;
import com.albetec.travel.model.local.ImageFolderBean;
import com.albetec.travel.util.EmojiFilter;
import com.albetec.travel.util.JsonUtils;
import com.albetec.travel.util.StatusBarUtil;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.CommonDialog;
import com.albetec.travel.view.ConfirmDialog;
import com.albetec.travel.view.LoadingDialog;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses fill in the hooks by overriding onSuccess, onHeadRightButtonClick, onOutsideTouch,
 * getEmptyView, isToolbarVisible and getToolbarBackground. Here these do nothing or return a
 * default.
 */
public abstract class BaseActivity extends FragmentActivity implements
        EmptyViewListener, ResponseCallback {

    /**
     * Assigned at the end of onCreate. The startRequest methods check it for null, so a call made
     * before then does nothing and reports nothing.
     */
    public RequestDispatcher requestManager;
    protected EditText searchEdit;//搜索输入框
    /**
     * 上下文对象
     */
    protected Context context;

    /**
     * Every network call in parseResponse and openScoreActivity goes through this instance.
     * onDestroy cancels the requests it holds for this activity.
     */
    protected ApiClient apiService;

    /**
     * The same client as apiService, under the names some screens use.
     */
    protected ApiClient apiClient;

    /**
     * A third field holding the same instance as apiService. All three are assigned together in
     * onCreate.
     */
    protected ApiClient httpHelper;

    /**
     * toolbar的返回按钮
     */
    protected ImageView leftImage;

    /**
     * 拍照图片的Uri
     */
    protected Uri photoUri;

    /**
     * Outer toolbar bar. Its background, top padding and visibility are set once in onCreate.
     * setToolbarVisibility hides only the inner Toolbar, not this layout.
     */
    private LinearLayout toolbarLayout;

    /**
     * toolbar左边的文字
     */
    protected TextView leftText;

    /**
     * 上次按下的时间
     */
    private long lastClickTime = 0;


    /**
     * toolbar 的文字
     */
    protected TextView titleText;

    /**
     * toolbar的右边按钮
     */
    protected Button rightButton;
    /**
     * toolbar的more按钮图片
     */
    protected ImageView moreImage;

    /**
     * more按钮的布局
     */
    protected LinearLayout moreLayout;

    /**
     * toolbar布局
     */
    private Toolbar toolbar;

    /**
     * Holds the subclass content. Both setContentView overrides add views here instead of
     * replacing the base layout.
     */
    private ViewFlipper layoutContainer;

    /**
     * Last dialog built by showAlertDialog. It is kept so the next call can dismiss it if it is
     * still showing.
     */
    private ConfirmDialog alertDialog;

    /**
     * Last dialog built by the CommonDialog overload of showBottomDialog, kept for the same
     * dismiss-before-replace step.
     */
    private CommonDialog bottomDialog;

    protected TextView rightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册activity到Stack
        ActivityStack.register(this, getClass());
        // 设置屏幕锁定为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 初始化状态栏
        initStatusBar(this);
        // The base layout must be set before the lookups below. layoutContainer stays null until
        // this runs, so subclasses must call super.onCreate before their own setContentView.
        super.setContentView(R.layout.layout_base);
        //设置按下音量键默认调整媒体音量
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // 设置程序的上下文对象为当前Activity

        context = this;
        photoUri = null;
        // 加载容器
        layoutContainer = (ViewFlipper) super.findViewById(R.id.layout_container);

        searchEdit = (EditText) findViewById(R.id.toolbar_edit_search);

        rightText = (TextView) findViewById(R.id.text_right);

        leftText = (TextView) findViewById(R.id.text_left);

        // 左边返回按钮
        leftImage = (ImageView) super.findViewById(R.id.img_left);
        rightButton = (Button) super.findViewById(R.id.btn_right);

        titleText = (TextView) super.findViewById(R.id.tv_title);

        toolbar = (Toolbar) super.findViewById(R.id.toolbar);

        moreImage = (ImageView) super.findViewById(R.id.img_more);

        moreLayout = (LinearLayout) super.findViewById(R.id.ll_more);

        toolbarLayout = (LinearLayout) super.findViewById(R.id.base_toolbar);
        // The value comes from the overridable getToolbarBackground. setTitleText later compares
        // the same value to choose the title and back-icon colours.
        toolbarLayout.setBackgroundResource(getToolbarBackground());
        // From API 19 on, the top padding equals the status bar height, so the toolbar's content
        // starts below the status bar area. Older versions get no padding.
        if (Build.VERSION.SDK_INT >= 19) {
            toolbarLayout.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        } else {
            toolbarLayout.setPadding(0, 0, 0, 0);
        }

        // isToolbarVisible is read once here for the layout's visibility. setTitleText reads it
        // again each time a title is set.
        if (isToolbarVisible()) {
            toolbarLayout.setVisibility(View.VISIBLE);
        } else {
            toolbarLayout.setVisibility(View.GONE);
        }
        // 创建请求服务对象
        apiService = ApiClient.getInstance(getApplicationContext());
        // apiClient and httpHelper are the same object as apiService, not separate clients.
        apiClient = apiService;
        httpHelper = apiService;
        // 绑定分发器
        requestManager = RequestDispatcher.getInstance(getApplicationContext());
    }

    @Override
    public void setContentView(View view) {
        // Each call adds one more child to the flipper rather than replacing earlier content. The
        // view always gets MATCH_PARENT in both directions.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        layoutContainer.addView(view, params);
    }


    public void setSearchVisibility(int visibility) {
        searchEdit.setVisibility(visibility);
    }


    @Override
    public void setContentView(int layoutId) {
        // Inflating with a null parent drops the root's XML layout params. The View overload then
        // supplies MATCH_PARENT ones.
        setContentView(LayoutInflater.from(this).inflate(layoutId, null));
    }

    /**
     * 设置Toolbar显示状态
     */
    public void setToolbarVisibility(int v) {
        toolbar.setVisibility(v);
    }

    public void setLeftButtonVisibility(int v) {
        // The view is looked up on every call. If nothing has the id btn_left, findViewById
        // returns null and this line throws a NullPointerException.
        findViewById(R.id.btn_left).setVisibility(v);
    }

    public void setRightTextVisibility(int visibility) {
        rightText.setVisibility(visibility);
    }

    /**
     * 设置more按钮显示状态
     */
    public void setMoreLayoutVisibility(int v) {
        moreLayout.setVisibility(v);
    }

    /**
     * 设置more按钮图片
     */
    public void setMoreImageResource(int r) {
        moreImage.setImageResource(r);
    }


    public void setLeftTextVisibility(int v) {
        leftText.setVisibility(v);
    }

    @Override
    public void setTitle(int resId) {
        // Routes through setTitleText so titles given as resources follow the same colour rules.
        setTitleText(getString(resId));
    }

    /**
     * 设置标题
     */
    public void setTitleText(String title) {
        titleText.setText(title);

        // This applies only while the toolbar is visible. A subclass whose getToolbarBackground
        // returns exactly R.color.white gets the black title and the black back icon. Any other
        // value, including the default bg_title_white, gets the white title and icon_return.
        if (isToolbarVisible()) {
            if (getToolbarBackground() == R.color.white) {
                titleText.setTextColor(getResources().getColor(R.color.toolbar_title_black));
                leftImage.setImageResource(R.mipmap.icon_return_black);
            } else {
                titleText.setTextColor(getResources().getColor(R.color.toolbar_title_white));
                leftImage.setImageResource(R.mipmap.icon_return);
            }
        }
    }

    public void setTitleVisibility(int v) {
        titleText.setVisibility(v);
    }

    /**
     * toolbar左边按钮的事件
     */
    public void onHeadLeftButtonClick(View view) {
        // The left button reuses back navigation, so an override of onBackPressed changes both.
        onBackPressed();
    }

    /**
     * toolbar右边按钮的事件
     */
    public void onHeadRightButtonClick(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no focused view there is no keyboard to hide, so normal handling runs.
        if (getCurrentFocus() == null)
            return super.onTouchEvent(event);
        // On finger up the keyboard is hidden, and the method returns whether it actually was
        // hidden instead of passing the event on.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 隐藏键盘
            return ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            0);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        photoUri = null;
        // Cleanup order: the loading dialog for this context is dismissed, the activity leaves
        // ActivityStack, and pending requests tied to this activity are cancelled through
        // apiService.
        LoadingDialog.dismissLoading(context);
        ActivityStack.unregister(this);
        apiService.cancelRequests(this);
        Log.v(this.getLocalClassName(), "onDestroy...");
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    /**
     * Returns true only when v is an EditText and the press falls outside its on-screen rectangle.
     * The cursor is shown for a press inside and hidden for a press outside. A null or
     * non-EditText view returns false and is left untouched.
     */
    public boolean handleSearchTouch(View v, MotionEvent event) {
        boolean b = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            // The bounds are strict. For example, an EditText at left 20 and top 100, 200 wide and
            // 40 high, spans x 20–220 and y 100–140. A press at (250, 120) is outside and returns
            // true, and a press exactly at x 20 also counts as outside.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                ((EditText) v).setCursorVisible(true);
            } else {
                ((EditText) v).setCursorVisible(false);
                b = true;
            }
        }

        return b;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only ACTION_DOWN runs the outside-press check and the repeat-press check. When the press
        // is outside the focused EditText, the keyboard is hidden first and then the
        // onOutsideTouch hook runs.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (handleSearchTouch(view, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                onOutsideTouch();
            }
            // A repeat press swallows the whole down event, so no view receives it. For example,
            // downs at 1000 ms and 1300 ms are 300 ms apart, so the second is consumed; a down at
            // 1900 ms is 600 ms after that and is dispatched normally.
            if (onLoadEnd())
                return true;
            else
                return super.dispatchTouchEvent(ev);
        }
        // Moves, ups and other actions skip the 500 ms check and go straight to the window's
        // views. If none of them consumes the event, it falls back to onTouchEvent, which may hide
        // the keyboard.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);

    }

    /**
     * Both arguments are required; a null throws a NullPointerException at once. The result is
     * either a content URI or a plain file URI, depending on the API level.
     */
    public Uri getFileUri(Context context, File file) {
        if (context == null || file == null) {
            throw new NullPointerException();
        }
        Uri uri;
        // From Android N on, the URI comes from FileProvider. The authority string must match a
        // provider declared in the manifest, and the file must lie in a path that provider
        // exposes, or getUriForFile throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.albetec.travel.FileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    /**
     * Starts the system camera with request code 2 and asks it to write the photo to the URI kept
     * in photoUri. A subclass's onActivityResult can then read the image from that URI. Failures
     * are only printed.
     */
    public void openCamera() {
        try {

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file name is fixed, so each capture overwrites the previous image. If getFileUri
            // throws, photoUri keeps its old value.
            photoUri = getFileUri(context, new File(Environment.getExternalStorageDirectory(), "image.jpg"));
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(captureIntent, 2);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected boolean isToolbarVisible() {
        return true;
    }

    protected int getToolbarBackground() {

        return R.color.bg_title_white;
    }

    /**
     * Dismisses the previous dialog if it is still on screen and builds a new one, but never shows
     * it; the caller calls show. Cancel is hidden and a touch outside closes it.
     */
    public CommonDialog showBottomDialog(CommonDialog.OnCommonResultListener onCommonResultListener) {
        if (bottomDialog != null) {
            if (bottomDialog.isShowing()) {
                bottomDialog.dismiss();
            }
        }
        bottomDialog = new CommonDialog(context, onCommonResultListener);
        bottomDialog.setCancelVisible(false);
        bottomDialog.setCanceledOnTouchOutside(true);
        return bottomDialog;
    }

    public ConfirmDialog showAlertDialog(ConfirmDialog.OnConfirmResultListener onConfirmResultListener) {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
        alertDialog = new ConfirmDialog(context, onConfirmResultListener);
        alertDialog.setCancelVisible(false);
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    /**
     * Despite the name, this returns the ConfirmDialog from showAlertDialog. The overload is
     * picked by the listener's type. createConfirmDialog and showConfirmDialog below are further
     * aliases for the same call.
     */
    public ConfirmDialog showBottomDialog(ConfirmDialog.OnConfirmResultListener onConfirmResultListener) {
        return showAlertDialog(onConfirmResultListener);
    }

    public ConfirmDialog createConfirmDialog(ConfirmDialog.OnConfirmResultListener onConfirmResultListener) {
        return showAlertDialog(onConfirmResultListener);
    }

    public ConfirmDialog showConfirmDialog(ConfirmDialog.OnConfirmResultListener onConfirmResultListener) {
        return showAlertDialog(onConfirmResultListener);
    }


    /**
     * Maps a request type code to a blocking call on apiService and returns its result, which the
     * dispatcher then passes to onSuccess or onFailure. responsStr carries the request's input,
     * such as an id, a JSON body or a query suffix. A thrown exception propagates to the
     * dispatcher.
     */
    @Override
    public Object parseResponse(int type, String responsStr) throws Exception {
        Object result = null;

        // These six types all upload a single image from the path in responsStr to the same
        // endpoint and parse the reply as AppFile.
        if (type == 31
                || type == 32
                || type == 34
                || type == 33
                || type == 35
                || type == 77
                ) {
            result = apiService
                    .uploadImage("api/FileUpload/fileUpload", responsStr, AppFile.class);

        } else if (type == 82) {
            // Type 82 takes a JSON list of ImageFolderBean and collects each path, then uploads
            // them all in one call.
            List<ImageFolderBean> mImageFolderBeans = JsonUtils.fromJsonList(responsStr, ImageFolderBean.class);
            List<String> mStringList = new ArrayList<>();
            for (ImageFolderBean mImageBean : mImageFolderBeans) {
                mStringList.add(mImageBean.path);
            }
            // An empty list never reaches the network. A local result with code 400 and a message
            // is returned instead, so callers see it like a server-side failure.
            if (mStringList == null || mStringList.size() == 0) {
                ResultListJson<AppFile> mResultListJson = new ResultListJson<>();
                mResultListJson.setCode(400);
                mResultListJson.setMessage("没有可上传的文件");
                result = mResultListJson;
            } else {
                result = apiService.uploadFiles("api/FileUpload/fileUploads", mStringList, AppFile.class);
            }
        } else if (type == 39) {
            // Type 39 loads the signed-in user with an empty body. Type 40 below uses responsStr
            // as the user id in the query.
            result = apiService
                    .requestObjectWithParam("api/user/getUserInfo", "", User.class);
        } else if (type == 40) {
            result = apiService
                    .requestObject("api/user/getUserById?userId=" + responsStr, User.class);
        } else if (type == 41) {
            // Types 41 and 42 read a ThirdOrderModel from responsStr and use its param as the
            // whole request path. They differ only in the reply type, Object or WxResponse.
            ThirdOrderModel mThirdOrderModel = JsonUtils.fromJson(responsStr, ThirdOrderModel.class);
            result = apiService
                    .requestObjectWithParam(mThirdOrderModel.getParam(), "", Object.class);

        } else if (type == 42) {
            ThirdOrderModel mThirdOrderModel = JsonUtils.fromJson(responsStr, ThirdOrderModel.class);
            result = apiService
                    .requestObjectWithParam(mThirdOrderModel.getParam(), "", WxResponse.class);
        } else if (type == 59) {
            result = apiService
                    .requestObjectWithParam("api/Order/deleteMyOrder?orderId=" + responsStr, "", Object.class);
        } else if (type == 65
                || type == 63) {
            // Type 63 sends type=2 and type 65 sends type=1. For example, type 63 with responsStr
            // "15" requests api/TravelAchievement/addTravelAchievement?scenicId=15&type=2.
            int code = 1;
            if (type == 63) {
                code = 2;
            }
            result = apiService
                    .requestObjectWithParam("api/TravelAchievement/addTravelAchievement?scenicId=" + responsStr + "&type=" + code, "", Object.class);
        } else if (type == 64
                || type == 62) {
            // Cancelling mirrors adding: type 62 sends type=2 and type 64 sends type=1.
            int code = 1;
            if (type == 62) {
                code = 2;
            }
            result = apiService
                    .requestObjectWithParam("api/TravelAchievement/cancelTravelAchievement?scenicId=" + responsStr + "&type=" + code, "", Object.class);
        } else if (type == 112
                || type == 111) {
            // Types 111 and 112 post responsStr itself as the body.
            result = apiService
                    .requestObjectWithParam("api/TravelAchievement/addTravelAchievements", responsStr, Object.class);
        } else if (type == 88
                || type == 89) {
            // responsStr is appended to the path with no separator, so the caller must pass the
            // query string including its leading "?". Type 89 uses the cancel path and type 88 the
            // add path.
            result = apiService
                    .requestObjectWithParam(type == 89 ?
                            "api/UserFind/calcelUserFind" + responsStr : "api/UserFind/userFind" + responsStr, "", Object.class);
        } else if (type == 116
                || type == 117
                || type == 118
                || type == 119
                || type == 120
                || type == 121) {
            // Types 117, 119 and 121 cancel a praise, and 116, 118 and 120 add one. As above,
            // responsStr supplies the query suffix.
            result = apiService
                    .requestObjectWithParam(type == 117
                            || type == 119
                            || type == 121 ?
                            "api/Praise/calcelUserPraise" + responsStr : "api/Praise/userPraise" + responsStr, "", Object.class);
        } else if (type == 126) {
            result = apiService
                    .requestObjectWithParam("api/Post/deleteMyPostById?postId=" + responsStr, "", Object.class);
        } else if (type == 127) {
            // Type 127 makes no request and always returns a local code-400 result.
            ResultJson<Object> mResultJson = new ResultJson<>();
            mResultJson.setCode(400);
            mResultJson.setMessage("删除消息待处理");
            result = mResultJson;
        } else if (type == 129) {
            result = apiService
                    .requestListWithParam("api/ParamConfig/selectAllSystemConnfig", "", ParamConfig.class);
        }

        // Any type not listed here returns null.
        return result;


    }

    @Override
    public void onSuccess(int type, Object result) {

    }

    @Override
    public void onFailure(int type, int error_no, Object result) {
        // The loading dialog is dismissed on every failure before any message is chosen.
        LoadingDialog.dismissLoading(context);
        // Network availability is checked first, so while offline every error code shows
        // connect_fail. Online, 200 and any code not listed below show nothing.
        if (!CommonUtils.isNetworkAvailable(context)) {
            ToastUtils.showMessage(context, getString(R.string.connect_fail)); // 网络不可用时也提示用户
        } else if (error_no == 200) {
            // 状态码为200时不提示

        } else if (error_no == -200) {
            ToastUtils.showMessage(context, getString(R.string.connect_fail));
        } else if (error_no == -300) {
            ToastUtils.showMessage(context, getString(R.string.connect_overtime));
        } else if (error_no == -999) {
            ToastUtils.showMessage(context, "请求失败");
        }
    }

    /**
     * The request goes to the dispatcher with this activity as callback, so results come back
     * through parseResponse and onSuccess or onFailure.
     */
    public void startRequestById(int event_id) {
        if (null != requestManager) {
            requestManager.post(event_id, this);
        }
    }

    public void startRequestByKey(String key, int type) {
        if (null != requestManager) {
            requestManager.postWithParam(key, type, this);
        }
    }

    /**
     * startRequest and the String overload of startRequestByFlag are aliases for
     * startRequestByKey.
     */
    public void startRequest(String key, int type) {
        startRequestByKey(key, type);
    }

    public void startRequestByFlag(String key, int type) {
        startRequestByKey(key, type);
    }


    /**
     * This overload passes a first-load flag on to the dispatcher's postEvent instead of a key.
     */
    public void startRequestByFlag(int event_id, boolean firstLoadTag) {
        if (null != requestManager) {
            requestManager.postEvent(event_id, firstLoadTag, this);
        }
    }

    /**
     * 与上次按下的间隔不超过500毫秒时返回true，事件被消费
     */
    private boolean onLoadEnd() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The timestamp is updated on every call, even one that is swallowed. Downs arriving
        // steadily 400 ms apart are therefore all swallowed after the first.
        lastClickTime = time;
        return timeD <= 500;
    }

    /**
     * 获取Toolbar
     *
     * @return 返回toolbar
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * 初始化状态栏
     */
    protected void initStatusBar(Activity activity) {

        StatusBarUtil.initStatusBar(activity);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a started activity finishes with this same code, this screen passes the same code
        // on and finishes too. A chain of screens using it therefore closes one after another.
        if (requestCode == 0xc9 && resultCode == 0xc9) {
            setResult(0xc9);
            finish();
        }
    }

    protected void onOutsideTouch() {

    }


    /**
     * After each edit, the emoji that it put in are removed, wherever it was typed or pasted, and
     * the rest of the text is kept.
     */
    protected void addInputFilter(EditText editText) {
        // onTextChanged records where the latest edit inserted text, and afterTextChanged passes
        // that range to EmojiFilter. Empty text is skipped, and exceptions are printed rather than
        // crashing the input.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            private int changeStart;
            private int changeCount;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start and count describe the span just inserted, for typing or pasting alike.
                // The next callback uses these values.
                changeStart = start;
                changeCount = count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    if (s == null)
                        return;
                    if (TextUtils.isEmpty(s.toString()))
                        return;
                    String str = s.toString();
                    // 含有表情时删除表情
                    if (EmojiFilter.containsEmoji(str)) {
                        // Changing s here fires this watcher again. onTextChanged then stores the
                        // new range before the next check.
                        EmojiFilter.removeEmoji(s, changeStart, changeCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens a RongIM conversation for the chosen friends. An empty or null list shows a toast and
     * stops. Any exception is caught and shown as an error toast.
     */
    protected void startChat(boolean isSetingName, List<MyFriend> mMyFriends) {
        try {

            String userId = "" + ZHYApplication.getCurrentUser().getUserId();
            if (mMyFriends == null || mMyFriends.size() == 0) {
                ToastUtils.showMessage(context, "至少选择一个好友开始聊天哦！");
                return;
            }

            // One friend opens a private conversation keyed by that friend's user id and titled
            // with the nickname.
            if (mMyFriends.size() == 1) {
                RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE,
                        mMyFriends.get(0).getUserId() + "", mMyFriends.get(0).getNickName());
            } else {
                // Several friends share a chat room whose id is the current time in milliseconds.
                // The title depends on isSetingName.
                String chatRoomId = "" + System.currentTimeMillis();
                String nickName = isSetingName?"陌生人聊天":"多人消息发送";
                Bundle mShowFriendBundle = new Bundle();

                // The list must be an ArrayList. Any other List type throws a ClassCastException
                // here, which the catch below reports.
                mShowFriendBundle.putSerializable("INFO_OWNER", (ArrayList<MyFriend>) mMyFriends);

                RongIM.getInstance().joinChatRoom(chatRoomId, 0, null);
                RongIM.getInstance().startConversation(context, Conversation.ConversationType.CHATROOM,
                        chatRoomId, nickName, mShowFriendBundle);
            }
        } catch (Exception e) {
            ToastUtils.showError(context, e);
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether the item identified by relationId and type can be scored. Code 200
     * opens IWantToScoreActivity with request code 223; any other code shows the server's message.
     */
    protected void openScoreActivity(final Long relationId, final int type) {
        LoadingDialog.showLoading(context);
        // The request blocks, so it runs on a new thread. Every UI change is posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final ResultJson<Integer> mResultJson = apiService.requestObjectWithParam
                            ("api/Grade/haveGrade?relationId=" + String.valueOf(relationId) + "&type=" + type, "", Integer.class);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mResultJson.getCode() == 200) {
                                    Intent mIntent = new Intent(context, IWantToScoreActivity.class);
                                    mIntent.putExtra("SCORE_TYPE", type);
                                    mIntent.putExtra("M_ID", relationId);
                                    startActivityForResult(mIntent, 223);
                                } else {
                                    ToastUtils.showMessage(context, mResultJson.getMessage());
                                }
                            } catch (Exception e) {
                                ToastUtils.showError(context, e);
                            }
                            // The loading dialog is dismissed after both branches, including when
                            // building the intent throws.
                            LoadingDialog.dismissLoading(context);
                        }
                    });
                } catch (final Exception e) {
                    // A failed request still dismisses the loading dialog and shows the error on
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismissLoading(context);
                            ToastUtils.showError(context, e);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public View getEmptyView(int objectObj) {
        return null;
    }

    @Override
    public void onLoadStart(View emptyView, int objectObj) {
        // Each of the three callbacks only changes the text of tv_no_data, and a null emptyView
        // throws here.
        TextView result = (TextView) emptyView.findViewById(R.id.tv_no_data);
        result.setText("正在加载...");
    }

    @Override
    public void onLoadError(View emptyView, int objectObj) {
        TextView result = (TextView) emptyView.findViewById(R.id.tv_no_data);
        result.setText("数据加载失败");
    }

    @Override
    public void onDataLoaded(View emptyView, int objectObj) {
        TextView result = (TextView) emptyView.findViewById(R.id.tv_no_data);
        result.setText("暂无数据");

    }
}
