/*
 * Runs the login screen: initViews binds the views, restoreLastInput fills the fields from
 * SharedPrefsCache, and onCreateAddListener attaches the handlers. attemptLogin checks the input,
 * saves it and calls AiclassManager.startLogin. A reply with ECO_TOEKN_ERROR, ECO_MULTI_USER_ERROR
 * and an AiclassCustomLoginResponse switches the screen into organization-selection mode; the same
 * list can also arrive through the aiclassLoginOrgInfo intent extra. In that mode, loginResponse
 * and selectedOrg are shared between the popup, the next attemptLogin and the user-name watcher,
 * which clears both. A successful login passes the returned info to AiclassManager.startX5WebView.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.app.AiclassApplication;
import cn.com.obretec.smartedu.aiclass.app2.AiclassManager;
import cn.com.obretec.smartedu.aiclass.callback.UserLoginCallback;
import cn.com.obretec.smartedu.aiclass.entity.AiclassCustomLoginResponse;
import cn.com.obretec.smartedu.aiclass.entity.AiclassUserLoginInfo;
import cn.com.obretec.smartedu.aiclass.util.AiclassErrorCode;
import cn.com.obretec.smartedu.aiclass.util.DensityUtil;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;
import cn.com.obretec.smartedu.aiclass.util.StringUtils;
import cn.com.obretec.smartedu.aiclass.view.MaxHeightScrollView;

import com.v.service.lib.base.listener.OnClickAvoidForceListener;
import com.v.service.lib.base.process.ProcessServiceFactory;
import com.v.service.lib.base.utils.NetworkUtil;

/**
 * onCreateInitData and onCreateAddListener use views that initViews assigns, so both must run
 * after onCreateFindView.
 */
public class HDAiclassLoginActivity extends AiclassBaseActivity {


    // UI references.

    private AutoCompleteTextView userNameInput;
    /**
     * Its input type is switched between hidden and visible password by the toggle below, so it is
     * never restored from XML after that.
     */
    private AutoCompleteTextView passwordInput;
    private Button loginButton;
    /**
     * Each tap flips passwordVisibility and changes the input type of passwordInput.
     */
    private ImageView passwordToggleView;

    private TextView serviceSettingView;
    /**
     * Shown only when a non-empty organization list is loaded. The user-name watcher checks its
     * visibility to decide whether the current list and choice are stale.
     */
    private LinearLayout orgListLayout;
    private TextView orgNameView;
    private RelativeLayout orgSelectorLayout;
    /**
     * A new popup is built on every open and the field is set to null on dismiss, so at most one
     * popup is referenced at a time.
     */
    private PopupWindow orgPopup;
    /**
     * 记录当前选中的用户机构信息
     */
    private AiclassCustomLoginResponse.OrgUserInfo selectedOrg;

    /**
     * Lets toggleOrgPopup close the open popup instead of stacking a second one. Only
     * dismissOrgPopup sets it back to false.
     */
    private boolean orgPopupShowing=false;

    //传递机构信息的Intent Key
    private static final String KEY_AICLASS_LOGIN_ORG_INFO = "aiclassLoginOrgInfo";

    /**
     * 点击登录后服务器返回了机构列表，记录机构列表数据
     */
    private AiclassCustomLoginResponse loginResponse = null;

    //密码是否可以明文
    private  int passwordVisibility=0;

    @Override
    protected void onCreateFindView(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or Android throws when the content
        // is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the soft keyboard closed on entry, even though a text field may take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.aiclass_activity_hdaiclass_login);
        initViews();
    }

    @Override
    protected void onCreateTaskAddView() {

    }

