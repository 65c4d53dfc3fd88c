/*
 * One-method callback whose run produces a result of type T.
 */
package com.v.service.lib.pool.interfaces;

/** 有返回值的后台工作 */
public interface ICallableExecuteWork<T> {

	T run();
}
