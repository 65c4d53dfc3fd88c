package com.netease.neliveplayer.util.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * @Desc: 用于创建HandlerThread，创建后储存起来，用同一个contextKey区分也可以返回上一个HandlerThread。
 */
public final class HandlerThreadManager {

    private static HandlerThreadManager instance = null;

    public static synchronized HandlerThreadManager getInstance() {

        if (instance == null)
            instance = new HandlerThreadManager();

        return instance;
    }

    private HandlerThreadManager() {
    }

    private final HashMap<String, HandlerThread> threads = new HashMap<String, HandlerThread>();

    /**
     * Returns the thread stored under contextKey, starting one on first use. Null and empty keys
     * are separate map entries, though both threads are named "HT-Default".
     */
    private final HandlerThread obtainThread(String contextKey) {

        synchronized (this.threads) {
            HandlerThread thread = this.threads.get(contextKey);
            if (thread == null) {
                thread = new HandlerThread("HT-" + (TextUtils.isEmpty(contextKey) ? "Default" : contextKey));
                // Started before it is stored, because getLooper() in createHandler returns null
                // for a thread that was never started.
                thread.start();
                this.threads.put(contextKey, thread);
            }
            return thread;
        }
    }

    public final Handler createHandler(String contextKey) {

        return new Handler(obtainThread(contextKey).getLooper());
    }
}
