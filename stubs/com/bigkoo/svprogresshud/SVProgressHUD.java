/*
 * Stand-in for com.bigkoo:svprogresshud (not served here): the success and error notices the app
 * shows, as a short toast with the status text.
 */
package com.bigkoo.svprogresshud;

import android.content.Context;
import android.widget.Toast;

public class SVProgressHUD {

    private final Context context;

    public SVProgressHUD(Context context) {
        this.context = context;
    }

    public void showSuccessWithStatus(String status) {
        Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
    }

    public void showErrorWithStatus(String status) {
        Toast.makeText(context, status, Toast.LENGTH_SHORT).show();
    }
}
