/*
 * Handler that keeps only a weak reference to its owner and drops messages once that owner has
 * been collected.
 */
package com.v.service.lib.base.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public class BaseHandler<T> extends Handler{
    private static final String TAG = BaseHandler.class.getSimpleName();
    private WeakReference<T> weekReference;

    public BaseHandler(T t) {
        super();
        weekReference = new WeakReference<T>(t);
    }

    public BaseHandler(Looper looper, T t) {
        super(looper);
        weekReference = new WeakReference<T>(t);
    }

    public BaseHandler(Callback callback, T t) {
        super(callback);
        weekReference = new WeakReference<T>(t);
    }

    public BaseHandler(Looper looper, Callback callback, T t) {
        super(looper, callback);
        weekReference = new WeakReference<T>(t);
    }


    /**
     * Final so subclasses cannot skip the check; when the referent is gone the message is logged
     * and discarded instead of handled.
     */
    @Override
    public final void dispatchMessage(Message msg) {
        if (weekReference.get() != null) {
            super.dispatchMessage(msg);
        } else {
            Log.i(TAG,"t is null.");
        }
    }
}
