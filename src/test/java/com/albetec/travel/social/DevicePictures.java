/*
 * A content provider for the picture store, holding one picture with no thumbnail. Every query
 * returns a single row with `_ID` 1, and every URI opens the same PNG file read-only. A typed open
 * that asks for a size fails, while other typed opens go to the platform default. Inserts, deletes
 * and updates change nothing and report no rows.
 */
package com.albetec.travel.social;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The device's picture store (MediaStore "media") holding one picture, a seed image of the server
 * stand-in, that has no thumbnail made yet.
 */
public class DevicePictures extends ContentProvider {

    /**
     * The relative path resolves against the working directory of the run, and
     * `ParcelFileDescriptor.open` throws `FileNotFoundException` if the file is not there.
     */
    static final File PICTURE = new File("stubs/server/media/spot-01.png");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI, projection and selection are ignored, so a caller always sees exactly one
        // picture, whose id is 1.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
        cursor.addRow(new Object[]{1L});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(PICTURE, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // A request carrying `EXTRA_SIZE`, which the resolver sends when it loads a thumbnail,
        // fails as if no thumbnail existed, so a reader must fall back to the full file.
        if (opts != null && opts.containsKey(ContentResolver.EXTRA_SIZE)) {
            throw new FileNotFoundException("no thumbnail");
        }
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports PNG, whatever it names.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
