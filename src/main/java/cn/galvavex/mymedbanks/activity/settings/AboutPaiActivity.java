/*
 * Shows the about screen, whose layout comes from the ContentView annotation; onCreate only sets
 * the title bar, passing true, the about title and an empty right-hand text.
 */
package cn.galvavex.mymedbanks.activity.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.base.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_about_pai)
public class AboutPaiActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTitleBarWithRightText(true, getString(R.string.about_pai), "");
    }
}
