/*
 * Loads one FTE record from the server, shows its items as rows of editable fields in fteContent,
 * and saves or deletes it. onCreate reads fteId and calls loadFte. loadFte picks mode from whether
 * fteId is empty, sets the title bar and requests the data; a successful reply is stored in
 * fteBean and drawn by renderFte. Each row's text watchers write edits back into the same fteBean
 * list items, and collectData later reads those items to build the JSON that submitFte sends.
 * mode, fteId and fteBean are shared by all these steps, and mode must be set before renderFte
 * runs, because rows read it only when they are built.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.bean.FteBean;
import cn.galvavex.mymedbanks.bean.FteIdBean;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.constant.ConfigFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.blankj.utilcode.utils.EmptyUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The activity has two states: mode 0 lets the user create or edit and shows the save button,
 * while mode 1 shows the record read-only, with a "more" menu offering edit and delete.
 */
@ContentView(R.layout.activity_fte)
public class FteActivity extends BaseActivity {

    @ViewInject(R.id.fte_content)
    LinearLayout fteContent;
    @ViewInject(R.id.save_to_server)
    TextView saveButton;
    /**
     * Holds the last successful load reply. Row watchers change its list items in place, and the
     * permission checks and collectData read it. It stays null until the first load with code 1.
     */
    private FteBean fteBean;
    /**
     * An empty value means a new record. After a save it takes the id the server returns, so the
     * reload that follows opens the record in view mode.
     */
    private String fteId = "";
    /**
     * 模式：0 为新建或修改，1 为查看.
     */
    private int mode = 0;
    /**
     * Kept in a field so that the button listeners built inside showOperationDialog can dismiss
     * the dialog that holds them.
     */
    private AlertDialog operationDialog;
    AlertDialog deleteDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.onEvent(this, "event_119");

