/*
 * Shows a bottom-sheet dialog where the user picks a purchase quantity and a batch for a product,
 * then passes the chosen count and batch code to the caller's callback. show() either renders the
 * given entity at once or, when LoginHelper.isQFKX() is true, first posts a detail request and
 * renders the parsed response through updateUI. updateUI builds the dialog, fills its views and
 * wires the minus, plus, package-mode, batch and add-to-cart clicks. Tapping a batch posts a
 * second request whose result goes to updateExistingDialog, which patches the open window without
 * rebuilding it. Companion fields hold the single dialog, the package mode, the chosen batch, the
 * stock and the starting quantity, so only one dialog's state exists at a time.
 */
package com.jm.ec.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.ext.setDINTypeface
import com.jm.core.utils.log.JLogger
import com.jm.ec.R
import com.jm.ec.app.constant.JApi
import com.jm.ec.app.helper.parseBatchCodeOrderDetailData
import com.jm.ec.ui.home.ShopDetailEntity

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.onClick

/**
 * Has no instance members; callers use the companion object's functions and shared fields
 * directly.
 */
class ShopIntroduceHelper {

    companion object {

        /**
         * True steps the quantity by the medium-package unit (for_quantity, or is_separate when
         * that is non-zero); false steps by number_package. updateUI sets it back to true on every
         * call.
         */
        var mediumPackageSelected = true

        /**
         * True when the first batch button is highlighted. It is recomputed only when the batch
         * list is non-empty; otherwise it keeps the value from an earlier call.
         */
        var batchCode1Selected = true //批次号

        /**
         * Batch code handed to the callback. It starts as entity.batchCode and is replaced by the
         * batchNumber of whichever batch button is tapped.
         */
        var myBatchCode: String = "" //批次号

        /**
         * Stock of the most recently rendered entity. Both updateUI and updateExistingDialog
         * refresh it, so after a batch switch the add-to-cart check uses the new batch's stock.
         */
        var myStock = 0

        /**
         * Starting quantity in medium-package mode: medium_package when is_separate is 0,
         * otherwise is_separate. For example, is_separate 0 with medium_package "10" gives 10, and
         * is_separate 6 gives 6.
         */
        var startNumber: Int = 0

        /**
         * The one dialog shared by all calls. The cancel icon and a successful add-to-cart null
         * it, so the next show() builds a new one.
         */
        private var introduceDialog: AlertDialog? = null

        fun show(context: Context, entity: ShopDetailEntity, addShopCarEvent: (count: Int, batchNumber: String) -> Unit) {
            // Dismisses an open dialog before reopening, but keeps the reference, so updateUI can
            // reuse it for the same activity.
            if (introduceDialog != null && introduceDialog!!.isShowing) {
                introduceDialog?.dismiss()
            }

            if (LoginHelper.isQFKX()) {
                // In this branch the entity passed in only supplies id and batchCode; everything
                // shown comes from the server response.
                fetchDetailInfo(entity.id, entity.batchCode, context, addShopCarEvent)
            } else {
                updateUI(entity, context, addShopCarEvent)
            }

        }

        //查看商品详情
        private fun fetchDetailInfo(goodsId: Int, batchCode: String, context: Context, addShopCarEvent: (count: Int, batchNumber: String) -> Unit) {
            // Posts the product id and batch code with a loading indicator tied to the context.
            // Only the success body is handled, and it goes to handleDetailInfo.
            RestClient.builder()
                .url(JApi.QF_SHOP_DETAIL_INFO)
                .params("id", goodsId)
                .params("batch_code", batchCode)
                .loader(context)
                .success { s -> handleDetailInfo(s, context, addShopCarEvent) }
                .build()
                .post()
        }

        /**
         * Logs the raw response, then treats the string code "200" as success and renders the
         * parsed entity. Any other code shows the server's msg as a toast. An exception from
         * parsing or rendering is caught with no action, so no dialog is shown in that case.
         */
        private fun handleDetailInfo(response: String, context: Context, addShopCarEvent: (count: Int, batchNumber: String) -> Unit) {
            JLogger.json(response)
            try {
                val json: JSONObject = JSON.parseObject(response)
                val code = json.getString("code")
                if ("200" == code) {
                    updateUI(parseBatchCodeOrderDetailData(response), context, addShopCarEvent)
                } else {
                    ToastUtils.showShort(json.getString("msg"))
                }
            } catch (e: Exception) {
            }
        }

        private fun updateUI(entity: ShopDetailEntity, context: Context, addShopCarEvent: (count: Int, batchNumber: String) -> Unit) {
            // Read first, because the add-to-cart click compares the entered quantity against this
            // shared value rather than against the entity.
            myStock = entity.stock.toInt()
            startNumber = if (entity.is_separate == 0) {
                entity.medium_package.toInt()
            } else {
                entity.is_separate
            }
            // Each render starts in medium-package mode, so the minus, plus and add-to-cart logic
            // start from the medium-package unit.
            mediumPackageSelected = true
            // A dialog made for another activity is not reused: its window is gone.
            if (introduceDialog?.ownerActivity !== context) {
                // Only ever created here. The shop_introduce_full_dialog style is applied before
                // the window is configured below.
                introduceDialog = AlertDialog.Builder(context, R.style.shop_introduce_full_dialog).create()
            }
            // The dialog is shown before its window content is set. A dialog that is already
            // showing, from a second call on the same activity, is reused as it is.
            if (!introduceDialog!!.isShowing) {
                introduceDialog!!.show()
            }
            val window = introduceDialog!!.window
            // Setting the content again inflates a fresh layout each time, so the views looked up
            // below start from the layout's defaults and carry no listeners from an earlier
            // render.
            window?.setContentView(R.layout.dialog_shop_introduce_info)
            window?.setWindowAnimations(R.style.anim_panel_up_from_bottom)
            window?.setGravity(Gravity.BOTTOM)
            val params = window?.attributes
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.WRAP_CONTENT
            params?.dimAmount = 0.5f
            // This is a plain assignment, so FLAG_DIM_BEHIND replaces the window's other flags
            // instead of being added to them. The width, height and dim amount take effect only
            // when the attributes are assigned back on the next line.
            params?.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            window?.attributes = params
            //弹窗关闭
            window?.findViewById<ImageView>(R.id.iv_cancel)?.onClick {
                // Clearing the reference makes the next show() create a new dialog instead of
                // reusing this cancelled one.
                introduceDialog!!.cancel()
                introduceDialog = null
            }
            // Every lookup goes through window?., so each view reference is nullable and each
            // later use guards with ?. or a null check.
            val t1 = window?.findViewById<TextView>(R.id.t1)
            val tvOldPrice = window?.findViewById<TextView>(R.id.tv_price_new_5)
            val tvMinus = window?.findViewById<TextView>(R.id.tv_minus)
            val tvAdd = window?.findViewById<TextView>(R.id.tv_add)
            val tvCar = window?.findViewById<TextView>(R.id.tv_add_to_shop_car)
            val etNumber = window?.findViewById<EditText>(R.id.et_number)
            val ivCover = window?.findViewById<ImageView>(R.id.iv_shop_pic)
            val tvName = window?.findViewById<TextView>(R.id.tv_shop_name)
            val tvSpecs = window?.findViewById<TextView>(R.id.tv_specification)
            val tvPrice = window?.findViewById<TextView>(R.id.tv_current_price)
            val tvMaker = window?.findViewById<TextView>(R.id.tv_maker)
            val tvTime = window?.findViewById<TextView>(R.id.tv_time)
            val tvBuyLimit = window?.findViewById<TextView>(R.id.tv_buy_limit)
            val layoutBuyLimit = window?.findViewById<LinearLayoutCompat>(R.id.layout_buy_limit)
            val tvBatchCode1 = window?.findViewById<TextView>(R.id.tv_batch_code_1)
            val tvBatchCode2 = window?.findViewById<TextView>(R.id.tv_batch_code_2)
            val layoutShopActivity = window?.findViewById<LinearLayoutCompat>(R.id.layout_shop_activity_new)
            val tvZBZ = window?.findViewById<TextView>(R.id.tv_zbz)
            val tvJZ = window?.findViewById<TextView>(R.id.tv_jz)


            if (entity.batchCodeArray.isNotEmpty()) {
                // The first batch is highlighted when the entity's last_date equals the first
                // batch's expireDate; otherwise the second batch is highlighted.
                batchCode1Selected = entity.last_date == entity.batchCodeArray[0].expireDate
            }

            myBatchCode = entity.batchCode
            if (batchCode1Selected) {
                tvBatchCode1?.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_blue_5)
                tvBatchCode1?.setTextColor(Color.WHITE)
                tvBatchCode2?.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_grey_stoke_1)
                tvBatchCode2?.setTextColor(Color.parseColor("#666666"))
            } else {
                tvBatchCode2?.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_blue_5)
                tvBatchCode2?.setTextColor(Color.WHITE)
                tvBatchCode1?.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_grey_stoke_1)
                tvBatchCode1?.setTextColor(Color.parseColor("#666666"))
            }

            // A non-empty del_price switches the label and shows the original price, struck
            // through, next to the current price.
            t1?.text = if (entity.del_price.isNotEmpty()) "特价" else "供应价"
            tvOldPrice?.text = if (entity.del_price.isNotEmpty()) {
                "原价 ¥${entity.del_price}"
            } else {
                ""
            }
            if (entity.del_price.isNotEmpty()) {
                // Assigning the paint flags replaces the text view's other paint flags with the
                // strike-through flag alone.
                tvOldPrice?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }

            // The medium-package label shows startNumber, so with is_separate non-zero it shows
            // the split size and not medium_package.
            tvZBZ?.text = "中包装/${startNumber}"
            tvJZ?.text = "件装/${entity.number_package}"
            tvMaker?.text = entity.produce_unit
            tvName?.text = entity.product_name
            tvSpecs?.text = entity.norms
            tvTime?.text = "优于${entity.last_date}"
            // The block that checks is_separate further down sets this field again to the same
            // starting quantity, in string form.
            etNumber?.setText(startNumber.toString())
            tvPrice?.text = entity.price
            tvPrice?.setDINTypeface()
            // Only for_type 2 and 4 reveal a row. Any other value leaves both rows at their layout
            // state.
            when (entity.for_type) {
                2 -> {
                    window?.findViewById<LinearLayoutCompat>(R.id.layout_act_tj)?.visibility = View.VISIBLE
                    window?.findViewById<TextView>(R.id.tv_act_tj_desc)?.text = entity.for_intro

                }
                //满赠
                4 -> {
                    //满赠相关的布局展示
                    window?.findViewById<LinearLayoutCompat>(R.id.layout_act_mz)?.visibility = View.VISIBLE
                    window?.findViewById<TextView>(R.id.tv_act_mz_desc)?.text = entity.for_intro
                }
            }
            // At most two batches are offered: index 0 on the first button and index 1 on the
            // second, which is hidden when the list has just one entry.
            if (entity.batchCodeArray.isNotEmpty()) {
                window?.findViewById<ConstraintLayout>(R.id.layout_shop_batch_code)?.visibility = View.VISIBLE
                tvBatchCode1?.text = "近-优于${entity.batchCodeArray[0].expireDate}"
                if (entity.batchCodeArray.size > 1) {
                    tvBatchCode2?.visibility = View.VISIBLE
                    tvBatchCode2?.text = "优于${entity.batchCodeArray[1].expireDate}"
                } else {
                    tvBatchCode2?.visibility = View.GONE
                }
            } else {
                window?.findViewById<ConstraintLayout>(R.id.layout_shop_batch_code)?.visibility = View.GONE
            }
            if (entity.bag_info.isNotEmpty()) {
                window?.findViewById<LinearLayoutCompat>(R.id.layout_act_wlld)?.visibility = View.VISIBLE
                window?.findViewById<TextView>(R.id.tv_act_wlld_desc)?.text = entity.bag_info
            }
            if (entity.full > 0 && entity.full_intr.isNotEmpty()) {
                window?.findViewById<LinearLayoutCompat>(R.id.layout_act_qccx)?.visibility = View.VISIBLE
                window?.findViewById<TextView>(R.id.tv_act_qccx_desc)?.text = entity.full_intr
            }

            // The activity container is hidden only when all five descriptions are empty.
            // for_intro is checked here whatever for_type is, and full_intr whatever full is.
            if (TextUtils.isEmpty(entity.bag_info) && TextUtils.isEmpty(entity.full_intr) && TextUtils.isEmpty(entity.for_intro)
                && TextUtils.isEmpty(entity.bargain_desc) && TextUtils.isEmpty(entity.integral_desc)
            ) {
                layoutShopActivity?.visibility = View.GONE
            } else {
                layoutShopActivity?.visibility = View.VISIBLE
            }

            if (entity.bargain_desc.isNotEmpty()) {
                window?.findViewById<LinearLayoutCompat>(R.id.layout_act_yj)?.visibility = View.VISIBLE
                window?.findViewById<TextView>(R.id.tv_act_yj_desc)?.text = entity.bargain_desc
            }

            if (entity.integral_desc.isNotEmpty()) {
                window?.findViewById<LinearLayoutCompat>(R.id.layout_act_jf)?.visibility = View.VISIBLE
                window?.findViewById<TextView>(R.id.tv_act_jf_desc)?.text = entity.integral_desc
            }

            //展示限购
            if (entity.num > 0) {
                tvBuyLimit?.text = entity.num.toString()
                layoutBuyLimit?.visibility = View.VISIBLE
            } else {
                layoutBuyLimit?.visibility = View.GONE
            }

            if (entity.is_separate != 0) { //有分批发
                etNumber?.setText(entity.is_separate.toString())
            } else {
                etNumber?.setText(entity.medium_package)
            }

            // The cover shows the first image URL, or a placeholder drawable when the list is
            // empty.
            if (entity.image_list.size == 0) {
                Glide.with(context).load(R.drawable.ic_no_goods).into(ivCover!!)
            } else {
                Glide.with(context).load(entity.image_list[0]).into(ivCover!!)
            }

            // The watcher is attached to the freshly inflated field, so it fires once per edit for
            // this render.
            etNumber?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    // Empty text is skipped, and non-empty text is parsed with toInt. The cursor
                    // moves to the end only when the value is within stock (or a positive limit
                    // exists) and does not exceed a positive limit.
                    if (!TextUtils.isEmpty(s.toString())) {
                        if (s.toString().toInt() > entity.stock.toInt() && entity.num == 0) {    //如果库存不足

                        } else if (s.toString().toInt() > entity.num && entity.num > 0) {  //如果有限购

                        } else {
                            etNumber.setSelection(etNumber.text.length)
                        }
                    }
                }
            })

            // The minus click works on the typed value and never goes below one step. In medium
            // mode the step and the floor are both for_quantity (or is_separate). With a step of
            // 5: 12 becomes 7, 8 becomes 5 (since 3 is not above 5), and 5 stays 5 with a toast.
            tvMinus?.onClick {
                if (!TextUtils.isEmpty(etNumber?.text.toString())) {

                    if (mediumPackageSelected) {
                        // The floor check uses equality, so a typed value below the step goes to
                        // the else branch. For example, 3 minus a step of 5 gives -2, which is
                        // clamped to 5.
                        if (etNumber?.text.toString().toInt() == (if (entity.is_separate == 0) entity.for_quantity else entity.is_separate)) { //已经减到中包装的数量了
                            if (entity.is_separate == 0) {
                                etNumber?.setText(entity.for_quantity.toString())
                                ToastUtils.showShort("不可以再减少了")
                            } else {
                                etNumber?.setText(entity.is_separate.toString())
                                ToastUtils.showShort("不可以再减少了")
                            }
                        } else {    //数量还高于中包装
                            if (entity.is_separate == 0) {
                                val cal = etNumber?.text.toString().toInt() - entity.for_quantity
                                etNumber?.setText(if (cal > entity.for_quantity) {
                                    cal
                                } else {
                                    entity.for_quantity
                                }.toString())
                            } else {
                                val cal = etNumber?.text.toString().toInt() - entity.is_separate
                                etNumber?.setText(if (cal > entity.is_separate) {
                                    cal
                                } else {
                                    entity.is_separate
                                }.toString())
                            }
                        }
                    } else {    //如果当前选的是件装

                        // In piece mode the step and the floor are number_package. With 20: 50
                        // becomes 30, 35 becomes 20 (15 is clamped), and anything at or below 20
                        // is reset to 20 with a toast.
                        if (etNumber?.text.toString().toInt() <= entity.number_package.toInt()) {
                            etNumber?.setText(entity.number_package)
                            ToastUtils.showShort("不可以再减少了")
                        } else {
                            val cal = etNumber?.text.toString().toInt() - entity.number_package.toInt()
                            etNumber?.setText((if (cal > entity.number_package.toInt()) {
                                cal
                            } else {
                                entity.number_package.toInt()
                            }).toString())
                        }
                    }
                }
            }

            // The plus click adds one step with no upper bound. Stock and limit are enforced only
            // when adding to the cart.
            tvAdd?.onClick {
                if (!TextUtils.isEmpty(etNumber?.text.toString())) {
                    if (mediumPackageSelected) {
                        if (entity.is_separate == 0) {   //没有分批发
                            etNumber?.setText((etNumber?.text.toString().toInt() + entity.for_quantity).toString())
                        } else {    //有分批发
                            etNumber?.setText((etNumber?.text.toString().toInt() + entity.is_separate).toString())
                        }
                    } else {    //如果当前选的是件装
                        etNumber?.setText((etNumber?.text.toString().toInt() + entity.number_package.toInt()).toString())
                    }
                }
            }

            if (tvZBZ != null) {
                // Switches to medium-package mode, swaps the two highlights and resets the
                // quantity to startNumber, so a quantity entered in piece mode is discarded.
                tvZBZ.onClick {
                    mediumPackageSelected = true
                    tvZBZ.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_blue_5)
                    tvZBZ.setTextColor(Color.WHITE)
                    tvJZ?.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_grey_stoke_1)
                    tvJZ?.setTextColor(Color.parseColor("#666666"))
                    //输入框数量改变
                    etNumber?.setText(startNumber.toString())
                }
            }
            if (tvJZ != null) {
                // Switches to piece mode and resets the quantity to number_package, the piece-mode
                // floor.
                tvJZ.onClick {
                    mediumPackageSelected = false
                    tvJZ.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_blue_5)
                    tvJZ.setTextColor(Color.WHITE)
                    tvZBZ?.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_grey_stoke_1)
                    tvZBZ?.setTextColor(Color.parseColor("#666666"))
                    etNumber?.setText(entity.number_package)
                }
            }



            //生产批号选中状态
            if (tvBatchCode1 != null) {
                // The first button is visible only when the batch list is non-empty, so index 0
                // exists whenever it can be tapped. The selected batchNumber becomes myBatchCode
                // and is sent to the server to refresh the prices and stock shown.
                tvBatchCode1.onClick {
                    batchCode1Selected = true
                    tvBatchCode1.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_blue_5)
                    tvBatchCode1.setTextColor(Color.WHITE)
                    tvBatchCode2?.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_grey_stoke_1)
                    tvBatchCode2?.setTextColor(Color.parseColor("#666666"))

                    // The click handlers capture this call's entity, so the steps, limits and
                    // batch list stay those of the first render. Only myStock and myBatchCode
                    // follow the refreshed batch.
                    myBatchCode = entity.batchCodeArray[0].batchNumber
                    fetchDetailInfoForUpdate(entity.id, myBatchCode, context)
                }
            }

            if (tvBatchCode2 != null) {
                // The second button is made visible only when at least two batches exist, so index
                // 1 is present when it is tapped.
                tvBatchCode2.onClick {
                    batchCode1Selected = false
                    tvBatchCode2.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_blue_5)
                    tvBatchCode2.setTextColor(Color.WHITE)
                    tvBatchCode1?.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_grey_stoke_1)
                    tvBatchCode1?.setTextColor(Color.parseColor("#666666"))

                    myBatchCode = entity.batchCodeArray[1].batchNumber
                    fetchDetailInfoForUpdate(entity.id, myBatchCode, context)
                }
            }


            //关闭弹窗 加入购物车
            if (tvCar != null) {
                tvCar.onClick {
                    // Checks run in a fixed order, and each failure shows a toast and keeps the
                    // dialog open: no stock, empty input, over stock, then over a positive limit.
                    if (myStock == 0) {
                        ToastUtils.showShort("该商品即将到货~")
                        return@onClick
                    }
                    if (TextUtils.isEmpty(etNumber?.text.toString())) {
                        ToastUtils.showShort("请输入购买数量")
                        return@onClick
                    }
                    if (etNumber?.text.toString().toInt() > myStock) {
                        ToastUtils.showShort("该商品的最大库存数量:$myStock")
                        return@onClick
                    }
                    if (etNumber?.text.toString().toInt() > entity.num && entity.num > 0) {   //如果有限购
                        ToastUtils.showShort("该商品存在限购，最大购买数量：${entity.num}")
                        return@onClick
                    }
                    if (mediumPackageSelected) {    //如果当前选的是中包装
                        // In medium mode the count sent is at least this minimum, and with a
                        // non-zero is_separate it is rounded down to a multiple of it.
                        val minCountNeedToBuy = if (entity.is_separate == 0) entity.for_quantity else entity.is_separate //根据是否有分批发确定中包装的件数
                        if (etNumber?.text.toString().toInt() >= minCountNeedToBuy) {   //如果数量不小于中包装的件数
                            if (entity.is_separate == 0) {
                                addShopCarEvent.invoke(
                                    etNumber?.text.toString().toInt(),
                                    myBatchCode
                                )
                            } else {    //有分批发的按整除的数量购买
                                // Rounds down to a whole number of split units. For example, with
                                // is_separate 6, an input of 20 sends 20 - 20 % 6 = 18.
                                addShopCarEvent.invoke(
                                    etNumber?.text.toString().toInt().minus(etNumber?.text.toString().toInt().rem(entity.is_separate)),
                                    myBatchCode
                                )
                            }
                        } else {
                            // A quantity below the minimum is raised to it instead of being
                            // rejected. For example, with for_quantity 5, an input of 3 sends 5.
                            addShopCarEvent.invoke(
                                minCountNeedToBuy,
                                myBatchCode
                            )
                        }
                    } else {    //如果当前选的是件装
                        if (etNumber?.text.toString().toInt() >= entity.number_package.toInt()) { //如果件装的数量不小于件装的标准
                            // Only piece mode writes the chosen batch back into the entity; medium
                            // mode passes it through the callback only.
                            entity.batchCode = myBatchCode
                            // Rounds down to whole packages. For example, with number_package 20,
                            // an input of 45 sends 40.
                            addShopCarEvent.invoke(
                                etNumber?.text.toString().toInt().minus(etNumber?.text.toString().toInt().rem(entity.number_package.toInt())),
                                myBatchCode
                            )

                        } else {
                            // Below one package, the count sent is num when a limit exists,
                            // otherwise one package. For example, with num 0 and number_package
                            // 20, an input of 15 sends 20.
                            val myAddNumber = if (entity.num == 0) {
                                entity.number_package.toInt()
                            } else {
                                entity.num
                            }
                            entity.batchCode = myBatchCode
                            addShopCarEvent.invoke(
                                myAddNumber,
                                myBatchCode
                            )
                        }
                    }
                    // Closes the dialog after the callback and clears the reference, so the next
                    // show() builds a new dialog.
                    introduceDialog!!.cancel()
                    introduceDialog = null
                }
            }
        }

        /**
         * 更新生产批号相关信息
         */
        private fun fetchDetailInfoForUpdate(goodsId: Int, batchCode: String, context: Context) {
            // Same request as fetchDetailInfo but with no loading indicator. Its result patches
            // the open dialog instead of opening a new one.
            RestClient.builder()
                .url(JApi.QF_SHOP_DETAIL_INFO)
                .params("id", goodsId)
                .params("batch_code", batchCode)
                .success { s -> handleDetailInfoForUpdate(s, context) }
                .build()
                .post()
        }

        /**
         * Uses the same success test as handleDetailInfo, and likewise drops any exception, in
         * which case the dialog keeps its previous content.
         */
        private fun handleDetailInfoForUpdate(response: String, context: Context) {
            try {
                val json: JSONObject = JSON.parseObject(response)
                val code = json.getString("code")
                if ("200" == code) {
                    updateExistingDialog(parseBatchCodeOrderDetailData(response), context)
                } else {
                    ToastUtils.showShort(json.getString("msg"))
                }
            } catch (e: Exception) {
            }
        }

        /**
         * 如果查看详情后更新，不再执行弹窗操作，直接更新
         */
        private fun updateExistingDialog(entity: ShopDetailEntity, context: Context) {
            // If the dialog was closed before the response arrived, the reference is null and the
            // response is ignored. Only myStock among the shared fields is refreshed; startNumber,
            // the quantity and the package labels stay as they were.
            val window = introduceDialog?.window ?: return
            myStock = entity.stock.toInt()
            //弹窗关闭
            window.findViewById<ImageView>(R.id.iv_cancel)?.onClick {
                introduceDialog!!.cancel()
                introduceDialog = null
            }
            //改变状态以及相关UI
            //单价新布局赋值
            val t1 = window.findViewById<TextView>(R.id.t1)
            val tvOldPrice = window.findViewById<TextView>(R.id.tv_price_new_5)
            val tvName = window.findViewById<TextView>(R.id.tv_shop_name)
            val tvSpecs = window.findViewById<TextView>(R.id.tv_specification)
            val tvPrice = window.findViewById<TextView>(R.id.tv_current_price)
            val tvMaker = window.findViewById<TextView>(R.id.tv_maker)
            val tvTime = window.findViewById<TextView>(R.id.tv_time)
            val tvBuyLimit = window.findViewById<TextView>(R.id.tv_buy_limit)
            val layoutBuyLimit = window.findViewById<LinearLayoutCompat>(R.id.layout_buy_limit)
            val tvBatchCode1 = window.findViewById<TextView>(R.id.tv_batch_code_1)
            val tvBatchCode2 = window.findViewById<TextView>(R.id.tv_batch_code_2)
            val layoutShopActivity = window.findViewById<LinearLayoutCompat>(R.id.layout_shop_activity_new)

            // The same five-description rule as in updateUI decides whether the activity container
            // is shown.
            if (TextUtils.isEmpty(entity.bag_info) && TextUtils.isEmpty(entity.full_intr) && TextUtils.isEmpty(entity.for_intro)
                && TextUtils.isEmpty(entity.bargain_desc) && TextUtils.isEmpty(entity.integral_desc)
            ) {
                layoutShopActivity?.visibility = View.GONE
            } else {
                layoutShopActivity?.visibility = View.VISIBLE
            }

            if (entity.batchCodeArray.isNotEmpty()) {
                // The highlight follows which batch's expireDate matches the returned last_date,
                // so it can differ from the button just tapped if the server returns another date.
                batchCode1Selected = entity.last_date == entity.batchCodeArray[0].expireDate
            }

            if (batchCode1Selected) {
                tvBatchCode1?.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_blue_5)
                tvBatchCode1?.setTextColor(Color.WHITE)
                tvBatchCode2?.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_grey_stoke_1)
                tvBatchCode2?.setTextColor(Color.parseColor("#666666"))
            } else {
                tvBatchCode2?.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_blue_5)
                tvBatchCode2?.setTextColor(Color.WHITE)
                tvBatchCode1?.backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.background_grey_stoke_1)
                tvBatchCode1?.setTextColor(Color.parseColor("#666666"))
            }

            t1?.text = if (entity.del_price.isNotEmpty()) "特价" else "供应价"
            tvOldPrice?.text = if (entity.del_price.isNotEmpty()) {
                "原价 ¥${entity.del_price}"
            } else {
                ""
            }
            if (entity.del_price.isNotEmpty()) {
                tvOldPrice?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }
            tvMaker?.text = entity.produce_unit
            tvName?.text = entity.product_name
            tvSpecs?.text = entity.norms
            tvTime?.text = "优于${entity.last_date}"
            tvPrice?.text = entity.price
            tvPrice?.setDINTypeface()
            // The window content is not rebuilt here, so every activity row is hidden first.
            // Without this, rows revealed for the previous batch would stay visible when the new
            // data has no such activity.
            window.findViewById<LinearLayoutCompat>(R.id.layout_act_tj)?.visibility = View.GONE
            window.findViewById<LinearLayoutCompat>(R.id.layout_act_mz)?.visibility = View.GONE
            window.findViewById<LinearLayoutCompat>(R.id.layout_act_wlld)?.visibility = View.GONE
            window.findViewById<LinearLayoutCompat>(R.id.layout_act_qccx)?.visibility = View.GONE
            window.findViewById<LinearLayoutCompat>(R.id.layout_act_yj)?.visibility = View.GONE
            window.findViewById<LinearLayoutCompat>(R.id.layout_act_jf)?.visibility = View.GONE

            when (entity.for_type) {
                2 -> {
                    window.findViewById<LinearLayoutCompat>(R.id.layout_act_tj)?.visibility = View.VISIBLE
                    window.findViewById<TextView>(R.id.tv_act_tj_desc)?.text = entity.for_intro
                }
                //满赠
                4 -> {
                    //满赠相关的布局展示
                    window.findViewById<LinearLayoutCompat>(R.id.layout_act_mz)?.visibility = View.VISIBLE
                    window.findViewById<TextView>(R.id.tv_act_mz_desc)?.text = entity.for_intro
                }
            }

            // The batch button texts are refreshed from the new entity; their click handlers still
            // read the batch list captured by updateUI.
            if (entity.batchCodeArray.isNotEmpty()) {
                window.findViewById<ConstraintLayout>(R.id.layout_shop_batch_code)?.visibility = View.VISIBLE
                tvBatchCode1?.text = "近-优于${entity.batchCodeArray[0].expireDate}"
                if (entity.batchCodeArray.size > 1) {
                    tvBatchCode2?.visibility = View.VISIBLE
                    tvBatchCode2?.text = "优于${entity.batchCodeArray[1].expireDate}"
                } else {
                    tvBatchCode2?.visibility = View.GONE
                }
            } else {
                window.findViewById<ConstraintLayout>(R.id.layout_shop_batch_code)?.visibility = View.GONE
            }

            if (entity.bag_info.isNotEmpty()) {
                window.findViewById<LinearLayoutCompat>(R.id.layout_act_wlld)?.visibility = View.VISIBLE
                window.findViewById<TextView>(R.id.tv_act_wlld_desc)?.text = entity.bag_info
            }
            if (entity.full > 0 && entity.full_intr.isNotEmpty()) {
                window.findViewById<LinearLayoutCompat>(R.id.layout_act_qccx)?.visibility = View.VISIBLE
                window.findViewById<TextView>(R.id.tv_act_qccx_desc)?.text = entity.full_intr
            }

            if (entity.bargain_desc.isNotEmpty()) {
                window.findViewById<LinearLayoutCompat>(R.id.layout_act_yj)?.visibility = View.VISIBLE
                window.findViewById<TextView>(R.id.tv_act_yj_desc)?.text = entity.bargain_desc
            }

            if (entity.integral_desc.isNotEmpty()) {
                window.findViewById<LinearLayoutCompat>(R.id.layout_act_jf)?.visibility = View.VISIBLE
                window.findViewById<TextView>(R.id.tv_act_jf_desc)?.text = entity.integral_desc
            }

            //展示限购
            if (entity.num > 0) {
                tvBuyLimit?.text = entity.num.toString()
                layoutBuyLimit?.visibility = View.VISIBLE
            } else {
                layoutBuyLimit?.visibility = View.GONE
            }
        }


    }
}