    @Override
    protected void onCreateInitData(Bundle savedInstanceState) {
        restoreLastInput();
        try {
            // HDNetErrorActivity sets this extra when a retried login needs an organization
            // choice. A wrong type fails the cast and is only logged.
            if (getIntent().getSerializableExtra(KEY_AICLASS_LOGIN_ORG_INFO) != null) {
                loginResponse = (AiclassCustomLoginResponse) getIntent().getSerializableExtra(KEY_AICLASS_LOGIN_ORG_INFO);
            }
            if (loginResponse != null) {
                // Puts the screen straight into selection mode, so the user can pick an
                // organization without a first failed attempt.
                showOrgList(loginResponse);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreateTaskLoadData() {

    }

    @Override
    protected void onCreateAddListener(Bundle savedInstanceState) {
        //密码明文可见
        passwordToggleView.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                // A value of 0 means hidden. The first tap switches to visible-password text with
                // the eye_close icon; the next tap restores password type and eye_open.
                if(passwordVisibility==0){
                    //显示密码
                    passwordToggleView.setImageResource(R.drawable.eye_close);
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else{
                    passwordToggleView.setImageResource(R.drawable.eye_open);
                    //隐藏密码
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |InputType.TYPE_CLASS_TEXT);
                }
                // The flag is flipped only after the UI change, so the branch above reads the
                // state from before this tap.
                if(passwordVisibility==0){
                    passwordVisibility=1;
                }else{
                    passwordVisibility=0;
                }
            }
        });

        userNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Matches the view id used as an IME action or IME_NULL, which is reported for a
                // hardware Enter key. The event is consumed and focus jumps to the password field;
                // other actions get default handling.
                if (id == R.id.userName || id == EditorInfo.IME_NULL) {
                    passwordInput.setError(null);
                    passwordInput.requestFocus();
                    return true;
                }
                return false;
            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // keyEvent is null for plain IME actions, so it is null-checked before its key
                // code is read. Done, IME_NULL or Enter all submit.
                if (id == R.id.password || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_DONE
                        || ( keyEvent != null &&
                                keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER )) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });


        // Uses the same attemptLogin entry as the keyboard submit path, so validation is identical
        // on both paths.
        loginButton.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                attemptLogin();
            }
        });

        //用于测试X5
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The counter lives as long as the activity. Taps 1 to 14 do nothing visible;
                    // the 15th resets it and toasts AiclassApplication.x5Initialized.
                    logoTapCount++;
                    if (logoTapCount >= 15) {
                        logoTapCount = 0;
                        boolean isX5Load=AiclassApplication.x5Initialized;
                        Log.i("TAG","check isX5Load-->"+isX5Load);
                        showToastTip("X5加载："+isX5Load);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logoTapCount=0;
                }
            }
        });


        serviceSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    // Started without a request code, so returning from settings does not trigger
                    // a login, unlike HDNetErrorActivity.
                    intent.setClass(HDAiclassLoginActivity.this, HDServiceSettingActivity.class);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        //监听用户名变化，如果变化则清空并隐藏机构列表
        userNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Acts only while the organization row is visible. Any edit then drops the
                    // list and the choice, so the next attemptLogin sends no selected user id for
                    // the new name.
                    if (orgListLayout.getVisibility() == View.VISIBLE) {
                        loginResponse = null;
                        selectedOrg = null;
                        orgListLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        orgSelectorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens or closes the popup; it does nothing until a non-empty list is loaded.
                toggleOrgPopup();
            }
        });

    }


    /**
     * toggle机构列表显示或隐藏
     */
    private void toggleOrgPopup() {
        // Without a non-empty list there is nothing to show, so a tap on the selector before a
        // multi-user reply does nothing.
        if (loginResponse == null || loginResponse.getUserList() == null || loginResponse.getUserList().isEmpty()) {
            return;
        }
        try {
            if (orgPopupShowing) {
                dismissOrgPopup();
            } else {
                // The rows are rebuilt from loginResponse on each open, so they always match the
                // latest list.
                LinearLayout containLinearLayout = new LinearLayout(this);
                containLinearLayout.setOrientation(LinearLayout.VERTICAL);

                for (AiclassCustomLoginResponse.OrgUserInfo orgItem : loginResponse.getUserList()) {
                    LinearLayout orgLayout = createOrgItem(orgItem);
                    containLinearLayout.addView(orgLayout);
                }


                // Each row gets 40dp. Above four rows, the height is capped at 160dp and the
                // scroll view scrolls the rest. For example, 3 organizations give 120dp, while 6
                // give 160dp instead of 240dp.
                int contentHeightDp = loginResponse.getUserList().size() * 40;
                int popupHeightDp = loginResponse.getUserList().size() > 4 ? 160 : contentHeightDp;

                MaxHeightScrollView svPop = new MaxHeightScrollView(this);
                svPop.addView(containLinearLayout);
                svPop.setMaxHeight(DensityUtil.dp2px(getApplicationContext(), popupHeightDp));
                // The popup is a fixed 380dp wide, whatever the width of orgNameView.
                int orgListWidth = DensityUtil.dp2px(getApplicationContext(), 380f);
                int orgListHeight = DensityUtil.dp2px(getApplicationContext(), popupHeightDp);
                orgPopup = new PopupWindow(svPop, orgListWidth, orgListHeight);
                // A tap outside dismisses the popup through the listener below, which also resets
                // orgPopupShowing.
                orgPopup.setOutsideTouchable(true);

                orgPopup.showAsDropDown(orgNameView);
                // Set after showing. When this listener calls dismissOrgPopup, isShowing is
                // already false, so that call only clears the reference and the flag.
                orgPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        dismissOrgPopup();
                    }
                });
                // Set last, so an exception while building leaves the flag false and the next tap
                // tries again.
                orgPopupShowing = true;

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭机构弹出窗口
     */
    private void dismissOrgPopup() {
        try {
            // Called both directly and from the popup's own dismiss listener. The isShowing check
            // stops the second call from dismissing again.
            if (orgPopup != null && orgPopup.isShowing()) {
                orgPopup.dismiss();
            }
            orgPopup = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Placed outside the try, so the flag is cleared even if dismiss throws.
        orgPopupShowing = false;
    }

    /**
     * 创建机构列表item
     */
    private LinearLayout createOrgItem(AiclassCustomLoginResponse.OrgUserInfo orgItem) {
        //大Layout
        LinearLayout orgLayout = new LinearLayout(this);
        // Each row stands alone; its single TextView carries both the label and the click target.
        orgLayout.setBackgroundColor(Color.WHITE);
        orgLayout.setOrientation(LinearLayout.HORIZONTAL);
        orgLayout.setGravity(Gravity.CENTER_VERTICAL);

        //机构名称
        TextView orgNameText = new TextView(this);
        // The view is added before its params are read, because addView gives it default
        // LinearLayout.LayoutParams and getLayoutParams would otherwise return null.
        orgLayout.addView(orgNameText);
        LinearLayout.LayoutParams orgNameTextLLP = (LinearLayout.LayoutParams) orgNameText.getLayoutParams();
        // Width 0 with weight 1 makes the name fill the row's horizontal space.
        orgNameTextLLP.width = 0;
        orgNameTextLLP.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        orgNameTextLLP.weight = 1;
        orgNameText.setText(orgItem.getOrgName());
        orgNameText.setBackgroundColor(Color.WHITE);
        orgNameText.setGravity(Gravity.CENTER_VERTICAL);
        orgNameText.setTextSize(16);

        // Only the left padding is converted from dp (30dp); the other three values are raw
        // pixels.
        orgNameText.setPadding(DensityUtil.dp2px(getApplicationContext(), 30f), 10, 15, 10);
        // The organization rides on the view tag, so the click handler knows which row was tapped.
        orgNameText.setTag(orgItem);
        orgNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Stores the choice that the next attemptLogin sends and shows its name in the
                    // darker selected color. The popup closes even if this throws.
                    selectedOrg = (AiclassCustomLoginResponse.OrgUserInfo) v.getTag();
                    orgNameView.setText(selectedOrg.getOrgName());
                    orgNameView.setTextColor(Color.parseColor("#333333"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissOrgPopup();
            }
        });
        return orgLayout;

    }

    /**
     * 显示机构名称列表
     */
    private void showOrgList(Object data) {
        try {
            // Takes Object because the login callback delivers data untyped. A failed cast throws
            // before the assignment, so the screen stays unchanged.
            loginResponse = (AiclassCustomLoginResponse) data;
            // With a null or empty list, the response is still stored but the row stays hidden,
            // and toggleOrgPopup and attemptLogin treat it as having no list.
            if (loginResponse.getUserList() != null && !loginResponse.getUserList().isEmpty()) {
                // Resets the label to the prompt text in grey, so the user can see that no
                // organization is chosen yet.
                orgNameView.setText(getString(R.string.aiclass_org_select_tip));
                orgNameView.setTextColor(Color.parseColor("#999999"));
                orgListLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 尝试登录
     */
    private void attemptLogin() {
        // Hide Soft Softkeyboard
        hideSoftKeyboard();

        // Reset errors.
        userNameInput.setError(null);
        // Clears errors from a previous attempt, so only this attempt's errors show.
        passwordInput.setError(null);

        // Store values at the time of the login attempt.
        String userName = userNameInput.getText().toString().trim();
        // The password is not trimmed, so spaces are sent exactly as typed; the user name is
        // trimmed.
        String password = passwordInput.getText().toString();

        // Check for a valid userName.
        if (TextUtils.isEmpty(userName)) {
            // Checks stop at the first empty field, so at most one field error shows at a time.
            userNameInput.setError(getString(R.string.error_field_login));
            userNameInput.requestFocus();
            return;
        }

        // Check for a valid password.
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.error_field_required));
            passwordInput.requestFocus();
            return;
        }

        // Stays null unless a non-empty organization list is loaded. In that case a choice is
        // required and its user id is sent to startLogin.
        String selectUserId = null;
        if (loginResponse != null && loginResponse.getUserList() != null && !loginResponse.getUserList().isEmpty()) {
            if (selectedOrg == null) {
                showToastTip(getResources().getString(R.string.please_select_org));
                return;
            }
            selectUserId = selectedOrg.getUserId();
        }


        //记住上次输入的值
        SharedPrefsCache.getInstance(context).putString("AiclassLastInputUserName", userName);
        // Saved before the network check, so the typed values come back on the next start even if
        // the request never goes out.
        SharedPrefsCache.getInstance(context).putString("AiclassLastInputPassWord", password);

        if (!NetworkUtil.isNetworkConnected(this)) {
            showToastTip(getResources().getString(R.string.network_not_connected_error));
            return;
        }
        // Every callback path below calls dismissProgress2 first, so this indicator never stays on
        // after a reply.
        showProgressWithMessage(getResources().getString(R.string.logining));
        AiclassManager.getInstance().startLogin(userName, password, selectUserId, new UserLoginCallback() {
            @Override
            public void onResult(int code, Integer subErrorCode, String msg, Object data) {
                dismissProgress2();
                // The multi-user case needs both codes to match and data to be an
                // AiclassCustomLoginResponse. The selector is then shown, and the user picks and
                // submits again.
                if (subErrorCode != null && data != null && AiclassErrorCode.ECO_TOEKN_ERROR.getCode() == code
                       && AiclassErrorCode.ECO_MULTI_USER_ERROR.getCode() == subErrorCode
                       && data instanceof AiclassCustomLoginResponse) {
                    showToastTip(getResources().getString(R.string.choose_org));
                    if (!isFinishing()) {
                        // runOnUiThread runs the code at once on the UI thread, or posts it there
                        // from any other thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showOrgList(data);
                            }
                        });
                    }
                } else if (subErrorCode != null && subErrorCode != 0 && msg != null && !"null".equals(msg)) {
                    showToastTip(getResources().getString(R.string.login_fail, msg));
                } else {
                    showToastTip(getResources().getString(R.string.login_fail, getResources().getString(R.string.unknow_error)));
                }

            }

            @Override
            public void onUserLogin(final AiclassUserLoginInfo info) {
                //保存最后登录的用户名与密码
                SharedPrefsCache.getInstance(context).putString("AiclassLastLoginUserName", userName);
                // These last-login keys are separate from the last-input keys. restoreLastInput
                // prefers them when they name a different user.
                SharedPrefsCache.getInstance(context).putString("AiclassLastLoginPassWord", password);
                dismissProgress2();
                if (!isFinishing()) {
                   //显示登录成功
                    new com.bigkoo.svprogresshud.SVProgressHUD(context).showSuccessWithStatus(getString(R.string.logined_success));
                    // startX5WebView receives the info returned by the login, not the typed
                    // fields.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AiclassManager.getInstance().startX5WebView(HDAiclassLoginActivity.this,info);
                        }
                    });
                }
            }
        });

    }


    /**
     * 恢复上次用户输入的用户名
     */
    private void restoreLastInput() {
        try {
            // Reads the last typed values first; they may be replaced below by the last successful
            // login.
            String userName = SharedPrefsCache.getInstance(context).getString("AiclassLastInputUserName");
            String password= SharedPrefsCache.getInstance(context).getString("AiclassLastInputPassWord");
            //如果上次登录成功，获取上次登录的用户名
            String lastLoginUserName = SharedPrefsCache.getInstance(context).getString("AiclassLastLoginUserName");
            String lastLoginPassword = SharedPrefsCache.getInstance(context).getString("AiclassLastLoginPassWord");
            // For example, if the last input is "a" and the last successful login is "b", the
            // fields show "b" with b's password and the input keys are overwritten with b. With no
            // stored successful login, the typed values are used as they are.
            if (!StringUtils.isEmpty(lastLoginUserName) && !lastLoginUserName.equals(userName)) {
                userName = lastLoginUserName;
                password = lastLoginPassword;

                //把上次输入的改为最后登录的
                SharedPrefsCache.getInstance(context).putString("AiclassLastInputUserName", userName);
                SharedPrefsCache.getInstance(context).putString("AiclassLastInputPassWord", password);
            }
            userNameInput.setText(userName);
            //光标移到末尾
            if (!StringUtils.isEmpty(userName)) {
                userNameInput.setSelection(userName.length());
            }
            passwordInput.setText(password);
            if (!StringUtils.isEmpty(password)) {
                passwordInput.setSelection(password.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Counts taps on the version text; it is reset every fifth tap.
     */
    private int versionTapCount = 0;

    private int logoTapCount = 0;
    /**
     * A value of 0 makes the first back press always show the exit toast, because the elapsed time
     * exceeds 2000 ms.
     */
    private long lastBackPressTime = 0;

    private void initViews() {
        // Set up the login form.
        userNameInput = (AutoCompleteTextView) findViewById(R.id.userName);
        passwordInput = (AutoCompleteTextView) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.sign_in_button);
        passwordToggleView = (ImageView) findViewById(R.id.password_toggle);

        //显示版本号
        TextView versionValueView = (TextView) findViewById(R.id.text_login_version_value);
        // The version shown comes from the process service, not from this activity's package.
        versionValueView.setText(getString(R.string.aiclass_version, ProcessServiceFactory.getProcessService().getVersionName()));
        versionValueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    versionTapCount++;
                    // The fifth tap toasts the aiclass_log_enable_flag string resource if it is
                    // non-empty, then restarts the count. Errors are ignored.
                    if (versionTapCount >= 5) {
                        String testMode=getResources().getString(R.string.aiclass_log_enable_flag);
                        if(!StringUtils.isEmpty(testMode)) {
                            showToastTip(testMode);
                        }
                        versionTapCount = 0;
                    }
                } catch (Exception e) {
                }
            }
        });

        serviceSettingView = (TextView) findViewById(R.id.tv_service_setting);
        // setFlags replaces every paint flag with underline alone, which is why anti-aliasing is
        // switched on again right after.
        serviceSettingView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        serviceSettingView.getPaint().setAntiAlias(true);
        // Assigned here even though it is declared below; onCreateAddListener attaches the tap
        // counter to it.
        logoView=(ImageView) findViewById(R.id.aiclass_login_logoView);
        orgListLayout = (LinearLayout) findViewById(R.id.orgListLayout);
        orgNameView = (TextView) findViewById(R.id.orgName);
        orgSelectorLayout = (RelativeLayout) findViewById(R.id.org_selector_layout);

    }

    private ImageView logoView;

    //返回两次退出
    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit. A second press 1500 ms after the toast calls
        // realExitProcess; one at 2500 ms shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, R.string.back_press_to_exit_tip, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            //关闭进程
            ProcessServiceFactory.getProcessService().realExitProcess();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed for every action. Only the first ACTION_DOWN, with repeat count 0,
        // calls onBackPressed, so holding the key cannot reach the exit branch.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                onBackPressed();
            }
             return true;
        }else{
            return super.onKeyDown(keyCode,event);
        }
    }
}
