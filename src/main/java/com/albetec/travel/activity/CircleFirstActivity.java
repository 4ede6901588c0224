/*
 * Shows one travel circle: a collapsing header with the circle's details or, when the intent's
 * circle type is 7, a user profile, above two paged post lists ("全部" all and "精华" essence).
 * onCreate reads the intent, builds the views and tabs, and starts request 106; onSuccess stores
 * the reply in circleResponse, creates the list fragments on the first success only, and binds the
 * header. The list fragments call back through createAdapter, getUrl and the other interface
 * methods, so circleResponse must be set before they load. Praise and follow replies update
 * circleResponse or the tapped post in place, and onActivityResult copies praise changes made on
 * the post details screen into both list adapters.
 */
package com.albetec.travel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.albetec.travel.model.AlbumResponse;
import com.albetec.travel.model.CircleResponse;
import com.albetec.travel.model.Grade;
import com.albetec.travel.model.MyGuidPackageResponse;
import com.albetec.travel.model.PostResponse;
import com.albetec.travel.model.UserExtendUI;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.MathUtils;
import com.albetec.travel.util.ToastUtils;
import com.albetec.travel.util.ViewUtils;
import com.albetec.travel.view.CircleImageView;
import com.albetec.travel.view.CirclePercentView;
import com.albetec.travel.view.CustomViewPager;
import com.albetec.travel.view.LoadingDialog;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 自己和系统旅游圈 通用的界面
 *
 */
public class CircleFirstActivity extends BaseActivity implements View.OnClickListener, FragmentAdapterListener, EmptyViewListener, LoadStateListener, RequestProvider {
    /**
     * Post-creation button; opening the post screen needs a loaded circleResponse.
     */
    private ImageView imgAdd;
    private CollapsingToolbarLayout toolbarLayout;
    private View headerView;

    private LinearLayout starScoreLayout;
    private LinearLayout starMyScoreLayout;
    private ImageView coverImage;
    private TextView nameText;
    private TextView myScoreText;
    private LinearLayout wantScoreLayout;

    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Read from the intent extra CIRCLE_TYPE, default 0; the value 7 selects the profile header
     * layout and is also sent as the type query parameter.
     */
    private int circleType;         //圈子类型
    /**
     * Sent as the relation query parameter of request 106; 0 when the intent has no
     * CIRCLE_RELATION_ID extra.
     */
    private Long circleRelationId;  //圈子关联id
    /**
     * Null until request 106 succeeds with data; click handlers check it, and the praise and
     * follow reply handlers and getUrl read it directly.
     */
    private CircleResponse circleResponse;

    private LinearLayout praiseLayout;
    private ImageView praiseImage;
    private TextView praiseNumText;
    private LinearLayout commentLayout;
    private ImageView commentImage;
    private TextView commentNumText;
    private Button careButton;
    private TextView summaryText;

    /**
     * The three view arrays share indexes with percentViewIds, beenTextIds and totalTextIds: 0
     * city internal, 1 scenic internal, 2 city abroad, 3 scenic abroad. They are filled only in
     * the profile header.
     */
    private CirclePercentView[] percentViews = new CirclePercentView[4];
    private TextView[] beenTexts = new TextView[4];
    private TextView[] totalTexts = new TextView[4];
    private TextView userInfoText;
    private TextView followNumText;
    private TextView postNumText;
    private TagFlowLayout hobbyFlowLayout;
    private LinearLayout photoLayout;
    private LinearLayout guidePackageLayout;
    private TextView seeAllScoreText;
    private CircleImageView userScoreImage;
    private TextView userScoreText;
    private TextView scoreDateText;
    private TextView scoreContentText;
    private TextView noScoreText;
    private LinearLayout haveScoreLayout;
    private int[] percentViewIds = new int[]{R.id.sc_city_internal, R.id.sc_scenic_internal, R.id.sc_city_abroad, R.id.sc_scenic_abroad};
    private int[] beenTextIds = new int[]{R.id.tv_city_internal_been, R.id.tv_scenic_internal_been, R.id.tv_city_abroad_been, R.id.tv_scenic_abroad_been};
    private int[] totalTextIds = new int[]{R.id.tv_city_internal_total, R.id.tv_scenic_internal_total, R.id.tv_city_abroad_total, R.id.tv_scenic_abroad_total};
    /**
     * tagBackgroundIds and tagTextColorIds are paired by index and give the first five hobby tags
     * their own look; later tags keep the layout's defaults.
     */
    private int[] tagBackgroundIds = new int[]{R.mipmap.btn_green, R.mipmap.btn_purple, R.mipmap.btn_blue, R.mipmap.btn_red, R.mipmap.btn_orange};
    private int[] tagTextColorIds = new int[]{R.color.color_6EEDA1, R.color.color_F880F8, R.color.color_00B7EE, R.color.color_EB6877, R.color.color_F6B37F};

