/*
 * Shows a two-column grid of products for one promotion, fetched page by page, with a search box
 * that expands and collapses, pull-to-refresh and load-more. create() stores the ids in the
 * arguments, onCreate copies them into fields, and onSupportVisible, refresh, search and a
 * successful add-to-cart all reset page to 1 and call fetchListData. fetchListData posts page,
 * full_id, ident and the current search text, then hands the reply to handleDetailInfo.
 * handleDetailInfo parses it through parseHomeDetailData1, which also stores the promotion's name,
 * amount, total and dates in fields, and then either replaces or appends the adapter data. The
 * page counter is shared by all these paths and is stepped back when a request fails.
 */
package com.jm.ec.ui.car.addon

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.AddShopCarHelper
import com.jm.ec.app.helper.smoothtop.FabScrollListener
import com.jm.ec.app.helper.smoothtop.HideScrollListener
import com.jm.ec.ui.dialog.ShopIntroduceHelper
import com.jm.ec.ui.home.ShopDetailEntity
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ec.ui.qfkx.hdzq.QfkxShopListAdapter
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.text.DecimalFormat
import java.util.ArrayList

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * Acts as the HideScrollListener for the FabScrollListener added in initListener, so scrolling
 * toggles the back-to-top button through onHide and onShow.
 */
class ShopCarCouDan1Delegate: ZenriRioDelegate(), HideScrollListener {
    /**
     * Sent as full_id on every list request; it comes from the arguments in onCreate.
     */
    private var fullId: String = ""
    private var name: String = ""
    /**
     * Sent as the ident parameter on every list request.
     */
    private var identity: String = ""
    /**
     * 1-based page sent to the server. A reload sets it to 1; load-more increments it before the
     * request, and a failed request decrements it again.
     */
    private var page = 1
    /**
     * These five are overwritten by parseHomeDetailData1 on each successful reply and read by
     * handleDetailInfo to build the promotion banner text.
     */
    private var activityName: String = ""
    private var amount: String = ""
    private var totalMoney: String = ""
    private var start: String = ""
    private var end: String = ""
    /**
     * Screen width in pixels, captured in initView and used by initExpand to size the expanded
     * search box.
     */
    private var width = 0
    /**
     * Set only when the host activity implements ILauncherListener, otherwise it stays null; it is
     * passed on to AddShopCarHelper.add.
     */
    var launcherListener: ILauncherListener? = null

    companion object {
        private const val ARGS_FULL_ID = "ARGS_FULL_ID"
        private const val ARGS_NAME = "ARGS_NAME"
        private const val ARGS_SHOP_IDENTITY = "ARGS_SHOP_IDENTITY"
        /**
         * Keys written here are read back in onCreate, where a missing value becomes an empty
         * string.
         */
        fun create(fullId: String, cateName: String, identity: String): ShopCarCouDan1Delegate {
            val delegate = ShopCarCouDan1Delegate()
            val args = Bundle()
            args.putString(ARGS_FULL_ID, fullId)
            args.putString(ARGS_NAME, cateName)
            args.putString(ARGS_SHOP_IDENTITY, identity)
            delegate.arguments = args
            return delegate
        }
    }

    override fun setLayout(): Any {
        return R.layout.delegate_shop_car_coudan_1
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    private fun initView() {
        mRootView.findViewById<TextView>(R.id.tv_Title).text = name
        // A span count of 2 gives the two-column grid, and the first read of detailAdapter here
        // creates the lazy adapter.
        mRootView.findViewById<RecyclerView>(R.id.recycler_cou_dan)?.let {
            it.layoutManager = GridLayoutManager(requireContext(), 2)
            it.adapter = detailAdapter
        }
        // Only widthPixels is kept, for example 1080 on a 1080-pixel-wide screen.
        val dm = DisplayMetrics()
        //获取屏幕信息
        proxyActivity.windowManager.defaultDisplay.getMetrics(dm)
        width = dm.widthPixels
        // The keyboard's search action runs the same path as the search text button, and returning
        // false leaves the event unconsumed.
        mRootView.findViewById<EditText>(R.id.ed_search)
            .setOnEditorActionListener { v, actionId, event ->
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        val searchKey = mRootView.findViewById<EditText>(R.id.ed_search).text.toString()
                        goSearchResult()
                    }
                }
                //搜索事件处理完之后返回false
                false
            }

