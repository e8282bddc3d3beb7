// Stand-in for the TapAd SDK's AsyncTasks: only its Task, a Runnable the thread manager runs.
package com.tapsdk.tapad;

public final class AsyncTasks {
    public interface Task extends Runnable {
    }
}
