/*
 * Shows the signed-in user's profile page and its menu rows. loadUserInfo fetches the person's
 * record by the phone number stored at login, and bindUser fills in the name, post, phone, work
 * area and company name. bindUser also chooses a coloured text tag or an avatar image from the
 * user type. The fetched OwnUser is kept in user for the click handler, which sends empty names
 * until it has arrived. onResume fetches again only when UiFlags marks the user info as changed.
 */
package cn.galvavex.mymedbanks.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.contact.ContactsDetailActivity;
import cn.galvavex.mymedbanks.activity.explore.WebViewActivity;
import cn.galvavex.mymedbanks.activity.login.SwitchCompanyActivity;
import cn.galvavex.mymedbanks.activity.project.DailyReportListActivity;
import cn.galvavex.mymedbanks.activity.project.MyFTEActivity;
import cn.galvavex.mymedbanks.activity.settings.SettingActivity;
import cn.galvavex.mymedbanks.base.BaseFragment;
import cn.galvavex.mymedbanks.bean.OwnUser;
import cn.galvavex.mymedbanks.bean.UserInfoBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.ImageLoader;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;

import com.blankj.utilcode.utils.EmptyUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MineFragment extends BaseFragment {

    @ViewInject(R.id.me_name)
    TextView nameView;

    @ViewInject(R.id.me_title)
    TextView positionView;

    @ViewInject(R.id.me_address)
    TextView addressView;

    @ViewInject(R.id.me_phone)
    TextView phoneView;

    @ViewInject(R.id.me_avatar)
    ImageView avatarView;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;

    @ViewInject(R.id.tv_img)
    private TextView tagView;

    @ViewInject(R.id.tv_company)
    private TextView companyView;

    /**
     * Null until the first successful load; onClick checks it with EmptyUtils before reading names
     * or the phone.
     */
    private OwnUser user;

    @Override
    public View createView() {
        View view = View.inflate(activity, R.layout.fragment_mine, null);
        MobclickAgent.onEvent(getActivity(), "event_132");
        return view;
    }

    @Override
    public void initData() {
        titleView.setText(getString(R.string.tab_me));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setImageResource(R.mipmap.btn_set);
        // The loading indicator is closed in the request's onFinished.
        showLoading(getResources().getString(R.string.listview_loading));
        loadUserInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UiFlags.getInstance().getUserInfoChanged()) {
            loadUserInfo();

            // Cleared after the request starts, so one change triggers one reload.
            UiFlags.getInstance().setUserInfoChanged(false);
        }
    }

    /**
     * The request is keyed by the phone from the cached login data. On success the result is
     * stored in user before binding. Errors leave the page as it was.
     */
    private void loadUserInfo() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().personInfoPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("phone", MyApplication.getInstance().getUserInfo().getData().getPhone());
        ApiClient.getInstance().request(activity, url, params, 0, OwnUser.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int statusCode, String info) {
                user = (OwnUser) result;
                bindUser(user);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int statusCode) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    /**
     * The company name comes from the cached login company list, taking the entry whose id equals
     * the current company_id. When no entry matches, the company text keeps its previous value. An
     * empty work area hides its row.
     */
    private void bindUser(OwnUser user) {
        UserInfoBean.DataBean dataBean = MyApplication.getInstance().getUserInfo().getData();
        List<UserInfoBean.DataBean.CompanyListBean> list = dataBean.getCompanyList();
        for (UserInfoBean.DataBean.CompanyListBean data : list) {
            if (data.getId() == dataBean.getCompany_id()) {
                companyView.setText(data.getCompany_name());
            }
        }
        nameView.setText(user.getData().getRealname());
        positionView.setText(user.getData().getPost_name());
        phoneView.setText(user.getData().getPhone());
        if (TextUtils.isEmpty(user.getData().getWork_area())) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(user.getData().getWork_area());
        }

        // Type 0 shows a fixed tag, type 1 shows a tag with the end of the real name, and type 2
        // shows the avatar. Any other type leaves both views unchanged.
        int type = this.user.getData().getType();
        // mutate gives this view its own drawable state, so changing the colour does not change
        // other views that share the background.
        GradientDrawable tvBg = (GradientDrawable) tagView.getBackground().mutate();

        if (0 == type) {
            avatarView.setVisibility(View.GONE);
            tagView.setVisibility(View.VISIBLE);
            // An empty bgColor falls back to the default colour resource; otherwise the string
            // goes through Color.parseColor.
            if (TextUtils.isEmpty(this.user.getData().getBgColor()))
                tvBg.setColor(activity.getResources().getColor(R.color.defualt_color));
            else
                tvBg.setColor(Color.parseColor(this.user.getData().getBgColor()));
            tagView.setText("未激活");

        } else if (1 == type) {
            avatarView.setVisibility(View.GONE);
            tagView.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(this.user.getData().getBgColor()))
                tvBg.setColor(activity.getResources().getColor(R.color.defualt_color));
            else
                tvBg.setColor(Color.parseColor(this.user.getData().getBgColor()));
            // Keeps the last two characters of the real name. A name "ABCD" gives substring(2, 4)
            // = "CD", and a one-character name "A" gives max(0, -1) = 0, so the tag is "A".
            tagView.setText(this.user.getData().getRealname().substring(Math.max(0, this.user.getData().getRealname().length() - 2), this.user.getData().getRealname().length()));

        } else if (2 == type) {
            tagView.setVisibility(View.GONE);
            avatarView.setVisibility(View.VISIBLE);
            // default_avatar is passed as the fallback image for the head image URL.
            ImageLoader.getInstance().displayImage(activity, user.getData().getHeadimg(), R.mipmap.default_avatar, 18, avatarView);

        }
    }

    @Event(value = {R.id.me_person_info_rl, R.id.rl_fte, R.id.rl_report_apply, R.id.tnm, R.id.rl_operation_help, R.id.rl_center_help, R.id.btn_right, R.id.change_company}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_right:
                MobclickAgent.onEvent(getActivity(), "event_134");
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.me_person_info_rl:
                MobclickAgent.onEvent(getActivity(), "event_133");
                Intent intent = new Intent(getActivity(), ContactsDetailActivity.class);
                intent.putExtra("jump_from_person_fragment", true);
                // Before the profile has loaded, user is empty and the contact page receives an
                // empty name.
                intent.putExtra("person_name", EmptyUtils.isEmpty(user) ? "" : user.getData().getRealname());
                startActivity(intent);
                break;
            case R.id.rl_fte:
                Intent fteIntent = new Intent(activity, MyFTEActivity.class);
                fteIntent.putExtra("person_name", EmptyUtils.isEmpty(user) ? "" : user.getData().getRealname());
                fteIntent.putExtra("person_phone", EmptyUtils.isEmpty(user) ? "" : user.getData().getPhone());
                fteIntent.putExtra("jump_from_person_fragment", true);
                startActivity(fteIntent);
                break;
            case R.id.rl_report_apply:
                MobclickAgent.onEvent(activity, "event_144");
                // com_from 1 is passed to the report list when it is opened from this page.
                startActivity(new Intent(activity, DailyReportListActivity.class).putExtra("com_from", 1));
                break;
            case R.id.change_company:
                MobclickAgent.onEvent(activity, "event_143");
                startActivity(new Intent(activity, SwitchCompanyActivity.class).putExtra("from_person_fragment", true));
                break;
            case R.id.tnm:
                MobclickAgent.onEvent(getActivity(), "event_135");
                Intent _intent = new Intent(activity, WebViewActivity.class);
                _intent.putExtra("url_webview", ApiClient.getInstance().tnmUrl);
                startActivity(_intent);
                break;
            case R.id.rl_operation_help:
                MobclickAgent.onEvent(activity, "event_145");
                Intent i = new Intent(activity, WebViewActivity.class);
                UserInfoBean.DataBean dataBean = MyApplication.getInstance().getUserInfo().getData();
                // The help pages take the current company as a query parameter; a company id of 7
                // gives operationHelpUrl + "?company_id=7".
                i.putExtra("url_webview", ApiClient.getInstance().operationHelpUrl + "?company_id=" + dataBean.getCompany_id());
                startActivity(i);
                break;
            case R.id.rl_center_help:
                MobclickAgent.onEvent(activity, "event_146");
                Intent centerIntent = new Intent(activity, WebViewActivity.class);
                UserInfoBean.DataBean centerDataBean = MyApplication.getInstance().getUserInfo().getData();
                centerIntent.putExtra("url_webview", ApiClient.getInstance().centerHelpUrl + "?company_id=" + centerDataBean.getCompany_id());
                startActivity(centerIntent);
                break;
        }
    }

}
