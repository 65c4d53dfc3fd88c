/*
 * Shared default pool settings: 10 core threads that never time out, up to 128 threads, idle extra
 * threads kept 1000 (read as milliseconds by ThreadPoolManager), and queue size 0, which
 * ThreadPoolManager turns into a SynchronousQueue.
 */
package com.v.service.lib.pool.core;

import com.v.service.lib.pool.interfaces.IPoolParameter;

public class DefaultPoolParameter extends AbstractPoolParameter {

	
	private static DefaultPoolParameter defaultPoolParameter = null;

	private DefaultPoolParameter() {
	}

	/**
	 * One shared instance, so every task left on defaults maps to the same pool key.
	 */
	public synchronized static IPoolParameter getInstance() {
		if (DefaultPoolParameter.defaultPoolParameter == null) {
			DefaultPoolParameter.defaultPoolParameter = new DefaultPoolParameter();
		}
		return DefaultPoolParameter.defaultPoolParameter;
	}

	public int getCorePoolSize() {
		return 10;
	}
	
	public int getMaximumPoolSize() {
		return 128;
	}
	
	public long getKeepAliveTime() {
		return 1000L;
	}
	
	public int getPoolQueueSize() {
		return 0;
	}
	
	public boolean isAllowCoreThreadTimeOut() {
		return false;
	}
}
