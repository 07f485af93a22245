/*
 * A fragment screen that lists the products of one activity area, with an expandable search box,
 * pull-to-refresh, load-more, add-to-cart and navigation to product details. The create factory
 * stores the area id and title in arguments, onCreate reads them, onBindView wires the views, and
 * onLazyInitView makes the first request with an empty search. fetchListData posts the page, area
 * id and search text, and handleDetailInfo either replaces or appends the adapter data depending
 * on the page. The mutable page field is shared by refresh, search, load-more and the failure
 * paths, so each of them must keep it consistent.
 */
package com.jm.ec.ui.home.zt

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.parseHomeDetailData
import com.jm.ec.app.helper.smoothtop.FabScrollListener
import com.jm.ec.app.helper.smoothtop.HideScrollListener
import com.jm.ec.app.helper.AddShopCarHelper
import com.jm.ec.ui.dialog.ShopIntroduceHelper
import com.jm.ec.ui.home.HomeDetailListAdapter
import com.jm.ec.ui.home.ShopDetailEntity
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
- 活动专区
 */

class SpecialAreaDelegate : ZenriRioDelegate(), HideScrollListener {

    // 活动标题
    private lateinit var specialName:String
    // 活动id
    private lateinit var specialId:String

    /**
     * Screen width in pixels, filled in initView and used by initExpand to size the open search
     * box; it stays 0 until initView runs.
     */
    private var width:Int = 0
    /**
     * One-based page number sent with each request: refresh and a new search reset it to 1,
     * load-more increments it, and failed or rejected requests step it back.
     */
    private var page:Int = 1
    /**
     * Created on first access; the click listeners and handleDetailInfo all work on this single
     * instance.
     */
    internal val detailAdapter: HomeDetailListAdapter by lazy {
        HomeDetailListAdapter(R.layout.item_home_detail_list1)
    }

    /**
     * Holds the most recent search-box transition and is overwritten on every expand or collapse.
     */
    private var autoTransition: AutoTransition? = null
    /**
     * Stays null unless the host activity implements ILauncherListener; it is passed through to
     * AddShopCarHelper when adding to the cart.
     */
    var launcherListener: ILauncherListener? = null

