/*
 * Wraps a BackgroundTask as a Runnable whose run() calls the task's execute().
 */
package lib.page.core;

public final class DelegatingRunnable implements Runnable {
    public final BackgroundTask task;

    public DelegatingRunnable(BackgroundTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        this.task.execute();
    }
}
