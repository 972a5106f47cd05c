// Stand-in for TIMFriendResult of the Tencent IM SDK (com.tencent.imsdk.ext.sns, not served): the
// answer to one friend request.
package com.tencent.imsdk.ext.sns;

public class TIMFriendResult {

    private final String identifier;
    private final Status status;

    TIMFriendResult(String identifier, Status status) {
        this.identifier = identifier;
        this.status = status;
    }

    /** The identifier the request was for (the SDK's spelling). */
    public String getIdentifer() {
        return identifier;
    }

    public Status getStatus() {
        return status;
    }

    /** The answers a friend request can get. */
    public enum Status {
        TIM_FRIEND_STATUS_SUCC,
        TIM_ADD_FRIEND_STATUS_PENDING,
        TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD,
        TIM_ADD_FRIEND_STATUS_IN_OTHER_SIDE_BLACK_LIST,
        TIM_ADD_FRIEND_STATUS_IN_SELF_BLACK_LIST
    }
}
