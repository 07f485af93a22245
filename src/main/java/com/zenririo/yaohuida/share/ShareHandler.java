package com.zenririo.yaohuida.share;

/**
 * @desc: 分享功能预留的类
 */
public class ShareHandler {

}
