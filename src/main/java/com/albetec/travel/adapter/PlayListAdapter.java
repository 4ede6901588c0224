/*
 * Lists playlist entries and highlights the one whose id matches currentPlayListId, showing its
 * play flag and a play/pause icon that follows the activity's media controller state. The id is
 * set from outside through setCurrentPlayListId or setPlayingListId, and neither setter notifies,
 * so the caller must refresh the list. getCurrentId and getPlayingListId return the same field,
 * and getCurrentItem and getPlayingItem both delegate to findCurrentItem.
 */
package com.albetec.travel.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.albetec.travel.R;
import com.albetec.travel.model.PlayListItem;

import java.util.List;

public class PlayListAdapter extends BaseQuickAdapter<PlayListItem, BaseViewHolder> {

    /**
     * Starts at -1L; a row is highlighted only when its item's id matches this value.
     */
    private Long currentPlayListId = -1L;

    private Activity activity;

    public PlayListAdapter(int layoutResId, @Nullable List<PlayListItem> data, Activity activity) {
        super(layoutResId, data);
        this.activity = activity;
    }

    public Long getCurrentPlayListId() {
        return currentPlayListId;
    }

    public void setCurrentPlayListId(Long currentPlayListId) {
        this.currentPlayListId = currentPlayListId;
    }

    @Override
    protected void convert(BaseViewHolder helper, PlayListItem item) {
        try {
            helper.setText(R.id.text_play_item_title, item.getTitle());
            // The flag image is set on every bind; its visibility is decided below.
            helper.setImageResource(R.id.img_play_flag, R.mipmap.icon_playlist_playing);
            helper.addOnClickListener(R.id.ll_item_play_pause);
            // The == test catches identical references, and the equals test matches equal id
            // values that == does not.
            if (currentPlayListId == item.getPlayListId() || (currentPlayListId != null && currentPlayListId.equals(item.getPlayListId()))) {
                helper.setTextColor(R.id.text_play_item_title, mContext.getResources().getColor(R.color.select_text_selected));
                try {
                    // MediaControllerCompat.getMediaController returns null when the activity has
                    // no controller; the exception that follows is caught here, so the row stays
                    // highlighted but its icon is left from an earlier bind.
                    MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(activity);
                    PlaybackStateCompat playbackState = mediaController.getPlaybackState();
                    // Only the playing and paused states change the icon; any other state keeps
                    // the icon from an earlier bind.
                    if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
                        helper.setImageResource(R.id.img_item_play_pause, R.mipmap.icon_playlist_playtransmit);
                    } else if (playbackState.getState() == PlaybackStateCompat.STATE_PAUSED) {
                        helper.setImageResource(R.id.img_item_play_pause, R.mipmap.icon_playlist_playpause_green);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                helper.setVisible(R.id.img_play_flag, true);
            } else {
                // Rows that are not current are reset to white text and the plain icon, so a
                // recycled row loses an earlier highlight.
                helper.setTextColor(R.id.text_play_item_title, mContext.getResources().getColor(R.color.white));
                helper.setImageResource(R.id.img_item_play_pause, R.mipmap.icon_playlist_playpause);
                helper.setVisible(R.id.img_play_flag, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PlayListItem findCurrentItem() {
        PlayListItem item = null;
        try {
            List<PlayListItem> items = getData();
            for (int i = 0; i < items.size(); i++) {
                PlayListItem current = items.get(i);
                // The loop does not stop at a match, so with duplicate ids the last one wins. If
                // currentPlayListId is null and an item's id is not, equals throws, and the catch
                // returns whatever matched before that item.
                if (current != null && (current.getPlayListId() == currentPlayListId || currentPlayListId.equals(current.getPlayListId()))) {
                    item = current;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public Long getCurrentId() {
        return getCurrentPlayListId();
    }

    public Long getPlayingListId() {
        return getCurrentPlayListId();
    }

    public void setPlayingListId(Long playingListId) {
        setCurrentPlayListId(playingListId);
    }

    public PlayListItem getCurrentItem() {
        return findCurrentItem();
    }

    public PlayListItem getPlayingItem() {
        return findCurrentItem();
    }
}
