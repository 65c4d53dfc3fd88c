/*
 * Coordinates login, server addresses and device-side helpers around one AiclassUserLoginInfo
 * owned by a lazily created singleton. Login is a chain of asynchronous OkGo requests driven by
 * the flowCallback listener. Each successful response is stored in userLoginInfo and then triggers
 * the listener method that sends the next request. Server errors end the chain in the caller's
 * UserLoginCallback. Request URLs are built from the static webDomainUrl or portalDomainUrl, which
 * are read from SharedPrefsCache and end with a slash, so portal calls need the login chain to
 * have set the portal address first. Other methods reuse that state to open and edit files, check
 * upgrades, fetch local server resources, upload files and manage overlay permission.
 */
package cn.com.obretec.smartedu.aiclass.app2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import cn.com.obretec.smartedu.aiclass.AiclassConfig;
import cn.com.obretec.smartedu.aiclass.activity.HDAiclassCameraActivity;
import cn.com.obretec.smartedu.aiclass.activity.MainActivity;
import cn.com.obretec.smartedu.aiclass.activity.UpgradeActivity;
import cn.com.obretec.smartedu.aiclass.activity.VideoPlayActivity;
import cn.com.obretec.smartedu.aiclass.app.AiclassApplication;
import cn.com.obretec.smartedu.aiclass.download.DownloadListener;
import cn.com.obretec.smartedu.aiclass.download.DownloadManager;
import cn.com.obretec.smartedu.aiclass.server.LocalServer;
import cn.com.obretec.smartedu.aiclass.callback.AiclassApiListener;
import cn.com.obretec.smartedu.aiclass.callback.AiclassConfigCallback;
import cn.com.obretec.smartedu.aiclass.callback.AiclassJsonCallback;
import cn.com.obretec.smartedu.aiclass.callback.AuthCallback;
import cn.com.obretec.smartedu.aiclass.callback.DataCallback;
import cn.com.obretec.smartedu.aiclass.callback.ProgressCallback;
import cn.com.obretec.smartedu.aiclass.callback.StatusCallback;
import cn.com.obretec.smartedu.aiclass.callback.StringCallback;
import cn.com.obretec.smartedu.aiclass.callback.UserLoginCallback;
import cn.com.obretec.smartedu.aiclass.entity.AiclassAppidInfo;
import cn.com.obretec.smartedu.aiclass.entity.AiclassAppidInfoResponse;
import cn.com.obretec.smartedu.aiclass.entity.AiclassBaseResponse;
import cn.com.obretec.smartedu.aiclass.entity.AiclassConfigInfo;
import cn.com.obretec.smartedu.aiclass.entity.AiclassCustomLoginReq;
import cn.com.obretec.smartedu.aiclass.entity.AiclassCustomLoginResponse;
import cn.com.obretec.smartedu.aiclass.entity.AiclassUserLoginInfo;
import cn.com.obretec.smartedu.aiclass.entity.EcoAccreditInfo;
import cn.com.obretec.smartedu.aiclass.entity.EcoAccreditResponse;
import cn.com.obretec.smartedu.aiclass.entity.EcoClassInfoResponse;
import cn.com.obretec.smartedu.aiclass.entity.EcoStudentInfo;
import cn.com.obretec.smartedu.aiclass.entity.EcoStudentInfoResponse;
import cn.com.obretec.smartedu.aiclass.entity.EcoUploadFSResponse;
import cn.com.obretec.smartedu.aiclass.entity.EcoUserInfo;
import cn.com.obretec.smartedu.aiclass.entity.EcoUserToken;
import cn.com.obretec.smartedu.aiclass.entity.GetEcoAccreditCodeReq;
import cn.com.obretec.smartedu.aiclass.entity.GetEcoClassInfoReq;
import cn.com.obretec.smartedu.aiclass.entity.GetEcoStudentInfoReq;
import cn.com.obretec.smartedu.aiclass.entity.GetRoomConnectWsReq;
import cn.com.obretec.smartedu.aiclass.entity.GetUserAuthInfoReq;
import cn.com.obretec.smartedu.aiclass.entity.HttpJsonException;
import cn.com.obretec.smartedu.aiclass.entity.JSAppVersionInfo;
import cn.com.obretec.smartedu.aiclass.entity.RoomConnectResponse;
import cn.com.obretec.smartedu.aiclass.entity.UpdatePwdReq;
import cn.com.obretec.smartedu.aiclass.entity.UpdateUserHeadInfo;
import cn.com.obretec.smartedu.aiclass.entity.UpdateUserHeadReq;
import cn.com.obretec.smartedu.aiclass.entity.UserAuthInfo;
import cn.com.obretec.smartedu.aiclass.entity.UserAuthInfoResponse;
import cn.com.obretec.smartedu.aiclass.util.AesEncryptor;
import cn.com.obretec.smartedu.aiclass.util.AiclassErrorCode;
import cn.com.obretec.smartedu.aiclass.util.DeviceInfoUtil;
import cn.com.obretec.smartedu.aiclass.util.FileUtil;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;
import cn.com.obretec.smartedu.aiclass.util.StoragePaths;
import cn.com.obretec.smartedu.aiclass.util.StringUtils;
import cn.com.obretec.smartedu.aiclass.util.TopActivityUtils;
import cn.com.obretec.smartedu.aiclass.view.SubmitWindow;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;

import com.tencent.smtt.sdk.QbSdk;
import cn.com.obretec.smartedu.aiclass.R;
import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.process.ProcessServiceFactory;
import com.v.service.lib.base.ui.BaseActivity;
import com.v.service.lib.base.utils.FastJsonUtil;
import com.v.service.lib.base.utils.FileOperateUtil;
import com.v.service.lib.base.utils.SharedPrefsManager;
import com.v.service.lib.base.utils.StringUtil;
import com.v.service.lib.base.utils.ZipUtil;

