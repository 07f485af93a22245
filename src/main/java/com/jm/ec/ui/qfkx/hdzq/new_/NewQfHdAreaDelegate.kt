/*
 * Shows the goods of one special topic in a two-column grid, with search, category filtering,
 * pull-to-refresh and paged loading. create stores the id and title as arguments, onCreate reads
 * them, onBindView wires the views and listeners, and onLazyInitView runs the first fetch. Each
 * fetch posts the shared page, specialId, parentId, childId and searchText fields, and
 * handleDetailInfo replaces the list on page 1 or appends to it on later pages. Search, refresh
 * and filter changes set page back to 1 before fetching, so their results start over.
 */
package com.jm.ec.ui.qfkx.hdzq.new_

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.AddShopCarHelper
import com.jm.ec.app.helper.Pick2LineageDialog
import com.jm.ec.app.helper.parseQFHomeDetailData
import com.jm.ec.ui.dialog.ShopIntroduceHelper
import com.jm.ec.ui.purchase.bottom.FastPurchaseParentEntity
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ec.ui.qfkx.hdzq.QFShopListEntity
import com.jm.ec.ui.qfkx.hdzq.QfkxShopListAdapter
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

class NewQfHdAreaDelegate : ZenriRioDelegate() {

    private lateinit var specialName: String
    private lateinit var specialId: String
    /**
     * Built on first use and shared by initView, the listeners and the response handling.
     */
    private val detailAdapter: QfkxShopListAdapter by lazy {
        QfkxShopListAdapter(R.layout.item_controller_child_detail_list)
    }
    /**
     * Starts at 1. Search, refresh and filter reset it to 1, and load-more increments it before
     * fetching.
     */
    private var page: Int = 1
    /**
     * Sent as the "search" parameter on every fetch, so a query stays applied during refresh and
     * load-more.
     */
    var searchText: String = ""
    /**
     * Both this and childId empty means no category filter. Only the category picker sets them.
     */
    private var parentId: String = ""
    private var childId: String = ""
    var launcherListener: ILauncherListener? = null
    /**
     * Assigned only by a response with code "200" and a non-zero total. The category picker reads
     * its classifyList, so a loaded response must come first.
     */
    private lateinit var detailData: QFShopListEntity
    private var topicHeaderView: View? = null
    /**
     * Once true, updateTopicPicture returns at once, so the header image loads at most once per
     * fragment instance.
     */
    private var topicPictureLoaded: Boolean = false

