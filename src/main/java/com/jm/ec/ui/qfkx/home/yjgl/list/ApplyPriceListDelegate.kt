/*
 * Shows a paged, searchable list of price-application records. onLazyInitView loads page 1 with an
 * empty search. Searching and pull-to-refresh reset `page` to 1 before fetching, and load-more
 * increments `page` before fetching. fetchListData posts `page` and the search text, and
 * handleDetailInfo replaces the adapter data for page 1 or appends it for later pages. Both step
 * `page` back after a failed request or a non-"200" code, so the shared counter must be changed
 * before each fetch.
 */
package com.jm.ec.ui.qfkx.home.yjgl.list

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.parseApplyPriceListData
import com.jm.ec.ui.qfkx.home.yjgl.apply.GoApplyPriceDelegate
import com.jm.ec.ui.qfkx.home.yjgl.detail.ApplyPriceDetailDelegate
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.sdk15.listeners.onClick

class ApplyPriceListDelegate : ZenriRioDelegate() {

    private val detailAdapter by lazy {
        ApplyPriceListAdapter(R.layout.item_apply_price_list)
    }

    /**
     * 1-based page sent with each request. A failed load-more steps it back so the next attempt
     * asks for the same page again.
     */
    private var page = 1

    override fun setLayout(): Any? {
        return R.layout.apply_price_list_delegate
    }


    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<RecyclerView>(R.id.recycler_common).layoutManager =
            LinearLayoutManager(requireContext())
        mRootView.findViewById<RecyclerView>(R.id.recycler_common).adapter = detailAdapter
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        mRootView.findViewById<TextView>(R.id.tv_search).onClick {
            goSearchResult()
        }

        mRootView.findViewById<ImageView>(R.id.iv_close).onClick {
            mRootView.findViewById<EditText>(R.id.ed_search).setText("")
        }

        // Returning false leaves the editor action unconsumed, so default handling still runs
        // after the search starts.
        mRootView.findViewById<EditText>(R.id.ed_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
                goSearchResult()
            false
        }

        //下拉刷新
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).setEnableHeaderTranslationContent(false)
        // The refresh path sends the untrimmed search text, while goSearchResult trims it.
        // finishRefresh is called right after the request is issued, not in its callback.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).setOnRefreshListener {
            page = 1
            fetchListData(mRootView.findViewById<EditText>(R.id.ed_search).text.toString())
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).finishRefresh()
        }
        //上拉加载
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).setOnLoadMoreListener {
            // Bumped before the fetch. If page 3 fails, the failure or code check steps it back to
            // 2.
            page++
            fetchListData(mRootView.findViewById<EditText>(R.id.ed_search).text.toString())
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_common).finishLoadMore()
        }

        mRootView.findViewById<TextView>(R.id.tv_go_next).onClick {
            supportDelegate.start(GoApplyPriceDelegate())
        }

        // Every row opens the same detail screen. Neither the position nor the row's data is
        // passed to it.
        detailAdapter.setOnItemClickListener { adapter, view, position ->
            supportDelegate.start(ApplyPriceDetailDelegate())
        }
    }

    private fun goSearchResult() {
        // Trimmed text, so a query of only spaces is sent as an empty search.
        val searchContent = mRootView.findViewById<EditText>(R.id.ed_search).text.toString().trim()

        page = 1
        fetchListData(searchContent)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        // First load: page 1 with no search filter.
        fetchListData("")
    }

    private fun fetchListData(searchContent: String) {
        // Sends the current `page` and the search text. On a transport failure, only a page above
        // 1 is decremented, so `page` stays at 1 or above.
        RestClient.builder()
            .url(JApi.MY_QF_MANAGER_PRODUCT_SUMMARY_LIST)
            .params("page", page)
            .params("search", searchContent)
            .loader(requireContext())
            .success { response ->
                handleDetailInfo(response)
            }
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }

    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        // Any parse error or missing field is swallowed silently, leaving the list as it was.
        try {
            val jsonObject = JSON.parseObject(response)
            // Undoes a load-more increment when the server reports a non-"200" code. Page 1 is
            // never lowered.
            if ("200" != jsonObject.getString("code") && page > 1) page--
            if ("200" == jsonObject.getString("code")) {

                // A total of 0 clears the list and shows the empty layout on any page, then
                // returns before the rows are parsed.
                if (JSON.parseObject(response).getJSONObject("data").getIntValue("total") == 0) {
                    detailAdapter.data.clear()
                    detailAdapter.notifyDataSetChanged()
                    detailAdapter.setEmptyView(
                        R.layout.layout_empty_view,
                        mRootView.findViewById(R.id.recycler_common)
                    )
                    return
                }

                val list: List<ApplyPriceListMo> = parseApplyPriceListData(response)
                // Page 1 replaces the adapter contents, or shows the empty view if no rows were
                // parsed. Later pages append, so page 2's rows follow page 1's.
                if (page == 1) {
                    if (list.size == 0) {
                        detailAdapter.data.clear()
                        detailAdapter.notifyDataSetChanged()

                        detailAdapter.setEmptyView(
                            R.layout.layout_empty_view,
                            mRootView.findViewById(R.id.recycler_common)
                        )
                    } else {
                        detailAdapter.setNewData(list)
                    }
                } else {
                    detailAdapter.addData(list)
                }
            } else ToastUtils.showShort(jsonObject.getString("msg"))

        } catch (e: Exception) {
        }

    }

    override fun onCreateFragmentAnimator(): FragmentAnimator? {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }
}
