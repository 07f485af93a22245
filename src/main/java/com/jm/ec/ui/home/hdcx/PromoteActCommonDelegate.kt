/*
 * Shows a paged list of promotion goods in a pull-to-refresh list, with the promotion picked from
 * the title passed to create. fetchListData posts the shared page counter and an activity id
 * derived from the title. handleDetailInfo then replaces the adapter data on page 1 or appends it
 * on later pages, and failed loads roll the counter back. Child clicks on an item check business
 * range and stock before the quantity and batch dialog adds to the cart, while item clicks open a
 * detail screen chosen by LoginHelper.isQFKX. The first load runs in onLazyInitView, after
 * onBindView has attached the adapter.
 */
package com.jm.ec.ui.home.hdcx

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.AddShopCarHelper
import com.jm.ec.app.helper.parseHomeDetailData
import com.jm.ec.app.helper.smoothtop.FabScrollListener
import com.jm.ec.app.helper.smoothtop.HideScrollListener
import com.jm.ec.ui.dialog.ShopIntroduceHelper
import com.jm.ec.ui.home.HomeDetailListAdapter
import com.jm.ec.ui.home.ShopDetailEntity
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.jetbrains.anko.onClick

/**
 * HideScrollListener is implemented so the FabScrollListener added in initListener can call onHide
 * and onShow while the list scrolls.
 */
class PromoteActCommonDelegate : ZenriRioDelegate(), HideScrollListener {


    companion object {
        private const val ARGS_TITLE = "ARGS_TITLE"
        /**
         * The title travels in the arguments bundle and is read back into titleName in onCreate.
         */
        fun create(titleName: String) = PromoteActCommonDelegate().apply {
            val args = Bundle()
            args.putString(ARGS_TITLE, titleName)
            arguments = args
        }
    }

    /**
     * Stays empty when no title argument exists, which getIdByName maps to "2" through its else
     * branch.
     */
    private var titleName = ""

    private val detailAdapter: HomeDetailListAdapter by lazy {
        HomeDetailListAdapter(R.layout.item_home_detail_list1)
    }

    override fun setLayout(): Any = R.layout.delegate_promote_act_common

