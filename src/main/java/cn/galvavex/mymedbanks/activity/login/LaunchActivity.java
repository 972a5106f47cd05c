/*
 * Serves as the launch screen. It either runs a three-page guide or goes on to login after a short
 * delay. The guide appears when the "first_in" flag is unset or the installed version code is
 * higher than the stored "app_code". Leaving the guide stores both values and opens the login
 * screen. This can happen through the last page's button or a long enough left swipe on that page.
 * Otherwise, after one second, a user marked by "loginn_success" is checked with the server using
 * the saved username. The result leads to company selection, the main screen, or back to login.
 */
package cn.galvavex.mymedbanks.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.activity.MainActivity;
import cn.galvavex.mymedbanks.im.ImManager;
import cn.galvavex.mymedbanks.network.ApiClient;
import cn.galvavex.mymedbanks.base.BaseActivity;
import cn.galvavex.mymedbanks.bean.IsLoginBean;
import cn.galvavex.mymedbanks.net.Response;
import cn.galvavex.mymedbanks.net.ResponseCallback;
import cn.galvavex.mymedbanks.utils.CommonUiUtils;
import cn.galvavex.mymedbanks.utils.PrefsStore;
import cn.galvavex.mymedbanks.utils.toast.ToastUtils2;

import com.blankj.utilcode.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/***
 * 引导页activity,在这个类中的静态内部类，进行引导页的设置
 */
@ContentView(R.layout.activity_launch)
public class LaunchActivity extends BaseActivity {
    /**
     * Its length fixes the page count. That count is used by the fragment list, the adapter count
     * and the dot array, so the dot layout needs at least this many ImageView children.
     */
    public static final int[] guideImages = {R.mipmap.guid_1,
            R.mipmap.guid_2, R.mipmap.guid_3};
    @ViewInject(R.id.pager)
    ViewPager viewPager;
    @ViewInject(R.id.dot_layout)
    LinearLayout dotLayout;
    /**
     * A dot is disabled to mark it as the current page; selectedDot is the index of that dot.
     */
    private ImageView[] dots;
    private int selectedDot;

    /**
     * Updated by onPageSelected and read by the touch listener to tell whether the last page is
     * showing.
     */
    private int currentPage;
    private Handler handler3 = new Handler();

    /**
     * Returns false for every event so the ViewPager still receives and handles the swipe itself.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        float downX, upX;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    break;
                case MotionEvent.ACTION_UP:
                    upX = event.getX();
                    int width = ScreenUtils.getScreenWidth();

                    // The swipe-out check applies only on the last page. Example: on a 1080 px
                    // wide screen the threshold is 1080 / 3 = 360, so a press at x=900 released at
                    // x=500 (400 px left) opens login, while one released at x=600 (300 px) does
                    // not.
                    if (currentPage == guideImages.length - 1) {
                        // 向左滑动，且滑动距离不小于屏幕宽度1/3，则进入登录页
                        if (downX - upX >= width / 3) {
                            // Same keys the guide button writes; onCreate skips the guide only
                            // when both are stored.
                            PrefsStore.saveBoolean("first_in", true);
                            int vision_code = CommonUiUtils.getAppVersionCode(context);//保存版本号
                            PrefsStore.saveInt("app_code", vision_code);
                            startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                    break;
            }
            return false;

        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            selectDot(position);
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // buildUrl("") yields the bare base address. A toast names the environment when it equals
        // either of two fixed addresses.
        if (ApiClient.getInstance().buildUrl("").equals("http://test.api.example/")) {
            ToastUtils2.showLong("当前为测试环境");
        } else if ("http://preprod.api.example/".equals(ApiClient.getInstance().buildUrl(""))) {
            ToastUtils2.showLong("当前为类生产环境");
        }

        int has_in = PrefsStore.readInt("app_code");
        int now_vision_code = CommonUiUtils.getAppVersionCode(context);
        boolean firstIn = PrefsStore.readBoolean("first_in", false);
        // Example: stored code 5 with installed code 6 means an upgrade, so the guide is shown
        // again even though first_in is true.
        if (firstIn && now_vision_code <= has_in) {//已经进入则跳转
            dotLayout.setVisibility(View.GONE);
            // The one-second wait runs through handler3 so onDestroy can cancel it.
            handler3.postDelayed(() -> {
                //根据loginn_success判断用户是否已经登录
                if (PrefsStore.readBoolean("loginn_success", false)) {
                    //已经登录过一次，进行自动登录
                    autoLogin();
                } else {
                    startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                    finish();
                }
            }, 1000);
        } else {
            //跳入引导页
            initViewPager();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the pending delayed runnable so it cannot start another activity after this one
        // is gone.
        handler3.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Relies on user info saved by LoginActivity, which also sets "loginn_success", so the stored
     * username is present whenever this runs.
     */
    private void autoLogin() {
        String url = ApiClient.getInstance().buildUrl(ApiClient.getInstance().isLoginPath);
        Map<String, Object> params = ApiClient.getInstance().newParams();
        params.put("username", MyApplication.getInstance().getUserInfo().getData().getUsername());
        ApiClient.getInstance().request(this, url, params, 1, IsLoginBean.class, new ResponseCallback() {
            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(Response response, int statusCode, String message) {
                IsLoginBean bean = (IsLoginBean) response;
                // Code 1 logs into IM, then picks the next screen by company id, with -1 meaning
                // company selection. Any other code, like a request error, goes to login.
                if (bean.getCode() == 1) {
                    //im
                    ImManager.login2();
                    //判断公司id
                    if (-1 == MyApplication.getInstance().getUserInfo().getData().getCompany_id()) {
                        startActivity(new Intent(LaunchActivity.this, SwitchCompanyActivity.class));
                    } else {
                        startActivity(new Intent(LaunchActivity.this, MainActivity.class));
                    }
                    finish();
                } else if (bean.getCode() == 10026) {
                    startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                    finish();
                }
            }

            @Override
            public void onError(Throwable t, boolean isOnCallback, int errorNo) {
                startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
                finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }
        });

    }

