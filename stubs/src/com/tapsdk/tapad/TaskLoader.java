// Stand-in for the TapAd SDK's TaskLoader: only its callback of a task's result or error.
package com.tapsdk.tapad;

public final class TaskLoader {
    public interface TaskCallback {
        void onSuccess(TaskResult result);

        void onError(Exception e);
    }
}
