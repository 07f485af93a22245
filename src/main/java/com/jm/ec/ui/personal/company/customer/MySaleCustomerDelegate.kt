/*
 * Shows a sales user's customers in a paged, searchable list, from which the user can dial a
 * customer or switch into that customer's account. The list loads with an empty search in
 * onLazyInitView, and again on search, pull-to-refresh and load-more. Each load goes through
 * fetchListData, which posts the shared page counter and the search text. handleDetailInfo then
 * replaces the adapter data for page 1 or appends it for later pages. Views and listeners are
 * wired only after the enter animation ends, and the search box expands or collapses by resizing
 * lay_search under an animated transition.
 */
package com.jm.ec.ui.personal.company.customer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.core.utils.permission.askPermission
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.parseSalesCustomerList
import com.jm.ec.app.helper.smoothtop.FabScrollListener
import com.jm.ec.app.helper.smoothtop.HideScrollListener
import com.jm.ui.util.ToastHelper

import kotlinx.android.synthetic.main.delegate_my_sale_customer.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * 销售角色我的客户
 */
class MySaleCustomerDelegate : ZenriRioDelegate(), HideScrollListener {

    /**
     * Set in onAttach only when the host activity implements ILauncherListener; otherwise it stays
     * null and the account switch skips the launcher notification.
     */
    private var mILauncherListener: ILauncherListener? = null

    /**
     * Page sent with every request: reset to 1 by search and refresh, raised by load-more, and
     * read by handleDetailInfo to choose between replacing and appending.
     */
    private var page = 1
    private val customerAdapter by lazy { SalesCustomerListAdapter(R.layout.item_my_sale_customer_list) }

    override fun setLayout(): Any = R.layout.delegate_my_sale_customer
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {}

