/*
 * Builds the home tab of a bottom-navigation screen: on first display it requests the goods list,
 * the icon grid, the top banner, an optional poster and app update info, and each response handler
 * fills its own adapter or view, so the order they arrive in does not matter. Taps on banners,
 * icons, poster, ad images and goods are routed by a string url_type code to other delegates, the
 * browser, an activity-scoped event bus or a Flutter page over a method channel. Scroll offset and
 * the current banner color are shared state that decide the title bar's background and icon tint.
 * onBindView must build the list and header view before any network response or scroll event
 * touches headerView.
 */
package com.jm.ec.ui.home.salecontroller

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.cretin.www.cretinautoupdatelibrary.interfaces.AppDownloadListener
import com.cretin.www.cretinautoupdatelibrary.model.DownloadInfo
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils
import com.gyf.immersionbar.ImmersionBar
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.bottom.BottomItemDelegate
import com.jm.core.helper.BottomEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.AddShopCarHelper
import com.jm.ec.app.helper.FlutterRouterManager
import com.jm.ec.app.helper.show
import com.jm.ec.app.helper.gotoKefu
import com.jm.ec.app.helper.parseBannerData
import com.jm.ec.app.helper.parseKingKongData
import com.jm.ec.app.helper.parseNewHomeControllerDetailData
import com.jm.ec.ui.dialog.ShopIntroduceHelper
import com.jm.ec.ui.dialog.ShowHomePosterDialog
import com.jm.ec.ui.home.BannerData
import com.jm.ec.ui.home.ControllerShopEntity
import com.jm.ec.ui.home.HomeIconAdapter
import com.jm.ec.ui.home.HomeSaleFlashAdapter
import com.jm.ec.ui.home.IconDetailEntity
import com.jm.ec.ui.home.ShopDetailEntity
import com.jm.ec.ui.home.brand.HomeBrandDelegate
import com.jm.ec.ui.home.hdcx.PromoteActParentDelegate
import com.jm.ec.ui.home.message.list.MessageListDelegate
import com.jm.ec.ui.home.month_act.MonthsActivityDelegate
import com.jm.ec.ui.home.seckill.SecKillDelegate
import com.jm.ec.ui.personal.redpackage.gain.GainPackageDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ec.ui.purchase.search.SearchCoverDelegate
import com.jm.ec.ui.qfkx.advance.AdvanceSaleGoodsListDelegate
import com.jm.ec.ui.qfkx.advance.AdvanceSaleParentDelegate
import com.jm.ec.ui.qfkx.hdzq.new_.NewQfHdAreaDelegate
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.LinkedHashMap

import me.yokeyword.eventbusactivityscope.EventBusActivityScope

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.onClick

/**
 * Serves both as the home bottom tab and as the native handler for calls coming back from the
 * Flutter integral page over the method channel.
 */
class HomeControllerBottomDelegate : BottomItemDelegate(), MethodChannel.MethodCallHandler {

    /**
     * Hex color for the title bar and header background while the list is near the top. The first
     * top banner sets it, banner page changes update it, and the scroll listener reads it when the
     * list returns into the threshold band. It starts as white.
     */
    var currentColor: String = "#FFFFFF"
    private var page: Int = 1
    /**
     * Running sum of every dy reported by the list's scroll listener, used as the list's vertical
     * offset in pixels. The header scrolls with the list, so its height counts toward this offset.
     */
    private var scrollY = 0
    /**
     * Inflated in initView and attached as the list adapter's header. The banners, icon grid,
     * flash sale grid and iv_view_bg are all looked up through it, so it must be set before any
     * banner response or scroll event arrives.
     */
    private lateinit var headerView: View
    /**
     * Created on first use, which is in initView when it is attached to the main list. Later reads
     * from listeners and response handlers reuse that same instance.
     */
    private val detailAdapter: NewControllerListAdapter by lazy { NewControllerListAdapter(R.layout.item_controller_list_new) }
    private val iconAdapter: HomeIconAdapter by lazy { HomeIconAdapter(R.layout.item_home_icon_list) }
    private val saleFlashAdapter: HomeSaleFlashAdapter by lazy { HomeSaleFlashAdapter(R.layout.item_home_saleflash_list) }

    /**
     * Scroll threshold of 100dp converted to pixels. For example, it is 300px on a screen with
     * density 3. Up to this offset the title bar shows the banner color, and past it the bar turns
     * white.
     */
    private val scrollDistance by lazy {
        SizeUtils.dp2px(100.0F)
    }

