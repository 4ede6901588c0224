/*
 * Keeps the playback queue as a synchronized list together with the index of the current item.
 * Items are found by queue id through a linear scan or by position. Removing an item moves the
 * current index so that it keeps pointing at the same item, or at the one before a removed current
 * item. getQueue returns the live list, which the callback publishes to the session.
 */
package com.albetec.travel.music;

import android.support.v4.media.session.MediaSessionCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class QueueManager {

    private List<MediaSessionCompat.QueueItem> queue;

    /**
     * The value can be -1 after the current first item is removed, and it equals the queue size
     * after setCurrentItem fails to find its item.
     */
    private int currentIndex = 0;

    public QueueManager() {
        // Each single list call is synchronized.
        queue = Collections.synchronizedList(new ArrayList<MediaSessionCompat.QueueItem>());
    }

    //向播放队列中添加一项
    public boolean addItem(MediaSessionCompat.QueueItem item) {
        // Duplicate queue ids are accepted, and lookups by id then find the first of them.
        return queue.add(item);
    }

    //从播放队列中移除一项
    public boolean removeItem(long queueId){
        try {
            if(queue != null && queue.size() > 0) {
                Iterator it = queue.iterator();
                int i = 0;
                while (it.hasNext()) {
                    MediaSessionCompat.QueueItem next = (MediaSessionCompat.QueueItem) it.next();
                    if (queueId == next.getQueueId()) {
                        // Removes by position, counting alongside the iterator. Only the first
                        // match is removed. The current index follows its item; when the current
                        // item itself goes, it steps back so that the next one is the item that
                        // takes its place.
                        if (i <= currentIndex) {
                            // Example: in [A,B,C] with current 1 (B), removing A gives [B,C] and
                            // index 0, still B; removing B instead gives index 0 (A), so
                            // skip-to-next plays C; removing C leaves index 1.
                            currentIndex--;
                        }
                        // List.remove returns the removed element, so any match yields true.
                        return queue.remove(i) != null;
                    }
                    i++;
                }
            }
        }catch (Exception e){
            // Any exception during the scan or the removal leaves the method returning false.
            e.printStackTrace();
        }
        return false;
    }

    //在播放队列中查找一项
    public MediaSessionCompat.QueueItem findItem(long queueId) {
        int i = 0;
        Iterator iterator = this.queue.iterator();
        MediaSessionCompat.QueueItem item;
        // Returns the first item whose queue id matches, or null when the scan runs out.
        do {
            if(!iterator.hasNext()) {
                item = null;
                break;
            }

            item = (MediaSessionCompat.QueueItem)iterator.next();
            if(item.getQueueId() == queueId) {
                break;
            }
            i++;
        } while(true);
        return item;
    }

    //按位置获取播放队列中的一项
    public MediaSessionCompat.QueueItem getItem(int index) {
        MediaSessionCompat.QueueItem item = null;
        // Out-of-range indexes, including -1, give null rather than throwing.
        if(index >= 0 && index < queue.size()) {
            item = queue.get(index);
        }

        return item;
    }

    public void setCurrentItem(MediaSessionCompat.QueueItem currentItem){
        int i = 0;
        for (MediaSessionCompat.QueueItem item : this.queue) {
            if(currentItem.getQueueId() == item.getQueueId()){
                break;
            }
            i++;
        }
        // If no item matches, i ends at the queue size, which getItem then treats as out of range;
        // a null argument throws.
        this.currentIndex = i;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    public List<MediaSessionCompat.QueueItem> getQueue() {
        // The same list instance is returned, so callers see and share later changes.
        return queue;
    }
}
