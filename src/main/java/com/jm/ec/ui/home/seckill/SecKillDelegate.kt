/*
 * Shows a paged list of flash-sale products fetched from the product list endpoint with activity
 * "4", with pull-to-refresh and load-more. The shared page field drives both the request and
 * whether results replace or extend the list. Every failure path steps it back when it is above 1.
 * Tapping a row's child view checks business scope and stock, then opens a quantity picker and
 * adds the item to the cart. Tapping the row opens a detail screen chosen by login type. Loading
 * starts on lazy init, after onBindView has set up the adapter and header.
 */
package com.jm.ec.ui.home.seckill

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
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
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick

class SecKillDelegate : ZenriRioDelegate() {
    /**
     * 1-based page; on page 1 the response replaces the list, higher pages are appended.
     */
    private var page = 1
    /**
     * Stays null unless the host implements ILauncherListener, in which case null is what the cart
     * helper receives.
     */
    private var launcherListener: ILauncherListener? = null
    private val detailAdapter by lazy { HomeDetailListAdapter(R.layout.item_home_detail_list1) }

    override fun setLayout(): Any = R.layout.delegate_sec_kill

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ILauncherListener) {
            launcherListener = context
        }
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_sec_kill).apply {
            setEnableHeaderTranslationContent(false)
            setOnRefreshListener {
                // Resetting to 1 makes handleDetailInfo replace the data instead of appending.
                // finishRefresh runs right away, not when the response arrives.
                page = 1
                fetchSaleFlashInfo()
                finishRefresh()
            }
            setOnLoadMoreListener {
                // The page is bumped before the fetch because the fetch reads the field directly;
                // a request that fails or answers another code gives it back.
                page++
                fetchSaleFlashInfo()
                finishLoadMore()
            }
        }

        // The checks run in order, so an out-of-scope item whose stock is also "0" shows the scope
        // dialog, not the toast.
        detailAdapter.setOnItemChildClickListener { adapter, view, position ->
            val entity = detailAdapter.data[position]
            if (entity.erp == "0") {//超出经营范围
                showSaleRangeRemindDialog(entity.erp_name)
            } else if (entity.stock == "0") {
                ToastUtils.showShort("该商品即将到货~")
            } else {
                ShopIntroduceHelper.show(requireContext(), entity) { number, batchCodes ->
                    entity.batchCode = batchCodes
                    AddShopCarHelper.add(requireContext(), launcherListener, entity, number) {
                        ToastHelper.showAddOk(proxyActivity.applicationContext)
                        // The picked quantity is added as an integer, so already "3" plus number 2
                        // becomes "5".
                        entity.already = (entity.already.toInt() + number).toString()
                        // 列表有一个头部，位置需要加 1
                        detailAdapter.notifyItemChanged(position + 1)
                    }
                }
            }
        }

        detailAdapter.setOnItemClickListener { adapter, view, position ->
            val id = detailAdapter.data[position].id
            // The QFKX detail screen takes a second argument, passed here as an empty string.
            if (LoginHelper.isQFKX()) {
                supportDelegate.start(QFKXShopDetailInfoDelegate.create(id, ""))
            } else {
                supportDelegate.start(ShopDetailInfoDelegate.create(id))
            }
        }
    }

    private fun showSaleRangeRemindDialog(erpName: String) {
        proxyActivity?.let {

            // lifecycleOwner(this) lets the dialog be dismissed with this fragment's lifecycle.
            MaterialDialog(it).cancelable(true).lifecycleOwner(this).apply {
                cornerRadius(8f)
                title(text = "温馨提示")
                message(text = "该商品所属经营范围：$erpName\n超出您的经营范围，无法购买！")
                // The empty callback means the button only closes the dialog.
                positiveButton(text = "我知道了") {}
                getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                show()
            }
        }
    }


    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "秒杀专区"
        mRootView.findViewById<RecyclerView>(R.id.recycler_sec_kill).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = detailAdapter
        }
        // Inflated without a parent because the adapter, not the root view, owns the header.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.header_sec_kill, null)
        detailAdapter.addHeaderView(view)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first request runs with page 1, so its result fills the list through setNewData.
        fetchSaleFlashInfo()
    }

    private fun fetchSaleFlashInfo() {
        // Network failure and error roll the page back the same way as a non-200 code. For
        // example, a load-more moves page from 2 to 3, the request fails and page returns to 2, so
        // the next load-more asks for 3 again.
        RestClient.builder()
                .url(JApi.HOME_SHOP_DETAIL_LIST).params("page", page)
                .params("activity", "4")
                .success { handleDetailInfo(it) }
                .failure { if (page > 1) page-- }
                .error { _, _ -> if (page > 1) page-- }
                .build().post()
    }

    private fun handleDetailInfo(response: String?) {
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            // The code is compared as a string, so a numeric 200 in the JSON still matches through
            // getString.
            if ("200" == jsonObject.getString("code")) {
                val data = parseHomeDetailData(response)
                if (page == 1) {
                    detailAdapter.setNewData(data)
                } else {
                    detailAdapter.addData(data)
                }
            } else {
                if (page > 1) page--
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {
            // A parse failure also rolls the page back, but unlike a non-200 code it shows no
            // message.
            if (page > 1) page--

        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs each time the screen becomes visible again, for example on returning from a detail
        // screen.
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }
}