    /**
     * The channel name must match the name the Flutter side uses. NAV_FLUTTER_HOME_NOTICE is sent
     * to Flutter with the login data, and POP_NOTICE is the only incoming method that onMethodCall
     * acts on.
     */
    private val METHOD_CHANNEL_HOME = "com.zenririo.yaohuida/detail/integralPaage"
    private val NAV_FLUTTER_HOME_NOTICE = "navFlutterHomeNotice4"
    private val POP_NOTICE = "popNotice4"
    /**
     * Rebuilt on each integral page open and bound to that opening's engine, so it always talks to
     * the most recently created page.
     */
    private lateinit var integralMethodChannel: MethodChannel
    /**
     * Replaced on each integral page open. onMethodCall pops routes on this latest engine, and
     * onDestroy destroys it.
     */
    private var integralPageRouterManager: FlutterRouterManager? = null

    /**
     * Set only when the host activity implements ILauncherListener. Every call goes through ?., so
     * the login redirects below do nothing on any other host.
     */
    private var launcherListener: ILauncherListener? = null

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            this.launcherListener = activity
        }
    }

    /**
     * The layout must contain layout_title, smart_refresh_home, recycler_home_controller,
     * search_layout, iv_slogen and iv_alarm, because the code below looks them up by id without
     * null checks.
     */
    override fun setLayout(): Any {
        return R.layout.delegate_home_controller
    }

    /**
     * initView runs first so the list, its header and the adapters exist before initListener
     * attaches handlers to them.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    /**
     * The five requests start independently and each handler updates only its own part of the
     * screen. The middle banner is not requested here. The poster is requested only while
     * LoginHelper's flag is set, and the poster callbacks clear that flag.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        fetchListData()
        fetchKingKongInfo()

        fetchBanner1Info()
        ZenriRio.getHandler().postDelayed({
            fetchAppUpdateInfo()// 获取app的更新信息
        }, 168)
        if (LoginHelper.isShowHomePoster()) {
            fetchHomePosterInfo()
        }
    }

    /**
     * Only a success callback is registered, so a failed request shows nothing and leaves the
     * poster flag set for a later load.
     */
    private fun fetchHomePosterInfo() {
        RestClient.builder()
            .url(JApi.HOME_POSTER_QFKX)
            .success { handlerHomePosterInfo(it) }
            .build()
            .get()
    }

    /**
     * Shows the poster only for code "200". Type "1" takes its id from data.code, and types "3"
     * and "8" take data.url. Other types keep empty strings, which still works for "2" and "6"
     * because their routes need no id or url. Any parse exception is swallowed, so no dialog
     * appears and the flag stays set, and the next load requests the poster again.
     */
    private fun handlerHomePosterInfo(response: String?) {
        JLogger.json(response)
        try {
            val root = JSON.parseObject(response)
            val code = root.getString("code")//码
            if ("200" == code) {
                var id = ""
                var url = ""
                val image = root.getJSONObject("data").getString("image")
                val url_type = root.getJSONObject("data").getString("url_type")
                val name = root.getJSONObject("data").getString("topic_name")
                when (url_type) {
                    "1" -> {
                        id = root.getJSONObject("data").getString("code")
                    }
                    "3" -> {
                        url = root.getJSONObject("data").getString("url")
                    }
                    "8" -> {
                        url = root.getJSONObject("data").getString("url")
                    }
                    else -> {

                    }
                }
                // Both callbacks given to the dialog clear the show flag, so once either one fires
                // the poster is no longer requested on later loads. Only the first callback also
                // routes the user.
                ShowHomePosterDialog.show(this, image, {
                    handlerHomePosterClickEvent(url_type, id, name, url)
                    LoginHelper.saveShowHomePoster(false)
                }, {
                    LoginHelper.saveShowHomePoster(false)
                })
            }
        } catch (e: Exception) {

        }

    }

    /**
     * @param urlType 跳转类型
     * 1/ 红场
     * 3 链接
     * 6/ 推广
     * 8/ 商品
     *
     * @param code  id
     * @param name  name
     * @param url 网址
     * */
    private fun handlerHomePosterClickEvent(urlType: String, code: String, name: String, url: String) {

        // A user whose login status is not 1 is only sent to the COMPLETE_INFO flow through the
        // host, and no route is taken.
        if (LoginHelper.loginStatus() != 1) {
            launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
            return
        }

        // Besides the documented types, "2" also opens the red package screen. Any other code does
        // nothing. New screens are started from the grandparent delegate's support delegate, so
        // they go on the stack two levels above this tab.
        when (urlType) {
            "1" -> {
                getParentDelegate().getParentDelegate().getSupportDelegate().start(NewQfHdAreaDelegate.create(code, name))
            }
            "2" -> {
                getParentDelegate().getParentDelegate().getSupportDelegate().start(GainPackageDelegate())
            }
            "3" -> {
                //浏览器
                val intent = Intent()
                // The url is parsed as given and handed to whatever app handles ACTION_VIEW for
                // it.
                intent.action = Intent.ACTION_VIEW
                val contentUrl = Uri.parse(url)
                intent.data = contentUrl
                startActivity(intent)
            }
            "6" -> {
                getParentDelegate().getParentDelegate().getSupportDelegate().start(PromoteActParentDelegate())
            }
            "8" -> {
                // For type "8" the url string is read as the integer id of the goods detail
                // screen, and the batch code is empty.
                getParentDelegate().getParentDelegate().getSupportDelegate().start(QFKXShopDetailInfoDelegate.create(url.toInt(), ""))
            }
            else -> {

            }
        }

    }

    /**
     * Tag "1" tells handleBannerInfo to treat the data as the top banner, which also drives the
     * title bar color.
     */
    private fun fetchBanner1Info() {
        RestClient.builder()
            .url(JApi.HOME_BANNER_DATA_1_QFKX)
            .success { handleBannerInfo(it, "1") }
            .build()
            .get()
    }

    /**
     * Tag "2" selects the middle banner, which has no color handling.
     */
    private fun fetchBanner2Info() {
        RestClient.builder()
            .url(JApi.HOME_BANNER_DATA_2_QFKX)
            .success { handleBannerInfo(it, "2") }
            .build()
            .get()
    }

    /**
     * Accepts only code "200", then branches on the tag. The top banner sets currentColor, paints
     * the title bar and header background, and binds a page-change callback. The middle banner
     * only binds taps. A parse or view failure is swallowed and leaves the old banner in place.
     */
    private fun handleBannerInfo(response: String?, type: String) {
        JLogger.json(response)
        try {
            val root = JSON.parseObject(response)
            val code = root.getString("code")//码
            if ("200" == code) {
                if (type == "1") {
                    //顶部banner
                    val list = parseBannerData(response, "1")//解析banner
                    // The first banner's color seeds the title bar. An empty list or a malformed
                    // color throws here, and the catch below leaves the previous color and banner
                    // as they were.
                    Color.parseColor(list[0].backgroundColor)
                    // currentColor is set before painting so that the title bar, the header
                    // background and later scroll callbacks all use the same value.
                    currentColor = list[0].backgroundColor
                    val bannerBig = headerView.findViewById<View>(R.id.banner_big) as Banner<BannerData, BannerImageAdapter<BannerData>>
                    mRootView.findViewById<LinearLayout>(R.id.layout_title).setBackgroundColor(Color.parseColor(currentColor))
                    headerView.findViewById<ImageView>(R.id.iv_view_bg).setBackgroundColor(Color.parseColor(currentColor))
                    // The show helper takes a tap callback and a page-change callback. Here the
                    // page change recolors the bar, so the color follows whichever banner page is
                    // showing.
                    bannerBig.show(this, requireContext(), list, { data, position ->
                        handlerBannerClickEvent(data)
                    }, { data, position ->
                        bannerBackgroundOperation(data)
                    })

                } else if (type == "2") {
                    //中间banner
                    val bannerSmall = headerView.findViewById<View>(R.id.banner_small) as Banner<BannerData, BannerImageAdapter<BannerData>>
                    // This banner's page-change callback is empty, so paging it never touches the
                    // title bar color.
                    bannerSmall.show(this, requireContext(), parseBannerData(response, "2"), { data, position ->
                        handlerBannerClickEvent(data)
                    }, { data, position ->

                    })
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * 根据banner设置标题栏背景色
     * */
    private fun bannerBackgroundOperation(data: BannerData) {
        // Past the threshold the title bar is fixed white, so a banner page change must not
        // overwrite it. currentColor is left untouched as well, and so it is by a page whose
        // color does not parse.
        if (runCatching { Color.parseColor(data.backgroundColor) }.isFailure) return
        // Example with a threshold of 300px. At scrollY 150 a new page's color is applied at once.
        // At scrollY 400 it is skipped, and when the user scrolls back up the scroll listener
        // repaints with the last color stored before the threshold was crossed.
        if (scrollY < scrollDistance) {
            currentColor = data.backgroundColor
            mRootView.findViewById<LinearLayout>(R.id.layout_title).setBackgroundColor(Color.parseColor(currentColor))
            headerView.findViewById<ImageView>(R.id.iv_view_bg).setBackgroundColor(Color.parseColor(currentColor))
        }
    }

    /**
     * 获取金刚区数据
     * // "url_type": 0 积分 1 红场 2 砍价 3 链接 4 快速采购 5 分类跳转 6 推广（邀请等） 7 在线客服
     * */
    private fun fetchKingKongInfo() {
        // GET request for the icon grid. Failures are silent and keep the icons already shown.
        RestClient.builder()
            .url(JApi.HOME_KING_KONG_AREA_QFKX)
            .success {
                handleKingKongInfo(it)
            }
            .build()
            .get()
    }

    /**
     * 处理金刚区
     *
     * @param response 接口返回的数据
     */
    private fun handleKingKongInfo(response: String?) {
        // A "200" response replaces the whole icon grid. Any other code or a parse failure leaves
        // the current icons as they are.
        JLogger.json(response)
        try {
            val root = JSON.parseObject(response)
            val code = root.getString("code")//码
            if ("200" == code) {
                iconAdapter.setNewData(parseKingKongData(response))
            }
        } catch (e: Exception) {

        }
    }

    /**
     * App更新信息
     * */
    private fun fetchAppUpdateInfo() {
        // Sends the installed version name so the server can decide what update info to return.
        RestClient.builder()
            .url(JApi.MY_APP_UPDATE)
            .params("version", AppUtils.getAppVersionName())
            .success {
                handleAppUpdateInfo(it)
            }
            .build()
            .post()
    }

    /**
     * 处理app更新
     *
     * @param response 请求返回的数据
     */
    private fun handleAppUpdateInfo(response: String?) {
        // fastjson's getIntValue returns 0 for a missing field, so an absent is_force or
        // versionCode reaches DownloadInfo as 0. The app update library decides whether to prompt.
        // These listeners only log progress, failure, completion and start, and pause and
        // reDownload do nothing.
        JLogger.json(response)
        try {
            val root = JSON.parseObject(response)
            val code = root.getString("code")//码
            if ("200" == code) {
                val jsonObject = root.getJSONObject("data")
                val isForce = jsonObject.getIntValue("is_force")
                val content = jsonObject.getString("content")
                val download_url = jsonObject.getString("download_url")
                val version = jsonObject.getString("version")
                val versionCode = jsonObject.getIntValue("versionCode")
                val downloadInfo = DownloadInfo()
                downloadInfo
                    .setApkUrl(download_url)
                    .setProdVersionCode(versionCode)
                    .setProdVersionName(version)
                    .setForceUpdateFlag(isForce)//是否强制更新
                    .setUpdateLog(content)
                AppUpdateUtils
                    .getInstance()
                    .addAppUpdateInfoListener { isLatest -> Log.e("AppUpdate", "isLatest:$isLatest") }
                    .addAppDownloadListener(object : AppDownloadListener {
                        override fun downloading(progress: Int) {
                            Log.e("AppUpdate", "progress:$progress")
                        }

                        override fun downloadFail(msg: String) {
                            Log.e("AppUpdate", "msg:$msg")
                        }

                        override fun downloadComplete(path: String) {
                            Log.e("AppUpdate", "path:$path")
                        }

                        override fun downloadStart() {
                            Log.e("AppUpdate", "start")
                        }

                        override fun pause() {
                        }

                        override fun reDownload() {
                        }
                    }).checkUpdate(downloadInfo)
            }
        } catch (e: Exception) {

        }
    }

    /**
     * 获取红场列表数据
     * */
    private fun fetchListData() {
        // POST with no parameters. The whole list comes back in one response, which is why
        // load-more is disabled.
        RestClient.builder()
            .url(JApi.NEW_QF_HOME_DATA)
            .success {
                handleDetailInfo(it)
            }
            .build()
            .post()
    }

    /**
     * 数据处理
     * */
    private fun handleDetailInfo(response: String?) {
        // Unlike the other handlers, this one reports failures. Code "200" replaces the list. Code
        // "400" clears the stored token, shows a toast and tells the host NOT_SIGNED. Any other
        // code shows the server's msg, and an exception shows its message. This request is
        // therefore the one that logs the user out when the token is rejected.
        JLogger.json(response)
        try {
            val root = JSON.parseObject(response)
            val code = root.getString("code")//码
            if ("200" == code) {
                val list = parseNewHomeControllerDetailData(response)
                detailAdapter.setNewData(list)
            } else if ("400" == code) {//token过期
                LoginHelper.saveToken("")
                ToastUtils.showShort("登录秘钥失效，请重新登录~")
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
            } else {
                ToastUtils.showShort(root.getString("msg"))
            }
        } catch (e: Exception) {
            ToastUtils.showLong(e.message)
        }
    }

    /**
     * 点击banner事件处理
     * */
    private fun handlerBannerClickEvent(data: BannerData) {

        // Every banner type sits behind the login gate, including the browser link. Codes not
        // listed below are ignored.
        if (LoginHelper.loginStatus() != 1) {
            launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
            return
        }

        when (data.url_type) {
            "1" -> {
                getParentDelegate().getParentDelegate().getSupportDelegate().start(NewQfHdAreaDelegate.create(data.code, data.name))
            }
            "2" -> {
                getParentDelegate().getParentDelegate().getSupportDelegate().start(GainPackageDelegate())
            }
            "3" -> {
                //浏览器
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val contentUrl = Uri.parse(data.url)
                intent.data = contentUrl
                startActivity(intent)
            }
            "8" -> {
                getParentDelegate().getParentDelegate().getSupportDelegate().start(QFKXShopDetailInfoDelegate.create(data.url.toInt(), ""))
            }
            "6" -> {
                getParentDelegate().getParentDelegate().getSupportDelegate().start(PromoteActParentDelegate())
            }
            "11" -> {
                // Type "11" opens the monthly activity screen with the banner's code and name.
                getParentDelegate().getParentDelegate().getSupportDelegate().start(MonthsActivityDelegate.create(data.code, data.name))
            }
            "9" -> {
                //预售
                AdvanceSaleGoodsListDelegate.searchText = ""
                // The static searchText on AdvanceSaleGoodsListDelegate is emptied first, so the
                // pre-sale screen starts with an empty search value.
                getParentDelegate().getParentDelegate().getSupportDelegate().start(AdvanceSaleParentDelegate())
            }
            else -> {

            }
        }
    }

    /**
     * 事件监听
     * */
    private fun initListener() {

        // Load-more is switched off because the list is not paged.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_home).setEnableLoadMore(false)
        // A pull refresh re-requests the list, the icons and the top banner. finishRefresh is
        // called right after the requests start, so the spinner closes before their data arrives.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_home).setOnRefreshListener {
            page = 1
            fetchListData()
            fetchKingKongInfo()

            fetchBanner1Info()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_home).finishRefresh()
        }

        //搜索
        mRootView.findViewById<LinearLayout>(R.id.search_layout).onClick {
            // The search bar opens the search screen on the outer stack. No login check is made.
            getParentDelegate().getParentDelegate().getSupportDelegate().start(SearchCoverDelegate())
        }

        //秒杀
        saleFlashAdapter.setOnItemClickListener { adapter, view, position ->
            getParentDelegate().getParentDelegate().getSupportDelegate().start(SecKillDelegate())
        }

        //金刚区跳转监听
        iconAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.getData()[position] as IconDetailEntity
            // "url_type": 0 积分 1 红场 2 砍价 3 链接 4 快速采购 5 分类跳转 6 推广（邀请等） 7 在线客服
            when (data.url_type) {
                "0" -> {
                    // In the icon grid, types "0", "1", "2", "4", "5", "6" and "9" need login
                    // status 1. Types "3" (browser), "7" (customer service) and "11" open for any
                    // user. return@setOnItemClickListener leaves only this click lambda.
                    if (LoginHelper.loginStatus() != 1) {
                        launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                        return@setOnItemClickListener
                    }
                    //积分商城
                    integralPageRouterManager = FlutterRouterManager("/integralPage", "integral_id", requireActivity())
                    val mEngine = integralPageRouterManager?.getMEngine()!!
                    integralMethodChannel = MethodChannel(mEngine.dartExecutor, METHOD_CHANNEL_HOME)
                    integralMethodChannel.setMethodCallHandler(this)
                    val map = LinkedHashMap<String, Any?>()
                    map.put("token", LoginHelper.token())
                    map.put("member_id", LoginHelper.memberId())
                    integralMethodChannel.invokeMethod(NAV_FLUTTER_HOME_NOTICE, map)
                    integralPageRouterManager?.push()
                }
                "1" -> {
                    //红场
                    if (LoginHelper.loginStatus() != 1) {
                        launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                        return@setOnItemClickListener
                    }
                    getParentDelegate().getParentDelegate().getSupportDelegate().start(NewQfHdAreaDelegate.create(data.code, data.name))
                }
                "2" -> {
                    if (LoginHelper.loginStatus() != 1) {
                        launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                        return@setOnItemClickListener
                    }
                    getParentDelegate().getParentDelegate().getSupportDelegate().start(GainPackageDelegate())
                }
                "3" -> {
                    //浏览器
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    val contentUrl = Uri.parse(data.url)
                    intent.data = contentUrl
                    startActivity(intent)
                }
                "4" -> {
                    if (LoginHelper.loginStatus() != 1) {
                        launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                        return@setOnItemClickListener
                    }
                    //快速采购
                    EventBusActivityScope.getDefault(getActivity() as Activity).post(BottomEvent("ENTER_FAST_PURCHASE_DELEGATE"))
                }
                "5" -> {
                    //分类
                    if (LoginHelper.loginStatus() != 1) {
                        launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                        return@setOnItemClickListener
                    }
                    getParentDelegate().getParentDelegate().getSupportDelegate().start(HomeBrandDelegate())
                }
                "6" -> {
                    if (LoginHelper.loginStatus() != 1) {
                        launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                        return@setOnItemClickListener
                    }
                    getParentDelegate().getParentDelegate().getSupportDelegate().start(PromoteActParentDelegate())//推广
                }
                "7" -> {
                    // Opens customer service through the gotoKefu extension, with no login check.
                    this.gotoKefu(requireContext())
                }

                "11" -> {
                    getParentDelegate().getParentDelegate().getSupportDelegate().start(MonthsActivityDelegate.create(data.code, data.name))
                }

                "9" -> {
                    //预售
                    if (LoginHelper.loginStatus() != 1) {
                        launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                        return@setOnItemClickListener
                    }
                    AdvanceSaleGoodsListDelegate.searchText = ""
                    getParentDelegate().getParentDelegate().getSupportDelegate().start(AdvanceSaleParentDelegate())
                }

                else -> {

                }
            }
        }

        //广告图片点击
        detailAdapter.setOnItemChildClickListener { adapter, view, position ->
            val entity = adapter.getData()[position] as ControllerShopEntity
            // The first entry of entity.item backs iv_image_3, iv_image_only_1 and iv_image_1, and
            // the second entry backs iv_image_2. For example, an entity with one item ignores taps
            // on iv_image_2, and an empty item list ignores every image tap.
            if (view.id == R.id.iv_image_3) {
                //图片
                if (entity.item.isNotEmpty()) {
                    val it = entity.item[0]
                    handlerAdvItemClick(it)
                }

            } else if (view.id == R.id.iv_image_only_1) {
                //图片
                if (entity.item.isNotEmpty()) {
                    val it = entity.item[0]
                    handlerAdvItemClick(it)
                }
            } else if (view.id == R.id.iv_image_1) {
                //图片
                if (entity.item.isNotEmpty()) {
                    val it = entity.item[0]
                    handlerAdvItemClick(it)
                }
            } else if (view.id == R.id.iv_image_2) {
                if (entity.item.isNotEmpty() && entity.item.size > 1) {
                    val it = entity.item[1]
                    handlerAdvItemClick(it)
                }
            }
        }

        //点击item——CHILD
        detailAdapter.setOnSelectItemChildClickListener(object : NewControllerListAdapter.SelectOnItemChildClickListener {
            // After the login gate, erp "0" shows the out-of-scope dialog and stock "0" shows a
            // toast. Otherwise the spec dialog opens, and on a successful add the quantity is
            // updated in place without reloading the list.
            override fun onItemChildClick(data: ShopDetailEntity, outerPosition: Int, childPosition: Int) {
                if (LoginHelper.loginStatus() != 1) {
                    launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                    return
                }

                if (data.erp == "0") {
                    showSaleRangeRemindDialog(data.erp_name)
                } else {
                    if ("0" == data.stock) {
                        ToastUtils.showShort("该商品即将到货~")
                    } else {
                        ShopIntroduceHelper.show(requireContext(), data, { type, batchCodes ->
                            data.batchCode = batchCodes
                            val context = requireContext()
                            AddShopCarHelper.add(context, launcherListener, data, type) {
                                ToastHelper.showAddOk(proxyActivity.applicationContext)
                                // The already count is a numeric string. For example, already "2"
                                // plus type 3 becomes "5", and updateChildItem redraws just that
                                // child row.
                                data.already = (Integer.parseInt(data.already) + type).toString()
                                detailAdapter.updateChildItem(outerPosition, childPosition, data.already)
                            }
                        })
                    }
                }
            }
        })

        //点击item——Outer
        detailAdapter.setOnSelectClickListener(object : NewControllerListAdapter.SelectOnClickListener {
            // Tapping an outer goods row opens its detail page with the given shop id and batch
            // code, after the login gate.
            override fun onItemClick(shopId: Int, batchCode: String) {
                if (LoginHelper.loginStatus() != 1) {
                    launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                    return
                }
                getParentDelegate().getParentDelegate().getSupportDelegate().start(QFKXShopDetailInfoDelegate.create(shopId, batchCode))
            }
        })

        mRootView.findViewById<RecyclerView>(R.id.recycler_home_controller).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Example with a threshold of 300px. Scrolling 120 and then 250 gives scrollY 370,
                // so the bar turns white with black icons. Scrolling back 100 gives 270, which
                // restores currentColor and the white icons. A negative offset falls into the
                // white branch. Every scroll event repaints, even within the same band.
                scrollY += dy
                if (scrollY >= 0 && scrollY <= scrollDistance) {
                    mRootView.findViewById<LinearLayout>(R.id.layout_title).backgroundColor = Color.parseColor(currentColor)
                    headerView.findViewById<ImageView>(R.id.iv_view_bg).backgroundColor = Color.parseColor(currentColor)
                    mRootView.findViewById<ImageView>(R.id.iv_slogen).setImageResource(R.drawable.ic_slogen_white_1)
                    mRootView.findViewById<ImageView>(R.id.iv_alarm).setImageResource(R.drawable.ic_alarm_white)
                } else {
                    mRootView.findViewById<ImageView>(R.id.iv_slogen).setImageResource(R.drawable.ic_slogen_black_1)
                    mRootView.findViewById<ImageView>(R.id.iv_alarm).setImageResource(R.drawable.ic_alarm_black)
                    mRootView.findViewById<LinearLayout>(R.id.layout_title).backgroundColor = Color.parseColor("#ffffff")
                    headerView.findViewById<ImageView>(R.id.iv_view_bg).backgroundColor = Color.parseColor("#ffffff")
                }
            }
        })

        //消息
        mRootView.findViewById<ImageView>(R.id.iv_alarm).onClick {
            // The alarm icon opens the message list without a login check.
            getParentDelegate().getParentDelegate().getSupportDelegate().start(MessageListDelegate())
        }

    }

    /**
     * 处理广告点击事件
     * */
    private fun handlerAdvItemClick(it: ControllerShopEntity.IconDetailsEntity) {
        // Here one login gate covers every ad type, including the browser link and customer
        // service, which the icon grid leaves open.
        if (LoginHelper.loginStatus() != 1) {
            launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
            return
        }

        when (it.url_type) {
            "0" -> {
                //积分商城
                integralPageRouterManager = FlutterRouterManager("/integralPage", "integral_id", requireActivity())
                // This is the same integral page flow as the icon grid: a new manager and channel
                // per tap, login data sent, then the page is pushed.
                val mEngine = integralPageRouterManager?.getMEngine()!!
                integralMethodChannel = MethodChannel(mEngine.dartExecutor, METHOD_CHANNEL_HOME)
                integralMethodChannel.setMethodCallHandler(this)
                val map = LinkedHashMap<String, Any?>()
                map.put("token", LoginHelper.token())
                map.put("member_id", LoginHelper.memberId())
                integralMethodChannel.invokeMethod(NAV_FLUTTER_HOME_NOTICE, map)
                integralPageRouterManager?.push()
            }
            "1" -> {
                //红场
                getParentDelegate().getParentDelegate().getSupportDelegate().start(NewQfHdAreaDelegate.create(it.code, it.name))
            }
            "2" -> {
                getParentDelegate().getParentDelegate().getSupportDelegate().start(GainPackageDelegate())
            }
            "3" -> {
                //浏览器
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                val contentUrl = Uri.parse(it.url)
                intent.data = contentUrl
                startActivity(intent)
            }
            "4" -> {
                //快速采购
                EventBusActivityScope.getDefault(getActivity() as Activity).post(BottomEvent("ENTER_FAST_PURCHASE_DELEGATE"))
            }
            "5" -> {
                //分类
                getParentDelegate().getParentDelegate().getSupportDelegate().start(HomeBrandDelegate())
            }
            "6" -> {
                getParentDelegate().getParentDelegate().getSupportDelegate().start(PromoteActParentDelegate())//推广
            }
            "7" -> {
                this.gotoKefu(requireContext())
            }
            "8" -> {
                // For type "8" the url string is read as the integer goods id, with an empty batch
                // code.
                getParentDelegate().getParentDelegate().getSupportDelegate().start(QFKXShopDetailInfoDelegate.create(it.url.toInt(), ""))
            }

            "11" -> {
                getParentDelegate().getParentDelegate().getSupportDelegate().start(MonthsActivityDelegate.create(it.code, it.name))
            }

            "9" -> {
                //预售
                AdvanceSaleGoodsListDelegate.searchText = ""
                getParentDelegate().getParentDelegate().getSupportDelegate().start(AdvanceSaleParentDelegate())
            }

            else -> {

            }
        }
    }

    /**
     * 提示商品不在经营范围内
     */
    private fun showSaleRangeRemindDialog(erp_name: String) {
        // Does nothing if proxyActivity is null. The dialog is tied to this delegate's lifecycle
        // and can be cancelled. Its positive button just closes it.
        val activity = proxyActivity
        activity?.run {
            MaterialDialog(activity)
                .cancelable(true)
                .lifecycleOwner(this@HomeControllerBottomDelegate)
                .show {
                    cornerRadius(8.0f)
                    title(text = "温馨提示")
                    message(text = "该商品所属经营范围：$erp_name\n超出您的经营范围，无法购买！")
                    positiveButton(text = "我知道了") { dialog ->

                    }
                    // The positive button's color is set inside show, after the action button
                    // exists.
                    getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                }

        }
    }

    /**
     * 初始化数据源
     * */
    private fun initView() {
        // The main list is vertical, and the header is inflated without a parent and added to the
        // adapter so it scrolls with the goods.
        mRootView.findViewById<RecyclerView>(R.id.recycler_home_controller).layoutManager = (LinearLayoutManager(requireContext()))
        mRootView.findViewById<RecyclerView>(R.id.recycler_home_controller).adapter = detailAdapter

        headerView = LayoutInflater.from(requireContext()).inflate(R.layout.header_home_sale_controllerr, null)
        detailAdapter.addHeaderView(headerView)
        // The icon grid uses four columns and the flash sale grid uses three.
        headerView.findViewById<RecyclerView>(R.id.recycler_icon).layoutManager = (GridLayoutManager(requireContext(), 4))
        headerView.findViewById<RecyclerView>(R.id.recycler_icon).adapter = iconAdapter
        headerView.findViewById<RecyclerView>(R.id.recycler_flash_sale).layoutManager = (GridLayoutManager(requireContext(), 3))
        headerView.findViewById<RecyclerView>(R.id.recycler_flash_sale).adapter = saleFlashAdapter

        // The top banner takes the screen width minus 24dp, with height equal to width divided by
        // 2.45. For example, a 1080px screen at density 3 gives width 1008 and height 411 after
        // truncation.
        val width1 = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(24f)
        val params = headerView.findViewById<Banner<*, *>>(R.id.banner_big).layoutParams
        params.width = width1
        params.height = (width1 / 2.45).toInt()

    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs each time this tab becomes visible again, so the status bar returns to transparent
        // with dark text after other screens have changed it.
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init()
    }

    /**
     * Only POP_NOTICE is acted on. It pops the current route on the engine of the most recently
     * opened integral page.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == POP_NOTICE) {
            val mEngine = integralPageRouterManager?.getMEngine()!!
            mEngine.navigationChannel.popRoute()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroys the router manager from the last integral page opened, if one was ever created.
        integralPageRouterManager?.destroy()
    }
}
