package unnamed;

import java.util.concurrent.ExecutorService;

/**
 * The steps of a DbHelperBase task, chosen by kind: 0 starts it on the main thread (onStart, then
 * the background step on the task's executor), 1 hands a progress value to onProgress, 2 runs
 * doInBackground on the executor and posts its result, 3 hands that result to onResult.
 */
public final class TaskRunnable implements Runnable {
    public final DbHelperBase task;
    public final Object value;
    public final int kind;

    public TaskRunnable(DbHelperBase task, Object value, int kind) {
        this.task = task;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                task.onStart();
                ((ExecutorService) task.executor).execute(new TaskRunnable(task, value, 2));
                break;
            case 1:
                task.onProgress((Integer) value);
                break;
            case 2:
                Object result = task.doInBackground(value);
                // A task runs once: its worker thread ends after this step.
                ((ExecutorService) task.executor).shutdown();
                task.getHandler().post(new TaskRunnable(task, result, 3));
                break;
            default:
                task.onResult(value);
                break;
        }
    }
}
