package com.albetec.travel.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.EditorTravelsOneActivity;
import com.albetec.travel.activity.EditorTravelsTwoActivity;
import com.albetec.travel.activity.MyTravelsActivity;
import com.albetec.travel.activity.MyTravelsDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TravelNotesTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.logIn("13800000003", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceImages.take(3);
    }

    @Test
    public void nameAPickedSetWriteAndSave() {
        MyTravelsActivity list = Robolectric.buildActivity(MyTravelsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyTravelsActivity.class)).setup().get();
        list.findViewById(R.id.img_add_my_travels).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_name)).setText("西湖一日");
        dialog.findViewById(R.id.tv_sure).performClick();

        EditorTravelsOneActivity pick = AppTestSupport.next(list, EditorTravelsOneActivity.class);
        RecyclerView grid = pick.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> grid.getChildCount() == 3, 5000));
        grid.getChildAt(0).findViewById(R.id.tv_select_v).performClick();
        grid.getChildAt(2).findViewById(R.id.tv_select_v).performClick();
        pick.findViewById(R.id.text_right).performClick();
        assertTrue(AppTestSupport.waitFor(pick::isFinishing, 10000));

        EditorTravelsTwoActivity write = AppTestSupport.next(pick, EditorTravelsTwoActivity.class);
        RecyclerView items = write.findViewById(R.id.recycler_view);
        assertEquals(2, items.getChildCount());
        ((EditText) items.getChildAt(0).findViewById(R.id.edit_content)).setText("断桥");
        ((EditText) items.getChildAt(1).findViewById(R.id.edit_content)).setText("雷峰塔");
        write.findViewById(R.id.text_right).performClick();
        assertTrue(AppTestSupport.waitFor(write::isFinishing, 10000));

        // the list, refreshed, shows the note; a tap opens it
        RecyclerView notes = list.findViewById(R.id.base_list);
        assertTrue(AppTestSupport.waitFor(() -> notes.getChildCount() == 1, 10000));
        assertEquals("西湖一日", ((TextView) notes.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        Taps.tapRow(notes, 0);
        MyTravelsDetailsActivity details = AppTestSupport.next(list, MyTravelsDetailsActivity.class);
        RecyclerView shown = details.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> shown.getChildCount() == 2, 10000));
        assertEquals("雷峰塔", ((TextView) shown.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());

        // edit: the text of the first picture changed, the second picture dropped
        details.findViewById(R.id.text_right).performClick();
        Intent editIntent = shadowOf(details).peekNextStartedActivityForResult().intent;
        EditorTravelsTwoActivity edit = AppTestSupport.next(details, EditorTravelsTwoActivity.class);
        RecyclerView editItems = edit.findViewById(R.id.recycler_view);
        ((EditText) editItems.getChildAt(0).findViewById(R.id.edit_content)).setText("断桥残雪");
        editItems.getChildAt(1).findViewById(R.id.ll_delete_img).performClick();
        edit.findViewById(R.id.text_right).performClick();
        assertTrue(AppTestSupport.waitFor(edit::isFinishing, 10000));
        Taps.returnResult(edit, details, editIntent);
        assertEquals(1, shown.getAdapter().getItemCount());
        details.finish();

        // opened again, from the server
        Taps.tapRow(notes, 0);
        MyTravelsDetailsActivity reopened = AppTestSupport.next(list, MyTravelsDetailsActivity.class);
        RecyclerView reloaded = reopened.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> reloaded.getChildCount() == 1, 10000));
        assertEquals("断桥残雪", ((TextView) reloaded.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        // delete, confirmed
        notes.getChildAt(0).findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertTrue(AppTestSupport.waitFor(() -> ((BaseQuickAdapter) notes.getAdapter()).getData().isEmpty(), 10000));
        assertEquals("删除成功", Taps.toast());
    }
}
