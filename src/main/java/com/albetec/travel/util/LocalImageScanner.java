package com.albetec.travel.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.albetec.travel.model.local.ImageFolderBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's images from MediaStore on a worker thread.
 */
public class LocalImageScanner {

    /**
     * Posts Message(what, List<ImageFolderBean>) to the handler: one bean per image below the
     * folder (all images when the folder is empty), newest first, with path set to the image file
     * and fileName to its name. Entries whose file is gone or empty are skipped. A failed query
     * posts an empty list.
     */
    public static void scanImages(final Activity activity, final String folder, final Handler handler, final int what) {
        // Taken on the calling thread, so the worker holds only the resolver and not the activity.
        final ContentResolver resolver = activity.getApplicationContext().getContentResolver();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ImageFolderBean> images = new ArrayList<>();
                Cursor cursor = null;
                try {
                    String selection = null;
                    String[] selectionArgs = null;
                    if (!TextUtils.isEmpty(folder)) {
                        selection = MediaStore.Images.Media.DATA + " LIKE ?";
                        // A prefix match on the file path, so images in subfolders of folder are
                        // included too.
                        selectionArgs = new String[]{folder + "%"};
                    }
                    cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                                    MediaStore.Images.Media.DISPLAY_NAME},
                            selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        // Column indexes follow the projection order: 0 _ID, 1 DATA, 2
                        // DISPLAY_NAME.
                        String path = cursor.getString(1);
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        File file = new File(path);
                        // MediaStore can list files that are deleted or still zero bytes; both are
                        // skipped.
                        if (!file.exists() || file.length() == 0) {
                            continue;
                        }
                        ImageFolderBean bean = new ImageFolderBean();
                        bean._id = cursor.getInt(0);
                        bean.path = path;
                        bean.fileName = cursor.getString(2);
                        images.add(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Posted in every case, after the cursor is closed, so the handler always gets a
                // list. A failure partway through keeps the images read before it.
                handler.obtainMessage(what, images).sendToTarget();
            }
        }).start();
    }
}
