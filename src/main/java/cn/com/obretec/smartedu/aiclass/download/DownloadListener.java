/*
 * Callbacks for progress as a fraction, coded errors and completion.
 */
package cn.com.obretec.smartedu.aiclass.download;

public interface DownloadListener {
    void onProgress(double progress);
    void onError(int code,Exception e);
    void onFinished(String url, String localPath);
}
