/*
 * Application-wide setup and shared state. onCreate stores the singleton, configures Glide,
 * analytics, the utility and preference helpers, push, IM and a DataCache, then on API 24+
 * replaces the VM StrictMode policy. The logged-in user is kept in memory and mirrored as Gson
 * JSON in PrefsStore, so saveUserInfo and getUserInfo work through that one key. Activities
 * register through addActivity and removeActivity so that finishAllActivities can close them
 * together.
 */
package app;

import android.app.Activity;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import cn.galvavex.mymedbanks.bean.UserInfoBean;
import cn.galvavex.mymedbanks.im.ImManager;
import cn.galvavex.mymedbanks.utils.DataCache;
import cn.galvavex.mymedbanks.utils.PrefsStore;

import com.blankj.utilcode.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

import org.xutils.x;

public class MyApplication extends MultiDexApplication {
    private static MyApplication instance;
    private UserInfoBean userInfo = null;
    private List<Activity> activities;
    private DataCache dataCache;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment runs.
        instance = this;
        activities = new LinkedList<>();
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);
        MobclickAgent.c(true);
        MobclickAgent.a(true);
        MobclickAgent.b(false);
        initXUtils();
        Utils.init(this);
        // Must run before initPush, which reads the stored user through getUserInfo and
        // PrefsStore.
        PrefsStore.init(this);
        initPush();
        ImManager.init2(this);
        initDataCache();
        if (Build.VERSION.SDK_INT >= 24) {
            // An empty builder yields a VM policy with no detections and no penalties, and it
            // replaces whatever VM policy was in effect.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public DataCache getDataCache() {
        return dataCache;
    }

    private void initDataCache() {
        dataCache = new DataCache(5);
    }

    public void saveUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
        // The cached field is updated first, then the JSON is saved under "user_info", then
        // ImManager is told to update its local user info.
        String json = new Gson().toJson(userInfo);
        PrefsStore.saveString("user_info", json);
        ImManager.updateLocalUserInfo();
    }

    public UserInfoBean getUserInfo() {
        // Lazy load. If nothing is stored, Gson.fromJson(null) returns null, so the field stays
        // null and the next call reads preferences again.
        if (null == userInfo) {
            String readString = PrefsStore.readString("user_info");
            userInfo = new Gson().fromJson(readString, UserInfoBean.class);
        }
        return userInfo;
    }

    /**
     * Finishes every registered activity, then empties the list so that later removeActivity calls
     * find nothing to remove.
     */
    public void finishAllActivities() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    private void initXUtils() {
        x.Ext.init(this);
        x.Ext.setDebug(false); // 是否输出debug日志

    }

    private void initPush() {
        // 打开debug开关
        XGPushConfig.enableDebug(this, true);
        // Registers with the user's phone as the account only when a stored user exists; otherwise
        // registration is skipped during startup.
        if (getUserInfo() != null) {
            XGPushManager.registerPush(this, getUserInfo().getData().getPhone());
        }
    }
}