    /**
     * Adapter, search box and listeners are set up here rather than in onBindView, so none of them
     * exist until the enter animation has finished.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.tvTitle.text = "我的客户"
        val layoutManager = LinearLayoutManager(requireContext())
        mRootView.recycler_special_area.layoutManager = layoutManager
        mRootView.recycler_special_area.adapter = customerAdapter
        val wm = proxyActivity.windowManager
        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)

        // Screen width in pixels, kept for initExpand to size the expanded search box.
        width = outMetrics.widthPixels
        mRootView.ed_search.setOnEditorActionListener { _, i, _ ->
            val result = false
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                goSearchResult()
            }
            result
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            mILauncherListener = activity
        }
    }

    private fun initListener() {
        mRootView.ivLeft.onClick {
            supportDelegate.pop()
            KeyboardUtils.hideSoftInput(proxyActivity)
        }
        mRootView.iv_close.onClick { initClose() }
        mRootView.iv_search.onClick { initExpand() }
        mRootView.tv_search_4.onClick { goSearchResult() }

        // FabScrollListener calls onHide and onShow on this class to hide or show the back-to-top
        // button while scrolling.
        mRootView.recycler_special_area.addOnScrollListener(FabScrollListener(this@MySaleCustomerDelegate))
        mRootView.iv_pull_top_customer.onClick { mRootView.recycler_special_area.smoothScrollToPosition(0) }
        mRootView.smart_refresh_special_area.setEnableHeaderTranslationContent(false)
        // Refresh uses the untrimmed field text, unlike goSearchResult, and finishRefresh runs
        // right after the request is issued rather than in its success callback.
        mRootView.smart_refresh_special_area.setOnRefreshListener {
            page = 1
            fetchListData(mRootView.ed_search.text.toString())
            mRootView.smart_refresh_special_area.finishRefresh()
        }

        mRootView.smart_refresh_special_area.setOnLoadMoreListener {
            // Page is advanced before the request, so after pages 1–3 a load-more asks for page 4
            // with the current search text.
            page += 1
            fetchListData(mRootView.ed_search.text.toString())
            mRootView.smart_refresh_special_area.finishLoadMore()
        }

        // Each child tap reads the tapped row's mobile, token and member_mold before deciding by
        // view id what to do.
        customerAdapter.setOnItemChildClickListener { _, view, position ->
            val mobile = customerAdapter.data[position].mobile
            val token = customerAdapter.data[position].token
            val member_mold = customerAdapter.data[position].member_mold
            when (view.id) {
                R.id.iv_call_phone -> {
                    // After CALL_PHONE is granted, ACTION_DIAL opens the dialer prefilled with
                    // "tel:<mobile>"; the user still places the call.
                    this@MySaleCustomerDelegate.askPermission(
                        arrayOf(Manifest.permission.CALL_PHONE),
                        {
                            val phoneIntent = Intent(
                                Intent.ACTION_DIAL,
                                Uri.parse("tel:$mobile")
                            )
                            phoneIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                            proxyActivity.startActivity(phoneIntent)
                        },
                        null,
                        true,
                        "请允许拨打电话权限，联系客户"
                    )
                }
                // Account switch, in order: broadcast the role, store mold id and token, report
                // SIGNED to the launcher, post LoginEvent on the activity-scoped bus, toast, store
                // the select type, then pop after 666 ms.
                R.id.tv_add_order_with_sales -> {
                    val currentTime = System.currentTimeMillis()
                    // ignore repeated taps within two seconds
                    if (lastClickTime != 0L) {
                        // Example: taps at 10000 and 11500 ms differ by 1500 < 2000, so the second
                        // is ignored; a tap at 12100 passes because the ignored tap did not update
                        // lastClickTime.
                        if (currentTime - lastClickTime < 2000L) {
                            return@setOnItemChildClickListener
                        }
                    }
                    lastClickTime = currentTime
                    LiveEventBus.get<String>("LOGIN_ROLE")
                        .post(member_mold.toString())
                    LoginHelper.saveMemberMoldId(member_mold.toString())
                    LoginHelper.saveToken(token)
                    mILauncherListener?.onLauncherFinish(OnLauncherFinishTag.SIGNED)
                    val eventBus = EventBusActivityScope.getDefault(proxyActivity)
                    eventBus.post(LoginEvent())
                    ToastHelper.showOther(proxyActivity.applicationContext, "账号切换成功")
                    LoginHelper.saveDkxdSelectType("2")
                    // The delay runs on a GlobalScope coroutine, which is not cancelled if this
                    // fragment goes away first; then nothing is popped.
                    GlobalScope.launch(Dispatchers.Main) {
                        delay(666)
                        if (isAdded) {
                            supportDelegate.pop()
                        }
                    }
                }
            }
        }
    }

    /**
     * Trims the query and restarts at page 1, so search results replace the list instead of
     * appending.
     */
    private fun goSearchResult() {
        val searchText = mRootView.ed_search.text.toString().trim()
        page = 1
        fetchListData(searchText)
    }

    /**
     * Collapses the search box to a 42 dp square with a 20 dp right margin, clears the query and
     * hides the keyboard.
     */
    private fun initClose() {
        mRootView.ed_search.visibility = View.GONE
        mRootView.ed_search.setText("")

        mRootView.iv_close.visibility = View.GONE
        mRootView.tv_line_4.visibility = View.GONE
        mRootView.tv_search_4.visibility = View.GONE


        val params = mRootView.lay_search.layoutParams as RelativeLayout.LayoutParams
        params.width = ConvertUtils.dp2px(42f)
        params.height = ConvertUtils.dp2px(42f)
        params.setMargins(0, 0, ConvertUtils.dp2px(20f), 0)
        mRootView.lay_search.layoutParams = params
        KeyboardUtils.hideSoftInput(proxyActivity)
        // A tap on the field shows its cursor again.
        mRootView.ed_search.onClick { mRootView.ed_search.isCursorVisible = true }
        beginDelayedTransition(mRootView.lay_search)
    }