    private void initViewPager() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (int i = 0; i < guideImages.length; i++) {
            // One fragment per guide image, with the index as its argument.
            fragments.add(GuideFragment.newInstance(i));

        }
        GuidePagerAdapter adapter = new GuidePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        // 初始化引导图标
        initDots();

        viewPager.addOnPageChangeListener(pageChangeListener);
        // The touch listener only observes gestures; the page change listener keeps currentPage
        // and the dots in step.
        viewPager.setOnTouchListener(touchListener);//滑动监听在这里注册
    }

    // 切换点
    private void initDots() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dot_layout);
        // The dots stay hidden, but their enabled states are still kept in step with the pages.
        linearLayout.setVisibility(View.GONE);

        dots = new ImageView[guideImages.length];
        for (int i = 0; i < guideImages.length; i++) {
            // Child i of the dot layout is taken as dot i.
            dots[i] = (ImageView) linearLayout.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setTag(i);
        }

        selectedDot = 0;
        dots[selectedDot].setEnabled(false);
    }

    private void selectDot(int position) {
        // Out-of-range positions and the page that is already selected change nothing.
        if (position < 0 || position > guideImages.length - 1
                || selectedDot == position) {
            return;
        }

        // Marks the new dot and releases the old one, keeping exactly one dot disabled.
        dots[position].setEnabled(false);
        dots[selectedDot].setEnabled(true);

        selectedDot = position;
    }

    // 引导页的适配器
    public class GuidePagerAdapter extends FragmentStatePagerAdapter {
        List<Fragment> fragments;

        public GuidePagerAdapter(FragmentManager fm, List fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Counts from guideImages rather than the list size. The two match because
            // initViewPager builds one fragment per image.
            return (LaunchActivity.guideImages != null) ? LaunchActivity.guideImages.length
                    : 0;
        }

    }

    /**
     * 引导页fragment
     */
    public static class GuideFragment extends Fragment {
        /**
         * The position goes into the arguments Bundle so it is still there when the fragment is
         * recreated from saved state.
         */
        public static GuideFragment newInstance(int position) {
            GuideFragment fragment = new GuideFragment();
            Bundle args = new Bundle();
            args.putInt("position_number", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            int position = getArguments().getInt("position_number");
            View view = null;

            // The last page uses a layout with an enter button. Both layouts are expected to hold
            // the guide_img view used below.
            if (position == LaunchActivity.guideImages.length - 1) {// 最后一页留出来点击进入的按钮
                view = inflater.inflate(R.layout.fragment_guide_enter, container, false);
                Button button = (Button) view.findViewById(R.id.click_enter);
                button.setOnClickListener(v -> {
                    PrefsStore.saveBoolean("first_in", true);
                    // Reads the version code through the application instance; within the click it
                    // writes the same preferences as the swipe path before opening login.
                    int vision_code = CommonUiUtils.getAppVersionCode(MyApplication.getInstance());//保存版本号
                    PrefsStore.saveInt("app_code", vision_code);
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                });
            } else {// 其它页面留出来图片展示区域
                view = inflater.inflate(R.layout.fragment_guide, container, false);
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.guide_img);
            // Guards the array lookup so an unexpected position leaves the image unset.
            if (position >= 0 && position < LaunchActivity.guideImages.length) {
                int image = LaunchActivity.guideImages[position];
                imageView.setImageResource(image);
            }
            return view;
        }
    }
}
