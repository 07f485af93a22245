package com.jm.ec.app.helper.recycler;

/**
 * 购物车的ItemType
 */
public class ItemType {
    //普通
    public static final int SHOP_CAR_NORMAL = 1;
    //拼团
    public static final int SHOP_CAR_PACKED = 2;
    //特价
    public static final int SHOP_CAR_PROMOTE = 3;
}
