/*
 * Receives speech playback start, pause and stop events, each with its text.
 */
package cn.com.obretec.smartedu.aiclass.callback;

public interface TextCallback {

    /**
     * 提语音播放
     * @param text   播放内容
     */
    void onStarted(String text);
    void onPaused(String text);

    void onStopped(String text);
}
