/*
 * Fills the emulated device with pictures for screens that pick images. Each call to take
 * registers this class as the content provider of the MediaStore authority, writes small files to
 * DCIM/Camera, and inserts a matching row through the app's content resolver. The provider keeps
 * those rows in an in-memory SQLite images table, and every query, insert, update and delete goes
 * to that one table whatever the URI.
 */
package com.albetec.travel.travels;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's pictures for tests of screens that pick them: image files in external storage,
 * entered in the device's MediaStore (a provider of the "media" authority holding its images
 * table in memory, as Robolectric has none).
 */
public class DeviceImages extends ContentProvider {

    /**
     * Created in onCreate, so the table exists only for the life of this provider instance.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path makes an in-memory database.
        db = SQLiteDatabase.create(null);
        // The columns use the names of the MediaStore image columns that take fills.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
                + " _display_name TEXT, date_added INTEGER, date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is ignored, and there is no grouping or having clause.
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Appends the new row id to the URI; a failed insert gives an id of -1.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("images", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("images", values, selection, selectionArgs);
    }

    /** Takes count pictures with the camera: files in DCIM/Camera, entered in the MediaStore. */
    public static List<File> take(int count) throws IOException {
        // Registered before any insert, so the resolver's inserts below reach this provider.
        Robolectric.setupContentProvider(DeviceImages.class, MediaStore.AUTHORITY);
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        folder.mkdirs();
        List<File> files = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            // Files are named IMG_1 to IMG_count. A second call writes to the same names again.
            File file = new File(folder, "IMG_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // The bytes are a short text, not real image data.
                out.write(("picture " + i).getBytes("UTF-8"));
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            // The loop index serves as both timestamps, so later pictures count as newer; for
            // example, three pictures get 1, 2 and 3.
            values.put(MediaStore.Images.Media.DATE_ADDED, i);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, i);
            RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            files.add(file);
        }
        return files;
    }
}
