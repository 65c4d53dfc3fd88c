/*
 * One-method contract, so a lambda or method reference can supply the work.
 */
package com.v.service.lib.pool.interfaces;

/** 无返回值的后台工作 */
public interface IRunnableExecuteWork {

	/**
	 * Takes no arguments, so the work must carry its own inputs.
	 */
	void run();
}
