/*
 * Hosts an X5 browser page whose URL, title, header bar, side toolbar and screen orientation come
 * from intent extras, and gives subclasses hooks for file choosing and teardown. The WebViewClient
 * tracks page start, page finish and main-frame errors: an error on the login page sends the user
 * to an error activity, and an error on the student-teaching page before its first finished load
 * shows a reload button. The WebChromeClient drives a progress bar that animates forward and fades
 * out at 100, swaps the page for a full-screen video view, turns JavaScript alerts into toasts and
 * stores file-chooser callbacks. Flags such as firstPage, progressFinished and backAllowed are
 * shared between these callbacks, the click listener and the lifecycle methods. initViews must run
 * before onCreateAddListener, because the latter dereferences the views the former looks up.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.app2.WsManager;
import cn.com.obretec.smartedu.aiclass.ui.SizePopup;
import cn.com.obretec.smartedu.aiclass.view.DownloadControlView;
import cn.com.obretec.smartedu.aiclass.view.LiveConnectView;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.v.service.lib.base.log.Logger;

/**
 * Subclasses can override initViews, initWebSettings and openFileChooser2; onCreateTaskAddView and
 * onCreateTaskLoadData are left empty here.
 */
public class BaseWebViewActivity extends AiclassBaseActivity {
    protected static final String TAG = BaseWebViewActivity.class.getSimpleName();
    // 文件选择回调对象
    public ValueCallback<Uri[]> filePathCallback;

    //标题
    protected Toolbar toolbar;
    //标题文本
    protected TextView titleText;
    protected RelativeLayout titleLayout;
    //布局
    protected RelativeLayout navLayout;
    //浏览器
    protected WebView webView;
    //进度条
    protected ProgressBar progressBar;
    //工具栏
    protected LinearLayout leftToolLayout;

    protected LinearLayout leftToolPanel;

    protected RelativeLayout bottomLayout;

    protected LiveConnectView liveConnectView;

    private ImageView backButton, forwardButton, closeButton,
            refreshButton, leftToolOpenButton;
    private TextView zoomText;



    /**
     * Progress the bar showed when the latest onProgressChanged call began; setProgressAnimated
     * animates from this value to the new one.
     */
    private int lastProgress;

    protected DownloadControlView downloadControlView;

    protected String currentUrl;

    protected Button reloadButton;

