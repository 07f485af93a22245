/*
 * Shows the brand zone as a three-column grid and pages through the brand list from
 * JApi.HOME_SHOP_BRAND_LIST. Page 1 is fetched on lazy init, pull-to-refresh resets page to 1, and
 * load-more increments it before fetching. handleShopBrandInfo turns each successful response into
 * ShopBrandEntity rows, replacing the list for page 1 and appending otherwise. Tapping a row opens
 * BrandDetailDelegate with that brand's id and title.
 */
package com.jm.ec.ui.home.brand

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.blankj.utilcode.util.ConvertUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.luck.picture.lib.decoration.GridSpacingItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick

/**
 * 品牌专区 - 列表
 */
class HomeBrandDelegate : ZenriRioDelegate() {
    private val brandAdapter: HomeBrandAdapter by lazy { HomeBrandAdapter(R.layout.item_shop_brand_list) }
    /**
     * One-based page shared by the refresh and load-more listeners, the request and the response
     * handler, which reads it to choose between replacing and appending.
     */
    private var page = 1
    override fun setLayout(): Any = R.layout.delegate_home_brand

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_brand).setEnableHeaderTranslationContent(true)
        // Resetting page to 1 makes the response replace the list rather than append to it.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_brand).setOnRefreshListener{
            page=1
            fetchShopBrandInfo()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_brand).finishRefresh()
        }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_brand).setOnLoadMoreListener {
            // The page is advanced before the request. Example: on page 2, a failed load-more
            // drops it back to 2, so the next attempt asks for page 3 again.
            page++
            fetchShopBrandInfo()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_brand).finishLoadMore()
        }

        //品牌详情
        brandAdapter.setOnItemClickListener { adapter, view, position ->
            supportDelegate.start(BrandDetailDelegate.create(brandAdapter.data[position].id,brandAdapter.data[position].title))
        }
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "品牌专区"
        val recyclerView = mRootView.findViewById<RecyclerView>(R.id.recycler_brand)
        recyclerView.layoutManager = FullyGridLayoutManager(recyclerView.context, 3, RecyclerView.VERTICAL, false)
        recyclerView.adapter = brandAdapter
        recyclerView.addItemDecoration(GridSpacingItemDecoration(3, ConvertUtils.dp2px(10F), false))
    }

    /**
     * The first request is made here rather than in onBindView, so page 1 loads when the lazy-init
     * callback fires.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchShopBrandInfo()
    }

    /**
     * 获取品牌列表
     */
    private fun fetchShopBrandInfo() {
        // On a transport failure, a page above 1 is rolled back so the same page can be requested
        // again. Page 1 is never decremented.
        RestClient.builder()
                .url(JApi.HOME_SHOP_BRAND_LIST)
                .params("page",page)
                .success {
                    handleShopBrandInfo(it)
                }.failure { if (page > 1) page-- }.build().get()
    }

    private fun handleShopBrandInfo(response: String) {
        JLogger.json(response)
        try {
            // A response whose code is not "200" undoes the load-more increment in the same way as
            // a transport failure.
            if ("200" != JSON.parseObject(response).getString("code") && page > 1) page--
            if ("200" == JSON.parseObject(response)
                    .getString("code")) {
                val list = ArrayList<ShopBrandEntity>();
                // The brand rows sit one level down, under data.data, not directly under data.
                val array: JSONArray = JSON.parseObject(response).getJSONObject("data").getJSONArray("data")
                for (index in 0 until array.size) {
                    val jsonObject = array.getJSONObject(index)
                    list.add(ShopBrandEntity(
                            id = jsonObject.getString("id"),
                            image = jsonObject.getString("image"),
                            title = jsonObject.getString("title")
                    ))
                }
                // Page 1 covers both the first load and a refresh, so it replaces the adapter's
                // contents. Later pages add to the end.
                if (page == 1) {
                    brandAdapter.setNewData(list)
                } else {
                    brandAdapter.addData(list)
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * The status bar is reapplied each time this fragment becomes visible, including when
     * returning from the brand detail screen.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()

        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }
}
