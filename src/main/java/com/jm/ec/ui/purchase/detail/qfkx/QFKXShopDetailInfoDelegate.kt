/*
 * Loads one product's detail by id and batch code, turns the JSON reply into a ShopDetailEntity
 * held in detailInfo, and renders it into a full-screen fragment. The flow is fixed: onCreate
 * reads the arguments, onBindView builds the views and a Flutter gallery engine with its
 * MethodChannel, onLazyInitView sends the POST, and a successful reply sets detailInfo and then
 * calls updateUI. Banner taps, and image taps inside the HTML manual WebView, send an index and an
 * image list over the channel and then push the gallery route. The Dart side can send popNotice
 * back to pop that route. The lastClickTime debounce is shared by both tap paths, and
 * selectedNetworkIndex is shared by the province price popup and the network labels.
 */
package com.jm.ec.ui.purchase.detail.qfkx

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.SaveStringArrayHelper
import com.jm.core.utils.ext.setDINTypeface
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.BaseBannerData
import com.jm.ec.app.helper.CollectHelper
import com.jm.ec.app.helper.FlutterRouterManager
import com.jm.ec.app.helper.show
import com.jm.ec.ui.car.inner.PurchaseCarInnerDelegate
import com.jm.ec.ui.dialog.ShopIntroduceHelper
import com.jm.ec.ui.home.ShopDetailEntity
import com.jm.ec.ui.qfkx.home.cpml.NetworkPricePopUp
import com.jm.ec.ui.qfkx.home.cpml.ProductSummaryNetworkMo
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator
import org.jetbrains.anko.onClick
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * qfkx风格的商品详情顶部信息Fragment视图
 *
 */
class QFKXShopDetailInfoDelegate : ZenriRioDelegate(), MethodChannel.MethodCallHandler {


    /**
     * Sent as the "id" request parameter. It stays 0 when the fragment was built without the
     * ARGS_ID argument.
     */
    private var shopId: Int = 0
    /**
     * Sent as the "batch_code" request parameter. It stays empty when the ARGS_BATCH_CODE argument
     * is absent.
     */
    private var batchCode: String = ""

    /**
     * Channel name on the gallery engine's Dart executor. Both the Dart side and this side must
     * use the same string, or no calls reach either end.
     */
    private val METHOD_CHANNEL_HOME = "com.zenririo.yaohuida/detail/detailPage"
    /**
     * Method invoked on the Dart side just before the gallery route is pushed. It carries the
     * "index" and "image" entries of a map.
     */
    private val NAV_FLUTTER_HOME_NOTICE = "navFlutterHomeNotice2"
    /**
     * Method name that the Dart side calls on this fragment. onMethodCall answers it by popping
     * the Flutter route.
     */
    private val POP_NOTICE = "popNotice"

    /**
     * Null until the first reply with code "200" is parsed, and replaced on every later fetch,
     * such as the refetch after a collect toggle. Listeners that dereference it with !! assume a
     * successful load has already happened.
     */
    internal var detailInfo: ShopDetailEntity? = null
    /**
     * Assigned in initView. Reading it, for example in onDestroy or in a tap handler, before
     * onBindView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var yjglPageRouterManager: FlutterRouterManager
    private lateinit var yjglMethodChannel: MethodChannel
    /**
     * Position in detailInfo.network whose price is shown. The popup sets it, and
     * updateNetworkPriceInfo resets it to 0 when a reloaded list is too short for it.
     */
    var selectedNetworkIndex = 0
    /**
     * Timestamp of the last accepted image tap, shared by banner taps and WebView image taps. A
     * tap from either source within 1200 ms of the last accepted one is dropped. Example: accepted
     * at 10000 ms, a tap at 11000 (1000 ms later) is ignored, and a tap at 11200 is accepted.
     */
    var lastClickTime: Long = 0

    override fun setLayout(): Any {
        return R.layout.delegate_qfkx_shop_detail_info
    }

    /**
     * Arguments come only from create(). Defaults keep the fields usable when arguments are
     * missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        shopId = args?.getInt(ARGS_ID) ?: 0
        batchCode = args?.getString(ARGS_BATCH_CODE) ?: ""
    }

    /**
     * initView must run before initListener and before any tap, because it creates the router
     * manager and the method channel that the tap handlers use.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    /**
     * The network request waits for lazy init rather than running in onBindView, so the fetch
     * starts only when this fragment is first initialised lazily.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchDetailInfo()
    }

    /**
     * POSTs the id and batch code with a loader bound to the current context. Only a success
     * callback is attached here, and its body goes to handleDetailInfo. The collect handler also
     * calls this to reload the whole detail.
     */
    private fun fetchDetailInfo() {
        RestClient.builder()
            .url(JApi.QF_SHOP_DETAIL_INFO)
            .params("id", shopId)
            .params("batch_code", batchCode)
            .loader(requireContext())
            .success { handleDetailInfo(it) }
            .build()
            .post()
    }

