package com.jm.ec.app.helper;

import androidx.core.content.FileProvider;

/**
 * 供图片选择器使用的 FileProvider
 */
public class PictureSelectorProvider extends FileProvider {

}
