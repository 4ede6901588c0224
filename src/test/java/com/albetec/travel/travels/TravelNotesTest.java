/*
 * Tests the travel notes flow end to end as logged-in users, against the server's store. A note is
 * named in a dialog, its pictures are chosen from images written by DeviceImages, text is written
 * per picture, and then it is saved, listed, shown, edited, reloaded and deleted. Other tests
 * check the refusals: an empty name, denied storage, no picture, more than nine, the last picture,
 * a blank name on save. One test edits the store under its lock to remove a note while screens
 * still show it, and checks that viewing, saving and deleting each report the missing note.
 */
package com.albetec.travel.travels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.EditorTravelsOneActivity;
import com.albetec.travel.activity.EditorTravelsTwoActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.activity.MyTravelsActivity;
import com.albetec.travel.activity.MyTravelsDetailsActivity;
import com.albetec.travel.fragment.MineFragment;
import com.donkingliang.imageselector.ImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import server.Records;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class TravelNotesTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts as this user with storage granted. A test may log in as another user or
        // deny a permission afterwards.
        AppTestSupport.logIn("13800000003", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Opens the notes list directly with an explicit intent.
     */
    private static MyTravelsActivity myTravels() {
        return Robolectric.buildActivity(MyTravelsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyTravelsActivity.class)).setup().get();
    }

    /**
     * Taps add, types the name into the dialog and confirms. What happens next depends on the name
     * and on the storage permission.
     */
    private static void name(MyTravelsActivity list, String name) {
        list.findViewById(R.id.img_add_my_travels).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_name)).setText(name);
        dialog.findViewById(R.id.tv_sure).performClick();
    }

    @Test
    public void nameAPickedSetWriteAndSave() throws Exception {
        // Pictures go in before any screen opens, so the picker finds exactly these three.
        DeviceImages.take(3);
        // A second login replaces the setUp user for this test.
        AppTestSupport.logIn("13800000002", "123456"); // has one note
        AppTestSupport.bindMusicService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_me).performClick();
        // The notes list is reached through the "me" tab and its fragment's button.
        AppTestSupport.fragment(main, MineFragment.class).getView().findViewById(R.id.btn_guide_note).performClick();
        MyTravelsActivity list = AppTestSupport.next(main, MyTravelsActivity.class);
        name(list, "西湖一日");

        EditorTravelsOneActivity pick = AppTestSupport.next(list, EditorTravelsOneActivity.class);
        RecyclerView grid = pick.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> grid.getChildCount() == 3, 5000));
        // Selects the first and third pictures, so the writing screen gets two items.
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
        // After the save, the list reloads with the new note in row 0.
        assertTrue(AppTestSupport.waitFor(() -> "西湖一日".equals(AppTestSupport.text(notes, 0, R.id.tv_name)), 10000));
        AppTestSupport.tapRow(notes, 0);
        MyTravelsDetailsActivity details = AppTestSupport.next(list, MyTravelsDetailsActivity.class);
        RecyclerView shown = details.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> "雷峰塔".equals(AppTestSupport.text(shown, 1, R.id.tv_content)), 10000));

        // edit: the first picture's text changed, the second dropped, one from the device added
        details.findViewById(R.id.text_right).performClick();
        Intent editIntent = shadowOf(details).peekNextStartedActivityForResult().intent;
        EditorTravelsTwoActivity edit = AppTestSupport.next(details, EditorTravelsTwoActivity.class);
        RecyclerView editItems = edit.findViewById(R.id.recycler_view);
        ((EditText) editItems.getChildAt(0).findViewById(R.id.edit_content)).setText("断桥残雪");
        // The second item is deleted, and add on the first item opens the image selector for a
        // result.
        editItems.getChildAt(1).findViewById(R.id.ll_delete_img).performClick();
        editItems.getChildAt(0).findViewById(R.id.ll_add_img).performClick();
        Intent selectIntent = shadowOf(edit).peekNextStartedActivityForResult().intent;
        ImageSelectorActivity selector = AppTestSupport.next(edit, ImageSelectorActivity.class);
        // Reaches the selector's grid by position inside its content layout: the second child of
        // the root view.
        ViewGroup picker = (ViewGroup) ((ViewGroup) selector.findViewById(android.R.id.content)).getChildAt(0);
        GridView device = (GridView) picker.getChildAt(1);
        assertTrue(AppTestSupport.waitFor(() -> device.getChildCount() == 3, 5000));
        // Picks the second device picture, at position 1 and id 1. The result is handed back so
        // the editor adds it as a new item.
        device.performItemClick(device.getChildAt(1), 1, 1);
        AppTestSupport.returnResult(selector, edit);
        // One kept item plus the added picture make two items again.
        assertTrue(AppTestSupport.waitFor(() -> editItems.getChildCount() == 2, 5000));
        ((EditText) editItems.getChildAt(1).findViewById(R.id.edit_content)).setText("飞来峰");
        edit.findViewById(R.id.text_right).performClick();
        assertTrue(AppTestSupport.waitFor(edit::isFinishing, 10000));
        // The editor's result goes back to the details screen, which must show the new text
        // without being reopened.
        AppTestSupport.returnResult(edit, details);
        assertTrue(AppTestSupport.waitFor(() -> "飞来峰".equals(AppTestSupport.text(shown, 1, R.id.tv_content)), 5000));
        details.finish();

        // opened again, from the server
        AppTestSupport.tapRow(notes, 0);
        MyTravelsDetailsActivity reopened = AppTestSupport.next(list, MyTravelsDetailsActivity.class);
        RecyclerView reloaded = reopened.findViewById(R.id.recycler_view);
        // A fresh details screen shows what the server kept: the changed first text, the added
        // item second, and only two items.
        assertTrue(AppTestSupport.waitFor(() -> "飞来峰".equals(AppTestSupport.text(reloaded, 1, R.id.tv_content)), 10000));
        assertEquals("断桥残雪", AppTestSupport.text(reloaded, 0, R.id.tv_content));
        assertEquals(2, reloaded.getChildCount());
        reopened.finish();

        // delete, confirmed: the other note stays, and opens
        notes.getChildAt(0).findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        // Counts the adapter's data, not the child views, so the wait ends only once the deleted
        // note is gone from the data.
        assertTrue(AppTestSupport.waitFor(() -> ((BaseQuickAdapter) notes.getAdapter()).getData().size() == 1, 10000));
        assertEquals("删除成功", AppTestSupport.toast());
        // The note left is the user's earlier note, which still opens with its UserTravel extra.
        assertTrue(AppTestSupport.waitFor(() -> "杭州三日游".equals(AppTestSupport.text(notes, 0, R.id.tv_name)), 5000));
        AppTestSupport.tapRow(notes, 0);
        assertTrue(AppTestSupport.next(list, MyTravelsDetailsActivity.class).getIntent().getExtras().getSerializable("UserTravel") != null);
    }

    @Test
    public void namingPickingAndWritingRefuseWhatCannotBeSaved() throws Exception {
        // Ten pictures are one more than the picker allows.
        DeviceImages.take(10);
        // With write storage denied, a valid name leads to a permission request instead of the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyTravelsActivity list = myTravels();
        // An empty name is refused before any permission check, and nothing starts.
        name(list, "");
        assertEquals("请输入游记名称", AppTestSupport.toast());
        assertNull(shadowOf(list).peekNextStartedActivity());

        // a name of spaces passes here; storage asked for, refused, then allowed
        name(list, "   ");
        // Request code 103 is passed back below, by hand, as the user's answer.
        assertEquals(103, shadowOf(list).getLastRequestedPermission().requestCode);
        // Takes the started activity left by the permission request, so the next peek sees only
        // what the answers start.
        shadowOf(list).getNextStartedActivity(); // the system's question
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial shows a toast and starts nothing. The grant after it opens the picker.
        list.onRequestPermissionsResult(103, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("没有权限访问", AppTestSupport.toast());
        assertNull(shadowOf(list).peekNextStartedActivity());
        list.onRequestPermissionsResult(103, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        EditorTravelsOneActivity pick = AppTestSupport.next(list, EditorTravelsOneActivity.class);

        // nothing picked; then no more than nine
        pick.findViewById(R.id.text_right).performClick();
        // Confirming before any selection is refused with a toast.
        assertEquals("请先选择图片", AppTestSupport.toast());
        RecyclerView grid = pick.findViewById(R.id.recycler_view);
        // The adapter is checked instead of child views because not all ten cells need to be
        // attached at once.
        assertTrue(AppTestSupport.waitFor(() -> grid.getAdapter().getItemCount() == 10, 5000));
        // Taps all ten cells: positions 0 to 8 are selected, and the tenth is refused with a
        // toast.
        for (int i = 0; i < 10; i++) {
            Taps.tapCell(grid, i, R.id.tv_select_v);
        }
        assertEquals("本次选择最多选择九张图片", AppTestSupport.toast());
        // Tapping positions 1 to 8 again clears them, which leaves only position 0 selected, so
        // the writing screen gets one item.
        for (int i = 1; i < 9; i++) {
            Taps.tapCell(grid, i, R.id.tv_select_v);
        }
        pick.findViewById(R.id.text_right).performClick();
        assertTrue(AppTestSupport.waitFor(pick::isFinishing, 10000));

        // the last picture stays; the server wants a name
        EditorTravelsTwoActivity write = AppTestSupport.next(pick, EditorTravelsTwoActivity.class);
        RecyclerView items = write.findViewById(R.id.recycler_view);
        assertEquals(1, items.getChildCount());
        // Deleting the only picture is refused.
        items.getChildAt(0).findViewById(R.id.ll_delete_img).performClick();
        assertEquals("游记至少保留一张图片", AppTestSupport.toast());
        // The name of spaces passed the dialog, but saving is refused with a toast, and the editor
        // stays open.
        write.findViewById(R.id.text_right).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "请输入游记名称".equals(AppTestSupport.toast()), 10000));
        assertFalse(write.isFinishing());
    }

    @Test
    public void aNoteDeletedOnAnotherDeviceIsNeitherShownNorSavedNorDeletedAgain() {
        Store store = AppTestSupport.server().store();
        Records.UserTravel note = new Records.UserTravel();
        Records.TravelItem item = new Records.TravelItem();
        item.travelItemImg = "scenic.png";
        item.content = "湖边";
        synchronized (store) {
            for (Records.UserTravel other : store.userTravels) {
                // Gives the new note an id one higher than the largest in the store; for example,
                // with ids 1 and 2 it gets 3.
                note.userTravelId = Math.max(note.userTravelId, other.userTravelId + 1);
            }
            note.userId = 3;
            note.name = "另一台手机上的游记";
            note.createDate = new Date();
            // The item points at the note's id, and both go in under the store lock.
            item.userTravelId = note.userTravelId;
            note.travelItems.add(item);
            store.userTravels.add(note);
        }
        MyTravelsActivity list = myTravels();
        RecyclerView notes = list.findViewById(R.id.base_list);
        assertTrue(AppTestSupport.waitFor(() -> note.name.equals(AppTestSupport.text(notes, 0, R.id.tv_name)), 10000));
        AppTestSupport.tapRow(notes, 0);
        MyTravelsDetailsActivity details = AppTestSupport.next(list, MyTravelsDetailsActivity.class);
        RecyclerView shown = details.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> "湖边".equals(AppTestSupport.text(shown, 0, R.id.tv_content)), 10000));
        details.findViewById(R.id.text_right).performClick();
        EditorTravelsTwoActivity edit = AppTestSupport.next(details, EditorTravelsTwoActivity.class);
        // Removed after the editor opened with the note's data, to mimic a delete on another
        // device.
        synchronized (store) {
            store.userTravels.remove(note);
        }

        edit.findViewById(R.id.text_right).performClick();
        // The save is refused and the editor stays open; both screens are then closed by hand.
        assertTrue(AppTestSupport.waitFor(() -> "游记不存在".equals(AppTestSupport.toast()), 10000));
        assertFalse(edit.isFinishing());
        edit.finish();
        details.finish();

        // The list still shows the note. Opening it again gets the same toast from the server.
        AppTestSupport.tapRow(notes, 0);
        AppTestSupport.next(list, MyTravelsDetailsActivity.class);
        assertTrue(AppTestSupport.waitFor(() -> "游记不存在".equals(AppTestSupport.toast()), 10000));

        // Clears the earlier toasts, so the next wait cannot match an earlier toast with the same
        // text.
        ShadowToast.reset();
        notes.getChildAt(0).findViewById(R.id.ll_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "游记不存在".equals(AppTestSupport.toast()), 10000));
        // The refused delete leaves the row in the list.
        assertEquals(note.name, AppTestSupport.text(notes, 0, R.id.tv_name));
    }
}
