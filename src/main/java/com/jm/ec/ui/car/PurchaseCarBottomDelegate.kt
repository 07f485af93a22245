/*
 * Shows the shopping cart as a bottom-tab screen: it loads cart groups from the server into
 * purchaseCarAdapter, tracks which child items are selected, and keeps the bottom bar (selected
 * count, total, discount, coupon strip) matched to the selection by posting the selected idents
 * for a discount quote. Selection lives on the adapter's entities and is mirrored into
 * ZenriRio.getCheckConfig() keyed by ident, and the list-building helpers count only children
 * whose quantity is above zero. The text of tv_car_manager doubles as the mode flag: "管理" means
 * checkout mode, and "完成" means edit mode, where everything is deselected and the delete/collect
 * bar is shown. Each time the tab becomes visible it first asks the server for invalid items, then
 * reloads the list, and each successful non-empty list load ends with a discount request.
 */
package com.jm.ec.ui.car

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.bottom.BottomItemDelegate
import com.jm.core.helper.LoginEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.SaveStringArrayHelper
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.InputNumberDialogHelper
import com.jm.ec.app.helper.ModifyShopNumberHelper
import com.jm.ec.app.helper.RequestShopNumHelper
import com.jm.ec.app.helper.parsePurchaseCarData
import com.jm.ec.app.helper.parsePurchaseCarDiscountData
import com.jm.ec.ui.car.addon.ChooseSendGoodsHelper
import com.jm.ec.ui.car.addon.ShopCarCouDan1Delegate
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.delegate_purchase_car.view.*
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import org.jetbrains.anko.onClick

