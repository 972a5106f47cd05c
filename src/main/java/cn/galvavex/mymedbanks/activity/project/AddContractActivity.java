/*
 * Lets the user create, view or edit one contract and its list of payment nodes on a single
 * screen, switching between an editable and a read-only layout. View mode loads the contract from
 * the server and fills read-only rows. Edit mode reuses that loaded contract to prefill editable
 * rows, so a detail load must come before it. Picker dialogs write their choice straight into text
 * views, and saving reads those same texts back, mapping labels to codes and date text to epoch
 * seconds. Add, update and delete requests each set a shared changed flag on success; add and
 * delete then close the screen, while update returns to view mode and reloads the contract.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.BaseBean;
import cn.galvavex.mymedbanks.bean.ContractCoreBean;
import cn.galvavex.mymedbanks.bean.ContractViewBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.DateUtils;
import cn.galvavex.mymedbanks.utils.DensityUtils;
import cn.galvavex.mymedbanks.utils.constant.UiFlags;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.blankj.utilcode.utils.EmptyUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * The current mode lives in moduleTag, and each init method shows or hides the same views, so
 * switching modes never recreates the activity.
 */
@ContentView(R.layout.activity_add_contract_layout)
public class AddContractActivity extends BaseActivity {

    /**
     * editLayout holds the editable contract header and textLayout the read-only one; each init
     * method shows exactly one of the pair.
     */
    @ViewInject(R.id.item_contract_layout_edit)
    LinearLayoutCompat editLayout;
    @ViewInject(R.id.item_contract_layout_text)
    LinearLayoutCompat textLayout;
    @ViewInject(R.id.parent_lin)
    LinearLayout parentLayout;
    /**
     * Holds the payment node rows for the active mode. View and edit modes clear it before filling
     * it, and the node builders and renumberPoints walk its children in order.
     */
    @ViewInject(R.id.addlayout)
    LinearLayout addLayout;
    @ViewInject(R.id.contract_mode_next)
    AppCompatTextView modeNextText;
    @ViewInject(R.id.contract_partner_next)
    AppCompatTextView partnerNextText;
    @ViewInject(R.id.contract_partner_text)
    AppCompatTextView partnerText;
    /**
     * The current and paid amount rows are shown only in view mode.
     */
    @ViewInject(R.id.current_lin)
    LinearLayoutCompat currentLayout;
    @ViewInject(R.id.payed_lin)
    LinearLayoutCompat payedLayout;
    @ViewInject(R.id.contract_number_text)
    AppCompatTextView numberText;
    @ViewInject(R.id.contract_paymode_text)
    AppCompatTextView payModeText;
    @ViewInject(R.id.contract_paymode_next)
    AppCompatTextView payModeNextText;
    @ViewInject(R.id.save_to_server)
    TextView saveToServer;
    @ViewInject(R.id.contract_number_auto)
    AppCompatTextView numberAutoText;
    @ViewInject(R.id.time)
    TextView timeText;
    @ViewInject(R.id.add)
    Button addButton;
    @ViewInject(R.id.contract_mode_text)
    AppCompatTextView modeText;
    @ViewInject(R.id.contract_payed_text)
    AppCompatTextView payedText;
    @ViewInject(R.id.contract_current_text)
    AppCompatTextView currentText;
    @ViewInject(R.id.contract_unitprice_edit)
    AppCompatEditText unitPriceEdit;
    @ViewInject(R.id.contract_unitprice_text)
    AppCompatTextView unitPriceText;
    @ViewInject(R.id.contract_price_edit)
    AppCompatEditText priceEdit;
    @ViewInject(R.id.contract_price_text)
    AppCompatTextView priceText;
    /**
     * Replaces the partner picker in edit mode, where the partner appears as fixed grey text
     * instead of a pickable value.
     */
    @ViewInject(R.id.contract_partner_next_text)
    AppCompatTextView partnerNextLabel;

    /**
     * Action dialog built by showActionDialog; its click listeners dismiss it through this field.
     */
    AlertDialog dialog;

    private int moduleTag;// 模块标识 1为添加合同，2为查看合同，3为修改合同
    /**
     * contractId and productId come from the launching intent and default to 0 when absent; every
     * request sends productId as project_id.
     */
    private int contractId;
    private int productId;
    private int pointCounter = 1;// 计数器，用于显示第几回款点
    /**
     * Partner confirmed in the partner picker. Add-mode save reads its ids, name and contract
     * number from here.
     */
    ContractCoreBean.DataBean selectedData;
    /**
     * Last contract loaded by loadContractDetail; edit mode reads it to prefill the form and its
     * node rows.
     */
    ContractViewBean contractView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing extras default to 0. A moduleTag other than 1, 2 or 3 matches no case below, so
        // no mode is set up.
        moduleTag = getIntent().getIntExtra("module_tag", 0);
        productId = getIntent().getIntExtra("PRODUCTID", 0);
        contractId = getIntent().getIntExtra("id", 0);

