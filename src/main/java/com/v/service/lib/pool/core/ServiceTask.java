/*
 * FutureTask that also carries the IPoolParameter used to pick its thread pool, taken from the
 * wrapped CallableTask or RunnableTask at construction; a RunnableTask completes with a null
 * result.
 */
package com.v.service.lib.pool.core;

import com.v.service.lib.pool.interfaces.IPoolParameter;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class ServiceTask<T> extends FutureTask<T> implements IServiceTask<T> {

	private IPoolParameter poolParameter;

	public ServiceTask(CallableTask<T> callable) {
		super(callable);
		this.setPoolParameter(callable.getPoolParameter());
	}
	
	public boolean cancel()
	{
		return cancel(true);
	}
	
	@Override
	public boolean cancel(boolean mayInterruptIfRunning)
	{
		// A finished task reports true, so callers see success whether it was cancelled now or had
		// already completed.
		return (isDone() || super.cancel(mayInterruptIfRunning));
	}

	@Override
	public boolean isCancelled()
	{
		return (super.isCancelled() || isDone());
	}

	@Override
	public T get()
	{
		// Interruption or an exception from the work cancels the task and returns null instead of
		// throwing.
		try
		{
			return super.get();
		}
		catch (InterruptedException e)
		{
			cancel();
			e.printStackTrace();
		}
		catch (ExecutionException e)
		{
			cancel();
			e.printStackTrace();
		}
		return null;
	}
	
	public ServiceTask(RunnableTask runnableTask) {
		super(runnableTask, null);
		this.setPoolParameter(runnableTask.getPoolParameter());
	}

	public IPoolParameter getPoolParameter() {
		return poolParameter;
	}

	public void setPoolParameter(IPoolParameter poolParameter) {
		this.poolParameter = poolParameter;
	}

}
