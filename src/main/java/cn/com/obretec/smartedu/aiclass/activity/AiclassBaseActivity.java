/*
 * Base activity for the class screens; it sets shared fields, the status bar colour and a reusable
 * progress dialog in onCreate. It adds confirm, alert and toast helpers and routes runtime
 * permission checks through EasyPermissions. Each verify method calls onPermissionAllowed at once
 * if access is held, otherwise it asks for it. The system result goes through
 * onRequestPermissionsResult to EasyPermissions, which calls onPermissionsGranted or
 * onPermissionsDenied. After a full grant, EasyPermissions re-runs the matching verify method.
 * Subclasses override onPermissionAllowed and onPermissionDenied to react.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;
import cn.com.obretec.smartedu.aiclass.view.SubmitWindow;

import com.githang.statusbar.StatusBarCompat;
import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.ui.BaseActivity;

import com.v.service.lib.base.process.ProcessServiceFactory;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public abstract class AiclassBaseActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private static String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static String[] cameraPermissions = {Manifest.permission.CAMERA};
    private static String[] phonePermissions = {Manifest.permission.READ_PHONE_STATE};
    private static String[] microphonePermissions = {Manifest.permission.RECORD_AUDIO};
    /**
     * Request codes double as the keys of the AfterPermissionGranted annotations below, so each
     * must stay distinct.
     */
    public final static int PERMISSION_STORAGE = 1;
    public final static int PERMISSION_CAMERA = 3;
    public final static int PERMISSION_MICROPHONE = 6;
    public final static int PERMISSION_PHONE = 5;


    /**
     * Both refer to this activity once onCreate starts; they are null before that.
     */
    public Context context;
    public Activity activity;

    /**
     * Null until initProgressDialog runs in onCreate; the show and dismiss helpers check for null.
     */
    private ProgressDialog progressDialog;
    public void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.tip);
        builder.setMessage(message);
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setPositiveButton(R.string.confirm, listener);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        // AlertDialog returns its buttons only after the dialog is shown, so the colour is set
        // after show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black_light));
    }
    public void showProgress2() {
        // Does nothing while the activity is finishing or before the dialog exists.
        if (!activity.isFinishing() && progressDialog!=null) if (!progressDialog.isShowing()) progressDialog.show();
    }
    public void showProgressWithMessage(String message) {
        if (!activity.isFinishing() && progressDialog!=null) {
            if (!progressDialog.isShowing()) {
                // The message is applied only when the dialog is not already showing; a visible
                // dialog keeps its old text.
                progressDialog.setMessage(message);
                progressDialog.show();
            }
        }
    }
    /**
     * Two-button, non-cancelable dialog: the caller's listener handles the settings button, and
     * cancel only dismisses.
     */
    public void showAlertDialog(String message, DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.tip);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.go_setting,listener);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.black_light));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.red));
    }
    
    public void showToast2(int messageResId) {
        showToastTip(this.getResources().getString(messageResId));
    }




    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Logger.i(AiclassBaseActivity.class.getSimpleName(), "onPermissionsDenied:" + requestCode + ":" + perms.size());
        onPermissionDenied(requestCode);
        Toast.makeText(this,R.string.permission_denied,Toast.LENGTH_SHORT).show();
        // The settings dialog appears only for permanently denied permissions, since the system
        // will not prompt again for those.
        if (EasyPermissions.somePermissionPermanentlyDenied(activity, perms)) {
            String denied_msg = "";
            if

                    (!perms.isEmpty()) {
                // Only the first denied permission picks the label; phone state and others fall to
                // the generic one, and an empty list leaves the prefix empty.
                if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(perms.get(0))){
                    denied_msg = getString(R.string.storage_permission);
                }else if(Manifest.permission.CAMERA.equals(perms.get(0))){
                    denied_msg = getString(R.string.camera);
                }else if(Manifest.permission.RECORD_AUDIO.equals(perms.get(0))){
                    denied_msg = getString(R.string.microphone);
                }else{
                    denied_msg = getString(R.string.some);
                }
            }
            AppSettingsDialog.Builder builder =  new AppSettingsDialog.Builder(activity);
            builder.setRationale(denied_msg + getString(R.string.short_permissions_never_ask_again));
            builder.setPositiveButton(getString(R.string.setting));
            builder.build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Logger.i(AiclassBaseActivity.class.getSimpleName(), "onPermissionsGranted:" + requestCode + ":" + perms.size());
        if (requestCode == PERMISSION_STORAGE) {
            // A storage grant clears the stored denial time kept in SharedPrefsCache.
            SharedPrefsCache.getInstance(this).removeKeys("storageDeniedTime");
        }
        // For the four built-in codes, onPermissionAllowed is skipped here because EasyPermissions
        // re-runs the annotated verify method, which calls it. Other codes call it directly, so it
        // fires once per grant.
        if (requestCode != PERMISSION_STORAGE && requestCode != PERMISSION_CAMERA
                && requestCode != PERMISSION_MICROPHONE && requestCode != PERMISSION_PHONE) {
            onPermissionAllowed(requestCode);
        }
    }

    /**
     * Hook for subclasses: called with the request code once access is held; the default does
     * nothing.
     */
    public void onPermissionAllowed(int requestCode) {
    }


    public void initProgressDialog(){
        progressDialog = new ProgressDialog(activity);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.loading));
    }

    /**
     * Hook for subclasses, called before the denial toast and settings dialog.
     */
    public void onPermissionDenied(int requestCode) {
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate runs, so the base class's setup already
        // sees them.
        setIsShowProgressDialog(false);
        context = this;
        activity = this;
        super.onCreate(savedInstanceState);

        // Below API 23 a light grey is used instead of white.
        if (Build.VERSION.SDK_INT < 23) {
            StatusBarCompat.setStatusBarColor(getWindow(), 0xffeeeeee, true);
        } else {
            StatusBarCompat.setStatusBarColor(getWindow(), Color.WHITE, true);
        }
        StatusBarCompat.resetActionBarContainerTopMargin(getWindow(), R.id.action_bar_container);
        initProgressDialog();
    }

    public void dismissProgress2() {
        if (progressDialog !=null) if (progressDialog.isShowing()) progressDialog.dismiss();
    }
    @Override
    protected void onDestroy() {
        // Dismissing before teardown avoids a dialog outliving its window.
        dismissProgress2();
        super.onDestroy();
        // The activity is removed from the process service's activity list after the base teardown.
        ProcessServiceFactory.getProcessService().removeActivity(activity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers the granted and denied callbacks and the
        // annotated re-checks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the front, the shared SubmitWindow's confirm view and
        // panel are hidden.
        SubmitWindow.getInstance().hideConfirm();
        SubmitWindow.getInstance().hidePanel();
    }

    /**
     * 检查照相机权限
     */
    @AfterPermissionGranted(PERMISSION_CAMERA)
    @SuppressLint("RestrictedApi")
    public void verifyCameraPermissions() {
        //检查是否授予了权限
        if (EasyPermissions.hasPermissions(this, cameraPermissions)) {
            onPermissionAllowed(PERMISSION_CAMERA);
        } else {
            PermissionRequest.Builder builder = new PermissionRequest.Builder(this, PERMISSION_CAMERA, cameraPermissions);
            builder.setRationale(R.string.rationale_ask_again);
            builder.setPositiveButtonText(R.string.confirm);
            builder.setNegativeButtonText(R.string.cancel);
            PermissionRequest request = builder.build();
            //显示说明并请求权限
            request.getHelper().requestPermissions(request.getRationale(), request.getPositiveButtonText(), request.getNegativeButtonText(), request.getTheme(), request.getRequestCode(), request.getPerms());

        }
    }

    /**
     * 检查麦克风权限
     */
    @AfterPermissionGranted(PERMISSION_MICROPHONE)
    @SuppressLint("RestrictedApi")
    public void verifyMicrophonePermissions() {
        //检查是否授予了权限
        if (EasyPermissions.hasPermissions(this, microphonePermissions)) {
            onPermissionAllowed(PERMISSION_MICROPHONE);
        } else {
            PermissionRequest.Builder builder = new PermissionRequest.Builder(this, PERMISSION_MICROPHONE, microphonePermissions);
            builder.setRationale(R.string.rationale_microphone);
            builder.setPositiveButtonText(R.string.confirm);
            builder.setNegativeButtonText(R.string.cancel);
            PermissionRequest request = builder.build();
            //显示说明并请求权限
            request.getHelper().requestPermissions(request.getRationale(), request.getPositiveButtonText(), request.getNegativeButtonText(), request.getTheme(), request.getRequestCode(), request.getPerms());

        }
    }
    /**
     * 检查读取电话状态的权限
     */
    @AfterPermissionGranted(PERMISSION_PHONE)
    public void verifyPhonePermissions() {
        //检查是否授予了权限
        if (EasyPermissions.hasPermissions(this, phonePermissions)) {
            onPermissionAllowed(PERMISSION_PHONE);
        } else {
            // Unlike the other checks, this uses the simple EasyPermissions call with a string
            // rationale and default buttons.
            EasyPermissions.requestPermissions(this, getString(R.string.request_permission_phone), PERMISSION_PHONE, phonePermissions);
        }
    }


    /**
     * 检查读写 手机存储空间的权限
     */
    @AfterPermissionGranted(PERMISSION_STORAGE)
    @SuppressLint("RestrictedApi")
    public void verifyStoragePermissions() {
        //检查是否授予了权限
        if (EasyPermissions.hasPermissions(this, storagePermissions)) {
            onPermissionAllowed(PERMISSION_STORAGE);
        } else {
            PermissionRequest.Builder builder = new PermissionRequest.Builder(this, PERMISSION_STORAGE, storagePermissions);
            builder.setRationale(R.string.storage_rationale);
            builder.setPositiveButtonText(getString(R.string.confirm));
            // Button texts here are passed as resolved strings rather than resource ids.
            builder.setNegativeButtonText(getString(R.string.cancel));
            PermissionRequest request = builder.build();
            //显示说明并请求权限
            request.getHelper().requestPermissions(request.getRationale(), request.getPositiveButtonText(), request.getNegativeButtonText(), request.getTheme(), request.getRequestCode(), request.getPerms());

        }
    }

    /**
     * 隐藏键盘
     */
    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to hide from, so the call is skipped.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
