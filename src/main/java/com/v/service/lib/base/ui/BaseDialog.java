/*
 * Fixes the setup order of dialogs and keeps the constructing Context for subclasses.
 */
package com.v.service.lib.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 对话框基类。onCreate 依次调用 onCreateFindView、onCreateAddListener、onCreateInitData
 */
public abstract class BaseDialog extends Dialog {

    protected Context context;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found first so the listener and data hooks can use them; a subclass sets its
        // content view before its lookups run.
        onCreateFindView(savedInstanceState);
        onCreateAddListener(savedInstanceState);
        onCreateInitData(savedInstanceState);
    }

    protected abstract void onCreateFindView(Bundle savedInstanceState);

    protected abstract void onCreateAddListener(Bundle savedInstanceState);

    protected abstract void onCreateInitData(Bundle savedInstanceState);
}
