/*
 * Loads the image browser's pictures through Glide. Each call decodes url as a bitmap, fit-centers
 * it into targetImageView and shows the error drawable both while loading and on failure. It hides
 * currentItem once the request ends, whether it failed or succeeded.
 */
package com.jm.ec.app.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.jm.ec.R;
import com.maning.imagebrowserlibrary.ImageEngine;

public class MNImageEngine implements ImageEngine {
    @Override
    public void loadImage(Context context, String url, ImageView targetImageView, View currentItem, View coverView) {
        // Glide.with(context) ties the request to that context's lifecycle, so it is dropped if
        // the screen is destroyed.
        Glide.with(context)
          .asBitmap()
          .load(url)
          .apply(new RequestOptions()
            .fitCenter()
            .error(R.drawable.error)
            .placeholder(R.drawable.error)
            )
          .listener(new RequestListener<Bitmap>() {
              @Override
              public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                  //加载失败，隐藏进度视图
                  currentItem.setVisibility(View.GONE);
                  // Returning false lets Glide go on to put the error drawable into the target;
                  // true would leave the target as it is.
                  return false;
              }

              @Override
              public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                  //加载完成，隐藏进度视图
                  currentItem.setVisibility(View.GONE);
                  // Returning false lets Glide set the bitmap on targetImageView itself.
                  return false;
              }
          })
          .into(targetImageView);
    }
}
