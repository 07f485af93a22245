/*
 * Shows a multi-store shopping cart and keeps its selection, totals and gift choices in step with
 * the server. Selection state lives on the adapter's store entities (member.isSelected on each
 * store, isSelected on each good) and is mirrored into ZenriRio.getCheckConfig(). Most user
 * actions (check toggles, quantity edits, deletes, gift or coupon picks) rebuild the
 * selected-ident string into myIdent and call fetchPurchaseCarInfo. That call posts the selected
 * and unselected idents, the gift delivery rule, the manage mode and couponId, then
 * handlePurchaseCarInfo replaces the adapter data and updateUI recomputes the footer from the
 * selected stores. Each time the page becomes visible, invalid goods are purged on the server
 * before the cart is loaded. Checkout passes the two ident strings, the rounded total and couponId
 * to the confirm-order screen.
 */
package com.jm.ec.ui.car.multiple

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.delegates.bottom.BottomItemDelegate
import com.jm.core.helper.BottomEvent
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.SaveStringArrayHelper.list2String
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.BillInfoPickerDialog
import com.jm.ec.app.helper.parseMultiplePurchaseCarData
import com.jm.ec.app.helper.RequestShopNumHelper
import com.jm.ec.ui.car.BillInfoEntity
import com.jm.ec.ui.car.SelectGiftsOrNotDialog
import com.jm.ec.ui.car.addon.ChooseSendGoodsHelper
import com.jm.ec.ui.car.addon.ShopCarCouDan1Delegate
import com.jm.ec.ui.car.confirm.multiple.MultipleConfirmOrderDelegate
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import kotlinx.android.synthetic.main.delegate_multiple_purchase_car.view.*
import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import org.jetbrains.anko.onClick
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Every screen change goes through parentDelegate.parentDelegate.supportDelegate, so this delegate
 * must sit two levels below the delegate that owns the navigation stack.
 */
class MultiplePurchaseCarBottomDelegate : BottomItemDelegate() {

    override fun setLayout() = R.layout.delegate_multiple_purchase_car

    /**
     * Only updateUI writes these five amounts, summing them from the selected stores. The
     * discount-detail dialog reads them, and they stay 0.0 until the first non-empty cart load.
     */
    private var couponPrices = 0.0   // 优惠卷优惠的总金额

    private var fullReduces = 0.0    // 满减优惠的总金额

    private var couponReduces = 0.0  // 组合优惠的总金额

    /**
     * Rounded to two decimals HALF_UP in updateUI and sent as a string to
     * MultipleConfirmOrderDelegate.
     */
    private var totalPrice = 0.0     // 结算的总金额

    private var originalTotalMoneys = 0.0        // 原价总计

    /**
     * Rebuilt on each tap of the send-type row, so the saved delivery rule is always the first
     * entry handed to the picker.
     */
    private lateinit var billInfoList: ArrayList<BillInfoEntity>

    /**
     * Sent as the "type" parameter of every cart request. changeStatusWithText and the
     * pull-to-refresh handler set it, and onSupportVisible re-derives it from the manager label.
     */
    private var carManageType = 0    //  0结算   1管理

    /**
     * Public and never assigned in this class. Its current value, 0 by default, goes out as
     * my_coupon_id on every cart request and to the confirm-order screen.
     */
    var couponId: Int = 0

    /**
     * The listener is kept only when the host activity implements ILauncherListener.
     * handlePurchaseCarInfo uses it on a "400" response to send the user back to sign-in.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    //回调监听
    private var launcherListener: ILauncherListener? = null

    /**
     * No cart request is made here. The first load starts in onSupportVisible, which runs each
     * time the page becomes visible.
     */
    override fun onBindView(saveInstanceState: Bundle?, rootView: View) {
        initView()

        initListener()
    }

    /**
     * 多店铺购物车适配器
     */
    private val multipleAdapter by lazy {
        MultipleStoreAdapterFactory()
    }

    /**
     * The coupon summary from the last non-empty cart response. It stays null until then and is
     * handed to MultipleGatherShopHelper when the add-on row is tapped.
     */
    private var couponArray: MultipleCarEntity.CouponArrayEntity? = null

    private fun initView() {
        mRootView.recycler.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = multipleAdapter
        }

        (mRootView.recycler.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Binding lets the adapter find item views, which getViewByPosition in the child-click
        // listener and setEmptyView rely on.
        multipleAdapter.bindToRecyclerView(mRootView.recycler)

        // Only the stored value "system" maps to 随货. Any other value, including an empty one,
        // shows 统一, which matches the "unified" default sent by fetchPurchaseCarInfo.
        mRootView.tv_select_send_type.text =
            if (LoginHelper.sendGoodsDeliverInfo() == "system") "赠品随货邮寄" else "赠品统一邮寄"
    }

