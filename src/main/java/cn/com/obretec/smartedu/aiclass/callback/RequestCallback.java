/*
 * Request hooks: start, completion, a JSON success body, or an error with code and exception.
 */
package cn.com.obretec.smartedu.aiclass.callback;

/**
 * 常用接口请求回调
 */
public interface RequestCallback {
    void onStart();

    void onComplete();

    void onSuccess(String json);

    void onError(Integer code, String msg, Exception e);
}
