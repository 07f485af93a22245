/*
 * Shows one special area's goods as a paged list: the area id and title arrive as fragment
 * arguments, and each page is fetched by a POST request. The page counter is shared state:
 * pull-to-refresh resets it, load-more raises it, and the response handler reads it to decide
 * whether to replace or append rows. Taps on a row first check the login status, then either open
 * the goods detail screen or run the add-to-cart flow. Arguments must be set through create()
 * before onCreate reads them, and the first fetch only starts from onLazyInitView.
 */
package com.jm.ec.ui.home.salecontroller.list

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.AddShopCarHelper
import com.jm.ec.app.helper.parseHomeDetailData
import com.jm.ec.ui.dialog.ShopIntroduceHelper
import com.jm.ec.ui.home.HomeDetailListAdapter
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.jetbrains.anko.onClick

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

class ControllerListDelegate : ZenriRioDelegate() {

    /**
     * Set only when the host activity implements ILauncherListener; otherwise it stays null and
     * the login redirects below silently do nothing through the safe calls.
     */
    var launcherListener: ILauncherListener? = null
    private var specialName = ""
    private var specialId = ""
    /**
     * Read by handleDetailInfo when a response arrives, not when the request is sent. For example,
     * after two load-mores the next response is treated as page 3 and appended.
     */
    private var page = 1
    /**
     * Created on first access, which happens in initView when the adapter is attached to the
     * RecyclerView.
     */
    private val detailAdapter by lazy { HomeDetailListAdapter(R.layout.item_home_detail_list1) }

    override fun setLayout(): Any {
        return R.layout.delegate_controller_list
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        activity.run {
            if (this is ILauncherListener) {
                this@ControllerListDelegate.launcherListener = this
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing bundle or key yields empty strings, so the title shows blank and the request
        // sends an empty pid.
        specialName = arguments?.getString(ARGS_NAME) ?: ""
        specialId = arguments?.getString(ARGS_ID) ?: ""
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = specialName
        mRootView.findViewById<RecyclerView>(R.id.recycler_special_area).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = detailAdapter
        }
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
            // Hides the soft keyboard that may still be open from the previous screen after
            // popping back.
            KeyboardUtils.hideSoftInput(proxyActivity)
        }
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_special_area).apply {
            setEnableHeaderTranslationContent(false)
            setOnRefreshListener {
                page = 1
                fetchListData()
                finishRefresh()
            }
            setOnLoadMoreListener {
                page += 1
                fetchListData()
                finishLoadMore()
            }
        }
        detailAdapter.setOnItemChildClickListener { adapter, view, position ->
            val entity = detailAdapter.data[position]
            // Checks run in order: not logged in, then an erp of "0" (purchase outside the
            // business scope), then a stock of "0". Only a row passing all three opens the picker
            // that returns a quantity and a batch code.
            if (LoginHelper.loginStatus() != 1) {
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
            } else if (entity.erp == "0") {
                showSaleRangeRemindDialog(entity.erp_name)
            } else if (entity.stock == "0") {
                ToastUtils.showShort("该商品即将到货~")
            } else
                ShopIntroduceHelper.show(requireContext(), entity) { number, batchCode ->
                    entity.batchCode = batchCode
                    // On success the purchased count is updated locally; with already "2" and
                    // number 3 it becomes "5", and only that row is redrawn.
                    AddShopCarHelper.add(requireContext(), launcherListener, entity, number) {
                        ToastHelper.showAddOk(proxyActivity.applicationContext)
                        entity.already = (entity.already.toInt() + number).toString()
                        detailAdapter.notifyItemChanged(position)
                    }
                }
        }
        detailAdapter.setOnItemClickListener { adapter, view, position ->
            if (LoginHelper.loginStatus() != 1) {
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                return@setOnItemClickListener
            }
            // Uses the row's batchCode, which an earlier add-to-cart on the same row may have
            // overwritten with the batch picked in the dialog.
            supportDelegate.start(
                QFKXShopDetailInfoDelegate.create(
                    detailAdapter.data[position].id,
                    detailAdapter.data[position].batchCode
                )
            )
        }
    }

    /**
     * 经营范围提醒弹窗
     */
    private fun showSaleRangeRemindDialog(erpName: String) {
        proxyActivity?.let {
            // Binding to this fragment's lifecycle lets MaterialDialogs dismiss the dialog when
            // the fragment is destroyed.
            MaterialDialog(it).cancelable(true).lifecycleOwner(this).cornerRadius(8f).show {
                title(text = "温馨提示")
                message(text = "该商品所属经营范围：${erpName}\n超出您的经营范围，无法购买！")
                positiveButton(text = "我知道了") {}
                getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
            }
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first page loads here rather than in onBindView, so it loads when the fragment is
        // first lazily initialised.
        fetchListData()
    }

    private fun fetchListData() {
        // Sends the current specialId as pid and the current page number; handleDetailInfo runs
        // only on the success callback.
        RestClient.builder()
            .url(JApi.BATCH_CODE_GOODS_LIST)
            .params("pid", specialId)
            .params("page", page)
            .success {
                // 处理详情返回数据
                handleDetailInfo(it)
            }
            .build()
            .post()
    }

    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        // Any parse or adapter exception is caught and ignored, leaving the list as it was.
        try {
            val jsonObject = JSON.parseObject(response)
            // The code is compared as a string; any other value shows the server's msg field as a
            // toast.
            if ("200" == jsonObject.getString("code")) {
                val list = parseHomeDetailData(response)
                // An empty first page clears the old rows and shows the empty view. A non-empty
                // first page replaces the data. Later pages are appended, so an empty later page
                // adds nothing.
                if (page == 1) {
                    if (list.size == 0) {
                        detailAdapter.data.clear()
                        detailAdapter.notifyDataSetChanged()
                        detailAdapter.setEmptyView(R.layout.layout_empty_view, mRootView.findViewById(R.id.recycler_special_area))
                    } else
                        detailAdapter.setNewData(list)
                } else
                    detailAdapter.addData(list)
            } else {
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {

        }

    }


    companion object {
        private const val ARGS_NAME = "ARGS_NAME"
        private const val ARGS_ID = "ARGS_ID"

        /**
         * The id comes first and the display name second, the reverse of the order in which
         * onCreate reads them.
         */
        fun create(cateId: String, cateName: String): ControllerListDelegate {
            val delegate = ControllerListDelegate()
            delegate.arguments = bundleOf(
                ARGS_ID to cateId,
                ARGS_NAME to cateName
            )
            return delegate
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        // 横向动画
        return DefaultHorizontalAnimator()
    }


    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs every time the fragment becomes visible, so the status bar styling is reapplied
        // after returning from a pushed screen.
        changeStatusBar(mRootView.findViewById<View>(R.id.status_bar_view))
    }
}
