/*
 * Shows a bottom-sheet dialog where the user picks gift goods and sets their quantities, keeps
 * their combined value within an allowed amount, and then hands the picks back as a JSON string.
 * show parses the response into ShopDetailEntity rows for PurchaseCarSendAdapter. Every quantity
 * or selection change runs calculateSelectMoney, which rebuilds the shared selectTotalMoney from
 * gifts stored for other members plus the checked rows here. The close controls read that total
 * and refuse to close while it exceeds sendMoney. Otherwise commitSendInfo serializes the checked
 * rows and the callback receives them. The dialog and the total live in the companion object, so
 * only one dialog is handled at a time.
 */
package com.jm.ec.ui.car.addon

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jm.core.app.ZenriRio
import com.jm.core.helper.LoginHelper
import com.jm.core.utils.SendGoodsInfoEntity
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.helper.SendShopInputNumberDialogHelper
import com.jm.ec.ui.home.ShopDetailEntity

import java.text.DecimalFormat

import org.jetbrains.anko.onClick

class ChooseSendGoodsHelper {
    companion object {
        /**
         * Holds the single dialog instance; a second show call while it is still showing returns
         * at once, so handlers are never attached to two dialogs together.
         */
        private var introduceDialog: Dialog? = null
        /**
         * Overwritten by every calculateSelectMoney call and read by the click handlers; show
         * recalculates it before any click can happen, so a value left from an earlier dialog is
         * not used for checks.
         */
        var selectTotalMoney: Double = 0.0
        fun show(context: Context, response: String, sendMoney: String, memberId: Int, addSuccessEvent: (String) -> Unit) {
            if (introduceDialog != null && introduceDialog!!.isShowing) {
                return
            }

            introduceDialog = AlertDialog.Builder(context, R.style.shop_introduce_full_dialog).create()
            if (!introduceDialog!!.isShowing) {
                introduceDialog!!.show()
                // With cancelling disabled, neither the back key nor an outside touch closes the
                // dialog, so only the two close controls can dismiss it and their total check
                // cannot be bypassed.
                introduceDialog!!.setCancelable(false)
                introduceDialog!!.setCanceledOnTouchOutside(false)
            }
            val window = introduceDialog?.window
            window?.apply {
                setContentView(R.layout.dialog_goods_send_info)
                setWindowAnimations(R.style.anim_panel_up_from_bottom)
                setGravity(Gravity.BOTTOM)
            }
            val params: WindowManager.LayoutParams? = window?.attributes
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            // Integer division comes first, so a height of 2001 gives 2001 / 4 = 500, times 3 =
            // 1500.
            params?.height = ScreenUtils.getAppScreenHeight() / 4 * 3
            params?.dimAmount = 0.5f
            // Assigning flags replaces every existing window flag with FLAG_DIM_BEHIND alone,
            // which is the flag that makes dimAmount take effect.
            params?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            window?.setAttributes(params)
            val tvSelectPriceInfo = window?.findViewById<TextView>(R.id.tv_select_price_info)

            val recyclerMultipleSelect = window?.findViewById<RecyclerView>(R.id.recycler_multiple_select)
            val purchaseCarSendAdapter = PurchaseCarSendAdapter(R.layout.item_send_goods_list)
            val ivCancel = window?.findViewById<ImageView>(R.id.iv_cancel)
            val tvCancel = window?.findViewById<TextView>(R.id.tv_cancel)

            // Both close controls run the same logic; calculateSelectMoney keeps only one of them
            // visible, the image when the total is zero and the text otherwise.
            ivCancel?.onClick {
                if (selectTotalMoney > sendMoney.toDouble()) {
                    ToastUtils.showShort("所选赠品金额已超出可选金额,请重新选择")
                    return@onClick
                }

                val jsonArray = commitSendInfo(purchaseCarSendAdapter, memberId)
                // An empty selection is reported as "" rather than "[]", so the caller can tell
                // that no gifts were chosen.
                val addGoodsInfo = if (jsonArray.size == 0) "" else jsonArray.toString()
                addSuccessEvent(addGoodsInfo)
                introduceDialog?.dismiss()
            }

            // Same check, serialization and callback as the image control above.
            tvCancel?.onClick {
                if (selectTotalMoney > sendMoney.toDouble()) {
                    ToastUtils.showShort("所选赠品金额已超出可选金额,请重新选择")
                    return@onClick
                }
                val jsonArray = commitSendInfo(purchaseCarSendAdapter, memberId)
                val addGoodsInfo = if (jsonArray.size == 0) "" else jsonArray.toString()
                addSuccessEvent(addGoodsInfo)
                introduceDialog?.dismiss()
            }

            recyclerMultipleSelect?.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = purchaseCarSendAdapter
            }

            val dataList = parseHomeDetailData1(response)
            purchaseCarSendAdapter.setNewData(dataList)
            // Initial calculation sets the price label and picks which close control is visible
            // before the user touches anything.
            calculateSelectMoney(memberId,purchaseCarSendAdapter, tvSelectPriceInfo, sendMoney, ivCancel, tvCancel)
            purchaseCarSendAdapter.setOnItemChildClickListener { adapter, view, position ->
                val itemEntity = purchaseCarSendAdapter.data[position]
                when (view.id) {
                    R.id.tv_minus -> {
                        // Quantity never drops below 1; tapping minus at 1 leaves it unchanged and
                        // shows a toast, while 3 becomes 2.
                        if (itemEntity.quantity == 1) {
                            itemEntity.quantity = 1
                            ToastUtils.showShort("不可以再减少了")
                        } else {
                            itemEntity.quantity -= 1
                            itemEntity.quantity = itemEntity.quantity
                        }
                        purchaseCarSendAdapter.notifyItemChanged(position)
                        calculateSelectMoney(memberId,purchaseCarSendAdapter, tvSelectPriceInfo, sendMoney, ivCancel, tvCancel)
                    }
                    R.id.tv_add -> {
                        // Once the total is already over the limit, no row may grow at all.
                        if (selectTotalMoney > sendMoney.toDouble()) {
                            ToastUtils.showShort("所选赠品金额已超出可选金额,请重新选择")
                            return@setOnItemChildClickListener
                        }
                        // Only checked rows count toward the total, so only they are tested
                        // against one more unit; with sendMoney 50, total 48 and price 3, 48 + 3 =
                        // 51 > 50 is refused, while an unchecked row grows freely.
                        if (itemEntity.checked) {
                            if (selectTotalMoney + (itemEntity.retail_price.toDouble()) > sendMoney.toDouble()) {
                                ToastUtils.showShort("所选赠品金额已超出可选金额,请重新选择")
                                return@setOnItemChildClickListener
                            }
                        }
                        itemEntity.quantity += 1
                        itemEntity.quantity = itemEntity.quantity
                        purchaseCarSendAdapter.notifyItemChanged(position)
                        calculateSelectMoney(memberId,purchaseCarSendAdapter, tvSelectPriceInfo, sendMoney, ivCancel, tvCancel)
                    }
                    // Unchecking is always allowed; checking is allowed only when price times
                    // quantity fits both on its own and added to the current total, e.g. sendMoney
                    // 50, total 30, price 4, quantity 6 gives 30 + 24 = 54 and is refused.
                    R.id.iv_status -> {
                        purchaseCarSendAdapter.notifyItemChanged(position)
                        calculateSelectMoney(memberId,purchaseCarSendAdapter, tvSelectPriceInfo, sendMoney, ivCancel, tvCancel)
                        val itemEntity1 = purchaseCarSendAdapter.data[position]
                        if (itemEntity1.checked) {
                            val itemEntity1I = purchaseCarSendAdapter.data[position]
                            itemEntity1I.checked = false
                        } else {
                            if (itemEntity.retail_price.toDouble() * itemEntity.quantity > sendMoney.toDouble()) {
                                ToastUtils.showShort("所选赠品金额已超出可选金额,请重新选择")
                                return@setOnItemChildClickListener
                            }
                            if (itemEntity.retail_price.toDouble() * itemEntity.quantity + selectTotalMoney > sendMoney.toDouble()) {
                                ToastUtils.showShort("所选赠品金额已超出可选金额,请重新选择")
                                return@setOnItemChildClickListener
                            }
                            val itemEntity2 = purchaseCarSendAdapter.data[position]
                            itemEntity2.checked = true
                        }
                        // This recalculation runs after the toggle, so the label and close control
                        // reflect the new checked state.
                        calculateSelectMoney(memberId,purchaseCarSendAdapter, tvSelectPriceInfo, sendMoney, ivCancel, tvCancel)
                    }
                    R.id.tv_number -> {
                        // The entered value is converted with toInt and stored as the row
                        // quantity, then the row and the total are refreshed.
                        SendShopInputNumberDialogHelper.show(context, itemEntity.quantity, 1, selectTotalMoney, sendMoney, itemEntity) {
                            itemEntity.quantity = it.toInt()
                            purchaseCarSendAdapter.notifyItemChanged(position)
                            calculateSelectMoney(memberId,purchaseCarSendAdapter, tvSelectPriceInfo, sendMoney, ivCancel, tvCancel)
                        }
                    }
                    else -> {

                    }
                }
            }
        }

