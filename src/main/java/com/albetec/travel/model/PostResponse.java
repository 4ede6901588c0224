/*
 * Serializable holder for a post as returned for display: post, user and user circle ids, the
 * author's name and photo, circle name, title, main image, content, type, sate and top codes, a
 * post Date, praise and comment counts, two have-flags kept as Integer, and the list of PostItem
 * entries. Unlike Post it does not extend SugarRecord, so the Sugar ORM does not store it, and it
 * carries every value, including postItems, as a plain field. All members are boxed types or
 * references, so each starts null.
 */
package com.albetec.travel.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PostResponse implements Serializable {

    private Long postId;
    private Long userId;
    /**
     * userCircleId is a separate field from postId and userId, and nothing here ties it to
     * circleName.
     */
    private Long userCircleId;
    private String userName;
    private String userPhoto;
    private String circleName;
    private String title;
    private String mainImage;
    private String content;
    /**
     * postType, sate and top are Integer here but int in Post, so copying them into a Post unboxes
     * them and throws NullPointerException on null.
     */
    private Integer postType;
    private Integer sate;
    private Integer top;
    private Date postDate;
    private Integer praiseNumber;
    /**
     * havePraise and haveFind are Integer, not boolean, so callers test their numeric value; no
     * allowed values are enforced here.
     */
    private Integer havePraise;
    private Integer haveFind;
    private Integer commentNum;
    /**
     * The list reference is stored as given, so edits made through the caller's list show here
     * too.
     */
    private List<PostItem> postItems;

    public Long getPostId() {
        return postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getUserCircleId() {
        return userCircleId;
    }

    public void setUserCircleId(Long userCircleId) {
        this.userCircleId = userCircleId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getPostType() {
        return postType;
    }

    public void setPostType(Integer postType) {
        this.postType = postType;
    }

    public Integer getSate() {
        return sate;
    }

    public void setSate(Integer sate) {
        this.sate = sate;
    }

    public Integer getTop() {
        return top;
    }

    public void setTop(Integer top) {
        this.top = top;
    }

    public Date getPostDate() {
        return postDate;
    }

    public void setPostDate(Date postDate) {
        this.postDate = postDate;
    }

    public Integer getPraiseNumber() {
        return praiseNumber;
    }

    public void setPraiseNumber(Integer praiseNumber) {
        this.praiseNumber = praiseNumber;
    }

    public Integer getHavePraise() {
        return havePraise;
    }

    public void setHavePraise(Integer havePraise) {
        this.havePraise = havePraise;
    }

    public Integer getHaveFind() {
        return haveFind;
    }

    public void setHaveFind(Integer haveFind) {
        this.haveFind = haveFind;
    }

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public List<PostItem> getPostItems() {
        return postItems;
    }

    public void setPostItems(List<PostItem> postItems) {
        this.postItems = postItems;
    }
}
