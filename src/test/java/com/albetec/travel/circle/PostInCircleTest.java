/*
 * Covers writing a post from a circle screen. In the first test, a titled post with a cover
 * picture and text and picture paragraphs is saved as a draft, reopened from the draft, and
 * published as pinned, pushed essence paid from the wallet. In the second, the publish checks are
 * tripped one by one, and then a link post falls back from unaffordable essence to a free normal
 * post. The third shows that a text-and-picture paragraph keeps only the last picture picked.
 * Pictures go through the photo-type dialog and a faked picker answer, and each upload is awaited
 * by polling the screen or the paragraph adapter.
 */
package com.albetec.travel.circle;

import static org.junit.Assert.assertEquals;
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
import com.albetec.travel.activity.GoldBeanRechargeActivity;
import com.albetec.travel.activity.IWantToPostActivity;
import com.albetec.travel.adapter.PostItemAdapter;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.model.PostResponse;
import com.albetec.travel.util.PhotoTypeDialog;
import com.albetec.travel.view.ConfirmDialog;
import com.albetec.travel.view.PostDialog;
import com.albetec.travel.view.PostPayDialog;
import com.albetec.travel.view.RechargeDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.Records;

/** Job 31: post in a circle - title, cover, paragraphs, essence paid from the wallet, drafts. */
@RunWith(RobolectricTestRunner.class)
public class PostInCircleTest {

    @Before
    public void setUp() {
        // Only the test server is started here; each test logs in its own account before opening a
        // circle.
        AppTestSupport.server();
        AppTestSupport.bindMusicService();
        // Storage permissions are granted for the picture pickers that all three tests use.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A picture button opens the photo-type dialog. Choosing to select a photo starts the picker,
     * which is then answered with one image file.
     */
    private static void pickPicture(IWantToPostActivity post, View button) throws Exception {
        button.performClick();
        AppTestSupport.dialog(PhotoTypeDialog.class).findViewById(R.id.text_select_photo).performClick();
        CircleScreens.pickImage(post);
    }

    @Test
    public void postWithCoverAndParagraphsAsTopEssencePushedAfterADraft() throws Exception {
        AppTestSupport.logIn("13800000001", "123456");
        // The wallet balance is read from the store before anything is paid, so it can check both
        // the dialog's figure and the charge later.
        double beans = AppTestSupport.server().store().user(1).goldBean;
        // openCircle waits until the circle shows the given name, here the user's own circle.
        CircleFirstActivity circle = CircleScreens.openCircle(R.id.ll_circle_my, "自会导游");
        circle.findViewById(R.id.img_add).performClick();
        IWantToPostActivity post = AppTestSupport.next(circle, IWantToPostActivity.class);

        // title, cover and two paragraphs: a text and a picture
        ((EditText) post.findViewById(R.id.edit_post_title)).setText("灵隐寺清晨徒步");
        TextView cover = post.findViewById(R.id.tv_upload_all);
        pickPicture(post, post.findViewById(R.id.img_upload_all));
        // Once the upload finishes, the cover's text view shows the uploaded picture's address, so
        // a text starting with http marks it done.
        assertTrue(AppTestSupport.waitFor(() -> cover.getText().toString().startsWith("http"), 10_000));
        // Paragraph 0 is the text paragraph and paragraph 1 the picture one, as
        // textAndPictureParagraphs sets them up.
        RecyclerView items = textAndPictureParagraphs(post);
        ((EditText) items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_text)).setText("六点出发，走飞来峰到永福寺。");
        pickPicture(post, items.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_upload_all));
        PostItemAdapter adapter = (PostItemAdapter) items.getAdapter();
        // The picture paragraph's item gets its image only after the upload, so the adapter item
        // is polled.
        assertTrue(AppTestSupport.waitFor(() -> adapter.getItem(1).getItemImg() != null, 10_000));

