/*
 * Shows a paged product list for one category id (pid), fetched from the home detail list endpoint
 * into a RecyclerView with pull-to-refresh and load-more. Refresh, load-more and LoginEvent share
 * the page counter: each sets it, then calls fetchListData, and the failure paths roll it back.
 * Row-child clicks need login status 1, then warn about sale range or stock, or open the intro
 * dialog and add to the cart. Row clicks open a detail screen on the delegate three parents up.
 * Scrolling drives onHide/onShow through FabScrollListener to toggle the back-to-top button.
 */
package com.jm.ec.ui.home

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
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
import com.jm.ec.app.helper.smoothtop.FabScrollListener
import com.jm.ec.app.helper.smoothtop.HideScrollListener
import com.jm.ec.ui.dialog.ShopIntroduceHelper
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper
import com.jm.ui.widget.AttachButton
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.onClick

class HomeClassifyDelegate : ZenriRioDelegate(), HideScrollListener {

    // 接触外界引用
    var launcherListener: ILauncherListener? = null

    /**
     * Assigned in onCreate before the first fetch in onLazyInitView; it is an empty string when no
     * argument was passed, and it is sent as "pid" with every request.
     */
    private lateinit var pid:String

    override fun setLayout() = R.layout.delegate_home_classify

    private val detailAdapter by lazy {
        HomeDetailListAdapter(R.layout.item_home_detail_list1)
    }

