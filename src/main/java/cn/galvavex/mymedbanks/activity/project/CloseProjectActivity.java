/*
 * Shows the closing details of one project, read-only at first, and lets the user edit or delete
 * them when the server grants it. loadDetail fetches the record for the project id taken from the
 * launching intent, switches to the preview layout and rebinds the save and title buttons. On code
 * 1, fillDetail fills the disabled fields and stores the delete, edit and add flags. The title
 * menu leads either to enterEditMode, which copies the stored detailBean into the edit layout, or
 * to a confirm dialog that calls submitDelete. submitEdit posts the edited fields and, on code 1,
 * calls loadDetail again, which also returns the screen to preview.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.SingleChoiceAdapter2;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.bean.CloseProjectBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.constant.ConfigFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.CustomListView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_close_project)
public class CloseProjectActivity extends BaseActivity
{
    @ViewInject(R.id.close_pro_status)
    EditText statusEdit;
    @ViewInject(R.id.close_pro_sign_money)
    EditText signMoneyEdit;
    @ViewInject(R.id.close_pro_vote_money)
    EditText voteMoneyEdit;
    @ViewInject(R.id.close_pro_payment_money)
    EditText paymentMoneyEdit;
    @ViewInject(R.id.close_pro_other_value)
    EditText otherEdit;
    @ViewInject(R.id.pro_close_preview)
    LinearLayout previewLayout;

    @ViewInject(R.id.pro_close_edit)
    LinearLayout editLayout;
    @ViewInject(R.id.save_to_server)
    TextView saveButton;
    @ViewInject(R.id.close_edit_listview)
    CustomListView editListView;
    @ViewInject(R.id.close_edit_sign)
    EditText editSignEdit;
    @ViewInject(R.id.close_edit_vote)
    EditText editVoteEdit;
    @ViewInject(R.id.close_edit_payment)
    EditText editPaymentEdit;
    @ViewInject(R.id.close_edit_other)
    EditText editOtherEdit;

    /**
     * Created anew on each entry to edit mode; buildEditParams reads its selected position to
     * build the status value.
     */
    private SingleChoiceAdapter2 statusAdapter;

    private int pageMode = 1;//1,预览模式;2,编辑模式
    private int projectId;
    /**
     * Last detail response, kept so enterEditMode can prefill the edit fields; it is replaced on
     * each loadDetail success, even when the code is not 1.
     */
    private CloseProjectBean detailBean;
    /**
     * The permission flags start false, so each menu action and the save button show the no-power
     * toast until a detail response with code 1 sets them in fillDetail.
     */
    private boolean canDelete = false;
    private boolean canEdit = false;
    private boolean canAdd = false;
    /**
     * The dialogs are held in fields because their click listeners are built before the dialog is
     * returned, and they need the dialog to dismiss it.
     */
    private AlertDialog deleteDialog;
    private AlertDialog actionDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.a(this,"event_127");
        // A missing extra gives project id 0, which is then sent as is in every request of this
        // screen.
        this.projectId=getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0);
        loadDetail();
    }

    private void showActionMenu()
    {
        // The first listener leads to edit mode and the second to the delete confirm, each checked
        // against the flags from the last fillDetail; the third only closes the menu.
        actionDialog= CommonUiUtils.showBottomDialog(this, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                actionDialog.dismiss();
                if(canEdit)
                {
                    enterEditMode();
                }
                else
                {
                    ToastUtils2.showResource(R.string.no_power);
                }
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                actionDialog.dismiss();
                if (canDelete)
                {
                    showDeleteConfirm();
                }
                else
                {
                    ToastUtils2.showResource(R.string.no_power);
                }
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                actionDialog.dismiss();
            }
        });
    }

    private void showDeleteConfirm()
    {
        // The first listener only cancels; the second dismisses the dialog and then sends the
        // delete request.
        deleteDialog= CommonUiUtils.showCustomDialog(this, getString(R.string.real_to_delete), new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                deleteDialog.dismiss();
                submitDelete();
            }
        });
    }

    private void enterEditMode()
    {
        pageMode=2;
        previewLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        // In edit mode the title's left control calls loadDetail, which drops unsaved edits by
        // switching back to preview and fetching the record again.
        setupLeftImageTitle(true,"修改关闭项目").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });

        //状态
        editListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//设置ListView下最多只能选中一项
        List<String> data=new ArrayList<>();
        data.add("立项");
        data.add("执行");
        data.add("结束");
        data.add("终止");
        // Compares the stored status text with each label; the last match wins, and a status equal
        // to none of them leaves -1 as the adapter's initial selection. For example, a status
        // equal to the third label gives index 2.
        int selectedIndex=-1;
        for(int i=0;i<data.size();i++)
        {
            if(data.get(i).equals(detailBean.getData().getList().getProject_status()))
            {
                selectedIndex=i;
            }
        }
        statusAdapter=new SingleChoiceAdapter2(this, R.layout.item_single_choice, data,selectedIndex);
        editListView.setAdapter(statusAdapter);

        //其它
        editSignEdit.setText(detailBean.getData().getList().getSign_money());
        editVoteEdit.setText(detailBean.getData().getList().getVote_money());
        editPaymentEdit.setText(detailBean.getData().getList().getPayment_money());
        editOtherEdit.setText(detailBean.getData().getList().getRemarks());
        CommonUiUtils.truncateInputText(editOtherEdit,100);
    }

    private JSONObject buildEditParams()
    {
        JSONObject result = new JSONObject();
        try
        {
            // The status sent is the label index plus one, so picking the first label sends 1 and
            // the fourth sends 4.
            result.put("project_status", statusAdapter.getSelectedPosition()+1);
            result.put("sign_money", editSignEdit.getText().toString());
            result.put("vote_money", editVoteEdit.getText().toString());
            result.put("payment_money", editPaymentEdit.getText().toString());
            result.put("remarks", editOtherEdit.getText().toString());
        }
        catch (JSONException e)
        {
            // The exception is only logged; the object is still returned with the fields put
            // before the failure.
            e.printStackTrace();
        }


        return result;
    }

    private void submitEdit()
    {
        // The request carries the stored user's username, the project id, and the edited fields as
        // one nested JSON object under data.
        Map<String,Object> params= ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id",projectId);
        params.put("data",buildEditParams());

        String surl= ApiClient.getInstance().buildUrl(ApiClient.getInstance().urlCloseProjectEdit);
        showLoading("");
        ApiClient.getInstance().request(this, surl, params, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response data, int status_code, String msg)
            {
                    BaseBean result=(BaseBean)data;
                    // The server message is toasted whatever the code; only code 1 counts as a
                    // saved edit.
                    ToastUtils2.showText(result.getMessage());
                    if (result.getCode() == 1)
                    {
                        // The project list shows the new status when the project tab is next resumed.
                        ConfigFlags.getInstance().setProjectsChanged(true);
                        // Reloading fetches the saved values and puts the screen back into preview
                        // mode.
                        loadDetail();
                    }
            }

            @Override
            public void onError(Throwable data, boolean isOnCallback, int errCode) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }
            @Override
            public void onFinished() {
                // Closes the loading view opened before the request.
                dismissLoading();
            }
        });
    }

    private void submitDelete()
    {
        Map<String,Object> params= ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id",projectId);

        String surl= ApiClient.getInstance().buildUrl(ApiClient.getInstance().urlCloseProjectDelete);
        showLoading("");
        ApiClient.getInstance().request(this, surl, params, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response data, int status_code, String msg)
            {
                BaseBean result=(BaseBean)data;
                ToastUtils2.showText(result.getMessage());
                if (result.getCode() == 1)
                {
                    // Code 1 closes the activity; any other code leaves the screen as it is after
                    // the toast.
                    finish();
                }
            }

            @Override
            public void onError(Throwable data, boolean isOnCallback, int errCode)
            {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex)
            {

            }
            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    /**
     * Resets the screen to preview before the request, so this method also serves as the exit from
     * edit mode; the save and title listeners are set again on each call, replacing earlier ones.
     */
    private void loadDetail()
    {
        previewLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saving is gated on the add flag from the detail response.
                if (canAdd)
                {
                    submitEdit();
                }
                else
                {
                    ToastUtils2.showResource(R.string.no_power);
                }
            }
        });

        setupRightImageTitle(true,getString(R.string.close_pro), R.mipmap.btn_xm_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionMenu();
            }
        });


        Map<String,Object> params= ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id",projectId);
        String surl= ApiClient.getInstance().buildUrl(ApiClient.getInstance().urlCloseProjectDetail);

        showLoading("");
        ApiClient.getInstance().request(this, surl, params, CloseProjectBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response data, int status_code, String msg) {
                // The response is stored whatever the code; the fields and permission flags change
                // only on code 1.
                detailBean = (CloseProjectBean) data;
                ToastUtils2.showText(detailBean.getMessage());
                if (detailBean.getCode() == 1)
                {
                    fillDetail(detailBean);
                }
            }

            @Override
            public void onError(Throwable data, boolean isOnCallback, int errCode)
            {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }
            @Override
            public void onFinished() {
                dismissLoading();
            }
        });
    }

    /**
     * Disabling the preview fields makes them act as read-only text. A permission counts as
     * granted only when the server value is exactly 1; 0 or any other value denies it.
     */
    private void fillDetail(CloseProjectBean gBean)
    {
        statusEdit.setEnabled(false);
        signMoneyEdit.setEnabled(false);
        voteMoneyEdit.setEnabled(false);
        paymentMoneyEdit.setEnabled(false);
        otherEdit.setEnabled(false);


        statusEdit.setText(gBean.getData().getList().getProject_status());
        signMoneyEdit.setText(gBean.getData().getList().getSign_money());
        voteMoneyEdit.setText(gBean.getData().getList().getVote_money());
        paymentMoneyEdit.setText(gBean.getData().getList().getPayment_money());
        otherEdit.setText(gBean.getData().getList().getRemarks());


        canDelete=gBean.getData().getIsDele()==1;
        canEdit=gBean.getData().getIsEdit()==1;
        canAdd=gBean.getData().getIsAdd()==1;
    }
}
