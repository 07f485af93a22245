/*
 * Shows one promotion's goods as a paged two-column grid, with pull-to-refresh, load-more,
 * category filtering and add-to-cart. create stores the code and title in arguments, onCreate
 * reads them back, onBindView sets up the toolbar, header image and grid, and onLazyInitView makes
 * the first fetch. fetchShopListData posts the page, code and category ids, and handleDetailInfo
 * parses the reply, replacing the list on page 1 or appending to it later. page, parentId and
 * childId are shared by the listeners and the fetch, and must be set before fetchShopListData
 * runs.
 */
package com.jm.ec.ui.qfkx.hdzq

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.gyf.immersionbar.ImmersionBar
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.getDefaultWallPaperPic
import com.jm.ec.app.helper.parseQFHomeDetailData
import com.jm.ec.app.helper.Pick2LineageDialog
import com.jm.ec.app.helper.ToolbarHelper
import com.jm.ec.app.helper.AddShopCarHelper
import com.jm.ec.ui.dialog.ShopIntroduceHelper
import com.jm.ec.ui.home.ShopDetailEntity
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper

import kotlinx.android.synthetic.main.delegate_qf_hd_area.view.*

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * 活动专区
 */
class QfHdAreaDelegate : ZenriRioDelegate() {

    companion object {
        private const val ARGS_ID = "ARGS_ID"
        private const val ARGS_TITLE = "ARGS_TITLE"
        /**
         * tid is stored under ARGS_ID, read back in onCreate as specialId and sent to the server
         * as "code".
         */
        fun create(tid: String, title: String) = QfHdAreaDelegate().apply {
            arguments = Bundle().apply {
                putString(ARGS_ID, tid)
                putString(ARGS_TITLE, title)
            }
        }
    }

    /**
     * One-based page number sent with each request; listeners change it before fetching, and
     * failed or non-200 replies step it back.
     */
    private var page = 1
    /**
     * Empty parentId and childId mean no category filter; only the picker in initListener sets
     * them.
     */
    private var parentId = ""
    private var childId = ""
    /**
     * Assigned only in handleDetailInfo when a reply has a nonzero total; read by the category
     * picker and by updateUI.
     */
    private lateinit var detailData: QFShopListEntity
    /**
     * Set in onAttach only when the host activity implements ILauncherListener, otherwise null;
     * handed to AddShopCarHelper.
     */
    var launcherListener: ILauncherListener? = null
    private lateinit var specialId: String
    private lateinit var specialName: String
    private val detailAdapter by lazy { QfkxShopListAdapter(R.layout.item_controller_child_detail_list) }

