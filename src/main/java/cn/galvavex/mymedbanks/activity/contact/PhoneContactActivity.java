/*
 * Lists the phone contacts kept in the local database, sorted, and, when the caller allows it,
 * hands a tapped contact to ContactAddActivity. onCreate reads the intent flags, sets up the
 * adapter and registers a ContentObserver on the system contacts. It then loads the list directly
 * when b_2.a(this, perms) is true, or otherwise calls b_2.a with request code 105. Permission
 * results are passed on to b_2.a, and the a callback reloads when the code is 105. The observer
 * re-syncs and reloads on each contacts change until onDestroy unregisters it.
 */
package cn.galvavex.mymedbanks.activity.contact;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import b.a.a.b_2;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ContactSearchAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.greendao.manager.SearchDataManager;
import cn.galvavex.mymedbanks.greendao.entity.SearchDetailData;
import cn.galvavex.mymedbanks.utils.CacheUtils;
import cn.galvavex.mymedbanks.utils.CommonUtils;
import cn.galvavex.mymedbanks.utils.DateUtils;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 手机通讯录页面
 */
@ContentView(R.layout.activity_phone_contact)
public class PhoneContactActivity extends BaseActivity implements b_2.a_2,
        PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;
    @ViewInject(R.id.et_input)
    private EditText searchInput;

    /**
     * When false, taps on list items do nothing.
     */
    private boolean phoneItemCanClick;

    /**
     * Backs the adapter. Item clicks index into it by position, so it must match the data last
     * given to the adapter.
     */
    private List<SearchDetailData> contacts = new ArrayList<>();

    private boolean jumpFromProjectContact;
    private int projectId;
    private ContactSearchAdapter contactAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.a(PhoneContactActivity.this,"event_106");
        phoneItemCanClick = getIntent().getBooleanExtra("phone_item_can_click", false);
        jumpFromProjectContact = getIntent().getBooleanExtra("jump_from_project_contact", false);
        setupTitleBarWithRightText(true, getString(R.string.phone_contact), "");
        // The search box cannot take focus or open the keyboard on this page.
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
        projectId = getIntent().getIntExtra("project_id", 0);

        contactAdapter = new ContactSearchAdapter(context);
        this.listView.setAdapter(contactAdapter);
        // The list position is used directly as the index into contacts. finish() removes this
        // page once a contact has been handed to ContactAddActivity.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (phoneItemCanClick) {
                Intent intent = new Intent(context,
                        ContactAddActivity.class);
                intent.putExtra("contact_name", contacts.get(position)
                        .getRealname());
                intent.putExtra("contact_phone", contacts.get(position)
                        .getPhone());
                intent.putExtra("jump_from_phone_contact", true);
                intent.putExtra("jump_from_project_contact", jumpFromProjectContact);
                intent.putExtra("project_id", projectId);
                startActivity(intent);
                finish();
            }
        });

        listView.setOnRefreshListener(this);
        // With the mode DISABLED, the pull gesture does not reach onPullDownToRefresh, so
        // refreshContacts is not triggered from the list while this mode holds.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        showLastUpdateTime();

        // notifyForDescendants is true, so a change to any URI under the contacts URI triggers
        // onChange.
        getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true,
                contactObserver);

        String[] perms = {Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS};
        if (b_2.a(this, perms)) {
            loadContacts();
        } else {
            // 105 is the request code that the a callback checks before loading.
            b_2.a(this, "派工作想要访问您的通讯录，需要您的同意！", 105, perms);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // Hands the grant results to b_2.a with this activity as the callback target.
        b_2.a(requestCode, permissions, grantResults, this);
    }

    @Override
    public void a(int requestCode, List<String> perms) {
        // Only request code 105 reloads; any other code is ignored.
        if (requestCode == 105) {
            loadContacts();
        }
    }

    @Override
    public void b(int i, List<String> list) {

    }

    /**
     * Bound to btn_back. It opens CommonSearchActivity with two search-type extras and a custom
     * enter/exit animation.
     */
    @Event(value = R.id.btn_back, type = View.OnClickListener.class)
    private void onClick_btnSearch(View view) {
        Intent intent = new Intent(context, CommonSearchActivity.class);
        intent.putExtra("S_TYPE", 1);
        intent.putExtra("S_SINGLE_TYPE", 2);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.search_enter, R.anim.search_exit);
    }

    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        refreshContacts();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 加载联系人列表
     */
    private void loadContacts() {
        // An empty stored list triggers CommonUtils.syncContacts, and the list it returns is used
        // instead.
        List<SearchDetailData> loaded = SearchDataManager.getInstance().getPhoneContacts();
        if (loaded.size() == 0) {
            loaded = CommonUtils.syncContacts(this);
        }
        loaded = CommonUtils.sortContacts(loaded);

        // A null or empty result leaves the previous list and adapter data in place.
        if (loaded != null && loaded.size() > 0) {
            this.contacts = loaded;
            contactAdapter.setData(this.contacts);
        }
    }

    /**
     * 显示上次更新时间
     */
    private void showLastUpdateTime() {
        SharedPreferences FILE_PATH = CacheUtils.getCache(context);
        // Defaults to the current time when nothing is stored, so the first visit labels the list
        // as updated now.
        Long obj = (Long) CacheUtils.get(FILE_PATH, "phone_contact",
                System.currentTimeMillis());

        if (!TextUtils.isEmpty(String.valueOf(obj))) {
            String temp = DateUtils.formatDate(new Date(obj));
            listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    "最后更新：" +temp);
        }
    }

    /**
     * 刷新通讯录
     */
    private void refreshContacts() {
        this.contacts = SearchDataManager.getInstance().getPhoneContacts();
        this.contacts = CommonUtils.sortContacts(this.contacts);
        if (contacts != null && contacts.size() > 0) {
            contactAdapter.setData(this.contacts);
        }
        // Refresh completion is posted 100 ms later rather than called right away.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 100);
        String temp = DateUtils.formatDate(new Date(System.currentTimeMillis()));
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "最后更新：" +temp);
        // Saves the refresh time so showLastUpdateTime shows it on the next visit.
        CacheUtils.put(CacheUtils.getCache(context), "phone_contact",
                System.currentTimeMillis());
    }

    /**
     * 联系人变化监听
     */
    public ContentObserver contactObserver = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Log.i("phoneT", "联系人变化啦");
            CommonUtils.syncContacts(context);
            loadContacts();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the observer from calling back into this activity after it is
        // destroyed.
        getContentResolver().unregisterContentObserver(contactObserver);
    }

}
