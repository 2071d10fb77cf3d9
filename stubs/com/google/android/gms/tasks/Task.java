// Stand-in for Play services tasks (served as an AAR only): a task that is already complete and
// successful; a listener added to it runs at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
