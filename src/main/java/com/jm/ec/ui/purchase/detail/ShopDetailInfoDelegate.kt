/*
 * Shows one product's detail page. The product id arrives in the arguments bundle, and the first
 * lazy display posts it to the detail endpoint. The reply is copied into the ShopDetailEntity held
 * in detailInfo, and updateUI fills the banner, text fields, promotion rows, price block and the
 * out-of-stock or sale-range overlays from that entity. Listeners wired in onBindView read the
 * same detailInfo to step and clamp the quantity field, toggle the favourite and add to the cart.
 * The cart call either posts directly or, for multi-store accounts, fetches a member list and
 * opens a chooser first. The favourite and add-to-cart listeners return early while detailInfo is
 * still null, because the reply can arrive after the views are bound.
 */
package com.jm.ec.ui.purchase.detail

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.ext.setDINTypeface
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.BaseBannerData
import com.jm.ec.app.helper.CollectHelper
import com.jm.ec.app.helper.RequestShopNumHelper
import com.jm.ec.app.helper.gotoKefu
import com.jm.ec.app.helper.show
import com.jm.ec.ui.car.inner.PurchaseCarInnerDelegate
import com.jm.ec.ui.home.ShopDetailEntity
import com.jm.ec.ui.multiple.MultipleStoreAddCarEntity
import com.jm.ec.ui.multiple.MultipleStoreAddCarHelper
import com.jm.ui.util.ToastHelper
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * Login redirects go through launcherListener, which is set only when the host activity implements
 * ILauncherListener. Without such a host, the cart and favourite actions that need a login just
 * return without any visible effect.
 */
class ShopDetailInfoDelegate : ZenriRioDelegate() {

    /*******商品详情的数据****/
    var detailInfo: ShopDetailEntity? = null

    /***商品的id****/
    private var shopId = 0

    /**********初始化launcher *******/
    private var launcherListener: ILauncherListener? = null

    override fun setLayout()= R.layout.delegate_shop_detail_info

    /**
     * Reads the product id once. A missing arguments bundle leaves shopId at 0, and that 0 is
     * still posted as the id in every request below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shopId = arguments?.getInt(ARGS_ID) ?: 0
    }

    /**
     * Sizing, the floating support button and all listeners are set up here, before any data
     * exists. None of these steps reads detailInfo at bind time; they read it only when the user
     * acts.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initStackView()
        initListener()
    }

    /**
     * The Fragmentation library calls onLazyInitView once per instance, on first display. The
     * detail request is therefore made a single time and is not repeated when the page becomes
     * visible again after returning from the cart.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchDetailInfo()
    }

    /*******获取商品的详细信息*******/
    private fun fetchDetailInfo() {
        // Sends the id as a form parameter. Only a success callback is registered, and it hands
        // the raw body string to handleDetailInfo.
        RestClient.builder()
            .url(JApi.SHOP_DETAIL_INFO)
            .params("id", shopId)
            .success {
                handleDetailInfo(it)
            }
            .build()
            .post()
    }


