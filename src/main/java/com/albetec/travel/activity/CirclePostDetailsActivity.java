/*
 * Shows one circle post with its comment list, lets the user like the post, like comments, follow
 * the author and write comments or replies, and marks the post as read when it opens. onCreate
 * hides the page, embeds a comment list fragment with page id 59 and records the read state. The
 * post detail itself is requested (id 110) from onLoadStart, so it is fetched whenever the list
 * starts a load. Every network result comes back through onSuccess, which dispatches on the
 * request id. bindPost then fills the header and reveals the page, either directly or, for link
 * posts, once the WebView finishes loading.
 */
package com.albetec.travel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.albetec.travel.R;
import com.albetec.travel.adapter.NormalAdapter;
import com.albetec.travel.base.BaseActivity;
import com.albetec.travel.base.BaseListFragment;
import com.albetec.travel.broadcast.BroadcastManager;
import com.albetec.travel.callback.EmptyViewListener;
import com.albetec.travel.callback.FragmentAdapterListener;
import com.albetec.travel.callback.LoadStateListener;
import com.albetec.travel.callback.RequestProvider;
import com.albetec.travel.global.ResultJson;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.model.Comment;
import com.albetec.travel.model.PostItem;
import com.albetec.travel.model.PostResponse;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.view.CircleImageView;
import com.albetec.travel.view.CommentDialog;

import java.util.ArrayList;

