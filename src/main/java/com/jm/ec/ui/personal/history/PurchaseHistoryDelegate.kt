/*
 * Shows a paged list of the user's purchase history and lets the user open a product's detail page
 * or add the product to the cart. Each fetch posts the current page and a history flag to
 * HOME_SHOP_DETAIL_LIST. handleDetailInfo then replaces the adapter data for page 1 or appends it
 * for later pages. Pull-to-refresh resets the page counter to 1, and load-more increments it. A
 * network failure or a non-200 response rolls the counter back, so the next load-more asks for the
 * same page again.
 */
package com.jm.ec.ui.personal.history

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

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
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper

import kotlinx.android.synthetic.main.delegate_my_browse.view.*

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * 采购历史
 */
class PurchaseHistoryDelegate:ZenriRioDelegate() {

    /**
     * Set in onAttach only when the host activity implements ILauncherListener. Otherwise it stays
     * null and is passed to AddShopCarHelper.add as null.
     */
    var launcherListener: ILauncherListener? = null
    private val detailAdapter by lazy { HomeDetailListAdapter(R.layout.item_home_detail_list1) }
    /**
     * Page number of the latest request, starting at 1. It is shared by refresh, load-more and
     * both response paths.
     */
    private var page = 1
    override fun setLayout(): Any = R.layout.delegate_my_browse

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener){
            launcherListener = activity
        }
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initListener(){
        mRootView.ivLeft.onClick { supportDelegate.pop() }
        mRootView.smart_refresh_browse.setEnableHeaderTranslationContent(false)
        mRootView.smart_refresh_browse.setOnRefreshListener {
            page = 1
            fetchListData()
            mRootView.smart_refresh_browse.finishRefresh()
        }
        mRootView.smart_refresh_browse.setOnLoadMoreListener {
            page++
            fetchListData()
            mRootView.smart_refresh_browse.finishLoadMore()
        }

        // The checks run in order, so an item with erp "0" gets the sale-range dialog even when
        // its stock is also "0". Only items that pass both checks reach the quantity dialog.
        detailAdapter.setOnItemChildClickListener { _, _, position ->
            val item = detailAdapter.data[position]
            if (item.erp == "0") {
                showSaleRangeRemindDialog(item.erp_name)
            }else if (item.stock == "0"){
                ToastUtils.showShort("该商品即将到货~")
            }else {
                ShopIntroduceHelper.show(requireContext(), item) { quantity, batchCodes ->
                    item.batchCode = batchCodes
                    AddShopCarHelper.add(
                        requireContext(),
                        launcherListener,
                        item,
                        quantity
                    ) {
                        ToastHelper.showAddOk(proxyActivity.applicationContext)
                        // already is held as a string, so "3" plus a quantity of 2 becomes "5".
                        // Only that row is redrawn.
                        item.already = (item.already.toInt() + quantity).toString()
                        detailAdapter.notifyItemChanged(position)
                    }
                }
            }
        }
        // Opens the QFKX detail screen, with an empty second argument, when LoginHelper.isQFKX()
        // is true; otherwise it opens the standard detail screen.
        detailAdapter.setOnItemClickListener { _, _, position ->
            val id = detailAdapter.data[position].id
            if (LoginHelper.isQFKX()){
                supportDelegate.start(QFKXShopDetailInfoDelegate.create(id,""))
            }else{
                supportDelegate.start(ShopDetailInfoDelegate.create(id))
            }
        }
    }
    /* 超出经营范围提醒 */
    private fun showSaleRangeRemindDialog(erp_name:String){
        // The dialog is built only while proxyActivity is non-null and is bound to this delegate's
        // lifecycle.
        proxyActivity?.let {
            val dialog = MaterialDialog(it)
                .cancelable(true)
                .lifecycleOwner(this@PurchaseHistoryDelegate)
            dialog.cornerRadius(8f)
            dialog.title(text = "温馨提示")
            dialog.message(text = "该商品所属经营范围：${erp_name}\n超出您的经营范围，无法购买！")
            // The positive button runs no action of its own beyond closing the dialog.
            dialog.positiveButton(text = "我知道了") {

            }
            dialog.getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
            dialog.show()
        }
    }
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first fetch happens on lazy init, when page is still 1.
        fetchListData()
    }
    // 获取商品列表数据
    private fun fetchListData(){
        // On failure the counter is decremented only above page 1. A failed load-more from page 3
        // returns page to 2, while page 1 never drops to 0.
        RestClient.builder().url(JApi.HOME_SHOP_DETAIL_LIST).params("page",page)
            .params("history","1")
            .success {
                handleDetailInfo(it)
            }
            .failure { if (page > 1) page-- }
            .build().post()
    }
    private fun handleDetailInfo(response:String){
        JLogger.json(response)
        // Any exception thrown during parsing or the adapter update is caught and ignored.
        try {
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            // code is read as a string, so a numeric 200 in the JSON also passes this check.
            if ("200" == code){
                //解析
                val responseObj = JSON.parseObject(response)
                val data = responseObj.getJSONObject("data")
                val total = data.getIntValue("total")

                // A total of 0 only installs the empty layout on the recycler; data already in the
                // adapter is not cleared here.
                if (total == 0) {
                    detailAdapter.setEmptyView(R.layout.layout_empty_view,mRootView.recycler_browse as ViewGroup)
                } else {
                    // The list is parsed from the whole raw response by the parseHomeDetailData
                    // extension.
                    val detailList = response.parseHomeDetailData()
                    if (page == 1) {
                        detailAdapter.setNewData(detailList)
                    } else {
                        detailAdapter.addData(detailList)
                    }
                }

            }else{
                // A non-200 code rolls the page back the same way a network failure does, then
                // shows the server's msg text.
                if (page > 1) page--
                ToastUtils.showShort(jsonObject.getString("msg"))
            }

        }catch (e:Exception){

        }

    }
    private fun initView(){
        mRootView.tvTitle.text = "采购历史"
        // The adapter is attached here, before initListener registers its click handlers on it.
        mRootView.recycler_browse.layoutManager = LinearLayoutManager(requireContext())
        mRootView.recycler_browse.adapter = detailAdapter
    }
    override fun onCreateFragmentAnimator(): FragmentAnimator = DefaultHorizontalAnimator()

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Status bar styling is reapplied every time this delegate becomes visible again.
        changeStatusBar(mRootView.status_bar_view)
    }
}
