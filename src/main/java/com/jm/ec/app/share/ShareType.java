/*
 * Integer codes stored in ShareEntity's shareType: IMAGE, IMAGE_TEXT, WX_MIN.
 */
package com.jm.ec.app.share;

public class ShareType {
    /**
     * 分享类型
     */
    public static final int IMAGE = 1;
    public static final int IMAGE_TEXT = 2;
    public static final int WX_MIN = 3;
}
