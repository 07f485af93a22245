/*
 * Holds the result code passed to the pay callback on success.
 */
package com.jm.core.wechat;

public class WXPayConstant {

    public static final Integer WX_PAY_SUCCESS = 0;

}