public class CirclePostDetailsActivity extends BaseActivity implements View.OnClickListener, FragmentAdapterListener, EmptyViewListener, LoadStateListener, RequestProvider {

    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    /**
     * Taken from the "M_ID" extra and used both in the detail and comment-list URLs and as the
     * post id for new comments; it is 0 when the extra is absent.
     */
    private Long postId;
    private Button followButton;
    private TextView postTitleText, userNameText, praiseNumText, commentNumText;
    private ImageView postImage, praiseImage;
    private CircleImageView userHead;
    private LinearLayout postContainer, praiseLayout, commentLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set only in onItemClick just before a comment like request, so the id 120/121 branch of
     * onSuccess updates the row in the adapter that started it.
     */
    private BaseQuickAdapter commentAdapter;
    /**
     * Null until bindPost runs; the like and follow click handlers check it so taps before the
     * detail arrives do nothing.
     */
    private PostResponse post;
    /**
     * When true, the comment dialog opens as soon as the screen is created, without waiting for
     * the post to load.
     */
    private boolean commentRequested;
    private WebView webView;
    /**
     * Row index of the comment whose like is in flight; reset to -1 once the result has been
     * applied.
     */
    private int commentPosition;
    /**
     * Holds the most recently shown dialog so onActivityResult can hand picked images to it.
     */
    private CommentDialog commentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_post_details);
        // A missing extra yields 0, which still goes into every request URL below.
        postId = getIntent().getLongExtra("M_ID", 0);
        commentRequested = getIntent().getBooleanExtra("isComment", false);
        setTitleText("消息详情");
        initViews();
        showListFragment();
        // Reuses the comment button's click path, which needs no loaded post, so a new top-level
        // comment dialog can open straight away.
        if (commentRequested) {
            onClick(commentLayout);
        }
        recordReadState();//记录已读状态
    }

    /**
     * 记录已读状态
     */
    private void recordReadState() {
        startRequestByKey(postId + "", 123);
    }

    private void loadPostDetail() {
        startRequestById(110);
    }


    private void initViews() {
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cl_post_details);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_topic);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        // Kept hidden until content is ready; bindPost or the WebView's onPageFinished makes it
        // visible again.
        coordinatorLayout.setVisibility(View.GONE);
        findViewById(R.id.tv_all_comment).setOnClickListener(this);
        postTitleText = (TextView) findViewById(R.id.tv_title_head_circle);
        postImage = (ImageView) findViewById(R.id.img_post_main);
        userHead = (CircleImageView) findViewById(R.id.c_img_user_head_circle);
        userNameText = (TextView) findViewById(R.id.tv_name_head_circle);
        followButton = (Button) findViewById(R.id.btn_follow_head_circle);
        postContainer = (LinearLayout) findViewById(R.id.ll_post_item_head_circle);
        praiseLayout = (LinearLayout) findViewById(R.id.ll_praise);
        praiseImage = (ImageView) findViewById(R.id.img_praise);
        praiseNumText = (TextView) findViewById(R.id.tv_praise_num);
        commentLayout = (LinearLayout) findViewById(R.id.ll_comment);
        commentNumText = (TextView) findViewById(R.id.tv_comment_num);
        praiseLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        followButton.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // The integer 59 matches the page id passed to BaseListFragment.newInstance in
            // showListFragment.
            @Override
            public void onRefresh() {
                //更新评论列表
                BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 59);
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The AppBarLayout offset is 0 when fully expanded and negative while collapsing,
                // so pull-to-refresh only works with the header fully open and a downward drag
                // otherwise expands the header first.
                if (offset >= 0) {
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    swipeRefreshLayout.setEnabled(false);
                }

            }
        });

    }

    @Override
    public Object parseResponse(int id, String jsonStr) throws Exception {
        // The id-110 request ignores jsonStr and reads the postId field; the id-123 request takes
        // the post id from jsonStr, which recordReadState supplies as the key.
        if (id == 110) {//圈子详情
            return apiClient.request("api/Post/getOnePostById?postId=" + postId, "", PostResponse.class);
        } else if (id == 123) {
            return apiClient.request("api/Post/recorderReadPostState?postId=" + jsonStr, "", Object.class);
        }
        // Other ids, such as the like and follow requests handled in onSuccess, are parsed by the
        // base class.
        return super.parseResponse(id, jsonStr);
    }

    @Override
    public void onSuccess(int id, Object obj) {
        // Any failure in a branch, such as an unexpected result type, is printed and otherwise
        // ignored, leaving the screen as it was.
        try {
            ResultJson resultJson;
            if (id == 110) {
                resultJson = (ResultJson) obj;
                if (resultJson.getCode() == 200) {
                    bindPost((PostResponse) resultJson.getData());
                } else {
                    ToastUtils.showMessage(context, resultJson.getMessage());
                    // A non-200 detail response closes the screen after showing the server
                    // message.
                    finish();
                }
            } else if (id == 116 || id == 117) {//点赞或取消点赞
                resultJson = (ResultJson) obj;
                if (resultJson.getCode() == 200) {
                    // A null count is treated as 0, so liking a post with no count gives 1. For
                    // example 5 likes becomes 6 on id 116 and 4 on id 117.
                    int praiseNum = 0;
                    if (post.getPraiseNumber() != null) {
                        praiseNum = post.getPraiseNumber();
                    }
                    if (id == 116) {
                        praiseNum++;
                        post.setHavePraise(1);
                    } else {
                        praiseNum--;
                        post.setHavePraise(0);
                    }
                    Intent i = new Intent();
                    i.putExtra("M_ID", postId);
                    i.putExtra("PRAISE", post.getHavePraise());
                    i.putExtra("PRAISE_NUM", praiseNum);
                    // Result code 226 carries the post id, like flag and new count back to the
                    // screen that opened this one so it can update its own row.
                    setResult(226, i);
                    post.setPraiseNumber(praiseNum);
                    GuideHelper.updateLikeView(praiseImage, post.getHavePraise(), praiseNumText, praiseNum);
                    BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 20);
                    BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 21);
                } else {
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } else if (id == 120 || id == 121) {//点赞或取消点赞评论
                resultJson = (ResultJson) obj;
                if (resultJson.getCode() == 200) {
                    // Works on the row saved by onItemClick. For example a comment with 3 likes at
                    // position 2 becomes 4 on id 120, and the adapter row 2 is replaced with the
                    // updated comment.
                    Comment comment = (Comment) commentAdapter.getItem(commentPosition);
                    int praiseNum = 0;
                    if (comment.getPraiseNumber() != null) {
                        praiseNum = comment.getPraiseNumber();
                    }
                    if (id == 120) {
                        praiseNum++;
                        comment.setHavePraise(1);
                    } else {
                        praiseNum--;
                        comment.setHavePraise(0);
                    }
                    comment.setPraiseNumber(praiseNum);
                    commentAdapter.setData(commentPosition, comment);
                    commentPosition = -1;
                } else {
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } else if (id == 88 || id == 89) {//关注用户
                resultJson = (ResultJson) obj;
                if (resultJson.getCode() == 200) {
                    // Id 88 means the author is now followed (flag 1), id 89 means unfollowed
                    // (flag 0); the button is restyled to match.
                    post.setHaveFind(id == 88 ? 1 : 0);
                    updateFollowButton(id == 88 ? 1 : 0);
                } else {
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } else if (id == 123) {
                resultJson = (ResultJson) obj;
                // Only a successful read record triggers the broadcasts, so unread badges and
                // lists refresh only when the server accepted it.
                if (resultJson.getCode() == 200) {
                    //更新未读消息
                    BroadcastManager.getInstance(context).sendSignal("SELF_GUIDE_UPDATE_MESSAGE_UNREAD");
                    //更新消息列表
                    BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 23);
                    BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 24);
                    BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 25);
                    BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", 22);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the post first, then fills the header (likes, title, avatar, name, comment count,
     * follow button) and builds the body. A null post shows a message and closes the screen.
     */
    private void bindPost(PostResponse post) {
        this.post = post;
        if (post == null) {
            ToastUtils.showMessage(context, "帖子不存在或已被删除");
            finish();
            return;
        }
        GuideHelper.updateLikeView(praiseImage, this.post.getHavePraise(), praiseNumText, post.getPraiseNumber());
        postTitleText.setText(post.getTitle());
        GuideHelper.loadImage(post.getUserPhoto(), userHead, true);
        userNameText.setText(post.getUserName());
        commentNumText.setText(GuideHelper.formatCount(post.getCommentNum()));
        // The button is made INVISIBLE rather than GONE for the author's own post, so the header
        // keeps its layout.
        if (ZHYApplication.getCurrentUser() != null && ZHYApplication.getCurrentUser().getUserId().equals(post.getUserId())) {
            followButton.setVisibility(View.INVISIBLE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
        updateFollowButton(post.getHaveFind());
        // Clears views from any earlier bind so a refresh does not append the body twice.
        postContainer.removeAllViews();
        View postItemView;
        // Post type 1 is displayed as a web page from the content string; any other type is built
        // from its post items.
        if (post.getPostType() != null && post.getPostType() == 1) {
            if (!TextUtils.isEmpty(post.getContent())) {
                initWebView();
                String text = post.getContent();
                if (!text.startsWith("http"))
                    text = "http://" + text;
                webView.loadUrl(text);
                postContainer.addView(webView);
            } else {
                // An empty link post has no page to wait for, so the screen is shown at once with
                // an empty body.
                coordinatorLayout.setVisibility(View.VISIBLE);
            }
        } else {
            for (PostItem postItem : post.getPostItems()) {
                postItemView = null;
                // Item type 1 shows only pictures from a comma-separated image string
                // ("a.jpg,b.jpg" gives two); an empty string passes null to showPictures.
                if (postItem.getItemType() == 1) {
                    postItemView = LayoutInflater.from(context).inflate(R.layout.post_text_none, null);
                    LinearLayout picLayout = (LinearLayout) postItemView.findViewById(R.id.ll_img);
                    String[] pics = TextUtils.isEmpty(postItem.getItemImg()) ? null : postItem.getItemImg().split(",");
                    GuideHelper.showPictures(context, picLayout, pics);
                } else if (postItem.getItemType() == 2) {
                    postItemView = LayoutInflater.from(context).inflate(R.layout.post_text_left, null);
                    TextView contentText = (TextView) postItemView.findViewById(R.id.tv_content);
                    ImageView gridView = (ImageView) postItemView.findViewById(R.id.img_url);
                    contentText.setText(postItem.getItemText());
                    GuideHelper.loadImage(postItem.getItemImg(), gridView, false);
                } else if (postItem.getItemType() == 3) {
                    postItemView = LayoutInflater.from(context).inflate(R.layout.post_text_right, null);
                    TextView contentText = (TextView) postItemView.findViewById(R.id.tv_content);
                    ImageView gridView = (ImageView) postItemView.findViewById(R.id.img_url);
                    contentText.setText(postItem.getItemText());
                    GuideHelper.loadImage(postItem.getItemImg(), gridView, false);
                } else {
                    postItemView = LayoutInflater.from(context).inflate(R.layout.post_text_all, null);
                    TextView contentText = (TextView) postItemView.findViewById(R.id.tv_content);
                    contentText.setText(postItem.getItemText());
                }
                if (postItemView != null) {
                    postContainer.addView(postItemView);
                }
            }
            coordinatorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateFollowButton(Integer haveFollowed) {
        try {
            // Null or any value other than 1 is shown as not followed.
            if (haveFollowed != null && haveFollowed == 1) {//已关注
                followButton.setBackgroundResource(R.drawable.bg_btn_gray_thirteen);
                followButton.setText("取消关注");
                followButton.setTextColor(Color.parseColor("#999999"));
            } else {
                followButton.setBackgroundResource(R.drawable.bg_btn_blue_thirteen);
                followButton.setText("关注作者");
                followButton.setTextColor(Color.parseColor("#FFFFFF"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showListFragment() {
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Page id 59 is the id the list callbacks below receive; they ignore it, so the list
        // always shows this post's comments.
        fragmentTransaction.replace(R.id.fragment_content, BaseListFragment.newInstance(59));
        fragmentTransaction.commit();
    }

    @Override
    public BaseQuickAdapter createAdapter(int pageId) {
        // Rows use the comment item layout; clicks on them come back through onItemClick.
        return new NormalAdapter(this, pageId, R.layout.item_comment);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position, int btnPosition) {
        try {
            Comment comment = (Comment) adapter.getItem(position);
            if (view.getId() == R.id.tv_reply_num) {//查看全部回复
                Intent intent = new Intent(context, AllCommentOrReplyActivity.class);
                intent.putExtra("PAGE_TYPE", 61);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Comment", comment);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (view.getId() == R.id.ll_comment) {//回复评论
                //如果是文章下面评论就设置为评论ID,否则设置为评论的映射ID
                Long mainCommentId = comment.getMainCommentId();
                // A top-level comment has no main comment, so its own id becomes the thread id.
                // For example comment 42 with mainCommentId 0 gives 42, and a reply whose main
                // comment is 42 also keeps 42.
                if (mainCommentId == null || mainCommentId == 0) {
                    mainCommentId = comment.getCommentId();
                }
                showCommentDialog(true, postId, comment.getCommentUserName(), comment.getUserId(), comment.getCommentId(), mainCommentId);
            } else if (view.getId() == R.id.ll_praise) {//点赞评论
                // Saved so onSuccess can find and update the row once the like request returns.
                commentAdapter = adapter;
                commentPosition = position;
                GuideHelper.handlePraise(this, comment.getHavePraise(), 3, comment.getCommentId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position, int btnPosition) {
    }

    @Override
    public Class getDataClass(int pageId) {
        return Comment.class;
    }

    @Override
    public boolean isLoadMoreEnabled(int pageId) {
        return true;
    }

    @Override
    public View getEmptyView(int pageId) {
        return FormatUtils.createEmptyView(this);
    }

    @Override
    public void onDataLoaded(View emptyView, int pageId) {
        ((TextView) emptyView.findViewById(R.id.tv_no_data)).setText("暂无评论");
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.getId() == R.id.tv_all_comment) {//查看全部评论
                Intent intent = new Intent(context, AllCommentOrReplyActivity.class);
                intent.putExtra("M_ID", postId);
                intent.putExtra("PAGE_TYPE", 60);
                startActivity(intent);
            } else if (view.getId() == R.id.ll_praise) {//点赞帖子
                // Ignored until the post detail has loaded.
                if (post != null)
                    GuideHelper.handlePraise(this, post.getHavePraise(), 2, post.getPostId());
            } else if (view.getId() == R.id.btn_follow_head_circle) {//关注作者
                if (post != null) {
                    GuideHelper.handleAttention(this, post.getHaveFind(), 4, post.getUserCircleId());
                }
            } else if (view.getId() == R.id.ll_comment) {//发表评论
                // A new top-level comment passes no reply target and 0 as the thread id.
                showCommentDialog(false, postId, null, null, null, 0L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a WebView from the layout and keeps it in the webView field for onDestroy and the
     * page-finished callback. It starts hidden, with JavaScript, DOM storage, app cache and
     * geolocation enabled.
     */
    protected View initWebView() {
        webView = (WebView) LayoutInflater.from(context).inflate(R.layout.web_view, null);
        webView.setVisibility(View.GONE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(false);//滚动条
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条
        // 设置缓存
        webView.getSettings().setAppCacheEnabled(true);
        // Online, the normal cache rules apply; offline, cached copies are used even when stale,
        // and the network is tried only on a miss.
        if (CommonUtils.isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setSupportMultipleWindows(false);

        // 设置DOM和应用缓存
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Both the page and the whole screen stay hidden until the first page finishes
                // loading.
                webView.setVisibility(View.VISIBLE);
                coordinatorLayout.setVisibility(View.VISIBLE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                new AlertDialog.Builder(CirclePostDetailsActivity.this)
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The third argument false means the choice is not remembered, so
                                // the same origin is asked again next time.
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Dismissing the dialog without choosing counts as a refusal.
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        // The media autoplay setting exists only from API 17, so it is skipped on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        return webView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only link posts create a WebView, so it is null for other posts.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1010 returns the picked image paths under "select_result"; a null intent
        // passes a null list on to the dialog.
        if (requestCode == 1010) {//多选图片
            try {
                ArrayList<String> log = null;
                if (data != null)
                    log = data.getStringArrayListExtra("select_result");
                if (commentDialog != null) {
                    commentDialog.addPickedImages(log);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call builds a fresh dialog and replaces the field, so picked images always go to the
     * dialog currently shown.
     */
    public void showCommentDialog(boolean isReply, Long postId, String replyName, Long replyUserId, Long replyId, Long mentionId) {
        commentDialog = new CommentDialog(context, this, isReply, replyName, postId, replyUserId, replyId, mentionId);
        commentDialog.show();
    }

    @Override
    public void onLoadStart() {//下拉刷新执行
        //显示加载
        loadPostDetail();
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);

    }

    @Override
    public void onLoadEnd() {
        // Stops the spinner started in onLoadStart or by the user's pull gesture.
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }


    //以下为列表实现

    @Override
    public String getUrl(int pageId) {
        // All query values sit in the URL, and mainCommentId is fixed at 0, the same thread id
        // used for new top-level comments in onClick.
        return "api/Comment/getPostAllComment?postId=" + postId + "&mainCommentId=0";
    }

    @Override
    public String getPostParams(int pageId) {
        // No body is sent, since the parameters are already in the query string from getUrl.
        return "";
    }

    @Override
    public String getRequestMethod(int pageId) {
        return "post";
    }

}
