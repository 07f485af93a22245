/*
 * A home-feed screen built on ZenriRioDelegate that shows a paged, vertical product list under one
 * header view, plus a floating live-stream button and a back-to-top image. The header holds two
 * banners, a four-column icon grid, a three-item flash-sale card and five image tiles. When lazy
 * init runs, independent requests go out, and each success callback parses the JSON, checks for
 * code "200" and fills its own part of the header or list. The `page` counter links the refresh
 * and load-more listeners, fetchListData and handleDetailInfo, and only a successful first page
 * also reloads the flash-sale and five-tile sections. Taps are allowed only when the login status
 * equals 1, then routed by `url_type` to delegates started three parents up, to VIEW intents or to
 * the activity-scoped event bus.
 */
package com.jm.ec.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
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
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.cretin.www.cretinautoupdatelibrary.interfaces.AppDownloadListener
import com.cretin.www.cretinautoupdatelibrary.model.DownloadInfo
import com.cretin.www.cretinautoupdatelibrary.utils.AppUpdateUtils
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.BottomEvent
import com.jm.core.helper.LoginEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.AddShopCarHelper
import com.jm.ec.app.helper.parseBannerData
import com.jm.ec.app.helper.parseHomeDetailData
import com.jm.ec.app.helper.parseKingKongData
import com.jm.ec.app.helper.parseZhiBoInfoData
import com.jm.ec.app.helper.show
import com.jm.ec.app.helper.smoothtop.FabScrollListener
import com.jm.ec.app.helper.smoothtop.HideScrollListener
import com.jm.ec.ui.dialog.InputLiveInfoDialog
import com.jm.ec.ui.dialog.ShopIntroduceHelper
import com.jm.ec.ui.dialog.ShowActivityDialog
import com.jm.ec.ui.home.brand.HomeBrandDelegate
import com.jm.ec.ui.home.hdcx.PromoteActParentDelegate
import com.jm.ec.ui.home.seckill.SecKillDelegate
import com.jm.ec.ui.home.zt.SpecialAreaDelegate
import com.jm.ec.ui.personal.integral.MyIntegralDelegate
import com.jm.ec.ui.personal.redpackage.gain.GainPackageDelegate
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper
import com.jm.ui.widget.AttachButton
import com.jm.ui.widget.ZkCountdownView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.find
import org.jetbrains.anko.onClick

/**
 * Passed to FabScrollListener as its HideScrollListener in initListener, and onHide/onShow toggle
 * the back-to-top image.
 */
class HomeRecommendDelegate : ZenriRioDelegate(), HideScrollListener {

    /**
     * Assigned in initView, which runs in onBindView. Every handler that touches the header
     * depends on that having happened first.
     */
    private lateinit var headerView: View
    /**
     * The product list adapter also owns the header view, so the header sits at adapter position 0
     * and data index i is drawn at position i + 1.
     */
    private val detailAdapter: HomeDetailListAdapter by lazy { HomeDetailListAdapter(R.layout.item_home_detail_list) }
    private val iconAdapter: HomeIconAdapter by lazy { HomeIconAdapter(R.layout.item_home_icon_list) }
    private val saleFlashAdapter: HomeSaleFlashAdapter by lazy { HomeSaleFlashAdapter(R.layout.item_home_saleflash_list) }

    /**
     * One-based page index for the product list. Load-more increments it before the request,
     * refresh and LoginEvent reset it to 1, and a failed or non-200 response rolls it back when
     * above 1.
     */
    private var page = 1
    private var cateName: String = ""
    /**
     * Null unless the host activity implements ILauncherListener. Every redirect goes through
     * `?.`, so with no listener a redirect does nothing.
     */
    var launcherListener: ILauncherListener? = null

    override fun setLayout(): Any {
        return R.layout.delegate_home_classify
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty string when there are no arguments or the key is absent.
        cateName = arguments?.getString(ARGS_NAME) ?: ""
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        // Only keeps the context when it is a launcher listener, and other hosts leave
        // launcherListener unchanged.
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        // Builds views and adapters first, then wires listeners. Network loading waits for
        // onLazyInitView.
        initView()
        initListener()
    }

