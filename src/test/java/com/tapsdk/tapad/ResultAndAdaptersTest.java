/*
 * Plain JUnit checks of three small helpers: how Result compares values and errors, that
 * TaskCallbackAdapter forwards both outcomes, and that LandscapeVisibilityListener updates the
 * activity's shown flag before it calls each handler.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResultAndAdaptersTest {

    @Test
    public void resultsAreEqualByValueOrByErrorText() {
        IdentifierInfo info = new IdentifierInfo();
        // Results wrapping the same IdentifierInfo are equal; Results wrapping two separate new
        // instances are not.
        assertEquals(new Result<>(info), new Result<>(info));
        assertNotEquals(new Result<>(info), new Result<>(new IdentifierInfo()));
        // Error Results compare by message: two distinct IOExceptions with the text x are equal,
        // and a value Result never equals an error Result.
        assertEquals(new Result<>(new IOException("x")), new Result<>(new IOException("x")));
        assertNotEquals(new Result<>(new IOException("x")), new Result<>(new IOException("y")));
        assertNotEquals(new Result<>(info), new Result<>(new IOException("x")));
    }

    @Test
    public void taskCallbackAdapterForwardsBothOutcomes() {
        List<Object> got = new ArrayList<>();
        TaskCallbackAdapter adapter = new TaskCallbackAdapter(new TaskLoader.TaskCallback() {
            @Override
            public void onSuccess(TaskResult result) {
                got.add(result);
            }

            @Override
            public void onError(Exception e) {
                got.add(e);
            }
        });
        TaskResult result = new TaskResult();
        Exception error = new Exception("x");
        adapter.onSuccess(result);
        adapter.onError(error);
        // Each outcome reaches the wrapped callback once, in call order, with the same objects.
        assertEquals(Arrays.asList(result, error), got);
    }

    @Test
    public void landscapeListenerSetsShownBeforeForwarding() {
        List<String> calls = new ArrayList<>();
        LandscapeVisibilityListener listener = new LandscapeVisibilityListener(new Stub_Standard_Landscape_Activity() {
            @Override
            public void handleShown(boolean fromTracker) {
                // Records the shown field as it stands when the handler runs, which shows the
                // listener set it first.
                calls.add("shown " + fromTracker + " " + shown);
            }

            @Override
            public void handleHidden() {
                calls.add("hidden " + shown);
            }
        });
        listener.onShown();
        listener.onHidden();
        // onShown sets shown true and passes fromTracker true; onHidden clears shown before
        // calling handleHidden.
        assertEquals(Arrays.asList("shown true true", "hidden false"), calls);
    }
}