    // 页码
    private var page = 1

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The key matches what create() stores the category id under.
        pid = arguments?.getString(ARGS_ID) ?: ""
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initListener() {
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh)!!.setEnableHeaderTranslationContent(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh)!!.setOnRefreshListener {
            // Going back to 1 makes handleDetailInfo replace the adapter data instead of appending
            // to it.
            page = 1
            fetchListData()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh)!!.finishRefresh()
        }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh)!!.setOnLoadMoreListener {
            // The page number goes up before the request is sent, and goes back down if that
            // request fails.
            page++
            fetchListData()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh)!!.finishLoadMore()
        }

        // Login status other than 1 sends COMPLETE_INFO to the host and stops here.
        detailAdapter.setOnItemChildClickListener { adapter, _, position ->
            if (LoginHelper.loginStatus() != 1) {//未完善信息
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                return@setOnItemChildClickListener
            }
            val entity = detailAdapter.data[position]
            // An erp of "0" shows the sale-range dialog with erp_name; otherwise a stock of "0"
            // only shows the arriving-soon toast.
            if ("0" == entity.erp){
                showSaleRangeRemindDialog(entity.erp_name)
            } else {
                if ("0" == entity.stock) {
                    ToastUtils.showShort("该商品即将到货~")
                }else {
                    // The dialog hands back a quantity and batch code; the batch code is stored on
                    // the entity before AddShopCarHelper.add so it goes with the added item.
                    ShopIntroduceHelper.show(requireContext(),entity){
                            clickNum, batchCode ->
                        entity.batchCode = batchCode
                        AddShopCarHelper.add(requireContext(),launcherListener,entity,clickNum) {
                            ToastHelper.showAddOk(proxyActivity.applicationContext)
                            // already is parsed as an int and the added quantity added to it, e.g.
                            // "2" plus 3 gives "5"; notifyItemChanged then redraws only that row.
                            entity.already = (Integer.parseInt(entity.already) + clickNum).toString()
                            detailAdapter.notifyItemChanged(position)
                        }
                    }
                }
            }
        }

        detailAdapter.setOnItemClickListener { adapter, _, position ->
            if (LoginHelper.loginStatus() != 1) {//未完善信息
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                return@setOnItemClickListener
            }
            val id = detailAdapter.data[position].id
            // Chooses between QFKXShopDetailInfoDelegate (given an empty second argument) and
            // ShopDetailInfoDelegate, both started on the delegate three parent levels up.
            if(LoginHelper.isQFKX()) {
                parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(QFKXShopDetailInfoDelegate.create(id,""))
            }else{
                parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(ShopDetailInfoDelegate.create(id))
            }
        }

        // The listener calls back onHide/onShow on this delegate.
        mRootView.findViewById<RecyclerView>(R.id.recycler)!!.addOnScrollListener(FabScrollListener(this))

        mRootView.findViewById<ImageView>(R.id.iv_pull_top).onClick {
            mRootView.findViewById<RecyclerView>(R.id.recycler)!!.smoothScrollToPosition(0)
        }
    }

    /**
     * Does nothing when proxyActivity is null; the dialog follows this delegate's lifecycle and
     * its positive button only closes it.
     */
    private fun showSaleRangeRemindDialog(erpName:String) {
        proxyActivity?.let {
            MaterialDialog(it)
                .cancelable(true)
                .lifecycleOwner(this)
                .apply {
                    cornerRadius(8f)
                    title(text = "温馨提示")
                    message(text = "该商品所属经营范围：" + erpName + "\n超出您的经营范围，无法购买！")
                    positiveButton(text = "我知道了") {}

                    getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                }.show()
        }
    }

    private fun initView() {
        LinearLayoutManager(requireContext()).let {
            mRootView.findViewById<RecyclerView>(R.id.recycler)!!
                .layoutManager = it
        }
        mRootView.findViewById<RecyclerView>(R.id.recycler)!!
            .adapter = detailAdapter
        // This list screen hides the AttachButton from the shared layout.
        mRootView.findViewById<AttachButton>(R.id.iv_go_zhibo).visibility = View.GONE
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first page loads when the delegate is first lazily shown, not in onBindView, so pid
        // from onCreate is already set.
        fetchListData()
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and removed in onStop, so LoginEvent is only handled while the
        // delegate is started.
        EventBusActivityScope.getDefault(proxyActivity).register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusActivityScope.getDefault(proxyActivity).unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        // A login event reloads from the first page, replacing the list.
        page = 1
        fetchListData()
    }

    // 获取首页详情
    private fun fetchListData() {
        // On success the raw response goes to handleDetailInfo; on failure page drops by one if
        // above 1, so e.g. a failed page 3 leaves page 2 and the next load-more asks for 3 again.
        RestClient.builder()
            .url(JApi.HOME_SHOP_DETAIL_LIST)
            .params("page", page)
            .run {
                params("pid", pid)
            }
            .success {
                    s ->
                handleDetailInfo(s)
            }
            .failure {
                if (page > 1) page--
                ToastUtils.showShort("请检查网络连接~~")
            }
            .build()
            .post()
    }

    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        // Any exception from parsing is swallowed, leaving the list and page as they were.
        try {
            val jsonObject = JSON.parseObject(response)
            // A non-200 code rolls page back just as a network failure does.
            if ("200" != jsonObject.getString("code") && page > 1) page--
            if ("200" == jsonObject.getString("code")) {
                val mData = parseHomeDetailData(response)
                // Page 1 replaces the adapter data; any later page appends to it.
                if (page == 1) {
                    detailAdapter.setNewData(mData)
                }else{
                    detailAdapter.addData(mData)
                }
            } else if ("400" == jsonObject.getString("code")) {
                // Code 400 clears the saved token and asks the host to go to sign-in.
                LoginHelper.saveToken("")
                ToastUtils.showShort("登录秘钥失效，请重新登录~")
                //去登录(登录秘钥过期了)
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
            } else {
                // Any other code shows the server's msg text.
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {

        }

    }

    override fun onHide() {
        mRootView.findViewById<ImageView>(R.id.iv_pull_top).visibility = View.GONE
    }

    override fun onShow() {
        mRootView.findViewById<ImageView>(R.id.iv_pull_top).visibility = View.VISIBLE
    }

    companion object {

        private const val ARGS_ID = "ARGS_ID"
        private const val ARGS_NAME = "ARGS_NAME"

        /**
         * Packs the category id (read back as pid in onCreate) and the name into the arguments
         * Bundle.
         */
        fun create(cateId: String, cateName:String) =
            HomeClassifyDelegate().apply {
                arguments = Bundle().apply {
                    putString(ARGS_ID, cateId)
                    putString(ARGS_NAME, cateName)
                }
            }
    }
}
