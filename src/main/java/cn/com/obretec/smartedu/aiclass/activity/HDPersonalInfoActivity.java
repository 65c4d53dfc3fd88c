/*
 * Runs a settings screen with three tabs (basic info, about, and a menu of change password,
 * service agreement and privacy policy) whose content panels are swapped by showPanel while
 * highlightTab and highlightMenu recolour the matching tab and menu entry. The user token and
 * avatar URL arrive as intent extras and decide which tabs and menu items exist: without a token
 * the basic-info tab and the password item are hidden. Password changes and avatar uploads go
 * through AiclassManager with DataCallback results, and progress dialogs are shown before each
 * request and dismissed in its callbacks. An avatar upload that succeeds stores its local path,
 * which finishWithResult returns URL-encoded to the caller when the back button or back key closes
 * the screen. Repeated taps on the title, the about panel or the version label turn on web
 * debugging, show the browser-core load state, or copy log files to the export directory.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.app.AiclassApplication;
import cn.com.obretec.smartedu.aiclass.app2.AiclassManager;
import cn.com.obretec.smartedu.aiclass.callback.DataCallback;
import cn.com.obretec.smartedu.aiclass.entity.AiclassBaseResponse;
import cn.com.obretec.smartedu.aiclass.entity.AiclassUserLoginInfo;
import cn.com.obretec.smartedu.aiclass.entity.EcoUploadFSResponse;
import cn.com.obretec.smartedu.aiclass.entity.HttpJsonException;
import cn.com.obretec.smartedu.aiclass.ui.LogUploadDialog;
import cn.com.obretec.smartedu.aiclass.util.MatisseHelper;
import cn.com.obretec.smartedu.aiclass.util.StoragePaths;
import cn.com.obretec.smartedu.aiclass.util.StringUtils;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.v.service.lib.base.log.LogManager;
import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.process.ProcessServiceFactory;
import com.v.service.lib.base.utils.FileOperateUtil;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class HDPersonalInfoActivity extends AiclassBaseActivity {

    private RelativeLayout passwordPanel;

    private AutoCompleteTextView oldPasswordInput;
    private AutoCompleteTextView newPasswordInput;
    private AutoCompleteTextView confirmPasswordInput;

    private Button submitButton;

    private TextView oldPasswordError;
    private TextView newPasswordError;
    private TextView confirmPasswordError;

    private LinearLayout aboutPanel;

    private TextView orgNameView;

    private WebView webView;

    /**
     * Session token read from the "token" extra; an empty value hides the basic-info tab and the
     * change-password entry and is also sent with the password and avatar requests.
     */
    String userToken;

    /**
     * Avatar address from the "headUrl" extra, still URL-encoded; the value "-1" is treated like
     * an empty one, so no avatar is loaded.
     */
    private String headUrl;

    /**
     * Set only after both avatar requests succeed; finishWithResult returns a result to the caller
     * only when this is non-empty.
     */
    String avatarLocalPath;

    private LinearLayout backLayout;

    private RelativeLayout tab0Layout;
    private ImageView tab0Icon;
    private TextView tab0Label;

    private RelativeLayout tab1Layout;
    private ImageView tab1Icon;
    private TextView tab1Label;

    private RelativeLayout tab2Layout;
    private ImageView tab2Icon;
    private TextView tab2Label;
    private LinearLayout tab2Hint;

    private TextView changePasswordItem;
    private TextView serviceAgreementItem;
    private TextView privacyPolicyItem;
    private TextView editItem;
    private TextView infoItem;

    private LinearLayout basicInfoPanel;
    ImageView avatarView;
    private TextView extraLabel;

    /**
     * Tap counters for the hidden gestures: 15 taps on the about panel, 15 on the title, 10 on the
     * version label; each is reset to zero when it fires or when its handler throws.
     */
    private int tapCountX5 = 0;
    private int tapCountDebug = 0;
    private int tapCountLog = 0;

    /**
     * Set to true only by onPermissionAllowed for request code 1 and never reset, so once granted
     * the avatar picker and log copy stay enabled for the life of this activity.
     */
    private boolean permissionGranted = false;

    /**
     * Drives the loading dialog from page progress: any value below 100 shows it again, and 100
     * dismisses it; nothing is touched once the activity is finishing, and any exception is only
     * printed.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            try {
                if (!HDPersonalInfoActivity.this.isFinishing()) {
                    if (newProgress == 100) {
                        dismissProgress2();
                    } else {
                        showProgressWithMessage("正在加载...");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Shows the loading dialog when a page starts and dismisses it when the page finishes,
     * alongside the progress-based handling in webChromeClient.
     */
    private final WebViewClient webViewClient = new WebViewClient() {

        public void onPageFinished(WebView paramWebView, String paramString) {
            super.onPageFinished(paramWebView, paramString);
            dismissProgress2();
        }

        public void onPageStarted(WebView paramWebView, String paramString, Bitmap paramBitmap) {
            super.onPageStarted(paramWebView, paramString, paramBitmap);
            showProgressWithMessage("正在加载...");
        }

        public void onReceivedSslError(WebView paramWebView, SslErrorHandler paramSslErrorHandler, SslError paramSslError) {
            // Cancelling the handler stops the load, so a page whose certificate fails is not
            // displayed; the null check guards against a missing handler.
            if (paramSslErrorHandler != null) {
                paramSslErrorHandler.cancel();
            }
        }

        public void onScaleChanged(WebView paramWebView, float paramFloat1, float paramFloat2) {
            super.onScaleChanged(paramWebView, paramFloat1, paramFloat2);
            if (paramWebView != null) {
                // Forces a redraw after the zoom level changes.
                paramWebView.invalidate();
            }
        }

        public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
            // Every link is loaded in this same WebView and true tells the view the navigation was
            // handled here, so no external browser is opened.
            paramWebView.loadUrl(paramString);
            return true;
        }
    };

    /**
     * One listener shared by every clickable view; it branches on the view id, so any view
     * registered in bindListeners must have a case here or its click does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                // This id is registered only when checkShowHeadModify allows avatar changes, so
                // the picker cannot open otherwise.
                case R.id.hdbasicinfo_panel_basic:
                    pickImage();
                    break;
                case R.id.hdbasicinfo_panel_back:
                    finishWithResult();
                    break;
                // Shows a single-button, non-cancelable alert with the version text; the button
                // only closes the dialog.
                case R.id.hdbasicinfo_releases:
                    showAlert(getString(R.string.version_check_and_update), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    break;
                case R.id.hdbasicinfo_account_logout:
                    // The dialog is built with the current token and cannot be dismissed by back
                    // or an outside touch.
                    LogUploadDialog openWnd = new LogUploadDialog(HDPersonalInfoActivity.this,HDPersonalInfoActivity.this.userToken);
                    openWnd.setCancelable(false);
                    openWnd.setCanceledOnTouchOutside(false);
                    openWnd.show();
                    break;
                case R.id.hdbasicinfo_terms_of_service:
                    highlightMenu(1);
                    showPanel(2);
                    break;
                case R.id.hdbasicinfo_privacy_of_service:
                    highlightMenu(2);
                    showPanel(3);
                    break;
                case R.id.hdbasicinfo_change_password:
                    highlightMenu(0);
                    showPanel(4);
                    break;
                case R.id.hdbasicinfo_tab_1:
                    highlightTab(0);
                    showPanel(0);
                    break;
                case R.id.hdbasicinfo_tab_2:
                    highlightTab(1);
                    showPanel(1);
                    break;
                // The third tab opens the password panel only for a logged-in user whose account
                // allows password changes; otherwise it falls back to the service agreement,
                // matching the menu colouring that highlightTab(2) applies.
                case R.id.hdbasicinfo_tab_3:
                    highlightTab(2);
                    if (StringUtils.isEmpty(userToken)) {
                        showPanel(2);
                    } else {
                        if (AiclassManager.getInstance().checkShowPwdModify()) {
                            showPanel(4);
                        } else {
                            showPanel(2);
                        }
                    }
                    break;
                case R.id.hdbasicinfo_change_password_submit:
                    submitPasswordChange();
                    break;
            }
        }
    };

    /**
     * Must run after initViews, since it reads the webView field, and before any panel loads a URL
     * so the clients and settings are already in place.
     */
    public void configureWebView() {
        // Passing false clears the in-memory cache but keeps cached files on disk.
        webView.clearCache(false);

        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        // Local file access is disabled, while JavaScript, DOM storage and the app cache are
        // turned on below for the agreement and policy pages.
        settings.setAllowFileAccess(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setBlockNetworkImage(false);
        settings.setJavaScriptEnabled(true);
        settings.setGeolocationEnabled(true);

        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        // Each storage path comes from getDir with MODE_PRIVATE, so the cache, database and
        // geolocation data stay in directories private to the app.
        String appCacheDir = getDir("appcache", Context.MODE_PRIVATE).getPath();

        settings.setAppCachePath(appCacheDir);
        String databaseDir = getDir("databases", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(databaseDir);
        String geolocationDir = getDir("geolocation", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationDatabasePath(geolocationDir);

        // 支持插件
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setSavePassword(false);

        settings.setMediaPlaybackRequiresUserGesture(false);

        // 设置混合内容的模式
        settings.setMixedContentMode(settings.getMixedContentMode());

        // Both clients are set last, after all settings are applied.
        webView.setWebChromeClient(webChromeClient);

        webView.setWebViewClient(webViewClient);
    }

    // 设置面板打开：0 基本信息，1 关于，2 服务协议，3 隐私政策，4 修改密码
    private void showPanel(int pos) {
        // Exactly one of the four containers is left visible for values 0 to 4; any other value
        // changes nothing.
        if (pos == 0) {
            webView.setVisibility(View.GONE);
            aboutPanel.setVisibility(View.GONE);
            passwordPanel.setVisibility(View.GONE);
            basicInfoPanel.setVisibility(View.VISIBLE);
        } else if (pos == 1) {
            basicInfoPanel.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            passwordPanel.setVisibility(View.GONE);
            aboutPanel.setVisibility(View.VISIBLE);
        } else if (pos == 2) {
            basicInfoPanel.setVisibility(View.GONE);
            aboutPanel.setVisibility(View.GONE);
            passwordPanel.setVisibility(View.GONE);
            // The page is loaded again every time this panel is shown, so each visit triggers the
            // loading dialog through the web clients.
            webView.loadUrl("https://www.school-portal.example/faq/serviceAgreement_aikt.html");
            webView.setVisibility(View.VISIBLE);
        } else if (pos == 3) {
            basicInfoPanel.setVisibility(View.GONE);
            aboutPanel.setVisibility(View.GONE);
            passwordPanel.setVisibility(View.GONE);
            webView.loadUrl("https://www.school-portal.example/leaflets/Privacypolicy.html");
            webView.setVisibility(View.VISIBLE);
        } else if (pos == 4) {
            basicInfoPanel.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            aboutPanel.setVisibility(View.GONE);
            passwordPanel.setVisibility(View.VISIBLE);

        }
    }

    // region 修改密码

    /// 数据提交
    private void submitPasswordChange() {
        //隐藏键盘
        hideSoftKeyboard();

        // Checks run in a fixed order and the first failure stops the method, so only one error
        // label is set per attempt; the TextWatchers added in bindListeners clear a label once its
        // field is edited.
        final String oldPassword = oldPasswordInput.getText().toString();
        final String password = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        if (StringUtils.isEmpty(oldPassword)) {
            focusInput(oldPasswordInput);
            oldPasswordError.setText(getString(R.string.RegisterOldPassWordError));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            focusInput(newPasswordInput);
            newPasswordError.setText(getString(R.string.RegisterPassWordLimit));
            return;
        }

        // A non-empty new password under six characters gets the same message as an empty one; for
        // example "abc12", five characters, stops here.
        if (password.length() < 6) {
            focusInput(newPasswordInput);
            newPasswordError.setText(getString(R.string.RegisterPassWordLimit));
            return;
        }

        // An exact comparison, so a confirmation that differs only in case or trailing spaces is
        // rejected.
        if (!TextUtils.equals(password, confirmPassword)) {
            focusInput(confirmPasswordInput);
            confirmPasswordError.setText(getString(R.string.RegisterPassWordMatch));
            return;
        }

        // After the local checks pass, AiclassManager applies its own password rule; a password it
        // rejects sets an error under the new-password field and sends nothing.
        if (AiclassManager.getInstance().isPasswordValid(password)) {
            showProgress2();

            AiclassManager.getInstance().sendUpdateUserPwdRequest(userToken, oldPassword, password,
                    new DataCallback<AiclassBaseResponse>() {
                        @Override
                        public void onError(Integer errorType, String message, Exception exception, AiclassBaseResponse responseData) {
                            dismissProgress2();

                            // Only an HttpJsonException whose result code equals this specific
                            // value is reported under the old-password field; every other failure,
                            // including a null exception, ends in an error HUD showing the server
                            // message.
                            if (exception != null && exception instanceof HttpJsonException) {
                                HttpJsonException httpJsonException = (HttpJsonException) exception;
                                if (httpJsonException.getResultCode() != null && httpJsonException.getResultCode() == 101124003) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            oldPasswordError.setText(getString(R.string.RegisterOldPassWordError));
                                        }
                                    });

                                    return;
                                }
                            }

                            SVProgressHUD svProgressHUD = new SVProgressHUD(context);
                            svProgressHUD.showErrorWithStatus(message);
                        }

                        @Override
                        public void onSuccess(AiclassBaseResponse data) {
                            // On success the new password is stored through the manager before the
                            // fields are cleared and a success HUD is shown.
                            AiclassManager.getInstance().saveLastPassword(password);
                            clearPasswordInputs();
                            dismissProgress2();

                            SVProgressHUD svProgressHUD = new SVProgressHUD(context);
                            svProgressHUD.showSuccessWithStatus(getString(R.string.RegisterPassWordChangeSuccess));
                        }
                    }
            );
        } else {
            newPasswordError.setText(getString(R.string.RegisterPassWordMatchPassWord));
        }
    }

    /**
     * Posts to the UI thread because it is called from the request callback; after emptying all
     * three fields it puts focus back on the old-password field.
     */
    private void clearPasswordInputs() {
        runOnUiThread(new Runnable() {
            public void run() {
                // 清空密码框的内容
                oldPasswordInput.setText("");
                newPasswordInput.setText("");
                confirmPasswordInput.setText("");

                focusInput(oldPasswordInput);
            }
        });
    }

    // endregion

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreateFindView(final Bundle savedInstanceState) {
        // The layout must be set before initViews looks up views, and initViews must run before
        // bindListeners and configureWebView, which use the fields it assigns.
        setContentView(R.layout.activity_hdpersonal_info);

        // Both extras are read only when the intent carries a bundle; otherwise token and avatar
        // stay null and the screen behaves as logged out.
        if (getIntent() != null && getIntent().getExtras() != null) {
            // 当前用户token
            userToken = this.getIntent().getExtras().getString("token");
            headUrl = this.getIntent().getExtras().getString("headUrl");
        }

        initViews();

        bindListeners();

        configureWebView();

        if (!StringUtils.isEmpty(userToken)) {
            if (!StringUtils.isEmpty(headUrl) && !"-1".equals(headUrl)) {
                try {
                    // The extra is URL-encoded; a decoding failure is caught and printed, leaving
                    // the avatar view unchanged.
                    String decodedHeadUrl = URLDecoder.decode(headUrl, "utf-8");
                    Logger.i("HDPersonalInfoActivity", "headUrl after url decode:" + decodedHeadUrl, false);

                    AiclassManager.getInstance().loadUserHead(
                            HDPersonalInfoActivity.this,
                            decodedHeadUrl,
                            avatarView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // Without a token the basic-info tab is hidden and the about tab's click is simulated,
            // which runs the shared listener (so bindListeners must already have run),
            // highlighting tab 1 and showing panel 1.
            tab0Layout.setVisibility(View.GONE);
            tab1Layout.performClick();

            changePasswordItem.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreateInitData(Bundle savedInstanceState) {


    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreateAddListener(Bundle savedInstanceState) {


    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreateTaskAddView() {


    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreateTaskLoadData() {


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the request code pickImage passes to the picker; other requests and cancelled
        // picks are ignored.
        if (requestCode == 1001
                && resultCode == RESULT_OK) {
            handleImagePickResult(requestCode, resultCode, data);
        }
    }

    /**
     * Takes the first path the picker returns and uploads it; a null or empty list and a path
     * whose file no longer exists both show the same not-found toast.
     */
    private void handleImagePickResult(int requestCode, int resultCode, Intent data) {
        Logger.i("HDPersonalInfoActivity",
                "onActivityResultForHDInputSelect--->requestCode:" + requestCode + " ,resultCode:"
                        + resultCode);

        File selFile = null;

        try {
            if (requestCode == 1001) {
                List<String> mSelectedFilePathList = Matisse.obtainPathResult(data);
                if (mSelectedFilePathList != null && !mSelectedFilePathList.isEmpty()) {
                    selFile = new File(mSelectedFilePathList.get(0));
                }
            }

            if (selFile != null) {
                if (selFile.exists()) {
                    uploadAvatar(selFile.getAbsolutePath());
                } else {
                    Toast.makeText(context, getString(R.string.HDNotExistsFile), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, getString(R.string.HDNotExistsFile), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPermissionAllowed(int requestCode) {
        super.onPermissionAllowed(requestCode);

        // pickImage and the version-label handler check this flag right after
        // verifyStoragePermissions, so a grant that arrives later takes effect on the next tap.
        if (requestCode == 1) {
            this.permissionGranted = true;
        }
    }

    /**
     * Registers the shared click listener on the tabs, menu items and submit button, then wires
     * the password fields so each editor action moves focus forward and any edit clears that
     * field's error label.
     */
    private void bindListeners() {

        backLayout.setOnClickListener(clickListener);

        tab0Layout.setOnClickListener(clickListener);
        tab1Layout.setOnClickListener(clickListener);
        tab2Layout.setOnClickListener(clickListener);

        changePasswordItem.setOnClickListener(clickListener);

        submitButton.setOnClickListener(clickListener);

        serviceAgreementItem.setOnClickListener(clickListener);

        privacyPolicyItem.setOnClickListener(clickListener);

        editItem.setOnClickListener(clickListener);

        infoItem.setOnClickListener(clickListener);

        // 头像上传开关
        if (AiclassManager.getInstance().checkShowHeadModify()) {
            // The basic-info panel is clickable and its extra label visible only when the manager
            // allows avatar changes.
            basicInfoPanel.setOnClickListener(clickListener);

            extraLabel.setVisibility(View.VISIBLE);

        }

        aboutPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Each tap on the about panel counts; the 15th shows a toast with the
                    // application's browser-core load flag and starts the count over.
                    tapCountX5++;

                    if (tapCountX5 >= 15) {
                        tapCountX5 = 0;

                        boolean isX5Load = AiclassApplication.x5Initialized;
                        Log.i("TAG", "check isX5Load-->" + isX5Load);

                        showToastTip("X5加载：" + isX5Load);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    tapCountX5 = 0;
                }
            }
        });

        //<editor-fold desc="密码修改">

        oldPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The action id matching the field's own id, or IME_NULL, moves focus to the
                // new-password field and consumes the event; other actions go to the default
                // handling.
                if (id == R.id.hdbasicinfo_change_old_password || id == EditorInfo.IME_NULL) {
                    newPasswordInput.setError(null);
                    newPasswordInput.requestFocus();
                    return true;
                }
                return false;
            }
        });

        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the label on every text change removes a stale validation message as
                // soon as the user types.
                if (oldPasswordError != null) {
                    oldPasswordError.setText("");
                }
            }
        });

        newPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.hdbasicinfo_change_new_password || id == EditorInfo.IME_NULL) {
                    confirmPasswordInput.setError(null);
                    confirmPasswordInput.requestFocus();
                    return true;
                }
                return false;
            }
        });

        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (newPasswordError != null) {
                    newPasswordError.setText("");
                }
            }
        });

        confirmPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The confirmation field submits on its own id, IME_NULL, the Done action or an
                // Enter key event, so the keyboard can finish the form without the button.
                if (id == R.id.hdbasicinfo_change_password_comfirm || id == EditorInfo.IME_NULL
                        || id == EditorInfo.IME_ACTION_DONE
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    submitPasswordChange();
                    return true;
                }
                return false;
            }
        });

        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (confirmPasswordError != null) {
                    confirmPasswordError.setText("");
                }
            }
        });

        oldPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        newPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        confirmPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        //</editor-fold>
    }

    /**
     * Looks up every view into its field and fills the organisation name and version label; it
     * also attaches the title and version-label tap handlers, which need no other field to exist
     * yet.
     */
    private void initViews() {
        TextView titleView = findViewById(R.id.hdbaseinfo_panel_title);
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    tapCountDebug++;

                    if (tapCountDebug >= 15) {
                        tapCountDebug = 0;

                        showToastTip("已开启web调试模式");
                        // After 15 taps on the title, WebView content debugging and the logger's
                        // remote debug flag are switched on for the rest of the process; nothing
                        // here switches them off.
                        WebView.setWebContentsDebuggingEnabled(true);
                        Logger.setRemoteDebugLogFlag(true);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();

                    tapCountDebug = 0;
                }
            }
        });

        backLayout = findViewById(R.id.hdbasicinfo_panel_back);

        tab0Layout = findViewById(R.id.hdbasicinfo_tab_1);
        tab0Icon = findViewById(R.id.hdbasicinfo_tab_1_icon);
        tab0Label = findViewById(R.id.hdbasicinfo_tab_1_label);

        tab1Layout = findViewById(R.id.hdbasicinfo_tab_2);
        tab1Icon = findViewById(R.id.hdbasicinfo_tab_2_icon);
        tab1Label = findViewById(R.id.hdbasicinfo_tab_2_label);

        tab2Layout = findViewById(R.id.hdbasicinfo_tab_3);
        tab2Icon = findViewById(R.id.hdbasicinfo_tab_3_icon);
        tab2Label = findViewById(R.id.hdbasicinfo_tab_3_label);

        tab2Hint = findViewById(R.id.hdbasicinfo_update_hint);

        changePasswordItem = findViewById(R.id.hdbasicinfo_change_password);
        serviceAgreementItem = findViewById(R.id.hdbasicinfo_terms_of_service);
        privacyPolicyItem = findViewById(R.id.hdbasicinfo_privacy_of_service);
        editItem = findViewById(R.id.hdbasicinfo_account_logout);
        infoItem = findViewById(R.id.hdbasicinfo_releases);

        basicInfoPanel = findViewById(R.id.hdbasicinfo_panel_basic);
        avatarView = findViewById(R.id.hdbasicinfo_change_photo);
        extraLabel = findViewById(R.id.hdbasicinfo_panel_basic_extra_text);

        passwordPanel = findViewById(R.id.hdbasicinfo_panel_change_password);
        oldPasswordInput = findViewById(R.id.hdbasicinfo_change_old_password);
        newPasswordInput = findViewById(R.id.hdbasicinfo_change_new_password);
        confirmPasswordInput = findViewById(R.id.hdbasicinfo_change_password_comfirm);
        submitButton = findViewById(R.id.hdbasicinfo_change_password_submit);

        oldPasswordError = findViewById(R.id.hdbasicinfo_change_old_password_failed);
        newPasswordError = findViewById(R.id.hdbasicinfo_change_password_failed);
        confirmPasswordError = findViewById(R.id.hdbasicinfo_change_password_comfirm_failed);

        aboutPanel = findViewById(R.id.hdbasicinfo_panel_about);
        orgNameView = findViewById(R.id.hdbasicinfo_panel_about_orgname);

        webView = findViewById(R.id.hdbasicinfo_panel_about_web);

        // The organisation name is shown only when login info, its user info and the name are all
        // present; otherwise the view keeps its layout text.
        AiclassUserLoginInfo userLoginInfo = AiclassManager.getInstance().getLoginInfo();
        if ((userLoginInfo != null) && (userLoginInfo.getEcoUserInfo() != null)) {
            if (userLoginInfo.getEcoUserInfo().getOrgName() != null) {
                String orgName = userLoginInfo.getEcoUserInfo().getOrgName();

                orgNameView.setText(orgName);
            }
        }

        TextView vTextView = findViewById(R.id.hdbasicinfo_currentl_version);
        // The label joins version name and version code with an underscore, for example name 2.1
        // and code 35 give "2.1_35", inserted into the format string.
        vTextView.setText(getString(R.string.ver_email_label, ProcessServiceFactory.getProcessService().getVersionName() + "_" + ProcessServiceFactory.getProcessService().getVersionCode()));
        vTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Taps are counted only after permission is granted; a tap without it shows
                    // the permission toast and does not count, so the log copy runs on the tenth
                    // permitted tap.
                    verifyStoragePermissions();
                    if (!HDPersonalInfoActivity.this.permissionGranted) {
                        Toast.makeText(context, R.string.common_prompt_permission_failed, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    tapCountLog++;

                    if (tapCountLog >= 10) {
                        tapCountLog = 0;
                        compressLogs();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();

                    tapCountLog = 0;
                }
            }
        });
    }

    /**
     * Shared by the back button and the back key; without an uploaded avatar it finishes without
     * setting a result.
     */
    private void finishWithResult() {
        if (!StringUtils.isEmpty(avatarLocalPath)) {
            try {
                Intent returnIntent = new Intent();
                Bundle bundle = new Bundle();

                // The local path is URL-encoded for the caller; if encoding throws, no result is
                // set but the activity still finishes.
                bundle.putString("retH5HeadUrl", URLEncoder.encode(avatarLocalPath, "utf-8"));

                returnIntent.putExtras(bundle);

                setResult(RESULT_OK, returnIntent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        finish();
    }

    /**
     * Despite the wording of its toasts, the work is a copy: each entry of the log directory is
     * copied into the export directory under a new name, one after another on the calling thread.
     */
    private void compressLogs() {
        showToastTip("正在压缩日志，请等待...");

        boolean ret = false;
        String logPath = LogManager.getInstance().getLogDirPath();
        if (!StringUtils.isEmpty(logPath) && FileOperateUtil.isFileExist(logPath)) {
            File item = new File(logPath);
            File[] subItems = item.listFiles();
            // Success is decided only by the directory holding at least one entry; individual
            // copies are not checked, so the completion toast appears even if a copy fails.
            if (subItems != null && subItems.length > 0) {
                showProgress2();
                ret = true;

                String userId = AiclassManager.getInstance().getUserId2();
                // A missing user id becomes an empty prefix, so "app.log" would be exported as
                // "_app.txt".
                if (userId == null) {
                    userId = "";
                }

                for (int i = 0; i < subItems.length; i++) {
                    File childItem = subItems[i];
                    String tempPath = childItem.getAbsolutePath();

                    String childName = childItem.getName();
                    // Keeps everything up to and including the last dot and appends "txt":
                    // "run.2.log" becomes "run.2.txt"; a name with no dot gives index -1, plus one
                    // is 0, so the whole name becomes just "txt".
                    childName = childName.substring(0, childName.lastIndexOf(".") + 1) + "txt";

                    // Destination is the export directory plus user id, an underscore and the
                    // renamed file, for example user "42" and "app.log" give "42_app.txt"; missing
                    // parent folders are created.
                    String destCopyPath = StoragePaths.exportDir + userId + "_" + childName;
                    File destFile = new File(destCopyPath);
                    if (!destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }

                    // An earlier export with the same name is deleted first, so a repeated run
                    // overwrites it.
                    if (destFile.exists()) {
                        destFile.delete();
                    }

                    FileOperateUtil.copyFile(tempPath, destCopyPath);
                }

                dismissProgress2();
            }
        }

        if (ret) {
            Toast.makeText(context, "日志压缩完成，保存路径：" + StoragePaths.exportDir
                    + "\n可通过 上传作品 功能选择日志文件上传", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "日志压缩失败，文件不存在。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Making the field focusable, including in touch mode, before requesting focus lets it take
     * focus even if it was not focusable before.
     */
    private void focusInput(AutoCompleteTextView focusInput) {
        focusInput.setFocusable(true);
        focusInput.setFocusableInTouchMode(true);
        focusInput.requestFocus();
        focusInput.findFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-up of Back is caught, so the screen closes once per press and still returns
        // the avatar result; the key-down and all other keys go to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    finishWithResult();
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Opens the picker only when permission is already granted; the request code 1001 here must
     * match the one checked in onActivityResult.
     */
    private void pickImage() {
        verifyStoragePermissions();
        if (!this.permissionGranted) {
            Toast.makeText(context, R.string.common_prompt_permission_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        // The current requested orientation is handed to the picker; if reading it throws, -1 is
        // passed instead.
        int tempOrientation = -1;
        try {
            tempOrientation = this.getRequestedOrientation();

            Logger.i("TAG", "processSelectImg get orientation--->" + tempOrientation, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 使用matisse库打开照片选择器
        try {
            MatisseHelper.openMatisse(HDPersonalInfoActivity.this,
                    1001,
                    true,
                    true,
                    null,
                    1,
                    tempOrientation);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Index 0 highlights change password, 1 the service agreement, 2 the privacy policy and 3 the
     * version entry; the chosen item gets the first colour and the rest the second.
     */
    private void highlightMenu(int pos) {
        if (pos == 0) {
            changePasswordItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color));
            serviceAgreementItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));
            privacyPolicyItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));
            infoItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));
        } else if (pos == 1) {
            changePasswordItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));
            serviceAgreementItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color));
            privacyPolicyItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));
            infoItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));
        } else if (pos == 2) {
            changePasswordItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));
            serviceAgreementItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));
            privacyPolicyItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color));
            infoItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));
        } else if (pos == 3) {
            changePasswordItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));
            serviceAgreementItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));
            privacyPolicyItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));
            infoItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color));
        }
    }

    /**
     * Marks one of the three tabs selected (background, visible icon, white label) and resets the
     * other two; the update hint is shown only while the third tab is selected.
     */
    private void highlightTab(int pos) {
        if (pos == 0) {
            tab1Layout.setBackgroundResource(R.drawable.hdbasicinfo_tab_normal_layout);
            tab1Icon.setVisibility(View.INVISIBLE);
            tab1Label.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));

            tab2Hint.setVisibility(View.GONE);
            tab2Layout.setBackgroundResource(R.drawable.hdbasicinfo_tab_normal_layout);
            tab2Icon.setVisibility(View.INVISIBLE);
            tab2Label.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));

            tab0Layout.setBackgroundResource(R.drawable.hdbasicinfo_tab_select_layout);
            tab0Icon.setVisibility(View.VISIBLE);
            tab0Label.setTextColor(Color.WHITE);
        } else if (pos == 1) {
            tab0Layout.setBackgroundResource(R.drawable.hdbasicinfo_tab_normal_layout);
            tab0Icon.setVisibility(View.INVISIBLE);
            tab0Label.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));

            tab2Hint.setVisibility(View.GONE);
            tab2Layout.setBackgroundResource(R.drawable.hdbasicinfo_tab_normal_layout);
            tab2Icon.setVisibility(View.INVISIBLE);
            tab2Label.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));

            tab1Layout.setBackgroundResource(R.drawable.hdbasicinfo_tab_select_layout);
            tab1Icon.setVisibility(View.VISIBLE);
            tab1Label.setTextColor(Color.WHITE);
        } else if (pos == 2) {
            tab0Layout.setBackgroundResource(R.drawable.hdbasicinfo_tab_normal_layout);
            tab0Icon.setVisibility(View.INVISIBLE);
            tab0Label.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));

            tab1Layout.setBackgroundResource(R.drawable.hdbasicinfo_tab_normal_layout);
            tab1Icon.setVisibility(View.INVISIBLE);
            tab1Label.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));

            tab2Layout.setBackgroundResource(R.drawable.hdbasicinfo_tab_select_layout);
            tab2Icon.setVisibility(View.VISIBLE);
            tab2Hint.setVisibility(View.VISIBLE);
            tab2Label.setTextColor(Color.WHITE);

            // For the third tab the menu highlight follows the same choice the click listener
            // makes for the panel: the password item when a token exists and password changes are
            // allowed, otherwise the service agreement, with the password item hidden when changes
            // are not allowed.
            if (StringUtils.isEmpty(userToken)) {
                changePasswordItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));

                serviceAgreementItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color));
            } else {
                if (AiclassManager.getInstance().checkShowPwdModify()) {
                    changePasswordItem.setVisibility(View.VISIBLE);
                    changePasswordItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color));

                    serviceAgreementItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));
                } else {
                    changePasswordItem.setVisibility(View.GONE);
                    changePasswordItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));

                    serviceAgreementItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color));
                }
            }

            privacyPolicyItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));
            infoItem.setTextColor(getResources().getColor(R.color.hd_text_normal_color2));
        }
    }


    /**
     * Uploads in two chained requests: the file goes to the file service first, then the first
     * returned file id is sent as the new avatar; a failure at either step dismisses the progress
     * dialog and shows its own toast.
     */
    private void uploadAvatar(final String fileFullPath) {
        String dialogText = getResources().getString(R.string.file_upload_loading);
        showProgressWithMessage(dialogText);

        AiclassManager.getInstance().sendUploadToFSRequest(fileFullPath,
                userToken, new DataCallback<EcoUploadFSResponse>() {
                    @Override
                    public void onError(Integer errorType, String message, Exception exception,
                                        EcoUploadFSResponse responseData) {
                        dismissProgress2();

                        String value = getResources().getString(R.string.file_upload_failed);
                        showToastTip(value);
                    }

                    @Override
                    public void onSuccess(final EcoUploadFSResponse uploadFSResponse) {
                        // Relies on the first file info of the upload response for both the file
                        // id here and the local path on success.
                        AiclassManager.getInstance()
                                .sendUpdateUserHeadRequest(uploadFSResponse.getFileInfos().get(0).getFileId(),
                                        userToken,
                                        new DataCallback<AiclassBaseResponse>() {
                                            @Override
                                            public void onError(Integer errorType, String message,
                                                                Exception exception,
                                                                AiclassBaseResponse responseData) {
                                                dismissProgress2();

                                                String value = getResources().getString(R.string.file_avater_save_failed);
                                                showToastTip(value);
                                            }

                                            @Override
                                            public void onSuccess(AiclassBaseResponse data) {
                                                // Stored before the UI update so finishWithResult
                                                // can return it even if the activity is already
                                                // finishing.
                                                avatarLocalPath = uploadFSResponse.getFileInfos()
                                                        .get(0).getLocalPath();

                                                // The avatar refresh and dialog dismissal are posted
                                                // to the UI thread only while the activity is not
                                                // finishing.
                                                if (!HDPersonalInfoActivity.this.isFinishing()) {
                                                    runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            AiclassManager.getInstance()
                                                                    .loadUserHead(
                                                                            HDPersonalInfoActivity.this,
                                                                            uploadFSResponse.getFileInfos()
                                                                                    .get(0)
                                                                                    .getLocalPath(),
                                                                            avatarView);

                                                            dismissProgress2();
                                                        }
                                                    });
                                                }
                                            }
                                        });
                    }
                });
    }

    /**
     * Builds an info alert with one positive button that back cannot dismiss, then tints that
     * button after the dialog is shown.
     */
    public void showAlert(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.version_alert_title);
        builder.setMessage(message);

        /// 设置图标
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(R.string.version_alert_positive_button, listener);

        /// 是否可以在按返回键的时候隐藏对话框
        builder.setCancelable(false);

        //使用builder创建出对话框对象
        AlertDialog dialog = builder.create();
        dialog.show();

        // An AlertDialog creates its buttons only when shown, so the button is fetched after
        // show() to recolour it.
        Button posBtn = dialog.getButton(Dialog.BUTTON_POSITIVE);
        posBtn.setTextColor(getResources().getColor(R.color.text_blue));
    }
}
