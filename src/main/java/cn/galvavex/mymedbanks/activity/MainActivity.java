/*
 * Hosts the four main tabs (messages, contacts, projects, mine) in a view pager kept in step with
 * a custom radio tab bar, checks the server for a newer app version, and keeps contacts synced. On
 * creation the pager and tab bar are wired first, then the version check and the phone and
 * contacts permission request are sent. Granting that permission syncs contacts once, and a
 * content observer registered in onCreate and removed in onDestroy syncs them again on every
 * contacts change. Permission results must be forwarded to PermissionUtils so its callbacks fire.
 * The update dialog writes a cancel timestamp that later version checks read to avoid asking again
 * within a day.
 */
package cn.galvavex.mymedbanks.activity;

import android.Manifest;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.VersionBean;
import cn.galvavex.mymedbanks.fragment.ContactFragment;
import cn.galvavex.mymedbanks.fragment.MessageFragment;
import cn.galvavex.mymedbanks.fragment.MineFragment;
import cn.galvavex.mymedbanks.fragment.ProjectFragment;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.service.MyDownloadService;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.CommonUtils;
import cn.galvavex.mymedbanks.utils.PermissionUtils;
import cn.galvavex.mymedbanks.utils.PrefsStore;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.CustomRadioGroup;
import cn.galvavex.mymedbanks.view.NoScrollViewPager;

