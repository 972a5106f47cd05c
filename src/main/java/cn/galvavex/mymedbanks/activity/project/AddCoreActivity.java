/*
 * Drives one screen that adds a new core for a project, shows an existing core read-only, or edits
 * it. The mode field selects between two layouts: the editable form and the preview. Preview mode
 * fetches the core detail into coreData and fills the preview views. Its menu leads either to edit
 * mode, which copies coreData into the form, or to deletion. CRC and PA members are picked in a
 * contact screen and merged back through onActivityResult into grid lists that end with an add
 * placeholder. Saving checks two fields, packs the form with buildCoreJson, posts it to the add or
 * save endpoint, and on success sets the cores-changed flag in ConfigFlags.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.contact.CompanyContactActivity;
import cn.galvavex.mymedbanks.activity.contact.ContactsInfoActivity;
import cn.galvavex.mymedbanks.activity.contact.SearchActivity;
import cn.galvavex.mymedbanks.adapter.AddImageAdapter2;
import cn.galvavex.mymedbanks.adapter.AddImageListAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.AddCenterBean;
import cn.galvavex.mymedbanks.bean.AddImageEntity;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.bean.IndexCoreBean;
import cn.galvavex.mymedbanks.bean.TitleCrc;
import cn.galvavex.mymedbanks.bean.UpCoreBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.DateUtils;
import cn.galvavex.mymedbanks.utils.constant.ConfigFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.MyGridView;

import com.bigkoo.pickerview.TimePickerView;
import com.blankj.utilcode.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Manager the core add/edit/preview.
 * <p/>
 * 3 mode:
 * <p/>
 * (0)add (1)preview (2)edit
 */
@ContentView(R.layout.activity_add_core_layout)
public class AddCoreActivity extends BaseActivity {

    /**
     * Hospital-subject name split by '-'
     */
    @ViewInject(R.id.core_select)
    EditText hospitalEdit;

    @ViewInject(R.id.core_add_core_number)
    EditText coreNumberEdit;

    @ViewInject(R.id.core_add_research_name)
    EditText piNameEdit;

    /**
     * CRCs
     */
    @ViewInject(R.id.core_add_crc)
    MyGridView addCrcGrid;

    /**
     * PAs
     */
    @ViewInject(R.id.core_add_pa)
    MyGridView addPaGrid;

    @ViewInject(R.id.core_add_pro_referee)
    EditText refereeEdit;

    @ViewInject(R.id.core_case_number)
    EditText patientsNumEdit;

    @ViewInject(R.id.core_pre_cycle)
    EditText cycleEdit;

    @ViewInject(R.id.core_add_pt_cycle)
    EditText ptPriceEdit;

    @ViewInject(R.id.core_fte_cycle)
    EditText fteEdit;

    @ViewInject(R.id.core_person_cycle)
    EditText personClaimEdit;

    /**
     * Shows the update title from the loaded detail in preview mode.
     */
    @ViewInject(R.id.time)
    TextView timeText;

    /**
     * Filled by showDatePicker, or from the loaded core in edit mode; buildCoreJson sends its text
     * unchanged as work_start_time.
     */
    @ViewInject(R.id.tv_date_on_work)
    TextView workStartText;

    @ViewInject(R.id.tv_date_pro_start)
    TextView projectStartText;

    @ViewInject(R.id.add_core_ll)
    LinearLayout addCoreLayout;

    @ViewInject(R.id.add_crc)
    TextView addCrcText;

    @ViewInject(R.id.preview_crc_ll)
    LinearLayout previewCrcLayout;

    @ViewInject(R.id.preview_pa_ll)
    LinearLayout previewPaLayout;

    @ViewInject(R.id.preview_core_ll)
    LinearLayout previewCoreLayout;

    @ViewInject(R.id.preview_core_center)
    TextView previewHospitalText;

    @ViewInject(R.id.preview_core_number)
    TextView previewCoreNumberText;

    @ViewInject(R.id.preview_core_research_name)
    TextView previewPiNameText;

    @ViewInject(R.id.preview_core_crc)
    MyGridView previewCrcGrid;

    @ViewInject(R.id.preview_core_pa)
    MyGridView previewPaGrid;

