/*
 * Static entry points that turn plain work objects into pool tasks: each execute overload wraps
 * the work in an anonymous RunnableTask or CallableTask, wraps that in a ServiceTask, hands it to
 * the manager from ThreadPoolFactory and returns the ServiceTask as a handle. Overloads taking an
 * IPoolParameter pass it to the task, from which ServiceTask reads the pool choice. The synExecute
 * variants submit the same way, then block in get until the task ends.
 */
package com.v.service.lib.pool;

import android.util.Log;

import com.v.service.lib.pool.core.CallableTask;
import com.v.service.lib.pool.core.IServiceTask;
import com.v.service.lib.pool.core.RunnableTask;
import com.v.service.lib.pool.core.ServiceTask;
import com.v.service.lib.pool.core.ThreadPoolFactory;
import com.v.service.lib.pool.interfaces.ICallableExecuteWork;
import com.v.service.lib.pool.interfaces.IPoolParameter;
import com.v.service.lib.pool.interfaces.IRunnableExecuteWork;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class ThreadUtil {

	private static final String TAG = "ThreadUtil";

	/**
	 * A null handle counts as nothing to cancel and reports true; ServiceTask.cancel interrupts a
	 * running task and also returns true if it had already finished.
	 */
	public static <T> boolean cancel(IServiceTask<T> work) {
		if(work == null) {
			Log.w(TAG, "work is null.");
			return true;
		}
		return work.cancel();
	}

	public static IServiceTask<Void> execute(final IRunnableExecuteWork work) {
		if(work == null) {
			Log.w(TAG, "work is null.");
			return null;
		}
		RunnableTask runnableTask = new RunnableTask() {
			@Override
			public void run() {
				work.run();
			}
		};
		ServiceTask<Void> serviceTask = new ServiceTask<Void>(runnableTask);
		ThreadPoolFactory.getIThreadPoolManager().execute(serviceTask);
		return serviceTask;
	}

	/**
	 * Blocks until the future completes; interruption or a failure thrown by the work is logged
	 * and turned into null, so null can mean either a null result or a failure.
	 */
	public static <T> T getFutureResult(Future<T> future) {

		if(future != null) {
			try {
				return future.get();
			} catch (InterruptedException e) {
				Log.w(TAG, e.getLocalizedMessage(), e);
			} catch (ExecutionException e) {
				Log.w(TAG, e.getLocalizedMessage(), e);
			}
		}
		return null;
	}

	public static boolean interrupted() {
		// Thread.interrupted clears the flag as it reads it, so a second call returns false unless
		// the thread is interrupted again.
		return Thread.interrupted();
	}

	public static void sleepCurrentThread(long millis) {

		try {
			// An interrupt ends the sleep early and is only logged; the method then returns
			// normally.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Log.w(TAG, e.getLocalizedMessage(), e);
		}
	}

	public static <T> T synExecute(ICallableExecuteWork<T> work) {

		IServiceTask<T> futureTask = execute(work);
		// Blocks the caller until the pool runs the work; ServiceTask.get turns interruption or a
		// failure into null.
		return futureTask.get();
	}

	public static <T> T synExecute(ICallableExecuteWork<T> work, IPoolParameter parameter) {

		IServiceTask<T> futureTask = execute(work, parameter);
		return futureTask.get();
	}

	public static IServiceTask<Void> execute(RunnableTask runnableTask) {

		if(runnableTask == null) {
			Log.w(TAG, "runnableTask is null.");
			return null;
		}
		ServiceTask<Void> serviceTask = new ServiceTask<Void>(runnableTask);
		ThreadPoolFactory.getIThreadPoolManager().execute(serviceTask);
		return serviceTask;
	}

	public static <T> T synExecute(CallableTask<T> callableTask) {

		return execute(callableTask).get();
	}

	public static IServiceTask<Void> execute(final IRunnableExecuteWork work, IPoolParameter parameter) {
		if(work == null) {
			Log.w(TAG, "work is null.");
			return null;
		}
		// The anonymous subclass captures work, and parameter goes to the RunnableTask constructor
		// so the ServiceTask built from it picks the matching pool.
		RunnableTask runnableTask = new RunnableTask(parameter) {
			@Override
			public void run() {
				work.run();
			}
		};
		ServiceTask<Void> serviceTask = new ServiceTask<Void>(runnableTask);
		ThreadPoolFactory.getIThreadPoolManager().execute(serviceTask);
		return serviceTask;
	}

	public static <T> IServiceTask<T> execute(final ICallableExecuteWork<T> work) {
		if(work == null) {
			Log.w(TAG, "work is null.");
			return null;
		}
		CallableTask<T> callableTask = new CallableTask<T>() {
			@Override
			public T call() {
				return work.run();
			}
		};
		ServiceTask<T> serviceTask = new ServiceTask<T>(callableTask);
		ThreadPoolFactory.getIThreadPoolManager().execute(serviceTask);
		return serviceTask;
	}

	public static <T> IServiceTask<T> execute(final ICallableExecuteWork<T> work, IPoolParameter parameter) {
		if(work == null) {
			Log.w(TAG, "work is null.");
			return null;
		}
		// Same wrapping as the runnable overload, but the work's return value becomes the task
		// result read by get.
		CallableTask<T> callableTask = new CallableTask<T>(parameter) {
			@Override
			public T call() {
				return work.run();
			}
		};
		ServiceTask<T> serviceTask = new ServiceTask<T>(callableTask);
		ThreadPoolFactory.getIThreadPoolManager().execute(serviceTask);
		return serviceTask;
	}

	public static <T> IServiceTask<T> execute(CallableTask<T> callableTask) {

		if(callableTask == null) {
			Log.w(TAG, "work is null.");
			return null;
		}
		ServiceTask<T> serviceTask = new ServiceTask<T>(callableTask);
		ThreadPoolFactory.getIThreadPoolManager().execute(serviceTask);
		return serviceTask;
	}
}