    private fun initView() {
        mRootView.find<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(requireContext())
        mRootView.find<RecyclerView>(R.id.recycler).adapter = detailAdapter
        // Adds a 1dp divider between list rows, inset 10dp on the left and right.
        mRootView.find<RecyclerView>(R.id.recycler).addItemDecoration(
            HorizontalDividerItemDecoration.Builder(requireContext())
                .color(Color.parseColor("#F1F1F1"))
                .size(ConvertUtils.dp2px(1F))
                .margin(ConvertUtils.dp2px(10F), ConvertUtils.dp2px(10F))
                .build()
        )

        // Inflated with no parent and added as the adapter header, so the banners, grids and tiles
        // scroll together with the product rows.
        headerView = LayoutInflater.from(requireContext()).inflate(R.layout.header_home_recommend, null)
        detailAdapter.addHeaderView(headerView)
        headerView.find<RecyclerView>(R.id.recycler_icon).layoutManager = GridLayoutManager(requireContext(), 4)
        headerView.find<RecyclerView>(R.id.recycler_icon).adapter = iconAdapter

        headerView.find<RecyclerView>(R.id.recycler_flash_sale).layoutManager = GridLayoutManager(requireContext(), 3)
        headerView.find<RecyclerView>(R.id.recycler_flash_sale).adapter = saleFlashAdapter

        // Both banners take the screen width minus 20dp and keep fixed aspect ratios. For example,
        // newWidth 1000 gives a big banner 408 px tall (1000 / 2.45 = 408.16, truncated) and a
        // small one 212 px tall (1000 / 4.7 = 212.77).
        val newWidth = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(20F)
        headerView.find<Banner<*, *>>(R.id.banner_big).layoutParams.width = newWidth
        headerView.find<Banner<*, *>>(R.id.banner_big).layoutParams.height = (newWidth / 2.45).toInt()

        headerView.find<Banner<*, *>>(R.id.banner_small).layoutParams.width = newWidth
        headerView.find<Banner<*, *>>(R.id.banner_small).layoutParams.height = (newWidth / 4.7).toInt()
        // Glide loads the bundled drawable into the floating live button, which handleZhiBoInfo
        // later shows or hides.
        Glide.with(requireContext()).load(R.drawable.ic_zhibo_tag_1).into(mRootView.find<AttachButton>(R.id.iv_go_zhibo))
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // These requests are sent without ordering, and each one updates its own view when it
        // succeeds. The live request passes true so that a poster dialog can appear on this first
        // load.
        fetchBanner1Info()
        fetchBanner2Info()
        fetchListData()
        fetchKingKongInfo()
        fetchAppUpdateInfo()
        fetchLiveZhiBoInfo(true)
    }

    //上面大的banner
    private fun fetchBanner1Info() {
        // GET with only a success callback, so a failed request leaves the big banner as it was.
        RestClient.builder()
            .url(JApi.HOME_BANNER_DATA_1)
            .success {
                handleBannerInfo(it, "1")
            }
            .build()
            .get()
    }

    //下面小的banner
    private fun fetchBanner2Info() {
        RestClient.builder()
            .url(JApi.HOME_BANNER_DATA_2)
            .success {
                handleBannerInfo(it, "2")
            }
            .build()
            .get()
    }

    /**
     * The type both picks the target banner and is passed to parseBannerData. Any type other than
     * "1" or "2", a non-200 code or any parse exception leaves both banners untouched.
     */
    private fun handleBannerInfo(response: String, type: String) {
        JLogger.json(response)
        try {
            val res = JSON.parseObject(response)
            val code = res.getString("code")
            if ("200" == code) {
                if (type == "1") {
                    // Banner taps go to handlerBannerClickEvent, and the second callback does
                    // nothing.
                    headerView.find<Banner<BannerData, BannerImageAdapter<BannerData>>>(R.id.banner_big).show(
                        this, requireContext(), parseBannerData(response, "1"),
                        { data, _ -> handlerBannerClickEvent(data) },
                        { _, _ -> })
                } else if (type == "2") {
                    headerView.find<Banner<BannerData, BannerImageAdapter<BannerData>>>(R.id.banner_small).show(
                        this, requireContext(), parseBannerData(response, "2"),
                        { data, _ -> handlerBannerClickEvent(data) },
                        { _, _ -> })
                }
            }
        } catch (e: Exception) {
        }
    }

