/*
 * Shows a project's schedule as four swipeable fragment pages, with two radio groups that act as
 * tab indicators. onCreate builds the fragments with a shared argument Bundle holding the project
 * id, hands them to the pager, and selects page 0. A page-change listener keeps both radio groups
 * in step when the user swipes. The click handler moves the pager when a tab is tapped, and opens
 * AddProjectActivity when the project name is tapped.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.adapter.FragmentListPagerAdapter;
import cn.galvavex.mymedbanks.fragment.BeforeStartScheduleFragment;
import cn.galvavex.mymedbanks.fragment.CoreHoursFragment;
import cn.galvavex.mymedbanks.fragment.ScheduleExecuteFragment;
import cn.galvavex.mymedbanks.fragment.TotalHoursFragment;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.view.MyViewPager;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_project_schedule)
public class ProjectScheduleActivity extends BaseActivity {
    @ViewInject(R.id.schedule_viewpage)
    MyViewPager viewPager;
    @ViewInject(R.id.schedule_project_name)
    TextView projectNameView;
    @ViewInject(R.id.schedule_line_rg)
    RadioGroup lineRadioGroup;
    @ViewInject(R.id.schedule_txt_rg)
    RadioGroup textRadioGroup;

    private FragmentListPagerAdapter pagerAdapter;
    private TotalHoursFragment firstFragment;
    private CoreHoursFragment secondFragment;
    private BeforeStartScheduleFragment thirdFragment;
    private ScheduleExecuteFragment fourthFragment;
    /**
     * The order in which fragments are added here sets each page's index, which onPageSelected and
     * click() both rely on.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records an analytics event through MobclickAgent each time the screen is created.
        MobclickAgent.onEvent(this, "event_128");
        // The left title image closes this screen.
        setupLeftImageTitle(true,"项目进度").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        firstFragment = new TotalHoursFragment();
        secondFragment = new CoreHoursFragment();
        thirdFragment = new BeforeStartScheduleFragment();
        fourthFragment = new ScheduleExecuteFragment();
        // One Bundle instance is given to all four fragments, carrying the project id under "pId";
        // if the intent lacks the extra, the id is 0.
        Bundle bundle = new Bundle();
        bundle.putInt("pId", getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0));
        projectNameView.setText(getIntent().getStringExtra(ProjectActivity.EXTRA_PROJECT_NAME));
        firstFragment.setArguments(bundle);
        secondFragment.setArguments(bundle);
        thirdFragment.setArguments(bundle);
        fourthFragment.setArguments(bundle);
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        fragments.add(thirdFragment);
        fragments.add(fourthFragment);
        // The adapter is built only after all four fragments are in the list, so the pager sees
        // four pages from the start.
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        ((RadioButton) lineRadioGroup.getChildAt(0)).setChecked(true);
        ((RadioButton) textRadioGroup.getChildAt(0)).setChecked(true);
        // Starts on page 0, matching the radio buttons checked just above.
        viewPager.setCurrentItem(0);
        viewPager.setScrollable(true);
        // With four pages, a limit of 4 keeps every fragment attached while the user moves between
        // tabs, so no page is torn down when it leaves the screen.
        viewPager.setOffscreenPageLimit(4);
        // Swipes update the indicators: selecting page 2, for example, checks child 2 of both the
        // line group and the text group; positions outside 0 to 3 match no case and change
        // nothing.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        ((RadioButton) lineRadioGroup.getChildAt(0)).setChecked(true);
                        ((RadioButton) textRadioGroup.getChildAt(0)).setChecked(true);
                        break;
                    case 1:
                        ((RadioButton) lineRadioGroup.getChildAt(1)).setChecked(true);
                        ((RadioButton) textRadioGroup.getChildAt(1)).setChecked(true);
                        break;
                    case 2:
                        ((RadioButton) lineRadioGroup.getChildAt(2)).setChecked(true);
                        ((RadioButton) textRadioGroup.getChildAt(2)).setChecked(true);
                        break;
                    case 3:
                        ((RadioButton) lineRadioGroup.getChildAt(3)).setChecked(true);
                        ((RadioButton) textRadioGroup.getChildAt(3)).setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * xUtils binds this method to the project name view and the four tab views.
     */
    @Event(value = {R.id.schedule_project_name, R.id.schedule_0, R.id.schedule_1, R.id.schedule_2, R.id.schedule_3})
    private void click(View v) {
        switch (v.getId()){
            case R.id.schedule_project_name:
                // Opens AddProjectActivity with the project name and id taken from this activity's
                // own intent, plus module__ set to 2 and show_right_view set to false.
                startActivity(new Intent(this, AddProjectActivity.class)
                        .putExtra("module__", 2)
                        .putExtra(ProjectActivity.EXTRA_PROJECT_NAME, getIntent().getStringExtra(ProjectActivity.EXTRA_PROJECT_NAME))
                        .putExtra(ProjectActivity.EXTRA_PROJECT_ID, getIntent().getIntExtra(ProjectActivity.EXTRA_PROJECT_ID, 0))
                        .putExtra("show_right_view", false));
                break;
            case R.id.schedule_0:
                // A tab tap checks only the line radio and moves the pager; when the page actually
                // changes, onPageSelected then checks the matching text radio.
                MobclickAgent.onEvent(this, "event_129");
                ((RadioButton) lineRadioGroup.getChildAt(0)).setChecked(true);
                viewPager.setCurrentItem(0);
                break;
            case R.id.schedule_1:
                MobclickAgent.onEvent(this, "event_130");
                ((RadioButton) lineRadioGroup.getChildAt(1)).setChecked(true);
                viewPager.setCurrentItem(1);
                break;
            case R.id.schedule_2:
                MobclickAgent.onEvent(this, "event_131");
                ((RadioButton) lineRadioGroup.getChildAt(2)).setChecked(true);
                viewPager.setCurrentItem(2);
                break;
            case R.id.schedule_3:
                ((RadioButton) lineRadioGroup.getChildAt(3)).setChecked(true);
                viewPager.setCurrentItem(3);
                break;
        }
    }

}
