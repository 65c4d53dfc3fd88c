/*
 * Thread factory whose per-instance counter starts at 1 and increases atomically, so threads from
 * concurrent calls get distinct numbers.
 */
package com.v.service.lib.pool.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names each thread after its pool: prefix-thread-n.
 */
public class CommonThreadFactory implements ThreadFactory {

	private final String namePrefix;
	private final AtomicInteger threadNumber = new AtomicInteger(1);

	public CommonThreadFactory(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	@Override
	public Thread newThread(Runnable r) {
		// Example: prefix io yields io-thread-1, then io-thread-2.
		return new Thread(r, namePrefix + "-thread-" + threadNumber.getAndIncrement());
	}
}
