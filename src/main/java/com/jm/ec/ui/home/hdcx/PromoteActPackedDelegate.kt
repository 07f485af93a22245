/*
 * Shows a paged list of promotional bundles, lets the user add a whole bundle to the purchase
 * cart, and opens goods detail pages. The first load comes from onLazyInitView. Pull-to-refresh
 * and load-more then change the shared page counter before calling fetchListData. handleDetailInfo
 * turns the JSON into ActPackedEntity rows and either replaces or appends them based on page.
 * Child-view callbacks from the adapter drive the add-to-cart request and navigation to goods
 * details.
 */
package com.jm.ec.ui.home.hdcx

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.RequestShopNumHelper
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * 活动促销 采满有礼list
 */
class PromoteActPackedDelegate : ZenriRioDelegate() {
    /**
     * Set only when the host activity implements ILauncherListener; used to report NOT_SIGNED when
     * an add-to-cart is tried without login.
     */
    private var mILauncherListener: ILauncherListener? = null
    private val detailAdapter: ActPackedAdapter by lazy { ActPackedAdapter(R.layout.item_activity_packed_list) }
    private var titleName: String = ""
    /**
     * One-based page number sent to the server; it also decides whether results replace the list
     * (1) or are appended to it (above 1).
     */
    private var page = 1
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            this.mILauncherListener = activity
        }
    }

    companion object {
        private const val ARGS_TITLE = "ARGS_TITLE"

        /**
         * Stores the title in the arguments bundle so onCreate can read it back after the fragment
         * is recreated.
         */
        fun create(titleName: String): PromoteActPackedDelegate {
            val delegate = PromoteActPackedDelegate()
            val bundle = Bundle()
            bundle.putString(ARGS_TITLE, titleName)
            delegate.arguments = bundle
            return delegate
        }
    }


    override fun setLayout(): Any {
        return R.layout.delegate_promote_act_packed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty title when the argument is missing.
        titleName = arguments?.getString(ARGS_TITLE) ?: ""
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initListener() {
        // Keeps the list content still while the refresh header is pulled down.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_packed).setEnableHeaderTranslationContent(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_packed).setOnRefreshListener {
            // Resetting to 1 makes handleDetailInfo replace the list instead of appending to it.
            page = 1
            fetchListData()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_packed).finishRefresh()
        }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_packed).setOnLoadMoreListener {
            // Advanced before the request; the failure callback and the non-200 branch step it
            // back, so a failed load of page 3 leaves page at 2.
            page++
            fetchListData()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_packed).finishLoadMore()
        }

        detailAdapter.setOnItemChildClickListener { adapter, view, position ->
            val comment_id = detailAdapter.getData()[position].id
            when (view.id) {

                R.id.iv_add_shop -> {
                    // Reads the quantity typed into this row, using 1 when the field is empty: a
                    // blank field adds 1 and "4" adds 4.
                    val et = detailAdapter.getViewByPosition(position, R.id.et_number) as EditText
                    addToShopCarWithNumber(if (TextUtils.isEmpty(et.text.toString())) {
                        1
                    } else {
                        Integer.parseInt(et.text.toString())
                    }, comment_id)
                }
                else -> {
                }
            }
        }
        detailAdapter.setChildClickListener(object : ActPackedAdapter.ChildClickListener {
            override fun onClick(position: Int, childId: Int) {
                // Picks the QFKX detail page when LoginHelper.isQFKX() is true. Both pages are
                // started through the parent delegate's supportDelegate rather than this child
                // page's own.
                if (LoginHelper.isQFKX()) {
                    this@PromoteActPackedDelegate.parentDelegate.supportDelegate.start(
                        QFKXShopDetailInfoDelegate.create(childId, "")
                    )
                } else {
                    this@PromoteActPackedDelegate.parentDelegate.supportDelegate.start(
                        ShopDetailInfoDelegate.create(
                            childId
                        )
                    )
                }
            }
        })
    }

    /**
     * Adds the bundle forId to the cart, with goods_id "0" and type "3".
     */
    private fun addToShopCarWithNumber(addNumber: Int, forId: Int) {
        // A logged-out user is sent to the launcher flow and no request is made.
        if (!LoginHelper.isLogin()) {
            mILauncherListener?.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
            return

        }
        RestClient.builder()
            .url(JApi.ADD_TO_PURCHASE_CAR)
            .params("goods_id", "0")
            .params("quantity", addNumber)
            .params("type", "3")
            .params("for_id", forId)
            .success { response ->
                addInfo(response)
            }
            .build()
            .post()
    }

    /**
     * A code of "200" shows the success toast and refreshes the cart count. Any other code shows
     * the server's msg, and parse exceptions are swallowed.
     */
    private fun addInfo(response: String) {
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            if ("200" == code) {
                ToastHelper.showAddOk(proxyActivity.applicationContext)
                RequestShopNumHelper.showNumber()
            } else {
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {

        }

    }

    /**
     * The first page is fetched here, not in onBindView, so the request waits for lazy
     * initialisation.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchListData()
    }

    /**
     * Posts the current page with a loading indicator. On failure the page is rolled back only
     * while above 1, so it never drops below 1.
     */
    private fun fetchListData() {

        RestClient.builder()
            .url(JApi.HOME_SHOP_PROMOTE_LIST)
            .params("page", page)
            .loader(requireContext())
            .success { response ->
                handleDetailInfo(response)
            }
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }

    /**
     * Expects data.total plus a data.data array of bundles. Each bundle holds id, current_price,
     * original_price and a goodsList of items with quantity, norms, id, general_name,
     * produce_unit, last_date and image_list.
     */
    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            if ("200" == code) {
                val object2 = JSON.parseObject(response)
                // A total of 0 shows the empty layout inside the RecyclerView and returns without
                // changing the rows already in the adapter.
                if (object2.getJSONObject("data").getIntValue("total") == 0) {
                    detailAdapter.setEmptyView(
                        R.layout.layout_empty_view,
                        mRootView.findViewById<RecyclerView>(R.id.recycler_packed)
                    )

                    return

                }

                val object1 = JSON.parseObject(response)
                val dataList = ArrayList<ActPackedEntity>()

                val data = object1.getJSONObject("data").getJSONArray("data")
                for (index2 in 0 until data.size) {
                    val obId = data.getJSONObject(index2).getIntValue("id")
                    val obCurrentPrice = data.getJSONObject(index2).getString("current_price")
                    val obOldPrice = data.getJSONObject(index2).getString("original_price")
                    val goodsList = data.getJSONObject(index2).getJSONArray("goodsList")
                    val childList = arrayListOf<ActPackedEntity.Child>()
                    for (index3 in 0 until goodsList.size) {
                        val needCount =
                            goodsList.getJSONObject(index3).getString("quantity")
                        val spec = goodsList.getJSONObject(index3).getString("norms")
                        val id3 = goodsList.getJSONObject(index3).getIntValue("id")
                        val general_name =
                            goodsList.getJSONObject(index3).getString("general_name")
                        val produce_unit =
                            goodsList.getJSONObject(index3).getString("produce_unit")
                        val last_date =
                            goodsList.getJSONObject(index3).getString("last_date")
                        var image_list = ""
                        // Only the first image is kept; an empty image_list leaves an empty
                        // string.
                        if (goodsList.getJSONObject(index3).getJSONArray("image_list").size > 0) {
                            image_list =
                                goodsList.getJSONObject(index3).getJSONArray("image_list")
                                    .getString(0)
                        }
                        val shop_childList = ActPackedEntity.Child(
                            id3,
                            needCount,
                            spec,
                            general_name,
                            produce_unit,
                            image_list,
                            last_date
                        )
                        childList.add(shop_childList)

                    }
                    val shop_index =
                        ActPackedEntity(obId, obCurrentPrice, obOldPrice, childList)
                    dataList.add(shop_index)
                }

                // Page 1 replaces the adapter contents and later pages are appended.
                if (page == 1) {
                    detailAdapter.setNewData(dataList)

                } else {
                    detailAdapter.addData(dataList)

                }

            } else {
                // Steps the page back so the next load-more asks for the same page again.
                if (page > 1) page--
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    private fun initView() {
        val recycler_packed = mRootView.findViewById<RecyclerView>(R.id.recycler_packed)
        recycler_packed.layoutManager = LinearLayoutManager(requireContext())
        recycler_packed.adapter = detailAdapter
        // Binding the adapter to the RecyclerView lets getViewByPosition find the row's EditText
        // in the add-to-cart handler, and lets setEmptyView attach to this list.
        detailAdapter.bindToRecyclerView(mRootView.findViewById<RecyclerView>(R.id.recycler_packed))
    }
}
