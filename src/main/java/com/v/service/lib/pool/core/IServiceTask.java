package com.v.service.lib.pool.core;

/**
 * 已提交任务的句柄
 */
public interface IServiceTask<T> {

	boolean cancel();

	/** 阻塞至任务结束，失败或中断返回 null */
	T get();
}
