/*
 * Shows a shopping tab with a two-level category list and a paged goods list, and lets the user
 * filter, sort, page, open details and add goods to the cart. Category taps, child tags, sort
 * buttons, pull-to-refresh and load-more all change the shared fields page, parentId, childId and
 * order, then call fetchListData. That request goes to handleDetailInfo, which replaces the goods
 * list or appends to it depending on page. Both lists are fetched again on first lazy init, on a
 * LOGIN_ROLE LiveEventBus value and on an activity-scoped LoginEvent. Scrolling drives onHide and
 * onShow, which toggle the back-to-top button.
 */
package com.jm.ec.ui.purchase.bottom

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.delegates.bottom.BottomItemDelegate
import com.jm.core.helper.LoginEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.parseFastPurchaseClassifyData
import com.jm.ec.app.helper.parseHomeDetailData
import com.jm.ec.app.helper.AddShopCarHelper
import com.jm.ec.app.helper.smoothtop.FabScrollListener
import com.jm.ec.app.helper.smoothtop.HideScrollListener
import com.jm.ec.ui.dialog.ShopIntroduceHelper
import com.jm.ec.ui.home.HomeDetailListAdapter
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ec.ui.purchase.search.SearchCoverDelegate
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.WeakHashMap

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.onClick

/**
 * Implements HideScrollListener so that the FabScrollListener attached to recycler_shop can call
 * onHide and onShow on this delegate.
 */
