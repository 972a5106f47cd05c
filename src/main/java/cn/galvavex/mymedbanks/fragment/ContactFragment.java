/*
 * Builds the contacts tab: a title bar, a search field that only opens a separate search screen,
 * and a pull-to-refresh list of projects fetched from the server. A header row above the projects
 * opens the phone and company contact screens, and tapping a project opens that project's
 * contacts. loadProjects is the single loader; it runs on first view setup, on pull-down, and on
 * resume when the shared UiFlags "projects changed" flag is set, and each success replaces both
 * the local project list and the adapter's data. onClick handles both the header rows and the rows
 * of the bottom add-menu dialog built by showAddMenu.
 */
package cn.galvavex.mymedbanks.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ContactNameAdapter;
import cn.galvavex.mymedbanks.activity.contact.CommonSearchActivity;
import cn.galvavex.mymedbanks.activity.contact.CompanyContactActivity;
import cn.galvavex.mymedbanks.activity.contact.ContactAddActivity;
import cn.galvavex.mymedbanks.activity.contact.PhoneContactActivity;
import cn.galvavex.mymedbanks.activity.contact.ProjectContactActivity;
import cn.galvavex.mymedbanks.base.BaseFragment;
import cn.galvavex.mymedbanks.bean.ContractNameManager;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.ViewHelper;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 联系人 fragment
 */
