/*
 * Shows the current user's daily reports for one day, one card per project with a row per event
 * name and time, plus the total hours. The date moves back freely and forward only while isSameDay
 * returns false. Add opens the project list for the shown date, tapping a card opens
 * AddDailyActivity to edit it, and the delete icon removes it after confirmation. Each card
 * carries its DataBean as the view tag, which the click, delete and total-hours code all read
 * back.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.bean.BlukDailyBean;
import cn.galvavex.mymedbanks.bean.BlukDailyBean.DataBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.blankj.utilcode.utils.EmptyUtils;
import com.blankj.utilcode.utils.TimeUtils;

import java.util.Calendar;
import java.util.Map;

import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_daily_in_bluk_layout)
public class AddDailyInBlukActivity extends BaseActivity {
    @ViewInject(R.id.dailybluk_date)
    TextView dateText;
    @ViewInject(R.id.dailybluk_sum_hours)
    TextView sumHoursText;
    @ViewInject(R.id.dailybluk_content)
    LinearLayout contentLayout;
    @ViewInject(R.id.no_meesage)
    TextView noMessageView;

    /**
     * The day on screen, starting at the current moment. Only its date part is used, both for
     * display and for the yyyy-MM-dd request parameter.
     */
    private Calendar calendar = Calendar.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupLeftImageTitle(true, "添加日报").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dateText.setText(TimeUtils.millis2String(calendar.getTimeInMillis(), "yyyy年MM月dd日"));
        // onResume runs right after onCreate and calls loadDailyReports too. Returning from the
        // add or edit screens therefore also refreshes the cards.
        loadDailyReports();
    }

    private void loadDailyReports() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().BULK_DAILY_LIST_PATH);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("date", TimeUtils.date2String(calendar.getTime(),"yyyy-MM-dd"));
        showLoading("");
        ApiClient.getInstance().request(this, url, params, BlukDailyBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int flag, String result) {
                BlukDailyBean bean = (BlukDailyBean) response;
                ToastUtils2.showText(bean.getMessage());
                if (bean.getCode() == 1) {
                    // Old cards are cleared when code is 1 (or on error), then rebuilt for the
                    // current date.
                    if (contentLayout.getChildCount() > 0) {
                        contentLayout.removeAllViews();
                    }
                    // An empty or missing data list shows the no-message view. The error path does
                    // not touch this view, so it keeps its last state.
                    if (EmptyUtils.isNotEmpty(bean.getData())) {
                        noMessageView.setVisibility(View.GONE);
                        for (int i = 0; i < bean.getData().size(); i++) {
                            addDailyItem(bean.getData().get(i));
                        }
                    }else {
                        noMessageView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int code) {
                // A failed load clears the cards. The total is then recomputed to 0.0 in
                // onFinished.
                contentLayout.removeAllViews();
                ToastUtils2.showText("加载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
                // Recomputing in onFinished makes the total match whatever cards remain after
                // success, error or cancel.
                updateTotalHours();
            }
        });
    }

    @Event({R.id.dailybluk_pre, R.id.dailybluk_next, R.id.dailybluk_add})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.dailybluk_pre:
                // Going back has no lower bound; each tap moves one calendar day and reloads.
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                dateText.setText(TimeUtils.millis2String(calendar.getTimeInMillis(), "yyyy年MM月dd日"));
                loadDailyReports();
                break;
            case R.id.dailybluk_next:
                // Moving forward is refused with a toast once isSameDay returns true for the shown
                // date.
                if (!CommonUiUtils.isSameDay(calendar)) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    dateText.setText(TimeUtils.millis2String(calendar.getTimeInMillis(), "yyyy年MM月dd日"));
                    loadDailyReports();
                }else {
                    ToastUtils2.showText("不能新建明天的日报");
                }
                break;
            case R.id.dailybluk_add:
                // come_from 0 and the shown date in millis go to AddDailyProListActivity, which
                // passes the date on to its list adapter.
                startActivity(new Intent(this, AddDailyProListActivity.class)
                        .putExtra("come_from", 0)
                        .putExtra("daily_date", calendar.getTimeInMillis()));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDailyReports();
    }

    /**
     * Shared by every card's delete confirmation. Each delete tap overwrites it with the new
     * dialog so that dialog's buttons can dismiss it.
     */
    AlertDialog dialog;

    /**
     * The card is inflated with no parent and added to contentLayout only after its tag is set.
     * Every child of contentLayout must carry a DataBean tag, or updateTotalHours and the click
     * handlers fail on the cast or null.
     */
    private void addDailyItem(final DataBean dataBean) {
        // bulid a item
        final LinearLayout itemLayout = (LinearLayout) LayoutInflater.
                from(this).inflate(R.layout.item_dailybluk_add_layout, null);
        TextView title = (TextView) itemLayout.findViewById(R.id.dailybluk_item_title);
        ImageView delete = (ImageView) itemLayout.findViewById(R.id.dailybluk_item_delete);
        LinearLayout childContent = (LinearLayout) itemLayout.findViewById(R.id.dailybluk_child_content);
        // set text
        title.setText(dataBean.getProject_name());
        // delete
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = CommonUiUtils.showCustomDialog(AddDailyInBlukActivity.this, "确定删除", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        deleteDailyItem(itemLayout);
                    }
                });
            }
        });
        // add child item
        for (int j = 0; j < dataBean.getEvent().size(); j++) {
            LinearLayout childLayout = (LinearLayout) LayoutInflater.from(this).
                    inflate(R.layout.child_item_dailybluk_add_layout, null);
            TextView childText = (TextView) childLayout.findViewById(R.id.dailybluk_item_text);
            TextView childValue = (TextView) childLayout.findViewById(R.id.dailybluk_item_value);
            // set text
            childText.setText(dataBean.getEvent().get(j).getName());
            childValue.setText(dataBean.getEvent().get(j).getTime());
            // add to parent
            childContent.addView(childLayout);
        }
        // click to update
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is read back from the tag at click time. The editor gets status_tag 1,
                // come_from 0, the project id and name, the daily id and editable true.
                DataBean tag = (DataBean) itemLayout.getTag();
                startActivity(new Intent(AddDailyInBlukActivity.this, AddDailyActivity.class)
                        .putExtra("status_tag", 1)
                        .putExtra("come_from", 0)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, tag.getProject_id())
                        .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, tag.getProject_name())
                        .putExtra("daily_id", tag.getId())
                        .putExtra(ProjectActivity.EXTRA_EDITABLE, true));
            }
        });
        itemLayout.setTag(dataBean);
        // add to daily content
        contentLayout.addView(itemLayout);
    }

    private void deleteDailyItem(final LinearLayout itemLayout) {
        // The request sends the username plus the card's project_id and id from its tag.
        final DataBean tag = (DataBean) itemLayout.getTag();
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().urlDeleteDaily);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", tag.getProject_id());
        params.put("id", tag.getId());
        showLoading("");
        ApiClient.getInstance().request(this, url, params, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int flag, String result) {
                BaseBean bean = (BaseBean) response;
                ToastUtils2.showText(bean.getMessage());
                // The card is removed only on code 1. A refused or failed delete keeps it, and
                // onFinished recomputes the total either way.
                if (bean.getCode() == 1) {
                    // delete child
                    contentLayout.removeView(itemLayout);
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
                updateTotalHours();
            }
        });
    }

    /**
     * The work is posted to the UI thread because it reads the card views and sets the total text.
     */
    private void updateTotalHours() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                float totalHours = 0.0f;
                // The total sums Float.parseFloat of every event time on every card. For example,
                // cards with times "1.5", "2" and "0.5" give "总时长 4.0h", and no cards give 0.0.
                for (int i = 0; i < contentLayout.getChildCount(); i++) {
                    DataBean tag = (DataBean) contentLayout.getChildAt(i).getTag();
                    for (int j = 0; j < tag.getEvent().size(); j++) {
                        totalHours += Float.parseFloat(tag.getEvent().get(j).getTime());
                    }
                }
                sumHoursText.setText("总时长 " + totalHours + "h");
            }
        });
    }
}
