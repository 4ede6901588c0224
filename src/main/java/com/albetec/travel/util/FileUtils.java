package com.albetec.travel.util;

import java.io.File;
import java.math.BigDecimal;

/**
 * Sizes and removal of cache folders.
 */
public class FileUtils {

    /**
     * Total bytes of all files below the folder; a missing folder or null counts as 0.
     */
    public static long getFolderSize(File file) {
        // The recursion goes one level deeper for each nested folder.
        long size = 0;
        if (file == null || !file.exists()) {
            return size;
        }
        if (file.isFile()) {
            return file.length();
        }
        // listFiles returns null for a folder that cannot be read, so such a folder adds 0.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /**
     * Binary units with two decimals, e.g. 1572864 gives "1.50MB"; below 1 KB the bytes are
     * shown, e.g. "512B".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            // The cast drops the fraction, e.g. 512.7 gives "512B".
            return (long) size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString keeps the decimal digits of the double. So 1.005
            // rounds half up to 1.01, where new BigDecimal(1.005) would give 1.00.
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        // Nothing larger than TB is used: 1099511627776 gives "1.00TB", and bigger sizes just grow
        // the TB figure.
        return new BigDecimal(Double.toString(teraBytes)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * Deletes everything below the path; the folder itself goes too when deleteThisPath is true.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        // A null or empty path returns at once without touching anything.
        if (filePath == null || filePath.length() == 0) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    // Children are always removed together with their own folders. deleteThisPath
                    // only decides the fate of the top folder.
                    deleteFolderFile(child.getAbsolutePath(), true);
                }
            }
        }
        if (deleteThisPath) {
            // The result of delete is not read. A folder whose child could not be removed is not
            // empty, so it stays, and no error is raised.
            file.delete();
        }
    }
}
