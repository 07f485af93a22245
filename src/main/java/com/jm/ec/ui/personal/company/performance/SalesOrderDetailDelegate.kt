/*
 * Shows the detail of one sales order. The id, profit and status travel in the fragment arguments
 * and are read back in onCreate. The lazy-init callback posts the id to the order detail endpoint,
 * turns a "200" reply into an OrderDetailEntity and fills the header texts and goods list. The
 * list and back button are wired only after the enter animation ends.
 */
package com.jm.ec.ui.personal.company.performance

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.parseOrderDetailData
import com.jm.ec.ui.car.PicDetailAdapter
import com.jm.ec.ui.personal.order.detail.OrderDetailEntity
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

class SalesOrderDetailDelegate:ZenriRioDelegate() {

    companion object {
        private const val ARGS_ID = "ARGS_ID"
        private const val ARGS_PROFIT = "ARGS_PROFIT"
        private const val ARGS_ORDER_STATUS = "ARGS_ORDER_STATUS"

        /**
         * Arguments are stored in a Bundle so they survive the framework recreating the fragment;
         * onCreate reads them back under the same keys.
         */
        fun create(orderId: Int,profit:String, orderStatus:String): SalesOrderDetailDelegate {
            val delegate = SalesOrderDetailDelegate()
            val bundle = Bundle()
            bundle.putInt(ARGS_ID, orderId)
            bundle.putString(ARGS_PROFIT, profit)
            bundle.putString(ARGS_ORDER_STATUS, orderStatus)
            delegate.arguments = bundle
            return delegate
        }
    }
    private var orderId :Int = 0
    /**
     * A single adapter instance is attached to the RecyclerView in initView and receives the goods
     * list in updateUI.
     */
    private val picDetailAdapter by lazy { PicDetailAdapter(R.layout.item_shop_pic_detail_list) }
    /**
     * Assigned only when the detail reply has code "200". Reading it earlier throws, so updateUI
     * is called only right after assignment.
     */
    private lateinit var entity: OrderDetailEntity
    private var profit = ""
    private var orderStatus = ""


    override fun setLayout(): Any {
        return R.layout.delegate_sales_order_detail
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The elvis defaults cover a missing arguments Bundle, giving id 0 and empty strings.
        orderId = arguments?.getInt(ARGS_ID) ?:0
        profit = arguments?.getString(ARGS_PROFIT) ?:""
        orderStatus = arguments?.getString(ARGS_ORDER_STATUS)?:""
    }

    /**
     * View setup runs after the enter animation, not in onBindView.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<RecyclerView>(R.id.recycler_medicine_detail)
            .apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = picDetailAdapter
                // Draws a 1dp light-grey divider between goods rows, inset 10dp on the left and
                // right.
                addItemDecoration(
                    HorizontalDividerItemDecoration.Builder(requireContext())
                        .color(Color.parseColor("#F1F1F1"))
                        .size(ConvertUtils.dp2px(1f))
                        .margin(ConvertUtils.dp2px(10f), ConvertUtils.dp2px(10f))
                        .build())
            }
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick { supportDelegate.pop() }
    }

    /**
     * The network fetch starts from the library's lazy-init callback rather than from onCreate.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchOrderDetailInfo()
    }

    /**
     * 获取订单详情基本信息
     */
    private fun fetchOrderDetailInfo(){
        // Sends the order id as "id". Only the success path is handled, and the raw reply string
        // goes to handleOrderDetailInfo.
        RestClient.builder()
            .url(JApi.MY_ORDER_DETAIL)
            .params("id", orderId)
            .success { response -> handleOrderDetailInfo(response) }
            .build().post()
    }

    /**
     * 解析订单详情基本信息
     */
    private fun handleOrderDetailInfo(response: String){
        JLogger.json(response)
        try {
            // The reply is parsed once to read "code". On "200" the same string is parsed again
            // into the entity; otherwise "msg" is toasted. Parse errors are swallowed and leave
            // the screen unchanged.
            val objResult = JSON.parseObject(response)
            val resultCode: String? = objResult.getString("code")
            if ("200" == resultCode) {
                entity = response.parseOrderDetailData()
                updateUI()
            } else {
                ToastUtils.showShort(objResult.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    private fun updateUI() {
        mRootView.findViewById<TextView>(R.id.tv_shop_name).text = entity.customerName
        mRootView.findViewById<TextView>(R.id.tv_add_order_time).text = "下单时间：${entity.postDate}"
        mRootView.findViewById<TextView>(R.id.tv_order_status).text = entity.order_status
        picDetailAdapter.setNewData(entity.goodsList)
        // Counts list entries, so three goods entries show "共3件商品".
        mRootView.findViewById<TextView>(R.id.tv_sum_number).text = "共${entity.goodsList.size}件商品"
        // Profit comes from the arguments, not the reply. For example, "12.50" shows "本单收益:
        // ¥12.50".
        mRootView.findViewById<TextView>(R.id.tv_sum_profit).text = "本单收益: ¥${profit}"
    }
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Applies the status bar styling to the layout's status_bar view each time the fragment
        // becomes visible.
        changeStatusBar(mRootView.findViewById(R.id.status_bar))
    }
}
