// Stand-in for Flutter's NavigationChannel (io.flutter.embedding.engine.systemchannels): the engine's
// route stack. Popping the last route keeps it (as a Flutter navigator does) and asks the page to close.
package io.flutter.embedding.engine.systemchannels;

import java.util.ArrayDeque;
import java.util.function.Consumer;

public class NavigationChannel {
    private final ArrayDeque<String> routes = new ArrayDeque<>();
    private Consumer<String> listener;

    public void setInitialRoute(String route) {
        routes.clear();
        routes.push(route);
        changed(route);
    }

    public void pushRoute(String route) {
        routes.push(route);
        changed(route);
    }

    public void popRoute() {
        if (routes.size() > 1) {
            routes.pop();
            changed(routes.peek());
        } else {
            changed(null);
        }
    }

    /** The route on top, or null before an initial route is set. */
    public String getCurrentRoute() {
        return routes.peek();
    }

    /** The showing page: told the new top route, or null when the last route was popped. */
    public void setRouteListener(Consumer<String> listener) {
        this.listener = listener;
    }

    private void changed(String route) {
        if (listener != null) listener.accept(route);
    }
}
