package com.v.service.lib.base.init;

/**
 * App 定制初始化回调，由 InitManager 在 preInit / init 中调用
 */
public interface ICustomInitCallble {

    /** 是否执行框架默认的 init */
    boolean isNeedDefaultInit();

    /** 是否执行框架默认的 preInit（日志、进程服务） */
    boolean isNeedDefaultPreInit();

    /** 修改默认配置，在 preInit 最先调用 */
    void modifyDefaultConfig();

    void customPreInit();

    void customInit();
}
