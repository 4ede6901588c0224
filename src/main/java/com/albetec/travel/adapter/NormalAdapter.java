/*
 * Binds many kinds of list rows through one BaseQuickAdapter. The integer type given to the
 * constructor decides which model class each item is cast to and which layout views are filled.
 * convert first toggles the optional first-row views, then dispatches on type to one private bind
 * method. Each bind method casts the Object item, fills views from its getters and registers child
 * click ids for the adapter's owner to handle. The keyword set through setKeyword is shared state
 * read during binding to highlight matches, and small helpers at the end format dates, gender
 * icons, sale-type icons and HTML-escaped text. Exceptions while binding, such as a failed cast
 * when an item does not match the type, are printed and swallowed, leaving that row partly filled.
 */
package com.albetec.travel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.albetec.travel.R;
import com.albetec.travel.global.ZHYApplication;
import com.albetec.travel.util.CommonUtils;
import com.albetec.travel.util.FormatUtils;
import com.albetec.travel.util.GuideHelper;
import com.albetec.travel.util.ViewUtils;
import com.albetec.travel.model.AddFriends;
import com.albetec.travel.model.CircleMessageList;
import com.albetec.travel.model.CityColligate;
import com.albetec.travel.model.Comment;
import com.albetec.travel.model.DepositExtend;
import com.albetec.travel.model.GoldBeanCharge;
import com.albetec.travel.model.GoldBeanConsume;
import com.albetec.travel.model.Grade;
import com.albetec.travel.model.GuidePackageColligate;
import com.albetec.travel.model.LoadItem;
import com.albetec.travel.model.MyGuidPackageResponse;
import com.albetec.travel.model.MyselfAttractionExtend;
import com.albetec.travel.model.PostResponse;
import com.albetec.travel.model.RecommondResponce;
import com.albetec.travel.model.RevenueDetail;
import com.albetec.travel.model.ScenicAndCityResponse;
import com.albetec.travel.model.ScenicColligate;
import com.albetec.travel.model.ScenicResponce;
import com.albetec.travel.model.User;
import com.albetec.travel.model.UserIncomeRankingList;
import com.albetec.travel.model.UserTravelResponse;
import com.albetec.travel.view.CircleImageView;
import com.albetec.travel.view.RoundImageView;

import java.util.Date;
import java.util.List;

/**
 * Items are typed as Object because one instance serves one model class per type code; nothing
 * here checks that the items in the list match the type the adapter was built with, so a mismatch
 * only shows up as a caught ClassCastException and an unfilled row.
 */
