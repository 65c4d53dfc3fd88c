/*
 * Shows a software-upgrade dialog whose button calls AiclassManager.startUpgradeActivity with the
 * stored url. All inputs are captured at construction, and run builds and shows an AlertDialog, so
 * it has to run on the activity's UI thread.
 */
package cn.com.obretec.smartedu.aiclass.app2;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import cn.com.obretec.smartedu.aiclass.R;

class UpgradeDialogTask implements Runnable{
    final AiclassManager manager;
    final Activity activity;
    final String message;
    final String updateFlag;
   final String url;

    UpgradeDialogTask(AiclassManager manager, Activity activity, String message, String updateFlag, String url) {
        this.manager = manager;
        this.activity = activity;
        this.message = message;
        this.updateFlag = updateFlag;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("软件升级");
            builder.setMessage(message);
            // Only the exact string "0" gives the optional dialog; any other value, null included,
            // takes the forced branch.
            if("0".equals(updateFlag)){//不需要强更,手动取消
                builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        manager.startUpgradeActivity(activity,url);
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }else{//强制更新,不可取消

                // A null listener still creates the button so it can be fetched after show;
                // setCancelable(false) blocks back-key and outside-touch dismissal.
                builder.setPositiveButton("更新", null);
                builder.setCancelable(false);

            }

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // getButton returns the button only after show. Replacing its View listener bypasses
            // the dialog's automatic dismiss, so the forced dialog stays open after each tap and
            // can start the upgrade screen again.
            if(!"0".equals(updateFlag)){//强制更新时点击更新不关闭弹窗
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        manager.startUpgradeActivity(activity,url);
                    }
                });
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