    /*****处理商品的详细信息*****/
    @SuppressLint("SetTextI18n")
    private fun handleDetailInfo(response: String?){
        JLogger.json(response)
        try {
            // fastjson's getString turns a numeric code into text, so a code sent as 200 and a
            // code sent as "200" both take the success branch.
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            if ("200" == code){
                // Every field below is read from the data object. In fastjson, getIntValue yields
                // 0 for an absent key while getString yields null, so the numeric fields default
                // to 0 and the text fields default to null.
                val dataObj = JSON.parseObject(response).getJSONObject("data")
                val id = dataObj.getIntValue("id")
                val num = dataObj.getIntValue("num")
                val norms = dataObj.getString("norms") //规格
                val unit = dataObj.getString("unit") //商品单位【盒】
                val price = dataObj.getString("price") //现价用这个
                val retailPrice = dataObj.getString("retail_price") //零售价
                val stock = dataObj.getString("stock") //商品的库存
                val generalName = dataObj.getString("general_name") //通用名
                val productName = dataObj.getString("product_name") //商品名
                val produceUnit = dataObj.getString("produce_unit") //生产厂家
                val mediumPackage = dataObj.getString("medium_package") //中包转基本单位
                val numberPackage = dataObj.getString("number_package") //件装转基本单位
                val lastDate = dataObj.getString("last_date") //有效期

                val imageList = ArrayList<String>()
                val imageArray = dataObj.getJSONArray("image_list")
                val size = imageArray.size
                for (index in 0 until size) {
                    imageList.add(imageArray.getString(index))
                }
                // full > 0 makes updateUI show the second promotion row, which holds
                // promotion_name and full_intr.
                val full = dataObj.getIntValue("full") //满赠活动
                val forType = dataObj.getIntValue("for_type")  //活动类型
                val forId = dataObj.getIntValue("for_id")
                val forIntro = dataObj.getString("for_intro")
                val forQuantity = dataObj.getIntValue("for_quantity")
                val fullIntr = dataObj.getString("full_intr")
                val fav = dataObj.getBoolean("fav")
                val mallTag = dataObj.getString("mall_tag")
                val mallDesc = dataObj.getString("mall_desc")
                val coupon = dataObj.getString("coupon")
                val discountPrice = dataObj.getString("discount_price") //折后价
                val erp = dataObj.getString("erp")
                val erpName = dataObj.getString("erp_name") //经营范围名称
                // The listeners treat is_separate as the pack step. When it is 0, the quantity
                // moves by one and the default quantity is for_quantity. When it is non-zero, the
                // quantity moves in multiples of it and it also serves as the default.
                val isSeparate = dataObj.getIntValue("is_separate")
                val manual = dataObj.getString("manual")
                val gross = dataObj.getString("gross")
                val margin = dataObj.getString("margin")
                val delPrice = dataObj.getString("del_price")
                val promotionName = dataObj.getString("promotion_name") //满赠活动名称
                val bagInfo = dataObj.getString("bag_info")
                val bargainDesc = dataObj.getString("bargain_desc")
                val integralDesc = dataObj.getString("integral_desc")

                // The constructor takes the first eighteen values by position and the rest by
                // parameter name, so the order of the positional group must match the entity's
                // declaration.
                detailInfo = ShopDetailEntity(
                    id, norms, unit, price, retailPrice, stock, generalName, productName, produceUnit,
                    mediumPackage, numberPackage, imageList, full, forType, forId, forIntro, forQuantity,
                    fav, last_date = lastDate, full_intr = fullIntr, num = num, mall_tag = mallTag,
                    mall_desc = mallDesc, erp = erp, erp_name = erpName, coupon = coupon,
                    discount_price = discountPrice, is_separate = isSeparate, manual = manual, gross = gross,
                    margin = margin, del_price = delPrice, promotion_name = promotionName,
                    bag_info = bagInfo, bargain_desc = bargainDesc, integral_desc = integralDesc
                )

                // The screen is filled only after detailInfo has been assigned, because every step
                // in updateUI reads from it.
                updateUI()
            }else{
                // On a non-200 code, the server's msg is shown and the page keeps its layout
                // defaults.
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        }catch (e: Exception){}
    }

    @SuppressLint("SetTextI18n")
    private fun updateUI(){
        //bannerDatas
        val bannerDatas = ArrayList<BaseBannerData>()
        // An empty image list becomes a single banner entry with an empty URL, so the banner still
        // has one page. Otherwise each image URL becomes one entry, in order.
        if (detailInfo?.image_list?.size == 0){
            bannerDatas.add(BaseBannerData(""))
        }else{
            for (index in 0 until detailInfo?.image_list!!.size){
                bannerDatas.add(BaseBannerData(detailInfo!!.image_list[index]))
            }
        }
        (mRootView.findViewById<View>(R.id.banner_detail) as Banner<BaseBannerData, BannerImageAdapter<BaseBannerData>>)
            .show(this, requireContext(), bannerDatas, { _, _ -> }, { _, _ -> })

        //商品名
        mRootView.findViewById<TextView>(R.id.tv_shop_name).text = detailInfo?.product_name
        //生产厂家
        mRootView.findViewById<TextView>(R.id.tv_maker).text = detailInfo?.produce_unit
        //规格
        mRootView.findViewById<TextView>(R.id.tv_specification).text = detailInfo?.norms
        //保质期
        mRootView.findViewById<TextView>(R.id.tv_time)?.text= "优于${detailInfo?.last_date}"
        //中包转
        mRootView.findViewById<TextView>(R.id.tv_zbz_detail).text = detailInfo?.medium_package
        //件装转
        mRootView.findViewById<TextView>(R.id.tv_jzl_detail).text = detailInfo?.number_package
        //默认的数量
        if (detailInfo?.is_separate != 0){
            // The default quantity is the pack step when there is one, otherwise for_quantity. For
            // example, is_separate 10 fills in "10", while is_separate 0 with for_quantity 3 fills
            // in "3".
            mRootView.findViewById<EditText>(R.id.et_number).setText(detailInfo?.is_separate.toString())
        }else{
            mRootView.findViewById<EditText>(R.id.et_number).setText(detailInfo?.for_quantity.toString())
        }

        //收藏
        if (detailInfo!!.fav){
            // The favourite icon is picked from fav here. The collect listener swaps the same two
            // drawables after a toggle.
            Glide.with(requireContext())
                .load(R.drawable.img_like_1)
                .into(mRootView.findViewById(R.id.iv_collect))
        }else{
            Glide.with(requireContext())
                .load(R.drawable.img_like_0)
                .into(mRootView.findViewById(R.id.iv_collect))
        }

        //商品类型 特价 促销 满赠
        when(detailInfo?.for_type){
            // for_type 2, 3 and 4 each show the activity panel with their own label and for_intro.
            // Any other value, including a null detailInfo, hides only the first label and
            // description, and leaves the panel as the layout or a later check sets it.
            2 -> {
                mRootView.findViewById<ConstraintLayout>(R.id.layout_shop_activity).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_discount_type).text = "活动特价"
                mRootView.findViewById<TextView>(R.id.tv_activity_desc).text = detailInfo!!.for_intro
            }
            3 -> {
                mRootView.findViewById<ConstraintLayout>(R.id.layout_shop_activity).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_discount_type).text = "活动促销"
                mRootView.findViewById<TextView>(R.id.tv_activity_desc).text = detailInfo!!.for_intro
            }
            4 -> {
                mRootView.findViewById<ConstraintLayout>(R.id.layout_shop_activity).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_discount_type).text = "活动满赠"
                mRootView.findViewById<TextView>(R.id.tv_activity_desc).text = detailInfo!!.for_intro
            }
            else -> {
                mRootView.findViewById<TextView>(R.id.tv_discount_type).visibility = View.GONE
                mRootView.findViewById<TextView>(R.id.tv_activity_desc).visibility = View.GONE
            }
        }

        // A gift promotion (full > 0) shows the second row and forces the panel visible even when
        // the for_type branch did not.
        if (detailInfo!!.full > 0){
            mRootView.findViewById<ConstraintLayout>(R.id.layout_shop_activity)?.visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_discount_type_1)?.text = detailInfo!!.promotion_name
            mRootView.findViewById<TextView>(R.id.tv_activity_desc_1).text = detailInfo!!.full_intr
        }else{
            mRootView.findViewById<TextView>(R.id.tv_discount_type_1)?.visibility = View.GONE
            mRootView.findViewById<TextView>(R.id.tv_activity_desc_1).visibility = View.GONE
        }

        // This check runs after the when, so an empty for_intro hides the first row even for types
        // 2 to 4.
        if (detailInfo!!.for_intro.isEmpty()){
            mRootView.findViewById<TextView>(R.id.tv_discount_type)?.visibility = View.GONE
            mRootView.findViewById<TextView>(R.id.tv_activity_desc)?.visibility = View.GONE
        }

        // A non-empty mall_desc forces the panel visible. The same check runs again further down.
        if (!TextUtils.isEmpty(detailInfo?.mall_desc)){
            mRootView.findViewById<ConstraintLayout>(R.id.layout_shop_activity).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_mall_desc).text = detailInfo?.mall_desc
            mRootView.findViewById<TextView>(R.id.tv_mall_desc).visibility = View.VISIBLE
        }else{
            mRootView.findViewById<TextView>(R.id.tv_mall_desc).visibility = View.GONE
        }

        // A mall tag also forces the panel visible, which lets it appear even when no activity
        // type matched.
        if (!TextUtils.isEmpty(detailInfo?.mall_tag)){
            mRootView.findViewById<TextView>(R.id.tv_mall_type).text = detailInfo?.mall_tag
            mRootView.findViewById<TextView>(R.id.tv_mall_type).visibility = View.VISIBLE
            mRootView.findViewById<ConstraintLayout>(R.id.layout_shop_activity).visibility = View.VISIBLE
        }else{
            mRootView.findViewById<TextView>(R.id.tv_mall_type).visibility = View.GONE
        }

        // A positive num is the purchase limit. It is shown here, and the text watcher also clamps
        // typed quantities to it.
        if (detailInfo!!.num > 0){
            mRootView.findViewById<TextView>(R.id.tv_buy_limit).text = detailInfo!!.num.toString()
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_buy_limit).visibility = View.VISIBLE
        }else {
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_buy_limit).visibility = View.GONE
        }

        // Repeats the mall_desc display. This pass also hides the first activity row when for_type
        // is 1 and there is no gift promotion (full <= 0).
        if (!TextUtils.isEmpty(detailInfo?.mall_desc)){
            mRootView.findViewById<ConstraintLayout>(R.id.layout_shop_activity).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_mall_desc).text = detailInfo?.mall_desc
            mRootView.findViewById<TextView>(R.id.tv_mall_desc).visibility = View.VISIBLE
            if (detailInfo?.for_type == 1 && detailInfo!!.full <= 0){
                mRootView.findViewById<TextView>(R.id.tv_discount_type)?.visibility = View.GONE
                mRootView.findViewById<TextView>(R.id.tv_activity_desc)?.visibility = View.GONE
            }
        }else{
            mRootView.findViewById<TextView>(R.id.tv_mall_desc).visibility = View.GONE
        }

        // Repeats the mall_tag display with the same for_type 1 and full <= 0 rule for hiding the
        // first activity row.
        if (!TextUtils.isEmpty(detailInfo?.mall_tag)){
            mRootView.findViewById<TextView>(R.id.tv_mall_type).text = detailInfo?.mall_tag
            mRootView.findViewById<TextView>(R.id.tv_mall_type).visibility = View.VISIBLE
            mRootView.findViewById<ConstraintLayout>(R.id.layout_shop_activity).visibility = View.VISIBLE
            if (detailInfo?.for_type == 1 && detailInfo!!.full <= 0){
                mRootView.findViewById<TextView>(R.id.tv_discount_type)?.visibility = View.GONE
                mRootView.findViewById<TextView>(R.id.tv_activity_desc)?.visibility = View.GONE
            }
        }else{
            mRootView.findViewById<TextView>(R.id.tv_mall_type).visibility = View.GONE
        }

        // A non-empty bag_info fills the third row with a fixed label. When it is empty, only the
        // label is hidden and the description view is left as it was.
        if (!TextUtils.isEmpty(detailInfo?.bag_info)){
            mRootView.findViewById<TextView>(R.id.tv_discount_type_2).text = "物料礼袋"
            mRootView.findViewById<TextView>(R.id.tv_activity_desc_2).text = detailInfo?.bag_info
            mRootView.findViewById<ConstraintLayout>(R.id.layout_shop_activity).visibility = View.VISIBLE
        }else{
            mRootView.findViewById<TextView>(R.id.tv_discount_type_2).visibility = View.GONE
        }

        // stock is compared as text, so the restock overlay appears only for the exact string "0".
        if (detailInfo?.stock == "0"){
            mRootView.findViewById<ConstraintLayout>(R.id.layout_sale_buhuo).visibility = View.VISIBLE
        }else{
            mRootView.findViewById<ConstraintLayout>(R.id.layout_sale_buhuo).visibility = View.GONE
        }

        // erp "0" marks the product as outside the buyer's business range. This block runs after
        // the stock check, so when both apply, the sale-range overlay replaces the restock
        // overlay.
        if (detailInfo?.erp == "0"){
            mRootView.findViewById<ConstraintLayout>(R.id.layout_sale_range).visibility = View.VISIBLE
            mRootView.findViewById<ConstraintLayout>(R.id.layout_sale_buhuo).visibility = View.GONE
        }else{
            mRootView.findViewById<ConstraintLayout>(R.id.layout_sale_range).visibility = View.GONE
        }

        // There are three price layouts. A discount_price shows under the "折后价" label. Without
        // one, a coupon price shows under "券后价". With neither, the secondary price line is hidden.
        // The current price and the suggested retail price are set in every case.
        if (TextUtils.isEmpty(detailInfo?.discount_price)){
            if (TextUtils.isEmpty(detailInfo?.coupon)){
                mRootView.findViewById<LinearLayout>(R.id.layout_expensive_price).visibility = View.GONE
            }else{
                mRootView.findViewById<TextView>(R.id.tt_yj).text = "券后价\u00a5"
                mRootView.findViewById<LinearLayout>(R.id.layout_expensive_price).visibility = View.VISIBLE
                mRootView.findViewById<TextView>(R.id.tv_yuanjia).text = detailInfo?.coupon
            }
            mRootView.findViewById<TextView>(R.id.tv_current_price).text = detailInfo?.price
            mRootView.findViewById<TextView>(R.id.tv_sale_price).text = "建议零售价： \u00a5${detailInfo?.retail_price}"
        }else{
            mRootView.findViewById<TextView>(R.id.tt_yj).text = "折后价\u00a5"
            mRootView.findViewById<LinearLayout>(R.id.layout_expensive_price).visibility = View.VISIBLE
            mRootView.findViewById<TextView>(R.id.tv_yuanjia).text = detailInfo?.discount_price
            mRootView.findViewById<TextView>(R.id.tv_current_price).text = detailInfo?.price
            mRootView.findViewById<TextView>(R.id.tv_sale_price).text = "建议零售价： \u00a5${detailInfo?.retail_price}"

        }

        // 设置Price字体类型
        mRootView.findViewById<TextView>(R.id.tv_current_price).setDINTypeface()
    }

    /**
     * Sizes the views from the screen width in pixels. On a 1080 px wide screen, the banner
     * becomes 1080 by 980, and both overlays become 1080 by 1080 squares.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initView(){
        val screenWidth = ScreenUtils.getScreenWidth()
        mRootView.findViewById<Banner<*, *>>(R.id.banner_detail).apply {
            layoutParams.width = screenWidth
            layoutParams.height = screenWidth - 100
        }
        mRootView.findViewById<ConstraintLayout>(R.id.layout_sale_range).layoutParams.apply {
            width = screenWidth
            height = screenWidth
        }
        mRootView.findViewById<ConstraintLayout>(R.id.layout_sale_buhuo).layoutParams.apply {
            width = screenWidth
            height = screenWidth
        }
        // The top margin is the status bar height plus 12 px, so the back button clears the
        // immersive status bar. The left margin is 20 dp.
        mRootView.findViewById<ImageView>(R.id.iv_back).apply {
            (layoutParams as ConstraintLayout.LayoutParams).setMargins(ConvertUtils.dp2px(20f), ImmersionBar.getStatusBarHeight(this@ShopDetailInfoDelegate) + 12, 0, 0)
        }

    }

    /**
     * Adds a floating support button in code rather than in the layout. It is anchored to the
     * bottom-end corner of layout_frame, can be dragged through StackViewTouchListener, and a
     * click opens support through gotoKefu.
     */
    private  fun initStackView(){
        val kefuView = ImageView(proxyActivity)
        kefuView.setImageResource(R.drawable.img_kefu)
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.END or Gravity.BOTTOM

        //right margin
        val rightMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            this.proxyActivity.resources.displayMetrics
        ).toInt()
        // The dp margins are converted with the display density. At density 3, the 8 dp right
        // margin becomes 24 px and the 150 dp bottom margin becomes 450 px.
        val bottomMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            150f,
            this.proxyActivity.resources.displayMetrics
        ).toInt()

        layoutParams.bottomMargin = bottomMargin
        layoutParams.rightMargin = rightMargin

        kefuView.layoutParams = layoutParams

        // layout_frame must be a FrameLayout, because the params built above are
        // FrameLayout.LayoutParams with gravity.
        mRootView.findViewById<FrameLayout>(R.id.layout_frame).addView(kefuView)

        //drag
        kefuView.setOnTouchListener(StackViewTouchListener())

        kefuView.onClick {
            gotoKefu(this@ShopDetailInfoDelegate, requireContext())
        }
    }

    private fun initListener() {

        mRootView.findViewById<ImageView>(R.id.iv_back).onClick {
            supportDelegate.pop()
        }

        // Minus never goes below the default quantity. At the default, the field is simply
        // rewritten. With a pack step, the value drops by one step and is floored at the step:
        // step 10 turns 35 into 25 and 15 into 10. Without a step, the value drops by one and
        // stops at 0.
        mRootView.findViewById<TextView>(R.id.tv_minus).onClick {
            if (TextUtils.isEmpty(mRootView.findViewById<EditText>(R.id.et_number).text.toString())){
                return@onClick
            }

            val currentNumber = mRootView.findViewById<EditText>(R.id.et_number).text.toString().toInt()
            // defaultNumber is nullable, so when detailInfo is null the equality test is false and
            // the stepping branch runs.
            val defaultNumber = if (detailInfo?.is_separate != 0){
                detailInfo?.is_separate
            } else{
                detailInfo?.for_quantity
            }
            if (currentNumber == defaultNumber){
                if (detailInfo?.is_separate != 0){
                    mRootView.findViewById<EditText>(R.id.et_number).setText(detailInfo?.is_separate.toString())
                    mRootView.findViewById<EditText>(R.id.et_number).setSelection(detailInfo?.is_separate.toString().length)
                }else{
                    mRootView.findViewById<EditText>(R.id.et_number).setText(detailInfo?.for_quantity.toString())
                    mRootView.findViewById<EditText>(R.id.et_number).setSelection(detailInfo?.for_quantity.toString().length)
                }
            } else{
                if (detailInfo?.is_separate != 0){
                    val i = mRootView.findViewById<EditText>(R.id.et_number).text.toString().toInt() - detailInfo?.is_separate!!
                    val updateNumber = if (i <= detailInfo?.is_separate!!) {
                        detailInfo?.is_separate!!
                    } else{
                        i
                    }
                    mRootView.findViewById<EditText>(R.id.et_number).setText(updateNumber.toString())
                    mRootView.findViewById<EditText>(R.id.et_number).setSelection(updateNumber.toString().length)
                }else{
                    val normalNumber = mRootView.findViewById<EditText>(R.id.et_number).text.toString().toInt()
                    if (normalNumber == 0){
                        return@onClick
                    }
                    mRootView.findViewById<EditText>(R.id.et_number).setText((normalNumber - 1).toString())
                    mRootView.findViewById<EditText>(R.id.et_number).setSelection((normalNumber - 1).toString().length)
                }
            }
        }

        // Plus adds one, or one pack step. setText runs the text watcher at once, and the watcher
        // may replace the text with a clamped value. For that reason, when the new number exceeds
        // stock, the cursor is placed by the stock's length or the field's current length rather
        // than by the new number's length.
        mRootView.findViewById<TextView>(R.id.tv_add).onClick {
            if (TextUtils.isEmpty(mRootView.findViewById<EditText>(R.id.et_number).text.toString())){
                return@onClick
            }
            if (detailInfo?.is_separate == 0){
                val toInt = mRootView.findViewById<EditText>(R.id.et_number).text.toString().toInt() + 1
                mRootView.findViewById<EditText>(R.id.et_number).setText(toInt.toString())
                if (toInt > detailInfo!!.stock.toInt()){
                    mRootView.findViewById<EditText>(R.id.et_number)?.setSelection(detailInfo!!.stock.length)

                }else{
                    mRootView.findViewById<EditText>(R.id.et_number)?.setSelection(toInt.toString().length)
                }
            } else{
                val parseInt = mRootView.findViewById<EditText>(R.id.et_number).text.toString().toInt()
                val add = parseInt + detailInfo?.is_separate!!
                mRootView.findViewById<EditText>(R.id.et_number).setText(add.toString())
                if (add > detailInfo!!.stock.toInt()){
                    mRootView.findViewById<EditText>(R.id.et_number)?.setSelection(mRootView.findViewById<EditText>(R.id.et_number).text.length)
                }else{
                    mRootView.findViewById<EditText>(R.id.et_number)?.setSelection(add.toString().length)
                }
            }
        }

        // Once CollectHelper.collect reports success, fav is flipped locally and the icon is
        // swapped. The detail is not fetched again, so the page depends on that callback firing
        // only on a successful toggle.
        mRootView.findViewById<ImageView>(R.id.iv_collect).onClick {
            if (detailInfo == null){
                return@onClick
            }
            CollectHelper.collect(launcherListener, detailInfo?.id){
                detailInfo?.fav = !detailInfo!!.fav
                if (detailInfo!!.fav){
                    Glide.with(requireContext())
                        .load(R.drawable.img_like_1)
                        .into(mRootView.findViewById(R.id.iv_collect))
                }else{
                    Glide.with(requireContext())
                        .load(R.drawable.img_like_0)
                        .into(mRootView.findViewById(R.id.iv_collect))
                }
            }
        }

        // The checks run in a fixed order: data still loading, outside the business range (the
        // dialog), out of stock, and empty quantity. Each check stops the add before any quantity
        // is worked out.
        mRootView.findViewById<TextView>(R.id.tv_add_to_shop_car).onClick {
            if (detailInfo == null){
                ToastUtils.showShort("数据加载中")
                return@onClick
            }
            if (detailInfo!!.erp == "0"){
                showSaleRangeRemindDialog()
                return@onClick
            }
            if (detailInfo?.stock == "0"){
                ToastUtils.showShort("该商品即将到货~")
                return@onClick
            }
            if (TextUtils.isEmpty(mRootView.findViewById<EditText>(R.id.et_number).text.toString())){
                ToastUtils.showShort("请输入购买数量")
                return@onClick
            }

            val currentNumber = mRootView.findViewById<EditText>(R.id.et_number).text.toString().toInt()
            // The trailing !! is reached only after the null check above, so detailInfo is present
            // here.
            val defaultNumber = if (detailInfo?.is_separate != 0){
                detailInfo?.is_separate
            } else{
                detailInfo?.for_quantity
            }!!

            // A quantity below the default is raised to the default, with a toast when a pack step
            // applies. For example, for_quantity 5 with 3 typed adds 5.
            if (currentNumber < defaultNumber){
                if (detailInfo!!.is_separate != 0){
                    ToastUtils.showLong("中包装限制，加入购物车数量：${detailInfo!!.is_separate}")
                }
                val forQuantity = if (detailInfo!!.is_separate == 0) detailInfo!!.for_quantity else detailInfo!!.is_separate

                addShopCarWithNumber(forQuantity)

            }else{
                // With a pack step, the typed value is rounded down to a whole number of packs.
                // For example, step 12 with 30 typed gives 30 % 12 = 6, so 24 is added and shown
                // in the toast.
                if (detailInfo?.is_separate == 0){
                    addShopCarWithNumber(mRootView.findViewById<EditText>(R.id.et_number).text.toString().toInt())
                } else{
                    val toInt = mRootView.findViewById<EditText>(R.id.et_number).text.toString().toInt()
                    val decimal = toInt % detailInfo!!.is_separate
                    ToastUtils.showLong("中包装限制，加入购物车数量：${toInt - decimal}")
                    addShopCarWithNumber(toInt - decimal)
                }
            }

        }

        // Clamps typed values on every edit. Calling setText inside afterTextChanged runs the
        // watcher again with the clamped text, and that second pass passes the checks unchanged.
        mRootView.findViewById<EditText>(R.id.et_number).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(s.toString()) || detailInfo == null){
                    return
                }
                // The stock clamp applies only when there is no purchase limit (num == 0). For
                // example, stock 53 with step 10 gives a maximum of 50, so typing 60 rewrites the
                // field to 50.
                if (s.toString().toInt() > trueStock(detailInfo?.is_separate, detailInfo?.stock?.toInt())){
                    if (detailInfo!!.num == 0){
                        val max = if (detailInfo?.is_separate == 0){
                            detailInfo?.stock?.toInt()
                        }else{
                            detailInfo?.stock?.toInt()!! - detailInfo?.stock?.toInt()!! % detailInfo!!.is_separate
                        }
                        ToastUtils.showShort("该商品的最大库存数量：${max}")

                        mRootView.findViewById<EditText>(R.id.et_number).setText(max.toString())
                        mRootView.findViewById<EditText>(R.id.et_number).setSelection(max.toString().length)
                        return
                    }
                }
                // When num is positive, any value above it is reset to num. For example, a limit
                // of 5 turns 8 into 5, and the stock check above is skipped in that case.
                if (s.toString().toInt() > detailInfo!!.num){
                    if (detailInfo!!.num > 0){
                        ToastUtils.showShort("该商品存在限购，最大购买数量：${detailInfo?.num}")

                        mRootView.findViewById<EditText>(R.id.et_number).setText(detailInfo?.num.toString())
                        mRootView.findViewById<EditText>(R.id.et_number).setSelection(detailInfo?.num.toString().length)
                    }
                }

            }

        })

        //shop car
        mRootView.findViewById<ImageView>(R.id.iv_shop_car).onClick {
            // Both cart entry points share one path, which checks the login first.
            goPurchaseCarDelegate()
        }
        mRootView.findViewById<TextView>(R.id.tv_shop_car).onClick {
            goPurchaseCarDelegate()
        }
    }

    /**
     * Returns the largest whole number of packs that fits in stock, or stock itself when there is
     * no step. For example, 53 with step 10 gives 53 - 3 = 50.
     */
    private fun trueStock(isSeparate: Int?, stock: Int?): Int{
        return if (isSeparate == 0){
            stock!!
        }else{
            stock!! - stock % isSeparate!!
        }

    }

    /**
     * Shown when erp is "0". The message names erp_name. The dialog is tied to this delegate's
     * lifecycle, and its only button just closes it.
     */
    private fun showSaleRangeRemindDialog(){
        proxyActivity?.run {
            MaterialDialog(this)
                .cancelable(true)
                .lifecycleOwner(this@ShopDetailInfoDelegate)
                .apply {
                    cornerRadius(8f)
                    title(text = "温馨提示")
                    message(text = "该商品所属经营范围：${detailInfo?.erp_name}\n超出您的经营范围，无法购买！")
                    positiveButton(text = "我知道了") { }
                    getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                }.show()
        }
    }

    /**
     * A guest is sent to the launcher with NOT_SIGNED instead of opening the cart.
     */
    private fun goPurchaseCarDelegate(){
        if (!LoginHelper.isLogin()){
            launcherListener?.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
            return
        }
        supportDelegate.start(PurchaseCarInnerDelegate())
    }

    /***初始化launcher listener****/
    override fun onAttach(activity: Context) {
        // The host activity becomes launcherListener only if it implements ILauncherListener.
        // Otherwise the field stays null and every login redirect is skipped.
        super.onAttach(activity)
        if (activity is ILauncherListener){
            launcherListener = activity
        }
    }

    /*********添加到购物车***********/
    private fun addShopCarWithNumber(forQuantity: Int){
        // The login check is repeated here because this method is the single entry for adding to
        // the cart. Multi-store accounts go through the member chooser. All other accounts post
        // the goods id, the quantity, the activity type and for_id directly.
        if (!LoginHelper.isLogin()){
            launcherListener?.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
            return
        }
        if (LoginHelper.isMultipleStoreAccount()){
            multipleAddCarInfo(requireContext(), shopId, forQuantity, detailInfo!!.stock){
                ToastHelper.showAddOk(proxyActivity.applicationContext)
            }
        }else{
            // In the type parameter, for_type 3 is sent as "1", and every other value is sent as
            // its own text.
            RestClient.builder()
                .url(JApi.ADD_TO_PURCHASE_CAR)
                .params("goods_id", shopId)
                .params("quantity", forQuantity)
                .params("type", if (detailInfo?.for_type.toString() == "3") "1" else detailInfo?.for_type.toString())
                .params("for_id", detailInfo?.for_id.toString())
                .success {
                    addShopCarInfo(it)
                }
                .build()
                .post()
        }

    }

    /**
     * Fetches the stores that can receive this product. The quantity, stock and success callback
     * are carried through to the chooser unchanged.
     */
    private fun multipleAddCarInfo(context: Context, goodsId: Int, quantity: Int, stock: String, addSuccessEvent: () -> Unit){
        RestClient.builder()
            .url(JApi.MULTIPLE_STORE_MEMBER_LIST)
            .params("goods_id", goodsId)
            .success {
                multipleStoreAdInfo(context, quantity, stock, goodsId, it, addSuccessEvent)
            }
            .build()
            .post()
    }

    /**
     * Builds one entry per member, each starting with the same quantity. The sixth constructor
     * argument is the inverse of disabled. A non-200 reply builds nothing and opens no chooser.
     */
    private fun multipleStoreAdInfo(context: Context, quantity: Int?, stock: String, goodsId: Int?, response: String?, addSuccessEvent: () -> Unit){
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            if ("200" == code){
                val memberList = ArrayList<MultipleStoreAddCarEntity>()
                val dataArray = jsonObject.getJSONArray("data")
                for (index in 0 until dataArray.size){
                    val jsonObj = dataArray.getJSONObject(index)
                    memberList.add(
                        MultipleStoreAddCarEntity(
                            jsonObj.getIntValue("member_id"),
                            jsonObj.getString("company_name"),
                            jsonObj.getString("company_person"),
                            jsonObj.getBoolean("disabled"),
                            jsonObj.getIntValue("already"),
                            !jsonObj.getBoolean("disabled"),
                            quantity!!
                        )
                    )
                }
                // The empty-string argument is passed through as it stands. addSuccessEvent
                // reaches the helper, which is what shows the added toast for this path.
                MultipleStoreAddCarHelper.show(context, stock, goodsId, "", memberList, addSuccessEvent)
            }

        }catch (e: java.lang.Exception){

        }
    }

    /************添加到购物车回调*********/
    private fun addShopCarInfo(response: String?) {
        // On success, shows the added toast and calls RequestShopNumHelper.showNumber.
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            val code = jsonObject.getString("code")
            if ("200" == code){
                ToastHelper.showAddOk(proxyActivity.applicationContext)
                RequestShopNumHelper.showNumber()
            }else{
                // The failure text comes from a different place depending on the role: role 3
                // reads msg at the top level, and every other role reads tips inside data.
                if (LoginHelper.loginRole() == 3){
                    ToastUtils.showShort(jsonObject.getString("msg"))
                }else{
                    ToastUtils.showShort(jsonObject.getJSONObject("data").getString("tips"))
                }
            }
        }catch (e: Exception){

        }
    }

    /**
     * Page switches in and out of this delegate use a horizontal slide.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * Runs each time the page becomes visible, not just once. The status bar view is reapplied,
     * and ImmersionBar's keyboardEnable keeps the quantity field clear of the soft keyboard.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
        ImmersionBar.with(this).keyboardEnable(true).init()
    }

    companion object {

        private const val ARGS_ID = "ARGS_ID"

        /**
         * Use this factory rather than the constructor. It stores the id under ARGS_ID, where
         * onCreate looks for it; without it, shopId stays 0.
         */
        fun create(shopId: Int) : ShopDetailInfoDelegate {
            val delegate = ShopDetailInfoDelegate()
            val bundle = Bundle()
            bundle.putInt(ARGS_ID, shopId)
            delegate.arguments = bundle
            return delegate
        }
    }
}