    private fun initListener() {
        billInfoList = arrayListOf(
            BillInfoEntity(type = 1, name = "赠品随货邮寄"),
            BillInfoEntity(type = 0, name = "赠品统一邮寄")
        )

        mRootView.layout_select_send_type.onClick {

            billInfoList = if (LoginHelper.sendGoodsDeliverInfo() == "system") {
                arrayListOf(
                    BillInfoEntity(type = 1, name = "赠品随货邮寄"),
                    BillInfoEntity(type = 0, name = "赠品统一邮寄")
                )
            } else {
                arrayListOf(
                    BillInfoEntity(type = 0, name = "赠品统一邮寄"),
                    BillInfoEntity(type = 1, name = "赠品随货邮寄")
                )
            }

            // After a pick, the rule string is saved and all per-store gift choices are discarded,
            // both the in-memory map and the persisted JSON, before the cart reloads. An empty
            // selection here is sent without an ident, because no placeholder is substituted.
            BillInfoPickerDialog.picker_1(
                proxyActivity,
                false,
                "选择赠品配送规则",
                billInfoList
            ) { _, data ->
                mRootView.tv_select_send_type.text = (data as BillInfoEntity).name

                // The rule is stored by display name: "赠品随货邮寄" becomes "system" and anything else
                // becomes "unified".
                if (data.name == "赠品随货邮寄") {
                    LoginHelper.saveSendGoodsDeliverInfo("system")
                } else {
                    LoginHelper.saveSendGoodsDeliverInfo("unified")
                }

                ZenriRio.getMultipleSendGoodsConfig().clear()

                LoginHelper.saveMultipleSelectSendInfo("")

                myIdent = list2String(getMultipleStoreSelectIdentityList())

                fetchPurchaseCarInfo(myIdent)
            }
        }

        // The refresh header does not push the list down, and load-more is off because the whole
        // cart arrives in one response.
        mRootView.smart_refresh_car.setEnableHeaderTranslationContent(false)

        mRootView.smart_refresh_car.setEnableLoadMore(false)

        // The current label ("管理" or "完成") decides which mode changeStatusWithText switches to.
        mRootView.tv_car_manager.onClick {
            //管理
            changeStatusWithText(mRootView.tv_car_manager.text.toString())
        }

        // This inverts the footer box. updateUI keeps the box in sync by setting it from
        // selectAllWithSize after each load.
        mRootView.layout_check_box.onClick {
            //全选与反选
            updateCheckInfo(!mRootView.check_box.isChecked)
        }

        // Both discount labels open the same dialog, using the amounts stored by the last
        // updateUI.
        mRootView.tv_mitigate_money.onClick {
            //优惠明细
            MultipleDiscountDetailHelper.show(
                requireContext(),
                couponPrices,
                fullReduces,
                couponReduces,
                originalTotalMoneys
            )
        }

        mRootView.tv_mitigate_money1.onClick {
            //优惠明细
            MultipleDiscountDetailHelper.show(
                requireContext(),
                couponPrices,
                fullReduces,
                couponReduces,
                originalTotalMoneys
            )
        }

        // Only selected goods inside selected stores count. A good marked selected under an
        // unselected store does not enable deletion.
        mRootView.tv_bottom_delete.onClick {
            //删除商品
            if (getMultipleStoreSelectIdentityList().size == 0) {
                ToastUtils.showShort("请先选择商品")
            } else {
                proxyActivity?.let { activity ->
                    val dialog = MaterialDialog(activity)
                        .cancelable(false)
                        .lifecycleOwner(this@MultiplePurchaseCarBottomDelegate)
                        .cornerRadius(literalDp = 8f)
                        .title(text = "温馨提示")
                        .message(text = "确定删除选中商品吗?")
                        .negativeButton(text = "取消")
                        .positiveButton(text = "确定", click = {
                            deleteInfoWithIdentityList(list2String(getMultipleStoreSelectIdentityList()))
                        })
                    dialog.getActionButton(WhichButton.POSITIVE)
                        .updateTextColor(Color.parseColor("#3aaefc"))
                    dialog.getActionButton(WhichButton.NEGATIVE)
                        .updateTextColor(Color.parseColor("#3aaefc"))
                    dialog.show()
                }
            }
        }

        // 下拉刷新
        mRootView.smart_refresh_car.setOnRefreshListener {
            carManageType = 0

            if (mRootView.tv_car_manager.text == "管理") {
                myIdent = list2String(getMultipleStoreSelectIdentityList())
                fetchPurchaseCarInfo(if (myIdent == "") "123456" else myIdent)
            } else {
                mRootView.tv_car_manager.text = "管理"
                mRootView.layout_mode_pay.visibility = View.VISIBLE
                mRootView.layout_mode_change.visibility = View.GONE
                updateCheckInfo(true)
            }

            // finishRefresh runs as soon as the request is posted, not when the response arrives.
            mRootView.smart_refresh_car.finishRefresh()
        }

        // The header and footer icons carry a tag string. A matching tag means the store is
        // currently shown as selected, so the tap clears the whole store; otherwise the tap
        // selects all of its goods.
        multipleAdapter
            .setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int ->
                val entity: MultipleCarEntity.MultipleStoreEntity =
                    multipleAdapter.data[position]
                // 全选与单选切换
                val iv_status =
                    multipleAdapter.getViewByPosition(position, R.id.iv_status) as ImageView
                val iv_status_bottom =
                    multipleAdapter.getViewByPosition(position, R.id.iv_status_bottom) as ImageView

                when (view!!.id) {
                    R.id.layout_name -> {
                        //单店铺单选与反选
                        if (iv_status.tag == "title_select") {
                            updateSingleStoreGoodsCheckInfo(position, false, entity.member.member_id)
                        } else {
                            updateSingleStoreGoodsCheckInfo(position, true, entity.member.member_id)
                        }
                    }
                    R.id.layout_check_box -> {
                        if (iv_status_bottom.tag == "bottom_select") {
                            updateSingleStoreGoodsCheckInfo(position, false, entity.member.member_id)
                        } else {
                            updateSingleStoreGoodsCheckInfo(position, true, entity.member.member_id)
                        }
                    }
                }
            }

