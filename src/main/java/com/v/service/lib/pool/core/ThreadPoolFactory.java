/*
 * Returns whatever ThreadPoolManager.getInstance gives, typed as the interface.
 */
package com.v.service.lib.pool.core;

import com.v.service.lib.pool.interfaces.IThreadPoolManager;

/**
 * 提供进程共用的线程池管理器
 */
public class ThreadPoolFactory {

	public static IThreadPoolManager getIThreadPoolManager() {
		return ThreadPoolManager.getInstance();
	}
}
