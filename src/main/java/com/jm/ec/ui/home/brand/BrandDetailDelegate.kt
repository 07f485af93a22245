/*
 * Shows a paged, searchable product list for one brand, whose id and name arrive through the
 * arguments built by create. onCreate reads those arguments, onBindView sets up the list, the
 * header and the search box, and onLazyInitView loads the first page with no search term. Every
 * load goes through fetchListData, which posts the page, the brand and an optional search term;
 * handleDetailInfo then replaces the list on page 1 or appends to it on later pages. The shared
 * page counter is moved before each request and stepped back when a request fails. Tapping an item
 * opens a detail screen, and tapping an item's child view checks sale range and stock before
 * adding to the cart.
 */
package com.jm.ec.ui.home.brand

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.activities.ProxyActivity
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.AddShopCarHelper
import com.jm.ec.app.helper.parseHomeDetailData
import com.jm.ec.ui.dialog.ShopIntroduceHelper
import com.jm.ec.ui.home.HomeDetailListAdapter
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.util.WeakHashMap
import kotlinx.android.synthetic.main.delegate_brand_detail.view.*
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick

class BrandDetailDelegate : ZenriRioDelegate() {

    /**
     * Shown as the screen title in initView.
     */
    private var brandName = ""
    /**
     * Sent as the "brand" parameter with every list request.
     */
    private var brandId = ""
    private var autoTransition: AutoTransition? = null
    /**
     * Screen width in pixels, set in initView and used by initExpand to size the expanded search
     * box.
     */
    private var width = 0
    /**
     * One adapter shared by the list view and all click listeners, created on first use.
     */
    private val detailAdapter: HomeDetailListAdapter by lazy { HomeDetailListAdapter(R.layout.item_home_detail_list1) }
    /**
     * 1-based page number sent with each request: reset to 1 on refresh or a new search, raised by
     * load-more, and lowered again when a later page fails.
     */
    private var page = 1

