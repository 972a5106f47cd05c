/*
 * Lets the user pick an applicant from a server search and returns the choice to the caller.
 * Typing in the input sends a new search request on every text change, and onCreate starts with
 * one request that has no keyword. Tapping a result puts that item's key and value into the result
 * Intent with RESULT_OK and closes the screen. The confirm button closes it without setting a
 * result.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.ApplicantAdapter;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.SearchBidBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.network.ApiClient;

import com.blankj.utilcode.utils.EmptyUtils;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_select_applicant)
public class SelectApplicantActivity extends BaseActivity {
    @ViewInject(R.id.et_input)
    EditText searchInput;
    @ViewInject(R.id.btn_right)
    TextView confirmButton;
    @ViewInject(R.id.no_meesage)
    TextView noMessageView;
    @ViewInject(R.id.result_ll)
    LinearLayout resultLayout;
    @ViewInject(R.id.result_listView)
    ListView resultListView;
    @ViewInject(R.id.ll_empty)
    LinearLayout emptyLayout;
    @ViewInject(R.id.tv_content)
    TextView emptyTextView;

    @ViewInject(R.id.ll_recent_empty)
    LinearLayout recentEmptyLayout;
    /**
     * Replaced on every successful search that returns data, so a list tap always reads from the
     * most recent adapter.
     */
    ApplicantAdapter applicantAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change in the text sends its own request; there is no delay or cancellation
                // between keystrokes.
                searchApplicants(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without calling setResult, so the caller receives RESULT_CANCELED and
                // no data.
                finish();
            }
        });

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent();
                // The key and value come from the tapped bean and are returned under the extras
                // "key" and "value".
                it.putExtra("key", applicantAdapter.getBean(position).getK());
                it.putExtra("value", applicantAdapter.getBean(position).getV());
                setResult(RESULT_OK, it);
                finish();
            }
        });

        // The recent-searches part of the empty layout is never used here, so it is hidden once at
        // start.
        recentEmptyLayout.setVisibility(View.GONE);
        // The first request has no keyword, so the server's unfiltered list decides whether
        // noMessageView or the result area is shown.
        searchApplicants("");
    }

    private void searchApplicants(final String keyword) {
        String requestUrl = ApiClient.getInstance().buildUrl(ApiClient.getInstance().searchBidUrl);
        Map<String, Object> map = ApiClient.getInstance().newParams();
        // The logged-in user's name is read from the application's user info and sent with every
        // request.
        map.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());//当前登录用户名
        // "word" is only sent when the keyword is non-empty, so the first request asks for the
        // unfiltered list.
        if (EmptyUtils.isNotEmpty(keyword)) {
            map.put("word", keyword);
        }

        ApiClient.getInstance().request(this, requestUrl, map, SearchBidBean.class, new ResponseCallback() {
            @Override
            public void onSuccess(Response response, int method, String key) {
                SearchBidBean searchBidBean = (SearchBidBean) response;
                // Replies whose code is not 1 leave the views as they were, and errors are ignored
                // too.
                if (searchBidBean.getCode() == 1) {
                    // noMessageView is shown only when there is no keyword and no data at all; a
                    // search that returns nothing for a typed keyword shows the empty layout
                    // instead.
                    if (EmptyUtils.isEmpty(keyword) && EmptyUtils.isEmpty(searchBidBean.getData())) {
                        noMessageView.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                    } else {
                        noMessageView.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                        if (EmptyUtils.isNotEmpty(searchBidBean.getData())) {
                            applicantAdapter = new ApplicantAdapter(SelectApplicantActivity.this, searchBidBean.getData());
                            resultListView.setAdapter(applicantAdapter);
                            resultListView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            resultListView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            // The message starts with four characters (未, 搜, 到 and a quote mark)
                            // before the keyword, which is why the span starts at 4.
                            emptyTextView.setText("未搜到\"" + keyword + "\"的相关结果，请通知公司管理员添加");
                            SpannableStringBuilder builder = new SpannableStringBuilder(emptyTextView.getText().toString());
                            ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(R.color.green_super));
                            // Colours only the keyword: for the keyword "abc" the span covers
                            // indices 4 to 7, exclusive at the start and inclusive at the end.
                            builder.setSpan(blueSpan,  4, keyword.length() +4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            emptyTextView.setText(builder);
                        }

                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback, int method) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


}
