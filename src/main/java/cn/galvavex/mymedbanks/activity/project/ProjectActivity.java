/*
 * Shows one project's modules as titled sections, each holding a grid of index entries. onCreate
 * reads the editable flag, sets the title and calls loadProject. A response with code 1 goes to
 * renderProjects, which rebuilds the content layout from the response data. Child screens report
 * back through onActivityResult, which raises the shared ConfigFlags projects-changed flag and
 * closes this screen. onResume reloads whenever the shared project-home-changed flag is set.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ProjectIndexAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.ProjectBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.constant.ConfigFlags;
import cn.galvavex.mymedbanks.utils.constant.Const;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.MyGridView;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_project)
public class ProjectActivity extends BaseActivity
{
    /**
     * Intent extra keys; the project id and name keys are also read by the progress screens.
     */
    public static String EXTRA_PROJECT_ID = "project_id";
    public static String EXTRA_PROJECT_NAME = "project_name";
    public static String EXTRA_DATA_ID = "data_id";
    public static String EXTRA_MODULE_NAME = "module_name";
    public static String EXTRA_USER_IDENTITY = "user_identity";
    public static String EXTRA_EDITABLE = "editable";

    @ViewInject(R.id.project_content)
    LinearLayout contentLayout;
    @ViewInject(R.id.project_name)
    TextView projectNameView;
    private boolean editable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // editable comes from the Const.jumpKey extra, defaulting to false, and is handed
        // unchanged to every section's ProjectIndexAdapter in renderProjects.
        editable = getIntent().getBooleanExtra(Const.jumpKey,false);
        setupTitleBarWithRightText(true,getIntent().getStringExtra(EXTRA_PROJECT_NAME),"");


        loadProject();

    }

    @Event({})
    private void onclick(View view){
        switch (view.getId()){

        }
    }

    private void loadProject(){
        Map<String,Object> params = ApiClient.getInstance().newParams();
        // Needs a logged-in user, since the username is read from the application's stored user
        // info; a missing project-id extra is sent as 0.
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id",getIntent().getIntExtra(EXTRA_PROJECT_ID,0));
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().projectDetailPath);
        showLoading("");
        ApiClient.getInstance().request(this, url, params, ProjectBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int errno, String errmsg) {
                //登录过期
                if(!CommonUiUtils.handleSessionExpired(activity, errmsg)){
                    // Reached only when handleSessionExpired returns false. The server message is
                    // toasted whatever the code, but sections are rebuilt only for code 1, so any
                    // other code leaves the current page as it is.
                    ProjectBean projectBean = (ProjectBean)response;
                    ToastUtils2.showText(projectBean.getMessage());
                    if (projectBean.getCode() == 1) {
                        renderProjects(projectBean);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int resultCode) {
                ToastUtils2.showText(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Hides the indicator shown just before the request was sent.
                dismissLoading();
            }
        });
    }

    private void renderProjects(ProjectBean projectBean){
        // Clearing first keeps a reload from onResume from appending a second copy of every
        // section.
        if(contentLayout.getChildCount() > 0){
            contentLayout.removeAllViews();
        }
        projectNameView.setText(getIntent().getStringExtra(EXTRA_PROJECT_NAME));

        // One inflated section per data entry. Its title is the entry's module type name, and its
        // grid adapter gets that entry's value list plus the project id, name and editable flag.
        for(int i =0 ;i<projectBean.getData().size();i++){
            LinearLayout v = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.project_item_layout,null);
            TextView tname = (TextView) v.findViewById(R.id.index_title);
            tname.setText(projectBean.getData().get(i).getModule_type_name());
            MyGridView lv = (MyGridView)v.findViewById(R.id.index_body);
            lv.setAdapter(new ProjectIndexAdapter(this,projectBean.getData().get(i).getValue(),
                    getIntent().getIntExtra(EXTRA_PROJECT_ID,0),getIntent().getStringExtra(EXTRA_PROJECT_NAME),editable));
            contentLayout.addView(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1 and 4 are handled the same way: a RESULT_OK from the child is passed on
        // to this screen's caller, the projects-changed flag is raised and this screen closes.
        // Other codes or results leave it open.
        switch (requestCode){
            case 1:
                if(resultCode==RESULT_OK){
                    setResult(RESULT_OK);
                    ConfigFlags.getInstance().setProjectsChanged(true);
                    finish();
                }
                break;
            case 4:
                if(resultCode==RESULT_OK){
                    setResult(RESULT_OK);
                    ConfigFlags.getInstance().setProjectsChanged(true);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loadProject so one change causes exactly one reload from
        // here.
        if(ConfigFlags.getInstance().getProjectHomeChanged()){
            ConfigFlags.getInstance().setProjectHomeChanged(false);
            loadProject();
        }
    }
}
