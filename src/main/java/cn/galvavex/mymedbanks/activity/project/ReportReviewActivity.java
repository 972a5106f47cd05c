/*
 * Opens a screen that only sets its layout, with no further behaviour.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.os.Bundle;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.base.BaseActivity;

/**
 * 报告评阅
 */
public class ReportReviewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_review);


    }
}