public class NormalAdapter extends
        BaseQuickAdapter<Object, BaseViewHolder> {

    private int selectedPosition = -1;

    /**
     * Icons chosen by sale type in setStatusIcon, where the sale type is used directly as the
     * array index; a null sale type is treated as 0 and so selects the first entry.
     */
    private int[] statusIcons = new int[]{R.mipmap.pic_addelite,R.mipmap.pic_posted,R.mipmap.pic_duidepage,R.mipmap.pic_duidepage};

    /**
     * Fixed at construction. convert compares it against the row-kind codes to pick a binder, and
     * bindCircleMessage, bindComment and bindPost refine their output with it; a code not listed
     * in convert leaves every row with its layout defaults.
     */
    private int type;//类型
    /**
     * Search text read while binding friend and circle rows; null or empty means the text is shown
     * plainly without highlighting.
     */
    private String keyword;//关键字
    /**
     * Used to inflate reply and money views and to read dimensions, strings and colours during
     * binding.
     */
    private Context context;

    /**
     * layoutResId is the single row layout for every item, so it must contain the view ids that
     * the binder chosen by type looks up.
     */
    public NormalAdapter(Context context, int type, int layoutResId) {
        super(layoutResId);
        this.type = type;
        this.context = context;
    }

    /**
     * Only stores the value; rows already on screen keep their old highlighting until the adapter
     * binds them again.
     */
    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    public String getKeyword(){return keyword;}

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Called for every row that is shown, including recycled holders, so each binder has to set
     * every view state it may change or a reused row keeps the previous item's text, visibility or
     * images.
     */
    @Override
    protected void convert(final BaseViewHolder helper, Object bean) {
        try {
            // Optional views: getView returns null when the layout lacks the id, so these checks
            // let layouts without them pass. Row 0 hides view_first_hidden and shows
            // item_first_show, and every later row does the reverse. getLayoutPosition counts any
            // header rows added to the adapter.
            View viewFirstHidden = helper.getView(R.id.view_first_hidden);
            if (viewFirstHidden != null) {
                if (helper.getLayoutPosition() == 0) {
                    viewFirstHidden.setVisibility(View.GONE);
                } else {
                    viewFirstHidden.setVisibility(View.VISIBLE);
                }
            }

            View viewFirstShow = helper.getView(R.id.item_first_show);
            if (viewFirstShow != null) {
                if (helper.getLayoutPosition() == 0) {
                    viewFirstShow.setVisibility(View.VISIBLE);
                } else {
                    viewFirstShow.setVisibility(View.GONE);
                }
            }

            // Dispatch on the type code. Codes that share a binder differ only in the small checks
            // those binders make against type.
            if (type == 7) {//押金
                bindDeposit(helper, bean);
            } else if (type == 16) {//城市
                bindCityItem(helper, bean);
            } else if (type == 26) {//朋友
                bindUser(helper, bean);
            } else if (type == 41) {//好友申请
                bindFriendRequest(helper,bean);
            } else if (type == 58) {
                bindLoadItem(helper, bean);
            } else if (type == 38||
                    type == 39||
                    type == 40||
                    type == 30||
                    type == 31||
                    type == 32||
                    type == 33||
                    type == 34||
                    type == 35||
                    type == 36||
                    type == 37) {//圈子
                bindCircleMessage(helper, bean);
            } else if (type == 17) {//我的导览包
                bindGuidePackage(helper, bean);
            } else if (type == 18) {//我的导览包的景点
                bindMyAttraction(helper, bean);
            } else if (type == 59 ||
                    type == 60||
                    type == 61) {//评论
                bindComment(helper, bean,type);
            } else if (type == 49) {//评分
                bindGrade(helper, bean);
            } else if (type == 48 ||
                    type == 47 ||
                    type == 20||
                    type == 21||
                    type == 62) {//动态
                bindPost(helper, bean,type);
            } else if (type == 1) {//景点
                bindScenic(helper,bean);
            } else if (type == 2 ||
                    type == 3 ||
                    type == 4) {//推荐
                bindRecommend(helper,bean);
            } else if (type == 42 ||
                    type == 43 ||
                    type == 44 ||
                    type == 45 ||
                    type == 46 ||
                    type == 67) {//我的动态
                // Own-post rows reuse bindPostCheck, then hide the circle label first so a
                // recycled row never keeps an earlier circle name; only type 67 shows it, and only
                // when the post carries a non-empty circle name.
                bindPostCheck(helper,bean);
                TextView tvCircle = helper.getView(R.id.tv_publish_circle);
                tvCircle.setVisibility(View.GONE);
                if(type == 67){
                    PostResponse postResponse = (PostResponse)bean;
                    if(!TextUtils.isEmpty(postResponse.getCircleName())){
                        tvCircle.setText(postResponse.getCircleName());
                        tvCircle.setVisibility(View.VISIBLE);
                    }
                }
            } else if (type == 19) {//旅行
                bindUserTravel(helper,bean);
            } else if (type == 8) {//押金记录
                bindDepositRecord(helper, bean);
            } else if (type == 9) {//押金退款记录
                bindDepositRefund(helper, bean);
            } else if (type == 10) {//金豆充值记录
                bindGoldBeanCharge(helper, bean);
            } else if (type == 11) {//金豆消耗记录
                bindGoldBeanConsume(helper, bean);
            } else if (type == 68) {//金豆退款记录
                bindGoldBeanRefund(helper, bean);
            } else if (type == 12) {//收益-收入
                bindRevenueIncome(helper, bean);
            } else if (type == 13) {//收益-支付
                bindRevenueExpense(helper, bean);
            } else if (type == 22 ||
                    type == 23 ||
                    type == 24 ||
                    type == 25) {//公告、通知
                bindCircleNotice(helper, bean);
            } else if (type == 57) {//排名
                bindIncomeRanking(helper, bean);
            } else if (type == 63 ||
                    type == 64) {//城市列表
                bindCity(helper, bean);
            } else if (type == 50 ||
                    type == 51 ||
                    type == 52 ||
                    type == 53 ||
                    type == 54 ||
                    type == 55 ||
                    type == 56 ||
                    type == 65) {//景区列表
                bindScenicColligate(helper, bean);
            } else if (type == 66) {//导览包（景区内导览包列表）
                bindGuidePackageColligate(helper, bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 城市列表
     * @param helper
     * @param bean
     */
    private void bindCityItem(BaseViewHolder helper, Object bean) {
        try {
            // Shows "city-name" and marks the selected entry: isSelected toggles the background
            // image and the tick together, so a selected item makes img_bg and img_selected
            // visible and an unselected one hides both.
            ScenicAndCityResponse cityResponse = (ScenicAndCityResponse) bean;
            ImageView imageView = helper.getView(R.id.img_bg);
            TextView textView = helper.getView(R.id.tv_name);
            textView.setText(cityResponse.getCityName()+"-"+cityResponse.getName());

            ImageView imageViewSelected = helper.getView(R.id.img_selected);

            if (cityResponse.isSelected()) {
                imageView.setVisibility(View.VISIBLE);
                imageViewSelected.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
                imageViewSelected.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 押金item
     *
     * @param helper
     * @param bean
     */
    private void bindDeposit(final BaseViewHolder helper, Object bean) {
        try {
            DepositExtend item = (DepositExtend) bean;
            // The return-deposit button is reported through the adapter's item-child click
            // listener rather than handled in this class.
            helper.addOnClickListener(R.id.btn_return_deposit);
            RoundImageView imageView = helper.getView(R.id.img_guide);//导览包图片
            TextView textView = helper.getView(R.id.tv_date);//时间

            // The false flag tells Universal Image Loader not to take the view's measured size
            // when deciding how large to decode; unlike the other rows, this one loads through
            // ImageLoader directly rather than GuideHelper.
            com.nostra13.universalimageloader.core.imageaware.ImageViewAware imageAware = new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(imageView, false);
            ImageLoader.getInstance().displayImage(item.getPackageImg(), imageAware);

            helper.setText(R.id.tv_guide_package_name, item.getPackageName());

            // Charge date in the year.month.day hour:minute pattern, the same one setDate uses for
            // the other record rows.
            String date = CommonUtils.formatDate(item.getChargeDate(), "yyyy.MM.dd HH:mm");
            textView.setText(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 朋友item
     * @param helper
     * @param bean
     */
    private void bindUser(BaseViewHolder helper, Object bean) {
        try{
            User friends = (User) bean;

            CircleImageView imageViewUser = helper.getView(R.id.c_img_user);//头像
            ImageView imgSex = helper.getView(R.id.img_sex);//性别
            TextView tvPhone = helper.getView(R.id.tv_phone);//电话号码

            // Avatar loads pass true as the last argument to GuideHelper.loadImage; every
            // non-avatar image in this adapter passes false.
            GuideHelper.loadImage(friends.getPhoto(),imageViewUser,true);

            helper.setText(R.id.tv_name, friends.getNickname());//名称
            helper.setText(R.id.tv_autograph, friends.getSelfIntroduce());//签名

            setGender(friends.getGender(), imgSex);//性别

            // With a keyword the mobile number goes through ViewUtils.highlightKeyword so matches
            // are marked; without one it is shown as is.
            if(TextUtils.isEmpty(getKeyword())) {
                tvPhone.setText(friends.getMobile());
            }else{
                tvPhone.setText(ViewUtils.highlightKeyword(getKeyword(),friends.getMobile()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 好友申请item
     * @param helper
     * @param bean
     */
    private void bindFriendRequest(BaseViewHolder helper, Object bean) {
        try {
            AddFriends addFriends = (AddFriends) bean;
            // The current user's id decides direction: a request the user sent only ever shows its
            // status, while a received request that is still pending shows the agree and refuse
            // buttons.
            Long talkUserId = ZHYApplication.getCurrentUser().getUserId();
            boolean isApply = false;
            // The boxed Long ids are compared by reference first and then by equals; equals is
            // what matches two distinct Long objects holding the same value.
            if( addFriends.getApplyUserId() == talkUserId ||addFriends.getApplyUserId().equals(talkUserId)){
                isApply =true;
            }
            CircleImageView imageViewUser = helper.getView(R.id.c_img_user);//头像
            ImageView imgSex = helper.getView(R.id.img_sex);//性别
            TextView tvPhone = helper.getView(R.id.tv_age);//年龄

            helper.setText(R.id.tv_name,addFriends.getUsername());
            GuideHelper.loadImage(addFriends.getPhoto(),imageViewUser,true);

            setGender(addFriends.getGender(), imgSex);
            // Age is computed from the birthday by FormatUtils.getAge and followed by the years
            // suffix.
            tvPhone.setText(FormatUtils.getAge(addFriends.getBirthday())+"岁");

            TextView tvRemmark = helper.getView(R.id.tv_content);
            // An empty remark both hides the view and clears its text so a recycled row cannot
            // show an earlier remark.
            if(TextUtils.isEmpty(addFriends.getRemark())){
                tvRemmark.setVisibility(View.GONE);
                tvRemmark.setText("");
            }else{
                tvRemmark.setVisibility(View.VISIBLE);
                tvRemmark.setText(addFriends.getRemark());
            }

            LinearLayout llButton = helper.getView(R.id.ll_agree_or_refuse);
            TextView tvResult = helper.getView(R.id.tv_result);
            // A missing state is written back into the model as 0, so any later read of this item
            // sees 0 instead of null.
            if(addFriends.getState()==null){
                addFriends.setState(0);
            }
            // Worked cases: the sender sees the agreed text for state 1, the refused text for -1
            // and the waiting text otherwise; a receiver sees the same texts for 1 and -1, but for
            // 0 sees the buttons with the result text hidden.
            if(isApply){
                llButton.setVisibility(View.GONE);
                tvResult.setVisibility(View.VISIBLE);
                if(addFriends.getState() == 1){
                    tvResult.setText("已同意");
                }else if(addFriends.getState() == -1){
                    tvResult.setText("已拒绝");
                }else{
                    tvResult.setText("等待验证");
                }
            }else if(addFriends.getState() == 1){
                llButton.setVisibility(View.GONE);
                tvResult.setVisibility(View.VISIBLE);
                tvResult.setText("已同意");
            }else if(addFriends.getState() == -1){
                llButton.setVisibility(View.GONE);
                tvResult.setVisibility(View.VISIBLE);
                tvResult.setText("已拒绝");
            }else{
                llButton.setVisibility(View.VISIBLE);
                tvResult.setVisibility(View.GONE);
            }

            // Both buttons are registered on every row, including rows where the button bar is
            // hidden.
            helper.addOnClickListener(R.id.btn_agree);
            helper.addOnClickListener(R.id.btn_refuse);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 底部item
     *
     * @param helper
     * @param bean
     */
    private void bindLoadItem(BaseViewHolder helper, Object bean) {
        try {
            LoadItem loadItem = (LoadItem) bean;

            ImageView imageViewLogo = helper.getView(R.id.img_logo);
            // Loads the logo and shows the load type as the row's name.
            GuideHelper.loadImage(loadItem.getLogoUrl(),imageViewLogo,false);

            helper.setText(R.id.tv_name, loadItem.getLoadType());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 圈子item
     *
     * @param helper
     * @param bean
     */
    private void bindCircleMessage(final BaseViewHolder helper, Object bean) {
        try {
            // Types 38 to 40 hide the join and follow buttons; every other circle type shows them
            // and registers their clicks. In BaseViewHolder, setGone with true makes a view
            // visible and with false makes it gone.
            if(type != 38 &&
                    type != 39 &&
                    type != 40){
                helper.setGone(R.id.tv_join_circle,true);//进入圈子
                helper.setGone(R.id.tv_attention,true);//关注
                helper.addOnClickListener(R.id.tv_join_circle);
                helper.addOnClickListener(R.id.tv_attention);
            }else {
                helper.setGone(R.id.tv_join_circle,false);//进入圈子
                helper.setGone(R.id.tv_attention,false);//关注
            }

            CircleMessageList circle = (CircleMessageList) bean;

            // The follow button's text and background depend on haveFind (1 means followed; null
            // or any other value means not) and on type: types 30 to 33 show a followed circle as
            // a gray followed label, while other types offer unfollow on the blue background.
            TextView textViewFocus = helper.getView(R.id.tv_attention);
            ImageView imgAttention = helper.getView(R.id.img_attention);

            //圈子名称
            if(TextUtils.isEmpty(getKeyword())) {
                // Without a keyword the full circle name is plain; otherwise the highlighted form
                // from ViewUtils.highlightKeyword is set.
                helper.setText(R.id.tv_name, circle.getCompleteName());
            }else{
                helper.setText(R.id.tv_name, ViewUtils.highlightKeyword(getKeyword(),circle.getCompleteName()));
            }

            if (type == 30||
                    type == 31||
                    type == 32 ||
                    type == 33) {
                //关注
                if (circle.getHaveFind()!=null && circle.getHaveFind() == 1) {
                    textViewFocus.setText("已关注");
                    textViewFocus.setBackgroundResource(R.mipmap.btn_attention_gray);
                } else {
                    textViewFocus.setBackgroundResource(R.mipmap.btn_intomap_blue);
                    textViewFocus.setText("添加关注");
                }
            }else {
                // For the remaining types both states use the blue background and only the text
                // differs.
                if (circle.getHaveFind()!=null && circle.getHaveFind() == 1) {
                    textViewFocus.setText("取消关注");
                    textViewFocus.setBackgroundResource(R.mipmap.btn_intomap_blue);
                } else {
                    textViewFocus.setBackgroundResource(R.mipmap.btn_intomap_blue);
                    textViewFocus.setText("添加关注");
                }
            }

            //圈子头像
            GuideHelper.loadImage(circle.getCircleImageUrl(),imgAttention,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 我的导览包item
     *
     * @param helper
     * @param bean
     */
    private void bindGuidePackage(BaseViewHolder helper, Object bean) {
        try {
            // The title joins scenic name and package name with a dash, e.g. scenic "A" and
            // package "B" give "A-B".
            MyGuidPackageResponse guidPackage = (MyGuidPackageResponse) bean;
            RoundImageView imageView = helper.getView(R.id.img_guide);//导览包图片
            GuideHelper.loadImage(guidPackage.getPackageImg(),imageView,false);

            //名字为 景区名称-包名称
            helper.setText(R.id.tv_guide_package_name, guidPackage.getScenicName()+"-"+guidPackage.getPackageName());
            helper.setText(R.id.tv_money, guidPackage.getSalePrice());//售价
            helper.setText(R.id.tv_author, guidPackage.getWriter());//作者
            // Counts are turned into text first because passing a number to BaseViewHolder.setText
            // would select the string-resource overload and treat it as a resource id.
            helper.setText(R.id.tv_view_point_num, FormatUtils.integerToString(guidPackage.getAttractionNum()));
            helper.setText(R.id.tv_voice_num, FormatUtils.integerToString(guidPackage.getMusicNum()));
            helper.setText(R.id.tv_facilities_num, FormatUtils.integerToString(guidPackage.getAttractionPropertyNum()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 我的导览包里面的景点item
     *
     * @param helper
     * @param bean
     */
    private void bindMyAttraction(BaseViewHolder helper, Object bean) {
        try {
            MyselfAttractionExtend attraction = (MyselfAttractionExtend) bean;

            RoundImageView imageViewUser = helper.getView(R.id.ri_img_view);
            ImageView imageViewPoint = helper.getView(R.id.img_point);

            // Two separate images: the user's own attraction photo in the round view and the point
            // image beside it.
            GuideHelper.loadImage(attraction.getMyselfImg(),imageViewUser,false);
            GuideHelper.loadImage(attraction.getPointImg(),imageViewPoint,false);

            helper.setText(R.id.tv_name, attraction.getName());
            helper.setText(R.id.tv_intro, attraction.getDescription());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 评论item
     *
     * @param helper
     * @param bean
     */
    private void bindComment(BaseViewHolder helper, Object bean,int type) {
        try {
            // Serves types 59, 60 and 61. Type 61 shows a reply-style line and a plain reply
            // label; 59 and 60 show a capped reply count, and only 60 also lists the replies under
            // the comment.
            Comment comment = (Comment) bean;

            final CircleImageView circleImageViewGrade = helper.getView(R.id.c_img_user);
            GuideHelper.loadImage(comment.getCommentUserPhoto(),circleImageViewGrade,true);

            helper.setText(R.id.tv_name, comment.getCommentUserName());//用户名
            helper.setText(R.id.tv_content, comment.getCommentContent());//内容

            helper.setText(R.id.tv_date,CommonUtils.formatTimeAgo(comment.getCommentDate(),"yy-MM"));//日期
            helper.setText(R.id.tv_praise_num, FormatUtils.integerToString(comment.getPraiseNumber()));//点赞数量
            // The reply label, praise area and comment area report clicks through the adapter's
            // child click listener.
            helper.addOnClickListener(R.id.tv_reply_num);//回复数量
            helper.addOnClickListener(R.id.ll_praise);
            helper.addOnClickListener(R.id.ll_comment);
            LinearLayout llReply = helper.getView(R.id.ll_reply);
            LinearLayout llCommentImg = helper.getView(R.id.ll_comment_img);
            TextView tvReplyNum = helper.getView(R.id.tv_reply_num);

            // The count is read for every type but only used in the labels for 59 and 60.
            int replyNum = comment.getReplayCount();
            if(type == 61){
                tvReplyNum.setText("回复");

                TextView tvContent = helper.getView(R.id.tv_content);
                String content = "";

                boolean isMain = false;
                // A comment whose comCommentId equals mainCommentId is the top comment and shows
                // its text alone; any other is prefixed with the name of the user it answers,
                // giving " 回复 X：" followed by the text.
                if(comment.getComCommentId()!=null&&comment.getComCommentId().equals(comment.getMainCommentId())){
                    isMain = true;
                }

                if(isMain){
                    content = comment.getCommentContent();
                    tvContent.setText(content);
                }else{
                    String replayName = comment.getBeCommentUserName();
                    if(!TextUtils.isEmpty(replayName)){
                        // Names and content are HTML-escaped before Html.fromHtml so characters
                        // such as < in user text are displayed rather than parsed as markup.
                        content += "<font> 回复 </font><font  color='#999999'>" + htmlEncode(replayName) + "：</font>";
                    }
                    content += htmlEncode(comment.getCommentContent());
                    tvContent.setText(Html.fromHtml(content));
                }
            }else {
                // Reply label: 0 or less shows "0回复", 1 to 98 show the number, 99 and more show
                // "99+回复"; e.g. 98 gives "98回复" and 99 gives "99+回复".
                if (replyNum <= 0) {
                    tvReplyNum.setText("0回复");
                } else if (replyNum < 99) {
                    tvReplyNum.setText(replyNum + "回复");
                } else {
                    tvReplyNum.setText("99+回复");
                }
            }

            ImageView imageViewPraise = helper.getView(R.id.img_praise);
            // Praised (havePraise equal to 1) shows the selected icon with an orange count; null
            // or any other value shows the normal icon with a gray count. Both branches set both,
            // since holders are reused.
            if(comment.getHavePraise()!=null&&comment.getHavePraise()==1){
                imageViewPraise.setImageResource(R.mipmap.icon_like_select);
                helper.setTextColor(R.id.tv_praise_num, Color.parseColor("#FF9B24"));
            }else{
                imageViewPraise.setImageResource(R.mipmap.icon_like_nomal);
                helper.setTextColor(R.id.tv_praise_num, Color.parseColor("#999999"));
            }

            String images = comment.getImageUrls();
            // Image URLs arrive as one comma-separated string, e.g. "a.jpg,b.jpg" becomes two
            // entries for the picture grid.
            if(!TextUtils.isEmpty(images)) {
                String[] urls = images.split(",");
                GuideHelper.showPicturesGrid(context,llCommentImg,urls);
            }else{
                llCommentImg.setVisibility(View.GONE);
            }

            // The reply list is built only for type 60; types 59 and 61 hide it.
            if(type != 59&&type != 61) {

                // Cleared first because reply views are added to llReply on each bind; without
                // this a recycled row would show the previous item's replies as well.
                llReply.removeAllViews();
                List<Comment> rplys = comment.getReplys();
                if (rplys != null && rplys.size() > 0) {
                    for (Comment comment1 : rplys) {
                        String replyName = comment1.getCommentUserName();
                        // The target name is escaped and given its colon here, before the check
                        // below decides whether it is used.
                        String rePlayCommenUserName = htmlEncode(comment1.getBeCommentUserName()) + "：";

                        boolean isMainComment = false;
                        // When the reply's replayId equals the comment owner's userId the reply is
                        // addressed to the comment's author, so the line reads "name : content"
                        // instead of "name 回复 target：content".
                        if(comment.getUserId()!=null&&comment.getUserId().equals(comment1.getReplayId()))
                            isMainComment = true;

                        // Inflated with a null parent, so the root attributes of
                        // item_comment_reply are not applied and llReply supplies default layout
                        // params in addView.
                        View viewReply = LayoutInflater.from(context).inflate(R.layout.item_comment_reply, null);
                        TextView textViewShow = (TextView) viewReply.findViewById(R.id.tv_reply_show);

                        LinearLayout llReplyImg = (LinearLayout) viewReply.findViewById(R.id.ll_reply_img);
                        // Cleared before the grid helper fills it with this reply's images.
                        llReplyImg.removeAllViews();
                        // The reply author's name sits in a gray font tag; an empty name leaves
                        // the tag empty.
                        StringBuilder contentBuilder = new StringBuilder("<font color='#999999'>");
                        if(!TextUtils.isEmpty(replyName)){
                            contentBuilder.append(htmlEncode(replyName));
                        }
                        String content = contentBuilder.append("</font>").toString();

                        if(isMainComment){//回复题主
                            content = content + "<font  color='#999999'> : </font>";
                        }else{
                            if(TextUtils.isEmpty(rePlayCommenUserName)){
                                rePlayCommenUserName = "";
                            }
                            content = content + "<font> 回复 </font><font  color='#999999'>" + rePlayCommenUserName + "</font>";
                        }

                        // An empty reply text adds nothing after the names.
                        if(!TextUtils.isEmpty(comment1.getCommentContent()))
                            content = content + "<font>"+htmlEncode(comment1.getCommentContent())+"</font>";
                        textViewShow.setText(Html.fromHtml(content));

                        String replyImages = comment1.getImageUrls();
                        if(!TextUtils.isEmpty(replyImages)) {
                            String[] urls = replyImages.split(",");
                            GuideHelper.showPicturesGrid(context,llReplyImg,urls);
                        }else{
                            llReplyImg.setVisibility(View.GONE);
                        }

                        llReply.addView(viewReply);
                    }
                } else {
                    // With no replies, a single placeholder row saying there are no replies yet is
                    // added instead.
                    View viewReply = LayoutInflater.from(context).inflate(R.layout.item_comment_reply, null);
                    TextView textViewShow = (TextView) viewReply.findViewById(R.id.tv_reply_show);
                    textViewShow.setText("暂无回复");
                    llReply.addView(viewReply);
                }

                llReply.setVisibility(View.VISIBLE);
            }else{
                llReply.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 评分item
     *
     * @param helper
     * @param bean
     */
    private void bindGrade(BaseViewHolder helper, Object bean) {
        try {
            Grade grade = (Grade) bean;

            CircleImageView circleImageViewGrade = helper.getView(R.id.c_img_user);
            GuideHelper.loadImage(grade.getGradePhoto(),circleImageViewGrade,true);

            helper.setText(R.id.tv_name, grade.getGradeUserName());//用户名
            // The date is shown through CommonUtils.formatTimeAgo with a year-month-day pattern.
            helper.setText(R.id.tv_date, CommonUtils.formatTimeAgo(grade.getScoreDate(), "yyyy-MM-dd"));//日期

            helper.setText(R.id.tv_content, grade.getContent());//内容

            //评分
            int scoreNum = grade.getScore()==null?0:grade.getScore();
            LinearLayout llScore = helper.getView(R.id.ll_item_score);
            // A null score was taken as 0 above. showStarRating gets the score, 5, and the dp_2
            // and dp_12 dimensions truncated to whole pixels.
            GuideHelper.showStarRating(context,llScore,scoreNum,5,(int)context.getResources().getDimension(R.dimen.dp_2),(int)context.getResources().getDimension(R.dimen.dp_12));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态item
     *
     * @param helper
     * @param bean
     */
    private void bindPost(BaseViewHolder helper, Object bean,int mType) {
        try {
            final PostResponse post = (PostResponse) bean;

            // setVisible switches between VISIBLE and INVISIBLE, so the top marker keeps its space
            // when the post is not pinned (top not equal to 1).
            helper.setVisible(R.id.tv_top, post.getTop()!=null&&post.getTop()==1);

            CircleImageView circleImageViewPost = helper.getView(R.id.c_img_user);
            ImageView imageViewPost = helper.getView(R.id.img_post);

            GuideHelper.loadImage(post.getUserPhoto(),circleImageViewPost,true);
            GuideHelper.loadImage(post.getMainImage(),imageViewPost,false);

            helper.setText(R.id.tv_name, post.getUserName());//用户名
            helper.setText(R.id.tv_title, post.getTitle());//标题
            helper.setText(R.id.tv_content, post.getContent());//内容
            helper.setText(R.id.tv_date, CommonUtils.formatTimeAgo(post.getPostDate(),""));

            // These texts are replaced just below by GuideHelper.formatCount, which is what the
            // row finally shows.
            helper.setText(R.id.tv_praise_num, FormatUtils.integerToString(post.getPraiseNumber()));
            helper.setText(R.id.tv_comment_num, FormatUtils.integerToString(post.getCommentNum()));

            TextView tvPraiseNum = helper.getView(R.id.tv_praise_num);
            ImageView imgPraise = helper.getView(R.id.img_praise);
            TextView tvCommentNum = helper.getView(R.id.tv_comment_num);

            tvPraiseNum.setText(GuideHelper.formatCount(post.getPraiseNumber()));
            tvCommentNum.setText(GuideHelper.formatCount(post.getCommentNum()));

            if(post.getHavePraise()!=null&&post.getHavePraise()==1){
                imgPraise.setImageResource(R.mipmap.icon_like_select);
                helper.setTextColor(R.id.tv_praise_num, Color.parseColor("#FF9B24"));
            }else{
                imgPraise.setImageResource(R.mipmap.icon_like_nomal);
                helper.setTextColor(R.id.tv_praise_num, Color.parseColor("#999999"));
            }

            helper.addOnClickListener(R.id.ll_praise);
            helper.addOnClickListener(R.id.ll_comment);
            helper.addOnClickListener(R.id.ll_details);
            EasySwipeMenuLayout easySwipeMenuLayout = helper.getView(R.id.easy_swipe_layout);
            // Left swipe is allowed only for types 20 and 21; types 47, 48 and 62 cannot swipe. It
            // is set both ways because holders are reused.
            if(mType != 20 &&
                    mType != 21)
                easySwipeMenuLayout.setCanLeftSwipe(false);
            else
                easySwipeMenuLayout.setCanLeftSwipe(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 景点
     * @param helper
     * @param bean
     */
    private void bindScenic(BaseViewHolder helper, Object bean) {
        try {
            ScenicResponce scenicResponce = (ScenicResponce) bean;

            ImageView imageViewScenic = helper.getView(R.id.img_scenic);

            GuideHelper.loadImage(scenicResponce.getImgUrl(),imageViewScenic,false);

            helper.setText(R.id.tv_name, scenicResponce.getName());//名称
            helper.setText(R.id.tv_intro, scenicResponce.getDescription());//介绍
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推荐
     * @param helper
     * @param bean
     */
    private void bindRecommend(BaseViewHolder helper, Object bean) {
        try {
            RecommondResponce recommond = (RecommondResponce) bean;

            ImageView imageViewRecommend = helper.getView(R.id.img_url);

            GuideHelper.loadImage(recommond.getImgUrl(),imageViewRecommend,false);

            helper.setText(R.id.tv_name, recommond.getName());//名称
            helper.setText(R.id.tv_content, recommond.getDesription());//描述
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 我的动态item（带审核状态）
     *
     * @param helper
     * @param bean
     */
    private void bindPostCheck(BaseViewHolder helper, Object bean) {
        try {
            PostResponse post = (PostResponse) bean;

            TextView textViewCheck = helper.getView(R.id.tv_check_state);
            // A null review state is stored back as 0 and shown as pending; 1 is approved and -1
            // rejected, each with its own background colour.
            if(post.getSate()== null){
                post.setSate(0);
            }
            if(post.getSate()==1){
                textViewCheck.setText("审核通过");
                textViewCheck.setBackgroundResource(R.color.color_check_state_pass);
            }else if (post.getSate()==-1){
                textViewCheck.setText("审核未通过");
                textViewCheck.setBackgroundResource(R.color.color_check_state_refuse);
            }else{
                textViewCheck.setText("等待审核");
                textViewCheck.setBackgroundResource(R.color.color_check_state_none);
            }
            textViewCheck.setVisibility(View.VISIBLE);

            ImageView imageViewPost = helper.getView(R.id.img_post);
            GuideHelper.loadImage(post.getMainImage(),imageViewPost,false);

            helper.setText(R.id.tv_title, post.getTitle());//标题
            helper.setText(R.id.tv_content, post.getContent());//内容
            helper.setText(R.id.tv_date, CommonUtils.formatTimeAgo(post.getPostDate(),""));

            helper.setText(R.id.tv_praise_num, FormatUtils.integerToString(post.getPraiseNumber()));
            helper.setText(R.id.tv_comment_num, FormatUtils.integerToString(post.getCommentNum()));

            // Own posts hide the author block and show the spacer in its place.
            LinearLayout llUserInfo = helper.getView(R.id.ll_user_info);
            View viewFooterEmpty = helper.getView(R.id.view_empty);
            llUserInfo.setVisibility(View.GONE);
            viewFooterEmpty.setVisibility(View.VISIBLE);

            ImageView imgPraise = helper.getView(R.id.img_praise);
            if(post.getHavePraise()!=null&&post.getHavePraise()==1){
                imgPraise.setImageResource(R.mipmap.icon_like_select);
                helper.setTextColor(R.id.tv_praise_num, Color.parseColor("#FF9B24"));
            }else{
                imgPraise.setImageResource(R.mipmap.icon_like_nomal);
                helper.setTextColor(R.id.tv_praise_num, Color.parseColor("#999999"));
            }


            helper.addOnClickListener(R.id.ll_praise);
            helper.addOnClickListener(R.id.ll_comment);
            helper.addOnClickListener(R.id.ll_details);
            // tv_delete is registered only for these own-post rows.
            helper.addOnClickListener(R.id.tv_delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 我的旅行item
     *
     * @param helper
     * @param bean
     */
    private void bindUserTravel(BaseViewHolder helper, Object bean) {
        try {
            UserTravelResponse userTravelResponse = (UserTravelResponse) bean;

            RoundImageView imageView = helper.getView(R.id.ri_img_view);
            GuideHelper.loadImage(userTravelResponse.getUserTravelImg(),imageView,false);

            // Creation time as relative text, followed by the travel name; the share and delete
            // areas report child clicks.
            helper.setText(R.id.tv_date, CommonUtils.formatTimeAgo(userTravelResponse.getCreateDate(),""));
            helper.setText(R.id.tv_name, userTravelResponse.getName());
            helper.addOnClickListener(R.id.ll_share_travels);
            helper.addOnClickListener(R.id.ll_delete);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 押金记录
     *
     * @param helper
     * @param bean
     */
    private void bindDepositRecord(BaseViewHolder helper, Object bean) {
        try {
            DepositExtend item = (DepositExtend) bean;
            RoundImageView imageView = helper.getView(R.id.img_guide);//导览包图片
            GuideHelper.loadImage(item.getPackageImg(),imageView,false);

            helper.setText(R.id.tv_guide_package_name, item.getPackageName());//包名称

            TextView textMoney = helper.getView(R.id.tv_record_money);

            TextView textDate = helper.getView(R.id.tv_date);//时间

            setDate(textDate,item.getChargeDate());

            // The amount is monney plus otherMonney, formatted and shown as a red charge; e.g. 10
            // and 5 give "-", the formatted 15 and "元".
            textMoney.setText("-"+GuideHelper.formatPrice((item.getMonney()+item.getOtherMonney()))+"元");
            textMoney.setTextColor(Color.parseColor("#F94E52"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收益-收入
     *
     * @param helper
     * @param bean
     */
    private void bindRevenueIncome(BaseViewHolder helper, Object bean) {
        try {
            // Captions are set in code on each bind; bindRevenueExpense writes the same views with
            // expense wording.
            helper.setText(R.id.tv_money_hint, "收入金额：");
            helper.setText(R.id.tv_date_hint, "到账时间：");
            RevenueDetail item = (RevenueDetail) bean;

            ImageView imageView = helper.getView(R.id.img_type);//分类图标
            TextView textViewType = helper.getView(R.id.tv_recharge_type);//购买方式
            TextView textViewNum = helper.getView(R.id.tv_recharge_num);//购买方式金额
            TextView textViewPayDate = helper.getView(R.id.text_pay_date);//付款或者到账时间
            LinearLayout llMultipleType = helper.getView(R.id.ll_multiple_type);//几种购买方式布局
            LinearLayout llMultipleMoney = helper.getView(R.id.ll_multiple_money);//几种购买方式布局
            // The multi-method breakdown is always hidden for revenue rows.
            llMultipleType.setVisibility(View.GONE);

            textViewType.setText(item.getRemark());
            // The amount is formatted by formatPrice and inserted into the money_unit string
            // resource.
            textViewNum.setText(context.getResources().getString(R.string.money_unit, GuideHelper.formatPrice(item.getMonney())));
            setDate(textViewPayDate,item.getDate());

            // The category icon comes from the sale type through setStatusIcon.
            setStatusIcon(imageView,item.getSaleType());

            helper.addOnClickListener(R.id.btn_details);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收益-支付
     *
     * @param helper
     * @param bean
     */
    private void bindRevenueExpense(BaseViewHolder helper, Object bean) {
        try {
            helper.setText(R.id.tv_money_hint, "消费金额：");
            helper.setText(R.id.tv_date_hint, "付款时间：");
            RevenueDetail item = (RevenueDetail) bean;

            TextView textViewType = helper.getView(R.id.tv_recharge_type);//购买方式
            TextView textViewNum = helper.getView(R.id.tv_recharge_num);//购买方式金额
            TextView textViewPayDate = helper.getView(R.id.text_pay_date);//付款或者到账时间
            ImageView imageView = helper.getView(R.id.img_type);//分类图标
            LinearLayout llMultipleType = helper.getView(R.id.ll_multiple_type);//几种购买方式布局
            LinearLayout llMultipleMoney = helper.getView(R.id.ll_multiple_money);//几种购买方式布局
            llMultipleType.setVisibility(View.GONE);

            textViewType.setText(item.getRemark());
            textViewNum.setText(context.getResources().getString(R.string.money_unit, GuideHelper.formatPrice(item.getMonney())));
            setDate(textViewPayDate,item.getDate());

            setStatusIcon(imageView,item.getSaleType());

            helper.addOnClickListener(R.id.btn_details);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 金豆充值记录
     *
     * @param helper
     * @param bean
     */
    private void bindGoldBeanCharge(BaseViewHolder helper, Object bean) {
        try {
            GoldBeanCharge item = (GoldBeanCharge) bean;

            helper.addOnClickListener(R.id.btn_details);
            TextView textViewType = helper.getView(R.id.tv_recharge_type);//购买方式
            TextView textViewNum = helper.getView(R.id.tv_recharge_num);//购买方式金额
            TextView textViewPayDate = helper.getView(R.id.text_pay_date);//付款或者到账时间
            LinearLayout llMultipleType = helper.getView(R.id.ll_multiple_type);//几种购买方式布局
            LinearLayout llMultipleMoney = helper.getView(R.id.ll_multiple_money);//几种购买方式布局
            // Cleared first because money views are appended below on every bind.
            llMultipleMoney.removeAllViews();
            String chargeDetail = item.getChargeDetail();//金豆充值详情
            // The breakdown appears only when chargeDetail contains a comma and splits into more
            // than one part: "a,b" gives two money lines, while "a," splits into just "a" because
            // trailing empty strings are dropped, so the breakdown stays hidden.
            if(!TextUtils.isEmpty(chargeDetail)&&chargeDetail.contains(",")) {
                String[] details = chargeDetail.split(",");
                if (details != null && details.length > 1) {
                    llMultipleType.setVisibility(View.VISIBLE);
                    for (int i = 0; i < details.length; i++) {
                        // Each part is inflated from text_money, whose root must be a TextView for
                        // this cast to succeed.
                        View viewItem = LayoutInflater.from(context).inflate(R.layout.text_money, null);
                        TextView textViewMoney = (TextView) viewItem;
                        textViewMoney.setText(details[i]);
                        llMultipleMoney.addView(textViewMoney);
                    }
                } else {//只有一种
                    llMultipleType.setVisibility(View.GONE);
                }
            }else{
                llMultipleType.setVisibility(View.GONE);
            }

            textViewType.setText(item.getTitle());//支付方式
            // The headline amount is countMonney, not the parts listed in the breakdown.
            textViewNum.setText(context.getResources().getString(R.string.money_unit, GuideHelper.formatPrice(item.getCountMonney())));
            setDate(textViewPayDate,item.getChargeDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 金豆消费记录
     *
     * @param helper
     * @param bean
     */
    private void bindGoldBeanConsume(BaseViewHolder helper, Object bean) {
        try {
            GoldBeanConsume item = (GoldBeanConsume) bean;

            ImageView imageView = helper.getView(R.id.img_type);//分类图标
            TextView textViewPayDate = helper.getView(R.id.text_pay_date);//付款或者到账时间

            setStatusIcon(imageView,item.getSaleType());
            helper.setText(R.id.tv_recharge_type,item.getRemark());
            helper.setText(R.id.tv_recharge_num,context.getString(R.string.money_unit, GuideHelper.formatPrice(item.getGoldBean())));
            // setGone with false hides the breakdown area for consumption rows.
            helper.setGone(R.id.ll_multiple_type,false);
            setDate(textViewPayDate,item.getChargeDate());
            helper.addOnClickListener(R.id.btn_details);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 金豆退款记录
     *
     * @param helper
     * @param bean
     */
    private void bindGoldBeanRefund(BaseViewHolder helper, Object bean) {
        try {
            // Refund rows reuse the GoldBeanConsume model but fill their own layout ids.
            GoldBeanConsume item = (GoldBeanConsume) bean;

            TextView tvDate = helper.getView(R.id.tv_refund_date);
            helper.setText(R.id.tv_remark, item.getRemark());
            helper.setText(R.id.tv_refund_money, context.getString(R.string.money_unit, GuideHelper.formatPrice(item.getGoldBean())));
            setDate(tvDate,item.getChargeDate());
            helper.addOnClickListener(R.id.btn_details);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 押金退款记录
     *
     * @param helper
     * @param bean
     */
    private void bindDepositRefund(BaseViewHolder helper, Object bean) {
        try {
            DepositExtend item = (DepositExtend) bean;

            RoundImageView imageView = helper.getView(R.id.img_guide);//导览包图片
            GuideHelper.loadImage(item.getPackageImg(),imageView,false);

            helper.setText(R.id.tv_guide_package_name, item.getPackageName());//包名称

            TextView textMoney = helper.getView(R.id.tv_record_money);
            TextView textDate = helper.getView(R.id.tv_date);

            // The refund is shown as a positive amount of monney plus otherMonney and is dated by
            // backDate rather than chargeDate.
            textMoney.setText("+" + GuideHelper.formatPrice((item.getMonney()+item.getOtherMonney())) + "元");
            setDate(textDate,item.getBackDate());
            textMoney.setTextColor(context.getResources().getColor(R.color.select_text_selected));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 公告
     * @param helper
     * @param bean
     */
    private void bindCircleNotice(BaseViewHolder helper, Object bean) {
        try {
            CircleMessageList item = (CircleMessageList) bean;

            TextView textView = helper.getView(R.id.tv_unread_num);
            // Unread badge: null counts as 0 and hides it, 1 to 98 show the number, 99 and above
            // show "99+".
            int unReadNum = item.getNoReadNumber()==null?0:item.getNoReadNumber();
            if (unReadNum > 0) {
                if (unReadNum < 99) {
                    textView.setText(unReadNum + "");
                } else {
                    textView.setText("99+");
                }
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }

            RoundImageView imageView = helper.getView(R.id.ri_img_view);
            GuideHelper.loadImage(item.getCircleImageUrl(),imageView,false);

            helper.setText(R.id.tv_name, item.getCompleteName());//名称
            helper.setText(R.id.tv_date, CommonUtils.formatTimeAgo(item.getSentDate(),""));//时间

            helper.setText(R.id.tv_new_content, item.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 排名
     *
     * @param helper
     * @param bean
     */
    private void bindIncomeRanking(BaseViewHolder helper, Object bean) {
        try {
            UserIncomeRankingList item = (UserIncomeRankingList) bean;


            CircleImageView imageView = helper.getView(R.id.c_img_user);

            // The rank text is the holder's adapter position. Positions 0 to 3 hide ll_content and
            // later positions show it; e.g. position 2 shows "2" with the content hidden, and
            // position 5 shows "5" with it visible.
            int position = helper.getAdapterPosition();
            //前三名隐藏内容区
            if (position <= 3) {
                helper.setGone(R.id.ll_content,false);
            } else {
                helper.setGone(R.id.ll_content,true);
            }
            helper.setText(R.id.tv_rank,position+"");
            GuideHelper.loadImage(item.getPhoto(),imageView,true);

            helper.setText(R.id.tv_name, item.getNickName());//名称
            // The income is turned into text by string concatenation and then placed in the
            // money_unit resource.
            helper.setText(R.id.tv_money, context.getString(R.string.money_unit, ((UserIncomeRankingList) bean).getIncome() + ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 城市列表
     * @param helper
     * @param bean
     */
    private void bindCity(BaseViewHolder helper, Object bean) {
        try {
            CityColligate cityColligate = (CityColligate) bean;

            FrameLayout frameLayout = helper.getView(R.id.frame_city);

            //按三列的列宽设置高度
            int width = ViewUtils.getColumnWidth(context,context.getResources().getDimension(R.dimen.dp_40),3);
            // The height is 1.045 times the column width that ViewUtils.getColumnWidth returns for
            // 3 columns and the dp_40 dimension; e.g. a 300 px width gives int(313.5) = 313 px.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,(int)(width*1.045));
            // New LinearLayout params replace the frame's existing ones on every bind, which fits
            // a LinearLayout parent.
            frameLayout.setLayoutParams(layoutParams);

            ImageView imageViewCity = helper.getView(R.id.img_city);
            GuideHelper.loadImage(cityColligate.getCityImage(),imageViewCity,false);

            helper.setText(R.id.tv_city_name, cityColligate.getCityName());//城市名字
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 景区列表
     * @param helper
     * @param bean
     */
    private void bindScenicColligate(BaseViewHolder helper, Object bean) {
        try {
            ScenicColligate scenicColligate = (ScenicColligate) bean;

            ImageView imageViewScenic = helper.getView(R.id.img_scenic);

            GuideHelper.loadImage(scenicColligate.getScenicImage(),imageViewScenic,false);

            TextView textViewNameBg = helper.getView(R.id.tv_name);
            TextView textViewName = helper.getView(R.id.tv_scenic_name);//景点名称
            TextView textViewContent = helper.getView(R.id.tv_intro);//景点介绍

            // Each text view is optional because getView returns null for ids missing from the
            // layout, so the scenic types can use layouts holding only some of these views; the
            // show name goes into both name views.
            if (textViewNameBg != null) {
                textViewNameBg.setText(scenicColligate.getShowName());
            }
            if (textViewName != null) {
                textViewName.setText(scenicColligate.getShowName());
            }
            if (textViewContent != null) {
                textViewContent.setText(scenicColligate.getDescription());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 导览包列表item
     *
     * @param helper
     * @param bean
     */
    private void bindGuidePackageColligate(BaseViewHolder helper, Object bean) {
        try {
            GuidePackageColligate pac = (GuidePackageColligate) bean;

            RoundImageView imageView = helper.getView(R.id.img_guide);//导览包图片
            GuideHelper.loadImage(pac.getGuidePackageImage(),imageView,false);

            helper.setText(R.id.tv_guide_package_name, pac.getScenicName()+"-"+pac.getGuidePackageName());//名称为 景区名称-包名称
            // An empty or null price falls back to "¥0/永久".
            helper.setText(R.id.tv_money, TextUtils.isEmpty(pac.getPrice())?"¥0/永久":pac.getPrice());//售价
            helper.setText(R.id.tv_author, pac.getAuthor());//作者
            helper.setText(R.id.tv_view_point_num, FormatUtils.integerToString(pac.getAttractionNum()));
            helper.setText(R.id.tv_voice_num, FormatUtils.integerToString(pac.getMusicNum()));
            helper.setText(R.id.tv_facilities_num, FormatUtils.integerToString(pac.getFacilityNum()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null is returned as null instead of being handed to TextUtils.htmlEncode.
     */
    private static String htmlEncode(String text){
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Gender 1 selects the woman icon; null and every other value select the man icon.
     */
    private void setGender(Integer sex,ImageView view){
        if(sex!=null&&sex==1)
            view.setImageResource(R.mipmap.pic_woman);
        else
            view.setImageResource(R.mipmap.pic_man);
    }

    /**
     * Shared date format for the record rows: year.month.day hour:minute.
     */
    private void setDate(TextView textView,Date date){
        textView.setText(CommonUtils.formatDate(date,"yyyy.MM.dd HH:mm"));
    }

    /**
     * A null status counts as 0. Only the upper bound is checked: a status at or beyond the array
     * length sets no icon, so the view keeps whatever it showed before.
     */
    private void setStatusIcon(ImageView img,Integer status){
        if(status == null)
            status = 0;
        if(status<statusIcons.length)
            img.setImageResource(statusIcons[status]);
    }
}
