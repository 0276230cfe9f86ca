// Stand-in for Google Play services' Tasks (play-services-tasks): plain, for running the SDK under Robolectric.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(final T result) {
        return new Task<T>() {
            @Override
            public boolean isComplete() {
                return true;
            }

            @Override
            public T getResult() {
                return result;
            }
        };
    }

    /** Blocking; must not be called on the main thread. */
    public static <T> T await(Task<T> task) throws ExecutionException, InterruptedException {
        // Play services' Tasks.await throws IllegalStateException on the main thread; this stub
        // returns at once on any thread.
        return task.getResult();
    }
}
