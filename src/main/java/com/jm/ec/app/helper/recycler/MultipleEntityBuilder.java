/*
 * Builds MultipleItemEntity objects for shopping-cart rows from a field map and a list of
 * children. Every builder shares one static map and list, so each constructor call wipes what any
 * earlier builder set. Set the fields, then call build() before creating another builder.
 */
package com.jm.ec.app.helper.recycler;

import com.jm.ec.ui.car.PurchaseCarEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MultipleEntityBuilder {

    private static final LinkedHashMap<Object, Object> FIELDS = new LinkedHashMap<>();
    private static ArrayList<PurchaseCarEntity.Child> LIST = new ArrayList<>();

    /**
     * Clearing here keeps fields from the previous row out of the next entity, because the map and
     * list are static.
     */
    public MultipleEntityBuilder(){
        FIELDS.clear();
        LIST.clear();
    }

    //设置实体类型【通过这个字段判断购买车中模块的展示】
    public final MultipleEntityBuilder setItemType(int itemType) {
        FIELDS.put(MultipleFields.ITEM_TYPE, itemType);
        return this;
    }

    public final MultipleEntityBuilder setField(Object key, Object value){
        FIELDS.put(key,value);
        return this;
    }

    public final MultipleEntityBuilder setFields(LinkedHashMap<?, ?> map){
        FIELDS.putAll(map);
        return this;
    }

    public final MultipleEntityBuilder setLists(ArrayList<PurchaseCarEntity.Child> list){
        // The caller's list becomes the shared list, so the next builder's constructor clears that
        // same list.
        MultipleEntityBuilder.LIST = list;
        return this;
    }

    public final MultipleItemEntity build(){
        return new MultipleItemEntity(FIELDS,LIST);
    }
}