    /**
     * Adapters kept so onActivityResult can update both lists; either stays null until its
     * fragment asks createAdapter for it.
     */
    private NormalAdapter essenceAdapter;
    private NormalAdapter allAdapter;
    private BaseQuickAdapter currentAdapter;                //当前item点击的Adapter
    /**
     * Position of the post last clicked in currentAdapter; -1 means none, and it is reset after
     * the post praise reply is handled.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_first);

        // Read the intent first, because initHeaderView picks its layout from circleType and
        // request 106 puts circleType and circleRelationId in its URL.
        circleType = getIntent().getIntExtra("CIRCLE_TYPE", 0);
        circleRelationId = getIntent().getLongExtra("CIRCLE_RELATION_ID", 0L);
        setTitleText(getIntent().getStringExtra("M_TITLE"));

        initViews();
        initHeaderView();
        setupTabs();
        loadCircleData();

        // The toolbar layout's inflated children are replaced by the chosen header; the header
        // views are already bound, so data binding can later write into them.
        toolbarLayout.removeAllViews();
        toolbarLayout.addView(headerView);
    }

    private void loadCircleData() {
        // The dialog is dismissed in every branch of the 106 reply handling and in its catch
        // block.
        LoadingDialog.showLoading(context);
        startRequestById(106);
    }

    private void initHeaderView() {
        // The two headers have different view sets; the fields filled by the other init method
        // stay null, so later binding must use only the fields of the header that was inflated.
        if (circleType == 7) {
            headerView = LayoutInflater.from(context).inflate(R.layout.head_circle_first_my_friend, null);
            initMyFriendHeaderViews();
        } else {
            headerView = LayoutInflater.from(context).inflate(R.layout.head_circle_first_system_lvyou, null);
            initSystemHeaderViews();
        }
        // These ids are looked up in both layouts, so both headers must contain them for the later
        // binding to work.
        starScoreLayout = (LinearLayout) headerView.findViewById(R.id.ll_star_score);
        starMyScoreLayout = (LinearLayout) headerView.findViewById(R.id.ll_star_my_score);
        coverImage = (ImageView) headerView.findViewById(R.id.img_cover);
        nameText = (TextView) headerView.findViewById(R.id.tv_circle_name);
        myScoreText = (TextView) headerView.findViewById(R.id.tv_content_my_score);
        wantScoreLayout = (LinearLayout) headerView.findViewById(R.id.ll_i_want_score);
        wantScoreLayout.setOnClickListener(this);
    }

    private void initSystemHeaderViews() {
        praiseLayout = (LinearLayout) headerView.findViewById(R.id.ll_praise);
        praiseImage = (ImageView) headerView.findViewById(R.id.img_praise);
        praiseNumText = (TextView) headerView.findViewById(R.id.tv_praise_num);
        commentLayout = (LinearLayout) headerView.findViewById(R.id.ll_comment);
        commentImage = (ImageView) headerView.findViewById(R.id.img_comment);
        commentNumText = (TextView) headerView.findViewById(R.id.tv_comment_num);
        careButton = (Button) headerView.findViewById(R.id.btn_click_care);
        summaryText = (TextView) headerView.findViewById(R.id.tv_circle_summary);
        careButton.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
    }

    private void initMyFriendHeaderViews() {
        userInfoText = (TextView) headerView.findViewById(R.id.tv_circle_user_info);
        followNumText = (TextView) headerView.findViewById(R.id.tv_follow_num);
        postNumText = (TextView) headerView.findViewById(R.id.tv_post_num);
        hobbyFlowLayout = (TagFlowLayout) headerView.findViewById(R.id.id_flowlayout);
        photoLayout = (LinearLayout) headerView.findViewById(R.id.ll_photo);
        guidePackageLayout = (LinearLayout) headerView.findViewById(R.id.ll_build_guide_package);
        seeAllScoreText = (TextView) headerView.findViewById(R.id.tv_to_see_all_score);
        userScoreImage = (CircleImageView) headerView.findViewById(R.id.c_img_user_score);
        userScoreText = (TextView) headerView.findViewById(R.id.tv_user_score);
        scoreDateText = (TextView) headerView.findViewById(R.id.tv_date_score);
        scoreContentText = (TextView) headerView.findViewById(R.id.tv_content_score);
        noScoreText = (TextView) headerView.findViewById(R.id.tv_no_score);
        haveScoreLayout = (LinearLayout) headerView.findViewById(R.id.ll_have_score);
        // Fills the three parallel arrays index by index, so each ids array must have the same
        // length as the four-element view arrays.
        for (int i = 0; i < percentViewIds.length; i++) {
            percentViews[i] = (CirclePercentView) headerView.findViewById(percentViewIds[i]);
            beenTexts[i] = (TextView) headerView.findViewById(beenTextIds[i]);
            totalTexts[i] = (TextView) headerView.findViewById(totalTextIds[i]);
        }
        seeAllScoreText.setOnClickListener(this);
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        imgAdd = (ImageView) findViewById(R.id.img_add);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout_topic);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.cl_post_details);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_topic);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);

        // The content stays hidden until the first successful circle reply makes it visible.
        coordinatorLayout.setVisibility(View.GONE);
        imgAdd.setOnClickListener(this);
        // Pull to refresh reloads the circle header and broadcasts 47 and 48 under
        // SELF_GUIDE_UPDATE_LIST, the same type values used for the essence and all lists.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCircleData();
                BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", Integer.valueOf(47));
                BroadcastManager.getInstance(context).sendInteger("SELF_GUIDE_UPDATE_LIST", Integer.valueOf(48));
            }
        });
        // The offset is 0 when the app bar is fully expanded and negative while it collapses, so
        // pull to refresh is enabled only at the top of the header.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                if (i >= 0) {
                    swipeLayout.setEnabled(true);
                } else {
                    swipeLayout.setEnabled(false);
                }
            }
        });
    }

    /**
     * Called once, from the first successful circle reply, because onSuccess only calls it while
     * fragments is empty; the response argument is not read here.
     */
    private void setupViewPager(CircleResponse response) {
        // Page 0 holds type 48 and page 1 type 47, matching the tab title order from getTabTitles,
        // so tab position equals page position.
        fragments.add(BaseListFragment.newInstance(48));
        fragments.add(BaseListFragment.newInstance(47));

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.setScanScroll(false);
        // A limit of 2 covers both pages, so neither fragment is destroyed when the other is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0, true);
    }