    @ViewInject(R.id.preview_core_pro_referee)
    TextView previewRefereeText;

    @ViewInject(R.id.preview_core_case_number)
    TextView previewPatientsText;

    @ViewInject(R.id.preview_core_cycle)
    TextView previewCycleText;

    @ViewInject(R.id.preview_on_work)
    TextView previewOnWorkText;

    @ViewInject(R.id.preview_pro_start)
    TextView previewProStartText;

    @ViewInject(R.id.pre_pt)
    TextView prePtText;

    @ViewInject(R.id.pre_fte)
    TextView preFteText;

    @ViewInject(R.id.pre_person)
    TextView prePersonText;

    @ViewInject(R.id.pre_crc)
    TextView preCrcText;

    /**
     * Kept as a field so the button listeners passed in showDeleteDialog can dismiss the dialog
     * they belong to.
     */
    AlertDialog alertDialog;

    /**
     * Project the core belongs to, read from the launching intent. It is sent with the detail, add
     * and save requests, and passed to the contact details screen as a string.
     */
    private int projectId;
    /**
     * Current screen state: 0 add, 1 preview, 2 edit. It is set from the intent in onCreate and
     * rewritten by setupPreviewMode and setupEditMode. click reads it to pick the save endpoint,
     * and loadCoreStaffTitle reads it to pick which label gets the title.
     */
    private int mode;
    /**
     * Core being shown or edited; 0 unless the intent passes one. After an edit is saved it is
     * replaced by the id in the server reply.
     */
    private int coreId;

    private String projectTitle;
    /**
     * The preview lists hold only real members, while the edit lists hold members plus a trailing
     * add placeholder. The two pairs are kept apart so switching modes never mixes them.
     */
    private List<AddImageEntity> previewCrcList = new ArrayList<>();
    private AddImageAdapter2 previewCrcAdapter;
    private List<AddImageEntity> previewPaList = new ArrayList<>();
    private AddImageListAdapter previewPaAdapter;

    /**
     * Field so the listeners given to the bottom dialog in showModeDialog can dismiss it.
     */
    private AlertDialog actionDialog;

    /**
     * Department id and name are set only by a hospital search result (request code 0). If no
     * hospital is picked on this screen they stay null, and org.json drops a key whose put value
     * is null, so buildCoreJson then sends no department_id or subject_name.
     */
    private String departmentId;// Department id
    private String hospitalName;// Hospital
    private String departmentName;// Department
    /**
     * Comes from the search result or, in edit mode, from the loaded core's new_hospital_id;
     * buildCoreJson sends "" when it is unset.
     */
    private String hospitalId;// Hospital
    /**
     * Last core detail reply, stored even when its code is not 1. Edit mode copies from it and the
     * menu reads its edit and delete flags, so a detail must be loaded before either is used.
     */
    private IndexCoreBean coreData;

    /**
     * Backing lists for the editable grids. Each ends with the entry from createAddEntity, which
     * is why tapping the last position opens the picker and why toJsonArray drops the last item.
     */
    private List<AddImageEntity> editCrcList = new ArrayList<>();
    private AddImageAdapter2 editCrcAdapter;
    private List<AddImageEntity> editPaList = new ArrayList<>();
    private AddImageListAdapter editPaAdapter;

    /**
     * Add CRC
     */
    private AdapterView.OnItemClickListener crcItemClickListener = (parent, view, position, id) -> {
        // The last item is the add button
        if (editCrcList.size() == position + 1) {
            // Request code 2 sends the picked contacts to the CRC branch of onActivityResult.
            startActivityForResult(new Intent(this, CompanyContactActivity.class).putExtra("add_by_company", true)
                    .putExtra("show_chose_project", true).putExtra("show_chose_project", false)
                    .putExtra("hint_share_group", true), 2);
        }
    };

    /**
     * Add PA
     */
    private AdapterView.OnItemClickListener paItemClickListener = (parent, view, position, id) -> {
        // The last item is the add button
        if (editPaList.size() == position + 1) {
            // Same contact picker as the CRC grid, but request code 3 routes the result into
            // editPaList.
            startActivityForResult(new Intent(this, CompanyContactActivity.class).putExtra("add_by_company", true)
                    .putExtra("show_chose_project", true).putExtra("show_chose_project", false)
                    .putExtra("hint_share_group", true), 3);
        }
    };

