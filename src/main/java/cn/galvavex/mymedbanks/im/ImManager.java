/*
 * Connects the app's signed-in user to the Tencent IM SDK. init2 sets up the SDK and offline-push
 * notifications, and copies the stored identity into the chat module. login2 builds a user config
 * with status, connection and refresh listeners plus the chat module's event hooks, then logs in
 * with the identifier and sig kept in the app's user info. The shared loginCallback starts message
 * handling and, on success, syncs nickname and avatar into the IM profile. When the sig expires,
 * fetchUserSig writes a new sig into that same user info and calls login2 again, so login2 always
 * reads credentials from there.
 */
package cn.galvavex.mymedbanks.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.bean.SignDataBean;
import cn.galvavex.mymedbanks.fragment.MessageFragment;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.toast.LogUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.sns.TIMAddFriendRequest;
import com.tencent.imsdk.ext.sns.TIMFriendResult;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;
import com.tencent.qcloud.presentation.event.FriendshipEvent;
import com.tencent.qcloud.presentation.event.GroupEvent;
import com.tencent.qcloud.presentation.event.MessageEvent;
import com.tencent.qcloud.presentation.event.RefreshEvent;
import com.tencent.qcloud.timchat.utils.Foreground;
import com.tencent.qcloud.timchat.utils.PushUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class ImManager {

    // Tencent IM SDK app id
    private static final int IM_SDK_APP_ID = 0;

    /**
     * Delegates to fetchUserSig, whose success path calls login2, so a successful refresh also
     * logs in again with a freshly built user config.
     */
    static void refreshUserSig(){
        fetchUserSig();
    }

    /**
     * Sets the chat module's static context, starts foreground tracking on the application
     * instance, then initialises the SDK with debug-level log printing. Stored user info is
     * mirrored into the chat module right away, so chat screens have a name and avatar before the
     * IM login completes.
     */
    public static void init2(Context context) {
        // The chat module keeps its own static context, so it is set before any of that module's
        // helpers below run.
        com.tencent.qcloud.timchat.MyApplication.context = context;
        Foreground.init(MyApplication.getInstance());
        // sdk log 级别设置
        TIMSdkConfig config = new TIMSdkConfig(IM_SDK_APP_ID)
                .enableLogPrint(true)
                .setLogLevel(TIMLogLevel.DEBUG);

        // init im sdk
        TIMManager.getInstance().init(context, config);

        //注册消息监听器，接收离线推送消息
        TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
            @Override
            public void handleNotification(TIMOfflinePushNotification notification) {
                // The context captured here is init2's parameter, not the application instance
                // used elsewhere in this class.
                notification.doNotify(context, R.mipmap.logo);
            }
        });

        // Requires user info plus a non-empty identifier and sig; a user info with a blank sig
        // skips the mirroring.
        if (hasLoginInfo()) {
          updateLocalUserInfo();
        }
    }

    /**
     * True only when user info exists and both the IM identifier and the IM sig are non-empty;
     * login2 uses the same test as its gate.
     */
    private static boolean hasLoginInfo() {
        return MyApplication.getInstance().getUserInfo() != null && !TextUtils.isEmpty(MyApplication.getInstance().getUserInfo().getData().getIm_identifier()) && !TextUtils.isEmpty(MyApplication.getInstance().getUserInfo().getData().getIm_sig());
    }

    /**
     * Does nothing without login info. Each call creates a new TIMUserConfig, registers it on the
     * manager, and then logs in, so calling it again (as fetchUserSig does) replaces the listeners
     * rather than adding to them.
     */
    public static void login2() {
        if (hasLoginInfo()) {

            // 初始化 SDK 基本配置
            TIMUserConfig userConfig = new TIMUserConfig()
                    // 设置用户状态变更事件监听器
                    .setUserStatusListener(new TIMUserStatusListener() {
                        @Override
                        public void onForceOffline() {
                            //被其他终端踢下线
                            Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.kick_logout), Toast.LENGTH_SHORT).show();
                            // Shows the kick-out toast first, then signs the user out of the app
                            // itself, not just the IM session.
                            CommonUiUtils.logout(MyApplication.getInstance());
                        }

                        @Override
                        public void onUserSigExpired() {
                            //用户签名过期了，需要刷新userSig重新登录SDK
                            Toast.makeText(MyApplication.getInstance(), "票据过期,请稍后再用", Toast.LENGTH_SHORT).show();

                            // A failed sig fetch is only logged, so no re-login follows.
                            refreshUserSig();
                        }
                    })
                    //设置连接状态事件监听器
                    .setConnectionListener(new TIMConnListener() {
                        @Override
                        public void onConnected() {
                            Log.i("imtag", "onConnected");
                        }

                        @Override
                        public void onDisconnected(int code, String desc) {
                            Log.i("imtag", "onDisconnected");
                        }

                        @Override
                        public void onWifiNeedAuth(String name) {
                            Log.i("imtag", "onWifiNeedAuth");
                        }
                    })
                    //设置会话刷新监听器
                    .setRefreshListener(new TIMRefreshListener() {
                               @Override
                               public void onRefresh() {
                                   Log.i("imtag", "onRefresh");
                               }

                               @Override
                               public void onRefreshConversation(List<TIMConversation> conversations) {
                                   Log.i("imtag", "onRefreshConversation, conversation size: " + conversations.size());
                               }
                           }
                    );
            //设置刷新监听
            RefreshEvent.getInstance().init(userConfig);
            // FriendshipEvent and GroupEvent return the config they extend; it is carried forward
            // so that setUserConfig receives their hooks along with the listeners above.
            userConfig = FriendshipEvent.getInstance().init(userConfig);
            userConfig = GroupEvent.getInstance().init(userConfig);
            //将用户配置与通讯管理器进行绑定
            TIMManager.getInstance().setUserConfig(userConfig);
            // Reads identifier and sig from user info at call time, which is why fetchUserSig
            // stores the new sig there before calling login2.
            loginIm(MyApplication.getInstance().getUserInfo().getData().getIm_identifier(), MyApplication.getInstance().getUserInfo().getData().getIm_sig(), loginCallback);

        }
    }
    /**
     * One shared callback serves every login2 call. On error only code 6208 triggers an action;
     * every other code is logged and nothing else happens.
     */
    private static TIMCallBack loginCallback = new TIMCallBack() {
        @Override
        public void onError(int code, String desc) {
            Log.e("imtag", "login error : code " + code + " " + desc);
            switch (code) {
                // Code 6208 gets the same treatment as onForceOffline: the kick-out toast followed
                // by an app logout.
                case 6208:
                    //被其他终端踢下线
                    Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.kick_logout), Toast.LENGTH_SHORT).show();
                    CommonUiUtils.logout(MyApplication.getInstance());
                    break;

                // All other error codes end here with only the log line above, so no retry is
                // scheduled.
                default:
            }
        }

        @Override
        public void onSuccess() {
            //登录成功后初始化消息监听器
            Log.e("imtag", "im login Success");
            //开始接收消息
            PushUtil.getInstance();
            // Both getInstance results are discarded; the calls are made for their side effect of
            // creating these singletons once the user is logged in.
            MessageEvent.getInstance();
            // Conversations are reloaded only now, because before login the SDK has no user whose
            // conversations it can list.
            MessageFragment.reloadConversations();
            // Mirrors identity into the chat module again, in case user info changed after init2
            // ran.
            updateLocalUserInfo();
            // Fetches the IM profile and fills it from app data. The nickname is written only when
            // the IM one is empty, using the app's realname. The avatar is written whenever the
            // app has a headimg, even if it is unchanged. After each successful write the profile
            // is fetched again, but only to log it.
            getSelfProfile2(new TIMValueCallBack<Object>() {
                @Override
                public void onError(int errCode, String errMsg) {
                }

                @Override
                public void onSuccess(Object result) {
                    handleProfile((TIMUserProfile) result);
                }

                public void handleProfile(TIMUserProfile result) {
                    LogUtils.infoWithDefaultTag("getMyProfile:" + result.getNickName() + result.getFaceUrl());
                    // The nickname and avatar branches do not wait on each other, so their two
                    // modifyProfile requests and follow-up fetches can finish in either order.
                    if (TextUtils.isEmpty(result.getNickName())) {
                        setNickname(MyApplication.getInstance().getUserInfo().getData().getRealname(), new TIMCallBack() {
                            @Override
                            public void onError(int errCode, String errMsg) {
                                LogUtils.infoWithDefaultTag("setMyNick--onError:" + errMsg);
                            }

                            @Override
                            public void onSuccess() {
                                LogUtils.infoWithDefaultTag("setMyNick--onSuccess:");
                                getSelfProfile2(new TIMValueCallBack<Object>() {
                                    @Override
                                    public void onError(int errCode, String errMsg) {
                                        LogUtils.infoWithDefaultTag("setMyNick-getMyProfile-onError:" + errMsg);
                                    }

                                    @Override
                                    public void onSuccess(Object result) {
                                        handleProfile((TIMUserProfile) result);
                                    }


                                    public void handleProfile(TIMUserProfile result) {
                                        LogUtils.infoWithDefaultTag("setMyNick-getMyProfile-onSuccess:" + result.getNickName() + result.getFaceUrl());

                                    }
                                });
                            }
                        });
                    }
                    // Uses the app's headimg rather than the IM profile, so an avatar set directly
                    // in IM is overwritten on each successful login.
                    if (!TextUtils.isEmpty(MyApplication.getInstance().getUserInfo().getData().getHeadimg())) {
                        setFaceUrl(MyApplication.getInstance().getUserInfo().getData().getHeadimg(), new TIMCallBack() {
                            @Override
                            public void onError(int errCode, String errMsg) {
                                LogUtils.infoWithDefaultTag("setMyHead--onError:" + errMsg);
                            }

                            @Override
                            public void onSuccess() {
                                getSelfProfile2(new TIMValueCallBack<Object>() {
                                    @Override
                                    public void onError(int errCode, String errMsg) {
                                        LogUtils.infoWithDefaultTag("setMyHead-getMyProfile-onError:" + errMsg);
                                    }

                                    @Override
                                    public void onSuccess(Object result) {
                                        handleProfile((TIMUserProfile) result);
                                    }

                                    public void handleProfile(TIMUserProfile result) {
                                        LogUtils.infoWithDefaultTag("setMyHead-getMyProfile-onSuccess:" + result.getNickName() + result.getFaceUrl());
                                    }
                                });


                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Requests the sign endpoint with the client's default params, asking for parsing into
     * SignDataBean. On success the new sig replaces the one in shared user info, and login2 runs
     * again. On error nothing is retried.
     */
    private static void fetchUserSig() {

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().signPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        ApiClient.getInstance().request(MyApplication.getInstance(), url, params, 0, SignDataBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int errorCode, String errorMsg) {
                // The cast matches the SignDataBean class passed to request above; changing one
                // requires changing the other.
                SignDataBean signDataBean = (SignDataBean) response;
                String im_sig = signDataBean.getData().getSig();
                // Must be stored before login2, because login2 takes the sig from user info and
                // not from this callback.
                MyApplication.getInstance().getUserInfo().getData().setIm_sig(im_sig);

                // If hasLoginInfo fails here, for example because the returned sig is empty,
                // login2 returns without logging in.
                login2();

            }

            // Errors are logged; cancels and finish are ignored, so a failed fetch leaves the old
            // sig in place.
            @Override
            public void onError(Throwable throwable, boolean isOnCallback, int errorNo) {
                Log.e("imtag", "fetch user sig error : code " + errorNo, throwable);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Copies identifier, realname and headimg into the chat module's statics; when no user info is
     * present the previous values stay in place.
     */
    public static void updateLocalUserInfo() {
        if (MyApplication.getInstance().getUserInfo() != null) {
            com.tencent.qcloud.timchat.MyApplication.setIdentify(MyApplication.getInstance().getUserInfo().getData().getIm_identifier());
            com.tencent.qcloud.timchat.MyApplication.setName(MyApplication.getInstance().getUserInfo().getData().getRealname());
            com.tencent.qcloud.timchat.MyApplication.setHeadUrl(MyApplication.getInstance().getUserInfo().getData().getHeadimg());
        }


    }


    /**
     * 修改昵称
     */
    public static void setNickname(String NickName, TIMCallBack timCallBack) {
        // Only the nickname is placed in the modify param, so the other profile fields are left as
        // they are; the outcome arrives through the given callback.
        TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
        param.setNickname(NickName);
        TIMFriendshipManager.getInstance().modifyProfile(param, timCallBack);
    }

    /**
     * 修改头像
     */
    public static void setFaceUrl(String FaceUrl, TIMCallBack timCallBack) {
        // Same pattern as setNickname, but only the face URL is set.
        TIMFriendshipManager.ModifyUserProfileParam param = new TIMFriendshipManager.ModifyUserProfileParam();
        param.setFaceUrl(FaceUrl);
        TIMFriendshipManager.getInstance().modifyProfile(param, timCallBack);
    }

    /**
     * The callback is raw-typed; every caller in this class casts the delivered result to
     * TIMUserProfile.
     */
    public static void getSelfProfile2(TIMValueCallBack timValueCallBack) {
        TIMFriendshipManager.getInstance().getSelfProfile(timValueCallBack);
    }


    /**
     * 登录
     */
    public static void loginIm(String identify, String userSig, TIMCallBack timCallBack) {
        // With a null identifier or sig it returns without invoking the callback, so loginCallback
        // never fires; empty strings are still passed to the SDK.
        if (identify == null || userSig == null) {
            return;
        }
        LogUtils.info("imtag", "identify--:"+identify);
        TIMManager.getInstance().login(identify, userSig, timCallBack);
    }

    /**
     * 退出登录
     */
    public static void logoutIm() {
        // Both outcomes are ignored, so callers get no signal when the IM logout finishes or
        // fails.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * Based on the SDK's current login user: null or empty means not logged in, regardless of what
     * the app's user info holds.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(TIMManager.getInstance().getLoginUser());
    }

    /**
     * 添加好友
     */
    public static void addFriend2(final String identify, String remark, String group, String addWording) {
        // Builds a one-element request list for the single identifier, with the remark, group and
        // wording attached to it.
        List<TIMAddFriendRequest> reqList = new ArrayList<>();
        TIMAddFriendRequest req = new TIMAddFriendRequest(identify);
        req.setAddWording(addWording);
        req.setRemark(remark);
        req.setFriendGroup(group);
        reqList.add(req);
        TIMFriendshipManagerExt.getInstance().addFriend(reqList, new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String msg) {
                Log.e("imtag", "onError code" + code + " msg " + msg);
                // Code 6011 gets its own toast; any other code shows a generic failure toast with
                // the SDK message appended.
                if (code == 6011) {
                    Toast.makeText(MyApplication.getInstance(), "添加失败，对方未激活", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(), "好友添加失败" + msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(List<TIMFriendResult> resultList) {
                handleResults(resultList);
            }


            // Only the result whose identifier equals the requested one produces a toast; each
            // recognised status has its own string, and any other status falls back to the generic
            // add-friend error.
            public void handleResults(List<TIMFriendResult> resultList) {
                for (TIMFriendResult result : resultList) {
                    if (result.getIdentifer().equals(identify)) {
                        switch (result.getStatus()) {
                            case TIM_ADD_FRIEND_STATUS_PENDING:
                                Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getResources().getString(R.string.add_friend_succeed), Toast.LENGTH_SHORT).show();
                                break;
                            case TIM_FRIEND_STATUS_SUCC:
                                Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.add_friend_added), Toast.LENGTH_SHORT).show();
                                break;
                            case TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD:
                                Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.add_friend_refuse_all), Toast.LENGTH_SHORT).show();
                                break;
                            case TIM_ADD_FRIEND_STATUS_IN_OTHER_SIDE_BLACK_LIST:
                                Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.add_friend_to_blacklist), Toast.LENGTH_SHORT).show();
                                break;
                            case TIM_ADD_FRIEND_STATUS_IN_SELF_BLACK_LIST:
                                Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.add_friend_del_black_list), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(MyApplication.getInstance(), MyApplication.getInstance().getString(R.string.add_friend_error), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                }
            }
        });
    }


}
