/*
 * Keeps a TargetHandle as a Publisher.Subscriber without overriding any methods itself.
 */
package com.tapsdk.tapad;

public final class WrappedCallback implements Publisher.Subscriber {

    public final TargetHandle delegate;

    public WrappedCallback(TargetHandle targetHandle) {
        this.delegate = targetHandle;
    }
}