    /**
     * Reads the mode and ids from the intent and builds the matching layout; a mode outside 0 to 2
     * sets up neither layout. The staff title request is started in every mode.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra("core_moudle", 0);
        projectId = getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0);
        projectTitle = getIntent().getStringExtra(ProjectActivity.EXTRA_PROJECT_NAME);
        coreId = getIntent().getIntExtra("core_id", 0);

        if (mode == 0) {
            setupAddMode();
        } else if (mode == 1) {
            setupPreviewMode();
        } else if (mode == 2) {
            setupEditMode();
        }
        loadCoreStaffTitle();
    }

    /**
     * Form layout whose grids start with only the add placeholder; cancel closes the screen. The
     * four free-text fields are passed limits of 200, 200, 100 and 50 through
     * CommonUiUtils.truncateInputText.
     */
    private void setupAddMode() {
        addCoreLayout.setVisibility(View.VISIBLE);
        previewCoreLayout.setVisibility(View.GONE);
        setupTitleBar(getString(R.string.cancel), v -> finish(), "添加中心");
        setupCrcGrid();
        setupPaGrid();

        CommonUiUtils.truncateInputText(fteEdit,200);
        CommonUiUtils.truncateInputText(personClaimEdit,200);
        CommonUiUtils.truncateInputText(ptPriceEdit,100);
        CommonUiUtils.truncateInputText(refereeEdit,50);
    }

    /**
     * Appends the placeholder after any members already in editPaList, so in edit mode loadPaList
     * must run first to keep it last. A new adapter is built on each call over the same list
     * object.
     */
    private void setupPaGrid() {
        editPaList.add(createAddEntity());
        editPaAdapter = new AddImageListAdapter(this, editPaList, true);
        addPaGrid.setAdapter(editPaAdapter);
        addPaGrid.setOnItemClickListener(paItemClickListener);
    }

    /**
     * CRC counterpart of setupPaGrid; the same rule applies: load members first, then append the
     * placeholder.
     */
    private void setupCrcGrid() {
        editCrcList.add(createAddEntity());
        editCrcAdapter = new AddImageAdapter2(this, editCrcList, true);
        addCrcGrid.setAdapter(editCrcAdapter);
        addCrcGrid.setOnItemClickListener(crcItemClickListener);
    }

    /**
     * Re-enters the form from preview mode: it sets mode, swaps layouts, and makes cancel return
     * to preview, which fetches the detail again. It reads coreData as filled by an earlier
     * loadCoreDetail.
     */
    private void setupEditMode() {
        mode = 2;

        CommonUiUtils.truncateInputText(fteEdit,200);
        CommonUiUtils.truncateInputText(personClaimEdit,200);
        CommonUiUtils.truncateInputText(ptPriceEdit,100);
        CommonUiUtils.truncateInputText(refereeEdit,50);

        addCoreLayout.setVisibility(View.VISIBLE);
        previewCoreLayout.setVisibility(View.GONE);
        setupTitleBar(getString(R.string.cancel), v -> setupPreviewMode(), "修改中心");
        // Both lists are emptied whenever either holds anything, old placeholders included.
        // Repeated entries into edit mode therefore rebuild the grids from coreData instead of
        // stacking copies.
        if (EmptyUtils.isNotEmpty(editCrcList) || EmptyUtils.isNotEmpty(editPaList)) {
            editCrcList.clear();
            editPaList.clear();
        }

        // Hospital and subject are joined with " - " only when the subject is non-empty.
        // buildCoreJson splits on that same separator to send back only the hospital part.
        if (!TextUtils.equals(coreData.getData().getList().getSubject_name(), "")
                && !TextUtils.isEmpty(coreData.getData().getList().getSubject_name())) {
            hospitalEdit.setText(coreData.getData().getList().getHospital_name() + " - " + coreData.getData().getList().getSubject_name()
            );
        } else {
            hospitalEdit.setText(coreData.getData().getList().getHospital_name());
        }
        // Only the hospital id is restored here. departmentId and departmentName keep whatever a
        // search on this screen set, so an edit that does not re-pick the hospital leaves them
        // null.
        hospitalId = coreData.getData().getList().getNew_hospital_id();
        piNameEdit.setText(coreData.getData().getList().getPi_name());
        // Order matters: members are loaded first, then setupCrcGrid appends the placeholder after
        // them.
        loadCrcList();
        setupCrcGrid();

        loadPaList();
        setupPaGrid();

        patientsNumEdit.setText(coreData.getData().getList().getPatients_num());
        cycleEdit.setText(coreData.getData().getList().getProject_cycle());
        workStartText.setText(coreData.getData().getList().getWork_start_time());
        projectStartText.setText(coreData.getData().getList().getProject_start_time());
        fteEdit.setText(coreData.getData().getList().getFte_estimate());
        personClaimEdit.setText(coreData.getData().getList().getPerson_claim());
        coreNumberEdit.setText(coreData.getData().getList().getCore_number());
        refereeEdit.setText(coreData.getData().getList().getProject_referee());
        ptPriceEdit.setText(coreData.getData().getList().getPt_price());

        // Requests the title again so addCrcText receives it now that mode is 2.
        loadCoreStaffTitle();
    }

