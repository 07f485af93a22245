/*
 * Shows a paged two-column grid of products from the quick-buy list endpoint, filtered by a tab
 * and a sort order. The fields page, tab and sort hold the query state. Every tab or sort click,
 * and every pull-to-refresh, resets page to 1 and calls fetchListData; load-more raises page
 * first. A successful response goes through handleDetailInfo to parseHomeDetailData1, and the
 * parsed items either replace the list or are appended to it. Item clicks open a detail page or
 * add the item to the cart, a LoginEvent resets all filters and reloads, and the event-bus
 * subscription lasts only between onStart and onStop.
 */
package com.jm.ec.ui.fast_pay

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.delegates.bottom.BottomItemDelegate
import com.jm.core.helper.LoginEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.AddShopCarHelper
import com.jm.ec.ui.dialog.ShopIntroduceHelper
import com.jm.ec.ui.home.ShopDetailEntity
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ec.ui.purchase.search.SearchCoverDelegate
import com.jm.ec.ui.qfkx.hdzq.QfkxShopListAdapter
import com.jm.ui.util.ToastHelper
import kotlinx.android.synthetic.main.delegate_fast_pay_bottom.view.*
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.onClick

class FastPayBottomDelegate : BottomItemDelegate() {

    /**
     * Built once on first use. initView attaches this instance to the grid, and handleDetailInfo
     * fills it. It only ever receives ShopDetailEntity objects, which is why the click listeners
     * can cast adapter.data[position] directly.
     */
    val detailAdapter by lazy {
        QfkxShopListAdapter(R.layout.item_controller_child_detail_list)
    }

    /**
     * One-based page number sent with each request. A failed later page steps it back by one, so
     * the next load-more asks for the same page again. For example, page 3 fails, page goes back
     * to 2, and the next pull asks for 3.
     */
    private var page: Int = 1

    /**
     * Sent as the "tab" parameter. The only values this code assigns are "collected" and
     * "uncollected".
     */
    private var tab: String = "collected"

    /**
     * Sent as the "order" parameter. The price and time headers read it back to decide which
     * direction comes next, so it also remembers the current direction.
     */
    private var sort: String = "id desc"

    /**
     * Set by parseHomeDetailData1 from the response's data object and shown in the two tab labels.
     * Both stay 0 until the first successful response, and getIntValue also yields 0 when a key is
     * absent.
     */
    var collectedTotal = 0
    var unCollectedTotal = 0

    /**
     * Non-null only when the host activity implements ILauncherListener. When it is null, the
     * not-logged-in branches below do nothing because of the safe call.
     */
    var launcherListener: ILauncherListener? = null
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    override fun setLayout(): Any {
        return R.layout.delegate_fast_pay_bottom
    }

