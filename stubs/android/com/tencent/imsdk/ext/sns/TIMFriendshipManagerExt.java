// Stand-in for TIMFriendshipManagerExt of the Tencent IM SDK (com.tencent.imsdk.ext.sns, not served):
// friend requests are answered as added at once, and each user's friends are kept in memory.
package com.tencent.imsdk.ext.sns;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMFriendshipManagerExt {

    private static final TIMFriendshipManagerExt instance = new TIMFriendshipManagerExt();
    private final Map<String, Set<String>> friends = new HashMap<>();

    public static TIMFriendshipManagerExt getInstance() {
        return instance;
    }

    /**
     * Adds each requested user to the logged-in user's friends; every result is
     * TIM_FRIEND_STATUS_SUCC. A request without an identifier (a person with no IM account) fails
     * the call with the SDK's code 6011.
     */
    public void addFriend(List<TIMAddFriendRequest> requests, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        List<TIMFriendResult> results = new ArrayList<>();
        for (TIMAddFriendRequest request : requests) {
            if (request.identifier == null || request.identifier.isEmpty()) {
                callBack.onError(6011, "to account not exist");
                return;
            }
            selfFriends().add(request.identifier);
            results.add(new TIMFriendResult(request.identifier, TIMFriendResult.Status.TIM_FRIEND_STATUS_SUCC));
        }
        callBack.onSuccess(results);
    }

    /**
     * Whether the user is a friend of the logged-in user.
     */
    public boolean isFriend(String identifier) {
        return selfFriends().contains(identifier);
    }

    private Set<String> selfFriends() {
        String user = TIMManager.getInstance().getLoginUser();
        Set<String> set = friends.get(user);
        if (set == null) {
            set = new HashSet<>();
            friends.put(user, set);
        }
        return set;
    }
}
