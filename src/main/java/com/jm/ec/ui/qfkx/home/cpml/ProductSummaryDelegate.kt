/*
 * Shows a searchable list of product summaries loaded one page at a time from the server.
 * Searching, pull-to-refresh and load-more all change the shared page counter and then call
 * fetchListData. The response goes to handleDetailInfo, which replaces the list, adds to it, or
 * shows the empty view. Tapping a picture sends the image list over a Flutter method channel and
 * then pushes a Flutter gallery page. The Flutter side can send popNotice back to pop its route.
 * Tapping a price opens NetworkPricePopUp, which records the chosen network on the item. The
 * Flutter router manager is created in initView and released in onDestroy.
 */
package com.jm.ec.ui.qfkx.home.cpml

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.SaveStringArrayHelper
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.FlutterRouterManager
import com.jm.ec.app.helper.parseProductSummaryData
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick

class ProductSummaryDelegate : ZenriRioDelegate(), MethodChannel.MethodCallHandler {

    private lateinit var yjglPageRouterManager: FlutterRouterManager
    private lateinit var yjglMethodChannel: MethodChannel

    /**
     * Lazy, so the RecyclerView set up in initView and the listeners set up in initListener use
     * the same adapter instance.
     */
    internal val detailAdapter by lazy { ProductSummaryListAdapter(R.layout.item_product_summary_list) }

    /**
     * A 1-based page number shared by search, refresh, load-more and the response handler. It is
     * rolled back when a request fails.
     */
    private var page = 1

    private val METHOD_CHANNEL_HOME = "com.zenririo.yaohuida/detail/detailPage"
    private val NAV_FLUTTER_HOME_NOTICE = "navFlutterHomeNotice2"
    private val POP_NOTICE = "popNotice"

    /**
     * The time of the last picture tap that was accepted. 0 means no picture has been tapped yet.
     */
    var lastClickTime = 0L