        /**
         * 点击事件监听
         */
        multipleAdapter.setOnSelectClickListener(object :
            MultipleStoreAdapter.SelectOnItemClickListener {
            // A store counts as selected whenever at least one of its goods is. For example, a
            // store with three goods and one ticked gets member.isSelected = true, and unticking
            // the last one clears it.
            override fun select(parentPosition: Int, childPosition: Int) {
                // 根据选中商品个数来改变店铺的选择状态
                val singleSize =
                    getSingleStoreIdentityList(parentPosition).size

                multipleAdapter.data[parentPosition].member.isSelected =
                    singleSize > 0

                myIdent = list2String(getMultipleStoreSelectIdentityList())
                fetchPurchaseCarInfo(if (myIdent == "") "123456" else myIdent)
            }

            // myIdent is captured before the quantity request. The minus and input paths rebuild
            // it inside the callback. Either way, the reload uses the selection as it stands.
            override fun addNumber(
                number: Int,
                identity: String?,
                memberIds: Int?,
                parentPosition: Int
            ) {
                // 多店铺的加操作
                myIdent = list2String(getMultipleStoreSelectIdentityList())
                MultipleModifyShopNumberHelper.modify(
                    identity,
                    number.toString()
                ) {
                    fetchPurchaseCarInfo(myIdent)
                }
            }

            override fun minusNumber(
                number: Int,
                identity: String?,
                memberId: Int?,
                parentPosition: Int
            ) {
                // 多店铺的减操作
                MultipleModifyShopNumberHelper.modify(
                    identity,
                    number.toString()
                ) {
                    myIdent = list2String(getMultipleStoreSelectIdentityList())
                    fetchPurchaseCarInfo(myIdent)
                }
            }

            override fun inputNumber(
                number: Int,
                startQuantity: Int?,
                identity: String?,
                memberId: Int?,
                stock: Int?,
                parentPosition: Int
            ) {
                // The dialog receives the current quantity plus startQuantity and stock. The
                // modify request runs only after the dialog returns a number.
                MultipleInputNumberDialogHelper.show(
                    requireContext(),
                    number,
                    startQuantity,
                    stock
                ) { inputNumber ->
                    MultipleModifyShopNumberHelper.modify(
                        identity,
                        inputNumber.toString()
                    ) {
                        myIdent = list2String(getMultipleStoreSelectIdentityList())
                        fetchPurchaseCarInfo(myIdent)
                    }
                }
            }

            // In the QFKX variant the detail screen also needs the batch code. Other detail
            // screens are opened by id only.
            override fun onItemClick(shopId: Int, batchCode: String) {
                if (LoginHelper.isQFKX()) {
                    this@MultiplePurchaseCarBottomDelegate.parentDelegate
                        .parentDelegate
                        .supportDelegate
                        .start(QFKXShopDetailInfoDelegate.create(shopId, batchCode))
                } else {
                    this@MultiplePurchaseCarBottomDelegate.parentDelegate
                        .parentDelegate
                        .supportDelegate
                        .start(ShopDetailInfoDelegate.create(shopId))
                }
            }

            // A long press deletes just that one ident, whether or not it is selected.
            override fun onLongItemClick(identity: String?) {
                proxyActivity?.let { activity ->
                    val dialog = MaterialDialog(activity)
                        .cancelable(false)
                        .lifecycleOwner(this@MultiplePurchaseCarBottomDelegate)
                        .cornerRadius(literalDp = 8f)
                        .title(text = "温馨提示")
                        .message(text = "确定删除选中商品吗?")
                        .negativeButton(text = "取消")
                        .positiveButton(
                            text = "确定", click = {
                                deleteInfoWithIdentityList(identity)
                            }
                        )
                    dialog.getActionButton(WhichButton.POSITIVE)
                        .updateTextColor(Color.parseColor("#3aaefc"))
                    dialog.getActionButton(WhichButton.NEGATIVE)
                        .updateTextColor(Color.parseColor("#3aaefc"))
                    dialog.show()
                }
            }

            // The gift list is fetched only once the store has reached the activity threshold. For
            // example, fullAmount "100" with amount "120" passes, while fullAmount "150" with
            // amount "120" shows the add-on toast.
            override fun selectSendGoods(
                entity: MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity,
                memberId: Int
            ) {
                if (entity.fullAmount.toDouble() <= entity.amount.toDouble() ||
                    (entity.fullAmount != "0" && entity.amount != "0" && entity.fullAmount == entity.amount)
                ) {
                    fetchSendsListInfoByWayId(
                        entity.way_id,
                        entity.sendAmount,
                        memberId
                    )
                } else {
                    ToastUtils.showShort("商品金额不满足自选赠品门槛，再去凑点单吧。")
                }
            }

            // The add-on screen receives the unselected idents of all stores, recomputed at the
            // moment of the tap.
            override fun goSendCouDan(fullId: Int?) {
                this@MultiplePurchaseCarBottomDelegate.parentDelegate
                    .parentDelegate
                    .supportDelegate
                    .start(
                        ShopCarCouDan1Delegate.create(
                            fullId.toString(),
                            "活动凑单",
                            list2String(getMultipleStoreUnSelectIdentityList())
                        )
                    )
            }

            // This routing matches onItemClick, except that no batch code is passed to the QFKX
            // screen.
            override fun onSendListItemClick(goodsId: Int) {
                if (LoginHelper.isQFKX()) {
                    this@MultiplePurchaseCarBottomDelegate.parentDelegate
                        .parentDelegate
                        .supportDelegate
                        .start(QFKXShopDetailInfoDelegate.create(goodsId, ""))
                } else {
                    this@MultiplePurchaseCarBottomDelegate.parentDelegate
                        .parentDelegate
                        .supportDelegate
                        .start(ShopDetailInfoDelegate.create(goodsId))
                }
            }

            override fun onBuySendListItemClick(goodsId: Int) {
                if (LoginHelper.isQFKX()) {
                    this@MultiplePurchaseCarBottomDelegate.parentDelegate
                        .parentDelegate
                        .supportDelegate
                        .start(QFKXShopDetailInfoDelegate.create(goodsId, ""))
                } else {
                    this@MultiplePurchaseCarBottomDelegate.parentDelegate
                        .parentDelegate
                        .supportDelegate
                        .start(ShopDetailInfoDelegate.create(goodsId))
                }
            }

            override fun onSendGoodsClick(goodsId: Int) {
                if (LoginHelper.isQFKX()) {
                    this@MultiplePurchaseCarBottomDelegate.parentDelegate
                        .parentDelegate
                        .supportDelegate
                        .start(QFKXShopDetailInfoDelegate.create(goodsId, ""))
                } else {
                    this@MultiplePurchaseCarBottomDelegate.parentDelegate
                        .parentDelegate
                        .supportDelegate
                        .start(ShopDetailInfoDelegate.create(goodsId))
                }
            }

            /**
             * 选择换购商品
             */
            override fun changeGifts(identity: String?, intro: String?, memberId: Int?) {
                // The dialog is built from intro alone, and closing it reloads the cart with the
                // current selection.
                SelectGiftsOrNotDialog.show(
                    requireContext(),
                    intro
                ) {
                    myIdent = list2String(getMultipleStoreSelectIdentityList())
                    fetchPurchaseCarInfo(myIdent)
                }
            }

            override fun changeCuXiaoGifts(fullId: Int?, intro: String?, memberId: Int?) {
                SelectGiftsOrNotDialog.show(
                    requireContext(),
                    intro
                ) {
                    myIdent = list2String(getMultipleStoreSelectIdentityList())
                    fetchPurchaseCarInfo(myIdent)
                }
            }
        })

