/*
 * Creates, views, edits and deletes one project progress entry, with the mode held in progressType
 * (0 new, 1 view, 2 edit). loadProgress fetches the form and hands it to distributeProgressData,
 * which sorts entries by type into the center, date and time lists. It then fills the three
 * adapters and calls showContent to set the controls for the current mode. Switching between view
 * and edit is done by changing progressType and calling loadProgress again. submitProgress
 * validates the input into submitData for saveProgressData, and both saving and deleting raise the
 * shared UiFlags progress-changed flag that the list screen checks.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ProjectCoreAdapter;
import cn.galvavex.mymedbanks.adapter.ProjectDateAdapter;
import cn.galvavex.mymedbanks.adapter.ProjectProgressAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.bean.ProjectProgress;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.CustomListView;
import cn.galvavex.mymedbanks.view.PopWindow.ConfirmDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/*=================================================
 |           My Project Progress Activity         |
 ==================================================*/
@ContentView(R.layout.activity_project_progress)
public class ProjectProgressActivity extends BaseActivity {
/**
 * Changes at run time: the action dialog switches view to edit, and a saved or cancelled edit
 * switches back to view.
 */
private int projectId ;//项目Id
private int projectDebriefId;//大事Id
private int progressType;//大事的类型
private AlertDialog dialog;//操作大事的选择框
/**
 * Built by submitProgress and read by saveProgressData; recreated on each submit attempt so keys
 * from an earlier, rejected attempt are never sent.
 */
private JSONObject submitData;
/**
 * Center choices for centerAdapter. After distributeProgressData this refers to the item list of
 * the response's type-6 entry rather than to the list created here.
 */
private List<ProjectProgress.DataBean.ItemBean>itemBeans = new ArrayList<>();
/**
 * Type-2 entries feed dateAdapter and are the fields checked for blank values on submit; type-4
 * entries feed itemAdapter.
 */
private List<ProjectProgress.DataBean>typeTwoData = new ArrayList<>();
private List<ProjectProgress.DataBean>typeFourData = new ArrayList<>();
private ProjectCoreAdapter centerAdapter;
private ProjectDateAdapter itemAdapter;
private ProjectProgressAdapter dateAdapter;

@ViewInject(R.id.lv_center)
private CustomListView centerListView;//中心列表
@ViewInject(R.id.lv_item)
private CustomListView itemListView;//时间节点列表
@ViewInject(R.id.lv_date)
private CustomListView dateListView;//时间列表

@ViewInject(R.id.scrollView)
private ScrollView scrollView;

@ViewInject(R.id.tv_send)
private TextView sendButton;//提交项目进展事件按钮

@ViewInject(R.id.tv_input)
private EditText inputView;//输入框

@ViewInject(R.id.tv_detail_title)
private TextView detailTitleView;//表头

@ViewInject(R.id.tv_empty)
private TextView emptyView;

/**
 * Both live in the list header inflated by initHeader, so they are null until it runs; onCreate
 * calls it before loadProgress can reach distributeProgressData or showContent.
 */
private LinearLayout centerLayout;
private TextView centerTextView;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Mode, project id and entry id each default to 0 when missing, so an intent without a type
    // opens create mode.
    progressType = getIntent().getIntExtra("project_progress_type",0);
    projectId = getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID,0);
    projectDebriefId = getIntent().getIntExtra("projectDebrief_id",0);
    initTitleBar();
    initHeader();
    centerAdapter = new ProjectCoreAdapter(context);
    centerListView.setAdapter(centerAdapter);
    itemAdapter = new ProjectDateAdapter(context);
    itemListView.setAdapter(itemAdapter);
    dateAdapter = new ProjectProgressAdapter(context);
    dateListView.setAdapter(dateAdapter);

    loadProgress();
}

private void initHeader(){
    //listView头部布局
    View header = View.inflate(context, R.layout.project_progress_header, null);
    centerListView.addHeaderView(header);
    //新建和修改时显示
    centerTextView = (TextView)header.findViewById(R.id.tv_center);
    centerLayout = (LinearLayout)header.findViewById(R.id.ll_center);
}