import com.blankj.utilcode.utils.AppUtils;
import com.tencent.qcloud.timchat.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页面
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements CustomRadioGroup.CheckedChangeCallback {

    @ViewInject(R.id.tab_bar)
    private CustomRadioGroup tabBar;
    @ViewInject(R.id.viewpager)
    private NoScrollViewPager viewPager;
    @ViewInject(R.id.message_number_text)
    private TextView messageNumberText;
    /**
     * Built once in initPager; list index is the page position, so its order must match the tab
     * constants below.
     */
    private List<Fragment> fragments;
    /**
     * Page indices shared by the tab-bar callback and the page-change listener; both switches rely
     * on these matching the fragment order.
     */
    private final int tabMessager = 0;
    private final int tabContact = 1;
    private final int tabProject = 2;
    private final int tabMine = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPager();

        loadVersion();

        // Request code 101 is matched when the result comes back through
        // onRequestPermissionsResult.
        PermissionUtils.requestPermissions(this, 101, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                CommonUtils.syncContacts(MainActivity.this);
            }

            @Override
            public void onDenied() {
                ToastUtils2.showText("请您同意权限的申请");
            }
        });
        // The true flag also reports changes to URIs under the contacts URI, not just the exact
        // one.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(contactObserver);
    }

    /**
     * The Handler is created while the activity is constructed, so onChange is posted to that
     * thread's looper. Each change, including ones caused by the sync itself, triggers a full sync
     * through the inherited context.
     */
    public ContentObserver contactObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Log.i("phoneT", "联系人变化啦");
            CommonUtils.syncContacts(context);

        }
    };

    private void initPager() {

        MessageFragment messageFragment = new MessageFragment();//消息
        ContactFragment contactFragment = new ContactFragment();//联系人
        ProjectFragment projectFragment = new ProjectFragment();//项目
        MineFragment mineFragment = new MineFragment();//我的
        fragments = new ArrayList<>();
        fragments.add(messageFragment);
        fragments.add(contactFragment);
        fragments.add(projectFragment);
        fragments.add(mineFragment);
        // Must run before tabBar.check below, since checking a tab can move the pager to a page.
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabBar.setOnCheckedChangeListener(this);
        // Selects the messages tab as the start state; the listener is set first so this selection
        // reaches onCheckedChanged2.
        tabBar.check(R.id.rb_messager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case tabMessager:
                        tabBar.check(R.id.rb_messager);
                        break;
                    case tabContact:
                        tabBar.check(R.id.rb_contact);
                        break;
                    case tabProject:
                        tabBar.check(R.id.rb_project);
                        break;
                    case tabMine:
                        tabBar.check(R.id.rb_mine);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the pre-built fragments instead of making new ones, and hides rather than detaches
     * off-screen pages, so each fragment keeps its view and state.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {
        MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called only when no fragment exists yet for that position. Attaches the page index as a
         * string argument, e.g. position 2 gives "id" = "2".
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("id", "" + position);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // super may return a fragment that was hidden by destroyItem earlier, so it is shown
            // again here.
            getSupportFragmentManager().beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = fragments.get(position);
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void loadVersion() {
        Map<String, Object> params = ApiClient.getInstance().newParams();
        // Sends the installed version name and code with a fixed platform tag so the server can
        // decide whether an upgrade is due.
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().versionPath);
        params.put("version", AppUtils.getAppVersionName(this));
        params.put("versionCode", AppUtils.getAppVersionCode(this));
        params.put("appid", "android");
        ApiClient.getInstance().request(this, url, params, 1, VersionBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int code, String content) {
                VersionBean versionBean = (VersionBean) response;
                // A reply whose body contains an empty "data" object means there is nothing to
                // offer, so no dialog is shown.
                if (versionBean != null && content.indexOf("\"data\":{}") < 0) {
                    if (versionBean.getCode() == 1) {
                        // Upgrade level 2 always shows the dialog. Any other level shows it only
                        // when more than 86400 seconds (one day) have passed since the user last
                        // cancelled.
                        if (versionBean.getData().getUpgrade() == 2) {//强制更新
                            showUpdateDialog(versionBean);
                        } else {//不强制更新
                            // Seconds, matching the unit saved by the cancel button. Example:
                            // cancel saved at 1000, now 87000, difference 86000 is not above
                            // 86400, so no dialog yet.
                            long nowTime = System.currentTimeMillis() / 1000;
                            long lastTime = PrefsStore.readLong("last_cancel_update_time");
                            if ((nowTime - lastTime) > 86400L) {
                                showUpdateDialog(versionBean);
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b, int i) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Builds the update prompt from server-supplied button labels, title and text. A forced
     * upgrade shows one button and cannot be dismissed. Otherwise two buttons are shown, and
     * cancelling records the time that loadVersion checks.
     */
    private void showUpdateDialog(VersionBean versionBean) {
        final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).create();
        // The custom layout is set on the window after show(), when the dialog's own content is
        // already installed, so it is not replaced afterwards.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.update_dialog);
        TextView cancel = dialog.getWindow().findViewById(R.id.dialog_cancel);
        TextView submit = dialog.getWindow().findViewById(R.id.dialog_submit);
        TextView dialogTitle = dialog.getWindow().findViewById(R.id.dialog_title);
        TextView dialogContent = dialog.getWindow().findViewById(R.id.dialog_text);
        LinearLayout dialogLayoutBtn = dialog.getWindow().findViewById(R.id.dialog_ll);
        TextView dialogLayoutSingleBtn = dialog.getWindow().findViewById(R.id.dialog_update);
        cancel.setText(versionBean.getData().getApp_cancel());
        submit.setText(versionBean.getData().getApp_enter());
        dialogTitle.setText(versionBean.getData().getApp_title());
        // The server text carries a literal backslash-n, which is turned into a real line break.
        String contentStr = versionBean.getData().getApp_comment().replace("\\n", "\n");
        dialogContent.setText(contentStr);
        cancel.setOnClickListener(view -> {
            dialog.dismiss();
            // Saved in seconds; loadVersion compares it against the current time to hold back
            // non-forced prompts for a day.
            PrefsStore.saveLong("last_cancel_update_time", System.currentTimeMillis() / 1000);
        });
        // The two-button row and the single forced button both start the same update.
        submit.setOnClickListener(v -> startUpdate(versionBean, dialog));
        dialogLayoutSingleBtn.setOnClickListener(v -> startUpdate(versionBean, dialog));

        if (versionBean.getData().getUpgrade() == 2) {
            dialogLayoutBtn.setVisibility(View.GONE);
            dialogLayoutSingleBtn.setVisibility(View.VISIBLE);
            // With a forced upgrade, back and outside taps cannot close the dialog, leaving the
            // single update button as the only way on.
            dialog.setCancelable(false);
        } else {
            dialogLayoutBtn.setVisibility(View.VISIBLE);
            dialogLayoutSingleBtn.setVisibility(View.GONE);
            dialog.setCancelable(true);
        }
    }

    private void startUpdate(VersionBean versionBean, AlertDialog dialog) {//更新
        // Storage permission is needed for the download. Request code 113 comes back through
        // onRequestPermissionsResult.
        PermissionUtils.requestPermissions(MainActivity.this, 113, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                // A forced-upgrade dialog stays open while the download runs; only the optional
                // one is closed.
                if (versionBean.getData().getUpgrade() != 2) {
                    dialog.dismiss();
                }
                ToastUtils2.showLong("已开始下载新版本，请在通知栏中查看下载进度");
                // The download address is handed to the service as the "url" extra; the service
                // does the download.
                MainActivity.this.startService(new Intent(MainActivity.this, MyDownloadService.class).putExtra("url", versionBean.getData().getDownurl()));
            }

            @Override
            public void onDenied() {
                ToastUtils2.showText("同意权限的申请，才能进行版本更新");
            }
        });
    }


    /**
     * Shows the unread badge. Zero or negative hides it, 1 to 99 shows the number, and anything
     * above shows "99+". The left margin is an eighth of the screen width plus 10 px, e.g. 1080 px
     * gives 145 px; the top margin is 3 dp.
     */
    public void setMessageCount(long count) {
        if (count <= 0) {
            messageNumberText.setVisibility(View.GONE);
        } else {
            messageNumberText.setVisibility(View.VISIBLE);
            int screenWidth = CommonUiUtils.getScreenWidth(this);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageNumberText.getLayoutParams();
            layoutParams.setMargins(screenWidth / 8 + 10, DensityUtil.dip2px(context, 3), 0, 0);
            if (count <= 99) {
                messageNumberText.setText(count + "");
            } else {
                messageNumberText.setText("99+");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it, then returns to the messages
        // page.
        setIntent(intent);
        viewPager.setCurrentItem(0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Routes results for codes 101 and 113 to the callbacks registered in requestPermissions.
        PermissionUtils.onPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void onCheckedChanged2(CustomRadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_messager:
                viewPager.setCurrentItem(tabMessager);
                break;
            case R.id.rb_contact:
                viewPager.setCurrentItem(tabContact);
                break;
            case R.id.rb_project:
                viewPager.setCurrentItem(tabProject);
                break;
            case R.id.rb_mine:
                viewPager.setCurrentItem(tabMine);
                break;
            default:
                break;
        }
    }
}
