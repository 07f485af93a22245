/*
 * Configures a Banner in one call. It binds the banner to the owner's lifecycle, sets rounded
 * corners and a circle indicator, and installs an adapter that loads each item's imageUrl with
 * Glide. Clicks and page selections go to the two caller lambdas, each with the item and its
 * position.
 */
package com.jm.ec.app.helper

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.jm.ec.R
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener

/**
 * @Description: Banner 展示扩展
 */
fun <T : BaseBannerData> Banner<T, BannerImageAdapter<T>>.show(
    owner: LifecycleOwner,
    context: Context,
    bannerData: List<T>,
    clickEvent: ((T, Int) -> Unit),
    showCoverEvent: ((T, Int) -> Unit)
) {
    addBannerLifecycleObserver(owner)
    setBannerRound(20f)
    setIndicator(CircleIndicator(context))
    setIndicatorNormalColor(Color.WHITE)
    setIndicatorSelectedColor(Color.parseColor("#009688"))
    // Clicks cast the adapter's item back to T before calling clickEvent.
    setAdapter(object : ZenriRioBannerImageAdapter<T>(bannerData) {
        override fun onBindView(holder: BannerImageHolder, data: T, position: Int, size: Int) {
            // An empty imageUrl, including the default "", shows the ic_no_goods drawable without
            // rounding; other items get corners rounded by 15 pixels.
            if (TextUtils.isEmpty(data.imageUrl)) {
                Glide.with(context).load(R.drawable.ic_no_goods)
                    .into(holder.imageView)
            } else {
                Glide.with(context).load(data.imageUrl)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(15)))
                    .into(holder.imageView)
            }
        }
    }).setOnBannerListener { data, position -> clickEvent.invoke(data as T, position) }

    addOnPageChangeListener(object : OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
            // This reads the caller's bannerData list by index, so it relies on the adapter being
            // built from that same list.
            showCoverEvent.invoke(bannerData[position], position)
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    })
}