        /**
         * Emits one object per checked row in adapter order; money carries the unit retail_price,
         * and stored entries read back in calculateSelectMoney are priced as quantity times money,
         * which fits that shape.
         */
        private fun commitSendInfo(purchaseCarSendAdapter: PurchaseCarSendAdapter, memberId: Int): JSONArray {
            val jsonArray = JSONArray()
            for (sendS in 0 until purchaseCarSendAdapter.data.size) {
                val itemEntity1I = purchaseCarSendAdapter.data[sendS]
                if (itemEntity1I.checked) {
                    val goodsMap = JSONObject()
                    goodsMap["goods_id"] = purchaseCarSendAdapter!!.data[sendS].id
                    goodsMap["quantity"] = purchaseCarSendAdapter!!.data[sendS].quantity
                    goodsMap["money"] = purchaseCarSendAdapter!!.data[sendS].retail_price
                    goodsMap["member_id"] = memberId
                    jsonArray.add(goodsMap)
                }
            }
            return jsonArray
        }

        /**
         * Rebuilds the total from scratch on every call, so earlier values never accumulate.
         */
        private fun calculateSelectMoney(memberId: Int, purchaseCarSendAdapter: PurchaseCarSendAdapter, tvSelectPriceInfo: TextView?, sendMoney: String, ivCancel: ImageView?, tvCancel: TextView?) {
            selectTotalMoney = .0
            // For memberId 99999 stored gifts of other members are skipped, and only this dialog's
            // checked rows count.
            if (memberId != 99999){
                // Gifts already chosen for the other members count toward the total
                val tempMultipleSendMap = if (LoginHelper.multipleSelectSendInfo().isEmpty()) {
                    ZenriRio.getMultipleSendGoodsConfig()
                } else {
                    jsonToMap(LoginHelper.multipleSelectSendInfo())
                }
                // Dropping the current member's entry keeps its stored gifts from being counted a
                // second time alongside the live rows below.
                tempMultipleSendMap.remove(memberId.toString())
                tempMultipleSendMap.forEach { (key, value) ->
                    JLogger.e("1111111--Key: $key, Value: $value")
                    val listType = object : TypeToken<List<SendGoodsInfoEntity>>() {}.type
                    val sendGoodsInfoEntityList: List<SendGoodsInfoEntity> = Gson().fromJson(value, listType)
                    if (sendGoodsInfoEntityList.isNotEmpty()) {
                        for (sendGoodsInfoEntity in sendGoodsInfoEntityList) {
                            selectTotalMoney += (sendGoodsInfoEntity.quantity.toDouble() * sendGoodsInfoEntity.money.toDouble())
                        }
                    }
                }
            }else{
                selectTotalMoney = .0
            }
            // Example: others total 11.0 (quantity 2 at 5.5), plus a checked row with price 3.0
            // and quantity 3 adds 9.0, giving 20.0.
            for (sendS in 0 until purchaseCarSendAdapter.data.size) {
                val itemEntity1I = purchaseCarSendAdapter.data[sendS]
                if (itemEntity1I.checked) {
                    selectTotalMoney += (purchaseCarSendAdapter.data[sendS].retail_price.toDouble() * purchaseCarSendAdapter.data[sendS].quantity)
                }
            }
            // The pattern always shows two decimals, so 20.0 displays as "已选择20.00元" while
            // sendMoney is shown as passed.
            val decimalFormat = DecimalFormat("0.00")
            tvSelectPriceInfo?.text = "可选${sendMoney}元，已选择${decimalFormat.format(selectTotalMoney)}元"
            // Exact zero occurs when nothing here is checked and the other members' entries add up
            // to nothing.
            if (selectTotalMoney == .0) {
                tvCancel?.visibility = View.GONE
                ivCancel?.visibility = View.VISIBLE
            } else {
                tvCancel?.visibility = View.VISIBLE
                ivCancel?.visibility = View.GONE
            }
        }

