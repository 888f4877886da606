// Stand-in for Google Play services' OnCompleteListener (play-services-tasks, served only as an AAR).
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
