/*
 * Displays one web page whose address arrives in the "url_webview" intent extra. The header first
 * shows the "title_id" extra, then the page's own title once loading finishes, or a title the
 * page's script pushes through the "JsInterface" bridge. Bridge calls hand their work to handler2,
 * which changes the header view. The back button walks back through the web history before it
 * closes the screen. Analytics page tracking uses the script-supplied title as the page name.
 */
package cn.galvavex.mymedbanks.activity.explore;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.galvavex.mymedbanks.R;
import cn.galvavex.mymedbanks.base.BaseActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.ptr.PullToRefreshWebView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/***
 * webview页面，负责与h5交互，对H标签页面的展示
 */
@ContentView(R.layout.ac_webview)
public class WebViewActivity extends BaseActivity {
    /**
     * Pull-to-refresh wrapper; getRefreshableView() returns the WebView that actually loads
     * content. Its pull mode is set to DISABLED in setupWebSettings.
     */
    @ViewInject(R.id.web)
    PullToRefreshWebView refreshWebView;
    @ViewInject(R.id.tv_title)
    private TextView titleView;
    @ViewInject(R.id.btn_left)
    private ImageButton leftButton;
    @ViewInject(R.id.btn_right)
    private ImageButton rightButton;
    private String pageTitle;
    private String url;
    private String titleId;
    /**
     * Set only by form_title_function; it stays null until the page calls it, and that value is
     * what the analytics calls in onResume and onPause receive.
     */
    private String jsTitle;
    /**
     * What codes for handler2: msgEvent comes from form_event_function, msgTitle from
     * form_title_function.
     */
    private final int msgEvent = 0x0101;
    private final int msgTitle = 0x0102;

    @Event(value = R.id.btn_left)
    private void onClick_btnLeft(View v) {
        // Goes through finishSelf, so the header back button steps back in web history first.
        finishSelf();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url_webview");
        // Shown as the header title until a page title or a script title replaces it.
        titleId = getIntent().getStringExtra("title_id");

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        titleView.setText(titleId);

        // Both run before loadUrl so the first page already has JavaScript enabled, the bridge
        // attached and this client's callbacks.
        setupWebSettings();
        setupWebViewClient();

        // If the extra is missing or empty, no page is requested.
        if (!TextUtils.isEmpty(url)) {
            refreshWebView.getRefreshableView().loadUrl(url);
        }
        // Dismissed in onPageFinished.
        showLoading(getResources().getString(R.string.listview_loading));

        refreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // Reloads the address from the intent, not whichever page the user has navigated
                // to.
                refreshWebView.getRefreshableView().loadUrl(url);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(jsTitle);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(jsTitle);
        MobclickAgent.onPause(this);
    }

    /**
     * Returns to the previous web page when there is history. Only with no history left does it
     * clear the WebView cache, including disk files, and finish.
     */
    @Override
    protected void finishSelf() {
        if (refreshWebView.getRefreshableView().canGoBack()) {
            refreshWebView.getRefreshableView().goBack();
        } else {
            refreshWebView.getRefreshableView().clearCache(true);
            refreshWebView.invalidate();
            finish();
        }
    }


    /**
     * 创建一个webviewclient对象，处理多种状态
     */
    private void setupWebViewClient() {
        refreshWebView.getRefreshableView().setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default returns false, so links keep loading inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                dismissLoading();
                if (refreshWebView != null) {
                    refreshWebView.onRefreshComplete();
                }
                // An empty or null page title leaves the current header text in place.
                pageTitle = view.getTitle();
                if (!TextUtils.isEmpty(pageTitle)) {
                    titleView.setText(pageTitle);
                }
                super.onPageFinished(view, url);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only ends the pull-refresh indicator.
                if (refreshWebView != null) {
                    refreshWebView.onRefreshComplete();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load of any page whose certificate has an error.
                handler.cancel();
            }
        });
    }

    /**
     * 配置webview的参数
     */
    private void setupWebSettings() {
        WebSettings settings = refreshWebView.getRefreshableView().getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setSavePassword(false);
        settings.setBlockNetworkImage(false);

        // setMixedContentMode exists from API 21. NEVER_ALLOW stops an https page from loading
        // http subresources.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        refreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);

        /*移除js接口*/
        refreshWebView.getRefreshableView().removeJavascriptInterface("searchBoxJavaBridge_");
        // Removing these names keeps them from being exposed to page script; only the interface
        // added below is then registered here.
        refreshWebView.getRefreshableView().removeJavascriptInterface("accessibility");
        refreshWebView.getRefreshableView().removeJavascriptInterface("accessibilityTraversal");
        /*添加js接口*/
        refreshWebView.getRefreshableView().addJavascriptInterface(new CodeBoyJsInterface(), "JsInterface");
    }


    /**
     * 提供给js调用的类
     */
    public class CodeBoyJsInterface implements Serializable {
        @JavascriptInterface
        public void form_event_function(String isSubmit) {
            // Only the exact string "1" posts msgEvent; null or any other value is ignored.
            if (isSubmit != null) {
                if (TextUtils.equals("1", isSubmit)) {
                    handler2.sendEmptyMessage(msgEvent);
                }
            }
        }

        @JavascriptInterface
        public void form_title_function(String title) {
            // Written on the WebView's bridge thread, then read in handler2 on the thread that
            // owns the handler, which is why the update goes through a message.
            jsTitle = title;
            handler2.sendEmptyMessage(msgTitle);

        }
    }

    /**
     * Created with no explicit Looper, so it binds to the thread that constructs the activity, the
     * main thread. Only msgTitle changes anything; msgEvent is received and ignored.
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgTitle:
                    titleView.setText(jsTitle);
                    break;
                case msgEvent:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued title messages so none reach the view after destruction.
        handler2.removeCallbacksAndMessages(null);
        if (refreshWebView != null) {
            refreshWebView.getRefreshableView().destroy();
        }
    }


}
