/*
 * Downloads an upgrade package from the "app_url" extra into StoragePaths.DOWNLOAD_PATH as
 * App_Upgrade.apk and hands it to the system installer. onCreateInitData reads the URL and
 * requests storage permission; the download starts from onPermissionAllowed. The download
 * callbacks post messages to messageHandler: what 2 carries progress, 1 means finished and 0 means
 * error. The handler updates the bar, installs the package, or shows a retry toast and finishes.
 * Back presses only show a hint.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.download.DownloadManager;
import cn.com.obretec.smartedu.aiclass.download.DownloadListener;
import cn.com.obretec.smartedu.aiclass.util.StoragePaths;

import com.v.service.lib.base.app.VLibBaseApplication;
import com.v.service.lib.base.log.Logger;
import com.v.service.lib.base.utils.FileOperateUtil;

import java.io.File;

public class UpgradeActivity extends AiclassBaseActivity {

    /**
     * URL from the "app_url" extra, passed unchanged to the download manager. It stays null if the
     * extra is missing.
     */
    private String downloadUrl;

    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * The Handler is created with the activity on the main thread, so download callbacks from any
     * thread reach the progress views only through this handler.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2://更新进度显示
                    try {
                        if (msg.getData() != null) {
                            // updateCount is already a percentage, and the int cast truncates it:
                            // 45.7 becomes 45 on both the bar and the label.
                            int pb = (int)msg.getData().getDouble("updateCount");
                            progressBar.setProgress(pb);
                            progressText.setText(pb+"%");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // Success is judged by the file existing at the fixed path, not by the path
                    // passed to onFinished.
                    if (FileOperateUtil.isFileExist(StoragePaths.DOWNLOAD_PATH + "App_Upgrade.apk")) {
                        Toast.makeText(context, R.string.upgrade_finish, Toast.LENGTH_SHORT).show();
                        //安装apk
                        installApk(StoragePaths.DOWNLOAD_PATH + "App_Upgrade.apk");
                    } else {
                        Toast.makeText(context, R.string.upgrade_fail_retry, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;

                case 0:
                    Toast.makeText(context, R.string.upgrade_fail_retry, Toast.LENGTH_SHORT).show();
                    finish();

                    break;

                default:
                    break;
            }
        }
    };


    private void parseIntent(){
        Intent intent = getIntent();
        if(intent != null){
            intent.getStringExtra("app_name");
            downloadUrl = intent.getStringExtra("app_url");
        }else{
            finish();
        }

    }

    private void startDownload(){
        try{
            File file = new File(StoragePaths.DOWNLOAD_PATH + "App_Upgrade.apk");
            // Creates the download folder and deletes any earlier package, so a leftover file
            // cannot pass the existence check in messageHandler. Errors here are printed, and the
            // download still starts.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DownloadManager.getInstance().downloadWithoutBreakpoint(downloadUrl, StoragePaths.DOWNLOAD_PATH, "App_Upgrade.apk", new DownloadListener() {
            @Override
            public void onProgress(double progress) {
                // Each callback does nothing once the activity is finishing, so no messages are
                // queued for a closing screen.
                if (isFinishing() || null == messageHandler) {
                    return;
                }
                Message msg = new Message();
                msg.what = 2;
                Bundle data = new Bundle();
                // Progress is scaled by 100 here, so a progress of 0.457 is sent as 45.7.
                data.putDouble("updateCount", progress * 100);
                msg.setData(data);
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onError(int what, Exception error) {
                if (isFinishing() || null == messageHandler) {
                    return;
                }
                Message msg = new Message();
                msg.what = 0;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onFinished(String url, String path) {
                if (isFinishing() || null == messageHandler) {
                    return;
                }
                Message msg = new Message();
                msg.what = 1;
                messageHandler.sendMessage(msg);
            }
        });

    }

    @Override
    public void onPermissionAllowed(int requestCode) {
        // Any grant reported here starts the download, whatever the requestCode.
        super.onPermissionAllowed(requestCode);

        try{
            startDownload();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 安装下载好的更新包
     *
     * @param url 文件地址
     */
    public void installApk(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(VLibBaseApplication.getInstance().getApplicationContext(), "cn.com.obretec.smartedu.aiclass.FileProvider", new File(url));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // From Android O, installing also needs permission to install unknown apps.
                // Without it, only a toast is shown, and the install intent is still sent below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//o以上系统 ，还需要一层可安装未知来源的apk权限。
                    boolean hasInstallPermission = VLibBaseApplication.getInstance().getPackageManager().canRequestPackageInstalls();
                    Logger.i("TAG", "permission hasInstallPermission:" + hasInstallPermission, true);
                    if (!hasInstallPermission) {//没有安装权限，
                        //提示用户打开权限
                        Toast.makeText(VLibBaseApplication.getInstance().getApplicationContext(), "没有安装权限，请进入设置页面开启权限！", Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                uri = Uri.fromFile(new File(url));
            }

            // The package-archive MIME type routes the view intent to the system installer.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");

            startActivity(intent);
            // The activity finishes right after handing off to the installer; on an exception it
            // also finishes.
            finish();
            Logger.i("TAG", "permission send install intent finish....", false);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not close the screen during the upgrade.
        Toast.makeText(context, getString(R.string.quit_upgrade_hint), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreateFindView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_upgrade);

        progressBar = (ProgressBar) findViewById(R.id.upgrade_progress_bar);
        progressText = (TextView) findViewById(R.id.upgrade_progress_text);
    }

    @Override
    protected void onCreateAddListener(Bundle savedInstanceState) {

    }

    @Override
    protected void onCreateInitData(Bundle savedInstanceState) {
        // parseIntent finishes the activity when there is no intent, but verifyStoragePermissions
        // still runs afterwards.
        parseIntent();

        verifyStoragePermissions();
    }

    @Override
    protected void onCreateTaskLoadData() {
    }

    @Override
    protected void onCreateTaskAddView() {
    }
}
