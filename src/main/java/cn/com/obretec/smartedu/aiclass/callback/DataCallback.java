package cn.com.obretec.smartedu.aiclass.callback;

/**
 * 数据回调基准接口
 * @param <T> 数据类型
 */
public interface DataCallback<T> {

    /**
     * errCode is an Integer, so implementations must accept null alongside e and data.
     */
    void onError(Integer errCode, String msg, Exception e, T data);

    /**
     * 数据获取成功回调
     * @param data  数据
     */
    void onSuccess(T data);

}
