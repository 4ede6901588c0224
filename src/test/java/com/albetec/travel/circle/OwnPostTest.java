/*
 * Checks that a post's details screen hides the follow-author button when the logged-in user wrote
 * the post. It uses a user logged in through Shop.logInLargeIdUser and a post added straight into
 * the server's store.
 */
package com.albetec.travel.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.albetec.travel.AppTestSupport;
import com.albetec.travel.R;
import com.albetec.travel.activity.CirclePostDetailsActivity;
import com.albetec.travel.shop.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Records;
import server.Store;

/** Job 32: one's own post, opened from my posts, offers no button to follow oneself. */
@RunWith(RobolectricTestRunner.class)
public class OwnPostTest {

    @Test
    public void onesOwnPostHasNoFollowButtonWhateverTheId() {
        Store.User me = Shop.logInLargeIdUser("发帖人");
        Store store = AppTestSupport.server().store();
        Records.Post post = new Records.Post();
        // The post is filled in and added while holding the store's lock, as the other tests do
        // when they edit the store. It goes into the first stored circle.
        synchronized (store) {
            post.postId = 1000;
            post.circleId = store.circles.get(0).circleId;
            post.userId = me.userId;
            post.title = "我的帖子";
            post.postDate = new java.util.Date();
            store.posts.add(post);
        }
        CirclePostDetailsActivity details = Robolectric.buildActivity(CirclePostDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CirclePostDetailsActivity.class).putExtra("M_ID", post.postId)).setup().get();
        TextView title = details.findViewById(R.id.tv_title_head_circle);
        assertTrue(AppTestSupport.waitFor(() -> "我的帖子".contentEquals(title.getText()), 10_000));
        // INVISIBLE rather than GONE is expected, so the hidden button still keeps its place in
        // the header.
        assertEquals(View.INVISIBLE, details.findViewById(R.id.btn_follow_head_circle).getVisibility());
    }
}
