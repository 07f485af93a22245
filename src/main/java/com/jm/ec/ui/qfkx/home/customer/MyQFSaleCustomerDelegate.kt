/*
 * Shows a paged list of sales customers that can be searched, sorted and refreshed, with per-row
 * actions. Views and listeners are wired once the enter animation ends, and the first page loads
 * in onLazyInitView. Every load goes through fetchListData, which posts the shared page, search
 * text, sort field and sort direction; handleDetailInfo then replaces the list for page 1 or
 * appends later pages. The page counter is reset to 1 before each fresh query and stepped back
 * when a later page fails. Row taps open a detail page, dial the customer, copy the shop name, or
 * save the customer's role and token as the current login.
 */
package com.jm.ec.ui.qfkx.home.customer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ClipboardUtils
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
import com.jm.ec.ui.EcBottomDelegate
import com.jm.ec.ui.personal.company.customer.CustomerListAdapter
import com.jm.ec.ui.qfkx.home.customer.detail.QfCustomerDetailPage
import com.jm.ui.util.ToastHelper
import com.jm.ui.widget.SinglePickerDialog

import kotlinx.android.synthetic.main.delegate_qf_my_sale_customer.view.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * Implements HideScrollListener so the FabScrollListener added in initListener can hide or show
 * the back-to-top button through onHide and onShow.
 */
class MyQFSaleCustomerDelegate : ZenriRioDelegate(), HideScrollListener {
    /**
     * Set in onAttach only when the host activity implements ILauncherListener; otherwise it stays
     * null and the account switch skips the launcher notification.
     */
    private var mILauncherListener: ILauncherListener? = null
    /**
     * Sent as sort_type and toggled between "desc" and "asc" by iv_sort.
     */
    private var sort = "desc"
    private var sortField = "total_amount"
    /**
     * Index-aligned with the four picker labels in tv_select, so picking the third label sends
     * "total_quantity" as sort_field.
     */
    private val sortFields = arrayOf("total_amount", "prev_year_amount", "total_quantity", "prev_year_total")
    /**
     * One-based page for the next request: set to 1 for fresh queries, incremented by load-more,
     * and decremented when a later page fails.
     */
    private var page = 1

    private val customerAdapter by lazy {
        CustomerListAdapter(R.layout.item_sale_customer_list)
    }

    override fun setLayout() = R.layout.delegate_qf_my_sale_customer

    /**
     * Left empty because view setup waits for onEnterAnimationEnd.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {

    }

    /**
     * Wiring happens here rather than in onBindView, after the enter transition finishes.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.recycler_special_area.layoutManager =
            LinearLayoutManager(requireContext())
        mRootView.recycler_special_area.adapter = customerAdapter

        mRootView.tv_search.onClick {
            goSearchResult()
        }

        mRootView.iv_close.onClick {
            mRootView.ed_search.setText("")
        }

        // Returning false lets the editor's default action handling still run after the search
        // starts.
        mRootView.ed_search.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                goSearchResult()
            }
            false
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

        mRootView.tv_select.onClick {
            // Any pick restarts at page 1 and refetches with the untrimmed search text, unlike
            // goSearchResult, which trims it.
            SinglePickerDialog.picker_1(
                proxyActivity,
                false,
                "选择筛选条件",
                arrayListOf("今年销售额", "去年销售额", "今年合作产品数", "去年合作产品数")
            ) { index: Int, item: Any ->
                page = 1
                mRootView.tv_select.text = item.toString()
                sortField = sortFields[index]
                fetchListData(mRootView.ed_search.text.toString())
            }
        }

        mRootView.iv_sort.onClick {
            // Each tap flips the direction and swaps the icon, for example desc becomes asc and
            // shows ic_customer_sort_2, then reloads from page 1.
            if ("desc" == sort) {
                sort = "asc"
                mRootView.iv_sort.setImageResource(R.drawable.ic_customer_sort_2)
            } else {
                sort = "desc"
                mRootView.iv_sort.setImageResource(R.drawable.ic_customer_sort_1)
            }
            page = 1
            fetchListData(mRootView.ed_search.text.toString())
        }

        mRootView.tv_search.onClick {
            goSearchResult()
        }
        mRootView.iv_close.onClick {
            mRootView.ed_search.setText("")
        }
        // The listener gets this delegate and calls onHide or onShow as the list scrolls.
        mRootView.recycler_special_area.addOnScrollListener(
            FabScrollListener(
                this
            )
        )
        mRootView.iv_pull_top_customer.onClick {
            mRootView.recycler_special_area.smoothScrollToPosition(0)
        }

        mRootView.smart_refresh_special_area.setEnableHeaderTranslationContent(false)
        mRootView.smart_refresh_special_area.setOnRefreshListener {
            page = 1
            fetchListData(mRootView.ed_search.text.toString())
            // The refresh indicator is closed right after the request is sent, not when the
            // response arrives.
            mRootView.smart_refresh_special_area.finishRefresh()
        }
        mRootView.smart_refresh_special_area.setOnLoadMoreListener {
            // If this page fails, fetchListData or handleDetailInfo steps page back, so the next
            // load-more asks for the same page again.
            page++
            fetchListData(mRootView.ed_search.text.toString())
            mRootView.smart_refresh_special_area.finishLoadMore()
        }

        // The position indexes the adapter's current data list directly to get the customer id.
        customerAdapter.setOnItemClickListener { _, _, position ->
            val customerId = customerAdapter.data[position].id
            start(QfCustomerDetailPage.create(customerId))
        }

        customerAdapter.setOnItemChildClickListener { _, view, position ->
            val mobile = customerAdapter.data[position].mobile
            val token = customerAdapter.data[position].token
            val member_mold = customerAdapter.data[position].member_mold
            when (view.id) {
                R.id.iv_call_phone -> {
                    // A row with an empty mobile number ignores the call tap.
                    if (mobile.isEmpty()) {
                        return@setOnItemChildClickListener
                    } else {
                        //申请拨打电话权限
                        askPermission(
                            arrayOf(Manifest.permission.CALL_PHONE),
                            {
                                // ACTION_DIAL opens the dialer with the number filled in; it runs
                                // only after the CALL_PHONE request succeeds.
                                val intent = Intent(
                                    Intent.ACTION_DIAL,
                                    Uri.parse("tel:$mobile")
                                ) //跳转到拨号界面，同时传递电话号码
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                proxyActivity.startActivity(intent)
                            },
                            null,
                            true,
                            "请允许拨打电话权限，联系客户"
                        )
                    }
                }
                R.id.tv_copy_title -> {
                    //把数据集存入剪切板
                    ClipboardUtils.copyText(customerAdapter.data[position].shopName)
                    ToastUtils.showShort("复制成功")
                }
                R.id.tv_add_order_with_sales -> {
                    val mTime = System.currentTimeMillis()
                    // Debounce for the account switch. lastClickTime of 0 means no tap yet, so the
                    // first tap always passes. A later tap within 2000 ms of the last accepted one
                    // returns before the role and token are saved.
                    if (lastClickTime == 0L) {
                        lastClickTime = mTime
                    } else {
                        if (mTime - lastClickTime < 2000L) {
                            return@setOnItemChildClickListener
                        } else {
                            lastClickTime = mTime
                        }
                    }

                    // The customer's role and token are saved before the launcher and the
                    // LoginEvent are notified, so anything reacting to them reads the new account.
                    LiveEventBus.get<String>("LOGIN_ROLE").post(member_mold.toString())
                    LoginHelper.saveMemberMoldId(member_mold.toString())
                    LoginHelper.saveToken(token)
                    mILauncherListener?.onLauncherFinish(OnLauncherFinishTag.SIGNED)
                    EventBusActivityScope.getDefault(proxyActivity).post(LoginEvent())
                    ToastHelper.showOther(
                        proxyActivity.applicationContext,
                        "账号切换成功"
                    )
                    LoginHelper.saveDkxdSelectType("1")
                    // After an 888 ms pause the bottom-tab screen replaces this one, giving the
                    // toast time to show.
                    GlobalScope.launch {
                        delay(888)
                        startWithPop(EcBottomDelegate())
                    }

                }
            }
        }
    }

    /**
     * Trims the query and restarts at page 1 so results replace the current list.
     */
    private fun goSearchResult() {
        val search = mRootView.ed_search.text.toString().trim()
        page = 1
        fetchListData(search)
    }