    /**
     * Only sets up the grid and the listeners. The first request is made later, in onLazyInitView.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    @SuppressLint("SetTextI18n")
    private fun initListener() {
        // The search screen is started on the parent delegate's stack, not on this delegate's own.
        mRootView.search_layout.onClick {
            getParentDelegate().supportDelegate.start(SearchCoverDelegate())
        }
        // Switching tab keeps the current sort. Because page goes back to 1, handleDetailInfo
        // replaces the list instead of appending to it.
        mRootView.tv_history_buy_yes.onClick {
            mRootView.tv_history_buy_yes.setTextColor(Color.parseColor("#3aaefc"))
            mRootView.tv_history_buy_no.setTextColor(Color.parseColor("#282828"))
            tab = "collected"
            page = 1
            fetchListData()
        }
        mRootView.tv_history_buy_no.onClick {
            mRootView.tv_history_buy_yes.setTextColor(Color.parseColor("#282828"))
            mRootView.tv_history_buy_no.setTextColor(Color.parseColor("#3aaefc"))
            tab = "uncollected"
            page = 1
            fetchListData()
        }
        // Resets the price and time arrows to their neutral icon and hides the sale icon, so only
        // the default header shows as selected.
        mRootView.layout_select_default.onClick {
            mRootView.tv_select_default.setTextColor(Color.parseColor("#3aaefc"))
            mRootView.tv_select_sale.setTextColor(Color.parseColor("#282828"))
            mRootView.tv_select_price.setTextColor(Color.parseColor("#282828"))
            mRootView.iv_select_price.setImageResource(R.drawable.ic_arrow_shuanxiang)
            mRootView.tv_select_time.setTextColor(Color.parseColor("#282828"))
            mRootView.iv_select_time.setImageResource(R.drawable.ic_arrow_shuanxiang)
            mRootView.iv_select_sale.visibility = View.GONE
            sort = "id desc"
            page = 1
            fetchListData()
        }
        mRootView.layout_select_sale.onClick {
            mRootView.tv_select_sale.setTextColor(Color.parseColor("#3aaefc"))
            mRootView.tv_select_default.setTextColor(Color.parseColor("#282828"))
            mRootView.tv_select_price.setTextColor(Color.parseColor("#282828"))
            mRootView.iv_select_price.setImageResource(R.drawable.ic_arrow_shuanxiang)
            mRootView.tv_select_time.setTextColor(Color.parseColor("#282828"))
            mRootView.iv_select_time.setImageResource(R.drawable.ic_arrow_shuanxiang)
            mRootView.iv_select_sale.visibility = View.VISIBLE
            sort = "sale desc"
            page = 1
            fetchListData()
        }
        // Toggles direction from the current sort. Coming from any other sort gives "price desc",
        // and a second click gives "price asc". A third click finds "price asc", which is not
        // equal to "price desc", so it returns to "price desc".
        mRootView.layout_select_price.onClick {
            mRootView.iv_select_sale.visibility = View.GONE
            mRootView.tv_select_price.setTextColor(Color.parseColor("#3aaefc"))
            mRootView.tv_select_sale.setTextColor(Color.parseColor("#282828"))
            mRootView.tv_select_default.setTextColor(Color.parseColor("#282828"))
            mRootView.tv_select_time.setTextColor(Color.parseColor("#282828"))
            mRootView.iv_select_time.setImageResource(R.drawable.ic_arrow_shuanxiang)
            if (sort == "price desc") {
                sort = "price asc"
                mRootView.iv_select_price.setImageResource(R.drawable.ic_arrow_up_blue)
            } else {
                sort = "price desc"
                mRootView.iv_select_price.setImageResource(R.drawable.ic_arrow_down_blue)
            }
            page = 1
            fetchListData()
        }
        // Works the same way as the price header, cycling between "create_time desc" and
        // "create_time asc". It starts at desc whenever the previous sort was anything else.
        mRootView.layout_select_time.onClick {
            mRootView.iv_select_sale.visibility = View.GONE
            mRootView.iv_select_price.setImageResource(R.drawable.ic_arrow_shuanxiang)
            mRootView.tv_select_price.setTextColor(Color.parseColor("#282828"))
            mRootView.tv_select_sale.setTextColor(Color.parseColor("#282828"))
            mRootView.tv_select_default.setTextColor(Color.parseColor("#282828"))
            mRootView.tv_select_time.setTextColor(Color.parseColor("#3aaefc"))
            if (sort == "create_time desc") {
                sort = "create_time asc"
                mRootView.iv_select_time.setImageResource(R.drawable.ic_arrow_up_blue)
            } else {
                sort = "create_time desc"
                mRootView.iv_select_time.setImageResource(R.drawable.ic_arrow_down_blue)
            }
            page = 1
            fetchListData()
        }
        mRootView.smart_refresh.setEnableHeaderTranslationContent(false)
        // finishRefresh follows the fetchListData call directly rather than sitting in its success
        // or failure callback.
        mRootView.smart_refresh.setOnRefreshListener {
            page = 1
            fetchListData()
            mRootView.smart_refresh.finishRefresh()
        }
        mRootView.smart_refresh.setOnLoadMoreListener {
            // The page is raised before the request. If that page fails, fetchListData's failure
            // callback or handleDetailInfo's non-200 branch lowers it again.
            page++
            fetchListData()
            mRootView.smart_refresh.finishLoadMore()
        }

        // Checks run in a fixed order: login, then erp equal to "0" (out-of-range dialog), then
        // stock equal to "0" (toast). Only then does ShopIntroduceHelper ask for a quantity and
        // batch, after which AddShopCarHelper adds the item. An item whose erp and stock are both
        // "0" gets the dialog, not the toast.
        detailAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (LoginHelper.loginStatus() != 1) {//没有登录回登录页面
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
            } else {
                val shopDetailEntity = adapter.data[position] as ShopDetailEntity
                if (shopDetailEntity.erp == "0") {
                    showSaleRangeRemindDialog(shopDetailEntity.erp_name)
                } else if (shopDetailEntity.stock == "0") {//无库存
                    ToastUtils.showShort("该商品即将到货~")
                } else {
                    val mContext = requireContext()
                    ShopIntroduceHelper.show(mContext, shopDetailEntity) { number: Int, batchCode: String ->
                        shopDetailEntity.batchCode = batchCode
                        AddShopCarHelper.add(requireContext(), launcherListener, shopDetailEntity, number) {
                            ToastHelper.showAddOk(proxyActivity.applicationContext)
                            // already is read as an integer, empty counting as 0; for example, "3"
                            // plus a chosen number of 2 is stored as "5", so the row shows the new
                            // total without refetching.
                            shopDetailEntity.already =
                                ((shopDetailEntity.already.toIntOrNull() ?: 0) + number).toString()
                            // Redraws only this row so that it shows the updated already value.
                            adapter.notifyItemChanged(position)
                        }
                    }
                }
            }

        }
        // Opens the detail page for the tapped row. The QFKX variant receives both id and
        // batchCode, while the other receives only id. batchCode is the server's batch_code unless
        // an earlier add replaced it.
        detailAdapter.setOnItemClickListener { adapter, view, position ->
            if (LoginHelper.loginStatus() != 1) {//没有登录回登录页面
                launcherListener?.onLauncherFinish(OnLauncherFinishTag.COMPLETE_INFO)
            } else {
                val shopId =
                    (adapter.data[position] as ShopDetailEntity).id
                val batchCode =
                    (adapter.data[position] as ShopDetailEntity).batchCode
                if (LoginHelper.isQFKX()) {
                    getParentDelegate().supportDelegate.start(
                        QFKXShopDetailInfoDelegate.create(shopId, batchCode)
                    )
                } else {
                    getParentDelegate().supportDelegate.start(
                        ShopDetailInfoDelegate.create(shopId)
                    )
                }
            }
        }
    }

    /**
     * Nothing is shown when proxyActivity is null. lifecycleOwner ties the dialog to this
     * delegate's lifecycle, and the message embeds erpName. The positive button has an empty
     * handler, so it only closes the dialog.
     */
    private fun showSaleRangeRemindDialog(erpName: String) {
        proxyActivity?.apply {
            MaterialDialog(this).show {
                cancelable(true)
                lifecycleOwner(this@FastPayBottomDelegate)
                cornerRadius(8f)
                title(text = "温馨提示")
                message(text = "该商品所属经营范围：$erpName\n超出您的经营范围，无法购买！")
                positiveButton(text = "我知道了") {
                }
                getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
            }
        }

    }

