/*
 * Each listener instance keeps its own timestamp, so throttling is per listener.
 */
package com.v.service.lib.base.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止快速重复点击：距上次有效点击不足 MIN_CLICK_INTERVAL 毫秒的点击被忽略
 */
public abstract class OnClickAvoidForceListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 500;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Zero marks no accepted click yet. Example: a click accepted at t, then t+300 is ignored
        // and t+600 passes, since only accepted clicks reset the clock.
        if (lastClickTime == 0 || now - lastClickTime >= MIN_CLICK_INTERVAL) {
            lastClickTime = now;
            onClickAvoidForce(v);
        }
    }

    public abstract void onClickAvoidForce(View v);
}
