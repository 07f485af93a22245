/*
 * Shows a list of red packets that can be claimed. onLazyInitView loads the list through
 * fetchPackageInfo, and handleGainPackageInfo either replaces the adapter data or shows an empty
 * view. Tapping a row's button opens ShopCarCouDanDelegate for a coupon already held, or posts a
 * claim request. The tapped position and entity are stored first, so handleGainInfo can mark that
 * row claimed and redraw it when the reply code is 200. Server errors appear as toasts, and
 * exceptions while parsing are swallowed.
 */
package com.jm.ec.ui.personal.redpackage.gain

import android.os.Bundle
import android.view.View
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
import com.jm.ec.app.helper.parseGainPackageData
import com.jm.ec.ui.car.ShopCarCouDanDelegate
import com.jm.ec.ui.personal.redpackage.PackageInfoEntity
import com.jm.ec.ui.personal.redpackage.RedPackageParentDelegate
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.jetbrains.anko.onClick

/**
 * 红包领取Delegate
 */
class GainPackageDelegate :ZenriRioDelegate(){
    override fun setLayout(): Any? = R.layout.delegate_gain_package

    /**
     * The adapter is created on first access and then reused for the life of this delegate.
     */
    private val gainPackageAdapter: GainPackageAdapter by lazy {
        GainPackageAdapter(R.layout.item_gain_red_package_list)
    }
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView(){
        mRootView.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(requireContext())
        mRootView.findViewById<RecyclerView>(R.id.recycler).adapter = gainPackageAdapter
    }

    private fun initListener(){
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }
        mRootView.findViewById<TextView>(R.id.tv_my_package).onClick {
            supportDelegate.start(RedPackageParentDelegate())
        }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_gain).setEnableHeaderTranslationContent(false)
        // Pull-to-refresh is disabled here, so the refresh listener below runs only if refresh is
        // turned back on.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_gain).setEnableRefresh(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_gain).setOnRefreshListener {
            fetchPackageInfo()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_gain).finishRefresh()
        }

        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_gain).setOnLoadMoreListener {
            // Load-more ends at once with no request, so the list has no paging.
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_gain).finishLoadMore()
        }

        gainPackageAdapter.setOnItemChildClickListener{adapter, view, position ->
            mPosition = position
            // These fields must be set before gainCouponWithId, because the asynchronous reply
            // reads them to find the row.
            entity = gainPackageAdapter.data[position]
            val id =  gainPackageAdapter.data[position].id
            if (entity.hasGained){
                supportDelegate.start(ShopCarCouDanDelegate.create(id.toString(),"",entity.title))
            }else{
                gainCouponWithId(id)
            }
        }
    }
    /**
     * The row that handleGainInfo redraws after a claim succeeds.
     */
    var mPosition:Int = 0
    /**
     * Only assigned in the child-click listener, which is the only caller of gainCouponWithId.
     */
    lateinit var entity:PackageInfoEntity
    /**
     * Posts the coupon id while a loader is shown, and passes the response body to handleGainInfo.
     */
    private fun gainCouponWithId (id : Int){
        RestClient.builder()
            .url(JApi.GAIN_PACKAGE_WITH_ID)
            .params("id", id)
            .loader(requireContext())
            .success {
                handleGainInfo(it)
            }
            .build()
            .post()
    }

    private fun handleGainInfo(response:String) {
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            // fastjson getString turns a numeric code into text, so both 200 and "200" match.
            if ("200" == code) {
                    ToastHelper.showGainOk(proxyActivity.applicationContext)
                    // The entity is the adapter's own list element, so changing it in place and
                    // rebinding that row changes the button to 立即使用.
                    entity.hasGained = true
                    gainPackageAdapter.notifyItemChanged(mPosition)
            } else {
                val msg = jsonObject.getString("msg")
                ToastUtils.showShort(msg)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The first fetch waits for lazy init, so the request is not sent when the view is bound.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchPackageInfo()
    }

    private fun fetchPackageInfo() {
        RestClient.builder()
            .url(JApi.GAIN_PACKAGE_LIST)
            .loader(requireContext())
            .success {
                handleGainPackageInfo(it)
            }
            .build()
            .post()
    }

    private fun handleGainPackageInfo(response:String){
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            if ("200" == code) {
                // If "data" is absent, data.size throws and the empty catch leaves the current
                // list as it is.
                val data = com.alibaba.fastjson.JSON.parseObject(response).getJSONArray("data")
                if (data.size == 0) {
                    // An empty result clears any earlier rows before the empty view is attached to
                    // the RecyclerView.
                    gainPackageAdapter.data.clear()
                    gainPackageAdapter.notifyDataSetChanged()
                    gainPackageAdapter.setEmptyView(R.layout.layout_empty_view, mRootView.findViewById<RecyclerView>(R.id.recycler))
                } else {
                  // The whole response string goes to parseGainPackageData, and setNewData
                  // replaces the current rows.
                  val list =   parseGainPackageData(response)
                    gainPackageAdapter.setNewData(list)
                }
            } else {
                val msg = jsonObject.getString("msg")
                ToastUtils.showShort(msg)
            }
        } catch (e: Exception) {
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The status bar is re-applied each time this delegate becomes visible, including when
        // returning from screens it started.
        changeStatusBar(mRootView.findViewById<View>(R.id.status_bar_view))
    }

}
