/*
 * Base fragment that builds its view through the subclass's createView, injects it with xUtils,
 * then runs initView and init in that order; initData runs when the host activity's creation
 * finishes. lazyLoadData runs once, the first time the fragment is visible after
 * onActivityCreated, driven by the firstLoad and needLazyLoad flags. It also keeps a loading
 * dialog and reports page start and end to Umeng analytics.
 */
package cn.galvavex.mymedbanks.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galvavex.mymedbanks.utils.toast.LogUtils;
import cn.galvavex.mymedbanks.view.PopWindow.LoadingDialog;

import com.umeng.analytics.MobclickAgent;

import org.xutils.x;

/**
 * @desc 基类Fragment
 */

public abstract class BaseFragment extends Fragment {


    protected Activity activity;
    private LoadingDialog loadingDialog;

    /**
     * fragments懒加载的标记
     * 防止重复加载数据操作
     * 只有执行了onActivityCreated且fragment对用户可见时才加载数据，仅一次
     */
    public boolean firstLoad = true;
    public boolean needLazyLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate and never refreshed here; showLoading builds its dialog on
        // it.
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createView's result becomes rootView and is what injection and the two init hooks work
        // on.
        rootView = createView();
        x.view().inject(this, rootView);

        LogUtils.info("http", "=======---intiView（fragment）---======:");
        initView();
        init();
        return rootView;
    }

    public View rootView;

    public abstract View createView();

    /**
     * Sets up the injected views; called right after createView and injection.
     */
    public void initView() {
    }

    /**
     * Sets up the injected views and loads the first data; called right after initView.
     */
    public void init() {
    }

    /**
     * Loads the first data; called once the host activity's onCreate has finished.
     */
    public void initData() {
    }

    /**
     * 当Activity中onCreated方法执行完后调用
     *
     * @param savedInstanceState Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtils.info("http", "=======---intiData（fragment）---======:");
        initData();
        // Trace: in a pager, a hidden page arrives with hint false, so firstLoad flips but nothing
        // loads; a later setUserVisibleHint(true) finds firstLoad false and needLazyLoad true and
        // loads once. A visible page loads here, right after initData.
        if (firstLoad) {
            firstLoad = false;
            setUserVisibleHint(getUserVisibleHint());
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Calls before onActivityCreated only record the hint; neither flag is reset in this
        // class, so an instance lazy-loads at most once.
        if (!firstLoad) {
            if (isVisibleToUser&&needLazyLoad) {
                needLazyLoad = false;
                lazyLoadData();
            }
            if (getUserVisibleHint()) {

            } else {

            }
        }
    }

    /**
     * 懒加载数据，首次对用户可见时调用一次
     */
    public void lazyLoadData() {
    }

    @Override
    public void startActivity(Intent intent) {
        getActivity().startActivity(intent);
    }

    /**
     * 友盟统计
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    /**
     * 显示加载框
     */
    public void showLoading(String msg) {
        // Unlike BaseActivity, every call dismisses any previous dialog and creates a new one with
        // msg.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(activity, msg);
        loadingDialog.show();
    }

    @Override
    public void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }


    /**
     * 隐藏加载框
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
}
