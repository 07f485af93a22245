/*
 * Loads images from a URL into an ImageView through Glide, building a fresh request tied to the
 * view's context on each call. The two plain loaders show a bundled background drawable, picked at
 * random, while loading and on failure, then fade the image in over 1800 ms. The blur loader has
 * no placeholder.
 */
package com.jm.core.helper

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.jm.core.R
import jp.wasabeef.glide.transformations.BlurTransformation

class GlideHelper {
    companion object {

        /**
         * 展示普通网络图片
         */
        fun displayImageWithBg(
            imageView: ImageView,
            imageUrl: String
        ) {
            // placeholder and error each call random() on their own list, so the two drawables may
            // differ for one load.
            Glide.with(imageView.context).load(imageUrl)
                .placeholder(defaultWallPaperPic().random())
                .error(defaultWallPaperPic().random())
                .transition(withCrossFade(1800))
                .into(imageView)
        }

        /**
         * 展示普通网络图片,圆角
         */
        fun displayImageRoundedCorners(
            imageView: ImageView,
            imageUrl: String,
            radius: Int = 10
        ) {
            Glide.with(imageView.context).load(imageUrl)
                .placeholder(defaultWallPaperPic().random())
                .error(defaultWallPaperPic().random())
                .apply(bitmapTransform(RoundedCorners(radius)))
                .transition(withCrossFade(1800))
                .into(imageView)
        }

        /**
         * 高斯模糊
         */
        fun displayGaussian(imageView: ImageView, url: String) {
            Glide.with(imageView.context)
                .load(url)
                .transition(withCrossFade())
                .transition(withCrossFade(500))
                .transform(BlurTransformation(50, 4))
                .into(imageView)
        }


        /**
         *    默认加载载图
         */
        private fun defaultWallPaperPic(): ArrayList<Int> {

            // Builds a new list on every call. Its six entries are the full range random() picks
            // from, so adding a drawable here widens both loaders' choice.
            return arrayListOf(
                R.drawable.background_label_1,
                R.drawable.background_label_2,
                R.drawable.background_label_3,
                R.drawable.background_label_4,
                R.drawable.background_label_5,
                R.drawable.background_label_6
            )
        }
    }
}
