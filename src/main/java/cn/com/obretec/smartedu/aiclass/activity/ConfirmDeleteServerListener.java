/*
 * Confirm-button handler for the delete dialog: it asks the owning activity to remove the stored
 * server address the dialog was opened for, passing the delete icon so its row can be hidden.
 */
package cn.com.obretec.smartedu.aiclass.activity;

import android.content.DialogInterface;

class ConfirmDeleteServerListener implements DialogInterface.OnClickListener {
    final DeleteServerClickListener owner;
    final String url;

    ConfirmDeleteServerListener(DeleteServerClickListener outer, String url) {
        this.owner = outer;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeleteServerClickListener outer = owner;
        outer.activity.deleteServer(outer.icon, url);
    }
}
