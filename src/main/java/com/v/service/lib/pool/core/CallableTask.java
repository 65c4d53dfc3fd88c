/*
 * Value-returning task whose call is redeclared without a throws clause, so implementations cannot
 * throw checked exceptions.
 */
package com.v.service.lib.pool.core;

import com.v.service.lib.pool.interfaces.IPoolParameter;

import java.util.concurrent.Callable;

/**
 * 有返回值任务，未指定参数时使用默认线程池
 */
public abstract class CallableTask<T> extends Task implements Callable<T> {

	public CallableTask() {
	}

	public CallableTask(IPoolParameter poolParameter) {
		setPoolParameter(poolParameter);
	}

	@Override
	public abstract T call();
}
