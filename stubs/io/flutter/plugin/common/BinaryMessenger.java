// Stand-in for Flutter's BinaryMessenger (io.flutter.plugin.common). There is no Dart VM: the messenger
// carries method calls between the app's channels and a "Dart side" (see DartExecutor) in-process.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** App side: sends a call to the Dart side of channel; callback may be null. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);

    /** App side: handler for the calls the Dart side makes on channel (null removes it). */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);
}
