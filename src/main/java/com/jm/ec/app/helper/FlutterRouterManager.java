package com.jm.ec.app.helper;

import android.app.Activity;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

/**
 * One Flutter page: a pre-warmed engine started on {@code route} and cached under
 * {@code engineId}, so {@link #push()} opens it at once. Callers attach their MethodChannels to
 * {@code mEngine}'s dart executor and call {@link #destroy()} when their screen ends.
 */
public class FlutterRouterManager {
    private final String engineId;
    private final Activity activity;
    private FlutterEngine mEngine;

    public FlutterRouterManager(String route, String engineId, Activity activity) {
        this.engineId = engineId;
        this.activity = activity;
        mEngine = new FlutterEngine(activity);
        mEngine.getNavigationChannel().setInitialRoute(route);
        mEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        FlutterEngineCache.getInstance().put(engineId, mEngine);
    }

    public FlutterEngine getMEngine() {
        return mEngine;
    }

    /**
     * Opens the route page on this manager's engine. The engine is cached again first, since
     * another manager may have used the same id since.
     */
    public void push() {
        FlutterEngineCache.getInstance().put(engineId, mEngine);
        activity.startActivity(FlutterActivity.withCachedEngine(engineId).build(activity));
    }

    public void destroy() {
        if (mEngine == null) return;
        FlutterEngineCache.getInstance().remove(engineId);
        mEngine.destroy();
        mEngine = null;
    }
}
