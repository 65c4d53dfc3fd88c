/*
 * Decides the first screen after launch. Until the stored "privacyPolicy" value is "1" it shows
 * the privacy screen; after that it checks the saved credentials and opens the login screen, the
 * network-error screen, or the web view after an automatic login succeeds. onCreateFindView and
 * onCreateInitData both finish the activity when the launching intent carries
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT, and onCreateInitData then returns before any routing. Each route
 * starts the next activity first and finishes this one finishDelay milliseconds later on a
 * Handler. The open* helpers post their work through runOnUiThread, so the login callbacks call
 * them directly.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.app2.AiclassManager;
import cn.com.obretec.smartedu.aiclass.app2.ThirdPartyMdmManager;
import cn.com.obretec.smartedu.aiclass.callback.UserLoginCallback;
import cn.com.obretec.smartedu.aiclass.entity.AiclassCustomLoginResponse;
import cn.com.obretec.smartedu.aiclass.entity.AiclassUserLoginInfo;
import cn.com.obretec.smartedu.aiclass.util.AiclassErrorCode;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;

import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.utils.NetworkUtil;
import com.v.service.lib.base.utils.StringUtil;

public class LoadingScreenActivity extends AiclassBaseActivity {

    /**
     * Milliseconds between starting the next screen and finishing this one. With 300, the splash
     * stays about 0.3 s behind the new activity, which has time to appear before this one is
     * removed.
     */
    private int finishDelay = 300;

/**
 * Opens the login screen with the organisation choices from a multi-user login result, passed as
 * the "aiclassLoginOrgInfo" extra. If building or starting that intent throws, it falls back to
 * the plain login screen through openLogin.
 */
private void openLoginWithOrgInfo(final AiclassCustomLoginResponse orgInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(activity, HDAiclassLoginActivity.class);
                    intent.putExtra("aiclassLoginOrgInfo",orgInfo);
                    activity.startActivity(intent);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    },finishDelay);
                } catch (Exception e) {
                    e.printStackTrace();
                    openLogin();
                }
            }
        });
    }
    /**
     * Opens the login screen with no extras. It is used when no complete credentials are stored,
     * for the 8004 sub-code result, and as the fallback of openLoginWithOrgInfo.
     */
    private void openLogin() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, HDAiclassLoginActivity.class);
                activity.startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                },finishDelay);
            }
        });
    }

    /**
     * Routes to the network-error screen. checkLoginState uses it both when there is no connection
     * and for any login result it does not otherwise recognise.
     */
    private void openNetworkError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, HDNetErrorActivity.class);
                activity.startActivity(intent);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                },finishDelay);
            }
        });
    }

    private void checkLoginState() {
        AiclassUserLoginInfo loginInfo = AiclassManager.getInstance().getLoginInfo();
        // A missing login info, or a null user name or password as StringUtil.isNull judges it,
        // goes straight to login without a network check.
        if (loginInfo == null || StringUtil.isNull(loginInfo.getUserName())
                || StringUtil.isNull(loginInfo.getPassword())) {
            openLogin();
        } else {
            // Connectivity is tested only once credentials are known to exist, so a first-time
            // user with no network still reaches the login screen rather than the error screen.
            if (!NetworkUtil.isNetworkConnected(LoadingScreenActivity.this)) {
                showToastTip(getResources().getString(R.string.aiclass_login_bad_net_tip));
                openNetworkError();
            } else {
                // Logs in again with the stored user name, password and selected user id. The
                // callback either routes to another screen through onResult or opens the web view
                // through onUserLogin.
                AiclassManager.getInstance().startLogin(loginInfo.getUserName(),
                        loginInfo.getPassword(), loginInfo.getSelectUserId(), new UserLoginCallback() {
                    @Override
                    public void onResult(int code, Integer subCode, String message, Object obj) {
                        // subCode is checked for null first because comparing the Integer with an
                        // int unboxes it, and that would throw on null. A token-error code with
                        // sub-code 8004 goes to the plain login screen.
                        if(AiclassErrorCode.ECO_TOEKN_ERROR.getCode() == code && subCode != null && 8004 == subCode){
                            openLogin();
                        }
                        else if (AiclassErrorCode.ECO_TOEKN_ERROR.getCode() == code&&subCode!=null&&AiclassErrorCode.ECO_MULTI_USER_ERROR.getCode() ==subCode&&obj!=null) {
                            if(obj instanceof AiclassCustomLoginResponse) {
                                openLoginWithOrgInfo((AiclassCustomLoginResponse)obj);
                            }
                            else
                            openNetworkError();
                        } else {
                            // Any other combination of code and sub-code that reaches onResult
                            // falls through to the network-error screen.
                            openNetworkError();
                        }
                    }

                    @Override
                    public void onUserLogin(AiclassUserLoginInfo loginInfo) {
                        // The web view is started on the UI thread, and only while this activity
                        // is not finishing, so a late callback after the splash has closed does
                        // not launch it.
                        if (!isFinishing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AiclassManager.getInstance().startX5WebView(LoadingScreenActivity.this, loginInfo);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onCreateFindView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_loading_screen);
        try {
            int flags = getIntent().getFlags();
            // A launch that only brings an existing task forward finishes this instance at once.
            // An exception while reading the flags is swallowed, and setup then continues
            // normally.
            if ((flags &Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!= 0) {
                Log.i("TAG", "LoadingScreenActivity onCreate FLAG_ACTIVITY_BROUGHT_TO_FRONT finish....");
                Logger.i("TAG", "LoadingScreenActivity onCreate FLAG_ACTIVITY_BROUGHT_TO_FRONT finish....", true);
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreateAddListener(Bundle savedInstanceState) {
    }

    @Override
    protected void onCreateInitData(Bundle savedInstanceState) {
        try {
            int flags = getIntent().getFlags();
            // The same check is repeated here so that none of the routing below runs for a
            // brought-to-front launch. The return matters because finish() by itself does not stop
            // the rest of this method.
            if ((flags &Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!= 0) {
                Log.i("TAG", "LoadingScreenActivity onCreateInitData FLAG_ACTIVITY_BROUGHT_TO_FRONT finish....");
                Logger.i("TAG", "LoadingScreenActivity onCreateInitData FLAG_ACTIVITY_BROUGHT_TO_FRONT finish....", true);
                finish();
                return;
            }
        } catch (Exception e) {
        }

        // Passes false to the MDM control for the system navigation tools before any screen is
        // chosen, on every route including the privacy screen.
        ThirdPartyMdmManager.getInstance().controlSysNavTools(this, false);

        String privacyPolicy = SharedPrefsCache.getInstance(
                activity).getString("privacyPolicy");
        // Any stored value other than exactly "1", including a missing or empty one, routes to the
        // privacy screen. PrivacyPolicyActivity writes "1" when the user agrees.
        if (TextUtils.isEmpty(privacyPolicy) || !"1".equals(privacyPolicy)) {
            Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
            activity.startActivity(intent);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            },finishDelay);
        } else {
            checkLoginState();
        }
    }

    @Override
    protected void onCreateTaskLoadData() {
    }

    @Override
    protected void onCreateTaskAddView() {

    }
}
