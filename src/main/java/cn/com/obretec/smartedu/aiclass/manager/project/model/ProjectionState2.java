package cn.com.obretec.smartedu.aiclass.manager.project.model;

/**
 * 投影状态：canceled → starting → projecting → canceling → canceled
 */
public enum ProjectionState2 {
    canceled, starting, projecting, canceling
}
