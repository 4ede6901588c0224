/*
 * Shared string key names for media values; the session callback uses playingIndex as a metadata
 * key that holds the queue id of the playing item.
 */
package com.albetec.travel.music;

public class MediaKeys {
    public static String mediaInfoUrl = "MEDIA_INFO_URL";
    //媒体文件索引键值
    public static String mediaInfoFileId = "MEDIA_INFO_FILE_ID";
    //媒体文件后缀键值
    public static String mediaInfoSuffix = "MEDIA_INFO_SUFFIX";
    //当前播放节目ID
    public static String playingIndex = "MEDIA_PLAYING_INDEX";
    //播放时长
    public static String mediaDuration = "MEDIA_DURATION";
}
