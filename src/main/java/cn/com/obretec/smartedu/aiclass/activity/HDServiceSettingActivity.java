/*
 * Settings screen where the user enters the address of the class web server; the address is
 * checked by fetching update/clientupgrade.js from it, and on success it is stored together with
 * the gateway url read from that file's PadGatewayUrl entry. Network callbacks report through a
 * handler with code 0 (success, close with RESULT_OK), 1 (reply had no usable gateway) or 2
 * (request failed). Used addresses are kept newest-first in a saved list shown in a dropdown
 * popup; a row either fills the input or, through DeleteServerClickListener and
 * ConfirmDeleteServerListener, reaches deleteServer. Hidden tap counters clear the cached gateway
 * or web cache, or enable remote debug logging.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.app2.AiclassManager;
import cn.com.obretec.smartedu.aiclass.callback.AiclassConfigCallback;
import cn.com.obretec.smartedu.aiclass.entity.AiclassConfigInfo;
import cn.com.obretec.smartedu.aiclass.entity.FlavorEnum;
import cn.com.obretec.smartedu.aiclass.entity.HttpJsonException;
import cn.com.obretec.smartedu.aiclass.util.DensityUtil;
import cn.com.obretec.smartedu.aiclass.util.DeviceInfoUtil;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;
import cn.com.obretec.smartedu.aiclass.util.StringUtils;
import cn.com.obretec.smartedu.aiclass.view.MaxHeightScrollView;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.smtt.sdk.QbSdk;
import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.config.BaseDefaultConfig;
import com.v.service.lib.base.config.BaseDefaultConfigUtil;
import com.v.service.lib.base.listener.OnClickAvoidForceListener;
import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.ui.BaseHandler;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 请求输入网关服务地址
 *
 **/
public class HDServiceSettingActivity extends AiclassBaseActivity {

    /* 返回按钮 */
    private LinearLayout backLayout;

    /* 下拉列表按钮 */
    private RelativeLayout dropdownLayout;

    /* 服务器地址输入框 */
    private EditText urlEditText;

    /* 连接按钮 */
    private Button connectButton;

    /* 状态显示的TextView */
    private TextView statusText;

    /* 清除缓存点击事件的TextView */
    private TextView clearCacheHintView;
    /**
     * The dropdown of saved addresses; it is null whenever it is not shown, because
     * dismissServerPopup clears it.
     */
    private PopupWindow serverPopup;
    /**
     * Set when a connect attempt starts and cleared by the handler for each of the result codes 0,
     * 1 and 2.
     */
    private boolean connecting;
    /**
     * Lets the dropdown button toggle the popup; it is reset in dismissServerPopup, which also
     * runs when the popup closes by an outside touch.
     */
    private boolean popupShowing = false;

    // 连点清空缓存的次数
    private int cacheClickCount = 0;
    // 打开日志的次数
    private int logClickCount = 0;

    /**
     * Counts taps on the header title; on the third tap the count restarts and a dialog offers to
     * clear the web view cache.
     */
    private int webCacheClickCount = 0;