class FastBuyBottomDelegate : BottomItemDelegate(), HideScrollListener {
    /**
     * Assigned only when the host activity implements ILauncherListener. Otherwise it stays null,
     * and the login and sign-in redirects below do nothing.
     */
    var launcherListener: ILauncherListener? = null
    /**
     * The 1-based page shared by every goods request. Any filter or sort change and
     * pull-to-refresh reset it to 1, and load-more increments it. A failed or non-200 response
     * rolls it back, but never below 1.
     */
    private var page = 1
    private val parentAdapter: FastBuyParentAdapter by lazy { FastBuyParentAdapter(R.layout.item_fast_buy_parent) }
    internal val detailAdapter: HomeDetailListAdapter by lazy { HomeDetailListAdapter(R.layout.item_home_detail_list2) }
    /**
     * An empty string means no filter. A parent tap sets parentId and clears childId, and a child
     * tag sets childId and clears parentId, so after any tap only one of the two is non-empty.
     */
    private var parentId = ""
    private var childId = ""
    /**
     * An empty string is the default sort, and "1" is set by the tv_new button.
     */
    private var order = ""

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    override fun setLayout(): Any? {
        return R.layout.delegate_fast_purchase
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    /**
     * 设置监听器
     */
    private fun initListener() {
        mRootView.findViewById<LinearLayout>(R.id.search_layout).onClick {
            parentDelegate.supportDelegate.start(SearchCoverDelegate())
        }
        // Tapping an open parent only collapses it, with no request, but parentId is still
        // updated. Tapping a closed parent collapses every parent, clears every child selection,
        // opens this one and loads its goods from page 1.
        parentAdapter.setOnItemClickListener { _, _, position ->
            parentAdapter.selectPosition = position
            parentId = parentAdapter.data[position].parentId
            if (parentAdapter.data[position].isOpen) {
                parentAdapter.data[position].isOpen = false
            } else {
                for ((index) in parentAdapter.data.withIndex()) {
                    parentAdapter.data[index].isOpen = false
                    for ((index2) in parentAdapter.data[index].child.withIndex()) {
                        parentAdapter.data[index].child[index2].isSelected = false
                    }
                }
                parentAdapter.data[position].isOpen = true
                page = 1
                childId = ""
                fetchListData(parentId, childId, order)
            }
            parentAdapter.notifyDataSetChanged()
        }
        parentAdapter.setChildTagClickListener(object : FastBuyParentAdapter.TagClickListener {
            // The position argument is unused. Clearing parentId makes the request filter by
            // category_id alone.
            override fun onClick(position: Int, mChildId: String) {
                page = 1
                childId = mChildId
                parentId = ""
                fetchListData(parentId, childId, order)
            }
        })
        // Switches to the default sort and highlights this button. The current category filters
        // are kept, and the list reloads from page 1.
        mRootView.findViewById<TextView>(R.id.tv_synthesize).onClick {
            page = 1
            order = ""
            mRootView.findViewById<TextView>(R.id.tv_synthesize).setTextColor(
                Color.parseColor(
                    "#3aaefc"
                )
            )
            mRootView.findViewById<TextView>(R.id.tv_new).setTextColor(Color.parseColor("#282828"))
            fetchListData(parentId, childId, order)
        }
        // Sets order to "1", highlights tv_new instead of tv_synthesize, and reloads from page 1.
        mRootView.findViewById<TextView>(R.id.tv_new).onClick {
            page = 1
            order = "1"
            mRootView.findViewById<TextView>(R.id.tv_synthesize).setTextColor(
                Color.parseColor(
                    "#282828"
                )
            )
            mRootView.findViewById<TextView>(R.id.tv_new)
                .setTextColor(Color.parseColor("#3aaefc"))
            fetchListData(parentId, childId, order)
        }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh)
            .setEnableHeaderTranslationContent(false)
        // finishRefresh runs right after the request is sent, so the header closes before the
        // response arrives.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnRefreshListener {
            page = 1
            fetchListData(parentId, childId, order)
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
        }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).setOnLoadMoreListener {
            // page is advanced before the request is sent. The failure callback and the non-200
            // check in handleDetailInfo undo the increment.
            page++
            fetchListData(parentId, childId, order)
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
        }
        // Add-to-cart flow. Users without loginStatus 1 are sent to COMPLETE_INFO. If erp is "0",
        // a dialog shows the item's business scope. If stock is "0", the user gets a toast.
        // Otherwise the introduce dialog picks a quantity and batch, and the cart call runs.
        detailAdapter.setOnItemChildClickListener { _, _, position ->
            if (LoginHelper.loginStatus() != 1) {
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                return@setOnItemChildClickListener
            }
            val entity = detailAdapter.data[position]
            if (entity.erp == "0") {
                showSaleRangeRemindDialog(entity.erp_name)
            } else {
                if (entity.stock == "0") {
                    ToastUtils.showShort("该商品即将到货~")
                    return@setOnItemChildClickListener
                }
                ShopIntroduceHelper.show(requireContext(), entity) { number, batchCode ->
                    entity.batchCode = batchCode
                    AddShopCarHelper.add(
                        requireContext(),
                        launcherListener,
                        entity,
                        number
                    ) {
                        ToastHelper.showAddOk(proxyActivity.applicationContext)
                        // Bumps the in-cart count locally without refetching. For example, already
                        // "2" plus number 3 becomes "5". This line requires already to parse as an
                        // Int.
                        entity.already = (entity.already.toInt() + number).toString()
                        detailAdapter.notifyItemChanged(position)
                    }
                }
            }
        }
        // Opening details also requires loginStatus 1. The QFKX detail screen also receives the
        // item's batchCode, and the other screen gets only the id.
        detailAdapter.setOnItemClickListener { _, _, position ->
            if (LoginHelper.loginStatus() != 1) {
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                return@setOnItemClickListener
            }
            val id = detailAdapter.data[position].id
            val batchCode = detailAdapter.data[position].batchCode
            //批次码详情跳转到不同的界面去
            if (LoginHelper.isQFKX()) {
                parentDelegate.supportDelegate.start(
                    QFKXShopDetailInfoDelegate.create(
                        id,
                        batchCode
                    )
                )
            } else {
                parentDelegate.supportDelegate.start(ShopDetailInfoDelegate.create(id))
            }
        }
        //渐显置顶按钮
        mRootView.findViewById<RecyclerView>(R.id.recycler_shop)
            .addOnScrollListener(FabScrollListener(this))
        mRootView.findViewById<ImageView>(R.id.iv_pull_top).onClick {
            // The matching button visibility is handled by onHide and onShow through the scroll
            // listener.
            mRootView.findViewById<RecyclerView>(R.id.recycler_shop).smoothScrollToPosition(0)
        }
    }

    /**
     * 显示商品超出经营范围提示框
     */
    private fun showSaleRangeRemindDialog(erpName: String) {
        // The dialog is shown only while proxyActivity is non-null. lifecycleOwner ties the dialog
        // to this delegate's lifecycle. The positive button has an empty handler, so tapping it
        // just closes the dialog.
        proxyActivity?.let {
            MaterialDialog(it).cancelable(true).lifecycleOwner(this).apply {
                cornerRadius(8.toFloat())
                title(text = "温馨提示")
                message(text = "该商品所属经营范围：$erpName\n超出您的经营范围，无法购买！")
                positiveButton(text = "我知道了") {
                }
                getActionButton(WhichButton.POSITIVE)
                    .updateTextColor(
                        Color.parseColor(
                            "#3aaefc"
                        )
                    )
                show()
            }
        }
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // Both lists use vertical LinearLayoutManagers. Adapters are attached here, before
        // initListener registers their click listeners.
        mRootView.findViewById<RecyclerView>(R.id.recycler_shop).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = detailAdapter
        }
        mRootView.findViewById<RecyclerView>(R.id.recycler_parent).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = parentAdapter
        }
    }

    /**
     * Runs once, when the tab first becomes visible. The LOGIN_ROLE observer is bound to this
     * delegate's lifecycle, so it stops delivering when the delegate is destroyed.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchPurchaseClassifyInfo()
        fetchListData(parentId, childId, order)
        LiveEventBus.get("LOGIN_ROLE", String::class.java)
            .observe(this, {
                updateUI(it)
            })
    }

    /**
     * The result value is ignored. Unlike onMessageEvent, this does not reset page, so it
     * refetches whatever page is current.
     */
    private fun updateUI(result: String) {
        fetchPurchaseClassifyInfo()
        fetchListData(parentId, childId, order)
    }

    private fun fetchPurchaseClassifyInfo() {
        RestClient.builder()
            .url(JApi.FAST_PURCHASE_CLASSIFY_DATA)
            .success { response ->
                handlePurchaseClassifyData(response)
            }.build().get()
    }

    /**
     * Only code "200" replaces the parent list. Any parse exception is swallowed, and the previous
     * categories stay shown.
     */
    private fun handlePurchaseClassifyData(response: String?) {
        JLogger.json(response)
        try {
            if ("200" == JSON.parseObject(response).getString("code")) {
                val entities: List<FastPurchaseParentEntity> = parseFastPurchaseClassifyData(response!!)
                parentAdapter.setNewData(entities)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * The endpoint is chosen on every call, so a QFKX status change takes effect on the next
     * fetch. The page > 1 guard keeps page from dropping below 1 on failure.
     */
    private fun fetchListData(parentId: String, childId: String, order: String) {
        RestClient.builder()
            .url(if (LoginHelper.isQFKX()) JApi.BATCH_CODE_GOODS_LIST else JApi.HOME_SHOP_DETAIL_LIST)
            .params(getParamsData(parentId, childId, order))
            .success { response ->
                handleDetailInfo(response)
            }.failure { if (page > 1) page-- }.build().post()
    }

    /**
     * Handling order: any non-200 code rolls page back. With "200", a total of 0 clears the list
     * and shows the empty view even during load-more. Then page 1 replaces the list, and later
     * pages append. For example, if load-more moves page from 2 to 3 and the code is "500", page
     * returns to 2 and msg is toasted.
     */
    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            if ("200" != json.getString("code") && page > 1) page--
            if ("200" == json.getString("code")) {
                if (JSON.parseObject(response).getJSONObject("data")
                        .getIntValue("total") == 0
                ) {
                    detailAdapter.data.clear()
                    detailAdapter.notifyDataSetChanged()
                    detailAdapter.setEmptyView(
                        R.layout.layout_empty_view,
                        mRootView.findViewById<RecyclerView>(R.id.recycler_shop)
                    )
                    return
                }
                val entities = parseHomeDetailData(response)
                if (page == 1) {
                    if (entities.size == 0) {
                        detailAdapter.data.clear()
                        detailAdapter.notifyDataSetChanged()
                        detailAdapter.setEmptyView(
                            R.layout.layout_empty_view,
                            mRootView.findViewById<RecyclerView>(R.id.recycler_shop)
                        )
                    } else {
                        detailAdapter.setNewData(entities)
                    }
                } else {
                    detailAdapter.addData(entities)
                }
            } else if ("400" == json.getString("code")) {
                LoginHelper.saveToken("")
                ToastUtils.showShort("登录秘钥失效，请重新登录~")
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Empty ids are still sent, as empty category_id and pid. Any non-empty order is sent as "1".
     * page is read from the field, not passed in.
     */
    private fun getParamsData(
        parentId: String,
        childId: String,
        order: String
    ): WeakHashMap<String, Any?> =
        WeakHashMap<String, Any?>().apply {
            this["category_id"] = childId
            this["pid"] = parentId
            if (!TextUtils.isEmpty(order)) {
                this["order"] = "1"
            }
            this["page"] = page
        }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Re-applies the status bar styling each time this tab becomes visible.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts only between onStart and onStop, so a LoginEvent posted while the
        // delegate is stopped is not received.
        EventBusActivityScope.getDefault(proxyActivity).register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusActivityScope.getDefault(proxyActivity).unregister(this)
    }

    /**
     * Delivered on the main thread because it touches adapters. It resets page to 1 and refetches
     * both lists with the current filters and sort.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        page = 1
        fetchPurchaseClassifyInfo()
        fetchListData(parentId, childId, order)
    }

    override fun onHide() {
        // Called by FabScrollListener through HideScrollListener to hide the back-to-top button.
        mRootView.findViewById<ImageView>(R.id.iv_pull_top).visibility = View.GONE
    }

    override fun onShow() {
        mRootView.findViewById<ImageView>(R.id.iv_pull_top).visibility = View.VISIBLE
    }
}