import okhttp3.Call;
import okhttp3.Response;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AiclassManager {

    /**
     * Created lazily by getInstance. The constructor reads the stored web server address, so the
     * first getInstance call needs VLibBaseApplication to be initialised already.
     */
    private static AiclassManager instance;
    /**
     * Live login state that the login chain fills in step by step. It is created empty in the
     * constructor and never reassigned, so every step changes the same object that onUserAuth
     * finally persists and hands to the login callback.
     */
    private AiclassUserLoginInfo userLoginInfo;//登陆信息
    /**
     * Fallback web server that initWebDomainUrl uses when nothing is stored. It is public and
     * static, so changing it affects only later initWebDomainUrl calls.
     */
    public static String defaultWebServer = AiclassConfig.ailabUrl;
    /**
     * Fallback portal server that initPortalDomainUrl uses when no portal address is stored.
     */
    public static String defaultPortalServer = AiclassConfig.openUrl;
    /**
     * Base for the config file, upgrade check, room connect request and local server downloads.
     * After initWebDomainUrl it ends with a slash whenever it is non-empty. It stays empty when
     * nothing is stored and the clear flag is "0".
     */
    public static String webDomainUrl = null;
    /**
     * Base for every portal API call. It is null until initPortalDomainUrl runs, which the login
     * chain does in its first step whether or not the config request is sent.
     */
    public static String portalDomainUrl = null;

    /**
     * Receives the end of the current login chain. It is replaced on every startLogin call, so
     * only the latest caller hears about requests still in flight.
     */
    private UserLoginCallback loginCallback;

    /**
     * Held for other components through the getter and setter below.
     */
    private StatusCallback hostListener;

    public StatusCallback getHostListener() {
        return hostListener;
    }

    public void setHostListener(StatusCallback listener) {
        hostListener = listener;
    }

    /**
     * Private, so instances come only from getInstance. It resolves the web server address and
     * then creates the empty login info.
     */
    private AiclassManager() {
        initLoginInfo();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances holding separate
     * login state.
     */
    public static synchronized AiclassManager getInstance() {
        if (instance == null) {
            instance = new AiclassManager();
        }
        return instance;
    }

    /**
     * Called only from the constructor. It resolves webDomainUrl from storage and gives
     * userLoginInfo a fresh empty object.
     */
    private void initLoginInfo() {
        initWebDomainUrl();
        userLoginInfo = new AiclassUserLoginInfo();
    }

    /**
     * 获取登录信息(外部)
     *
     * @return
     */
    public AiclassUserLoginInfo getLoginInfo() {
        // Returns the live object only when both the token and the user info are set, which
        // happens in the custom login step. Otherwise it parses the JSON that saveLoginInfo wrote
        // under HDAiclassLoginInfo. The parsed copy is not assigned to userLoginInfo, so each call
        // parses again and changes to the copy are not kept. Returns null when nothing is stored
        // or parsing throws.
        if (userLoginInfo != null && userLoginInfo.getEcoUserToken() != null && userLoginInfo.getEcoUserInfo() != null) {
            return userLoginInfo;
        }
        //缓存中读取
        try {
            String lastLoginInfo = SharedPrefsCache.getInstance(VLibBaseApplication.getInstance().getApplicationContext()).getString("HDAiclassLoginInfo");
            if (StringUtil.isNull(lastLoginInfo)) {
                return null;
            }
            return FastJsonUtil.fromJson(lastLoginInfo, AiclassUserLoginInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return null;
    }

    /**
     * 保存登陆信息到本地
     * @param userInfo
     */
    public void saveLoginInfo(AiclassUserLoginInfo userInfo){
        // Serialises the whole login info to JSON under the key that getLoginInfo reads, including
        // the password field set by startLogin and saveLastPassword. Null input is ignored, and
        // write failures are only printed.
        if(userInfo ==null){
            return;
        }
        try {
            SharedPrefsCache.getInstance(VLibBaseApplication.getInstance().getApplicationContext()).putString("HDAiclassLoginInfo", FastJsonUtil.toJson(userInfo));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前用户ID(外部)
     * @return
     */
    public String getUserId2() {
        // Reads only the in-memory login info, never the stored copy, so it returns null until the
        // login step has set the user info. Each nested check turns a missing level into null.
        try {
            if (userLoginInfo != null) {
                if (userLoginInfo.getEcoUserInfo() != null) {
                    if (userLoginInfo.getEcoUserInfo().getUserId() != null) {
                        return userLoginInfo.getEcoUserInfo().getUserId();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取用户昵称(外部)
     * @return
     */
    public String getRealName2() {
        // Same lookup as getUserId2, for the real name; openStudentRoomPage sends this value as
        // the userName parameter.
        try {
            if (userLoginInfo != null) {
                if (userLoginInfo.getEcoUserInfo() != null) {
                    if (userLoginInfo.getEcoUserInfo().getRealName() != null) {
                        return userLoginInfo.getEcoUserInfo().getRealName();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 创建X5WebView内核Intent(外部)
     *
     * @param currActivity
     * @param userLoginInfo
     * @return
     */
    public Intent createX5Intent(Activity currActivity, AiclassUserLoginInfo userLoginInfo) {
        // Requires an activity plus the appid info and accredit info, which the pad-info and
        // accredit steps of the login chain set; without any of them it returns null. The extras
        // written here are the ones parseWebMainUrl reads back: URL, accredit_code, TOKEN, classId
        // and className.
        try {
            if (currActivity != null && userLoginInfo != null && userLoginInfo.getAiclassAppidInfo() != null && userLoginInfo.getEcoAccreditInfo() != null) {
                String url = userLoginInfo.getAiclassAppidInfo().getPadUrl();
                String accredit_code = userLoginInfo.getEcoAccreditInfo().getAccreditCode();
                Logger.i("AiclassManager", "processGoX5WebView--->url:" + url + " ,accreditCode:" + accredit_code, true);

                Intent intent = new Intent(currActivity, MainActivity.class);
                intent.putExtra("URL", url);//主页地址
                intent.putExtra("accredit_code", accredit_code);//授权令牌
                intent.putExtra("HEADER", "n");
                intent.putExtra("Orientation", "0");
                if(userLoginInfo.getEcoUserToken()!=null) {
                    intent.putExtra("TOKEN", userLoginInfo.getEcoUserToken().getAccess_token());
                }
                if (userLoginInfo.getEcoStudentInfo() != null) {
                    intent.putExtra("classId", userLoginInfo.getEcoStudentInfo().getClassId());
                    String className = userLoginInfo.getEcoStudentInfo().getClassName();
                    if (!StringUtils.isEmpty(className)) {
                        // The class name is URL-encoded as UTF-8 because parseWebMainUrl appends
                        // it to the query string unchanged. For example, a name containing spaces
                        // arrives with plus signs in their place.
                        intent.putExtra("className", URLEncoder.encode(className, "utf-8"));
                    }
                }

                return intent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 启动X5WebView内核(外部)
     *
     * @param currActivity
     * @param userLoginInfo
     * @return
     */
    public boolean startX5WebView(Activity currActivity, AiclassUserLoginInfo userLoginInfo) {
        // Checks the same fields as createX5Intent, so startActivity never receives a null intent.
        // It then finishes the calling activity so the web page replaces it. A launch failure
        // returns false and leaves the caller running.
        try {
            if (currActivity == null || userLoginInfo == null || userLoginInfo.getAiclassAppidInfo() == null || userLoginInfo.getEcoAccreditInfo() == null) {
                return false;
            }
            currActivity.startActivity(createX5Intent(currActivity, userLoginInfo));
            currActivity.finish();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 解析web主页地址，拼接用户及配置参数
     *
     * @param intent
     * @return
     */
    public String parseWebMainUrl(Intent intent) {
        // A null intent yields an empty string, not null.
        if (intent == null) {
            Logger.w("AiclassManager", "processParseWebMainUrl--->intent is null.");
            return "";
        }
        Logger.i("AiclassManager", "processParseWebMainUrl--->start...", true);
        String mainUrl = null;
        try {
            // Reads the in-memory login info. In a new instance where login has not run, the check
            // fails and the else branch returns the bare URL.
            AiclassUserLoginInfo loginInfo = userLoginInfo;
            if (loginInfo != null && loginInfo.getEcoUserInfo() != null && loginInfo.getAiclassAppidInfo() != null) {
                String url = intent.getStringExtra("URL");
                // The separator depends on whether the page URL already has a query: a URL without
                // '?' gets '?', and one that has a query gets '&'. An empty URL gets neither, so
                // the result then starts with userId=.
                if (!StringUtils.isEmpty(url)) {
                    if (url.contains("?")) {
                        url = url + "&";
                    } else {
                        url = url + "?";
                    }
                }
                String userId = loginInfo.getEcoUserInfo().getUserId();
                String token = intent.getStringExtra("TOKEN");
                // locale is always zh_CN and deviceType is always 2. For user u1, accredit code A
                // and token T, the appended part reads
                // userId=u1&locale=zh_CN&accredit_code=A&deviceType=2&token=T, followed by classId
                // and className when they are present.
                mainUrl = url + "userId=" + userId + "&locale=zh_CN&accredit_code=" + intent.getStringExtra("accredit_code") + "&deviceType=2&token=" + token;
                String classId = intent.getStringExtra("classId");
                if (!StringUtils.isEmpty(classId)) {
                    mainUrl = mainUrl + "&classId=" + classId;
                }
                String className = intent.getStringExtra("className");
                if (!StringUtils.isEmpty(className)) {
                    mainUrl = mainUrl + "&className=" + className;
                }
                if (loginInfo.getAiclassAppidInfo() != null) {
                    AiclassAppidInfo appidInfo = loginInfo.getAiclassAppidInfo();
                    String showAiClass = appidInfo.getShowAiClass();
                    String showAiTest = appidInfo.getShowAiTest();
                    String showAppCenter = appidInfo.getShowAppCenter();
                    // On class badge devices whose organisation and class pass
                    // DeviceInfoUtil.isClassEnabled, the show flags for the class and test entries
                    // are forced to 1. The app-center flag always comes from the server. Each flag
                    // is appended only when it is non-empty.
                    if (DeviceInfoUtil.isClassBadgeDevice() && loginInfo.getEcoUserInfo() != null && loginInfo.getEcoStudentInfo() != null
                            && DeviceInfoUtil.isClassEnabled(loginInfo.getEcoUserInfo().getOrgId(), loginInfo.getEcoStudentInfo().getClassId())) {
                        showAiClass = "1";
                        showAiTest = "1";
                    }
                    Logger.i("AiclassManager", "processParseWebMainUrl--->config showAiclass:" + showAiClass + " ,showAiTest:" + showAiTest + " ,showAppCenter:" + showAppCenter);
                    if (!StringUtils.isEmpty(showAiClass)) {
                        mainUrl = mainUrl + "&showAiClass=" + showAiClass;
                    }
                    if (!StringUtils.isEmpty(showAiTest)) {
                        mainUrl = mainUrl + "&showAiTest=" + showAiTest;
                    }
                    if (!StringUtils.isEmpty(showAppCenter)) {
                        mainUrl = mainUrl + "&showAppCenter=" + showAppCenter;
                    }
                }
            } else {
                // Without user info or appid info, the URL extra is returned unchanged with no
                // user parameters.
                mainUrl = intent.getStringExtra("URL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.i("AiclassManager", "processParseWebMainUrl--->end...mianUrl:" + mainUrl, true);
        return mainUrl;
    }


    /**
     * 比较版本号
     *
     * @param localVersionName
     * @param newVersionName
     * @return 1--有新版本，0--相同，-1--无新版本或比较失败
     */
    public int compareVersionName(String localVersionName, String newVersionName) {
        // Returns 1 when newVersionName is higher and 0 when equal. It returns -1 when lower, when
        // either is empty, or when parsing fails before any status was set. With equal segment
        // counts the segments are compared one by one as integers: 1.2.3 against 1.3.0 gives 0 for
        // the first segment, then 3 > 2 returns 1.
        Log.i("AiclassManager", "compareVersionName--->localVersion:" + localVersionName + " ,newVerson:" + newVersionName);
        int holdStatus = -1;
        try {
            if (!StringUtil.isNull(localVersionName) && !StringUtil.isNull(newVersionName)) {
                String[] verArr = localVersionName.split("\\.");
                String[] verArrNet = newVersionName.split("\\.");

                if (verArr != null && verArrNet != null) {
                    // When the segment counts differ, the dots are removed and the digit strings
                    // compared as whole numbers. For example, 1.2 against 1.2.1 compares 12 with
                    // 121 and returns 1. A non-numeric segment throws; the exception is caught and
                    // the last status set is kept.
                    if (verArr.length < 0 || verArr.length != verArrNet.length) {
                        String localDigits = localVersionName.replaceAll("\\.", "");
                        String newDigits = newVersionName.replaceAll("\\.", "");
                        int localNumber = Integer.valueOf(localDigits);
                        int newNumber = Integer.valueOf(newDigits);

                        if (newNumber > localNumber) {
                            holdStatus = 1;
                        }
                        else if (newNumber == localNumber) {
                            holdStatus = 0;
                        }
                    } else {
                        // An equal segment only sets 0 and moves on, so the first differing
                        // segment decides the result. If every segment is equal, the result is 0.
                        for (int i = 0; i < verArr.length; i++) {
                            int local = Integer.valueOf(verArr[i]);
                            int net = Integer.valueOf(verArrNet[i]);

                            if (net > local) {
                                holdStatus = 1;
                                break;
                            }
                            else if (net == local) {
                                holdStatus = 0;
                            }
                            else {
                                holdStatus = -1;
                                break;
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("AiclassManager", "compareVersionName--->ret:" + holdStatus);

        return holdStatus;
    }

    /**
     * 获取web服务地址
     */
    public void initWebDomainUrl() {
        // An empty stored address falls back to defaultWebServer unless hdAiclassWebServerClear is
        // "0". In that case the address stays empty and startLogin refuses to log in with error
        // 4004.
        webDomainUrl = SharedPrefsCache.getInstance(VLibBaseApplication.getInstance().getApplicationContext()).getString("hdAiclassWebServer");

        if (TextUtils.isEmpty(webDomainUrl)) {
            if(!isWebServerCleared()) {
                webDomainUrl = defaultWebServer;
            }
        }

        if (!StringUtil.isNull(webDomainUrl)) {
            // Any non-empty resolved address writes "1" to the clear flag. After that, a later
            // empty stored address falls back to the default again.
            SharedPrefsCache.getInstance(VLibBaseApplication.getInstance().getApplicationContext()).putString("hdAiclassWebServerClear","1");

            if (!webDomainUrl.endsWith("/")) {
                webDomainUrl += "/";
            }
        }

        Logger.i("AiclassManager", "initWebDomainUrl webDomainUrl...." + webDomainUrl,true);
    }

    /**
     * 判定web地址缓存是否已经清除
     */
    public boolean isWebServerCleared(){
        // True only for the exact string "0"; a missing flag or "1" counts as not cleared.
        String needClear = SharedPrefsCache.getInstance(VLibBaseApplication.getInstance().getApplicationContext()).getString("hdAiclassWebServerClear");
        if("0".equals(needClear)){
            return true;
        }
        return false;
    }


    /**
     * 获取门户服务地址
     */
    public void initPortalDomainUrl() {
        // There is no clear flag here, unlike the web address: an empty stored portal always falls
        // back to defaultPortalServer. The login chain calls this after the portal address is
        // stored, and the result ends with a slash so API paths can be appended directly.
        portalDomainUrl = SharedPrefsCache.getInstance(VLibBaseApplication.getInstance().getApplicationContext()).getString("hdAiclassPortalServer");
        if (TextUtils.isEmpty(portalDomainUrl)) {
            portalDomainUrl = defaultPortalServer;
        }

        if (!StringUtil.isNull(portalDomainUrl)) {
            if (!portalDomainUrl.endsWith("/")) {
                portalDomainUrl += "/";
            }
        }
        Logger.i("AiclassManager", "initPortalDomainUrl portalDomainUrl...." + portalDomainUrl,true);
    }

    /**
     * 保存图片到相册
     * @param filePath
     * @return
     */
    public boolean saveImageToGallery(String filePath) {
        // An empty path returns false. On Android 10 and later the file must exist, and it is
        // added to the gallery through MediaStore.insertImage. On earlier versions a MediaStore
        // row pointing at the path is inserted and a media scan broadcast is sent, with no
        // existence check. Any exception returns false; otherwise the result is true.
        if(TextUtils.isEmpty(filePath)){
            return false;
        }

        try {
            Context context = VLibBaseApplication.getInstance().getApplicationContext();
            File imgFile = new File(filePath);
            // Used only in the pre-Android 10 branch, which records every file as JPEG whatever it
            // holds.
            String  mimeType = "image/jpeg";
            if (Build.VERSION. SDK_INT >= Build.VERSION_CODES.Q) {
                if(!imgFile.exists()){
                    return false;
                }
                //把文件插入到系统图库
                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), imgFile.getAbsolutePath(), imgFile.getName(), null);
                } catch (Exception e) {
                    e.printStackTrace();

                    return false;
                }
            } else {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imgFile.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis()+"");
                context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                //保存图片后发送广播通知更新数据库
                Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                        + imgFile.getAbsolutePath()));
                context.sendBroadcast(scannerIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();

            return false;
        }

        return true;
    }

    /**
     * 加载用户头像
     * @param context
     * @param headStr
     * @param imageView
     */
    public void loadUserHead(Context context, String headStr, ImageView imageView) {
        // The head string is appended directly after fs/media on the portal base, so it must carry
        // its own leading separator, and portalDomainUrl must already be set by login. Memory
        // caching is skipped while disk caching stays on. The image is cropped to a circle, with
        // the default head shown until it loads.
        if(!TextUtils.isEmpty(headStr) && imageView !=null){
            try {
                String photoUrl = portalDomainUrl +"fs/media"+headStr;
                Logger.i("AiclassManager", "loadUserHeadImg headUrl--->" + photoUrl,false);

                com.bumptech.glide.Glide.with(context)
                        .load(photoUrl)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.icon_ai_head_default)
                        .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.CircleCrop()))
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 打开本地文件
     * @param context
     * @param filePath
     * @return
     */
    public boolean openLocalFile(Context context, String filePath, boolean asEdit, boolean verifyOverlayPermission) {
        // Returns false for a null context, an empty path or a missing file. asEdit chooses the
        // URI grant given to the viewer (write instead of read). verifyOverlayPermission asks for
        // the floating SubmitWindow to be shown after a read-only open.
        if (context == null || StringUtils.isEmpty(filePath)) {
            return false;
        }

        File showFile = new File(filePath);
        if (!showFile.exists()) {
            return false;
        }

        try {
            // An unknown MIME type shows the open-failed toast and returns false before any intent
            // is built.
            String mime = FileUtil.getMimeType(showFile);
            if (TextUtils.isEmpty(mime)) {
                com.blankj.utilcode.util.ToastUtils.showShort(R.string.toast_local_img_open_failed);

                return false;
            }

            // Videos go to the in-app player and return true at once, which skips the SubmitWindow
            // step below. If starting the player throws, control falls through to the generic
            // viewer.
            if (mime.startsWith("video")) {
                try {
                    Intent videoIntent = new Intent(context,VideoPlayActivity.class);
                    videoIntent.putExtra("path",filePath);
                    context.startActivity(videoIntent);

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // From Android 7 a file URI cannot be handed to another app, so the file is shared
            // through the app's FileProvider authority with a read or write grant. Older versions
            // pass the file URI directly. setFlags keeps NEW_TASK, which starting an activity from
            // a non-activity context requires.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uriForFile = FileProvider.getUriForFile(context, "cn.com.obretec.smartedu.aiclass.FileProvider", showFile);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(asEdit) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }else{
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.setDataAndType(uriForFile, mime);
            }
            else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(showFile), mime);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("AiclassManager", "openLocalFile exception....." + e.getLocalizedMessage());

            // Any failure while building or launching the intent, for example no app handling the
            // MIME type, shows the toast and returns false.
            com.blankj.utilcode.util.ToastUtils.showShort(R.string.toast_local_img_open_failed);
            return false;

        }

        try {
            // Runs after a successful read-only open when verification was requested.
            // checkOverlayPermission(true) may open the overlay settings screen. When permission
            // is present, the panel is shown in its non-edit mode, and its callback brings this
            // app back to the front. Failures here are ignored and the method still returns true.
            if (!asEdit && verifyOverlayPermission && checkOverlayPermission(true)) {
                SubmitWindow submitWindow = SubmitWindow.getInstance();
                submitWindow.setCallback(new StringCallback() {
                    @Override
                    public void onResult(String filePath) {
                        TopActivityUtils.bringAppToFront(VLibBaseApplication.getInstance());
                    }
                });
                submitWindow.showPanel(false);
            }
        } catch (Exception e) {
        }

        return true;
    }


    /**
     * office文件用wps编辑打开页面
     *
     * @param context
     * @param filePath
     */
    private int openOfficeFileForEdit(Context context, String filePath,  StringCallback listener) {
        // Edits a per-user copy rather than the original. For /d/report.docx and user u7 the copy
        // is /d/report_u7.docx, or /d/report_modify.docx when there is no user id. A path without
        // a dot makes substring throw; openOfficeFile catches this and returns -1.
        String userId = AiclassManager.getInstance().getUserId2();
        if (StringUtils.isEmpty(userId)) {
            userId = "modify";
        }

        String destFilePath = filePath.substring(0, filePath.lastIndexOf(".")) + "_" + userId + filePath.substring(filePath.lastIndexOf("."));
        Logger.i("AiclassManager", "processOpenOfficeFileForEdit--->destPath:" + destFilePath, true);
        File destFile = new File(destFilePath);
        // The copy is made only once, and its modification time right after copying is stored
        // under modifyTime_ plus the copy's path. An existing copy gets a time recorded only when
        // none is stored, so the first recorded time is never overwritten here.
        if (!destFile.exists()) {
            boolean ret = FileOperateUtil.copyFile(filePath, destFilePath);
            if (ret && destFile.exists()) {
                //记录最后一次文件修改时间
                String fileLastModifyTime = String.valueOf(destFile.lastModified());
                Logger.i("AiclassManager", "processOpenOfficeFileForEdit--->file lastModifyTime:" + fileLastModifyTime, true);
                SharedPrefsCache.getInstance(VLibBaseApplication.getInstance()).putString("modifyTime_" + destFilePath, fileLastModifyTime);
            }
        } else {
            String modifyTime = SharedPrefsCache.getInstance(VLibBaseApplication.getInstance()).getString("modifyTime_" + destFilePath);
            if (StringUtil.isNull(modifyTime)) {
                //记录最后一次文件修改时间
                String fileLastModifyTime = String.valueOf(destFile.lastModified());
                Logger.i("AiclassManager", "processOpenOfficeFileForEdit--->file lastModifyTime:" + fileLastModifyTime, true);
                SharedPrefsCache.getInstance(VLibBaseApplication.getInstance()).putString("modifyTime_" + destFilePath, fileLastModifyTime);
            }
        }


        // Returns -1 in four cases: the copy could not be made, no WPS package is installed,
        // overlay permission is missing (the settings screen may open), or the viewer fails. Only
        // a successful open returns 1.
        if (!destFile.exists()) {
            Logger.i("AiclassManager", "processOpenOfficeFileForEdit--->dest file no exist", true);
            return -1;
        }

        if (!isWpsInstalled(context)) {
            com.blankj.utilcode.util.ToastUtils.showShort(R.string.str_wps_no_install_net);
            Logger.i("AiclassManager", "processOpenOfficeFileForEdit--->no install wps", true);
            return -1;
        }


        // The edit open passes verifyOverlayPermission as false, so openLocalFile does not show
        // its own panel. Instead the panel is shown here in edit mode, with the copy's path and
        // the caller's listener.
        if(checkOverlayPermission(true)){
            if(openLocalFile(context,destFilePath,true,false)){
                SubmitWindow submitWindow = SubmitWindow.getInstance();
                submitWindow.setFilePath(destFilePath);
                submitWindow.setCallback(listener);
                submitWindow.showPanel(true);
            }else{
                Logger.i("AiclassManager", "processOpenOfficeFileForEdit--->open localFile fail",true);
                return -1;
            }
        }else{
            Logger.i("AiclassManager", "processOpenOfficeFileForEdit--->no window permission",true);
            return -1;
        }

        return 1;
    }


    /**
     * 是否安装wps
     *
     * @param context
     * @return
     */
    public static boolean isWpsInstalled(Context context) {
        // Scans every installed package and compares names case-insensitively against three WPS
        // package names, stopping at the first match. An empty list returns false.
        boolean wpsInstalled = false;
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installList = pm.getInstalledPackages(0);

        //wps包名
        String[] namearr = new String[]{"cn.wps.moffice","cn.wps.moffice_i18n","cn.wps.moffice_eng"};

        for (PackageInfo pi : installList) {
            if (pi.packageName.equalsIgnoreCase(namearr[0]) || pi.packageName.equalsIgnoreCase(namearr[1]) || pi.packageName.equalsIgnoreCase(namearr[2])) {
                wpsInstalled = true;
                break;
            }
        }
        return wpsInstalled;
    }


    /**
     * 打开office文件(wps内置打开/第三方打开)(外部)
     * @param context
     * @param filePath
     * @return
     *          -1--参数错误
     *          1--wps打开编辑
     *          2--第三方打开
     */
    public int openOfficeFile(Context context, String filePath,  StringCallback listener){
        // Returns -1 for bad input or any exception. Office and text files return the edit
        // method's 1 or -1. Every other file returns 2, whatever openLocalFile returned.
        try {
            if(context == null || StringUtils.isEmpty(filePath)){
                com.blankj.utilcode.util.ToastUtils.showShort("文件参数错误");
                return -1;
            }

            // The suffix is everything from the last slash, so a path without a slash makes
            // substring throw, which returns -1 through the catch. Matching ignores case, so
            // Report.DOCX counts as .docx.
            String suffixStr = filePath.substring(filePath.lastIndexOf("/"));
            if(StringUtils.isEmpty(suffixStr)){
                com.blankj.utilcode.util.ToastUtils.showShort("文件类型错误");
                return -1;
            }

            suffixStr = suffixStr.toLowerCase();
            if(suffixStr.endsWith(".doc")
                    || suffixStr.endsWith(".docx")
                    || suffixStr.endsWith(".ppt")
                    || suffixStr.endsWith(".pptx")
                    || suffixStr.endsWith(".xls")
                    || suffixStr.endsWith(".xlsx")
                    || suffixStr.endsWith(".txt")){
                return openOfficeFileForEdit(context, filePath, listener);
            }else{
                // Non-office files open read-only, with the overlay panel requested.
                openLocalFile(context,filePath,false,true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w("AiclassManager","openOfficeFile--->exception...."+e.getLocalizedMessage());

            return -1;
        }

        return 2;
    }

    /**
     * 登陆（外部）
     *
     * @param userName
     * @param password
     */
    public void startLogin(String userName, String password, String userId, UserLoginCallback callback) {
        // Replaces the login callback and stores the credentials and selected user id in the
        // shared login info before checking the address. An empty webDomainUrl therefore reports
        // 4004 without sending anything. Otherwise the chain starts asynchronously and its outcome
        // arrives later through the callback. A second call made while a chain is running
        // redirects all pending results to the new callback.
        loginCallback = callback;
        userLoginInfo.setUserName(userName);
        userLoginInfo.setPassword(password);
        userLoginInfo.setSelectUserId(userId);
        if (TextUtils.isEmpty(webDomainUrl)) {
            if(callback!=null) {
                callback.onResult(4004,4004, "请先设置正确的服务器地址",null);
            }
            return;
        }

        flowCallback.start();
        // Runs after the chain's first step has been issued, and also triggers the
        // once-per-version web cache check.
        logDeviceInfo();
    }

    /**
     * 打印设备信息
     */
    private void logDeviceInfo() {
        // Logs brand, model, OS release, app version and whether the X5 kernel loaded, then runs
        // the web cache check. Exceptions are swallowed so that logging cannot break login.
        try {
            Logger.i("AiclassManager", "device model--->" + Build.BRAND+" "+Build.MODEL, true);
            Logger.i("AiclassManager", "device version--->" + Build.VERSION.RELEASE, true);
            Logger.i("AiclassManager", "app versionName--->" + ProcessServiceFactory.getProcessService().getVersionName(), true);
            Logger.i("AiclassManager", "app versionCode--->" + ProcessServiceFactory.getProcessService().getVersionCode(), true);
            Logger.i("AiclassManager", "app x5 load--->" + AiclassApplication.x5Initialized, true);

            //检测是否要清理缓存
            AiclassManager.getInstance().checkVersionWebCacheClear();
        } catch (Exception e) {
        }
    }

    /**
     * 获取app版本信息(js调用)
     * @return json字符串
     */
    public String getAppVersionInfo() {
        // Builds JSON for the web page. appVersion defaults to v1.0.0 and appVersionCode to 0 when
        // the package lookup fails, and appFlavor is always aiclass.
        int versionCode = 0;
        String versionName = null;
        try {
            PackageInfo packInfo = VLibBaseApplication.getInstance().getPackageManager().getPackageInfo(VLibBaseApplication.getInstance().getPackageName(), 0);
            if (packInfo != null) {
                versionName = packInfo.versionName;
                versionCode = packInfo.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String appVersion = StringUtils.isEmpty(versionName) ? "v1.0.0" : versionName;
        JSAppVersionInfo versionInfo = new JSAppVersionInfo();
        versionInfo.setAppVersion(appVersion);
        versionInfo.setAppVersionCode(versionCode);
        versionInfo.setAppFlavor("aiclass");
        String retJson = FastJsonUtil.toJson(versionInfo);
        Logger.i("AiclassManager", "js call getAppVersionInfo....ret json:" + retJson, true);
        return retJson;
    }

    /**
     * Drives login in this order: config (skipped when a portal address is stored), appid and key,
     * custom login, accredit code, pad info, student info, class, room connect, optional user
     * auth, then onUserAuth. Each send method calls back into this same listener, so the chain
     * advances only on success. Server errors and login failures go straight to
     * loginCallback.onResult and stop it. The student, class and room steps never stop the chain:
     * their failures pass null or "-1" onward.
     */
    private AiclassApiListener flowCallback = new AiclassApiListener() {

        // With a stored portal address the config request is skipped, and the config map gains
        // only the portal entry. If no config was fetched earlier in this instance, keys such as
        // IsNeedAuth are absent, so onTokenReceived skips the auth request.
        @Override
        public void start() {
            portalDomainUrl = SharedPrefsCache.getInstance(VLibBaseApplication.getInstance().getApplicationContext()).getString("hdAiclassPortalServer");
            if (TextUtils.isEmpty(portalDomainUrl)) {
                //调用配置接口
                sendGetAiclassConfigRequest(flowCallback);
            } else {
                Logger.i("AiclassManager", "sendGetAiclassConfigRequest portalDomainUrl exist...." + portalDomainUrl,true);
                if (userLoginInfo.getConfigInfo() == null) {
                    Map<String, String> configMap = new HashMap<>();
                    configMap.put("hdAiclassPortalServer", portalDomainUrl);
                    userLoginInfo.setConfigInfo(configMap);
                } else {
                    userLoginInfo.getConfigInfo().put("hdAiclassPortalServer", portalDomainUrl);
                }

                initPortalDomainUrl();
                flowCallback.onCustomParams(userLoginInfo.getConfigInfo());
            }

        }


        // Passes the data object through. The custom login step uses this to return a response
        // that lists several matching accounts.
        @Override
        public void onFailure(int prefixCode,Integer errorCode, String failMsg, Object data) {
            if (loginCallback != null) {
                loginCallback.onResult(prefixCode,errorCode, failMsg, data);
            }
        }

        // Reports the step's error prefix together with the server or local code and message, with
        // no data.
        @Override
        public void onServerError(int prefixCode,Integer code, String msg) {
            if (loginCallback != null) {
                loginCallback.onResult(prefixCode,code, msg,null);
            }
        }

        // The custom login request encrypts the password with the appKey just stored in
        // userLoginInfo, so this step must come before it.
        @Override
        public void onAppidReceived(AiclassAppidInfo appidInfo) {
            sendAiclassCustomLoginRequest(userLoginInfo.getUserName(),
                    userLoginInfo.getPassword(),
                    userLoginInfo.getSelectUserId(),
                    flowCallback);
        }

        // On class badge devices the chain continues only when the just-stored user's role list
        // contains 1000000003. Any other role, or a missing list, ends login with error 411. On
        // other devices the chain always continues to the accredit request with the new access
        // token.
        @Override
        public void onCustomLogin(AiclassCustomLoginResponse loginResponse) {
            if(DeviceInfoUtil.isClassBadgeDevice()){
                //老师不允许电子班牌内登陆
                if (userLoginInfo.getEcoUserInfo() != null && userLoginInfo.getEcoUserInfo().getRoleIdList() != null && userLoginInfo.getEcoUserInfo().getRoleIdList().contains("1000000003")) {
                    // 获取aclass授权码
                    sendGetEcoAccreditCodeRequest(loginResponse.getAccess_token(), loginResponse.getUserLoginInfo(), flowCallback);

                } else {
                    flowCallback.onServerError(411, 411, "请使用学生账号密码登录");
                }
            }else{
                sendGetEcoAccreditCodeRequest(loginResponse.getAccess_token(),loginResponse.getUserLoginInfo(),flowCallback);
            }
        }

        // The request method has already stored the accredit code; this step only fetches the pad
        // page settings.
        @Override
        public void onAccreditInfo(EcoAccreditInfo accreditInfo) {
            sendGetAiclassPadIndexRequest(flowCallback);
        }

        // Needs the user info stored by the login step for the user id.
        @Override
        public void onAppidUpdated(AiclassAppidInfo appidInfo) {
            sendGetEcoStudentInfoRequest(userLoginInfo.getEcoUserInfo().getUserId(), flowCallback);
        }

        // A missing student or class id skips the class and room steps and continues with
        // onMessage(null), so accounts without a class still finish login.
        @Override
        public void onStudentInfo(EcoStudentInfo studentInfo) {
            if(studentInfo == null || studentInfo.getClassId() == null){
                onMessage(null);
                return;
            }

            sendGetEcoClassRequest(studentInfo.getClassId(),flowCallback);
        }

        // Null comes from a skipped class step and "-1" from a failed one; both jump to
        // onTokenReceived without a room connect. Any other value is a teach class id, used for
        // the room connect request.
        @Override
        public void onMessage(String teachClassId) {
            if (teachClassId == null || teachClassId.equals("-1")) {
				onTokenReceived(teachClassId,null);
            } else {
				sendGetRoomConnectRequest(teachClassId,flowCallback);
			}
        }

        // The class id and socket URL are stored only when the URL is real, so after a failed or
        // skipped step processStuRoomWsConnect finds them missing. The auth request is sent only
        // when the config map holds IsNeedAuth equal to "1". Any other value, or a missing map,
        // goes straight to onUserAuth with null.
        @Override
        public void onTokenReceived(String teachClassId,String wsUrl) {
            if (wsUrl != null && !wsUrl.equals("-1")) {
                userLoginInfo.setTeachClassId(teachClassId);
                userLoginInfo.setRoomWsUrl(wsUrl);
            }

            if (userLoginInfo.getConfigInfo() == null || userLoginInfo.getConfigInfo().get("IsNeedAuth") == null || !"1".equals(userLoginInfo.getConfigInfo().get("IsNeedAuth"))) {
                Logger.i("AiclassManager", "studentInfoSuccess need user auth...next", true);
                onUserAuth(null);
            } else {
                sendGetUserAuthInfoRequest(flowCallback);
            }
        }

        // Final step: persists the complete login info, which getLoginInfo can read after a
        // restart, then hands the live object to the login callback.
        @Override
        public void onUserAuth(UserAuthInfo authInfo) {
            saveLoginInfo(userLoginInfo);

            if (loginCallback != null) {
                loginCallback.onUserLogin(userLoginInfo);
            }
        }

        // Ignores the map it receives. The appid request reads portalDomainUrl, which the previous
        // step has already set.
        @Override
        public void onCustomParams(Map<String, String> configInfo) {
            sendGetAiclassAppIdInfoRequest(flowCallback);
        }
    };


    /**
     * 获取智慧课堂配置信息(AInAiClass登陆第一步)
     *
     * @param listener
     */
    public void sendGetAiclassConfigRequest(final AiclassApiListener listener) {
        // Fetches the client config file from the web server and requires a PadGatewayUrl entry;
        // any missing level reports AICLASS_CONFIG_ERROR. The trimmed value must start with http
        // to be stored as the portal server. initPortalDomainUrl then adds the trailing slash, and
        // the whole map replaces userLoginInfo's config, so later keys such as IsNeedAuth come
        // from this response.
        final String url = webDomainUrl + "update/clientupgrade.js";
        Logger.i("AiclassManager", "sendGetAiclassConfigRequest start...." + url,true);
        OkGo.get(url)
                .tag("aiclass_getConfig")//设置标识
                .cacheMode(CacheMode.DEFAULT)
                .execute(new AiclassConfigCallback<AiclassConfigInfo>(AiclassConfigInfo.class) {
                    @Override
                    protected void onError(HttpJsonException e) {
                        Logger.w("AiclassManager", "sendGetAiclassConfigRequest fail:" + e);

                        if (listener != null) {
                            // Transport failures pass the exception's own result code and message.
                            // Later steps pass theirs through buildErrorMessage instead.
                            listener.onServerError(AiclassErrorCode.AICLASS_CONFIG_ERROR.getCode(),e.getResultCode(),e.getResultMessage());
                        }
                    }

                    @Override
                    public void onSuccess(AiclassConfigInfo aiclassConfigInfo, Call call, Response response) {
                        Logger.i("AiclassManager", "sendGetAiclassConfigRequest aiclassConfigInfo success:" + aiclassConfigInfo,true);
                        if (aiclassConfigInfo == null || aiclassConfigInfo.getConfigMap() == null || aiclassConfigInfo.getConfigMap().isEmpty() || aiclassConfigInfo.getConfigMap().get("PadGatewayUrl") == null) {

                            if (listener != null) {
                                listener.onServerError(AiclassErrorCode.AICLASS_CONFIG_ERROR.getCode(),AiclassErrorCode.AICLASS_CONFIG_ERROR.getCode(),AiclassErrorCode.AICLASS_CONFIG_ERROR.getMsg()+"：数据为空");
                            }
                            return;
                        }

                        String portalServer = aiclassConfigInfo.getConfigMap().get("PadGatewayUrl");
                        portalServer = portalServer.trim();
                        if(portalServer.startsWith("http")){
                            SharedPrefsCache.getInstance(VLibBaseApplication.getInstance().getApplicationContext()).putString("hdAiclassPortalServer", portalServer);
                            initPortalDomainUrl();
                            userLoginInfo.setConfigInfo(aiclassConfigInfo.getConfigMap());
                        }else{
                            if (listener != null) {
                                listener.onServerError(AiclassErrorCode.AICLASS_CONFIG_ERROR.getCode(),AiclassErrorCode.AICLASS_CONFIG_ERROR.getCode(),AiclassErrorCode.AICLASS_CONFIG_ERROR.getMsg()+"：配置错误");
                            }
                            return;
                        }
                        if (listener != null) {
                            listener.onCustomParams(aiclassConfigInfo.getConfigMap());
                        }
                    }
                });
    }

    /**
     * 获取AInAiClass的appid和appKey
     *
     * @param listener
     */
    public void sendGetAiclassAppIdInfoRequest(final AiclassApiListener listener) {
        // Posts with no body and requires both appId and appKey. On success the whole entity
        // replaces userLoginInfo's appid info before onAppidReceived continues the chain.
        String url = portalDomainUrl + "openapi-aiclassprepare-1-11-release/common/getAppIdAndKey";
        Logger.i("AiclassManager", "sendGetAiclassAppIdInfoRequest start...." + url, true);

        OkGo.post(url)
                .headers("content-type", "application/json")
                .tag("aiclass_getAppIdAndKey")
                .cacheMode(CacheMode.DEFAULT)
                .execute(new AiclassJsonCallback<AiclassAppidInfoResponse>(AiclassAppidInfoResponse.class){
                    @Override
                    protected void onError(HttpJsonException e) {
                        Logger.w("AiclassManager", "sendGetAiclassAppIdInfoRequest fail:" + e);
                        if (listener != null) {
                            listener.onServerError(AiclassErrorCode.AICLASS_APPID_ERROR.getCode(),e.getResultCode(),buildErrorMessage(e,AiclassErrorCode.AICLASS_APPID_ERROR));
                        }
                    }

                    @Override
                    public void onSuccess(AiclassAppidInfoResponse aiclassAppidInfoResponse, Call call, Response response) {
                        Logger.i("AiclassManager", "sendGetAiclassAppIdInfoRequest aiclassAppidInfoResponse success:" + aiclassAppidInfoResponse, true);
                        if (aiclassAppidInfoResponse == null || aiclassAppidInfoResponse.getResponseEntity() == null || StringUtil.isNull(aiclassAppidInfoResponse.getResponseEntity().getAppId()) || StringUtil.isNull(aiclassAppidInfoResponse.getResponseEntity().getAppKey())) {
                            if (listener != null) {
                                listener.onServerError(AiclassErrorCode.AICLASS_APPID_ERROR.getCode(),AiclassErrorCode.AICLASS_APPID_ERROR.getCode(),AiclassErrorCode.AICLASS_APPID_ERROR.getMsg()+"：数据为空");
                            }
                            return;
                        }

                        userLoginInfo.setAiclassAppidInfo(aiclassAppidInfoResponse.getResponseEntity());
                        if (listener != null) {
                            listener.onAppidReceived(aiclassAppidInfoResponse.getResponseEntity());
                        }
                    }
                });
    }

    /**
     * Chooses the text shown for a failed request. A result code of 0 gives the step message, a
     * full-width colon and the exception message. A non-zero code with a usable message (not empty
     * and not the word null) gives that message alone. Otherwise the step's own message is used.
     * For example, code 0 with message timeout yields the step text followed by ：timeout.
     */
    private String buildErrorMessage(HttpJsonException e, AiclassErrorCode errorCode){
       try {
           if(e.getResultCode() == 0){
               return errorCode.getMsg()+"："+e.getResultMessage();
           }else if(!TextUtils.isEmpty(e.getResultMessage()) && !"null".equals(e.getResultMessage())){
               return e.getResultMessage();
           }else{
               return errorCode.getMsg();
           }
       }catch (Exception ex){
           return errorCode.getMsg();
       }
    }

    /**
     * 获取AInAiClass登陆授权
     *
     * @param userName
     * @param password
     * @param listener
     */
    private void sendAiclassCustomLoginRequest(String userName, String password, String userId, final AiclassApiListener listener) {
        // Needs the appid info from the previous step, because the password is AES-encrypted with
        // its appKey. The request also carries client type 2, the device id and the selected user
        // id. Only a masked marker stands in for the password in the log.
        String url = portalDomainUrl + "openapi-aiclassprepare-1-11-release/common/iosLogin";
        Logger.i("AiclassManager", "sendAiclassCustomLoginRequest start...." + url, true);

        AiclassCustomLoginReq tokenReq = new AiclassCustomLoginReq();
        tokenReq.setLoginName(userName);
        tokenReq.setClientType("2");
        tokenReq.setUserId(userId);
        String deviceId = DeviceInfoUtil.getDeviceId(VLibBaseApplication.getInstance());
        Logger.i("AiclassManager", "sendAiclassCustomLoginRequest deviceId...."+deviceId, true);
        tokenReq.setDeviceId(deviceId);

        Logger.i("AiclassManager", "sendAiclassCustomLoginRequest req...."+tokenReq, true);

        // Encryption happens after the request is logged, so the logged request does not yet hold
        // the password.
        String pass = AesEncryptor.encrypt(password, userLoginInfo.getAiclassAppidInfo().getAppKey());
        tokenReq.setPassword(pass);

        Logger.i("AiclassManager", "sendAiclassCustomLoginRequest req ppp...."+(TextUtils.isEmpty(tokenReq.getPassword()) ? "" : "******"), true);


        OkGo.post(url)
                .upJson(FastJsonUtil.toJson(tokenReq))
                .headers("content-type", "application/json")
                .tag("aiclass_customLogin")
                .cacheMode(CacheMode.DEFAULT)
                .execute(new AiclassJsonCallback<AiclassCustomLoginResponse>(AiclassCustomLoginResponse.class, 1) {
                    @Override
                    protected void onError(HttpJsonException e) {
                        Logger.w("AiclassManager", "sendGetAiclassPadIndexRequest fail:" + e);
                        if (listener != null) {
                            listener.onServerError(AiclassErrorCode.ECO_TOEKN_ERROR.getCode(),e.getResultCode(),buildErrorMessage(e,AiclassErrorCode.ECO_TOEKN_ERROR));
                        }
                    }

                    @Override
                    public void onSuccess(AiclassCustomLoginResponse loginResponse, Call call, Response response) {
                        Logger.i("AiclassManager", "sendAiclassCustomLoginRequest rsp success:" + loginResponse,true);
                        // A usable response needs an access token plus user info with user id,
                        // branch code and org id, which later steps send as headers. When that
                        // check fails and the response lists two or more users, the chain ends
                        // through onFailure with ECO_MULTI_USER_ERROR and the response as data.
                        // startLogin's userId argument is then sent as the user id on the next
                        // attempt. Otherwise the server's own code and message, or a data-empty
                        // message, are reported.
                        if (loginResponse == null || TextUtils.isEmpty(loginResponse.getAccess_token()) || loginResponse.getUserLoginInfo() == null || StringUtil.isNull(loginResponse.getUserLoginInfo().getUserId()) || StringUtil.isNull(loginResponse.getUserLoginInfo().getBranchCode()) || StringUtil.isNull(loginResponse.getUserLoginInfo().getOrgId())) {
                            if (loginResponse != null && loginResponse.getUserList() != null && loginResponse.getUserList().size() >= 2) {
                                if (listener != null) {
                                    listener.onFailure(AiclassErrorCode.ECO_TOEKN_ERROR.getCode(),AiclassErrorCode.ECO_MULTI_USER_ERROR.getCode(),AiclassErrorCode.ECO_TOEKN_ERROR.getMsg()+"：存在多个相同账号",loginResponse);
                                }
                            } else {
                                if (listener != null) {
                                    if(loginResponse != null) {
                                        listener.onServerError(AiclassErrorCode.ECO_TOEKN_ERROR.getCode(), loginResponse.getErrorCode(), loginResponse.getErrorMesage());
                                    }else{
                                        listener.onServerError(AiclassErrorCode.ECO_TOEKN_ERROR.getCode(), AiclassErrorCode.ECO_TOEKN_ERROR.getCode(), AiclassErrorCode.ECO_TOEKN_ERROR.getMsg()+"：数据为空");
                                    }
                                }
                            }
                            return;
                        }

                        // The token, refresh token and expiry are also written to separate
                        // preference keys, with the expiry as a decimal string. This happens
                        // before the user info is stored and the chain continues.
                        EcoUserToken ecoUserToken = new EcoUserToken();
                        ecoUserToken.setAccess_token(loginResponse.getAccess_token());
                        ecoUserToken.setExpires_in(loginResponse.getExpires_in());
                        ecoUserToken.setRefresh_token(loginResponse.getRefresh_token());
                        SharedPrefsCache.getInstance(VLibBaseApplication.getInstance().getApplicationContext()).putString("aiclassEcoToken", ecoUserToken.getAccess_token());
                        SharedPrefsCache.getInstance(VLibBaseApplication.getInstance().getApplicationContext()).putString("aiclassEcoTokenRefresh", ecoUserToken.getRefresh_token());
                        SharedPrefsCache.getInstance(VLibBaseApplication.getInstance().getApplicationContext()).putString("aiclassEcoTokenExpires", "" +ecoUserToken.getExpires_in());
                        userLoginInfo.setEcoUserToken(ecoUserToken);
                        userLoginInfo.setEcoUserInfo(loginResponse.getUserLoginInfo());
                        if (listener != null) {
                            listener.onCustomLogin(loginResponse);
                        }
                    }
                });
    }

    /**
     * 获取AInAiClass的AIClass模板地址
     *
     * @param listener
     */
    private void sendGetAiclassPadIndexRequest(final AiclassApiListener listener) {
        // Sends tenant, token, user and org headers taken from the login step, so it must run
        // after that step. The response only has to contain padUrl.
        String url = portalDomainUrl + "openapi-aiclassprepare-1-11-release/common/getPadInfo";
        Logger.i("AiclassManager", "sendGetAiclassPadIndexRequest start...." + url, true);

        OkGo.post(url)
                .headers("content-type", "application/json")
                .headers("Tenant-Id",userLoginInfo.getEcoUserInfo().getBranchCode())
                .headers("Access-Token",userLoginInfo.getEcoUserToken().getAccess_token())
                .headers("X-User-Account",userLoginInfo.getEcoUserInfo().getUserId())
                .headers("Branch_Code",userLoginInfo.getEcoUserInfo().getBranchCode())
                .headers("Current-Org-Id",userLoginInfo.getEcoUserInfo().getOrgId())
                .tag("aiclass_getPadInfo")
                .cacheMode(CacheMode.DEFAULT)
                .execute(new AiclassJsonCallback<AiclassAppidInfoResponse>(AiclassAppidInfoResponse.class){
                    @Override
                    protected void onError(HttpJsonException e) {
                        Logger.w("AiclassManager", "sendGetAiclassPadIndexRequest fail:" + e);
                        if (listener != null) {
                            listener.onServerError(AiclassErrorCode.AICLASS_PAD_INDEX_ERROR.getCode(),e.getResultCode(),buildErrorMessage(e,AiclassErrorCode.AICLASS_PAD_INDEX_ERROR));
                        }
                    }

                    @Override
                    public void onSuccess(AiclassAppidInfoResponse aiclassAppidInfoResponse, Call call, Response response) {
                        Logger.i("AiclassManager", "sendGetAiclassPadIndexRequest aiclassAppidInfoResponse success:" + aiclassAppidInfoResponse,true);
                        if (aiclassAppidInfoResponse == null || aiclassAppidInfoResponse.getResponseEntity() == null || StringUtil.isNull(aiclassAppidInfoResponse.getResponseEntity().getPadUrl())) {
                            if (listener != null) {
                                listener.onServerError(AiclassErrorCode.AICLASS_PAD_INDEX_ERROR.getCode(),AiclassErrorCode.AICLASS_PAD_INDEX_ERROR.getCode(),AiclassErrorCode.AICLASS_PAD_INDEX_ERROR.getMsg()+"：数据为空");
                            }
                            return;
                        }
                        // When appid info already exists, only the pad fields are copied onto it,
                        // which keeps the appId and appKey from the earlier step. Replacing the
                        // object would lose them.
                        if(userLoginInfo.getAiclassAppidInfo() == null) {
                            userLoginInfo.setAiclassAppidInfo(aiclassAppidInfoResponse.getResponseEntity());
                        }else{
                            userLoginInfo.getAiclassAppidInfo().setPadUrl(aiclassAppidInfoResponse.getResponseEntity().getPadUrl());
                            userLoginInfo.getAiclassAppidInfo().setShowAiClass(aiclassAppidInfoResponse.getResponseEntity().getShowAiClass());
                            userLoginInfo.getAiclassAppidInfo().setShowAiTest(aiclassAppidInfoResponse.getResponseEntity().getShowAiTest());
                            userLoginInfo.getAiclassAppidInfo().setShowAppCenter(aiclassAppidInfoResponse.getResponseEntity().getShowAppCenter());
                            userLoginInfo.getAiclassAppidInfo().setLockDuration(aiclassAppidInfoResponse.getResponseEntity().getLockDuration());
                            userLoginInfo.getAiclassAppidInfo().setStudentPassword(aiclassAppidInfoResponse.getResponseEntity().getStudentPassword());
                            userLoginInfo.getAiclassAppidInfo().setStudentPortrait(aiclassAppidInfoResponse.getResponseEntity().getStudentPortrait());
                            userLoginInfo.getAiclassAppidInfo().setLocalServer(aiclassAppidInfoResponse.getResponseEntity().getLocalServer());
                            userLoginInfo.getAiclassAppidInfo().setPadTeachUrl(aiclassAppidInfoResponse.getResponseEntity().getPadTeachUrl());
                        }

                        if (listener != null) {
                            listener.onAppidUpdated(aiclassAppidInfoResponse.getResponseEntity());
                        }
                    }
                })
        ;
    }


    /**
     * 发送电子校牌平台获取获取AIClass获取授权
     *
     * @param authCode
     * @param listener
     */
    private void sendGetEcoAccreditCodeRequest(String authCode, EcoUserInfo ecoUserInfo, final AiclassApiListener listener) {
        // Uses the token and user passed in rather than userLoginInfo's user, and sends the appId
        // as the client id header. The accredit code returned is the one createX5Intent hands to
        // the web page.
        String url = portalDomainUrl + "openapi-uc/accreditcode/getAccreditCode";
        Logger.i("AiclassManager", "sendGetEcoAccreditCodeRequest start...." + url, true);

        GetEcoAccreditCodeReq getAccreditCodeReq = new GetEcoAccreditCodeReq();
        getAccreditCodeReq.setAccessToken(authCode);
        getAccreditCodeReq.setUserId(ecoUserInfo.getUserId());

        Logger.i("AiclassManager", "sendGetEcoAccreditCodeRequest req...." + getAccreditCodeReq, true);

        OkGo.post(url)
                .upJson(FastJsonUtil.toJson(getAccreditCodeReq))
                .headers("content-type", "application/json")
                .headers("X-Client-Id",userLoginInfo.getAiclassAppidInfo().getAppId())
                .headers("Access-Token",authCode)
                .headers("X-User-Account",ecoUserInfo.getUserId())
                .headers("Current-Org-Id",ecoUserInfo.getOrgId())
                .tag("aiclass_getAccreditCode")
                .cacheMode(CacheMode.DEFAULT)
                .execute(new AiclassJsonCallback<EcoAccreditResponse>(EcoAccreditResponse.class){
                    @Override
                    protected void onError(HttpJsonException e) {
                        Logger.w("AiclassManager", "sendGetEcoAccreditCodeRequest fail:" + e);
                        if (listener != null) {
                            listener.onServerError(AiclassErrorCode.ECO_ACCREDIT_CODE_ERROR.getCode(),e.getResultCode(),buildErrorMessage(e,AiclassErrorCode.ECO_ACCREDIT_CODE_ERROR));
                        }
                    }

                    @Override
                    public void onSuccess(EcoAccreditResponse ecoAccreditResponse, Call call, Response response) {
                        Logger.i("AiclassManager", "sendGetEcoAccreditCodeRequest EcoAccreditResponse success:" + ecoAccreditResponse,true);
                        // An empty accredit code ends the chain with ECO_ACCREDIT_CODE_ERROR.
                        if (ecoAccreditResponse == null || ecoAccreditResponse.getResponseEntity() == null || StringUtil.isNull(ecoAccreditResponse.getResponseEntity().getAccreditCode())) {
                            if (listener != null) {
                                listener.onServerError(AiclassErrorCode.ECO_ACCREDIT_CODE_ERROR.getCode(),AiclassErrorCode.ECO_ACCREDIT_CODE_ERROR.getCode(),AiclassErrorCode.ECO_ACCREDIT_CODE_ERROR.getMsg()+"：数据为空");
                            }
                            return;
                        }
                        userLoginInfo.setEcoAccreditInfo(ecoAccreditResponse.getResponseEntity());
                        if (listener != null) {
                            listener.onAccreditInfo(ecoAccreditResponse.getResponseEntity());
                        }
                    }
                })
        ;
    }

    /**
     * 发送获取学生信息请求
     *
     * @param userId
     * @param listener
     */
    private void sendGetEcoStudentInfoRequest(String userId, final AiclassApiListener listener) {
        // Looks up student data by user id. A network failure and a response without a class id
        // both call onStudentInfo(null) instead of reporting an error, so the chain continues. A
        // student entity that is found is stored before the chain continues.
        String url = portalDomainUrl + "openapi-base/base/getStudentInfo";
        Logger.i("AiclassManager", "sendGetEcoStudentInfoRequest start...." + url, true);

        GetEcoStudentInfoReq tokenReq = new GetEcoStudentInfoReq();
        tokenReq.setId(userId);

        Logger.i("AiclassManager", "sendGetEcoStudentInfoRequest req...." + tokenReq, true);

        OkGo.post(url)
                .upJson(FastJsonUtil.toJson(tokenReq))
                .headers("content-type", "application/json")
                .headers("Access-Token",userLoginInfo.getEcoUserToken().getAccess_token())
                .headers("X-User-Account",userId)
                .headers("Current-Org-Id",userLoginInfo.getEcoUserInfo().getOrgId())
                .headers("Tenant-Id",userLoginInfo.getEcoUserInfo().getBranchCode())
                .tag("aiclass_getStudentInfo")
                .cacheMode(CacheMode.DEFAULT)
                .execute(new AiclassJsonCallback<EcoStudentInfoResponse>(EcoStudentInfoResponse.class){
                    @Override
                    protected void onError(HttpJsonException e) {
                        Logger.w("AiclassManager", "sendGetEcoStudentInfoRequest fail:" + e);
                        if (listener != null) {
                            listener.onStudentInfo(null);
                        }
                    }

                    @Override
                    public void onSuccess(EcoStudentInfoResponse ecoStudentInfoResponse, Call call, Response response) {
                        Logger.i("AiclassManager", "sendGetEcoStudentInfoRequest ecoStudentInfoResponse success:" + ecoStudentInfoResponse,true);
                        if (ecoStudentInfoResponse == null || ecoStudentInfoResponse.getResponseEntity() == null || StringUtil.isNull(ecoStudentInfoResponse.getResponseEntity().getClassId())) {
                            if (listener != null) {
                                listener.onStudentInfo(null);
                            }
                            return;
                        }
                        userLoginInfo.setEcoStudentInfo(ecoStudentInfoResponse.getResponseEntity());
                        if (listener != null) {
                            listener.onStudentInfo(ecoStudentInfoResponse.getResponseEntity());
                        }
                    }
                })
        ;
    }

    /**
     * 重置班级结构后调用逻辑
     */
    public void processStuRoomWsConnect(){
        // Connects to the class room socket only when two things hold: the role list contains
        // 1000000003, and onTokenReceived stored both a teach class id and a socket URL. Otherwise
        // it only logs. It needs the in-memory user info to be set.
        if(userLoginInfo.getEcoUserInfo().getRoleIdList()==null || !userLoginInfo.getEcoUserInfo().getRoleIdList().contains("1000000003")) {
            Logger.i("AiclassManager", "sendGetEcoClassRequest return....no stu role", true);
            return;
        }

        if (userLoginInfo.getTeachClassId() == null || userLoginInfo.getRoomWsUrl() == null) {
            Logger.i("AiclassManager", "processStuRoomWsConnect fail ---->teachClassId = " + userLoginInfo.getTeachClassId() + " ,wsUrl = " + userLoginInfo.getRoomWsUrl(), true);
            return;
        }

        openStudentRoomPage(userLoginInfo.getRoomWsUrl(),userLoginInfo.getTeachClassId());
    }

    /**
     * 拼接学生课堂连接地址并连接
     *
     * @param wsUrl
     * @param classIds
     */
    private void openStudentRoomPage(String wsUrl, String classIds) {
        // Builds the socket URL by appending a fixed query to wsUrl. For user u1 named Ann, tenant
        // B, token T and class C the result is
        // wsUrl?userId=u1&userName=Ann&role=student&tenantId=B&token=T&classIds=C&terminal=2.
        // Values are appended as they are, and then WsManager connects.
        try {
            String connectUrl = wsUrl + "?";
            connectUrl = connectUrl + "userId=" + getUserId2();
            connectUrl = connectUrl + "&userName=" + getRealName2();
            connectUrl = connectUrl + "&role=student";
            connectUrl = connectUrl + "&tenantId=" + userLoginInfo.getEcoUserInfo().getBranchCode();
            connectUrl = connectUrl + "&token=" + userLoginInfo.getEcoUserToken().getAccess_token();
            connectUrl = connectUrl + "&classIds=" + classIds;
            connectUrl = connectUrl + "&terminal=2";
            WsManager.getInstance().connect(connectUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送获取班级信息请求(学生)
     *
     */
    public void sendGetEcoClassRequest(String classId,final AiclassApiListener listener) {

        // For accounts with role 1000000003, the stored student's class id overrides the argument.
        // Every other account skips the request and continues with onMessage(null). The
        // one-element array only holds the flag that is read just below.
        final boolean[] isStuRole = {false};
        if (userLoginInfo.getEcoUserInfo().getRoleIdList() != null && userLoginInfo.getEcoUserInfo().getRoleIdList().contains("1000000003")) {
            isStuRole[0] = true;
            if(userLoginInfo.getEcoStudentInfo() !=null){
                classId = userLoginInfo.getEcoStudentInfo().getClassId();
            }
        }

        if(!isStuRole[0]){
            //非学生无需设置班级信息
            Logger.i("AiclassManager", "sendGetEcoClassRequest return....no stu role", true);
            if(listener !=null){
                listener.onMessage(null);
            }
            return;
        }


        // Errors, and responses without a teach class id, pass "-1" on, which onMessage treats as
        // no room to join. The class type sent is always "1".
        String url = portalDomainUrl + "openapi-base/base/getClass";
        Logger.i("AiclassManager", "sendGetEcoClassRequest start...." + url, true);

        GetEcoClassInfoReq tokenReq = new GetEcoClassInfoReq();
        tokenReq.setClassId(classId);

        tokenReq.setClassType("1");

        Logger.i("AiclassManager", "sendGetEcoClassRequest req...." + tokenReq, true);

        OkGo.post(url)
                .upJson(FastJsonUtil.toJson(tokenReq))
                .headers("content-type", "application/json")
                .headers("Access-Token",userLoginInfo.getEcoUserToken().getAccess_token())
                .headers("X-User-Account",getUserId2())
                .headers("Current-Org-Id",userLoginInfo.getEcoUserInfo().getOrgId())
                .headers("Tenant-Id",userLoginInfo.getEcoUserInfo().getBranchCode())
                .tag("ecoGetClass")
                .cacheMode(CacheMode.DEFAULT)
                .execute(new AiclassJsonCallback<EcoClassInfoResponse>(EcoClassInfoResponse.class){
                    @Override
                    protected void onError(HttpJsonException e) {
                        Logger.w("AiclassManager", "sendGetEcoClassRequest fail:" + e);
                        if (listener != null) {
                            listener.onMessage("-1");
                        }
                    }

                    @Override
                    public void onSuccess(EcoClassInfoResponse ecoClassInfoResponse, Call call, Response response) {
                        Logger.i("AiclassManager", "sendGetEcoClassRequest ecoClassInfoResponse success:" + ecoClassInfoResponse,true);
                        if (ecoClassInfoResponse == null || ecoClassInfoResponse.getResponseEntity() == null || StringUtil.isNull(ecoClassInfoResponse.getResponseEntity().getTeachClassId())) {
                            if (listener != null) {
                                listener.onMessage("-1");
                            }
                            return;
                        }

                        if (listener != null) {
                            listener.onMessage(ecoClassInfoResponse.getResponseEntity().getTeachClassId());
                        }
                    }
                })
        ;
    }

    /**
     * 发送课堂连接请求(学生)
     *
     */
    private void sendGetRoomConnectRequest(String teachClassId,final AiclassApiListener listener) {
        // Unlike the other eco calls, this posts to the web server, asking for the room socket
        // address for the teach class. The class list is sent only for a non-empty id. Failures
        // and empty data pass "-1" as the URL, which onTokenReceived does not store, so login
        // still completes.
        String url = webDomainUrl + "room/noState/connect";
        Logger.i("AiclassManager", "stuSendGetRoomConnectWs start...." + url, true);

        GetRoomConnectWsReq reqInfo = new GetRoomConnectWsReq();
        reqInfo.setRole("student");
        reqInfo.setUserId(getUserId2());
        if (!TextUtils.isEmpty(teachClassId)) {
            reqInfo.setClassIds(Arrays.asList(teachClassId));
        }

        Logger.i("AiclassManager", "stuSendGetRoomConnectWs req...."+reqInfo, true);

        OkGo.post(url)
                .upJson(FastJsonUtil.toJson(reqInfo))
                .headers("content-type", "application/json")
                .headers("Access-Token",userLoginInfo.getEcoUserToken().getAccess_token())
                .headers("X-User-Account",getUserId2())
                .headers("Current-Org-Id",userLoginInfo.getEcoUserInfo().getOrgId())
                .headers("Tenant-Id",userLoginInfo.getEcoUserInfo().getBranchCode())
                .tag("aiclassRoomConnect")
                .cacheMode(CacheMode.DEFAULT)
                .execute(new AiclassJsonCallback<RoomConnectResponse>(RoomConnectResponse.class) {
                    @Override
                    protected void onError(HttpJsonException e) {
                        Logger.w("AiclassManager", "stuSendGetRoomConnectWs fail:" + e);
                        if (listener != null) {
                            listener.onTokenReceived(teachClassId,"-1");
                        }
                    }

                    @Override
                    public void onSuccess(RoomConnectResponse roomConnectResponse, Call call, Response response) {
                        Logger.i("AiclassManager", "stuSendGetRoomConnectWs success:" + roomConnectResponse,true);
                        if (roomConnectResponse == null || roomConnectResponse.getResponseData() == null) {
                            if (listener != null) {
                                listener.onTokenReceived(teachClassId,"-1");
                            }
                            return;
                        }

                        if (listener != null) {
                            listener.onTokenReceived(teachClassId,roomConnectResponse.getResponseData());
                        }
                    }
                })
        ;
    }


    /**
     * 发送获取用户授权信息请求
     *
     * @param listener
     */
    private void sendGetUserAuthInfoRequest(final AiclassApiListener listener) {
        // Runs only when the config says IsNeedAuth is 1. Bind type 0 with the student's class id
        // is sent for role 1000000003, bind type 1 for any other role, and neither when the role
        // list is missing. Login finishes only when the returned authCode equals "200". Any other
        // code ends login with the server's no-auth reason as the message.
        String url = portalDomainUrl + "registerserver-openapi/authorizationAppAuth/getUserAuthInfo";
        Logger.i("AiclassManager", "sendGetUserAuthInfoRequest start...." + url, true);

        GetUserAuthInfoReq requestParam = new GetUserAuthInfoReq();
        requestParam.setAppId(userLoginInfo.getAiclassAppidInfo().getAppId());
        requestParam.setUserId(userLoginInfo.getEcoUserInfo().getUserId());
        requestParam.setOrgId(userLoginInfo.getEcoUserInfo().getOrgId());
        if(userLoginInfo.getEcoUserInfo().getRoleIdList() !=null) {
            if (userLoginInfo.getEcoUserInfo().getRoleIdList().contains("1000000003")) {
                requestParam.setBindType("0");
                if(userLoginInfo.getEcoStudentInfo()!=null) {
                    requestParam.setClassId(userLoginInfo.getEcoStudentInfo().getClassId());
                }
            } else {
                requestParam.setBindType("1");
            }
        }
        Logger.i("AiclassManager", "sendGetUserAuthInfoRequest req...." + requestParam, true);

        OkGo.post(url)
                .upJson(FastJsonUtil.toJson(requestParam))
                .headers("content-type", "application/json")
                .tag("aiclass_getUserAuthInfo")
                .cacheMode(CacheMode.DEFAULT)
                .execute(new AiclassJsonCallback<UserAuthInfoResponse>(UserAuthInfoResponse.class) {
                    @Override
                    protected void onError(HttpJsonException e) {
                        Logger.w("AiclassManager", "sendGetUserAuthInfoRequest fail:" + e);
                        if (listener != null) {
                            listener.onServerError(AiclassErrorCode.ECO_AUTH_USER_INFO_ERROR.getCode(),e.getResultCode(),buildErrorMessage(e,AiclassErrorCode.ECO_AUTH_USER_INFO_ERROR));
                        }
                    }

                    @Override
                    public void onSuccess(UserAuthInfoResponse userAuthInfoResponse, Call call, Response response) {
                        Logger.i("AiclassManager", "sendGetUserAuthInfoRequest userAuthInfoResponse success:" + userAuthInfoResponse,true);
                        if (userAuthInfoResponse == null || userAuthInfoResponse.getResponseEntity() == null || StringUtil.isNull(userAuthInfoResponse.getResponseEntity().getAuthCode())) {
                            if (listener != null) {
                                listener.onServerError(AiclassErrorCode.ECO_AUTH_USER_INFO_ERROR.getCode(),AiclassErrorCode.ECO_AUTH_USER_INFO_ERROR.getCode(),AiclassErrorCode.ECO_AUTH_USER_INFO_ERROR.getMsg()+"：数据为空");
                            }
                            return;
                        }

                        // The auth info is stored even when it denies access.
                        userLoginInfo.setUserAuthInfo(userAuthInfoResponse.getResponseEntity());
                        if ("200".equals(userAuthInfoResponse.getResponseEntity().getAuthCode())) {
                            if (listener != null) {
                                listener.onUserAuth(null);
                            }
                        } else {
                            if (listener != null) {
                                listener.onServerError(AiclassErrorCode.ECO_AUTH_USER_INFO_ERROR.getCode(),AiclassErrorCode.ECO_AUTH_USER_INFO_ERROR.getCode(),userAuthInfoResponse.getResponseEntity().getNoAuthReason());
                            }
                        }
                    }
                })
        ;
    }

    /**
     * 更新用户头像
     * @param fileId 文件id
     * @param accessToken
     * @param callback
     */
    public void sendUpdateUserHeadRequest(String fileId,String accessToken,final DataCallback callback) {
        // An empty file id or token reports UNKNOW_ERROR with a parameter-empty message and sends
        // nothing. The headers need the appid info and user info from login. Any non-null response
        // counts as success, and its result code is not checked.
        if (!TextUtils.isEmpty(fileId) && !TextUtils.isEmpty(accessToken)) {
            String url = portalDomainUrl + "openapi-uc/uc/updateUser";
            Logger.i("AiclassManager", "sendUpdateUserHeadRequest start...." + url,false);

            UpdateUserHeadInfo updateUserHeadInfo = new UpdateUserHeadInfo();
            updateUserHeadInfo.setUserId(userLoginInfo.getEcoUserInfo().getUserId());
            updateUserHeadInfo.setFileId(fileId);

            UpdateUserHeadReq requestParam = new UpdateUserHeadReq();
            requestParam.setEntity(updateUserHeadInfo);

            OkGo.post(url)
                    .upJson(FastJsonUtil.toJson(requestParam))
                    .headers("content-type", "application/json")
                    .headers("X-Client-Id",userLoginInfo.getAiclassAppidInfo().getAppId())
                    .headers("Access-Token",accessToken)
                    .headers("X-User-Account",userLoginInfo.getEcoUserInfo().getUserId())
                    .headers("Current-Org-Id",userLoginInfo.getEcoUserInfo().getOrgId())
                    .tag("aiclass_updateUser")
                    .cacheMode(CacheMode.DEFAULT)
                    .execute(new AiclassJsonCallback<AiclassBaseResponse>(AiclassBaseResponse.class) {
                        @Override
                        protected void onError(HttpJsonException e) {
                            // Failures are reported with the UNKNOW_ERROR code and the exception's
                            // message.
                            Logger.i("AiclassManager", "sendUpdateUserHeadRequest fail:" + e,false);
                            if (callback != null) {
                                if (e != null) {
                                    callback.onError(AiclassErrorCode.UNKNOW_ERROR.getCode(), e.getResultMessage(),e,null);
                                }else{
                                    callback.onError(e.getResultCode(),e.getResultMessage(),e,null);
                                }
                            }
                        }

                        @Override
                        public void onSuccess(AiclassBaseResponse aiclassBaseResponse, Call call, Response response) {
                            Logger.i("AiclassManager", "sendUpdateUserHeadRequest aiclassBaseResponse success:" + aiclassBaseResponse,false);
                            if (aiclassBaseResponse == null) {
                                if (callback != null) {
                                    callback.onError(AiclassErrorCode.UNKNOW_ERROR.getCode(), "数据为空",null,null);
                                }
                                return;
                            }

                            if (callback != null) {
                                callback.onSuccess(aiclassBaseResponse);
                            }
                        }
                    })
            ;
        }else{
            if (callback != null) {
                callback.onError(AiclassErrorCode.UNKNOW_ERROR.getCode(), "参数为空",null,null);
            }
        }
    }

    /**
     * 日志验证码验证
     * @param verifyCode
     * @param listener
     */
    public void sendLogVerifyCodeRequest(String verifyCode, final DataCallback listener) {
        // The code is appended to the query string as given. Success requires the server result
        // code "200"; anything else is reported as 404 with a data-empty message. Transport
        // failures pass the exception's own code and message.
        String url = portalDomainUrl + "openapi-log/manual-log/verification-code/check?code="+verifyCode;
        Logger.i("AiclassManager", "sendLogVerifyCodeRequest start...." + url,false);
        OkGo.get(url)
                .tag("aiclass_ecoLogVerifyCode")//设置标识
                .cacheMode(CacheMode.DEFAULT)
                .execute(new AiclassJsonCallback<AiclassBaseResponse>(AiclassBaseResponse.class) {
                    @Override
                    protected void onError(HttpJsonException e) {
                        Logger.w("AiclassManager", "sendLogVerifyCodeRequest fail:" + e);

                        if (listener != null) {
                            listener.onError(e.getResultCode(),e.getResultMessage(),e,null);
                        }
                    }

                    @Override
                    public void onSuccess(AiclassBaseResponse aiclassBaseResponse, Call call, Response response) {
                        Logger.i("AiclassManager", "sendLogVerifyCodeRequest success:" + aiclassBaseResponse);
                        if (aiclassBaseResponse.getServerResult() == null || !"200".equals(aiclassBaseResponse.getServerResult().getResultCode())) {
                            if (listener != null) {
                                listener.onError(404, AiclassErrorCode.UNKNOW_ERROR.getMsg()+"：数据为空",null,null);
                            }
                            return;
                        }

                        if (listener != null) {
                            listener.onSuccess(null);
                        }
                    }
                });
    }

    /**
     * 版本检测
     * @param verifyListener
     */
    public void checkAiclassUpgrade(final AuthCallback verifyListener) {
        // Reads the same config file as login's first step and needs AndroidVersion and PadApkUrl.
        // PadUpgradeForce defaults to "1" when absent and is passed through as text.
        final String url = webDomainUrl + "update/clientupgrade.js";
        Logger.i("AiclassManager", "checkAiclassUpgrade start...." + url,true);
        OkGo.get(url)
                .tag("aiclass_getConfig")//设置标识
                .cacheMode(CacheMode.DEFAULT)
                .execute(new AiclassConfigCallback<AiclassConfigInfo>(AiclassConfigInfo.class) {
                    @Override
                    protected void onError(HttpJsonException e) {
                        Logger.w("AiclassManager", "checkAiclassUpgrade fail:" + e);

                        if (verifyListener != null) {
                            verifyListener.onFailed(AiclassErrorCode.AICLASS_CONFIG_ERROR.getCode(),e.getResultMessage());
                        }
                    }

                    @Override
                    public void onSuccess(AiclassConfigInfo aiclassConfigInfo, Call call, Response response) {
                        Logger.i("AiclassManager", "checkAiclassUpgrade aiclassConfigInfo success:" + aiclassConfigInfo,true);
                        if (aiclassConfigInfo == null || aiclassConfigInfo.getConfigMap() == null || aiclassConfigInfo.getConfigMap().isEmpty() || aiclassConfigInfo.getConfigMap().get("AndroidVersion") == null || aiclassConfigInfo.getConfigMap().get("PadApkUrl") == null) {

                            if (verifyListener != null) {
                                verifyListener.onFailed(AiclassErrorCode.AICLASS_CONFIG_ERROR.getCode(),AiclassErrorCode.AICLASS_CONFIG_ERROR.getMsg()+"：数据为空");
                            }
                            return;
                        }

                        String newVersionName = aiclassConfigInfo.getConfigMap().get("AndroidVersion");
                        String apkUrl = aiclassConfigInfo.getConfigMap().get("PadApkUrl");


                        String localVersionName = null;
                        try {
                            PackageInfo packInfo = VLibBaseApplication.getInstance().getPackageManager().getPackageInfo(VLibBaseApplication.getInstance().getPackageName(), 0);
                            if (packInfo != null) {
                                localVersionName = packInfo.versionName;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Logger.i("AiclassManager", "checkAiclassUpgrade-->localVersionName:" + localVersionName, true);

                        String upgradeForce ="1";
                        if(aiclassConfigInfo.getConfigMap().get("PadUpgradeForce") != null){
                            upgradeForce = aiclassConfigInfo.getConfigMap().get("PadUpgradeForce");
                            Logger.i("AiclassManager", "checkAiclassUpgrade-->upgradeForce:" + upgradeForce, true);
                        }

                        if (!TextUtils.isEmpty(localVersionName)) {

                            // Joins the APK path to the web base without doubling the slash: with
                            // a base ending in / and the path /pkg/app.apk, the path's leading
                            // slash is dropped. A path without a leading slash is appended
                            // directly.
                            if(webDomainUrl.endsWith("/") && apkUrl.startsWith("/")){
                                apkUrl = webDomainUrl + apkUrl.substring(1);
                            }else{
                                apkUrl = webDomainUrl + apkUrl;
                            }
                            // Only a result of 1 counts as an upgrade. Equal, lower or unparsable
                            // versions report false, still with the version and URL.
                            if (AiclassManager.getInstance().compareVersionName(localVersionName, newVersionName) >= 1) {
                                if (verifyListener != null) {
                                    verifyListener.onVerified(true,newVersionName,apkUrl, upgradeForce);
                                }
                            } else {
                                if (verifyListener != null) {
                                    verifyListener.onVerified(false,newVersionName,apkUrl, upgradeForce);
                                }
                            }
                        }else{
                            if (verifyListener != null) {
                                verifyListener.onFailed(AiclassErrorCode.AICLASS_CONFIG_ERROR.getCode(),AiclassErrorCode.AICLASS_CONFIG_ERROR.getMsg()+"：本地版本信息获取失败");
                            }
                        }
                    }
                });
    }

    /**
     * 检测升级，有新版本时弹出升级提示
     * @param activity
     */
    public void checkHDAiclassUpgrade(final Activity activity) {
        // Shows the dialog only when an upgrade is needed and the activity is not finishing by the
        // time the result arrives. Failures are only logged.
        AiclassManager.getInstance().checkAiclassUpgrade(new AuthCallback() {
            @Override
            public void onVerified(boolean isNeedUpgrade, String newVersion, String downloadPath, String force) {
                Logger.i("AiclassManager", "checkHDAiclassUpgrade--->onSuccess-->isNeedUpgrade:" + isNeedUpgrade + " ,newVersion:" + newVersion + " ,downloadPath:" + downloadPath + ", force:" + force, true);
                if (isNeedUpgrade && !activity.isFinishing()) {
                    showUpgradeDialog(activity, downloadPath, "检测到新版本:" + newVersion, force);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Logger.i("AiclassManager", "checkHDAiclassUpgrade--->onFailed-->code:" + code + " ,msg:" + msg, true);
            }
        });
    }

    /**
     * 在主线程弹出升级提示
     */
    public void showUpgradeDialog(Activity activity, String downloadUrl, String message, String force) {
        // Posts an UpgradeDialogTask to the activity's UI thread, so the dialog is built there
        // whichever thread calls this. Nothing happens for a null or finishing activity or an
        // empty URL.
        if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(downloadUrl)) {
            activity.runOnUiThread(new UpgradeDialogTask(this, activity, message, force, downloadUrl));
        }
    }

    /**
     * 打开升级页面
     */
    final void startUpgradeActivity(Activity activity, String appUrl) {
        // Passes the app name and APK URL to UpgradeActivity in a new task. Launch failures are
        // only printed.
        try {
            Intent intent = new Intent(activity, UpgradeActivity.class);
            intent.putExtra("app_name", activity.getResources().getString(R.string.app_name));
            intent.putExtra("app_url", appUrl);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送修改密码请求
     *
     * @param accessToken
     * @param oldPassWord
     * @param newPassWord
     * @param listener
     */
    public void sendUpdateUserPwdRequest(String accessToken, String oldPassWord, String newPassWord, final DataCallback listener) {
        // All three values must be non-empty. Both passwords are AES-encrypted with the appKey
        // from login, so the appid info must be set, and the new one goes in the static password
        // field. Any non-null response counts as success.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(oldPassWord) && !TextUtils.isEmpty(newPassWord)) {
            String url = portalDomainUrl + "openapi-uc/uc/updatePwd";
            Logger.i("AiclassManager", "sendUpdateUserPwdRequest start...." + url,false);

            UpdatePwdReq updatePwdReq = new UpdatePwdReq();
            updatePwdReq.setOldPassword(AesEncryptor.encrypt(oldPassWord, userLoginInfo.getAiclassAppidInfo().getAppKey()));
            updatePwdReq.setStaticPassword(AesEncryptor.encrypt(newPassWord, userLoginInfo.getAiclassAppidInfo().getAppKey()));
            updatePwdReq.setUserId(userLoginInfo.getEcoUserInfo().getUserId());

            OkGo.post(url)
                    .upJson(FastJsonUtil.toJson(updatePwdReq))
                    .headers("content-type", "application/json")
                    .headers("X-Client-Id",userLoginInfo.getAiclassAppidInfo().getAppId())
                    .headers("Access-Token",accessToken)
                    .headers("X-User-Account",userLoginInfo.getEcoUserInfo().getUserId())
                    .headers("Current-Org-Id",userLoginInfo.getEcoUserInfo().getOrgId())
                    .tag("aiclass_updatePwd")
                    .cacheMode(CacheMode.DEFAULT)
                    .execute(new AiclassJsonCallback<AiclassBaseResponse>(AiclassBaseResponse.class) {
                        @Override
                        protected void onError(HttpJsonException e) {
                            Logger.i("AiclassManager", "sendUpdateUserPwdRequest fail:" + e,false);
                            if (listener != null) {
                                if (e != null) {
                                    listener.onError(AiclassErrorCode.UNKNOW_ERROR.getCode(), e.getResultMessage(),e,null);
                                }else{
                                    listener.onError(e.getResultCode(),e.getResultMessage(),e,null);
                                }
                            }
                        }

                        @Override
                        public void onSuccess(AiclassBaseResponse aiclassBaseResponse, Call call, Response response) {
                            Logger.i("AiclassManager", "sendUpdateUserPwdRequest aiclassBaseResponse success:" + aiclassBaseResponse,false);
                            if (aiclassBaseResponse == null) {
                                if (listener != null) {
                                    listener.onError(AiclassErrorCode.UNKNOW_ERROR.getCode(), "密码修改失败：数据为空",null,null);
                                }
                                return;
                            }

                            if (listener != null) {
                                listener.onSuccess(aiclassBaseResponse);
                            }
                        }
                    })
            ;
        }else{
            if (listener != null) {
                listener.onError(AiclassErrorCode.UNKNOW_ERROR.getCode(), "密码修改失败：参数为空",null,null);
            }
        }
    }

    /**
     * 关闭摄像头界面--避免影响电子班牌内其他拍摄
     *
     */
    public void closeCameraActivity() {
        // Does nothing when fewer than two activities are open. Otherwise it finds the first
        // HDAiclassCameraActivity in the process's activity list that is not finishing, asks it to
        // cancel its remote capture, and stops.
        try {
            List<Activity> mActList = ProcessServiceFactory.getProcessService().getActivityList();
            if (com.blankj.utilcode.util.CollectionUtils.isNotEmpty(mActList)) {
                if (mActList.size() < 2) {
                    return;
                }

                for (Activity itemAct : mActList) {
                    if (itemAct == null || itemAct.isFinishing()) {
                        continue;
                    }

                    if (itemAct instanceof HDAiclassCameraActivity) {
                        ((HDAiclassCameraActivity) itemAct).cancelRemoteCapture();
                        return;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片获取文件服务器url
     *
     * @param imgPath
     * @param accessToken
     * @param listener
     */
    public void sendUploadToFSRequest(String imgPath, String accessToken, final DataCallback listener) {
        // Uploads one image as multipart data, sending the branch code both as a field and as a
        // header. Empty inputs or a missing file report UNKNOW_ERROR before any request is made.
        // The other headers need the user info from login.
        if (!TextUtils.isEmpty(imgPath) && !TextUtils.isEmpty(accessToken)) {
            if(!FileOperateUtil.isFileExist(imgPath)){
                if (listener != null) {
                    listener.onError(AiclassErrorCode.UNKNOW_ERROR.getCode(), "文件不存在",null,null);
                }
                return;
            }
            String url = portalDomainUrl + "twasp/fs/v2/upload";
            Logger.i("AiclassManager", "sendUploadToFSRequest start...." + url,true);

            File file = new File(imgPath);
            OkGo.post(url)
                    .isMultipart(true)
                    .cacheKey(imgPath)
                    .params("file", file)
                    .params("branchCode",userLoginInfo.getEcoUserInfo().getBranchCode())
                    .headers("content-type","multipart/form-data")
                    .headers("Branch-Code",userLoginInfo.getEcoUserInfo().getBranchCode())
                    .headers("Access-Token",accessToken)
                    .headers("X-User-Account",userLoginInfo.getEcoUserInfo().getUserId())
                    .headers("Current-Org-Id",userLoginInfo.getEcoUserInfo().getOrgId())
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new AbsCallback<String>(){
                        // 上传进度
                        @Override
                        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                            super.upProgress(currentSize, totalSize, progress, networkSpeed);
                            try {
                                Logger.i("AiclassManager", "sendUploadToFSRequest upProgress...." + progress,false);
                            } catch (Exception e) {
                            }
                        }

                        // 响应体转字符串
                        @Override
                        public String convertSuccess(Response response) throws Exception {
                            // Reads the body as text so onSuccess can parse it. An absent body
                            // yields an empty string, which onSuccess treats as a failure.
                            if (response != null && response.body() != null) {
                                return response.body().string();
                            }

                            return "";
                        }

                        @Override
                        public void onSuccess(String result, Call call, Response response) {
                            try {
                                Logger.i("AiclassManager", "sendUploadToFSRequest success...." + result,true);
                                // An empty body, a result without file infos, or a parse exception
                                // all go through onError, which reports one generic upload
                                // failure.
                                if (TextUtils.isEmpty(result)) {
                                    onError(call,response,null);
                                    return;
                                }

                                EcoUploadFSResponse singleRet = FastJsonUtil.fromJson(result, EcoUploadFSResponse.class);
                                if (singleRet == null || singleRet.getFileInfos() == null || singleRet.getFileInfos().isEmpty()) {
                                    onError(call,response,null);
                                    return;
                                }

                                if (listener != null) {
                                    listener.onSuccess(singleRet);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                onError(call,response,e);
                            }
                        }

                        // Logging the response body can throw, for instance when response is null,
                        // so it has its own try. The listener always gets the generic failure
                        // message, with the exception that is null when onError was called from
                        // onSuccess.
                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);

                            try {
                                Logger.i("AiclassManager", "sendUploadToFSRequest onError...." + response.body().string() + "---" + response.message(),false);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            if (listener != null) {
                                listener.onError(AiclassErrorCode.UNKNOW_ERROR.getCode(), "上传失败",e,null);
                            }
                        }
                    });

            return;
        }

        if (listener != null) {
            listener.onError(AiclassErrorCode.UNKNOW_ERROR.getCode(), "参数为空",null,null);
        }
    }


    /**
     * 上传日志文件获取文件服务器url
     *
     * @param logFilePath
     * @param accessToken
     * @param verifyCode
     * @param listener
     */
    public void sendUploadLogFileRequest(String logFilePath, String accessToken, String verifyCode, final ProgressCallback listener) {
        // Uploads a log file with the tenant id, device type 1, app version, device model and the
        // given verification code. Empty inputs or a missing file report UNKNOW_ERROR without a
        // request.
        if (!TextUtils.isEmpty(logFilePath) && !TextUtils.isEmpty(accessToken)) {
            if(!FileOperateUtil.isFileExist(logFilePath)){
                if (listener != null) {
                    listener.onError(AiclassErrorCode.UNKNOW_ERROR.getCode(), "文件不存在",null,null);
                }
                return;
            }
            String url = portalDomainUrl + "fs/manual-log/upload";
            Logger.i("AiclassManager", "sendUploadLogFileRequest start...." + url,true);

            File file = new File(logFilePath);
            OkGo.post(url)
                    .isMultipart(true)
                    .cacheKey(logFilePath)
                    .params("file", file)
                    .params("tenantId",userLoginInfo.getEcoUserInfo().getBranchCode())
                    .params("deviceType","1")
                    .params("appVersion",ProcessServiceFactory.getProcessService().getVersionName())
                    .params("deviceModel", Build.MODEL)
                    .params("verificationCode",verifyCode)
                    .headers("content-type","multipart/form-data")
                    .headers("Access-Token",accessToken)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new AbsCallback<String>(){
                        // 上传进度
                        @Override
                        public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                            // Unlike the image upload, progress is passed to the listener, and
                            // exceptions it throws are swallowed.
                            super.upProgress(currentSize, totalSize, progress, networkSpeed);
                            try {
                                Logger.i("AiclassManager", "sendUploadLogFileRequest upProgress...." + progress,false);
                                if(listener != null){
                                    listener.onProgress(currentSize, totalSize, progress, networkSpeed);
                                }
                            } catch (Exception e) {
                            }
                        }

                        // 响应体转字符串
                        @Override
                        public String convertSuccess(Response response) throws Exception {
                            if (response != null && response.body() != null) {
                                return response.body().string();
                            }

                            return "";
                        }

                        @Override
                        public void onSuccess(String result, Call call, Response response) {
                            try {
                                Logger.i("AiclassManager", "sendUploadLogFileRequest success...." + result,true);
                                if (TextUtils.isEmpty(result)) {
                                    onError(call,response,null);
                                    return;
                                }

                                // Success requires the server result code "200". A body that
                                // parses to null makes this line throw, and the catch reports it
                                // as an upload failure.
                                AiclassBaseResponse callRet = FastJsonUtil.fromJson(result, AiclassBaseResponse.class);
                                if (callRet.getServerResult() == null || !"200".equals(callRet.getServerResult().getResultCode())) {
                                    onError(call,response,null);
                                    return;
                                }

                                if (listener != null) {
                                    listener.onSuccess(callRet);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                                onError(call,response,e);
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);

                            try {
                                Logger.i("AiclassManager", "sendUploadLogFileRequest onError...." + response.body().string() + "---" + response.message(),true);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                            if (listener != null) {
                                listener.onError(AiclassErrorCode.UNKNOW_ERROR.getCode(), "上传失败",e,null);
                            }
                        }
                    });

            return;
        }

        if (listener != null) {
            listener.onError(AiclassErrorCode.UNKNOW_ERROR.getCode(), "参数为空",null,null);
        }
    }

    /**
     * 检测office文件目标文件是否存在，存在则重命名
     * @param filePath
     */
    public void checkOfficeModifyExist(String filePath) {
        // Moves an existing per-user edit copy aside so that the next openOfficeFileForEdit copies
        // the original again. For user u7, /d/report_u7.docx is renamed to /d/report_u7_ plus the
        // current milliseconds plus .docx. It uses the same suffix test and naming as the edit
        // path. Non-office files, and paths that make substring throw, are left alone.
        try {
            String suffixStr = filePath.substring(filePath.lastIndexOf("/"));
            if(StringUtils.isEmpty(suffixStr)){
                return;
            }

            suffixStr = suffixStr.toLowerCase();
            if(suffixStr.endsWith(".doc")
                    || suffixStr.endsWith(".docx")
                    || suffixStr.endsWith(".ppt")
                    || suffixStr.endsWith(".pptx")
                    || suffixStr.endsWith(".xls")
                    || suffixStr.endsWith(".xlsx")
                    || suffixStr.endsWith(".txt")){
                String userId = AiclassManager.getInstance().getUserId2();
                if (StringUtils.isEmpty(userId)) {
                    userId = "modify";
                }
                String destFilePath = filePath.substring(0, filePath.lastIndexOf(".")) + "_" + userId + filePath.substring(filePath.lastIndexOf("."));
                Logger.i("AiclassManager","checkIfOfficeModifyExist--->destPath:"+destFilePath,true);
                String destFileRenamePath = filePath.substring(0, filePath.lastIndexOf(".")) + "_" + userId+"_"+System.currentTimeMillis() + filePath.substring(filePath.lastIndexOf("."));
                Logger.i("AiclassManager","checkIfOfficeModifyExist--->tempFilePath:"+destFileRenamePath,true);

                File destFile = new File(destFilePath);
                if(destFile.exists()){
                    destFile.renameTo(new File(destFileRenamePath));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测本地服务资源（开启本地服务时）
     */
    public void checkLocalServerResource() {
        // Runs only when the pad info set localServer to "1". It re-reads the config file and,
        // when FEUIVersion is present, passes its trimmed value to downloadLocalServerRes.
        // Failures are only logged.
        if (userLoginInfo != null && userLoginInfo.getAiclassAppidInfo() != null && "1".equals(userLoginInfo.getAiclassAppidInfo().getLocalServer())) {
            final String url = webDomainUrl + "update/clientupgrade.js";
            Logger.i("AiclassManager", "checkLocalServerResource start...." + url, true);
            OkGo.get(url)
                    .tag("aiclass_getConfig")//设置标识
                    .cacheMode(CacheMode.DEFAULT)
                    .execute(new AiclassConfigCallback<AiclassConfigInfo>(AiclassConfigInfo.class) {
                        @Override
                        protected void onError(HttpJsonException e) {
                            Logger.w("AiclassManager", "checkLocalServerResource fail:" + e);
                        }

                        @Override
                        public void onSuccess(AiclassConfigInfo aiclassConfigInfo, Call call, Response response) {
                            Logger.i("AiclassManager", "checkLocalServerResource aiclassConfigInfo success:" + aiclassConfigInfo, true);
                            if (aiclassConfigInfo != null && aiclassConfigInfo.getConfigMap() != null && !aiclassConfigInfo.getConfigMap().isEmpty() && aiclassConfigInfo.getConfigMap().get("FEUIVersion") != null) {
                                String feuiVersion = aiclassConfigInfo.getConfigMap().get("FEUIVersion").trim();
                                downloadLocalServerRes(feuiVersion);
                            }
                        }
                    });
        } else {
            Logger.i("AiclassManager", "checkLocalServerResource local server config close", true);
        }
    }

    /**
     * 下载本地服务资源，已下载则直接启动本地服务
     * @param feuiVersion
     * @return true--资源已存在
     */
    private boolean downloadLocalServerRes(String feuiVersion) {
        // When the FEUIVersion preference is "1", which checkLocalServerResDownFinish writes after
        // a complete unpack, it starts the server at once and returns true. The version text is
        // only logged, not compared. Otherwise a background thread deletes the resource folder,
        // clears all three flags so an earlier partial download cannot count, recreates the folder
        // and starts both downloads, and the method returns false.
        Logger.i("AiclassManager", "downloadLocalServerRes feuiVersion = " + feuiVersion, true);
        if (feuiVersion == null) {
            return false;
        }
        String feuiTag = SharedPrefsManager.getInstance().getStringValue("FEUIVersion", null);
        Logger.i("AiclassManager", "downloadLocalServerRes feuiTag = " + feuiTag, true);
        if ("1".equals(feuiTag)) {
            LocalServer.getInstance().start();
            return true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File resDir = new File(StoragePaths.localServerDir);
                    if (resDir.exists()) {
                        FileOperateUtil.delFolder(StoragePaths.localServerDir);
                        SharedPrefsManager.getInstance().remove("FEUIVersion");
                        SharedPrefsManager.getInstance().remove("FEUIVersion_feui");
                        SharedPrefsManager.getInstance().remove("FEUIVersion_fetools");
                        resDir.mkdirs();
                    } else {
                        resDir.mkdirs();
                    }
                    processDownloadLocalServerRes();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.w("AiclassManager", "downloadLocalServerRes exception...." + e.getLocalizedMessage());
                }
            }
        }).start();
        return false;
    }

    /**
     * 下载feui和fetools资源包
     */
    private void processDownloadLocalServerRes() {
        // Both archives are requested back to back and may finish in either order. Each completion
        // sets its own flag and calls the synchronized checker, which unpacks only once both flags
        // are "1". Download errors are only logged and leave their flag unset, so the server does
        // not start.
        String feuiUrl;
        // initWebDomainUrl leaves a trailing slash on any non-empty address, so the first branch
        // is the usual one.
        if (webDomainUrl.endsWith("/")) {
            feuiUrl = webDomainUrl + "files/html/feui.zip";
        } else {
            feuiUrl = webDomainUrl + "/files/html/feui.zip";
        }
        Logger.i("AiclassManager", "processDownloadLocalServerRes feuiUrl = " + feuiUrl, true);
        DownloadManager.getInstance().downloadWithoutBreakpoint(feuiUrl, StoragePaths.localServerDir, "feui.zip", new DownloadListener() {
            @Override
            public void onError(int code, Exception e) {
                Logger.i("AiclassManager", "processDownloadLocalServerRes download fail code = " + code, true);
            }

            @Override
            public void onFinished(String url, String localPath) {
                Logger.i("AiclassManager", "processDownloadLocalServerRes download suc feuiUrl = " + url + " ,localPath = " + localPath, true);
                SharedPrefsManager.getInstance().saveStringValue("FEUIVersion_feui", "1");
                checkLocalServerResDownFinish();
            }

            @Override
            public void onProgress(double progress) {
            }
        });
        String fetoolsUrl;
        if (webDomainUrl.endsWith("/")) {
            fetoolsUrl = webDomainUrl + "files/html/fetools.zip";
        } else {
            fetoolsUrl = webDomainUrl + "/files/html/fetools.zip";
        }
        Logger.i("AiclassManager", "processDownloadLocalServerRes fetoolsUrl = " + fetoolsUrl, true);
        DownloadManager.getInstance().downloadWithoutBreakpoint(fetoolsUrl, StoragePaths.localServerDir, "fetools.zip", new DownloadListener() {
            @Override
            public void onError(int code, Exception e) {
                Logger.i("AiclassManager", "processDownloadLocalServerRes download fail code = " + code, true);
            }

            @Override
            public void onFinished(String url, String localPath) {
                Logger.i("AiclassManager", "processDownloadLocalServerRes download suc fetoolsUrl = " + url + " ,localPath = " + localPath, true);
                SharedPrefsManager.getInstance().saveStringValue("FEUIVersion_fetools", "1");
                checkLocalServerResDownFinish();
            }

            @Override
            public void onProgress(double progress) {
            }
        });
    }

    /**
     * 两个资源包都下载完成后解压并启动本地服务
     */
    private synchronized boolean checkLocalServerResDownFinish() {
        try {
            String feuiTag = SharedPrefsManager.getInstance().getStringValue("FEUIVersion_feui", null);
            String fetoolsTag = SharedPrefsManager.getInstance().getStringValue("FEUIVersion_fetools", null);
            if (!"1".equals(feuiTag) || !"1".equals(fetoolsTag)) {
                return false;
            }
            boolean unzipRet1 = ZipUtil.unzipFile(StoragePaths.localServerDir + "feui.zip", StoragePaths.localServerDir);
            boolean unzipRet2 = ZipUtil.unzipFile(StoragePaths.localServerDir + "fetools.zip", StoragePaths.localServerDir);
            Logger.i("AiclassManager", "checkLocalServerResDownFinish unzipRet1 = " + unzipRet1 + " ,unzipRet2 = " + unzipRet2, true);
            if (!unzipRet1 || !unzipRet2) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        try {
            // The flag is written before the server starts, so a start failure still leaves the
            // resources marked complete, and the next check starts the server without downloading.
            SharedPrefsManager.getInstance().saveStringValue("FEUIVersion", "1");
            LocalServer.getInstance().start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }






    /**
     * -----------------------------------------以下为app通用方案
     */



    /**
     * 拉起授权界面
     */
    public void requestOverlayPermission(){
        // From Android 6, when overlay permission is missing and a settings screen can handle the
        // request, it opens that screen for this package from the last activity. Otherwise it does
        // nothing and reports nothing.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(!Settings.canDrawOverlays(VLibBaseApplication.getInstance())){
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:"+ VLibBaseApplication.getInstance().getPackageName()));
                List<ResolveInfo> resolveInfoList= VLibBaseApplication.getInstance().getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfoList!=null && !resolveInfoList.isEmpty()) {
                    BaseActivity.getLastActivity().startActivity(intent);
                }
            }
        }
    }


    /**
     * 权限检测
     * @param isUserAction
     * @return
     */
    public boolean checkOverlayPermission(boolean isUserAction){
        // Returns false only when the permission is missing and a settings screen exists to grant
        // it. In that case a hint toast is shown, and the screen is opened when isUserAction is
        // true. Below Android 6, or when no settings screen resolves, it returns true even without
        // the permission, and callers then go on to show the floating panel.
        int  currentapiVersion  =  android.os.Build.VERSION.SDK_INT;
        if(currentapiVersion>=Build.VERSION_CODES.M) {

            if(!Settings.canDrawOverlays(VLibBaseApplication.getInstance())){
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:"+ VLibBaseApplication.getInstance().getPackageName()));
                List<ResolveInfo> resolveInfoList= VLibBaseApplication.getInstance().getPackageManager()
                        .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfoList!=null && !resolveInfoList.isEmpty()) {
                    com.blankj.utilcode.util.ToastUtils.showShort(R.string.str_auth_tips);

                    if(isUserAction){
						BaseActivity.getLastActivity().startActivity(intent);

                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 检测当前类是否有指定名称的公开方法
     * @param methodName
     * @param params
     * @return
     */
    public boolean hasMethod(String methodName, String[] params) {
        // Only the number of entries in params is used: the type array gets that length and keeps
        // null entries. With no params it looks up a public no-argument method, inherited public
        // ones included. A missing method is logged and returns false.
        Class[] paramTypes;
        if (params != null && params.length > 0) {
            paramTypes = new Class[params.length];
        } else {
            paramTypes = null;
        }
        try {
            if (paramTypes != null) {
                getClass().getMethod(methodName, paramTypes);
            } else {
                getClass().getMethod(methodName);
            }
            return true;
        } catch (NoSuchMethodException e) {
            Logger.i("AiclassManager", "e = " + e.getLocalizedMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 打开图片裁剪界面
     * @param activity
     * @param sourceUri
     * @param destUri
     * @param requestCode
     */
    public void startCropImage(Activity activity, Uri sourceUri, Uri destUri, int requestCode) {
        // Opens the uCrop screen for sourceUri, writes the result to destUri and reports back to
        // the activity with requestCode. The options enable free-style cropping with a 2 by 2 grid
        // and visible frame, zoom up to 3x, visible bottom controls, a black toolbar and status
        // bar with white widgets, and a dimmed layer outside the crop area.
        com.yalantis.ucrop.UCrop.Options cropOptions = new com.yalantis.ucrop.UCrop.Options();
        cropOptions.setAllowedGestures(3, 0, 3);
        cropOptions.setToolbarTitle("编辑");
        cropOptions.setCropGridColumnCount(2);
        cropOptions.setCropGridRowCount(2);
        cropOptions.setMaxScaleMultiplier(3.0F);
        cropOptions.setHideBottomControls(false);
        cropOptions.setFreeStyleCropEnabled(true);
        cropOptions.setShowCropFrame(true);
        cropOptions.setShowCropGrid(true);
        cropOptions.setToolbarWidgetColor(Color.parseColor("#ffffff"));
        cropOptions.setDimmedLayerColor(Color.parseColor("#AA000000"));
        cropOptions.setToolbarColor(Color.parseColor("#000000"));
        cropOptions.setStatusBarColor(Color.parseColor("#000000"));
        cropOptions.setCropGridColor(-256);
        cropOptions.setCropFrameColor(-256);
        com.yalantis.ucrop.UCrop cropRequest = com.yalantis.ucrop.UCrop.of(sourceUri, destUri);
        cropRequest.withOptions(cropOptions);
        cropRequest.start(activity, requestCode);
    }

    /**
     * 老密码保存(外部)
     * @param pwdStr
     */
    public void saveLastPassword(String pwdStr){
        // Stores the given password as plain text under two preference keys, sets it on the live
        // login info and persists the whole login info. Empty input is ignored and failures are
        // only printed.
        if(TextUtils.isEmpty(pwdStr)){
            return;
        }

        try {
            SharedPrefsCache.getInstance(VLibBaseApplication.getInstance().getApplicationContext()).putString("AiclassLastInputPassWord", pwdStr);
            SharedPrefsCache.getInstance(VLibBaseApplication.getInstance().getApplicationContext()).putString("AiclassLastLoginPassWord", pwdStr);
            userLoginInfo.setPassword(pwdStr);
            saveLoginInfo(userLoginInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 密码正则判定规则--不允许输入空字符串
     * @param pwd
     * @return
     */
    public  boolean isPasswordValid(String pwd) {
        // Requires at least six characters and no whitespace. It also needs at least one uppercase
        // letter, one lowercase letter, one digit, and one character that is neither a letter nor
        // a digit. Each negative lookahead rejects passwords built only from a set that lacks one
        // of these. Abc12_ passes; Abc123 fails for lack of a symbol, and abc12_ for lack of an
        // uppercase letter.
        if(TextUtils.isEmpty(pwd)){
            return false;
        }

        try {
            String pattern = "^(?!.*\\s)(?![A-Za-z0-9]+$)(?![a-z0-9_\\W]+$)(?![A-Za-z_\\W]+$)(?![A-Z0-9_\\W]+$)(?![A-Z0-9\\W]+$)[\\w\\W]{6,}$";

            Pattern rP = Pattern.compile(pattern);
            return rP.matcher(pwd).matches();

        } catch (Exception e) {
            e.printStackTrace();
        }


        return false;
    }

    /**
     * 头像修改入口是否展示：角色为1000000002，或配置支持学生头像编辑
     */
    public boolean checkShowHeadModify(){
        // Since && binds tighter than ||, the entry shows when the role list contains 1000000002,
        // or when appid info exists with studentPortrait equal to "1". Both cases need a non-null
        // role list, and an exception leaves the result false.
        boolean showHeadModify = false;
        try {
            if (userLoginInfo != null && userLoginInfo.getEcoUserInfo() != null && userLoginInfo.getEcoUserInfo().getRoleIdList() != null
                    && (userLoginInfo.getEcoUserInfo().getRoleIdList().contains("1000000002")
                    || userLoginInfo.getAiclassAppidInfo() != null && "1".equals(userLoginInfo.getAiclassAppidInfo().getStudentPortrait()))) {
                showHeadModify = true;
            }
        } catch (Exception e) {
        }

        Logger.i("AiclassManager", "checkShowHeadModify--->" + showHeadModify, true);
        return showHeadModify;
    }

    /**
     * 密码修改入口是否展示：角色为1000000002，或配置支持学生密码修改
     */
    public boolean checkShowPwdModify(){
        // Same rule as checkShowHeadModify, using the studentPassword flag from the pad info
        // instead.
        boolean showPwdModify = false;
        try {
            if (userLoginInfo != null && userLoginInfo.getEcoUserInfo() != null && userLoginInfo.getEcoUserInfo().getRoleIdList() != null
                    && (userLoginInfo.getEcoUserInfo().getRoleIdList().contains("1000000002")
                    || userLoginInfo.getAiclassAppidInfo() != null && "1".equals(userLoginInfo.getAiclassAppidInfo().getStudentPassword()))) {
                showPwdModify = true;
            }
        } catch (Exception e) {
        }

        Logger.i("AiclassManager", "checkShowPwdModify--->" + showPwdModify, true);
        return showPwdModify;
    }


    /**
     * 检测版本web缓存是否要清理
     */
    public void checkVersionWebCacheClear(){
        // Clears the X5 web view cache once per app version code, using the key web_cache_clear_
        // plus the code. If the version code cannot be read, nothing is cleared. The flag is
        // written only after a successful clear, so a failed clear is tried again on the next
        // login.
        int versionCode;
        try {
            versionCode = ProcessServiceFactory.getProcessService().getVersionCode();
            String webCacheClear = SharedPrefsCache.getInstance(VLibBaseApplication.getInstance()).getString("web_cache_clear_"+versionCode);
            if("1".equals(webCacheClear)){
                Logger.i("AiclassManager","checkVersionWebCacheClear--->versionCode = "+versionCode+", had clear,no again....",true);

                return;
            }
        } catch (Exception e) {
            return;
        }

        try {
            //清理内核缓存
            QbSdk.clearAllWebViewCache(VLibBaseApplication.getInstance(),true);
            SharedPrefsCache.getInstance(VLibBaseApplication.getInstance()).putString("web_cache_clear_"+versionCode,"1");
            Logger.i("AiclassManager","checkVersionWebCacheClear--->versionCode = "+versionCode+", clear web cache success",true);
        } catch (Exception e) {
            try {
                e.printStackTrace();

                Logger.i("AiclassManager","checkVersionWebCacheClear--->versionCode = "+versionCode+", clear web cache exception...",true);
            } catch (Exception e1) {
            }


        }

    }

}
