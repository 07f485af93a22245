// Stand-in for Flutter's FlutterEngine (io.flutter.embedding.engine): no Dart VM runs; the engine holds
// a messenger (DartExecutor) whose channels deliver calls in-process, and a route stack.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final NavigationChannel navigationChannel = new NavigationChannel();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    /** Its channels stop delivering and its page no longer follows it. */
    public void destroy() {
        dartExecutor.clear();
        navigationChannel.setRouteListener(null);
    }
}
