/*
 * Shows a paged list of goods for one category id, with an HTML header above the list. `create`
 * stores the id in the arguments, `onCreate` reads it into `pid`, `onBindView` sets up the
 * recycler, header and listeners, and `onLazyInitView` sends the first request. Each request posts
 * `page` and `pid`. `handleDetailInfo` replaces the list on page 1 or appends on later pages, and
 * rolls `page` back when a later-page request fails or returns a non-200 code. Item taps need
 * login status 1, then open the goods detail or run the add-to-cart flow. A `LoginEvent` received
 * while started reloads from page 1.
 */
package com.jm.ec.ui.home.month_act

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.helper.LoginEvent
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
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.jm.core.delegates.ZenriRioDelegate

class MonthActClassifyDelegate : ZenriRioDelegate() {

    companion object {

        private const val ARGS_ID = "ARGS_ID"

        /**
         * Stores `cateId` under `ARGS_ID`, which `onCreate` reads back as `pid`, so instances
         * should be built here rather than with the bare constructor.
         */
        fun create(cateId: String): MonthActClassifyDelegate {
            val delegate = MonthActClassifyDelegate()
            val bundle = Bundle()
            bundle.putString(ARGS_ID, cateId)
            delegate.arguments = bundle
            return delegate
        }
    }

    override fun setLayout(): Any = R.layout.delegate_month_act_classify

    /**
     * Lazy, so `initView`, `initListener` and `handleDetailInfo` all share this one adapter.
     */
    private val detailAdapter: HomeDetailListAdapter by lazy { HomeDetailListAdapter(R.layout.item_home_detail_list1) }

    /**
     * 1-based page sent with each request; refresh and login events set it to 1, load-more raises
     * it, and failures roll it back.
     */
    private var page = 1
    /**
     * Falls back to an empty string when no argument was passed, and is still sent as the `id`
     * parameter.
     */
    private lateinit var pid: String
    /**
     * Assigned in `initView`, so `handleDetailInfo` needs `onBindView` to have run before a page-1
     * response arrives.
     */
    private lateinit var headerView: View

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // Only hosts that implement `ILauncherListener` receive login redirects; otherwise
        // `launcherListener` stays null and every `?.` call on it does nothing.
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pid = arguments?.getString(ARGS_ID) ?: ""
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initListener() {
        /**
         * 刷新
         */
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).run {

            this.setEnableHeaderTranslationContent(false)
            // Resetting to page 1 makes the response replace the list instead of appending.
            // `finishRefresh` runs as soon as the request is sent, not when it completes.
            this.setOnRefreshListener {
                page = 1
                fetchListData()
                mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
            }
            this.setOnLoadMoreListener {
                // Increments before fetching; a failed or non-200 response decrements it again, so
                // the next load-more asks for the same page.
                page++
                fetchListData()
                mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
            }
        }

        /**
         * 加入购物车
         */
        detailAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (LoginHelper.loginStatus() != 1) {
                // Any login status other than 1 hands control to the host with `COMPLETE_INFO`
                // instead of continuing.
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                return@setOnItemChildClickListener
            }
            val data = detailAdapter.data[position]
            //经营范围
            if (data.erp == "0") {
                showSaleRangeRemindDialog(data.erp_name)
                return@setOnItemChildClickListener
            }
            //库存为0
            if (data.stock == "0") {
                // A stock of "0" stops the add with a toast instead of opening the quantity
                // picker.
                ToastUtils.showShort("该商品即将到货~")
                return@setOnItemChildClickListener
            }

