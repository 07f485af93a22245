/*
 * Shows the shopping-cart screen as a pull-to-refresh list of grouped items, with per-item
 * selection, quantity editing, deletion, collecting and a checkout button. Every reload goes the
 * same way: fetchPurchaseCarInfo posts the selected and unselected child idents,
 * handlePurchaseCarInfo replaces the adapter data, and getInfoDiscountWithIdentityList then asks
 * for a price summary that handleDiscountCarInfo stores in entity and writes to the bottom labels.
 * The selection lives in the isSelected flags of the adapter's groups and children, and changes
 * are also written into ZenriRio.getCheckConfig() keyed by ident. The text of tv_car_manager
 * doubles as the mode flag: "管理" means pay mode and "完成" means edit mode. Checkout needs a
 * discount response to have set entity first, and it treats a total label of "¥0.00" as an empty
 * selection.
 */
package com.jm.ec.ui.car.inner

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jm.core.app.ZenriRio
import com.jm.core.delegates.ZenriRioDelegate
import com.jm.core.helper.BottomEvent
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
import com.jm.ec.app.helper.parsePurchaseCarDiscountData
import com.jm.ec.app.helper.parsePurchaseCarData
import com.jm.ec.ui.car.PurchaseCarAdapter
import com.jm.ec.ui.car.PurchaseCarDiscountEntity
import com.jm.ec.ui.car.PurchaseCarEntity
import com.jm.ec.ui.car.ShopCarCouDanDelegate
import com.jm.ec.ui.car.addon.ChooseSendGoodsHelper
import com.jm.ec.ui.car.addon.ShopCarCouDan1Delegate
import com.jm.ec.ui.car.confirm.ConfirmOrderDelegate
import com.jm.ec.ui.dialog.DiscountDetailHelper
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate
import com.jm.ui.util.ToastHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.text.DecimalFormat
import java.util.ArrayList

import me.yokeyword.eventbusactivityscope.EventBusActivityScope
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.jetbrains.anko.onClick

/**
 * Fragmentation delegate for the cart. onBindView wires views and listeners once, and
 * onSupportVisible reloads the cart each time the screen becomes visible.
 */