        // A missing extra leaves this null, and TextUtils.isEmpty counts null as empty, so loadFte
        // then treats the screen as a new record.
        fteId = getIntent().getStringExtra(ProjectActivity.EXTRA_DATA_ID);
        loadFte();
    }

    /**
     * Attached to the right-hand title image only in view mode, as set up by loadFte.
     */
    private View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showOperationDialog();
        }
    };

    /**
     * The three listeners given to showBottomDialog are edit, delete and cancel, in that order.
     * Each one first dismisses the dialog and then checks the permission flags of the loaded
     * record.
     */
    private void showOperationDialog() {

        operationDialog = CommonUiUtils.showBottomDialog(FteActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                operationDialog.dismiss();

                // Editing needs a loaded record whose isEdit flag is 1. Any other case, including
                // no reply yet, only shows the no-permission toast.
                if (fteBean != null && fteBean.getData() != null && fteBean.getData().getIsEdit() == 1){

                    mode = 0;
                    saveButton.setVisibility(View.VISIBLE);
                    // In edit mode the back arrow calls loadFte instead of finish(). Because fteId
                    // is not empty, this resets mode to 1 and replaces fteBean with fresh server
                    // data, which drops unsaved edits.
                    setupLeftImageTitle(true, "修改" + getIntent().getStringExtra(ProjectActivity.EXTRA_MODULE_NAME))
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadFte();
                                }
                            });
                    // Rows read mode only while they are inflated, so a redraw is needed for the
                    // fields to become enabled.
                    renderFte(fteBean);

                }else {
                    ToastUtils2.showResource(R.string.no_power);
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operationDialog.dismiss();

                // Deletion needs the isDele flag to be 1, checked the same way as the edit flag.
                if (fteBean != null && fteBean.getData() != null && fteBean.getData().getIsDele() == 1){
                    showDeleteDialog();
                }else{
                    ToastUtils2.showResource(R.string.no_power);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operationDialog.dismiss();
            }
        });
    }

    /**
     * The first listener only closes the confirm dialog. The second closes it and then starts the
     * server delete.
     */
    private void showDeleteDialog(){

        deleteDialog = CommonUiUtils.showCustomDialog(FteActivity.this,
                getString(R.string.real_to_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                        deleteFte();
                    }
                });
    }

    @Event(R.id.save_to_server)
    private void click(View view){
        switch (view.getId()){
            case R.id.save_to_server:
                submitFte();
                break;
        }
    }

    private void loadFte(){

        // The mode comes only from whether an id exists: no id means a new record in mode 0, and
        // any id means view mode 1.
        if (TextUtils.isEmpty(fteId)){

            mode = 0;

            //新建
            setupLeftImageTitle(true, "新建" + getIntent().getStringExtra(ProjectActivity.EXTRA_MODULE_NAME))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });

        }else {

            mode = 1;
            //修改
            setupRightImageTitle(true, getIntent().getStringExtra(ProjectActivity.EXTRA_MODULE_NAME),
                    R.mipmap.btn_xm_more)
                    .setOnClickListener(moreClickListener);
        }


        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0));

        // New records send an empty fte_id rather than fteId, which could be null when the intent
        // extra is absent.
        if (mode == 1){
            params.put("fte_id", fteId);
        }else{
            params.put("fte_id", "");
        }

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().loadFteUrl);

        // Paired with dismissLoading in onFinished, so the spinner closes on success, error and
        // cancel alike.
        showLoading("");
        ApiClient.getInstance().request(FteActivity.this, url, params, FteBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int statusCode, String url) {
                fteBean = (FteBean) response;

                // The server message is shown whatever the code is. Only code 1 replaces the rows,
                // so on any other code the previous rows stay on screen.
                ToastUtils2.showText(fteBean.getMessage());

                if (fteBean.getCode() == 1){

                    renderFte(fteBean);

                    // The save button's visibility follows the mode, so view mode hides it again
                    // even after an edit session.
                    if (mode == 0){saveButton.setVisibility(View.VISIBLE);}
                    else{saveButton.setVisibility(View.GONE);}
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback, int reason) {
                ToastUtils2.showText(error.getMessage());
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
     * Old rows are removed first, so calling this again (for example, when switching to edit)
     * never duplicates rows. Items of type 1 get two fields and type 2 gets one. Any other type is
     * skipped here and also skipped in collectData, so it is never shown or sent.
     */
    private void renderFte(FteBean fteBean){

        //清除原有数据
        if (fteContent.getChildCount() > 0){
            fteContent.removeAllViews();
        }

        for (int i=0; i < fteBean.getData().getList().size(); i++){
            if (fteBean.getData().getList().get(i).getFteType() == 1){
                addDoubleItem(fteBean.getData().getList().get(i));
            }else if(fteBean.getData().getList().get(i).getFteType() == 2){
                addSingleItem(fteBean.getData().getList().get(i));
            }
        }
    }

    /**
     * Expects at least two value entries: entry 0 fills the average field and entry 1 fills the
     * sum field, and each EditText is tagged with its entry key. The text is set before the
     * watcher is added, so the initial fill does not write back into the bean.
     */
    private void addDoubleItem(final FteBean.DataBean.ListBean bean){

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        LinearLayout doubleLayout = (LinearLayout) layoutInflater.inflate(R.layout.item_fte_edit_double, null);

        TextView doubleTitle = (TextView) doubleLayout.findViewById(R.id.fte_double_title);

        if (TextUtils.isEmpty(bean.getKeyTitle())){
            doubleTitle.setVisibility(View.GONE);
        }else{
            doubleTitle.setVisibility(View.VISIBLE);
            doubleTitle.setText(bean.getKeyTitle());
        }

        //平均
        TextView averageTitle = (TextView) doubleLayout.findViewById(R.id.fte_double_average_title);
        averageTitle.setText(bean.getValue().get(0).getName() + ":");

        EditText averageValue = (EditText) doubleLayout.findViewById(R.id.fte_double_average_value);
        averageValue.setTag(bean.getValue().get(0).getKey());
        averageValue.setText(bean.getValue().get(0).getVal());

        // In view mode the field is disabled, and an empty value shows the "未填" placeholder hint
        // instead of a blank box.
        if (mode == 1){
            averageValue.setEnabled(false);

            if (EmptyUtils.isEmpty(bean.getValue().get(0).getVal())){
                averageValue.setHint("未填");
            }

        }else{
            averageValue.setEnabled(true);
        }

        averageValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Writes each edit straight into the bean entry, which is what collectData later
                // sends.
                bean.getValue().get(0).setVal(s.toString());
            }
        });

        //累计
        TextView sumTitle = (TextView) doubleLayout.findViewById(R.id.fte_double_sum_title);
        sumTitle.setText(bean.getValue().get(1).getName() + ":");

        EditText sumValue = (EditText) doubleLayout.findViewById(R.id.fte_double_sum_value);
        sumValue.setTag(bean.getValue().get(1).getKey());
        sumValue.setText(bean.getValue().get(1).getVal());

        if (mode == 1){
            sumValue.setEnabled(false);

            if (EmptyUtils.isEmpty(bean.getValue().get(1).getVal())){
                sumValue.setHint("未填");
            }
        }else {
            sumValue.setEnabled(true);
        }

        sumValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bean.getValue().get(1).setVal(s.toString());
            }
        });

        // The row is tagged with its title, and its view id is set to its type number (1 or 2).
        doubleLayout.setTag(bean.getKeyTitle());
        doubleLayout.setId(bean.getFteType());
        fteContent.addView(doubleLayout);
    }

    /**
     * Builds a one-field row from value entry 0. The field is capped at 100 characters by its
     * watcher.
     */
    private void addSingleItem(final FteBean.DataBean.ListBean bean){

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        LinearLayout singleLayout = (LinearLayout) layoutInflater.inflate(R.layout.item_fte_edit_single, null);

        TextView singleTitle = (TextView) singleLayout.findViewById(R.id.fte_single_title);
        singleTitle.setText(bean.getKeyTitle());

        final EditText singleValue = (EditText) singleLayout.findViewById(R.id.fte_single_value);
        singleValue.setText(bean.getValue().get(0).getVal());

        if (mode == 1){
            singleValue.setEnabled(false);

            if (EmptyUtils.isEmpty(bean.getValue().get(0).getVal())){
                singleValue.setHint("未填");
            }
        }else {
            singleValue.setEnabled(true);
        }

        singleValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Editable editable = singleValue.getText();
                int len = editable.length();

                // Example: pasting so the text reaches 105 characters with the cursor at 105 keeps
                // the first 100 characters and clamps the cursor to 100. The setText call runs
                // this watcher again, but at length 100 the check fails, so it does not loop.
                if (len > 100) {
                    ToastUtils2.showLong("最多输入100个字");
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    //截取新字符串
                    String newStr = str.substring(0, 100);
                    singleValue.setText(newStr);
                    editable = singleValue.getText();

                    //新字符串的长度
                    int newLen = editable.length();
                    //旧光标位置超过字符串长度
                    if (selEndIndex > newLen) {

                        selEndIndex = editable.length();
                    }
                    //设置新光标所在的位置
                    Selection.setSelection(editable, selEndIndex);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field instead of s, so that after a truncation the saved value is the
                // shortened text now in the field.
                bean.getValue().get(0).setVal(singleValue.getText().toString());
            }
        });

        singleLayout.setTag(bean.getKeyTitle());
        singleLayout.setId(bean.getFteType());
        fteContent.addView(singleLayout);
    }

    /**
     * Flattens every item into one JSON object keyed by its value keys. Type 1 adds all of its
     * value entries and type 2 only entry 0. If two entries share a key, the later one replaces
     * the earlier one, because put overwrites.
     */
    private JSONObject collectData(){

        JSONObject jsonObjectData = new JSONObject();

        for (int i=0; i < fteBean.getData().getList().size(); i++){

            FteBean.DataBean.ListBean itemBean = fteBean.getData().getList().get(i);

            if (itemBean.getFteType() == 1){

                for (int j=0; j < itemBean.getValue().size(); j++){

                    try {
                        // If a put fails, the error is printed and that entry is left out, while
                        // the loop goes on with the rest.
                        jsonObjectData.put(itemBean.getValue().get(j).getKey(),
                            itemBean.getValue().get(j).getVal());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }else if(itemBean.getFteType() == 2){

                try {
                    jsonObjectData.put(itemBean.getValue().get(0).getKey(),
                            itemBean.getValue().get(0).getVal());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return jsonObjectData;
    }

    /**
     * Sends the current fteId, which is empty for a new record, together with the collected data.
     * On code 1 it keeps the returned id, raises the shared project-home-changed flag and reloads,
     * which brings the screen into view mode.
     */
    private void submitFte(){
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0));
        params.put("fte_id", fteId);
        params.put("data", collectData());
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().saveFteUrl);
        showLoading("");

        ApiClient.getInstance().request(FteActivity.this, url, params, FteIdBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int statusCode, String url) {
                FteIdBean fteIdBean = (FteIdBean) response;

                ToastUtils2.showText(fteIdBean.getMessage());

                if (fteIdBean.getCode() == 1){

                    // Concatenating with "" turns the returned id into the string form that fteId
                    // and later requests use.
                    fteId = "" + fteIdBean.getData().getFte();
                    ConfigFlags.getInstance().setProjectHomeChanged(true);
                    loadFte();
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback, int reason) {
                ToastUtils2.showText(error.getMessage());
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
     * Deletes the record by fteId. Only code 1 raises the project-home-changed flag and closes the
     * screen; other codes just show the server message.
     */
    private void deleteFte(){

        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0));
        params.put("fte_id", fteId);

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().deleteFteUrl);

        showLoading("");
        ApiClient.getInstance().request(FteActivity.this, url, params, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int statusCode, String url) {
                BaseBean baseBean = (BaseBean) response;

                ToastUtils2.showText(baseBean.getMessage());

                if (baseBean.getCode() == 1){
                    ConfigFlags.getInstance().setProjectHomeChanged(true);
                    finish();
                }
            }

            @Override
            public void onError(Throwable error, boolean isOnCallback, int reason) {
                ToastUtils2.showText(error.getMessage());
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
}
