/*
 * Main web screen. It loads the URL that AiclassManager derives from the launching intent, then
 * schedules follow-up work on delayed Handler posts: the floating view and overlay-permission
 * prompt after 3 s, the local server resource check after 4 s, and an upgrade check after 10 s.
 * Each delayed task first checks isFinishing, so it does nothing once the activity is closing.
 * onDestroy stops the local server when it reports a non-empty URL.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.com.obretec.smartedu.aiclass.R;
import cn.com.obretec.smartedu.aiclass.app2.AiclassManager;
import cn.com.obretec.smartedu.aiclass.download.DownloadManager;
import cn.com.obretec.smartedu.aiclass.server.LocalServer;

import com.v.service.lib.base.log.Logger;

public class MainActivity extends InteractiveWebViewActivity {

    @Override
    protected void onCreateInitData(Bundle savedInstanceState) {
        // Storage permission is requested before the delayed tasks run. The 4 s task reads
        // storagePermitted to decide whether the local server resources may be checked.
        verifyStoragePermissions();

        mainUrl = AiclassManager.getInstance().parseWebMainUrl(getIntent());
        Logger.i(logTag,"mainUrl-->"+mainUrl,true);
        webView.loadUrl(mainUrl);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    AiclassManager.getInstance().checkHDAiclassUpgrade(MainActivity.this);
                }
            }
        }, 10000);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    showFloatView();
                    // When the overlay permission check returns false, a dialog is shown, and
                    // requestOverlayPermission runs only if the user confirms it. The floating
                    // view is shown either way.
                    if (!AiclassManager.getInstance().checkOverlayPermission(false)) {

                        showAlertDialog(MainActivity.this.getString(R.string.open_window_permissions), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AiclassManager.getInstance().requestOverlayPermission();
                            }
                        });
                    }
                }
            }
        }, 3000);

        // The fully qualified name is needed because the imported DownloadManager from the
        // download package has the same simple name. The database-backed one clears invalid
        // entries first, then the imported one receives the sync start listener.
        cn.com.obretec.smartedu.aiclass.manager.db.DownloadManager.getInstance().checkInvalidDownloads();
        DownloadManager.getInstance().setStartListener(svncStartCallback);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    if (storagePermitted) {
                        AiclassManager.getInstance().checkLocalServerResource();
                    } else {
                        Logger.i(logTag,"checkLocalServerResource not has storage permission");
                    }

                }
            }
        }, 4000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{
            // The local server is stopped only when it has a server URL. Exceptions from stopping
            // are printed and do not interrupt destruction.
            if(!TextUtils.isEmpty(LocalServer.getInstance().getServerUrl())) {
                LocalServer.getInstance().stop();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
}