    override fun setLayout() = R.layout.delegate_qf_hd_area

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener)
            this.launcherListener = activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to empty strings, so the request then sends an empty code.
        specialName = arguments?.getString(ARGS_TITLE) ?: ""
        specialId = arguments?.getString(ARGS_ID) ?: ""
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        ToolbarHelper.initFullBar(mRootView.detail_toolbar, this.getProxyActivity() as AppCompatActivity)
        initView()
        initListener()
    }

    private fun initListener() {
        // Refresh goes back to page 1; finishRefresh is called in the same callback that starts
        // the fetch, not from the reply.
        mRootView.smart_refresh_hd_area.setOnRefreshListener {
            page = 1
            fetchShopListData()
            mRootView.smart_refresh_hd_area.finishRefresh()
        }
        mRootView.smart_refresh_hd_area.setOnLoadMoreListener {
            // Load-more raises page before fetching; if that request fails the page is decremented
            // again, e.g. a failing page 3 returns to 2, so the next load-more asks for 3 again.
            page++
            fetchShopListData()
            mRootView.smart_refresh_hd_area.finishLoadMore()
        }
        mRootView.detail_toolbar.setNavigationOnClickListener { supportDelegate.pop() }
        // Opens the detail screen with the tapped item's id and batchCode.
        detailAdapter.setOnItemClickListener { _, _, pos ->
            supportDelegate.start(
                QFKXShopDetailInfoDelegate.create(
                    detailAdapter.data[pos].id,
                    detailAdapter.data[pos].batchCode
                )
            )
        }
        // An erp of "0" shows the out-of-scope dialog and a stock of "0" shows an arriving-soon
        // toast; only other items reach the quantity chooser and the cart.
        detailAdapter.setOnItemChildClickListener { _, _, pos ->
            val shopEntity: ShopDetailEntity = detailAdapter.data[pos]
            if (shopEntity.erp == "0") {
                //经营范围外提醒
                showSaleRangeRemindDialog(shopEntity.erp_name)
                return@setOnItemChildClickListener
            } else if (shopEntity.stock == "0") {
                ToastUtils.showShort("该商品即将到货~")
                return@setOnItemChildClickListener
            }
            ShopIntroduceHelper.show(
                requireContext(),
                shopEntity
            ) { addShopNumber, batchCode ->
                shopEntity.batchCode = batchCode
                AddShopCarHelper.add(
                    requireContext(),
                    launcherListener,
                    shopEntity,
                    addShopNumber
                ) {
                    ToastHelper.showAddOk(proxyActivity.applicationContext)
                }
            }
        }
        mRootView.iv_select.onClick {
            Pick2LineageDialog.picker(requireActivity(), "分类选择") { parentPosition, childPosition ->
                if (parentPosition.toInt() == 0) {
                    parentId = ""
                    childId = ""
                } else {
                    parentId = detailData.classifyList[parentPosition.toInt()].parentId
                    childId =
                        detailData.classifyList[parentPosition.toInt()].child[childPosition.toInt()].childId
                }
                // A new category starts again from the first page.
                page = 1
                fetchShopListData()
            }
        }
    }

    /**
     * 经营范围外提醒dialog
     */
    private fun showSaleRangeRemindDialog(erpName: String) {
        // With no proxyActivity the dialog is simply not shown.
        proxyActivity?.let {
            MaterialDialog(it).show {
                cancelable(true)
                // Binds the dialog to this fragment's lifecycle so it is dismissed when the
                // fragment is destroyed.
                lifecycleOwner(this@QfHdAreaDelegate)
                cornerRadius(literalDp = 8f)
                title(text = "温馨提示")
                message(
                    text =
                    "该商品所属经营范围：" + erpName + "\n超出您的经营范围，无法购买！"
                )
                positiveButton(text = "我知道了") { }
                getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
            }
        }
    }

    private fun initView() {
        mRootView.toolbar_layout.title = specialName
        // The header image takes the full screen width and 60% of it as height, e.g. 1080 px wide
        // gives 648 px high.
        val screenWidth = ScreenUtils.getScreenWidth()
        val params = mRootView.ivImage.layoutParams
        params.height = (screenWidth * 0.6).toInt()
        params.width = screenWidth
        mRootView.recycler_hd_area?.let {
            it.layoutManager = GridLayoutManager(requireContext(), 2)
            it.adapter = detailAdapter
        }
    }

    /**
     * The first fetch waits for lazy init rather than running in onBindView.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchShopListData()
    }

    private fun fetchShopListData() {
        JLogger.d("PARAMS--specialId", specialId)
        JLogger.d("PARAMS--childId", childId)
        JLogger.d("PARAMS--pid", parentId)
        // The endpoint depends on LoginHelper.isQFKX(); both receive the same four parameters.
        RestClient.builder()
            .url(if (LoginHelper.isQFKX()) JApi.BATCH_CODE_GOODS_LIST else JApi.HOME_SHOP_DETAIL_LIST)
            .params("page", page)
            .params("code", specialId)
            .params("category_id", childId)
            .params("pid", parentId)
            .success { handleDetailInfo(it) }
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }

    private fun handleDetailInfo(response: String?) {
        JLogger.json(response)
        try {
            // The code is compared as the string "200"; any other code steps page back and toasts
            // the server's msg.
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            if ("200" == code) {
                val jsonObject1 = JSON.parseObject(response)
                val data = jsonObject1.getJSONObject("data")
                val jsonTotal = data.getIntValue("total")
                // An empty result clears the list, shows the empty view, collapses the app bar and
                // hides the filter button unless a category is chosen. It returns before parsing,
                // so detailData keeps its earlier value.
                if (jsonTotal == 0) {
                    detailAdapter.data.clear()
                    detailAdapter.notifyDataSetChanged()
                    detailAdapter.setEmptyView(R.layout.layout_empty_view, mRootView.recycler_hd_area)
                    mRootView.app_bar.setExpanded(false)
                    if (parentId.isEmpty() && childId.isEmpty()) mRootView.iv_select.visibility = View.GONE
                    return
                }
                detailData = parseQFHomeDetailData(response)
                // Page 1 replaces the list and applies the header data through updateUI; later
                // pages only append goods.
                if (page == 1) {
                    detailAdapter.setNewData(detailData.shopList)
                    updateUI(response)
                } else {
                    detailAdapter.addData(detailData.shopList)
                }
            } else {
                if (page > 1) page--
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    private fun updateUI(response: String?) {
        // is_filter 0 hides the category button; any other value saves the raw response through
        // saveShopType and shows the button.
        when (detailData.is_filter) {
            0 -> mRootView.iv_select.visibility = View.GONE
            else -> {
                LoginHelper.saveShopType(response!!)//保存shop类别
                mRootView.iv_select.visibility = View.VISIBLE
            }
        }
        // Color.parseColor throws on an unparseable string, and that exception reaches the empty
        // catch in handleDetailInfo after the list has already been set.
        mRootView.coordinator_layout.setBackgroundColor(Color.parseColor(detailData.backgroundColor))
        // With no topicPicture, Glide loads an empty string, so a random default wallpaper is
        // shown as placeholder and error, fading in over 1800 ms; the two random picks can differ.
        if (TextUtils.isEmpty(detailData.topicPicture)) Glide.with(requireContext()).load("")
            .placeholder(getDefaultWallPaperPic().random()).error(
            getDefaultWallPaperPic().random()
        ).transition(DrawableTransitionOptions.withCrossFade(1800)).into(mRootView.ivImage)
        else Glide.with(requireContext()).load(detailData.topicPicture).into(mRootView.ivImage)
    }

    /**
     * Pushes and pops of this screen slide horizontally.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reapplied each time the fragment becomes visible, so returning from another screen
        // restores the transparent status bar and dark icons.
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init()
    }


}
