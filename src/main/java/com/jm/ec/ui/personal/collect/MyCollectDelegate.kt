/*
 * Shows the user's favorited products as a paged list, loaded from the product detail list
 * endpoint with fav set to "1". The first lazy load and pull-to-refresh set page to 1 and replace
 * the adapter data, while load-more increments page and appends. When a request fails or returns a
 * non-200 code, page steps back so the next load-more asks for the same page again. The page
 * counter is state shared by the refresh listeners, fetchListData and handleDetailInfo. Tapping an
 * item's child view leads to a sales-range dialog, an out-of-stock toast, or an add-to-cart flow;
 * tapping the item itself opens a detail screen chosen by LoginHelper.isQFKX().
 */
package com.jm.ec.ui.personal.collect

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.jetbrains.anko.onClick

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

/**
 * 我的收藏
 * */

class MyCollectDelegate() :  ZenriRioDelegate() {

    /**
     * Set in onAttach only when the host activity implements ILauncherListener, otherwise it stays
     * null and null is what AddShopCarHelper.add receives.
     */
    private var launcherListener: ILauncherListener? = null

    private val detailAdapter by lazy { HomeDetailListAdapter(R.layout.item_home_detail_list1) }

    /**
     * One-based page index sent with every request; decrements are guarded by page > 1, so it
     * never goes below 1.
     */
    private var page = 1

    override fun setLayout(): Any {
        return R.layout.delegate_my_collect
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "我的收藏"

        val list = mRootView.findViewById<RecyclerView>(R.id.recycler_collect)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = detailAdapter
    }

    /**
     * The first fetch runs here rather than in onBindView, so data loads only when the fragment's
     * lazy init fires, with page still at 1.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        fetchListData()
    }

    /**
     *查询商品列表数据
     *
     **/
    private fun fetchListData() {
        // Asynchronous; the list is updated only in handleDetailInfo. The failure callback undoes
        // a load-more increment, e.g. page 3 fails and page returns to 2.
        RestClient.builder()
            .url(JApi.HOME_SHOP_DETAIL_LIST)
            .params("page", page)//当前页码
            .params("fav", "1")
            .success { response ->
                handleDetailInfo(response)
            }
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }
    //处理列表数据
    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            if ("200" == jsonObject.getString("code")) {//数据返回成功
                // A total of 0 clears the list and shows the empty view, whatever the current page
                // is.
                val total: Int = JSON.parseObject(response).getJSONObject("data").getIntValue("total")
                if (total == 0) {
                    detailAdapter.setNewData(ArrayList<ShopDetailEntity>())
                    detailAdapter.setEmptyView(R.layout.layout_empty_view, mRootView.findViewById<RecyclerView>(R.id.recycler_collect))
                } else {
                    val data: List<ShopDetailEntity> = parseHomeDetailData(response)
                    // Page 1 replaces the adapter contents, later pages append. For example, a
                    // refresh loads page 1, then two load-mores append pages 2 and 3.
                    if(page == 1) {
                        detailAdapter.setNewData(data)
                    }else{
                        detailAdapter.addData(data)
                    }
                }
            } else {
                // The server rejected the request, so roll back the load-more increment the same
                // way the network failure path does.
                if (page > 1) page--
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            getSupportDelegate().pop()
        }

        //刷新时内容不跟随头部平移
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_collect).setEnableHeaderTranslationContent(false)

        //下拉刷新
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_collect).setOnRefreshListener {
            page = 1
            fetchListData()
            // finishRefresh is called right after the request is started, so the header closes
            // before the response arrives.
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_collect).finishRefresh()
        }

        //上拉加载
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_collect).setOnLoadMoreListener {
            page++
            fetchListData()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_collect).finishLoadMore()
        }

        //item子控件点击事件：加入购物车
        detailAdapter.setOnItemChildClickListener { _, _, position ->
            val entity = detailAdapter.data[position]
            // The erp check comes before the stock check, so an item outside the sales range shows
            // the dialog even when its stock is "0".
            if ("0" == entity.erp) {//跨区域购买提醒
                showSaleRangeRemindDialog(entity.erp_name)
            } else {
                if ("0"==entity.stock){//当前可售数量为0，按钮点击弹Toast提示：该商品即将到货~
                    ToastUtils.showShort("该商品即将到货~")
                    return@setOnItemChildClickListener
                }
                // The picker's callback supplies a quantity and batch codes. The batch codes are
                // stored on the entity before the add call, so AddShopCarHelper receives them with
                // the entity.
                ShopIntroduceHelper.show(
                    requireContext(),
                    entity
                ) { number, batchCodes ->
                    entity.batchCode = batchCodes

                    AddShopCarHelper.add(
                        requireContext(),
                        launcherListener,
                        entity,
                        number
                    ) {
                        //加入购物车成功
                        ToastHelper.showAddOk(getProxyActivity().getApplicationContext())
                        // already is kept as a string: it is parsed to an int, the added quantity
                        // is summed in, and the result is written back, e.g. "2" plus 3 becomes
                        // "5".
                        entity.already = entity.already.toInt()
                                .plus(number).toString()
                        // Only this row is rebound to show the new already count.
                        detailAdapter.notifyItemChanged(position)
                    }
                }
            }
        }

        //item点击事件：进入商品详情
        detailAdapter.setOnItemClickListener { _, _, position ->
            val entity = detailAdapter.data[position]
            val id = entity.id

            // For a QFKX login, the QFKX detail screen is opened with an empty second argument;
            // every other login opens the standard detail screen with the id alone.
            if (LoginHelper.isQFKX()) {
                val fragment = QFKXShopDetailInfoDelegate.create(id, "")
                getSupportDelegate().start(fragment)
            }else {
                val fragment = ShopDetailInfoDelegate.create(id)
                getSupportDelegate().start(fragment)
            }
        }
    }

    /**
     * 销售区域提醒
     * @param erpName: 销售区域名称
     */
    private fun showSaleRangeRemindDialog(erpName: String) {
        val activity  = getProxyActivity()
        // The dialog is built only when a proxy activity exists. lifecycleOwner ties the dialog to
        // this fragment's lifecycle.
        activity?.run {
            MaterialDialog(activity)
                .cancelable(true)
                .lifecycleOwner(this@MyCollectDelegate)
                .apply {
                    cornerRadius(8f)
                    title(text = "温馨提示")
                    message(
                        text = "该商品所属经营范围：$erpName\n超出您的经营范围，无法购买！"
                    )
                    // The empty handler means the positive button only closes the dialog.
                    positiveButton(text = "我知道了") { }
                    getActionButton(WhichButton.POSITIVE)
                        .updateTextColor(Color.parseColor("#3aaefc"))
                }.show()
        }

    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs each time the fragment becomes visible, so the status bar view is adjusted again
        // after returning from a detail screen.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

}
