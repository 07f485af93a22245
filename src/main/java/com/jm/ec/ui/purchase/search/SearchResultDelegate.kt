/*
 * Shows the product search results for a query handed in through the fragment arguments. The sort,
 * manufacturer and specification popups filter the list, and pull-to-refresh and load-more page
 * through it. The fields inputText, page, produceUnit, norms and order hold the current request
 * state. Each filter change resets page to 1 and calls fetchListData, whose response handler
 * replaces the adapter data on page 1 and appends it on later pages. On first lazy init the
 * fragment fetches the filter options that fill the manufacturer and specification popups, plus
 * the first page. Item taps open details or add to cart only when login status is 1; otherwise the
 * host's launcher listener gets COMPLETE_INFO.
 */
package com.jm.ec.ui.purchase.search

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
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
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.AddShopCarHelper
import com.jm.ec.app.helper.parseHomeDetailData
import com.jm.ec.ui.dialog.ShopIntroduceHelper
import com.jm.ec.ui.home.HomeDetailListAdapter
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ec.ui.purchase.search.basepop.ManufacturersPopUp
import com.jm.ec.ui.purchase.search.basepop.SortPopUp
import com.jm.ec.ui.purchase.search.basepop.SpecificationPopUp
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

import razerdp.basepopup.BasePopupWindow

