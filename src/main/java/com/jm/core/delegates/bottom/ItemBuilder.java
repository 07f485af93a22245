/*
 * Gathers tab beans and their pages in insertion order for BaseBottomDelegate, which passes a new
 * builder into setItems.
 */
package com.jm.core.delegates.bottom;

import java.util.LinkedHashMap;

/**
 * Collects the tabs (in order) and their pages for {@link BaseBottomDelegate}.
 */
public final class ItemBuilder {

    private final LinkedHashMap<BottomTabBean, BottomItemDelegate> ITEMS = new LinkedHashMap<>();

    static ItemBuilder builder() {
        return new ItemBuilder();
    }

    /**
     * Beans are keyed by identity, so adding the same bean again replaces its page but keeps its
     * first position.
     */
    public final ItemBuilder addItem(BottomTabBean bean, BottomItemDelegate delegate) {
        ITEMS.put(bean, delegate);
        return this;
    }

    public final ItemBuilder addItems(LinkedHashMap<BottomTabBean, BottomItemDelegate> items) {
        ITEMS.putAll(items);
        return this;
    }

    public final LinkedHashMap<BottomTabBean, BottomItemDelegate> build() {
        return ITEMS;
    }
}