    private fun initView() {
        // Two products per row.
        mRootView.recycler_shop.layoutManager = GridLayoutManager(requireContext(), 2)
        mRootView.recycler_shop.adapter = detailAdapter
    }

    /**
     * The first list request is made here, after the base class's lazy init.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        fetchListData()
    }

    /**
     * Posts the current page, sort (as "order") and tab. Success hands the raw string to
     * handleDetailInfo. On failure, page is stepped back only when it is above 1, so it never
     * falls below 1.
     */
    private fun fetchListData() {
        RestClient.builder()
            .url(JApi.HOME_SHOP_QUICK_BUY_LIST)
            .params("page", page)
            .params("order", sort)
            .params("tab", tab)
            .loader(requireContext())
            .success {
                handleDetailInfo(it)
            }
            .failure { if (page > 1) page-- }
            .build()
            .post()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so LoginEvent is delivered only while this
        // delegate is started, on the activity-scoped bus.
        EventBusActivityScope.getDefault(proxyActivity).register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBusActivityScope.getDefault(proxyActivity).unregister(this)
    }

    @SuppressLint("SetTextI18n")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        if (LoginHelper.loginRole() != 1) {
            return
        }
        //事件接收
        mRootView.tv_select_default.setTextColor(Color.parseColor("#3aaefc"))
        mRootView.tv_select_sale.setTextColor(Color.parseColor("#282828"))
        mRootView.tv_select_price.setTextColor(Color.parseColor("#282828"))
        mRootView.iv_select_price.setImageResource(R.drawable.ic_arrow_shuanxiang)
        mRootView.tv_select_time.setTextColor(Color.parseColor("#282828"))
        mRootView.iv_select_time.setImageResource(R.drawable.ic_arrow_shuanxiang)
        mRootView.iv_select_sale.visibility = View.GONE
        mRootView.tv_history_buy_yes.setTextColor(Color.parseColor("#3aaefc"))
        mRootView.tv_history_buy_no.setTextColor(Color.parseColor("#282828"))
        page = 1
        tab = "collected"
        sort = "id desc"
        // 重新刷新数据
        fetchListData()
    }

    @SuppressLint("SetTextI18n")
    private fun handleDetailInfo(response: String) {
        JLogger.json(response)
        // An exception anywhere below is caught and dropped. In that case page is not stepped
        // back, and the list and tab labels keep their previous contents.
        try {
            val jsonObject = JSON.parseObject(response)
            // The code field is compared as a string. Any other value steps page back when it is
            // above 1 and shows the server's msg text.
            if ("200" == jsonObject.getString("code")) {
                // 解析列表数据
                val items = parseHomeDetailData1(response)
                // The labels must be set after parseHomeDetailData1, because that call is what
                // updates collectedTotal and unCollectedTotal.
                mRootView.tv_history_buy_yes.text = "历史已采(${collectedTotal})"
                mRootView.tv_history_buy_no.text = "历史未采(${unCollectedTotal})"
                // On page 1, an empty result clears the list and shows the empty view, and a
                // non-empty result replaces the list. On later pages the items are appended, so an
                // empty later page leaves the list as it was.
                if (page == 1) {
                    if (items.size == 0) {
                        detailAdapter.data.clear()
                        detailAdapter.notifyDataSetChanged()
                        detailAdapter.setEmptyView(
                            R.layout.layout_empty_view,
                            mRootView.recycler_shop
                        )
                    } else {
                        detailAdapter.setNewData(items)
                    }
                } else {
                    detailAdapter.addData(items)
                }
            } else {
                if (page > 1) page--
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Sets collectedTotal and unCollectedTotal first, from data.collectedTotal and
     * data.uncollectedTotal, then builds one entity per element of data.data. Missing text fields
     * become an empty string, and missing numeric fields become 0 through getIntValue and
     * getLongValue.
     */
    private fun parseHomeDetailData1(response: String): MutableList<ShopDetailEntity> {
        val jsonObject = JSON.parseObject(response)
        val items: MutableList<ShopDetailEntity> = ArrayList()
        collectedTotal = jsonObject.getJSONObject("data").getIntValue("collectedTotal")
        unCollectedTotal = jsonObject.getJSONObject("data").getIntValue("uncollectedTotal")
        val jsonArray = jsonObject.getJSONObject("data").getJSONArray("data")
        val count = jsonArray.size
        for (i in 0 until count) {
            val dataJsonObj = jsonArray.getJSONObject(i)
            val id = dataJsonObj.getIntValue("id")
            val norms = dataJsonObj.getString("norms") ?: ""
            val unit = dataJsonObj.getString("unit") ?: ""
            val price = dataJsonObj.getString("price") ?: ""
            val retailPrice = dataJsonObj.getString("retail_price") ?: ""
            val stock = dataJsonObj.getString("stock") ?: ""
            val generalName = dataJsonObj.getString("general_name") ?: ""
            val productName = dataJsonObj.getString("product_name") ?: ""
            val produceUnit = dataJsonObj.getString("produce_unit") ?: ""
            val imageList = arrayListOf<String>()
            val imageArr = dataJsonObj.getJSONArray("image_list")
            var imageCount = imageArr.size
            for (j in 0 until imageCount) {
                imageList.add(imageArr.getString(j))
            }
            val full = dataJsonObj.getIntValue("full")
            val forType = dataJsonObj.getIntValue("for_type")
            val forId = dataJsonObj.getIntValue("for_id")
            val forIntro = dataJsonObj.getString("for_intro") ?: ""
            // Kept as text. The item-child click parses it as an integer, treating non-numbers as
            // 0, and writes back the new sum.
            val already = dataJsonObj.getString("already") ?: ""
            val fullIntr = dataJsonObj.getString("full_intr") ?: ""
            val num = dataJsonObj.getIntValue("num")
            val lastDate = dataJsonObj.getString("last_date") ?: ""
            val endTime = dataJsonObj.getLongValue("end_time")
            val forQuantity = dataJsonObj.getIntValue("for_quantity")
            val tag = dataJsonObj.getString("tag") ?: ""
            // The item-child click compares erp and stock against "0" to choose between the
            // dialog, the toast and the add-to-cart flow.
            val erp = dataJsonObj.getString("erp") ?: ""
            val erpName = dataJsonObj.getString("erp_name") ?: ""
            val mallTag = dataJsonObj.getString("mall_tag") ?: ""
            val mallDesc = dataJsonObj.getString("mall_desc") ?: ""
            val coupon = dataJsonObj.getString("coupon") ?: ""
            val discountPrice = dataJsonObj.getString("discount_price") ?: ""
            val tagType = dataJsonObj.getIntValue("tag_type")
            val isSeparate = dataJsonObj.getIntValue("is_separate")
            val mediumPackage = dataJsonObj.getString("medium_package") ?: ""
            val numberPackage = dataJsonObj.getString("number_package") ?: ""
            val promotionName = dataJsonObj.getString("promotion_name") ?: ""
            val margin = dataJsonObj.getString("margin") ?: ""
            val delPrice = dataJsonObj.getString("del_price") ?: ""
            val bagInfo = dataJsonObj.getString("bag_info") ?: ""
            val bargainDesc = dataJsonObj.getString("bargain_desc") ?: ""
            val integralDesc = dataJsonObj.getString("integral_desc") ?: ""
            // Becomes the entity's starting batchCode. A batch picked through ShopIntroduceHelper
            // overwrites it.
            val batchCode = dataJsonObj.getString("batch_code") ?: ""
            items.add(
                ShopDetailEntity(
                    id = id,
                    norms = norms,
                    unit = unit,
                    price = price,
                    retail_price = retailPrice,
                    stock = stock,
                    general_name = generalName,
                    product_name = productName,
                    produce_unit = produceUnit,
                    medium_package = mediumPackage,
                    number_package = numberPackage,
                    image_list = imageList,
                    full = full,
                    for_type = forType,
                    for_id = forId,
                    for_intro = forIntro,
                    for_quantity = forQuantity,
                    end_time = endTime,
                    last_date = lastDate,
                    full_intr = fullIntr,
                    already = already,
                    num = num,
                    tag = tag,
                    tag_type = tagType,
                    mall_tag = mallTag,
                    mall_desc = mallDesc,
                    erp = erp,
                    erp_name = erpName,
                    coupon = coupon,
                    discount_price = discountPrice,
                    is_separate = isSeparate,
                    margin = margin,
                    del_price = delPrice,
                    promotion_name = promotionName,
                    bag_info = bagInfo,
                    bargain_desc = bargainDesc,
                    integral_desc = integralDesc,
                    batchCode = batchCode,
                )
            )
        }
        // Items are returned in the server's order. The list is empty when data.data has no
        // elements.
        return items
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs each time the delegate becomes visible, passing status_bar_view so the status bar
        // is set up for this screen again.
        changeStatusBar(mRootView.status_bar_view)
    }
}
