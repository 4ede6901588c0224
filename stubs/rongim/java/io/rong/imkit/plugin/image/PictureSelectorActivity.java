// Stand-in for RongCloud IMKit 2.x PictureSelectorActivity: a plain grid of the device's pictures (newest first);
// tapping selects up to 9, and Send returns their content Uris as an ArrayList<Uri> in EXTRA_RETURN_RESULT.
package io.rong.imkit.plugin.image;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.R;

/**
 * Unlike IMKit's own selector, this one has no album switch, no preview and no original-size
 * option.
 */
public class PictureSelectorActivity extends Activity {

    public static final String EXTRA_RETURN_RESULT = "android.intent.extra.RETURN_RESULT";
    private static final int MAX_SELECTED = 9;

    private final List<Long> pictureIds = new ArrayList<>();
    private final ArrayList<Uri> selected = new ArrayList<>();
    private Button sendButton;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_picture_selector);
        loadPictureIds();
        sendButton = (Button) findViewById(R.id.rc_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_RETURN_RESULT, selected));
                finish();
            }
        });
        findViewById(R.id.rc_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        GridView grid = (GridView) findViewById(R.id.rc_gridview);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return pictureIds.size();
            }

            @Override
            public Object getItem(int position) {
                return uri(position);
            }

            @Override
            public long getItemId(int position) {
                return pictureIds.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.rc_picture_item, parent, false);
                ((ImageView) view.findViewById(R.id.rc_image)).setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(
                        getContentResolver(), pictureIds.get(position), MediaStore.Images.Thumbnails.MINI_KIND, null));
                ((CheckBox) view.findViewById(R.id.rc_checkbox)).setChecked(selected.contains(uri(position)));
                return view;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Uri uri = uri(position);
                if (!selected.remove(uri) && selected.size() < MAX_SELECTED) {
                    selected.add(uri);
                }
                updateSendButton();
                adapter.notifyDataSetChanged();
            }
        });
        updateSendButton();
    }

    private Uri uri(int position) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictureIds.get(position));
    }

    private void updateSendButton() {
        sendButton.setEnabled(!selected.isEmpty());
        sendButton.setText(selected.isEmpty() ? getString(R.string.rc_send)
                : getString(R.string.rc_send_count, selected.size(), MAX_SELECTED));
    }

    private void loadPictureIds() {
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                pictureIds.add(cursor.getLong(0));
            }
        } catch (SecurityException e) {
            // no storage permission: an empty grid
        }
    }
}
