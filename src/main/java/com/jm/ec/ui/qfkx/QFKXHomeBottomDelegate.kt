/*
 * Shows a home tab that loads the user's profile and menu groups, plus today's and this month's
 * order figures, over REST, and fills a 4-column icon grid and six number views from the JSON.
 * Three menu entries open Flutter pages. Each page has a FlutterRouterManager and a MethodChannel
 * on that manager's engine. On a tap, the fragment sends token and member_id on the channel,
 * pushes the page, and later pops that engine's route when Dart sends a pop notice back. The yjgl
 * and khsb engines are built in onBindView. The zdcp engine is rebuilt in updateUI after each
 * user-info response, because its route depends on dataPermission. The other entries start native
 * delegates, and pull-to-refresh repeats all three requests.
 */
package com.jm.ec.ui.qfkx

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.bottom.BottomItemDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.ext.setDINTypeface
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.FlutterRouterManager
import com.jm.ec.ui.personal.company.performance.MySalePerformDelegate
import com.jm.ec.ui.personal.setting.SettingDelegate
import com.jm.ec.ui.qfkx.cpdt.ProductDynamicDelegate
import com.jm.ec.ui.qfkx.home.cpml.ProductSummaryDelegate
import com.jm.ec.ui.qfkx.home.customer.MyQFSaleCustomerDelegate
import com.jm.ec.ui.qfkx.home.order.QfManagerOrderParentDelegate
import com.jm.ec.ui.qfkx.home.order.child.QfOrderListDelegate
import com.jm.ec.ui.qfkx.home.yjtj.QfManagerYjTjDelegate
import com.jm.ec.ui.qfkx.month_act.SaleSaleMonthActDelegate
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.text.SimpleDateFormat
import java.util.Date
import org.jetbrains.anko.onClick

/**
 * One instance handles calls from all three channels, so onMethodCall can tell the pages apart
 * only by method name.
 */
class QFKXHomeBottomDelegate : BottomItemDelegate(), MethodChannel.MethodCallHandler {
    /**
     * Holds the mixed cell list from updateUI: headers, menus, placeholders and footers. The click
     * handler acts only on menu cells.
     */
    private val iconAdapter: ManagerHomeIconAdapter by lazy { ManagerHomeIconAdapter() }

    /**
     * Unlike the other two pairs, this one is built in updateUI, and only when dataPermission is
     * 0..3. It is replaced after each successful user-info response.
     */
    private lateinit var zdcpPageRouterManager: FlutterRouterManager
    private lateinit var zdcpMethodChannel: MethodChannel

    /**
     * Built in initView and registered on METHOD_CHANNEL_HOME; opened by the yjgl menu entry.
     */
    private lateinit var yjglPageRouterManager: FlutterRouterManager
    private lateinit var yjglMethodChannel: MethodChannel

    /**
     * Built in initView and registered on METHOD_CHANNEL_HOME_2; opened by the khsb menu entry.
     */
    private lateinit var khsbPageRouterManager: FlutterRouterManager
    private lateinit var khsbMethodChannel: MethodChannel

    /**
     * Each channel name pairs with the notice name sent on it: the plain names go with yjgl, the
     * _1 names with zdcp and the _2 names with khsb.
     */
    private val METHOD_CHANNEL_HOME = "com.zenririo.yaohuida/home/method"
    private val NAV_FLUTTER_HOME_NOTICE = "navFlutterHomeNotice"

    private val METHOD_CHANNEL_HOME_1 = "com.zenririo.yaohuida/home/method1"
    private val NAV_FLUTTER_HOME_NOTICE_1 = "navFlutterHomeNotice1"

    private val METHOD_CHANNEL_HOME_2 = "com.zenririo.yaohuida/home/method2"
    private val NAV_FLUTTER_HOME_NOTICE_2 = "navFlutterHomeNotice2"

    /**
     * Method names that Dart sends back. onMethodCall maps POP_NOTICE to yjgl, POP_NOTICE_1 to
     * zdcp and POP_NOTICE_2 to khsb.
     */
    private val POP_NOTICE = "popNotice"
    private val POP_NOTICE_1 = "popNotice1"
    private val POP_NOTICE_2 = "popNotice2"

