/*
 * Shows the people layout and adds no behaviour beyond what BaseActivity does when the screen is
 * created.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.base.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_people)
public class PeopleActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