        // The check compares against updateUI's formatted label. Both an empty selection and a
        // selection totalling zero render as "¥0.00" and block checkout.
        mRootView.tv_go_pay.onClick {
            if (mRootView.tv_total_price.text == "¥0.00") {
                ToastUtils.showShort("请先勾选商品进行结算")
            } else {
                // 判断是否选择赠品
                if (ZenriRio.getSelectMultipleSendGoodsWarn()) {
                    for (x in multipleAdapter.data.indices) {
                        if (multipleAdapter.data[x].member.isSelected) {
                            for (y in multipleAdapter.data[x].activityList.indices) {

                                val entity =
                                    multipleAdapter.data[x].activityList[y] as MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity

                                if (entity.amount.toDouble() >= entity.fullAmount.toDouble() &&
                                    entity.full_court_coupon_type == 6 && (LoginHelper.multipleSelectSendInfo()
                                        .isEmpty() || LoginHelper.multipleSelectSendInfo() == "{}")
                                ) {
                                    showSelectSendGoodsDialog()
                                    // This leaves the click lambda, so the confirm screen below is
                                    // not opened.
                                    return@onClick
                                }
                            }
                        }
                    }
                }

                parentDelegate.parentDelegate.supportDelegate.start(
                    MultipleConfirmOrderDelegate.create(
                        list2String(getMultipleStoreSelectIdentityList()),
                        list2String(getMultipleStoreUnSelectIdentityList()),
                        totalPrice.toString(),
                        couponId
                    )
                )
            }
        }

