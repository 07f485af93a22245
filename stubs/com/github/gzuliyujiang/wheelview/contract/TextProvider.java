// Stand-in for AndroidPicker's wheelview TextProvider (com.github.gzuliyujiang.wheelview.contract).
package com.github.gzuliyujiang.wheelview.contract;

/** An item that gives the text a wheel shows for it. */
public interface TextProvider {
    String provideText();
}
