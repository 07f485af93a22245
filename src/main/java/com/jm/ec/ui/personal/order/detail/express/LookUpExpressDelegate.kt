/*
 * Shows the logistics details of one order. The order number comes in through the fragment
 * arguments set by create, and the first lazy init posts it to the express list endpoint. The JSON
 * reply is turned into ExpressEntity objects, one per parcel with its route entries, and handed to
 * the parent adapter, which nests a child list for each parcel. Tapping a parcel's copy icon puts
 * its tracking number on the clipboard, and the back button pops this screen.
 */
package com.jm.ec.ui.personal.order.detail.express

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick

/**
 * 查看物流详情
 */
class LookUpExpressDelegate : ZenriRioDelegate() {

    /**
     * Created lazily, so initView, initListener and the response handler all share this one
     * adapter instance.
     */
    private val expressAdapter: ExpressParentAdapter by lazy { ExpressParentAdapter(R.layout.item_express_parent_list) }

    private var orderNumber = ""


    override fun setLayout(): Any {
        return R.layout.delegate_look_up_express
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the argument is missing, the number stays empty and the request is still sent with an
        // empty order_number.
        orderNumber = arguments?.getString(ARGS_ORDER_NUMBER) ?: ""

    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }


    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tvTitle).text = "物流详情"

        mRootView.findViewById<RecyclerView>(R.id.recycler_express).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = expressAdapter
        }

    }

    private fun initListener() {
        //返回键
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        // Only the copy icon is registered as a child click in ExpressParentAdapter, so position
        // is the parcel row whose number gets copied.
        expressAdapter.setOnItemChildClickListener { _, _, position ->
            copyMailNo(expressAdapter.data[position].mailNo)
        }

    }

    /**
     * 复制
     */
    private fun copyMailNo(code: String) {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Label", code)
        clipboard.setPrimaryClip(clipData)
        ToastUtils.showShort("快递单号复制成功")
    }


    // ***************************************************************** 网络请求 *************************************************************


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        //获取快递的信息
        fetchExpressInfo()
    }

    /**
     * 获取快递信息
     */
    private fun fetchExpressInfo() {
        // Runs asynchronously; the success callback hands the raw body to handleExpressListInfo.
        RestClient.builder()
                .url(JApi.MY_ORDER_EXPRESS_LIST)
                .params("order_number", orderNumber)
                .success { response ->
                    handleExpressListInfo(response)
                }
                .build()
                .post()
    }

    /**
     * 处理物流的信息
     */
    private fun handleExpressListInfo(response: String?) {
        JLogger.json(response)
        val dataArray = ArrayList<ExpressEntity>()
        try {
            val mJsonObject = JSON.parseObject(response)
            // The code field is compared as a string. A reply whose code is not "200" only shows
            // its msg as a toast and leaves the list as it was.
            if ("200" == mJsonObject.getString("code")) {
                val mData: JSONArray = mJsonObject.getJSONArray("data")
                // An empty data array shows the empty layout and returns before setNewData, so any
                // rows already in the adapter stay.
                if (mData.size == 0) {
                    expressAdapter.setEmptyView(R.layout.layout_empty_view,
                            mRootView.findViewById<RecyclerView>(R.id.recycler_express))
                    return
                }
                val size = mData.size
                // For example, a data array with two parcels, each with three routes, yields two
                // parent rows, each with a three-row timeline beneath it.
                for (i in 0 until size) {
                    val jsonObject = mData.getJSONObject(i)

                    val mailNo = jsonObject.getString("mailNo")

                    //物流集合数据
                    val routes = jsonObject.getJSONArray("routes")
                    val routesArray = ArrayList<ExpressEntity.Child>()

                    val size1 = routes.size
                    for (j in 0 until size1) {
                        val routeObj = routes.getJSONObject(j)

                        //物流的描述
                        val remark = routeObj.getString("remark")

                        //接收时间
                        val acceptTime = routeObj.getString("acceptTime")

                        // The arguments follow the Child constructor order: time first, remark
                        // second.
                        routesArray.add(ExpressEntity.Child(acceptTime, remark))
                    }

                    dataArray.add(ExpressEntity(mailNo, routesArray))

                }

                // Replaces the adapter's whole list in one step, after all parcels are parsed.
                expressAdapter.setNewData(dataArray)

            } else {
                ToastUtils.showShort(mJsonObject.getString("msg"))
            }

        } catch (e: Exception) {
        }

    }

    // ***************************************************************** 网络请求 *************************************************************

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
    }

    companion object {
        private const val ARGS_ORDER_NUMBER = "ARGS_ORDER_NUMBER"

        /**
         * Use this factory rather than the constructor, since onCreate reads the order number only
         * from the arguments bundle.
         */
        fun create(orderNumber: String): LookUpExpressDelegate {
            val expressDelegate = LookUpExpressDelegate()
            val bundle = Bundle()
            bundle.putString(ARGS_ORDER_NUMBER, orderNumber)
            expressDelegate.arguments = bundle
            return expressDelegate
        }
    }
}
