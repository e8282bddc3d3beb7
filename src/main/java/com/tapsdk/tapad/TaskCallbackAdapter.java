/*
 * Adapts AsyncRequest results to a TaskLoader callback, casting each result to TaskResult and
 * passing errors through unchanged.
 */
package com.tapsdk.tapad;

public final class TaskCallbackAdapter implements AsyncRequest.ResultListener {
    public final TaskLoader.TaskCallback callback;

    public TaskCallbackAdapter(TaskLoader.TaskCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        // The cast runs before the null check, so a result that is not a TaskResult throws even
        // when there is no callback.
        TaskResult taskResult = (TaskResult) result;
        if (callback != null) {
            callback.onSuccess(taskResult);
        }
    }

    @Override
    public final void onError(Exception e) {
        if (callback != null) {
            callback.onError(e);
        }
    }
}