    /**
     * Stays null unless the host activity implements ILauncherListener, which the "400" branch of
     * handleUserInfo relies on through !!.
     */
    private var launcherListener: ILauncherListener? = null

    lateinit var entity: ManagerHomeEntity
    /**
     * Both stay 0 until updateUI copies them from the user-info response.
     */
    var userId = 0
    var dataPermission = 0

    override fun setLayout(): Any {
        return R.layout.delegate_qfkx_home
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    /**
     * initView runs first, so the yjgl and khsb channels exist before any click handler from
     * initListener can use them.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tv_num_1).setDINTypeface()
        mRootView.findViewById<TextView>(R.id.tv_num_2).setDINTypeface()
        mRootView.findViewById<TextView>(R.id.tv_num_3).setDINTypeface()
        mRootView.findViewById<TextView>(R.id.tv_num_4).setDINTypeface()
        mRootView.findViewById<TextView>(R.id.tv_num_5).setDINTypeface()
        mRootView.findViewById<TextView>(R.id.tv_num_6).setDINTypeface()


        val recyclerIcon = mRootView.findViewById<RecyclerView>(R.id.recycler_icon)
        // The column count of 4 must match the row padding of 4 in updateUI.
        recyclerIcon.layoutManager = GridLayoutManager(requireContext(), 4)
        recyclerIcon.adapter = iconAdapter



        // Keeps the background image at a fixed aspect ratio. For example, a 1080 px wide screen
        // gives 1080 / 1.7442 ≈ 619.2, which toInt truncates to 619 px.
        val width = ScreenUtils.getScreenWidth()
        val layoutParams = mRootView.findViewById<ImageView>(R.id.iv_pic_bg).layoutParams
        layoutParams.width = width
        layoutParams.height = (width / 1.7442).toInt()


        yjglPageRouterManager = FlutterRouterManager(
            "/applyPricePage",
            "apply_price_id",
            requireActivity()
        )
        // The !! throws if the manager holds no engine. The channel sits on that same engine's
        // dartExecutor, so its messages reach the page this manager pushes.
        yjglMethodChannel = MethodChannel(yjglPageRouterManager.mEngine!!.dartExecutor, METHOD_CHANNEL_HOME)
        yjglMethodChannel.setMethodCallHandler(this)


        khsbPageRouterManager = FlutterRouterManager(
            "/customerRegisterPage",
            "customer_id",
            requireActivity()
        )
        khsbMethodChannel = MethodChannel(khsbPageRouterManager.mEngine!!.dartExecutor, METHOD_CHANNEL_HOME_2)
        khsbMethodChannel.setMethodCallHandler(this)
    }


    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.setting).onClick {
            // Both the settings icon and the avatar save role 3 before opening SettingDelegate.
            LoginHelper.saveLoginRole(3)
            supportDelegate.start(SettingDelegate())
        }
        mRootView.findViewById<ImageView>(R.id.head_pic).onClick {
            LoginHelper.saveLoginRole(3)
            supportDelegate.start(SettingDelegate())
        }

        // Only pull-down refresh is allowed, and the header slides in without moving the content.
        mRootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableHeaderTranslationContent(false)

        // The three requests start together, and finishRefresh is called at once rather than when
        // they answer. Each response then fills its own views on arrival.
        mRootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getBusinessTodayData()
            getBusinessMonthData()
            getManagerUserInfo()
            mRootView.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }

        // Ignore clicks that come within 1200 ms of the previous one
        var lastClickTime = 0L
        iconAdapter.setOnItemClickListener { _, _, position ->
            val currentClickTime = System.currentTimeMillis()
            // Example: taps at t and t+800 ms mean the second is dropped, since 800 < 1200.
            // lastClickTime is not updated by a dropped tap, so a tap at t+1300 is accepted.
            if (lastClickTime != 0L && (currentClickTime - lastClickTime) < 1200) return@setOnItemClickListener
            lastClickTime = currentClickTime

            // getOrNull guards against positions past the list. The type check drops header,
            // footer and placeholder cells.
            val functionEntity = iconAdapter.data.getOrNull(position) ?: return@setOnItemClickListener
            if (functionEntity.itemType != ManagerHomeMenuEntity.TYPE_MENU) return@setOnItemClickListener
            val item = functionEntity.child ?: return@setOnItemClickListener

            // Matches the child name after parseManagerHomeInfo's rename, so the two-line progress
            // label here must stay identical to the one there and in getIconWithName.
            when (item.name) {
                "考核品种\n销售进度" -> goSaleProgressDelegate()
                "产品动态" -> goProductDynamicDelegate()
                "产品目录" -> goProductSummaryDelegate()
                "业绩统计" -> goYejiTongJiDelegate()
                "客户上报" -> {
                    // token and member_id go out on the khsb channel before push() is called.
                    val hashMap = mutableMapOf<String, Any>()
                    hashMap["token"] = LoginHelper.token()
                    hashMap["member_id"] = LoginHelper.memberId()
                    khsbMethodChannel.invokeMethod(NAV_FLUTTER_HOME_NOTICE_2, hashMap)
                    khsbPageRouterManager.push()
                }
                "客户订单" -> goMyOrderDelegate()
                "我的客户" -> goMyCustomerDelegate()
                "本月活动" -> {
                    supportDelegate.start(SaleSaleMonthActDelegate())
                }
                "议价管理" -> {
                    val hashMap = mutableMapOf<String, Any>()
                    hashMap["token"] = LoginHelper.token()
                    hashMap["member_id"] = LoginHelper.memberId()
                    yjglMethodChannel.invokeMethod(NAV_FLUTTER_HOME_NOTICE, hashMap)
                    yjglPageRouterManager.push()
                }
            }
        }
    }

    /**
     * dataPermission picks which arguments are sent. The zdcp route receiving them was chosen by
     * updateUI from the same value. Values outside 0..3 do nothing.
     */
    private fun goSaleProgressDelegate() {
        when (dataPermission) {
            0 -> {
                // Formats the current month as yyyy-MM in the default time zone.
                val format = SimpleDateFormat("yyyy-MM")
                val date = Date(System.currentTimeMillis())
                val currentDate = format.format(date)

                val hashMap = mutableMapOf<String, Any>()
                hashMap["token"] = LoginHelper.token()
                hashMap["member_id"] = LoginHelper.memberId()
                hashMap["ARGS_ID"] = "$userId"
                hashMap["ARGS_NAME"] = "考核品种销售进度"
                hashMap["ARGS_YEAR_MONTH"] = currentDate
                zdcpMethodChannel.invokeMethod(NAV_FLUTTER_HOME_NOTICE_1, hashMap)
                zdcpPageRouterManager.push()
            }
            1 -> {
                val format = SimpleDateFormat("yyyy-MM")
                val date = Date(System.currentTimeMillis())
                val currentDate = format.format(date)

                val hashMap = mutableMapOf<String, Any>()
                hashMap["token"] = LoginHelper.token()
                hashMap["member_id"] = LoginHelper.memberId()
                hashMap["ARGS_YEAR_MONTH"] = currentDate
                hashMap["ARGS_ID"] = "$userId"
                // Only this branch sends ARGS_DEPART_ID, fixed at "0".
                hashMap["ARGS_DEPART_ID"] = "0"
                hashMap["ARGS_NAME"] = "考核品种销售进度"
                zdcpMethodChannel.invokeMethod(NAV_FLUTTER_HOME_NOTICE_1, hashMap)
                zdcpPageRouterManager.push()
            }
            // Values 2 and 3 share the same route and send no ARGS_NAME.
            2,3 -> {
                val format = SimpleDateFormat("yyyy-MM")
                val date = Date(System.currentTimeMillis())
                val currentDate = format.format(date)

                val hashMap = mutableMapOf<String, Any>()
                hashMap["token"] =LoginHelper.token()
                hashMap["member_id"] = LoginHelper.memberId()
                hashMap["ARGS_ID"] = "$userId"
                hashMap["ARGS_YEAR_MONTH"] = currentDate
                zdcpMethodChannel.invokeMethod(NAV_FLUTTER_HOME_NOTICE_1, hashMap)
                zdcpPageRouterManager.push()
            }
        }
    }

    private fun goYejiTongJiDelegate() {
        supportDelegate.start(QfManagerYjTjDelegate())
    }

    private fun goProductDynamicDelegate() {
        supportDelegate.start(ProductDynamicDelegate.create(0))
    }

    private fun goProductSummaryDelegate() {
        supportDelegate.start(ProductSummaryDelegate())
    }

    private fun goMyPerformanceDelegate() {
        supportDelegate.start(MySalePerformDelegate())
    }

    private fun goMyCustomerDelegate() {
        supportDelegate.start(MyQFSaleCustomerDelegate())
    }

    private fun goMyOrderDelegate() {
        // Empties QfOrderListDelegate's shared searchText and rangeTime before the order screen
        // starts.
        QfOrderListDelegate.searchText = ""
        QfOrderListDelegate.rangeTime = ""
        supportDelegate.start(QfManagerOrderParentDelegate())
    }

    /**
     * Only a success callback is attached. The response goes to handleUserInfo, which decides
     * between updating the UI, signing out or showing a toast.
     */
    private fun getManagerUserInfo() {
        RestClient.builder()
            .url(JApi.MY_QF_MANAGER_USER_INFO)
            .success { response ->
                handleUserInfo(response)
            }
            .build()
            .post()
    }

    /**
     * Besides filling the header texts, this stores userId and dataPermission for
     * goSaleProgressDelegate and rebuilds the zdcp engine for the new permission.
     */
    private fun updateUI(entity: ManagerHomeEntity) {
        userId = entity.id
        dataPermission = entity.dataPermission
        mRootView.findViewById<TextView>(R.id.tv_name).text = entity.contacter
        mRootView.findViewById<TextView>(R.id.tv_address).text = entity.depart
        mRootView.findViewById<TextView>(R.id.tv_invite_code_1).text = entity.inviteCode

        // Each group: header, enabled menus padded to a full row of 4, footer
        val entityList = mutableListOf<ManagerHomeMenuEntity>()
        // A group whose children are all disabled gets no header or footer at all.
        entity.functionList.forEach { functionListEntity ->
            val label = functionListEntity.functionChildList
                .filter { it.enabled }
            if (label.isNotEmpty()) {
                entityList.add(ManagerHomeMenuEntity.header(functionListEntity.name))
                label.forEach {
                    entityList.add(ManagerHomeMenuEntity.menu(it))
                }
                // Example: 6 enabled menus give 6 % 4 = 2, so 2 placeholders are added and the
                // group fills 8 cells (two rows). With 4 enabled, the remainder is 0 and nothing
                // is added.
                val remainder = label.size % 4
                if (remainder != 0) {
                    for (i in 0 until 4 - remainder) {
                        entityList.add(ManagerHomeMenuEntity.placeholder())
                    }
                }
                entityList.add(ManagerHomeMenuEntity.footer())
            }
        }
        iconAdapter.setNewData(entityList)


        // The progress route depends on dataPermission, but all three share METHOD_CHANNEL_HOME_1,
        // so their pop always arrives as POP_NOTICE_1. Each successful user-info response,
        // including each pull-to-refresh, builds a new manager and channel in place of the
        // previous ones, whose engine is destroyed.
        if (dataPermission in 0..3 && ::zdcpPageRouterManager.isInitialized) {
            zdcpPageRouterManager.destroy()
        }
        when (dataPermission) {
            0 -> {
                zdcpPageRouterManager = FlutterRouterManager("/diQuProgressSalePage", "diqu_progress_sale_id", requireActivity())
                zdcpMethodChannel = MethodChannel(zdcpPageRouterManager.mEngine!!.dartExecutor, METHOD_CHANNEL_HOME_1)
                zdcpMethodChannel.setMethodCallHandler(this)
            }
            1 -> {
                zdcpPageRouterManager = FlutterRouterManager("/shengQuProgressSalePage", "shengqu_progress_sale_id", requireActivity())
                zdcpMethodChannel = MethodChannel(zdcpPageRouterManager.mEngine!!.dartExecutor, METHOD_CHANNEL_HOME_1)
                zdcpMethodChannel.setMethodCallHandler(this)
            }
            2, 3 -> {
                zdcpPageRouterManager = FlutterRouterManager("/daQuProgressSalePage", "daqu_progress_sale_id", requireActivity())
                zdcpMethodChannel = MethodChannel(zdcpPageRouterManager.mEngine!!.dartExecutor, METHOD_CHANNEL_HOME_1)
                zdcpMethodChannel.setMethodCallHandler(this)
            }
        }
    }

    /**
     * "code" is read as a string. "200" rebuilds the UI. "400" clears the saved token, shows a
     * toast and finishes the launcher with NOT_SIGNED. Any other code shows "msg". An exception
     * anywhere in here ends the method with no message.
     */
    private fun handleUserInfo(response: String) {
        JLogger.json(response)
        try {
            val responseObj = JSON.parseObject(response)
            if ("200" == responseObj.getString("code")) {
                updateUI(parseManagerHomeInfo(responseObj))
            } else if ("400" == responseObj.getString("code")) {
                LoginHelper.saveToken("")
                ToastUtils.showShort("登录秘钥失效，请重新登录~")
                launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
            } else {
                ToastUtils.showShort(responseObj.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Runs when the tab is first shown lazily. It issues the same three requests as
     * pull-to-refresh.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        getManagerUserInfo()
        getBusinessTodayData()
        getBusinessMonthData()
    }

    // 业绩数据
    private fun getBusinessMonthData() {
        fetchBusinessData("当月", getMonthRangeDateFormat())
    }
    private fun getBusinessTodayData() {
        fetchBusinessData("当日", getTodayDateRangeFormat())
    }
    /**
     * status is sent as a request parameter and also passed on to handleBusinessDataInfo, which
     * uses it to choose which row of numbers to fill.
     */
    private fun fetchBusinessData(status: String, range: String) {
        RestClient.builder()
            .url(JApi.MY_QF_MANAGER_ORDER_LIST)
            .params("status", status)
            .params("range", range)
            .success { response ->
                handleBusinessDataInfo(response, status)
            }
            .build()
            .post()
    }

    private fun handleBusinessDataInfo(response: String, status: String) {
        JLogger.json(response)
        try {
            val responseObj = JSON.parseObject(response)
            if ("200" == responseObj.getString("code")) {
                val dataObj = responseObj.getJSONObject("data")
                // The month status fills tv_num_1..3 and the day status fills tv_num_4..6.
                // getIntValue yields 0 for missing counts, and order_price is shown exactly as
                // received.
                if (status == "当月") {
                    val orderPrice = dataObj.getString("order_price")
                    val total = dataObj.getIntValue("total")
                    val distributor_total = dataObj.getIntValue("distributor_total")

                    mRootView.findViewById<TextView>(R.id.tv_num_1).text = total.toString()
                    mRootView.findViewById<TextView>(R.id.tv_num_2).text = distributor_total.toString()
                    mRootView.findViewById<TextView>(R.id.tv_num_3).text = orderPrice
                } else if (status == "当日") {
                    val orderPrice = dataObj.getString("order_price")
                    val total = dataObj.getIntValue("total")
                    val distributor_total = dataObj.getIntValue("distributor_total")

                    mRootView.findViewById<TextView>(R.id.tv_num_4).text = total.toString()
                    mRootView.findViewById<TextView>(R.id.tv_num_5).text = distributor_total.toString()
                    mRootView.findViewById<TextView>(R.id.tv_num_6).text = orderPrice
                }
            } else {
                ToastUtils.showShort(responseObj.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reapplies the translucent status bar each time this tab becomes visible.
        translucentStatusBar()
    }



    /**
     * Returns "yyyy-MM-01,yyyy-MM-dd". For example, on the 17th of a month it covers day 01
     * through day 17.
     */
    private fun getMonthRangeDateFormat(): String {
        val format = SimpleDateFormat("yyyy-MM")
        val currentDate = format.format(Date(System.currentTimeMillis()))
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis()))
        return currentDate + "-01," + today
    }

    /**
     * Returns today's date twice, joined by a comma, so the range starts and ends on the same day.
     */
    private fun getTodayDateRangeFormat(): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val currentDate = format.format(Date(System.currentTimeMillis()))
        return "$currentDate,$currentDate"
    }

    /**
     * getIntValue gives 0 when id or dataPermission is absent. A group whose "child" array is
     * missing or empty is left out of the result entirely.
     */
    private fun parseManagerHomeInfo(json: JSONObject): ManagerHomeEntity {
        val data = json.getJSONObject("data")
        val id = data.getIntValue("id")
        val dataPermission = data.getIntValue("dataPermission")

        val contacter = data.getString("contacter")
        val inviteCode = data.getString("invite_code")
        val depart = data.getString("depart")
        val functionalArray = data.getJSONArray("functional")

        val functionListEntityList = arrayListOf<FunctionListEntity>()
        functionalArray?.takeIf { it.isNotEmpty() }?.run {
            for (i in 0 until functionalArray.size) {
                val functionalObj = functionalArray.getJSONObject(i)
                val name = functionalObj.getString("name")
                val childArray = functionalObj.getJSONArray("child")
                childArray?.takeIf { it.isNotEmpty() }?.run {
                    val functionChildListEntityList = arrayListOf<FunctionChildListEntity>()
                    for (j in 0 until childArray.size) {
                        val childObj = childArray.getJSONObject(j)
                        // Renames the progress entry so the click `when` and getIconWithName can
                        // match it.
                        val childName = childObj.getString("name").let { if (it == "考核品种完成进度") "考核品种\n销售进度" else it }
                        val enable = childObj.getBoolean("enable")
                        val icon = getIconWithName(childName)
                        functionChildListEntityList.add(FunctionChildListEntity(icon, childName, enable))
                    }
                    functionListEntityList.add(FunctionListEntity(name, functionChildListEntityList))
                }
            }
        }
        return ManagerHomeEntity(id, dataPermission, contacter, inviteCode, depart, functionListEntityList)
    }

    /**
     * Names without an entry fall back to the first manager icon.
     */
    private fun getIconWithName(name: String?): Int {
        return when (name) {
            "我的客户" -> R.drawable.ic_qf_manager_1
            "客户订单" -> R.drawable.ic_qf_manager_2
            "产品目录" -> R.drawable.ic_qf_manager_3
            "业绩统计" -> R.drawable.ic_qf_manager_4
            "议价管理" -> R.drawable.ic_qf_manager_5
            "本月活动" -> R.drawable.ic_qf_manager_6
            "客户上报" -> R.drawable.ic_qf_manager_7
            "考核品种\n销售进度" -> R.drawable.ic_saleman_tool_8
            "产品动态" -> R.drawable.ic_pd_dt
            else -> R.drawable.ic_qf_manager_1
        }
    }


    /**
     * Whichever channel delivered the call, the method name alone decides which engine pops its
     * route. Unknown names are ignored.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == POP_NOTICE) {
            yjglPageRouterManager.mEngine!!.navigationChannel.popRoute()
        } else if (call.method == POP_NOTICE_1) {
            zdcpPageRouterManager.mEngine!!.navigationChannel.popRoute()
        } else if (call.method == POP_NOTICE_2) {
            khsbPageRouterManager.mEngine!!.navigationChannel.popRoute()
        }
    }

    override fun onDestroy() {
        // The yjgl and khsb managers are destroyed unconditionally because onBindView always built
        // them.
        yjglPageRouterManager.destroy()
        // Only created once the user info has been loaded
        if (::zdcpPageRouterManager.isInitialized) {
            zdcpPageRouterManager.destroy()
        }
        khsbPageRouterManager.destroy()
        super.onDestroy()
    }
}
