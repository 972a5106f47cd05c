// Stand-in for FriendshipInfo of the Tencent IM demo's chat module (com.tencent.qcloud.timchat, not
// served): the logged-in user's friends, as TIMFriendshipManagerExt keeps them.
package com.tencent.qcloud.timchat.model;

import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;

public class FriendshipInfo {

    private static final FriendshipInfo instance = new FriendshipInfo();

    public static FriendshipInfo getInstance() {
        return instance;
    }

    public boolean isFriend(String identify) {
        return TIMFriendshipManagerExt.getInstance().isFriend(identify);
    }
}