class PurchaseCarBottomDelegate : BottomItemDelegate() {
    /**
     * Built on first access; initView binds it to the RecyclerView, so the adapter must not be
     * read for views before onBindView has run.
     */
    internal val purchaseCarAdapter: PurchaseCarAdapter by lazy {
        PurchaseCarAdapterFactory()
    }
    /**
     * Set only when the host activity implements ILauncherListener; handlePurchaseCarInfo uses it
     * to send the user back to sign-in when the server answers code "400".
     */
    private var launcherListener: ILauncherListener? = null
    /**
     * Sent as my_coupon_id with every discount request; it starts at 0 and this class never
     * changes it.
     */
    var couponId = 0
    /**
     * Latest parsed discount response, replaced on each successful discount call; it stays null
     * until one succeeds.
     */
    internal var entity: PurchaseCarDiscountEntity? = null

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }


    override fun setLayout(): Any {
        return R.layout.delegate_purchase_car
    }

    /**
     * Views are set up before listeners, because initListener reads mRootView children and the
     * adapter that initView has bound.
     */
    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        // 10dp converted to pixels for the device density and used as the spacing that
        // TopSpacingItemDecoration adds between rows.
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            10F,
            resources.displayMetrics
        )
        mRootView.recycler.layoutManager = LinearLayoutManager(requireContext())
        mRootView.recycler.adapter = purchaseCarAdapter
        mRootView.recycler.addItemDecoration(TopSpacingItemDecoration(px))
        (mRootView.recycler.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Binding is needed because the item-click handler finds each row's tv_number through
        // getViewByPosition, which works from the bound RecyclerView. Change animations are turned
        // off on the line above, so notifyItemChanged after a tap redraws the row without a
        // cross-fade.
        purchaseCarAdapter.bindToRecyclerView(mRootView.recycler)
    }

    private fun initListener() {
        // Only pull-to-refresh is used; load-more stays off because the whole cart comes in one
        // request.
        mRootView.smart_refresh_car.setEnableHeaderTranslationContent(false)
        mRootView.smart_refresh_car.setEnableLoadMore(false)
        mRootView.recycler.addOnScrollListener(PurchaseCarScrollListener(this))
        // In checkout mode a pull reloads the list. In edit mode it switches back to checkout, and
        // updateCheckInfo(true) then selects every item and reloads. The refresh header closes at
        // once rather than when the request returns.
        mRootView.smart_refresh_car.setOnRefreshListener {
            if (mRootView.tv_car_manager.text == "管理") {
                fetchPurchaseCarInfo()
            } else {
                mRootView.tv_car_manager.text = "管理"
                mRootView.layout_mode_pay.visibility = View.VISIBLE
                mRootView.layout_mode_change.visibility = View.GONE
                updateCheckInfo(true)
            }
            mRootView.smart_refresh_car.finishRefresh()
        }

        mRootView.iv_pull_top.onClick(ScrollToTopClick(this))
        mRootView.tv_car_manager.onClick(ChangeStatusClick(this))
        mRootView.tv_mitigate_money.onClick(ShowDiscountDetailClick(this))
        mRootView.tv_mitigate_money1.onClick(ShowDiscountDetailClickAlt(this))
        mRootView.tv_go_pay.onClick(CheckoutClick(this))
        mRootView.layout_check_box.onClick(CheckBoxToggleClick(this))

        // Every branch works on child[0], the group's first child only, and reads the current
        // quantity from the displayed tv_number text rather than from the entity.
        purchaseCarAdapter.setOnItemChildClickListener { _, view, position ->
            val item = purchaseCarAdapter.data[position]
            val tvNumber =
                purchaseCarAdapter.getViewByPosition(position, R.id.tv_number) as TextView
            when (view.id) {
                R.id.iv_status -> {
                    packedSelectEvent(position)
                }
                R.id.tv_minus -> {
                    // The lower bound is child[0].start_quantity. With start_quantity 5, a shown 6
                    // becomes 5, while a shown 5 stays 5 and the modify request is still sent with
                    // "5".
                    if (tvNumber.text.toString().toInt() == item.child[0].start_quantity) {
                        tvNumber.text = item.child[0].start_quantity.toString()
                    } else {
                        tvNumber.text = (tvNumber.text.toString().toInt() - 1).toString()
                    }
                    ModifyShopNumberHelper.modify(
                        item.child[0].ident,
                        tvNumber.text.toString(),
                        item.child[0].for_id,
                        InfoDiscountRefresh(this)
                    )
                }
                R.id.tv_add -> {
                    // No stock check happens here; the text goes up by one and the new value is
                    // posted at once, with InfoDiscountRefreshAlt receiving the result.
                    tvNumber.text = (tvNumber.text.toString().toInt() + 1).toString()
                    ModifyShopNumberHelper.modify(
                        item.child[0].ident,
                        tvNumber.text.toString(),
                        item.child[0].for_id,
                        InfoDiscountRefreshAlt(this)
                    )
                }
                R.id.tv_number -> {
                    val currentNumber = tvNumber.text.toString().toInt()
                    // The dialog receives the current number, the minimum (start_quantity), stock,
                    // num and is_separate; NumberChange gets the item and the TextView so it can
                    // apply the chosen value.
                    InputNumberDialogHelper.show(
                        requireContext(),
                        currentNumber,
                        item.child[0].start_quantity,
                        item.child[0].stock,
                        item.child[0].num,
                        item.child[0].is_separate,
                        NumberChange(item, tvNumber, this)
                    )
                }
                R.id.tv_cou_dan -> {
                    // Pages opened from the list are started through the grandparent delegate's
                    // supportDelegate, so they are pushed at that level and not inside this tab.
                    parentDelegate.parentDelegate.supportDelegate.start(
                        ShopCarCouDanDelegate.create(
                            "",
                            item.full_id.toString(),
                            "促销活动"
                        )
                    )
                }
                R.id.tv_go_choose_send -> {
                    // The gift list is fetched only when amount does not exceed total_money,
                    // compared as doubles: amount "100" with total_money "120" opens the picker,
                    // while "150" with "120" shows the toast. A non-numeric string would throw
                    // here.
                    if (item.amount.toDouble() <= item.total_money.toDouble() || (item.amount != "0" && item.total_money != "0" && item.amount == item.total_money)) {
                        fetchSendsListInfoByWayId(item.wayId, item.send_money)
                    } else {
                        ToastUtils.showShort(
                            "商品金额不满足自选赠品门槛，再去凑点单吧。"
                        )
                    }
                }
                R.id.tv_go_send_cou_dan -> {
                    // The full_id and the unselected idents, joined by list2String, are passed to
                    // the add-on page.
                    parentDelegate.parentDelegate.supportDelegate.start(
                        ShopCarCouDan1Delegate.create(
                            item.full_id.toString(),
                            "活动凑单",
                            SaveStringArrayHelper.list2String(getUnSelectIdentityList())
                        )
                    )
                }
                R.id.tv_select_gift_full1 -> {
                    // getIntroWithEntity reads sendInfo[0], so this branch expects the item to
                    // carry at least one gift entry.
                    val str = getIntroWithEntity(item)
                    SelectGiftsOrNotDialog.show(
                        requireContext(),
                        str,
                        ChangeSendGoodsGift(item, this)
                    )
                }
                R.id.iv_pic_send -> {
                    // The detail page type follows LoginHelper.isQFKX(). Nothing opens when
                    // sendInfo is empty or its first goodsId is 0.
                    if (LoginHelper.isQFKX()) {
                        if (item.sendInfo.isNotEmpty() && item.sendInfo[0].goodsId != 0) {
                            parentDelegate.parentDelegate.supportDelegate.start(
                                QFKXShopDetailInfoDelegate.create(
                                    item.sendInfo[0].goodsId,
                                    ""
                                )
                            )
                        }
                    } else {
                        if (item.sendInfo.isNotEmpty() && item.sendInfo[0].goodsId != 0) {
                            parentDelegate.parentDelegate.supportDelegate.start(
                                ShopDetailInfoDelegate.create(
                                    item.sendInfo[0].goodsId
                                )
                            )
                        }
                    }
                }
            }
        }

        // Group checkbox taps are handled by PurchaseCarItemListener. The bottom delete, collect
        // and coupon-strip taps each get a listener that is handed this delegate.
        purchaseCarAdapter.setOnSelectClickListener(PurchaseCarItemListener(this))
        mRootView.tv_bottom_delete.onClick(DeleteSelectedClickListener(this))
        mRootView.tv_bottom_collect.onClick(CollectSelectedClickListener(this))
        mRootView.layout_cou_dan.onClick(CouponClickListener(this))
    }

    /**
     * Builds the gift label from sendInfo[0]. A price of "0" gives the text alone. Otherwise the
     * price is appended with "折" when discount is 1 and with "元" for any other value, so text "X",
     * price "8", discount 1 gives "X8折".
     */
    private fun getIntroWithEntity(item: PurchaseCarEntity): String {
        return if (item.sendInfo[0].price == "0") {
            item.sendInfo[0].text
        } else {
            if (item.sendInfo[0].discount == 1) {
                item.sendInfo[0].text + item.sendInfo[0].price + "折"
            } else {
                item.sendInfo[0].text + item.sendInfo[0].price + "元"
            }
        }
    }

    /**
     * 提示用户尚未选择赠品弹框
     */
    fun showSelectSendGoodsDialog() {
        // Nothing is shown when proxyActivity is null. The dialog cannot be dismissed by tapping
        // outside or pressing back, so the user must pick a button. lifecycleOwner ties it to this
        // delegate so it is dismissed when the delegate is destroyed. The cancel button goes to
        // SelectSendGoodsWarnOff, and the confirm button goes to SelectSendGoodsConfirm, which is
        // given this delegate.
        proxyActivity?.let {
            MaterialDialog(it).cancelable(false)
                .lifecycleOwner(this)
                .apply {
                    cornerRadius(8f)
                    title(text = "温馨提示")
                    message(text = "您还未选择赠品，继续提交将放弃优惠?")
                    negativeButton(text = "去选赠品", click = SelectSendGoodsWarnOff)
                    positiveButton(text = "提交订单", click = SelectSendGoodsConfirm(this@PurchaseCarBottomDelegate))
                    getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                    getActionButton(WhichButton.NEGATIVE).updateTextColor(Color.parseColor("#3aaefc"))
                }
                .show()
        }
    }

    /**
     * 商品收藏
     * @param response 返回的结果
     */
    fun collectInfo(response: String) {
        // Success is the string "200" in "code"; any other code shows the server's "msg". A parse
        // failure is caught and ignored, so no message appears.
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            val success = "200" == (jsonObject.getString("code"))
            if (success) {
                ToastHelper.showOther(proxyActivity.applicationContext, "商品收藏成功")
            } else {
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 删除操作
     * @param ident 商品标识
     */
    fun deleteInfoWithIdentityList(ident: String?, type: String) {
        // Posts ident as given, which may be null, and shows a loading indicator on the current
        // context; type is passed through unchanged to handleDeleteCarInfo.
        RestClient.builder()
            .url(JApi.DELETE_SHOP_INFO)
            .params("ident", ident)
            .loader(requireContext())
            .success {
                handleDeleteCarInfo(it, type)
            }.build().post()
    }

    /**
     * 获取选中的UID列表的优惠信息
     */
    fun getInfoDiscountWithIdentityList() {
        // When list2String of the selection yields null or an empty string, the bottom bar is
        // reset locally to zero and no request is sent. Otherwise the selected idents are
        // serialized again for the request, together with couponId.
        val ident = SaveStringArrayHelper.list2String(getSelectIdentityList())
        if (TextUtils.isEmpty(ident)){
            mRootView.layout_cou_dan.visibility= View.GONE
            mRootView.tv_bottom_select_number.text = "已选择0件"
            mRootView.layout_cou_dan.visibility = View.GONE
            mRootView.tv_total_price.text = "¥0.00"
            mRootView.tv_mitigate_money.text = "已优惠¥0.00"
            mRootView.check_box.isChecked = false
        }else{
            RestClient.builder()
                .url(JApi.CAR_SHOP_DISCOUNT_INFO)
                .params("ident", SaveStringArrayHelper.list2String(getSelectIdentityList()))
                .params("my_coupon_id",couponId)
                .success {
                    handleDiscountCarInfo(it)
                }.build().post()
        }
    }

    /**
     * 获取折扣回调
     * @param response 折扣
     */
    fun handleDiscountCarInfo(response: String) {
        // On success the parsed result replaces entity before any view is updated, so the later
        // lines read the new values.
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            val success = "200" == (jsonObject.getString("code"))
            if (success) {
                //解析优惠信息
                entity = parsePurchaseCarDiscountData(response)
                //没有优惠券就不显示优惠券栏
                if (entity?.couponList?.isEmpty()!!) {
                    mRootView.layout_cou_dan.visibility = View.GONE
                } else {
                    mRootView.layout_cou_dan.visibility = View.VISIBLE
                    // already == 0 shows how much more to buy (diff) for the next saving
                    // (nextPrice). Any other value shows the coupon saving already applied
                    // (couponPrice).
                    if (entity != null && entity!!.already == 0) {
                        mRootView.tv_123.text = "再购"
                        mRootView.tv_diff.text = "¥${entity?.diff}"
                        mRootView.tv_456.text = "商品可优惠"
                        mRootView.tv_discount_again.text = "¥${entity?.nextPrice}"
                    } else {
                        mRootView.tv_123.text = "已用券优惠"
                        mRootView.tv_diff.text = "¥${entity?.couponPrice}"
                        mRootView.tv_456.text = " 点击查看优惠券"
                        mRootView.tv_discount_again.text = ""
                    }
                }
                // The saving shown is couponTotal plus item, formatted to two decimals:
                // couponTotal "5" and item "3.5" give "已优惠¥8.50".
                val df = DecimalFormat("0.00")
                mRootView.tv_mitigate_money.text =
                    "已优惠¥${df.format(entity?.couponTotal?.toFloat()?.plus(entity?.item!!.toFloat()))}"
                mRootView.tv_total_price.text = "¥${entity?.total}"
                //顶购物车显示商品数量
                RequestShopNumHelper.showNumber()
            } else {
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 请求删除后的数据
     * @param response 返回结果
     * @param type 操作类型，为"1"时不切换管理状态
     */
    private fun handleDeleteCarInfo(response: String, type: String) {
        // When type is not "1", the mode is toggled from the current tv_car_manager text, so a
        // delete made in edit mode returns the screen to checkout mode, which selects everything.
        // The list is then reloaded, and a LoginEvent is posted on the activity-scoped event bus.
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            val success = "200" == (jsonObject.getString("code"))
            if (success) {
                if (type != "1") {
                    changeStatusWithText(mRootView.tv_car_manager.text.toString())
                }
                //刷新数据
                fetchPurchaseCarInfo()
                EventBusActivityScope.getDefault(proxyActivity).post(LoginEvent())
            } else {
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    private fun packedSelectEvent(position: Int) {
        val currentItem = purchaseCarAdapter.data[position]
        // A null row counts as selected, so the tap clears it. Every child in the group, including
        // those with quantity 0, takes the new state and has it recorded in ZenriRio.checkConfig
        // under its ident.
        val isSelect = currentItem?.isSelected ?: true
        //改变对应组标题选择情况
        currentItem?.isSelected = !isSelect
        //改变子标题的所有的选择情况
        val childCount = purchaseCarAdapter.data[position].child.size
        for (j in 0 until childCount) {
            purchaseCarAdapter.data[position].child[j].isSelected = !isSelect
            ZenriRio.getCheckConfig()[purchaseCarAdapter.data[position].child[j].ident] = !isSelect
        }
        //刷新列表项
        purchaseCarAdapter.notifyItemChanged(position)

        // The count includes only children with quantity above 0, so toggling a group whose
        // children all have quantity 0 changes their flags but not the count.
        mRootView.tv_bottom_select_number.text = "已选择${getSelectIdentityList().size}件"
        //设置全选情况
        mRootView.check_box.isChecked = selectAllWithSize()

        // Any toggle ends with a fresh discount request, or with a local reset to zero when
        // nothing remains selected.
        getInfoDiscountWithIdentityList()
    }

    /**
     * 获取全部选中的UID集合
     */
    fun getSelectIdentityList(): ArrayList<String> {
        // Walks groups in adapter order and then their children. A selected child with quantity 0
        // is left out, so it never reaches the discount or list requests.
        val selectIdentityList = ArrayList<String>()
        for (i in purchaseCarAdapter.data.indices) {
            //获取组中子集个数
            val size = purchaseCarAdapter.data[i].child.size
            for (j in 0 until size) {
                //判断是否被选中
                if (purchaseCarAdapter.data[i].child[j].isSelected&&purchaseCarAdapter.data[i].child[j].quantity>0) {
                    selectIdentityList.add(purchaseCarAdapter.data[i].child[j].ident)
                }
            }
        }
        return selectIdentityList
    }

    /**
     * This is the complement of getSelectIdentityList among children with quantity above 0; a
     * child with quantity 0 is in neither list.
     */
    private fun getUnSelectIdentityList(): ArrayList<String> {
        val unSelectIdentityList = ArrayList<String>()
        for (i in purchaseCarAdapter.data.indices) {
            //获取组中子集个数
            val size = purchaseCarAdapter.data[i].child.size
            for (j in 0 until size) {
                //判断是否未被选中
                if (!purchaseCarAdapter.data[i].child[j].isSelected&&purchaseCarAdapter.data[i].child[j].quantity>0) {
                    unSelectIdentityList.add(purchaseCarAdapter.data[i].child[j].ident)
                }
            }
        }
        return unSelectIdentityList
    }


    /**
     * True when the selected count equals the count of children with quantity above 0. With an
     * empty cart, or only zero-quantity children, both counts are 0 and the result is true.
     */
    private fun selectAllWithSize(): Boolean {
        val selectIdentityList = ArrayList<String>()
        val identityList = ArrayList<String>()
        for (i in purchaseCarAdapter.data.indices) {
            //获取组中子集个数
            val size = purchaseCarAdapter.data[i].child.size
            for (j in 0 until size) {
                if (purchaseCarAdapter.data[i].child[j].isSelected&&purchaseCarAdapter.data[i].child[j].quantity>0) {
                    selectIdentityList.add(purchaseCarAdapter.data[i].child[j].ident)
                }
                //统计数量大于0的商品
                if (purchaseCarAdapter.data[i].child[j].quantity>0) {
                    identityList.add(purchaseCarAdapter.data[i].child[j].ident)
                }
            }
        }
        return selectIdentityList.size == identityList.size
    }

    /**
     * 获取UID对应的商品id列表
     */
    fun getSelectShopIdList(): ArrayList<String> {
        // Uses the same filter and order as getSelectIdentityList but returns goods_id as strings;
        // nothing merges duplicates, so two idents with the same goods_id give two entries.
        val selectIdentityList = ArrayList<String>()
        for (i in purchaseCarAdapter.data.indices) {
            //获取组中子集个数
            val size = purchaseCarAdapter.data[i].child.size
            for (j in 0 until size) {
                //判断是否被选中
                if (purchaseCarAdapter.data[i].child[j].isSelected&&purchaseCarAdapter.data[i].child[j].quantity>0) {
                    selectIdentityList.add(purchaseCarAdapter.data[i].child[j].goods_id.toString())
                }
            }
        }
        return selectIdentityList
    }

    /**
     * @param isSelect 全选
     */
    fun updateCheckInfo(isSelect: Boolean) {
        // Group flags (isSelected and show) are set on every group, but child flags and the
        // checkConfig entries change only for children with quantity above 0, so zero-quantity
        // children keep their previous state.
        val size = purchaseCarAdapter.data.size
        for (j in 0 until size) {
            purchaseCarAdapter.data[j].isSelected = isSelect
            purchaseCarAdapter.data[j].show = isSelect
            val size2 = purchaseCarAdapter.data[j].child.size
            for (i in 0 until size2) {
                //数量大于0时更新选中状态，写入到本地
                if (purchaseCarAdapter.data[j].child[i].quantity>0){
                    purchaseCarAdapter.data[j].child[i].isSelected = isSelect
                    ZenriRio.getCheckConfig()[purchaseCarAdapter.data[j].child[i].ident] = isSelect
                }
            }
        }
        //刷新列表项
        purchaseCarAdapter.notifyDataSetChanged()
        // Both branches reload the list, which posts the selection just written. After a deselect,
        // every counted ident goes in ident_ and ident is empty. Only the deselect branch zeroes
        // the totals locally and posts "0" on the SHOP_NUMBER channel.
        if (isSelect) {
            mRootView.tv_bottom_select_number.text = "已选择${getSelectIdentityList().size}件"
            fetchPurchaseCarInfo()
            mRootView.check_box.isChecked = true
        } else {
            mRootView.tv_bottom_select_number.text = "已选择0件"
            mRootView.layout_cou_dan.visibility = View.GONE
            mRootView.tv_total_price.text = "¥0.00"
            mRootView.tv_mitigate_money.text = "已优惠¥0.00"
            //顶购物车显示商品数量
            LiveEventBus.get<String>("SHOP_NUMBER").post("0")
            fetchPurchaseCarInfo()
            mRootView.check_box.isChecked = false
        }
    }

    /**
     * 管理状态切换
     */
    fun changeStatusWithText(text: String) {
        // Any text other than "管理" or "完成" does nothing. Entering edit mode clears the selection,
        // and leaving it selects all and reloads.
        if (text == "管理") {
            //1、修改文案，切换到完成，编辑状态
            mRootView.tv_car_manager.text = "完成"
            mRootView.layout_mode_pay.visibility = View.GONE
            mRootView.layout_mode_change.visibility = View.VISIBLE
            updateCheckInfo(false)
        } else if (text == "完成") {
            mRootView.tv_car_manager.text = "管理"
            mRootView.layout_mode_pay.visibility = View.VISIBLE
            mRootView.layout_mode_change.visibility = View.GONE
            updateCheckInfo(true)
        }
    }

    /**
     * 获取赠品列表信息
     * @param way_id get商品选择全满赠赠品接口
     * @param money  商品金额 get商品选择全满赠赠品接口
     */
    private fun fetchSendsListInfoByWayId(way_id: Int, money: String) {
        // Only way_id is posted; money is held for handleSendListInfo, which passes it to the gift
        // picker.
        RestClient.builder()
            .url(JApi.PURCHASE_CAR_SEND_LIST)
            .params("way_id", way_id)
            .success {
                handleSendListInfo(it, money)
            }.build().post()
    }

    /**
     * 处理选择赠品的对话框
     * @param response 返回的数据
     */
    private fun handleSendListInfo(response: String, money: String) {
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            val success = "200" == (jsonObject.getString("code"))
            // On success the raw response goes to ChooseSendGoodsHelper unchanged, and
            // SendListInfoListener receives the picker's result with this delegate.
            if (success) {
                ChooseSendGoodsHelper.show(requireContext(), response, money, 99999, SendListInfoListener(this))
            } else {
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 获取购物车列表数据
     */
    fun fetchPurchaseCarInfo() {
        // Both ident lists come from the rows currently in the adapter, built before the response
        // replaces them.
        RestClient.builder()
            .url(JApi.PURCHASE_CAR_LIST)
            .params("ident", SaveStringArrayHelper.list2String(getSelectIdentityList()))
            .params("ident_", SaveStringArrayHelper.list2String(getUnSelectIdentityList()))
            .success {
                handlePurchaseCarInfo(it)
            }.build().post()
    }

    /**
     * 处理获取到的购物车数据
     * @param result 购物车列表
     */
    private fun handlePurchaseCarInfo(result: String) {
        JLogger.json(result)
        try {
            val jsonObject = JSON.parseObject(result)
            val success = "200" == (jsonObject.getString("code"))
            if (success) {
                // An empty data array clears the adapter, shows the empty layout, clears the saved
                // gift selection, posts "0" on SHOP_NUMBER and hides both bottom bars. The
                // go-shopping button is wired after setEmptyView so that emptyView exists, and the
                // return skips the parsing below.
                if (JSON.parseObject(result).getJSONArray("data").size == 0) {
                    purchaseCarAdapter.data.clear()
                    purchaseCarAdapter.notifyDataSetChanged()
                    purchaseCarAdapter.setEmptyView(
                        R.layout.layout_shop_car_empty_view,
                        mRootView.recycler
                    )
                    //清空赠品列表信息
                    LoginHelper.saveSelectSendInfo("")
                    //顶购物车显示商品数量
                    LiveEventBus.get<String>("SHOP_NUMBER").post("0")
                    mRootView.layout_bottom.visibility = View.GONE
                    mRootView.layout_cou_dan.visibility = View.GONE
                    purchaseCarAdapter.emptyView.findViewById<View>(R.id.tv_go_shopping)
                        .onClick(EnterHomePageClickListener(this))
                    return
                }
                //解析数据
                val data = parsePurchaseCarData(result)
                // The count and select-all box are recomputed from the new data, and then the
                // discount for that selection is requested.
                mRootView.layout_bottom.visibility = View.VISIBLE
                purchaseCarAdapter.setNewData(data)
                mRootView.tv_bottom_select_number.text = "已选择${getSelectIdentityList().size}件"
                mRootView.check_box.isChecked = selectAllWithSize()
                //判断是否选中，获取优惠信息
                getInfoDiscountWithIdentityList()
            } else if ("400" == jsonObject.getString("code")) {
                // Code "400" clears the saved token and reports NOT_SIGNED to the launcher
                // listener, which must have been set in onAttach.
                LoginHelper.saveToken("")
                ToastUtils.showShort("登录秘钥失效，请重新登录~")
                launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
            } else {
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {
            // Unlike the other handlers, a parse failure here is shown to the user as the
            // exception text.
            ToastUtils.showShort(e.toString())
        }
    }

    /**
     * Runs each time this tab becomes visible, not only the first time, so the invalid-item check
     * and reload repeat on every return.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.status_bar_view)
        //获取失效购物车信息
        fetchInvalidCarInfo()
    }

    /**
     * 获取失效购物车信息列表
     */
    private fun fetchInvalidCarInfo() {
        // Posts no parameters; the response decides which idents are still valid.
        RestClient.builder()
            .url(JApi.DELETE_INVALID_IDENTITY)
            .success {
                handleInvalidCarInfo(it)
            }.build().post()
    }

    /**
     * 处理失效购物车信息列表
     * @param response 返回数据
     */
    private fun handleInvalidCarInfo(response: String) {
        JLogger.json(response)
        try {
            val jsonObject = JSON.parseObject(response)
            val success = "200" == (jsonObject.getString("code"))
            if (success) {
                val json = JSON.parseObject(response)
                // normalIdentList, the idents the server reports as still valid, becomes the ident
                // parameter for the reload in place of the current selection. ident_ is still
                // taken from the adapter's current unselected children.
                val normalIdentList = json.getJSONObject("data").getJSONArray("normalIdentList")
                val list = ArrayList<String>()
                val length = normalIdentList.size
                for (i in 0 until length) {
                    list.add(normalIdentList.getString(i))
                }
                //刷新正常商品
                RestClient.builder()
                    .url(JApi.PURCHASE_CAR_LIST)
                    .params(
                        "ident",
                        if (list.isNotEmpty()) SaveStringArrayHelper.list2String(
                            list
                        ) else ""
                    )
                    .params("ident_", SaveStringArrayHelper.list2String(getUnSelectIdentityList()))
                    .success {
                        handlePurchaseCarInfo(it)
                    }.build().post()
                // The reload request is sent before the alert is read, so the dialog and the list
                // update do not wait on each other. A missing or empty alert shows no dialog.
                val alert = json.getJSONObject("data").getString("alert")
                if ((alert ?: "").isNotEmpty()) {
                    showInvalidGoodsInfoDialog(alert ?: "")
                }
            } else {
                ToastUtils.showShort(jsonObject.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * @param msg 弹窗文字描述
     */
    private fun showInvalidGoodsInfoDialog(msg: String) {
        // Nothing is shown when proxyActivity is null. The dialog cannot be cancelled from
        // outside, so the single "确定" button, handled by InvalidGoodsDialogDismiss, is the only
        // way to close it.
        proxyActivity?.let {
            MaterialDialog(it).cancelable(false)
                .lifecycleOwner(this)
                .apply {
                    cornerRadius(8f)
                    title(text = "温馨提示")
                    message(text = msg)
                    positiveButton(text = "确定", click = InvalidGoodsDialogDismiss)
                    getActionButton(WhichButton.POSITIVE).updateTextColor(Color.parseColor("#3aaefc"))
                    getActionButton(WhichButton.NEGATIVE).updateTextColor(Color.parseColor("#3aaefc"))
                }
                .show()
        }
    }
}
