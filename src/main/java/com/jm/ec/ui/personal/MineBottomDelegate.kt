/*
 * Renders a bottom-tab account screen that switches between a guest layout, a type 1 account
 * layout and a type 3 account layout, based on the user-info response. Whenever the tab becomes
 * visible, it either shows the guest layout or requests user info. handleUserInfo stores role and
 * status in LoginHelper and fills the widgets, then chains a logistics request for type 1 or a
 * manager-info request for type 3. Click handlers check LoginHelper login and approval status
 * before navigating; when a check fails they pass a sign-in or complete-info tag to the host
 * activity's launcher listener. Two entries open Flutter pages through FlutterRouterManager and a
 * MethodChannel, and this class answers their pop requests.
 */
package com.jm.ec.ui.personal

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.delegates.bottom.BottomItemDelegate
import com.jm.core.helper.LoginEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.ext.clickNoRepeat
import com.jm.core.utils.ext.setDINTypeface
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.gotoKefu
import com.jm.ec.app.helper.FlutterRouterManager
import com.jm.ec.ui.personal.browse.MyBrowseDelegate
import com.jm.ec.ui.personal.collect.MyCollectDelegate
import com.jm.ec.ui.personal.company.area.MySaleAreaDelegate
import com.jm.ec.ui.personal.company.customer.MySaleCustomerDelegate
import com.jm.ec.ui.personal.company.performance.MySalePerformDelegate
import com.jm.ec.ui.personal.feedback.FeedBackDelegate
import com.jm.ec.ui.personal.funds.FundsAccountParentDelegate
import com.jm.ec.ui.personal.help.AskForHelpDelegate
import com.jm.ec.ui.personal.history.PurchaseHistoryDelegate
import com.jm.ec.ui.personal.order.MyOrderParentDelegate
import com.jm.ec.ui.personal.qualification.RegisterDataDelegate
import com.jm.ec.ui.personal.redpackage.RedPackageParentDelegate
import com.jm.ec.ui.personal.setting.SettingDelegate
import com.jm.ec.ui.personal.setting.ToggleAccountDelegate
import com.jm.ec.ui.qfkx.QFKXHomeBottomDelegate
import de.hdodenhof.circleimageview.CircleImageView
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.Date
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import org.jetbrains.anko.onClick

class MineBottomDelegate : BottomItemDelegate(), MethodChannel.MethodCallHandler {

    /**
     * Channel name for the points page; messages only arrive if the Dart side registers a
     * MethodChannel with the same name.
     */
    private val METHOD_CHANNEL_HOME = "com.zenririo.yaohuida/detail/integralPaage"
    /**
     * Method invoked on the points channel to hand the token and member id to the Flutter page.
     */
    private val NAV_FLUTTER_HOME_NOTICE = "navFlutterHomeNotice4"
    /**
     * Assigned only in goVipIntegralDelegate, so reading it before the first points click would
     * throw.
     */
    private lateinit var integralMethodChannel: MethodChannel
    /**
     * Holds the engine and route for the points page; kept so onMethodCall can pop it and
     * onDestroy can release it.
     */
    private var integralPageRouterManager: FlutterRouterManager? = null

    /**
     * Channel name for the registration-info page opened when the register-status request does not
     * return 200.
     */
    private val METHOD_CHANNEL_HOME_1 = "com.zenririo.yaohuida/detail/RegisterManager1Delegate"
    private val NAV_FLUTTER_HOME_NOTICE_1 = "navFlutterHomeNotice6"
    /**
     * Method names the Flutter pages call back with to ask for their route to be popped; see
     * onMethodCall.
     */
    private val POP_NOTICE = "popNotice4"
    private val POP_NOTICE_1 = "popNotice6"
    /**
     * Assigned only in the non-200 branch of handlerRegisterInfo.
     */
    private lateinit var fillMessageMethodChannel: MethodChannel
    private var fillMessagePageRouterManager: FlutterRouterManager? = null

    /**
     * Set only when the host activity implements ILauncherListener; otherwise it stays null and
     * every failed login check here dereferences it with !!.
     */
    private var launcherListener: ILauncherListener? = null

    override fun setLayout(): Any = R.layout.delegate_mine

