// Stand-in for TIMUserProfile of the Tencent IM SDK (com.tencent.imsdk, not served): the profile kept
// by TIMFriendshipManager.
package com.tencent.imsdk;

public class TIMUserProfile {

    String nickName = "";
    String faceUrl = "";

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
