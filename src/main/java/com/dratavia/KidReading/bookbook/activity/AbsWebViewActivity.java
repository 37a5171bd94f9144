package com.dratavia.KidReading.bookbook.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.dratavia.KidReading.R;
import com.dratavia.KidReading.bookbook.jsapi.JsApi;
import com.dratavia.kidreading.basic.ConfigFetcher;
import com.dratavia.kidreading.basic.base.BaseApplication;
import com.dratavia.kidreading.basic.bean.ConfigModel;
import com.dratavia.kidreading.basic.bean.UserDevice;
import com.dratavia.kidreading.basic.config.ConfigManager;
import com.dratavia.kidreading.basic.dsbridge.DWebView;
import com.dratavia.kidreading.basic.log.Logger;
import com.dratavia.kidreading.basic.network.ApiServiceHolder;
import com.dratavia.kidreading.basic.utils.DeviceUtils;
import com.dratavia.kidreading.basic.utils.PermissionRequester;
import com.dratavia.kidreading.basic.utils.ThreadUtils;

import java.util.Arrays;

import io.reactivex.disposables.CompositeDisposable;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * A screen showing the site in a DWebView (layout id web_view). initView() sets the layout and the
 * web view up; the web view's clients report back through the hooks below. The page reaches the app
 * through the JS API registered here.
 */
public abstract class AbsWebViewActivity extends FragmentActivity {
    private static final String TAG = "AbsWebViewActivity";

    protected DWebView webView;
    /**
     * Runs on the main thread; cancelled in onDestroy.
     */
    protected final CoroutineScope scope = CoroutineScopeKt.MainScope();
    protected final PermissionRequester permissionHelper = new PermissionRequester(this);
    protected String phoneId;
    protected String deviceId;

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private JsApi jsApi;
    private boolean loadFailed;

    protected abstract int getLayoutResId();

    protected void initView() {
        setContentView(getLayoutResId());
        webView = findViewById(R.id.web_view);
        initWebView();
    }

    protected void initWebView() {
        webView.getLayoutParams().height = getContentHeight();
        jsApi = new JsApi(this, webView, compositeDisposable);
        webView.addJavascriptObject(jsApi);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                DWebView.RequestInterceptor interceptor = webView.getRequestInterceptor();
                WebResourceResponse response = interceptor == null ? null : interceptor.intercept(request);
                return response != null ? response : super.shouldInterceptRequest(view, request);
            }

            /**
             * Pages of the app's own site go to onUrlIntercepted; other sites load in place.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (!url.startsWith(getHomeUrl())) {
                    return false;
                }
                onUrlIntercepted(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadFailed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loadFailed) {
                    onWebLoadResult(true, null);
                }
            }

            /**
             * A page that fails to load falls back to the home page, unless the home page failed.
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (!request.isForMainFrame()) {
                    return;
                }
                loadFailed = true;
                onWebLoadResult(false, String.valueOf(error.getErrorCode()));
                if (!request.getUrl().toString().equals(getHomeUrl())) {
                    loadHomeOrFallback();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitleText(title);
            }
        });
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) ->
                permissionHelper.request(getString(R.string.permission_local_storage_write_and_read),
                        new StoragePermissionHandler(this, url),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE));
    }

    private String getHomeUrl() {
        return BaseApplication.getContext().getUrlConfig().getInitialUrl();
    }

    /**
     * Readies the web view for loading another page.
     */
    protected void prepareWebView() {
        webView.stopLoading();
    }

    /**
     * A link to a page (http or https) loads in the web view.
     */
    protected UriHandleResult handleUri(Uri uri) {
        String scheme = uri.getScheme();
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            return new UriHandleResult();
        }
        loadUrlIfPresent(uri.toString());
        return new UriHandleResult(true, false);
    }

    protected void loadHomeOrFallback() {
        loadUrlIfPresent(getHomeUrl());
    }

    /**
     * @param code the WebView error code when the load failed, else null
     */
    protected void onWebLoadResult(boolean success, String code) {
    }

    protected void loadUrlIfPresent(String url) {
        if (!TextUtils.isEmpty(url)) {
            prepareWebView();
            webView.loadUrl(url);
        }
    }

    protected void onUrlIntercepted(String url) {
        loadUrlIfPresent(url);
    }

    /**
     * Pauses the page (timers, media) before another page opens over it.
     */
    protected void beforeOpenNewPage() {
        webView.onPause();
    }

    /**
     * Height given to the web view.
     */
    protected int getContentHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    protected void setTitleText(String title) {
        setTitle(title);
    }

    /**
     * Fetches the config (blocking: call off the main thread) and keeps it in ConfigManager.
     *
     * @return the config, or null when it could not be fetched
     */
    protected ConfigModel loadConfig() {
        ConfigModel config = ConfigFetcher.INSTANCE.call();
        if (config != null) {
            ConfigManager.getInstance().setConfig(config);
        }
        return config;
    }

    /**
     * Registers this device (push token and platform, phone and device ids) with the server.
     */
    protected void reportToServer(String pushDeviceId, String pushPlat, String phoneId, String model, String versionName, String deviceId) {
        compositeDisposable.add(ApiServiceHolder.getMainApi()
                .registerDevice(new UserDevice(pushDeviceId, pushPlat, phoneId, model, versionName, deviceId))
                .compose(ThreadUtils.applySchedulers())
                .subscribe(result -> Logger.tag(TAG).info("registerDevice code = " + result.getCode()),
                        throwable -> Logger.tag(TAG).error(throwable, "registerDevice error: " + throwable.getMessage())));
    }

    protected void bindPushDevice(String token, String plat) {
        reportToServer(token, plat, phoneId, DeviceUtils.getModel(), DeviceUtils.getVersionName(this), deviceId);
    }

    /**
     * @param result "accept" or "denied"
     */
    protected void reportPermissionResult(String[] permissions, String result) {
        Logger.tag(TAG).info("permission %s: %s", Arrays.toString(permissions), result);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (jsApi != null) {
            jsApi.getPayHelper().onActivityResult(requestCode, resultCode, data, this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CoroutineScopeKt.cancel(scope, null);
        compositeDisposable.dispose();
    }
}