        //标记凑单页面的返回处理
        ZenriRio.getConfigurator().withBackByCoudanPage(true)
    }

    /**
     * 进入搜索结果页
     */
    private fun goSearchResult() {
        // isEmpty checks only for length zero, so a query of spaces still triggers a fetch. A
        // non-empty query resets page to 1 so the results replace the list instead of being
        // appended.
        if (TextUtils.isEmpty(
                mRootView.findViewById<EditText>(R.id.ed_search).text.toString()
            )) {
            ToastUtils.showShort("请输入药名名称")
        } else {
            page = 1
            fetchListData()
        }
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.iv_Left).onClick {
            supportDelegate.pop()
        }
        //关闭搜索输入框
        mRootView.findViewById<ImageView>(R.id.iv_close_cou_dan).onClick {
            initClose()
        }
        //展开搜索输入框
        mRootView.findViewById<ImageView>(R.id.iv_search_cou_dan).onClick {
            initExpand()
        }
        //搜索
        mRootView.findViewById<TextView>(R.id.tv_search_2).onClick {
            goSearchResult()
        }
        // Keeps the list in place while the refresh header is pulled down.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_cou_dan)
            .setEnableHeaderTranslationContent(false)
        // Pull-to-refresh restarts from page 1 and drops footers. finishRefresh is called right
        // after fetchListData returns, not from the response callback.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_cou_dan).setOnRefreshListener {
            page = 1
            detailAdapter.removeAllFooterView()
            fetchListData()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_cou_dan).finishRefresh()
        }
        // Load-more asks for the next page, for example page 3 becomes 4. If the request fails,
        // fetchListData's failure handler or handleDetailInfo puts it back to 3.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_cou_dan).setOnLoadMoreListener {
            page++
            fetchListData()
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_cou_dan).finishLoadMore()
        }
        // Checks run in order: an erp value of "0" shows the sale-range dialog, and a stock of "0"
        // shows a toast. Both are text comparisons with "0". Only when both pass does the batch
        // picker open. Its chosen code is stored on the entity before adding to the cart, and
        // success reloads page 1.
        detailAdapter.setOnItemChildClickListener { adapter, view, position ->
            val entity = detailAdapter.data[position]
            if(entity.erp == "0") {
                //超出销售范围
                showSaleRangeRemindDialog(entity.erp_name)
                return@setOnItemChildClickListener
            }
            if (entity.stock == "0") {
                ToastUtils.showShort("该商品即将到货~")
                return@setOnItemChildClickListener
            }
            val ctx = requireContext()
            ShopIntroduceHelper.show(ctx, entity) { index, code ->
                entity.batchCode = code
                AddShopCarHelper.add(requireContext(), launcherListener, entity, index) {
                    ToastHelper.showAddOk(proxyActivity.applicationContext)
                    //刷新商品列表
                    page = 1
                    fetchListData()
                }
            }
        }
        // A row tap opens the product detail. QFKX accounts get the batch-code variant, which also
        // takes the entity's batchCode.
        detailAdapter.setOnItemClickListener { adapter, view, position ->
            //跳转到商品详情
            val entityId = detailAdapter.data[position].id
            val batchCode = detailAdapter.data[position].batchCode
            if (LoginHelper.isQFKX()) {
                supportDelegate.start(
                    QFKXShopDetailInfoDelegate.create(
                        entityId,
                        batchCode
                    ))
            } else {
                supportDelegate.start(ShopDetailInfoDelegate.create(entityId))
            }

        }
        // The listener receives this fragment, so its scroll handling reaches onHide and onShow
        // below.
        mRootView.findViewById<RecyclerView>(R.id.recycler_cou_dan).addOnScrollListener(
            FabScrollListener(this)
        )
        //一键回到顶部
        mRootView.findViewById<ImageView>(R.id.iv_pull).onClick {
            mRootView.findViewById<RecyclerView>(R.id.recycler_cou_dan).smoothScrollToPosition(0)
        }
    }


    //药品超出销售范围提醒弹窗
    private fun showSaleRangeRemindDialog(erpName: String) {
        // The dialog is tied to this fragment's lifecycle. Its positive button has an empty action
        // and only closes it.
        if (proxyActivity != null) {
            val materialDialog = MaterialDialog(proxyActivity).cancelable(true).lifecycleOwner(this)
            materialDialog.cornerRadius(literalDp = 8f)
            materialDialog.title(text = "温馨提示")
            materialDialog.message(text = "该商品所属经营范围：$erpName\n超出您的经营范围，无法购买！")
            materialDialog.positiveButton(text = "我知道了") {

            }
            materialDialog.getActionButton(WhichButton.POSITIVE)
                .updateTextColor(Color.parseColor("#3aaefc"))
            materialDialog.show()
        }
    }


    /**
     * Collapses the search area to a 42dp square with a 20dp right margin and hides the input,
     * close icon, divider and search text. Clearing the text means later fetches send an empty
     * search, but no refetch happens here.
     */
    private fun initClose() {
        mRootView.findViewById<EditText>(R.id.ed_search).visibility = View.GONE
        //关闭之后清空输入框
        mRootView.findViewById<EditText>(R.id.ed_search).setText("")
        mRootView.findViewById<ImageView>(R.id.iv_close_cou_dan).visibility = View.GONE
        mRootView.findViewById<TextView>(R.id.tv_line_2).visibility = View.GONE
        mRootView.findViewById<TextView>(R.id.tv_search_2).visibility = View.GONE
        //设置margin_right 20dp
        val params = mRootView.findViewById<RelativeLayout>(R.id.lay_search).layoutParams as RelativeLayout.LayoutParams
        params.width = ConvertUtils.dp2px(42f)
        params.height = ConvertUtils.dp2px(42f)
        params.setMargins(
            0,
            0, ConvertUtils.dp2px(20f), 0
        )
        mRootView.findViewById<RelativeLayout>(R.id.lay_search).layoutParams = params
        KeyboardUtils.hideSoftInput(proxyActivity)
        // Registered on every collapse, and each registration replaces the previous click
        // listener; it makes the cursor visible again when the field is tapped.
        mRootView.findViewById<EditText>(R.id.ed_search).onClick {
            mRootView.findViewById<EditText>(R.id.ed_search).isCursorVisible =
                true
        }
        // Animates the visibility and size changes made above over the 400 ms set in
        // beginDelayedTransition.
        beginDelayedTransition(mRootView.findViewById(R.id.lay_search))
    }

    /**
     * Shows the input, close icon, divider and search text, and widens the box to the screen width
     * less 65dp.
     */
    private fun initExpand() {
        mRootView.findViewById<EditText>(R.id.ed_search).hint = "请输入药名名称或编码"
        mRootView.findViewById<EditText>(R.id.ed_search).setHintTextColor(
            Color.parseColor("#C6C6C6")
        )
        mRootView.findViewById<EditText>(R.id.ed_search).visibility = View.VISIBLE
        mRootView.findViewById<ImageView>(R.id.iv_close_cou_dan).visibility = View.VISIBLE
        mRootView.findViewById<TextView>(R.id.tv_line_2).visibility = View.VISIBLE
        mRootView.findViewById<TextView>(R.id.tv_search_2).visibility = View.VISIBLE
        //展开到屏幕宽度减去65dp，清除外边距
        val params = mRootView.findViewById<RelativeLayout>(R.id.lay_search).layoutParams as RelativeLayout.LayoutParams
        // The width is converted to dp, 65 is subtracted, and the result is converted back. For
        // example, 1080px at density 3 gives 360dp, then 295dp, then 885px.
        params.width = ConvertUtils.dp2px(ConvertUtils.px2dp(width.toFloat()) - 65.toFloat())
        params.setMargins(0, 0, 0, 0)
        // setPadding takes pixels, so this is 14px on each side, not 14dp.
        mRootView.findViewById<RelativeLayout>(R.id.lay_search).setPadding(14, 0, 14, 0)
        mRootView.findViewById<RelativeLayout>(R.id.lay_search).layoutParams = params
        // Returning false lets the touch continue to the EditText's normal handling after it is
        // made focusable.
        mRootView.findViewById<EditText>(R.id.ed_search).setOnTouchListener { _, _ ->
            mRootView.findViewById<EditText>(R.id.ed_search).isFocusable = true
            mRootView.findViewById<EditText>(R.id.ed_search).isFocusableInTouchMode = true
            false
        }
        beginDelayedTransition(mRootView.findViewById(R.id.lay_search))
    }


    /**
     * Replaced by a new AutoTransition on every call, so it only holds the most recent one.
     */
    private var mAutoTransition: AutoTransition? = null
    private fun beginDelayedTransition(viewGroup: ViewGroup) {
        mAutoTransition = AutoTransition().apply {
            duration = 400
        }
        TransitionManager.beginDelayedTransition(viewGroup, mAutoTransition)
    }

    /**
     * Arguments come from create(). Each missing value falls back to an empty string, which is
     * then sent as is in the request parameters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullId = arguments?.getString(ARGS_FULL_ID)?:""
        name = arguments?.getString(ARGS_NAME)?:""
        identity = arguments?.getString(ARGS_SHOP_IDENTITY)?:""
    }

    /**
     * Created on first use, which is initView's adapter assignment, and shared by every click,
     * refresh and data path.
     */
    private val detailAdapter: QfkxShopListAdapter by lazy {
        QfkxShopListAdapter(R.layout.item_controller_child_detail_list)
    }

    /**
     * The search text is read from the EditText at each call, so it reflects whatever the box
     * holds at that moment. The failure handler only decrements when page is above 1, so page
     * never drops below 1.
     */
    fun fetchListData() {
        //首页-商品更多
        val url = if (LoginHelper.isQFKX()) {
            // Both endpoints get the same page, full_id, ident and search parameters. Only the URL
            // depends on the account type.
            JApi.BATCH_CODE_GOODS_LIST
        } else {
            JApi.HOME_SHOP_DETAIL_LIST
        }
        RestClient.builder()
            .url(url)
            .params("page", page)
            .params("full_id", fullId)
            .params("ident", identity)
            .params("search", mRootView.findViewById<EditText>(R.id.ed_search).text.toString())
            .success { response: String? ->
                handleDetailInfo(response)
            }
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }

    /**
     * The code field is compared as the string "200". On page 1 an empty list clears the grid and
     * shows the empty view. A non-empty list replaces the data and rewrites the banner from the
     * fields that parseHomeDetailData1 just filled. Later pages are appended. Any exception while
     * parsing or binding is caught, and nothing further happens for that reply.
     */
    @SuppressLint("SetTextI18n")
    private fun handleDetailInfo(response: String?) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            if ("200" == json.getString("code")) {
                //解析得到的数据
                val list = parseHomeDetailData1(response)
                if (page == 1) {
                    if (list.size == 0) {
                        detailAdapter.data.clear()
                        detailAdapter.notifyDataSetChanged()
                        detailAdapter.setEmptyView(
                            R.layout.layout_empty_view,
                            mRootView.findViewById(R.id.recycler_cou_dan)
                        )
                    } else {
                        detailAdapter.removeAllFooterView()
                        detailAdapter.setNewData(list)
                        // For example, amount "500" and total_money "320.5" give 179.5, shown as
                        // 179.50 with the "还需…元" text. A difference of zero or less switches to
                        // the other message.
                        val sub = amount.toDouble() - totalMoney.toDouble()
                        val df = DecimalFormat("0.00")
                        if (sub > 0) {
                            mRootView.findViewById<TextView>(R.id.tv_desc_1).text =
                                "以下商品均参加${activityName},还需${df.format(sub)}元，可自选指定商品"
                        } else {
                            mRootView.findViewById<TextView>(R.id.tv_desc_1).text =
                                "以下商品均参加${activityName},买的多,赠的多!"
                        }
                        mRootView.findViewById<TextView>(R.id.tv_desc_2).text =
                            "时间:${start}至$end"
                    }
                } else {
                    detailAdapter.removeAllFooterView()
                    detailAdapter.addData(list)
                }
            } else {
                // Steps back a load-more page the server rejected, then shows the server's msg
                // text.
                if (page > 1) page--
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Reads the promotion fields from data into this fragment's fields before walking data.data.
     * Each item becomes one ShopDetailEntity, and the server's order is kept. Most string fields
     * fall back to an empty string when absent, and getIntValue and getLongValue give 0.
     */
    private fun parseHomeDetailData1(response: String?): ArrayList<ShopDetailEntity> {
        val json = JSON.parseObject(response)
        val list = ArrayList<ShopDetailEntity>()
        activityName = json.getJSONObject("data").getString("name")
        amount = json.getJSONObject("data").getString("amount")
        totalMoney = json.getJSONObject("data").getString("total_money")
        start = json.getJSONObject("data").getString("start")
        end = json.getJSONObject("data").getString("end")
        val dataArray = json.getJSONObject("data").getJSONArray("data")
        val size: Int = dataArray.size
        for (i in 0 until size) {
            val item = dataArray.getJSONObject(i)

            //id
            val id = item.getIntValue("id")
            //产品规格
            val standard: String = item.getString("norms")?:""
            //产品单位
            val unit: String = item.getString("unit")?:""
            //会员价
            val memberPrice: String = item.getString("price")?:""
            //零售价
            val retailPrice: String = item.getString("retail_price")?:""
            //实时库存数量
            val countNum: String = item.getString("stock")?:""
            //产品的通用名
            val name: String = item.getString("general_name")?:""
            //产品的品牌名
            val brand: String = item.getString("product_name")?:""
            //产品的生产单位
            val produceUnit: String = item.getString("produce_unit")?:""
            //产品中包装
            val mediumPackage: String = item.getString("medium_package")
            //产品小包装
            val smallPackage: String = item.getString("number_package")
            //产品的图片地址
            val imageList = ArrayList<String>()
            // Copies each image entry as a string, keeping the server's order.
            val images: JSONArray = item.getJSONArray("image_list")
            val imageSize: Int = images.size
            for (k in 0 until imageSize) {
                val imageItem = images.getString(k)
                imageList.add(imageItem)
            }
            //是否参加活动
            val full: Int = item.getIntValue("full")
            //活动类型
            val forType: Int = item.getIntValue("for_type")
            //活动ID
            val forId: Int = item.getIntValue("for_id")
            //活动名称
            val forIntro: String = item.getString("for_intro")?:""
            //活动标题
            val already: String = item.getString("already")?:""
            //活动描述(已满足条件)
            val fullIntr: String = item.getString("full_intr")?:""
            //是否满足条件
            val num: Int = item.getIntValue("num")
            //活动截止时间
            val lastDate: String = item.getString("last_date")?:""
            //活动截止时间戳
            val lastTime: Long = item.getLongValue("end_time")
            val forQuantity:Int = item.getIntValue("for_quantity")//商城活动配货数量
            //当前商品的打标属性
            val iconTag = item.getString("tag")?:""
            //erp 销售范围控制 使用得到
            val erp = item.getString("erp")?:""
            //是否满足赠送品的使用
            val margin = item.getString("margin")?:""
            //erp 销售范围控制，经营范围
            val erpName = item.getString("erp_name")?:""

            val mallTag = item.getString("mall_tag")?:""

            val mallDesc = item.getString("mall_desc")?:""
            //优惠券
            val coupon =  item.getString("coupon")?:""

            val discountPrice =  item.getString("discount_price")?:""
            val isSeparate = item.getIntValue("is_separate")

            val promotionName =  item.getString("promotion_name")?:""
            val bagInfo = item.getString("bag_info")?:""

            val bargain_desc = item.getString("bargain_desc")?:""
            val integral_desc = item.getString("integral_desc")?:""

            // The constructor arguments are positional and must follow ShopDetailEntity's
            // parameter order. The default, 0 and false values fill fields this list does not
            // provide.
            val entity = ShopDetailEntity(
                id,
                standard,
                unit,
                memberPrice,
                retailPrice,
                countNum,
                name,
                brand,
                produceUnit,
                mediumPackage,
                smallPackage,
                imageList,
                full,
                forType,
                forId,
                forIntro,
                forQuantity,
                false,
                lastTime,
                lastDate,
                fullIntr,
                already,
                num,
                iconTag,
                0,
                mallTag,
                mallDesc,
                erp,
                erpName,
                coupon,
                discountPrice,
                isSeparate,
                "",
                "",
                margin,
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                "",
                promotionName,
                0,
                false,
                bagInfo,
                bargain_desc,
                integral_desc,
                "",
                ArrayList(),
                "",
                "",
                "",
                ArrayList(),
                0,
                ""
            )

            list.add(entity)
        }
        return list
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }

    /**
     * This refetches on every return to visibility, for example after coming back from a detail
     * page, starting again from page 1.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
        page = 1
        fetchListData()
    }

    /**
     * Called through HideScrollListener by the scroll listener added in initListener, and hides
     * the back-to-top button.
     */
    override fun onHide() {
        mRootView.findViewById<ImageView>(R.id.iv_pull).visibility = View.GONE
    }

    /**
     * The counterpart of onHide, showing the back-to-top button again.
     */
    override fun onShow() {
        mRootView.findViewById<ImageView>(R.id.iv_pull).visibility = View.VISIBLE
    }


}
