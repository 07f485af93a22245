package com.jm.core.delegates.web.event;

import java.util.HashMap;

/**
 * The Events that web pages may call, by action name (registered through Configurator.withWebEvent).
 */
public final class EventManager {

    private static final HashMap<String, Event> EVENTS = new HashMap<>();

    private EventManager() {
    }

    private static class Holder {
        private static final EventManager INSTANCE = new EventManager();
    }

    public static EventManager getInstance() {
        return Holder.INSTANCE;
    }

    public EventManager addEvent(String name, Event event) {
        EVENTS.put(name, event);
        return this;
    }

    /** The Event registered under the action, or null when none is. */
    public Event createEvent(String action) {
        return EVENTS.get(action);
    }
}
