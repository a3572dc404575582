/*
 * One fixed-size executor shared app-wide, sized once at class load to the processor count plus
 * one: on an 8-core device, 9 threads.
 */
package com.elsaria.minerva.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 后台任务共用的线程池（请求结果的解析等）。
 */
public class ThreadPools {
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

	public static final Executor EXECUTOR = Executors.newFixedThreadPool(CPU_COUNT + 1);

	private ThreadPools() {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}
}
