/*
 * Exercises a post's details screen reached from the travel-friends circle. A link post loads its
 * address in a WebView. An original post is followed and praised, then commented on with an emoji
 * and a picture; that comment is praised and replied to, the reply is answered on the replies
 * screen, and the whole thread is checked on the all-comments screen. A second test seeds a
 * comment in the server's store, then checks that blank comments and replies are refused and that
 * an unknown post id closes the screen. The helpers open a post by its title, find a screen's
 * comment list, and fill and send the open comment dialog.
 */
package com.albetec.travel.circle;

import static com.albetec.travel.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.AllCommentOrReplyActivity;
import com.albetec.travel.activity.CircleFirstActivity;
import com.albetec.travel.activity.CirclePostDetailsActivity;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.view.CommentDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Records;
import server.Store;

/** Job 32: read a post (a link post in its WebView), comment, reply, praise, all comments and replies. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailsTest {

    @Before
    public void setUp() {
        AppTestSupport.logIn("13800000003", "123456");
        AppTestSupport.bindMusicService();
        // Storage permissions are granted before any screen opens, ahead of the comment picture
        // the first test picks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static CirclePostDetailsActivity open(CircleFirstActivity circle, String title) {
        RecyclerView all = CircleScreens.list(CircleScreens.fragments(circle, BaseListFragment.class).get(0));
        // postRow waits until the row with this title is laid out, scrolling to it if needed. It
        // returns -1 if that never happens, leaving no row to click.
        int row = CircleScreens.postRow(all, title);
        CircleScreens.row(all, row, R.id.ll_details).performClick();
        CirclePostDetailsActivity details = AppTestSupport.next(circle, CirclePostDetailsActivity.class);
        TextView shown = details.findViewById(R.id.tv_title_head_circle);
        // The details arrive after the screen is created, so the header title is awaited before
        // the screen is returned.
        assertTrue(AppTestSupport.waitFor(() -> title.contentEquals(shown.getText()), 10_000));
        return details;
    }

    private static RecyclerView comments(android.support.v4.app.FragmentActivity activity) {
        // Both the details screen and the comments-or-replies screen keep their comment list in
        // their first BaseListFragment.
        return CircleScreens.list(CircleScreens.fragments(activity, BaseListFragment.class).get(0));
    }

    private static void send(String text) {
        // Fills the comment dialog that is open at the time, whether it was opened for a comment
        // or a reply, and sends it. The caller checks the outcome.
        CommentDialog dialog = AppTestSupport.dialog(CommentDialog.class);
        ((EditText) dialog.findViewById(R.id.edit_comment_content)).setText(text);
        dialog.findViewById(R.id.tv_comment_send).performClick();
    }

    @Test
    public void readPostsCommentWithPictureReplyAndPraise() throws Exception {
        CircleFirstActivity circle = CircleScreens.openTravelFriendsCircle();

        // a link post shows its page
        CirclePostDetailsActivity link = open(circle, "西湖骑行路线图");
        // For a link post the header's first child is expected to be a WebView, whose last loaded
        // address Robolectric's shadow records.
        WebView page = (WebView) ((LinearLayout) link.findViewById(R.id.ll_post_item_head_circle)).getChildAt(0);
        assertEquals("http://travel.example.com/xihu-bike", shadowOf(page).getLastLoadedUrl());
        // The link post's screen is finished so that the next post opens from the same circle
        // screen.
        link.finish();

        // an original post: follow its author, praise it, comment with an emoji and a picture
        CirclePostDetailsActivity details = open(circle, "周末西湖骑行约伴");
        TextView follow = details.findViewById(R.id.btn_follow_head_circle);
        assertEquals("关注作者", follow.getText().toString());
        follow.performClick();
        // After a follow, the button's text switches to the unfollow label.
        assertTrue(AppTestSupport.waitFor(() -> "取消关注".contentEquals(follow.getText()), 10_000));
        TextView praised = details.findViewById(R.id.tv_praise_num);
        int praises = Integer.parseInt(praised.getText().toString());
        details.findViewById(R.id.ll_praise).performClick();
        assertTrue(AppTestSupport.waitFor(() -> String.valueOf(praises + 1).contentEquals(praised.getText()), 10_000));
        details.findViewById(R.id.ll_comment).performClick();
        CommentDialog dialog = AppTestSupport.dialog(CommentDialog.class);
        EditText words = dialog.findViewById(R.id.edit_comment_content);
        words.setText("明早我也去");
        // The cursor is moved to the end so that the emoji tapped next is inserted after the typed
        // words. The expected content is those words followed by that emoji.
        words.setSelection(words.length());
        dialog.findViewById(R.id.img_comment_emoji).performClick();
        GridView emoji = dialog.findViewById(R.id.gv_comment_emoji);
        // The grid fills after the emoji button's click, so its fourth cell is awaited before
        // performItemClick taps position 3.
        assertTrue(AppTestSupport.waitFor(() -> emoji.getChildCount() > 3, 5_000));
        emoji.performItemClick(emoji.getChildAt(3), 3, emoji.getItemIdAtPosition(3));
        dialog.findViewById(R.id.img_comment_picture).performClick();
        // The picture button starts the picker, which is answered with a temporary copy of a test
        // image before the comment is sent.
        CircleScreens.pickImage(details);
        dialog.findViewById(R.id.tv_comment_send).performClick();
        assertTrue(CircleScreens.waitForToast("评论成功"));
        RecyclerView list = comments(details);
        // The new comment is expected in the first row, carrying its words, the emoji and a
        // visible picture area.
        assertTrue(AppTestSupport.waitFor(() -> "明早我也去\uD83D\uDE0D".equals(text(list, 0, R.id.tv_content)), 10_000));
        assertEquals(View.VISIBLE, CircleScreens.row(list, 0, R.id.ll_comment_img).getVisibility());

        // praise the comment and reply to it
        CircleScreens.row(list, 0, R.id.ll_praise).performClick();
        // The comment started with no praises, so one praise shows 1.
        assertTrue(AppTestSupport.waitFor(() -> "1".equals(text(list, 0, R.id.tv_praise_num)), 10_000));
        CircleScreens.row(list, 0, R.id.ll_comment).performClick();
        // A row's comment button opens the dialog for a reply, whose hint names the comment's
        // author.
        assertEquals("回复老北：", ((EditText) AppTestSupport.dialog(CommentDialog.class).findViewById(R.id.edit_comment_content)).getHint().toString());
        send("几点集合？");
        assertTrue(CircleScreens.waitForToast("回复成功"));
        assertTrue(AppTestSupport.waitFor(() -> "1回复".equals(text(list, 0, R.id.tv_reply_num)), 10_000));

        // the replies of the comment; answer the reply
        CircleScreens.row(list, 0, R.id.tv_reply_num).performClick();
        // Tapping the reply count opens the replies screen. It heads with the comment itself and
        // lists the comment's replies below.
        AllCommentOrReplyActivity replies = AppTestSupport.next(details, AllCommentOrReplyActivity.class);
        assertEquals("明早我也去\uD83D\uDE0D", ((TextView) replies.findViewById(R.id.tv_content)).getText().toString());
        RecyclerView replyList = comments(replies);
        assertTrue(AppTestSupport.waitFor(() -> "几点集合？".equals(text(replyList, 0, R.id.tv_content)), 10_000));
        CircleScreens.row(replyList, 0, R.id.ll_comment).performClick();
        send("八点，断桥");
        // Answering a reply adds it after the first one, prefixed with the name of the person
        // answered.
        assertTrue(AppTestSupport.waitFor(() -> "回复 老北：八点，断桥".equals(text(replyList, 1, R.id.tv_content)), 10_000));
        replies.finish();

        // all comments, each with its first replies
        details.findViewById(R.id.tv_all_comment).performClick();
        AllCommentOrReplyActivity all = AppTestSupport.next(details, AllCommentOrReplyActivity.class);
        RecyclerView allList = comments(all);
        assertTrue(AppTestSupport.waitFor(() -> "明早我也去\uD83D\uDE0D".equals(text(allList, 0, R.id.tv_content)), 10_000));
        // In the all-comments list each comment row holds its first replies as child views of
        // ll_reply. Here both replies appear, in the order they were sent.
        LinearLayout shown = (LinearLayout) CircleScreens.row(allList, 0, R.id.ll_reply);
        assertEquals(2, shown.getChildCount());
        assertEquals("老北 : 几点集合？", ((TextView) shown.getChildAt(0).findViewById(R.id.tv_reply_show)).getText().toString());
        // both answer the thread's own author, so neither names whom it answers
        assertEquals("老北 : 八点，断桥", ((TextView) shown.getChildAt(1).findViewById(R.id.tv_reply_show)).getText().toString());
    }

    @Test
    public void emptyCommentsAndAMissingPostAreRefused() {
        // 自会导游 asked on the post earlier
        Store store = AppTestSupport.server().store();
        // The new comment id is one past the largest stored id, e.g. ids 1, 2 and 5 give 6; an
        // empty list leaves the field's initial value. The store's lock is held across both the
        // scan and the add.
        synchronized (store) {
            Records.Comment asked = new Records.Comment();
            for (Records.Comment comment : store.comments) {
                asked.commentId = Math.max(asked.commentId, comment.commentId + 1);
            }
            asked.postId = 2;
            asked.userId = 1;
            asked.commentContent = "几点出发？";
            asked.commentDate = new java.util.Date();
            store.comments.add(asked);
        }
        CirclePostDetailsActivity details = open(CircleScreens.openTravelFriendsCircle(), "周末西湖骑行约伴");
        details.findViewById(R.id.ll_comment).performClick();
        // Text of spaces alone is refused just like empty text, with the comment toast.
        send("  ");
        assertEquals("请输入评论内容", AppTestSupport.toast());
        RecyclerView list = comments(details);
        // The seeded comment's row must be laid out before its reply button can be clicked.
        assertTrue(CircleScreens.waitForRows(list, 1));
        // The refused comment's dialog is still open, so it is dismissed before the reply dialog
        // is opened from the row.
        AppTestSupport.dialog(CommentDialog.class).dismiss();
        CircleScreens.row(list, 0, R.id.ll_comment).performClick();
        send("");
        assertEquals("请输入回复内容", AppTestSupport.toast());

        CirclePostDetailsActivity missing = Robolectric.buildActivity(CirclePostDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CirclePostDetailsActivity.class).putExtra("M_ID", 9999L)).setup().get();
        assertTrue(AppTestSupport.waitFor(missing::isFinishing, 10_000));
        assertEquals("帖子不存在或已被删除", AppTestSupport.toast());
    }
}
