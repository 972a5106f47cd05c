/*
 * Builds one screen that creates, shows and edits a project whose form layout comes from the
 * server. The mode comes from the "module__" extra. Add and edit mode fetch a field template and
 * put one input row per field into addContainer, tagging each row with its field key and setting
 * its view id to the field type. View mode fetches the saved project into projectData and appends
 * read-only rows to previewContainer. On submit, collectFormData reads the rows in order, picks a
 * reader by each row's id, and sends the result as JSON under each row's key. Edit-mode rows
 * prefill from projectData, and the contact, applicant and approval pickers return through
 * onActivityResult keyed by the REQUEST_CODE_ constants.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.AddImageAdapter2;
import cn.galvavex.mymedbanks.adapter.ApprovalListAdapter;
import cn.galvavex.mymedbanks.adapter.SingleChoiceAdapter;
import cn.galvavex.mymedbanks.activity.contact.CompanyContactActivity;
import cn.galvavex.mymedbanks.activity.contact.ContactsInfoActivity;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.AddImageEntity;
import cn.galvavex.mymedbanks.bean.AddProjectBean;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.bean.CardBean;
import cn.galvavex.mymedbanks.bean.GetProjectBean;
import cn.galvavex.mymedbanks.bean.GetProjectFiledBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.constant.ConfigFlags;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.FlowLayout;
import cn.galvavex.mymedbanks.view.CustomListView;
import cn.galvavex.mymedbanks.view.MyGridView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.blankj.utilcode.utils.EmptyUtils;
import com.blankj.utilcode.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The xUtils annotations bind the layout, the annotated view fields and the click handler below,
 * so none of these views are looked up by hand.
 */
@ContentView(R.layout.activity_add_project)
public class AddProjectActivity extends BaseActivity {

    /**
     * Holds the editable rows for add and edit mode; the order of its children is the order
     * collectFormData reads them in, and each child's tag and id must be set before it is added.
     */
    @ViewInject(R.id.pro_content)
    LinearLayout addContainer;
    /**
     * Holds the read-only rows of view mode; renderProjectPreview only appends to it, so
     * setupViewMode empties it before each reload.
     */
    @ViewInject(R.id.pro_preview_content)
    LinearLayout previewContainer;

    /**
     * Set from the project's approval_type once the detail loads; values other than 2 and 3 clear
     * it.
     */
    @ViewInject(R.id.pro_preivew_approval)
    ImageView approvalIcon;

    /**
     * Only one of addLayout and previewLayout is visible at a time; each setup method sets both.
     */
    @ViewInject(R.id.pro_add_ll)
    LinearLayout addLayout;
    @ViewInject(R.id.pro_preview_ll)
    FrameLayout previewLayout;

    /**
     * Hidden in view mode and made visible once loadFieldTemplate has rendered a form to read
     * from.
     */
    @ViewInject(R.id.pro_add_server)
    TextView submitButton;

    @ViewInject(R.id.time)
    AlertDialog moreDialog;
    /**
     * Kept in a field so its own button listeners can dismiss it.
     */
    AlertDialog deleteDialog;

    /**
     * Values carried by the "module__" extra; any other value makes onCreate skip all three setup
     * methods.
     */
    private static final int MODE_EDIT = 1;
    private static final int MODE_VIEW = 2;
    private static final int MODE_ADD = 3;

    // one of MODE_ADD, MODE_EDIT, MODE_VIEW
    private int pageMode;
    /**
     * Saved project filled by loadProjectDetail; the more menu and every edit-mode prefill read
     * from it, so it must be loaded before edit mode renders its rows.
     */
    private GetProjectBean projectData;
    /**
     * peopleAdapter and sharePeopleAdapter wrap peopleList and sharePeopleList, so
     * onActivityResult changes the list and then calls notifyDataSetChanged on the matching
     * adapter.
     */
    private AddImageAdapter2 peopleAdapter;
    private AddImageAdapter2 sharePeopleAdapter;
    /**
     * Picker view of the most recently built applicant row; onActivityResult writes the chosen
     * applicant's key and text into it.
     */
    private TextView applicantView;
    /**
     * From the "show_right_view" extra, true when absent; when false the title bar's more button
     * stays hidden even for users allowed to edit or delete.
     */
    private boolean showRightView = true;

    /**
     * Each list keeps a blank AddImageEntity as its last element; tapping that last cell opens the
     * contact picker, and readPeopleList leaves it out.
     */
    private List<AddImageEntity> peopleList = new ArrayList<>();
    private List<AddImageEntity> sharePeopleList = new ArrayList<>();
    /**
     * Distinct codes let onActivityResult route each child activity's result back to the row or
     * flow that launched it.
     */
    private static final int REQUEST_CODE_SHARE = 0;
    private static final int REQUEST_CODE_SHARE_SINGLE = 1;
    private static final int REQUEST_CODE_APPLICANT = 2;
    private static final int REQUEST_CODE_APPROVE = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobclickAgent.a(this, "event_118");

