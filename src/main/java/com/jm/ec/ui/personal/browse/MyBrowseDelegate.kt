/*
 * Shows a paged list of goods in a pull-to-refresh list and lets the user add an item to the cart
 * or open its detail screen. The first load starts in onLazyInitView. Pull-to-refresh sets page
 * back to 1, and load-more increments it. fetchListData posts the current page, and
 * handleDetailInfo replaces the list for page 1 and appends to it for later pages. The shared page
 * counter is stepped back when a later page fails or returns a non-200 code, so the next load-more
 * asks for the same page again.
 */
package com.jm.ec.ui.personal.browse

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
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
import com.jm.ec.ui.home.ShopDetailEntity
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper

import kotlinx.android.synthetic.main.delegate_my_browse.view.*

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

class MyBrowseDelegate : ZenriRioDelegate(){

    private val detailAdapter by lazy { HomeDetailListAdapter(R.layout.item_home_detail_list1) }
    /**
     * Set only when the host activity implements ILauncherListener, so it can still be null when
     * AddShopCarHelper receives it.
     */
    internal var launcherListener: ILauncherListener? = null
    /**
     * One-based page number, read and changed by the refresh and load-more listeners, the request
     * failure callback and handleDetailInfo.
     */
    private var page = 1
    override fun setLayout(): Any {
        return R.layout.delegate_my_browse
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            this.launcherListener = activity
        }
    }
    private fun initListener() {
        mRootView.ivLeft.onClick {
            supportDelegate.pop()
        }
        mRootView.smart_refresh_browse.setEnableHeaderTranslationContent(false)
        mRootView.smart_refresh_browse.setOnRefreshListener {
            page = 1
            fetchListData()
            // Called as soon as fetchListData returns, so the refresh indicator does not wait for
            // the response.
            mRootView.smart_refresh_browse.finishRefresh()
        }
        mRootView.smart_refresh_browse.setOnLoadMoreListener {
            page++
            fetchListData()
            mRootView.smart_refresh_browse.finishLoadMore()
        }
        detailAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = (adapter.data[position] as ShopDetailEntity)
            // The checks run in order: an erp of "0" opens the sale-range dialog, and only then
            // does a stock of "0" show the coming-soon toast. An item that fails either check
            // never reaches the cart dialog.
            if (item.erp == "0") {
                showSaleRangeRemindDialog(item.erp_name)
                return@setOnItemChildClickListener
            }
            if (item.stock == "0"){
                ToastUtils.showShort("该商品即将到货~")
                return@setOnItemChildClickListener
            }
            val context=requireContext()
            ShopIntroduceHelper.show(context, item) { size,batchCodes ->
                item.batchCode = batchCodes
                AddShopCarHelper.add(context, launcherListener, item,size) {
                    ToastHelper.showAddOk(proxyActivity.applicationContext)
                    // already is kept as a numeric string. For example, "2" with a chosen size of
                    // 3 becomes "5". Only this row is redrawn, and the list is not fetched again.
                    item.already = (item.already.toInt() + size).toString()
                    detailAdapter.notifyItemChanged(position)
                }
            }
        }
        detailAdapter.setOnItemClickListener { adapter, _, position ->
            val erpId = (adapter.data[position] as ShopDetailEntity).id
            // The QFKX detail screen takes an extra second argument, passed here as an empty
            // string.
            if (LoginHelper.isQFKX()){
                supportDelegate.start( QFKXShopDetailInfoDelegate.create(erpId,""))
            }else{
                supportDelegate.start( ShopDetailInfoDelegate.create(erpId))
            }

        }
    }
    private fun showSaleRangeRemindDialog(erpName:String) {
        val activity = proxyActivity ?: return
        val dialog = MaterialDialog(activity)
            .cancelable(true)
            .lifecycleOwner(this)
            .cornerRadius(8f)
            .title(text = "温馨提示")
            .message(text = "该商品所属经营范围：$erpName\n超出您的经营范围，无法购买！")
            .positiveButton(text = "我知道了") {}
        // The positive button's text colour can only be changed after the dialog has been built,
        // because it has to be looked up through getActionButton.
        dialog.getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
        dialog.show()
    }
    /**
     * On a failed request the page is only stepped back when it is above 1, so page never drops
     * below 1.
     */
    private fun fetchListData() = RestClient.builder()
        .url(JApi.HOME_SHOP_DETAIL_LIST)
        .params("page", page)
        .params("view", "1")

        .success {
            handleDetailInfo(it)
        }
        .failure { if (page>1) page-- }
        .build()
        .post()
    private fun handleDetailInfo(response:String){
        JLogger.json(response)
        try {
            val jsonObject= JSON.parseObject(response)
            if ("200"==jsonObject.getString("code")){
                // The response is parsed a second time to read data.total. When the total is 0,
                // the empty view is shown and the adapter's current rows are left as they are.
                val totalCount=JSON.parseObject(response).getJSONObject("data").getIntValue("total")
                if (totalCount==0){
                    detailAdapter.setEmptyView(R.layout.layout_empty_view,mRootView.recycler_browse)
                    return
                }
                val data= response.parseHomeDetailData()
                // The first page replaces the list, later pages append to it
                if (page==1){
                    detailAdapter.setNewData(data)
                }else{
                    detailAdapter.addData(data)
                }
            }else{
                // A non-200 code undoes the load-more increment in the same way as a failed
                // request, then shows the server's msg.
                if (page>1) page--
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        }catch (e:Exception){

        }

    }
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Runs once, when the fragment is first shown lazily, and loads page 1.
        fetchListData()
    }
    private fun initView() {
        mRootView.tvTitle.text = "历史浏览"
        mRootView.recycler_browse.layoutManager = LinearLayoutManager(requireContext())
        mRootView.recycler_browse.adapter = detailAdapter
    }
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }
    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs each time the fragment becomes visible, so the status bar is restyled whenever the
        // user returns to this screen.
        changeStatusBar(mRootView.status_bar_view)
    }

}
