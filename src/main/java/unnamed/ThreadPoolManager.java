/*
 * Lazily builds one shared set of executors on the first getInstance call: two fixed-size pools,
 * one for download work and one for image work, plus a serial executor. Double-checked locking on
 * the volatile field ensures that threads racing on the first call still get a single instance.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    public static final String TAG = ThreadPoolManager.class.getSimpleName();

    public static final int cpuCount = Runtime.getRuntime().availableProcessors();

    private static volatile ThreadPoolManager instance;
    private ThreadPoolExecutor downloadPool;
    private ThreadPoolExecutor imagePool;
    private ThreadCountLimiter rejectHandler;
    private SerialExecutor serialExecutor;

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) instance = new ThreadPoolManager();
            }
        }
        return instance;
    }

    private ThreadPoolManager() {
        Logger.d(TAG, "===================>number core=" + cpuCount);
        // Both pools share this one rejection handler instance.
        rejectHandler = new ThreadCountLimiter(10);
        // Core and maximum size are both twice the CPU count, for example 8 threads on 4 cores.
        // Because the queue is unbounded, extra work waits instead of adding threads, so the
        // rejection handler is in practice reached only after shutdown.
        downloadPool = new ThreadPoolExecutor(cpuCount * 2, cpuCount * 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), rejectHandler);
        imagePool = new ThreadPoolExecutor(cpuCount * 2, cpuCount * 2, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), rejectHandler);

        serialExecutor = new SerialExecutor();
    }

    public ThreadPoolExecutor getDownloadPool() {
        return downloadPool;
    }

    public ThreadPoolExecutor getImagePool() {
        return imagePool;
    }

    public Executor getSerialExecutor() {
        return serialExecutor;
    }

}