class SearchResultDelegate : ZenriRioDelegate() {
    companion object {
        private const val ARGS_TEXT = "ARGS_TEXT"
        /**
         * Builds the fragment with the query stored under ARGS_TEXT; onCreate reads it back into
         * inputText, falling back to an empty string when the argument is absent.
         */
        fun create(inputText: String): SearchResultDelegate {
            val fragment = SearchResultDelegate()
            val args = Bundle()
            args.putString(ARGS_TEXT, inputText)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Assigned in onAttach only when the host activity implements ILauncherListener; when it stays
     * null, the ?. calls in the click handlers do nothing for logged-out users.
     */
    var launcherListener: ILauncherListener? = null
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    /**
     * Each popup is created on first access from proxyActivity; initListener registers listeners
     * on all three, so they are built during onBindView rather than on first tap.
     */
    private val sortPopUp: SortPopUp by lazy { SortPopUp(proxyActivity) }
    private val manufacturersPopUp: ManufacturersPopUp by lazy { ManufacturersPopUp(proxyActivity) }
    private val specificationPopUp: SpecificationPopUp by lazy { SpecificationPopUp(proxyActivity) }
    /**
     * Single adapter shared by initView, the click listeners and handleDetailInfo, which replaces
     * or appends its data.
     */
    internal val detailAdapter: HomeDetailListAdapter by lazy {
        HomeDetailListAdapter(
            R.layout.item_home_detail_list1
        )
    }
    private var inputText = ""
    /**
     * One-based page sent with every list request. Load-more increments it before the request, and
     * the failure and non-200 paths decrement it. For example, 3 goes to 4, and a failed request
     * brings it back to 3 so the next load-more asks for page 4 again.
     */
    private var page = 1
    /**
     * produceUnit, norms and order start empty and are sent unchanged in every list request; the
     * popups overwrite them, and later requests keep whatever was last chosen.
     */
    private var produceUnit = ""
    private var norms = ""
    private var order = ""
    /**
     * Filled by handleInfoWithName, which appends without clearing, so each successful response
     * adds its entries after any already present.
     */
    private val normsList = arrayListOf<String>()
    private val unitList = arrayListOf<String>()
    override fun setLayout(): Any {
        return R.layout.delegate_search_result
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept in a field because every list request, the title and the option request all reuse
        // the same query.
        inputText = arguments?.getString(ARGS_TEXT) ?: ""
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
        mRootView.findViewById<LinearLayout>(R.id.layout_sort).onClick {
            // Arrow turns up while the popup is open; the matching dismiss listener below turns it
            // back down.
            mRootView.findViewById<ImageView>(R.id.iv_sort).setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_search_arrow_up
                )
            )
            sortPopUp.setAlignBackground(true).showPopupWindow(mRootView.findViewById<LinearLayout>(R.id.layout_sort))
        }
        mRootView.findViewById<LinearLayout>(R.id.layout_manufacturers).onClick {
            mRootView.findViewById<ImageView>(R.id.iv_manufacturers).setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_search_arrow_up
                )
            )
            manufacturersPopUp.setAlignBackground(true)
                .showPopupWindow(mRootView.findViewById<LinearLayout>(R.id.layout_manufacturers))
        }
        mRootView.findViewById<LinearLayout>(R.id.layout_specification).onClick {
            mRootView.findViewById<ImageView>(R.id.iv_specification).setImageDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.ic_search_arrow_up
                )
            )
            specificationPopUp.setAlignBackground(true)
                .showPopupWindow(mRootView.findViewById<LinearLayout>(R.id.layout_specification))
        }
        // Clearing the sort sets order to empty and restarts from page 1 with the current
        // manufacturer and specification filters.
        sortPopUp.setAllShopClickListener {
            order = ""
            page = 1
            fetchListData(inputText, produceUnit, norms, "")
        }
        // The other sort option stores "1" in order so that later refreshes and load-more requests
        // keep this sort.
        sortPopUp.setNewShopClickListener {
            order = "1"
            page = 1
            fetchListData(inputText, produceUnit, norms, "1")
        }
        sortPopUp.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                mRootView.findViewById<ImageView>(R.id.iv_sort).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_search_arrow_down
                    )
                )
            }
        })
        // A manufacturer pick replaces produceUnit, keeps norms and order, and reloads from page
        // 1.
        manufacturersPopUp.setOnItemClickListener(object : ManufacturersPopUp.OnItemClickListener {
            override fun onClick(name: String) {
                produceUnit = name
                page = 1
                fetchListData(inputText, produceUnit, norms, order)
            }
        })
        manufacturersPopUp.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                mRootView.findViewById<ImageView>(R.id.iv_manufacturers).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_search_arrow_down
                    )
                )
            }
        })
        // A specification pick replaces norms, keeps produceUnit and order, and reloads from page
        // 1.
        specificationPopUp.setOnItemClickListener(object : SpecificationPopUp.OnItemClickListener {
            override fun onClick(name: String) {
                norms = name
                page = 1
                fetchListData(inputText, produceUnit, norms, order)
            }
        })
        specificationPopUp.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                mRootView.findViewById<ImageView>(R.id.iv_specification).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.ic_search_arrow_down
                    )
                )
            }
        })
        // Lets the list content move down with the refresh header while pulling.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_result)
            .setEnableHeaderTranslationContent(true)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_result)
            .setOnRefreshListener {
                // finishRefresh runs right after the request starts, not when the response
                // arrives, so the indicator closes before new data is shown.
                page = 1
                fetchListData(inputText, produceUnit, norms, order)
                mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_result)
                    .finishRefresh()
            }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_result)
            .setOnLoadMoreListener {
                // Advances the page first so fetchListData requests the next page; finishLoadMore
                // likewise runs before the response arrives.
                page++
                fetchListData(inputText, produceUnit, norms, order)
                mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_result).finishLoadMore()
            }
        // A row tap needs login status 1. QFKX builds open the batch-aware detail screen with id
        // and batchCode; other builds open the detail screen with id only.
        detailAdapter.setOnItemClickListener { _, _, position ->
            if (LoginHelper.loginStatus() == 1) {
                val id = detailAdapter.data[position].id
                val batchCode = detailAdapter.data[position].batchCode
                if (LoginHelper.isQFKX()) {
                    supportDelegate.start(QFKXShopDetailInfoDelegate.create(id, batchCode))
                } else {
                    supportDelegate.start(ShopDetailInfoDelegate.create(id))
                }
            } else {
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
            }
        }
        // Child-view taps run in order: an erp of "0" shows the sales-range dialog, a stock of "0"
        // shows a coming-soon toast, and otherwise a quantity picker opens. The picked batchCode
        // is written into the entity before the cart add.
        detailAdapter.setOnItemChildClickListener { _, _, position ->
            if (LoginHelper.loginStatus() == 1) {
                val shopDetailEntity = detailAdapter.data[position]
                if (shopDetailEntity.erp == "0") {//销售范围弹框
                    showSaleRangeRemindDialog(shopDetailEntity.erp_name)
                    return@setOnItemChildClickListener
                }
                if (shopDetailEntity.stock == "0") {
                    ToastUtils.showShort("该商品即将到货~")
                    return@setOnItemChildClickListener
                }
                val context = requireContext()
                ShopIntroduceHelper.show(
                    context,
                    shopDetailEntity
                ) { selectCount: Int, batchCode: String ->
                    shopDetailEntity.batchCode = batchCode
                    AddShopCarHelper.add(requireContext(), launcherListener, shopDetailEntity, selectCount) {
                        ToastHelper.showAddOk(proxyActivity.applicationContext)
                        // After a successful add, the purchased count grows by the picked
                        // quantity, for example "2" plus 3 gives "5", and only that row is
                        // redrawn.
                        shopDetailEntity.already =
                            (shopDetailEntity.already.toInt() + selectCount).toString()
                        detailAdapter.notifyItemChanged(position as Int)
                    }
                }
            } else {
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
            }
        }
    }

    /**
     * Shows the item's business scope with a single acknowledge button. It does nothing when
     * proxyActivity is null. lifecycleOwner ties the dialog to this fragment's lifecycle so it is
     * dismissed when the fragment is destroyed.
     */
    private fun showSaleRangeRemindDialog(erpName: String) {//销售范围弹框
        proxyActivity?.let {
            MaterialDialog(it).cancelable(true).lifecycleOwner(this)
                .apply {
                    cornerRadius(8f)
                    title(text = "温馨提示")
                    message(
                        text = "该商品所属经营范围：$erpName\n" +
                                "超出您的经营范围，无法购买！"
                    )
                    positiveButton(text = "我知道了") {
                    }
                    getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                }
                .show()
        }
    }

    private fun initView() {
        // The page title shows the raw query text.
        mRootView.findViewById<TextView>(R.id.tvTitle).text = inputText
        mRootView.findViewById<RecyclerView>(R.id.recycler_result).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = detailAdapter
        }
    }

    /**
     * Runs once, on the fragment's first lazy initialization. It sends the option request and the
     * first list request independently, so their responses may arrive in either order.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchInfoWithShopName()
        fetchListData(inputText, produceUnit, norms, order)
    }

    /**
     * Posts asynchronously to the batch-code list endpoint in QFKX builds and to the shop detail
     * list endpoint otherwise. Filters come from the arguments, but the page comes from the field,
     * so callers must set page before calling.
     */
    private fun fetchListData(
        inputText: String,
        produceUnit: String,
        norms: String,
        order: String
    ) {
        RestClient.builder().url(
            if (LoginHelper.isQFKX()) JApi.BATCH_CODE_GOODS_LIST else JApi.HOME_SHOP_DETAIL_LIST
        )
            .params("page", page)
            .params("search", inputText)
            .params("order", order)
            .params("produce_unit", produceUnit)
            .params("norms", norms)
            .success { handleDetailInfo(it) }
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }

    /**
     * A code of "200" leads to parsing. On page 1, an empty result clears the list and shows the
     * empty view, while a non-empty result replaces the data. Later pages append even when the
     * result is empty. Any other code rolls page back and toasts the server msg. A parse exception
     * is swallowed, which leaves the list and page unchanged.
     */
    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            if ("200" == jsonObject.getString("code")) {
                val shopDetailEntities = parseHomeDetailData(response)
                if (page == 1) {
                    if (shopDetailEntities.size == 0) {
                        detailAdapter.data.clear()
                        detailAdapter.notifyDataSetChanged()
                        detailAdapter.setEmptyView(
                            R.layout.layout_empty_view,
                            mRootView.findViewById<RecyclerView>(R.id.recycler_result)
                        )
                    } else {
                        detailAdapter.setNewData(shopDetailEntities)
                    }
                } else {
                    detailAdapter.addData(shopDetailEntities)
                }
            } else {
                if (page > 1) page--
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Sends the query as "name" to get the available filter values; there is no failure handler,
     * so on error the popups keep their current data.
     */
    private fun fetchInfoWithShopName() {
        RestClient.builder().url(JApi.SHOP_INFO_BY_INPUT).params("name", inputText)
            .success { handleInfoWithName(it) }.build().post()
    }

    /**
     * Expects data.norms and data.produce_unit as string arrays. If either is missing, the
     * exception is caught, and the popups are not updated, although entries already added to
     * normsList stay in the list.
     */
    private fun handleInfoWithName(response: String) {
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            if ("200" == jsonObject.getString("code")) {
                val jsonArrayNorms =
                    jsonObject.getJSONObject("data").getJSONArray("norms")
                val jsonArrayUnit =
                    jsonObject.getJSONObject("data").getJSONArray("produce_unit")
                for (i in 0 until jsonArrayNorms.size) {
                    normsList.add(
                        jsonArrayNorms.getString(i)
                    )
                }
                for (i in 0 until jsonArrayUnit.size) {
                    unitList.add(
                        jsonArrayUnit.getString(i)
                    )
                }
                // The popups receive the accumulated lists, manufacturers from produce_unit and
                // specifications from norms.
                manufacturersPopUp.setNewData(unitList)
                specificationPopUp.setNewData(normsList)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Opening and closing this fragment use a horizontal slide.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * Status bar styling is reapplied on every return to visibility, for example after popping
     * back from a detail screen.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }
}
