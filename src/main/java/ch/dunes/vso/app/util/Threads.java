/*
 * Holds one application-wide executor. It keeps no idle core threads and runs up to 100 threads,
 * and an idle thread ends after 60 seconds.
 */
package ch.dunes.vso.app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Informations about overall Thread behavior, like default executor.
 *
 */
public class Threads
{
	/**
	 * A SynchronousQueue stores no tasks, so the 101st concurrent task is rejected by the default
	 * policy.
	 */
	private static ExecutorService defaultExecutor= new ThreadPoolExecutor(
			0, 100,
			60L, TimeUnit.SECONDS,
			new SynchronousQueue()); 
	
	public static ExecutorService get()
	{
		return defaultExecutor;
	}
}
