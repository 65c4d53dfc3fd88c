package cn.com.obretec.smartedu.aiclass.callback;

/**
 *  录屏状态变更回调接口
 */
public interface StatusCallback {
    /**
     * 录屏状态变更
     * @param status  新状态码
     */
    void onStatus(int status);
}