        switch (moduleTag) {
            case 1:
                initAddMode();
                break;
            case 2:
                initViewMode();
                break;
            case 3:
                initEditMode();
                break;
        }

    }

    /**
     * Sets up a blank form with one empty payment node row; cancel simply finishes the activity
     * because nothing was loaded.
     */
    private void initAddMode() {

        moduleTag = 1;

        editLayout.setVisibility(View.VISIBLE);
        textLayout.setVisibility(View.GONE);

        timeText.setVisibility(View.GONE);
        setupTitleBar(getString(R.string.cancel), view -> finish(), "新建合同");

        // Add and edit modes push the content down by 15 dp; view mode sets the top margin back to
        // 0.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentLayout.getLayoutParams();
        params.setMargins(0, DensityUtils.dp2px(15), 0, 0);
        parentLayout.setLayoutParams(params);

        partnerNextLabel.setVisibility(View.GONE);

        // This first row is the only child when it is added, so it gets no delete button.
        addRefundPointRow();
    }


    /**
     * Shows the read-only layout and starts a detail request; the node rows are filled later, when
     * the response arrives. It is also reached after a successful update and from edit mode's
     * cancel, so both paths reload server data and drop unsaved edits.
     */
    private void initViewMode() {
        moduleTag = 2;

        editLayout.setVisibility(View.GONE);
        textLayout.setVisibility(View.VISIBLE);
        ImageView rightView = setupRightImageTitle(true, "查看合同", R.mipmap.btn_xm_more);

        // The title-bar image opens the action dialog, whose choices lead to initEditMode or
        // deleteContract.
        rightView.setOnClickListener(view -> showActionDialog());

        timeText.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentLayout.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        parentLayout.setLayoutParams(params);

        loadContractDetail();

        // The save and add buttons are hidden in view mode and shown again by edit mode.
        saveToServer.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);

        currentLayout.setVisibility(View.VISIBLE);
        payedLayout.setVisibility(View.VISIBLE);


    }

    /**
     * Switches to the editable layout prefilled from contractView, so it needs a completed detail
     * load. The partner and contract number appear only as grey text, and the update request does
     * not send them.
     */
    private void initEditMode() {
        moduleTag = 3;

        timeText.setVisibility(View.GONE);
        editLayout.setVisibility(View.VISIBLE);
        textLayout.setVisibility(View.GONE);
        // Cancel goes back to view mode, which reloads the contract instead of restoring the
        // edited fields.
        setupTitleBar(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initViewMode();
            }
        }, "修改合同");

        partnerNextText.setVisibility(View.GONE);
        partnerNextLabel.setVisibility(View.VISIBLE);
        partnerNextLabel.setText(contractView.getData().getHospital_name());
        partnerNextLabel.setTextColor(Color.parseColor("#c6c6c6"));

        numberAutoText.setText(contractView.getData().getContract_number());
        numberAutoText.setTextColor(Color.parseColor("#c6c6c6"));

        // renumberPoints resets this counter again for every row added below.
        pointCounter = 1;

        // Server codes map to labels as 1 无, 2 两两, 3 三方. saveContract maps the labels back with
        // the same table, so the two must change together; any other code shows 未填, which
        // saveContract sends as 0.
        if ("1".equals(contractView.getData().getContract_mode())) {
            modeNextText.setText("无");
        } else if ("2".equals(contractView.getData().getContract_mode())) {
            modeNextText.setText("两两");
        } else if ("3".equals(contractView.getData().getContract_mode())) {
            modeNextText.setText("三方");
        } else {
            modeNextText.setText("未填");
        }

        // Pay mode codes map as 1 按FTE, 2 按访视进度, 3 按病例数; loadContractDetail and saveContract use
        // the same table.
        if ("1".equals(contractView.getData().getPay_mode())) {
            payModeNextText.setText("按FTE");
        } else if ("2".equals(contractView.getData().getPay_mode())) {
            payModeNextText.setText("按访视进度");
        } else if ("3".equals(contractView.getData().getPay_mode())) {
            payModeNextText.setText("按病例数");
        } else {
            payModeNextText.setText("未填");
        }

        unitPriceEdit.setText(contractView.getData().getUnit_price());
        priceEdit.setText(contractView.getData().getContract_price());

        saveToServer.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);

        currentLayout.setVisibility(View.GONE);
        payedLayout.setVisibility(View.GONE);

        // Removes the read-only rows built by view mode before the editable rows are built from
        // the same node list.
        addLayout.removeAllViews();

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parentLayout.getLayoutParams();
        params.setMargins(0, DensityUtils.dp2px(15), 0, 0);
        parentLayout.setLayoutParams(params);

        // One editable row per node, in server order. addNodeEditRow tags each row so
        // buildEditNodes can tell existing nodes from new ones.
        for (int k = 0; k < contractView.getData().getContract_node().size(); k++) {
            addNodeEditRow(contractView, k);
        }
    }


    /**
     * Single handler for the form's fixed buttons; the two number help ids share one dialog, and
     * so do the two count help ids.
     */
    @Event(value = {R.id.add, R.id.save_to_server, R.id.contract_mode_next, R.id.contract_number_help, R.id.contract_partner_next,
            R.id.contract_payed_help, R.id.contract_count_help, R.id.contract_paymode_next, R.id.contract_count_text_help,
            R.id.contract_current_help, R.id.contract_number_text_help})
    private void onclick(View view) {
        switch (view.getId()) {
            case R.id.add:
                addRefundPointRow();
                break;
            case R.id.save_to_server:
                // moduleTag picks the request: 1 posts a new contract, any other value posts an
                // update.
                saveContract(moduleTag);
                break;
            case R.id.contract_mode_next:
                // The current label is passed so the picker can start on the matching entry.
                showContractModePicker(modeNextText, modeNextText.getText().toString());
                break;
            case R.id.contract_number_text_help:
            case R.id.contract_number_help:
                showInfoDialog("说明", "根据合作方的拼音缩写生成。如果同一个合作方有多个合同，第二份合同自动+1\n\n例如：SPR-BMS-2017001-AHSL1");
                break;
            case R.id.contract_partner_next:
                loadPartners();
                break;
            case R.id.contract_current_help:
                showInfoDialog("说明", "如果合作方选择中心，则是：\n\n=累计（单价*月该中心的累计工时)-累计回款金额\n\n\n\n如果合作方选择申办方，则是：\n\n =累计（单价*月所有中心的累计工时)-累计回款金额");
                break;
            case R.id.contract_payed_help:
                showInfoDialog("说明", "该合同下所有实际收款金额之和");
                break;
            case R.id.contract_paymode_next:
                showPayModePicker(payModeNextText, payModeNextText.getText().toString());
                break;
            case R.id.contract_count_help:
            case R.id.contract_count_text_help:
                showInfoDialog("说明", "若按病例数，需提供入组进度表；\n若按访视进度，需提供访视进度表;\n若按FTE,需提供月FTE统计表;");
                break;
        }
    }

    /**
     * Appends a blank editable node row tagged as new (type 1, empty id). It is used for the first
     * row in add mode and for every press of the add button, in both add and edit mode.
     */
    private void addRefundPointRow() {

        LinearLayoutCompat layout = (LinearLayoutCompat) LayoutInflater.from(AddContractActivity.this).inflate(R.layout.item_contract_backpoint, null);
        AppCompatTextView date = (AppCompatTextView) layout.findViewById(R.id.contract_date_next);
        AppCompatTextView num = (AppCompatTextView) layout.findViewById(R.id.contract_actual_next);
        AppCompatTextView request = (AppCompatTextView) layout.findViewById(R.id.contract_requestmoney_next);
        AppCompatImageView help = (AppCompatImageView) layout.findViewById(R.id.contract_actual_help);
        AppCompatEditText contractRemark = (AppCompatEditText) layout.findViewById(R.id.add_remarks);

        AppCompatEditText contractBackPoint = (AppCompatEditText) layout.findViewById(R.id.contract_backpoint_edit);
        // Remarks are limited to 200 characters and the node title to 50.
        CommonUiUtils.truncateInputText(contractRemark, 200);
        CommonUiUtils.truncateInputText(contractBackPoint, 50);

        help.setOnClickListener(view -> showInfoDialog("说明", "以PM给BD发出请款提醒邮件时间的时间为准"));

        // Each of the three date fields opens a date picker that writes the chosen day back into
        // that same field.
        date.setOnClickListener(view -> showDatePicker(date));
        num.setOnClickListener(view -> showDatePicker(num));
        request.setOnClickListener(view -> showDatePicker(request));

        addLayout.addView(layout);

        // The row must already be in addLayout to be counted, so renumbering comes after addView
        // and gives the new row its label.
        renumberPoints(addLayout);

        TextView delete = (TextView) layout.findViewById(R.id.delete);

        // A row keeps its delete button unless it was the only child when added. Rows added later
        // keep their button even after the other rows are deleted.
        if (addLayout.getChildCount() == 1) {
            delete.setVisibility(View.GONE);
        }

        delete.setOnClickListener(view -> {
            // Rows from this method are removed outright, even in edit mode, because they are new
            // and the server has no record of them.
            addLayout.removeView(layout);
            ToastUtils2.showText("该回款节点已删除");
            renumberPoints(addLayout);
        });

        // buildEditNodes reads these tags: type 1 with an empty id is sent as a new node with no
        // id key.
        layout.setTag(R.id.item_type, 1);
        layout.setTag(R.id.item_id, "");

    }

    /**
     * Builds an editable row prefilled from the node at position in bean and tags it for the
     * update request. The delete handling in edit mode depends on those tags.
     */
    private void addNodeEditRow(ContractViewBean bean, int position) {

        LinearLayoutCompat layout = (LinearLayoutCompat) LayoutInflater.from(AddContractActivity.this).inflate(R.layout.item_contract_backpoint, null);
        TextView date = (TextView) layout.findViewById(R.id.contract_date_next);
        TextView num = (TextView) layout.findViewById(R.id.contract_actual_next);
        TextView request = (TextView) layout.findViewById(R.id.contract_requestmoney_next);
        ImageView help = (ImageView) layout.findViewById(R.id.contract_actual_help);
        AppCompatEditText beginEdit = (AppCompatEditText) layout.findViewById(R.id.contract_backpoint_edit);
        AppCompatEditText requestEdit = (AppCompatEditText) layout.findViewById(R.id.contract_shouldmoney_edit);
        AppCompatEditText payEdit = (AppCompatEditText) layout.findViewById(R.id.contract_actualmoney_edit);
        AppCompatEditText contractRemark = (AppCompatEditText) layout.findViewById(R.id.add_remarks);

        CommonUiUtils.truncateInputText(contractRemark, 200);

        help.setOnClickListener(view -> showInfoDialog("说明", "以PM给BD发出请款提醒邮件时间的时间为准"));

        // Only the title limit is set here; the remark limit is applied above.
        CommonUiUtils.truncateInputText(beginEdit, 50);

        date.setOnClickListener(view -> showDatePicker(date));
        num.setOnClickListener(view -> showDatePicker(num));
        request.setOnClickListener(view -> showDatePicker(request));

        addLayout.addView(layout);

        renumberPoints(addLayout);

        TextView delete = (TextView) layout.findViewById(R.id.delete);

        if (addLayout.getChildCount() == 1) {
            delete.setVisibility(View.GONE);
        }

        // The listener reads the row's type tag, which is set further down, before any click can
        // happen.
        delete.setOnClickListener(view -> {

            ToastUtils2.showText("该回款节点已删除");

            // 修改模式下已存在的节点只隐藏并标记为删除，交由服务器处理
            if (moduleTag == 3 && (int) layout.getTag(R.id.item_type) == 2) {
                layout.setVisibility(View.GONE);
                layout.setTag(R.id.item_type, 3);
            } else {
                addLayout.removeView(layout);
            }

            // renumberPoints skips hidden rows, so the visible rows close the gap: three rows with
            // the middle one hidden are labelled 1 and 2.
            renumberPoints(addLayout);
        });

        if (null != bean) {

            // A time of "0" means unset and shows the 请选择 placeholder, which the node builders
            // treat as no date. Other values are epoch seconds, formatted the same way the date
            // picker formats its choice.
            date.setText("0".equals(bean.getData().getContract_node().get(position).getGet_money_time()) ? "请选择" : DateUtils.formatDate(Long.valueOf(bean.getData().getContract_node().get(position).getGet_money_time())));
            num.setText("0".equals(bean.getData().getContract_node().get(position).getFact_time()) ? "请选择" : DateUtils.formatDate(Long.valueOf(bean.getData().getContract_node().get(position).getFact_time())));
            request.setText("0".equals(bean.getData().getContract_node().get(position).getPlan_time()) ? "请选择" : DateUtils.formatDate(Long.valueOf(bean.getData().getContract_node().get(position).getPlan_time())));
            beginEdit.setText(bean.getData().getContract_node().get(position).getTitle());
            requestEdit.setText(bean.getData().getContract_node().get(position).getHope_money());
            payEdit.setText(bean.getData().getContract_node().get(position).getFact_money());
            contractRemark.setText(bean.getData().getContract_node().get(position).getRemark());

            // In edit mode, when the contract id is not "0", the row becomes an existing node
            // (type 2) carrying the node's server id; otherwise it is tagged as new, like a row
            // from addRefundPointRow.
            if (moduleTag == 3 && !bean.getData().getId().equals("0")) {
                layout.setTag(R.id.item_type, 2);
                layout.setTag(R.id.item_id, bean.getData().getContract_node().get(position).getId());
            } else {
                layout.setTag(R.id.item_type, 1);
                layout.setTag(R.id.item_id, "");
            }

        }
    }

    /**
     * Fetches the project's partners, then opens the partner picker, preselected on the partner
     * currently shown if one matches.
     */
    private void loadPartners() {

        Map<String, Object> params = ApiClient.getInstance().newParams();

        // The request is keyed by the logged-in user's name and the project id from the intent.
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", productId);

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().partnerListPath);

        showLoading("");

        ApiClient.getInstance().request(this, url, params, ContractCoreBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int tag, String url) {
                final ContractCoreBean bean = (ContractCoreBean) response;
                // The server message is always shown first; the picker opens only when the code is
                // 1.
                ToastUtils2.showText(bean.getMessage());
                if (bean.getCode() == 1) {
                    // The picker is built on the UI thread. The first partner whose name equals
                    // the shown text sets the start position and ends the search; with no match,
                    // -1 means no preselection.
                    runOnUiThread(() -> {
                        if (bean.getData().size() != 0) {

                            for (int index = 0; index < bean.getData().size(); index++) {
                                if (bean.getData().get(index).getHospital_name().equals(partnerNextText.getText())) {
                                    showPartnerPicker(partnerNextText, bean.getData(), index);
                                    return;
                                }
                            }
                            showPartnerPicker(partnerNextText, bean.getData(), -1);
                        } else {
                            // With an empty list only a toast appears, and no picker opens.
                            ToastUtils2.showText("暂无合作方");
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int tag) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            // Network errors and cancellations show nothing here; onFinished still ends the
            // loading indicator.
            @Override
            public void onFinished() {
                dismissLoading();
            }
        });

    }

    /**
     * Loads one contract by contractId and fills the read-only header plus one text row per node.
     * The result stays in contractView for a later switch to edit mode.
     */
    private void loadContractDetail() {

        Map<String, Object> params = ApiClient.getInstance().newParams();

        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", productId);
        params.put("id", contractId);

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().contractDetailPath);

        showLoading("");

        ApiClient.getInstance().request(this, url, params, ContractViewBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int tag, String url) {
                // Rows are cleared before the code check, so a refused request leaves the node
                // list empty.
                addLayout.removeAllViews();
                contractView = (ContractViewBean) response;
                ToastUtils2.showText(contractView.getMessage());
                if (contractView.getCode() == 1) {

                    partnerText.setText(contractView.getData().getHospital_name());
                    numberText.setText(contractView.getData().getContract_number());
                    // An amount of exactly "0" shows 未填; other amounts are formatted with
                    // thousands separators and two decimals.
                    unitPriceText.setText(formatMoneyOrUnfilled(contractView.getData().getUnit_price()));
                    priceText.setText(formatMoneyOrUnfilled(contractView.getData().getContract_price()));

                    // Same code-to-label tables as edit mode, tested in reverse order.
                    if ("3".equals(contractView.getData().getContract_mode())) {
                        modeText.setText("三方");
                    } else if ("2".equals(contractView.getData().getContract_mode())) {
                        modeText.setText("两两");
                    } else if ("1".equals(contractView.getData().getContract_mode())) {
                        modeText.setText("无");
                    } else {
                        modeText.setText("未填");
                    }

                    if ("3".equals(contractView.getData().getPay_mode())) {
                        payModeText.setText("按病例数");
                    } else if ("2".equals(contractView.getData().getPay_mode())) {
                        payModeText.setText("按访视进度");
                    } else if ("1".equals(contractView.getData().getPay_mode())) {
                        payModeText.setText("按FTE");
                    } else {
                        payModeText.setText("未填");
                    }

                    // The current and paid amounts are shown exactly as received, without
                    // formatting.
                    currentText.setText(contractView.getData().getCurrent_money());
                    payedText.setText(contractView.getData().getPayed_money());
                    timeText.setText(contractView.getData().getShow_update_title());

                    for (int k = 0; k < contractView.getData().getContract_node().size(); k++) {
                        addNodeTextRow(contractView, k);
                    }
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int tag) {
                ToastUtils2.showText("网络异常，请稍后重试");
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
     * For type 1, posts a new contract built from the picked partner and buildAddNodes. For any
     * other type, posts an update for contractId built from buildEditNodes, whose rows also carry
     * new, existing or deleted markers.
     */
    private void saveContract(int type) {

        Map<String, Object> params = ApiClient.getInstance().newParams();

        if (1 == type) {

            // Partner text still equal to the 请选择 placeholder means no partner was picked, and no
            // request is sent.
            if ("请选择".equals(partnerNextText.getText())) {
                ToastUtils2.showText("请选择合作方");
            } else {
                params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
                params.put("project_id", productId);

                params.put("bid_id", selectedData.getBid_id());
                params.put("core_id", selectedData.getCore_id());
                params.put("new_hospital_id", selectedData.getNew_hospital_id());
                params.put("hospital_name", selectedData.getHospital_name());
                params.put("contract_number", selectedData.getContract_number());

                // Labels map back to the codes used when loading; an unknown label sends the
                // integer 0, not a string.
                if ("无".equals(modeNextText.getText().toString())) {
                    params.put("contract_mode", "1");
                } else if ("两两".equals(modeNextText.getText().toString())) {
                    params.put("contract_mode", "2");
                } else if ("三方".equals(modeNextText.getText().toString())) {
                    params.put("contract_mode", "3");
                } else {
                    params.put("contract_mode", 0);
                }

                if ("按FTE".equals(payModeNextText.getText().toString())) {
                    params.put("pay_mode", "1");
                } else if ("按访视进度".equals(payModeNextText.getText().toString())) {
                    params.put("pay_mode", "2");
                } else if ("按病例数".equals(payModeNextText.getText().toString())) {
                    params.put("pay_mode", "3");
                } else {
                    params.put("pay_mode", 0);
                }

                params.put("unit_price", "" + unitPriceEdit.getText().toString());
                params.put("contract_price", "" + priceEdit.getText().toString());
                // The nodes travel as a JSON array serialised into one string parameter.
                params.put("contract_node", buildAddNodes().toString());

                String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().saveContractPath);

                showLoading("");

                ApiClient.getInstance().request(this, url, params, BaseBean.class, new ResponseCallback() {
                    @Override
                    public void onSuccess(Response response, int tag, String url) {
                        final BaseBean bean = (BaseBean) response;
                        ToastUtils2.showText(bean.getMessage());
                        // On success the shared contracts-changed flag is set before the screen
                        // closes.
                        if (bean.getCode() == 1) {
                            ToastUtils2.showText("提交成功");
                            UiFlags.getInstance().setContractsChanged(true);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback, int tag) {
                        ToastUtils2.showText("网络异常，请稍后重试");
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
        } else {
            // The update request identifies the contract by id and sends no partner or contract
            // number, so those fields can't change here.
            params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
            params.put("project_id", productId);
            params.put("id", contractId);

            if ("无".equals(modeNextText.getText().toString())) {
                params.put("contract_mode", "1");
            } else if ("两两".equals(modeNextText.getText().toString())) {
                params.put("contract_mode", "2");
            } else if ("三方".equals(modeNextText.getText().toString())) {
                params.put("contract_mode", "3");
            } else {
                params.put("contract_mode", 0);
            }

            if ("按FTE".equals(payModeNextText.getText().toString())) {
                params.put("pay_mode", "1");
            } else if ("按访视进度".equals(payModeNextText.getText().toString())) {
                params.put("pay_mode", "2");
            } else if ("按病例数".equals(payModeNextText.getText().toString())) {
                params.put("pay_mode", "3");
            } else {
                params.put("pay_mode", 0);
            }

            params.put("unit_price", unitPriceEdit.getText().toString());
            params.put("contract_price", priceEdit.getText().toString());
            // This builder includes rows hidden by delete, so the server learns which existing
            // nodes to remove.
            params.put("contract_node", buildEditNodes().toString());

            String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().updateContractPath);

            showLoading("");

            ApiClient.getInstance().request(this, url, params, BaseBean.class, new ResponseCallback() {
                @Override
                public void onSuccess(Response response, int tag, String url) {
                    final BaseBean bean = (BaseBean) response;
                    ToastUtils2.showText(bean.getMessage());
                    if (bean.getCode() == 1) {
                        ToastUtils2.showText("修改成功");
                        UiFlags.getInstance().setContractsChanged(true);
                        // After an update the screen returns to view mode, which reloads the saved
                        // contract from the server.
                        initViewMode();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback, int tag) {
                    ToastUtils2.showText("网络异常，请稍后重试");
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

    /**
     * Opens a date picker and replaces tv's text with the chosen day; setType enables only the
     * first three of its six fields.
     */
    private void showDatePicker(final TextView tv) {

        // The picked value is divided by 1000 before DateUtils.formatDate formats it. The shown
        // text is later read back by parseDateToSeconds, which expects yyyy-MM-dd.
        TimePickerView pickerView = new TimePickerView.Builder(context, (date, v) -> tv.setText(DateUtils.formatDate(date.getTime() / 1000)))
                .b ("取消")
                .b (context.getResources ().getColor (R.color.case_green))
                .a ("确认")
                .a (context.getResources ().getColor (R.color.case_green))
                .setType (new boolean[]{true, true, true, false, false, false}).c (20)
                .setLabel ("", "", "", "", "","")
                .a (true)
                .build ();
        // The picker starts on the current date, not on the date already shown in tv.
        pickerView.setDate (Calendar.getInstance ());
        pickerView.e ();
    }

    /**
     * Lists partner names shortened to fit the screen. A confirmed choice writes the full name and
     * that partner's contract number, and stores the entry in selectedData for saveContract.
     */
    private void showPartnerPicker(final TextView tv, final List<ContractCoreBean.DataBean> list, int index) {

        List<String> options1Items = new ArrayList<> ();
        for (int k = 0; k < list.size(); k++) {
            options1Items.add(truncateName(list.get(k).getHospital_name()));
        }

        final OptionsPickerView partnerView = new OptionsPickerView.Builder (this, (options1, options2, option3, view) -> {
            tv.setText(list.get(options1).getHospital_name());
            numberAutoText.setText(list.get(options1).getContract_number());
            // selectedData changes only on a confirmed choice, so cancelling keeps the earlier
            // pick.
            selectedData = list.get(options1);
        })
                .b ("取消")
                .b (context.getResources ().getColor (R.color.case_green))
                .a ("确认")
                .c (18)
                .a (context.getResources ().getColor (R.color.case_green))
                .a ();

        partnerView.a (options1Items);

        // index is -1 when loadPartners found no match; only an in-range index preselects a row.
        if(-1 < index && index < list.size()){
            partnerView.a(index);
        }

        partnerView.e();
    }

    /**
     * Offers the three contract mode labels and writes the confirmed one into tv. comp, the label
     * shown now, sets the starting row when it matches one of them; otherwise no start row is set.
     */
    private void showContractModePicker(final TextView tv, String comp) {

        List<String> options1Items = new ArrayList<> ();

        options1Items.add ("三方");
        options1Items.add ("两两");
        options1Items.add ("无");

        final OptionsPickerView modeView = new OptionsPickerView.Builder (this,
                (options1, options2, option3, view) -> tv.setText(options1Items.get(options1)))
                .b ("取消")
                .b (context.getResources ().getColor (R.color.case_green))
                .a ("确认")
                .a (context.getResources ().getColor (R.color.case_green))
                .a ();

        modeView.a (options1Items);

        // The first matching label sets the start row, then the picker is shown and the method
        // returns, so the final call runs only when nothing matched.
        for (int k = 0; k < options1Items.size(); k++) {
            if (options1Items.get(k).equals(comp)) {
                modeView.a(k);
                modeView.e ();
                return;
            }
        }

        modeView.e ();
    }

    /**
     * Works like showContractModePicker, but for the three pay mode labels.
     */
    private void showPayModePicker(final TextView tv, String comp) {

        List<String> options1Items = new ArrayList<> ();

        options1Items.add ("按病例数");
        options1Items.add ("按访视进度");
        options1Items.add ("按FTE");

        final OptionsPickerView modeView = new OptionsPickerView.Builder (this,
                (options1, options2, option3, view) -> tv.setText(options1Items.get(options1)))
                .b ("取消")
                .b (context.getResources ().getColor (R.color.case_green))
                .a ("确认")
                .a (context.getResources ().getColor (R.color.case_green))
                .a ();

        modeView.a (options1Items);

        for (int k = 0; k < options1Items.size(); k++) {
            if (options1Items.get(k).equals(comp)) {
                modeView.a(k);
                modeView.e ();
                return;
            }
        }

        modeView.e ();
    }

    /**
     * Passes four click listeners: the first switches to edit mode, the third requests deletion,
     * and each one dismisses the dialog through the dialog field.
     */
    private void showActionDialog() {

        dialog = CommonUiUtils.showBottomActionDialog(this,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        initEditMode();
                        dialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteContract();
                        dialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Turns every row in addLayout into a JSON node for the update request, including rows hidden
     * by delete. Each node gets handle_type from the row's type tag (1 new, 2 existing, 3 deleted)
     * and, when the row has one, its server id.
     */
    private JSONArray buildEditNodes() {

        JSONArray array = new JSONArray();

        for (int k = 0; k < addLayout.getChildCount(); k++) {

            LinearLayoutCompat layout = (LinearLayoutCompat) addLayout.getChildAt(k);
            EditText title = (EditText) layout.findViewById(R.id.contract_backpoint_edit);
            EditText hopeMoney = (EditText) layout.findViewById(R.id.contract_shouldmoney_edit);
            TextView plan = (TextView) layout.findViewById(R.id.contract_requestmoney_next);
            TextView fact = (TextView) layout.findViewById(R.id.contract_actual_next);
            EditText factMoney = (EditText) layout.findViewById(R.id.contract_actualmoney_edit);
            TextView gTime = (TextView) layout.findViewById(R.id.contract_date_next);
            EditText remark = (EditText) layout.findViewById(R.id.add_remarks);

            CommonUiUtils.truncateInputText(title, 50);

            JSONObject node = new JSONObject();

            try {
                // Empty fields are sent as empty strings, so every node carries the same keys.
                if (EmptyUtils.isNotEmpty(title.getText())) {
                    node.put("title", title.getText().toString());
                } else {
                    node.put("title", "");
                }

                if (EmptyUtils.isNotEmpty(hopeMoney.getText())) {
                    node.put("hope_money", hopeMoney.getText().toString());
                } else {
                    node.put("hope_money", "");
                }

                // A date field still showing 请选择 sends an empty string. Any other text is
                // converted back to epoch seconds, or 0 if it doesn't parse.
                if (!"请选择".equals(plan.getText())) {
                    node.put("plan_time", parseDateToSeconds(plan.getText().toString()));
                } else {
                    node.put("plan_time", "");
                }

                if (!"请选择".equals(fact.getText())) {
                    node.put("fact_time", parseDateToSeconds(fact.getText().toString()));
                } else {
                    node.put("fact_time", "");
                }

                if (EmptyUtils.isNotEmpty(factMoney.getText())) {
                    node.put("fact_money", factMoney.getText().toString());
                } else {
                    node.put("fact_money", "");
                }

                if (!"请选择".equals(gTime.getText())) {
                    node.put("get_money_time", parseDateToSeconds(gTime.getText().toString()));
                } else {
                    node.put("get_money_time", "");
                }

                if (EmptyUtils.isNotEmpty(remark.getText())) {
                    node.put("remark", remark.getText().toString());
                } else {
                    node.put("remark", "");
                }

                // handle_type tells the server whether to create, update or remove this node.
                node.put("handle_type", layout.getTag(R.id.item_type));

                // New rows carry an empty id and are therefore sent without an id key.
                if (EmptyUtils.isNotEmpty(layout.getTag(R.id.item_id))) {
                    node.put("id", layout.getTag(R.id.item_id));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(node);
        }

        return array;
    }

    /**
     * Same as buildEditNodes but for a new contract, so it sends no handle_type or id. Hidden rows
     * don't occur in add mode, because add-mode delete removes rows from addLayout.
     */
    private JSONArray buildAddNodes() {

        JSONArray array = new JSONArray();

        for (int k = 0; k < addLayout.getChildCount(); k++) {

            LinearLayoutCompat layout = (LinearLayoutCompat) addLayout.getChildAt(k);
            EditText title = (EditText) layout.findViewById(R.id.contract_backpoint_edit);
            EditText hopeMoney = (EditText) layout.findViewById(R.id.contract_shouldmoney_edit);
            TextView plan = (TextView) layout.findViewById(R.id.contract_requestmoney_next);
            TextView fact = (TextView) layout.findViewById(R.id.contract_actual_next);
            EditText factMoney = (EditText) layout.findViewById(R.id.contract_actualmoney_edit);
            TextView gTime = (TextView) layout.findViewById(R.id.contract_date_next);
            EditText remark = (EditText) layout.findViewById(R.id.add_remarks);

            JSONObject node = new JSONObject();

            try {
                if (EmptyUtils.isNotEmpty(title.getText())) {
                    node.put("title", title.getText().toString());
                } else {
                    node.put("title", "");
                }

                if (EmptyUtils.isNotEmpty(hopeMoney.getText())) {
                    node.put("hope_money", hopeMoney.getText().toString());
                } else {
                    node.put("hope_money", "");
                }

                if (!"请选择".equals(plan.getText())) {
                    node.put("plan_time", parseDateToSeconds(plan.getText().toString()));
                } else {
                    node.put("plan_time", "");
                }

                if (!"请选择".equals(fact.getText())) {
                    node.put("fact_time", parseDateToSeconds(fact.getText().toString()));
                } else {
                    node.put("fact_time", "");
                }

                if (EmptyUtils.isNotEmpty(factMoney.getText())) {
                    node.put("fact_money", factMoney.getText().toString());
                } else {
                    node.put("fact_money", "");
                }

                if (!"请选择".equals(gTime.getText())) {
                    node.put("get_money_time", parseDateToSeconds(gTime.getText().toString()));
                } else {
                    node.put("get_money_time", "");
                }

                if (EmptyUtils.isNotEmpty(remark.getText())) {
                    node.put("remark", remark.getText().toString());
                } else {
                    node.put("remark", "");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(node);
        }

        return array;
    }

    /**
     * Parses yyyy-MM-dd text as midnight in the default time zone and returns epoch seconds
     * narrowed to int. Text that fails to parse is logged and gives 0.
     */
    private int parseDateToSeconds(String date) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        int secs = 0;

        try {
            secs = (int) (df.parse(date).getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return secs;
    }

    /**
     * Appends a read-only row for one node, showing 未填 for empty text and for amounts or times
     * equal to "0".
     */
    private void addNodeTextRow(ContractViewBean bean, int position) {

        LinearLayoutCompat layout = (LinearLayoutCompat) LayoutInflater.from(context).inflate(R.layout.item_contract_backpoint_text, null);

        AppCompatTextView num = (AppCompatTextView) layout.findViewById(R.id.num);

        AppCompatTextView point = (AppCompatTextView) layout.findViewById(R.id.contract_backpoint_text);
        AppCompatTextView shouldMoney = (AppCompatTextView) layout.findViewById(R.id.contract_shouldmoney_text);
        AppCompatTextView actualMoney = (AppCompatTextView) layout.findViewById(R.id.contract_actualmoney_text);
        AppCompatTextView plan = (AppCompatTextView) layout.findViewById(R.id.contract_requestmoney_text);
        AppCompatTextView fact = (AppCompatTextView) layout.findViewById(R.id.contract_actual_text);

        AppCompatTextView getMoneyDate = (AppCompatTextView) layout.findViewById(R.id.contract_date_text);
        AppCompatTextView remark = (AppCompatTextView) layout.findViewById(R.id.contract_remarks_text);
        AppCompatImageView help = (AppCompatImageView) layout.findViewById(R.id.contract_actual_help);

        point.setText(textOrUnfilled(bean.getData().getContract_node().get(position).getTitle()));
        shouldMoney.setText(formatMoneyOrUnfilled(bean.getData().getContract_node().get(position).getHope_money()));
        actualMoney.setText(formatMoneyOrUnfilled(bean.getData().getContract_node().get(position).getFact_money()));
        plan.setText(formatTimeOrUnfilled(bean.getData().getContract_node().get(position).getPlan_time()));
        fact.setText(formatTimeOrUnfilled(bean.getData().getContract_node().get(position).getFact_time()));
        getMoneyDate.setText(formatTimeOrUnfilled(bean.getData().getContract_node().get(position).getGet_money_time()));
        remark.setText(textOrUnfilled(bean.getData().getContract_node().get(position).getRemark()));

        addLayout.addView(layout);

        // Read-only rows are numbered directly from position + 1, so the first node is labelled 1;
        // renumberPoints is not used for them.
        num.setText(String.format(getResources().getString(R.string.back_point), (position + 1)));

        help.setOnClickListener(view -> showInfoDialog("说明", "以PM给BD发出请款提醒邮件时间的时间为准"));

    }

    /**
     * Asks the server to delete the contract identified by project id and contract id.
     */
    private void deleteContract() {

        Map<String, Object> params = ApiClient.getInstance().newParams();

        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        params.put("project_id", productId);
        params.put("id", contractId);

        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().deleteContractPath);

        showLoading("");

        ApiClient.getInstance().request(this, url, params, BaseBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int tag, String url) {
                // A refusal shows the server's message and keeps the screen. Success sets the same
                // refresh flag as a successful save, then closes the screen.
                if (response.getCode() != 1) {
                    ToastUtils2.showText(response.getMessage());
                    return;
                }
                ToastUtils2.showText("删除成功");
                UiFlags.getInstance().setContractsChanged(true);
                finish();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int tag) {
                ToastUtils2.showText("网络异常，请稍后重试");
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
     * Shows a plain alert with a centred 20sp black title and the given message, and no buttons.
     */
    private void showInfoDialog(String title, String message) {

        TextView titleTv = new TextView(this);
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setTextSize(20);
        titleTv.setTextColor(getResources().getColor(R.color.black));
        titleTv.setText(title);

        new AlertDialog.Builder(this)
                .setCustomTitle(titleTv)
                .setMessage(message)
                .show();
    }

    /**
     * Walks the rows in order and labels the visible ones 1, 2, 3 and so on from the back_point
     * string, leaving the labels of hidden rows untouched. pointCounter ends one past the last
     * label given.
     */
    private void renumberPoints(LinearLayout layout) {

        pointCounter = 1;

        for (int i = 0; i < layout.getChildCount(); i++) {

            LinearLayoutCompat row = (LinearLayoutCompat) layout.getChildAt(i);
            TextView num = (TextView) row.findViewById(R.id.num);

            if (row.getVisibility() == View.VISIBLE) {
                num.setText(String.format(getResources().getString(R.string.back_point), pointCounter++));
            }

        }

    }

    /**
     * Formats with grouping and exactly two decimals: "1234.5" becomes "1,234.50". "0.005" rounds
     * by DecimalFormat's default half-even mode to "0.00". Text that is not a number makes
     * BigDecimal throw NumberFormatException.
     */
    private String formatMoney(String money) {
        BigDecimal decimal = new BigDecimal(money);
        DecimalFormat format = new DecimalFormat(",##0.00");

        return format.format(decimal);
    }

    /**
     * Only the exact text "0" counts as unfilled; "0.00" is still formatted, giving "0.00".
     */
    private String formatMoneyOrUnfilled(String money) {
        if ("0".equals(money)) {
            return "未填";
        } else {
            return formatMoney(money);
        }
    }

    /**
     * Only the empty string becomes 未填; any other text, null included, is returned unchanged.
     */
    private String textOrUnfilled(String text) {

        if ("".equals(text)) {
            return "未填";
        } else {
            return text;
        }
    }

    /**
     * Exact "0" means no time. Any other text must be a whole number of epoch seconds for
     * Long.valueOf to parse.
     */
    private String formatTimeOrUnfilled(String time) {
        if ("0".equals(time)) {
            return "未填";
        } else {
            return DateUtils.formatDate(Long.valueOf(time));
        }
    }

    /**
     * Limits a name to one character per 18 dp of screen width. On a 360 dp wide screen the limit
     * is 20, so a 25-character name becomes its first 19 characters plus "...".
     */
    private String truncateName(String name) {

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int maxLength = DensityUtils.pxToDp(this, displayMetrics.widthPixels) / 18;

        if (name.length() > maxLength) {
            name = name.substring(0, maxLength - 1) + "...";
        }

        return name;
    }
}
