// Stand-in for the TapAd SDK's TaskResult: a loaded task's result; nothing is read from it here.
package com.tapsdk.tapad;

public final class TaskResult {
}
