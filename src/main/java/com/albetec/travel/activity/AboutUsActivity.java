/*
 * Shows the about screen and checks the installed version against the server. onCreate builds a
 * hidden bottom sheet and runs a check without a loading dialog; the update menu item runs the
 * same check again with a loading dialog. Request ids 90 and 103 both go through parseResponse,
 * which fetches an Edition, and onSuccess, which compares its name with the installed version
 * name. Only the user-started check lists download items with platform type 0; tapping one
 * downloads the APK with FileDownloader, shows progress in a notification and opens the system
 * installer when it finishes. The other menu items open web pages or the share screen.
 */
package com.albetec.travel.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.albetec.travel.R;
import com.albetec.travel.adapter.NormalAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.global.AppConstants;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.Edition;
import com.albetec.travel.model.LoadItem;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.PackageUtils;
import com.albetec.travel.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {


    private LinearLayout newVersionLayout;
    private TextView newVersionText;
    private TextView newVersionHint;


    private RecyclerView recyclerView;
    private NormalAdapter adapter;

    private Dialog updateDialog;

    /**
     * notificationManager, the two builders and notification are created in the download's pending
     * callback and reused by progress and completed, so those callbacks rely on pending having run
     * first.
     */
    private NotificationManager notificationManager;
    /**
     * Used as the channel id on API 26 and above, and also given to the compat builder on older
     * versions.
     */
    private String channelId = "com.albetec.travel";
    private String channelName = "com.albetec.travel1.0";

    private NotificationCompat.Builder compatBuilder;
    private Notification.Builder builder;
    Notification notification;
    //下载地址
    private String downloadUrl;
    private String apkPath;
    /**
     * On API 23 and above both permissions must be granted before a download starts.
     */
    private String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitleText("关于我们");
        onLoadEnd();
        // The sheet is built before any request so that showUpdateList can fill and show it later.
        // Request 90 only updates the version text and never opens the list.
        showUpdateDialog();
        startRequestById(90);

    }

    /**
     * Parallel arrays: the four ids are looked up in order and stored at the same index, so their
     * lengths must stay equal.
     */
    private LinearLayout[] menuItems = new LinearLayout[4];
    private int[] menuIds = {R.id.ll_about_zhy, R.id.ll_detection_update, R.id.ll_disclaimer, R.id.ll_share_app};

    private void onLoadEnd() {
        newVersionLayout = (LinearLayout) findViewById(R.id.ll_new_version);
        newVersionText = (TextView) findViewById(R.id.tv_new_version);
        newVersionHint = (TextView) findViewById(R.id.tv_new_version_hint);

        for (int index = 0; index < menuIds.length; index++) {
            menuItems[index] = (LinearLayout) findViewById(menuIds[index]);
            menuItems[index].setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.ll_about_zhy) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("M_TITLE", "关于自会导游");
                // The server base comes from the travel.server system property, falling back to
                // the built-in default when the property is unset. The about page uses type=2 and
                // the disclaimer type=1, each opened with its matching title.
                intent.putExtra("M_WEB_URL", System.getProperty("travel.server", "http://guide.example:80/") + "staticsHtml?type=2");
                startActivity(intent);
            } else if (v.getId() == R.id.ll_detection_update) {
                // Shows the loading dialog; onSuccess dismisses it on both the success path and
                // the exception path.
                LoadingDialog.showLoading(context);
                startRequestById(103);
            } else if (v.getId() == R.id.ll_disclaimer) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("M_TITLE", "免责声明");
                intent.putExtra("M_WEB_URL", System.getProperty("travel.server", "http://guide.example:80/") + "staticsHtml?type=1");
                startActivity(intent);

            } else if (v.getId() == R.id.ll_share_app) {
                // The share screen opens only when ensureLoginWithMessage returns true, and the
                // current user's id is passed to it as M_ID.
                if (GuideHelper.ensureLoginWithMessage(context, "需要登录才能分享APP哦，是否前往登录？")) {
                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra("M_TYPE", 1);
                    intent.putExtra("M_ID", ZHYApplication.getCurrentUser().getUserId());
                    intent.putExtra("M_SHARE_TITLE", "自会导游APP分享");
                    startActivity(intent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object parseResponse(int what, String json) throws Exception {
        // Both request ids fetch the same endpoint and ignore the json argument. The ResultJson
        // returned here becomes the response argument of onSuccess.
        if (what == 90 || what == 103) {
            return apiService.requestObjectWithParam("api/ParamConfig/getCurrentVersionData", "", Edition.class);
        } else {
            return super.parseResponse(what, json);
        }
    }

    @Override
    public void onSuccess(int what, Object response) {
        if (what == 90 || what == 103) {
            try {
                ResultJson resultJson = (ResultJson) response;
                // Dismissed for request 90 too, even though no loading dialog was shown for it.
                LoadingDialog.dismissLoading(context);
                if (resultJson.getCode() == 200) {
                    Edition edition = (Edition) resultJson.getData();
                    if (edition == null) {
                        newVersionText.setVisibility(View.INVISIBLE);
                        newVersionHint.setText("版本检查失败");
                    } else {
                        // Names are compared by exact string equality, so any difference counts as
                        // a new version. For example, installed 1.2.0 against server 1.3.0 shows
                        // 有新版本可用, and with request 103 the items are then listed.
                        if (PackageUtils.getVersionName(context).equals(edition.getName())) {
                            newVersionText.setVisibility(View.INVISIBLE);
                            newVersionHint.setText("已是最新版本");
                        } else {
                            newVersionText.setVisibility(View.VISIBLE);
                            newVersionHint.setText("有新版本可用");
                            if (what == 103) {
                                List<LoadItem> loadItems = edition.getLoadItems();
                                if (loadItems != null && loadItems.size() > 0) {
                                    List<LoadItem> loadItemList = new ArrayList<>();
                                    for (LoadItem loadItem : loadItems) {
                                        if (loadItem.getPlatformType() != null) {
                                            if (loadItem.getPlatformType().intValue() == 0) {
                                                loadItemList.add(loadItem);
                                            }
                                        }
                                    }
                                    // If no item has platform type 0, an empty list is passed and
                                    // showUpdateList returns without showing the sheet.
                                    showUpdateList(loadItemList);
                                }
                            }
                        }
                    }
                } else {
                    newVersionText.setVisibility(View.INVISIBLE);
                    newVersionHint.setText("版本检查失败");
                }

            } catch (Exception e) {
                LoadingDialog.dismissLoading(context);
                e.printStackTrace();
            }
        }

    }

    /**
     * Dismisses any sheet already showing, then builds a new one whose list uses adapter. Tapping
     * an item starts its download, and the finally block closes the sheet even if download setup
     * throws.
     */
    private void showUpdateDialog() {
        if (updateDialog != null) {
            if (updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
        }
        updateDialog = new Dialog(context, R.style.BottomDialogFullscreen);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_update_edition, null);
        updateDialog.setContentView(contentView);
        updateDialog.setCanceledOnTouchOutside(true);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NormalAdapter(context, 58, R.layout.item_update_edition);
        recyclerView.setAdapter(adapter);

        // The BaseQuickAdapter library's OnItemClickListener is attached as a touch listener and
        // reports the tapped position.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                try {
                    LoadItem loadItem = (LoadItem) adapter.getItem(position);
                    downloadEdition(loadItem);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissUpdateDialog();
                }
            }
        });


    }

    /**
     * The file name runs from the last path separator to the last dot: ".../files/guide_v2.apk"
     * gives guide_v2 and apk, saved as appPath/guide_v2.apk. Any other extension or an empty part
     * aborts. On API 23 and above, a missing storage permission requests it, and this call does
     * not start the download.
     */
    private void downloadEdition(LoadItem loadItem) {
        downloadUrl = loadItem.getLoadUrl();
        if (loadItem == null || TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf(File.separator) + 1, downloadUrl.lastIndexOf("."));
        String extension = downloadUrl.substring(downloadUrl.lastIndexOf(".") + 1);
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(extension) && extension.toLowerCase().equals("apk")) {
            apkPath = AppConstants.appPath + "/" + fileName + "." + extension;
        } else {
            return;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            int hasWriteStoragePermission = ContextCompat.checkSelfPermission(context, permissions[0]);
            int hasReadStoragePermission = ContextCompat.checkSelfPermission(context, permissions[1]);
            if ((hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) ||
                    (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED)) {
                requestStoragePermission();
                return;
            }
        }
        startDownload();
    }

    private void startDownload() {
        // The task saves to apkPath, and its listener drives the notification from start to
        // install.
        BaseDownloadTask task = FileDownloader.getImpl().create(downloadUrl).setPath(apkPath)
                .setListener(new FileDownloadListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The channel and builder are created here, once per download, before any
                        // progress callback reads them.
                        notificationManager = (NotificationManager) AboutUsActivity.this.getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // The channel has high importance, but vibration and sound are turned
                            // off for it.
                            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                            if (notificationManager != null) {
                                channel.enableVibration(false);
                                channel.setSound(null, null);
                                channel.enableLights(true);
                                notificationManager.createNotificationChannel(channel);
                            }
                            builder = new Notification.Builder(context, channelId)
                                    .setChannelId(channelId)
                                    .setContentTitle("正在下载自会导游App")
                                    .setContentText("下载进度:0%")
                                    .setProgress(100, 0, false)
                                    .setSmallIcon(R.mipmap.ic_launcher);
                            notification = builder.build();
                        } else {
                            // ongoing keeps the notification from being swiped away while the
                            // download runs.
                            compatBuilder = new NotificationCompat.Builder(context, channelId)
                                    .setContentTitle("正在下载自会导游App")
                                    .setContentText("下载进度:0%")
                                    .setSmallIcon(R.mipmap.ic_launcher)
                                    .setOngoing(true)//当前消息正在通中
                                    .setVibrate(null)
                                    .setSound(null)
                                    .setChannelId(channelId)
                                    .setVibrate(null)
                                    .setSound(null)
                                    .setProgress(100, 0, false);
                            notification = compatBuilder.build();

                        }


                        Log.d("FileDownloadListener", "pending");
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Computed in floating point before truncation: 2,560,000 of 10,240,000
                        // bytes gives 0.25 × 100 = 25.
                        int percent = (int) (soFarBytes * 1.0 / totalBytes * 100);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            builder.setProgress(100, percent, false);
                            builder.setContentText("下载:" + percent + "%");
                            notification = builder.build();
                        } else {
                            compatBuilder.setProgress(100, percent, false).setContentText("下载:" + percent + "%");
                            notification = compatBuilder.build();
                        }

                        // The fixed id 3 makes each update replace the same notification instead
                        // of adding a new one.
                        notificationManager.notify(3, notification);

                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        Log.d("FileDownloadListener", "completed");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Auto-cancel is set here so that tapping the finished notification
                            // removes it; the installer is then opened with the file the task
                            // wrote.
                            builder.setContentTitle("下载完成").setContentText("下载进度:100%").setAutoCancel(true);
                            notification = builder.build();
                        } else {
                            compatBuilder.setContentTitle("下载完成").setContentText("下载进度:100%").setAutoCancel(true);
                            notification = compatBuilder.build();
                        }
                        notificationManager.notify(3, notification);

                        installApk(task.getTargetFilePath());

                    }

                    // paused, error and warn only log; the notification is not updated in these
                    // cases.
                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        Log.d("FileDownloadListener", "paused");
                    }


                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        Log.d("FileDownloadListener", "error");
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        Log.d("FileDownloadListener", "warn");
                    }
                });
        task.start();
    }

    private void requestStoragePermission() {
        // Request code 1005 is returned with the user's answer in the activity's permission result
        // callback.
        ActivityCompat.requestPermissions(this, permissions, 1005);
    }

    private void dismissUpdateDialog() {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
    }


    /**
     * Must run after showUpdateDialog, since it uses the adapter and dialog created there. The
     * data is replaced first, so even an empty list clears old items; a non-empty list shows the
     * sheet anchored at the bottom at full width.
     */
    private void showUpdateList(List<LoadItem> loadItems) {

        adapter.setNewData((List) loadItems);
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        if (loadItems == null || loadItems.size() == 0) {
            return;
        }
        updateDialog.show();
        // Window attributes are changed after show, once the dialog has a window to adjust.
        WindowManager.LayoutParams params = updateDialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        updateDialog.getWindow().setAttributes(params);
    }



    /**
     * Does nothing if the file is missing. On Android N and above the APK is shared through a
     * FileProvider content Uri whose authority must match the manifest, with read permission
     * granted; older versions use a plain file Uri.
     */
    private void installApk(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                Intent iin = new Intent(Intent.ACTION_VIEW);

                iin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri apkUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    apkUri = FileProvider.getUriForFile(getApplicationContext(), "com.albetec.travel.FileProvider", file);//与配置的provider中的android:authorities部分对应
                    iin.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授予读取该文件的权限
                } else {
                    apkUri = Uri.fromFile(file);
                }

                iin.setDataAndType(apkUri, "application/vnd.android.package-archive");
                startActivity(iin);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
