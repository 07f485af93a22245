/*
 * Shows advance-sale goods in a two-column grid, loaded page by page from ADVANCE_GOODS_LIST and
 * filtered by a search string, and lets the user buy an item. Pull-to-refresh and each search
 * event arriving on LiveEventBus key "ADV_GOODS_LIST_SEARCH" reset page to 1, while load-more
 * increments it. handleDetailInfo then replaces or appends adapter data according to page, and a
 * failed request rolls page back. Tapping an item child opens AdvShopIntroduceHelper, and the
 * chosen quantity is posted to ADVANCE_GOODS_BUY. A "200" reply stores the order number, posts a
 * LoginEvent and starts ConfirmSuccessDelegate.
 */
package com.jm.ec.ui.qfkx.advance

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.ui.car.confirm.ConfirmSuccessDelegate
import com.jm.ec.ui.home.AdvanceShopDetailEntity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import me.yokeyword.eventbusactivityscope.EventBusActivityScope

class AdvanceSaleGoodsListDelegate : ZenriRioDelegate() {
    private var launcherListener: ILauncherListener? = null
    override fun setLayout(): Any {
        return R.layout.delegate_promote_act_common_adv
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            this.launcherListener = activity
        }
    }

    /**
     * initView attaches detailAdapter to the RecyclerView; initListener then wires the refresh
     * layout and the item click handler on the same lazy adapter instance.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    /**
     * 初始化listener
     */
    private fun initListener() {
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
            .setEnableHeaderTranslationContent(false)

        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
            .setOnRefreshListener {
                // Page 1 makes handleDetailInfo replace the list with setNewData instead of
                // appending to it.
                page = 1
                fetchListData(searchText)
                mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
                    .finishRefresh()
            }

        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).setOnLoadMoreListener {
            // page is raised before the request; a failure or a non-200 code lowers it again, so
            // the next load-more asks for the same page.
            page++
            fetchListData(searchText)

            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
                .finishLoadMore()
        }

        detailAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (LoginHelper.isMultipleStoreAccount()) {
                ToastUtils.showShort("法人多店角色暂不支持购买~")
                return@setOnItemChildClickListener
            }
            // position indexes the adapter data built by parseHomeDetailData2, so item.id is the
            // goods id sent on purchase.
            val item = detailAdapter.data[position]
            // The callback receives the quantity chosen in the dialog.
            AdvShopIntroduceHelper.show(requireContext(), item) { number: Int ->
                goBuyWithShopId(item.id, number)
            }
        }
    }

    /**
     * 提交购买请求，
     * shopId 商品id
     * number 商品数量
     */
    private fun goBuyWithShopId(shopId: Int, number: Int) {
        // Only success is handled here; the reply is parsed by handleSubmitInfo.
        RestClient.builder()
            .url(JApi.ADVANCE_GOODS_BUY)
            .params("quantity", number)
            .params("goods_id", shopId)
            .success {
                handleSubmitInfo(it)
            }
            .build()
            .post()
    }


    /**
     * 处理提交结果
     */
    private fun handleSubmitInfo(response: String) {
        JLogger.json(response)
        // Any exception, for example a missing data object, ends the handler without a toast.
        try {
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            // code is read with getString, so a numeric 200 in the JSON also compares equal to
            // "200".
            if ("200" == code) {
                val data = jsonObject.getJSONObject("data")
                val orderNumber = data.getString("order_number")
                val paid = data.getString("paid")
                // The order number and ORDER_QUERY are put on the shared configurator before the
                // confirmation screen starts.
                ZenriRio.getConfigurator().withOrderNumber(orderNumber)
                ZenriRio.getConfigurator().withPayConfirmUrl(JApi.ORDER_QUERY)
                EventBusActivityScope.getDefault(proxyActivity as Activity).post(LoginEvent())
                // The confirmation screen is started through parentDelegate, so it goes on the
                // parent's stack.
                parentDelegate.supportDelegate.start(
                    ConfirmSuccessDelegate.create(orderNumber, paid)
                )
            } else {
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 初始化View
     */
    private fun initView() {
        val rvDetailList =
            mRootView.findViewById<RecyclerView>(R.id.recycler_common)
        rvDetailList.setLayoutManager(GridLayoutManager(requireContext(), 2))

        rvDetailList.setAdapter(detailAdapter)

    }

    /**
     * Created on first access in initView; the click handler and both response handlers use this
     * same instance.
     */
    private val detailAdapter: AdvQfkxShopListAdapter by lazy {
        AdvQfkxShopListAdapter(R.layout.item_adv_controller_child_detail_list)
    }

    /**
     * 1-based number of the page last requested.
     */
    private var page = 1

    /**
     * The first load happens here, using whatever searchText currently holds.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // 获取列表数据
        fetchListData(searchText)

        // 监听搜索事件
        LiveEventBus.get<String>("ADV_GOODS_LIST_SEARCH", String::class.java)
            .observe(this) {
                searchText = it
                page = 1
                fetchListData(searchText)
            }
    }

    //搜索条件
    companion object{
        /**
         * Held in the companion object, so it is shared by every instance of this delegate and
         * outlives any one of them.
         */
        var searchText = ""
    }

    private fun fetchListData(search: String?) {
        // The failure callback lowers page only when above 1, so page never drops below 1.
        RestClient.builder()
            .url(JApi.ADVANCE_GOODS_LIST)
            .params("page", page)
            .params("search", search)
            .loader(requireContext())
            .success {
                handleDetailInfo(it)
            }
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }

    private fun handleDetailInfo(response: String) {
        JLogger.json(response)

        try {
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            if ("200" == code) {
                // data.total of 0 clears the list and shows the empty view whatever the page; e.g.
                // a search with no matches on page 1 empties the grid.
                val total = JSON.parseObject(response).getJSONObject("data").getIntValue("total")
                if (total == 0) {
                    detailAdapter.data.clear()
                    detailAdapter.notifyDataSetChanged()
                    detailAdapter.setEmptyView(R.layout.layout_empty_view, mRootView.findViewById<RecyclerView>(
                        R.id.recycler_common) as ViewGroup)
                    return
                }
                val entities = parseHomeDetailData2(response)
                // Example: after a refresh page is 1 and setNewData replaces the items; after two
                // load-mores page is 3 and addData appends.
                if (page == 1) {
                    detailAdapter.setNewData(entities)
                } else {
                    detailAdapter.addData(entities)
                }
            } else {
                // Example: a load-more for page 2 that returns a non-200 code sets page back to 1
                // and shows the server's msg.
                if (page > 1) page--
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Reads the array at data.data; getIntValue gives 0 for a missing id or package field.
     */
    private fun parseHomeDetailData2(response: String): List<AdvanceShopDetailEntity> {
        val jsonObject = JSON.parseObject(response)
        val entities = mutableListOf<AdvanceShopDetailEntity>()
        val jsonArray = jsonObject.getJSONObject("data").getJSONArray("data")

        for (index in 0 until jsonArray.size) {
            val jo = jsonArray.getJSONObject(index)
            val id = jo.getIntValue("id")
            val norms = jo.getString("norms")
            val unit = jo.getString("unit")
            val price = jo.getString("price")
            val stock = jo.getString("stock")
            val lastDate = jo.getString("last_date")
            val generalName = jo.getString("general_name")
            val produceUnit = jo.getString("produce_unit")
            val list = arrayListOf<String>()

            // image_list must be present as an array; if it is absent the exception reaches
            // handleDetailInfo's catch and nothing from that reply is shown.
            val imageList = jo.getJSONArray("image_list")
            for (j in 0 until imageList.size) {
                list.add(imageList.getString(j))
            }
            val mediumPackage = jo.getIntValue("medium_package")
            val numberPackage = jo.getIntValue("number_package")

            val data = AdvanceShopDetailEntity(
                id,
                norms,
                unit,
                price,
                stock,
                lastDate,
                generalName,
                produceUnit,
                mediumPackage,
                numberPackage,
                list
            )

            entities.add(data)
        }
        return entities
    }


}
