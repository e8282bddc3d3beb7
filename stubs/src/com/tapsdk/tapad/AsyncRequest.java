// Stand-in for the TapAd SDK's AsyncRequest: only its listener of a request's result or error.
package com.tapsdk.tapad;

public final class AsyncRequest {
    public interface ResultListener {
        void onSuccess(Object result);

        void onError(Exception e);
    }
}
