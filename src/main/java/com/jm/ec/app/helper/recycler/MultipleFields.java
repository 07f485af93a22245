package com.jm.ec.app.helper.recycler;

/**
 * Keys for the builder's field map; setItemType writes ITEM_TYPE.
 */
public enum MultipleFields {

    ITEM_TYPE,
    SHOP_IMG,
    SHOP_CURRENT_PRICE,
    SHOP_GENERAL_NAME, //商品名字
    SHOP_NORMS, //商品规格
    SHOP_PRODUCT_UNIT, //商品单位
    SHOP_QUANTITY, //商品数量
    TYPE,
    SHOP_ACTIVITY_NAME, //活动名称
}
