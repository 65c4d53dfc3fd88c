package cn.com.obretec.smartedu.aiclass.callback;

/**
 * Delivers a single string result through onResult.
 */
public interface StringCallback {

    /**
     * 获取值
     * @param value  值
     */
    void onResult(String value);
}
