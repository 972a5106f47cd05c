/*
 * Lets the user pick a group from two tag clouds filled from the server, then returns the chosen
 * ids and names. Three maps keyed 1 and 2 tie each value list to its adapter and tag cloud.
 * createAdapters must fill them before the load reply arrives, since the reply handlers look up
 * both keys. The search button checks two cached name entries before returning RESULT_OK. Both the
 * search and the cancel path clear those cache entries first; cancelling returns RESULT_CANCELED.
 */
package cn.galvavex.mymedbanks.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.GroupChooseAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.GroupChoose;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.utils.CacheUtils;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;
import cn.galvavex.mymedbanks.view.CloudTag.TagCloudLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_chose_group)
public class ChoseGroupActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tag_cloud_1)
    private TagCloudLayout tagCloudOne;
    @ViewInject(R.id.tag_cloud_2)
    private TagCloudLayout tagCloudTwo;
    @ViewInject(R.id.no_meesage)
    private TextView emptyView;
    @ViewInject(R.id.ll_all)
    private LinearLayout contentLayout;

    private GroupChooseAdapter adapterOne;
    private GroupChooseAdapter adapterTwo;
    private String groupName;
    private String groupId;
    /**
     * Empty starting lists, so valuesByIndex.get(1) and get(2) are non-null in onFinished even
     * when the reply brings no groups.
     */
    private List<GroupChoose.GroupChoseData.GroupValues> groupValuesOne = new ArrayList<>();
    private List<GroupChoose.GroupChoseData.GroupValues> groupValuesTwo = new ArrayList<>();
    private Map<Integer, List<GroupChoose.GroupChoseData.GroupValues>> valuesByIndex = new HashMap<>();
    private Map<Integer, GroupChooseAdapter> adapterByIndex = new HashMap<>();
    private Map<Integer, TagCloudLayout> tagCloudByIndex = new HashMap<>();
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishSelf();
        }
    };

    @Override
    protected void finishSelf() {
        super.finishSelf();
        clearSavedChoices();
        setResult(RESULT_CANCELED, new Intent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDoubleTitleBar(getString(R.string.cancle), cancelClickListener, getString(R.string.chose_group_title), "", this);
        // The prior choice from the caller, handed to each adapter so it can restore selected
        // tags.
        groupName = getIntent().getStringExtra("chose_group_name");
        groupId = getIntent().getStringExtra("chose_group_id");
        createAdapters();
        loadGroups();
    }

    @Event(value = R.id.btn_search, type = View.OnClickListener.class)
    private void onClick_btnSearch(View view) {
        String groupIds = adapterOne.getSelectedIds();
        String groupName = adapterOne.getSelectedNames();
        String groupNameOne = (String) CacheUtils.get(CacheUtils.getCache(context), "choose_group_name_one", "");
        String groupNameTwo = (String) CacheUtils.get(CacheUtils.getCache(context), "choose_group_name_two", "");
        if (TextUtils.isEmpty(groupNameTwo) && TextUtils.isEmpty(groupNameOne)) {
            ToastUtils2.showText("请选择角色");
            return;
        } else if (TextUtils.isEmpty(groupNameOne)) {
            ToastUtils2.showText("请选择角色");
            return;
        } else if (TextUtils.isEmpty(groupNameTwo)) {
            ToastUtils2.showText("请选择关系");
            return;
        }
        // Cleared before returning, so a later visit does not start from these choices.
        clearSavedChoices();
        Intent intent = new Intent();
        intent.putExtra("chose_group_id", groupIds);
        intent.putExtra("chose_group_name", groupName);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void clearSavedChoices() {
        // Resets all four cache keys to empty strings; the search check treats empty as nothing
        // chosen.
        CacheUtils.put(CacheUtils.getCache(context), "choose_group_map_one", "");
        CacheUtils.put(CacheUtils.getCache(context), "choose_group_map_two", "");
        CacheUtils.put(CacheUtils.getCache(context), "choose_group_name_one", "");
        CacheUtils.put(CacheUtils.getCache(context), "choose_group_name_two", "");
    }

    /**
     * Keys 1 and 2 identify the first and second tag cloud; the number passed to each adapter
     * matches its key.
     */
    private void createAdapters() {
        adapterTwo = new GroupChooseAdapter(context, 2);
        adapterOne = new GroupChooseAdapter(context, 1);
        valuesByIndex.put(1, groupValuesOne);
        valuesByIndex.put(2, groupValuesTwo);
        adapterByIndex.put(1, adapterOne);
        adapterByIndex.put(2, adapterTwo);
        tagCloudByIndex.put(1, tagCloudOne);
        tagCloudByIndex.put(2, tagCloudTwo);
    }

    private void loadGroups() {
        showLoading(getResources().getString(R.string.listview_loading));
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().groupListPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        ApiClient.getInstance().request(context, url, params, 0, GroupChoose.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int code, String content) {
                GroupChoose groupChoose = (GroupChoose) response;
                ArrayList<GroupChoose.GroupChoseData> groupChoseData = groupChoose.getData();
                if (groupChoseData != null && groupChoseData.size() > 0) {
                    // Response entry i-1 is stored under key i, so the first group fills key 1 and
                    // the second key 2. A null value list is stored as an empty list so later
                    // calls never see null.
                    for (int position = 1; position < groupChoseData.size() + 1; position++) {
                        if (groupChoseData.get(position - 1).getValues() == null) {
                            valuesByIndex.put(position, new ArrayList<>());
                        } else {
                            valuesByIndex.put(position, groupChoseData.get(position - 1).getValues());
                        }
                    }
                }

                // Hands each list, with the incoming name and id, to its adapter and then attaches
                // the adapter to its cloud, so restored selections show at once.
                for (Integer position : valuesByIndex.keySet()) { // 所有 tagcloud setAdapter
                    adapterByIndex.get(position).setValuesAndRestore(valuesByIndex.get(position), groupName, groupId);
                    tagCloudByIndex.get(position).setAdapter(adapterByIndex.get(position));
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b, int i) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                dismissLoading();
                if (valuesByIndex.get(1).isEmpty() && valuesByIndex.get(2).isEmpty()) {
                    contentLayout.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                contentLayout.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {

    }
}
