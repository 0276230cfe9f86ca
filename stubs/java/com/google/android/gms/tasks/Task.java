// Stand-in for Google Play services' Task (play-services-tasks): plain, for running the SDK under Robolectric.
// Only completed tasks exist in the stand-in.
package com.google.android.gms.tasks;

public abstract class Task<T> {
    public abstract boolean isComplete();

    public abstract T getResult();
}
