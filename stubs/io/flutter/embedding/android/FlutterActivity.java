// Stand-in for Flutter's FlutterActivity (io.flutter.embedding.android): the route page of a cached
// engine. Once the engine runs Dart, it shows the engine's current route as text, follows route changes,
// and closes when the last route is popped; back pops a route, as in Flutter.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {
    private static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";
    private FlutterEngine engine;

    public static CachedEngineIntentBuilder withCachedEngine(String cachedEngineId) {
        return new CachedEngineIntentBuilder(cachedEngineId);
    }

    public static class CachedEngineIntentBuilder {
        private final String cachedEngineId;

        CachedEngineIntentBuilder(String cachedEngineId) {
            this.cachedEngineId = cachedEngineId;
        }

        public Intent build(Context context) {
            return new Intent(context, FlutterActivity.class).putExtra(EXTRA_CACHED_ENGINE_ID, cachedEngineId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = FlutterEngineCache.getInstance().get(getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID));
        if (engine == null) {
            finish();
            return;
        }
        TextView routeView = new TextView(this);
        routeView.setGravity(Gravity.CENTER);
        setContentView(routeView);
        if (!engine.getDartExecutor().isExecutingDart()) return;
        routeView.setText(engine.getNavigationChannel().getCurrentRoute());
        engine.getNavigationChannel().setRouteListener(route -> {
            if (route == null) finish();
            else routeView.setText(route);
        });
    }

    @Override
    public void onBackPressed() {
        engine.getNavigationChannel().popRoute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (engine != null) engine.getNavigationChannel().setRouteListener(null);
    }
}
