/*
 * Represents one entry of a post: text and an image reference filed under a post id, with a type
 * code and a sort number. Sugar ORM stores it.
 */
package com.albetec.travel.model;

import com.orm.SugarRecord;

import java.io.Serializable;

public class PostItem extends SugarRecord implements Serializable {

    /**
     * Nothing in this class generates this value. It is a separate field from the id that
     * SugarRecord assigns.
     */
    private Long postItemId;//帖子条目id,自动生成

    /**
     * The post is referenced by id only, so loading the post itself takes a separate lookup.
     */
    private Long postId;//帖子id

    private Integer itemType;//条目类型 0修改自定义内容 1插入景区，景点

    /**
     * Order is not enforced here, so duplicate or missing itemSort values are kept, and whoever
     * renders the post decides how ties and nulls sort.
     */
    private Integer itemSort;//条目序号

    private String itemText;//条目文本

    private String itemImg;//条目图片

    public Long getPostItemId() {
        return postItemId;
    }

    public void setPostItemId(Long postItemId) {
        this.postItemId = postItemId;
    }

    public Long getPostId() {
        return postId;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public Integer getItemType() {
        return itemType;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
    }

    public Integer getItemSort() {
        return itemSort;
    }

    public void setItemSort(Integer itemSort) {
        this.itemSort = itemSort;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public String getItemImg() {
        return itemImg;
    }

    public void setItemImg(String itemImg) {
        this.itemImg = itemImg;
    }
}