/**
 * Create and edit modes get a cancel button wired to leftClickListener and an empty right text
 * that does nothing. View mode gets a more button that opens the action dialog, and any other type
 * sets no title bar here.
 */
private void initTitleBar(){
    //新建大事状态
    if(progressType==0){
        setupDoubleTitleBar(getString(R.string.cancle), leftClickListener,
                "新建项目进展", "", noOpClickListener);
    }
    //查看大事状态
    else if(progressType==1){
        setupRightImageTitle(true, "查看项目进展", R.mipmap.btn_xm_more).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showActionDialog();
                    }
                });
    }
    //修改大事状态
    else if(progressType==2){
        setupDoubleTitleBar(getString(R.string.cancle), leftClickListener,
                "修改项目进展", "", noOpClickListener);
    }



    // Only create and edit accept typing, limited through limitCharCount to 200. View mode makes
    // the field unfocusable, so it only shows the loaded text or the not-filled hint.
    if(progressType==0||progressType==2){
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.setHint("请输入");
        inputView.setHintTextColor(getResources().getColor(R.color.color_not_filled));
        CommonUiUtils.limitCharCount(inputView,200,true);
    }else {
        inputView.setFocusable(false);
        inputView.setFocusableInTouchMode(false);
        inputView.setHint("未填");
        inputView.setHintTextColor(getResources().getColor(R.color.color_not_filled));
    }


}


@Override
public void onBackPressed() {
    super.onBackPressed();
}

