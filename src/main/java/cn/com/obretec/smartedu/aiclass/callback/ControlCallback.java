package cn.com.obretec.smartedu.aiclass.callback;

/**
 * 系统管控回调接口
 */
public interface ControlCallback {
    /**
     * 检查授权(管控）信息
     */
    void onCheck();
    /**
     * 同步远程配置、策略等数据
     */
    void onSync();
    /**
     * 恢复出厂设置
     */
    void onReset();
    /**
     * 强制重启
     */
    void refresh();
}
