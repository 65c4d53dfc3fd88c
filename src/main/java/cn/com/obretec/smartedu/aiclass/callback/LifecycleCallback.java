/*
 * Declares four no-argument hooks for cancel, resume, pause and stop events.
 */
package cn.com.obretec.smartedu.aiclass.callback;

/**
 * 服务生命周期事件
 */
public interface LifecycleCallback {
    void onCancel();
    void onResume();
    void onPause();
    void onStop();
}
