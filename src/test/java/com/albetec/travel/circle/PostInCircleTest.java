package com.albetec.travel.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.CircleFirstActivity;
import com.albetec.travel.activity.IWantToPostActivity;
import com.albetec.travel.activity.MainActivity;
import com.albetec.travel.adapter.PostItemAdapter;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.fragment.QuanZiFragment;
import com.albetec.travel.model.PostResponse;
import com.albetec.travel.util.PhotoTypeDialog;
import com.albetec.travel.view.ConfirmDialog;
import com.albetec.travel.view.PostDialog;
import com.albetec.travel.view.PostPayDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 31: post in a circle - title, cover, paragraphs, essence paid from the wallet, drafts. */
@RunWith(RobolectricTestRunner.class)
public class PostInCircleTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        AppTestSupport.bindMusicService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static CircleFirstActivity openTravelFriendsCircle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CircleScreens.fragments(main, QuanZiFragment.class).get(0).getView().findViewById(R.id.ll_circle_lvyou).performClick();
        CircleFirstActivity circle = AppTestSupport.next(main, CircleFirstActivity.class);
        assertTrue(AppTestSupport.waitFor(() -> "驴友圈".contentEquals(((TextView) circle.findViewById(R.id.tv_circle_name)).getText()), 10_000));
        return circle;
    }

    private static void pickPicture(IWantToPostActivity post, View button) throws Exception {
        button.performClick();
        CircleScreens.dialog(PhotoTypeDialog.class).findViewById(R.id.text_select_photo).performClick();
        CircleScreens.pickImage(post);
    }

    @Test
    public void postWithCoverAndParagraphsAsEssenceAfterADraft() throws Exception {
        AppTestSupport.logIn("13800000001", "123456");
        double beans = AppTestSupport.server().store().user(1).goldBean;
        CircleFirstActivity circle = openTravelFriendsCircle();
        circle.findViewById(R.id.img_add).performClick();
        IWantToPostActivity post = AppTestSupport.next(circle, IWantToPostActivity.class);

        // title, cover and two paragraphs: a text and a picture
        ((EditText) post.findViewById(R.id.edit_post_title)).setText("灵隐寺清晨徒步");
        TextView cover = post.findViewById(R.id.tv_upload_all);
        pickPicture(post, post.findViewById(R.id.img_upload_all));
        assertTrue(AppTestSupport.waitFor(() -> cover.getText().toString().startsWith("http"), 10_000));
        post.findViewById(R.id.ll_add_paragraph).performClick();
        PostDialog paragraphs = CircleScreens.dialog(PostDialog.class);
        paragraphs.findViewById(R.id.tv_post_dialog_plus).performClick();
        RecyclerView types = paragraphs.findViewById(R.id.rv_post_dialog);
        assertTrue(AppTestSupport.waitFor(() -> types.findViewHolderForAdapterPosition(1) != null, 5_000));
        types.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rb_two).performClick();
        paragraphs.findViewById(R.id.tv_post_dialog_sure).performClick();
        RecyclerView items = post.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> items.findViewHolderForAdapterPosition(1) != null, 5_000));
        ((EditText) items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_text)).setText("六点出发，走飞来峰到永福寺。");
        pickPicture(post, items.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_upload_all));
        PostItemAdapter adapter = (PostItemAdapter) items.getAdapter();
        assertTrue(AppTestSupport.waitFor(() -> adapter.getItem(1).getItemImg() != null, 10_000));

        // leave through the toolbar, keeping a draft, and come back to it
        post.findViewById(R.id.btn_left).performClick();
        View saveDraft = CircleScreens.dialog(android.app.Dialog.class).findViewById(R.id.tv_to_save_draft);
        saveDraft.performClick();
        assertTrue(post.isFinishing());
        circle.findViewById(R.id.img_add).performClick();
        IWantToPostActivity again = AppTestSupport.next(circle, IWantToPostActivity.class);
        assertEquals("灵隐寺清晨徒步", ((EditText) again.findViewById(R.id.edit_post_title)).getText().toString());
        assertEquals(cover.getText().toString(), ((TextView) again.findViewById(R.id.tv_upload_all)).getText().toString());
        assertEquals(2, ((PostItemAdapter) ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter()).getItemCount());

        // publish as essence, paid from the wallet
        again.findViewById(R.id.text_right).performClick();
        PostPayDialog pay = CircleScreens.dialog(PostPayDialog.class);
        TextView balance = pay.findViewById(R.id.tv_small_change);
        assertTrue(AppTestSupport.waitFor(() -> balance.getText().toString().contains(String.format("%.2f", beans)), 10_000));
        pay.findViewById(R.id.ll_post_essence).performClick();
        pay.findViewById(R.id.btn_sure).performClick();
        CircleScreens.dialog(ConfirmDialog.class).findViewById(R.id.submit).performClick();
        assertTrue(AppTestSupport.waitFor(again::isFinishing, 10_000));
        assertEquals(beans - 5, AppTestSupport.server().store().user(1).goldBean, 0.001);

        // the circle's lists show it, the essence list too
        List<BaseListFragment> pages = CircleScreens.fragments(circle, BaseListFragment.class);
        for (int page = 0; page < 2; page++) {
            ((TabLayout) circle.findViewById(R.id.tabLayout)).getTabAt(page).select();
            RecyclerView list = CircleScreens.list(pages.get(page));
            assertTrue(AppTestSupport.waitFor(() -> {
                List<?> posts = ((BaseQuickAdapter) list.getAdapter()).getData();
                return !posts.isEmpty() && "灵隐寺清晨徒步".equals(((PostResponse) posts.get(0)).getTitle());
            }, 10_000));
        }
    }
}