    /**
     * Get pa of core from server to edit list.
     */
    private void loadPaList() {
        // Copies each PA's name, head image, phone and background colour. The phone later drives
        // the duplicate check in onActivityResult and is one of the two fields toJsonArray sends.
        // An empty or missing PA list adds nothing.
        if (EmptyUtils.isNotEmpty(coreData.getData().getList().getPa())) {
            for (int i = 0; i < coreData.getData().getList().getPa().size(); i++) {
                AddImageEntity addImageEntity = new AddImageEntity();
                addImageEntity.setName(coreData.getData().getList().getPa().get(i).getName());
                addImageEntity.setHeadimg(coreData.getData().getList().getPa().get(i).getHeadimg());
                addImageEntity.setPhone(coreData.getData().getList().getPa().get(i).getPhone());
                addImageEntity.setColor(coreData.getData().getList().getPa().get(i).getBgColor());
                editPaList.add(addImageEntity);
            }
        }
    }

    /**
     * Get crc of core from server to edit list.
     */
    private void loadCrcList() {
        // Fills editCrcList from the loaded CRC members the same way loadPaList fills editPaList.
        if (EmptyUtils.isNotEmpty(coreData.getData().getList().getCrc())) {
            for (int i = 0; i < coreData.getData().getList().getCrc().size(); i++) {
                AddImageEntity addImageEntity = new AddImageEntity();
                addImageEntity.setName(coreData.getData().getList().getCrc().get(i).getName());
                addImageEntity.setHeadimg(coreData.getData().getList().getCrc().get(i).getHeadimg());
                addImageEntity.setPhone(coreData.getData().getList().getCrc().get(i).getPhone());
                addImageEntity.setColor(coreData.getData().getList().getCrc().get(i).getBgColor());
                editCrcList.add(addImageEntity);
            }
        }
    }

