package com.jm.core.utils

/**
 * One chosen gift of the send-goods selection (the JSON stored by ChooseSendGoodsHelper).
 */
data class SendGoodsInfoEntity(
    val goods_id: Int,
    val quantity: Int,
    val money: String,
    val member_id: Int
)