//获取项目进展UI配置信息
private void loadProgress(){
    // Edit mode skips the loading indicator; onFinished still calls dismissLoading.
    if(progressType!=2){
        showLoading(getResources().getString(R.string.listview_loading));
    }
    String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().projectProgressDetailPath);
    Map<String, Object> params = ApiClient.getInstance().newParams();
    params.put("project_id",projectId);
    // The entry id is sent only when an existing entry is viewed or edited; create mode sends just
    // the project id.
    if(progressType==1||progressType==2){
        params.put("projectDebrief_id",projectDebriefId);
    }

    ApiClient.getInstance().request(context, url, params, 0, ProjectProgress.class,new ResponseCallback() {
        @Override
        public void onSuccess(Response response, int errno, String errmsg) {
            if (!CommonUiUtils.handleSessionExpired(activity, errmsg)) {
                ProjectProgress projectProgress = (ProjectProgress)response;
                List<ProjectProgress.DataBean>dataBean = projectProgress.getData();
                // Each reload re-sorts the response and pushes the lists into all three adapters
                // with the current mode, so a mode switch needs only a new loadProgress call.
                distributeProgressData(dataBean);
                centerAdapter.setData(itemBeans,progressType);
                itemAdapter.setData(typeFourData,progressType);
                dateAdapter.setData(typeTwoData,progressType);
                showContent();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback, int errCode) {
            ToastUtils2.showText("加载失败，请稍后重试");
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

//隐藏和显示标题栏项目
private void showContent(){
    // Runs only after a successful load, so a failed request never changes the visible mode.
    scrollView.setVisibility(View.VISIBLE);

    // Edit mode rebuilds the title bar and re-enables input because switching from view mode left
    // a more-button title and an unfocusable field.
    if(progressType==2){
        setupDoubleTitleBar(getString(R.string.cancle), leftClickListener,
                "修改项目进展", "", noOpClickListener);
        sendButton.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.setHint("请输入");
        inputView.setHintTextColor(getResources().getColor(R.color.color_not_filled));
        CommonUiUtils.limitCharCount(inputView,200,true);
    }else if (progressType==0){
        sendButton.setVisibility(View.VISIBLE);
        centerLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }else {
        setupRightImageTitle(true, "查看项目进展", R.mipmap.btn_xm_more);
        sendButton.setVisibility(View.GONE);
        centerLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        inputView.setFocusable(false);
        inputView.setFocusableInTouchMode(false);
    }
}

//区分不同类型数据
private void distributeProgressData(List<ProjectProgress.DataBean>dataBean){
    // Cleared first so a reload does not append to the previous response's entries. Clearing
    // itemBeans empties whatever list it last referred to.
    itemBeans.clear();
    typeTwoData.clear();
    typeFourData.clear();
    for(ProjectProgress.DataBean data:dataBean){
        // Routing by type: 6 supplies the center items, 4 and 2 fill their lists, and any other
        // type sets the header title and input text. If several such entries arrive, the last one
        // wins.
        if(data.getType() == 6){
            itemBeans = data.getItem();
            if(progressType==0||progressType==2){
                // The center name label is filled only in the modes that show the center picker.
                centerTextView.setText(data.getName());
            }
        }else if(data.getType() == 4){
            typeFourData.add(data);
        }else if(data.getType() == 2){
            typeTwoData.add(data);
        }else {
            //表头和输入框
            detailTitleView.setText(data.getName());
            inputView.setText(data.getValue());
        }
    }

    //查看大事状态下（除大事中心和选择框其他内容全部显示）
    if(progressType==1){
        //未启动状态隐藏
        Iterator<ProjectProgress.DataBean.ItemBean>iterator = itemBeans.iterator();
        // In view mode centers whose select is "0" are removed; for example selects "1", "0", "1"
        // leave two items, and a null select is not equal to "0" and stays. This edits the
        // response's own item list, which itemBeans references.
        while (iterator.hasNext()){
            ProjectProgress.DataBean.ItemBean itemBean = iterator.next();
            if(TextUtils.equals(itemBean.getSelect(),"0")){
                iterator.remove();
            }
        }
    }


}

//提交大事信息
private void submitProgress(){
    submitData = new JSONObject();
    int coreId = centerAdapter.getSelectedCoreId();
    String comment = inputView.getText().toString();
    long time = itemAdapter.getSelectedTime();
    // Checks stop at the first failure: a center must be chosen (id 0 means none), then the
    // comment may be at most 200 by getTextLength. Only then are comment, core_id and time
    // written.
    if(coreId ==0){
        ToastUtils2.showResource(R.string.chose_center);
    }else if(CommonUiUtils.getTextLength(comment)>200){
        ToastUtils2.showText("最多输入100个字");
    }else {
        try {
            submitData.put("comment",comment);
            submitData.put("core_id",coreId);
            submitData.put("time",time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isEmpty = false;
        LinkedHashMap<String,String>map = dateAdapter.getValues();
        //新建时没有时间项则提示
        if(progressType==0 && map.size()==0){
            ToastUtils2.showResource(R.string.fill_screen);
        }else {
            Set<String> set = map.keySet();
            Iterator iterator = set.iterator();
            // Keys are visited in the map's insertion order, and each value is copied into
            // submitData unless its key is a type-2 field with an empty value. For example, a="x"
            // followed by a type-2 key b="" adds a, then toasts b's name and stops, so nothing is
            // saved.
            while (iterator.hasNext()){
                String key = (String) iterator.next();
                String value = map.get(key);
                for(ProjectProgress.DataBean data:typeTwoData){
                    String time_value = map.get(key);
                    if(TextUtils.equals(data.getKey(),key) && TextUtils.equals(time_value,"")){
                        isEmpty = true;
                        ToastUtils2.showText("请填写"+data.getName());
                        break;
                    }
                }
                //有未填的时间则停止校验
                if(isEmpty){
                    break;
                }
                try {
                    submitData.put(key,value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Saving starts only if every key passed the check.
            if(!isEmpty){
                saveProgressData();
            }
        }

    }
}

//保存进度数据
private void saveProgressData(){
    showLoading(getResources().getString(R.string.listview_loading));
    String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().saveProjectProgressPath);
    Map<String, Object> params = ApiClient.getInstance().newParams();
    params.put("project_id",projectId);
    // The whole form is sent as one JSON string; the entry id is added only in edit mode.
    params.put("projectDebrief_data",submitData.toString());
    if(progressType==2){
        params.put("projectDebrief_id",projectDebriefId);
    }

    ApiClient.getInstance().request(context, url, params, 0, BaseBean.class,new ResponseCallback() {
        @Override
        public void onSuccess(Response response, int errno, String errmsg) {
            String msg = response.getMessage();
            int code = response.getCode();
            ToastUtils2.showText(msg);
            // Codes 51005 and 20003 only show the message and keep the screen as it is. Any other
            // code counts as saved: it raises the progress-changed flag for the list screen, then
            // closes a new entry or returns an edited one to view mode by reloading.
            if(code == 51005 || code == 20003){
            }else {
                UiFlags.getInstance().setProgressChanged(true);
                if(progressType==0){
                    //新建大事，保存后关闭本页面
                    finish();
                }else if(progressType==2){
                    //修改大事，保存后恢复查看大事状态
                    progressType=1;
                    loadProgress();
                }
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback, int errCode) {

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

//删除大事数据
private void deleteProgress(){
    showLoading(getResources().getString(R.string.listview_loading));
    String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().deleteProjectProgressPath);
    Map<String, Object> params = ApiClient.getInstance().newParams();
    params.put("project_id",projectId);
    params.put("projectDebrief_id",projectDebriefId);
    ApiClient.getInstance().request(context, url, params, 0, BaseBean.class,new ResponseCallback() {
        @Override
        public void onSuccess(Response response, int errno, String errmsg) {
            String msg = response.getMessage();
            int code = response.getCode();
            ToastUtils2.showText(msg);
            // Code 41011 only shows the message; any other code raises the progress-changed flag
            // and closes the screen.
            if(code == 41011){
            }else {
                //删除大事，删除后关闭本页面
                UiFlags.getInstance().setProgressChanged(true);
                finish();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback, int errCode) {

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

//点击确认删除项目进展
private void showDeleteConfirm(){
    // Deletion needs an explicit confirm: OK dismisses the dialog and then calls deleteProgress,
    // while cancel only dismisses it.
    final ConfirmDialog confirm = new ConfirmDialog(this,getString(R.string.delete_project_progress));
    confirm.show();
    TextView btnOK = (TextView) confirm.findViewById(R.id.btn_ok);
    TextView btnCascle = (TextView) confirm.findViewById(R.id.btn_cancel);
    btnOK.setText("确认");
    btnCascle.setText("取消");
    btnOK.setTextColor(context.getResources().getColor(R.color.case_green));
    btnCascle.setTextColor(context.getResources().getColor(R.color.color_not_filled));
    // 确定
    btnOK.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirm.dismiss();
            deleteProgress();
        }
    });

    btnCascle.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirm.dismiss();
        }
    });
}

//弹出修改删除进展的选择框
private void showActionDialog(){
    // The listeners dismiss through the dialog field, which is assigned from this call's result.
    // Edit switches to mode 2 and reloads, delete opens the confirmation, and the two cancel
    // listeners only close the dialog.
    dialog = CommonUiUtils.showBottomActionDialog(this,
            //点击修改
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    progressType = 2;
                    loadProgress();
                }
            },
            //点击取消
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            },
            new View.OnClickListener() {
                //点击删除
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showDeleteConfirm();
                }
            },
            //点击取消
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
}

/**
 * Field initializers run at construction, so both listeners exist before onCreate passes them to
 * the title bar.
 */
private View.OnClickListener noOpClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {

    }
};

private View.OnClickListener leftClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        //修改大事状态下点击取消，恢复查看大事状态
        if(progressType==2){
            progressType=1;
            loadProgress();
        }else {
            finishSelf();
        }
    }
};

/**
 * The send button, visible only in create and edit modes, is bound here through the xUtils event
 * annotation.
 */
@Event(
        value = {R.id.tv_send},
        type = View.OnClickListener.class
        )
private void onClick_btnSend(View v) {
    submitProgress();
}
}