        private fun jsonToMap(jsonStr: String): HashMap<String, String> {
            // Values stay raw JSON strings here; calculateSelectMoney parses each one separately.
            return Gson().fromJson(jsonStr, object : TypeToken<HashMap<String, String>>() {}.type)
        }

        private fun parseHomeDetailData1(response: String): List<ShopDetailEntity> {
            // fastjson getJSONObject and getJSONArray return null for a missing key, so a response
            // without data.data throws when its size is read.
            val root = JSON.parseObject(response)
            val shopDetailEntityList = arrayListOf<ShopDetailEntity>()
            val dataJsonObject = root.getJSONObject("data")
            val dataJsonArray = dataJsonObject.getJSONArray("data")
            for (i in 0 until dataJsonArray.size) {
                val item = dataJsonArray.getJSONObject(i)
                // getIntValue and getLongValue give 0 for a missing key, while getString gives
                // null, so missing text fields reach the entity as null.
                val id = item.getIntValue("id")
                val norms = item.getString("norms")
                val unit = item.getString("unit")
                val price = item.getString("price")
                val retailPrice = item.getString("retail_price")
                val stock = item.getString("stock")
                val generalName = item.getString("general_name")
                val productName = item.getString("product_name")
                val produceUnit = item.getString("produce_unit")
                val imageList = arrayListOf<String>()
                // image_list must be present; a missing array is null and throws on size.
                val imageListJson = item.getJSONArray("image_list")
                for (sub in 0 until imageListJson.size) {
                    imageList.add(imageListJson.getString(sub))
                }
                val full = item.getIntValue("full")
                val forType = item.getIntValue("for_type")
                val forId = item.getIntValue("for_id")
                val forIntro = item.getString("for_intro")
                val already = item.getString("already")
                val fullIntr = item.getString("full_intr")
                val num = item.getIntValue("num")
                val lastDate = item.getString("last_date")
                val endTime = item.getLongValue("end_time")
                val forQuantity = item.getIntValue("for_quantity")
                val tag = item.getString("tag")
                val erp = item.getString("erp")
                val erpName = item.getString("erp_name")
                val mallTag = item.getString("mall_tag")
                val mallDesc = item.getString("mall_desc")
                val coupon = item.getString("coupon")
                val discountPrice = item.getString("discount_price")
                val tagType = item.getIntValue("tag_type")
                val isSeparate = item.getIntValue("is_separate")
                // quantity is read as text and converted with toInt below, so a missing or
                // non-integer value throws and aborts the whole parse.
                val quantity = item.getString("quantity")
                val checked = item.getBoolean("checked")
                // The two unnamed "" arguments fill the constructor parameters that follow
                // produce_unit by position.
                shopDetailEntityList.add(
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
                                "",
                                "",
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
                                coupon = coupon,
                                num = num,
                                tag = tag,
                                tag_type = tagType,
                                mall_tag = mallTag,
                                mall_desc = mallDesc,
                                erp = erp,
                                erp_name = erpName,
                                discount_price = discountPrice,
                                is_separate = isSeparate,
                                quantity = quantity.toInt(),
                                checked = checked
                        )
                )
            }

            // List order matches the response order, and that order becomes the adapter positions
            // used by the click handlers.
            return shopDetailEntityList
        }
    }
}
