/*
 * Shows a searchable, paged product list filtered by the coupon and full ids passed in as
 * arguments, and lets the user add items to the cart or open their detail screen. Arguments are
 * read in onCreate, views and listeners are wired in onBindView, and the first page is requested
 * in onLazyInitView with an empty search. fetchListData and handleDetailInfo share the page
 * counter: refresh and search reset it to 1, load-more increments it, and a failed or non-200
 * response rolls it back so the next load-more asks for the same page. The search box expands and
 * collapses with an animated layout change, and scroll callbacks show or hide a back-to-top
 * button.
 */
package com.jm.ec.ui.car

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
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
import com.jm.ec.app.helper.AddShopCarHelper
import com.jm.ec.app.helper.smoothtop.FabScrollListener
import com.jm.ec.app.helper.smoothtop.HideScrollListener
import com.jm.ec.ui.dialog.ShopIntroduceHelper
import com.jm.ec.ui.home.HomeDetailListAdapter
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

class ShopCarCouDanDelegate :ZenriRioDelegate(),HideScrollListener {



    /**
     * Screen width in pixels, measured in initView; initExpand derives the expanded search box
     * width from it.
     */
    private var width:Int = 0
    private var name:String = ""
    /**
     * Sent with every list request as coupon_id; empty when the argument is missing.
     */
    private var couponId = ""
    /**
     * Sent with every list request as full_id; empty when the argument is missing.
     */
    private var fullId = ""
    /**
     * One-based page sent with each request; handleDetailInfo replaces the list when it is 1 and
     * appends otherwise.
     */
    private var page = 1
    /**
     * Set in onAttach only when the host activity implements ILauncherListener; otherwise stays
     * null when passed to AddShopCarHelper.add.
     */
    var launcherListener: ILauncherListener? = null
    private var autoTransition: AutoTransition? = null
    /**
     * Shared by the recycler, both click listeners and handleDetailInfo; created on first access.
     */
    private val detailAdapter by lazy {
        HomeDetailListAdapter(R.layout.item_home_detail_list1)
    }
    override fun setLayout(): Any {
        return R.layout.delegate_shop_car_coudan
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    private fun initView(){
        mRootView?.findViewById<TextView>(R.id.tv_Title)!!.text = name

        mRootView?.findViewById<RecyclerView>(R.id.recycler_cou_dan)!!.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = detailAdapter
        }
        // Reads the full display width from the activity's window manager.
        val outMetrics = DisplayMetrics()
        val wm = getProxyActivity().windowManager
        wm!!.defaultDisplay.getMetrics(outMetrics)
        width = outMetrics.widthPixels

        // Only the keyboard's search action starts a search; returning false leaves the editor's
        // default handling in place.
        mRootView.findViewById<EditText>(R.id.ed_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val content =  mRootView.findViewById<EditText>(R.id.ed_search).text.toString()
                goSearchResult()
            }
            false
        }
    }

    /**
     * An empty query shows a toast and sends nothing; otherwise page is reset to 1 so the results
     * replace the current list instead of being appended.
     */
    private fun goSearchResult(){
        val content =  mRootView.findViewById<EditText>(R.id.ed_search).text.toString()
        if(TextUtils.isEmpty(content)){
            ToastUtils.showShort("请输入药名名称")
        }else{
            page = 1
            fetchListData(content)
        }
    }

    private fun initListener(){
        mRootView.findViewById<ImageView>(R.id.iv_Left)!!.onClick {
            getSupportDelegate().pop()
        }
        mRootView.findViewById<ImageView>(R.id.iv_close_cou_dan)!!.onClick {
            initClose()
        }
        mRootView.findViewById<ImageView>(R.id.iv_search_cou_dan)!!.onClick {
            initExpand()
        }

        mRootView.findViewById<TextView>(R.id.tv_search_2)!!.onClick {
            goSearchResult()
        }
        // Keeps the list in place while the refresh header is pulled down.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_cou_dan).setEnableHeaderTranslationContent(false)
        // Refresh reloads page 1 with the current search text, so an active filter is kept.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_cou_dan).setOnRefreshListener {
            page = 1
            fetchListData(mRootView.findViewById<EditText>(R.id.ed_search).text.toString())
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_cou_dan).finishRefresh()
        }
        // Page is incremented before the request; the failure handler or the non-200 branch of
        // handleDetailInfo decrements it again.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_cou_dan).setOnLoadMoreListener {
            page++
            fetchListData(mRootView.findViewById<EditText>(R.id.ed_search).text.toString())
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_cou_dan).finishLoadMore()
        }
        // Add-to-cart checks run in order: erp "0" shows the business-range dialog, stock "0"
        // shows an arriving-soon toast, and only otherwise is the quantity and batch picker
        // opened.
        detailAdapter.setOnItemChildClickListener { _, _, position ->
            val bean = detailAdapter.data[position]
            if(bean.erp == "0"){
                showSaleRangeRemindDialog(bean.erp_name)
            }else if(bean.stock == "0") {
                ToastUtils.showShort("该商品即将到货~")
            }else {
                ShopIntroduceHelper.show( requireContext(),bean){ count, batchCodes ->
                    bean.batchCode = batchCodes
                    AddShopCarHelper.add(requireContext(),launcherListener,bean,count){
                        ToastHelper.showAddOk(getProxyActivity().applicationContext)
                        // already is kept as a string count and updated locally, e.g. "2" plus
                        // count 3 becomes "5", then only that row is redrawn.
                        bean.already = (bean.already.toInt()+count).toString()
                        detailAdapter.notifyItemChanged(position)
                    }
                }
            }
        }
        // In QFKX mode the batch-aware detail screen gets both id and batchCode; otherwise only
        // the id is passed.
        detailAdapter.setOnItemClickListener { _, _, position ->
            val id = detailAdapter.data[position].id
            val batchCode = detailAdapter.data[position].batchCode
            if(LoginHelper.isQFKX()){
                getSupportDelegate().start(QFKXShopDetailInfoDelegate.create(id, batchCode))
            }else{
                getSupportDelegate().start(ShopDetailInfoDelegate.create(id))
            }
        }
        // FabScrollListener receives this fragment as its HideScrollListener and drives onHide and
        // onShow.
        mRootView.findViewById<RecyclerView>(R.id.recycler_cou_dan).addOnScrollListener(FabScrollListener(this))
        mRootView.findViewById<ImageView>(R.id.iv_pull)!!.onClick {
            mRootView.findViewById<RecyclerView>(R.id.recycler_cou_dan).smoothScrollToPosition(0)
        }

    }


    /**
     * The dialog is tied to this fragment's lifecycle and the positive button only closes it.
     */
    private fun showSaleRangeRemindDialog(erpName:String) {

        getProxyActivity()?.let {
            MaterialDialog(it).cancelable(true).lifecycleOwner(this).show {
                cornerRadius(8f)
                title(text = "温馨提示")
                message(text = "该商品所属经营范围：${erpName}\n超出您的经营范围，无法购买！")
                positiveButton(text = "我知道了") {
                }
                this.getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
            }
        }
    }
    /**
     * Collapses the search box to a 42dp square with a 20dp right margin, clears and hides the
     * input, and hides the keyboard.
     */
    private fun initClose(){
        mRootView.findViewById<EditText>(R.id.ed_search).visibility = View.GONE
        mRootView.findViewById<EditText>(R.id.ed_search).setText("")
        mRootView.findViewById<ImageView>(R.id.iv_close_cou_dan).visibility = View.GONE
        mRootView.findViewById<TextView>(R.id.tv_line_2).visibility = View.GONE
        mRootView.findViewById<TextView>(R.id.tv_search_2).visibility = View.GONE
        // Reassigning layoutParams below makes the view lay out again with the new size.
        val rl_param = mRootView.findViewById<RelativeLayout>(R.id.lay_search).layoutParams as RelativeLayout.LayoutParams
        rl_param.width = ConvertUtils.dp2px(42f)
        rl_param.height = ConvertUtils.dp2px(42f)
        rl_param.setMargins(0,0,ConvertUtils.dp2px(20.toFloat()),0)
        mRootView.findViewById<RelativeLayout>(R.id.lay_search).layoutParams = rl_param
        KeyboardUtils.hideSoftInput(getProxyActivity())
        // A tap on the field shows the cursor again.
        mRootView.findViewById<EditText>(R.id.ed_search).onClick {
            mRootView.findViewById<EditText>(R.id.ed_search).isCursorVisible = true
        }
        // Animates the pending size and visibility changes of lay_search.
        beginDelayedTransition(mRootView.findViewById<RelativeLayout>(R.id.lay_search))
    }
    /**
     * Expands the search box to the screen width minus 65dp, e.g. a 1080px screen at density 3 is
     * 360dp, minus 65 gives 295dp, about 885px.
     */
    private fun initExpand(){
        mRootView.findViewById<EditText>(R.id.ed_search).hint = "请输入药名名称或编码"
        mRootView.findViewById<EditText>(R.id.ed_search).setHintTextColor(Color.parseColor("#C6C6C6"))
        mRootView.findViewById<EditText>(R.id.ed_search).visibility = View.VISIBLE
        mRootView.findViewById<ImageView>(R.id.iv_close_cou_dan).visibility = View.VISIBLE
        mRootView.findViewById<TextView>(R.id.tv_line_2).visibility = View.VISIBLE
        mRootView.findViewById<TextView>(R.id.tv_search_2).visibility = View.VISIBLE
        val rl_param = mRootView.findViewById<RelativeLayout>(R.id.lay_search).layoutParams as RelativeLayout.LayoutParams
        rl_param.width = ConvertUtils.dp2px((ConvertUtils.px2dp(width.toFloat()) - 65).toFloat())
        rl_param.setMargins(0,0,0,0)
        mRootView.findViewById<RelativeLayout>(R.id.lay_search).setPadding(14,0,14,0)
        mRootView.findViewById<RelativeLayout>(R.id.lay_search).layoutParams = rl_param
        // Touch makes the field focusable; returning false lets the EditText still handle the
        // touch itself.
        mRootView.findViewById<EditText>(R.id.ed_search).setOnTouchListener { _, _ ->
            mRootView.findViewById<EditText>(R.id.ed_search).isFocusable = true
            mRootView.findViewById<EditText>(R.id.ed_search).isFocusableInTouchMode = true
            false
        }
        beginDelayedTransition(mRootView.findViewById<RelativeLayout>(R.id.lay_search))
    }
    /**
     * Each call creates a new 400 ms AutoTransition for the changes that follow within the same
     * frame.
     */
    private fun beginDelayedTransition(view: ViewGroup) {
        autoTransition = AutoTransition()
        autoTransition!!.duration = 400
        TransitionManager.beginDelayedTransition(view, autoTransition)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to empty strings.
        couponId = arguments?.getString(ARGS_COUPON_ID)?:""
        fullId = arguments?.getString(ARGS_FULL_ID)?:""
        name = arguments?.getString(ARGS_NAME)?:""
    }

    /**
     * The first load waits until the fragment is first shown and uses an empty search.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchListData("")
    }
    /**
     * QFKX mode uses the batch-code goods endpoint; both post page, coupon_id, full_id and search,
     * and send the response to handleDetailInfo.
     */
    private fun fetchListData(searchContent:String) {
        RestClient.builder()
                .url(if(LoginHelper.isQFKX()) JApi.BATCH_CODE_GOODS_LIST else JApi.HOME_SHOP_DETAIL_LIST)
                .params("page", page)
                .params("coupon_id", couponId)
                .params("full_id", fullId)
                .params("search", searchContent)
                .success { response ->
                    handleDetailInfo(response)
                }
                .failure { if(page > 1) page-- }
                .build()
                .post()
    }
    /**
     * Only code "200" updates the list; any other code rolls back page and shows the server's msg,
     * and parse exceptions are swallowed, leaving the list unchanged.
     */
    private fun handleDetailInfo(response:String){
        JLogger.json(response)

        try {
            val json = JSON.parseObject(response)
            if("200" == json.getString("code")){
                val datas = parseHomeDetailData(response)

                // On page 1 an empty result clears the list and shows the empty view, while a
                // non-empty one replaces the data.
                if(page == 1){
                    if(datas.size ==0){
                        detailAdapter.data.clear()
                        detailAdapter.notifyDataSetChanged()
                        detailAdapter.setEmptyView(R.layout.layout_empty_view,mRootView.findViewById<RecyclerView>(R.id.recycler_cou_dan))
                    }else {
                        detailAdapter.setNewData(datas)
                    }
                }else {
                    // Later pages are appended; an empty page adds nothing.
                    detailAdapter.addData(datas)
                }

            }else{
                if(page > 1) page--
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {

        }

    }
    companion object {
        private const val ARGS_COUPON_ID= "ARGS_COUPON_ID"
        private const val ARGS_FULL_ID = "ARGS_FULL_ID"
        private const val ARGS_NAME = "ARGS_NAME"
        /**
         * Puts the three strings in the arguments bundle that onCreate reads; cateName becomes the
         * title.
         */
        fun create(couponId:String,fullId:String,cateName:String): ShopCarCouDanDelegate {

            val bundle = Bundle()
            bundle.putString(ARGS_COUPON_ID, couponId)
            bundle.putString(ARGS_FULL_ID, fullId)
            bundle.putString(ARGS_NAME,cateName)
            val delegate = ShopCarCouDanDelegate()
            delegate.arguments = bundle
            return delegate
        }
    }

    /**
     * Enter and exit use a horizontal slide.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * The status bar is reapplied every time this screen becomes visible again.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    /**
     * Called by FabScrollListener to hide the back-to-top button.
     */
    override fun onHide() {
        mRootView.findViewById<ImageView>(R.id.iv_pull).visibility =View.GONE
    }

    /**
     * Called by FabScrollListener to show the back-to-top button.
     */
    override fun onShow() {
        mRootView.findViewById<ImageView>(R.id.iv_pull).visibility =View.VISIBLE
    }
}
