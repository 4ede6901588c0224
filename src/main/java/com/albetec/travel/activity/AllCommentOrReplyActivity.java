/*
 * Shows either all comments of a post (page type 60) or one comment with its replies (page type
 * 61), as chosen by the PAGE_TYPE extra. A BaseListFragment built with that type calls back into
 * this activity for its URL, adapter, data class and empty-view text. In reply mode, the head
 * views show the passed comment. After a reply is sent, request 113 fetches that comment again. A
 * praise tap, on the head or on a list row, first records its target in praiseOnDetail, adapter
 * and adapterPosition, so the 120/121 results in onSuccess update the right comment. Reply taps
 * open a CommentDialog, and images picked from it come back through onActivityResult with request
 * code 1010.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.R;
import com.albetec.travel.adapter.NormalAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.callback.EmptyViewListener;
import com.albetec.travel.callback.FragmentAdapterListener;
import com.albetec.travel.callback.RequestProvider;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.model.Comment;
import com.albetec.travel.net.ApiClient;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.CircleImageView;
import com.albetec.travel.view.CommentDialog;

import java.util.ArrayList;

public class AllCommentOrReplyActivity extends BaseActivity implements View.OnClickListener, FragmentAdapterListener,
        EmptyViewListener, RequestProvider {
    /**
     * Either 60 or 61 after onCreate. It is also passed to the fragment as its load type, so the
     * loadType checks in the callbacks compare against this same value.
     */
    private int pageType;
    private CollapsingToolbarLayout toolbarLayout;
    private TextView replyAllNum;
    private View viewItem;
    /**
     * Together with adapterPosition, holds the list row whose praise request is pending. The
     * position is -1 when no row is pending and is reset after a successful praise update.
     */
    private BaseQuickAdapter adapter;
    private int adapterPosition = -1;
    private LinearLayout headLayout;
    private CircleImageView userAvatar;
    private TextView userName;
    private TextView contentText;
    private LinearLayout commentImages;
    private TextView dateText;
    private LinearLayout praiseLayout;
    private TextView praiseNum;
    private ImageView praiseIcon;
    private LinearLayout commentLayout;
    /**
     * In mode 61, the comment shown in the head, replaced by each fresh copy that showComment
     * receives. In mode 60, a stub that holds only the post id and a comment id of 0, used by
     * getUrl.
     */
    private Comment comment;
    private CommentDialog replyDialog;
    /**
     * True when a pending praise request targets the head comment, false when it targets a list
     * row.
     */
    private boolean praiseOnDetail = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_comment_or_reply);
        bindViews();
        // A missing extra gives 0, which falls through to the finish branch.
        pageType = getIntent().getIntExtra("PAGE_TYPE", 0);

        // 61: replies of one comment, 60: all comments of a post
        if (pageType == 61) {
            comment = (Comment) getIntent().getSerializableExtra("Comment");
            setTitleText("回复详情");
            toolbarLayout.setVisibility(View.VISIBLE);
            replyAllNum.setVisibility(View.VISIBLE);
            viewItem.setVisibility(View.VISIBLE);
            // The details block stays hidden until showComment has filled it, and showComment
            // makes it visible again.
            findViewById(R.id.cl_comment_details).setVisibility(View.GONE);
            bindHeadViews();
            showComment(comment);
        } else if (pageType == 60) {
            comment = new Comment();
            // A missing post id defaults to 0.
            comment.setPostId(getIntent().getLongExtra("M_ID", 0));
            // With this id, getUrl sends mainCommentId=0 in this mode, while mode 61 sends the
            // passed comment's own id.
            comment.setCommentId(0L);
            setTitleText("全部评论");
            toolbarLayout.setVisibility(View.GONE);
            replyAllNum.setVisibility(View.GONE);
            viewItem.setVisibility(View.GONE);
        } else {
            finish();
        }
        loadFragment();
    }

    /**
     * Runs only from the reply dialog's sent listener. In mode 61 it refetches the head comment so
     * its counts update; in mode 60 it does nothing.
     */
    private void onLoadEnd() {
        if (pageType == 61) {
            // 113: reload the detail of the shown comment
            startRequestByKey("" + comment.getCommentId(), 113);
        }
    }

    /**
     * Bound only in mode 61. This is the only place the head praise and reply listeners are set,
     * so onClick is reached only in that mode.
     */
    private void bindHeadViews() {
        headLayout = findViewById(R.id.ll_head);
        headLayout.setVisibility(View.VISIBLE);
        userAvatar = findViewById(R.id.c_img_user);
        userName = findViewById(R.id.tv_name);
        contentText = findViewById(R.id.tv_content);
        commentImages = findViewById(R.id.ll_comment_img);
        dateText = findViewById(R.id.tv_date);
        praiseLayout = findViewById(R.id.ll_praise);
        praiseNum = findViewById(R.id.tv_praise_num);
        praiseIcon = findViewById(R.id.img_praise);
        commentLayout = findViewById(R.id.ll_comment);
        findViewById(R.id.ll_reply).setVisibility(View.GONE);
        findViewById(R.id.tv_reply_num).setVisibility(View.GONE);
        findViewById(R.id.view_item).setVisibility(View.GONE);
        praiseLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
    }


    /**
     * Stores the comment as the current one and fills the head views. Any exception is printed and
     * swallowed, which can leave the views partly filled.
     */
    private void showComment(Comment comment) {
        try {
            this.comment = comment;
            GuideHelper.loadImage(comment.getCommentUserPhoto(), userAvatar, true);
            userName.setText(comment.getCommentUserName());
            contentText.setText(comment.getCommentContent());
            String imagesStr = comment.getImageUrls();
            if (!TextUtils.isEmpty(imagesStr)) {
                // For example, "a.jpg,b.jpg" gives two entries for the picture grid.
                String[] images = imagesStr.split(",");
                GuideHelper.showPicturesGrid(context, commentImages, images);
            } else
                commentImages.setVisibility(View.GONE);

            // A null praise flag is treated as not praised.
            if (comment.getHavePraise() != null && comment.getHavePraise() == 1) {
                praiseIcon.setImageResource(R.mipmap.icon_like_select);
                praiseNum.setTextColor(Color.parseColor("#FF9B24"));
            } else {
                praiseIcon.setImageResource(R.mipmap.icon_like_nomal);
                praiseNum.setTextColor(Color.parseColor("#999999"));
            }
            // For example, a count of 3 shows "总共3条回复"; a count of 0 or less shows the no-replies
            // text.
            if (comment.getReplayCount() <= 0)
                replyAllNum.setText("暂无回复");
            else
                replyAllNum.setText("总共" + comment.getReplayCount() + "条回复");

            praiseNum.setText("" + comment.getPraiseNumber());
            dateText.setText(CommonUtils.formatTimeAgo(comment.getCommentDate(), "yy-MM"));

            if (findViewById(R.id.cl_comment_details).getVisibility() == View.GONE)
                findViewById(R.id.cl_comment_details).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void bindViews() {
        toolbarLayout = findViewById(R.id.toolbar_layout_topic);
        replyAllNum = findViewById(R.id.tv_reply_all_num);
        viewItem = findViewById(R.id.activity_view_item);
    }

    /**
     * Uses replace, so the container holds exactly one list fragment.
     */
    private void loadFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = BaseListFragment.newInstance(pageType);
        ft.replace(R.id.fragment_content, fragment);
        ft.commit();
    }

    @Override
    public String getUrl(int loadType) {
        // For example, postId 5 with commentId 0 and loadType 60 gives
        // "api/Comment/getPostAllComment?postId=5&mainCommentId=0&limitCount=2". The limitCount
        // parameter is added only for load type 60.
        String url = "api/Comment/getPostAllComment?postId=" + comment.getPostId() + "&mainCommentId=" + comment.getCommentId();
        if (loadType == 60)
            url += "&limitCount=2";

        return url;
    }

    @Override
    public String getPostParams(int loadType) {
        return null;
    }

    @Override
    public String getRequestMethod(int loadType) {
        return "post";
    }

    @Override
    public Object parseResponse(int reqType, String response) throws Exception {
        // For request 113, the incoming string is the key passed to startRequestByKey, which is
        // the comment id. The detail call is made here, and its result reaches onSuccess, which
        // casts it to ResultJson. All other request types use the base parsing.
        if (reqType == 113)
            return ApiClient.request("api/Comment/getOneCommentDetail?commentId=" + response, "", Comment.class);

        return super.parseResponse(reqType, response);
    }

    @Override
    public void onSuccess(int reqType, Object response) {
        try {
            if (reqType == 113) {
                ResultJson json = (ResultJson) response;
                // Any code other than 200 shows the server message and closes the screen.
                if (json.getCode() == 200)
                    showComment((Comment) json.getData());
                else {
                    ToastUtils.showMessage(context, json.getMessage());
                    finish();
                }
            } else if (reqType == 120 || reqType == 121) {
                // 120: praise, 121: cancel praise
                ResultJson json = (ResultJson) response;
                if (json.getCode() == 200) {
                    // Picks the praise target that was recorded before the request was sent.
                    Comment praiseOne = praiseOnDetail ? comment : (Comment) adapter.getItem(adapterPosition);
                    // A null count counts as 0. For example, praising a comment with 4 praises
                    // sets it to 5 with havePraise 1, and cancelling sets it to 3 with havePraise
                    // 0. The count is updated locally rather than refetched.
                    int praiseNum = praiseOne.getPraiseNumber() == null ? 0 : praiseOne.getPraiseNumber();
                    if (reqType == 120) {
                        praiseNum++;
                        praiseOne.setHavePraise(1);
                    } else {
                        praiseNum--;
                        praiseOne.setHavePraise(0);
                    }
                    praiseOne.setPraiseNumber(praiseNum);
                    if (praiseOnDetail)
                        showComment(praiseOne);
                    else {
                        // Writes the updated item back at the stored row, then clears the pending
                        // position.
                        adapter.setData(adapterPosition, praiseOne);
                        adapterPosition = -1;
                    }

                } else
                    ToastUtils.showMessage(context, json.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showError(context, e);
        }
    }

    @Override
    public BaseQuickAdapter createAdapter(int loadType) {
        // Both page types use the same item_comment row layout.
        return new NormalAdapter(this, loadType, R.layout.item_comment);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position, int loadType) {
        try {
            Comment itemData = (Comment) adapter.getItem(position);
            // Tapping the reply count in the full comment list opens a new instance in mode 61 for
            // the tapped comment. Inside a reply list, the same tap opens a reply instead.
            if (view.getId() == R.id.tv_reply_num) {
                if (loadType == 60) {
                    Intent intent = new Intent(context, AllCommentOrReplyActivity.class);
                    intent.putExtra("PAGE_TYPE", 61);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Comment", itemData);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    replyTo(itemData);
                }
            } else if (view.getId() == R.id.ll_comment) {
                replyTo(itemData);
            } else if (view.getId() == R.id.ll_praise) {
                // Records the row so that onSuccess can update this item, not the head comment.
                this.adapter = adapter;
                adapterPosition = position;
                praiseOnDetail = false;
                GuideHelper.handlePraise(this, itemData.getHavePraise(), 3, itemData.getCommentId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Child clicks are ignored; every row action is routed through onItemClick.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position, int loadType) {

    }

    @Override
    public Class getDataClass(int loadType) {
        return Comment.class;
    }

    @Override
    public boolean isLoadMoreEnabled(int loadType) {
        // Both page types page further as the user scrolls.
        return true;
    }

    @Override
    public View getEmptyView(int loadType) {
        return FormatUtils.createEmptyView(context);
    }

    @Override
    public void onDataLoaded(View emptyView, int loadType) {
        TextView textView = emptyView.findViewById(R.id.tv_no_data);
        // The empty text depends on the load type: reply lists show "暂无回复" and comment lists show
        // "暂无评论".
        if (loadType == 61)
            textView.setText("暂无回复");
        else
            textView.setText("暂无评论");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent leaves the list null. The list is handed on only when a reply dialog has
        // been created.
        if (requestCode == 1010) {
            try {
                ArrayList<String> list = null;

                // 图片选择结果回调
                if (data != null)
                    list = data.getStringArrayListExtra("select_result");

                if (replyDialog != null)
                    replyDialog.addPickedImages(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new dialog on each call and overwrites replyDialog, so picked images go to the
     * latest dialog. The listener ignores the success flag and always calls onLoadEnd.
     */
    private void showReplyDialog(boolean replyDirectly, Long postId, String replyTo, Long replyToUserId, Long commentId, Long mainCommentId) {
        replyDialog = new CommentDialog(context, this, replyDirectly, replyTo, postId, replyToUserId, commentId, mainCommentId).
                setCommentListener(new CommentDialog.CommentSentListener() {
            @Override
            public void onCommentSent(boolean success, Long postId) {
                onLoadEnd();
            }
        });
        replyDialog.show();
    }

    /**
     * A null or zero main id falls back to the item's own id. For example, a top-level comment 7
     * with main id 0 sends 7, and a reply whose main id is 7 also sends 7.
     */
    private void replyTo(Comment itemData) {
        Long mainCommentId = itemData.getMainCommentId();
        if (mainCommentId == null || mainCommentId == 0)
            mainCommentId = itemData.getCommentId();
        showReplyDialog(true,
                itemData.getPostId(),
                itemData.getCommentUserName(),
                itemData.getUserId(),
                itemData.getCommentId(),
                mainCommentId);
    }

    /**
     * Handles clicks on the head layout. Setting praiseOnDetail to true makes onSuccess update the
     * head comment instead of a row.
     */
    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.ll_praise) {
                if (comment != null) {
                    praiseOnDetail = true;
                    GuideHelper.handlePraise(this, comment.getHavePraise(), 3, comment.getCommentId());
                }
            } else if (view.getId() == R.id.ll_comment) {
                if (comment != null)
                    replyTo(comment);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