        // leave through the toolbar, keeping a draft, and come back to it
        post.findViewById(R.id.btn_left).performClick();
        // Leaving through the toolbar's back button asks whether to keep a draft. The dialog is
        // found as a plain Dialog, and saving finishes the screen at once.
        View saveDraft = AppTestSupport.dialog(android.app.Dialog.class).findViewById(R.id.tv_to_save_draft);
        saveDraft.performClick();
        assertTrue(post.isFinishing());
        // A new post screen from the same circle starts from the saved draft, with the same title,
        // the same cover address and both paragraphs.
        circle.findViewById(R.id.img_add).performClick();
        IWantToPostActivity again = AppTestSupport.next(circle, IWantToPostActivity.class);
        assertEquals("灵隐寺清晨徒步", ((EditText) again.findViewById(R.id.edit_post_title)).getText().toString());
        assertEquals(cover.getText().toString(), ((TextView) again.findViewById(R.id.tv_upload_all)).getText().toString());
        assertEquals(2, ((PostItemAdapter) ((RecyclerView) again.findViewById(R.id.recycler_view)).getAdapter()).getItemCount());

        // publish as essence on top, pushed, paid from the wallet
        again.findViewById(R.id.text_right).performClick();
        PostPayDialog pay = AppTestSupport.dialog(PostPayDialog.class);
        TextView balance = pay.findViewById(R.id.tv_small_change);
        // The pay dialog shows the balance with two decimals and is matched the same way, e.g. a
        // balance of 50.0 must appear as 50.00.
        assertTrue(AppTestSupport.waitFor(() -> balance.getText().toString().contains(String.format("%.2f", beans)), 10_000));
        // Choosing essence on top and ticking push set the price, and the charge checked below is
        // 13 gold beans.
        pay.findViewById(R.id.ll_post_essence_top).performClick();
        pay.findViewById(R.id.cb_post_push).performClick();
        pay.findViewById(R.id.btn_sure).performClick();
        // Before paying, a confirm dialog warns that essence on top lasts a month. Submitting it
        // publishes the post and closes the post screen.
        ConfirmDialog month = AppTestSupport.dialog(ConfirmDialog.class);
        assertEquals("帖子加精华置顶平台仅保留一个月时长哦", ((TextView) month.findViewById(R.id.content)).getText().toString());
        month.findViewById(R.id.submit).performClick();
        assertTrue(AppTestSupport.waitFor(again::isFinishing, 10_000));
        // The server must have charged exactly 13, e.g. 50.00 beans fall to 37.00. The 0.001 delta
        // absorbs double rounding.
        assertEquals(beans - 13, AppTestSupport.server().store().user(1).goldBean, 0.001);

