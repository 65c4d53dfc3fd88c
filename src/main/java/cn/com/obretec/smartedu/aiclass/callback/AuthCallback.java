package cn.com.obretec.smartedu.aiclass.callback;

/**
 * 设备授权回调接口
 */
public interface AuthCallback {
    /**
     * 设备核验成功回调
     * @param success 是否成功
     * @param msg     返回信息
     * @param phone    返回的phone
     * @param email    返回的email
     */
    void onVerified(boolean success, String msg, String phone, String email);

    /**
     * 设备授权或核验失败回调
     * @param type  错误类型
     * @param msg   错误信息
     */
    void onFailed(int type, String msg);
}
