/*
 * Base screen that subclasses extend for shared setup, title bar wiring, keyboard hiding, a
 * loading dialog and Umeng analytics hooks. onCreate injects annotated views with xUtils, stores
 * itself in context and activity, registers with the application object, locks portrait and drops
 * the window background; onDestroy removes the registration and the dialog. The title helpers look
 * up views among the same five ids (left_btn, left_tv, title_tv, right_tv, right_btn), so the
 * layout must already be set and contain them. The back key release and the left image buttons
 * both end in finishSelf.
 */
package cn.galvavex.mymedbanks.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.MyApplication;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.view.PopWindow.LoadingDialog;

import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

public class BaseActivity extends FragmentActivity {
    // 上下文
    public Context context;
    /**
     * Same object as context, typed as Activity; both are null until onCreate runs.
     */
    protected Activity activity;

    // 主线程handler
    protected Handler handler = new Handler();

    // 加载等待框
    private LoadingDialog loadingDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes right after super.onCreate, so annotated fields are bound before
        // subclass code that follows its own super call.
        x.view().inject(this);
        context = this;
        activity = this;
        // Paired with removeActivity in onDestroy; overrides of either method must call super to
        // keep the pair balanced.
        MyApplication.getInstance().addActivity(this);
        // 默认单一竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 去掉绘制默认的背景
        getWindow().setBackgroundDrawable(null);
    }

    /**
     * 设置标题栏信息
     *
     * @param leftStr  左面文字
     * @param listener 事件
     * @param center   中间字
     */
    protected void setupTitleBar(String leftStr, View.OnClickListener listener, String center) {
        // Text-only left action using the caller's listener rather than finishSelf; both right
        // views are hidden, so any right action set earlier disappears.
        findViewById(R.id.left_btn).setVisibility(View.GONE);

        TextView tvLeft = (TextView) findViewById(R.id.left_tv);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setOnClickListener(listener);
        tvLeft.setText(leftStr);

        findViewById(R.id.right_btn).setVisibility(View.GONE);

        TextView tvRight = (TextView) findViewById(R.id.right_tv);
        tvRight.setVisibility(View.GONE);

        TextView tvCenter = (TextView) findViewById(R.id.title_tv);
        // An empty or null title makes the center view INVISIBLE, not GONE, so it keeps its space
        // in the layout.
        if (TextUtils.isEmpty(center)) {
            tvCenter.setVisibility(View.INVISIBLE);
        } else {
            tvCenter.setVisibility(View.VISIBLE);
            tvCenter.setText(center);
        }
    }

    /**
     * 设置标题栏信息
     *
     * @param leftStr       左面文字
     * @param leftListener  事件
     * @param center        中间字
     * @param rightStr      右边文字
     * @param rightListener 事件
     */
    protected void setupDoubleTitleBar(String leftStr, View.OnClickListener leftListener, String center, String rightStr, View.OnClickListener rightListener) {
        // Like setupTitleBar but also shows right_tv with its own listener, even when rightStr is
        // empty.
        findViewById(R.id.left_btn).setVisibility(View.GONE);

        TextView tvLeft = (TextView) findViewById(R.id.left_tv);
        tvLeft.setVisibility(View.VISIBLE);
        tvLeft.setOnClickListener(leftListener);
        tvLeft.setText(leftStr);

        findViewById(R.id.right_btn).setVisibility(View.GONE);

        TextView tvRight = (TextView) findViewById(R.id.right_tv);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(rightStr);
        tvRight.setOnClickListener(rightListener);

        TextView tvCenter = (TextView) findViewById(R.id.title_tv);
        if (TextUtils.isEmpty(center)) {
            tvCenter.setVisibility(View.INVISIBLE);
        } else {
            tvCenter.setVisibility(View.VISIBLE);
            tvCenter.setText(center);
        }
    }

    /**
     * 设置标题栏信息
     *
     * @param leftState 左面图片
     * @param center    中间字
     * @param rightStr  右边文字
     * @return 右边文字控件
     */
    protected TextView setupTitleBarWithRightText(boolean leftState, String center, String rightStr) {
        // The left image closes the screen through finishSelf. The right text gets no listener
        // here, so callers attach one to the returned view; right_btn is not touched and keeps
        // whatever state it had.
        ImageView ivLeft = (ImageView) findViewById(R.id.left_btn);
        ivLeft.setVisibility(leftState ? View.VISIBLE : View.GONE);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelf();
            }
        });

        findViewById(R.id.left_tv).setVisibility(View.GONE);

        TextView tvCenter = (TextView) findViewById(R.id.title_tv);
        if (TextUtils.isEmpty(center)) {
            tvCenter.setVisibility(View.INVISIBLE);
        } else {
            tvCenter.setVisibility(View.VISIBLE);
            tvCenter.setText(center);
        }

        TextView tvRight = (TextView) findViewById(R.id.right_tv);
        // Example: rightStr "" hides the right text, yet the same view is still returned.
        if (TextUtils.isEmpty(rightStr)) {
            tvRight.setVisibility(View.GONE);
        } else {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(rightStr);
        }
        return tvRight;
    }

    /**
     * 设置标题栏信息
     *
     * @param state  左面图片
     * @param center 中间字
     * @return 左边图片控件
     */

    protected ImageView setupLeftImageTitle(boolean state, String center) {
        // Unlike the other image helpers, no listener is set on the left image; callers attach one
        // to the returned view. right_tv is not changed.
        ImageView ivLeft = (ImageView) findViewById(R.id.left_btn);
        ivLeft.setVisibility(state ? View.VISIBLE : View.GONE);
        //去掉左边文字
        findViewById(R.id.left_tv).setVisibility(View.GONE);

        TextView tvCenter = (TextView) findViewById(R.id.title_tv);
        if (TextUtils.isEmpty(center)) {
            tvCenter.setVisibility(View.INVISIBLE);
        } else {
            tvCenter.setVisibility(View.VISIBLE);
            tvCenter.setText(center);
        }
        // 去掉右边按钮
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        return ivLeft;
    }

    /**
     * 设置标题栏信息
     *
     * @param leftState  左面图片
     * @param center     中间字
     * @param rightResId 右图片
     * @return 右边图片控件
     */
    protected ImageView setupRightImageTitle(boolean leftState, String center, int rightResId) {
        // Like setupTitleBarWithRightText but with an image on the right; right_tv keeps its
        // current state.
        ImageView ivLeft = (ImageView) findViewById(R.id.left_btn);
        ivLeft.setVisibility(leftState ? View.VISIBLE : View.GONE);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelf();
            }
        });

        findViewById(R.id.left_tv).setVisibility(View.GONE);

        TextView tvCenter = (TextView) findViewById(R.id.title_tv);
        if (TextUtils.isEmpty(center)) {
            tvCenter.setVisibility(View.INVISIBLE);
        } else {
            tvCenter.setVisibility(View.VISIBLE);
            tvCenter.setText(center);
        }

        ImageView ivRight = (ImageView) findViewById(R.id.right_btn);
        // A resource id of 0 means no right image: the button is hidden but still returned.
        if (rightResId == 0) {
            ivRight.setVisibility(View.GONE);
        } else {
            ivRight.setVisibility(View.VISIBLE);
            ivRight.setImageResource(rightResId);
        }
        return ivRight;
    }


    /**
     * 处理消费按键事件
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key release is intercepted: it calls finishSelf and reports the event
        // handled without passing it to super, so onBackPressed is not reached this way. The back
        // key press and all other keys go to super and return its result.
        boolean isDispatch = true;
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()
                && event.getAction() == KeyEvent.ACTION_UP) {
            finishSelf();
        } else {
            isDispatch = super.dispatchKeyEvent(event);
        }
        return isDispatch;
    }


    /**
     * 获得点击事件的位置及EditView的坐标，用于点击空触摸事件，如果是EditText，隐藏输入框
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so a touch that starts inside the field keeps the keyboard.
        // The event always continues to super, so the tap still reaches its view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isTouchOutsideEditText returns false for a null focus, so v is non-null here.
            if (isTouchOutsideEditText(v, ev))
                hideSoftInput(v.getWindowToken());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断当前点击的事件是否在EditText外
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Builds the field's rectangle from its window position plus width and height and compares
        // the touch point against it with exclusive bounds, so a tap exactly on an edge counts as
        // outside. Example: a field at (40, 200) sized 300 by 80 gives left 40, right 340, top
        // 200, bottom 280; a tap at (100, 300) falls below it, so the result is true. A focused
        // view that is not an EditText gives false.
        boolean result = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            //不在范围中
            result = !((event.getX() > left && event.getX() < right)
                    && (event.getY() > top && event.getY() < bottom));
        }
        return result;
    }

    private void hideSoftInput(IBinder windowToken) {
        // A view with no window token skips the call.
        if (windowToken != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 结束页面
     */
    protected void finishSelf() {
        // Shared exit for the back key and the left image buttons; overriding it changes both.
        finish();
    }


    /**
     * 显示加载框
     */
    public void showLoading(String msg) {
        // The dialog is created once; if it still exists, msg is ignored and the old text shows,
        // so call updateLoading afterwards to change it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, msg);
        }
        loadingDialog.show();
    }

    /**
     * 隐藏加载框
     */
    public void dismissLoading() {
        // The field is cleared only while the dialog is showing; a dialog closed some other way
        // stays and is reused with its old text.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 修改加载框文字
     */
    public void updateLoading(String msg) {
        // Does nothing unless a dialog is showing, so text sent before showLoading is dropped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setTipText(msg);
        }
    }


    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The page name is the runtime subclass's simple name, so each screen is counted apart;
        // onPause ends the same name.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed whether or not it is showing, unlike dismissLoading.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        MyApplication.getInstance().removeActivity(this);
    }

}
