/*
 * Describes one image folder, its path, name, thumbnail, picture count and positions, through
 * public fields with no accessors.
 */
package com.albetec.travel.model.local;

import java.io.Serializable;

/**
 * 文件夹对象
 */
public class ImageFolderBean implements Serializable {
    private static final long serialVersionUID = 6645873496414509455L;
    public int _id;
    public String path;       //当前文件夹的路径
    public String fileName;   //文件名字
    public String thumbnailsPath;//缩略图
    public int pisNum = 0;        //文件夹图片数量，会随着扫描过程增加而增加
    public int position; //从全部图片点进去文件夹后的位置
    public int selectPosition;
}