    override fun setLayout(): Any = R.layout.delegate_qf_hd_area_new

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // Kept so AddShopCarHelper gets the hosting activity's launcher callback. It stays null
        // when the activity does not implement ILauncherListener.
        if (activity is ILauncherListener) {
            this.launcherListener = activity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument becomes an empty string, so the lateinit fields are always set before
        // the first fetch.
        specialName = arguments?.getString(ARGS_TITLE).orEmpty()
        specialId = arguments?.getString(ARGS_ID).orEmpty()
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initListener() {
        //搜索
        mRootView.findViewById<TextView>(R.id.tv_search).onClick {
            page=1
            searchText =mRootView.findViewById<EditText>(R.id.ed_search).text.toString().trim()
            fetchShopListData()
        }
        //清空搜索框
        mRootView.findViewById<ImageView>(R.id.iv_close).onClick {
            mRootView.findViewById<EditText>(R.id.ed_search).setText("")
        }

        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
        //下拉刷新
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_hd_area).setOnRefreshListener {
            page=1
            fetchShopListData()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_hd_area).finishRefresh()
        }
        //加载更多
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_hd_area).setOnLoadMoreListener {
            // Moving from page 1 to 2 makes handleDetailInfo append the new rows instead of
            // replacing the list.
            page+=1
            fetchShopListData()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_hd_area).finishLoadMore()
        }

        detailAdapter.setOnItemClickListener { _, _, position ->
            val id = detailAdapter.data[position].id
            val batchCode = detailAdapter.data[position].batchCode
            supportDelegate.start(QFKXShopDetailInfoDelegate.create(id,batchCode))
        }

        //加入购物车
        detailAdapter.setOnItemChildClickListener { _, _, position ->
            val currentItem = detailAdapter.data[position]
            // The erp check comes first, so an item with erp "0" and stock "0" shows the range
            // dialog, not the arrival toast.
            if (currentItem.erp == "0"){
                showSaleRangeRemindDialog(currentItem.erp_name)
            }else if (currentItem.stock == "0"){
                ToastUtils.showShort("该商品即将到货~")
            }else{
                // The helper returns the chosen quantity and batch codes. The batch codes
                // overwrite the item's batchCode before it is added to the cart.
                ShopIntroduceHelper.show(requireContext(),currentItem){ number: Int, batchCodes: String ->
                    currentItem.batchCode = batchCodes
                    val ctx = requireContext()
                    AddShopCarHelper.add(ctx, launcherListener, currentItem, number) {
                        ToastHelper.showAddOk(proxyActivity.applicationContext)
                        // already is read as an Int, empty counting as 0. With already "2" and
                        // number 3, it becomes "5", and only this row is redrawn.
                        currentItem.already = ((currentItem.already.toIntOrNull() ?: 0)+number).toString()
                        // Adapter positions count the header rows. With the topic header shown,
                        // data position 3 becomes adapter position 4.
                        detailAdapter.notifyItemChanged(position + detailAdapter.headerLayoutCount)
                    }
                }
            }
        }

        //分类筛选
        mRootView.findViewById<ImageView>(R.id.iv_select).onClick {
            Pick2LineageDialog.picker(requireActivity(),"分类选择"){
                    p0: String, p1: String ->
                if (p0.toInt() == 0) {
                    parentId = ""
                    childId = ""
                } else {
                    parentId = (detailData.classifyList[p0.toInt()] as FastPurchaseParentEntity).parentId
                    childId = detailData.classifyList[p0.toInt()].child[p1.toInt()].childId
                }
                page = 1
                fetchShopListData()
            }
        }

        //搜索框绑定回车键盘
        mRootView.findViewById<EditText>(R.id.ed_search).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                page=1
                searchText =mRootView.findViewById<EditText>(R.id.ed_search).text.toString().trim()
                fetchShopListData()
            }
            // Returning false leaves the editor's own handling of the action in place.
            false
        }
    }

    private fun showSaleRangeRemindDialog(erpName: String?) {
        // Nothing is shown while proxyActivity is null.
        proxyActivity?.let { activity ->
            MaterialDialog(activity).cancelable(true).lifecycleOwner(this).apply {
                cornerRadius(8f)
                title(text = "温馨提示")
                message(text = "该商品所属经营范围：$erpName\n超出您的经营范围，无法购买！")
                positiveButton(text = "我知道了") {}
                getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                show()
            }
        }
    }

    private fun initView() {
        mRootView.findViewById<RecyclerView>(R.id.recycler_hd_area)?.let {
            it.layoutManager = GridLayoutManager(requireContext(), 2)
            it.adapter = detailAdapter
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchShopListData()
    }

    private fun fetchShopListData() {
        JLogger.d("PARAMS--specialId", specialId)
        JLogger.d("PARAMS--childId", childId)
        JLogger.d("PARAMS--pid", parentId)
        // The endpoint depends on LoginHelper.isQFKX(), but both endpoints get the same
        // parameters.
        val api = if (LoginHelper.isQFKX()) JApi.BATCH_CODE_GOODS_LIST else JApi.HOME_SHOP_DETAIL_LIST
        RestClient.builder()
            .url(api)
            .params("page",page)
            .params("code",specialId)
            .params("category_id",childId)
            .params("pid",parentId)
            .params("search",searchText)
            .loader(requireContext())
            .success {
                handleDetailInfo(it)
            }
            .build()
            .post()
    }

    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            val code = json.getString("code")
            if ("200" == code) {
                //如果数据为空的话就不再继续执行
                if (JSON.parseObject(response).getJSONObject("data").getIntValue("total")==0){
                    detailAdapter.data.clear()
                    detailAdapter.notifyDataSetChanged()
                    detailAdapter.setEmptyView(R.layout.layout_empty_view, mRootView.findViewById<RecyclerView>(R.id.recycler_hd_area)as ViewGroup)
                    mRootView.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
                    return
                }
                detailData = response.parseQFHomeDetailData()
                // Only the first page replaces the data, sets up the topic header and applies
                // updateUI. Later pages append their rows.
                if (page == 1){
                    detailAdapter.setNewData(detailData.shopList)
                    updateTopicPicture()
                    updateUI(response)
                }else{
                    detailAdapter.addData(detailData.shopList)
                }
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {
            //解析失败时忽略
        }
    }

    private fun updateTopicPicture() {
        if (topicPictureLoaded) return
        // An empty topicPicture returns without setting the flag, so a later page-1 response can
        // still add the header.
        if (detailData.topicPicture.isEmpty()) return
        // The header is inflated once with attachToRoot false and reused from topicHeaderView
        // after that.
        val headerView = if (topicHeaderView == null) {
            layoutInflater.inflate(R.layout.header_qf_hd_area_topic, mRootView.findViewById<RecyclerView>(R.id.recycler_hd_area), false).also {
                topicHeaderView = it
            }
        } else {
            topicHeaderView
        }!!

        Glide.with(requireContext()).load(detailData.topicPicture).into(headerView.findViewById<ImageView>(R.id.iv_topic_picture))
        // Adds the header only when the adapter has none, so refreshes never stack duplicates.
        if (detailAdapter.headerLayoutCount == 0) {
            detailAdapter.addHeaderView(headerView)
        }
        topicPictureLoaded = true
    }

    private fun updateUI(response: String){
        // Both branches hide the filter icon. Only a non-zero is_filter also passes the response
        // to LoginHelper.saveShopType.
        if (detailData.is_filter == 0){
            mRootView.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
        }else{
            //有筛选条件时保存商城类型
            LoginHelper.saveShopType(response)
            mRootView.findViewById<ImageView>(R.id.iv_select).visibility = View.GONE
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every return to visibility, so the status bar view is adjusted again each time
        // the screen comes back.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    companion object {

        private const val ARGS_TITLE = "ARGS_TITLE"
        private const val ARGS_ID = "ARGS_ID"
        /**
         * The first parameter is the topic id sent as "code" on each fetch, and the second is the
         * title. Callers must keep this order.
         */
        fun create(tid: String, title: String): NewQfHdAreaDelegate {
            val args = Bundle().apply {
                putString(ARGS_ID, tid)
                putString(ARGS_TITLE, title)
            }
            return NewQfHdAreaDelegate().apply { arguments = args }
        }
    }
}