    override fun setLayout() = R.layout.product_summary_delegate

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<RecyclerView>(R.id.recycler_common).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = detailAdapter
        }
        yjglPageRouterManager = FlutterRouterManager("/imageGalleryPreviewPage", "image_gallery_id", requireActivity())
        // The channel runs on the gallery engine's Dart executor, so invokeMethod reaches that
        // Flutter page. Setting this fragment as the handler lets the Flutter side call popNotice
        // back.
        yjglMethodChannel = MethodChannel(yjglPageRouterManager.mEngine!!.dartExecutor, METHOD_CHANNEL_HOME)
        yjglMethodChannel.setMethodCallHandler(this)
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft)
            .onClick { supportDelegate.pop() }


        mRootView.findViewById<TextView>(R.id.tv_search)
            .onClick { goSearchResult() }


        mRootView.findViewById<ImageView>(R.id.iv_close)
            .onClick {
                mRootView.findViewById<EditText>(R.id.ed_search)
                    .setText("")
            }


        mRootView.findViewById<EditText>(R.id.ed_search)
            .setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    goSearchResult()
                }
                // Returning false leaves the editor's default action handling in place after the
                // search starts.
                false
            }

        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
            .setEnableHeaderTranslationContent(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
            .setOnRefreshListener {
                // Refresh goes back to page 1 so the response replaces the list. finishRefresh is
                // called right after the request is sent, not from its callbacks.
                page = 1
                fetchListData(mRootView.findViewById<EditText>(R.id.ed_search).text.toString())
                mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).finishRefresh()
            }

        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
            .setOnLoadMoreListener {
                // The page goes up before the request. If the request fails or returns a non-200
                // code, it goes back down. For example, page 2 becomes 3 here and returns to 2 on
                // failure.
                page++
                fetchListData(mRootView.findViewById<EditText>(R.id.ed_search).text.toString())
                mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common)
                    .finishLoadMore()
            }

        detailAdapter.setOnItemChildClickListener { adapter, view, position ->

            when (view.id) {
                R.id.iv_pic -> {
                    val currentTime = System.currentTimeMillis()
                    // Ignore repeated taps within 1.2 seconds
                    if (lastClickTime != 0L && currentTime - lastClickTime < 1200) {
                        return@setOnItemChildClickListener
                    }
                    lastClickTime = currentTime
                    goImageGalleryPage(detailAdapter.data[position].image_list)
                }
                R.id.layout_price_9 -> {
                    val item = detailAdapter.data[position]
                    // An item with no network entries opens no popup.
                    if (item.network.isEmpty()) return@setOnItemChildClickListener
                    val networkPricePopUp = NetworkPricePopUp(requireActivity()).apply {
                        setNewData(item.network)
                        setOnItemClickListener(object : NetworkPricePopUp.OnItemClickListener {
                            override fun onClick(networkIndex: Int) {
                                // networkIndex is a position in item.network, because that list
                                // was passed to the popup. Only this row is redrawn.
                                item.selectedNetworkIndex = networkIndex
                                detailAdapter.notifyItemChanged(position)
                            }
                        })
                    }
                    // The popup has a transparent background aligned to it and is anchored below
                    // the tapped price view.
                    networkPricePopUp.setAlignBackground(true)
                        .setBackground(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.transparent
                            )
                        )
                        .showPopupWindow(view)
                }
            }
        }
    }

    private fun goImageGalleryPage(imageList: ArrayList<String>) {
        val resultMap = mutableMapOf<String, Any>()
        // The gallery always opens at the first image. The whole image list is packed into a
        // single string.
        resultMap["index"] = 0
        resultMap["image"] = SaveStringArrayHelper.list2String(imageList)
        // The arguments go over the channel first, and the Flutter page is pushed after that.
        yjglMethodChannel.invokeMethod(
            NAV_FLUTTER_HOME_NOTICE,
            resultMap
        )
        yjglPageRouterManager.push()
    }

    private fun goSearchResult() {
        val content = mRootView.findViewById<EditText>(R.id.ed_search).text.toString().trim()
        // A new search always starts from page 1, and the search text is trimmed.
        page = 1
        fetchListData(content)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first load runs with an empty search when the fragment is first lazily shown.
        fetchListData("")
    }

    private fun fetchListData(searchContent: String) {
        RestClient.builder()
            .url(JApi.MY_QF_MANAGER_PRODUCT_SUMMARY_LIST)
            .params("page", page)
            .params("search", searchContent)
            .success {
                handleDetailInfo(it)
            }
            .failure { if (page > 1) page-- }
            .build().post()
    }

    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val responseJSONObject = JSON.parseObject(response)
            val code = responseJSONObject.getString("code")
            if ("200" == code) {
                // When data.total is 0, the list is cleared and the empty view is shown, whatever
                // the current page is.
                val total = JSON.parseObject(response).getJSONObject("data").getIntValue("total")
                if (total == 0) {
                    detailAdapter.data.clear()
                    detailAdapter.notifyDataSetChanged()
                    detailAdapter.setEmptyView(
                        R.layout.layout_empty_view,
                        mRootView.findViewById(R.id.recycler_common)
                    )
                } else {
                    val listData = parseProductSummaryData(response)
                    // Page 1 replaces the data, and an empty first page falls back to the empty
                    // view. Later pages are added to the end, even when they are empty.
                    if (page == 1) {
                        if (listData.size != 0) {
                            detailAdapter.setNewData(listData)
                        } else {
                            detailAdapter.data.clear()
                            detailAdapter.notifyDataSetChanged()
                            detailAdapter.setEmptyView(
                                R.layout.layout_empty_view,
                                mRootView.findViewById(R.id.recycler_common)
                            )
                        }
                    } else {
                        detailAdapter.addData(listData)
                    }
                }
            } else {
                // A non-200 code undoes the page increment and shows the server's msg text.
                if (page > 1) page--
                ToastUtils.showShort(responseJSONObject.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The status bar is updated again each time this screen becomes visible.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            POP_NOTICE -> {
                // popNotice pops the current route of the gallery engine. Any other method name is
                // ignored, and result is never answered.
                yjglPageRouterManager.mEngine!!.navigationChannel.popRoute()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The Flutter router manager is released together with this fragment.
        yjglPageRouterManager.destroy()
    }
}
