/*
 * Shows one project critical-time record in three modes held in `type`, switching between them at
 * runtime. onCreate reads the intent extras and wires two adapters: the center list, whose
 * inflated header holds the center name, and the date rows. It then sets the title bar and remark
 * field and calls loadData. loadData's response goes through fillData, which splits it into center
 * items, remark text and date rows; refreshViews then shows or hides widgets for the current mode.
 * In view mode the more menu can switch to edit mode and reload, or confirm a delete. The send
 * button runs submitComment, which builds formData for saveCriticalTime; a successful save or
 * delete sets a shared UiFlags flag that the list screen checks on resume.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.CriticalTimeCenterAdapter;
import cn.galvavex.mymedbanks.adapter.CriticalTimeItemAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.bean.CriticalTime;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.CustomListView;
import cn.galvavex.mymedbanks.view.PopWindow.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_critical_time)
public class CriticalTimeActivity extends BaseActivity {

    @ViewInject(R.id.lv_center)
    private CustomListView centerListView;

    @ViewInject(R.id.lv_item)
    private CustomListView itemListView;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    @ViewInject(R.id.tv_send)
    private TextView sendView;

    @ViewInject(R.id.tv_input)
    private EditText inputEdit;

    @ViewInject(R.id.tv_detail_title)
    private TextView detailTitle;

    @ViewInject(R.id.tv_empty)
    private TextView emptyView;

    @ViewInject(R.id.top_notice)
    private TextView topNotice;

    /**
     * Belongs to the header view inflated in onCreate, not injected; it shows the center name in
     * create and edit mode.
     */
    private TextView centerText;

    /**
     * Header container for the center picker; refreshViews hides it in view mode.
     */
    private LinearLayout centerLayout;

    private int type; //共有三种类型 0为新建 1为查看 2为点击更多后 变为编辑状态
    private int projectId;
    private AlertDialog dialog;
    private int criticalTimeId;
    /**
     * Rebuilt on every submitComment and read by saveCriticalTime, so it must be filled before a
     * save is sent.
     */
    private JSONObject formData;
    private CriticalTimeCenterAdapter centerAdapter;
    private CriticalTimeItemAdapter itemAdapter;
    //中心医院列表
    private List<CriticalTime.DataBean.ItemBean> items = new ArrayList<>();
    //数据列表
    private List<CriticalTime.DataBean> dataList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, which opens create mode.
        type = getIntent().getIntExtra("critical_time_type", 0);
        projectId = getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0);
        // Sent to the server only in view and edit mode, and always for delete.
        criticalTimeId = getIntent().getIntExtra("critical_time_id", 0);
        itemAdapter = new CriticalTimeItemAdapter(context);
        itemListView.setAdapter(itemAdapter);
        centerAdapter = new CriticalTimeCenterAdapter(context);
        //中心列表
        centerListView.setAdapter(centerAdapter);
        View view = View.inflate(context, R.layout.critical_time_header, null);
        centerListView.addHeaderView(view);
        centerText = (TextView) view.findViewById(R.id.tv_center);
        centerLayout = (LinearLayout) view.findViewById(R.id.ll_center);
        // Runs before the response arrives so the title bar and remark field are ready during
        // loading; refreshViews adjusts them again afterwards.
        configureViews();
        loadData();
    }

    private void configureViews() {
        if (type == 0)
            topNotice.setVisibility(View.VISIBLE);
        else
            topNotice.setVisibility(View.GONE);
        if (type == 0) {
            setupDoubleTitleBar(getString(R.string.cancle), cancelListener, "新建关键时间", "",
                    noopListener);
        } else if (type == 1) {
            // Only view mode gets the more button that opens the edit and delete menu.
            setupRightImageTitle(true, "查看关键时间", R.mipmap.btn_xm_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreMenu();
                }
            });


        } else if (type == 2) {
            setupDoubleTitleBar(getString(R.string.cancle), cancelListener, "修改关键时间", "",
                    noopListener);

        }

        // Create and edit mode make the remark editable with a 200-character limit; view mode
        // makes it read-only.
        if (type == 0 || type == 2) {
            inputEdit.setFocusable(true);
            inputEdit.setFocusableInTouchMode(true);
            inputEdit.setHint("请输入备注");
            inputEdit.setHintTextColor(getResources().getColor(R.color.color_not_filled));
            CommonUiUtils.limitCharCount(inputEdit, 200, true);
        } else {
            inputEdit.setFocusable(false);
            inputEdit.setFocusableInTouchMode(false);
            inputEdit.setHint("未填");
            inputEdit.setHintTextColor(getResources().getColor(R.color.color_not_filled));
        }

    }

    /*
    取消编辑
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Leaving edit mode reloads the stored record, so fillData and the adapters replace
            // any unsaved edits.
            if (type == 2) {
                type = 1;
                loadData();
            } else finishSelf();
        }
    };
    /**
     * Right button of the double title bar; it does nothing.
     */
    private View.OnClickListener noopListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    /*
    添加或保存
     */
    @Event(value = R.id.tv_send, type = View.OnClickListener.class)
    private void onClick_btnSearch(View v) {
        submitComment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void loadData() {
        // No loading dialog is shown when entering edit mode, although onFinished still calls
        // dismissLoading.
        if (type != 2) {
            showLoading(getResources().getString(R.string.listview_loading));
        }
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().criticalTimeDetailUrl);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("project_id", projectId);
        // Create mode sends only the project id; view and edit mode also send the record id.
        if (type == 1 || type == 2) {
            params.put("criticalTime_id", criticalTimeId);
        }

        ApiClient.getInstance().request(context, url, params, 0, CriticalTime.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int statusCode, String msg) {
                CriticalTime object = (CriticalTime) response;
                List<CriticalTime.DataBean> data = object.getData();
                fillData(data);
                // Both adapters receive the mode so they can render for it; itemAdapter later
                // supplies the date values used by submitComment.
                itemAdapter.setData(dataList, type);
                centerAdapter.setData(items, type);
                refreshViews();
            }

            @Override
            public void onError(Throwable throwable, boolean b, int responseCode) {
                // Only the message is shown here; onFinished closes the loading dialog on success
                // and failure alike.
                ToastUtils2.showText("加载失败，请检查网络后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    private void refreshViews() {
        scrollView.setVisibility(View.VISIBLE);

        if (type == 2) {
            // The title bar is set again because it still shows the view-mode title when the menu
            // switches to edit.
            setupDoubleTitleBar(getString(R.string.cancle), cancelListener, "修改关键时间", "",
                    noopListener);
            inputEdit.setFocusable(true);
            inputEdit.setFocusableInTouchMode(true);
            centerLayout.setVisibility(View.VISIBLE);
            sendView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            inputEdit.setHint("请输入");
            inputEdit.setHintTextColor(getResources().getColor(R.color.color_not_filled));
            CommonUiUtils.limitCharCount(inputEdit, 200, true);

        } else if (type == 0) {
            centerLayout.setVisibility(View.VISIBLE);
            sendView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            inputEdit.setHint("请输入");
            inputEdit.setHintTextColor(getResources().getColor(R.color.color_not_filled));
        } else {
            // View mode hides the center picker and send button and shows emptyView.
            setupRightImageTitle(true, "查看关键时间", R.mipmap.btn_xm_more);
            centerLayout.setVisibility(View.GONE);
            sendView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            inputEdit.setFocusable(false);
            inputEdit.setFocusableInTouchMode(false);
        }


    }

    //填数据
    private void fillData(List<CriticalTime.DataBean> data) {
        // Both lists are emptied first so a reload does not append to the previous result.
        items.clear();
        dataList.clear();

        for (CriticalTime.DataBean dataBean : data) {
            // Entries are routed by their type: 6 supplies the center items and name, 3 supplies
            // the remark and detail title, and all others become date rows.
            if (dataBean.getType() == 6) {

                // The field is replaced by the list the bean returns rather than filled; if
                // several type-6 entries arrive, the last one wins.
                items = dataBean.getItem();
                if (type == 0 || type == 2) {
                    centerText.setText(dataBean.getName());
                }
            } else if (dataBean.getType() == 3) {
                // Concatenating with an empty string turns the value into text for the remark
                // field.
                inputEdit.setText(dataBean.getValue() + "");
                detailTitle.setText(dataBean.getName() + "");

            } else {
                dataList.add(dataBean);
            }
        }

        //移除不合条件的item
        if (type == 1) {
            Iterator<CriticalTime.DataBean.ItemBean> itemIterator = items.iterator();
            while (itemIterator.hasNext()) {
                CriticalTime.DataBean.ItemBean itemBean = itemIterator.next();
                if (TextUtils.equals(itemBean.getSelect(), "0")) {
                    itemIterator.remove();
                }
            }
        }


    }

    /*
    填完数据后提交
     */
    private void submitComment() {
        // A fresh object each time prevents fields from an earlier attempt from carrying over.
        formData = new JSONObject();
//        填中心数据
        int checkedCenterId = centerAdapter.getSelectedId();
//        填备注
        String commentText = inputEdit.getText().toString();

        // A selected id of 0 is treated as no center chosen, and submission stops.
        if (checkedCenterId == 0) {
            ToastUtils2.showText("请选择中心");
            return;
        } else if (CommonUiUtils.getTextLength(commentText) > 200) {
            ToastUtils2.showText("最多输入100个字");
            return;
        } else {
            try {
                formData.put("comment", commentText);
                formData.put("core_id", checkedCenterId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


//        数据列表内的时间数据添加到参数中
        HashMap<String, String> dateValues = itemAdapter.getDateValues();
        Set<String> keys = dateValues.keySet();
        // An empty map aborts the submit, so at least one date must be filled.
        if (dateValues.size() == 0) {
            ToastUtils2.showText("请至少填一个时间点");
            return;
        } else {
            for (String key : keys) {
                String value = dateValues.get(key);
                try {
                    formData.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }


        // Reached only after the center, length and date checks all pass.
        saveCriticalTime();
    }

    private void saveCriticalTime() {
        showLoading(getResources().getString(R.string.listview_loading));
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().criticalTimeSaveUrl);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("project_id", projectId);
        // The whole form travels as one JSON string parameter.
        params.put("criticalTime_data", formData.toString());
        // Only edit mode sends the record id; create mode sends none.
        if (type == 2) {
            params.put("criticalTime_id", criticalTimeId);

        }
        ApiClient.getInstance().request(context, url, params, 0, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int statusCode, String msg) {
                String responseMsg = response.getMessage();
                int code = response.getCode();
                ToastUtils2.showText(responseMsg);
                // Any code other than 41005 counts as saved: the flag is set, create mode closes,
                // and edit mode returns to view and reloads. The server message is shown in every
                // case.
                if (code != 41005) {
                    UiFlags.getInstance().setCriticalTimesChanged(true);
                    if (type == 0) {
                        //新建成功
                        finish();
                    } else if (type == 2) {
                        type = 1;
                        loadData();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b, int responseCode) {
                ToastUtils2.showText("保存失败，请检查网络后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    private void deleteCriticalTime() {
        showLoading(getResources().getString(R.string.listview_loading));
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().criticalTimeDeleteUrl);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("project_id", projectId);
        params.put("criticalTime_id", criticalTimeId);
        ApiClient.getInstance().request(context, url, params, 0, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int statusCode, String msg) {
                String responseMsg = response.getMessage();
                int code = response.getCode();
                ToastUtils2.showText(responseMsg);

                // Any code other than 41011 counts as deleted: the flag is set and the screen
                // closes, so the list reloads on resume.
                if (code != 41011) {
                    UiFlags.getInstance().setCriticalTimesChanged(true);
                    finish();

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b, int responseCode) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    //删除确认框
    private void showDeleteConfirm() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(this, "确定删除关键时间？");
        confirmDialog.show();
        // The buttons are looked up only after show().
        TextView confirmBtn = (TextView) confirmDialog.findViewById(R.id.btn_ok);
        TextView cancelBtn = (TextView) confirmDialog.findViewById(R.id.btn_cancel);

        confirmBtn.setText("确认");
        cancelBtn.setText("取消");

        confirmBtn.setTextColor(context.getResources().getColor(R.color.case_green));
        cancelBtn.setTextColor(context.getResources().getColor(R.color.color_not_filled));

        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                // The dialog is dismissed before the delete request starts.
                deleteCriticalTime();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

            }
        });
    }

    /*
    更多操作弹框：编辑、删除
     */
    private void showMoreMenu() {

        // Four listeners are passed: one switches to edit mode, one opens the delete confirmation,
        // and the other two only dismiss. The dialog field is assigned before any click can reach
        // them.
        dialog = CommonUiUtils.showBottomActionDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // type is set before loadData so that the request carries the record id and
                // refreshViews builds the edit layout.
                type = 2;
                loadData();

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                showDeleteConfirm();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });
    }
}
