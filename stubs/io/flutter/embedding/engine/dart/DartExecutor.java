// Stand-in for Flutter's DartExecutor (io.flutter.embedding.engine.dart): the engine's messenger. There
// is no Dart code; the "Dart side" is whoever uses the methods below the app-side ones (a test or a
// route page): it may answer the app's calls and may call the app's handlers.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private static final MethodChannel.Result IGNORED = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };
    private final Map<String, MethodChannel.MethodCallHandler> appHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private final Map<String, List<MethodCall>> sentCalls = new HashMap<>();
    private boolean executingDart;

    /** The Dart code that an engine runs; only its presence counts here. */
    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }

    /** Starts the Dart side; until then a page of this engine shows nothing. */
    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        executingDart = true;
    }

    public boolean isExecutingDart() {
        return executingDart;
    }

    /** Records the call and hands it to the Dart-side handler of channel, if one is set. */
    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result callback) {
        sentCalls.computeIfAbsent(channel, k -> new ArrayList<>()).add(call);
        MethodChannel.MethodCallHandler handler = dartHandlers.get(channel);
        if (handler != null) handler.onMethodCall(call, callback != null ? callback : IGNORED);
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        appHandlers.put(channel, handler);
    }

    /** Dart side: the calls the app has sent on channel, oldest first. */
    public List<MethodCall> getSentCalls(String channel) {
        return sentCalls.getOrDefault(channel, new ArrayList<>());
    }

    /** Dart side: answers the calls the app sends on channel from now on. */
    public void setDartMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Dart side: calls the app's handler of channel; false when the app set none. result may be null. */
    public boolean invokeAppMethod(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = appHandlers.get(channel);
        if (handler == null) return false;
        handler.onMethodCall(new MethodCall(method, arguments), result != null ? result : IGNORED);
        return true;
    }

    /** Engine side: drops every handler (the engine was destroyed). */
    public void clear() {
        appHandlers.clear();
        dartHandlers.clear();
    }
}
