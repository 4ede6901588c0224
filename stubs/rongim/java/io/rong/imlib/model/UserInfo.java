// Stand-in for RongCloud IMLib 2.x UserInfo.
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

    private final String userId;
    private final String name;

    /**
     * This stub drops portraitUri, unlike IMLib's UserInfo, which keeps it for getPortraitUri().
     */
    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
