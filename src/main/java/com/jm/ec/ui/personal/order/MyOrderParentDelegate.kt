/*
 * Hosts the order tabs: a TabLayout bound to a ViewPager whose pages come from
 * OrderClassifyAdapter, one per title, with a search box above them. The starting tab comes from
 * the ARGS_POSITION argument set by create, and a GoOrderEvent received on the activity-scoped
 * EventBus while the fragment is started jumps to the fifth tab. Searching posts the typed keyword
 * on LiveEventBus under "ORDER_RESULT" instead of calling the pages directly. After lazy init, two
 * POST requests fetch payment-type and account flags and save them through LoginHelper. create and
 * the back button both clear the static searchText of the two list delegates.
 */
package com.jm.ec.ui.personal.order

import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.viewpager.widget.ViewPager

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.android.material.tabs.TabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.GoOrderEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.ui.personal.order.all.OrderListDelegate
import com.jm.ec.ui.personal.order.multiple.MultipleOrderListDelegate

import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.onClick

class MyOrderParentDelegate : ZenriRioDelegate() {
    /**
     * The six titles set the page count and the off-screen limit, so index 4 used by
     * onMessageEvent is the fifth entry.
     */
    private val titleList = arrayListOf("全部", "待付款", "待发货", "已收货", "退货/退款", "交易关闭")
    /**
     * Tab index to select; it stays 0 when no argument was supplied.
     */
    private var position: Int = 0
    private var width: Int = 0
    private var autoTransition: AutoTransition? = null

    override fun setLayout(): Any = R.layout.delegate_my_order_parent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment was built without create, which falls back to tab 0.
        position = arguments?.getInt(ARGS_POSITION) ?: 0
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        val orderClassifyAdapter = OrderClassifyAdapter(childFragmentManager, titleList)
        mRootView.findViewById<ViewPager>(R.id.view_pager).adapter = orderClassifyAdapter

        mRootView.findViewById<TabLayout>(R.id.magic_indicator).apply {
            // setupWithViewPager builds the tabs from the adapter's page titles, so the adapter
            // must already be set above.
            setupWithViewPager(mRootView.findViewById<ViewPager>(R.id.view_pager))
            tabMode = TabLayout.MODE_SCROLLABLE
        }
        // getTabAt returns null for an index outside 0 to 5, so an out-of-range position leaves
        // the default first tab selected.
        mRootView.findViewById<TabLayout>(R.id.magic_indicator).getTabAt(position)?.select()
        // A limit of 6 keeps every page alive, so switching tabs does not recreate the list pages.
        mRootView.findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = titleList.size

