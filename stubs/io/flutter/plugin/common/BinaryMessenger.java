// Stand-in for Flutter's BinaryMessenger: it carries method calls between the platform side and
// the Dart side as objects, in place of the encoded messages that the Flutter engine passes.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> platformHandlers = new HashMap<>();
    private final Map<String, Consumer<MethodCall>> dartHandlers = new HashMap<>();

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        platformHandlers.put(channel, handler);
    }

    void send(String channel, MethodCall call) {
        Consumer<MethodCall> handler = dartHandlers.get(channel);
        if (handler != null) handler.accept(call);
    }

    /** The Dart side: calls a method on a channel; with no handler on it the reply is notImplemented. */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = platformHandlers.get(channel);
        if (handler == null) reply.notImplemented();
        else handler.onMethodCall(new MethodCall(method, arguments), reply);
        return reply;
    }

    /** The Dart side: receives each method that the platform side invokes on a channel. */
    public void setDartHandler(String channel, Consumer<MethodCall> handler) {
        dartHandlers.put(channel, handler);
    }

    /** The reply that the Dart side gets: "success" with its value, "error" with its code, or "notImplemented". */
    public static class Reply implements MethodChannel.Result {
        public String kind;
        public Object value;

        @Override public void success(Object result) { kind = "success"; value = result; }
        @Override public void error(String code, String message, Object details) { kind = "error"; value = code; }
        @Override public void notImplemented() { kind = "notImplemented"; }
    }
}
