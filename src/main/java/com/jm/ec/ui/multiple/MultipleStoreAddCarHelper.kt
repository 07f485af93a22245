/*
 * Shows a bottom dialog that lists stores for bulk-buying one goods item, lets the user select
 * stores and set a quantity per store, then posts the selected rows to the purchase cart. show
 * builds the dialog and wires click handlers that edit the adapter's data list in place, and that
 * list is the state every handler and the upload read. Confirm checks the quantities against stock
 * before uploadSelectInfo sends the JSON built by getSelectShopList. On a "200" reply the caller's
 * callback runs, the cart count is refreshed and the dialog closes.
 */
package com.jm.ec.ui.multiple

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.net.RestClient
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.RequestShopNumHelper
import org.jetbrains.anko.onClick

/**
 *
 *@description:集采加入购物车
 */
class MultipleStoreAddCarHelper {
    companion object {
        /**
         * Once confirm is clicked with any selected row that has a non-zero quantity, stock must
         * be non-null text that parses as an Int, because it is read with !! and toInt().
         */
        fun show(
            context: Context,
            stock: String?,
            goodsId: Int?,
            batchCode: String?,
            entity: List<MultipleStoreAddCarEntity>,
            addSuccessEvent: () -> Unit
        ) {
            val introduceDialog = AlertDialog.Builder(context, R.style.shop_introduce_full_dialog).create()
            if (!introduceDialog.isShowing) {
                introduceDialog.show()
            }
            // The content layout is set on the window after show(), so every findViewById below
            // resolves against that layout.
            var window = introduceDialog.window
            if (window != null) {
                window.setContentView(R.layout.dialog_multiple_store_introduce_info)
                window.setWindowAnimations(R.style.anim_panel_up_from_bottom)
                window.setGravity(Gravity.BOTTOM)
            }
            var lp: WindowManager.LayoutParams? = window?.attributes
            lp?.width = WindowManager.LayoutParams.MATCH_PARENT
            lp?.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp?.dimAmount = 0.5f
            // Plain assignment replaces all window flags with FLAG_DIM_BEHIND alone, which,
            // together with dimAmount, dims the screen behind the dialog by half.
            lp?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            window?.attributes = lp

            var rv: RecyclerView? = window?.findViewById(R.id.recycler_multiple_select)
            var tvConfirm: TextView? = window?.findViewById(R.id.tv_add_to_shop_car)
            val multipleShopListAdapter = MultipleShopListAdapter(R.layout.item_multiple_store_add_car_list)

            //全选//反选
            val tvAll = window?.findViewById<TextView>(R.id.tv_qx)
            val tvAllNot = window?.findViewById<TextView>(R.id.tv_fx)
            val tvCancel = window?.findViewById<ImageView>(R.id.iv_cancel)
            tvCancel?.onClick {
                introduceDialog.dismiss()
            }
            rv?.layoutManager = LinearLayoutManager(context)
            rv?.adapter = multipleShopListAdapter
            multipleShopListAdapter?.setNewData(entity)
            // The handler edits the row at position p in place and refreshes only that row, and
            // every action is refused with a toast when the row is disabled.
            multipleShopListAdapter?.setOnItemChildClickListener { a, v, p ->
                when (v.id) {
                    R.id.tv_minus -> {//-
                        if (multipleShopListAdapter.data[p].disabled) {
                            ToastUtils.showShort("该门店暂不可下单该商品")
                        } else {
                            // Minus stops at 1: a quantity of 2 becomes 1, and 1 stays 1.
                            if (multipleShopListAdapter.data[p].quantity == 1) {
                                multipleShopListAdapter.data[p].quantity = 1
                            } else {
                                multipleShopListAdapter.data[p].quantity =
                                    --multipleShopListAdapter.data[p].quantity
                            }
                            multipleShopListAdapter.notifyItemChanged(p)
                        }
                    }
                    R.id.tv_add -> {
                        if (multipleShopListAdapter.data[p].disabled) {
                            ToastUtils.showShort("该门店暂不可下单该商品")
                        } else {
                            // No upper bound is applied here, and stock is checked only when
                            // confirm is clicked.
                            multipleShopListAdapter.data[p].quantity =
                                ++multipleShopListAdapter.data[p].quantity
                            multipleShopListAdapter.notifyItemChanged(p)
                        }
                    }
                    R.id.iv_status -> {
                        if (multipleShopListAdapter.data[p].disabled) {
                            ToastUtils.showShort("该门店暂不可下单该商品")
                        } else {
                            val isSelected = multipleShopListAdapter.data[p].isSelected
                            multipleShopListAdapter.data[p]?.isSelected = !isSelected
                            multipleShopListAdapter.notifyItemChanged(p)
                        }
                    }
                }
            }
            // Select-all marks only rows that are not disabled, so disabled rows keep whatever
            // selection they already had.
            tvAll?.onClick {
                for (index in 0 until (multipleShopListAdapter.data.size)) {
                    if (!multipleShopListAdapter.data[index].disabled) {
                        multipleShopListAdapter.data[index].isSelected = true
                    }
                }
                multipleShopListAdapter.notifyDataSetChanged()
            }
            // Invert flips only rows that are not disabled, so two presses restore the earlier
            // selection.
            tvAllNot?.onClick {
                for (index in 0 until (multipleShopListAdapter.data.size)) {
                    if (!multipleShopListAdapter.data[index].disabled) {
                        multipleShopListAdapter.data[index].isSelected =
                            !multipleShopListAdapter.data[index].isSelected
                    }
                }
                multipleShopListAdapter.notifyDataSetChanged()
            }

            tvConfirm?.onClick {
                // Each selected row must have a non-zero quantity no larger than stock, and the
                // sum must be above 0 and no larger than stock. With stock "10", rows of 4 and 5
                // pass with a total of 9, while 4 and 7 pass row by row but fail on a total of 11.
                var totalBuyNum = 0
                for (index in 0 until (multipleShopListAdapter.data.size)) {
                    if (multipleShopListAdapter.data[index].isSelected) {
                        val buyNum = multipleShopListAdapter.data[index].quantity

                        if (buyNum == 0) {
                            ToastUtils.showShort("输入数量不合规")
                            // The first failing row shows its toast and stops the whole confirm,
                            // so no upload happens.
                            return@onClick
                        } else if (buyNum > stock!!.toInt()) {
                            ToastUtils.showShort("该商品最大购买数量：$stock")
                            return@onClick
                        }

                        totalBuyNum += buyNum
                    }
                }

                // A total of 0 means no row was selected, and it gets the store-selection toast.
                if (totalBuyNum <= 0) {
                    ToastUtils.showShort("请勾选门店")
                    return@onClick
                } else if (totalBuyNum > stock!!.toInt()) {
                    ToastUtils.showShort("该商品最大购买数量：$stock")
                    return@onClick
                } else {
                    // The dialog stays open here, and only a successful server reply closes it.
                    uploadSelectInfo(multipleShopListAdapter, goodsId, batchCode, introduceDialog, addSuccessEvent)
                }
            }


        }

        private fun uploadSelectInfo(
            multipleShopListAdapter: MultipleShopListAdapter,
            goodsId: Int?,
            batchCode: String?,
            introduceDialog: AlertDialog,
            addSuccessEvent: () -> Unit
        ) {
            // The selected rows are sent as a single "data" form parameter that holds the JSON
            // array text.
            RestClient.builder()
                .url(JApi.MULTIPLE_STORE_ADD_TO_PURCHASE_CAR_NEW)
                .params("data", getSelectShopList(multipleShopListAdapter, goodsId, batchCode).toString())
                .success { response ->
                    JLogger.json(response)
                    // If the response cannot be parsed, the exception is swallowed, so no toast
                    // shows and the dialog stays open.
                    try {
                        val rootJson = JSON.parseObject(response)
                        // The code is compared as a string, and on a match the callback runs
                        // first, then the cart number refresh, then the dialog is cancelled.
                        if (rootJson.getString("code") == "200") {
                            addSuccessEvent()
                            RequestShopNumHelper.showNumber()
                            introduceDialog.cancel()
                        } else {
                            // Any other code shows the server's msg text and leaves the dialog
                            // open so the user can adjust and retry.
                            ToastUtils.showShort(rootJson.getString("msg"))
                        }
                    } catch (ignore: Exception) {
                    }

                }
                .build()
                .post()

        }

        /**
         * Builds one object for each row whose isSelected is true, with goodsId and batchCode
         * repeated in every object. For example, row A selected with quantity 2 and row B
         * unselected gives a one-element array holding A's memberId and quantity 2.
         */
        private fun getSelectShopList(
            multipleShopListAdapter: MultipleShopListAdapter,
            goodsId: Int?,
            batchCode: String?
        ): JSONArray {
            val array = JSONArray()
            for (index in 0 until (multipleShopListAdapter.data.size)) {
                // This checks only isSelected and not disabled, so a disabled row that starts out
                // selected is still sent.
                if (multipleShopListAdapter.data[index].isSelected) {
                    val jsonObj = JSONObject()
                    jsonObj["goods_id"] = goodsId
                    jsonObj["member_id"] = multipleShopListAdapter.data[index].memberId
                    jsonObj["quantity"] = multipleShopListAdapter.data[index].quantity
                    jsonObj["batch_code"] = batchCode
                    array.add(jsonObj)
                }
            }
            return array
        }
    }

}
