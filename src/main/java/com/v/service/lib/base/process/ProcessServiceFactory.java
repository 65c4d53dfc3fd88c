/*
 * Creates the ProcessServiceImpl on the first call; being synchronized, concurrent first calls
 * still share one instance.
 */
package com.v.service.lib.base.process;

/**
 * 进程服务工厂，整个进程共用一个 ProcessServiceImpl
 */
public class ProcessServiceFactory {

    private static IProcessService processService;

    public static synchronized IProcessService getProcessService() {
        if (processService == null) {
            processService = new ProcessServiceImpl();
        }
        return processService;
    }
}
