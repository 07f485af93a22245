// Stand-in for Flutter's FlutterEngineCache (io.flutter.embedding.engine): engines by id.
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared map of engines by id; an unknown id gives null.
 */
public class FlutterEngineCache {
    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();
    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    public FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }

    public void put(String engineId, FlutterEngine engine) {
        engines.put(engineId, engine);
    }

    public void remove(String engineId) {
        engines.remove(engineId);
    }
}