    /**
     * Captures the host activity as the receiver of sign-in and complete-info requests before any
     * view is bound.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    /**
     * Views are styled and listeners attached once per view creation; data loading waits for
     * onSupportVisible.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        // Both total fields get the DIN typeface, which only matters in the type 3 layout where
        // these totals are filled.
        mRootView.findViewById<TextView>(R.id.tv_today_total).setDINTypeface()
        mRootView.findViewById<TextView>(R.id.tv_month_total).setDINTypeface()
    }

    private fun initListener() {
        // Switches the session to the sales token, then either refreshes this screen in place or
        // replaces it with the QFKX home.
        mRootView.findViewById<ImageView>(R.id.iv_change_sales).onClick {
            //切换到销售工作台
            LoginHelper.saveToken(LoginHelper.salesToken())
            if (LoginHelper.dkxdSelectType() == "2") {
                // 如果是大客小店
                getUserInfo()
                // Posts "0" to the SHOP_NUMBER bus key after starting the refresh; subscribers are
                // elsewhere.
                LiveEventBus.get<String>("SHOP_NUMBER").post("0")
            } else {
                // startWithPop removes this tab's parent from the stack while opening the QFKX
                // home, so back does not return here.
                getParentDelegate().getSupportDelegate()
                    .startWithPop(QFKXHomeBottomDelegate())
            }
        }
        mRootView.findViewById<TextView>(R.id.tv_toggle_account).onClick {
            //跳转到切换账号
            getParentDelegate().getSupportDelegate()
                .start(ToggleAccountDelegate())
        }
        //名字
        mRootView.findViewById<TextView>(R.id.tv_name).onClick {
            // Name, address and avatar act only for incomplete sessions: not logged in asks for
            // sign-in, logged in with status other than 1 asks to complete info, and status 1 does
            // nothing.
            if (!LoginHelper.isLogin() || LoginHelper.loginStatus() != 1) {
                if (!LoginHelper.isLogin()) {
                    launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
                } else {
                    launcherListener!!.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                }
            }
        }
        //地址
        mRootView.findViewById<TextView>(R.id.tv_address).onClick {
            if (!LoginHelper.isLogin() || LoginHelper.loginStatus() != 1) {
                if (!LoginHelper.isLogin()) {
                    launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
                } else {
                    launcherListener!!.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                }
            }
        }
        //头像
        mRootView.findViewById<CircleImageView>(R.id.head_pic).onClick {
            if (!LoginHelper.isLogin() || LoginHelper.loginStatus() != 1) {
                if (!LoginHelper.isLogin()) {
                    launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
                } else {
                    launcherListener!!.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                }
            }
        }
        //设置
        mRootView.findViewById<ImageView>(R.id.setting)
            .onClick {
                // Settings needs only a login, not an approved status, unlike most entries below.
                if (!LoginHelper.isLogin()) {
                    launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
                } else {
                    getParentDelegate().getSupportDelegate()
                        .start(SettingDelegate())
                }
            }
        mRootView.findViewById<CircleImageView>(R.id.head_pic)
            .onClick {
                if (!LoginHelper.isLogin()) {
                    launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
                } else {
                    getParentDelegate().getSupportDelegate()
                        .start(SettingDelegate())
                }
            }
        //会员积分
        mRootView.findViewById<LinearLayout>(R.id.account1).clickNoRepeat {
            goVipIntegralDelegate()
        }
        //优惠券
        mRootView.findViewById<LinearLayout>(R.id.account2).clickNoRepeat {
            goRedPackageDelegate()
        }
        //浏览历史
        mRootView.findViewById<LinearLayout>(R.id.account3).clickNoRepeat {
            goBrowserHistoryDelegate()
        }

        //物流信息
        mRootView.findViewById<ConstraintLayout>(R.id.layout_order_area).onClick {
            goOrderDelegate(0)
        }
        //查看全部订单
        mRootView.findViewById<TextView>(R.id.tv_look_order_all)
            .onClick {
                goOrderDelegate(0)
            }
        //待支付
        mRootView.findViewById<LinearLayout>(R.id.order1)
            .onClick {
                goOrderDelegate(1)
            }
        //待发货
        mRootView.findViewById<LinearLayout>(R.id.order2)
            .onClick {
                goOrderDelegate(2)
            }
        //待收货
        mRootView.findViewById<LinearLayout>(R.id.order3)
            .onClick {
                goOrderDelegate(3)
            }
        //待评价
        mRootView.findViewById<LinearLayout>(R.id.order4)
            .onClick {
                goOrderDelegate(4)
            }
        //采购历史
        mRootView.findViewById<LinearLayout>(R.id.tool1).onClick {
            goPurchaseHistoryDelegate()
        }
        //我的收藏
        mRootView.findViewById<LinearLayout>(R.id.tool2).onClick {
            goCollectionDelegate()
        }
        //意见反馈
        mRootView.findViewById<LinearLayout>(R.id.tool3).onClick {
            goFeedBackDelegate()
        }

        //资质信息
        mRootView.findViewById<LinearLayout>(R.id.tool4).onClick {
            goQualificationDelegate()
        }
        //客服
        mRootView.findViewById<LinearLayout>(R.id.tool5).onClick {
            goKeFuChattingDelegate()
        }
        //我要帮忙
        mRootView.findViewById<LinearLayout>(R.id.tool6).onClick {
            goForHelperDelegate()
        }
        //我的客户
        mRootView.findViewById<LinearLayout>(R.id.manager_account_1).onClick {
            goMyCustomerDelegate()

        }
        //我的业绩
        mRootView.findViewById<LinearLayout>(R.id.manager_account_2).onClick {
            goMyPerformanceDelegate()
        }
        //我的区域
        mRootView.findViewById<LinearLayout>(R.id.manager_account_3).onClick {
            goMyAreaDelegate()
        }
        //本月总额，点击刷新
        mRootView.findViewById<LinearLayout>(R.id.layout_month_total).onClick {
            getUserInfo()
        }
        //今日总额，点击刷新
        mRootView.findViewById<LinearLayout>(R.id.layout_today_total).onClick {
            getUserInfo()
        }
        //余额返点
        mRootView.findViewById<LinearLayout>(R.id.layout_money)
            .clickNoRepeat {
                goFundsDelegate()
            }

    }

    /**
     * The three sales pages open without any login or status check, unlike the member entries.
     */
    private fun goMyAreaDelegate() {
        getParentDelegate().getSupportDelegate().start(MySaleAreaDelegate())
    }

