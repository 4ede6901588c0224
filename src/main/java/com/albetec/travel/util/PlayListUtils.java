/*
 * Bridges content models and the media session queue. createPlayListItem turns a
 * ScenicForGuidPackage, GuidePackgeResponse, AttractionsResponse or MyselfAttractionResponse into
 * a PlayListItem. toMediaDescription wraps that item in a MediaDescriptionCompat, serialized in
 * its extras under the key "PlayListItem", and containsPlayListItem reads the same key back from
 * queue items to match by type and id. Both methods must keep using that one key for the lookup to
 * work. Exceptions inside the three methods are caught, giving false or null instead.
 */
package com.albetec.travel.util;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.albetec.travel.model.AttractionsResponse;
import com.albetec.travel.model.City;
import com.albetec.travel.model.GuidePackgeResponse;
import com.albetec.travel.model.MyselfAttractionResponse;
import com.albetec.travel.model.PlayListItem;
import com.albetec.travel.model.ScenicForGuidPackage;

import java.util.List;

/* *
 * 功能简述: 播放列表相关处理 <br/>
 *
 */
public class PlayListUtils {

    /**
     * Returns true at the first queue entry whose stored item has the given type and id; a null or
     * empty list, or a null id, gives false.
     */
    public static boolean containsPlayListItem(List<MediaSessionCompat.QueueItem> list, Long id, int type) {
        //检测list中是否存在对应的mediaSession
        try {
            if (list != null && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    // A queue entry without extras, or whose extra isn't a PlayListItem, throws
                    // here, and the catch below ends the whole search with false even if a later
                    // entry would match.
                    PlayListItem playListItem = (PlayListItem) list.get(i).getDescription().getExtras().getSerializable("PlayListItem");
                    if (playListItem == null || playListItem.getType() != type) {
                        continue;
                    }
                    // == alone compares Long references; equals compares values, so two separate
                    // Long objects both holding 237 still match.
                    if (playListItem.getPlayListId() != null && id != null && (playListItem.getPlayListId() == id || playListItem.getPlayListId().equals(id))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 根据ContentItem来转换生成对应的MediaDescription
     */

    public static
    MediaDescriptionCompat toMediaDescription(PlayListItem contentItem) {
        // Stays null when any step below throws, so callers get null rather than an exception.
        MediaDescriptionCompat description = null;
        try {
            Bundle bundle = new Bundle();
            Uri imageUri = null;
            if (!TextUtils.isEmpty(contentItem.getImgUrl())) {
                imageUri = Uri.parse(contentItem.getImgUrl());
            }
            // Stored under the same key that containsPlayListItem reads back.
            bundle.putSerializable("PlayListItem", contentItem);
            // The later setExtras(bundle) call replaces the empty Bundle set before it, so the
            // built description carries the serialized item; mediaId serves as both the
            // description text and the media ID.
            description = new MediaDescriptionCompat.Builder()
                    .setDescription(contentItem.getMediaId())
                    .setExtras(new Bundle())
                    .setMediaId(contentItem.getMediaId())//设置唯一ID
                    .setMediaUri(Uri.parse(contentItem.getMusicUrl()))//设置音频URL
                    .setTitle(contentItem.getTitle())
                    .setSubtitle(contentItem.getTitle())
                    .setExtras(bundle)
                    .build();
        } catch (Exception e) {
        }
        return description;
    }

    /**
     * 将对应的数据封装为单条的PlayListItem
     * type: 1 城市, 2 景点, 3 导览包, 4 景区讲解点, 5 私人导览点
     */
    public static
    PlayListItem createPlayListItem(Context context, int type, Object item) {
        // Returns null for a null item (with a toast), for type 1, for an unmatched type or a
        // missing music URL (with a toast), and after showError when anything throws.
        PlayListItem playListItem = null;

        try {
            if (item == null) {
                ToastUtils.showMessage(context, "没找到可播放的文件");
                return null;
            }
            playListItem = new PlayListItem();


            Long cityId = null;
            Long scenicId = null;
            Long guidePackageId = null;
            Long attractionsId = null;
            Long selfViewSpotId = null;
            Long id = null;
            String mediaId = "";
            String queueMediaId = "";
            double lat = 0, lng = 0;
            String musicUrl = "";
            String picUrl = "";
            String title = "";

            // City items never yield a playable entry.
            if (type == 1 && item instanceof City) {
                return null;
            } else if (type == 2 && item instanceof ScenicForGuidPackage) {
                ScenicForGuidPackage scenic = (ScenicForGuidPackage) item;
                cityId = scenic.getCityId();
                scenicId = scenic.getScenicId();
                // Every branch builds the id as the type digit followed by the source id in
                // decimal: type 2 with scenicId 37 gives mediaId "237" and id 237. A null scenicId
                // gives "2null", whose parseLong throws and ends in showError.
                mediaId = "" + type + scenicId;
                id = Long.parseLong(mediaId);
                title = scenic.getName();
                queueMediaId = "" + id;
                musicUrl = scenic.getScenicMusicUrl();
                // Coordinates pass through their string form; a null becomes 0 and parses to 0.0.
                lat = Double.parseDouble("" + (scenic.getLat() == null ? 0 : scenic.getLat()));
                lng = Double.parseDouble("" + (scenic.getLng() == null ? 0 : scenic.getLng()));
            } else if (type == 3 && item instanceof GuidePackgeResponse) {
                GuidePackgeResponse guide = (GuidePackgeResponse) item;
                // A package without a city keeps cityId null.
                cityId = guide.getCity() != null ? guide.getCity().getCityId() : null;
                scenicId = guide.getScenicId();
                guidePackageId = guide.getGuidePackageId();
                mediaId = "" + type + guidePackageId;
                id = Long.parseLong(mediaId);
                title = guide.getName();
                queueMediaId = "" + id;
                musicUrl = guide.getScenicMusicUrl();
                ScenicForGuidPackage tmpScenic = guide.getScenic();
                // Without a scenic object the coordinates stay 0.
                if (tmpScenic != null) {
                    lat = Double.parseDouble("" + (tmpScenic.getLat() == null ? 0 : tmpScenic.getLat()));
                    lng = Double.parseDouble("" + (tmpScenic.getLng() == null ? 0 : tmpScenic.getLng()));
                }
            } else if (type == 4 && item instanceof AttractionsResponse) {
                AttractionsResponse attractions = (AttractionsResponse) item;
                guidePackageId = attractions.getGuidePackageId();
                attractionsId = attractions.getAttractionsId();
                // cityId and scenicId stay null for this type.
                mediaId = type + "" + attractionsId;
                id = Long.parseLong(mediaId);
                title = attractions.getName();
                queueMediaId = "" + id;
                musicUrl = attractions.getMusicUrl();
                picUrl = attractions.getAttractionsImg();
                lat = Double.parseDouble("" + (attractions.getAttractionsLat() == null ? 0 : attractions.getAttractionsLat()));
                lng = Double.parseDouble("" + (attractions.getAttractionsLng() == null ? 0 : attractions.getAttractionsLng()));
            } else if (type == 5 && item instanceof MyselfAttractionResponse) {
                MyselfAttractionResponse viewSpot = (MyselfAttractionResponse) item;
                cityId = viewSpot.getCityId();
                scenicId = viewSpot.getScenicId();
                selfViewSpotId = viewSpot.getMyselfAttractionId();
                mediaId = "" + type + selfViewSpotId;
                id = Long.parseLong(mediaId);
                title = viewSpot.getName();
                queueMediaId = "" + id;
                musicUrl = viewSpot.getMusicUrl();
                picUrl = viewSpot.getImgUrlPosition();
                lat = Double.parseDouble("" + (viewSpot.getLat() == null ? 0 : viewSpot.getLat()));
                lng = Double.parseDouble("" + (viewSpot.getLng() == null ? 0 : viewSpot.getLng()));
            }
            // An item whose class doesn't fit its type leaves id null, so it is rejected here, as
            // is a null or empty music URL.
            if (TextUtils.isEmpty(musicUrl) || id == null || mediaId == null) {
                //创建项有误清空playListItem
                ToastUtils.showMessage(context, "没找到可播放的文件");
                return null;
            }
            playListItem.setPlayListId(id);//必传参数
            playListItem.setType(type);//必传参数
            playListItem.setMediaId(mediaId);//必传参数
            playListItem.setCityId(cityId);
            playListItem.setScenicId(scenicId);
            playListItem.setGuidePackageId(guidePackageId);
            playListItem.setAttractionsId(attractionsId);
            playListItem.setSelfViewSpotId(selfViewSpotId);
            // Every new item starts as not bought.
            playListItem.setBuy(false);
            playListItem.setTitle(title);//标题
            // The queue ID holds the same digits as the numeric id.
            playListItem.setQueueId(queueMediaId);//播放队列ID
            playListItem.setMusicUrl(musicUrl);
            playListItem.setImgUrl(picUrl);
            playListItem.setLng(lng);
            playListItem.setLat(lat);

            return playListItem;
        } catch (Exception e) {
            // Reached on parse failures such as "2null"; control then falls through to return
            // null.
            ToastUtils.showError(context, e);
        }

        return null;
    }

}
