package com.albetec.travel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.support.design.widget.TabLayout;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orm.SugarRecord;
import com.albetec.travel.R;
import com.albetec.travel.activity.CircleFirstActivity;
import com.albetec.travel.activity.LoginActivity;
import com.albetec.travel.activity.PictureViewSeeActivity;
import com.albetec.travel.adapter.ImageOptions;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.download.DownloadListener;
import com.albetec.travel.global.AppConstants;
import com.albetec.travel.global.ObjectStore;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.image.ImageLoadListener;
import com.albetec.travel.model.AttractionsResponse;
import com.albetec.travel.model.GuidePackgeResponse;
import com.albetec.travel.model.LegendResponse;
import com.albetec.travel.model.RecommondResponce;
import com.albetec.travel.model.User;
import com.albetec.travel.model.local.DownloadModel;
import com.albetec.travel.model.local.LocalPackage;
import com.albetec.travel.model.local.SystemSetting;
import com.albetec.travel.model.local.TempModel;
import com.albetec.travel.view.ConfirmDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers shared by the screens: the login gate, praise and follow requests, number formats,
 * images, and the guide package downloads.
 */
public class GuideHelper {

    private static final String DEFAULT_LOGIN_MESSAGE = "需要登录才能操作，是否前往登录？";

    /**
     * Columns of the picture grid shown under comments.
     */
    private static final int GRID_COLUMNS = 3;

    private static DisplayImageOptions pictureOptions;
    private static DisplayImageOptions avatarOptions;

    public static boolean isLoggedIn() {
        return ZHYApplication.getCurrentUser() != null;
    }

    /**
     * When nobody is logged in, the login dialog is shown and false is returned.
     */
    public static boolean isLoggedIn(Context context) {
        return isLoggedIn(context, DEFAULT_LOGIN_MESSAGE);
    }

    public static boolean isLoggedIn(Context context, String message) {
        if (isLoggedIn()) {
            return true;
        }
        showLoginDialog(context, message);
        return false;
    }

    public static boolean ensureLogin(Context context) {
        return isLoggedIn(context, DEFAULT_LOGIN_MESSAGE);
    }

    public static boolean ensureLoginWithMessage(Context context, String message) {
        return isLoggedIn(context, message);
    }

