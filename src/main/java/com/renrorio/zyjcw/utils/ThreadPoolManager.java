/*
 * Holds one lazily created singleton, guarded by synchronized, with a fixed pool of five threads.
 * Tasks beyond five wait in the pool's queue, and the pool is never shut down.
 */
package com.renrorio.zyjcw.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局共享的线程池，网络请求等耗时任务都交给它执行
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance;
	private final ExecutorService pool = Executors.newFixedThreadPool(5);

	private ThreadPoolManager() {
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
