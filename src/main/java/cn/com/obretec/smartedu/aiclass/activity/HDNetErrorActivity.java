/*
 * Shows the network error screen and retries login with the credentials AiclassManager already
 * holds. retryLogin runs from the retry text and after HDServiceSettingActivity returns RESULT_OK
 * for request 301. Missing credentials, sub-error 8004 or a hidden tap sequence lead to
 * HDAiclassLoginActivity, and a multi-user reply opens it with the list under the
 * aiclassLoginOrgInfo extra. Success goes to AiclassManager.startX5WebView, and each route to the
 * login screen finishes this activity.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.app2.AiclassManager;
import cn.com.obretec.smartedu.aiclass.callback.UserLoginCallback;
import cn.com.obretec.smartedu.aiclass.entity.AiclassCustomLoginResponse;
import cn.com.obretec.smartedu.aiclass.entity.AiclassUserLoginInfo;
import cn.com.obretec.smartedu.aiclass.util.AiclassErrorCode;
import cn.com.obretec.smartedu.aiclass.util.DeviceInfoUtil;

import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.process.ProcessServiceFactory;
import com.v.service.lib.base.utils.NetworkUtil;
import com.v.service.lib.base.utils.StringUtil;

public class HDNetErrorActivity extends AiclassBaseActivity {


    // UI references.
    private TextView serviceSettingView;
    /**
     * Counts taps on the device-info text. It also gates the hidden image sequence, which opens
     * only at 10 or more.
     */
    private int versionTapCount=0;
    /**
     * Counts image taps made after that gate is open.
     */
    private int resetTapCount=0;
    private TextView retryView;

    private void initViews(){
        retryView = (TextView) findViewById(R.id.retryView);
        retryView .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              retryLogin();
            }
        });
        //显示版本号
        TextView versionValueView = (TextView) findViewById(R.id.text_login_version_value);
        versionValueView.setText(getString(R.string.aiclass_version, ProcessServiceFactory.getProcessService().getVersionName()));

        //服务器设置
        serviceSettingView = (TextView) findViewById(R.id.tv_service_setting);
        serviceSettingView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        serviceSettingView.getPaint().setAntiAlias(true);
        serviceSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(HDNetErrorActivity.this, HDServiceSettingActivity.class);
                    // Request code 301 is matched in onActivityResult, which retries login after
                    // settings return RESULT_OK.
                    startActivityForResult(intent, 301);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        final TextView versionView = (TextView) findViewById(R.id.tv_version);
       versionView.setText(DeviceInfoUtil.getDeviceInfo(VLibBaseApplication.getInstance()));
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionTapCount++;
                // Every tenth tap (10, 20, 30 and so on) toasts the full device info text.
                if (versionTapCount % 10 == 0) {
                    Toast.makeText(HDNetErrorActivity.this, versionView.getText().toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageView imageView= (ImageView) findViewById(R.id.iv_new_splash_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After at least 10 device-info taps, two image taps reset both counters and open
                // the login screen. Image taps made before then are ignored.
                if(versionTapCount>=10){
                    resetTapCount++;
                    if (resetTapCount >= 2) {
                        versionTapCount = 0;
                        resetTapCount = 0;
                        openLoginScreen();
                    }
                }
            }
        });
    }

    /**
     * 重试登录
     */
    private void retryLogin(){
        final AiclassUserLoginInfo info =AiclassManager.getInstance().getLoginInfo();
        // If any stored credential is missing, the network is skipped and the user goes straight
        // to the login screen.
        if(info==null||StringUtil.isNull(info.getUserName())||StringUtil.isNull(info.getPassword())){
            //数据错误，重新跳转到登录页面
            openLoginScreen();
        }else{
            // Without a connection, the user stays here with a toast and can retry later.
            if (!NetworkUtil.isNetworkConnected(this)) {
                showToastTip(getResources().getString(R.string.network_not_connected_error));
                return;
            }
            showProgress2();
            // The stored selected user id is sent again, so an organization picked earlier stays
            // in effect.
            AiclassManager.getInstance().startLogin(info.getUserName(), info.getPassword(),
                    info.getSelectUserId(), new UserLoginCallback() {
                        @Override
                        public void onResult(int code, Integer subErrorCode, String msg, Object data) {
                            //登陆结果回调
                            dismissProgress2();
                            // Order matters: 8004 under ECO_TOEKN_ERROR is checked first and goes
                            // to the login screen, then the multi-user case, then 8002 with the
                            // token tip. Any other result keeps this screen and shows a toast.
                            if (AiclassErrorCode.ECO_TOEKN_ERROR.getCode() == code
                                    && subErrorCode != null && 8004 == subErrorCode ){
                                //直接跳转到登录界面
                                openLoginScreen();
                            }else
                            if (subErrorCode != null && data != null && AiclassErrorCode.ECO_TOEKN_ERROR.getCode() == code
                                    && AiclassErrorCode.ECO_MULTI_USER_ERROR.getCode() == subErrorCode
                                    && data instanceof AiclassCustomLoginResponse) {
                                // Hands the list to the login screen, which shows the selector at
                                // once.
                                openLoginWithOrg((AiclassCustomLoginResponse) data);
                            }else if(AiclassErrorCode.ECO_TOEKN_ERROR.getCode() == code
                                    && subErrorCode != null && 8002 == subErrorCode ){
                                showToastTip(getResources().getString(R.string.token_invalid_tip));
                            }else if (subErrorCode != null && subErrorCode != 0 && msg != null && !"null".equals(msg)) {
                                // The raw server message is shown without the login-fail wrapper
                                // that the login screen adds.
                                showToastTip(msg);
                            } else {
                                showToastTip(getResources().getString(R.string.unknow_error));
                            }
                        }

                        @Override
                        public void onUserLogin(final AiclassUserLoginInfo info) {
                            dismissProgress2();
                            if (!isFinishing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        AiclassManager.getInstance().startX5WebView(HDNetErrorActivity.this, info);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * 跳转到选择机构登陆页面，并传递选择的机构信息
     */
    private void openLoginWithOrg(final AiclassCustomLoginResponse orgResult) {
        // Uses the extra key that HDAiclassLoginActivity reads in onCreateInitData. If starting it
        // throws, it falls back to a plain login screen, so the user is not left here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    //跳转到登陆页面
                    Intent intent = new Intent(activity, HDAiclassLoginActivity.class);
                    //传值
                    intent.putExtra("aiclassLoginOrgInfo", orgResult);
                    // Finishing after the start removes this screen from the back stack.
                    activity.startActivity(intent);

                    //当前页面finish掉
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    //跳转失败直接跳转到登陆页面
                    openLoginScreen();
                }
            }
        });
    }
    /**
     * 直接跳转到登陆页面
     */
    private void openLoginScreen(){
        // Wrapped in runOnUiThread because it is also called from login callbacks. Finishing
        // afterwards means back from the login screen does not return here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //跳转到登录页面
                Intent intent=new Intent(activity, HDAiclassLoginActivity.class);
                activity.startActivity(intent);
                //当前页面finish掉
                activity.finish();
            }
        });
    }

    @Override
    protected void onCreateFindView(Bundle savedInstanceState) {
        setContentView(R.layout.aiclass_activity_net_error);
        initViews();
    }

    @Override
    protected void onCreateTaskAddView() {

    }

    @Override
    protected void onCreateInitData(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreateTaskLoadData() {

    }

    @Override
    protected void onCreateAddListener(Bundle savedInstanceState) {

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //服务器设置成功后，重试登录
        if(requestCode==301&&resultCode==Activity.RESULT_OK){
            // Retries only when settings return RESULT_OK; a cancelled settings screen leaves this
            // screen as it was.
            retryLogin();
        }
    }
}