    /**
     * Asks whether to go to the login screen. A dialog needs a running activity, so with any
     * other context nothing is shown.
     */
    public static void showLoginDialog(final Context context, String message) {
        // Only an activity that is still running can host the dialog. For a service, an
        // application context or a finishing activity the call just returns, and isLoggedIn still
        // returns false.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // A null or empty message falls back to the default text.
        showConfirmDialog(context, new ConfirmDialog.OnConfirmResultListener() {
            @Override
            public void onResult(Dialog dialog, boolean isSure) {
                if (isSure) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                }
            }
        }).setContent(TextUtils.isEmpty(message) ? DEFAULT_LOGIN_MESSAGE : message)
                .setCancelVisible(true).show();
    }

    /**
     * Praises, or with havePraise 1 takes the praise back, for type 1 circle, 2 post or 3
     * comment. The request runs through the activity's dispatcher (BaseActivity.parseResponse)
     * and the answer arrives in its onSuccess as 118/119 (circle), 116/117 (post) or 120/121
     * (comment), the odd id being the take-back.
     */
    public static void handlePraise(BaseActivity activity, Integer havePraise, int type, Long relationId) {
        // The type is checked before the login gate, so an unknown type returns without asking the
        // user to log in.
        int requestId;
        if (type == 1) {
            requestId = 118;
        } else if (type == 2) {
            requestId = 116;
        } else if (type == 3) {
            requestId = 120;
        } else {
            return;
        }
        // A missing id also returns before the gate, so no login dialog appears for a request that
        // could not be sent.
        if (relationId == null || !ensureLogin(activity)) {
            return;
        }
        if (havePraise != null && havePraise == 1) {
            // Taking back uses the next id: 118 becomes 119, 116 becomes 117, 120 becomes 121.
            requestId++;
        }
        activity.startRequestByKey("?relationId=" + relationId + "&type=" + type, requestId);
    }

    /**
     * Follows, or with haveFind 1 unfollows, type 1 scenic area, 2 guide package, 3 city or 4
     * circle; the answer arrives in the activity's onSuccess as 88 (followed) or 89 (unfollowed).
     */
    public static void handleAttention(BaseActivity activity, Integer haveFind, int type, Long relationId) {
        // As in handlePraise, a missing id returns without a login prompt. Any haveFind other than
        // 1, including null, sends a follow.
        if (relationId == null || !ensureLogin(activity)) {
            return;
        }
        int requestId = (haveFind != null && haveFind == 1) ? 89 : 88;
        activity.startRequestByKey("?relationId=" + relationId + "&type=" + type, requestId);
    }

    public static void updateLikeView(ImageView praiseImage, Integer havePraise, TextView praiseNumText, Integer praiseNumber) {
        // Only 1 counts as praised. Null and any other value show the plain icon and the grey
        // count.
        boolean praised = havePraise != null && havePraise == 1;
        if (praiseImage != null) {
            praiseImage.setImageResource(praised ? R.mipmap.icon_like_select : R.mipmap.icon_like_nomal);
        }
        if (praiseNumText != null) {
            praiseNumText.setText(formatCount(praiseNumber));
            praiseNumText.setTextColor(Color.parseColor(praised ? "#FF9B24" : "#999999"));
        }
    }

    public static void updateAttentionButton(Context context, Button button, Integer haveFind) {
        if (button == null) {
            return;
        }
        if (haveFind != null && haveFind == 1) {
            button.setText("已关注");
            button.setBackgroundResource(R.drawable.bg_btn_gray_thirteen);
            button.setTextColor(Color.parseColor("#999999"));
        } else {
            button.setText("关注");
            button.setBackgroundResource(R.drawable.bg_btn_blue_thirteen);
            button.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    /**
     * Two decimals, rounded half up, as a plain number that Double.parseDouble reads back, e.g.
     * 12.5 gives "12.50"; null gives "0.00".
     */
    public static String formatPrice(Double price) {
        return formatPrice(price == null ? 0 : price.doubleValue());
    }

    public static String formatPrice(double price) {
        // Double.toString gives the shortest decimal form, so 1.005 rounds to "1.01"; the binary
        // value read by new BigDecimal(1.005) would round to "1.00". toPlainString keeps a value
        // such as 1.0E10 out of exponent form.
        return new BigDecimal(Double.toString(price)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Same format for a number held as text; text that is not a number is returned unchanged.
     */
    public static String formatPriceString(String price) {
        if (TextUtils.isEmpty(price)) {
            return formatPrice(0);
        }
        try {
            // "NaN" and "Infinity" parse as doubles, but BigDecimal rejects them with
            // NumberFormatException, so they also come back unchanged.
            return formatPrice(Double.parseDouble(price.trim()));
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /**
     * Null shows as "0", counts above 999 as "999+".
     */
    public static String formatCount(Integer count) {
        int value = count == null ? 0 : count;
        // Negative counts are shown as they are.
        return value > 999 ? "999+" : String.valueOf(value);
    }

    /**
     * Chinese numerals for 0 to 9999, e.g. "3" gives "三", "12" gives "十二", "105" gives "一百零五";
     * anything else is returned unchanged.
     */
    public static String numberToChinese(String number) {
        final String[] digits = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        final String[] units = {"", "十", "百", "千"};
        int value;
        try {
            // A null number also lands in the catch and comes back as null.
            value = Integer.parseInt(number.trim());
        } catch (Exception e) {
            return number;
        }
        if (value < 0 || value > 9999) {
            return number;
        }
        if (value == 0) {
            return digits[0];
        }
        String text = String.valueOf(value);
        StringBuilder result = new StringBuilder();
        boolean pendingZero = false;
        for (int i = 0; i < text.length(); i++) {
            int digit = text.charAt(i) - '0';
            // Index into units: 0 ones, 1 tens, 2 hundreds, 3 thousands.
            int unit = text.length() - 1 - i;
            if (digit == 0) {
                // A run of zeros is written as a single "零", and only if a non-zero digit follows.
                // So "1005" gives "一千零五" and "100" gives "一百".
                pendingZero = true;
                continue;
            }
            if (pendingZero) {
                result.append(digits[0]);
                pendingZero = false;
            }
            // 10 to 19 read "十", "十一", ... without a leading "一".
            if (!(digit == 1 && unit == 1 && i == 0)) {
                result.append(digits[digit]);
            }
            result.append(units[unit]);
        }
        return result.toString();
    }

    /**
     * Fills the layout with total stars of size by size pixels, spacing pixels on each side, of
     * which the first score are lit.
     */
    public static void showStarRating(Context context, LinearLayout layout, int score, int total, int spacing, int size) {
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        // Stars past total are never drawn, so a score above total lights all of them, and a score
        // of zero or less lights none.
        for (int i = 0; i < total; i++) {
            ImageView star = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(spacing, 0, spacing, 0);
            star.setLayoutParams(params);
            star.setScaleType(ImageView.ScaleType.FIT_CENTER);
            star.setImageResource(i < score ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
            layout.addView(star);
        }
    }

    /**
     * Loads a network image with universal-image-loader; avatars fall back to the "mine" icon,
     * other images to defaultpic, while loading and on failure.
     */
    public static void loadImage(String url, ImageView imageView, boolean isAvatar) {
        if (imageView == null) {
            return;
        }
        ImageLoader.getInstance().displayImage(url, imageView, getImageOptions(isAvatar), new ImageLoadListener(isAvatar));
    }

    /**
     * Synchronized so two threads loading their first image cannot each build their own options.
     */
    private static synchronized DisplayImageOptions getImageOptions(boolean isAvatar) {
        if (isAvatar) {
            if (avatarOptions == null) {
                avatarOptions = ImageOptions.createOptions(R.mipmap.iconmenubar_mine_nomal);
            }
            return avatarOptions;
        }
        if (pictureOptions == null) {
            pictureOptions = ImageOptions.createOptions(R.drawable.defaultpic);
        }
        return pictureOptions;
    }

    /**
     * Shows the pictures as square cells, three to a row; a tap opens the viewer at that picture.
     * The layout is emptied first, so a recycled row does not keep old pictures.
     */
    public static void showPicturesGrid(Context context, LinearLayout layout, String[] pictures) {
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        if (pictures == null || pictures.length == 0) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 4 dp between cells and between rows, converted to pixels for this screen.
        int gap = DensityUtils.dipToPx(context, 4);
        LinearLayout row = null;
        // Rounded up: 4 pictures need 2 rows, so the loop runs over 6 cells and the last 2 are
        // empty.
        int rows = (pictures.length + GRID_COLUMNS - 1) / GRID_COLUMNS;
        for (int i = 0; i < rows * GRID_COLUMNS; i++) {
            // The first cell of each row opens a new row, so row is never null when a cell is
            // added.
            if (i % GRID_COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only rows after the first get the top gap.
                rowParams.setMargins(0, i == 0 ? 0 : gap, 0, 0);
                layout.addView(row, rowParams);
            }
            // Width 0 with weight 1 splits the row into three equal columns at any screen width.
            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            // Only the second and third cells get a left gap, so the grid is flush with both
            // edges.
            cellParams.setMargins(i % GRID_COLUMNS == 0 ? 0 : gap, 0, 0, 0);
            if (i < pictures.length) {
                ImageView imageView = new SquareImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                loadImage(pictures[i], imageView, false);
                setPictureClickListener(context, imageView, pictures, i);
                row.addView(imageView, cellParams);
            } else {
                // Empty cells keep the pictures of a short last row the same size as the others.
                row.addView(new View(context), cellParams);
            }
        }
    }

    /**
     * Shows the pictures one under another at full width, as in a post paragraph.
     */
    public static void showPictures(Context context, LinearLayout layout, String[] pictures) {
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        if (pictures == null || pictures.length == 0) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        layout.setOrientation(LinearLayout.VERTICAL);
        int gap = DensityUtils.dipToPx(context, 8);
        for (int i = 0; i < pictures.length; i++) {
            ImageView imageView = new ImageView(context);
            // With adjustViewBounds the height follows the picture's aspect ratio at full width.
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, i == 0 ? 0 : gap, 0, 0);
            loadImage(pictures[i], imageView, false);
            setPictureClickListener(context, imageView, pictures, i);
            layout.addView(imageView, params);
        }
    }

    /**
     * A tap opens PictureViewSeeActivity on all pictures, starting at index.
     */
    public static void setPictureClickListener(final Context context, ImageView imageView, final String[] pictures, final int index) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PictureViewSeeActivity.class);
                intent.putExtra("PICTURES", pictures);
                intent.putExtra("INDEX", index);
                // Starting an activity from a context that is not an activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * Text longer than maxLength is cut with a "...全文" link that shows all of it, followed by a
     * "收起" link that cuts it again.
     */
    public static void setExpandableText(final String text, final TextView textView, final int maxLength) {
        if (textView == null) {
            return;
        }
        // A text exactly maxLength long is shown whole, without a link.
        if (text == null || text.length() <= maxLength) {
            textView.setText(text == null ? "" : text);
            return;
        }
        // The two texts link to each other: "全文" swaps in expanded and " 收起" swaps collapsed back,
        // so both are built before either is shown. For example, maxLength 3 and "abcdef" show
        // "abc...全文".
        final SpannableStringBuilder collapsed = new SpannableStringBuilder(text.substring(0, maxLength) + "...");
        final SpannableStringBuilder expanded = new SpannableStringBuilder(text);
        appendLink(collapsed, "全文", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                textView.setText(expanded);
            }
        });
        appendLink(expanded, " 收起", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                textView.setText(collapsed);
            }
        });
        // Without LinkMovementMethod the ClickableSpans receive no taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(collapsed);
    }

    private static void appendLink(SpannableStringBuilder builder, String link, ClickableSpan span) {
        int start = builder.length();
        builder.append(link);
        // Exclusive on both ends, so text appended after the link does not become part of it.
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Opens the circle of a city (type 1), scenic area (2), guide package (3), the system circles
     * (5, 6) or a user's own circle (7); relationId is the id of that city, area, package or user.
     */
    public static void openCircle(Activity activity, String title, int circleType, Long relationId, int requestCode) {
        Intent intent = new Intent(activity, CircleFirstActivity.class);
        intent.putExtra("M_TITLE", title);
        intent.putExtra("CIRCLE_TYPE", circleType);
        // A missing id is sent as 0.
        intent.putExtra("CIRCLE_RELATION_ID", relationId == null ? 0L : relationId.longValue());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Builds the app's confirm dialog; the caller sets its content and shows it. In a BaseActivity
     * the activity's own alert is used, so an alert already open is closed first.
     */
    public static ConfirmDialog showConfirmDialog(Context context, ConfirmDialog.OnConfirmResultListener listener) {
        if (context instanceof BaseActivity) {
            return ((BaseActivity) context).showAlertDialog(listener);
        }
        ConfirmDialog dialog = new ConfirmDialog(context, listener);
        // Only this dialog closes on a tap outside; the BaseActivity alert keeps its own setting.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /**
     * Shows a whole review: its score as stars out of five, then its text.
     */
    public static void showScoreDialog(Context context, String content, int score) {
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // A score above 5 shows five filled stars; zero or less shows five empty ones.
            stars.append(i < score ? "★" : "☆");
        }
        // With no listener, the dialog only shows the review and is closed.
        showConfirmDialog(context, null)
                .setContent(stars + "\n" + (content == null ? "" : content))
                .show();
    }

    public static boolean checkNetwork(Context context) {
        return CommonUtils.isNetworkAvailable(context);
    }

    /**
     * Whether the setting "use mobile data to download" is on; with no saved setting it is,
     * as the settings screen creates it.
     */
    public static boolean isDownloadAllowed() {
        User user = ZHYApplication.getCurrentUser();
        // Settings are stored per user id. With nobody logged in, the record with id 0 is read.
        Long id = user == null ? 0L : user.getUserId();
        SystemSetting setting = SugarRecord.findById(SystemSetting.class, id);
        // When a setting exists, only 1 allows the download.
        return setting == null || setting.getDownloadGuide() == 1;
    }

    /**
     * On wifi always; otherwise only when mobile data may be used.
     */
    public static boolean isDownloadAllowed(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // With no active network at all, this still returns the setting rather than false.
        return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) || isDownloadAllowed();
    }

    /**
     * The download record of a package, with the files it needs: the package picture, the
     * scenic audio, each attraction's audio and floor maps, and the must-see pictures. A file
     * named like another one is taken once, as both would be stored under the same name.
     */
    public static DownloadModel buildDownloadModel(GuidePackgeResponse guidePackage) {
        // The package id is both the record id and the folder name of the package's files.
        Long packageId = guidePackage.getGuidePackageId();
        // Keyed by local path and kept in insertion order. The first URL for a path wins, together
        // with its size, and files are queued in the order they are added here.
        Map<String, TempModel> files = new LinkedHashMap<>();
        addFile(files, packageId, guidePackage.getImgUrl(), guidePackage.getImgUrlSize());
        // Audio has no size in the response and counts as 0 towards fileSize.
        addFile(files, packageId, guidePackage.getScenicMusicUrl(), null);
        List<AttractionsResponse> attractions = guidePackage.getAttractions();
        for (int i = 0; attractions != null && i < attractions.size(); i++) {
            AttractionsResponse attraction = attractions.get(i);
            addFile(files, packageId, attraction.getMusicUrl(), null);
            List<LegendResponse> legends = attraction.getLegends();
            for (int j = 0; legends != null && j < legends.size(); j++) {
                LegendResponse legend = legends.get(j);
                addFile(files, packageId, legend.getLegendImg(), legend.getLegendImgSize());
                addFile(files, packageId, legend.getPointLegendImg(), legend.getPointLegendImgSize());
            }
        }
        addRecommendFiles(files, packageId, guidePackage.getMustPlay());
        addRecommendFiles(files, packageId, guidePackage.getMustEat());
        addRecommendFiles(files, packageId, guidePackage.getMustShop());

        // fileCount and fileSize cover only the distinct files, so they match what gets queued.
        List<TempModel> models = new ArrayList<>(files.values());
        long fileSize = 0;
        for (TempModel model : models) {
            fileSize += model.getFileSize();
        }
        DownloadModel downloadModel = new DownloadModel();
        downloadModel.setId(packageId);
        downloadModel.setGuidePackageId(packageId);
        downloadModel.setGuidePackageName(guidePackage.getName());
        downloadModel.setImgUrl(guidePackage.getImgUrl());
        downloadModel.setModels(models);
        downloadModel.setFileCount(models.size());
        downloadModel.setFileSize(fileSize);
        // A new record starts with nothing downloaded; getDownloadStatus reads download 1 as
        // finished.
        downloadModel.setDownload(0);
        downloadModel.setState(0);
        return downloadModel;
    }

    private static void addRecommendFiles(Map<String, TempModel> files, Long packageId, List<RecommondResponce> items) {
        for (int i = 0; items != null && i < items.size(); i++) {
            addFile(files, packageId, items.get(i).getImgUrl(), items.get(i).getImgUrlSize());
        }
    }

    /**
     * Only URLs whose last segment has an extension are taken, since the local name is built
     * from it (see DownloadListener).
     */
    private static void addFile(Map<String, TempModel> files, Long packageId, String url, Long size) {
        String path = getLocalPath(packageId, url);
        // This also drops URLs that getLocalPath rejects.
        if (path == null || files.containsKey(path)) {
            return;
        }
        TempModel model = new TempModel();
        model.setUrl(url);
        model.setFileSize(size == null ? 0L : size);
        files.put(path, model);
    }

    /**
     * guidePackagesPath/<packageId>/<name>.<extension>, where the music service and
     * DownloadListener look for the file, and MyImageView reads floor pictures from; null when the
     * URL has no extension.
     */
    public static String getLocalPath(Long packageId, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int nameStart = url.lastIndexOf(File.separator) + 1;
        int dot = url.lastIndexOf(".");
        if (dot <= nameStart || dot == url.length() - 1) {
            return null;
        }
        return AppConstants.guidePackagesPath + File.separator + packageId + File.separator
                + url.substring(nameStart, dot) + "." + url.substring(dot + 1);
    }

    /**
     * Saves the record if it is new and queues every file of the package with FileDownloader.
     * All tasks of a package share one DownloadListener, kept in the ObjectStore under the
     * package id, which is what pausing and deleting look for. A record read back from the
     * database has no file list; it is built again from the package saved in LocalPackage. A
     * package with no file to fetch throws, and the callers show that the download failed.
     */
    public static void startDownload(Context context, DownloadModel model) {
        Long packageId = model.getGuidePackageId();
        List<TempModel> files = model.getModels();
        // A model built by buildDownloadModel already carries its files.
        if (files == null || files.isEmpty()) {
            LocalPackage localPackage = SugarRecord.findById(LocalPackage.class, packageId);
            if (localPackage != null && !TextUtils.isEmpty(localPackage.getGuidePackageJson())) {
                try {
                    GuidePackgeResponse guidePackage = JsonUtils.fromJson(localPackage.getGuidePackageJson(), GuidePackgeResponse.class);
                    files = buildDownloadModel(guidePackage).getModels();
                    model.setModels(files);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (files == null || files.isEmpty()) {
            throw new IllegalStateException("导游包没有可下载的文件");
        }
        // Saved only when no record exists, so resuming an existing download does not write the
        // record again.
        if (SugarRecord.findById(DownloadModel.class, packageId) == null) {
            model.setId(packageId);
            SugarRecord.save(model);
        }

        ObjectStore objectStore = ZHYApplication.getObjectStore();
        // This must be the same key that deleteDownload builds, or a delete will not find the
        // listener.
        String key = "" + packageId;
        Object stored = objectStore.get(key);
        DownloadListener listener;
        if (stored instanceof DownloadListener) {
            listener = (DownloadListener) stored;
        } else {
            // Built with the application context, since the listener stays in the ObjectStore
            // after the calling screen closes.
            listener = new DownloadListener(context.getApplicationContext());
            objectStore.put(key, listener);
        }
        // The tags carry the package record and each file's expected size to the shared listener.
        for (TempModel file : files) {
            FileDownloader.getImpl().create(file.getUrl())
                    .setPath(getLocalPath(packageId, file.getUrl()))
                    .setTag(R.id.download_model, model)
                    .setTag(R.id.download_file_size, file.getFileSize())
                    .setListener(listener)
                    .start();
        }
    }

    /**
     * Stops the package's tasks and removes its record and its folder of files.
     */
    public static void deleteDownload(DownloadModel model) {
        Long packageId = model.getGuidePackageId();
        ObjectStore objectStore = ZHYApplication.getObjectStore();
        String key = "" + packageId;
        Object listener = objectStore.get(key);
        // Pausing by listener covers every task of this package. It runs before the folder is
        // removed.
        if (listener instanceof FileDownloadListener) {
            FileDownloader.getImpl().pause((FileDownloadListener) listener);
        }
        // Removed even when nothing was stored, so a later startDownload creates a fresh listener.
        objectStore.remove(key);
        DownloadModel saved = SugarRecord.findById(DownloadModel.class, packageId);
        if (saved != null) {
            SugarRecord.delete(saved);
        }
        FileUtils.deleteFolderFile(AppConstants.guidePackagesPath + File.separator + packageId, true);
    }

    public static String getDownloadStatus(Long guidePackageId) {
        DownloadModel model = guidePackageId == null ? null : SugarRecord.findById(DownloadModel.class, guidePackageId);
        if (model == null) {
            return "未下载";
        }
        // Any value other than 1 reads as "下载中" while the record exists.
        return model.getDownload() == 1 ? "已下载" : "下载中";
    }

    /**
     * An ImageView as high as it is wide, for the grid cells.
     */
    private static class SquareImageView extends ImageView {

        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is passed as the height spec too, so the measured height equals the
            // width.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }

    /** A tab of the tab layout showing the title over a bottom bar (item_tab_bottom). */
    public static TabLayout.Tab createTab(TabLayout tabLayout, String title) {
        Context context = tabLayout.getContext();
        // getDimension returns pixels as a float; the cast drops the fraction.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.dp_80),
                (int) context.getResources().getDimension(R.dimen.dp_4));
        TabLayout.Tab tab = tabLayout.newTab();
        View tabView = LayoutInflater.from(context).inflate(R.layout.item_tab_bottom, null);
        TextView tabText = (TextView) tabView.findViewById(R.id.tab_tv);
        tabView.findViewById(R.id.v_bottom).setLayoutParams(params);
        tabText.setText(title);
        tab.setCustomView(tabView);
        return tab;
    }
}