    override fun setLayout(): Any? {
        return R.layout.delegate_brand_detail
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to empty strings.
        brandName = arguments?.getString(ARGS_NAME) ?: ""
        brandId = arguments?.getString(ARGS_ID) ?: ""
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    /**
     * Set only when the host activity implements ILauncherListener, otherwise null, and handed to
     * AddShopCarHelper when adding to the cart.
     */
    private var launcherListener: ILauncherListener? = null

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        //绑定ILauncherListener接口
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    private fun initListener() {
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_detail).setEnableHeaderTranslationContent(false)
        // Refresh reloads page 1 with the current search text, so a filtered list stays filtered.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_detail).setOnRefreshListener {
            page = 1
            fetchListData(mRootView.ed_search.text.toString())
            mRootView.smart_refresh_detail.finishRefresh()
        }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_detail).setOnLoadMoreListener {
            // The page is raised before the request; the failure callback and the non-200 branch
            // of handleDetailInfo lower it again, so a failed load-more asks for the same page
            // next time.
            page++
            fetchListData(mRootView.ed_search.text.toString())
            mRootView.smart_refresh_detail.finishLoadMore()
        }
        mRootView.ivLeft.onClick { supportDelegate.pop() }
        mRootView.iv_close.onClick {
            initClose()
        }
        mRootView.iv_search.onClick {
            //展开搜索框
            initExpand()
        }

        mRootView.tv_search_1.onClick {
            goSearchResult()
        }
        // Cases are checked in order: an erp of "0" shows the sale-range dialog, a stock of "0"
        // shows a toast, and otherwise a dialog picks quantity and batch codes before the cart
        // add.
        detailAdapter.setOnItemChildClickListener { _, _, position ->
            val entity = detailAdapter.data[position]
            if (entity.erp == "0") {
                showSaleRangeRemindDialog(entity.erp_name)
            } else if (entity.stock == "0") {
                ToastUtils.showShort("该商品即将到货~")
            } else {
                ShopIntroduceHelper.show(requireContext(), entity) { qty: Int, batchCodes: String ->
                    entity.batchCode = batchCodes
                    AddShopCarHelper.add(requireContext(), launcherListener, entity, qty) {
                        ToastHelper.showAddOk(proxyActivity.getApplicationContext())
                        // The purchased count is kept as a string, so "3" plus a quantity of 2
                        // becomes "5" and only that row is redrawn.
                        val alreadyCount = entity.already.toInt()
                        entity.already = (alreadyCount + qty).toString()
                        detailAdapter.notifyItemChanged(position)
                    }
                }
            }
        }
        // The QFKX detail screen is used when LoginHelper.isQFKX() is true, otherwise the standard
        // one.
        detailAdapter.setOnItemClickListener { _, _, position ->
            //详情页面
            val shopDetailEntity = detailAdapter.data[position]
            if (LoginHelper.isQFKX()) {
                supportDelegate.start(QFKXShopDetailInfoDelegate.create(shopDetailEntity.id, ""))
            } else {
                supportDelegate.start(ShopDetailInfoDelegate.create(shopDetailEntity.id))
            }
        }
    }

    private fun showSaleRangeRemindDialog(erp_name: String?) {
        // No dialog is shown when proxyActivity is null; lifecycleOwner(this) ties the dialog to
        // this fragment's lifecycle.
        val activity: ProxyActivity? = proxyActivity
        if (activity != null) {
            val dialog = MaterialDialog(activity).cancelable(true).lifecycleOwner(this)
            val cornerRadius: Float = 8f
            dialog.cornerRadius(literalDp = cornerRadius)
            dialog.title(text = "温馨提示")
            dialog.message(text = "该商品所属经营范围：" + erp_name + "\n超出您的经营范围，无法购买！")
            dialog.positiveButton(text = "我知道了") {}
            dialog.getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
            dialog.show()
        }
    }

    /**
     * Blank text only shows a toast and sends no request; otherwise the page is reset to 1 so the
     * results replace the list instead of being appended.
     */
    private fun goSearchResult() {
        val searchContent = mRootView.ed_search.text.toString()
        if (TextUtils.isEmpty(searchContent)) {
            ToastUtils.showShort("请输入药名名称")
        } else {
            page = 1
            fetchListData(searchContent)
        }
    }

    companion object {
        private const val ARGS_NAME = "ARGS_NAME"
        private const val ARGS_ID = "ARGS_ID"
        /**
         * Takes the id first and the name second, storing them under the keys that onCreate reads
         * back.
         */
        fun create(brandId: String, brandName: String): BrandDetailDelegate {
            val fragment = BrandDetailDelegate()
            val args = Bundle()
            args.putString(ARGS_NAME, brandName)
            args.putString(ARGS_ID, brandId)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Collapses the search box to a 42dp square with a 20dp right margin, hides the input views
     * and the keyboard, and animates the change.
     */
    private fun initClose() {
        mRootView.ed_search.visibility = View.GONE
        // Clearing the text means later refresh and load-more requests are sent without a search
        // filter.
        mRootView.ed_search.setText("")
        mRootView.iv_close.visibility = View.GONE
        mRootView.tv_line_1.visibility = View.GONE
        mRootView.tv_search_1.visibility = View.GONE
        val layoutParams = mRootView.lay_search.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = ConvertUtils.dp2px(42f)
        layoutParams.height = ConvertUtils.dp2px(42f)
        layoutParams.setMargins(0, 0, ConvertUtils.dp2px(20f), 0)
        mRootView.lay_search.layoutParams = layoutParams
        KeyboardUtils.hideSoftInput(proxyActivity)
        mRootView.ed_search.onClick {
            mRootView.ed_search.isCursorVisible = true
        }
        beginDelayedTransition(mRootView.lay_search)
    }

    private fun initExpand() {
        mRootView.ed_search.setHint("请输入药名名称")
        mRootView.ed_search.setHintTextColor(Color.parseColor("#C6C6C6"))
        mRootView.ed_search.visibility = View.VISIBLE
        mRootView.iv_close.visibility = View.VISIBLE
        mRootView.tv_line_1.visibility = View.VISIBLE
        mRootView.tv_search_1.visibility = View.VISIBLE
        val layoutParams = mRootView.lay_search.layoutParams as RelativeLayout.LayoutParams
        // Screen width converted to dp, less 65, then back to pixels: a 1080px screen at density 3
        // gives 360dp, then 295dp, then 885px. The margin and padding below are raw pixel values.
        layoutParams.width = ConvertUtils.dp2px((ConvertUtils.px2dp(width.toFloat()) - 65).toFloat())
        layoutParams.setMargins(0, 0, 20, 0)
        mRootView.lay_search.setPadding(14, 0, 14, 0)
        mRootView.lay_search.layoutParams = layoutParams
        // Makes the field focusable once touched; returning false lets the normal touch handling
        // for cursor and keyboard still run.
        mRootView.ed_search.setOnTouchListener { v: View?, event: MotionEvent? ->
            mRootView.ed_search.isFocusable = true
            mRootView.ed_search.isFocusableInTouchMode = true
            false
        }
        beginDelayedTransition(mRootView.lay_search)
    }

    /**
     * A new 400 ms AutoTransition is made on each call and used to animate the pending layout
     * change of the given view group.
     */
    private fun beginDelayedTransition(view: ViewGroup) {
        autoTransition = AutoTransition()
        autoTransition!!.duration = 400
        TransitionManager.beginDelayedTransition(view, autoTransition)
    }

    /**
     * The first load runs when the fragment is first shown, on page 1 with no search term.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchListData("")
    }

    private fun initView() {
        mRootView.recycler_detail.layoutManager = LinearLayoutManager(requireContext())
        mRootView.recycler_detail.adapter = detailAdapter
        mRootView.tvTitle.text = brandName
        // The screen width is read once here from the default display metrics.
        val windowManager = proxyActivity.windowManager
        val outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        width = outMetrics.widthPixels
        // The keyboard's search action takes the same path as the search button; returning false
        // leaves the editor's default handling in place.
        mRootView.ed_search.setOnEditorActionListener { v: TextView?, actionId: Int, event: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val searchContent = mRootView.ed_search.text.toString()
                goSearchResult()
            }
            false
        }
    }

    /**
     * On success the raw response goes to handleDetailInfo; on failure a page above 1 is stepped
     * back, while page 1 is never lowered.
     */
    private fun fetchListData(searchContent: String) {
        RestClient.builder()
                .url(JApi.HOME_SHOP_DETAIL_LIST)
                .params(getParamsData(searchContent))
                .success { handleDetailInfo(it) }
                .failure { if (page > 1) page-- }
                .build()
                .post()
    }

    /**
     * Page and brand are always sent; search is added only when the text is not empty.
     */
    private fun getParamsData(searchContent: String): WeakHashMap<String, Any> {
        val params = WeakHashMap<String, Any>()
        params["page"] = page
        params["brand"] = brandId
        if (!TextUtils.isEmpty(searchContent)) {
            params["search"] = searchContent
        }
        return params
    }

    /**
     * Non-200 codes roll back a later page and toast the server message. A 200 on page 1 either
     * clears the list and shows the empty view or replaces the data, and a 200 on a later page
     * appends. Parse exceptions are caught, so nothing is shown for them.
     */
    private fun handleDetailInfo(response: String?) {
        JLogger.json(response)
        try {
            val obj = JSON.parseObject(response)
            // For example, page 3 returning code "500" moves page back to 2, so the next load-more
            // requests page 3 again.
            if ("200" != obj.getString("code") && page > 1) page--
            if ("200" == obj.getString("code")) {
                val shopList = parseHomeDetailData(response)
                if (page == 1) {
                    if (shopList.size == 0) {
                        detailAdapter.data.clear()
                        detailAdapter.notifyDataSetChanged()
                        detailAdapter.setEmptyView(R.layout.layout_empty_view, mRootView.recycler_detail)
                    } else {
                        detailAdapter.setNewData(shopList)
                    }
                } else detailAdapter.addData(shopList)
            } else ToastUtils.showShort(obj.getString("msg"))
        } catch (e: Exception) {
        }
    }

    /**
     * Uses a horizontal slide animation for entering and leaving this screen.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * The status bar is reapplied each time this screen becomes visible again, such as when
     * returning from a detail screen.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.status_bar_view)
    }
}
