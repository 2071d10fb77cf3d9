// Stand-in for Play services tasks (served as an AAR only): told when a Task completes.
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
