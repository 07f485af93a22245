// Stand-in for MNImageBrowser's ImageEngine (com.maning.imagebrowserlibrary, not served): the app's
// loader that puts one image into the browser's ImageView (progressView is hidden by the loader).
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView, View progressView, View customView);
}