    /**
     * 底部选项卡标题
     */
    private void setupTabs() {
        List<String> list = getTabTitles();
        // Each tab gets a custom view inflated from item_tab_bottom_circle, holding one title.
        for (int i = 0; i < list.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();

            View view = LayoutInflater.from(context).inflate(R.layout.item_tab_bottom_circle, null);
            ((TextView) view.findViewById(R.id.tab_tv)).setText(list.get(i));
            tab.setCustomView(view);

            tabLayout.addTab(tab);
        }
        tabLayout.setVisibility(View.VISIBLE);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switches the page without animation; tab positions map directly to fragment
                // indexes.
                viewPager.setCurrentItem(tab.getPosition(), false);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The order here must match the fragment order in setupViewPager: index 0 is the all list
     * (48), index 1 the essence list (47).
     */
    private List<String> getTabTitles() {
        List<String> list = new ArrayList<>();
        list.add("全部");
        list.add("精华");
        return list;
    }

    @Override
    public BaseQuickAdapter createAdapter(int type) {
        NormalAdapter adapter = new NormalAdapter(this, type, R.layout.item_message_system_lvyou);
        if (type == 47) {
            essenceAdapter = adapter;
        } else {
            allAdapter = adapter;
        }
        return adapter;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position, int type) {
        try {
            currentAdapter = adapter;
            selectedPosition = position;
            PostResponse response = (PostResponse) adapter.getItem(position);
            // Tapping the details area or the comment area opens the post details screen with
            // request code 226; the comment area also sends isComment true.
            if (view.getId() == R.id.ll_details || view.getId() == R.id.ll_comment) {
                Intent intent = new Intent(context, CirclePostDetailsActivity.class);
                intent.putExtra("M_ID", response.getPostId());
                if (view.getId() == R.id.ll_comment) {
                    intent.putExtra("isComment", true);
                }
                startActivityForResult(intent, 226);
            } else if (view.getId() == R.id.ll_praise) {
                // The 2 tells the praise helper the target is a post, with its current praise flag
                // and post id; the circle header uses 1 with the circle id.
                GuideHelper.handlePraise(this, response.getHavePraise(), 2, response.getPostId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View childView, int position, int type) {
        try {
            PostResponse response = (PostResponse) adapter.getItem(position);
            Intent intent = new Intent(context, CirclePostDetailsActivity.class);
            intent.putExtra("M_ID", response.getPostId());
            startActivityForResult(intent, 226);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Class getDataClass(int type) {
        // Both list types parse their items as PostResponse, which the click handlers and
        // updatePraiseState cast back to.
        return PostResponse.class;
    }

    @Override
    public boolean isLoadMoreEnabled(int type) {
        return true;
    }

    @Override
    public View getEmptyView(int type) {
        // Each call builds a new empty view; onDataLoaded then sets its message.
        return FormatUtils.createEmptyView(context);
    }

    @Override
    public void onDataLoaded(View emptyView, int type) {
        ((TextView) emptyView.findViewById(R.id.tv_no_data)).setText("暂无帖子，去创建新的帖子吧");
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.tv_to_see_all_score) {
                if (circleResponse != null) {
                    Intent intent = new Intent(context, AllScoreActivity.class);
                    intent.putExtra("M_ID", circleResponse.getCircleId());
                    intent.putExtra("allScore", circleResponse.getCircleScore());
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.img_add) {
                if (circleResponse == null) {
                    ToastUtils.showMessage(context, "圈子获取失败，暂不能发送");
                } else {
                    Intent intent = new Intent(context, IWantToPostActivity.class);
                    intent.putExtra("M_ID", circleResponse.getCircleId());
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.ll_i_want_score) {
                if (circleResponse != null) {
                    // Passes the circle id with the type value 4 to the score screen helper.
                    openScoreActivity(circleResponse.getCircleId(), 4);
                }
            } else if (v.getId() == R.id.btn_click_care) {
                if (circleResponse != null) {
                    // Passes the current follow flag so the helper can toggle it; 4 marks the
                    // target as a circle, and the reply comes back as 88 or 89.
                    GuideHelper.handleAttention(this, circleResponse.getHaveFind(), 4, circleResponse.getCircleId());
                }
            } else if (v.getId() == R.id.ll_praise) {
                if (circleResponse != null) {
                    GuideHelper.handlePraise(this, circleResponse.getHavePraise(), 1, circleResponse.getCircleId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the text view is null; the short text is the first 21 characters of
     * content plus "......", followed by a clickable link.
     */
    private void setSummaryText(TextView summaryText, final String content, final int mScores) {
        if (summaryText != null) {
            String summary = content;
            // Example: 30 characters of content become characters 0 to 20 and "......"; 21 or
            // fewer are shown unchanged, and null passes through as summary.
            if (!TextUtils.isEmpty(content) && content.length() > 21) {
                summary = content.substring(0, 21) + "......";
            }
            final String ms = " 查看详情 》";
            SpannableString s = new SpannableString(ms);

            // The span covers the whole link text, is drawn in #36D49E without underline, and on
            // tap shows the full, untruncated content with the score in a dialog.
            s.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#36D49E"));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    GuideHelper.showScoreDialog(context, content, mScores);
                }
            }, 0, ms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            summaryText.setText(summary);
            summaryText.append(s);
            // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan,
            // so the link would not respond.
            summaryText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public Object parseResponse(int reqId, String res) throws Exception {
        if (reqId == 106) {
            return httpHelper.request("api/Circle/getCircleByType?type=" + circleType + "&relation=" + circleRelationId, "", CircleResponse.class);
        }
        return super.parseResponse(reqId, res);
    }

    @Override
    public void onSuccess(int reqId, Object result) {
        // Every branch casts result to ResultJson and treats code 200 as success; on any other
        // code it shows the server message.
        try {
            if (reqId == 106) {
                //查询圈子
                ResultJson resultJson = (ResultJson) result;
                // On success with no data the circle does not exist, so the screen closes; any
                // other code also closes it after showing the message.
                if (resultJson.getCode() == 200) {
                    LoadingDialog.dismissLoading(context);
                    if (resultJson.getData() == null) {
                        ToastUtils.showMessage(context, "所请求的圈子不存在");
                        finish();
                    } else {
                        circleResponse = (CircleResponse) resultJson.getData();
                        // Fragments are created only on the first success; a refresh through swipe
                        // or request 223 only rebinds the header and does not rebuild the pager.
                        if (fragments == null || fragments.size() == 0) {
                            coordinatorLayout.setVisibility(View.VISIBLE);
                            setupViewPager(circleResponse);
                        }
                        bindCircleInfo(circleResponse);
                    }
                } else {
                    LoadingDialog.dismissLoading(context);
                    ToastUtils.showMessage(context, resultJson.getMessage());
                    finish();
                }
            } else if (reqId == 88 || reqId == 89) {
                //添加/取消关注
                ResultJson resultJson = (ResultJson) result;
                if (resultJson.getCode() == 200) {
                    circleResponse.setHaveFind(reqId == 88 ? 1 : 0);
                    GuideHelper.updateAttentionButton(context, careButton, circleResponse.getHaveFind());
                    Intent intent = new Intent();
                    intent.putExtra("HAVE_FIND", circleResponse.getHaveFind());
                    intent.putExtra("M_ID", circleResponse.getCircleId());
                    setResult(224, intent);
                } else {
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } else if (reqId == 118 || reqId == 119) {
                //添加/取消点赞
                ResultJson resultJson = (ResultJson) result;
                if (resultJson.getCode() == 200) {
                    //更新点赞数
                    int praiseNum = circleResponse.getPraiseNumber() == null ? 0 : circleResponse.getPraiseNumber();
                    if (reqId == 118) {
                        praiseNum = praiseNum + 1;
                        circleResponse.setHavePraise(1);
                    } else {
                        praiseNum = praiseNum - 1;
                        circleResponse.setHavePraise(0);
                    }
                    circleResponse.setPraiseNumber(praiseNum);
                    GuideHelper.updateLikeView(praiseImage, circleResponse.getHavePraise(), praiseNumText, praiseNum);
                } else {
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            } else if (reqId == 116 || reqId == 117) {
                ResultJson resultJson = (ResultJson) result;
                if (resultJson.getCode() == 200) {
                    // Uses the adapter and position saved by onItemClick for the tapped post;
                    // selectedPosition is then reset to -1 so the entry is not reused.
                    PostResponse response = (PostResponse) currentAdapter.getItem(selectedPosition);
                    // Same arithmetic as the circle praise: 116 adds one and sets the flag to 1,
                    // 117 subtracts one and sets it to 0, and setData redraws that row.
                    int praiseNum = response.getPraiseNumber() == null ? 0 : response.getPraiseNumber();
                    if (reqId == 116) {
                        praiseNum += 1;
                        response.setHavePraise(1);
                    } else {
                        praiseNum -= 1;
                        response.setHavePraise(0);
                    }
                    response.setPraiseNumber(praiseNum);
                    currentAdapter.setData(selectedPosition, response);
                    selectedPosition = -1;
                } else {
                    ToastUtils.showMessage(context, resultJson.getMessage());
                }
            }
        } catch (Exception e) {
            // The dialog is dismissed here too, so a failed cast or binding error during the
            // circle reply does not leave it showing.
            LoadingDialog.dismissLoading(context);
            e.printStackTrace();
        }
    }

    private void bindCircleInfo(CircleResponse circle) {
        // A null circle leaves the header unchanged; the overall star rating uses the integer part
        // of circleScore, with null treated as 0, out of 5 stars.
        if (circle != null) {
            //总评分
            int score = circle.getCircleScore() == null ? 0 : circle.getCircleScore().intValue();
            GuideHelper.showStarRating(context, starScoreLayout, score, 5,
                    (int) getResources().getDimension(R.dimen.dp_2), (int) getResources().getDimension(R.dimen.dp_15));
            // This branch uses the type in the response, while the header layout was chosen from
            // the intent's circleType; followNumText and postNumText exist only in the profile
            // header.
            if (circle.getType().intValue() == 7) {
                //自己
                int flowNum = circle.getFindNumber() == null ? 0 : circle.getFindNumber();
                int postNum = circle.getCircleNumber() == null ? 0 : circle.getCircleNumber();
                // Counts above 999 are capped for display: 1200 shows as "999+", 42 as "42", and a
                // null count as "0".
                followNumText.setText(flowNum > 999 ? "999+" : ("" + flowNum));
                postNumText.setText(postNum > 999 ? "999+" : ("" + postNum));
                bindUserInfo(circle.getUserExtendUI());
            } else {
                bindCircleDetails(circle);
            }
            bindScore();
        }
    }

    private void bindCircleDetails(CircleResponse circle) {
        // Types 5 and 6 show the launcher icon as cover; every other type loads the circle image
        // URL.
        if (circle.getType().intValue() == 5 || circle.getType().intValue() == 6) {
            coverImage.setImageResource(R.mipmap.ic_launcher);
            nameText.setText(circle.getName());
        } else {
            GuideHelper.loadImage(circle.getCircleImageUrl(), coverImage, false);
            nameText.setText(circle.getName());
        }
        GuideHelper.updateAttentionButton(context, careButton, circle.getHaveFind());
        GuideHelper.updateLikeView(praiseImage, circle.getHavePraise(), praiseNumText, circle.getPraiseNumber());
        commentNumText.setText(FormatUtils.integerToString(circle.getCommentNumber()));

        // The description goes through the expandable text helper with the value 85.
        GuideHelper.setExpandableText(circle.getDiscription(), summaryText, 85);
    }

    private void bindUserInfo(UserExtendUI user) {
        // A reply without user data only shows a toast and leaves the profile header unchanged.
        if (user == null) {
            ToastUtils.showMessage(context, "数据更新失败");
        } else {
            boolean isSelf = false;
            // The current user owns the circle when the ids are the same reference or are equal;
            // owners see every section whatever the visibility flags say.
            if (ZHYApplication.getCurrentUser() != null && (ZHYApplication.getCurrentUser().getUserId() == user.getUserId()
                    || ZHYApplication.getCurrentUser().getUserId().equals(user.getUserId()))) {
                isSelf = true;
            }
            GuideHelper.loadImage(user.getPhoto(), coverImage, true);
            nameText.setText(user.getNickname());

            // Gender null counts as 0; city and profession are appended with two spaces when the
            // owner views the profile or the matching flag is 1, and an empty value adds only the
            // spaces.
            int sex = user.getGender() == null ? 0 : user.getGender();
            String content = FormatUtils.getSexText(sex);
            if (isSelf || (user.getStartCity() != null && user.getStartCity() == 1)) {
                content += "  " + (TextUtils.isEmpty(user.getCityName()) ? "" : user.getCityName());
            }

            if (isSelf || (user.getStartProfessional() != null && user.getStartProfessional() == 1)) {
                content += "  " + (TextUtils.isEmpty(user.getProfessional()) ? "" : user.getProfessional());
            }
            userInfoText.setText(content);

            //兴趣爱好
            if (isSelf || (user.getStartHobby() != null && user.getStartHobby() == 1)) {
                bindHobbies(user.getMyHobbys(), user.getCreateHobbys());
            } else {
                headerView.findViewById(R.id.ll_hobby).setVisibility(View.GONE);
            }

            //相册
            if (isSelf || (user.getStartImage() != null && user.getStartImage() == 1)) {
                bindAlbums(user.getAlbums());
            } else {
                headerView.findViewById(R.id.ll_photo_show).setVisibility(View.GONE);
            }

            //旅游成就
            if (isSelf || (user.getStartAchievement() != null && user.getStartAchievement() == 1)) {
                bindTravelAchievement(user);
                headerView.findViewById(R.id.ll_travel_achievement).setVisibility(View.VISIBLE);
            } else {
                headerView.findViewById(R.id.ll_travel_achievement).setVisibility(View.GONE);
            }

            //制作成就
            if (isSelf || (user.getStartMakeAchievement() != null && user.getStartMakeAchievement() == 1)) {
                bindGuidePackages(user.getUserGuidPackageResponses());
            } else {
                // The old rows are removed as well as the section hidden, so a refresh leaves no
                // stale packages behind.
                guidePackageLayout.removeAllViews();
                headerView.findViewById(R.id.ll_build_guide_package_show).setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示制作的玩法
     */
    private void bindGuidePackages(List<MyGuidPackageResponse> guidePackages) {
        try {
            // Rows are cleared first, so rebinding after a refresh does not add duplicates.
            guidePackageLayout.removeAllViews();
            if (guidePackages != null && guidePackages.size() > 0) {
                headerView.findViewById(R.id.ll_build_guide_package_show).setVisibility(View.VISIBLE);

                // Each package gets its own inflated row; the final loop variable lets the click
                // listener open that package's details by its id.
                for (final MyGuidPackageResponse guidePackage : guidePackages) {
                    View itemView = LayoutInflater.from(context).inflate(R.layout.item_build_guide_package, null);
                    ImageView guidePackageImage = (ImageView) itemView.findViewById(R.id.img_guide_package);
                    TextView nameText = (TextView) itemView.findViewById(R.id.tv_name);
                    TextView spotNumText = (TextView) itemView.findViewById(R.id.tv_spot_num);
                    TextView authorText = (TextView) itemView.findViewById(R.id.tv_author);
                    TextView moneyText = (TextView) itemView.findViewById(R.id.tv_money);
                    GuideHelper.loadImage(guidePackage.getPackageImg(), guidePackageImage, false);
                    nameText.setText(guidePackage.getPackageName());
                    spotNumText.setText(FormatUtils.integerToString(guidePackage.getAttractionNum()));
                    authorText.setText(guidePackage.getWriter());
                    moneyText.setText(guidePackage.getSalePrice());

                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到玩法详情界面
                            Intent intent = new Intent(context, TravelPackageDetailsActivity.class);
                            intent.putExtra("M_ID", guidePackage.getPackageId());
                            startActivity(intent);
                        }
                    });

                    guidePackageLayout.addView(itemView);
                }
            } else {
                headerView.findViewById(R.id.ll_build_guide_package_show).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示自己的评分或全部评分
     */
    private void bindScore() {
        try {
            // All scores are shown only for a type 7 circle whose profile user is the logged-in
            // user; everyone else sees their own score, and an unknown owner id never matches.
            boolean isShowAllScore = false;
            Long userId = null;
            if (ZHYApplication.getCurrentUser() != null) {
                userId = ZHYApplication.getCurrentUser().getUserId();
            }
            if (circleResponse.getType().intValue() == 7) {
                Long circleUserId = circleResponse.getUserExtendUI() == null ? null : circleResponse.getUserExtendUI().getUserId();
                if (userId != null && userId.equals(circleUserId)) {
                    isShowAllScore = true;
                }
            }
            Grade grade = circleResponse.getGradeObject();

            // The grade score is truncated to an int and is 0 when the grade or its score is null.
            int score = 0;
            if (grade != null && grade.getScore() != null) {
                score = grade.getScore().intValue();
            }
            // These lookups may return null when the inflated header lacks the id, hence the
            // checks before changing visibility.
            LinearLayout scoreLayout = (LinearLayout) headerView.findViewById(R.id.ll_score);
            LinearLayout myScoreLayout = (LinearLayout) headerView.findViewById(R.id.ll_my_score);
            if (isShowAllScore) {
                //我的圈子
                if (scoreLayout != null) {
                    scoreLayout.setVisibility(View.VISIBLE);
                }
                if (myScoreLayout != null) {
                    myScoreLayout.setVisibility(View.GONE);
                }

                // haveScoreLayout and noScoreText come from the profile header, which this branch
                // relies on since it requires type 7.
                if (grade == null) {
                    haveScoreLayout.setVisibility(View.GONE);
                    noScoreText.setVisibility(View.VISIBLE);
                } else {
                    haveScoreLayout.setVisibility(View.VISIBLE);
                    noScoreText.setVisibility(View.GONE);
                    GuideHelper.loadImage(grade.getGradePhoto(), userScoreImage, true);
                    userScoreText.setText(grade.getGradeUserName());
                    scoreDateText.setText(CommonUtils.formatTimeAgo(grade.getScoreDate(), "yyyy-MM-dd"));
                    scoreContentText.setText(grade.getContent());
                }
            } else {
                if (scoreLayout != null) {
                    scoreLayout.setVisibility(View.GONE);
                }
                if (myScoreLayout != null) {
                    myScoreLayout.setVisibility(View.VISIBLE);
                }

                // With a grade the own stars and a truncated summary with a details link are
                // shown; without one the prompt depends on whether a user is logged in.
                if (grade != null) {
                    GuideHelper.showStarRating(context, starMyScoreLayout, score, 5,
                            (int) getResources().getDimension(R.dimen.dp_2), (int) getResources().getDimension(R.dimen.dp_13));
                    setSummaryText(myScoreText, grade.getContent(), score);
                } else {
                    if (userId == null) {
                        myScoreText.setText("你还没有登录哟，去登录评分吧。");
                    } else {
                        myScoreText.setText("你还没有评分哟，点击右侧去评分吧。");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示旅游成就
     */
    private void bindTravelAchievement(UserExtendUI user) {
        // The flat list holds pairs, been then total, in the order of the four view arrays: pair i
        // uses entries 2i and 2i+1; missing or null entries count as 0.
        List<Integer> achievements = user.getMyTravalAchievement();
        int[][] numbers = new int[4][2];
        for (int i = 0; i < numbers.length; i++) {
            for (int j = 0; j < numbers[i].length; j++) {
                int index = i * 2 + j;
                // Example: a list of 5 entries gives pair 2 been from entry 4 and total 0, and
                // pair 3 zero for both.
                if (achievements == null || index >= achievements.size()) {
                    numbers[i][j] = 0;
                } else {
                    numbers[i][j] = achievements.get(index) == null ? 0 : achievements.get(index);
                }
            }
        }
        for (int i = 0; i < numbers.length; i++) {
            beenTexts[i].setText("" + numbers[i][0]);
            totalTexts[i].setText("/" + numbers[i][1]);

            int percent = 0;
            // A total of 0 keeps the percent at 0 and avoids division by zero; example: 3 of 4
            // gives 75.
            if (numbers[i][1] > 0) {
                percent = (int) MathUtils.round(MathUtils.divide(MathUtils.multiply(numbers[i][0], 100.0), numbers[i][1]), 0);
            }
            // A small nonzero share still shows: 1 of 80 gives 1.25, rounded to 1, then raised to
            // 2.
            if (percent > 0 && percent < 2) {
                percent = 2;  //如果大于0且小于2,则按照2算
            }
            percentViews[i].setPercent(percent);
        }
    }

    private void bindHobbies(String myHobbys, String createHobbys) {
        List<String> list = new ArrayList<>();
        // The two comma-separated lists are joined, chosen hobbies first, then created ones; a
        // null or empty string adds nothing, and duplicates are kept.
        if (!TextUtils.isEmpty(myHobbys)) {
            String[] temp = myHobbys.split(",");
            for (int i = 0; i < temp.length; i++) {
                list.add(temp[i]);
            }
        }
        if (!TextUtils.isEmpty(createHobbys)) {
            String[] temp = createHobbys.split(",");
            for (int i = 0; i < temp.length; i++) {
                list.add(temp[i]);
            }
        }
        // The hobby section is hidden when both lists are empty, but the adapter is still set with
        // the empty list.
        if (list != null && list.size() > 0) {
            headerView.findViewById(R.id.ll_hobby).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.ll_hobby).setVisibility(View.GONE);
        }
        hobbyFlowLayout.setAdapter(new TagAdapter<String>(list) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                Button tv = (Button) LayoutInflater.from(context).inflate(R.layout.item_hobby_show, hobbyFlowLayout, false);
                tv.setText(s);
                // Only positions below five take a colour pair; example: with seven hobbies, tags
                // 5 and 6 keep the layout's default look.
                if (position < tagBackgroundIds.length && position < tagTextColorIds.length) {
                    tv.setTextColor(getResources().getColor(tagTextColorIds[position]));
                    tv.setBackgroundResource(tagBackgroundIds[position]);
                }
                return tv;
            }
        });
    }

    private void bindAlbums(List<AlbumResponse> albums) {
        // Old thumbnails are removed first so a rebind does not stack them.
        photoLayout.removeAllViews();
        // Each thumbnail is square, one fifth of the screen width minus dp_92, so five fit on one
        // row.
        int dimen = (int) ((ViewUtils.getScreenSize(context).x - getResources().getDimension(R.dimen.dp_92)) / 5.0F);
        if (albums != null && albums.size() > 0) {
            headerView.findViewById(R.id.ll_photo_show).setVisibility(View.VISIBLE);

            // The URL array holds at most five entries, matching the shown thumbnails; example:
            // seven albums give five URLs and five images.
            String[] picUrls = new String[albums.size() > 5 ? 5 : albums.size()];
            for (int i = 0; i < albums.size() && i < 5; i++) {
                picUrls[i] = albums.get(i).getCompleteUrl();
            }

            for (int i = 0; i < albums.size() && i < 5; i++) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(dimen, dimen);
                // Every image but the first gets a left margin of dp_18.
                if (i != 0) {
                    param.setMargins((int) getResources().getDimension(R.dimen.dp_18), 0, 0, 0);
                }
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(param);
                imageView.setTag(albums.get(i));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(albums.get(i).getCompleteUrl(), imageView);
                // Each image gets all shown URLs plus its own index, so a tap opens the viewer on
                // that picture.
                GuideHelper.setPictureClickListener(context, imageView, picUrls, i);
                photoLayout.addView(imageView);
            }
        } else {
            headerView.findViewById(R.id.ll_photo_show).setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadStart() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(true);
        }
    }

    @Override
    public void onLoadEnd() {
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
        }
    }

    @Override
    public String getUrl(int type) {
        if (type == 47) {
            return "api/Post/getPostList?circleId=" + circleResponse.getCircleId() + "&essence=1";
        }
        return "api/Post/getPostList?circleId=" + circleResponse.getCircleId();
    }

    @Override
    public String getPostParams(int type) {
        return null;
    }

    @Override
    public String getRequestMethod(int type) {
        return "post";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 223) {
                //刷新所有
                loadCircleData();
            } else if (requestCode == 226 && resultCode == 226 && data != null) {
                // A missing post id falls back to 0L, which does not equal any loaded post id in
                // practice, so nothing changes.
                Long postId = data.getLongExtra("M_ID", 0L);
                int mIsPraise = data.getIntExtra("PRAISE", 0);
                int mPraiseNum = data.getIntExtra("PRAISE_NUM", 0);

                // The same post may appear in both the essence and the all lists, so both adapters
                // are updated.
                updatePraiseState(essenceAdapter, postId, mIsPraise, mPraiseNum);
                updatePraiseState(allAdapter, postId, mIsPraise, mPraiseNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null adapter or id; scans the items in order, updates only the first post
     * with a matching id, redraws that row and stops.
     */
    private void updatePraiseState(NormalAdapter adapter, Long postId, int mIsPraise, int mPraiseNum) {
        if (adapter != null && postId != null) {
            try {
                List<Object> objects = adapter.getData();
                for (int i = 0; objects != null && i < objects.size(); i++) {
                    PostResponse response = (PostResponse) objects.get(i);
                    if (postId.equals(response.getPostId())) {
                        response.setHavePraise(mIsPraise);
                        response.setPraiseNumber(mPraiseNum);
                        adapter.setData(i, response);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
