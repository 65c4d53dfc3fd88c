/*
 * Ties the listener's lifetime to the observer list: the first observer registers a
 * PhoneStateListener with the TelephonyManager, and removing the last one unregisters it.
 */
package cn.com.obretec.smartedu.aiclass.view.yunxing.receivers;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.v.service.lib.base.app.VLibBaseApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 来电状态通知：通话结束（空闲）发 0，来电或通话中发 1。
 * Listens to the phone's call state while anyone observes and sends only changes: the state found
 * on registering is the baseline. Events come on the main thread.
 */
public class PhoneEventManager {

    private static PhoneEventManager instance;

    private final List<EventCallback<Integer>> observers = new ArrayList<>();
    private PhoneStateListener listener;
    /**
     * Last mapped state, or -1 before the first callback, which suppresses dispatch.
     */
    private int lastEvent;

    public static synchronized PhoneEventManager getInstance() {
        if (instance == null) {
            instance = new PhoneEventManager();
        }
        return instance;
    }

    public void observe(EventCallback<Integer> observer, boolean register) {
        // Subscribing first lets the emptiness checks below see the updated list.
        EventDispatcher.subscribe(observers, observer, register);
        TelephonyManager tm = (TelephonyManager) VLibBaseApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        if (!observers.isEmpty() && listener == null) {
            // Reset so a new listening period does not compare against a state left from an
            // earlier one.
            lastEvent = -1;
            listener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    int event = state == TelephonyManager.CALL_STATE_IDLE ? 0 : 1;
                    // Example: idle, ringing, offhook, idle map to 0, 1, 1, 0; the first 0 is the
                    // baseline, so observers get 1, then 0.
                    if (lastEvent != -1 && event != lastEvent) {
                        EventDispatcher.dispatch(observers, event);
                    }
                    lastEvent = event;
                }
            };
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        } else if (observers.isEmpty() && listener != null) {
            tm.listen(listener, PhoneStateListener.LISTEN_NONE);
            listener = null;
        }
    }
}