        val wm: WindowManager = this.proxyActivity.windowManager
        val metrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metrics)
        width = metrics.widthPixels
        mRootView.findViewById<EditText>(R.id.ed_search).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    goSearchResult()
                }
                // Returning false marks the action unhandled, so the default handling of the key
                // still runs after the search is posted.
                return false
            }
        })
        // Called here too, so the search field is visible at once and not only after tapping
        // iv_search.
        initExpand()
    }

    private fun goSearchResult() {
        val keyword: String = mRootView.findViewById<EditText>(R.id.ed_search).text.toString()
        // Subscribers receive the raw text as typed, including an empty string.
        LiveEventBus.get<String>("ORDER_RESULT").post(keyword)
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            OrderListDelegate.searchText = ""
            MultipleOrderListDelegate.searchText = ""
            supportDelegate.pop()
        }
        mRootView.findViewById<ImageView>(R.id.iv_close).onClick {
            initClose()
        }
        mRootView.findViewById<ImageView>(R.id.iv_search).onClick {
            initExpand()
        }
        mRootView.findViewById<TextView>(R.id.tv_search).onClick {
            goSearchResult()
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Both requests start together and write to LoginHelper independently of each other.
        fetchPayTypeInfo()
        fetchQfCanQkzfInfo()
    }

    /**
     * 分账可销账接口
     */
    private fun fetchQfCanQkzfInfo() {
        // Only runs when isQFKX is true; otherwise no request is made and the stored arrears value
        // is left unchanged.
        if (LoginHelper.isQFKX()) {
            RestClient.builder()
                    .url(JApi.MANAGER_QF_CAN_QKZF)
                    .success { response ->
                        JLogger.json(response)
                        // A parse failure, missing data object or null "power" value throws here
                        // and is swallowed, leaving the previous stored value.
                        try {
                            val parseObject: JSONObject = JSON.parseObject(response)
                            val value: String = parseObject.getString("code")
                            // Any code other than "200" leaves the stored value unchanged; "power"
                            // true saves 2 and false saves 0.
                            if ("200" == value) {
                                val isShow = parseObject.getJSONObject("data").getBoolean("power")
                                if (isShow) {
                                    LoginHelper.saveIsArrears(2)
                                } else {
                                    LoginHelper.saveIsArrears(0)
                                }

                            }
                        } catch (e: Exception) {
                        }
                    }
                    .build()
                    .post()

        }
    }

    /**
     * 民生收款方式接口
     */
    private fun fetchPayTypeInfo() {
        RestClient.builder()
                .url(JApi.CMBC_PAY_INFO_NEW)
                .success { response ->
                    payTypeInfo(response)
                }
                .build()
                .post()
    }

    /**
     * Saves both flags only when code is "200"; a null response, malformed JSON or missing data
     * object throws inside the try and is ignored, so previously saved flags stay.
     */
    private fun payTypeInfo(response: String?) {
        JLogger.json(response)
        try {
            val parseObject: JSONObject = JSON.parseObject(response)
            val value: String = parseObject.getString("code")
            if ("200" == value) {
                val isShowWx = parseObject.getJSONObject("data").getBoolean("cmbc_wechat")
                val isShowAli = parseObject.getJSONObject("data").getBoolean("cmbc_ali")
                LoginHelper.saveUseMsPayTypeWx(isShowWx)
                LoginHelper.saveUseMsPayTypeAli(isShowAli)
            }
        } catch (e: Exception) {
        }
    }

    private fun initClose() {
        // Only empties the text; the field, close icon, line and search button stay visible.
        mRootView.findViewById<EditText>(R.id.ed_search).setText("")
    }

    private fun initExpand() {
        mRootView.findViewById<EditText>(R.id.ed_search).hint = "订单编号/商品名称/编码"
        mRootView.findViewById<EditText>(R.id.ed_search).setHintTextColor(Color.parseColor("#C6C6C6"))
        mRootView.findViewById<EditText>(R.id.ed_search).visibility = View.VISIBLE
        mRootView.findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        mRootView.findViewById<TextView>(R.id.tv_line).visibility = View.VISIBLE
        mRootView.findViewById<TextView>(R.id.tv_search).visibility = View.VISIBLE
        // Returning false lets the EditText still handle the touch itself after it has been made
        // focusable.
        mRootView.findViewById<EditText>(R.id.ed_search).setOnTouchListener { v, event ->
            mRootView.findViewById<EditText>(R.id.ed_search).isFocusable = true
            mRootView.findViewById<EditText>(R.id.ed_search).isFocusableInTouchMode = true
            false
        }
    }

    private fun beginDelayedTransition(view: ViewGroup) {
        // Each call replaces the stored AutoTransition with a new 400 ms one.
        autoTransition = AutoTransition()
        autoTransition?.duration = 400L
        TransitionManager.beginDelayedTransition(view, autoTransition)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop means GoOrderEvent is only received
        // while the fragment is started.
        EventBusActivityScope.getDefault(proxyActivity).register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusActivityScope.getDefault(proxyActivity).unregister(this)
    }

    /**
     * Delivered on the main thread, where changing the TabLayout selection is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: GoOrderEvent?) {
        position = 4
        mRootView.findViewById<TabLayout>(R.id.magic_indicator).getTabAt(position)?.select()
    }

    companion object {
        private const val ARGS_POSITION: String = "ARGS_POSITION"
        /**
         * Clears both delegates' static search text, then stores the tab index in arguments, which
         * onCreate reads back.
         */
        fun create(position: Int): MyOrderParentDelegate {
            OrderListDelegate.searchText = ""
            MultipleOrderListDelegate.searchText = ""
            val delegate = MyOrderParentDelegate()
            val args = Bundle()
            args.putInt(ARGS_POSITION, position)
            delegate.arguments = args
            return delegate
        }
    }

}
