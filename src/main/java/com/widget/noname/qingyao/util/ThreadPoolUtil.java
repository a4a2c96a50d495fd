/*
 * Builds thread pools sized from the processor count, which is never taken as below 2, and keeps
 * one shared bounded pool for common use.
 */
package com.widget.noname.qingyao.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolUtil {

  private static final int NCPU = Math.max(2, Runtime.getRuntime().availableProcessors());

  /**
   * Extra threads beyond NCPU start only once 2000 tasks are queued; when both limits are hit, the
   * default policy rejects new tasks with an exception.
   */
  private static final ExecutorService executorService = new ThreadPoolExecutor(NCPU, NCPU * 2,
      200L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(2000));

  // Pool size = CPU count / (1 - blocking coefficient); coefficient must be in [0, 1).
  public static int getPoolSizeByBlockingCoefficient(float blockingCoefficient) {
    if (blockingCoefficient >= 1 || blockingCoefficient < 0) {
      throw new IllegalArgumentException("[blockingCoefficient] must between 0 and 1, "
          + "or equals 0.");
    }
    // With 4 CPUs and a coefficient of 0.75, this gives 4 / 0.25 = 16 threads; the cast drops any
    // fraction.
    return (int) (NCPU / (1 - blockingCoefficient));
  }

  public static ExecutorService newFixedThreadPoolByBlockingCoefficient(
      float blockingCoefficient) {
    int poolSize = getPoolSizeByBlockingCoefficient(blockingCoefficient);
    // Because the queue is unbounded, the pool never grows past poolSize.
    return new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS,
        new LinkedBlockingQueue<>());
  }

  public static ExecutorService newCachedThreadPool() {
    // SynchronousQueue stores no tasks, so each submission uses an idle thread or starts a new
    // one.
    return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 10, TimeUnit.SECONDS,
        new SynchronousQueue<>());
  }

  public static ExecutorService getExecutorService() {
    return executorService;
  }
}
