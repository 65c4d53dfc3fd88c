/*
 * Five getters covering core and maximum size, keep-alive, queue length and core timeout.
 */
package com.v.service.lib.pool.interfaces;

/**
 * 线程池参数，同时作为线程池的键
 */
public interface IPoolParameter {

	int getCorePoolSize();

	int getMaximumPoolSize();

	/** 空闲线程存活时间，毫秒 */
	long getKeepAliveTime();

	/** 等待队列长度，0 表示直接移交 */
	int getPoolQueueSize();

	boolean isAllowCoreThreadTimeOut();
}
