/*
 * Reacts to FileDownloader task events but does real work only when a file finishes. On completion
 * it recounts which files of the task's guide package exist on disk and writes that size and count
 * to the stored Sugar record. It marks the package done once every file is present, then
 * broadcasts the updated record and a state signal. Other events are only logged, so a paused or
 * failed file changes no stored progress until a later file completes.
 */
package com.albetec.travel.download;

import android.content.Context;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.orm.SugarRecord;
import com.albetec.travel.R;
import com.albetec.travel.global.AppConstants;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.local.DownloadModel;
import com.albetec.travel.model.local.TempModel;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.broadcast.BroadcastManager;

import java.io.File;
import java.util.List;

public class DownloadListener extends FileDownloadListener {
    private Context context;

    public DownloadListener(Context context) {
        this.context = context;
    }

    @Override
    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Log.d("CustomDownLoadListener", "pending");
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        // The record is saved before the signal goes out, so receivers that reload from the
        // database see the new count.
        updateDownloadRecord(task);
        Log.d("CustomDownLoadListener", "completed");
        BroadcastManager.getInstance(context).sendSignal("SELF_GUIDE_UPDATE_DOWNLOAD_STATE_TRAVEL");
    }

    @Override
    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        Log.d("CustomDownLoadListener", "paused");
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable throwable) {
        Log.d("CustomDownLoadListener", "error");
    }

    @Override
    protected void warn(BaseDownloadTask task) {
        Log.d("CustomDownLoadListener", "warn");
    }

    // Recounts the files already present on disk for the package and stores the progress.
    private void updateDownloadRecord(final BaseDownloadTask task) {
        try {
            // Each task must carry its package's DownloadModel under this tag id. If the tag is
            // missing, the resulting exception is caught below and the update is skipped.
            DownloadModel dm = (DownloadModel) task.getTag(R.id.download_model);
            Long fileSize = (Long) task.getTag(R.id.download_file_size);

            // Only packages already saved to the database are updated; an unknown package id
            // leaves everything unchanged.
            final DownloadModel savedModel = SugarRecord.findById(DownloadModel.class, dm.getGuidePackageId());
            if (savedModel != null) {
                List<TempModel> models = dm.getModels();
                long fs = 0L;
                int cs = 0;
                // Progress is recounted from disk each time instead of being incremented, so
                // repeated callbacks for the same file cannot count it twice.
                for (int i = 0; models != null && i < models.size(); i++) {
                    TempModel tm = models.get(i);
                    String tempString = tm.getUrl();
                    // Rebuilds the local path from the URL's last segment. For a URL ending in
                    // /audio/intro.mp3 and package 12, the name is intro, the extension is mp3,
                    // and the path is guidePackagesPath/12/intro.mp3.
                    String tempStrings = tempString.substring(tempString.lastIndexOf(File.separator) + 1, tempString.lastIndexOf("."));
                    String tempStringss = tempString.substring(tempString.lastIndexOf(".") + 1);
                    String path = AppConstants.guidePackagesPath + File.separator + dm.getGuidePackageId() + File.separator + tempStrings + "." + tempStringss;
                    File f = new File(path);
                    if (f.exists()) {
                        // Adds the size listed in the model, not the size measured on disk.
                        fs += tm.getFileSize();
                        cs++;
                    }
                }
                savedModel.setDownloadSize(fs);
                savedModel.setDownloadCount(cs);

                // Uses >= so that a count above fileCount still counts as done.
                boolean downloadCompleted = savedModel.getDownloadCount() >= savedModel.getFileCount();
                savedModel.setDownload(downloadCompleted ? 1 : 0);
                if (downloadCompleted) {
                    // The string form of the package id is the key removed from the application's
                    // object store.
                    ZHYApplication.getObjectStore().remove("" + savedModel.getGuidePackageId());
                    // The server count request runs on its own thread so the download callback
                    // does not wait on the network; any failure there is only printed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ApiClient.getInstance(DownloadListener.this.context).requestObjectWithParam("api/GuidePackage/downLoadPackageNum?guidePackageId=" + savedModel.getGuidePackageId(), "", Object.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                SugarRecord.save(savedModel);

                BroadcastManager.getInstance(this.context).sendObject("SELF_GUIDE_UPDATE_DOWNLOADING_VIEW", savedModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
