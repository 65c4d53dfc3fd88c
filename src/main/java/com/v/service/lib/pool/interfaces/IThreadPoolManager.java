package com.v.service.lib.pool.interfaces;

import com.v.service.lib.pool.core.ServiceTask;

/**
 * 线程池管理：按任务的池参数选择线程池执行任务
 */
public interface IThreadPoolManager {

	<T> void execute(ServiceTask<T> futureTask);
}
