// Stand-in for the Flutter engine's DartExecutor, playing the host between the app and the Dart
// side: a call from the Dart side reaches the handler of its channel and its answer comes back;
// a call the app invokes on a channel is kept for the Dart side to read. Messages cross as plain
// objects, with no byte codec.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> receivedByDart = new HashMap<>();

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall call) {
        receivedByDart.computeIfAbsent(channel, key -> new ArrayList<>()).add(call);
    }

    /** The Dart side calls a method on a channel; the reply gets the handler's answer. */
    public DartReply call(String channel, String method, Object arguments) {
        DartReply reply = new DartReply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
        return reply;
    }

    /** What the app has invoked on a channel so far, as the Dart side received it. */
    public List<MethodCall> receivedOn(String channel) {
        return receivedByDart.getOrDefault(channel, new ArrayList<>());
    }

    /** The Dart side's view of one answer: nothing yet, a value, or not implemented. */
    public static final class DartReply implements MethodChannel.Result {
        public boolean answered;
        public boolean notImplemented;
        public Object value;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }

        @Override
        public String toString() {
            return !answered ? "(no answer yet)" : notImplemented ? "(not implemented)" : String.valueOf(value);
        }
    }
}
