/*
 * Picks writable folders and saves photos. getCacheDirectory tries external storage first and
 * falls back to app-internal storage, creating the folder when needed. saveBitmap writes a JPEG
 * into a fixed "JCamera" folder under the external storage root; getAppDirectory builds that path
 * once and keeps it in a static field.
 */
package com.albetec.travel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageUtils {

    /**
     * Empty until getAppDirectory first runs; after that it holds the folder path for the rest of
     * the process.
     */
    private static String cachePath = "";
    /**
     * Read once, when the class is loaded.
     */
    private static final File externalDir = android.os.Environment.getExternalStorageDirectory();
    private static String folderName = "JCamera";

    /**
     * 功能简述: 返回缓存文件夹 <br/>
     * 先尝试获取外部存储目录，获取不到再使用内部存储目录
     *
     * @param context       Context
     * @param uniqueName 文件夹名称
     * @return File 缓存文件夹路径
     */
    public static File getCacheDirectory(Context context, String uniqueName) {
        File cacheDir = null;
        cacheDir = getExternalDirectory(context, uniqueName);
        // getExternalDirectory returns null only when external storage isn't mounted, because the
        // mounted case always ends with a non-null File.
        if (cacheDir == null) {
            cacheDir = getInternalDirectory(context, uniqueName);
        }
        if (cacheDir == null) {
            Log.e("getCacheDirectory", "getCacheDirectory fail ,the reason is mobile phone unknown exception !");
        } else {
            // A failed mkdirs is only logged; the File is returned whether or not the folder
            // exists.
            if (!cacheDir.exists()) {
                if (!cacheDir.mkdirs()) {
                    Log.e("getCacheDirectory", "getCacheDirectory fail ,the reason is make directory fail !");
                }
            }
        }
        return cacheDir;
    }

    /**
     * 功能简述: 获取外置SD卡 <br/>
     *
     * @param context    Context
     * @param cacheDirName 文件夹名称
     * @return 返回的文件夹路径
     */
    public static File getExternalDirectory(Context context, String cacheDirName) {
        File cacheDir = null;
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                .getExternalStorageState())) {
            // An empty name selects the app's external cache folder; a non-empty name selects a
            // subfolder of the app's external files area, not its cache.
            if (TextUtils.isEmpty(cacheDirName)) {
                cacheDir = context.getExternalCacheDir();
            } else {
                cacheDir = context.getExternalFilesDir(cacheDirName);
            }
            if (cacheDir == null) {
                // Used when the platform returns null: the path is built by hand, e.g. with name
                // "img" it ends in Android/data/<package>/cache/img.
                cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/" + cacheDirName);
            }
            if (cacheDir == null) {
                Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard unknown exception !");
            } else {
                if (!cacheDir.exists()) {
                    if (!cacheDir.mkdirs()) {
                        Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is make directory fail !");
                    }
                }
            }
        } else {
            Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return cacheDir;
    }

    /**
     * 功能简述: 获取内部存储目录 <br/>
     *
     * @param context       Context
     * @param cacheDirName 文件夹名称
     * @return 返回的文件夹路径
     */
    public static File getInternalDirectory(Context context, String cacheDirName) {
        File internalDir;
        // An empty name gives the internal cache folder, otherwise a named subfolder of the
        // internal files folder.
        if (TextUtils.isEmpty(cacheDirName)) {
            internalDir = context.getCacheDir();
        } else {
            internalDir = new File(context.getFilesDir(), cacheDirName);
        }
        if (!internalDir.exists()) {
            if (!internalDir.mkdirs()) {
                Log.e("getInternalDirectory", "getInternalDirectory fail ,the reason is make directory fail !");
            }
        }
        return internalDir;
    }

    /**
     * 以时间戳命名存储照片文件
     * 返回为照片文件保存路径，失败时返回空字符串
     *
     * @param photo 要保存的照片
     * @return 照片文件保存路径
     */
    public static String saveBitmap(Bitmap photo) {
        FileOutputStream fos;
        String strPhoto = "";
        // Names the file by the current millisecond clock, e.g. picture_123.jpg for a clock value
        // of 123; two saves in the same millisecond get the same name.
        String photoPath = StorageUtils.getAppDirectory() + File.separator
                + "picture_" + System.currentTimeMillis() + ".jpg";

        try {
            strPhoto = photoPath;
            // If the JCamera folder could not be created, opening fails with an IOException and
            // the method returns the empty string.
            fos = new FileOutputStream(photoPath);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            // Closing the buffered stream also closes the FileOutputStream beneath it.
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
            strPhoto = "";
        }

        return strPhoto;
    }

    /**
     * 获取工作目录,例如外部存储路径等
     *
     * @return 工作目录路径
     */
    private static String getAppDirectory() {
        if (cachePath.equals("")) {

                cachePath = externalDir.getAbsolutePath()
                        + File.separator
                        + StorageUtils.folderName;

            File file = new File(cachePath);
            if (!file.exists()) {
                file.mkdir();
            }
        }
        return cachePath;
    }
}
