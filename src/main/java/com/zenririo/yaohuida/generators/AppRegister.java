package com.zenririo.yaohuida.generators;

/**
 * @desc: AppRegister 占位符
 */
public interface AppRegister {
}