    override fun setLayout(): Any {
        return R.layout.delegate_special_area
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            val mLauncherListener = activity
            launcherListener = mLauncherListener
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to an empty string, so both lateinit fields are set before
        // initView reads them, and an empty id is then sent as the request code.
        specialName = arguments?.getString(ARGS_NAME)?:""
        specialId = arguments?.getString(ARGS_ID)?:""
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = specialName
        val recycler_special_area=mRootView.findViewById<RecyclerView>(R.id.recycler_special_area)
        recycler_special_area.layoutManager = LinearLayoutManager(requireContext())
        recycler_special_area.adapter = detailAdapter

        // Reads the display width once so the expanded search box can be sized relative to it.
        val windowManager:WindowManager = getProxyActivity().getWindowManager()
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        width = metrics.widthPixels
        // A search runs only on the IME search action, and returning false leaves the event
        // unconsumed.
        mRootView.findViewById<EditText>(R.id.ed_search).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                goSearchResult()
            }
            false
        })
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            // Pops this screen first, then hides any open keyboard.
            supportDelegate.pop()
            KeyboardUtils.hideSoftInput(proxyActivity)
        }
        mRootView.findViewById<ImageView>(R.id.iv_close).onClick { initClose() }
        mRootView.findViewById<ImageView>(R.id.iv_search).onClick {
            initExpand()
        }
        mRootView.findViewById<TextView>(R.id.tv_search).onClick { goSearchResult() }
        // Keeps the list in place while the refresh header is pulled.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_special_area).setEnableHeaderTranslationContent(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_special_area).setOnRefreshListener {
            page = 1
            // Reuses the current search text, so a refresh keeps the active filter. finishRefresh
            // below closes the indicator as soon as the request is sent, and the list changes
            // later in handleDetailInfo.
            fetchListData(mRootView.findViewById<EditText>(R.id.ed_search).text.toString())
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_special_area).finishRefresh()
        }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_special_area).setOnLoadMoreListener {
            // Increments before the request; the failure callback and the non-200 branch of
            // handleDetailInfo undo it.
            page++
            fetchListData(mRootView.findViewById<EditText>(R.id.ed_search).text.toString())
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_special_area).finishLoadMore()
        }
        detailAdapter.setOnItemChildClickListener{ adapter, view, position ->
            val shopDetailEntity = detailAdapter.data[position]
            // The business-range check comes before the stock check, so an item with erp "0" and
            // stock "0" shows the range dialog, not the arrival toast.
            if (shopDetailEntity.erp == "0") {
                showSaleRangeRemindDialog(shopDetailEntity.erp_name)
            } else if (shopDetailEntity.stock == "0") {
                ToastUtils.showShort("该商品即将到货~")
            } else {
                // The introduce dialog returns the chosen quantity and batch codes, and the batch
                // codes are stored on the entity before it is added to the cart.
                ShopIntroduceHelper.show(requireContext(),shopDetailEntity) { number: Int, batchCodes: String ->
                    shopDetailEntity.batchCode = batchCodes
                    AddShopCarHelper.add(requireContext(),launcherListener,shopDetailEntity,number){
                        ToastHelper.showAddOk(proxyActivity.applicationContext)
                        // already holds a count as a string, for example "2" plus a quantity of 3
                        // gives "5"; toInt throws if the string is not numeric.
                        shopDetailEntity.already = ((shopDetailEntity.already.toInt()+number).toString())
                        // Rebinds only the changed row so the new count is shown.
                        detailAdapter.notifyItemChanged(position)
                    }
                }
            }
        }
        detailAdapter.setOnItemClickListener { adapter, view, position ->
            val id = detailAdapter.data[position].id
            val batchCode = detailAdapter.data[position].batchCode
            // The QFKX detail screen also receives the batch code, while the other detail screen
            // gets only the id.
            if (LoginHelper.isQFKX()) {
                supportDelegate.start(QFKXShopDetailInfoDelegate.create(id,batchCode))
            } else {
                supportDelegate.start(ShopDetailInfoDelegate.create(id))
            }
        }
        mRootView.findViewById<RecyclerView>(R.id.recycler_special_area).addOnScrollListener(FabScrollListener(this))
        // Scrolls smoothly back to the first item.
        mRootView.findViewById<ImageView>(R.id.iv_pull_top).onClick { mRootView.findViewById<RecyclerView>(R.id.recycler_special_area).smoothScrollToPosition(0) }
    }

    private fun showSaleRangeRemindDialog(erpName: String) {
        // Shows nothing when proxyActivity is null; the lifecycle owner dismisses the dialog
        // together with this fragment.
        proxyActivity?.let {
            MaterialDialog(it)
                .cancelable(true)
                .lifecycleOwner(this)
                .cornerRadius(8f,null)
                .title(text = "温馨提示")
                .message(text = "该商品所属经营范围：$erpName\n超出您的经营范围，无法购买！")
                .positiveButton(text = "我知道了") {

                }
                .also {
                    // Recolors the confirm button after it is built and before it is shown.
                    it.getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                }.show()
        }
    }

    private fun goSearchResult() {
        val search = mRootView.findViewById<EditText>(R.id.ed_search).text.toString()
        // An empty search only shows a toast and sends no request; otherwise the page is reset so
        // results replace the list.
        if (TextUtils.isEmpty(search)) {
            ToastUtils.showShort("请输入药名名称或编码")
        } else {
            page = 1
            fetchListData(search)
        }
    }

    /**
     * Collapses the search box back into a 42dp square with a 20dp right margin and clears the
     * text, without refetching, so the list keeps its last results.
     */
    private fun initClose() {
        mRootView.findViewById<EditText>(R.id.ed_search).visibility = View.GONE
        mRootView.findViewById<EditText>(R.id.ed_search).setText("")
        mRootView.findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
        mRootView.findViewById<TextView>(R.id.tv_line).visibility = View.GONE
        mRootView.findViewById<TextView>(R.id.tv_search).visibility = View.GONE
        val lp: RelativeLayout.LayoutParams = mRootView.findViewById<RelativeLayout>(R.id.lay_search).getLayoutParams() as RelativeLayout.LayoutParams
        lp.width = (ConvertUtils.dp2px(42f))
        lp.height = (ConvertUtils.dp2px(42f))
        lp.setMargins(0, 0, ConvertUtils.dp2px(20f), 0)
        mRootView.findViewById<RelativeLayout>(R.id.lay_search).layoutParams = lp;
        KeyboardUtils.hideSoftInput(proxyActivity)
        // A tap on the field shows the cursor again.
        mRootView.findViewById<EditText>(R.id.ed_search).onClick {
            mRootView.findViewById<EditText>(R.id.ed_search).isCursorVisible = true
        }
        autoTransition = beginDelayedTransition(mRootView.findViewById<RelativeLayout>(R.id.lay_search))
    }

    private fun initExpand() {
        //set hint
        mRootView.findViewById<EditText>(R.id.ed_search).setHint("请输入药名名称或编码")
        mRootView.findViewById<EditText>(R.id.ed_search).setHintTextColor(Color.parseColor("#C6C6C6"))
        mRootView.findViewById<EditText>(R.id.ed_search).visibility = View.VISIBLE
        mRootView.findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        mRootView.findViewById<TextView>(R.id.tv_line).visibility = View.VISIBLE
        mRootView.findViewById<TextView>(R.id.tv_search).visibility = View.VISIBLE
        val lp: RelativeLayout.LayoutParams = mRootView.findViewById<RelativeLayout>(R.id.lay_search).getLayoutParams() as RelativeLayout.LayoutParams
        // Converts the width to dp, subtracts 65 and converts back: at 1080px and density 3 this
        // gives 360dp, then 295dp, then 885px.
        lp.width = ConvertUtils.dp2px((ConvertUtils.px2dp(width.toFloat()).minus(65)).toFloat())
        // The margin and the padding below are raw pixels, unlike the dp values in initClose.
        lp.setMargins(0, 0, 20, 0)
        mRootView.findViewById<RelativeLayout>(R.id.lay_search).setPadding(14, 0, 14, 0)
        mRootView.findViewById<RelativeLayout>(R.id.lay_search).layoutParams = lp;
        //获取焦点
        mRootView.findViewById<EditText>(R.id.ed_search).setOnTouchListener(View.OnTouchListener { v, event ->
            mRootView.findViewById<EditText>(R.id.ed_search).isFocusable = true
            mRootView.findViewById<EditText>(R.id.ed_search).isFocusableInTouchMode = true
            // Returning false lets the normal touch handling continue after focus is enabled.
            false
        })
        autoTransition = beginDelayedTransition(mRootView.findViewById<RelativeLayout>(R.id.lay_search))
    }

    /**
     * Each call makes a new 400ms AutoTransition, stores it in the field and returns it, so the
     * layout changes of the search box are animated.
     */
    private fun beginDelayedTransition(view: ViewGroup): AutoTransition? {
        autoTransition = AutoTransition()
        autoTransition!!.duration = 400
        TransitionManager.beginDelayedTransition(view, autoTransition)
        return autoTransition
    }

    /**
     * The first load runs on lazy init with page 1 and no search text.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchListData("")
    }

    private fun fetchListData(search: String) {
        // The QFKX login selects the batch-code endpoint; both endpoints get the same page, code
        // and search parameters.
        RestClient.builder()
            .url(if(LoginHelper.isQFKX()) JApi.BATCH_CODE_GOODS_LIST else JApi.HOME_SHOP_DETAIL_LIST)
            .params("page", page)
            .params("code", specialId)
            .params("search", search)
            .success { response -> handleDetailInfo(response)}
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }

    /**
     * Handles both first and later pages. A parse exception is swallowed without rolling back
     * page.
     */
    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val parseObject = JSON.parseObject(response)
            // Success is detected only when the code field equals the string "200".
            if ("200" == parseObject.getString("code")) {
                val entities: List<ShopDetailEntity> = parseHomeDetailData(response)
                // On page 1 an empty result clears the rows and shows the empty view, and a
                // non-empty result replaces the list; later pages are appended, so an empty later
                // page adds nothing.
                if (page == 1) {
                    if (entities.size == 0) {
                        detailAdapter.data.clear()
                        detailAdapter.notifyDataSetChanged()
                        detailAdapter.setEmptyView(R.layout.layout_empty_view, mRootView.findViewById<RecyclerView>(R.id.recycler_special_area))
                    } else {
                        detailAdapter.setNewData(entities)
                    }
                } else {
                    detailAdapter.addData(entities)
                }
            } else {
                // A rejected request undoes the load-more increment, never going below 1, and
                // shows the server msg.
                if (page > 1) page--
                ToastUtils.showShort(parseObject.getString("msg"))
            }
        } catch (e:Exception) {
        }
    }

    /**
     * Hides the back-to-top button; onShow below shows it again, and both are reached through the
     * FabScrollListener registered on the list.
     */
    override fun onHide() {
        mRootView.findViewById<ImageView>(R.id.iv_pull_top).visibility=View.GONE
    }

    override fun onShow() {
        mRootView.findViewById<ImageView>(R.id.iv_pull_top).visibility=View.VISIBLE
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reapplies the status bar styling each time this screen becomes visible.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    /**
     * Uses horizontal slide animations for entering and leaving.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator? = DefaultHorizontalAnimator()

    companion object {
        private val ARGS_ID="ARGS_ID"
        private val ARGS_NAME="ARGS_NAME"
        // cateId becomes the request code and cateName the title shown in the header.
        fun create(cateId:String,cateName:String): SpecialAreaDelegate {
            val args = Bundle()
            args.putString(ARGS_ID,cateId)
            args.putString(ARGS_NAME,cateName)
            val delegate = SpecialAreaDelegate()
            delegate.arguments = args
            return delegate
        }
    }
}
