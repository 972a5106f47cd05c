// Stand-in for TIMFriendshipManager of the Tencent IM SDK (com.tencent.imsdk, not served): keeps each
// user's own profile in memory.
package com.tencent.imsdk;

import java.util.HashMap;
import java.util.Map;

public class TIMFriendshipManager {

    private static final TIMFriendshipManager instance = new TIMFriendshipManager();
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /**
     * Sets the fields of the param that were given on the logged-in user's profile.
     */
    public void modifyProfile(ModifyUserProfileParam param, TIMCallBack callBack) {
        TIMUserProfile profile = selfProfile();
        if (param.nickname != null) {
            profile.nickName = param.nickname;
        }
        if (param.faceUrl != null) {
            profile.faceUrl = param.faceUrl;
        }
        callBack.onSuccess();
    }

    public void getSelfProfile(TIMValueCallBack<TIMUserProfile> callBack) {
        callBack.onSuccess(selfProfile());
    }

    private TIMUserProfile selfProfile() {
        String user = TIMManager.getInstance().getLoginUser();
        TIMUserProfile profile = profiles.get(user);
        if (profile == null) {
            profile = new TIMUserProfile();
            profiles.put(user, profile);
        }
        return profile;
    }

    /**
     * The profile fields to change; those not set stay as they are.
     */
    public static class ModifyUserProfileParam {
        private String nickname;
        private String faceUrl;

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public void setFaceUrl(String faceUrl) {
            this.faceUrl = faceUrl;
        }
    }
}