    // 学生授课页首次加载完成前为 true，期间加载出错时显示刷新按钮
    private boolean firstPage = true;
    // 进度条结束动画是否正在进行
    private boolean progressFinished = false;
    /**
     * Holds the most recent fade-out animator so onPageStarted can cancel a fade that is still
     * running when a new page begins.
     */
    private ObjectAnimator finishAnimator;
    /**
     * Handles the side toolbar, the zoom label and the reload button; history moves are guarded by
     * canGoBack and canGoForward, and every branch runs inside one try so a failure only prints a
     * stack trace.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                switch (view.getId()) {
                    case R.id.leftBackButton:
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        }
                        break;
                    case R.id.leftForwardButton:
                        if (webView != null && webView.canGoForward()) {
                            webView.goForward();
                        }
                        break;
                    case R.id.leftReloadButton:
                        if (webView != null) {
                            webView.reload();
                        }
                        break;
                    case R.id.leftCloseButton:
                        finish();
                        break;
                    case R.id.left_tool_open_layout:
                        // The collapsed handle and the expanded panel are never shown together:
                        // tapping the handle opens the panel, and tapping the panel (case below)
                        // collapses it back.
                        leftToolLayout.setVisibility(View.GONE);
                        leftToolPanel.setVisibility(View.VISIBLE);
                        break;
                    case R.id.leftZoomButton:
                        // The label holds the current text zoom, such as "120%", which parses to
                        // 120; a label that is not a number once "%" is removed throws here, the
                        // catch below takes it and no popup opens.
                        String charSize = zoomText.getText().toString().replace("%", "");
                        int currentZoom = Integer.valueOf(charSize);
                        new SizePopup(BaseWebViewActivity.this, currentZoom, new SizePopup.OnSizeSelectedListener() {
                            @Override
                            public void onSizeSelected(int size) {
                                // The chosen size is applied to the page and written back to the
                                // label, so the next tap starts the popup from it.
                                webView.getSettings().setTextZoom(size);
                                zoomText.setText(size + "%");
                            }
                        }).showAsDropDown(view);
                        break;
                    case R.id.left_tool_panel:
                        leftToolPanel.setVisibility(View.GONE);
                        leftToolLayout.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btnreload:
                        // Reloads only while the activity is not finishing, then hides the button
                        // until onReceivedError shows it again.
                        if (webView != null && !isFinishing()) {
                            Logger.i(TAG, "click refresh reload.....", true);
                            webView.reload();
                            reloadButton.setVisibility(View.GONE);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Logger.i(TAG, "webViewClient--->onPageFinished..." + url);
            // Only the first finished load of the student-teaching page clears firstPage; after
            // that, errors on that page no longer bring back the reload button.
            if (firstPage && url != null && url.contains("ai-class-teaching.html#/student-teaching")) {
                firstPage = false;
                reloadButton.setVisibility(View.GONE);
                Logger.i(TAG, "webViewClient--->onPageFinished..." + url, true);
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Logger.i(TAG, "webViewClient--->onPageStarted..." + url);

            try {
                // Cancelling fires the fade's end listener, which hides the bar and resets it to
                // 0, so the bar must be made visible and opaque again after the cancel, never
                // before it.
                if (finishAnimator != null) {
                    finishAnimator.cancel();
                }
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setAlpha(1f);
            } catch (Exception e) {
            }

        }

        @TargetApi(23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Errors without an original URL, and errors for sub-resources, which are not
            // main-frame requests, are ignored, so a broken image or script never triggers the
            // error page.
            if(view==null||view.getOriginalUrl()==null||(request!=null&&!request.isForMainFrame())){
                return;
            }

            if (error != null) {
                Logger.w(TAG, "webViewClient--->onReceivedError11--->error-->" + error.getErrorCode() + " , msg:" + error.getDescription());
            }
            Logger.w(TAG, "webViewClient--->onReceivedError11--->url-->" + view.getOriginalUrl());

            try {
                String url = view.getOriginalUrl();
                // The URL is matched by substring, including the part after "#": a login URL goes
                // to the error activity, and a student-teaching URL only shows the reload button
                // while its first load is still pending.
                if (url.contains("ai-class-login.html#/login")) {
                    Logger.w(TAG, "webViewClient--->onReceivedError11--->goPadNetErrorPage...");
                    goPadNetErrorPage();
                } else if (url.contains("ai-class-teaching.html#/student-teaching")) {
                    if (firstPage && View.GONE == reloadButton.getVisibility()) {
                        reloadButton.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception exception) {

            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslError, SslError error) {
            Logger.i(TAG, "webViewClient--->onReceivedSslError...", true);
            if (sslError != null) {
                // Any certificate error cancels the load instead of proceeding.
                sslError.cancel();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation is loaded in this same WebView and reported as handled, so no link
            // opens another app or window.
            view.loadUrl(url);
            return true;

        }

        /**
         * android 6.0之前
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // Limits this older overload to systems below API 23, so a single failure is not
            // handled here as well as in the newer overload above.
            if (Build.VERSION.SDK_INT>=23){
                return;
            }

            Logger.w(TAG, "webViewClient--->onReceivedError12..." + failingUrl);
            if(view==null||view.getOriginalUrl()==null){
                return;
            }

            Logger.w(TAG, "webViewClient--->onReceivedError12--->error-->" + errorCode + " , msg:" + description);
            Logger.w(TAG, "webViewClient--->onReceivedError12--->url-->" + view.getOriginalUrl());

            String url = view.getOriginalUrl();
            if (url.contains("ai-class-login.html#/login")) {
                Logger.w(TAG, "webViewClient--->onReceivedError12--->goPadNetErrorPage...");
                goPadNetErrorPage();
            } else if (url.contains("ai-class-teaching.html#/student-teaching")) {
                if (firstPage && View.GONE == reloadButton.getVisibility()) {
                    reloadButton.setVisibility(View.VISIBLE);
                }
            }
        }

    };
    private WebChromeClient chromeClient = new WebChromeClient() {
        // The full-screen view currently shown in place of the WebView, or null when none is
        // shown; onHideCustomView acts only when it is set.
        private View customView;
        // Records whether onShowCustomView rotated the screen to landscape, so onHideCustomView
        // rotates back only in that case.
        private boolean orientationChanged = false;

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            try {
                if (customView != null) {
                    // Reverses onShowCustomView: the video view is replaced by the WebView in the
                    // same parent, the black background becomes transparent and the fullscreen and
                    // no-limits window flags are cleared.
                    ViewGroup parent = (ViewGroup) customView.getParent();
                    parent.removeView(customView);
                    parent.setBackgroundColor(getResources().getColor(R.color.transparent));
                    parent.addView(webView);

                    customView = null;

                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setAttributes(attrs);

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // Placed in finally so the rotation back to portrait still happens when
                    // restoring the views throws.
                    if (orientationChanged) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        orientationChanged = false;
                    }
                } catch (Exception e) {
                }
            }
        }

        @Override
        public boolean onJsAlert(WebView arg0, String arg1, String arg2,
                                 final JsResult arg3) {
            // The alert text is shown as a short toast and confirmed at once; returning true stops
            // a dialog from being shown.
            Toast.makeText(getApplicationContext(), arg2, Toast.LENGTH_SHORT).show();
            arg3.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try {
                // Captured before any change so setProgressAnimated starts from what the bar shows
                // now.
                lastProgress = progressBar.getProgress();
                // The fade starts only once per load; progressFinished stays true until the fade
                // ends, so later reports of 100 fall to the else branch and animate toward 100
                // instead of starting a second fade.
                if (newProgress >= 100 && !progressFinished) {
                    progressFinished = true;
                    progressBar.setProgress(newProgress);
                    animateProgressFinish(progressBar.getProgress());
                } else {
                    setProgressAnimated(newProgress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            try {
                // The WebView is taken out of its parent and the video view is added in its place
                // on a black background, with the window set to fullscreen.
                ViewGroup parent = (ViewGroup) webView.getParent();
                parent.removeView(webView);
                parent.setBackgroundColor(getResources().getColor(R.color.black));
                parent.addView(view);
                customView = view;
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                orientationChanged = false;
                // Switches to landscape only when portrait was requested, and records that so the
                // rotation can be undone; any other requested orientation is left alone.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    orientationChanged = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            Logger.i(TAG, "js call webChromeClient--->onShowFileChooser...", true);
            // Returning true claims the request; the callback stored here is the one through which
            // the chosen files are delivered.
            BaseWebViewActivity.this.filePathCallback = filePathCallback;
            openFileChooser2(fileChooserParams);
            return true;
        }
    };

    /**
     * Empty in this class, so a page's file chooser gets no response unless a subclass overrides
     * it.
     */
    protected void openFileChooser2(WebChromeClient.FileChooserParams fileChooserParams) {
    }

