package com.jm.ec.app.helper.recycler;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.jm.ec.ui.car.PurchaseCarEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * One purchase-car row built by MultipleEntityBuilder: its fields keyed by MultipleFields and its
 * child goods. Both are copied, because the builder reuses its collections.
 */
public class MultipleItemEntity implements MultiItemEntity {

    private final LinkedHashMap<Object, Object> fields;
    private final ArrayList<PurchaseCarEntity.Child> list;

    MultipleItemEntity(LinkedHashMap<Object, Object> fields, ArrayList<PurchaseCarEntity.Child> list) {
        this.fields = new LinkedHashMap<>(fields);
        this.list = new ArrayList<>(list);
    }

    @Override
    public int getItemType() {
        return (int) fields.get(MultipleFields.ITEM_TYPE);
    }

    @SuppressWarnings("unchecked")
    public final <T> T getField(Object key) {
        return (T) fields.get(key);
    }

    public final ArrayList<PurchaseCarEntity.Child> getList() {
        return list;
    }
}