        // After the coupon helper closes, the cart reloads so the new coupon state and couponArray
        // come back from the server.
        mRootView.layout_cou_dan.onClick {
            MultipleGatherShopHelper.show(
                this@MultiplePurchaseCarBottomDelegate as ZenriRioDelegate,
                couponArray
            ) {
                myIdent = list2String(getMultipleStoreSelectIdentityList())
                fetchPurchaseCarInfo(myIdent)
            }
        }
    }

    /**
     * 未选择赠品时的提交提示
     */
    private fun showSelectSendGoodsDialog() {
        proxyActivity?.let { activity ->
            val dialog = MaterialDialog(activity)
                .cancelable(false)
                .lifecycleOwner(this@MultiplePurchaseCarBottomDelegate)
                .cornerRadius(literalDp = 8f)
                .title(text = "温馨提示")
                .message(text = "您还未选择赠品，继续提交将放弃优惠?")
                .negativeButton(text = "去选赠品", click = { it.dismiss() })
                .positiveButton(
                    text = "提交订单",
                    click = {
                        parentDelegate.parentDelegate.supportDelegate.start(
                            MultipleConfirmOrderDelegate.create(
                                list2String(getMultipleStoreSelectIdentityList()),
                                list2String(getMultipleStoreUnSelectIdentityList()),
                                totalPrice.toString(),
                                couponId
                            )
                        )
                        ZenriRio.getConfigurator().withSelectMultipleSendGoodsWarn(false)
                    }
                )
            dialog.getActionButton(WhichButton.POSITIVE)
                .updateTextColor(Color.parseColor("#3aaefc"))
            dialog.getActionButton(WhichButton.NEGATIVE)
                .updateTextColor(Color.parseColor("#3aaefc"))
            dialog.show()
        }
    }

    /**
     * Holds the last selected-ident string built by list2String. handleInvalidCarInfo falls back
     * to it when the server returns no normal idents.
     */
    var myIdent: String = ""

    /**
     * No loader is shown. sendMoney is not sent to the server; it is passed through to the gift
     * chooser.
     */
    private fun fetchSendsListInfoByWayId(wayId: Int?, sendMoney: String, memberId: Int) {
        RestClient.builder()
            .url(JApi.PURCHASE_CAR_MULTIPLE_SEND_LIST)
            .params("way_id", wayId)
            .params("member_id", memberId)
            .success(success = { response ->
                handleSendListInfo(response, sendMoney = sendMoney, memberId = memberId)
            })
            .build()
            .post()
    }

    // 将json 字符串转换成map
    private fun jsonToMap(jsonStr: String): HashMap<String, String> {
        return Gson().fromJson(
            jsonStr,
            object : TypeToken<HashMap<String, String>>() {}.type
        )
    }

    /**
     * On "200" the raw response goes to ChooseSendGoodsHelper, and the callback merges that
     * store's pick into the saved map. For example, {"12":"a"} plus a pick "b" for memberId 15
     * becomes {"12":"a","15":"b"}. After saving, the cart reloads.
     */
    private fun handleSendListInfo(response: String?, sendMoney: String, memberId: Int) {
        JLogger.json(response)
        try {
            val jsonObj = JSON.parseObject(response)

            val code = jsonObj.getString("code")

            if ("200" == code) {
                ChooseSendGoodsHelper.show(
                    requireContext(),
                    response!!,
                    sendMoney,
                    memberId
                ) { sendInfo ->
                    val info =
                        if (LoginHelper.multipleSelectSendInfo()
                                .isEmpty()
                        ) ZenriRio.getMultipleSendGoodsConfig() else jsonToMap(
                            LoginHelper.multipleSelectSendInfo()
                        )

                    // Gift choices are kept as a JSON map from member_id to the picked info. An
                    // empty pick removes that store's entry. When nothing is persisted yet, the
                    // in-memory ZenriRio.multipleSendGoodsConfig map is mutated directly and then
                    // saved.
                    if (sendInfo.isEmpty()) {
                        info.remove(memberId.toString())
                    } else {
                        info[memberId.toString()] = sendInfo
                    }

                    val json = Gson().toJson(info)

                    Log.e("multipleSend", json)

                    LoginHelper.saveMultipleSelectSendInfo(json)

                    myIdent = list2String(getMultipleStoreSelectIdentityList())
                    fetchPurchaseCarInfo(myIdent)
                }

            } else {
                ToastUtils.showShort(jsonObj.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 更新购物车全选与反选状态
     */
    private fun updateCheckInfo(isChecked: Boolean) {
        updateMultipleStoreGoodsCheckInfo(isChecked)
        multipleAdapter.notifyDataSetChanged()
        if (isChecked) {
            myIdent = list2String(getMultipleStoreSelectIdentityList())
            fetchPurchaseCarInfo(myIdent)
            mRootView.check_box.isChecked = true
        } else {
            fetchPurchaseCarInfo("123456")
            mRootView.check_box.isChecked = false
        }
    }

    /**
     * deleteInfoWithIdentityList:
     *
     * @param ident
     */
    internal fun deleteInfoWithIdentityList(ident: String?) {
        RestClient.builder()
            .url(JApi.DELETE_SHOP_INFO)
            .params("ident", ident)
            .loader(requireContext())
            .success(success = { response ->
                handleDeleteCarInfo(response)
            })
            .build()
            .post()
    }

    /**
     * handleDeleteCarInfo:删除购物车中商品
     *
     * @param response
     */
    private fun handleDeleteCarInfo(response: String?) {
        JLogger.json(response)
        try {
            val jsonObj = JSON.parseObject(response)

            val code = jsonObj.getString("code")

            if ("200" == code) {
                myIdent = list2String(getMultipleStoreSelectIdentityList())
                fetchPurchaseCarInfo(myIdent)
            } else {
                ToastUtils.showShort(jsonObj.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    //页面每次可见时进行请求
    override fun onSupportVisible() {
        super.onSupportVisible()

        changeStatusBar(mRootView.status_bar_view)

        // carManageType is re-derived from the label, because the mode shown on screen can differ
        // from the stored value after refreshes.
        carManageType = if (mRootView.tv_car_manager.text == "管理") {
            0
        } else {
            1
        }

        fetchInvalidCarInfo()
    }

    private fun fetchInvalidCarInfo() {
        RestClient.builder()
            .url(JApi.DELETE_INVALID_IDENTITY)
            .success(success = { response ->
                handleInvalidCarInfo(response)
            })
            .build()
            .post()
    }

    /**
     * On "200", the idents in data.normalIdentList are joined and used as the selection for the
     * reload. An empty list falls back to myIdent. When the add-on-page return flag is set, that
     * flag is also cleared.
     */
    private fun handleInvalidCarInfo(response: String?) {
        JLogger.json(response)
        try {
            val jsonObj = JSON.parseObject(response)

            val code = jsonObj.getString("code")

            if ("200" == code) {
                val json = JSON.parseObject(response)

                val normalIdentList = json.getJSONObject("data").getJSONArray("normalIdentList")

                val list = arrayListOf<String>()

                for (i in 0 until normalIdentList.size) {
                    list.add(normalIdentList.getString(i))
                }

                if (ZenriRio.getBackCoudanStatus()) {
                    fetchPurchaseCarInfo(if (list.isNotEmpty()) list2String(list) else myIdent)
                    ZenriRio.getConfigurator().withBackByCoudanPage(false)
                } else {
                    fetchPurchaseCarInfo(if (list.isNotEmpty()) list2String(list) else myIdent)
                }

                // fastjson returns null for a missing key, so the Elvis fallback turns it into ""
                // and no dialog appears.
                val alert = json.getJSONObject("data").getString("alert") ?: ""
                if (alert.isNotEmpty()) {
                    showInvalidGoodsInfoDialog(alert)
                }
            } else {
                ToastUtils.showShort(jsonObj.getString("msg"))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 失效商品弹框
     */
    private fun showInvalidGoodsInfoDialog(alert: String) {
        proxyActivity?.let { activity ->
            val dialog = MaterialDialog(activity)
                .cancelable(false)
                .lifecycleOwner(this@MultiplePurchaseCarBottomDelegate)
                .cornerRadius(literalDp = 8f)
                .title(text = "温馨提示")
                .message(text = alert)
                .positiveButton(text = "确定", click = { it.dismiss() })
            dialog.getActionButton(WhichButton.POSITIVE)
                .updateTextColor(Color.parseColor("#3aaefc"))
            dialog.getActionButton(WhichButton.NEGATIVE)
                .updateTextColor(Color.parseColor("#3aaefc"))
            dialog.show()
        }
    }

    /**
     * fetchPurchaseCarInfo:多店铺购物车信息列表
     *
     * @param identity
     */
    internal fun fetchPurchaseCarInfo(identity: String) {
        if (identity.isNotEmpty()) {
            RestClient.builder()
                .url(JApi.MULTIPLE_PURCHASE_CAR_LIST_SEND)
                .params("ident", identity)
                .params("ident_", list2String(getMultipleStoreUnSelectIdentityList()))
                .params("delivery", LoginHelper.sendGoodsDeliverInfo().ifEmpty {
                    "unified"
                })
                .params("type", carManageType)
                .params("my_coupon_id", couponId)
                .success(success = { response ->
                    handlePurchaseCarInfo(response)
                })
                .build()
                .post()
        } else {
            RestClient.builder()
                .url(JApi.MULTIPLE_PURCHASE_CAR_LIST_SEND)
                .params("delivery", LoginHelper.sendGoodsDeliverInfo().ifEmpty {
                    "unified"
                })
                .params("ident_", list2String(getMultipleStoreUnSelectIdentityList()))
                .params("type", carManageType)
                .params("my_coupon_id", couponId)
                .success(success = { response ->
                    handlePurchaseCarInfo(response)
                })
                .build()
                .post()
        }
    }

    /**
     * "200" either shows the empty state or installs the new list and footer. "400" clears the
     * saved token and leaves for sign-in through launcherListener. Any other code shows the
     * server's msg. Parse errors are logged.
     */
    private fun handlePurchaseCarInfo(response: String?) {
        JLogger.json(response)

        try {
            val jsonObj = JSON.parseObject(response)

            val code = jsonObj.getString("code")
            if ("200" == code) {
                val entity: MultipleCarEntity = parseMultiplePurchaseCarData(response)
                if (entity.list.size == 0) {  //购物车为空
                    // With an empty cart the data is cleared, both bottom bars are hidden, saved
                    // gift choices are dropped, and "0" is posted on the SHOP_NUMBER LiveEventBus
                    // channel.
                    multipleAdapter.data.clear()
                    multipleAdapter.notifyDataSetChanged()
                    multipleAdapter.setEmptyView(
                        R.layout.layout_shop_car_empty_view,
                        mRootView.recycler
                    )

                    mRootView.run {
                        layout_bottom.visibility = View.GONE

                        layout_bottom1.visibility = View.GONE

                        // The empty view exists only after setEmptyView above. Its button posts
                        // ENTER_HOME_PAGE_DELEGATE through the activity-scoped EventBus.
                        multipleAdapter.emptyView.findViewById<View>(R.id.tv_go_shopping).onClick {
                            //逛一逛
                            EventBusActivityScope.getDefault(activity)
                                .post(BottomEvent("ENTER_HOME_PAGE_DELEGATE"))
                        }
                    }

                    LoginHelper.saveMultipleSelectSendInfo("")

                    LiveEventBus.get<String>("SHOP_NUMBER").post("0")

                } else {  //购物车列表正常
                    couponArray = entity.couponArray
                    // setNewData replaces the store entities, so the selection flags from now on
                    // are whatever the parsed response holds.
                    multipleAdapter.setNewData(entity.list)

                    if (entity.couponArray.list.isEmpty()) {
                        mRootView.layout_cou_dan.visibility = View.GONE
                    } else {
                        mRootView.layout_cou_dan.visibility = View.VISIBLE

                        // diff is compared as a string. For example, diff "12.50" with amount "20"
                        // shows "再购 ¥12.50 商品可优惠 ¥20", while diff "0.00" shows "已用券优惠 ¥20".
                        if (entity.couponArray.diff != "0.00") {
                            mRootView.tv_123.text = "再购"
                            mRootView.tv_diff.text = "¥" + entity.couponArray.diff
                            mRootView.tv_456.text = "商品可优惠"
                            mRootView.tv_discount_again.text = "¥" + entity.couponArray.amount
                        } else {
                            mRootView.tv_123.text = "已用券优惠"
                            mRootView.tv_diff.text = "¥" + entity.couponArray.amount
                            mRootView.tv_456.text = " 点击查看优惠券"
                            mRootView.tv_discount_again.text = ""
                        }
                    }

                    // This is the only call to updateUI in the class, and it comes after the
                    // adapter has the new list.
                    updateUI()
                }
            } else if ("400" == code) {
                //密钥失效，重新登录
                LoginHelper.saveToken("")
                ToastUtils.showShort("登录秘钥失效，请重新登录~")
                launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
            } else {
                ToastUtils.showShort(jsonObj.getString("msg"))
            }
        } catch (e: Exception) {
            JLogger.e(e.message)
        }
    }

    /**
     * 多店铺购物车界面更新
     */
    fun updateUI() {
        // 更新赠品相关
        val storeIdentityList = arrayListOf<String>()

        //    优惠券优惠的总金额
        var couponPrice = 0.0
        //    满减优惠的总金额
        var fullReduce = 0.0
        //    结算的总金额
        var priceTotal = 0.0
        //    组合优惠的总金额
        var couponReduce = 0.0
        //    原价总计
        var originalTotalMoney = 0.0

        for (i in multipleAdapter.data.indices) {
            if (multipleAdapter.data[i].member.isSelected) {
                var entity =
                    multipleAdapter.data[i]

                // Each amount string is parsed with toFloat and widened to Double. "19.99" adds
                // about 19.9899997711, and the two-decimal rounding and "0.00" format below bring
                // the total back to cents.
                priceTotal += entity.member.price_total.toFloat()
                originalTotalMoney += entity.member.original_price_total.toFloat()

                couponPrice += entity.member.coupon_price.toFloat()
                fullReduce += entity.member.full_reduce.toFloat()
                couponReduce += entity.member.coupon_reduce.toFloat()

                entity.activityList.forEach { activityEntity ->

                    for (j in activityEntity.sendGoodsList.indices) {

                        val sendList = activityEntity.sendGoodsList

                        // Only the size of this list is used below. It records whether any
                        // selected store has gift goods.
                        storeIdentityList.add(sendList[j].generalName)
                    }
                }
            }
        }

        couponPrices = couponPrice
        fullReduces = fullReduce
        // BigDecimal HALF_UP rounding produces the value sent to checkout. The label below uses
        // DecimalFormat with its own default rounding.
        totalPrice = BigDecimal.valueOf(priceTotal).setScale(2, RoundingMode.HALF_UP).toDouble()
        couponReduces = couponReduce
        originalTotalMoneys = originalTotalMoney

        val priceFormat = DecimalFormat("0.00")

        mRootView.tv_total_price.text = "¥" + priceFormat.format(priceTotal)

        mRootView.tv_mitigate_money.text =
            "已优惠¥" + priceFormat.format(couponPrice + fullReduce + couponReduce)

        RequestShopNumHelper.showNumber()
        mRootView.layout_bottom1.visibility = View.VISIBLE
        mRootView.layout_bottom.visibility = View.VISIBLE
        // The count covers selected goods inside selected stores only, which is the same list used
        // for checkout.
        mRootView.tv_bottom_select_number.text =
            "已选择" + getMultipleStoreSelectIdentityList().size + "件"
        mRootView.check_box.isChecked = selectAllWithSize()

        // 是否有赠品的做下清除缓存操作
        if (storeIdentityList.size == 0 && LoginHelper.multipleSelectSendInfo().isNotEmpty()) {
            LoginHelper.saveMultipleSelectSendInfo("")
        }
    }

    /**
     * 获取多家店铺被选中商品的标识
     */
    internal fun getMultipleStoreSelectIdentityList(): ArrayList<String> {
        // This also writes ZenriRio.checkConfig for each good in a selected store. Goods in an
        // unselected store are neither returned nor written here, even if their own flag is set.
        val storeIdentityList = arrayListOf<String>()

        for (y in multipleAdapter.data.indices) {
            if (multipleAdapter.data[y].member.isSelected) { // 多店铺勾选中

                multipleAdapter.data[y].activityList.forEach { activityEntity ->

                    (activityEntity as MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity).goodsList.forEach { goodsListsEntity ->

                        if ((goodsListsEntity as MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.StoreGoodsEntity).isSelected) {
                            storeIdentityList.add(goodsListsEntity.ident)

                            ZenriRio.getCheckConfig()[goodsListsEntity.ident] = true
                        } else {
                            ZenriRio.getCheckConfig()[goodsListsEntity.ident] = false
                        }
                    }
                }
            }
        }

        return storeIdentityList
    }

    /**
     * 获取多家店铺中没有选中的商品标识
     */
    private fun getMultipleStoreUnSelectIdentityList(): ArrayList<String> {
        val storeIdentityList = arrayListOf<String>()

        for (y in multipleAdapter.data.indices) {

            multipleAdapter.data[y].activityList.forEach { activityEntity ->

                (activityEntity as MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity)
                    .goodsList.forEach { goodsListsEntity ->
                        if (!(goodsListsEntity as MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.StoreGoodsEntity).isSelected) {
                            storeIdentityList.add(goodsListsEntity.ident)
                        }
                    }
            }
        }

        return storeIdentityList
    }

    /**
     * 判断当前选中的数量与总数是否相等
     */
    private fun selectAllWithSize(): Boolean {
        val selectStoreIdentityList = arrayListOf<String>()
        val totalStoreIdentityList = arrayListOf<String>()

        for (y in multipleAdapter.data.indices) {

            multipleAdapter.data[y].activityList.forEach { activityEntity ->

                (activityEntity as MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity).goodsList.forEach { goodsListsEntity ->
                    totalStoreIdentityList.add((goodsListsEntity as MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.StoreGoodsEntity).ident)

                    if (goodsListsEntity.isSelected) {
                        selectStoreIdentityList.add(goodsListsEntity.ident)

                        ZenriRio.getCheckConfig()[goodsListsEntity.ident] = true
                    } else {

                        ZenriRio.getCheckConfig()[goodsListsEntity.ident] = false
                    }
                }
            }
        }

        return selectStoreIdentityList.size == totalStoreIdentityList.size
    }

    /**
     * updateMultipleStoreGoodsCheckInfo:更新多店铺商品选择状态与不选择
     *
     * @param isChecked
     */
    private fun updateMultipleStoreGoodsCheckInfo(isChecked: Boolean) {
        for (x in multipleAdapter.data.indices) {
            multipleAdapter.data[x].member.isSelected =
                isChecked

            for (i in multipleAdapter.data[x].activityList.indices) {
                multipleAdapter.data[x].activityList[i].goodsList.forEach { it ->
                    if (multipleAdapter.data[x].member.member_id == 0) {
                        (it as MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.StoreGoodsEntity).isSelected =
                            true

                        ZenriRio.getCheckConfig()[it.ident] = true
                    } else {
                        it.isSelected = isChecked

                        ZenriRio.getCheckConfig()[it.ident] = isChecked
                    }
                }
            }
        }
    }

    /**
     * 获取单个店铺被选中商品的标识
     */
    private fun getSingleStoreIdentityList(position: Int): ArrayList<String> {
        val storeIdentityList = arrayListOf<String>()
        multipleAdapter.data[position].activityList.forEach { activityEntity ->
            (activityEntity as MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity)
                .goodsList.forEach { goodsListsEntity ->
                    if ((goodsListsEntity as MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.StoreGoodsEntity).isSelected) {
                        storeIdentityList.add(goodsListsEntity.ident)
                    }
                }
        }

        return storeIdentityList
    }

    /**
     * 单店铺多商品单选与反选
     * isChecked true 选中   false 不选中
     */
    private fun updateSingleStoreGoodsCheckInfo(
        position: Int,
        isChecked: Boolean,
        memberId: Int
    ) {
        multipleAdapter.data[position].member.isSelected =
            isChecked

        val identList = arrayListOf<String>()
        multipleAdapter.data[position].activityList.forEach { activityEntity ->
            (activityEntity as MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity)
                .goodsList.forEach { goodsListsEntity ->
                    (goodsListsEntity as MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.StoreGoodsEntity).isSelected =
                        isChecked
                    identList.add(goodsListsEntity.ident)

                    ZenriRio.getCheckConfig()[goodsListsEntity.ident] = isChecked
                }
        }

        myIdent = list2String(getMultipleStoreSelectIdentityList())
        fetchPurchaseCarInfo(if (myIdent == "") "123456" else myIdent)
    }

    /**
     * changeStatusWithText:管理和完成状态切换
     *
     * @param text
     */
    private fun changeStatusWithText(text: String) {
        if (text == "管理") {
            carManageType = 1
            mRootView.tv_car_manager.text = "完成"
            mRootView.layout_mode_pay.visibility = View.GONE
            mRootView.layout_mode_change.visibility = View.VISIBLE
            updateCheckInfo(false)
        } else if (text == "完成") {
            carManageType = 0
            mRootView.tv_car_manager.text = "管理"
            mRootView.layout_mode_pay.visibility = View.VISIBLE
            mRootView.layout_mode_change.visibility = View.GONE
            updateCheckInfo(true)
        }
    }
}