    // 异常页面处理
    private void goPadNetErrorPage() {

        // A positive lastReloadTime opens a 3000 ms window in which errors are ignored: with
        // lastReloadTime 10,000 and the clock at 12,500 the gap is 2,500, so the method returns;
        // at 0 the window is off.
        if (lastReloadTime > 0 && System.currentTimeMillis() - lastReloadTime < 3000) {
            // js 正在刷新，不跳转错误页面
            Logger.i(TAG, "goPadNetErrorPage--->in js reload time ,do nothing....", true);
            return;
        }

        // Resetting here means an error that follows a reload window is no longer suppressed by
        // that old timestamp.
        lastReloadTime = 0;

        if (!isFinishing()) {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Marks the socket manager stopped before the error activity opens; the switch
                    // itself runs on the UI thread because WebView callbacks may not.
                    WsManager.getInstance().setStopped(true);
                    Intent intent = new Intent(activity, HDNetErrorActivity.class);
                    activity.startActivity(intent);
                    // The activity is finished 300 ms after starting the error activity instead of
                    // at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    }, 300);

                }
            });

        }

    }


    /**
     * False until one second after onStart and again after onStop; while false, onKeyUp swallows
     * the back key.
     */
    private boolean backAllowed = false;
    private final Handler backHandler = new Handler();
    /**
     * Read and reset only in goPadNetErrorPage; being protected, it is open to subclasses to set
     * as the start of a reload window.
     */
    protected long lastReloadTime = 0;


    @Override
    protected void onCreateFindView(Bundle savedInstanceState) {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.activity_base_web_view);
        initViews();
    }

    @Override
    protected void onCreateTaskAddView() {

    }

    @Override
    protected void onCreateTaskLoadData() {

    }

    @Override
    protected void onCreateInitData(Bundle savedInstanceState) {

        try {
            // Every extra is optional, and an absent one leaves the layout as inflated. HEADER and
            // LEFT_TOOL show their views only for "y". ORIENTATION "0" gives portrait, "1" gives
            // landscape, "2" follows the sensor, and any other value gives portrait.
            if (getIntent() != null) {

                if (getIntent().getStringExtra("HEADER") != null) {
                    String headerFlag = getIntent().getStringExtra("HEADER");
                    if ("y".equals(headerFlag)) {
                        toolbar.setVisibility(View.VISIBLE);
                    } else {
                        toolbar.setVisibility(View.GONE);
                    }
                }
                if (getIntent().getStringExtra("NAME") != null) {

                    String title = getIntent().getStringExtra("NAME");
                    titleText.setText(title);
                }
                if (getIntent().getStringExtra("URL") != null) {
                    String url = getIntent().getStringExtra("URL");
                    // The requested URL is kept in currentUrl before loading, so subclasses can
                    // read it.
                    currentUrl = url;
                    webView.loadUrl(url);
                }
                if (getIntent().getStringExtra("LEFT_TOOL") != null) {
                    String leftToolFlag = getIntent().getStringExtra("LEFT_TOOL");
                    if ("y".equals(leftToolFlag)) {
                        leftToolLayout.setVisibility(View.VISIBLE);
                        leftToolPanel.setVisibility(View.GONE);
                    } else {
                        leftToolLayout.setVisibility(View.GONE);
                        leftToolPanel.setVisibility(View.GONE);
                    }
                }
                if (getIntent().getStringExtra("ORIENTATION") != null) {
                    String orientationFlag = getIntent().getStringExtra("ORIENTATION");
                    //0=竖屏
                    if ("0".equals(orientationFlag)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    //1=横屏
                    else if ("1".equals(orientationFlag)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    else if ("2".equals(orientationFlag)) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            }


        } catch (Exception e) {

        }
    }

    /**
     * 配置视频播放器行为
     */
    protected void configureVideoPlayer() {
        Bundle videoSettings = new Bundle();
        videoSettings.putBoolean("standardFullScreen", false);
        videoSettings.putBoolean("supportLiteWnd", true);
        videoSettings.putInt("DefaultVideoScreen", 1);
    }

    /**
     * Looks up every view this class uses; initWebSettings is called only after webView and
     * progressBar are found, because it attaches the clients that use both.
     */
    protected void initViews() {
        //标题
        toolbar = (Toolbar) findViewById(R.id.toolbar_nav);
        //返回按钮
        ImageView closeButton1 = (ImageView) findViewById(R.id.toolbar_back);
        // Steps back through page history when possible and closes the activity only when there is
        // nothing to go back to.
        closeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        //关闭按钮
        closeButton1 = (ImageView) findViewById(R.id.toolbar_close);
        closeButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //标题文本
        titleText = (TextView) findViewById(R.id.toolbar_title);
        titleLayout = (RelativeLayout) findViewById(R.id.layout_nav_title);
        //导航布局
        navLayout = (RelativeLayout) findViewById(R.id.layout_nav);
        //浏览器
        webView = (WebView) findViewById(R.id.webView);

        progressBar = (ProgressBar) findViewById(R.id.load_progress);

        // Must follow the webView lookup above, since initWebSettings dereferences webView
        // straight away.
        initWebSettings();
        leftToolLayout = (LinearLayout) findViewById(R.id.left_tool_layout);
        backButton = (ImageView) findViewById(R.id.leftBackButton);
        zoomText = (TextView) findViewById(R.id.leftZoomButton);
        forwardButton = (ImageView) findViewById(R.id.leftForwardButton);
        refreshButton = (ImageView) findViewById(R.id.leftReloadButton);
        closeButton = (ImageView) findViewById(R.id.leftCloseButton);
        leftToolOpenButton = (ImageView) findViewById(R.id.left_tool_open_layout);
        leftToolPanel = (LinearLayout) findViewById(R.id.left_tool_panel);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        liveConnectView = (LiveConnectView) findViewById(R.id.liveconnect);
        reloadButton = (Button) findViewById(R.id.btnreload);
        downloadControlView = (DownloadControlView) findViewById(R.id.download_view);

    }

    protected void initWebSettings() {
        // Clears the in-memory cache only (false), leaving disk files in place before the settings
        // are applied.
        webView.clearCache(false);
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        // File access is turned off, while JavaScript, DOM storage and the application cache are
        // turned on with their directories under the app's private storage.
        settings.setAllowFileAccess(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setAppCachePath(getDir("appcache", 0).getPath());
        settings.setDatabasePath(getDir("databases", 0).getPath());
        settings.setGeolocationDatabasePath(getDir("geolocation", 0).getPath());
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setSavePassword(false);
        settings.setMediaPlaybackRequiresUserGesture(false);
        WebView.setWebContentsDebuggingEnabled(false);

        // 设置视频播放器行为
        configureVideoPlayer();

        settings.setMixedContentMode(settings.getMixedContentMode());

        // On API 11 through 16 only, the three named JavaScript interfaces are removed; Throwable
        // is caught so a failure here still lets the clients be attached below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }
        // The clients are attached last, after all settings, so no callback runs against a
        // half-configured WebView.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
    }

    /**
     * Detaches the WebView from its parent before stopping, clearing and destroying it; the whole
     * teardown sits in one try, so a failure part way only prints a stack trace.
     */
    protected void destroyWebView() {
        try {
            if (webView != null) {
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.getSettings().setBuiltInZoomControls(true);
                webView.setVisibility(View.GONE);
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onCreateAddListener(Bundle savedInstanceState) {
        // Every field used here is assigned in initViews, so this must run after it or it throws
        // on a null reference.
        backButton.setOnClickListener(clickListener);
        zoomText.setOnClickListener(clickListener);
        forwardButton.setOnClickListener(clickListener);
        refreshButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
        leftToolOpenButton.setOnClickListener(clickListener);
        leftToolPanel.setOnClickListener(clickListener);
        reloadButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and is null-checked, so it is a no-op when webView was never
        // found.
        destroyWebView();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When the soft keyboard is open, the key goes to the default handling (closing
                // the keyboard) and the page keeps its place.
                if (backAllowed) {
                    if (isKeyboardOpen(this)) {
                        // 如果软键盘已经打开，点击后先关闭软键盘
                        return super.onKeyUp(keyCode, event);
                    }
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
                // The back key is always consumed, so during the one-second delay after onStart it
                // does nothing at all.
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    private boolean isKeyboardOpen(Activity activity) {
        // Treats the keyboard as open when the visible frame ends above two thirds of the decor
        // height: a height of 1200 gives 800, so a visible bottom of 700 returns true and 900
        // returns false.
        int keyheight = activity.getWindow().getDecorView().getHeight();
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        if (keyheight * 2 / 3 > r.bottom) {
            return true;
        }
        return false;
    }


    private void animateProgressFinish(int startProgress) {
        // 创建一个ObjectAnimator对象，用于控制进度条的透明度
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f);
        alphaAnimation.setDuration(1500); // 设置动画的持续时间为1.5秒
        alphaAnimation.setInterpolator(new DecelerateInterpolator()); // 设置动画的插值器

        // 添加动画监听器
        alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取动画的当前值
                float value = animation.getAnimatedFraction();
                // 更新进度条的进度
                progressBar.setProgress((int) (startProgress + (100 - startProgress) * value));
            }
        });

        // 设置动画的回调函数
        alphaAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束时隐藏进度条，并重置进度为0
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                progressFinished = false;
            }
        });

        // 启动动画
        finishAnimator = alphaAnimation;
        alphaAnimation.start();
    }

    private void setProgressAnimated(int targetProgress) {
        // 创建一个ObjectAnimator对象，用于控制进度条的进度
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", lastProgress, targetProgress);
        animation.setDuration(300); // 设置动画的持续时间为0.3秒
        animation.setInterpolator(new DecelerateInterpolator()); // 设置动画的插值器
        // 启动动画
        animation.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Back handling is enabled only one second after the activity becomes visible.
        backHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                backAllowed = true;
            }
        }, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes a pending enable task, so a stop within one second of starting cannot turn back
        // handling on while the activity is stopped.
        backHandler.removeCallbacksAndMessages(null);
        backAllowed = false;
    }



}