    /**
     * Time in milliseconds of the last accepted add-order tap; 0 means no tap has been accepted
     * yet.
     */
    var lastClickTime: Long = 0
    private fun initExpand() {
        mRootView.ed_search.hint = "请输入客户名称"
        mRootView.ed_search.setHintTextColor(Color.parseColor("#C6C6C6"))
        mRootView.ed_search.visibility = View.VISIBLE
        mRootView.iv_close.visibility = View.VISIBLE
        mRootView.tv_line_4.visibility = View.VISIBLE
        mRootView.tv_search_4.visibility = View.VISIBLE


        val params = mRootView.lay_search.layoutParams as RelativeLayout.LayoutParams
        // Example: 1080 px at density 3 is 360 dp; 360 − 65 = 295 dp, converted back to about 885
        // px.
        params.width = ConvertUtils.dp2px((ConvertUtils.px2dp(width.toFloat()) - (42 + 14 + 9)).toFloat())
        // Margin and padding here are raw pixels, not dp as in initClose.
        params.setMargins(0, 0, 20, 0)
        mRootView.lay_search.setPadding(14, 0, 14, 0)
        mRootView.lay_search.layoutParams = params
        // Restores focusability on touch and returns false so the EditText still receives the
        // touch.
        mRootView.ed_search.setOnTouchListener { _, _ ->
            mRootView.ed_search.isFocusable = true
            mRootView.ed_search.isFocusableInTouchMode = true
            false
        }
        beginDelayedTransition(mRootView.lay_search)
    }

    private var autoTransition: AutoTransition? = null
    /**
     * Called after the layout params change; as the new size is only applied on the next layout
     * pass, the 400 ms AutoTransition animates from the old bounds to the new ones.
     */
    private fun beginDelayedTransition(view: ViewGroup) {
        autoTransition = AutoTransition()
        autoTransition!!.duration = 400
        TransitionManager.beginDelayedTransition(view, autoTransition)
    }

    private var width = 0

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchListData("")
    }


    /**
     * Posts page and search to the customer-list endpoint with a loading indicator; only the
     * success response is handled.
     */
    private fun fetchListData(search: String) {
        RestClient.builder()
            .url(JApi.SALES_CUSTOMER_LIST)
            .params("page", page)
            .params("search", search)
            .loader(requireContext())
            .success { response ->
                handleDetailInfo(response)
            }
            .build()
            .post()
    }

    /**
     * A "200" code fills the list from data, any other code toasts msg, and parse exceptions are
     * swallowed with no feedback.
     */
    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val json: JSONObject =
                JSON.parseObject(response)
            val code = json.getString("code")
            if ("200" == code) {
                val total = JSON.parseObject(response).getJSONObject("data")
                    .getIntValue("total")
                val today = JSON.parseObject(response).getJSONObject("data")
                    .getIntValue("today")
                val records = parseSalesCustomerList(response)
                when (page) {
                    // An empty first page clears the list and shows the empty view, but leaves the
                    // total and today labels at their previous values.
                    1 -> if (records.size == 0) {
                        customerAdapter.data.clear()
                        customerAdapter.notifyDataSetChanged()
                        customerAdapter.setEmptyView(
                            R.layout.layout_empty_view,
                            mRootView.recycler_special_area
                        )
                    } else {
                        mRootView.tv_user_total.text = total.toString()
                        mRootView.tv_user_add_new.text = today.toString()
                        customerAdapter.setNewData(records)
                    }
                    else -> {
                        // Later pages are appended as they come, including when a page returns no
                        // records.
                        customerAdapter.addData(records)
                    }
                }
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator = DefaultHorizontalAnimator()

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reapplies the status bar styling each time this fragment becomes visible.
        changeStatusBar(mRootView.status_bar_view)
    }

    override fun onHide() {
        mRootView.iv_pull_top_customer.visibility = View.GONE
    }

    override fun onShow() {
        mRootView.iv_pull_top_customer.visibility = View.VISIBLE
    }

}
