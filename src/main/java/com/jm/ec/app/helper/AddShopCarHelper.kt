/*
 * Adds a goods item to the purchase car by one of three server calls, chosen from the login state.
 * A multi-store account gets a member-list request that opens a picker. An isQFKX account gets a
 * post of a one-item JSON data array. Any other account gets a plain post of goods id, quantity,
 * type and for_id. The two direct posts share addInfo, which runs the caller's success callback
 * and then refreshes the car count; the multi-store path hands the callback to
 * MultipleStoreAddCarHelper instead.
 */
package com.jm.ec.app.helper

import android.content.Context
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.jm.core.helper.LoginHelper
import com.jm.core.net.RestClient
import com.jm.core.utils.launcher.ILauncherListener
import com.jm.core.utils.launcher.OnLauncherFinishTag
import com.jm.core.utils.log.JLogger
import com.jm.ec.app.constant.JApi
import com.jm.ec.ui.home.ShopDetailEntity
import com.jm.ec.ui.multiple.MultipleStoreAddCarEntity
import com.jm.ec.ui.multiple.MultipleStoreAddCarHelper

/**
 * @Class: AddShopCarHelper
 * @Description: 添加购物车帮助类
 */
class AddShopCarHelper {

    companion object {

        /**
         * Wraps one item as a one-element JSON array holding an object with goods_id, quantity and
         * batch_code. For example, id 12 with quantity 3 gives an array of a single object
         * carrying those values, and add sends its toString form as the data param.
         */
        private fun getSelectShop(
            goods_id: Int,
            quantity: Int,
            batch_code: String
        ): JSONArray {
            val dataList = JSONArray()
            val obj = JSONObject()
            obj["goods_id"] = goods_id
            obj["quantity"] = quantity
            obj["batch_code"] = batch_code
            dataList.add(obj)
            return dataList
        }

        /**
         * The checks run in this order, so a multi-store account never reaches the isQFKX branch;
         * shopNumber is the quantity sent, and addSuccessEvent runs only after the server accepts
         * the item.
         */
        fun add(
            context: Context,
            mILauncherListener: ILauncherListener?,
            entity: ShopDetailEntity,
            shopNumber: Int,
            addSuccessEvent: () -> Unit
        ) {
            // Without login nothing is sent, and the optional listener receives NOT_SIGNED.
            if (!LoginHelper.isLogin()) {
                mILauncherListener?.onLauncherFinish(OnLauncherFinishTag.NOT_SIGNED)
                return
            }
            if (LoginHelper.isMultipleStoreAccount()) {
                //多店账号
                multipleStoreAddCarInfo(
                    context,
                    entity.id,
                    entity.batchCode,
                    shopNumber,
                    entity.stock,
                    addSuccessEvent
                )
            } else {
                if (LoginHelper.isQFKX()) {
                    RestClient.builder()
                        .url(JApi.MULTIPLE_STORE_ADD_TO_PURCHASE_CAR_NEW)
                        .params(
                            "data", getSelectShop(
                                entity.id,
                                shopNumber, entity.batchCode
                            ).toString()
                        )
                        .success { response ->
                            addInfo(response, addSuccessEvent)
                        }.build().post()
                    // This return keeps the account from also running the plain add below.
                    return
                }
                val builder = RestClient.builder()
                    .url(JApi.ADD_TO_PURCHASE_CAR)
                    .params("goods_id", entity.id)
                    .params("quantity", shopNumber.toString())
                // A for_type of 3 is sent as type "1"; any other value goes as its own string, so
                // 2 gives "2".
                builder.params(
                    "type",
                    if ("3" == entity.for_type.toString()) {
                        "1"
                    } else {
                        entity.for_type.toString()
                    }
                ).params("for_id", entity.for_id.toString()).success { response ->
                        addInfo(response, addSuccessEvent)
                    }.build().post()
            }
        }

        /**
         * A "200" code runs the callback before RequestShopNumHelper.showNumber. Any other code
         * toasts msg for loginRole 3 and data.tips for every other role. A parse error, or a reply
         * without data on the tips path, ends in the empty catch with no toast.
         */
        private fun addInfo(response: String, addSuccessEvent: () -> Unit) {
            JLogger.json(response)
            try {
                val obj = JSON.parseObject(response)
                val serverCode = obj.getString("code")
                if ("200" == serverCode) {
                    addSuccessEvent.invoke()
                    RequestShopNumHelper.showNumber()
                } else {
                    if (LoginHelper.loginRole() == 3) {
                        ToastUtils.showShort(obj.getString("msg"))
                    } else {
                        ToastUtils.showShort(obj.getJSONObject("data").getString("tips"))
                    }
                }
            } catch (e: Exception) {

            }
        }

        /**
         * First step of the multi-store path: it asks the server which members can take goods_id,
         * then builds the picker from the reply. Here mam_code carries the entity's batchCode and
         * is_library its stock.
         */
        private fun multipleStoreAddCarInfo(
            context: Context,
            goods_id: Int,
            mam_code: String,
            goods_count: Int,
            is_library: String,
            addSuccessEvent: () -> Unit
        ) {
            RestClient.builder()
                .url(JApi.MULTIPLE_STORE_MEMBER_LIST)
                .params("goods_id", goods_id)
                .success { response ->
                    multipleStoreAdInfo(
                        context, goods_count, is_library, goods_id, mam_code, response,
                        addSuccessEvent
                    )
                }
                .build().post()
        }

        /**
         * On code "200", each element of the data array becomes one entity, and the list and
         * callback go to MultipleStoreAddCarHelper.show. Any other code, or a parse error, opens
         * nothing.
         */
        private fun multipleStoreAdInfo(
            context: Context,
            goods_count: Int,
            is_library: String,
            goods_id: Int,
            mam_code: String,
            response: String,
            addSuccessEvent: () -> Unit
        ) {
            JLogger.json(response)
            try {
                val obj = JSON.parseObject(response)
                val serverCode = obj.getString("code")
                if ("200" == serverCode) {
                    val multipleStoreAddCarEntities = ArrayList<MultipleStoreAddCarEntity>()
                    val listObj = obj.getJSONArray("data")
                    for (i in listObj.indices) {
                        val tempObj = listObj.getJSONObject(i)
                        // disabled is passed as is and also negated. Every entity gets the same
                        // goods_count, and a missing member_id or already reads as 0 through
                        // getIntValue.
                        val disabled: Boolean = tempObj.getBoolean("disabled")
                        multipleStoreAddCarEntities.add(
                            MultipleStoreAddCarEntity(
                                tempObj.getIntValue("member_id"),
                                tempObj.getString("company_name"),
                                tempObj.getString("company_person"),
                                disabled,
                                tempObj.getIntValue("already"),
                                !disabled,
                                goods_count
                            )
                        )
                    }
                    MultipleStoreAddCarHelper.show(
                        context,
                        is_library,
                        goods_id,
                        mam_code,
                        multipleStoreAddCarEntities,
                        addSuccessEvent
                    )
                }
            } catch (e: Exception) {
            }
        }
    }
}
