/*
 * Keeps a process-wide map from id to WhetherToPlay, created on the first put; a get before any
 * put returns null.
 */
package com.albetec.travel.util;

import com.albetec.travel.model.WhetherToPlay;

import java.util.concurrent.ConcurrentHashMap;

public class PlayStateCache {
    //按ID保存播放状态
    private static ConcurrentHashMap<Long, WhetherToPlay> playStates;

    public static void putPlayState(Long id, WhetherToPlay value) {
        if (playStates == null) {
            playStates = new ConcurrentHashMap<>();
        }
        // ConcurrentHashMap rejects null keys and values, so a null id or value throws
        // NullPointerException.
        playStates.put(id, value);
    }

    public static WhetherToPlay getPlayState(Long mediaId) {
        if (playStates != null) {
            return playStates.get(mediaId);
        }
        return null;
    }
}