    /**
     * Parses the reply with fastjson. Only a string code of "200" builds the entity. Any other
     * code shows the server's msg as a toast and leaves detailInfo untouched. Exceptions from
     * parsing or from updateUI end in the empty catch, so rendering stops at the failing step.
     */
    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        try {
            val orgObj = JSON.parseObject(response)
            val code = orgObj.getString("code")
            // getString also turns a numeric 200 into "200", so the code matches whether the
            // server sends it as a string or as a number.
            if ("200" == code) {

                val obj = JSON.parseObject(response)
                val jsonObject = obj.getJSONObject("data")
                // fastjson getIntValue gives 0 for a missing key, while getString gives null. Only
                // the fields followed by an elvis default to an empty string.
                val id = jsonObject.getIntValue("id")
                val num = jsonObject.getIntValue("num")
                val norms = jsonObject.getString("norms")
                val unit = jsonObject.getString("unit")
                val price = jsonObject.getString("price")
                val retailPrice = jsonObject.getString("retail_price")
                val stock = jsonObject.getString("stock")
                val generalName = jsonObject.getString("general_name")
                val productName = jsonObject.getString("product_name")
                val produceUnit = jsonObject.getString("produce_unit")
                val mediumPackage = jsonObject.getString("medium_package")
                val numberPackage = jsonObject.getString("number_package")
                val lastDate = jsonObject.getString("last_date")

                val imageList = ArrayList<String>()
                // image_list is read without a null check. A reply without it throws at .size, and
                // the catch below swallows that, so no UI update happens.
                val imageListJsonArray = jsonObject.getJSONArray("image_list")
                for (i in 0 until imageListJsonArray.size) {
                    imageList.add(imageListJsonArray.getString(i))
                }
                // "full" must be greater than 0, with a non-empty full_intr, for updateUI to show
                // the qccx activity row.
                val qccx = jsonObject.getIntValue("full")

                // 特惠相关信息
                val actForType = jsonObject.getIntValue("for_type")
                val actForId = jsonObject.getIntValue("for_id")
                val actForIntro = jsonObject.getString("for_intro")
                val actForQuantity = jsonObject.getIntValue("for_quantity")
                val mQCCXIntro = jsonObject.getString("full_intr")
                val fav = jsonObject.getBoolean("fav")

                val mallTag = jsonObject.getString("mall_tag") ?: ""
                val mallDesc = jsonObject.getString("mall_desc") ?: ""

                val activity_price = jsonObject.getString("coupon") ?: ""
                val discount_price = jsonObject.getString("discount_price")

                val erp = jsonObject.getString("erp")
                val erpName = jsonObject.getString("erp_name")

                val isSeparate = jsonObject.getIntValue("is_separate")
                val manual = jsonObject.getString("manual")

                val gross = jsonObject.getString("gross")
                val batchCodeF = jsonObject.getString("batch_code")
                val margin = jsonObject.getString("margin")
                val del_price = jsonObject.getString("del_price")

                val barCode = jsonObject.getString("bar_code")
                val license = jsonObject.getString("license")
                val medicalRange = jsonObject.getString("medical_range") ?: ""
                val medicalType = jsonObject.getString("medical_type")
                val medicalCode = jsonObject.getString("medical_code")
                val basic = jsonObject.getString("basic") ?: ""
                val component = jsonObject.getString("component") ?: ""
                val functional = jsonObject.getString("functional") ?: ""
                val usage = jsonObject.getString("usage") ?: ""
                val promotionName = jsonObject.getString("promotion_name")
                val bagInfo = jsonObject.getString("bag_info")
                val already = jsonObject.getString("already")
                val bargainDesc = jsonObject.getString("bargain_desc")
                val integralDesc = jsonObject.getString("integral_desc")

                // Like image_list, the "array" key must be present, since its size is read without
                // a null check.
                val yxrq_list = jsonObject.getJSONArray("array")
                val sellingPoint = jsonObject.getString("selling_point")
                val dateRange = jsonObject.getString("date_range")
                val isFunds = jsonObject.getString("is_funds")

                val priceRange = jsonObject.getString("price_range")
                val provinceCount = jsonObject.getIntValue("province_count")

                // Each element becomes a batch number and expiry date pair. Missing fields in an
                // element become empty strings rather than null.
                val batchCodes = ArrayList<ShopDetailEntity.BatchCodeMo>()
                if (yxrq_list.size > 0) {
                    for (index in 0 until yxrq_list.size) {
                        val mIndexJsonObject = yxrq_list.getJSONObject(index)
                        val mBatchCode = mIndexJsonObject.getString("batch_number") ?: "" // 批号
                        val mExpiryDate = mIndexJsonObject.getString("expire_date") ?: "" // 有效日期
                        batchCodes.add(ShopDetailEntity.BatchCodeMo(mBatchCode, mExpiryDate))
                    }
                }

                // network_detail is optional. Null or empty yields an empty list, and
                // updateNetworkPriceInfo then hides the whole network price section.
                val networkList = ArrayList<ShopDetailEntity.NetworkMo>()
                val networkDetail = jsonObject.getJSONArray("network_detail")
                if (networkDetail != null && networkDetail.size > 0) {
                    for (index in 0 until networkDetail.size) {
                        val item = networkDetail.getJSONObject(index)
                        networkList.add(
                            ShopDetailEntity.NetworkMo(
                            item.getIntValue("province_id"),
                            item.getString("province_name"),
                            item.getIntValue("network_type_id"),
                            item.getString("price"),
                            item.getString("network_type")
                        ))
                    }
                }

                // Arguments are positional, so their order must match ShopDetailEntity's parameter
                // order exactly. The literal 0L, "", 0, 0 and false values fill positions that
                // this reply does not provide.
                detailInfo = ShopDetailEntity(
                    id,
                    norms,
                    unit,
                    price,
                    retailPrice,
                    stock,
                    generalName,
                    productName,
                    produceUnit,
                    mediumPackage,
                    numberPackage,
                    imageList,
                    qccx,
                    actForType,
                    actForId,
                    actForIntro,
                    actForQuantity,
                    fav,
                    0L,
                    lastDate,
                    mQCCXIntro,
                    already,
                    num,
                    "",
                    0,
                    mallTag,
                    mallDesc,
                    erp,
                    erpName,
                    activity_price,
                    discount_price,
                    isSeparate,
                    manual,
                    gross,
                    margin,
                    del_price,
                    barCode,
                    license,
                    medicalRange,
                    medicalType,
                    medicalCode,
                    basic,
                    component,
                    functional,
                    usage,
                    promotionName,
                    0,
                    false,
                    bagInfo,
                    bargainDesc,
                    integralDesc,
                    batchCodeF,
                    batchCodes,
                    sellingPoint,
                    dateRange,
                    isFunds,
                    networkList,
                    provinceCount,
                    priceRange)

                // Runs only after detailInfo is assigned, because every read in updateUI goes
                // through that field.
                updateUI()

            } else {
                ToastUtils.showShort(orgObj.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Copies detailInfo into the views. Some rows, such as the for_type layouts, the qccx row and
     * the bag, bargain and integral rows, are only ever set VISIBLE here. Their hidden state comes
     * from the layout, so a refetch never hides them again. The network section is filled last.
     */
    private fun updateUI() {

        if (detailInfo?.isFunds == "1") {
            mRootView.findViewById<ImageView>(R.id.iv_zxpz).visibility = View.VISIBLE
        } else {
            mRootView.findViewById<ImageView>(R.id.iv_zxpz).visibility = View.GONE
        }

        // A non-"0" value is appended as a count. Example: already "3" gives the label 加入采购车(3).
        // "0" shows the plain label.
        if (detailInfo?.already != "0") {
            mRootView.findViewById<TextView>(R.id.tv_add_to_shop_car)
                .text = StringBuilder()
                .append("加入采购车")
                .append('(')
                .append(detailInfo?.already)
                .append(')')
                .toString()
        } else {
            mRootView.findViewById<TextView>(R.id.tv_add_to_shop_car).text = "加入采购车"
        }

        // A null selling point counts as empty and hides the row. Otherwise the text is drawn
        // after the ic_maidian icon.
        if ((detailInfo?.sellingPoint ?: "").isNotEmpty()) {
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_selling_point).visibility = View.VISIBLE
            setTextWithLeadingIcon(mRootView.findViewById(R.id.tv_maidian_desc), detailInfo?.sellingPoint)
        } else {
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_selling_point).visibility = View.GONE
        }

        // With no images, one placeholder entry keeps the banner from being empty.
        // goImageGalleryPage then returns early on a tap, because image_list is empty.
        val mRecyclerViewData = ArrayList<BaseBannerData>()
        if (detailInfo?.image_list?.isNotEmpty() == true) {
            detailInfo?.image_list?.forEach {
                mRecyclerViewData.add(BaseBannerData(it))
            }
        } else {
            mRecyclerViewData.add(BaseBannerData(""))
        }

        mRootView.findViewById<Banner<BaseBannerData, BannerImageAdapter<BaseBannerData>>>(R.id.banner_detail).show(
            this,
            requireContext(),
            mRecyclerViewData,
            { data, position ->
                val currentTime = System.currentTimeMillis()
                // The first tap is always accepted because lastClickTime starts at 0. Later taps
                // need at least 1200 ms since the last accepted tap from either the banner or the
                // WebView.
                if (lastClickTime == 0L || currentTime - lastClickTime >= 1200) {
                    lastClickTime = currentTime
                    goImageGalleryPage(position)
                }
            },
            { _, _ -> }
        )

        mRootView.findViewById<TextView>(R.id.tv_shop_name).text = detailInfo?.product_name
        mRootView.findViewById<TextView>(R.id.tv_maker).text = detailInfo?.produce_unit
        mRootView.findViewById<TextView>(R.id.tv_specification).text = detailInfo?.norms
        // Uses a safe call, so a layout without tv_time is tolerated, unlike the lookups around
        // it.
        mRootView.findViewById<TextView>(R.id.tv_time)?.text = StringBuilder()
            .append("优于")
            .append(detailInfo?.last_date)
            .toString()

        mRootView.findViewById<TextView>(R.id.tv_zbz_detail).text = detailInfo?.medium_package
        mRootView.findViewById<TextView>(R.id.tv_jzl_detail).text = detailInfo?.number_package
        mRootView.findViewById<TextView>(R.id.tv_tymc_detail).text = detailInfo?.general_name

        if (TextUtils.isEmpty(detailInfo?.barCode)) {
            mRootView.findViewById<LinearLayoutCompat>(R.id.ll_txm).visibility = View.GONE
        } else {
            mRootView.findViewById<TextView>(R.id.tv_txm_detail).text = detailInfo?.barCode
            mRootView.findViewById<LinearLayoutCompat>(R.id.ll_txm).visibility = View.VISIBLE
        }

        if (TextUtils.isEmpty(detailInfo?.license)) {
            mRootView.findViewById<LinearLayoutCompat>(R.id.ll_pzwh).visibility = View.GONE
        } else {
            mRootView.findViewById<TextView>(R.id.tv_pzwh_detail).text = detailInfo?.license
            mRootView.findViewById<LinearLayoutCompat>(R.id.ll_pzwh).visibility = View.VISIBLE
        }
        // The medical code and medical type rows are always visible. An empty value shows 暂无
        // instead of hiding the row.
        if (TextUtils.isEmpty(detailInfo?.medicalCode)) {
            mRootView.findViewById<TextView>(R.id.tv_ybbm_detail).text = "暂无"
            mRootView.findViewById<LinearLayoutCompat>(R.id.ll_ybbm).visibility = View.VISIBLE
        } else {
            mRootView.findViewById<TextView>(R.id.tv_ybbm_detail).text = detailInfo?.medicalCode
            mRootView.findViewById<LinearLayoutCompat>(R.id.ll_ybbm).visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(detailInfo?.medicalType)) {
            mRootView.findViewById<TextView>(R.id.tv_yblx_detail).text = "暂无"
            mRootView.findViewById<LinearLayoutCompat>(R.id.ll_yblx).visibility = View.VISIBLE
        } else {
            mRootView.findViewById<TextView>(R.id.tv_yblx_detail).text = detailInfo?.medicalType
            mRootView.findViewById<LinearLayoutCompat>(R.id.ll_yblx).visibility = View.VISIBLE
        }

        // Sets the starting quantity. is_separate 0 shows medium_package, and any other value
        // shows is_separate itself. Example: is_separate 5 puts "5" in the field.
        if (detailInfo?.is_separate == 0) {
            mRootView.findViewById<EditText>(R.id.et_number).setText(detailInfo?.medium_package.toString())
        } else {
            mRootView.findViewById<EditText>(R.id.et_number).setText(detailInfo?.is_separate.toString())
        }

        // Picks the filled or empty collect icon from fav. A reload after collecting switches it.
        if (detailInfo!!.fav) {
            Glide.with(requireContext())
                .load(R.drawable.img_like_1)
                .into(mRootView.findViewById(R.id.iv_collect))
        } else {
            Glide.with(requireContext())
                .load(R.drawable.img_like_0)
                .into(mRootView.findViewById(R.id.iv_collect))
        }

        // Both branches show the countdown layout with dateRange and differ only in the row and
        // the icon. Example: for_type 4 shows layout_act_mz with ic_djs_mz.
        when(detailInfo?.for_type) {
            2 -> {
                mRootView.findViewById<LinearLayoutCompat>(R.id.layout_act_tj).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_act_tj_desc).text = detailInfo?.for_intro
                mRootView.findViewById<ConstraintLayout>(R.id.layout_djs).visibility = View.VISIBLE
                mRootView.findViewById<ImageView>(R.id.iv_djs_image).setImageResource(R.drawable.ic_djs_tj)
                mRootView.findViewById<TextView>(R.id.tv_djs_time).text = detailInfo?.dateRange
            }
            4 -> {
                mRootView.findViewById<LinearLayoutCompat>(R.id.layout_act_mz).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_act_mz_desc).text = detailInfo?.for_intro
                mRootView.findViewById<ConstraintLayout>(R.id.layout_djs).visibility = View.VISIBLE
                mRootView.findViewById<ImageView>(R.id.iv_djs_image).setImageResource(R.drawable.ic_djs_mz)
                mRootView.findViewById<TextView>(R.id.tv_djs_time).text = detailInfo?.dateRange
            }
            else -> {}
        }