    /**
     * The first load uses an empty search and the defaults, total_amount in desc order.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchListData("")
    }

    /**
     * The loader shows progress on this context. A transport failure steps page back when it is
     * above 1; for example, a failed page 3 leaves page at 2.
     */
    private fun fetchListData(searchContent: String) {
        RestClient.builder()
            .url(JApi.MY_QF_SALES_CUSTOMER_LIST)
            .params("page", page)
            .params("search", searchContent)
            .params("sort_field", sortField)
            .params("sort_type", sort)
            .loader(requireContext())
            .success {
                handleDetailInfo(it)
            }
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }

    /**
     * Success is a string comparison of code with "200"; any parse error is swallowed, leaving the
     * list unchanged.
     */
    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val ret = JSON.parseObject(response)
            val isOk = "200" == ret.getString("code")
            if (isOk) {
                val resultData = JSON.parseObject(response).getJSONObject("data")
                // getIntValue yields 0 when total or today is absent.
                val totalShops = resultData.getIntValue("total")
                val todayAddShop = resultData.getIntValue("today")
                val customerList = response.parseSalesCustomerList()

                // An empty first page clears the list and shows the empty layout, leaving the
                // header counts as they were.
                if (page == 1) {
                    if (customerList.size == 0) {
                        customerAdapter.data.clear()
                        customerAdapter.notifyDataSetChanged()
                        customerAdapter.setEmptyView(
                            R.layout.layout_empty_view,
                            mRootView.recycler_special_area
                        )
                    } else {
                        // Header counts update only when the search box is empty, so a filtered
                        // result never overwrites the overall totals.
                        if (mRootView.ed_search.text.isEmpty()) {
                            mRootView.tv_user_total.text = totalShops.toString()
                            mRootView.tv_user_add_new.text = todayAddShop.toString() //今日新增只有第一页
                        }

                        customerAdapter.setNewData(customerList)
                    }

                } else {
                    // Later pages are appended; an empty later page adds nothing.
                    customerAdapter.addData(customerList)
                }
            } else {
                // A non-200 reply steps the page back and shows the server's msg text.
                if (page > 1) page--
                val message = ret.getString("msg")
                ToastUtils.showShort(message)
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * Time in milliseconds of the last accepted account-switch tap, compared against the 2000 ms
     * window.
     */
    var lastClickTime: Long = 0

    /**
     * The status bar view is reapplied each time this screen becomes visible again.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.status_bar_view)
    }

    /**
     * Called by FabScrollListener to hide the back-to-top button.
     */
    override fun onHide() {
        mRootView.iv_pull_top_customer.visibility = View.GONE
    }

    /**
     * Called by FabScrollListener to show the back-to-top button again.
     */
    override fun onShow() {
        mRootView.iv_pull_top_customer.visibility = View.VISIBLE
    }
}
