/*
 * Serves as the app's root screen. It picks a launcher page by whether this is the first launch,
 * then reacts to launcher outcomes by fetching user info, home categories and payment settings.
 * Each server reply is parsed with fastjson and cached through LoginHelper only when its code is
 * "200"; any parsing exception is swallowed, so nothing is saved. When registration status is not
 * "200", it opens a Flutter page, sends the token and member id over a method channel, and listens
 * on that channel for a pop request. The router created there is destroyed in onDestroy.
 */
package com.zenririo.yaohuida

import android.app.Application
import android.os.Bundle
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.cretin.www.cretinautoupdatelibrary.model.UpdateConfig
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils
import com.gyf.immersionbar.ImmersionBar
import com.jm.core.activities.ProxyActivity
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.callback.CallbackManager
import com.jm.core.utils.callback.CallbackType
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.core.utils.update.OkHttp3Connection
import com.jm.core.utils.update.UpdateModel
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.FlutterRouterManager
import com.jm.ec.app.helper.RequestShopNumHelper
import com.jm.ec.ui.launcher.LauncherDelegate
import com.jm.ec.ui.launcher.RemindLauncherDelegate
import com.jm.ec.ui.login.EcLoginDelegate
import com.jm.ec.ui.personal.qualification.RegisterDataDelegate
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Receives launcher results through onLauncherFinish and Flutter calls through onMethodCall. The
 * Flutter handler is attached only when handlerRegisterInfo opens the fill-in page.
 */
class MainActivity : ProxyActivity(), ILauncherListener, MethodChannel.MethodCallHandler {

    /**
     * Stays null until handlerRegisterInfo takes its non-200 branch, and is replaced each time
     * that branch runs again.
     */
    private var fillMessagePageRouterManager: FlutterRouterManager? = null
    /**
     * Always assigned in the same branch as the router and bound to that router's engine.
     */
    private lateinit var fillMessageMethodChannel: MethodChannel
    /**
     * Channel name and method names that the Flutter side must use unchanged.
     */
    private val METHOD_CHANNEL_HOME = "com.zenririo.yaohuida/detail/RegisterManager1Delegate"
    private val NAV_FLUTTER_HOME_NOTICE = "navFlutterHomeNotice6"
    private val POP_NOTICE = "popNotice6"

    override fun setRootDelegate(): ZenriRioDelegate {
        // First entry shows the reminder launcher; any later start shows the normal launcher.
        return if (LoginHelper.isFirstEnterApp()) {
            RemindLauncherDelegate()
        } else {
            LauncherDelegate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
        // On first entry the user fetch is skipped here. getUserInfo also returns early on its own
        // when nobody is logged in.
        if (!LoginHelper.isFirstEnterApp()) {
            getUserInfo()
        }
    }

    /**
     * 获取首页分类数据
     */
    private fun fetchHomeClassifyData() {
        // Sent as GET with only a success handler, so a failed request stores nothing.
        RestClient.builder()
            .url(JApi.HOME_CLASSIFY_DATA)
            .success { response -> homeClassifyData(response) }
            .build()
            .get()
    }

    private fun homeClassifyData(response: String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            if ("200" == json.getString("code")) {
                // Caches the whole raw response string, not just its data object.
                LoginHelper.saveHomeClassify(response)
            }
        } catch (ignored: Exception) {
        }
    }

    private fun init() {
        supportActionBar?.hide()
        val configurator = ZenriRio.getConfigurator()
        // Registers this activity with the shared configurator before any delegate is started.
        configurator.withActivity(this)
        ImmersionBar.with(this).init()
        // 推送通知打开时，按 shop_id 打开商品详情
        CallbackManager.getInstance().addCallback(CallbackType.GO_SHOPPING_DELEGATE) { shopId ->
            val id = shopId.toString().toInt()
            supportDelegate.start(if (LoginHelper.isQFKX()) QFKXShopDetailInfoDelegate.create(id, "") else ShopDetailInfoDelegate.create(id))
        }
    }

    override fun onLauncherFinish(tag: OnLauncherFinishTag?) {
        when (tag) {
            OnLauncherFinishTag.NOT_SIGNED -> supportDelegate.start(EcLoginDelegate())
            // SIGNED and ALLOW_INIT_THIRD_SDK both refresh user info and payment settings. Only
            // SIGNED refreshes the shop number, and only ALLOW_INIT_THIRD_SDK sets up the update
            // SDK and home categories.
            OnLauncherFinishTag.SIGNED -> {
                getUserInfo()
                RequestShopNumHelper.showNumber()
                fetchPayTypeInfo()
            }
            OnLauncherFinishTag.ALLOW_INIT_THIRD_SDK -> {
                //初始化一些基础第三方配置，不一定要在这里实现
                initThirdSdkConfig()
                getUserInfo()
                //获取首页数据
                fetchHomeClassifyData()
                fetchPayTypeInfo()
            }
            OnLauncherFinishTag.COMPLETE_INFO -> {
                // Logged-in users get a registration status check; everyone else goes to login.
                if (LoginHelper.isLogin()) {
                    RestClient.builder().url(JApi.REGISTER_STATUS_INFO)
                        .success { response -> handlerRegisterInfo(response) }.build().post()
                } else {
                    supportDelegate.start(EcLoginDelegate())
                }
            }
            null -> {}
        }
    }

