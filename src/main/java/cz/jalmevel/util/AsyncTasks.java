package cz.jalmevel.util;

import android.os.AsyncTask;

/**
 * Helpers for starting {@link AsyncTask}s.
 */
public class AsyncTasks {

    /**
     * Starts the task on the shared thread pool, so several tasks (e.g. one per list row) run side
     * by side instead of waiting in the serial queue of {@link AsyncTask#execute}.
     */
    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
