/*
 * Post row for the Sugar ORM: extending SugarRecord maps these fields to a local table and brings
 * the inherited id plus save and delete, and Serializable lets the whole object be passed on.
 * Fields hold the user and circle ids, title, main image, content and six int codes, with no
 * checks and no defaults beyond zero and null.
 */
package com.albetec.travel.model;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子（本地草稿）；本地保存时 id 为用户id与圈子id拼接的草稿键
 */
public class Post extends SugarRecord implements Serializable {

    private Long userId;
    private Long circleId;
    private String title;
    private String mainImage;
    /**
     * sate, top, essence, addEssenceTop, postType and push are primitive ints, so a fresh Post
     * stores 0 for each rather than null.
     */
    private int sate;
    private int top;
    private int essence;
    private int addEssenceTop;
    private int postType;
    private int push;
    private String content;
    //段落，本地另存为 PostItem
    @Ignore
    private List<PostItem> postItems;

    /**
     * Sugar needs a public no-argument constructor to create instances when it reads rows back.
     */
    public Post() {
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getCircleId() {
        return circleId;
    }

    public void setCircleId(Long circleId) {
        this.circleId = circleId;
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

    public int getSate() {
        return sate;
    }

    public void setSate(int sate) {
        this.sate = sate;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getEssence() {
        return essence;
    }

    public void setEssence(int essence) {
        this.essence = essence;
    }

    public int getAddEssenceTop() {
        return addEssenceTop;
    }

    public void setAddEssenceTop(int addEssenceTop) {
        this.addEssenceTop = addEssenceTop;
    }

    public int getPostType() {
        return postType;
    }

    public void setPostType(int postType) {
        this.postType = postType;
    }

    public int getPush() {
        return push;
    }

    public void setPush(int push) {
        this.push = push;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<PostItem> getPostItems() {
        return postItems;
    }

    public void setPostItems(List<PostItem> postItems) {
        this.postItems = postItems;
    }
}
