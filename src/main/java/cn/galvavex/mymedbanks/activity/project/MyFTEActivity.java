/*
 * Hosts three FTE fragments in a NoScrollViewPager and switches between them with tab clicks. Each
 * tab in textTabGroup moves the pager and checks the matching button in lineTabGroup, so both
 * groups and the page stay in step. The pager adapter shows and hides the same three pre-built
 * fragment instances instead of destroying them.
 */
package cn.galvavex.mymedbanks.activity.project;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.fragment.FteCalculateFragment;
import cn.galvavex.mymedbanks.fragment.FteChartFragment;
import cn.galvavex.mymedbanks.fragment.FteListFragment;
import cn.galvavex.mymedbanks.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_my_fte)
public class MyFTEActivity extends BaseActivity {

    @ViewInject(R.id.viewpager)
    private NoScrollViewPager viewPager;

    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Filled from the intent extras. The name also forms the title.
     */
    public String personPhone, personName;
    @ViewInject(R.id.schedule_line_rg)
    RadioGroup lineTabGroup;
    @ViewInject(R.id.schedule_txt_rg)
    RadioGroup textTabGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        personPhone = getIntent().getStringExtra("person_phone");
        personName = getIntent().getStringExtra("person_name");

        //顶部视图
        setupTitleBarWithRightText(true, personName + "FTE", "");

        FteListFragment fteListFragment = new FteListFragment();
        FteCalculateFragment fteCalculateFragment = new FteCalculateFragment();

        FteChartFragment fteChartFragment = new FteChartFragment();

        // The add order sets the pager positions: 0 is the list, 1 the chart and 2 the calculator.
        // The tab cases in click rely on this order.
        fragments.add(fteListFragment);
        fragments.add(fteChartFragment);
        fragments.add(fteCalculateFragment);

        // 初始化viewpager
        viewPager.setAdapter(new FtePagerAdapter(getSupportFragmentManager()));

        ((RadioButton) lineTabGroup.getChildAt(0)).setChecked(true);
        ((RadioButton)textTabGroup.getChildAt(0)).setChecked(true);
    }

    /**
     * Each text tab checks the indicator button at the same index in lineTabGroup before it moves
     * the pager.
     */
    @Event({R.id.rb_fte, R.id.rb_fte_chart, R.id.rb_caculate})
    private void click(View view){
        switch (view.getId()){
            case R.id.rb_fte:
                ((RadioButton) lineTabGroup.getChildAt(0)).setChecked(true);
                viewPager.setCurrentItem(0);
                break;
            case R.id.rb_fte_chart:
                ((RadioButton) lineTabGroup.getChildAt(1)).setChecked(true);
                viewPager.setCurrentItem(1);
                break;
            case R.id.rb_caculate:
                ((RadioButton) lineTabGroup.getChildAt(2)).setChecked(true);
                viewPager.setCurrentItem(2);
                break;
        }

    }

    private class FtePagerAdapter extends FragmentPagerAdapter {

        FtePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the fragment built in onCreate and gives it an "id" argument that is its
         * position as a string, for example "1" for the chart.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("id", position + "");
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Makes sure the fragment is visible again when the pager brings its page back.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            getSupportFragmentManager().beginTransaction().show(fragment).commit();

            return fragment;
        }

        /**
         * Hides the fragment instead of calling super, so all three stay attached and keep their
         * state when the pager drops a page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = fragments.get(position);
            getSupportFragmentManager().beginTransaction().hide(fragment).commit();
        }
    }
}
