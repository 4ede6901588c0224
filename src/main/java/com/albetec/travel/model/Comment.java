/*
 * Holds one comment on a post, persisted through Sugar ORM because it extends SugarRecord, and
 * Serializable so it can be written out as a whole object. A comment can carry its own replies in
 * replys, which gives a tree of the same type, while replayCount is kept separately as a plain
 * int. Links to other comments are held only as Long ids (comCommentId, replayId, mainCommentId),
 * not as object references, so following a link means looking the id up elsewhere.
 */
package com.albetec.travel.model;

import com.orm.SugarRecord;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Extending SugarRecord gives each instance the ORM's own id and its save and delete methods,
 * which are separate from the commentId field kept here.
 */
public class Comment extends SugarRecord implements Serializable {
    //评论id
    private Long commentId;
    //帖子id
    private Long postId;
    //二级评论id
    private Long comCommentId;
    //评论时间
    private Date commentDate;
    //用户id
    private Long userId;
    //用户姓名
    private String commentUserName;
    //被评论用户姓名
    private String beCommentUserName;
    //用户头像
    private String commentUserPhoto;
    //状态
    private Integer state;
    //回复评论id
    private Long replayId;
    //主要评论id
    private Long mainCommentId;
    //评论内容
    private String commentContent;
    //评论图片链接
    private String imageUrls;
    //点赞数量
    private Integer praiseNumber;
    //是否点赞
    private Integer havePraise;
    //二级评论
    private List<Comment> replys;
    //回复数量
    private int replayCount;


    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public Long getPostId() {
        return postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public Long getComCommentId() {
        return comCommentId;
    }

    public void setComCommentId(Long comCommentId) {
        this.comCommentId = comCommentId;
    }

    /**
     * Returns the stored Date object itself; Date is mutable, so changing the returned value
     * changes this comment's time.
     */
    public Date getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(Date commentDate) {
        this.commentDate = commentDate;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Long getReplayId() {
        return replayId;
    }

    public void setReplayId(Long replayId) {
        this.replayId = replayId;
    }

    public Long getMainCommentId() {
        return mainCommentId;
    }

    public void setMainCommentId(Long mainCommentId) {
        this.mainCommentId = mainCommentId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getImageUrls() {
        return imageUrls;
    }

    public void setImageUrls(String imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public void setCommentUserName(String commentUserName) {
        this.commentUserName = commentUserName;
    }

    /**
     * havePraise and praiseNumber are boxed, so either may be null when read, and unboxing a null
     * one throws NullPointerException.
     */
    public Integer getHavePraise() {
        return havePraise;
    }

    public void setHavePraise(Integer havePraise) {
        this.havePraise = havePraise;
    }

    public Integer getPraiseNumber() {
        return praiseNumber;
    }

    public void setPraiseNumber(Integer praiseNumber) {
        this.praiseNumber = praiseNumber;
    }

    public String getBeCommentUserName() {
        return beCommentUserName;
    }

    public void setBeCommentUserName(String beCommentUserName) {
        this.beCommentUserName = beCommentUserName;
    }

    /**
     * Returns the list reference, not a copy. Serializing this comment writes every reply in it as
     * well, so the list's own class must also be Serializable for that to succeed.
     */
    public List<Comment> getReplys() {
        return replys;
    }

    public void setReplys(List<Comment> replys) {
        this.replys = replys;
    }

    public String getCommentUserPhoto() {
        return commentUserPhoto;
    }

    public void setCommentUserPhoto(String commentUserPhoto) {
        this.commentUserPhoto = commentUserPhoto;
    }

    /**
     * replayCount is a primitive int, so an unset count reads as 0, and nothing here ties it to
     * the size of replys.
     */
    public int getReplayCount() {
        return replayCount;
    }

    public void setReplayCount(int replayCount) {
        this.replayCount = replayCount;
    }
}
