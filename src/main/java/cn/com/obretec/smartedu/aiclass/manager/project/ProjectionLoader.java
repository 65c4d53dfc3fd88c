package cn.com.obretec.smartedu.aiclass.manager.project;

/**
 * ProjectionService 构造时创建；投影库 twsmprojection 由 ProjectionService 的静态块加载。
 */
public class ProjectionLoader {
}
