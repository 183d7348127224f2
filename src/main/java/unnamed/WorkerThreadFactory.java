package unnamed;

import java.util.concurrent.ThreadFactory;

/** Names the worker thread of a DbHelperBase task. */
public final class WorkerThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "Colix task");
    }
}