    private fun handlerRegisterInfo(response: String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            // Code "200" opens the native registration-data page; any other code opens the Flutter
            // fill-in page.
            if ("200" == json.getString("code")) {
                supportDelegate.start(RegisterDataDelegate())
            } else {
                fillMessagePageRouterManager = FlutterRouterManager("/registerManager1Delegate", "user_register_id",this)
                // mEngine!! throws if the router has no engine. The catch below then skips the
                // channel setup and the push.
                fillMessageMethodChannel =
                    MethodChannel(fillMessagePageRouterManager!!.mEngine!!.dartExecutor, METHOD_CHANNEL_HOME)
                // The handler is set before any message is exchanged, so a pop request from
                // Flutter reaches onMethodCall.
                fillMessageMethodChannel.setMethodCallHandler(this)
                val params = mutableMapOf<String, Any?>()
                params["token"] = LoginHelper.token()
                params["member_id"] = LoginHelper.memberId()
                // The token and member id are sent to Flutter before the page is pushed.
                fillMessageMethodChannel.invokeMethod(NAV_FLUTTER_HOME_NOTICE, params)
                fillMessagePageRouterManager?.push()
            }
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * 获取民生支付方式配置
     */
    private fun fetchPayTypeInfo() {
        RestClient.builder()
            .url(JApi.CMBC_PAY_INFO_NEW)
            .success { response -> payTypeInfo(response) }
            .build()
            .post()
    }

    private fun payTypeInfo(response: String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            if ("200" == json.getString("code")) {
                // Both flags are read before either is saved. If "data" is missing, the resulting
                // exception leaves both stored values unchanged.
                val cmbcWechat = json.getJSONObject("data").getBoolean("cmbc_wechat")
                val cmbcAli = json.getJSONObject("data").getBoolean("cmbc_ali")
                LoginHelper.saveUseMsPayTypeWx(cmbcWechat)
                LoginHelper.saveUseMsPayTypeAli(cmbcAli)

            }
        } catch (ignored: Exception) {

        }
    }

    private fun initThirdSdkConfig() {
        // 配置OkHttpClient的超时和重试（https证书和主机名按系统默认校验）
        val builder = OkHttpClient.Builder()
            .connectTimeout(30000, TimeUnit.MILLISECONDS)
            .readTimeout(30000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
        val updateConfig = UpdateConfig()
            //设置调试模式
            .setDebug(false)
            //设置数据源的类型，详情参看 DataSourceType
            .setDataSourceType(10)
            //设置是否需要通知栏进度条
            .setShowNotification(true)
            //设置通知栏图标
            .setNotificationIconRes(R.drawable.app_logo)
            .setUiThemeType(312)
            //设置是否后台自动下载
            .setAutoDownloadBackground(false)
            .setNeedFileMD5Check(false)
            //使用自定义的下载连接
            .setCustomDownloadConnectionCreator(OkHttp3Connection.Creator(builder))
            .setModelClass(UpdateModel())
        //初始化
        AppUpdateUtils.init(
            (ZenriRio.getApplicationContext() as Application),
            updateConfig
        )
    }

    /**
     * 获取用户信息
     */
    private fun getUserInfo() {
        // Returns without a request when no user is logged in.
        if (!LoginHelper.isLogin()) {
            return
        }
        RestClient.builder()
            .url(JApi.MY_USER_INFO)
            .success { response -> handleUserInfo(response) }
            .build()
            .post()
    }

    private fun handleUserInfo(response: String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            if ("200" == json.getString("code")) {
                val jsonObject = json.getJSONObject("data")
                // fastjson's getIntValue yields 0 for a missing field, so an absent "type" is
                // saved as role 0 and takes the else branch.
                LoginHelper.saveLoginRole(jsonObject.getIntValue("type"))
                // For type 3, the login status is forced to 1 and only the mobile number and
                // invite code are stored. The shop profile fields below are left untouched.
                if (jsonObject.getIntValue("type") == 3) {
                    LoginHelper.saveLoginStatus(1)
                    val mobile = jsonObject.getString("mobile")
                    LoginHelper.saveShopMobile(mobile)
                    val inviteCode = jsonObject.getString("invite_code")
                    LoginHelper.saveShopMemberCode(inviteCode)
                } else {
                    // For other types, the server's "state" becomes the login status, and the shop
                    // profile fields are cached one by one.
                    LoginHelper.saveLoginStatus(jsonObject.getIntValue("state"))
                    val memberMold = jsonObject.getString("member_mold")
                    val memberMoldId = jsonObject.getString("member_mold_id")
                    val companyName = jsonObject.getString("company_name")
                    val contacter = jsonObject.getString("contacter")
                    val mobile = jsonObject.getString("mobile")
                    val isOrder = jsonObject.getIntValue("is_order")
                    val address = jsonObject.getString("address_")
                    val isArrears = jsonObject.getIntValue("is_arrears")
                    LoginHelper.saveShopAddress(address)
                    LoginHelper.saveShopName(companyName)
                    LoginHelper.saveShopMobile(mobile)
                    LoginHelper.saveIsOrder(isOrder)
                    LoginHelper.saveShopContact(contacter)
                    LoginHelper.saveShopMemberMold(memberMold)
                    LoginHelper.saveMemberMoldId(memberMoldId)
                    LoginHelper.saveIsArrears(isArrears)
                }
            } else {
                // A non-"200" code shows the server's "msg" text as a short toast.
                ToastUtils.showShort(json.getString("msg"));
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy and releases the Flutter router if one was created.
        fillMessagePageRouterManager?.destroy()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when {
            // POP_NOTICE pops the current route on the engine's navigation channel. All other
            // method names are ignored.
            call.method == POP_NOTICE -> fillMessagePageRouterManager?.mEngine!!.navigationChannel.popRoute()
            else -> {}
        }
    }
}
