/*
 * Extends DataCallback with a hook taking total, current, percent and speed.
 */
package cn.com.obretec.smartedu.aiclass.callback;

/**
 * 文件下载进度回调
 */
public interface ProgressCallback<T> extends DataCallback{


    void onProgress(long total,long current,float percent, long speed);
}