        // A missing extra means add mode.
        pageMode = getIntent().getIntExtra("module__", MODE_ADD);
        showRightView = getIntent().getBooleanExtra("show_right_view", true);
        if (pageMode == MODE_ADD) {
            setupAddMode();
        } else if (pageMode == MODE_VIEW) {
            setupViewMode();
        } else if (pageMode == MODE_EDIT) {
            setupEditMode();
        }
    }

    /**
     * Registered as the click handler of the submit view only; the switch has no other case.
     */
    @Event({R.id.pro_add_server})
    private void onclick(View v) {
        switch (v.getId()) {
            case R.id.pro_add_server:
                // Edit mode posts to the edit API with the project id; add mode, the only other
                // mode that shows this view, creates a new project.
                if (pageMode == MODE_EDIT) {
                    submitEditedProject();
                } else {
                    // add submit
                    submitNewProject();
                }
                break;
        }
    }

    /**
     * setup title bar for add mode and load the field template
     */
    private void setupAddMode() {
        // addContainer is not cleared here; onCreate is the only caller.
        addLayout.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);

        setupTitleBar(getString(R.string.cancel), cancelListener, getString(R.string.project_add_project));
        loadFieldTemplate();
    }

    /**
     * setup title bar for preview mode and init views
     */
    private void setupViewMode() {
        // Cleared first because renderProjectPreview only appends and this method runs again after
        // an edit, a cancel and an approval.
        if (previewContainer.getChildCount() > 0) {
            previewContainer.removeAllViews();
        }

        addLayout.setVisibility(View.GONE);
        previewLayout.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);

        // The title shows the project name passed by the caller; the returned more button has its
        // visibility set by loadProjectDetail once the edit and delete flags are known.
        ImageView rightImage = setupRightImageTitle(true,
                getIntent().getStringExtra(ProjectActivity.EXTRA_PROJECT_NAME), R.mipmap.btn_xm_more);

        rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });

        // The button is passed in so the response callback can show or hide it.
        loadProjectDetail(rightImage);
    }

    /**
     * setup title bar for edit mode
     */
    private void setupEditMode() {
        // Cleared so entering edit again from view mode does not stack a second copy of the form.
        if (addContainer.getChildCount() > 0) {
            addContainer.removeAllViews();
        }

        addLayout.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);

        // The title is a fixed prefix followed by the project name from the intent.
        setupTitleBar(getString(R.string.cancel), cancelListener, "修改" +
                getIntent().getStringExtra(ProjectActivity.EXTRA_PROJECT_NAME));
        // In edit mode the template rows prefill through findFormByKey, which reads projectData,
        // so this depends on the detail already loaded by view mode.
        loadFieldTemplate();
    }

    /**
     * Add mode closes the screen; edit mode drops the unsaved input by rebuilding view mode from
     * the server, and pageMode is left unchanged.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pageMode == MODE_ADD) {
                finish();
            } else if (pageMode == MODE_EDIT) {
                setupViewMode();
            }
        }
    };

    /**
     * show more menu for preview mode
     */
    private void showMoreMenu() {
        // Four listeners are passed in order: the first opens edit mode if isEdit is 1, the third
        // asks to delete if isDele is 1, and the second and fourth only close the dialog. Every
        // handler dismisses through moreDialog, which holds the dialog returned here.
        moreDialog = CommonUiUtils.showBottomActionDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreDialog.dismiss();
                // The permission flags come from projectData loaded in view mode; a value other
                // than 1 shows the no_power toast instead.
                if (projectData.getData().getIsEdit() == 1) {
                    // pageMode changes before setupEditMode runs, so that the field builders take
                    // their edit-mode branches.
                    pageMode = MODE_EDIT;
                    setupEditMode();
                } else {
                    ToastUtils2.showResource(R.string.no_power);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreDialog.dismiss();
                if (projectData.getData().getIsDele() == 1) {
                    showDeleteConfirm();
                } else {
                    ToastUtils2.showResource(R.string.no_power);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moreDialog.dismiss();
            }
        });
    }

    /**
     * show dialog to confirm delete project
     */
    private void showDeleteConfirm() {
        // The first listener only closes the dialog; the second closes it and then sends the
        // delete request.
        deleteDialog = CommonUiUtils.showCustomDialog(this, "确定要删除吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                deleteProject();
            }
        });
    }

    /**
     * delete this project and request server
     */
    private void deleteProject() {
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        // The project id comes from the launching intent and is 0 when the extra is absent.
        params.put("project_id", getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0));

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().deleteProjectApi);
        showLoading("");

        // onFinished hides the loading indicator, and onError and onCancelled are empty, so a
        // failed request only clears the indicator.
        ApiClient.getInstance().request(this, url, params, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int resultFlag, String resultMsg) {
                BaseBean bean = (BaseBean) result;
                // The server message is shown as a toast whatever the code; only code 1 counts as
                // success.
                ToastUtils2.showText(bean.getMessage());
                if (bean.getCode() == 1) {
                    // RESULT_OK tells the caller the project is gone; only the UiFlags change flag
                    // is raised here, while add and edit also raise ConfigFlags.
                    setResult(RESULT_OK);
                    UiFlags.getInstance().setContactProjectsChanged(true);
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int resultFlag) {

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
     * load project detail from server
     */
    private void loadProjectDetail(final ImageView rightView) {
        Map<String, Object> params = ApiClient.getInstance().newParams();
        // The detail request needs only the project id; 0 is sent when the intent has none.
        params.put("project_id", getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0));

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().projectDetailApi);
        showLoading("");

        ApiClient.getInstance().request(this, url, params, GetProjectBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int resultFlag, String resultMsg) {
                // Stored in the field before any code check, so the more menu and edit mode can
                // read it later.
                projectData = (GetProjectBean) result;
                ToastUtils2.showText(projectData.getMessage());

                if (projectData.getCode() == 1) {
                    renderProjectPreview(projectData);

                    // The more button shows only when the caller allowed it and the user may edit
                    // or delete; any non-zero flag counts.
                    if (showRightView && (projectData.getData().getIsDele() != 0
                            || projectData.getData().getIsEdit() != 0)) {
                        rightView.setVisibility(View.VISIBLE);
                    } else {
                        rightView.setVisibility(View.GONE);
                    }

                    // Types 2 and 3 each get their own icon; 0 and every other value clear the
                    // image by passing resource 0.
                    switch (projectData.getData().getApproval_type()) {

                        case 2:
                            approvalIcon.setImageResource(R.mipmap.icon_sp_tg);
                            break;
                        case 3:
                            approvalIcon.setImageResource(R.mipmap.icon_sp_wg);
                            break;
                        case 0:
                        default:
                            approvalIcon.setImageResource(0);
                            break;
                    }

                } else if (projectData.getCode() == 10996
                        || projectData.getCode() == 30002) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int resultFlag) {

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
     * parsing json data and attach views to preview mode view
     */
    private void renderProjectPreview(GetProjectBean projectData) {
        // The update-title row is always the first preview row.
        View updateTimeView = LayoutInflater.from(this).inflate(R.layout.item_time_layout, null);
        TextView updateTime = (TextView) updateTimeView.findViewById(R.id.time);
        updateTime.setText(projectData.getData().getShow_update_title());
        previewContainer.addView(updateTimeView);

        // Rows follow the server's form order; types 4, 11 and 14 get their own layouts, and every
        // other type goes through addFormPreviewRow.
        for (int i = 0; i < projectData.getData().getForm().size(); i++) {
            GetProjectBean.DataBean.FormBean formBean = projectData.getData().getForm().get(i);
            if (formBean.getType() == 4) {
                addContactImagesPreview(formBean);
            } else if (formBean.getType() == 11) {
                addApprovalPreview(formBean);
            } else if (formBean.getType() == 14) {
                addChildrenPreviewRows(formBean);
            } else {
                addFormPreviewRow(formBean);
                // For the stages field, the others row is added only when val equals the option
                // count as text: with five options, val "5" shows it and val "3" does not. The key
                // check is written as a constant equals call, so a null key simply skips it.
                if ("stages".equals(formBean.getKey()) &&
                        formBean.getVal().equals(formBean.getValue().size() + "")) {
                    addOthersPreviewRow(formBean.getOthers());
                }
            }
        }
    }

    /**
     * add remark field to preview mode
     */
    private void addOthersPreviewRow(GetProjectBean.DataBean.FormBean.OthersBean formBean) {
        LinearLayout showResultItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.show_result_item_layout, null);
        TextView showResultTitle = (TextView) showResultItem.findViewById(R.id.title);
        TextView showResultNeed = (TextView) showResultItem.findViewById(R.id.need);
        TextView showResultValue = (TextView) showResultItem.findViewById(R.id.value);

        // Others rows always hide the is_empty marker.
        showResultNeed.setVisibility(View.GONE);
        showResultTitle.setText(formBean.getName());
        showResultValue.setText(formBean.getVal());
        previewContainer.addView(showResultItem);
    }

    /**
     * add double title field to preview mode
     */
    private void addChildrenPreviewRows(GetProjectBean.DataBean.FormBean formBean) {
        // One preview row per child, and every child row uses the parent's is_empty marker.
        for (GetProjectBean.DataBean.FormBean.ChildrenBean childrenBean : formBean.getChildren()) {
            LinearLayout showResultItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.show_result_item_layout, null);
            TextView showResultTitle = (TextView) showResultItem.findViewById(R.id.title);
            TextView showResultNeed = (TextView) showResultItem.findViewById(R.id.need);
            TextView showResultValue = (TextView) showResultItem.findViewById(R.id.value);

            // The title joins the parent val and the child name with a dash, so parent val "A" and
            // child "B" give "A-B".
            showResultTitle.setText(formBean.getVal() + "-" + childrenBean.getName());
            if (formBean.getIs_empty() == 1) {
                showResultNeed.setVisibility(View.VISIBLE);
            } else {
                showResultNeed.setVisibility(View.GONE);
            }
            // The string concatenation turns a non-string val into text.
            showResultValue.setText(childrenBean.getVal() + "");
            previewContainer.addView(showResultItem);
        }
    }

    /**
     * add normal field to preview mode
     */
    private void addFormPreviewRow(GetProjectBean.DataBean.FormBean formBean) {
        LinearLayout showResultItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.show_result_item_layout, null);
        TextView showResultTitle = (TextView) showResultItem.findViewById(R.id.title);
        TextView showResultNeed = (TextView) showResultItem.findViewById(R.id.need);
        TextView showResultValue = (TextView) showResultItem.findViewById(R.id.value);

        showResultTitle.setText(formBean.getName());
        if (formBean.getIs_empty() == 1) {
            showResultNeed.setVisibility(View.VISIBLE);
        } else {
            showResultNeed.setVisibility(View.GONE);
        }

        // Types 1, 5 and 12 keep an option key in val and show the text of the option whose key
        // matches; if several match the last one wins, and with no options or an empty val the
        // value is blank.
        if (formBean.getType() == 1 || formBean.getType() == 5 || formBean.getType() == 12) {
            if (EmptyUtils.isNotEmpty(formBean.getValue()) && EmptyUtils.isNotEmpty(formBean.getVal())) {
                for (GetProjectBean.DataBean.FormBean.ValueBean valueBean : formBean.getValue()) {
                    if (valueBean.getK().equals(formBean.getVal())) {
                        showResultValue.setText(valueBean.getV());
                    }
                }
            } else {
                showResultValue.setText("");
            }
        } else if (formBean.getType() == 2 || formBean.getType() == 3
                || formBean.getType() == 10) {
            // Types 2, 3 and 10 show val as stored.
            showResultValue.setText(formBean.getVal() + "");
        } else if (formBean.getType() == 9) {
            // Type 9 keeps its keys in val_multi, and their option texts are joined with
            // semicolons in val_multi order. Keys ["a","c"] over options a→X, b→Y, c→Z give "X;Z",
            // and keys with no matching option are skipped.
            String result = "";
            if (EmptyUtils.isNotEmpty(formBean.getValue()) && EmptyUtils.isNotEmpty(formBean.getVal_multi())) {
                for (String val : formBean.getVal_multi()) {
                    for (GetProjectBean.DataBean.FormBean.ValueBean valBean : formBean.getValue()) {
                        if (val.equals(valBean.getK())) {
                            result += valBean.getV() + ";";
                        }
                    }
                }
            }
            // Removes the trailing separator left by the loop.
            if (result.endsWith(";")) {
                result = result.substring(0, result.length() - 1);
            }
            showResultValue.setText(result);
        } else if (formBean.getType() == 13) {
            if (EmptyUtils.isNotEmpty(formBean.getVal())) {
                long millis = 0;
                // A 10-digit val is read as seconds and scaled to milliseconds; any other length
                // is used as milliseconds as is, so "1234567890" becomes 1234567890000.
                if (formBean.getVal().length() == 10) {
                    millis = Long.parseLong(formBean.getVal()) * 1000;
                } else {
                    millis = Long.parseLong(formBean.getVal());
                }
                String date = TimeUtils.millis2String(millis, "yyyy-MM-dd");
                showResultValue.setText(date);
            }
        }

        // Types not handled above still get a row with the title and the is_empty marker, but no
        // value is set.
        previewContainer.addView(showResultItem);
    }

    /**
     * add share people field to preview mode
     */
    private void addContactImagesPreview(GetProjectBean.DataBean.FormBean formBean) {
        // No contacts means no row at all, rather than an empty row.
        if (EmptyUtils.isEmpty(formBean.getContact_val())) {
            return;
        }
        LinearLayout showResultImages = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.show_result_image_layout, null);
        TextView showResultTitle = (TextView) showResultImages.findViewById(R.id.image_title);
        MyGridView showResultValue = (MyGridView) showResultImages.findViewById(R.id.image_value_gridview);

        showResultTitle.setText(formBean.getName());
        // Final so the click listener can map a tapped position back to its contact's phone and
        // color.
        final List<AddImageEntity> list = new ArrayList<>();
        if (EmptyUtils.isNotEmpty(formBean.getContact_val())) {
            for (int i = 0; i < formBean.getContact_val().size(); i++) {
                AddImageEntity entity = new AddImageEntity();
                entity.setName(formBean.getContact_val().get(i).getName());
                entity.setHeadimg(formBean.getContact_val().get(i).getHeadimg());
                entity.setPhone(formBean.getContact_val().get(i).getPhone());
                entity.setColor(formBean.getContact_val().get(i).getBgColor());
                list.add(entity);
            }
        }
        showResultValue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The project id is sent as a string here, while the approval flow sends it as an
                // int under the ProjectActivity key.
                startActivity(new Intent(AddProjectActivity.this, ContactsInfoActivity.class)
                        .putExtra("person_phone", list.get(position).getPhone())
                        .putExtra("person_color", list.get(position).getColor())
                        .putExtra("project_id", getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0) + ""));
            }
        });
        // Read-only image rows pass false to AddImageAdapter2; the editable people rows pass true.
        showResultValue.setAdapter(new AddImageAdapter2(this, list, false));
        previewContainer.addView(showResultImages);
    }

    /**
     * add approval record field to preview
     */
    private void addApprovalPreview(GetProjectBean.DataBean.FormBean formBean) {
        View approvalItem = LayoutInflater.from(this).inflate(R.layout.preview_approval_layout, null);
        CustomListView listView = (CustomListView) approvalItem.findViewById(R.id.pro_approval_listview);
        // Approval records are shown from the form's list as given.
        listView.setAdapter(new ApprovalListAdapter(this, formBean.getList()));
        TextView agreeBtn = (TextView) approvalItem.findViewById(R.id.pro_approval_agree);
        TextView disagreeBtn = (TextView) approvalItem.findViewById(R.id.pro_approval_disagree);
        LinearLayout llBtns = (LinearLayout) approvalItem.findViewById(R.id.pro_approval_ll);
        TextView title = (TextView) approvalItem.findViewById(R.id.approval_title);
        if (EmptyUtils.isNotEmpty(formBean.getName())) {
            title.setText(formBean.getName());
        }
        // The agree and disagree buttons show only when is_approver is 1, hide at 0, and keep the
        // layout default for any other value.
        if (formBean.getIs_approver() == 0) {
            llBtns.setVisibility(View.GONE);
        } else if (1 == formBean.getIs_approver()) {
            llBtns.setVisibility(View.VISIBLE);
        }

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agree sends approver_type 1 and disagree sends 2; both return under
                // REQUEST_CODE_APPROVE, where RESULT_OK reloads view mode.
                startActivityForResult(new Intent(AddProjectActivity.this, ApproveCommonsActivity.class)
                        .putExtra("approver_type", 1)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0)), REQUEST_CODE_APPROVE);
            }
        });

        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AddProjectActivity.this, ApproveCommonsActivity.class)
                        .putExtra("approver_type", 2)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0)), REQUEST_CODE_APPROVE);
            }
        });

        previewContainer.addView(approvalItem);
    }

    /**
     * build request json from form views before submitting project to server
     */
    private JSONObject collectFormData() {
        // Each child row adds one key, its tag, with the value from collectFieldValue. org.json's
        // put with a null value removes the key, so rows whose type has no reader add nothing. A
        // JSONException ends the loop, and the keys collected so far are returned.
        JSONObject jsonObject = new JSONObject();
        try {
            for (int i = 0; i < addContainer.getChildCount(); i++) {
                View item = addContainer.getChildAt(i);
                jsonObject.put(item.getTag().toString(), collectFieldValue(item));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * collecting values from edit mode view, the view id holds the field type
     */
    private Object collectFieldValue(View item) {
        Object result = null;
        // The row's view id was set to its field type when the row was built, so the id picks the
        // reader; ids with no case, such as the image row 11 and the double-title header 14, give
        // null.
        switch (item.getId()) {

            case 1:
                result = readCardPickerId(item);
                break;

            case 2:
                result = readStringField(item);
                break;

            case 3:
                result = readIntField(item);
                break;

            case 4:
                // People rows become an array of name and phone objects.
                result = readPeopleList(item);
                break;

            case 5:
                result = readSingleChoice(item);
                break;

            // renderFieldTemplate has no builder for ids 7 and 15; rows get such ids only when
            // addRemarkField or addDoubleTitleField copy a sub-field's type into the view id.
            case 7:
                result = readRemarkField(item);
                break;

            case 8:
                result = readSinglePerson(item);
                break;

            case 9:
                result = readMultipleChoice(item);
                break;

            case 10:
                result = readMultilineField(item);
                break;

            case 12:
                // The applicant and card picker readers return ints, with 0 when nothing is
                // chosen.
                result = readApplicantId(item);
                break;

            case 13:
                // Date rows are sent as a long, 0 when no date is set.
                result = readDateMillis(item);
                break;

            case 15:
                result = readDoubleValue(item);
                break;

        }

        return result;
    }

    /**
     * edit project and get result from server
     */
    private void submitEditedProject() {
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        // Edit sends the same form JSON as add, plus the project id from the intent.
        JSONObject data = collectFormData();
        params.put("data", data);
        params.put("project_id", getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0));

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().editProjectApi);
        showLoading("");

        ApiClient.getInstance().request(this, url, params, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int resultFlag, String resultMsg) {
                BaseBean baseBean = (BaseBean) result;
                ToastUtils2.showText(baseBean.getMessage());
                // On success both change flags are raised and the screen goes back to view mode,
                // which reloads the saved project from the server.
                if (baseBean.getCode() == 1) {
                    ConfigFlags.getInstance().setProjectsChanged(true);
                    UiFlags.getInstance().setContactProjectsChanged(true);
                    setupViewMode();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int resultFlag) {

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
     * add new project and get result from server
     */
    private void submitNewProject() {
        // get params
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        // The form is read from the rows at click time, including rows that are disabled.
        JSONObject data = collectFormData();
        params.put("data", data);

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().addProjectApi);
        showLoading("");

        // make request
        ApiClient.getInstance().request(this, url, params, AddProjectBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int resultFlag, String resultMsg) {
                AddProjectBean addProjectBean = (AddProjectBean) result;
                ToastUtils2.showText(addProjectBean.getMessage());
                // On success the new project opens in ProjectActivity with the id and name from
                // the response, and this screen closes.
                if (addProjectBean.getCode() == 1) {
                    ConfigFlags.getInstance().setProjectsChanged(true);
                    UiFlags.getInstance().setContactProjectsChanged(true);
                    startActivity(new Intent(AddProjectActivity.this, ProjectActivity.class)
                            .putExtra(ProjectActivity.EXTRA_PROJECT_ID, addProjectBean.getData().getProject_id())
                            .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, addProjectBean.getData().getProject_name()));
                    finish();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int resultFlag) {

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
     * load add mode view template from server
     */
    private void loadFieldTemplate() {
        // get params
        Map<String, Object> params = ApiClient.getInstance().newParams();
        // The template request sends only the username; the same template serves add and edit, and
        // only the edit branches in each builder prefill it.
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().projectFieldsApi);
        showLoading("");

        // get result
        ApiClient.getInstance().request(this, url, params, GetProjectFiledBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int resultFlag, String resultMsg) {
                final GetProjectFiledBean filedBean = (GetProjectFiledBean) result;
                ToastUtils2.showText(filedBean.getMessage());
                if (filedBean.getCode() == 1) {
                    // Rendering the rows and showing the submit button both go through
                    // runOnUiThread, since both change views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            renderFieldTemplate(filedBean);
                            submitButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int resultFlag) {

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
     * parsing json data and attach views to edit mode view
     */
    private void renderFieldTemplate(GetProjectFiledBean filedBean) {
        // One builder per type, in the template's order; types without a case add no row of their
        // own.
        for (GetProjectFiledBean.DataBean dataBean : filedBean.getData()) {
            int type = dataBean.getType();
            switch (type) {

                case 1:
                    addCardPickerField(dataBean);
                    break;

                case 2:
                    addStringField(dataBean);
                    break;

                case 3:
                    addIntField(dataBean);
                    break;

                case 4:
                    addPeopleField(dataBean);
                    break;

                case 5:
                    addSingleChoiceField(dataBean);
                    break;

                case 8:
                    addSinglePersonField(dataBean);
                    break;

                case 9:
                    addMultipleChoiceField(dataBean);
                    break;

                case 10:
                    addMultilineField(dataBean);
                    break;

                case 11:
                    addImageField(dataBean);
                    break;

                case 12:
                    addApplicantField(dataBean);
                    break;

                case 13:
                    addDateField(dataBean);
                    break;

                case 14:
                    addDoubleTitleField(dataBean);
                    break;
            }
        }
    }

    /**
     * add double field to edit mode
     */
    private void addDoubleTitleField(GetProjectFiledBean.DataBean dataBean) {
        // The header row carries the parent key and type 14, which collectFieldValue skips; the
        // values are sent from the child rows added after it.
        LinearLayout parentLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pro_add_double_title_layout, null);
        TextView title = (TextView) parentLayout.findViewById(R.id.pro_add_double_title_name);
        TextView value = (TextView) parentLayout.findViewById(R.id.pro_add_double_title_value);

        title.setText(dataBean.getName());
        value.setText(dataBean.getVal());
        parentLayout.setTag(dataBean.getKey());
        parentLayout.setId(dataBean.getType());
        addContainer.addView(parentLayout);

        if (EmptyUtils.isNotEmpty(dataBean.getChildren())) {
            for (GetProjectFiledBean.DataBean.ChildrenBean childrenBean : dataBean.getChildren()) {
                LinearLayout doubleView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pro_add_double_view, null);
                TextView name = (TextView) doubleView.findViewById(R.id.pro_add_double_name);
                EditText doubleValue = (EditText) doubleView.findViewById(R.id.pro_add_double_value);

                name.setText(childrenBean.getName());
                // Each child input is passed through truncateInputText with 50.
                CommonUiUtils.truncateInputText(doubleValue, 50);
                // Children not marked editable are disabled and show the auto-create hint instead.
                if (childrenBean.getIs_edit() == 1) {
                    doubleValue.setEnabled(true);
                } else {
                    doubleValue.setEnabled(false);
                    doubleValue.setHint(R.string.project_add_auto_create);
                }

                if (pageMode == MODE_EDIT) {
                    // The prefill looks up the child under the same parent key in projectData; a
                    // missing child gives an empty ChildrenBean.
                    GetProjectBean.DataBean.FormBean.ChildrenBean childrenValue = findChildByKey(dataBean.getKey(), childrenBean.getKey());
                    doubleValue.setText(childrenValue.getVal() + "");
                }

                // Each child row is a direct child of addContainer, so each child key becomes a
                // top-level key in the submitted JSON.
                doubleView.setTag(childrenBean.getKey());
                doubleView.setId(childrenBean.getType());
                addContainer.addView(doubleView);
            }
        }
    }

    /**
     * read edit mode double input view as String
     */
    private String readDoubleValue(View item) {
        // Returns the typed text unchanged, which may be empty.
        EditText doubleValue = (EditText) item.findViewById(R.id.pro_add_double_value);
        return doubleValue.getText().toString();
    }

    /**
     * add read only contact list view to edit mode
     */
    private void addImageField(GetProjectFiledBean.DataBean dataBean) {
        // Display-only row: collectFieldValue has no case for its type, so nothing from it is
        // submitted.
        LinearLayout showResultImages = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.show_result_image_layout, null);
        TextView showResultTitle = (TextView) showResultImages.findViewById(R.id.image_title);
        showResultTitle.setText(dataBean.getName());
        MyGridView showResultValue = (MyGridView) showResultImages.findViewById(R.id.image_value_gridview);

        // In add mode the contacts come from the template list; an empty list returns before the
        // row is added.
        if (pageMode == MODE_ADD) {
            if (EmptyUtils.isEmpty(dataBean.getList())) {
                return;
            }
            List<AddImageEntity> list = new ArrayList<>();
            if (EmptyUtils.isNotEmpty(dataBean.getList())) {
                for (int i = 0; i < dataBean.getList().size(); i++) {
                    AddImageEntity entity = new AddImageEntity();
                    entity.setName(dataBean.getList().get(i).getName());
                    entity.setHeadimg(dataBean.getList().get(i).getHeadimg());
                    entity.setPhone(dataBean.getList().get(i).getPhone());
                    entity.setColor(dataBean.getList().get(i).getBgColor());
                    list.add(entity);
                }
            }
            showResultValue.setAdapter(new AddImageAdapter2(this, list, false));
        }

        // In edit mode the contacts come from the saved form instead, and a missing form or empty
        // list also skips the row; phone is not copied here, unlike the add-mode branch.
        if (pageMode == MODE_EDIT) {
            List<AddImageEntity> list = new ArrayList<>();
            GetProjectBean.DataBean.FormBean formBean = findFormByKey(dataBean.getKey());
            if (EmptyUtils.isEmpty(formBean)) {
                return;
            }
            if (EmptyUtils.isEmpty(formBean.getList())) {
                return;
            }
            for (int i = 0; i < formBean.getList().size(); i++) {
                AddImageEntity entity = new AddImageEntity();
                entity.setName(formBean.getList().get(i).getName());
                entity.setHeadimg(formBean.getList().get(i).getHeadimg());
                entity.setColor(formBean.getList().get(i).getBgColor());
                list.add(entity);
            }
            showResultValue.setAdapter(new AddImageAdapter2(this, list, false));
        }

        showResultImages.setTag(dataBean.getKey());
        showResultImages.setId(dataBean.getType());
        addContainer.addView(showResultImages);
    }

    /**
     * add multiple choice field to edit mode
     */
    private void addMultipleChoiceField(GetProjectFiledBean.DataBean dataBean) {
        LinearLayout parentView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pro_add_multiple_choce_layout, null);
        TextView rightViewTitle = (TextView) parentView.findViewById(R.id.pro_add_title);
        TextView rightViewIsEmpty = (TextView) parentView.findViewById(R.id.pro_add_is_empty);
        if (dataBean.getIs_empty() == 1) {
            rightViewIsEmpty.setVisibility(View.VISIBLE);
        } else {
            rightViewIsEmpty.setVisibility(View.GONE);
        }
        FlowLayout flowLayout = (FlowLayout) parentView.findViewById(R.id.flow_layout);
        rightViewTitle.setText(dataBean.getName());

        // Template options are added first, and each CheckBox is tagged with its option key.
        for (GetProjectFiledBean.DataBean.ValueBean valueBean : dataBean.getValue()) {
            LinearLayout checkItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_mutiple_choice, null);
            CheckBox item = (CheckBox) checkItem.findViewById(R.id.checkbox_mutiple_choice);
            item.setText(valueBean.getV());
            item.setTag(valueBean.getK());
            flowLayout.addView(checkItem);
        }

        // Edit mode discards the template options and rebuilds them from the saved form's options,
        // checking each one whose key is in val_multi.
        if (pageMode == MODE_EDIT) {
            GetProjectBean.DataBean.FormBean formBean = findFormByKey(dataBean.getKey());
            flowLayout.removeAllViews();
            for (int i = 0; i < formBean.getValue().size(); i++) {
                GetProjectBean.DataBean.FormBean.ValueBean valueBean = formBean.getValue().get(i);
                LinearLayout checkItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_mutiple_choice, null);
                CheckBox item = (CheckBox) checkItem.findViewById(R.id.checkbox_mutiple_choice);
                item.setText(valueBean.getV());
                item.setTag(valueBean.getK());
                if (formBean.getVal_multi().contains(valueBean.getK())) {
                    item.setChecked(true);
                }
                flowLayout.addView(checkItem);
            }
        }

        parentView.setTag(dataBean.getKey());
        parentView.setId(dataBean.getType());
        addContainer.addView(parentView);
    }

    /**
     * read multiple choice from view as an json array
     */
    private JSONArray readMultipleChoice(View view) {
        // Collects the keys of the checked boxes in on-screen order; if none are checked, the
        // result is an empty array.
        JSONArray result = new JSONArray();
        FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.flow_layout);
        // Here get the reference from parent viewgroup FlowLayout
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            LinearLayout checkItem = (LinearLayout) flowLayout.getChildAt(i);
            CheckBox item = (CheckBox) checkItem.findViewById(R.id.checkbox_mutiple_choice);
            if (item.isChecked()) {
                result.put(item.getTag());
            }
        }
        return result;
    }

    /**
     * add single choice field to edit mode
     */
    private void addSingleChoiceField(GetProjectFiledBean.DataBean dataBean) {
        LinearLayout singleItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pro_add_single_list_view, null);
        CustomListView singleListView = (CustomListView) singleItem.findViewById(R.id.pro_add_single_listview);
        singleListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Passing -1 starts with nothing selected.
        SingleChoiceAdapter singleChoiceAdapter = new SingleChoiceAdapter(this, R.layout.item_single_choice, dataBean.getValue(), -1);
        singleListView.setAdapter(singleChoiceAdapter);
        TextView rightViewTitle = (TextView) singleItem.findViewById(R.id.pro_add_title);
        rightViewTitle.setText(dataBean.getName());

        TextView rightViewIsEmpty = (TextView) singleItem.findViewById(R.id.pro_add_is_empty);
        if (dataBean.getIs_empty() == 1) {
            rightViewIsEmpty.setVisibility(View.VISIBLE);
        } else {
            rightViewIsEmpty.setVisibility(View.GONE);
        }

        // The saved options are copied into template ValueBeans so the same adapter type can show
        // them. The selected position is the index whose key equals val (the last one if keys
        // repeat), or -1; keys "1","2","3" with val "2" select position 1.
        if (pageMode == MODE_EDIT) {
            List<GetProjectFiledBean.DataBean.ValueBean> valueList = new ArrayList<>();
            GetProjectBean.DataBean.FormBean formBean = findFormByKey(dataBean.getKey());
            int val = -1;
            for (int i = 0; i < formBean.getValue().size(); i++) {
                GetProjectBean.DataBean.FormBean.ValueBean valueBean = formBean.getValue().get(i);
                GetProjectFiledBean.DataBean.ValueBean item = new GetProjectFiledBean.DataBean.ValueBean();
                item.setK(valueBean.getK());
                item.setV(valueBean.getV());
                valueList.add(item);
                if (valueBean.getK().equals(formBean.getVal())) {
                    val = i;
                }
            }
            // Replaces the template adapter set above, so edit mode shows and reads back the saved
            // options.
            SingleChoiceAdapter adapter = new SingleChoiceAdapter(this, R.layout.item_single_choice, valueList, val);
            singleListView.setAdapter(adapter);
        }

        singleItem.setTag(dataBean.getKey());
        singleItem.setId(dataBean.getType());
        addContainer.addView(singleItem);
        // The stages field gets its others input right below the choice list.
        if ("stages".equals(dataBean.getKey())) {
            addRemarkField(dataBean);
        }
    }

    /**
     * read edit mode single choice list as String
     */
    private String readSingleChoice(View view) {
        CustomListView list = (CustomListView) view.findViewById(R.id.pro_add_single_listview);
        SingleChoiceAdapter adapter = (SingleChoiceAdapter) list.getAdapter();
        // No selection gives an empty string; otherwise the key of the selected option is
        // returned.
        return adapter.getSelectedPosition() == -1 ? "" : adapter.getItem(adapter.getSelectedPosition()).getK();
    }

    /**
     * add string field to edit mode
     */
    private void addStringField(GetProjectFiledBean.DataBean dataBean) {
        LinearLayout stringItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pro_add_string_view, null);
        TextView rightViewTitle = (TextView) stringItem.findViewById(R.id.pro_add_title);
        rightViewTitle.setText(dataBean.getName());

        TextView rightViewIsEmpty = (TextView) stringItem.findViewById(R.id.pro_add_is_empty);
        if (dataBean.getIs_empty() == 1) {
            rightViewIsEmpty.setVisibility(View.VISIBLE);
        } else {
            rightViewIsEmpty.setVisibility(View.GONE);
        }

        EditText rightViewValue = (EditText) stringItem.findViewById(R.id.pro_add_string_value);
        // Single-line text is passed to truncateInputText with 200.
        CommonUiUtils.truncateInputText(rightViewValue, 200);
        if (dataBean.getIs_edit() == 1) {
            rightViewValue.setEnabled(true);
        } else {
            rightViewValue.setEnabled(false);
            rightViewValue.setHint(R.string.project_add_auto_create);
        }

        // Edit mode prefills from the saved val; a key missing from projectData gives an empty
        // FormBean and so its default val.
        if (pageMode == MODE_EDIT) {
            rightViewValue.setText(findFormByKey(dataBean.getKey()).getVal());
        }

        stringItem.setTag(dataBean.getKey());
        stringItem.setId(dataBean.getType());
        addContainer.addView(stringItem);
    }

    /**
     * read edit mode string field as String
     */
    private String readStringField(View view) {
        EditText value = (EditText) view.findViewById(R.id.pro_add_string_value);
        return EmptyUtils.isEmpty(value) ? "" : value.getText().toString();
    }

    /**
     * add long string field to edit mode
     */
    private void addMultilineField(GetProjectFiledBean.DataBean dataBean) {
        LinearLayout multilineItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pro_add_multiline_string_view, null);
        TextView rightViewTitle = (TextView) multilineItem.findViewById(R.id.pro_add_title);
        rightViewTitle.setText(dataBean.getName());

        TextView rightViewIsEmpty = (TextView) multilineItem.findViewById(R.id.pro_add_is_empty);
        if (dataBean.getIs_empty() == 1) {
            rightViewIsEmpty.setVisibility(View.VISIBLE);
        } else {
            rightViewIsEmpty.setVisibility(View.GONE);
        }

        EditText rightViewValue = (EditText) multilineItem.findViewById(R.id.pro_add_multiline_string_value);
        // Multiline text is also passed 200; a disabled multiline field gets no hint, unlike the
        // single-line and number fields.
        CommonUiUtils.truncateInputText(rightViewValue, 200);
        if (dataBean.getIs_edit() == 1) {
            rightViewValue.setEnabled(true);
        } else {
            rightViewValue.setEnabled(false);
        }

        if (pageMode == MODE_EDIT) {
            rightViewValue.setText(findFormByKey(dataBean.getKey()).getVal());
        }

        multilineItem.setTag(dataBean.getKey());
        multilineItem.setId(dataBean.getType());
        addContainer.addView(multilineItem);
    }

    /**
     * read edit mode long string field as String
     */
    private String readMultilineField(View view) {
        EditText value = (EditText) view.findViewById(R.id.pro_add_multiline_string_value);
        return EmptyUtils.isEmpty(value) ? "" : value.getText().toString();
    }

    /**
     * add number field to edit mode
     */
    private void addIntField(GetProjectFiledBean.DataBean dataBean) {
        LinearLayout intItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pro_add_int_view, null);
        TextView rightViewTitle = (TextView) intItem.findViewById(R.id.pro_add_title);
        rightViewTitle.setText(dataBean.getName());

        TextView rightViewIsEmpty = (TextView) intItem.findViewById(R.id.pro_add_is_empty);
        if (dataBean.getIs_empty() == 1) {
            rightViewIsEmpty.setVisibility(View.VISIBLE);
        } else {
            rightViewIsEmpty.setVisibility(View.GONE);
        }

        EditText rightViewValue = (EditText) intItem.findViewById(R.id.pro_add_int_value);
        // Number input is passed to truncateInputText with 50.
        CommonUiUtils.truncateInputText(rightViewValue, 50);
        if (dataBean.getIs_edit() == 1) {
            rightViewValue.setEnabled(true);
        } else {
            rightViewValue.setEnabled(false);
            rightViewValue.setHint(R.string.project_add_auto_create);
        }

        if (pageMode == MODE_EDIT) {
            rightViewValue.setText(findFormByKey(dataBean.getKey()).getVal());
        }

        intItem.setTag(dataBean.getKey());
        intItem.setId(dataBean.getType());
        addContainer.addView(intItem);
    }

    /**
     * read edit mode number field as String
     */
    private String readIntField(View view) {
        EditText value = (EditText) view.findViewById(R.id.pro_add_int_value);
        // The number is sent as the typed text and is not parsed.
        return EmptyUtils.isEmpty(value) ? "" : value.getText().toString();
    }

    /**
     * add input field to edit mode
     */
    private void addRemarkField(GetProjectFiledBean.DataBean dataBean) {
        // Built right after the stages choice; its tag and id come from the template's others
        // sub-field, so its value is sent under the others key.
        LinearLayout childView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pro_add_remark_view, null);
        EditText otherField = (EditText) childView.findViewById(R.id.pro_add_single_others);
        CommonUiUtils.truncateInputText(otherField, 50);
        if (pageMode == MODE_EDIT) {
            // Prefills from the others val of the saved stages form.
            otherField.setText(findFormByKey(dataBean.getKey()).getOthers().getVal());
        }
        childView.setTag(dataBean.getOthers().getKey());
        childView.setId(dataBean.getOthers().getType());
        addContainer.addView(childView);
    }

    /**
     * read edit mode input field as String
     */
    private String readRemarkField(View view) {
        EditText value = (EditText) view.findViewById(R.id.pro_add_single_others);
        return EmptyUtils.isEmpty(value) ? "" : value.getText().toString();
    }

    /**
     * add share people select list to edit mode
     */
    private void addPeopleField(GetProjectFiledBean.DataBean dataBean) {
        LinearLayout peopleItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pro_add_multi_view, null);
        TextView rightViewTitle = (TextView) peopleItem.findViewById(R.id.pro_add_title);
        rightViewTitle.setText(dataBean.getName());
        TextView rightViewIsEmpty = (TextView) peopleItem.findViewById(R.id.pro_add_is_empty);
        if (dataBean.getIs_empty() == 1) {
            rightViewIsEmpty.setVisibility(View.VISIBLE);
        } else {
            rightViewIsEmpty.setVisibility(View.GONE);
        }

        MyGridView gridView = (MyGridView) peopleItem.findViewById(R.id.pro_add_people_ll);
        // The shared list is cleared so a rebuilt form starts fresh; the blank entity added next
        // is the add cell and must stay last.
        if (EmptyUtils.isNotEmpty(peopleList)) {
            peopleList.clear();
        }
        peopleList.add(new AddImageEntity());
        peopleAdapter = new AddImageAdapter2(this, peopleList, true);
        gridView.setAdapter(peopleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell, the blank entity, opens the contact picker; taps on existing
                // contacts do nothing.
                if (peopleList.size() - 1 == position) {
                    startActivityForResult(new Intent(AddProjectActivity.this, CompanyContactActivity.class)
                            .putExtra("add_by_company", true)
                            .putExtra("show_chose_project", false)
                            .putExtra("hint_share_group", true), REQUEST_CODE_SHARE);
                }
            }
        });

        // Edit mode prefills the saved contacts only when the form and its contact list are both
        // non-empty.
        if (pageMode == MODE_EDIT) {
            GetProjectBean.DataBean.FormBean formBean = findFormByKey(dataBean.getKey());
            if (EmptyUtils.isNotEmpty(formBean) && EmptyUtils.isNotEmpty(formBean.getContact_val())) {
                for (GetProjectBean.DataBean.FormBean.ContactValBean contactValBean : formBean.getContact_val()) {
                    AddImageEntity entity = new AddImageEntity();
                    entity.setName(contactValBean.getName());
                    entity.setHeadimg(contactValBean.getHeadimg());
                    entity.setPhone(contactValBean.getPhone());
                    entity.setColor(contactValBean.getBgColor());
                    // Each saved contact is inserted at index 0, so saved order A, B, C ends up as
                    // C, B, A, with the blank cell still last.
                    peopleList.add(0, entity);
                }
            }
        }

        peopleItem.setTag(dataBean.getKey());
        peopleItem.setId(dataBean.getType());
        addContainer.addView(peopleItem);
    }

    /**
     * read edit mode people as JSONArray
     */
    private JSONArray readPeopleList(View view) {
        MyGridView peopleView = (MyGridView) view.findViewById(R.id.pro_add_people_ll);
        JSONArray jsonArray = new JSONArray();
        AddImageAdapter2 adapter = (AddImageAdapter2) peopleView.getAdapter();
        // Stops one short of the adapter count to leave out the blank add cell; if the adapter
        // reports one position per list entry, two contacts give a count of 3 and i runs 0 and 1.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            JSONObject jsonObject = new JSONObject();
            try {
                // A JSONException here leaves that entry partly filled, but it is still appended.
                jsonObject.put("name", adapter.getImage(i).getName());
                jsonObject.put("phone", adapter.getImage(i).getPhone());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * add share single field to edit mode
     */
    private void addSinglePersonField(GetProjectFiledBean.DataBean dataBean) {
        LinearLayout peopleItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pro_add_multi_view, null);
        TextView rightViewTitle = (TextView) peopleItem.findViewById(R.id.pro_add_title);
        rightViewTitle.setText(dataBean.getName());
        TextView rightViewIsEmpty = (TextView) peopleItem.findViewById(R.id.pro_add_is_empty);
        if (dataBean.getIs_empty() == 1) {
            rightViewIsEmpty.setVisibility(View.VISIBLE);
        } else {
            rightViewIsEmpty.setVisibility(View.GONE);
        }

        MyGridView gridView = (MyGridView) peopleItem.findViewById(R.id.pro_add_people_ll);
        if (EmptyUtils.isNotEmpty(sharePeopleList)) {
            sharePeopleList.clear();
        }
        sharePeopleList.add(new AddImageEntity());
        sharePeopleAdapter = new AddImageAdapter2(this, sharePeopleList, true);
        gridView.setAdapter(sharePeopleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the same contact picker, but the result returns under
                // REQUEST_CODE_SHARE_SINGLE, where only the first returned person is used.
                if (sharePeopleList.size() - 1 == position) {
                    startActivityForResult(new Intent(AddProjectActivity.this, CompanyContactActivity.class)
                            .putExtra("add_by_company", true)
                            .putExtra("show_chose_project", false)
                            .putExtra("hint_share_group", true), REQUEST_CODE_SHARE_SINGLE);
                }
            }
        });

        if (pageMode == MODE_EDIT) {
            GetProjectBean.DataBean.FormBean formBean = findFormByKey(dataBean.getKey());
            if (EmptyUtils.isNotEmpty(formBean) && EmptyUtils.isNotEmpty(formBean.getContact_val())) {
                for (GetProjectBean.DataBean.FormBean.ContactValBean contactValBean : formBean.getContact_val()) {
                    AddImageEntity entity = new AddImageEntity();
                    entity.setName(contactValBean.getName());
                    entity.setHeadimg(contactValBean.getHeadimg());
                    entity.setPhone(contactValBean.getPhone());
                    entity.setColor(contactValBean.getBgColor());
                    sharePeopleList.add(0, entity);
                }
            }
        }

        peopleItem.setTag(dataBean.getKey());
        peopleItem.setId(dataBean.getType());
        addContainer.addView(peopleItem);
    }

    /**
     * read edit mode single person as JSONObject
     */
    private JSONObject readSinglePerson(View view) {
        MyGridView gridView = (MyGridView) view.findViewById(R.id.pro_add_people_ll);
        AddImageAdapter2 adapter = (AddImageAdapter2) gridView.getAdapter();
        JSONObject jsonObject = new JSONObject();
        try {
            // Position 0 holds the chosen person once one is picked, because onActivityResult
            // inserts the pick at the front.
            jsonObject.put("name", adapter.getImage(0).getName());
            jsonObject.put("phone", adapter.getImage(0).getPhone());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * add applicant field to edit mode
     */
    private void addApplicantField(GetProjectFiledBean.DataBean dataBean) {
        LinearLayout otherItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pro_add_fromother_view, null);
        TextView rightViewTitle = (TextView) otherItem.findViewById(R.id.pro_add_title);
        rightViewTitle.setText(dataBean.getName());

        TextView rightViewIsEmpty = (TextView) otherItem.findViewById(R.id.pro_add_is_empty);
        if (dataBean.getIs_empty() == 1) {
            rightViewIsEmpty.setVisibility(View.VISIBLE);
        } else {
            rightViewIsEmpty.setVisibility(View.GONE);
        }

        // Stored in the field so onActivityResult can write the chosen applicant back; with
        // several applicant rows, the last one built receives it.
        applicantView = (TextView) otherItem.findViewById(R.id.pro_add_button);
        applicantView.setHint("请选择");
        applicantView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AddProjectActivity.this, SelectApplicantActivity.class), REQUEST_CODE_APPLICANT);
            }
        });
        if (pageMode == MODE_EDIT) {
            GetProjectBean.DataBean.FormBean formBean = findFormByKey(dataBean.getKey());
            if (EmptyUtils.isNotEmpty(formBean.getValue()) && EmptyUtils.isNotEmpty(formBean.getVal())) {
                for (GetProjectBean.DataBean.FormBean.ValueBean valueBean : formBean.getValue()) {
                    // The first option whose key equals val supplies the shown text; the tag keeps
                    // val, the key that readApplicantId parses.
                    if (valueBean.getK().equals(formBean.getVal())) {
                        applicantView.setText(valueBean.getV());
                        break;
                    }
                }
                applicantView.setTag(formBean.getVal());
            } else {
                applicantView.setText("");
            }
            applicantView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(AddProjectActivity.this, SelectApplicantActivity.class), REQUEST_CODE_APPLICANT);
                }
            });
        }

        otherItem.setTag(dataBean.getKey());
        otherItem.setId(dataBean.getType());
        addContainer.addView(otherItem);
    }

    /**
     * read edit mode applicant field as int
     */
    private int readApplicantId(View view) {
        TextView applicantView = (TextView) view.findViewById(R.id.pro_add_button);
        // The tag holds an applicant key, taken from the saved val or from the picker's int "key"
        // result; "7" and 7 both read back as 7, and no tag gives 0.
        return EmptyUtils.isEmpty(applicantView.getTag()) ? 0 : Integer.parseInt(applicantView.getTag().toString());
    }

    /**
     * add date field to edit mode
     */
    private void addDateField(GetProjectFiledBean.DataBean dataBean) {
        LinearLayout buttonItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pro_add_button_view, null);
        TextView rightViewTitle = (TextView) buttonItem.findViewById(R.id.pro_add_title);
        rightViewTitle.setText(dataBean.getName());

        TextView rightViewIsEmpty = (TextView) buttonItem.findViewById(R.id.pro_add_is_empty);
        if (dataBean.getIs_empty() == 1) {
            rightViewIsEmpty.setVisibility(View.VISIBLE);
        } else {
            rightViewIsEmpty.setVisibility(View.GONE);
        }

        final TextView rightViewValue = (TextView) buttonItem.findViewById(R.id.pro_add_button);
        rightViewValue.setHint("请选择");

        rightViewValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In add mode the picker opens at the current time; a choice stores the formatted
                // date as text and the full millisecond time as the tag.
                CommonUiUtils.showDatePicker(context, Calendar.getInstance().getTime(),
                        1, new TimePickerView.OnTimeSelectListener() {
                            @Override
                            public void onTimeSelect(Date date, View v) {
                                rightViewValue.setText(TimeUtils.millis2String(date.getTime(), "yyyy-MM-dd"));
                                rightViewValue.setTag(date.getTime());
                            }
                        });
            }
        });

        // Edit mode replaces the click listener so the picker opens at the saved date.
        if (pageMode == MODE_EDIT) {
            final GetProjectBean.DataBean.FormBean formBean = findFormByKey(dataBean.getKey());

            if (EmptyUtils.isNotEmpty(formBean.getVal())) {
                long millis = 0;
                // Same 10-digit seconds rule as in the preview; the tag keeps val unscaled, so a
                // seconds value stays in seconds until the picker replaces it with milliseconds.
                if (formBean.getVal().length() == 10) {
                    millis = Long.parseLong(formBean.getVal()) * 1000;
                } else {
                    millis = Long.parseLong(formBean.getVal());
                }
                String date = TimeUtils.millis2String(millis, "yyyy-MM-dd");
                rightViewValue.setText(date);
                rightViewValue.setTag(Long.parseLong(formBean.getVal()));
            } else {
                rightViewValue.setText("");
            }

            rightViewValue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Date date = new Date();
                    // An empty val leaves the picker at the current time from new Date().
                    if (EmptyUtils.isNotEmpty(formBean.getVal())) {
                        if (formBean.getVal().length() == 10) {
                            date.setTime(Long.parseLong(formBean.getVal()) * 1000);
                        } else {
                            date.setTime(Long.parseLong(formBean.getVal()));
                        }

                    }
                    CommonUiUtils.showDatePicker(context, date,
                            1, new TimePickerView.OnTimeSelectListener() {
                                @Override
                                public void onTimeSelect(Date date, View v) {
                                    rightViewValue.setText(TimeUtils.millis2String(date.getTime(), "yyyy-MM-dd"));
                                    rightViewValue.setTag(date.getTime());
                                }
                            });
                }
            });
        }

        buttonItem.setTag(dataBean.getKey());
        buttonItem.setId(dataBean.getType());
        addContainer.addView(buttonItem);
    }

    /**
     * read edit mode date button selected time as long, cut to the first 10 digits
     */
    private long readDateMillis(View view) {
        long millis = 0;
        TextView buttonView = (TextView) view.findViewById(R.id.pro_add_button);
        // No tag, or a tag shorter than 10 characters, sends 0.
        if (EmptyUtils.isEmpty(buttonView.getTag())) {
            millis = 0;
        } else {
            String buttonMillis = buttonView.getTag().toString();
            if (buttonMillis.length() < 10) {
                millis = 0;
            } else {
                // Keeping the first 10 digits turns a 13-digit millisecond tag into seconds, so
                // 1234567890123 becomes 1234567890, and leaves a 10-digit seconds tag unchanged.
                millis = Long.parseLong(buttonView.getTag().toString().substring(0, 10));
            }
        }
        return millis;
    }

    /**
     * add card picker to edit mode
     */
    private void addCardPickerField(final GetProjectFiledBean.DataBean dataBean) {
        LinearLayout buttonItem = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pro_add_button_view, null);
        TextView rightViewTitle = (TextView) buttonItem.findViewById(R.id.pro_add_title);
        rightViewTitle.setText(dataBean.getName());

        TextView rightViewIsEmpty = (TextView) buttonItem.findViewById(R.id.pro_add_is_empty);
        if (dataBean.getIs_empty() == 1) {
            rightViewIsEmpty.setVisibility(View.VISIBLE);
        } else {
            rightViewIsEmpty.setVisibility(View.GONE);
        }

        final TextView pickerView = (TextView) buttonItem.findViewById(R.id.pro_add_button);
        pickerView.setHint("请选择");
        pickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option list is rebuilt on each tap from the template values; each key must
                // parse as an int to become a CardBean id, and nothing is preselected.
                final ArrayList<CardBean> cardList = new ArrayList<>();
                for (int i = 0; i < dataBean.getValue().size(); i++) {
                    cardList.add(
                            new CardBean(Integer.parseInt(dataBean.getValue().get(i).getK()),
                                    dataBean.getValue().get(i).getV()));
                }
                showOptionPicker(pickerView, cardList, -1);
            }
        });

        if (pageMode == MODE_EDIT) {
            final GetProjectBean.DataBean.FormBean formBean = findFormByKey(dataBean.getKey());
            if (EmptyUtils.isNotEmpty(formBean.getValue()) && EmptyUtils.isNotEmpty(formBean.getVal())) {
                for (GetProjectBean.DataBean.FormBean.ValueBean valueBean : formBean.getValue()) {
                    // Shows the text of the option whose key equals val (the last one if several
                    // match); the tag holds val as an int, so readCardPickerId works even if the
                    // picker is never opened.
                    if (valueBean.getK().equals(formBean.getVal())) {
                        pickerView.setText(valueBean.getV());
                    }
                }
                pickerView.setTag(Integer.parseInt(formBean.getVal()));
            } else {
                pickerView.setText("");
            }

            // Edit mode swaps in a listener that builds the options from the saved form rather
            // than from the template.
            pickerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preselects the saved option by its index; index stays -1 when no key
                    // matches, and showOptionPicker then does not preselect anything.
                    int index = -1;
                    ArrayList<CardBean> cardList = new ArrayList<>();
                    for (int i = 0; i < formBean.getValue().size(); i++) {
                        cardList.add(
                                new CardBean(Integer.parseInt(formBean.getValue().get(i).getK()),
                                        formBean.getValue().get(i).getV()));
                        if (formBean.getVal().equals(formBean.getValue().get(i).getK())) {
                            index = i;
                        }
                    }
                    showOptionPicker(pickerView, cardList, index);
                }
            });
        }

        buttonItem.setTag(dataBean.getKey());
        buttonItem.setId(dataBean.getType());
        addContainer.addView(buttonItem);
    }

    /**
     * read edit mode card picker value as int
     */
    private int readCardPickerId(View view) {
        TextView cardPicker = (TextView) view.findViewById(R.id.pro_add_button);
        // The tag is the picked CardBean id; no pick gives 0.
        return EmptyUtils.isEmpty(cardPicker.getTag()) ? 0 : Integer.parseInt(cardPicker.getTag().toString());
    }

    /**
     * card picker dialog for both add and edit mode
     */
    private void showOptionPicker(final TextView view, final ArrayList<CardBean> cardList, int index) {
        // The chosen row's text and id are written straight onto the passed view, which is where
        // the readers look.
        OptionsPickerView pickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                view.setText(cardList.get(options1).getPickerViewText());
                // options1 indexes cardList; its id becomes the tag that readCardPickerId parses.
                view.setTag(cardList.get(options1).getId());
            }
        }).b("取消").b(context.getResources().getColor(R.color.case_green))
                .a("确认").a(context.getResources().getColor(R.color.case_green)).a();

        pickerView.a(cardList);

        // Only an index inside the list is passed on, so -1 or an out-of-range value leaves the
        // picker's default position.
        if (-1 < index && index < cardList.size()) {
            pickerView.a(index);
        }

        pickerView.e();
    }

    /**
     * find model from project data by field key
     */
    private GetProjectBean.DataBean.FormBean findFormByKey(String key) {
        // Starts with an empty FormBean so callers always get an object back; the loop does not
        // stop early, so if keys repeat the last match is returned.
        GetProjectBean.DataBean.FormBean formBean = new GetProjectBean.DataBean.FormBean();
        for (GetProjectBean.DataBean.FormBean bean : projectData.getData().getForm()) {
            if (key.equals(bean.getKey())) {
                formBean = bean;
            }
        }
        return formBean;
    }

    /**
     * find field model from project data by field key
     */
    private GetProjectBean.DataBean.FormBean.ChildrenBean findChildByKey(String parentKey, String childKey) {
        // Returns the first child matching childKey under any form whose key is parentKey, or an
        // empty ChildrenBean when none matches.
        GetProjectBean.DataBean.FormBean.ChildrenBean childrenBean = new GetProjectBean.DataBean.FormBean.ChildrenBean();
        List<GetProjectBean.DataBean.FormBean> list = projectData.getData().getForm();
        for (GetProjectBean.DataBean.FormBean formBean : list) {
            if (parentKey.equals(formBean.getKey())) {
                for (GetProjectBean.DataBean.FormBean.ChildrenBean bean : formBean.getChildren()) {
                    if (childKey.equals(bean.getKey())) {
                        return bean;
                    }
                }
            }
        }
        return childrenBean;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result other than RESULT_OK changes nothing in any branch.
        if (requestCode == REQUEST_CODE_SHARE) {
            if (resultCode == RESULT_OK) {
                @SuppressWarnings("unchecked")
                Map<String, AddImageEntity> map = (HashMap<String, AddImageEntity>) data.getSerializableExtra("data");
                // Each returned contact is inserted at index 0 unless CommonUiUtils.containsPhone
                // finds it already in the list, so the blank cell stays last and repeats are
                // skipped.
                for (AddImageEntity entity : map.values()) {
                    if (!CommonUiUtils.containsPhone(peopleList, entity)) {
                        peopleList.add(0, entity);
                    }
                }
                peopleAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == REQUEST_CODE_SHARE_SINGLE) {
            if (resultCode == RESULT_OK) {
                @SuppressWarnings("unchecked")
                Iterator iterator = ((HashMap<String, AddImageEntity>) data.getSerializableExtra("data")).values().iterator();
                // Only the first returned contact is used; when the list holds more than the blank
                // cell, its front entry is removed before the new person is put in front.
                if (iterator.hasNext()) {
                    if (sharePeopleList.size() > 1) {
                        sharePeopleList.remove(0);
                    }
                    sharePeopleList.add(0, (AddImageEntity) iterator.next());
                }
                sharePeopleAdapter.notifyDataSetChanged();
            }

        } else if (requestCode == REQUEST_CODE_APPLICANT) {

            if (resultCode == RESULT_OK) {
                // The applicant key arrives as an int extra (0 if missing) and the display text as
                // a string.
                applicantView.setTag(data.getIntExtra("key", 0));
                applicantView.setText(data.getStringExtra("value"));
            }

        } else if (requestCode == REQUEST_CODE_APPROVE) {

            // approve/refuse project succeed, back to view mode
            if (resultCode == RESULT_OK) {
                // After an approve or refuse, the mode returns to view and the project reloads,
                // which also refreshes the approval records and the icon.
                pageMode = MODE_VIEW;
                setupViewMode();
            }
        }
    }
}