class PurchaseCarInnerDelegate : ZenriRioDelegate() {
    /**
     * Set only when the host activity implements ILauncherListener. Used when the cart request
     * answers with code "400" to leave for the not-signed-in flow.
     */
    private var launcherListener: ILauncherListener? = null
    /**
     * Last price summary parsed from a successful CAR_SHOP_DISCOUNT_INFO response. It stays null
     * until the first such response arrives. When the selection becomes empty, only the labels are
     * reset and this keeps its previous value.
     */
    private var entity: PurchaseCarDiscountEntity? = null

    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        if (activity is ILauncherListener) {
            launcherListener = activity
        }
    }

    override fun setLayout(): Any = R.layout.delegate_purchase_car_inner

    //采购车适配器
    private val purchaseCarAdapter: PurchaseCarAdapter by lazy {
        PurchaseCarAdapter(R.layout.item_bottom_purchase_car)
    }

    override fun onBindView(savedInstanceState: Bundle?, rootView: View) {
        initView()
        initListener()
    }

    private fun initView() {
        // The list is one vertical column of cart groups.
        mRootView.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(requireContext())
        mRootView.findViewById<RecyclerView>(R.id.recycler).adapter = purchaseCarAdapter
        (mRootView.findViewById<RecyclerView>(R.id.recycler).itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false  //取消RecyclerView的刷新动画
        // Binding the adapter to the RecyclerView lets getViewByPosition in the child-click
        // handler find the row's tv_number view.
        purchaseCarAdapter.bindToRecyclerView(mRootView.findViewById(R.id.recycler))
    }

    private fun initListener() {
        mRootView.findViewById<ImageView>(R.id.ivLeft).onClick {
            supportDelegate.pop()
        }

        // The header does not push the content down, and load-more is off because the whole cart
        // arrives in one response.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_car).setEnableHeaderTranslationContent(false)
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_car).setEnableLoadMore(false)
        // In pay mode a pull simply reloads the cart. In edit mode a pull switches back to pay
        // mode and selects every item, and updateCheckInfo(true) then does the reload itself.
        mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_car).setOnRefreshListener {
            if (mRootView.findViewById<TextView>(R.id.tv_car_manager).text == "管理") {
                fetchPurchaseCarInfo()
            } else {
                mRootView.findViewById<TextView>(R.id.tv_car_manager).text = "管理"
                mRootView.findViewById<ConstraintLayout>(R.id.layout_mode_pay).visibility = View.VISIBLE
                mRootView.findViewById<ConstraintLayout>(R.id.layout_mode_change).visibility = View.GONE
                updateCheckInfo(true)
            }

            // The refresh indicator closes right away and does not wait for the request to return.
            mRootView.findViewById<SmartRefreshLayout>(R.id.smart_refresh_car).finishRefresh()
        }

        /********************************管理的点击事件*********************************************/

        mRootView.findViewById<TextView>(R.id.tv_car_manager).onClick {
            // The label's current text decides the direction of the toggle, as handled in
            // changeStatusWithText.
            changeStatusWithText(mRootView.findViewById<TextView>(R.id.tv_car_manager).text.toString())
        }

        mRootView.findViewById<TextView>(R.id.tv_mitigate_money).onClick {
            // "¥0.00" in the total label stands for an empty selection, so no discount detail
            // opens. Otherwise the detail gets entity, which may still be null if no discount
            // response has arrived.
            if (mRootView.findViewById<TextView>(R.id.tv_total_price).text == "¥0.00") {
                return@onClick
            }
            DiscountDetailHelper.show(requireContext(), entity)
        }

        mRootView.findViewById<TextView>(R.id.tv_mitigate_money1).onClick {
            // Same check and dialog as the other savings label, which sits in the second bottom
            // layout.
            if (mRootView.findViewById<TextView>(R.id.tv_total_price).text == "¥0.00") {
                return@onClick
            }
            DiscountDetailHelper.show(requireContext(), entity)
        }

        //点击去结算
        mRootView.findViewById<TextView>(R.id.tv_go_pay).onClick {
            // Checkout is refused while the total label reads "¥0.00", meaning no priced
            // selection.
            if (mRootView.findViewById<TextView>(R.id.tv_total_price).text == "¥0.00") {
                ToastUtils.showShort("亲，请先选择商品进行结算哦~")
                return@onClick
            } else {
                // The gift prompt appears only while the warning flag is on. It scans the selected
                // groups and stops at the first one that reaches its threshold, allows gifts, and
                // has no saved gift choice. For example, amount "100", total_money "120", isSend
                // true and an empty selectSendInfo() opens the dialog and stops checkout.
                if (ZenriRio.getSelectSendGoodsWarn()) { //是否提示选择赠品
                    for (i in 0 until purchaseCarAdapter.data.size) {
                        if (purchaseCarAdapter.data[i].isSelected) {
                            val item = purchaseCarAdapter.data[i]
                            if (item.total_money.toDouble() >= item.amount.toDouble()) {
                                if (item.isSend) { //如果可以选赠品
                                    if (LoginHelper.selectSendInfo().isEmpty()) {
                                        showSelectSendGoodsDialog()
                                        return@onClick
                                    }
                                }
                            }
                        }
                    }
                }

                // Checkout cannot go on until a discount response has filled entity.
                if (entity == null) {
                    return@onClick
                }

                // The confirm screen gets the selected idents joined by list2String, plus the
                // discount total and tips flag from the last discount summary.
                supportDelegate.start(
                    ConfirmOrderDelegate.create(
                        SaveStringArrayHelper.list2String(getSelectIdentityList()),
                        entity?.discountTotal,
                        entity!!.isTips,
                        0
                    )
                )

            }
        }

        //点击全选
        mRootView.findViewById<LinearLayoutCompat>(R.id.layout_check_box_1).onClick {
            // Sets every item to the opposite of the current select-all checkbox state.
            updateCheckInfo(!mRootView.findViewById<CheckBox>(R.id.check_box).isChecked)
        }



        //item事件
        purchaseCarAdapter.setOnItemChildClickListener { _, view, position ->
            val item = purchaseCarAdapter.data[position]
            val tvOp = purchaseCarAdapter.getViewByPosition(position, R.id.tv_number)
            val tv = tvOp as TextView
            when (view.id) {
                R.id.iv_status -> {
                    // Toggles the whole group and its children.
                    packedSelectEvent(position)
                }

                R.id.tv_minus -> {
                    // Decrement stops at child[0].start_quantity. With text "5" and start_quantity
                    // 5 the text stays "5", and with "6" it becomes "5". The modify request is
                    // sent in both cases.
                    if (tv.text.toString().toInt() == item.child[0].start_quantity) {
                        tv.text = item.child[0].start_quantity.toString()
                    } else {
                        tv.text = (tv.text.toString().toInt() - 1).toString()
                    }

                    // After the change, only the price summary is requested again; the list itself
                    // is not reloaded.
                    ModifyShopNumberHelper.modify(item.child[0].ident,tv.text.toString(),item.child[0].for_id){
                        this.getInfoDiscountWithIdentityList()
                    }

                }

                R.id.tv_add -> {
                    // No stock or limit check here; the text simply goes up by one before the
                    // request.
                    tv.text = (tv.text.toString().toInt() + 1).toString()
                    ModifyShopNumberHelper.modify(item.child[0].ident,tv.text.toString(),item.child[0].for_id){
                        this.getInfoDiscountWithIdentityList()
                    }
                }

                R.id.tv_number -> {
                    // The dialog gets the current count plus start_quantity, stock, num and
                    // is_separate as bounds for the entered value. In this path the row text is
                    // updated only inside the modify callback, not before the request.
                    val account = tv.text.toString().toInt()
                    InputNumberDialogHelper.show(
                        requireContext(),
                        account,
                        item.child[0].start_quantity,
                        item.child[0].stock,
                        item.child[0].num,
                        item.child[0].is_separate
                    ) {
                        ModifyShopNumberHelper.modify(item.child[0].ident,it,item.child[0].for_id){
                            tv.text = it
                            this.getInfoDiscountWithIdentityList()
                        }
                    }
                }
                R.id.tv_cou_dan -> {//凑单
                    // Opens the add-on page for this group's promotion through full_id, with an
                    // empty first argument.
                    supportDelegate.start(ShopCarCouDanDelegate.create("", item.full_id.toString(), "促销活动"))
                }

                // The gift add-on page gets the joined idents of the items that are currently
                // unselected.
                R.id.tv_go_send_cou_dan -> {
                    supportDelegate.start(
                        ShopCarCouDan1Delegate.create(
                            "${item.full_id}",
                            "活动凑单",
                            SaveStringArrayHelper.list2String(getUnSelectIdentityList())
                        )
                    )
                }

                R.id.tv_go_choose_send -> {
                    // When the group's total_money has reached its amount threshold, the gift list
                    // is fetched. For example, amount "200" and total "250" fetches the list. With
                    // amount "300" and total "250", the strings differ, so the toast asks the user
                    // to add more items.
                    if (item.amount.toDouble() <= item.total_money.toDouble()) {
                        fetchSendsListInfoByWayId(item.wayId, item.send_money)
                    } else {
                        if (item.amount == "0" || item.total_money == "0" || item.amount != item.total_money) {
                            ToastUtils.showShort("商品金额不满足自选赠品门槛，再去凑点单吧。")
                        } else {
                            fetchSendsListInfoByWayId(item.wayId, item.send_money)
                        }
                    }
                }
            }
        }

        // Callbacks raised by the adapter's own row views. Unlike the child-click handlers above,
        // each of them reloads the whole list.
        purchaseCarAdapter.setOnSelectClickListener(object :
            PurchaseCarAdapter.SelectOnClickListener {
            override fun changeGifts(identity: String, intro: String) {
            }

            // The count label is refreshed from the current flags, and then the list is reloaded
            // with the current selection split.
            override fun select(position: Int) {
                mRootView.findViewById<TextView>(R.id.tv_bottom_select_number).text =
                    "已选择${getSelectIdentityList().size}件"

                fetchPurchaseCarInfo()
            }

            // The number arrives already computed by the adapter and is sent as a string. The list
            // is reloaded in the callback.
            override fun addNumber(number: Int, identity: String?, forId: Int?) {
                ModifyShopNumberHelper.modify(identity, "$number", forId) {
                    fetchPurchaseCarInfo()
                }
            }

            // Mirrors addNumber; any lower bound is left to the adapter.
            override fun minusNumber(number: Int, identity: String?, forId: Int?) {
                ModifyShopNumberHelper.modify(identity, "$number", forId) {
                    fetchPurchaseCarInfo()
                }
            }

            override fun inputNumber(
                number: Int,
                startQuantity: Int?,
                identity: String?,
                forId: Int?,
                stock: Int?,
                limitNumber: Int?,
                isSeparate: Int?
            ) {
                // Same input dialog as the row handler. The values come from the adapter and may
                // be null.
                InputNumberDialogHelper.show(
                    requireContext(),
                    number,
                    startQuantity,
                    stock,
                    limitNumber,
                    isSeparate
                ) {
                    ModifyShopNumberHelper.modify(identity, it, forId) {
                        fetchPurchaseCarInfo()
                    }
                }
            }

            // A long press confirms and then deletes the single ident with type "1", so
            // handleDeleteCarInfo leaves the manage mode unchanged.
            override fun onLongItemClick(identity: String?) {
                proxyActivity?.let { it1 ->
                    MaterialDialog(it1)
                        .cancelable(false)
                        .lifecycleOwner(this@PurchaseCarInnerDelegate)
                        .show {
                            cornerRadius(8f)
                            title(text = "温馨提示")
                            message(text = "确定删除选中商品吗?")
                            negativeButton(text = "取消")
                            positiveButton(text = "确定") {
                                deleteInfoWithIdentityList(identity,"1")
                            }
                            // Both dialog buttons get the same text color.
                            getActionButton(WhichButton.POSITIVE).updateTextColor(
                                Color.parseColor("#3aaefc")
                            )
                            getActionButton(WhichButton.NEGATIVE).updateTextColor(
                                Color.parseColor("#3aaefc")
                            )
                        }
                }
            }

            override fun onItemClick(shopId: Int, batchCode: String) {
                // In QFKX mode the detail page also gets the batch code; otherwise it gets only
                // the shop id.
                if (LoginHelper.isQFKX()) {
                    supportDelegate.start(QFKXShopDetailInfoDelegate.create(shopId, batchCode))
                } else {
                    supportDelegate.start(ShopDetailInfoDelegate.create(shopId))
                }
            }

            override fun onSendListItemClick(shopId: Int) {
                if (LoginHelper.isQFKX()) {
                    // Gift items carry no batch code, so the QFKX page gets an empty one.
                    supportDelegate.start(QFKXShopDetailInfoDelegate.create(shopId,""))
                } else {
                    supportDelegate.start(ShopDetailInfoDelegate.create(shopId))
                }
            }
        })

        mRootView.findViewById<TextView>(R.id.tv_bottom_delete).onClick {
            // Bulk delete needs at least one selected item with a positive quantity.
            if (getSelectIdentityList().size == 0) {
                ToastUtils.showShort("请先选择商品")
                return@onClick
            }

            proxyActivity?.let { it1 ->
                MaterialDialog(it1)
                    .cancelable(false)
                    .lifecycleOwner(this@PurchaseCarInnerDelegate)
                    .show {
                        cornerRadius(8f)
                        title(text = "温馨提示")
                        message(text = "确定删除选中商品吗?")
                        negativeButton(text = "取消")
                        positiveButton(text = "确定") {
                            // Type "2" tells handleDeleteCarInfo to switch back from edit mode
                            // after a successful delete.
                            deleteInfoWithIdentityList(SaveStringArrayHelper.list2String(getSelectIdentityList()),"2")
                        }

                        getActionButton(WhichButton.POSITIVE).updateTextColor(
                            Color.parseColor("#3aaefc")
                        )
                        getActionButton(WhichButton.NEGATIVE).updateTextColor(
                            Color.parseColor("#3aaefc")
                        )
                    }
            }
        }

        mRootView.findViewById<TextView>(R.id.tv_bottom_collect).onClick {
            // Posts the goods_id values of the selected items under "id". collectInfo reports the
            // result.
            RestClient.builder().url(JApi.SHOP_COLLECT_INFO)
                .params("id", SaveStringArrayHelper.list2String(getSelectShopIdList()))
                .success {
                    collectInfo(it)
                }.build().post()
        }

        mRootView.findViewById<LinearLayoutCompat>(R.id.layout_cou_dan).onClick {
        }
    }

    /**
     * Both buttons turn the select-gift warning off through the configurator, so a later checkout
     * does not prompt again. "提交订单" goes to the confirm screen as the normal checkout path does;
     * "去选赠品" only closes the dialog.
     */
    private fun showSelectSendGoodsDialog() {
        proxyActivity?.let { it1 ->
            MaterialDialog(it1)
                .cancelable(false)
                .lifecycleOwner(this@PurchaseCarInnerDelegate)
                .show {
                    cornerRadius(8f)
                    title(text = "温馨提示")
                    message(text = "您还未选择赠品，继续提交将放弃优惠?")
                    negativeButton(text = "去选赠品") {
                        ZenriRio.getConfigurator().withSelectSendGoodsWarn(false)
                    }
                    positiveButton(text = "提交订单") {
                        supportDelegate.start(
                            ConfirmOrderDelegate.create(
                                SaveStringArrayHelper.list2String(getSelectIdentityList()),
                                entity?.discountTotal,
                                entity!!.isTips,
                                0
                            )
                        )
                        ZenriRio.getConfigurator().withSelectSendGoodsWarn(false)
                    }
                    getActionButton(WhichButton.POSITIVE).updateTextColor(
                        Color.parseColor("#3aaefc")
                    )
                    getActionButton(WhichButton.NEGATIVE).updateTextColor(
                        Color.parseColor("#3aaefc")
                    )
                }
        }
    }

    /**
     * Only code "200" counts as success. Any other code shows the server's msg, and parse errors
     * are swallowed without feedback.
     */
    private fun collectInfo(response: String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            if ("200" == json.getString("code")) {
                ToastHelper.showOther(proxyActivity.applicationContext,"商品收藏成功")
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (_: Exception) {
        }
    }

    /**
     * send_money is not sent in the request; it is passed through to the gift dialog once the list
     * returns.
     */
    private fun fetchSendsListInfoByWayId(wayId: Int,send_money:String) {
        RestClient.builder().url(JApi.PURCHASE_CAR_SEND_LIST).params("way_id", wayId)
            .success {
                handleSendListInfo(it,send_money)
            }.build().post()
    }

    private fun handleSendListInfo(response: String,send_money:String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            if ("200" == json.getString("code")) {
                // After the gift dialog's callback runs, the cart is reloaded so the chosen gifts
                // appear.
                ChooseSendGoodsHelper.show(requireContext(),response,send_money,99999) {
                    fetchPurchaseCarInfo()
                }
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (_: Exception) {

        }
    }

    /**
     * Shows a loader during the request and forwards type unchanged to the response handler.
     */
    private fun deleteInfoWithIdentityList(ident: String?,type:String) {
        RestClient.builder().url(JApi.DELETE_SHOP_INFO).params("ident", ident)
            .loader(requireContext())
            .success {
                handleDeleteCarInfo(it,type)
            }.build().post()
    }

    /**
     * With nothing selected, the labels are reset locally and no request is sent. Otherwise the
     * joined selected idents are posted and handleDiscountCarInfo fills the labels.
     */
    private fun getInfoDiscountWithIdentityList() {
        if (TextUtils.isEmpty(SaveStringArrayHelper.list2String(getSelectIdentityList()))) {
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_cou_dan).visibility = View.GONE
            mRootView.findViewById<TextView>(R.id.tv_bottom_select_number).text = "已选择0件"
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_cou_dan).visibility = View.GONE
            mRootView.findViewById<TextView>(R.id.tv_total_price).text = "¥0.00"
            mRootView.findViewById<TextView>(R.id.tv_mitigate_money).text = "已优惠¥0.00"
            mRootView.findViewById<CheckBox>(R.id.check_box).isChecked = false
        } else {
            RestClient.builder().url(JApi.CAR_SHOP_DISCOUNT_INFO)
                .params("ident", SaveStringArrayHelper.list2String(getSelectIdentityList()))
                .success {
                    handleDiscountCarInfo(it)
                }.build().post()
        }
    }

    /**
     * Stores the parsed summary in entity before any label is set. Any exception in this block is
     * swallowed, so the labels after the failing step keep their old values.
     */
    private fun handleDiscountCarInfo(response: String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            if ("200" == json.getString("code")) {
                entity = parsePurchaseCarDiscountData(response)
                // A diff of exactly "0.00" hides the add-on bar; any other string shows it.
                if (entity?.diff == "0.00") {
                    mRootView.findViewById<LinearLayoutCompat>(R.id.layout_cou_dan).visibility = View.GONE
                } else {
                    mRootView.findViewById<LinearLayoutCompat>(R.id.layout_cou_dan).visibility = View.VISIBLE
                }

                val format = DecimalFormat("0.00")
                // Savings equal couponTotal plus item, shown with two decimals. For example, "5.5"
                // and "2" give "已优惠¥7.50".
                mRootView.findViewById<TextView>(R.id.tv_mitigate_money).text =
                    "已优惠¥${format.format(entity?.couponTotal?.toFloat()?.plus(entity?.item!!.toFloat()))}"

                mRootView.findViewById<TextView>(R.id.tv_total_price).text =
                    "¥${entity?.total}"


                mRootView.findViewById<TextView>(R.id.tv_diff).text =
                    "¥${entity?.diff}"

                mRootView.findViewById<TextView>(R.id.tv_discount_again).text =
                    "¥${entity?.nextPrice}"

                // Called only after every label has been set from the new summary.
                RequestShopNumHelper.showNumber()
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (_: Exception) {
        }
    }

    /**
     * On success, a bulk delete (any type but "1") first flips the mode from the current label
     * text, then the list reloads and a LoginEvent goes out on the activity-scoped bus.
     */
    private fun handleDeleteCarInfo(response: String,type:String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            if ("200" == json.getString("code")) {
                if("1" != type) {
                    // In edit mode the label reads "完成", so this returns to pay mode and runs
                    // updateCheckInfo(true), which already sends its own reload.
                    changeStatusWithText(mRootView.findViewById<TextView>(R.id.tv_car_manager).text.toString())
                }
                fetchPurchaseCarInfo()

                EventBusActivityScope.getDefault(proxyActivity).post(LoginEvent())
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Flips the group and every child, including zero-quantity children, which updateCheckInfo
     * skips. Each new state is recorded in the check config map. The local entity here shadows the
     * field.
     */
    private fun packedSelectEvent(position: Int) {
        val entity = purchaseCarAdapter.data[position]
        val controlChecked = entity?.isSelected ?: true
        purchaseCarAdapter.data[position]?.isSelected = !controlChecked
        for (j in purchaseCarAdapter.data[position].child.indices) {
            purchaseCarAdapter.data[position].child[j].isSelected = !controlChecked
            ZenriRio.getCheckConfig()
                .put(purchaseCarAdapter.data[position].child[j].ident, !controlChecked)
        }
        // Only this row is redrawn; the counts, select-all box and price summary are then
        // recomputed from the flags.
        purchaseCarAdapter.notifyItemChanged(position)
        mRootView.findViewById<TextView>(R.id.tv_bottom_select_number).text =
            "已选择${getSelectIdentityList().size}件"
        mRootView.findViewById<CheckBox>(R.id.check_box).isChecked = selectAllWithSize()
        this.getInfoDiscountWithIdentityList()
    }

    /**
     * Collects the idents of selected children with a positive quantity, group by group in adapter
     * order. The result feeds request params, the count label and checkout.
     */
    internal fun getSelectIdentityList(): ArrayList<String> {
        val identList = ArrayList<String>()

        for (i in 0 until purchaseCarAdapter.data.size) {
            for (j in 0 until purchaseCarAdapter.data[i].child.size) {
                //子条目选中后加入选中的数组
                if (purchaseCarAdapter.data[i].child[j].isSelected) {
                    //只有数量大于0的商品才会加入
                    if (purchaseCarAdapter.data[i].child[j].quantity > 0) {
                        identList.add(purchaseCarAdapter.data[i].child[j].ident)
                    }
                }
            }
        }

        return identList
    }


    /**
     * True when every child with a positive quantity is selected. Because only counts are
     * compared, an empty cart gives 0 == 0 and returns true.
     */
    private fun selectAllWithSize(): Boolean {

        val identList = ArrayList<String>()
        val identAllList = ArrayList<String>()

        for (i in 0 until purchaseCarAdapter.data.size) {
            for (j in 0 until purchaseCarAdapter.data[i].child.size) {
                //子条目选中后加入选中的数组
                if (purchaseCarAdapter.data[i].child[j].isSelected) {
                    if (purchaseCarAdapter.data[i].child[j].quantity > 0) {
                        identList.add(purchaseCarAdapter.data[i].child[j].ident)
                    }
                }
                //数量大于0的子条目加入全部数组
                if (purchaseCarAdapter.data[i].child[j].quantity > 0) {
                    identAllList.add(
                        purchaseCarAdapter.data[i].child[j].ident
                    )
                }

            }
        }
        return identList.size == identAllList.size
    }

    /*
    选中商品的goods_id列表
     */
    private fun getSelectShopIdList(): ArrayList<String> {
        // Same walk as getSelectIdentityList, but it collects goods_id as strings for the collect
        // request.
        val identList = ArrayList<String>()

        for (i in 0 until purchaseCarAdapter.data.size) {
            for (j in 0 until purchaseCarAdapter.data[i].child.size) {
                //子条目选中后加入选中的数组
                if (purchaseCarAdapter.data[i].child[j].isSelected) {
                    if (purchaseCarAdapter.data[i].child[j].quantity > 0) {
                        identList.add(
                            purchaseCarAdapter.data[i].child[j].goods_id.toString()
                        )
                    }
                }
            }
        }

        return identList
    }

    /**
     * Sets every group's isSelected and show flags. Only children with a positive quantity are
     * changed and recorded in the check config map, and then the whole list is redrawn.
     */
    private fun updateCheckInfo(check: Boolean) {
        for (i in 0 until purchaseCarAdapter.data.size) {
            purchaseCarAdapter.data[i].isSelected = check
            purchaseCarAdapter.data[i].show = check
            for (j in 0 until purchaseCarAdapter.data[i].child.size) {
                if (purchaseCarAdapter.data[i].child[j].quantity > 0) {
                    purchaseCarAdapter.data[i].child[j].isSelected = check
                    ZenriRio.getCheckConfig()
                        .put(purchaseCarAdapter.data[i].child[j].ident, check)
                }
            }
        }

        purchaseCarAdapter.notifyDataSetChanged()

        // Both branches reload the list afterwards, so the server gets the new selected and
        // unselected split.
        if (check) {
            mRootView.findViewById<TextView>(R.id.tv_bottom_select_number).text =
                "已选择${getSelectIdentityList().size}件"

            fetchPurchaseCarInfo()

            mRootView.findViewById<CheckBox>(R.id.check_box).isChecked = true
        } else {
            // Deselecting resets the bottom labels right away and posts "0" on the SHOP_NUMBER bus
            // before the reload.
            mRootView.findViewById<TextView>(R.id.tv_bottom_select_number).text =
                "已选择0件"
            mRootView.findViewById<LinearLayoutCompat>(R.id.layout_cou_dan).visibility = View.GONE
            mRootView.findViewById<TextView>(R.id.tv_total_price).text = "¥0.00"
            mRootView.findViewById<TextView>(R.id.tv_mitigate_money).text = "已优惠¥0.00"
            LiveEventBus.get<String>("SHOP_NUMBER").post("0")
            fetchPurchaseCarInfo()
            mRootView.findViewById<CheckBox>(R.id.check_box).isChecked = false
        }
    }

    /**
     * "管理" switches to edit mode and clears the selection; "完成" switches back to pay mode and
     * selects everything. Any other text does nothing.
     */
    private fun changeStatusWithText(text: String) {
        if (text == "管理") {
            mRootView.findViewById<TextView>(R.id.tv_car_manager).text = "完成"
            mRootView.findViewById<ConstraintLayout>(R.id.layout_mode_pay).visibility = View.GONE
            mRootView.findViewById<ConstraintLayout>(R.id.layout_mode_change).visibility = View.VISIBLE
            updateCheckInfo(false)
        } else if (text == "完成") {
            mRootView.findViewById<TextView>(R.id.tv_car_manager).text = "管理"
            mRootView.findViewById<ConstraintLayout>(R.id.layout_mode_pay).visibility = View.VISIBLE
            mRootView.findViewById<ConstraintLayout>(R.id.layout_mode_change).visibility = View.GONE
            updateCheckInfo(true)
        }
    }

    /**********************************************网络请求***************************************************/

    internal fun fetchPurchaseCarInfo() {
        // Sends both the selected and the unselected idents of positive-quantity children. The
        // response replaces the adapter data entirely.
        RestClient.builder().url(JApi.PURCHASE_CAR_LIST)
            .params("ident", SaveStringArrayHelper.list2String(getSelectIdentityList()))
            .params("ident_", SaveStringArrayHelper.list2String(getUnSelectIdentityList()))
            .success {
                handlePurchaseCarInfo(it)
            }.build().post()
    }

    /**
     * The complement of getSelectIdentityList: unselected children with a positive quantity, in
     * adapter order.
     */
    private fun getUnSelectIdentityList(): ArrayList<String> {
        val identList = ArrayList<String>()
        for (i in 0 until purchaseCarAdapter.data.size) {
            for (j in 0 until purchaseCarAdapter.data[i].child.size) {
                //未选中的子条目加入数组
                if (!purchaseCarAdapter.data[i].child[j].isSelected) {
                    if (purchaseCarAdapter.data[i].child[j].quantity > 0) {
                        identList.add(purchaseCarAdapter.data[i].child[j].ident)
                    }
                }
            }
        }

        return identList
    }


    /**
     * Code "200" with an empty data array shows the empty view and hides the bottom bars. A
     * non-empty array replaces the list and chains the discount request. Code "400" clears the
     * token and hands off to the launcher. Exceptions are swallowed.
     */
    private fun handlePurchaseCarInfo(response: String) {
        JLogger.json(response)
        try {
            val json = JSON.parseObject(response)
            if ("200" == json.getString("code")) {
                val responseObj = JSON.parseObject(response)
                val dataArray = responseObj.getJSONArray("data")
                if (dataArray.size == 0) {
                    purchaseCarAdapter.data.clear()
                    purchaseCarAdapter.notifyDataSetChanged()
                    // The go-shopping button lives in this empty view, so it can only be wired
                    // after setEmptyView.
                    purchaseCarAdapter.setEmptyView(
                        R.layout.layout_shop_car_empty_view,
                        mRootView.findViewById(R.id.recycler)
                    )
                    // Tells listeners on the SHOP_NUMBER bus that the cart now holds zero items.
                    LiveEventBus.get<String>("SHOP_NUMBER").post("0")
                    mRootView.findViewById<ConstraintLayout>(R.id.layout_bottom).visibility = View.GONE
                    mRootView.findViewById<LinearLayoutCompat>(R.id.layout_cou_dan).visibility = View.GONE
                    // Asks the activity-scoped bus to switch the bottom tab to the home page.
                    purchaseCarAdapter.emptyView.findViewById<View>(R.id.tv_go_shopping).onClick {
                        EventBusActivityScope.getDefault(activity)
                            .post(BottomEvent("ENTER_HOME_PAGE_DELEGATE"))
                    }
                } else {
                    val list = parsePurchaseCarData(response)
                    mRootView.findViewById<ConstraintLayout>(R.id.layout_bottom).visibility = View.VISIBLE

                    // The count label and select-all box are computed from the new data, so they
                    // must run after it is set.
                    purchaseCarAdapter.setNewData(list)

                    mRootView.findViewById<TextView>(R.id.tv_bottom_select_number).text =
                        "已选择${getSelectIdentityList().size}件"
                    mRootView.findViewById<CheckBox>(R.id.check_box).isChecked = selectAllWithSize()
                    // The price labels update only when the chained discount response arrives.
                    this.getInfoDiscountWithIdentityList()
                }

            } else if ("400" == json.getString("code")) {
                // The token is cleared before the launcher is told the user is not signed in.
                LoginHelper.saveToken("")
                ToastUtils.showShort("登录秘钥失效，请重新登录~")
                launcherListener!!.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
            } else {
                ToastUtils.showShort(json.getString("msg"))
            }
        } catch (_: Exception) {

        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {
        // Pages pushed from here slide in horizontally.
        return DefaultHorizontalAnimator()
    }

    /**
     * Every return to this screen, for example after the confirm or add-on pages, reloads the cart
     * and price summary.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        changeStatusBar(mRootView.findViewById(R.id.status_bar_view))
        fetchPurchaseCarInfo()
    }

}
