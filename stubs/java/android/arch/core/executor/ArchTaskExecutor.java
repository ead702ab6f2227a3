// Stand-in for android.arch.core.executor.ArchTaskExecutor: android.arch.core:runtime is not served
// by the Maven registry, yet ComputableLiveData, LiveData and Room's InvalidationTracker and
// RoomDatabase call it. Disk IO runs on a small pool of daemon threads, main-thread work on a
// Handler of the main Looper.
package android.arch.core.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ArchTaskExecutor {

    private static volatile ArchTaskExecutor instance;

    private static final Executor MAIN_THREAD_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            getInstance().postToMainThread(command);
        }
    };

    private static final Executor IO_THREAD_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            getInstance().executeOnDiskIO(command);
        }
    };

    private final ExecutorService diskIO = Executors.newFixedThreadPool(2, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "arch_disk_io_" + count.getAndIncrement());
            t.setDaemon(true);
            return t;
        }
    });

    private volatile Handler mainHandler;

    private ArchTaskExecutor() {
    }

    public static ArchTaskExecutor getInstance() {
        ArchTaskExecutor i = instance;
        if (i == null) {
            synchronized (ArchTaskExecutor.class) {
                i = instance;
                if (i == null) {
                    i = new ArchTaskExecutor();
                    instance = i;
                }
            }
        }
        return i;
    }

    public static Executor getMainThreadExecutor() {
        return MAIN_THREAD_EXECUTOR;
    }

    public static Executor getIOThreadExecutor() {
        return IO_THREAD_EXECUTOR;
    }

    public void executeOnDiskIO(Runnable runnable) {
        diskIO.execute(runnable);
    }

    public void postToMainThread(Runnable runnable) {
        mainHandler().post(runnable);
    }

    public void executeOnMainThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            postToMainThread(runnable);
        }
    }

    public boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private Handler mainHandler() {
        // Re-made if the main Looper changes (e.g. between test sandboxes).
        Looper main = Looper.getMainLooper();
        Handler h = mainHandler;
        if (h == null || h.getLooper() != main) {
            h = new Handler(main);
            mainHandler = h;
        }
        return h;
    }
}