    /**
     * Stays null unless the host context implements ILauncherListener, and is passed to
     * AddShopCarHelper either way.
     */
    private var launcherListener: ILauncherListener? = null

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            titleName = getString(ARGS_TITLE) ?: ""
        }
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    /**
     * One-based page number shared by refresh, load more and both failure paths; a failed page 3
     * drops it back to 2, so the next load more asks for 3 again.
     */
    private var page = 1

    private fun initListener() {
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
            .setEnableHeaderTranslationContent(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
            .setOnRefreshListener {
                // Resetting to 1 before fetching makes handleDetailInfo replace the list instead
                // of appending to it.
                page = 1
                fetchListData()
                // The refresh indicator is closed right after the request is sent, not when the
                // response arrives.
                mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
                    .finishRefresh()
            }
        mRootView.findViewById<RecyclerView>(R.id.recycler_common)
            .addOnScrollListener(FabScrollListener(this))

        val mPullTop = mRootView.findViewById<ImageView>(R.id.iv_pull_top)
        mPullTop.onClick {
            mRootView.findViewById<RecyclerView>(R.id.recycler_common)
                .smoothScrollToPosition(0)
        }

        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
            .setOnLoadMoreListener {
                // Incremented before the request, so handleDetailInfo sees page > 1 and appends.
                page++
                fetchListData()
                mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
                    .finishLoadMore()
            }

        detailAdapter.setOnItemChildClickListener { _, view, position ->
            val data: ShopDetailEntity = detailAdapter.data[position]
            // Checks run in order: an erp value of "0" shows the range dialog, then a stock of "0"
            // shows a toast, and only an item passing both opens the purchase dialog.
            if (data.erp == "0") {
                showSaleRangeRemindDialog(data.erp_name)
                return@setOnItemChildClickListener
            }
            if (data.stock == "0") {
                ToastUtils.showShort("该商品即将到货~")
                return@setOnItemChildClickListener
            }
            ShopIntroduceHelper.show(
                requireContext(),
                data,
            ) { count: Int, batchCode: String ->
                //记录选中的批号
                data.batchCode = batchCode
                AddShopCarHelper.add(
                    requireContext(),
                    launcherListener,
                    data,
                    count
                ) {
                    //添加成功回调
                    ToastHelper.showAddOk(proxyActivity!!.applicationContext)
                    // already is kept as a string, so it is parsed, summed and written back; "2"
                    // plus a count of 3 becomes "5", and only that row is redrawn.
                    data.already = (data.already.toInt() + count).toString()
                    detailAdapter.notifyItemChanged(position)
                }
            }
        }

        detailAdapter.setOnItemClickListener { _, view, position ->
            val shopId = detailAdapter.data[position].id
            val batchCode = detailAdapter.data[position].batchCode
            if (LoginHelper.isQFKX()) {
                // The detail screen is started through the parent delegate; the QFKX variant also
                // receives the batch code stored on the item by the purchase dialog.
                parentDelegate.supportDelegate.start(
                    QFKXShopDetailInfoDelegate.create(shopId, batchCode)
                )
            } else {
                parentDelegate.supportDelegate.start(ShopDetailInfoDelegate.create(shopId))
            }
        }
    }

    private fun initView() {
        mRootView.findViewById<RecyclerView>(R.id.recycler_common).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = detailAdapter
        }
    }

    /**
     * A null erpName is interpolated into the message as the text "null".
     */
    private fun showSaleRangeRemindDialog(erpName: String?){
        // Nothing is shown while proxyActivity is null; lifecycleOwner ties the dialog to this
        // delegate's lifecycle.
        proxyActivity?.let {
            val dialog = MaterialDialog(it)
                .cancelable(true)
                .lifecycleOwner(this)
            dialog.cornerRadius(literalDp = 8f)
            dialog.title(text = "温馨提示")
            dialog.message(text = "该商品所属经营范围：$erpName\n超出您的经营范围，无法购买！")
            // The empty callback leaves the button doing nothing beyond closing the dialog.
            dialog.positiveButton(text = "我知道了") {  }
            dialog.getActionButton(com.afollestad.materialdialogs.WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
            dialog.show()
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first page is fetched only when the delegate is lazily initialised, not in
        // onBindView.
        fetchListData()
    }

    private fun fetchListData() {
        // The endpoint is chosen on every call from LoginHelper.isQFKX, so refresh and load more
        // follow the current account type.
        RestClient.builder()
            .url(
                if (LoginHelper.isQFKX()) JApi.BATCH_CODE_GOODS_LIST else JApi.HOME_SHOP_DETAIL_LIST
            )
            .params("page", page)
            .params("activity",getIdByName())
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
            val obj = JSON.parseObject(response)
            // The response code is compared as the string "200"; any other code rolls back the
            // page and shows the server msg.
            if ("200" == obj.getString("code")) {
                // A total of 0 clears the list and shows the empty view, then returns without
                // parsing any items.
                if (JSON.parseObject(response).getJSONObject("data")
                        .getIntValue("total") == 0) {
                    detailAdapter.data.clear()
                    detailAdapter.notifyDataSetChanged()
                    detailAdapter.setEmptyView(
                        R.layout.layout_empty_view,
                        mRootView.findViewById(R.id.recycler_common)
                    )
                    return
                }
                // parseHomeDetailData receives the whole response string, not just the data
                // object.
                val list = parseHomeDetailData(response)
                if (page == 1) {
                    detailAdapter.setNewData(list)
                } else {
                    detailAdapter.addData(list)
                }
            } else {
                if (page > 1) page--
                ToastUtils.showShort(obj.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Hides the back-to-top button that scrolls the list to position 0.
     */
    override fun onHide() {
        mRootView.findViewById<ImageView>(R.id.iv_pull_top).visibility = View.GONE
    }

    override fun onShow() {
        mRootView.findViewById<ImageView>(R.id.iv_pull_top).visibility = View.VISIBLE
    }

    /**
     * Maps the title to the activity parameter; for example create("采满有礼") sends activity "3", and
     * any unlisted title falls back to "2".
     */
    private fun getIdByName(): String {
        return when (titleName) {
            "单品特价"->"2"
            "采满有礼"->"3"
            "新人专享"->"1"
            else ->"2"
        }
    }
}
