/*
 * Lets the signed-in user pick the company to work in. It lists the companies from the cached user
 * info, with the current one checked, and asks for confirmation in a dialog when a row is tapped.
 * On confirmation it posts a switch request. A success reply replaces the cached user info and
 * opens MainActivity. The fromPersonFragment extra decides whether other screens are told their
 * data changed, and where the back action leads.
 */
package cn.galvavex.mymedbanks.activity.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.CompanyChooseAdapter;
import cn.galvavex.mymedbanks.activity.MainActivity;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.UserInfoBean;
import cn.galvavex.mymedbanks.net.IntListener;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.constant.ConfigFlags;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.CustomListView;

import com.blankj.utilcode.utils.EmptyUtils;

import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_switch_company)
public class SwitchCompanyActivity extends BaseActivity {

    private AlertDialog companyDialog;

    @ViewInject(R.id.company_listview)
    CustomListView companyListView;

    /**
     * Holds the list position of the chosen company, or -1 when no entry matches. The adapter gets
     * it as the initial checked row, and switchCompany reads it as the index into the company
     * list.
     */
    private int selectedCompanyIndex = -1;

    /**
     * Read once from the "from_person_fragment" extra, false when absent. It is checked both after
     * a successful switch and in finishSelf.
     */
    private boolean fromPersonFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromPersonFragment = getIntent().getBooleanExtra("from_person_fragment", false);
        setupRightImageTitle(true, "切换企业", 0);

        final UserInfoBean.DataBean data = MyApplication.getInstance().getUserInfo().getData();
        // The preselection runs only when both the list and company_id are non-empty. The loop has
        // no break, so with company ids [5, 8, 9] and company_id 8 the index becomes 1, and if ids
        // repeat the last match wins.
        if (EmptyUtils.isNotEmpty(data.getCompanyList()) && EmptyUtils.isNotEmpty(data.getCompany_id())) {
            for (int i = 0; i < data.getCompanyList().size(); i++) {
                if (data.getCompany_id() == data.getCompanyList().get(i).getId()) {
                    selectedCompanyIndex = i;
                }
            }
        }

        // The adapter gets the same company list and the preselected index. Its IntListener
        // reports the tapped row position through onValue.
        CompanyChooseAdapter adapter = new CompanyChooseAdapter(this, R.layout.item_company_single_choice,
                MyApplication.getInstance().getUserInfo().getData().getCompanyList(), selectedCompanyIndex, new IntListener() {
            @Override
            public void onValue(final int value) {

                // Stored before the dialog opens, because the confirm button's switchCompany call
                // reads the index from this field rather than from the listener argument.
                selectedCompanyIndex = value;

                // The dialog is kept in a field so both button listeners can dismiss it. The first
                // button only closes it; the second closes it and starts the switch.
                companyDialog = CommonUiUtils.showTitleBodyDialog(SwitchCompanyActivity.this, "进入企业", data.getCompanyList().get(value).getCompany_name(),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                companyDialog.dismiss();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                companyDialog.dismiss();
                                switchCompany();
                            }
                        });
            }
        });
        companyListView.setAdapter(adapter);
    }

    private void switchCompany() {
        // The request sends the username, the id of the company at selectedCompanyIndex, and the
        // IM identifier and signature taken from the cached user info.
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().SWITCH_COMPANY_PATH);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("companyid", MyApplication.getInstance().getUserInfo().getData().getCompanyList().get(selectedCompanyIndex).getId());
        params.put("im_identifier", MyApplication.getInstance().getUserInfo().getData().getIm_identifier());
        params.put("im_sig", MyApplication.getInstance().getUserInfo().getData().getIm_sig());

        // The loading indicator is hidden in onFinished, which covers success, error and cancel
        // alike.
        showLoading("");
        ApiClient.getInstance().request(this, url, params, UserInfoBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int flag, String result) {

                // The server message is toasted for every reply. Only code 1 saves the new user
                // info, moves to MainActivity and closes this screen; any other code leaves the
                // list open.
                UserInfoBean bean = (UserInfoBean) response;
                ToastUtils2.showText(bean.getMessage());
                if (bean.getCode() == 1) {
                    MyApplication.getInstance().saveUserInfo(bean);
                    // Only a switch started from the person screen raises the shared change flags,
                    // for contact projects, projects, notices and user info. Screens that read
                    // those flags see the change.
                    if (fromPersonFragment) {
                        UiFlags.getInstance().setContactProjectsChanged(true);
                        ConfigFlags.getInstance().setProjectsChanged(true);
                        ConfigFlags.getInstance().setNoticesChanged(true);
                        UiFlags.getInstance().setUserInfoChanged(true);
                    }
                    startActivity(new Intent(SwitchCompanyActivity.this, MainActivity.class));
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int code) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    @Override
    protected void finishSelf() {
        // Opened from the person screen, back just closes this activity. Otherwise it opens
        // LoginActivity with a slide animation. super.finishSelf runs in both cases.
        if (fromPersonFragment) {
            finish();
        } else {
            startActivity(new Intent(this,LoginActivity.class));
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
        super.finishSelf();
    }
}
