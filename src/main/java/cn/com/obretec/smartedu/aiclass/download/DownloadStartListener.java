/*
 * Callback run when a recorded resumable download is started.
 */
package cn.com.obretec.smartedu.aiclass.download;

public interface DownloadStartListener {
    void start();
}