    /**
     * Get custom CRC or PA name.
     */
    private void loadCoreStaffTitle() {
        // Fetches the custom label used for CRC members. The label is chosen by the mode when the
        // reply arrives: in add and edit mode addCrcText gets it with the add prefix, and in
        // preview preCrcText gets it alone. Errors and cancellation leave both labels unchanged.
        final String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().coreStaffApi);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        ApiClient.getInstance().request(context, url, params, 0, TitleCrc.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int code, String msg) {
                String titleCrc = ((TitleCrc) result).getData().getCore_staff();
                if (mode == 0) {
                    addCrcText.setText("添加" + titleCrc);
                } else if (mode == 1) {
                    preCrcText.setText(titleCrc);
                } else if (mode == 2) {
                    addCrcText.setText("添加" + titleCrc);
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

    /**
     * Switches to the read-only layout, builds fresh adapters over the preview lists and starts
     * loadCoreDetail. The lists are filled later in showCoreDetail. The right image in the title
     * bar opens the edit and delete menu.
     */
    private void setupPreviewMode() {
        mode = 1;
        addCoreLayout.setVisibility(View.GONE);
        previewCoreLayout.setVisibility(View.VISIBLE);
        setupRightImageTitle(true, "中心", R.mipmap.btn_xm_more).setOnClickListener(v -> showModeDialog());
        previewCrcAdapter = new AddImageAdapter2(this, previewCrcList, false);
        previewCrcGrid.setAdapter(previewCrcAdapter);
        // Tapping a member opens its contact details with phone, colour and the project id as a
        // string. Preview lists have no placeholder, so every position is a real member.
        previewCrcGrid.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, ContactsInfoActivity.class)
                .putExtra("person_phone", previewCrcList.get(position).getPhone())
                .putExtra("person_color", previewCrcList.get(position).getColor())
                .putExtra("project_id", projectId + "")));
        previewPaAdapter = new AddImageListAdapter(this, previewPaList, false);
        previewPaGrid.setAdapter(previewPaAdapter);
        previewPaGrid.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, ContactsInfoActivity.class)
                .putExtra("person_phone", previewPaList.get(position).getPhone())
                .putExtra("person_color", previewPaList.get(position).getColor())
                .putExtra("project_id", projectId + "")));
        loadCoreDetail();
    }

    /**
     * The first listener opens edit mode and the second asks to delete. Each acts only when the
     * loaded detail has the matching flag equal to 1; otherwise, including before any detail has
     * loaded, a no-permission toast is shown. The third listener only closes the menu.
     */
    private void showModeDialog() {
        actionDialog = CommonUiUtils.showBottomDialog(AddCoreActivity.this, v -> {
            actionDialog.dismiss();
            if (coreData != null && coreData.getData() != null && coreData.getData().getIsEdit() == 1) {
                setupEditMode();
            } else {
                ToastUtils2.showResource(R.string.no_power);
            }
        }, v -> {
            actionDialog.dismiss();
            if (coreData != null && coreData.getData() != null && coreData.getData().getIsDele() == 1) {
                showDeleteDialog();
            } else {
                ToastUtils2.showResource(R.string.no_power);
            }

        }, v -> actionDialog.dismiss());
    }

    /**
     * The first listener cancels; the second closes the dialog and then sends the delete request.
     */
    private void showDeleteDialog() {
        alertDialog = CommonUiUtils.showCustomDialog(AddCoreActivity.this, getString(R.string.real_to_delete), v -> alertDialog.dismiss(), v -> {
            alertDialog.dismiss();
            deleteCore();

        });
    }

    /**
     * Delete core.
     */
    private void deleteCore() {
        // The server message is shown whatever the result. Only code 1 sets the cores-changed flag
        // and closes the screen; on error the screen stays, and onFinished hides the loading view
        // in every case.
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("core_id", coreId);
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().deleteCoreApi);
        showLoading("");
        ApiClient.getInstance().request(this, url, params, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int code, String msg) {
                BaseBean bean = (BaseBean) result;
                ToastUtils2.showText(bean.getMessage());
                if (bean.getCode() == 1) {
                    ConfigFlags.getInstance().setCoresChanged(true);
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

    /**
     * Get core detail
     */
    private void loadCoreDetail() {
        // Loads the core by username, project and core id. The reply goes into coreData before its
        // code is checked, and the preview is filled only for code 1.
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", projectId);
        params.put("core_id", coreId);
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().coreDetailApi);
        showLoading("");
        ApiClient.getInstance().request(this, url, params, IndexCoreBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int code, String msg) {
                coreData = (IndexCoreBean) result;
                ToastUtils2.showText(coreData.getMessage());
                if (coreData.getCode() == 1) {
                    showCoreDetail(coreData);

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

    /**
     * Fills every preview view from one detail reply. The CRC and PA sections are hidden when
     * their list is null or empty.
     */
    private void showCoreDetail(IndexCoreBean coreBean) {
        timeText.setText(coreBean.getData().getShow_update_title());
        if (!TextUtils.equals(coreBean.getData().getList().getSubject_name(), "")
                && !TextUtils.isEmpty(coreBean.getData().getList().getSubject_name())) {
            previewHospitalText.setText(coreBean.getData().getList().getHospital_name() + " - "
                    + coreBean.getData().getList().getSubject_name());
        } else {
            previewHospitalText.setText(coreBean.getData().getList().getHospital_name()
            );
        }

        if (EmptyUtils.isEmpty(coreBean.getData().getList().getCrc())) {
            previewCrcLayout.setVisibility(View.GONE);
        } else {
            previewCrcLayout.setVisibility(View.VISIBLE);
        }

        if (coreBean.getData().getList().getPa() == null || coreBean.getData().getList().getPa().size() == 0 || EmptyUtils.isEmpty(coreBean.getData().getList().getPa())) {
            previewPaLayout.setVisibility(View.GONE);
        } else {
            previewPaLayout.setVisibility(View.VISIBLE);
        }

        previewPiNameText.setText(coreBean.getData().getList().getPi_name());
        // Both preview lists are cleared before refilling, so a reload after saving an edit
        // replaces members instead of appending them.
        previewCrcList.clear();
        previewPaList.clear();
        if (coreBean.getData().getList().getCrc() != null && coreBean.getData().getList().getCrc().size() > 0) {
            for (int i = 0; i < coreBean.getData().getList().getCrc().size(); i++) {
                AddImageEntity addImageEntity = new AddImageEntity();
                addImageEntity.setName(coreBean.getData().getList().getCrc().get(i).getName());
                addImageEntity.setPhone(coreBean.getData().getList().getCrc().get(i).getPhone());
                addImageEntity.setHeadimg(coreBean.getData().getList().getCrc().get(i).getHeadimg());
                addImageEntity.setColor(coreBean.getData().getList().getCrc().get(i).getBgColor());
                previewCrcList.add(addImageEntity);
            }
            previewCrcAdapter.notifyDataSetChanged();
        }

        if (coreBean.getData().getList().getPa() != null && coreBean.getData().getList().getPa().size() > 0) {
            for (int i = 0; i < coreBean.getData().getList().getPa().size(); i++) {
                AddImageEntity addImageEntity = new AddImageEntity();
                addImageEntity.setName(coreBean.getData().getList().getPa().get(i).getName());
                addImageEntity.setPhone(coreBean.getData().getList().getPa().get(i).getPhone());
                addImageEntity.setHeadimg(coreBean.getData().getList().getPa().get(i).getHeadimg());
                addImageEntity.setColor(coreBean.getData().getList().getPa().get(i).getBgColor());
                previewPaList.add(addImageEntity);
            }
            previewPaAdapter.notifyDataSetChanged();
        }

        previewPatientsText.setText(coreBean.getData().getList().getPatients_num());
        previewCycleText.setText(coreBean.getData().getList().getProject_cycle());
        previewOnWorkText.setText(coreBean.getData().getList().getWork_start_time());
        previewProStartText.setText(coreBean.getData().getList().getProject_start_time());

        preFteText.setText(coreBean.getData().getList().getFte_estimate());
        prePersonText.setText(coreBean.getData().getList().getPerson_claim());
        previewCoreNumberText.setText(coreBean.getData().getList().getCore_number());
        previewRefereeText.setText(coreBean.getData().getList().getProject_referee());
        prePtText.setText(coreBean.getData().getList().getPt_price());
    }

    @NonNull
    private AddImageEntity createAddEntity() {
        // Builds the add placeholder shown as the last grid item, with the visible add name and no
        // colour. toJsonArray relies on it being last and leaves it out of the request.
        AddImageEntity entity = new AddImageEntity();
        entity.setName("添加");
        entity.setHeadimg("");
        entity.setPhone("");
        return entity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the hospital search in click, 2 from the CRC grid and 3 from
        // the PA grid. Results other than RESULT_OK are ignored.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // The search screen returns a map of hospital and department names and ids. The
                // field shows them joined by " - ", the form that buildCoreJson splits on.
                HashMap<String, String> hashMap = (HashMap<String, String>) data.getSerializableExtra("data");
                hospitalName = hashMap.get("name_hos");
                departmentName = hashMap.get("name_dep");
                departmentId = hashMap.get("dep_id");
                hospitalId = hashMap.get("id");
                hospitalEdit.setText(hospitalName + " - " + departmentName);
            }
        } else if (requestCode == 2) {
            // CRC
            if (resultCode == Activity.RESULT_OK) {
                // Each picked contact is inserted at index 0, so the add placeholder stays last.
                // Contacts that CommonUiUtils.containsPhone finds already in the list are skipped.
                // Because each goes to the front, the batch ends up in the reverse of the map's
                // iteration order.
                HashMap<String, AddImageEntity> hashMap = (HashMap<String, AddImageEntity>) data.getSerializableExtra("data");
                for (AddImageEntity crcEntity : hashMap.values()) {
                    if (!CommonUiUtils.containsPhone(editCrcList, crcEntity)) {
                        editCrcList.add(0, crcEntity);
                    }
                }
                editCrcAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 3) {
            // PA
            if (resultCode == Activity.RESULT_OK) {
                // Same merge as the CRC branch, applied to editPaList.
                HashMap<String, AddImageEntity> hashMap = (HashMap<String, AddImageEntity>) data.getSerializableExtra("data");
                for (AddImageEntity crcEntity : hashMap.values()) {
                    if (!CommonUiUtils.containsPhone(editPaList, crcEntity)) {
                        editPaList.add(0, crcEntity);
                    }
                }
                editPaAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * User input and save to server.
     */
    @Event({R.id.save_to_server, R.id.core_select, R.id.rl_on_work, R.id.rl_pro_start})
    private void click(View v) {
        // The four views are bound through the xUtils Event annotation. For save, mode 2 updates
        // the existing core and any other value adds a new one.
        switch (v.getId()) {
            case R.id.core_select:
                // Request code 0 brings the chosen hospital back into the first branch of
                // onActivityResult.
                startActivityForResult(new Intent(this, SearchActivity.class)
                        .putExtra("S_TYPE", 2)
                        .putExtra("S_SINGLE_TYPE", 1), 0);
                break;
            case R.id.rl_on_work:
                showDatePicker(workStartText);
                break;
            case R.id.rl_pro_start:
                showDatePicker(projectStartText);
                break;
            case R.id.save_to_server:
                if (mode == 2) {
                    saveEditedCore();
                } else {
                    saveNewCore();
                }
                break;
        }
    }

    /**
     * Both date rows share this picker. The chosen date is written into the given TextView, and
     * buildCoreJson sends that text as is.
     */
    private void showDatePicker(TextView datePickerText) {
        // The picker returns milliseconds, and formatDate is given seconds. For example,
        // 1500000000000 ms becomes 1500000000.
        TimePickerView pvCustomTime = new TimePickerView.Builder(context, (date, v) -> datePickerText.setText(DateUtils.formatDate(date.getTime() / 1000L)))
                .b("取消")
                .b(context.getResources().getColor(R.color.case_green))
                .a("确认")
                .a(context.getResources().getColor(R.color.case_green))
                .setType(new boolean[]{true, true, true, false, false, false})
                .c(20)
                .setLabel("", "", "", "", "", "")
                .a(true)
                .build();
        // The picker opens on the current date rather than the date already shown in the field.
        pvCustomTime.setDate(Calendar.getInstance());
        pvCustomTime.e();
    }

    /**
     * Edit core and save it to server.
     */
    private void saveEditedCore() {
        // Only the hospital field and the investigator name are required. If either is empty, a
        // toast is shown and no request is sent.
        if (hospitalEdit.getText() == null || hospitalEdit.getText().toString().length() == 0) {
            ToastUtils2.showText("请选择中心");
            return;
        }

        if (piNameEdit.getText() == null || piNameEdit.getText().toString().length() == 0) {
            ToastUtils2.showText("请添加研究者");
            return;
        }

        // The core_id param is what separates this request from saveNewCore, which posts to the
        // add endpoint without it.
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", projectId);
        params.put("core_id", coreId);
        params.put("data", buildCoreJson());
        final String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().saveCoreApi);

        showLoading("");

        ApiClient.getInstance().request(this, url, params, UpCoreBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int code, String msg) {
                UpCoreBean bean = (UpCoreBean) result;
                ToastUtils2.showText(bean.getMessage());
                if (bean.getCode() == 1) {
                    // The id in the reply replaces coreId before preview mode reloads, so the
                    // detail request asks for the core just saved.
                    coreId = bean.getData().getCore_id();
                    ConfigFlags.getInstance().setCoresChanged(true);
                    // Returns to preview, which fetches the detail again; the form fields keep
                    // their text but are hidden.
                    setupPreviewMode();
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

    /**
     * Save new core and back.
     */
    private void saveNewCore() {
        // Same two required-field checks as saveEditedCore.
        if (hospitalEdit.getText() == null || hospitalEdit.getText().toString().length() == 0) {
            ToastUtils2.showText("请选择中心");
            return;
        }

        if (piNameEdit.getText() == null || piNameEdit.getText().toString().length() == 0) {
            ToastUtils2.showText("请添加研究者");
            return;
        }

        // Sent without core_id; the reply's data is not kept, and on code 1 the screen closes
        // after setting the cores-changed flag.
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", projectId);
        params.put("data", buildCoreJson());
        final String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().addCoreApi);
        showLoading("");
        ApiClient.getInstance().request(this, url, params, AddCenterBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response result, int code, String msg) {
                AddCenterBean bean = (AddCenterBean) result;
                ToastUtils2.showText(bean.getMessage());
                if (bean.getCode() == 1) {
                    ConfigFlags.getInstance().setCoresChanged(true);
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

    /**
     * Writes name and phone for every item except the last, the add placeholder. Example: [A, B,
     * placeholder] has size 3, so indices 0 and 1 are written and the array holds two objects. An
     * empty list gives a bound of -1 and an empty array. If a put throws, the object is still
     * appended with whatever it holds.
     */
    private JSONArray toJsonArray(List<AddImageEntity> list) {
        JSONArray jsonArray = new JSONArray();
        JSONObject object;
        for (int i = 0; i < list.size() - 1; i++) {
            object = new JSONObject();
            try {
                object.put("name", list.get(i).getName());
                object.put("phone", list.get(i).getPhone());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        return jsonArray;
    }

    /**
     * Collects the form into the "data" param for both add and edit. A JSONException at any put is
     * logged, and the object is returned with the keys set up to that point.
     */
    private JSONObject buildCoreJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (hospitalEdit.getText().toString().contains(" - ")) {
                // Keeps the text before the first " - ", the separator the screen joins the two
                // parts with. "Hospital A - Cardiology" sends "Hospital A".
                // Text without " - " is sent whole.
                jsonObject.put("hospital_name", hospitalEdit.getText().toString().split(" - ")[0]);
            } else {
                jsonObject.put("hospital_name", hospitalEdit.getText().toString());
            }
            // Empty values here are sent as "" rather than dropped, unlike department_id and
            // subject_name below, which are left out when their field is null.
            if (EmptyUtils.isNotEmpty(hospitalId)) {
                jsonObject.put("new_hospital_id", hospitalId);
            } else {
                jsonObject.put("new_hospital_id", "");
            }
            if (EmptyUtils.isNotEmpty(patientsNumEdit.getText().toString())) {
                jsonObject.put("patients_num", patientsNumEdit.getText().toString());
            } else {
                jsonObject.put("patients_num", "");
            }
            if (EmptyUtils.isNotEmpty(cycleEdit.getText().toString())) {
                jsonObject.put("project_cycle", cycleEdit.getText().toString());
            } else {
                jsonObject.put("project_cycle", "");
            }
            // projectId goes both into this object and into the request params.
            jsonObject.put("project_id", projectId);
            jsonObject.put("department_id", departmentId);
            jsonObject.put("subject_name", departmentName);
            jsonObject.put("fte_estimate", fteEdit.getText().toString());
            jsonObject.put("person_claim", personClaimEdit.getText().toString());
            jsonObject.put("work_start_time", workStartText.getText().toString());
            jsonObject.put("project_start_time", projectStartText.getText().toString());
            jsonObject.put("pi_name", piNameEdit.getText().toString());
            // Member lists go in as nested JSON arrays, each without its placeholder.
            jsonObject.put("crc", toJsonArray(editCrcList));
            jsonObject.put("pa", toJsonArray(editPaList));
            jsonObject.put("pt_price", ptPriceEdit.getText().toString());
            jsonObject.put("core_number", coreNumberEdit.getText().toString());
            jsonObject.put("project_referee", refereeEdit.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
