/*
 * Receives VoiceRecorderManager events: start, each PCM chunk, then either a finished result or a
 * cancellation.
 */
package cn.com.obretec.smartedu.aiclass.callback;

/**
 *  语音录制状态回调
 */
public interface RecordCallback {

    void onRecordStart(String path);

    //保存文件路径，是否保存成功
    void onRecordFinished(String path,boolean isSuccess);

    //取消标记
    void onRecordCancelled(String path);

    //录制原始语音文件
    void onAudioData(byte[] data, int length);


}
