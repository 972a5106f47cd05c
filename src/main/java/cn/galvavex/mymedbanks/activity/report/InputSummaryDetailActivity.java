/*
 * Shows the input summary detail screen: the layout comes from the ContentView annotation, and
 * onCreate puts the summary title in the title bar with empty right-side text; a click handler is
 * bound to the title_left view.
 */
package cn.galvavex.mymedbanks.activity.report;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_input_summary_detail)
public class InputSummaryDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleBarWithRightText(true, getResources().getString(R.string.input_sum_detail_title), "");
    }

    @Event({R.id.title_left})
    private void click(View view) {
        switch (view.getId()) {

        }
    }
}
