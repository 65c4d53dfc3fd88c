package cn.com.obretec.smartedu.aiclass.callback;

/**
 *  信息查询回调接口
 */
public interface InfoCallback {
    /**
     * 返回设备信息
     * @param data    数据
     * @param sign    返回信息
     * @param date    Unix字符串
     */
    void onInfo(final String data,final String sign,final String date);
}
