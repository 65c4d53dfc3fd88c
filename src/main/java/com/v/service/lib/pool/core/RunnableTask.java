/*
 * The plain constructor leaves the pool parameter unset; the other stores it through
 * Task.setPoolParameter.
 */
package com.v.service.lib.pool.core;

import com.v.service.lib.pool.interfaces.IPoolParameter;

/**
 * 无返回值任务，未指定参数时使用默认线程池
 */
public abstract class RunnableTask extends Task implements Runnable {

	public RunnableTask() {
	}

	public RunnableTask(IPoolParameter poolParameter) {
		setPoolParameter(poolParameter);
	}
}