            val context = requireContext()
            ShopIntroduceHelper.show(context, data) { counts, batchCode ->
                data.batchCode = batchCode
                AddShopCarHelper.add(
                    requireContext(),
                    launcherListener,
                    data, counts
                ) {
                    ToastHelper.showAddOk(proxyActivity.applicationContext)

                    // `already` is kept as a string: it is parsed, increased by the added count
                    // and stored back. For example, "3" plus 2 becomes "5".
                    data.already = (data.already.toInt() + counts).toString()
                    // The header sits at adapter position 0, so data index `position` is drawn at
                    // adapter position `position + 1`. For example, data index 2 is redrawn at
                    // adapter position 3.
                    detailAdapter.notifyItemChanged(position+1)
                }
            }

        }

        detailAdapter.setOnItemClickListener { adapter, view, position ->
            if (LoginHelper.loginStatus() != 1) {
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                return@setOnItemClickListener
            }

            // The detail page is pushed on the parent delegate's stack. `batchCode` is the item's
            // current value, which the add-to-cart flow may have overwritten.
            val id = detailAdapter.data[position].id
            val batchCode = detailAdapter.data[position].batchCode
            parentDelegate.supportDelegate.start(
                QFKXShopDetailInfoDelegate.create(
                    id,
                    batchCode
                )
            )

        }

    }

    private fun showSaleRangeRemindDialog(erpName: String?) {

        // The dialog exists only when `proxyActivity` is non-null, and every later call uses `?.`,
        // so otherwise nothing is shown. `lifecycleOwner` ties the dialog to this delegate's
        // lifecycle.
        val dialog = proxyActivity?.let {
            MaterialDialog(it).cancelable(true)
                .lifecycleOwner(this)
        }
        dialog?.cornerRadius(8f)
        dialog?.title(text = "温馨提示")
        dialog?.message(text = "该商品所属经营范围：" + erpName + "\n超出您的经营范围，无法购买！")
        dialog?.positiveButton(text = "我知道了")
        { }
        dialog?.getActionButton(WhichButton.POSITIVE)?.updateTextColor(Color.parseColor("#3aaefc"))
        dialog?.show()
    }

    private fun initView() {

        val recycler = mRootView.findViewById<RecyclerView>(R.id.recycler)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = detailAdapter

        val inflater = LayoutInflater.from(requireContext())
        // Inflated without a parent and added as the adapter header, which shifts every item's
        // adapter position by one.
        headerView = inflater.inflate(R.layout.header_months_act, null)
        detailAdapter.addHeaderView(headerView)

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)


        // The first load waits for lazy initialisation rather than running in `onBindView`.
        fetchListData()
    }

    private fun fetchListData() {

        RestClient.builder()
            .url(JApi.QF_MONTH_ACT_GOODS_LIST)
            .params("page", page)
            .params(
                "id",
                pid
            )
            .success {

                handleDetailInfo(it)
            }
            .failure {
                // Only pages above 1 are rolled back, so `page` never drops below 1.
                if (page > 1) page--
                ToastUtils.showShort("请检查网络连接~~")
            }
            .build()
            .post()
    }

    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            // Any non-200 code on a later page undoes the load-more increment before the code is
            // handled.
            if ("200" != jsonObject.getString("code") && page > 1) page--

            when (jsonObject.getString("code")) {
                "200" -> {

                    // `content` is the header's HTML and is read from the same response as the
                    // list items.
                    val content = jsonObject.getJSONObject("data").getString("content")
                    val parse = response.parseHomeDetailData()

                    if (page == 1) {
                        detailAdapter.setNewData(parse)

                        // Empty content hides the WebView; otherwise the HTML is loaded as UTF-8
                        // with a null base URL.
                        if (content.isEmpty()) {
                            headerView.findViewById<WebView>(R.id.web_view).visibility = View.GONE
                        } else {
                            headerView.findViewById<WebView>(R.id.web_view).visibility = View.VISIBLE
                            headerView.findViewById<WebView>(R.id.web_view)
                                .loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                        }

                    } else {
                        detailAdapter.addData(parse)
                    }


                }
                "400" -> {
                    // Code "400" clears the saved token, shows a toast and sends `NOT_SIGNED` to
                    // the host.
                    LoginHelper.saveToken("")
                    ToastUtils.showShort("登录秘钥失效，请重新登录~")
                    launcherListener?.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)

                }
                else -> {
                    // Any other code shows the server's `msg` text.
                    ToastUtils.showShort(jsonObject.getString("msg"))

                }
            }
        } catch (e: Exception) {
            // Parse errors are dropped and the list stays as it was. If the error happens before
            // the code check, `page` keeps its incremented value.
            return
        }


    }

    override fun onStart() {
        super.onStart()
        // Registered only between `onStart` and `onStop`, so login events posted while the
        // delegate is stopped are not received.
        EventBusActivityScope.getDefault(proxyActivity).register(this)

    }

    override fun onStop() {
        super.onStop()
        EventBusActivityScope.getDefault(proxyActivity).unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        // Restarting at page 1 makes the response replace the list rather than append to it.
        page = 1
        fetchListData()
    }


    /**
     * 宿主 Activity 的回调，用于跳转登录或完善资料
     */
    private var launcherListener: ILauncherListener? = null
}
