package cn.com.obretec.smartedu.aiclass.livecall;

/**
 * Fired after rejoining as audience, and also when the confirm dialog cannot be shown.
 */
public interface LiveCloseListener {
    /**
     * 确认退出连麦
     *
     * @param targetOpt 目标操作类型，退出对应uid 房间连麦视图
     */
    void onLeaveConfirmed(int targetOpt);
}