        if (detailInfo!!.full > 0) {
            if (detailInfo!!.full_intr.isNotEmpty()) {
                mRootView.findViewById<LinearLayoutCompat>(R.id.layout_act_qccx)?.visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_act_qccx_desc).text = detailInfo?.full_intr
            }
        }
        if (!TextUtils.isEmpty(detailInfo?.bag_info)) {
            mRootView.findViewById<TextView>(R.id.tv_act_wlld_desc).text = detailInfo?.bag_info
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_act_wlld).visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(detailInfo?.bargain_desc)) {
            mRootView.findViewById<TextView>(R.id.tv_act_yj_desc).text = detailInfo?.bargain_desc
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_act_yj).visibility = View.VISIBLE
        }
        if (!TextUtils.isEmpty(detailInfo?.integral_desc)) {
            mRootView.findViewById<TextView>(R.id.tv_act_jf_desc).text = detailInfo?.integral_desc
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_act_jf).visibility = View.VISIBLE
        }

        // Hides the activity container only when all five description texts are empty. If any one
        // of them is non-empty, the container shows.
        if (TextUtils.isEmpty(detailInfo?.bag_info)
            && TextUtils.isEmpty(detailInfo?.full_intr)
            && TextUtils.isEmpty(detailInfo?.for_intro)
            && TextUtils.isEmpty(detailInfo?.bargain_desc)
            && TextUtils.isEmpty(detailInfo?.integral_desc)) {
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_shop_activity_new).visibility = View.GONE
        } else {
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_shop_activity_new).visibility = View.VISIBLE
        }

        // num is the purchase limit. A value of 0 or less hides both limit layouts, and a positive
        // value shows both with the number.
        if (detailInfo?.num!! > 0) {
            mRootView.findViewById<TextView>(R.id.tv_buy_limit).text = detailInfo!!.num.toString()
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_buy_limit).visibility = View.VISIBLE

            mRootView.findViewById<ConstraintLayout>(R.id.layout_shop_buy_limit).visibility = View.VISIBLE
        } else {
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_buy_limit).visibility = View.GONE
            mRootView.findViewById<ConstraintLayout>(R.id.layout_shop_buy_limit).visibility = View.GONE
        }

        // stock "0" shows the restock overlay. The erp check below runs later and can hide it
        // again.
        when(detailInfo?.stock) {
            "0" -> {
                mRootView.findViewById<ConstraintLayout>(R.id.layout_sale_buhuo).visibility = View.VISIBLE
            }
            else -> {
                mRootView.findViewById<ConstraintLayout>(R.id.layout_sale_buhuo).visibility = View.GONE
            }
        }

        // erp "0" shows the out-of-range overlay and hides the restock overlay, so this check wins
        // when both stock and erp are "0". Moving it above the stock block would change that
        // outcome.
        when(detailInfo?.erp) {
            "0" -> {
                mRootView.findViewById<ConstraintLayout>(R.id.layout_sale_range).visibility = View.VISIBLE
                mRootView.findViewById<ConstraintLayout>(R.id.layout_sale_buhuo).visibility = View.GONE
            }
            else -> {
                mRootView.findViewById<ConstraintLayout>(R.id.layout_sale_range).visibility = View.GONE
            }
        }
        // A non-empty discount_price takes precedence and is labelled 折后价¥. Otherwise a non-empty
        // coupon is labelled 券后价¥. With neither, the row is hidden. The current price and the
        // suggested retail price are set in every case.
        if (TextUtils.isEmpty(detailInfo?.discount_price)) {
            if (TextUtils.isEmpty(detailInfo?.coupon)) {
                mRootView.findViewById<LinearLayout>(R.id.layout_expensive_price).visibility = View.GONE
            } else {
                mRootView.findViewById<TextView>(R.id.tt_yj).text = "券后价¥"
                mRootView.findViewById<LinearLayout>(R.id.layout_expensive_price).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_yuanjia).text = detailInfo?.coupon
            }
            mRootView.findViewById<TextView>(R.id.tv_current_price).text = detailInfo?.price
            mRootView.findViewById<TextView>(R.id.tv_sale_price).text =
                "建议零售价¥" + detailInfo?.retail_price
        } else {
            mRootView.findViewById<TextView>(R.id.tt_yj).text = "折后价¥"
            mRootView.findViewById<LinearLayout>(R.id.layout_expensive_price).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_yuanjia).text = detailInfo?.discount_price
            mRootView.findViewById<TextView>(R.id.tv_current_price).text = detailInfo?.price
            mRootView.findViewById<TextView>(R.id.tv_sale_price).text =
                "建议零售价¥" + detailInfo?.retail_price
        }

        mRootView.findViewById<TextView>(R.id.tv_current_price).setDINTypeface()

        // The manual HTML is loaded with a null base URL. When manual is null, the let block is
        // skipped and the WebView's visibility stays as the layout left it. onPageFinished then
        // injects the image click script.
        detailInfo?.manual?.let {
            if (it.isNotEmpty()) {
                mRootView.findViewById<WebView>(R.id.web_view).visibility = View.VISIBLE
                mRootView.findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(null, it, "text/html", "utf-8", null)
            } else {
                mRootView.findViewById<WebView>(R.id.web_view).visibility = View.GONE
            }
        }

        mRootView.findViewById<TextView>(R.id.tv_ml).text = "毛利: ￥" + detailInfo?.gross
        mRootView.findViewById<TextView>(R.id.tv_mll).text = "毛利率：" + detailInfo?.margin

        mRootView.findViewById<TextView>(R.id.tv_price_new_1).text = detailInfo?.retail_price
        mRootView.findViewById<TextView>(R.id.tv_price_new_2).text = detailInfo?.gross
        mRootView.findViewById<TextView>(R.id.tv_price_new_3).text = detailInfo?.margin

        mRootView.findViewById<TextView>(R.id.tv_price_new_1).setDINTypeface()
        mRootView.findViewById<TextView>(R.id.tv_price_new_2).setDINTypeface()
        mRootView.findViewById<TextView>(R.id.tv_price_new_3).setDINTypeface()
        mRootView.findViewById<TextView>(R.id.tv_price_new_4).setDINTypeface()

        // An empty del_price shows 供应价 with a blank original price. Otherwise it shows 特价 and 原价 ¥
        // plus del_price, struck through below. The strike-through is never cleared in this
        // method.
        mRootView.findViewById<TextView>(R.id.tv_price_name).text =
            if (detailInfo?.del_price?.isEmpty() == true) "供应价" else "特价"
        mRootView.findViewById<TextView>(R.id.tv_price_new_4).text = detailInfo?.price
        mRootView.findViewById<TextView>(R.id.tv_price_new_5).text =
            if (detailInfo?.del_price?.isEmpty() == true) "" else "原价 ¥" + detailInfo?.del_price

        if (detailInfo?.del_price?.isNotEmpty() == true) {
            mRootView.findViewById<TextView>(R.id.tv_price_new_5).getPaint().flags = Paint.STRIKE_THRU_TEXT_FLAG
        }

        // The half-transparent cart button background marks stock "0". The tap handler then shows
        // a toast instead of opening the purchase helper.
        if (detailInfo?.stock == "0") {
            mRootView.findViewById<TextView>(R.id.tv_add_to_shop_car)
                .setBackgroundResource(R.drawable.background_shop_detail_purchase_half_transparent)
        } else {
            mRootView.findViewById<TextView>(R.id.tv_add_to_shop_car)
                .setBackgroundResource(R.drawable.background_shop_detail_purchase)
        }

        updateNetworkPriceInfo()
    }

    /**
     * Shows the section only for a non-empty network list, then fills the province count and the
     * price range. A missing count becomes an empty string. The saved index is reset to 0 when it
     * falls outside the new list. Example: index 3 with a reloaded list of size 2 becomes 0.
     */
    private fun updateNetworkPriceInfo() {
        val network = detailInfo?.network
        val shouldShowNetworkPrice = !network.isNullOrEmpty()
        mRootView.findViewById<LinearLayoutCompat>(R.id.layout_network_price).visibility = if (shouldShowNetworkPrice) View.VISIBLE else View.GONE
        if (!shouldShowNetworkPrice) return
        mRootView.findViewById<TextView>(R.id.tv_network_province_count).text = detailInfo?.provinceCount?.toString() ?: ""
        mRootView.findViewById<TextView>(R.id.tv_network_price_range).text = detailInfo?.priceRange
        mRootView.findViewById<TextView>(R.id.tv_network_province_count).setDINTypeface()
        mRootView.findViewById<TextView>(R.id.tv_network_price_range).setDINTypeface()
        // network is non-null at this point because of the early return. The elvis only gives a
        // non-null local for the index check.
        val list = network ?: return
        if (selectedNetworkIndex !in list.indices) selectedNetworkIndex = 0
        updateSelectedNetwork()
    }

    /**
     * Called after a popup selection and after each load. It returns without changes when there is
     * no list or the index is out of range. The combined label reads province(type)￥price, so
     * values P, T and 9.9 give P(T)￥9.9.
     */
    fun updateSelectedNetwork() {
        val list = detailInfo?.network ?: return
        if (selectedNetworkIndex !in list.indices) return
        val item = list[selectedNetworkIndex]
        mRootView.findViewById<TextView>(R.id.tv_network_select).text = "${item.province_name}(${item.network_type})￥${item.price}"
        mRootView.findViewById<TextView>(R.id.tv_network_province_name).text = item.province_name
        mRootView.findViewById<TextView>(R.id.tv_network_type).text = item.network_type
        mRootView.findViewById<TextView>(R.id.tv_network_price).text = item.price
        mRootView.findViewById<TextView>(R.id.tv_network_price).setDINTypeface()
        mRootView.findViewById<TextView>(R.id.tv_network_type).setDINTypeface()
    }

    /**
     * Builds the text as the ic_maidian icon followed by desc. The icon span covers only the first
     * of two spaces, and the second space separates it from the text. A scale of 1 keeps the
     * drawable's intrinsic size.
     */
    private fun setTextWithLeadingIcon(textView: TextView, desc: String?) {
        val spannableString = SpannableStringBuilder()

        // 获取图标资源
        val resDrawable = ContextCompat.getDrawable(textView.context, R.drawable.ic_maidian)!!

        resDrawable.let {
            // 获取原始宽高
            val originalWidth = it.intrinsicWidth
            val originalHeight = it.intrinsicHeight

            JLogger.d("IconSize","原始尺寸: ${originalWidth}x${originalHeight}")

            val scale = 1f

            it.setBounds(0, 0, (originalWidth * scale).toInt(), (originalHeight * scale).toInt())

            val imageSpan = ImageSpan(it, ImageSpan.ALIGN_CENTER)
            var imageString: SpannableString
            imageString = SpannableString("  ")
            imageString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.append(imageString)
            spannableString.append(desc) // 添加描述文本
        }

        // 设置到 TextView
        textView.text = spannableString
    }

    /**
     * position comes from the banner callback. The whole image list is serialized with
     * SaveStringArrayHelper.list2String. The notice is sent over the channel before the route
     * push, so the Dart side receives the index and images when the gallery opens.
     */
    private fun goImageGalleryPage(position: Int) {
        if (detailInfo!!.image_list.isEmpty()) return

        val map = LinkedHashMap<String, Any>()
        map["index"] = position
        map["image"] = SaveStringArrayHelper.list2String(detailInfo!!.image_list)

        yjglMethodChannel.invokeMethod(
            NAV_FLUTTER_HOME_NOTICE,
            map
        )

        yjglPageRouterManager.push()
    }

    /**
     * Sizes the views in pixels from the screen width. Example: a 1080 px screen makes the banner
     * 1080×980 and both overlays 1080×1080. The back button sits 20 dp from the left and 12 px
     * below the status bar.
     */
    private fun initView() {
        val width= ScreenUtils.getScreenWidth()
        val params = mRootView.findViewById<Banner<*, *>>(R.id.banner_detail).layoutParams
        params.width = width
        params.height = width-100

        val paramConstraintLayout = mRootView.findViewById<ConstraintLayout>(R.id.layout_sale_range).layoutParams
        paramConstraintLayout.width = width
        paramConstraintLayout.height = width

        val paramConstraintLayout2 = mRootView.findViewById<ConstraintLayout>(R.id.layout_sale_buhuo).layoutParams
        paramConstraintLayout2.width = width
        paramConstraintLayout2.height = width

        val backButtonParams = mRootView.findViewById<ImageView>(R.id.iv_back).layoutParams
        (backButtonParams as ConstraintLayout.LayoutParams).setMargins(
            ConvertUtils.dp2px(20f),
            ImmersionBar.getStatusBarHeight(this) + 12,
            0,
            0
        )

        // JavaScript must be on for the injected click script to run and reach the interface
        // registered below.
        mRootView.findViewById<WebView>(R.id.web_view).getSettings().setJavaScriptEnabled(true)
        // Android calls @JavascriptInterface methods on a WebView background thread, not the main
        // thread. That is why the channel call and the push are posted to the UI thread.
        mRootView.findViewById<WebView>(R.id.web_view).addJavascriptInterface(object {
            @JavascriptInterface
            fun openImages(url: String) {
                val currentTime = System.currentTimeMillis()
                // Shares the 1200 ms window and the same lastClickTime with banner taps, so a
                // quick tap in either place suppresses the other.
                if (lastClickTime != 0L && currentTime - lastClickTime < 1200) {
                    return
                } else {
                    lastClickTime = currentTime
                }
                if (url.isEmpty()) return
                // 这里添加图片展开的逻辑
                ThreadUtils.runOnUiThread {
                    val map = LinkedHashMap<String, Any>()
                    // A WebView tap opens the gallery with just that one image URL at index 0.
                    map["index"] = 0
                    map["image"] = SaveStringArrayHelper.list2String(arrayListOf(url))
                    yjglMethodChannel.invokeMethod(
                        NAV_FLUTTER_HOME_NOTICE,
                        map
                    )
                    yjglPageRouterManager.push()
                }
            }
        }, "AndroidInterface")

        // Waits until the page has loaded so that the script finds the img elements.
        mRootView.findViewById<WebView>(R.id.web_view).setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // 在页面加载完成后注入 JavaScript
                injectImageClickHandler()
            }
        })

        ZenriRio.getConfigurator().withBackByCoudanPage(true)

        // The route name and id identify the gallery page. The engine must exist for the channel
        // below, which is why it is dereferenced with !!.
        yjglPageRouterManager = FlutterRouterManager("/imageGalleryPreviewPage", "image_gallery_id", requireActivity())
        // The channel is bound to the gallery engine's Dart executor. Registering this fragment as
        // the handler lets popNotice from Dart reach onMethodCall.
        yjglMethodChannel = MethodChannel(yjglPageRouterManager.mEngine!!.dartExecutor, METHOD_CHANNEL_HOME)
        yjglMethodChannel.setMethodCallHandler(this)
    }

    /**
     * Assigns onclick to every img present when the page finished loading. Images added later get
     * no handler. The window.AndroidInterface name must match the name passed to
     * addJavascriptInterface.
     */
    fun injectImageClickHandler() {
        val javascript = """
        (function() {
            var images = document.getElementsByTagName('img');
            for (var i = 0; i < images.length; i++) {
                images[i].onclick = function() {
                    window.AndroidInterface.openImages(this.src);
                };
            }
        })();
    """.trimIndent()

        // evaluateJavascript exists from KITKAT on. Older versions run the same script through a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mRootView.findViewById<WebView>(R.id.web_view).evaluateJavascript(javascript, null)
        } else {
            // 为了向下兼容，使用 loadUrl
            mRootView.findViewById<WebView>(R.id.web_view).loadUrl("javascript:$javascript")
        }
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    private fun initListener() {

        mRootView.findViewById<ImageView>(R.id.iv_back).onClick {
            supportDelegate.pop()
        }

        // The step and the floor are the same value: for_quantity when is_separate is 0, otherwise
        // is_separate. Example with is_separate 5: 12 becomes 7, 8 becomes 5 because 3 is at or
        // below the floor, and 5 stays 5 with a toast. An empty field is ignored.
        mRootView.findViewById<TextView>(R.id.tv_minus).onClick {
            if (mRootView.findViewById<EditText>(R.id.et_number).text.toString().isEmpty()) return@onClick
            val editText = mRootView.findViewById<EditText>(R.id.et_number)
            val isMin =
                if (detailInfo?.is_separate == 0) Integer.parseInt(editText.text.toString()) == detailInfo?.for_quantity else Integer.parseInt(editText.text.toString()) == detailInfo?.is_separate
            if (isMin) {
                if (detailInfo?.is_separate == 0) {
                    mRootView.findViewById<EditText>(R.id.et_number).setText(detailInfo?.for_quantity.toString())
                    ToastUtils.showShort("不可以再减少了")
                } else {
                    mRootView.findViewById<EditText>(R.id.et_number).setText(detailInfo?.is_separate.toString())
                    ToastUtils.showShort("不可以再减少了")
                }
                return@onClick
            }
            if (detailInfo?.is_separate == 0) {
                val i = Integer.parseInt(editText.text.toString()) - detailInfo?.for_quantity!!
                editText.setText((if (i <= detailInfo?.for_quantity!!) detailInfo?.for_quantity!! else i).toString())
            } else {
                val i = Integer.parseInt(editText.text.toString()) - detailInfo?.is_separate!!
                editText.setText((if (i <= detailInfo?.is_separate!!) detailInfo?.is_separate!! else i).toString())
            }
        }
        // Adds the same step that decrement uses, with no upper bound in this handler. An empty
        // field is ignored.
        mRootView.findViewById<TextView>(R.id.tv_add).onClick {

            if (mRootView.findViewById<EditText>(R.id.et_number).text.toString()
                    .isEmpty()
            ) return@onClick
            val editText = mRootView.findViewById<EditText>(R.id.et_number)
            if (detailInfo?.is_separate == 0) {
                val i = Integer.parseInt(editText.text.toString()) + detailInfo?.for_quantity!!
                editText.setText(i.toString())
            } else {
                val i = Integer.parseInt(editText.text.toString()) + detailInfo?.is_separate!!
                editText.setText(i.toString())
            }
        }

        // Ignored until a detail has loaded. After collecting, the whole detail is fetched again
        // so that fav and the collect icon refresh.
        mRootView.findViewById<ImageView>(R.id.iv_collect).onClick {
            if (detailInfo == null) return@onClick
            CollectHelper.collect(launcherListener, detailInfo?.id) {
                fetchDetailInfo()
            }
        }

        // Checks run in order. erp "0" shows the out-of-range dialog, stock "0" shows a toast, and
        // otherwise the purchase helper opens with the loaded detail and an AddToCartAction for
        // this fragment. Reaching the last branch assumes detailInfo is non-null.
        mRootView.findViewById<TextView>(R.id.tv_add_to_shop_car).onClick {
            if (detailInfo?.erp == "0") {
                showSaleRangeRemindDialog()
                return@onClick
            }
            when(detailInfo?.stock) {
                "0" -> {
                    ToastUtils.showShort("该商品即将到货~")
                    return@onClick
                }
                else -> {
                    ShopIntroduceHelper.show(
                        requireContext(),
                        detailInfo!!,
                        AddToCartAction(this)
                    )
                }
            }
        }

        // A user who is not logged in is reported to the launcher listener as NOT_SIGNED.
        // goPurchaseCarDelegate checks login again before starting the cart page.
        mRootView.findViewById<TextView>(R.id.tv_shop_car).onClick {
            when {
                !LoginHelper.isLogin() -> {
                    launcherListener?.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
                }
                else -> {
                    goPurchaseCarDelegate()
                }
            }
        }

        // Copies each NetworkMo field by field into the popup's ProductSummaryNetworkMo. A tapped
        // position becomes selectedNetworkIndex and refreshes the labels. A null list makes the
        // tap do nothing.
        mRootView.findViewById<LinearLayout>(R.id.layout_network_select).onClick {
            val list = detailInfo?.network
            if (list == null) return@onClick
            val popUp = NetworkPricePopUp(requireActivity())
            popUp.setNewData(list.map {
                ProductSummaryNetworkMo(
                    province_id = it.province_id,
                    province_name = it.province_name,
                    network_type_id = it.network_type_id,
                    price = it.price,
                    network_type = it.network_type
                )
            })
            // 选中某个省份网络价后刷新展示
            popUp.setOnItemClickListener(object : NetworkPricePopUp.OnItemClickListener {
                override fun onClick(position: Int) {
                    selectedNetworkIndex = position
                    updateSelectedNetwork()
                }
            })
            popUp.setAlignBackground(true).setBackground(0)
                .showPopupWindow(mRootView.findViewById<LinearLayout>(R.id.layout_network_select))
        }
    }

    /**
     * Shows nothing when there is no proxy activity. lifecycleOwner ties the dialog to this
     * fragment, so it is dismissed when the fragment is destroyed. The message includes erp_name
     * from the loaded detail.
     */
    private fun showSaleRangeRemindDialog() {
        getProxyActivity()?.let {
            val dialog = MaterialDialog(it)
                .cancelable(true)
                .lifecycleOwner(this)
            dialog.cornerRadius(8f)
            dialog.title(text = "温馨提示")
            dialog.message(text = "该商品所属经营范围：${detailInfo?.erp_name}\n超出您的经营范围，无法购买！")
            dialog.positiveButton(text = "我知道了", click = { })
            dialog.getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
            dialog.show()
        }
    }

    private fun goPurchaseCarDelegate() {
        if (LoginHelper.isLogin()) {
            supportDelegate.start(PurchaseCarInnerDelegate())
        } else {
            launcherListener?.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
        }
    }

    /**
     * Set only when the host activity implements ILauncherListener. Otherwise the NOT_SIGNED
     * callbacks are skipped by the safe call.
     */
    internal var launcherListener: ILauncherListener? = null

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    companion object {
        private const val ARGS_ID = "ARGS_ID"
        private const val ARGS_BATCH_CODE = "ARGS_BATCH_CODE"

        /**
         * The only place that writes ARGS_ID and ARGS_BATCH_CODE, which onCreate reads back.
         * Creating the fragment another way leaves shopId 0 and batchCode empty.
         */
        fun create(shopId: Int, batchCode: String) = QFKXShopDetailInfoDelegate().apply {
            arguments = Bundle().apply {
                putInt(ARGS_ID, shopId)
                putString(ARGS_BATCH_CODE, batchCode)
            }
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * Runs on every visibility change, so the status bar view and keyboard handling are set up
     * again each time the fragment becomes visible.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById<View>(R.id.status_bar_view))
        ImmersionBar.with(this).keyboardEnable(true).init()
    }

    /**
     * popNotice is the only method name acted on. It pops the current route on the gallery
     * engine's navigation channel. Other names do nothing here.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            POP_NOTICE -> {
                yjglPageRouterManager.mEngine!!.navigationChannel.popRoute()
                return
            }
            else -> {

            }
        }
    }

    /**
     * Releases the router manager created in initView. Because it is lateinit, this relies on
     * onBindView having run.
     */
    override fun onDestroy() {
        super.onDestroy()
        yjglPageRouterManager.destroy()
    }
}
