package unnamed;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs a task a pool rejected on a thread of its own, with at most maxThreads such threads at a
 * time; past that the task is dropped and logged.
 */
public class ThreadCountLimiter implements RejectedExecutionHandler {
    private static final String TAG = ThreadCountLimiter.class.getSimpleName();
    private final int maxThreads;
    private final AtomicInteger running = new AtomicInteger();

    public ThreadCountLimiter(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    @Override
    public void rejectedExecution(final Runnable task, ThreadPoolExecutor executor) {
        if (running.incrementAndGet() > maxThreads) {
            running.decrementAndGet();
            Logger.error(TAG, "task dropped: " + maxThreads + " extra threads already running");
            return;
        }
        new Thread(() -> {
            try {
                task.run();
            } finally {
                running.decrementAndGet();
            }
        }).start();
    }
}