    /**
     * Shared click handler for the back, dropdown, connect and clear-cache views, which picks the
     * action by view id.
     */
    private View.OnClickListener clickListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            switch (v.getId()) {

                // 返回按钮
                case R.id.back:
                    finish();
                    break;

                // 下拉列表按钮
                case R.id.dropdown:
                    toggleServerListPopup();
                    break;

                // 连接按钮
                case R.id.connect:
                    // A missing or empty address stops here with a toast, and no request is sent.
                    if (urlEditText.getText() == null
                            || TextUtils.isEmpty(urlEditText.getText().toString())) {
                        showToastTip("请输入服务器地址！");
                        return;
                    }
                    // Marked before the request so that any of the handler results clears it
                    // again.
                    connecting = true;
                    String url = urlEditText.getText().toString();
                    try{
                        // An address typed with a scheme is requested as it is; one without a
                        // scheme goes through the scheme probe, which must start from its first
                        // choice, hence the reset to 0. For example, host:8080 tries one scheme
                        // and falls back to the other on failure.
                        if (url.startsWith("http")) {
                            requestAiclassConfig(url);
                        } else {
                            schemeIndex = 0;
                            requestAiclassConfigAutoScheme(url, true);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        // A request that throws while it is being built is shown as a connection
                        // failure, the same as a network error.
                        handler.sendEmptyMessage(2);
                    }
                    break;

                // 清空缓存
                case R.id.clear_cache_hint:
                    // Eleven taps are needed: the first ten only raise the count to 10, and the
                    // eleventh blanks the cached gateway address and restarts the count.
                    if (cacheClickCount >= 10) {
                        cacheClickCount = 0;
                        SharedPrefsCache.getInstance(VLibBaseApplication.getInstance().getApplicationContext())
                                .putString("hdAiclassPortalServer", "");
                        showToastTip("已清空网关地址缓存");
                    } else {
                        cacheClickCount++;
                    }
                    break;
            }
        }
    };

    /**
     * Receives results posted by the network callbacks, so the view updates run through the
     * handler rather than straight from the callback.
     */
    private BaseHandler<HDServiceSettingActivity> handler = new BaseHandler<HDServiceSettingActivity>(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message hides the progress dialog first, including codes that the switch
            // ignores.
            dismissProgress2();
            switch (msg.what) {
                case 0:
                    connecting = false;
                    showToastTip(getResources().getString(R.string.connect_service_success));
                    // Success hands RESULT_OK back to the caller before the screen closes.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 1:
                    connecting = false;
                    statusText.setText(R.string.connect_service_faild_url_error);
                    break;
                case 2:
                    connecting = false;
                    statusText.setText(R.string.connect_service_failed);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Puts the address at the head of the saved list and drops any earlier copy, so each address
     * appears once, newest first. For example, saving B into [A, B, C] gives [B, A, C], and saving
     * B into [A] gives [B, A].
     */
    private void saveServerUrl(String url) {
        try {
            List<String> list = SharedPrefsCache.getInstance(this)
                    .getList("hdAiclassWebServerList", String.class);
            // A missing list starts empty, so the first save stores a one-item list.
            if (list == null || list.isEmpty()) {
                list = new ArrayList<>();
            }
            // Both branches build a fresh list with the address at its head; they differ only in
            // removing the old copy first.
            if (list.contains(url)) {
                list.remove(url);
                List<String> cmdList = new ArrayList<>();
                cmdList.add(url);
                cmdList.addAll(list);
                SharedPrefsCache.getInstance(this).putList("hdAiclassWebServerList", cmdList);
            } else {
                List<String> cmdList = new ArrayList<>();
                cmdList.add(url);
                cmdList.addAll(list);
                SharedPrefsCache.getInstance(this).putList("hdAiclassWebServerList", cmdList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses and then nulls the popup; popupShowing is reset after the try, so the flag is
     * cleared even if dismissing throws. The popup's own dismiss listener also calls this, which
     * keeps the field and the flag in step however the popup closes.
     */
    private void dismissServerPopup() {
        try {
            if (serverPopup != null && serverPopup.isShowing()) {
                serverPopup.dismiss();
            }
            serverPopup = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupShowing = false;
    }

    final String stripScheme(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("http://")) {
                    url = url.substring(7);
                } else if (url.startsWith("https://")) {
                    url = url.substring(8);
                }
            }
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Builds one dropdown row from a weighted label that shows the address without its scheme and
     * a fixed-size delete icon; both keep the full address as their tag, which the click handlers
     * read back.
     */
    private LinearLayout createServerItem(String url) {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);// 内容居中

        TextView textView = new TextView(this);
        linearLayout.addView(textView);
        // The child is added before its layout params are read, because addView is what gives a
        // new view its params; a width of 0 with weight 1 lets the label fill whatever space the
        // icon leaves.
        LinearLayout.LayoutParams textparams = (LinearLayout.LayoutParams) textView.getLayoutParams();
        textparams.width = 0;
        textparams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        textparams.weight = 1;

        textView.setText(stripScheme(url));
        textView.setBackgroundColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER_VERTICAL);// 内容居中
        textView.setTextSize(16);
        // Only the left padding is converted from dp; the other sides are raw pixels.
        textView.setPadding(DensityUtil.dp2px(getApplicationContext(), 30), 10, 15, 10);
        textView.setTag(url);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Picking a row puts the address, without its scheme, into the input and moves
                    // the cursor to its end; the popup closes even if that step fails.
                    String link = (String) v.getTag();
                    String stripUrl = stripScheme(link);
                    urlEditText.setText(stripUrl);
                    urlEditText.setSelection(stripUrl.length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissServerPopup();
            }
        });

        ImageView delIcon = new ImageView(this);
        linearLayout.addView(delIcon);
        delIcon.setTag(url);
        LinearLayout.LayoutParams delParams = (LinearLayout.LayoutParams) delIcon.getLayoutParams();
        // The icon size and margin are raw pixels, not dp.
        delParams.width = 30;
        delParams.height = 30;
        delParams.rightMargin = 15;
        delIcon.setImageResource(R.mipmap.ic_edittext_delete);
        // Deleting goes through DeleteServerClickListener, which asks for confirmation before
        // deleteServer receives this icon and hides its row.
        delIcon.setOnClickListener(new DeleteServerClickListener(this, delIcon));
        return linearLayout;
    }

    private void initViews() {
        findViewById(R.id.header_view_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webCacheClickCount++;
                if (webCacheClickCount >= 3) {
                    webCacheClickCount =0 ;
                    // The cache is cleared only after the user confirms; success and failure each
                    // give their own toast and log line.
                    showAlertDialog("确定要清理缓存吗？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                QbSdk.clearAllWebViewCache(VLibBaseApplication.getInstance(), true);
                                Logger.i("TAG", "user click clear web cache success",true);
                                showToastTip("清理完成");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.i("TAG", "user click clear web cache exception...",true);
                                showToastTip("清理失败");
                            }
                        }
                    });
                }
            }
        });

        backLayout = findViewById(R.id.back);
        dropdownLayout = findViewById(R.id.dropdown);
        urlEditText = findViewById(R.id.url);
        connectButton = findViewById(R.id.connect);
        statusText = findViewById(R.id.status);
        clearCacheHintView = findViewById(R.id.clear_cache_hint);

        // The debug log check row is hidden each time the screen is built.
        findViewById(R.id.ll_debug_log_check).setVisibility(View.GONE);

        EditText debugUrlEdit = findViewById(R.id.et_debug_url);
        // A saved debug web url, if there is one, is shown for editing.
        String url = SharedPrefsCache.getInstance(this).getString("debugTestWebUrl");
        if (!StringUtils.isEmpty(url)) {
            debugUrlEdit.setText(url);
        }
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is trimmed and rejected when empty, so blank input never replaces the
                // saved url.
                String url = debugUrlEdit != null && debugUrlEdit.getText() != null
                        ? debugUrlEdit.getText().toString() : null;
                if (url != null) {
                    url = url.trim();
                }
                if (StringUtils.isEmpty(url)) {
                    ToastUtils.showShort("请输入web调试地址");
                    return;
                }
                SharedPrefsCache.getInstance(HDServiceSettingActivity.this).putString("debugTestWebUrl", url.trim());
                ToastUtils.showShort("保存成功");
            }
        });

        findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing removes the saved key instead of storing an empty value.
                SharedPrefsCache.getInstance(HDServiceSettingActivity.this).removeKeys("debugTestWebUrl");
                debugUrlEdit.setText("");
                ToastUtils.showShort("清空成功");
            }
        });

        findViewById(R.id.btn_add_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only fills the field; nothing is stored until the save button is pressed.
                debugUrlEdit.setText("http://203.0.113.10:1936/ai-class-login.html#/login");
            }
        });

        TextView versionText = findViewById(R.id.tv_version);
        String version = DeviceInfoUtil.getVersionName(VLibBaseApplication.getInstance());
        versionText.setText(version);
        findViewById(R.id.item_version_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tenth tap raises the count to 10, turns on remote debug logging and
                    // shows the log folder, which is built from the external files path and the
                    // configured log directory name. Any exception restarts the count.
                    logClickCount++;
                    if (logClickCount >= 10) {
                        logClickCount = 0;
                        String rootDir = BaseDefaultConfig.appExternalFilesPath.getDefaultValue()
                                + File.separator + BaseDefaultConfigUtil.getInstance().getValue(BaseDefaultConfig.logRootDirName);
                        showToastTip("已开启日志记录，日志保存路径：" + rootDir);
                        Logger.setRemoteDebugLogFlag(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logClickCount = 0;
                }
            }
        });
    }

    /**
     * 删除服务地址
     */
    final void deleteServer(ImageView delIcon, String url) {
        // Removes the address from the saved list. If others remain, the list head becomes the
        // current server and the cached gateway is blanked. If none remain, the server and gateway
        // keys are removed and a cleared marker is stored. In both cases the input is changed if
        // it was showing the deleted address, and the row is hidden.
        try {
            List<String> list = SharedPrefsCache.getInstance(this)
                    .getList("hdAiclassWebServerList", String.class);
            // An address that is not in the list, for example one already deleted, changes
            // nothing.
            if (list != null && list.contains(url)) {
                list.remove(url);
                // The shortened list is stored before any other key, so the popup and later saves
                // see it.
                SharedPrefsCache.getInstance(this).putList("hdAiclassWebServerList", list);
                Logger.i("TAG", "processDelServerUrl...url = " + url, true);

                if (!list.isEmpty()) {// 移除该条记录
                    String currentUrl = urlEditText.getText().toString();
                    // The input holds addresses without their scheme, so the deleted address is
                    // compared in that form.
                    if (stripScheme(url).equals(currentUrl)) {
                        String targetUrl = stripScheme(list.get(0));
                        urlEditText.setText(targetUrl);
                        urlEditText.setSelection(targetUrl.length());
                    }
                    // The head of the remaining list, newest first as saveServerUrl orders it,
                    // becomes the current server even when the deleted address was not the current
                    // one.
                    SharedPrefsCache.getInstance(this).putString("hdAiclassWebServer", list.get(0));
                    // 清空网关
                    SharedPrefsCache.getInstance(this).putString("hdAiclassPortalServer", "");
                    AiclassManager.getInstance().initWebDomainUrl();
                    ((ViewGroup) delIcon.getParent()).setVisibility(View.GONE);
                } else {
                    String currentUrl = urlEditText.getText().toString();
                    if (stripScheme(url).equals(currentUrl)) {
                        urlEditText.setText("");// 直接清空地址
                    }
                    // 添加服务地址清空网关的标识
                    SharedPrefsCache.getInstance(this).putString("hdAiclassWebServerClear", "0");
                    Logger.i("TAG", "add server clear tag.....", true);
                    SharedPrefsCache.getInstance(this).removeKeys("hdAiclassWebServer");
                    SharedPrefsCache.getInstance(this).removeKeys("hdAiclassPortalServer");
                    AiclassManager.getInstance().initWebDomainUrl();
                    ((ViewGroup) delIcon.getParent()).setVisibility(View.GONE);
                    // With no addresses left the popup has nothing to show, so it is closed.
                    dismissServerPopup();
                    ToastUtils.showShort("服务器地址已清空");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens or closes the address popup; with no saved addresses the dropdown button does nothing.
     */
    private void toggleServerListPopup() {
        List<String> list = SharedPrefsCache.getInstance(this)
                .getList("hdAiclassWebServerList", String.class);
        if (list == null || list.isEmpty()) {
            return;
        }
        try {
            if (popupShowing) {
                dismissServerPopup();
            } else {
                LinearLayout rootLayout = new LinearLayout(this);
                rootLayout.setOrientation(LinearLayout.VERTICAL);
                for (String url : list) {
                    rootLayout.addView(createServerItem(url));
                }
                // Each row is given 40dp and the popup is capped at four rows. For example, 3
                // addresses give 120dp, and 6 addresses give 160dp with scrolling.
                int contentHeight = list.size() * 40;
                int popHeight = contentHeight;
                if (list.size() > 4) {
                    popHeight = 160;
                }
                MaxHeightScrollView maxHeightScrollView = new MaxHeightScrollView(this);
                maxHeightScrollView.addView(rootLayout);
                maxHeightScrollView.setMaxHeight(DensityUtil.dp2px(getApplicationContext(), popHeight));
                // The popup is 380dp wide, and its height is the same dp value as the scroll
                // view's maximum height.
                serverPopup = new PopupWindow(maxHeightScrollView,
                        DensityUtil.dp2px(getApplicationContext(), 380),
                        DensityUtil.dp2px(getApplicationContext(), popHeight));
                serverPopup.setOutsideTouchable(true);
                serverPopup.showAsDropDown(urlEditText);
                // Outside touches close the popup, and this listener resets the field and the flag
                // when they do.
                serverPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        dismissServerPopup();
                    }
                });
                popupShowing = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestAiclassConfig(String url) {
        showProgressWithMessage(getResources().getString(R.string.connect_searching));
        Logger.i("TAG", "sendGetAiclassConfigRequest aiclassConfigInfo start...." + url,true);
        String requestUrl = url;
        if (!requestUrl.endsWith("/")) {
            requestUrl = requestUrl + "/";
        }
        GetRequest request = OkGo.get(requestUrl + "update/clientupgrade.js");
        request.readTimeOut(10000L);
        request.tag("aiclass_getConfig");
        request.cacheMode(CacheMode.DEFAULT);
        request.execute(new AiclassConfigCallback<AiclassConfigInfo>(AiclassConfigInfo.class) {
                    @Override
                    protected void onError(HttpJsonException httpJsonException) {
                        // A result that arrives while the activity is finishing is dropped, so the
                        // handler is not driven after finish.
                        if (isFinishing()) {
                            return;
                        }
                        Logger.w("TAG", "sendGetAiclassConfigRequest aiclassConfigInfo onFailed:" + httpJsonException);
                        handler.sendEmptyMessage(2);
                    }

                    @Override
                    public void onSuccess(AiclassConfigInfo result, Call call, Response response) {
                        if (isFinishing()) {
                            return;
                        }
                        Logger.i("TAG", "sendGetAiclassConfigRequest aiclassConfigInfo success:" + result,true);
                        // A reply counts only if its config map has a non-null PadGatewayUrl that
                        // starts with http after trimming; anything else is reported as code 1.
                        if (result == null || result.getConfigMap() == null || result.getConfigMap().isEmpty()
                                || result.getConfigMap().get("PadGatewayUrl") == null) {
                            handler.sendEmptyMessage(1);
                        } else {
                            String adminUrl = result.getConfigMap().get("PadGatewayUrl");
                            adminUrl = adminUrl.trim();
                            if (adminUrl.startsWith("http")) {
                                // The address is saved as the user typed it, not as the request
                                // url with the added slash.
                                saveServerUrl(url);
                                SharedPrefsCache.getInstance(HDServiceSettingActivity.this).putString("hdAiclassWebServer", url);
                                SharedPrefsCache.getInstance(HDServiceSettingActivity.this).putString("hdAiclassPortalServer", adminUrl);
                                // Both keys are written before initWebDomainUrl runs and before
                                // the success message closes the screen.
                                AiclassManager.getInstance().initWebDomainUrl();
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                });
    }

    /**
     * 0 selects the first scheme to try and 1 the fallback; it is reset by the connect button and
     * by any successful reply.
     */
    private int schemeIndex = 0;

    public void requestAiclassConfigAutoScheme(String url, boolean checkSecond) {
        String urlPrefix = "";
        if (TextUtils.equals(FlavorEnum.BOYAJIAOYU.getValue(), "aiclass")) {
            if (schemeIndex == 0) {
                urlPrefix = "http://";
            } else {
                urlPrefix = "https://";
            }
        } else {
            if (schemeIndex == 0) {
                urlPrefix = "https://";
            } else {
                urlPrefix = "http://";
            }
        }
        // fullUrl keeps the chosen scheme without the added slash, and it is what gets saved on
        // success.
        final String fullUrl = urlPrefix + url;
        showProgressWithMessage(getResources().getString(R.string.connect_searching));
        String requestUrl = fullUrl;
        if (!requestUrl.endsWith("/")) {
            requestUrl = requestUrl + "/";
        }
        Logger.i("TAG", "sendGetAiclassConfigRequestAutoCheckScheme start...." + requestUrl, true);
        GetRequest request = OkGo.get(requestUrl + "update/clientupgrade.js");
        request.readTimeOut(10000L);
        // Unlike requestAiclassConfig, this request also sets a 10-second connect timeout, which
        // limits how long an unreachable scheme waits before the fallback.
        request.connTimeOut(10000L);
        request.tag("aiclass_getConfig");
        request.cacheMode(CacheMode.DEFAULT);
        request.execute(new AiclassConfigCallback<AiclassConfigInfo>(AiclassConfigInfo.class) {
                    @Override
                    protected void onError(HttpJsonException httpJsonException) {
                        if (isFinishing()) {
                            return;
                        }
                        Logger.i("TAG", "sendGetAiclassConfigRequestAutoCheckScheme onFailed:" + httpJsonException,true);
                        // Only the first attempt can retry; the retry runs with checkSecond false,
                        // so its failure reaches the else branch and reports code 2.
                        if (checkSecond && schemeIndex == 0) {
                            schemeIndex = 1;
                            requestAiclassConfigAutoScheme(url, false);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    }

                    @Override
                    public void onSuccess(AiclassConfigInfo result, Call call, Response response) {
                        // Reset before the isFinishing check, so the next probe starts again from
                        // the first scheme.
                        schemeIndex = 0;
                        if (isFinishing()) {
                            return;
                        }
                        Logger.i("TAG", "sendGetAiclassConfigRequestAutoCheckScheme success:" + result,true);
                        if (result == null || result.getConfigMap() == null || result.getConfigMap().isEmpty()
                                || result.getConfigMap().get("PadGatewayUrl") == null) {
                            handler.sendEmptyMessage(1);
                        } else {
                            // Same checks and stores as requestAiclassConfig, except that the
                            // scheme-prefixed fullUrl is saved in place of the typed text.
                            String adminUrl = result.getConfigMap().get("PadGatewayUrl");
                            adminUrl = adminUrl.trim();
                            if (adminUrl.startsWith("http")) {
                                saveServerUrl(fullUrl);
                                SharedPrefsCache.getInstance(HDServiceSettingActivity.this).putString("hdAiclassWebServer", fullUrl);
                                SharedPrefsCache.getInstance(HDServiceSettingActivity.this).putString("hdAiclassPortalServer", adminUrl);
                                AiclassManager.getInstance().initWebDomainUrl();
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onCreateAddListener(Bundle arg0) {
        // These view fields are set by initViews in onCreateFindView, which must run first or they
        // are still null here.
        backLayout.setOnClickListener(clickListener);
        dropdownLayout.setOnClickListener(clickListener);
        connectButton.setOnClickListener(clickListener);
        clearCacheHintView.setOnClickListener(clickListener);
        urlEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (statusText != null) {
                    statusText.setText(""); //输入框文字变化时清空显示的连接状态
                }
            }
        });

    }

    @Override
    protected void onCreateFindView(Bundle arg0) {
        // The soft keyboard stays hidden on open, and the layout is set before initViews looks up
        // its views.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_service_setting);

        initViews();
    }

    @Override
    protected void onCreateInitData(Bundle arg0) {
        // 展示逻辑：上一次保存的服务地址 > 默认服务地址
        String currentUrl = SharedPrefsCache.getInstance(this).getString("hdAiclassWebServer");
        // With no saved server, the default address is shown unless AiclassManager reports the
        // server as cleared, in which case the input stays empty.
        if (TextUtils.isEmpty(currentUrl)) {
            String adminUrl = AiclassManager.getInstance().isWebServerCleared() ? "" : AiclassManager.defaultWebServer;
            currentUrl = adminUrl;
        }
        String displayUrl = stripScheme(currentUrl);
        urlEditText.setText(displayUrl);
        if (!StringUtils.isEmpty(displayUrl)) {
            urlEditText.setSelection(displayUrl.length());
        }

        try {
            List<String> list = SharedPrefsCache.getInstance(this)
                    .getList("hdAiclassWebServerList", String.class);
            // The saved list is seeded only when it is empty and an address is shown: the current
            // address first, then the default if it differs. For example, a saved X gives [X,
            // default], while showing the default gives [default].
            if (list == null || list.isEmpty()) {
                if (!TextUtils.isEmpty(currentUrl)) {
                    List<String> cmdList = new ArrayList<>();
                    cmdList.add(currentUrl);
                    if (!AiclassManager.defaultWebServer.equals(currentUrl)) {
                        cmdList.add(AiclassManager.defaultWebServer);
                    }
                    SharedPrefsCache.getInstance(this).putList("hdAiclassWebServerList", cmdList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts with no popup open and the toggle flag false.
        popupShowing = false;
        dismissServerPopup();
    }

    @Override
    protected void onCreateTaskAddView() {

    }

    @Override
    protected void onCreateTaskLoadData() {

    }

}
