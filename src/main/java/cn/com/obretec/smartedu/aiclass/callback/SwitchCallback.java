/*
 * Reports new enabled values for the home, recent and back keys, one method each.
 */
package cn.com.obretec.smartedu.aiclass.callback;

/**
 *  配置变更回调接口
 */
public interface SwitchCallback {
    /**
     * 状态栏设置改变回调
     * @param enabled   新的启用/禁用值
     */
    void onHomeChanged(boolean enabled);
    void onRecentChanged(boolean enabled);
    void onBackChanged(boolean enabled);
}
