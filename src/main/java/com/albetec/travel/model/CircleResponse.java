/*
 * Extends Circle with values a client shows next to a post: the poster's profile and grade,
 * praise, favourite and comment counts, whether the viewer has praised or favourited it, an image
 * URL, a score and a tie-breaking number. Every field is a boxed type or reference that stays null
 * until it is set, and each accessor only reads or writes its own field.
 */
package com.albetec.travel.model;

public class CircleResponse extends Circle {
    //发布用户信息
    private UserExtendUI userExtendUI;
    //发布用户等级
    private Grade gradeObject;
    //点赞数量
    private Integer praiseNumber;
    //是否点赞
    private Integer havePraise;
    //是否收藏
    private Integer haveFind;
    //收藏数量
    private Integer findNumber;
    //图片url地址
    private String circleImageUrl;
    //等级分数
    private Double circleScore;
    //用于同距离排序
    private Integer circleNumber;
    //评论数
    private Integer commentNumber;

    public UserExtendUI getUserExtendUI() {
        return userExtendUI;
    }

    public void setUserExtendUI(UserExtendUI userExtendUI) {
        this.userExtendUI = userExtendUI;
    }

    public Grade getGradeObject() {
        return gradeObject;
    }

    public void setGradeObject(Grade gradeObject) {
        this.gradeObject = gradeObject;
    }

    public Integer getPraiseNumber() {
        return praiseNumber;
    }

    public void setPraiseNumber(Integer praiseNumber) {
        this.praiseNumber = praiseNumber;
    }

    /**
     * havePraise and haveFind are Integer flags, so a caller that unboxes a null one into an int
     * or a boolean test throws NullPointerException.
     */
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

    public Integer getFindNumber() {
        return findNumber;
    }

    public void setFindNumber(Integer findNumber) {
        this.findNumber = findNumber;
    }

    public String getCircleImageUrl() {
        return circleImageUrl;
    }

    public void setCircleImageUrl(String circleImageUrl) {
        this.circleImageUrl = circleImageUrl;
    }

    public Double getCircleScore() {
        return circleScore;
    }

    public void setCircleScore(Double circleScore) {
        this.circleScore = circleScore;
    }

    /**
     * The class itself never sorts by circleNumber; it only stores and returns the value.
     */
    public Integer getCircleNumber() {
        return circleNumber;
    }

    public void setCircleNumber(Integer circleNumber) {
        this.circleNumber = circleNumber;
    }

    public Integer getCommentNumber() {
        return commentNumber;
    }

    public void setCommentNumber(Integer commentNumber) {
        this.commentNumber = commentNumber;
    }
}