    private fun goMyPerformanceDelegate() {
        getParentDelegate().getSupportDelegate()
            .start(MySalePerformDelegate())

    }

    private fun goMyCustomerDelegate() {
        getParentDelegate().getSupportDelegate()
            .start(MySaleCustomerDelegate())

    }

    private fun goForHelperDelegate() {
        getParentDelegate().getSupportDelegate()
            .start(AskForHelpDelegate())
    }

    /**
     * Delegates to the shared gotoKefu helper with this fragment and its context; requireContext
     * throws if the fragment is detached.
     */
    private fun goKeFuChattingDelegate() {
        gotoKefu(this, requireContext())
    }

    /**
     * Asks the server for the registration status first; the response decides between the native
     * data page and the Flutter registration page.
     */
    private fun goQualificationDelegate() {
        RestClient.builder()
            .url(JApi.REGISTER_STATUS_INFO)
            .success {
                handlerRegisterInfo(it)
            }
            .build()
            .post()
    }

    /**
     * A 200 code opens the native registration data page when logged in, or asks for sign-in. Any
     * other code opens the Flutter registration page. Parse errors are caught and leave the screen
     * unchanged.
     */
    private fun handlerRegisterInfo(response: String?) {
        JLogger.json(response)
        try {
            val code = JSON.parseObject(response).getString("code")
            if ("200" == code) {
                if (LoginHelper.isLogin()) {
                    getParentDelegate().getSupportDelegate()
                        .start(RegisterDataDelegate())
                } else {
                    if (!LoginHelper.isLogin()) {
                        launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
                    }
                }

            } else {
                val methodName = "/registerManager1Delegate"
                val entryName = "user_register_id"
                // The previous manager is destroyed before a new one is made, so repeated taps
                // keep a single live engine for this page.
                fillMessagePageRouterManager?.destroy()
                fillMessagePageRouterManager =
                    FlutterRouterManager(methodName, entryName, requireActivity())
                // The channel is bound to the new engine's dart executor, so it must be rebuilt
                // every time the manager is replaced.
                fillMessageMethodChannel =
                    MethodChannel(
                        fillMessagePageRouterManager!!.getMEngine()!!.dartExecutor,
                        METHOD_CHANNEL_HOME_1
                    )
                // Registering this fragment lets the Flutter page send POP_NOTICE_1 back to
                // onMethodCall to close itself.
                fillMessageMethodChannel.setMethodCallHandler(this@MineBottomDelegate)
                //传参数
                val data = mutableMapOf<String, String>()
                // token and member_id come from LoginHelper at tap time, so they reflect any token
                // switch made earlier.
                data["token"] = LoginHelper.token()
                data["member_id"] = LoginHelper.memberId()
                // Arguments are sent before push, so the page receives them over the channel
                // rather than through the route.
                fillMessageMethodChannel.invokeMethod(NAV_FLUTTER_HOME_NOTICE_1, data)
                fillMessagePageRouterManager!!.push()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Feedback needs only a login; an unapproved account still gets in.
     */
    private fun goFeedBackDelegate() {
        if (LoginHelper.isLogin()) {
            getParentDelegate().getSupportDelegate()
                .start(FeedBackDelegate())
        } else {
            launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
        }
    }

    /**
     * Same three-way gate as the other member entries: logged in with status 1 opens the page, not
     * logged in asks for sign-in, and any other status asks to complete info.
     */
    private fun goCollectionDelegate() {
        if (LoginHelper.isLogin() && LoginHelper.loginStatus() == 1) {
            getParentDelegate().getSupportDelegate()
                .start(MyCollectDelegate())
        } else if (!LoginHelper.isLogin()) {
            launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
        } else {
            launcherListener!!.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
        }
    }

    private fun goPurchaseHistoryDelegate() {
        if (LoginHelper.isLogin() && LoginHelper.loginStatus() == 1) {
            getParentDelegate().getSupportDelegate()
                .start(PurchaseHistoryDelegate())
        } else if (!LoginHelper.isLogin()) {
            launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
        } else {
            launcherListener!!.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
        }
    }

    /**
     * position selects the initial tab of the order pager, for example 2 for the second status
     * tab.
     */
    private fun goOrderDelegate(position: Int) {
        if (LoginHelper.isLogin() && LoginHelper.loginStatus() == 1) {
            getParentDelegate().getSupportDelegate()
                .start(MyOrderParentDelegate.create(position))
        } else if (!LoginHelper.isLogin()) {
            launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
        } else {
            launcherListener!!.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
        }

    }

    private fun goBrowserHistoryDelegate() {
        if (LoginHelper.isLogin() && LoginHelper.loginStatus() == 1) {
            getParentDelegate().getSupportDelegate().start(MyBrowseDelegate())
        } else if (!LoginHelper.isLogin()) {
            launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
        } else {
            launcherListener!!.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
        }
    }

    private fun goRedPackageDelegate() {
        if (LoginHelper.isLogin() && LoginHelper.loginStatus() == 1) {
            getParentDelegate().getSupportDelegate()
                .start(RedPackageParentDelegate())
        } else if (!LoginHelper.isLogin()) {
            launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
        } else {
            launcherListener!!.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
        }
    }

    private fun goFundsDelegate() {
        if (LoginHelper.isLogin() && LoginHelper.loginStatus() == 1) {
            getParentDelegate().getSupportDelegate()
                .start(FundsAccountParentDelegate())
        } else if (!LoginHelper.isLogin()) {
            launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
        } else {
            launcherListener!!.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
        }

    }

    /**
     * Same engine lifecycle as the registration page: destroy the old manager, build a manager and
     * channel, register this handler, send token and member id, then push.
     */
    private fun goVipIntegralDelegate() {
        if (LoginHelper.isLogin() && LoginHelper.loginStatus() == 1) {
            val methodName = "/integralPage"
            val entryName = "integral_id"
            // Destroying first stops each tap from leaking a Flutter engine.
            integralPageRouterManager?.destroy()
            integralPageRouterManager =
                FlutterRouterManager(methodName, entryName, requireActivity())
            integralMethodChannel =
                MethodChannel(
                    integralPageRouterManager!!.getMEngine()!!.dartExecutor,
                    METHOD_CHANNEL_HOME
                )
            integralMethodChannel.setMethodCallHandler(this@MineBottomDelegate)
            //传参数
            val data = mutableMapOf<String, String>()
            data["token"] = LoginHelper.token()
            data["member_id"] = LoginHelper.memberId()
            integralMethodChannel.invokeMethod(NAV_FLUTTER_HOME_NOTICE, data)
            integralPageRouterManager!!.push()
        } else if (!LoginHelper.isLogin()) {
            launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
        } else {
            launcherListener!!.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
        }
    }


    /**
     * Runs on every return to this tab, so a logged-in user triggers a fresh user-info request
     * each time.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        translucentStatusBar()
        if (!LoginHelper.isLogin()) {
            // Guest layout: the login prompt as the name, with address, logistics, account switch,
            // welcome and type 3 panels hidden, and the member panels still shown.
            mRootView.findViewById<TextView>(R.id.tv_name).text = "请先登录~"
            mRootView.findViewById<TextView>(R.id.tv_address).visibility = View.GONE
            mRootView.findViewById<ConstraintLayout>(R.id.layout_wuliu).visibility = View.GONE
            mRootView.findViewById<TextView>(R.id.tv_toggle_account).visibility = View.GONE
            mRootView.findViewById<TextView>(R.id.tv_welcome).visibility = View.GONE
            mRootView.findViewById<LinearLayout>(R.id.layout_account).visibility = View.VISIBLE
            mRootView.findViewById<LinearLayout>(R.id.layout_order).visibility = View.VISIBLE
            mRootView.findViewById<LinearLayout>(R.id.layout_tool).visibility = View.VISIBLE
            mRootView.findViewById<LinearLayout>(R.id.layout_data).visibility = View.GONE
            mRootView.findViewById<LinearLayout>(R.id.layout_manager).visibility = View.GONE
        } else {
            getUserInfo()
        }

    }

    /**
     * Fetches sales data for a type 3 account; called only at the end of handleUserInfo's type 3
     * branch.
     */
    private fun getManagerInfo() {
        RestClient.builder()
            .url(JApi.SALES_SELECT_WITH_SEARCH)
            .success {
                handleManagerInfo(it)
            }
            .build()
            .post()
    }

    /**
     * An empty distributor array saves the manager role as true and stores nothing else. A
     * non-empty array saves the role as false and stores the whole raw response, so readers of
     * saveManagerData get the full JSON, not just the distributor list.
     */
    private fun handleManagerInfo(response: String?) {
        JLogger.json(response)
        try {
            val code = JSON.parseObject(response).getString("code")
            if ("200" == code) {
                val json = JSON.parseObject(response).getJSONObject("data")
                LoginHelper.saveManagerRole(json.getJSONArray("distributor").size == 0)
                if (json.getJSONArray("distributor").size > 0) {
                    LoginHelper.saveManagerData(response!!)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Single entry point for refreshing this screen; everything visible for a logged-in user is
     * filled from its response.
     */
    private fun getUserInfo() {
        RestClient.builder()
            .url(JApi.MY_USER_INFO)
            .success {
                handleUserInfo(it)
            }
            .build()
            .post()
    }

    /**
     * 获取物流信息
     */
    private fun getExpressInfo() {
        // Loads logistics for the type 1 layout only; requested after user info so the card shows
        // under the member panels.
        RestClient.builder()
            .url(JApi.MY_EXPRESS_INFO)
            .success {
                handleExpressInfo(it)
            }
            .build()
            .post()

    }

    /**
     * 处理物流数据
     * @param response String?
     */
    private fun handleExpressInfo(response: String?) {
        // Only the first waybill and its first route are shown. For example, data [{mailNo,
        // routes:[r0, r1]}] fills the card from r0 and ignores r1. An empty data or routes array
        // hides the card.
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            val code = json.getString("code")
            if ("200" == code) {
                val dataArray = json.getJSONArray("data")
                // Returning early keeps the card hidden without touching its text fields, which
                // keep any earlier values.
                if (dataArray.size == 0) {
                    mRootView.findViewById<ConstraintLayout>(R.id.layout_wuliu).visibility = View.GONE
                    return
                } else {
                    val routesArray = dataArray.getJSONObject(0).getJSONArray("routes")
                    if (routesArray.size == 0) {
                        mRootView.findViewById<ConstraintLayout>(R.id.layout_wuliu).visibility = View.GONE
                        return
                    }
                    mRootView.findViewById<ConstraintLayout>(R.id.layout_wuliu).visibility = View.VISIBLE
                    val dataJSON = dataArray.getJSONObject(0)
                    val routesJson = dataJSON.getJSONArray("routes").getJSONObject(0)
                    val waybillNO = dataJSON.getString("mailNo")
                    val acceptTime = routesJson.getString("acceptTime")
                    val remarkMessage = routesJson.getString("remark")
                    val opCode = routesJson.getString("opCode")
                    mRootView.findViewById<TextView>(R.id.tv_wuliu_time).text = acceptTime
                    mRootView.findViewById<TextView>(R.id.tv_wuliu_num).text = waybillNO
                    mRootView.findViewById<TextView>(R.id.tv_wuliu_status).text =
                        getStatusWithCode(opCode)
                    mRootView.findViewById<TextView>(R.id.tv_wuliu_desc).text = remarkMessage


                }
            } else {
                // A non-200 code only shows the server message and leaves the card's visibility as
                // it was.
                ToastUtils.showShort(json.getString("msg"))
            }

        } catch (e: Exception) {
        }
    }

    /**
     * 根据状态码返回对应的物流状态
     * @param opCode String?
     * @return String
     */
    private fun getStatusWithCode(opCode: String?): String {
        // Maps a route code to a display label. The five listed codes give the signed-for label;
        // any other code, and null, give the in-transit label. For example, "301" returns the
        // signed-for label and "100" returns in transit.
        opCode?.let {
            when (it) {
                "8000" -> {
                    return "签收"
                }
                "301" -> {
                    return "签收"
                }
                "302" -> {
                    return "签收"
                }
                "304" -> {
                    return "签收"
                }
                "311" -> {
                    return "签收"
                }
                else -> {
                    return "在途"
                }

            }
        }
        return "在途"

    }

    /**
     * Stores the role and state first, then fills the layout for type 1 or type 3. Code 400 clears
     * the token and asks for sign-in; other codes show the server message. Any other type leaves
     * the layout untouched. Parse errors are swallowed, so a missing field stops filling partway
     * through.
     */
    private fun handleUserInfo(response: String?) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            val code = json.getString("code")
            if ("200" == code) {
                val data = json.getJSONObject("data")
                val loginRole = data.getIntValue("type")
                val state = data.getIntValue("state")
                // The role and status are saved before branching, so the LoginHelper.loginStatus()
                // check further down sees this response's state.
                LoginHelper.saveLoginRole(loginRole)
                LoginHelper.saveLoginStatus(state)
                if (data.getIntValue("type") == 1) {
                    val rebate: String = data.getString("rebate") ?: ""
                    val funds: String = data.getString("funds") ?: ""
                    val companyName = data.getString("company_name")
                    val contact = data.getString("contacter")
                    val mobile = data.getString("mobile")
                    val province = data.getString("province")
                    val city = data.getString("city")
                    val isOrder = data.getIntValue("is_order")
                    val isArrears = data.getIntValue("is_arrears")
                    val shopAddress = data.getString("address_")
                    val isMulti = data.getBoolean("is_multiple")
                    val memberMold = data.getString("member_mold")
                    val memberMoldId = data.getString("member_mold_id")
                    val memberCode = data.getString("member_code")
                    // order_count holds one count string per order tab, type_1 to type_4, matching
                    // the four badges.
                    val orderArray: JSONObject = data.getJSONObject("order_count")
                    val pendingPayment = orderArray.getString("type_1")
                    val obligation = orderArray.getString("type_2")
                    val waiting = orderArray.getString("type_3")
                    val evaluate = orderArray.getString("type_4")
                    // A count of "0" hides its badge; any other string is shown as is. For
                    // example, type_1 = "3" shows a badge reading 3 on the first tab.
                    if (pendingPayment == "0") {
                        mRootView.findViewById<TextView>(R.id.tv_red_point_1).visibility = View.GONE
                    } else {
                        mRootView.findViewById<TextView>(R.id.tv_red_point_1).visibility =
                            View.VISIBLE
                        mRootView.findViewById<TextView>(R.id.tv_red_point_1).text = pendingPayment
                    }
                    if (obligation == "0") {
                        mRootView.findViewById<TextView>(R.id.tv_red_point_2).visibility = View.GONE
                    } else {
                        mRootView.findViewById<TextView>(R.id.tv_red_point_2).visibility =
                            View.VISIBLE
                        mRootView.findViewById<TextView>(R.id.tv_red_point_2).text = obligation
                    }
                    if (waiting == "0") {
                        mRootView.findViewById<TextView>(R.id.tv_red_point_3).visibility = View.GONE
                    } else {
                        mRootView.findViewById<TextView>(R.id.tv_red_point_3).visibility =
                            View.VISIBLE
                        mRootView.findViewById<TextView>(R.id.tv_red_point_3).text = waiting
                    }
                    if (evaluate == "0") {
                        mRootView.findViewById<TextView>(R.id.tv_red_point_4).visibility = View.GONE
                    } else {
                        mRootView.findViewById<TextView>(R.id.tv_red_point_4).visibility =
                            View.VISIBLE
                        mRootView.findViewById<TextView>(R.id.tv_red_point_4).text = evaluate
                    }
                    // Shop details are cached in LoginHelper for other screens; the values are
                    // written even when null.
                    LoginHelper.saveShopAddress(shopAddress)
                    LoginHelper.saveShopName(companyName)
                    LoginHelper.saveShopMobile(mobile)
                    LoginHelper.saveIsOrder(isOrder)
                    LoginHelper.saveShopContact(contact)
                    LoginHelper.saveShopMemberMold(memberMold)
                    LoginHelper.saveShopMemberCode(memberCode)
                    LoginHelper.saveMemberMoldId(memberMoldId)
                    LoginHelper.saveIsArrears(isArrears)
                    mRootView.findViewById<TextView>(R.id.tv_rebate_money)
                        .text = rebate
                    mRootView.findViewById<TextView>(R.id.tv_funds_money)
                        .text = funds
                    mRootView.findViewById<TextView>(R.id.tv_name).text = companyName
                    mRootView.findViewById<TextView>(R.id.tv_address).visibility = View.VISIBLE
                    mRootView.findViewById<TextView>(R.id.tv_address).text =
                        "$province $city"
                    mRootView.findViewById<TextView>(R.id.tv_toggle_account).visibility =
                        View.VISIBLE
                    mRootView.findViewById<TextView>(R.id.tv_welcome).visibility = View.GONE
                    mRootView.findViewById<LinearLayout>(R.id.layout_account).visibility =
                        View.VISIBLE
                    mRootView.findViewById<LinearLayout>(R.id.layout_order).visibility = View.VISIBLE
                    mRootView.findViewById<LinearLayout>(R.id.layout_tool).visibility = View.VISIBLE
                    mRootView.findViewById<LinearLayout>(R.id.layout_data).visibility = View.GONE
                    mRootView.findViewById<LinearLayout>(R.id.layout_manager).visibility = View.GONE
                    // Funds are shown only for a QFKX account that is not a multiple-store
                    // account. Otherwise the funds row is hidden and the account panel is pulled
                    // up and inset.
                    if (LoginHelper.isQFKX() && !LoginHelper.isMultipleStoreAccount()) {
                        mRootView.findViewById<LinearLayout>(R.id.layout_money).visibility =
                            View.VISIBLE
                    } else {
                        mRootView.findViewById<LinearLayout>(R.id.layout_money).visibility =
                            View.GONE
                        val layoutParams =
                            mRootView.findViewById<LinearLayout>(R.id.layout_account).layoutParams as LinearLayout.LayoutParams
                        // dp values converted with screen density: at density 3.0 the top margin
                        // becomes -105 px and each side 45 px. The visible branch does not reset
                        // these margins.
                        layoutParams.topMargin =
                            -(35 * resources.displayMetrics.density).toInt()
                        layoutParams.leftMargin =
                            (15 * resources.displayMetrics.density).toInt()
                        layoutParams.rightMargin = layoutParams.leftMargin
                        mRootView.findViewById<LinearLayout>(R.id.layout_account).layoutParams =
                            layoutParams
                    }
                    // An account in state 0 shows its state description in place of the province
                    // and city line.
                    if (data.getIntValue("state") == 0) {
                        // 如果审核中
                        mRootView.findViewById<TextView>(R.id.tv_address).text =
                            data.getString("state_desc")
                    }
                    // For a multiple-store account with empty province and city, a fixed
                    // multi-store label replaces the blank address. A null province throws here
                    // and ends the method.
                    if (LoginHelper.isMultipleStoreAccount()) {
                        if (province.isEmpty() && city.isEmpty()) {
                            mRootView.findViewById<TextView>(R.id.tv_address).text =
                                "法人多店"
                        }
                    }
                    // The account switch is shown only for is_multiple and is then hidden again
                    // unless the saved status is 1. For example, is_multiple true with state 0
                    // hides it.
                    if (isMulti) {
                        mRootView.findViewById<TextView>(R.id.tv_toggle_account).visibility =
                            View.VISIBLE
                    } else {
                        mRootView.findViewById<TextView>(R.id.tv_toggle_account).visibility =
                            View.GONE
                    }
                    // 还需要判断账号是否审核通过
                    if (LoginHelper.loginStatus() != 1) {
                        mRootView.findViewById<TextView>(R.id.tv_toggle_account).visibility =
                            View.GONE
                    }

                    // The sales-switch icon appears only when a sales token is stored, since its
                    // handler installs that token.
                    if (TextUtils.isEmpty(LoginHelper.salesToken())) {
                        mRootView.findViewById<ImageView>(R.id.iv_change_sales).visibility =
                            View.GONE
                    } else {
                        mRootView.findViewById<ImageView>(R.id.iv_change_sales).visibility =
                            View.VISIBLE
                    }

                    // The logistics request is chained last, so it starts only after the type 1
                    // layout has been filled.
                    getExpressInfo()
                } else if (data.getIntValue("type") == 3) {
                    // Type 3 layout: member panels, account switch, sales switch and address are
                    // hidden, and the welcome line, data totals and manager panel are shown.
                    mRootView.findViewById<LinearLayout>(R.id.layout_account).visibility =
                        View.GONE
                    mRootView.findViewById<LinearLayout>(R.id.layout_order).visibility = View.GONE
                    mRootView.findViewById<LinearLayout>(R.id.layout_tool).visibility = View.GONE
                    mRootView.findViewById<TextView>(R.id.tv_toggle_account).visibility =
                        View.GONE
                    mRootView.findViewById<ImageView>(R.id.iv_change_sales).visibility =
                        View.GONE
                    mRootView.findViewById<TextView>(R.id.tv_address).visibility = View.GONE
                    mRootView.findViewById<TextView>(R.id.tv_welcome).visibility = View.VISIBLE
                    mRootView.findViewById<LinearLayout>(R.id.layout_data).visibility =
                        View.VISIBLE
                    mRootView.findViewById<LinearLayout>(R.id.layout_manager).visibility =
                        View.VISIBLE
                    val roleType = data.getString("mold_type")
                    val nickName = data.getString("contacter")
                    mRootView.findViewById<TextView>(R.id.tv_name).text = nickName
                    val mobile = data.getString("mobile")
                    LoginHelper.saveShopMobile(mobile)
                    val inviteCode = data.getString("invite_code")
                    LoginHelper.saveShopMemberCode(inviteCode)
                    // Broadcasts mold_type on the LOGIN_ROLE bus key, then posts a LoginEvent
                    // scoped to the host activity, so listeners update after this response.
                    LiveEventBus
                        .get<String>("LOGIN_ROLE")
                        .post(roleType)
                    EventBusActivityScope.getDefault(proxyActivity as Activity)
                        .post(LoginEvent())
                    val toDay = data.getString("today")
                    val month = data.getString("month")
                    // mold_type is stored through saveMemberMoldId, the same slot type 1 fills
                    // with member_mold_id.
                    LoginHelper.saveMemberMoldId(roleType)
                    mRootView.findViewById<TextView>(R.id.tv_today_total)
                        .text = "¥" + toDay
                    mRootView.findViewById<TextView>(R.id.tv_month_total)
                        .text = "¥" + month
                    //根据时间来显示
                    val tvHello: TextView = mRootView.findViewById(R.id.tv_welcome)
                    showGreeting(tvHello)
                    // Status is forced to 1 for type 3, overwriting the state saved above, so the
                    // member gates treat this account as approved.
                    LoginHelper.saveLoginStatus(1)
                    getManagerInfo()

                }

            } else if ("400" == code) {
                LoginHelper.saveToken("")
                ToastUtils.showShort("登录秘钥失效，请重新登录~")
                launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Chooses the welcome text from the local hour: before 11 is morning, 11 to 12 is noon, 13 to
     * 17 is afternoon, and 18 to 23 is evening. For example, 14:30 gives the afternoon greeting.
     */
    private fun showGreeting(tvHello: TextView) {
        val date = Date()
        if (date.hours < 11) {
            tvHello.text = "Hi，早上好 ~"
        } else if (date.hours in 11..12) {
            tvHello.text = "Hi，中午好 ~"

        } else if (date.hours in 13..17) {
            tvHello.text = "Hi，下午好 ~"

        } else if (date.hours in 18..23) {
            tvHello.text = "Hi，晚上好 ~"
        }
    }


    /**
     * Handles pop requests sent back from the two Flutter pages by popping the route on the
     * matching engine; other method names are ignored.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            // Each pop targets the manager of the channel the request belongs to, so the two pages
            // close independently.
            POP_NOTICE -> integralPageRouterManager?.getMEngine()!!.navigationChannel.popRoute()
            POP_NOTICE_1 -> fillMessagePageRouterManager?.getMEngine()!!.navigationChannel.popRoute()
        }
    }


    /**
     * Releases both Flutter engines when the fragment is destroyed; the channels bound to them
     * stop working after this.
     */
    override fun onDestroy() {
        super.onDestroy()
        integralPageRouterManager?.destroy()
        fillMessagePageRouterManager?.destroy()
    }
}