    //  直播
    private fun fetchLiveZhiBoInfo(showPoster: Boolean) {
        // The showPoster flag separates the automatic load (true) from a tap on the live button
        // (false).
        RestClient.builder()
            .url(JApi.LIVE_ZHIBO_INFO)
            .success {
                handleZhiBoInfo(it, showPoster)
            }
            .build()
            .post()
    }

    /**
     * A 200 response makes the live button visible, and any other code hides it. With showPoster
     * true, a dialog appears only when the poster is non-empty, and its action opens liveUrl
     * through goToWebChrome. With showPoster false, InputLiveInfoDialog opens instead.
     */
    private fun handleZhiBoInfo(response: String, showPoster: Boolean) {
        JLogger.json(response)
        try {
            val res = JSON.parseObject(response)
            val code = res.getString("code")
            if ("200" == code) {
                val zhiBoInfo = parseZhiBoInfoData(response)
                mRootView.find<AttachButton>(R.id.iv_go_zhibo).visibility = View.VISIBLE
                if (showPoster) {
                    if (!TextUtils.isEmpty(zhiBoInfo.poster)) {
                        ShowActivityDialog.show(this, zhiBoInfo, { goToWebChrome(zhiBoInfo.liveUrl) })
                    }
                } else {
                    if (!showPoster) {
                        InputLiveInfoDialog.show(requireContext(), zhiBoInfo)
                    }
                }
            } else {
                mRootView.find<AttachButton>(R.id.iv_go_zhibo).visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    //五宫格图
    private fun fetchFiveGongGeInfo() {
        // Only called from handleDetailInfo after a successful first page, so the tiles reload on
        // every refresh.
        RestClient.builder()
            .url(JApi.HOME_FIVE_GONG_GE)
            .success {
                handleGongGeInfo(it)
            }
            .build()
            .get()
    }

    /**
     * Parses with banner type "2" and needs at least five entries. With fewer, the tiles keep
     * their earlier images and listeners. With more, for example seven, only entries 0 to 4 are
     * used.
     */
    private fun handleGongGeInfo(response: String) {
        JLogger.json(response)
        try {
            val res = JSON.parseObject(response)
            val code = res.getString("code")
            if ("200" == code) {
                val gongGeInfo = parseBannerData(response, "2")
                if (gongGeInfo.size < 5) {
                    return
                }
                Glide.with(requireContext()).load(gongGeInfo[0].imageUrl).into(headerView.find<ImageView>(R.id.image_1))
                Glide.with(requireContext()).load(gongGeInfo[1].imageUrl).into(headerView.find<ImageView>(R.id.image_2))
                Glide.with(requireContext()).load(gongGeInfo[2].imageUrl).into(headerView.find<ImageView>(R.id.image_3))
                Glide.with(requireContext()).load(gongGeInfo[3].imageUrl).into(headerView.find<ImageView>(R.id.image_4))
                Glide.with(requireContext()).load(gongGeInfo[4].imageUrl).into(headerView.find<ImageView>(R.id.image_5))

                // Each listener captures its own entry, and a later reload replaces these
                // listeners with new ones.
                headerView.find<ImageView>(R.id.image_1).onClick { handleFiveGongGeClickEvent(gongGeInfo[0]) }
                headerView.find<ImageView>(R.id.image_2).onClick { handleFiveGongGeClickEvent(gongGeInfo[1]) }
                headerView.find<ImageView>(R.id.image_3).onClick { handleFiveGongGeClickEvent(gongGeInfo[2]) }
                headerView.find<ImageView>(R.id.image_4).onClick { handleFiveGongGeClickEvent(gongGeInfo[3]) }
                headerView.find<ImageView>(R.id.image_5).onClick { handleFiveGongGeClickEvent(gongGeInfo[4]) }
            }
        } catch (e: Exception) {
        }
    }

    //xx专区 领红包 福利社 等
    private fun fetchKingKongInfo() {
        // GET for the icon grid, and failures are ignored.
        RestClient.builder()
            .url(JApi.HOME_KING_KONG_AREA)
            .success {
                handleKingKongInfo(it)
            }
            .build()
            .get()
    }

    private fun handleKingKongInfo(response: String) {
        JLogger.json(response)
        try {
            val res = JSON.parseObject(response)
            val code = res.getString("code")
            if ("200" == code) {
                val pkData = parseKingKongData(response)
                // Replaces the whole icon list, so the grid shows exactly what the latest response
                // held.
                iconAdapter.setNewData(pkData)
            }
        } catch (e: Exception) {
        }
    }

    //检查app是否有新版本
    private fun fetchAppUpdateInfo() {
        // Sends the installed version name as "version", and the server response decides whether
        // update data comes back.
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
     * Reads the update fields from "data". fastjson's getIntValue yields 0 for a missing
     * "is_force" or "versionCode". The DownloadInfo built from them is handed to
     * AppUpdateUtils.checkUpdate.
     */
    private fun handleAppUpdateInfo(response: String) {
        JLogger.json(response)
        try {
            val dataObj = JSON.parseObject(response)
            if ("200" == dataObj.getString("code")) {
                val data = dataObj.getJSONObject("data")
                val isForce = data.getIntValue("is_force")
                val content = data.getString("content")
                val downloadUrl = data.getString("download_url")
                val version = data.getString("version")
                val versionCode = data.getIntValue("versionCode")
                val downloadInfo = DownloadInfo()
                    .setApkUrl(downloadUrl)
                    .setProdVersionCode(versionCode)
                    .setProdVersionName(version)
                    .setForceUpdateFlag(isForce)
                    .setUpdateLog(content)
                // The update-info and download listeners only write to Logcat, and pause and
                // reDownload do nothing.
                AppUpdateUtils.getInstance()
                    .addAppUpdateInfoListener { isLatest ->
                        Log.e("AppUpdate", "isLatest:${isLatest}")
                    }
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
                    })
                    .checkUpdate(downloadInfo)
            }
        } catch (e: Exception) {
        }
    }

    //限时抢购
    private fun fetchSaleFlashInfo() {
        // Uses the same list endpoint as the product feed but sends activity=4 and no page, so it
        // always asks for one set of items.
        RestClient.builder()
            .url(JApi.HOME_SHOP_DETAIL_LIST)
            .params("activity", "4")
            .success { handleSaleFlashInfo(it) }
            .build()
            .post()
    }

    /**
     * An empty list hides the flash-sale card. Otherwise the card is shown and at most three items
     * are displayed, so five items become subList(0, 3), a view of the first three.
     */
    private fun handleSaleFlashInfo(response: String) {
        try {
            val dataObj = JSON.parseObject(response)
            if ("200" == dataObj.getString("code")) {
                val detailList = parseHomeDetailData(response)
                val size = detailList.size
                if (size == 0) {
                    headerView.find<CardView>(R.id.card_view_sale_flash).visibility = View.GONE
                } else {
                    headerView.find<CardView>(R.id.card_view_sale_flash).visibility = View.VISIBLE
                    // end_time is treated as seconds and scaled to milliseconds. If 1000 *
                    // end_time is 90,000 ms after getNowMills(), the countdown starts at 90000.
                    // Only the first item's end time is used.
                    val endTime = detailList[0].end_time
                    headerView.find<ZkCountdownView>(R.id.countdown_view)
                        .start(1000 * endTime - TimeUtils.getNowMills())
                    if (detailList.size >= 3) {
                        saleFlashAdapter.setNewData(detailList.subList(0, 3))
                    } else {
                        saleFlashAdapter.setNewData(detailList)
                    }
                }
            } else {
                // A non-200 code shows the server's "msg" as a toast.
                ToastUtils.showShort(dataObj.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    //请求商品列表数据
    private fun fetchListData() {
        // Sends the current page with recommend=1. A failure rolls the page back when above 1, so
        // after a failed load-more from 2 to 3 the next load-more asks for page 3 again.
        RestClient.builder()
            .url(JApi.HOME_SHOP_DETAIL_LIST)
            .params("page", page)
            .params("recommend", "1")
            .success { handleDetailInfo(it) }
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }

    /**
     * Page 1 replaces the list and also reloads the flash-sale and five-tile sections. Later pages
     * append, and an empty later page appends nothing.
     */
    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val dataObj = JSON.parseObject(response)
            if ("200" == dataObj.getString("code")) {
                val detailList = parseHomeDetailData(response)
                if (page == 1) {
                    //首页刷新更多数据
                    fetchSaleFlashInfo()
                    fetchFiveGongGeInfo()
                    detailAdapter.setNewData(detailList)
                } else {
                    detailAdapter.addData(detailList)
                }
            } else {
                // A non-200 reply undoes the load-more increment in the same way as a network
                // failure.
                if (page > 1) page--
                if ("400" == dataObj.getString("code")) {
                    // Codes "400" and "403" both clear the saved token, show their own toast and
                    // ask the launcher for the NOT_SIGNED flow. Any other code shows the server
                    // message.
                    LoginHelper.saveToken("")
                    ToastUtils.showShort("登录秘钥失效，请重新登录~")
                    launcherListener?.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
                } else if ("403" == dataObj.getString("code")) {
                    LoginHelper.saveToken("")
                    ToastUtils.showShort("该账号被拉黑，请重新登录~")
                    launcherListener?.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
                } else {
                    ToastUtils.showShort(dataObj.getString("msg"))
                }
            }
        } catch (e: Exception) {
        }
    }

    // 点击banner
    private fun handlerBannerClickEvent(data: BannerData) {
        // Taps need login status 1, and anything else sends the user to COMPLETE_INFO.
        if (LoginHelper.loginStatus() != 1) {
            launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
            return
        }
        // Navigation starts from the delegate three parent levels up, so this screen must sit that
        // deep in the delegate tree. Type "3" opens data.url with an ACTION_VIEW intent, and "8"
        // needs data.url to hold an integer product id. Types not listed do nothing.
        when (data.url_type) {
            "1" -> parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(SpecialAreaDelegate.create(data.code, data.name))
            "2" -> parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(GainPackageDelegate())
            "3" -> {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse(data.url)
                startActivity(intent)
            }
            "6" -> parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(PromoteActParentDelegate())
            "8" -> {
                val delegate =
                    ShopDetailInfoDelegate.create(data.url.toInt())
                parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(delegate)
            }
        }
    }

    // 监听事件
    private fun initListener() {
        // Keeps the list in place while the refresh header is pulled. The spinner is closed right
        // after the request is sent, not when the response comes back.
        mRootView.find<SmartRefreshLayout>(R.id.smart_refresh).setEnableHeaderTranslationContent(false)
        mRootView.find<SmartRefreshLayout>(R.id.smart_refresh).setOnRefreshListener {
            page = 1
            fetchListData()
            mRootView.find<SmartRefreshLayout>(R.id.smart_refresh).finishRefresh()
        }

        mRootView.find<SmartRefreshLayout>(R.id.smart_refresh).setOnLoadMoreListener {
            // The page is raised before the request, and fetchListData or handleDetailInfo roll it
            // back if the load does not succeed.
            page++
            fetchListData()
            mRootView.find<SmartRefreshLayout>(R.id.smart_refresh).finishLoadMore()
        }
        // 秒杀点击事件
        saleFlashAdapter.setOnItemClickListener { _, _, _ ->
            if (LoginHelper.loginStatus() != 1) {
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                return@setOnItemClickListener
            }
            // Any flash-sale item opens SecKillDelegate, and the tapped position is not used.
            parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(SecKillDelegate())
        }
        // Kingkong点击事件
        iconAdapter.setOnItemClickListener { _, _, position ->
            if (LoginHelper.loginStatus() != 1) {
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                return@setOnItemClickListener
            }
            // The icon grid has no header, so the position indexes the data directly. Type "4"
            // posts a BottomEvent on the activity-scoped bus instead of starting a delegate, and
            // types not listed do nothing.
            val iconData = iconAdapter.data[position]
            when (iconData.url_type) {
                "0" -> parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(MyIntegralDelegate())
                "1" -> parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(
                    SpecialAreaDelegate.create(iconData.code, iconData.name)
                )
                "2" -> parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(GainPackageDelegate())
                "3" -> {
                    val intent = Intent()
                    intent.action = "android.intent.action.VIEW"
                    intent.data = Uri.parse(iconData.url)
                    startActivity(intent)
                }
                "4" -> EventBusActivityScope.getDefault(activity as Activity).post(BottomEvent("ENTER_FAST_PURCHASE_DELEGATE"))
                "5" -> parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(HomeBrandDelegate())
                "6" -> parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(PromoteActParentDelegate())
            }
        }
        // 商品列表点击事件
        detailAdapter.setOnItemChildClickListener { _, _, position ->
            if (LoginHelper.loginStatus() != 1) {
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                return@setOnItemChildClickListener
            }
            // The position is a data index into the product list. Items with erp "0" show the
            // out-of-scope dialog, and items with stock "0" only show an arriving-soon toast.
            val data = detailAdapter.data[position]
            if (data.erp == "0") {
                showSaleRangeRemindDialog(data.erp_name)
            } else {
                if (data.stock == "0") {
                    //没有库存
                    ToastUtils.showShort("该商品即将到货~")
                } else {
                    // The introduce helper returns the chosen count and batch code, and the batch
                    // code is stored on the item before it is added to the cart.
                    ShopIntroduceHelper.show(requireContext(), data) { count, batchCode ->
                        data.batchCode = batchCode
                        AddShopCarHelper.add(requireContext(), launcherListener, data, count) {
                            ToastHelper.showAddOk(proxyActivity.applicationContext)
                            //手动更新本地已购数量
                            data.already = (data.already.toInt() + count).toString()
                            detailAdapter.notifyItemChanged(position + 1)
                        }
                    }
                }
            }
        }
        // 商品详情信息
        detailAdapter.setOnItemClickListener { _, _, position ->
            if (LoginHelper.loginStatus() != 1) {
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
                return@setOnItemClickListener
            }
            // A row tap opens the product detail by its id and has no stock or business-scope
            // checks.
            val data = detailAdapter.data[position]
            val delegate =
                ShopDetailInfoDelegate.create(data.id)
            parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(delegate)
        }

        mRootView.find<RecyclerView>(R.id.recycler).addOnScrollListener(FabScrollListener(this))
        // Scrolls back to position 0, which is the header.
        mRootView.findViewById<ImageView>(R.id.iv_pull_top).onClick { mRootView.find<RecyclerView>(R.id.recycler).smoothScrollToPosition(0) }
        mRootView.findViewById<AttachButton>(R.id.iv_go_zhibo).onClick {
            // Uses isLogin() rather than the loginStatus() == 1 check used elsewhere. A logged-in
            // tap re-requests live info with showPoster false, which leads to InputLiveInfoDialog.
            if (LoginHelper.isLogin()) {
                fetchLiveZhiBoInfo(false)
            } else {
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
            }
        }
    }

    private fun showSaleRangeRemindDialog(erpName: String) {
        // Reads proxyActivity once into a local, and nothing is shown when it is null.
        val proxyActivity = proxyActivity
        proxyActivity?.let {
            // The dialog is tied to this delegate's lifecycle, and its only button just closes it.
            val dialog = MaterialDialog(it).cancelable(true)
                .lifecycleOwner(this)
            dialog.cornerRadius(literalDp = 8f)
                .title(text = "温馨提示")
                .message(text = "该商品所属经营范围：$erpName\n超出您的经营范围，无法购买！")
                .positiveButton(text = "我知道了") { }
            dialog.getActionButton(WhichButton.POSITIVE)
                .updateTextColor(Color.parseColor("#3aaefc"))
            dialog.show()
        }
    }

    /**
     * Uses the same login gate and url_type routing as the icon grid, without type "0". Types not
     * listed do nothing.
     */
    private fun handleFiveGongGeClickEvent(bannerData: BannerData) {
        if (LoginHelper.loginStatus() != 1) {
            launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
            return
        }
        when (bannerData.url_type) {
            "1" -> parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(
                SpecialAreaDelegate.create(
                    bannerData.code,
                    bannerData.name
                )
            )
            "2" -> parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(GainPackageDelegate())
            "3" -> {
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                intent.data = Uri.parse(bannerData.url)
                startActivity(intent)
            }
            "4" -> EventBusActivityScope.getDefault(activity as Activity).post(BottomEvent("ENTER_FAST_PURCHASE_DELEGATE"))
            "5" -> parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(HomeBrandDelegate())
            "6" -> parentDelegate.parentDelegate.parentDelegate.supportDelegate.start(PromoteActParentDelegate())
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means LoginEvents posted while the screen
        // is stopped are not delivered. The two calls must stay paired.
        EventBusActivityScope.getDefault(proxyActivity).register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusActivityScope.getDefault(proxyActivity).unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        page = 1
        fetchListData()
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
         * Stores both the id and the name under fixed keys, and onCreate reads the name back as
         * cateName.
         */
        fun create(cateId: String, cateName: String): HomeRecommendDelegate {
            val delegate =
                HomeRecommendDelegate()
            val args = Bundle()
            args.run {
                putString(ARGS_ID, cateId)
                putString(ARGS_NAME, cateName)
            }
            delegate.arguments = args
            return delegate
        }
    }
}
