// Stand-in for the Huawei HMS task API (com.huawei.hmf.tasks): a task that is already complete when it is handed
// out, so a listener added to it is called at once with the result or the failure.
package com.huawei.hmf.tasks;

public class Task<TResult> {
    final TResult result;
    final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        if (exception == null)
            listener.onSuccess(result);
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null)
            listener.onFailure(exception);
        return this;
    }
}
