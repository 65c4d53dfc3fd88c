/*
 * Click handler for a delete icon in the server dropdown: it reads the full address stored as the
 * icon's tag, checks it against the saved server list, and either opens a confirmation dialog
 * whose confirm button hands the delete to the activity, or shows a notice when only one address
 * is left.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.view.View;
import android.widget.ImageView;

import cn.com.obretec.smartedu.aiclass.util.SharedPrefsCache;

import android.content.DialogInterface;

import java.util.List;

class DeleteServerClickListener implements View.OnClickListener {
    final HDServiceSettingActivity activity;
    final ImageView icon;

    DeleteServerClickListener(HDServiceSettingActivity activity, ImageView view) {
        this.activity = activity;
        this.icon = view;
    }

    @Override
    public void onClick(View v) {
        try {
            String url = (String) v.getTag();
            List<String> list = SharedPrefsCache.getInstance(activity)
                    .getList("hdAiclassWebServerList", String.class);
            // An address that is no longer in the saved list is ignored, so a stale row does
            // nothing.
            if (list != null && list.contains(url)) {
                // The last remaining address can never be deleted from here; the notice has an
                // empty handler that only closes the dialog.
                if (list.size() > 1) {
                    String urlStrip = activity.stripScheme(url);
                    activity.showAlertDialog("请确认是否删除 " + urlStrip + "，删除后无法恢复？",
                            new ConfirmDeleteServerListener(this, url));
                } else {
                    activity.showConfirmDialog("当前仅记录一个地址，不支持删除！", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface confirm, int which) {
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