public class ContactFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;

    //添加
    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;

    @ViewInject(R.id.listView)
    private PullToRefreshListView listView;

    @ViewInject(R.id.et_input)
    private EditText searchInput;

    /**
     * Receives the same list object as projects on every successful load, so row positions and
     * projects indices stay aligned.
     */
    private ContactNameAdapter adapter;

    /**
     * Rebuilt on every showAddMenu call; the add-menu cases in onClick dismiss this field, so they
     * depend on showAddMenu having run first.
     */
    private AlertDialog addDialog;

    /**
     * Divider inside the list header, shown only while the adapter has at least one project.
     */
    private View dividerView;

    /**
     * True after the first load is started from initView, false once the user has pulled down to
     * refresh.
     */
    private boolean isInitialLoad;//标记是否是首次加载

    /**
     * Replaced wholesale by each successful response; the item click handler indexes into it.
     */
    private List<ContractNameManager.DataBean.ProjectBean>
            projects = new ArrayList<>();


    @Override
    public View createView() {
        // The analytics event is sent each time the view is created.
        View view = View.inflate(activity, R.layout.fragment_contact, null);

        //联系人页面
        MobclickAgent.onEvent(getActivity(), "event_104");

        return view;
    }

    @Override
    public void initView() {
        titleView.setText(getString(R.string.tab_contact));
        leftButton.setVisibility(View.GONE);
        //添加
        rightButton.setVisibility(View.GONE);

        // With focus disabled the field never opens the keyboard, so a tap reaches onSearchClick
        // and the search screen is used instead.
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);

        listView.setOnRefreshListener(this);
        // Only pull-down is enabled, which is why onPullUpToRefresh can stay empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Shows the date last stored under the "contact" key, which onPullDownToRefresh writes.
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "最后更新：" + ViewHelper.getStoredDate(activity, "contact"));

        adapter = new ContactNameAdapter(activity);
        listView.setAdapter(adapter);

        //listview添加头
        addHeaderView2();

        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(activity, ProjectContactActivity.class);
            // The list header added by addHeaderView2 occupies position 0, so position 1 maps to
            // projects index 0.
            intent.putExtra("project_name", projects.get(position - 1).getProject_name());
            intent.putExtra("project_id", projects.get(position - 1).getId());
            intent.putExtra("jump_from_contact", true);
            startActivity(intent);
        });

        // Closed by dismissLoading in the request's onFinished callback.
        showLoading(getResources().getString(R.string.listview_loading));
        loadProjects();
        isInitialLoad = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        if ("1".equals(MyApplication.getInstance().getUserInfo().getData().getRole())
                || "2".equals(MyApplication.getInstance().getUserInfo().getData().getRole())) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        // The flag is reset right after the reload starts, so one change triggers exactly one
        // reload here.
        if (UiFlags.getInstance().getContactProjectsChanged()) {
            loadProjects();
            UiFlags.getInstance().setContactProjectsChanged(false);
        }
    }

    @Event(value = R.id.et_input, type = View.OnClickListener.class)
    private void onSearchClick(View view) {
        //进入联系人搜索页面
        Intent intent = new Intent(getActivity(), CommonSearchActivity.class);
        intent.putExtra("S_TYPE", 1);
        intent.putExtra("S_SINGLE_TYPE", 0);
        startActivity(intent);
        // The transition must follow startActivity immediately to apply to the search screen's
        // entry.
        activity.overridePendingTransition(R.anim.search_enter, R.anim.search_exit);

        //点击开始搜索公司名称或联系人姓名
        MobclickAgent.onEvent(getActivity(), "event_107");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The request is asynchronous: the label and stored date below are updated at once, before
        // the response arrives.
        loadProjects();
        isInitialLoad = false;
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(
                "最后更新：" + ViewHelper.getTodayDate());
        // Saved date is what initView shows as the last-updated label next time the fragment is
        // built.
        ViewHelper.saveCurrentDate(activity, "contact");
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Event(value = R.id.btn_right, type = View.OnClickListener.class)
    private void onRightClick(View btn) {
        showAddMenu();

        //点击联系人相关界面的+号
        MobclickAgent.onEvent(getActivity(), "event_108");
    }

    /**
     * listview添加头
     */
    private void addHeaderView2() {
        View headerView = View.inflate(activity, R.layout.contact_header, null);

        // Goes into the inner ListView, ahead of all project rows, which is the source of the
        // position offset in the item click handler.
        listView.getRefreshableView().addHeaderView(headerView);

        ImageView ivPhone = (ImageView) headerView.findViewById(R.id.iv_company);
        ImageView ivCompany = (ImageView) headerView.findViewById(R.id.iv_phone);
        LinearLayout llPhone = (LinearLayout) headerView.findViewById(R.id.ll_phone_contact);
        LinearLayout llCompany = (LinearLayout) headerView.findViewById(R.id.ll_company_contact);
        dividerView = headerView.findViewById(R.id.line);

        ((GradientDrawable) ivPhone.getBackground().mutate()).setColor(activity.getResources().getColor(R.color.contact_color_first));
        ((GradientDrawable) ivCompany.getBackground().mutate()).setColor(activity.getResources().getColor(R.color.contact_color_second));

        // Both header rows are routed to onClick and told apart by view id.
        llPhone.setOnClickListener(this);
        llCompany.setOnClickListener(this);
    }

    private void loadProjects() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().contactProjectListPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();

        ApiClient.getInstance().request(activity, url, params, 0, ContractNameManager.class, new ResponseCallback() {

            @Override
            public void onSuccess(Response result, int t, String msg) {
                // Stops the pull-down spinner as soon as data arrives; onFinished repeats it for
                // the other outcomes.
                listView.onRefreshComplete();
                ContractNameManager resultBean = (ContractNameManager) result;
                // The server's message is toasted on every successful response.
                ToastUtils2.showText(resultBean.getMessage());
                // A response without data leaves the current list and divider state untouched.
                if (resultBean.getData() == null) {
                    return;
                }

                // The new list becomes the backing data for both item clicks and the adapter.
                projects = resultBean.getData().getProject();
                adapter.setProjects(projects);

                // Example: an empty project list gives a count of 0, so the header divider is
                // hidden and only the two header rows remain.
                if (adapter.getCount() == 0) {
                    dividerView.setVisibility(View.GONE);
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int t) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Also runs on error or cancel, whose handlers are empty, so the loading overlay
                // and spinner are still cleared.
                dismissLoading();
                listView.onRefreshComplete();
            }

        });
    }

    /**
     * 显示添加菜单
     */
    private void showAddMenu() {
        View addMenuView = LayoutInflater.from(activity).inflate(R.layout.item_contact_add_menu, null);

        // A new dialog is created on each tap, replacing the previous reference.
        addDialog = new AlertDialog.Builder(activity, R.style.style_dialog).create();
        addDialog.show();
        // The custom view is set on the window after show(), so it replaces the dialog's default
        // content.
        addDialog.getWindow().setContentView(addMenuView); //添加自定义view
        Window dialogWindow = addDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // Zero decor padding together with the full-width layout below makes the menu span the
        // whole screen width at the bottom.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setWindowAnimations(R.style.dialog_animation);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        // The rows are looked up through the dialog because the menu layout was placed in its
        // window, not inflated into the fragment.
        TextView tvInput = (TextView) addDialog.findViewById(R.id.item_add_input); //手动输入
        TextView tvPhone = (TextView) addDialog.findViewById(R.id.item_add_phone); //导入手机通讯录
        TextView tvCompany = (TextView) addDialog.findViewById(R.id.item_add_company); //公司已有通讯录
        TextView tvCancle = (TextView) addDialog.findViewById(R.id.item_cancle); //取消

        tvInput.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        tvCompany.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Header rows open contact screens directly; menu rows also log an analytics event and
        // close the dialog.
        switch (v.getId()) {
            case R.id.ll_company_contact://公司通讯录
                intent = new Intent(activity, CompanyContactActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_phone_contact://手机通讯录
                intent = new Intent(activity, PhoneContactActivity.class);
                startActivity(intent);
                break;
            case R.id.item_add_input://手动输入
                //附加进入手动输入联系人界面
                MobclickAgent.onEvent(getActivity(), "event_109");
                startActivity(new Intent(activity, ContactAddActivity.class));
                addDialog.dismiss();
                break;
            case R.id.item_add_phone://导入手机通讯录
                MobclickAgent.onEvent(getActivity(), "event_110");
                addDialog.dismiss();
                intent = new Intent(activity, PhoneContactActivity.class);
                // The extra is read by PhoneContactActivity to distinguish this import path from
                // browsing via the header row.
                intent.putExtra("phone_item_can_click", true);
                startActivity(intent);
                break;
            case R.id.item_add_company://公司已有通讯录
                MobclickAgent.onEvent(getActivity(), "event_111");
                addDialog.dismiss();
                intent = new Intent(activity, CompanyContactActivity.class);
                // All three extras switch CompanyContactActivity into its add-from-company mode,
                // unlike the plain header entry.
                intent.putExtra("add_by_company", true);
                intent.putExtra("show_chose_project", true);
                intent.putExtra("is_chage_params", true);
                startActivity(intent);
                break;
            case R.id.item_cancle://取消
                MobclickAgent.onEvent(getActivity(), "event_112");
                addDialog.dismiss();
                break;
        }
    }
}