        // the circle's lists show it on top, the essence list too
        List<BaseListFragment> pages = CircleScreens.fragments(circle, BaseListFragment.class);
        // Pages 0 and 1 are the circle's all-posts and essence lists. Each tab is selected so its
        // page loads, and the new post must then be first with its top badge shown.
        for (int page = 0; page < 2; page++) {
            ((TabLayout) circle.findViewById(R.id.tabLayout)).getTabAt(page).select();
            RecyclerView list = CircleScreens.list(pages.get(page));
            assertTrue(AppTestSupport.waitFor(() -> {
                List<?> posts = ((BaseQuickAdapter) list.getAdapter()).getData();
                return !posts.isEmpty() && "灵隐寺清晨徒步".equals(((PostResponse) posts.get(0)).getTitle());
            }, 10_000));
            assertTrue(AppTestSupport.waitFor(() -> CircleScreens.row(list, 0, R.id.tv_top) != null
                    && CircleScreens.row(list, 0, R.id.tv_top).getVisibility() == View.VISIBLE, 10_000));
        }
    }

    @Test
    public void incompletePostsAreRefusedAndAShortWalletLeadsToRecharge() throws Exception {
        AppTestSupport.logIn("13800000003", "123456");
        // This account's own circle is opened, and the checks below expect its wallet to hold
        // 0.00.
        CircleFirstActivity circle = CircleScreens.openCircle(R.id.ll_circle_my, "老北");
        circle.findViewById(R.id.img_add).performClick();
        IWantToPostActivity post = AppTestSupport.next(circle, IWantToPostActivity.class);
        View publish = post.findViewById(R.id.text_right);

        // Each publish below trips the next check in order: title, cover picture, at least one
        // paragraph, then each paragraph's content.
        publish.performClick();
        assertEquals("请输入帖子标题", AppTestSupport.toast());
        ((EditText) post.findViewById(R.id.edit_post_title)).setText("西溪湿地观鸟");
        publish.performClick();
        assertEquals("请上传帖子主图", AppTestSupport.toast());
        pickPicture(post, post.findViewById(R.id.img_upload_all));
        TextView cover = post.findViewById(R.id.tv_upload_all);
        assertTrue(AppTestSupport.waitFor(() -> cover.getText().length() > 0, 10_000));
        publish.performClick();
        assertEquals("发布原创帖子至少发布一个段落", AppTestSupport.toast());
        // Inserting a paragraph with none selected is refused with its own toast.
        post.findViewById(R.id.ll_insert_paragraph).performClick();
        assertEquals("请选择需要插入段落", AppTestSupport.toast());

        // a text paragraph without text, a picture paragraph without pictures
        RecyclerView items = textAndPictureParagraphs(post);
        // The messages count paragraphs from 1, so adapter item 0 is paragraph 1 and item 1 is
        // paragraph 2.
        publish.performClick();
        assertEquals("请补充第1段落文本内容", AppTestSupport.toast());
        ((EditText) items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edit_text)).setText("清晨的芦苇荡。");
        publish.performClick();
        assertEquals("请上传第2段落图片", AppTestSupport.toast());

        // a link post instead: the link is needed; essence costs more than the wallet holds
        post.findViewById(R.id.btn_link_external).performClick();
        // Switching to an external link makes the link address the next required field. The empty
        // picture paragraph no longer blocks publishing.
        publish.performClick();
        assertEquals("请添加链接地址", AppTestSupport.toast());
        ((EditText) post.findViewById(R.id.edit_link_external)).setText("travel.example.com/xixi-birds");
        publish.performClick();
        PostPayDialog pay = AppTestSupport.dialog(PostPayDialog.class);
        TextView balance = pay.findViewById(R.id.tv_small_change);
        // A balance of 0.00 cannot cover essence, so confirming it opens the recharge dialog,
        // whose button starts the gold-bean recharge screen.
        assertTrue(AppTestSupport.waitFor(() -> "零钱余额：0.00元".contentEquals(balance.getText()), 10_000));
        pay.findViewById(R.id.ll_post_essence).performClick();
        pay.findViewById(R.id.btn_sure).performClick();
        AppTestSupport.dialog(RechargeDialog.class).findViewById(R.id.tv_recharge).performClick();
        assertTrue(AppTestSupport.isStarting(post, GoldBeanRechargeActivity.class));
        // The started recharge intent is taken off the shadow's queue so it is not mistaken for a
        // later start, and the test carries on with the same post screen.
        shadowOf(post).getNextStartedActivity();

        // the dialog again, with the prices, keeps essence chosen; published as a normal post, which costs nothing
        publish.performClick();
        // Publishing again brings up a pay dialog that still has essence ticked, while the normal
        // price shows as 0.00.
        pay = AppTestSupport.dialog(PostPayDialog.class);
        TextView normal = pay.findViewById(R.id.tv_post_normal_money);
        assertTrue(AppTestSupport.waitFor(() -> "（0.00元）".contentEquals(normal.getText()), 10_000));
        assertTrue(((android.widget.CheckBox) pay.findViewById(R.id.cb_post_essence)).isChecked());
        pay.findViewById(R.id.ll_post_normal).performClick();
        pay.findViewById(R.id.btn_sure).performClick();
        // Normal publishing charges nothing, so it goes through with an empty wallet and the
        // screen closes.
        assertTrue(AppTestSupport.waitFor(post::isFinishing, 10_000));
        Records.Post link = AppTestSupport.server().store().posts.stream()
                .filter(p -> "西溪湿地观鸟".equals(p.title)).findAny().get();
        // The stored post has postType 1, and its content is the address exactly as typed, with no
        // scheme added.
        assertEquals(1, link.postType);
        assertEquals("travel.example.com/xixi-birds", link.content);
    }

    @Test
    public void aParagraphOfTextAndOnePictureKeepsTheLastPickedPicture() throws Exception {
        AppTestSupport.logIn("13800000001", "123456");
        CircleFirstActivity circle = CircleScreens.openCircle(R.id.ll_circle_my, "自会导游");
        circle.findViewById(R.id.img_add).performClick();
        IWantToPostActivity post = AppTestSupport.next(circle, IWantToPostActivity.class);
        // one paragraph of text and a picture (左文右图)
        post.findViewById(R.id.ll_add_paragraph).performClick();
        PostDialog paragraphs = AppTestSupport.dialog(PostDialog.class);
        RecyclerView types = paragraphs.findViewById(R.id.rv_post_dialog);
        assertTrue(AppTestSupport.waitFor(() -> types.findViewHolderForAdapterPosition(0) != null, 5_000));
        // rb_three in the dialog's first row picks the text-and-picture paragraph kind, giving one
        // paragraph with its picture on the right.
        types.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rb_three).performClick();
        paragraphs.findViewById(R.id.tv_post_dialog_sure).performClick();
        RecyclerView items = post.findViewById(R.id.recycler_view);
        assertTrue(AppTestSupport.waitFor(() -> items.findViewHolderForAdapterPosition(0) != null, 5_000));
        PostItemAdapter adapter = (PostItemAdapter) items.getAdapter();

        // a picture, then another in its place
        pickPicture(post, items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_right));
        assertTrue(AppTestSupport.waitFor(() -> adapter.getItem(0).getItemImg() != null, 10_000));
        String first = adapter.getItem(0).getItemImg();
        pickPicture(post, items.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_right));
        assertTrue(AppTestSupport.waitFor(() -> !first.equals(adapter.getItem(0).getItemImg()), 10_000));
        // The kept image must be a single address: it starts with http and holds no comma, as a
        // list of addresses would.
        assertTrue(adapter.getItem(0).getItemImg(), adapter.getItem(0).getItemImg().startsWith("http")
                && !adapter.getItem(0).getItemImg().contains(","));
    }

    // "add paragraph" with the dialog's two rows, a text and a picture paragraph; the post's paragraph list
    private static RecyclerView textAndPictureParagraphs(IWantToPostActivity post) {
        // Tapping plus in the paragraph dialog adds a second type row. Row 0 keeps its default and
        // row 1 is set with rb_two, so the post then shows two paragraphs, text first and picture
        // second.
        post.findViewById(R.id.ll_add_paragraph).performClick();
        PostDialog paragraphs = AppTestSupport.dialog(PostDialog.class);
        paragraphs.findViewById(R.id.tv_post_dialog_plus).performClick();
        RecyclerView types = paragraphs.findViewById(R.id.rv_post_dialog);
        assertTrue(AppTestSupport.waitFor(() -> types.findViewHolderForAdapterPosition(1) != null, 5_000));
        types.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rb_two).performClick();
        paragraphs.findViewById(R.id.tv_post_dialog_sure).performClick();
        RecyclerView items = post.findViewById(R.id.recycler_view);
        // The second paragraph's view holder is awaited so that callers can reach both rows at
        // once.
        assertTrue(AppTestSupport.waitFor(() -> items.findViewHolderForAdapterPosition(1) != null, 5_000));
        return items;
    }
}
