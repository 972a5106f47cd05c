// Stand-in for TIMAddFriendRequest of the Tencent IM SDK (com.tencent.imsdk.ext.sns, not served): a
// friend request. Requests are answered as added at once, so wording, remark and group have no one to
// be shown to and are not kept.
package com.tencent.imsdk.ext.sns;

public class TIMAddFriendRequest {

    final String identifier;

    public TIMAddFriendRequest(String identifier) {
        this.identifier = identifier;
    }

    public void setAddWording(String addWording) {
    }

    public void setRemark(String remark) {
    }

    public void setFriendGroup(String friendGroup) {
    }
}
