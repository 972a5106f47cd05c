/*
 * Lists a project's progress entries with pull-down refresh and an empty-state message. onCreate
 * logs an analytics event, wires a title button that opens ProjectProgressActivity in create mode,
 * and calls loadProgressList. That load runs again on each pull, and whenever onResume finds the
 * progress-changed flag that the detail screen raises after a save or delete. The request's
 * onFinished ends the refresh animation and chooses between the list and the empty view.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ProjectProgressListAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.ProjectProgressList;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.ViewHelper;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/*=================================================
 |           My Project Progress List Activity         |
 ==================================================*/
@ContentView(R.layout.activity_project_progress_list)
public class ProjectProgressListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
 private ProjectProgressListAdapter adapter;
 private int projectId ;//项目Id
 private List<ProjectProgressList.DataBean>dataList;

 @ViewInject(R.id.listview)
 private PullToRefreshListView listView;//项目进展列表

 @ViewInject(R.id.no_meesage)
 private TextView emptyView;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  ///埋点///////////////////////////////////
  MobclickAgent.onEvent(this, "event_126");
  //////////////////////////////////////////////
  projectId = getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID,0);
  setupRightImageTitle(true, "项目进展", R.mipmap.btn_xmjz_jz).setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View v) {
    Intent intent = new Intent(context,ProjectProgressActivity.class);
    // Type 0 opens the detail screen in create mode. The "project_id" key is the same string as
    // EXTRA_PROJECT_ID, which the detail screen reads, so a missing id reaches it as 0.
    intent.putExtra("project_progress_type",0);
    intent.putExtra("project_id",projectId);
    startActivity(intent);
   }
  });
  adapter = new ProjectProgressListAdapter(context);
  listView.setAdapter(adapter);
  listView.setOnRefreshListener(this);
  // Only pull-down refresh is enabled, which is why onPullUpToRefresh is left empty.
  listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

  // Shows the date last stored under "pro_prog_list"; onPullDownToRefresh stores today's date
  // under that key.
  listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getStoredDate(context, "pro_prog_list"));

  loadProgressList();
 }

 @Override
 public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
  loadProgressList();
  // The label and stored date are updated when the pull starts, before the request completes and
  // even if it later fails.
  listView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + ViewHelper.getTodayDate());
  ViewHelper.saveCurrentDate(context, "pro_prog_list");
 }

 @Override
 public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

 }

 @Override
 protected void onResume() {
  super.onResume();
  // Reloads once per change, because the flag is cleared right after the reload starts.
  if(UiFlags.getInstance().getProgressChanged()){
   loadProgressList();
   UiFlags.getInstance().setProgressChanged(false);
  }
 }

 //获取项目进展列表
 private void loadProgressList(){
  showLoading(getResources().getString(R.string.listview_loading));
  String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().projectProgressListPath);
  Map<String, Object> params = ApiClient.getInstance().newParams();
  params.put("project_id",projectId);

  ApiClient.getInstance().request(context, url, params, 0, ProjectProgressList.class,new ResponseCallback() {
   @Override
   public void onSuccess(Response response, int errno, String errmsg) {
     ProjectProgressList progressList = (ProjectProgressList)response;
     // dataList is replaced only on success. A failed request keeps the previous list, so
     // onFinished still shows the earlier entries, or the empty view if none were ever loaded.
     dataList = progressList.getData();
     adapter.setData(dataList,projectId);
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
    listView.onRefreshComplete();
    if(dataList == null || dataList.isEmpty() || dataList.size() == 0){
     listView.setVisibility(View.GONE);
     emptyView.setVisibility(View.VISIBLE);
    }else {
     listView.setVisibility(View.VISIBLE);
     emptyView.setVisibility(View.GONE);
    }
   }
  });
 }
}
