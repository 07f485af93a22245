/*
 * Turns JSON response strings into the app's entity objects for home, category, cart, coupon,
 * order, after-sale, sales, product and funds screens, using fastjson's JSONObject and JSONArray
 * readers. Each parser stands alone: it parses the whole string, walks one or two nested arrays in
 * index order and builds one entity per element, so output order follows the response. The parsers
 * keep no state of their own, but the cart parsers read per-item checked flags from
 * ZenriRio.getCheckConfig() keyed by ident, and parsePurchaseCarData can clear the saved gift
 * selection through LoginHelper while parsing. The file also holds fixed option lists, a category
 * list built once from LoginHelper, and receiver-style wrappers that forward to the plain parsers.
 */
package com.jm.ec.app.helper

import android.text.Spanned
import android.text.TextUtils
import androidx.core.text.HtmlCompat
import com.alibaba.fastjson.JSON
import com.jm.core.app.ZenriRio
import com.jm.core.helper.LoginHelper
import com.jm.ec.R
import com.jm.ec.ui.car.PurchaseCarDiscountEntity
import com.jm.ec.ui.car.PurchaseCarEntity
import com.jm.ec.ui.car.SendInfoEntity
import com.jm.ec.ui.car.SendListEntity
import com.jm.ec.ui.car.confirm.ConfirmOrderDetailEntity
import com.jm.ec.ui.car.confirm.multiple.MultipleConfirmOrderEntity
import com.jm.ec.ui.car.multiple.MultipleCarEntity
import com.jm.ec.ui.home.BannerData
import com.jm.ec.ui.home.ControllerShopEntity
import com.jm.ec.ui.home.HomeClassifyEntity
import com.jm.ec.ui.home.IconDetailEntity
import com.jm.ec.ui.home.LiveZhiboEntity
import com.jm.ec.ui.home.ShopDetailEntity
import com.jm.ec.ui.home.message.list.MessageListEntity
import com.jm.ec.ui.personal.company.customer.SaleCustomerEntity
import com.jm.ec.ui.personal.company.performance.SalePerformEntity
import com.jm.ec.ui.personal.funds.FlowItemListMo
import com.jm.ec.ui.personal.order.OrderEntity
import com.jm.ec.ui.personal.order.aftersale.AfterSaleDetailEntity
import com.jm.ec.ui.personal.order.detail.GoodsEntity
import com.jm.ec.ui.personal.order.detail.OrderDetailEntity
import com.jm.ec.ui.personal.redpackage.PackageInfoEntity
import com.jm.ec.ui.purchase.bottom.FastPurchaseParentEntity
import com.jm.ec.ui.qfkx.hdzq.QFShopListEntity
import com.jm.ec.ui.qfkx.home.cpml.ProductSummaryMo
import com.jm.ec.ui.qfkx.home.cpml.ProductSummaryNetworkMo
import com.jm.ec.ui.qfkx.home.yjgl.list.ApplyPriceListMo

/**
 * Labels for the feedback-type picker, in display order. This is a shared mutable ArrayList held
 * by a top-level val, so a caller that adds or removes entries changes the list for every later
 * reader in the process.
 */
val FEED_BACK_TYPE_DATA = arrayListOf("商品相关", "物流状况", "客户服务", "优惠活动", "功能异常", "产品建议", "其他")
/**
 * Reason labels for an after-sale request, seven entries with the catch-all "其他" last. A caller
 * that maps a selected position back to a label depends on this order.
 */
val APPLY_AFTER_SALE_TYPE_DATA = arrayListOf("商品近效期", "商品压损/质量问题", "下错单", "批号不符", "商家少发货", "商家发错货", "其他")
/**
 * Store-type choices, three entries. Like the lists above it is one shared mutable instance, not a
 * fresh copy per caller.
 */
val MEDICINE_COMPANY_TYPE = arrayListOf("单体药店", "连锁药店", "医疗诊所")
/**
 * Message categories for the message list, two entries. Each pairs a drawable resource with its
 * label, so the icon and the text always move together when the order changes.
 */
val MESSAGE_TYPE_LIST =
    arrayListOf(MessageListEntity(R.drawable.ic_message_item_1, "产品动态"), MessageListEntity(R.drawable.ic_message_item_2, "系统消息"))

/**
 * Initialized once, when the file's class is first touched, from whatever
 * LoginHelper.homeClassify() returns at that moment. Later changes to the stored string do not
 * reach this list. An empty stored string gives an empty list through the guard in
 * parseClassifyData.
 */
val HOME_CLASSIFY_DATA: MutableList<HomeClassifyEntity> = parseClassifyData(LoginHelper.homeClassify())

/**
 * Builds the two-level category list: one parent per element of "data" that has children, each
 * child holding its category name and id. For example, data [{id "5", children []}, {id "6",
 * children [{id "61"}]}] yields ["全部", parent "6" with child "61"].
 */
fun parseFastPurchaseClassifyData(classify: String): MutableList<FastPurchaseParentEntity> {
    // An empty string returns an empty list without the "全部" entry. A response whose data array is
    // empty still returns a one-entry list holding only "全部", so callers see different results for
    // these two cases.
    if (TextUtils.isEmpty(classify)) {
        return ArrayList()
    }
    val jsonObject = JSON.parseObject(classify)
    val shopList: MutableList<FastPurchaseParentEntity> = ArrayList()
    // The response must carry a "data" array. Its size is read without a null check.
    val jsonArray = jsonObject.getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val obj = jsonArray.getJSONObject(i)
        val id = obj.getString("id")
        val name = obj.getString("category_name")
        val childrenArray = obj.getJSONArray("children")
        // A parent with a missing or empty children array is skipped outright. It is not added as
        // a leaf, so only categories with at least one child reach the picker.
        if (childrenArray != null && childrenArray.size > 0) {
            val childList = ArrayList<FastPurchaseParentEntity.Child>()
            val childSize = childrenArray.size
            for (j in 0 until childSize) {
                val childObject = childrenArray.getJSONObject(j)
                val childId = childObject.getString("id")
                val childName = childObject.getString("category_name")
                // Child takes the name first and the id second, the reverse of the order in which
                // they are read.
                childList.add(FastPurchaseParentEntity.Child(childName, childId))
            }
            shopList.add(FastPurchaseParentEntity(name, id, childList))
        }
    }
    // Inserted at index 0 after the loop, so "全部" is always first and the real categories start at
    // index 1. Its id is "", which callers can use to tell it apart from server categories.
    shopList.add(0, FastPurchaseParentEntity("全部", ""))
    return shopList
}

/**
 * Reads the live-broadcast payload under "data": poster, question, stream URL, state and the goods
 * list. The top-level state is copied into every GoodsVo, so each goods entry carries the
 * broadcast's state as well as its own name, price and image.
 */
fun parseZhiBoInfoData(zhiboData: String?): LiveZhiboEntity {
    // The string must parse to an object holding a "data" object, and that object must hold a
    // "goods" array. No empty-string guard exists here, unlike the category parsers.
    val obj = JSON.parseObject(zhiboData).getJSONObject("data")
    val poster = obj.getString("poster")
    val question = obj.getString("question")
    val liveUrl = obj.getString("live_url")
    val state = obj.getString("state")
    val goodsList = ArrayList<LiveZhiboEntity.GoodsVo>()
    val jsonArray = obj.getJSONArray("goods")
    val size = jsonArray.size
    for (i in 0 until size) {
        val obj1 = jsonArray.getJSONObject(i)
        val name = obj1.getString("name")
        val image_url = obj1.getString("image_url")
        val price = obj1.getString("price")
        // GoodsVo takes the price before the image URL, not in the order the fields are read, so
        // the arguments must stay in this order.
        goodsList.add(LiveZhiboEntity.GoodsVo(name, price, image_url, state))
    }

    return LiveZhiboEntity(poster, question, liveUrl, goodsList, state)
}

/**
 * Builds the icon-grid entries from the "data" array, one IconDetailEntity per element in response
 * order. Which link field gets filled depends on url_type, as the when block below shows.
 */
fun parseKingKongData(kingKongArea: String?): MutableList<IconDetailEntity> {
    val jsonObject = JSON.parseObject(kingKongArea)
    val list: MutableList<IconDetailEntity> = ArrayList()
    val jsonArray = jsonObject.getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val `object` = jsonArray.getJSONObject(i)
        val url_type = `object`.getString("url_type")
        val image = `object`.getString("image")
        val name = `object`.getString("name")
        // Both fields start as "" so the entity always gets non-null strings, even for a url_type
        // that fills neither field.
        var code = ""
        var url = ""
        // "1" and "11" read code, and "3" reads url. Any other value leaves both empty. For
        // example, {url_type "3", url "u"} gives code "" and url "u", while {url_type "5"} gives
        // both "".
        when (url_type) {
            "1" -> {
                code = `object`.getString("code")
            }
            "3" -> {
                url = `object`.getString("url")
            }
            "11" -> {
                code = `object`.getString("code")
            }
        }
        list.add(IconDetailEntity(image, name, url_type, code, url))
    }
    return list
}

/**
 * Builds a flat list of top-level categories as id and category_name pairs. Children are ignored,
 * and no "全部" entry is added, unlike the fast-purchase parsers.
 */
fun parseClassifyData(homeClassify: String): MutableList<HomeClassifyEntity> {
    // HOME_CLASSIFY_DATA calls this at class initialization, so this guard is what lets an empty
    // stored string produce an empty list instead of a parse failure.
    if (TextUtils.isEmpty(homeClassify)) {
        return ArrayList()
    }
    val jsonObject = JSON.parseObject(homeClassify)
    val shopList: MutableList<HomeClassifyEntity> = ArrayList()
    val jsonArray = jsonObject.getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val obj = jsonArray.getJSONObject(i)
        val id = obj.getString("id")
        val name = obj.getString("category_name")
        shopList.add(HomeClassifyEntity(id, name))
    }
    return shopList
}

/**
 * Returns only the range_name strings, in response order. parseSaleRangeData1 reads the same shape
 * but keeps the id as well. Given the same JSON, index i in both lists refers to the same range.
 */
fun parseSaleRangeData(json: String?): ArrayList<String> {
    // A null or empty string gives an empty list, because TextUtils.isEmpty treats both as empty.
    if (TextUtils.isEmpty(json)) {
        return ArrayList()
    }
    val jsonObject = JSON.parseObject(json)
    val shopList: ArrayList<String> = ArrayList()
    val jsonArray = jsonObject.getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val obj = jsonArray.getJSONObject(i)
        val id = obj.getString("id")
        val name = obj.getString("range_name")
        shopList.add(name)
    }
    return shopList
}

/**
 * Same source shape as parseSaleRangeData, but each range becomes a HomeClassifyEntity of id and
 * range_name, so a selection can be mapped back to its server id.
 */
fun parseSaleRangeData1(json: String?): ArrayList<HomeClassifyEntity> {
    if (TextUtils.isEmpty(json)) {
        return ArrayList()
    }
    val jsonObject = JSON.parseObject(json)
    val shopList: ArrayList<HomeClassifyEntity> = ArrayList()
    val jsonArray = jsonObject.getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val obj = jsonArray.getJSONObject(i)
        val id = obj.getString("id")
        val name = obj.getString("range_name")
        shopList.add(HomeClassifyEntity(id, name))
    }
    return shopList
}

/**
 * Six label background drawables. getDefaultWallPaperPic returns this same list object for callers
 * that pick one at random.
 */
val defaultWallPaperPic = arrayListOf(
    R.drawable.background_label_1,
    R.drawable.background_label_2, R.drawable.background_label_3
    , R.drawable.background_label_4, R.drawable.background_label_5, R.drawable.background_label_6
)

/**
 * 解析Banner数据
 * types 为 "1" 时读取背景色
 */
fun parseBannerData(bannerInfo: String?, types: String): MutableList<BannerData> {
    // Null or empty input gives an empty list. Otherwise each element of "data" becomes one
    // BannerData in order. The types argument only decides whether background_color is read.
    if (TextUtils.isEmpty(bannerInfo)) {
        return ArrayList()
    }
    val jsonObject = JSON.parseObject(bannerInfo)
    val shopList: MutableList<BannerData> = ArrayList()

    val jsonArray = jsonObject.getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {

        val obj = jsonArray.getJSONObject(i)
        val url_type = obj.getString("url_type")
        val image_url = obj.getString("image")
        val topic_name = obj.getString("topic_name")
        // With types "1" this is whatever getString returns, which is null when the key is absent.
        // Every other types value gives "".
        val backGroundColor = if (types == "1") obj.getString("background_color") else ""
        var code = ""
        var url = ""

        // "1" and "11" fill code, while "3" and "8" fill url. The icon parsers have no "8" branch.
        // For example, {url_type "8", url "x"} gives code "" and url "x" here.
        when (url_type) {
            "1" -> {
                code = obj.getString("code")
            }
            "8" -> {
                url = obj.getString("url")
            }
            "3" -> {
                url = obj.getString("url")
            }
            "11" -> {
                code = obj.getString("code")
            }
        }

        // BannerData takes the image first and the background colour last, an order that differs
        // from the order the fields are read.
        shopList.add(BannerData(image_url, url_type, code, url, topic_name,backGroundColor))

    }

    return shopList
}


/**
 * Reads a page of goods from data.data into ShopDetailEntity objects. Fields that this list
 * response does not supply get fixed values: "" for the detail texts, 0 and false for the flags,
 * and empty lists. Only the first of those placeholders is named in the call.
 */
fun parseHomeDetailData(response: String?): MutableList<ShopDetailEntity> {

    val jsonObject = JSON.parseObject(response)
    val dataList: MutableList<ShopDetailEntity> = ArrayList()
    val jsonArray =
        jsonObject.getJSONObject("data").getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val jsonObject1 = jsonArray.getJSONObject(i)
        // getIntValue and getLongValue yield 0 when a key is missing, so id, full, for_type and
        // the rest never fail on absent keys. getString returns null instead.
        val id = jsonObject1.getIntValue("id")
        val norms = jsonObject1.getString("norms")
        val unit = jsonObject1.getString("unit")
        val price = jsonObject1.getString("price")
        val retail_price = jsonObject1.getString("retail_price")
        val stock = jsonObject1.getString("stock")
        val general_name = jsonObject1.getString("general_name")
        val product_name = jsonObject1.getString("product_name")
        val produce_unit = jsonObject1.getString("produce_unit")
        // image_list must be present. Every entry is copied in order, not just the first, unlike
        // the cart and order parsers.
        val image_list = jsonObject1.getJSONArray("image_list")
        val imageSize = image_list.size
        val imageList: ArrayList<String> = ArrayList()
        for (j in 0 until imageSize) {
            imageList.add(image_list.getString(j))
        }
        val full = jsonObject1.getIntValue("full")
        val for_type = jsonObject1.getIntValue("for_type")
        val for_id = jsonObject1.getIntValue("for_id")
        val for_intro = jsonObject1.getString("for_intro")
        val already = jsonObject1.getString("already")
        val full_intr = jsonObject1.getString("full_intr")
        val packingNum = jsonObject1.getIntValue("num")
        val lastDate = jsonObject1.getString("last_date")
        val endTime = jsonObject1.getLongValue("end_time")
        val forQuantity = jsonObject1.getIntValue("for_quantity")

        // tag, del_price, mall_tag, mall_desc and coupon become "" when absent. The other strings,
        // such as norms or erp, can stay null.
        var tag = ""
        if (jsonObject1.getString("tag") != null)
            tag = jsonObject1.getString("tag")
        val erp = jsonObject1.getString("erp")
        val margin = jsonObject1.getString("margin")
        var delPrice = ""
        if (jsonObject1.getString("del_price") != null)
            delPrice = jsonObject1.getString("del_price")
        val erp_name = jsonObject1.getString("erp_name")
        var mall_tag = ""
        var mallDesc = ""
        var coupon = ""
        val discount_price = jsonObject1.getString("discount_price")
        if (jsonObject1.getString("mall_tag") != null)
            mall_tag = jsonObject1.getString("mall_tag")
        if (jsonObject1.getString("mall_desc") != null)
            mallDesc = jsonObject1.getString("mall_desc")
        if (jsonObject1.getString("coupon") != null)
            coupon = jsonObject1.getString("coupon")
        val tag_type = jsonObject1.getIntValue("tag_type")
        val is_separate = jsonObject1.getIntValue("is_separate")
        val medium_package = jsonObject1.getString("medium_package")
        val number_package = jsonObject1.getString("number_package")
        val promotion_name = jsonObject1.getString("promotion_name")
        val bagInfo = jsonObject1.getString("bag_info")
        val bargainDesc = jsonObject1.getString("bargain_desc")
        val integralDesc = jsonObject1.getString("integral_desc")
        val batchCode = jsonObject1.getString("batch_code")


        // Arguments are positional through is_separate, then named from manual to usage, then
        // positional again. Kotlin only accepts this mix because each named argument sits at its
        // own position, so adding or reordering constructor parameters would shift every value
        // after the change.
        dataList.add(
            ShopDetailEntity(
                id,
                norms,
                unit,
                price,
                retail_price,
                stock,
                general_name,
                product_name,
                produce_unit,
                medium_package,
                number_package,
                imageList,
                full,
                for_type,
                for_id,
                for_intro,
                forQuantity,
                false,
                endTime,
                lastDate,
                full_intr,
                already,
                packingNum,
                tag,
                tag_type,
                mall_tag,
                mallDesc,
                erp,
                erp_name,
                coupon,
                discount_price,
                is_separate,
                manual = "",
                gross = "",
                margin,
                delPrice,
                barCode = "",
                license = "",
                medicalRange = "",
                medicalType = "",
                medicalCode = "",
                basic = "",
                component = "",
                functional = "",
                usage = "",
                promotion_name,
                0,
                false,
                bagInfo,
                bargainDesc,
                integralDesc,
                if (batchCode == null) "" else batchCode, ArrayList(), "", "",
                "", ArrayList(), 0,
                ""
            )
        )
    }
    // An empty data array returns an empty list, not null.
    return dataList
}

/**
 * Works like parseHomeDetailData on the same data.data shape, but most string fields fall back to
 * "" through the elvis operator. It also reads data.topicPicture and wraps both results in a
 * QFShopListEntity.
 */
fun parseQFHomeDetailData(response: String?): QFShopListEntity {

    val jsonObject = JSON.parseObject(response)
    val dataList: MutableList<ShopDetailEntity> = ArrayList()
    // A missing topicPicture becomes "".
    val bottomCoverImg: String =
        jsonObject.getJSONObject("data").getString("topicPicture") ?: ""   // topicPicture
    // data must be an object holding a "data" array. data is looked up a second time here, after
    // topicPicture was read from it.
    val jsonArray =
        jsonObject.getJSONObject("data").getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val jsonObject1 = jsonArray.getJSONObject(i)
        val id = jsonObject1.getIntValue("id")
        val norms = jsonObject1.getString("norms")
        val unit = jsonObject1.getString("unit")
        val price = jsonObject1.getString("price")
        val retail_price = jsonObject1.getString("retail_price")
        val stock = jsonObject1.getString("stock")
        val general_name = jsonObject1.getString("general_name")
        val product_name = jsonObject1.getString("product_name")
        val produce_unit = jsonObject1.getString("produce_unit")
        val image_list = jsonObject1.getJSONArray("image_list")
        val imageSize = image_list.size
        val imageList: ArrayList<String> = ArrayList()
        for (j in 0 until imageSize) {
            imageList.add(image_list.getString(j))
        }
        val full = jsonObject1.getIntValue("full")
        val for_type = jsonObject1.getIntValue("for_type")
        val for_id = jsonObject1.getIntValue("for_id")
        // The elvis defaults give the entity "" instead of null for these fields. norms, unit,
        // price, retail_price, stock and the name fields read above have no such fallback.
        val for_intro = jsonObject1.getString("for_intro") ?: ""
        val already = jsonObject1.getString("already") ?: ""
        val full_intr = jsonObject1.getString("full_intr") ?: ""
        val packingNum = jsonObject1.getIntValue("num")
        val lastDate = jsonObject1.getString("last_date") ?: ""
        val endTime = jsonObject1.getLongValue("end_time")

        val forQuantity = jsonObject1.getIntValue("for_quantity")
        val tag = jsonObject1.getString("tag") ?: ""
        val erp = jsonObject1.getString("erp") ?: ""
        val margin = jsonObject1.getString("margin") ?: ""
        val delPrice = jsonObject1.getString("del_price") ?: ""
        val erpName = jsonObject1.getString("erp_name") ?: ""
        val mall_tag = jsonObject1.getString("mall_tag") ?: ""
        val mallDesc = jsonObject1.getString("mall_desc") ?: ""

        val coupon =
            jsonObject1.getString("coupon") ?: ""
        val discount_price =
            jsonObject1.getString("discount_price") ?: ""  // 折扣价  discount_price


        val tag_type = jsonObject1.getIntValue("tag_type")
        val is_separate = jsonObject1.getIntValue("is_separate")
        val medium_package = jsonObject1.getString("medium_package") ?: ""
        val number_package = jsonObject1.getString("number_package") ?: ""
        val promotion_name = jsonObject1.getString("promotion_name") ?: ""
        // bag_info, bargain_desc and integral_desc stay nullable here, as in parseHomeDetailData.
        // Only batch_code is turned into "" at the call.
        val bagInfo = jsonObject1.getString("bag_info")
        val bargainDesc = jsonObject1.getString("bargain_desc")
        val integralDesc = jsonObject1.getString("integral_desc")
        val batchCode = jsonObject1.getString("batch_code")

        dataList.add(
            ShopDetailEntity(
                id,
                norms,
                unit,
                price,
                retail_price,
                stock,
                general_name,
                product_name,
                produce_unit,
                medium_package,
                number_package,
                imageList,
                full,
                for_type,
                for_id,
                for_intro,
                forQuantity,
                false,
                endTime,
                lastDate,
                full_intr,
                already,
                packingNum,
                tag,
                tag_type,
                mall_tag,
                mallDesc,
                erp,
                erpName,
                coupon,
                discount_price,  // 折扣价
                is_separate,
                manual = "",
                gross = "",     // 毛利
                margin,   // 毛利率
                delPrice,
                barCode = "",
                license = "",
                medicalRange = "",
                medicalType = "",
                medicalCode = "",
                basic = "",
                component = "",
                functional = "",
                usage = "",
                promotion_name,
                0,
                false,
                bagInfo,
                bargainDesc,
                integralDesc,
                if (batchCode == null) "" else batchCode,
                ArrayList(), "", "",
                "",
                ArrayList(), 0,
                ""
            )
        )
    }

    // Only the goods and topicPicture come from the response. classifyList is always empty here.
    var s =
        QFShopListEntity(shopList = ArrayList(dataList), topicPicture = bottomCoverImg, classifyList = ArrayList<FastPurchaseParentEntity>())
    // The goods list is copied into a new ArrayList before being handed over.
    return s
}

/**
 * Same parent and child build as parseFastPurchaseClassifyData, but it reads data.category instead
 * of data and has no empty-string guard. The response must therefore hold a data object with a
 * category array.
 */
fun parseQFClassifyData(response: String?): ArrayList<FastPurchaseParentEntity> {

    val jsonObject = JSON.parseObject(response)
    val list: ArrayList<FastPurchaseParentEntity> = ArrayList()

    val jsonArray =
        jsonObject.getJSONObject("data").getJSONArray("category")
    val size = jsonArray.size
    for (i in 0 until size) {
        val obj = jsonArray.getJSONObject(i)
        val id = obj.getString("id")
        val name = obj.getString("category_name")
        val childrenArray = obj.getJSONArray("children")
        // A parent without children is left out, so a one-level category never appears in this
        // list.
        if (childrenArray != null && childrenArray.size > 0) {
            val childList = ArrayList<FastPurchaseParentEntity.Child>()
            val childSize = childrenArray.size
            for (j in 0 until childSize) {
                val childObject = childrenArray.getJSONObject(j)
                val childId = childObject.getString("id")
                val childName = childObject.getString("category_name")
                childList.add(FastPurchaseParentEntity.Child(childName, childId))
            }
            list.add(
                FastPurchaseParentEntity(
                    name,
                    id,
                    childList
                )
            )
        }
    }



    // The "全部" entry with an empty id is put first, so server categories start at index 1,
    // matching parseFastPurchaseClassifyData.
    list.add(0, FastPurchaseParentEntity("全部", ""))
    return list

}

/**
 * 解析购物车数据
 */
fun parsePurchaseCarData(response: String?): MutableList<PurchaseCarEntity> {
    // Each element of "data" is a cart group with its own totals, gift list (send_list), gift-tier
    // info (send_info) and goods (list). The result has one PurchaseCarEntity per group that has
    // goods. Checked flags come from ZenriRio.getCheckConfig(), and one branch writes to
    // LoginHelper while parsing.
    val jsonObject = JSON.parseObject(response)
    val list: MutableList<PurchaseCarEntity> = ArrayList()
    val jsonArray = jsonObject.getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val obj = jsonArray.getJSONObject(i)
        val name = obj.getString("name")
        val type = obj.getString("type")
        val full_intro = obj.getString("full_intro")
        val full_id = obj.getIntValue("full_id")
        val gifts = obj.getIntValue("gifts")
        val send_flag = obj.getIntValue("send_flag")
        val show_flag = obj.getIntValue("show_flag")
        val way_id = obj.getIntValue("way_id")
        val isSend = obj.getBoolean("is_send")
        val currentPrice = obj.getString("current_price")
        val send_image = obj.getString("send_image")
        val amount = obj.getString("amount")
        val send_money = obj.getString("send_money")
        val total_money = obj.getString("total_money")
        // send_list, send_info and list must all be present arrays in every group, because their
        // sizes are read without null checks.
        val send_list = obj.getJSONArray("send_list")

        val sendInfo = obj.getJSONArray("send_info")

        val listJson = obj.getJSONArray("list")
        val childList = ArrayList<PurchaseCarEntity.Child>()
        val send = ArrayList<SendListEntity>()
        val sendInfoList = ArrayList<SendInfoEntity>()
        if (send_list.size > 0) {
            val sizeList = send_list.size
            for (j in 0 until sizeList) {
                val jsonObject1 = send_list.getJSONObject(j)
                val norms = jsonObject1.getString("norms")
                val general_name = jsonObject1.getString("general_name")
                val quantity = jsonObject1.getString("quantity")
                val id = jsonObject1.getIntValue("id")
                // The first image is taken directly, so each gift is expected to carry a non-empty
                // image_list. The goods image below is guarded by a size check instead.
                val image = jsonObject1.getJSONArray("image_list").getString(0)
                send.add(
                    SendListEntity(norms, general_name, image, quantity, id)
                )
            }
        } else if (send_list.size == 0) {
            // This write happens as a side effect of parsing. Calling the parser on a response
            // whose group has is_send set and no gifts clears the stored selection each time it
            // runs.
            if (isSend) {
                //满赠商品为空时清空已选的满赠信息
                LoginHelper.saveSelectSendInfo("")
            }
        }

        // One SendInfoEntity per gift tier, with discount and goods_id read as ints (0 when
        // missing).
        if (sendInfo.size > 0) {
            val sendInfoSize = sendInfo.size
            for (j in 0 until sendInfoSize) {
                val jsonObject1 = sendInfo.getJSONObject(j)
                val title = jsonObject1.getString("title")
                val price = jsonObject1.getString("price")
                val discount = jsonObject1.getIntValue("discount")
                val goodsId = jsonObject1.getIntValue("goods_id")
                sendInfoList.add(
                    SendInfoEntity(title, price, discount, goodsId)
                )
            }
        }
        // Goods loop: each element supplies its cart fields directly and its product fields from
        // the nested "goods" object.
        val size1 = listJson.size
        for (j in 0 until size1) {
            val jsonObject = listJson.getJSONObject(j)
            val ident = jsonObject.getString("ident")
            val coupon_flag = jsonObject.getBoolean("coupon_flag")
            val is_funds = jsonObject.getString("is_funds")
            val intro = jsonObject.getString("intro")
            val gifts1 = jsonObject.getIntValue("gifts")
            val bargain_desc = jsonObject.getString("bargain_desc")
            val integral_desc = jsonObject.getString("integral_desc")

            val tag = jsonObject.getString("tag")
            val goods_id = jsonObject.getIntValue("goods_id")
            val quantity = jsonObject.getIntValue("quantity")
            val start_quantity = jsonObject.getIntValue("start_quantity")
            val type = jsonObject.getIntValue("type")
            val for_id1 = jsonObject.getIntValue("for_id")
            val mallDesc = jsonObject.getString("mall_desc")
            val mall_tag = jsonObject.getString("mall_tag")

            // info is optional. Without it infoQuantity stays "". With it, infoQuantity is
            // info.quantity, which can be null if that key is absent.
            val info = jsonObject.getJSONObject("info")

            var infoQuantity = ""
            if (info != null) {
                infoQuantity = info.getString("quantity")
            }
            var sendImage = ""
            var sendName = ""
            var sendNorms = ""
            var sendId = 0
            var sendQuantity = ""

            // Only type 4 items read gift details from goods.send. An absent or empty send object
            // leaves sendId 0 and the texts "".
            if (type == 4) {//赠品时获取赠品信息
                val sendData =
                    jsonObject.getJSONObject("goods").getJSONObject("send")
                if (sendData != null && sendData.size > 0) {
                    sendName = sendData.getString("general_name")
                    sendImage = if (sendData.getJSONArray("image_list").size > 0)
                        sendData.getJSONArray("image_list").getString(0) else ""
                    sendNorms = sendData.getString("norms")
                    sendQuantity = sendData.getString("quantity")
                    sendId = sendData.getIntValue("id")
                }
            }

            // The saved flag for this ident wins, and without one the default is quantity != 0. A
            // quantity of 0 then forces false either way. For example, saved true with quantity 0
            // gives false, and no saved flag with quantity 3 gives true.
            var isChecked: Boolean? = ZenriRio.getCheckConfig()[ident] as Boolean?
            if (isChecked == null) {
                //设置商品默认选中状态
                isChecked = quantity != 0
            }
            if (quantity == 0) {//商品数量为0，设置为不选中状态
                isChecked = false
            }
            // The goods object is looked up again for each field, so every cart item must carry
            // one. Its first image, or "", is the only image kept.
            childList.add(
                PurchaseCarEntity.Child(
                    ident,
                    coupon_flag,
                    is_funds,
                    goods_id,
                    gifts1,
                    quantity,
                    start_quantity,
                    type,
                    for_id1,

                    jsonObject.getJSONObject("goods").getString("norms"),
                    jsonObject.getJSONObject("goods").getString("unit"),
                    jsonObject.getJSONObject("goods").getString("price"),
                    jsonObject.getJSONObject("goods").getString("general_name"),
                    jsonObject.getJSONObject("goods").getString("produce_unit"),
                    if (jsonObject.getJSONObject("goods").getJSONArray("image_list").size > 0)
                        jsonObject.getJSONObject("goods").getJSONArray("image_list")
                            .getString(0)
                    else "",
                    infoQuantity,
                    isChecked as Boolean,
                    jsonObject.getJSONObject("goods").getString("last_date"),
                    jsonObject.getJSONObject("goods").getIntValue("stock"),
                    jsonObject.getJSONObject("goods").getIntValue("num"),
                    sendId,
                    sendImage,
                    sendName,
                    sendNorms,
                    sendQuantity,
                    intro,
                    tag,
                    mall_tag,
                    mallDesc,
                    jsonObject.getJSONObject("goods").getIntValue("is_separate"),
                    jsonObject.getJSONObject("goods").getString("bag_info"),
                    if (jsonObject.getJSONObject("bag") != null && jsonObject.getJSONObject("bag").size > 0) {
                        // Bag image: the first entry of bag.goods.image_list. It is "" when bag is
                        // missing, empty, or has no images. The four values after it use the same
                        // presence test and fall back to 0, "", "" and 0.
                        if (jsonObject.getJSONObject("bag").getJSONObject("goods")
                                .getJSONArray("image_list").size > 0
                        ) {
                            jsonObject.getJSONObject("bag").getJSONObject("goods")
                                .getJSONArray("image_list").getString(0)
                        } else ""
                    } else "",
                    if (jsonObject.getJSONObject("bag") != null && jsonObject.getJSONObject("bag").size > 0) {
                        jsonObject.getJSONObject("bag").getIntValue("goods_id")
                    } else 0,
                    if (jsonObject.getJSONObject("bag") != null && jsonObject.getJSONObject("bag").size > 0) {
                        jsonObject.getJSONObject("bag").getJSONObject("goods")
                            .getString("general_name")
                    } else "",
                    if (jsonObject.getJSONObject("bag") != null && jsonObject.getJSONObject("bag").size > 0) {
                        jsonObject.getJSONObject("bag").getJSONObject("goods").getString("norms")
                    } else "",

                    if (jsonObject.getJSONObject("bag") != null && jsonObject.getJSONObject("bag").size > 0) {
                        // "0".toInt() is simply 0, matching the goods_id fallback above.
                        jsonObject.getJSONObject("bag").getIntValue("quantity")
                    } else "0".toInt(),
                    bargain_desc,
                    integral_desc,
                    jsonObject.getJSONObject("goods").getString("batch_code") ?: ""
                )
            )
        }

        // Groups whose goods list came out empty are dropped. The group's own checked flag is the
        // saved flag of its first child's ident, defaulting to true. For example, with child 1
        // saved false and child 2 saved true, the group is unchecked.
        if (childList.size > 0) {
            val checked = ZenriRio.getCheckConfig()[childList[0].ident] as Boolean? ?: true
            list.add(
                PurchaseCarEntity(
                    checked,
                    name,
                    type,
                    currentPrice,
                    full_intro,
                    full_id,
                    gifts,
                    send_image,
                    send_flag,
                    show_flag,
                    sendInfoList,
                    childList,
                    false,
                    amount,
                    send_money,
                    total_money,
                    send,
                    isSend,
                    way_id
                )
            )
        }
    }
    // Groups keep response order. The list is empty when no group has goods.
    return list
}

/**
 * 解析多仓多商家购物数据
 */
fun parseMultiplePurchaseCarData(response: String?): MultipleCarEntity {
    // The multi-store cart: data holds the overall totals, a couponArray summary with its coupons,
    // and a list of stores. Each store holds a member block and activity groups, and each group
    // holds goods under "data". The result nests store, then activity, then goods.
    val jsonObject = JSON.parseObject(response).getJSONObject("data")
    val total = jsonObject.getString("total")
    val storeList = jsonObject.getJSONArray("list")
    val couponTotal = jsonObject.getString("coupon_total")
    val couponFull = jsonObject.getString("full_coupon")
    val coupon = jsonObject.getString("coupon")
    val freight = jsonObject.getString("freight")
    // couponArray must be an object. Its strings default to "", while coupon_id becomes 0 when
    // missing.
    val couponArray = jsonObject.getJSONObject("couponArray")

    val amount = couponArray.getString("amount") ?: ""
    val diff = couponArray.getString("diff") ?: ""
    val price = couponArray.getString("price") ?: ""
    val reduce = couponArray.getString("reduce") ?: ""
    val couponId1 = couponArray.getIntValue("coupon_id")

    val list = couponArray.getJSONArray("list")
    val listData = ArrayList<MultipleCarEntity.CouponArrayEntity.CouponEntity>()
    // repeat supplies the index as it, so coupons keep response order.
    repeat(list.size) {
        val obj = list.getJSONObject(it)
        val id1 = obj.getIntValue("id")
        val couponId = obj.getIntValue("coupon_id")
        val startTime = obj.getLongValue("start_time")
        val endTime = obj.getLongValue("end_time")
        val expect = obj.getString("expect")
        val diff1 = obj.getString("diff")
        val checked = obj.getBoolean("checked")
        val isUsed = obj.getIntValue("is_used")
        // Every coupon must carry a discount object, which supplies the type, tips and amounts.
        val couponType = obj.getJSONObject("discount").getIntValue("coupon_type")
        val tips = obj.getJSONObject("discount").getString("tips")
        val discount = obj.getJSONObject("discount").getString("discount")
        val reduceMoney = obj.getJSONObject("discount").getString("reduce_money")
        val fullAmount = obj.getJSONObject("discount").getString("full_amount")
        val applicableItems = obj.getJSONArray("goods_item")

        val applicableItemss = ArrayList<MultipleCarEntity.CouponArrayEntity.CouponEntity.ApplicableItemss>()
        repeat(applicableItems.size) { j ->
            val objs = applicableItems.getJSONObject(j)
            val general_name = objs.getString("general_name")
            // Applicable goods keep only their name and first image, with "" when the image list
            // is empty. Unlike the single-cart discount parser, the name is read directly on the
            // item, not from a nested goods object.
            val image = if (objs.getJSONArray("image_list").size > 0)
                objs.getJSONArray("image_list").getString(0) else ""

            applicableItemss.add(
                MultipleCarEntity.CouponArrayEntity.CouponEntity.ApplicableItemss(
                    general_name, image
                )
            )
        }

        listData.add(
            MultipleCarEntity.CouponArrayEntity.CouponEntity(
                id1,
                couponId,
                couponType,
                tips,
                expect,
                discount,
                reduceMoney,
                fullAmount,
                startTime,
                endTime,
                isUsed,
                checked,
                diff1,
                applicableItemss
            )
        )

    }

    // The coupon summary is built once, before the stores loop, and is the last argument of the
    // result.
    val couponArrayEntity = MultipleCarEntity.CouponArrayEntity(
        amount,
        diff,
        price,
        reduce,
        couponId1,
        listData
    )

    val list1 = ArrayList<MultipleCarEntity.MultipleStoreEntity>()

    // One MultipleStoreEntity per store, in response order. list2 collects that store's activity
    // groups.
    repeat(storeList.size) {
        val list2 = ArrayList<MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity>()
        val objList = storeList.getJSONObject(it)
        val warehouseList = objList.getJSONArray("list")
        val member = objList.getJSONObject("member")
        val company_name = member.getString("company_name")
        // These are var because an empty string is replaced below. For example, total "" becomes
        // "0.00" while "12.50" is kept. A missing key gives null, which the == "" checks leave as
        // null.
        var total1 = member.getString("total")
        var price_total = member.getString("price_total")
        var coupon_price = member.getString("coupon_price")
        val address = member.getString("address")
        val member_id = member.getIntValue("member_id")
        val parent_member_id = member.getIntValue("parent_member_id")
        /** 满减  返回字符串 */
        val fullReduce = member.getString("full_reduce")
        /** 中pi券 返回字符串  */
        val couponReduce = member.getString("coupon_reduce")

        if (total1 == "") {
            total1 = "0.00"
        }
        if (price_total == "") {
            price_total = "0.00"
        }

        if (coupon_price == "") {
            coupon_price = "0.00"
        }

        // list3 only counts checked goods across all of this store's activities. Its contents,
        // always 0, carry no meaning; its size feeds isCoupon.
        val list3 = ArrayList<Int>()

        // Per activity group: gifts from send_, the group-level gift from send, and the goods from
        // data.
        repeat(warehouseList.size) { i ->
            val list4 =
                ArrayList<MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.StoreGoodsEntity>()
            val list5 =
                ArrayList<MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.SendGoodsEntity>()

            val obj = warehouseList.getJSONObject(i)
            val title = obj.getString("title")
            val flag = obj.getIntValue("flag")
            val desc = obj.getString("desc") ?: ""
            val gifts = obj.getIntValue("gifts")
            val price_total1 = obj.getString("price_total") ?: ""
            val activity_total = obj.getString("activity_total")
            val full_promotion_id = obj.getIntValue("full_promotion_id")
            val way_id = obj.getIntValue("way_id")
            val full_court_coupon_type = obj.getIntValue("full_court_coupon_type")
            val couponFlag = obj.getIntValue("coupon_flag")
            val amount1 = obj.getString("amount") ?: ""
            val fullAmount1 = obj.getString("fullAmount") ?: ""
            val sendAmount = obj.getString("sendAmount") ?: ""

            // send_ must be present. Each gift must have at least one image, since the first one
            // is read without a size check.
            if (obj.getJSONArray("send_").size > 0) {
                val sendGoods = obj.getJSONArray("send_")
                repeat(sendGoods.size) { k ->
                    val objSendGoods = sendGoods.getJSONObject(k)
                    val norms = objSendGoods.getString("norms")
                    val general_name = objSendGoods.getString("general_name")
                    val quantity = objSendGoods.getString("quantity")
                    val goods_id = objSendGoods.getIntValue("goods_id")
                    val image = objSendGoods.getJSONArray("image_list").getString(0)

                    list5.add(
                        MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.SendGoodsEntity(
                            norms, general_name, image, quantity, goods_id
                        )
                    )
                }
            }
            val storeGoods = obj.getJSONArray("data")

            // send must be a present object. When it is empty, image, name, quantity, norms and id
            // keep their "" and 0 defaults.
            val dataObject = obj.getJSONObject("send")
            var image = ""
            var name = ""
            var quantity = ""
            var norms = ""
            var id = 0
            if (!dataObject.isEmpty()) {
                if (obj.getJSONObject("send").getJSONArray("image_list").size > 0) {
                    image = obj.getJSONObject("send").getJSONArray("image_list").getString(0)
                }
                name = obj.getJSONObject("send").getString("general_name")
                quantity = obj.getJSONObject("send").getString("quantity")
                norms = obj.getJSONObject("send").getString("norms")
                id = obj.getJSONObject("send").getIntValue("id")
            }


            // The group is built before its goods loop runs, with list4 still empty. The loop
            // below adds to that same list4, so keep both this call and the loop using one list
            // instance.
            list2.add(
                MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity(
                    activity_total,
                    list4,
                    price_total1,
                    title,
                    flag,
                    gifts,
                    image,
                    name,
                    desc,
                    full_promotion_id,
                    full_court_coupon_type,
                    couponFlag,
                    amount1,
                    fullAmount1,
                    sendAmount,
                    way_id,
                    list5,
                    quantity,
                    name,
                    norms,
                    id
                )
            )

            repeat(storeGoods.size) { j ->
                val objStoreGoods = storeGoods.getJSONObject(j)
                val ident = objStoreGoods.getString("ident")
                // A missing coupon_flag becomes false instead of a null Boolean.
                val coupon_flag: Boolean =
                    if (objStoreGoods.getBoolean("coupon_flag") == null) false else objStoreGoods.getBoolean(
                        "coupon_flag"
                    )
                val batch_code = objStoreGoods.getString("batch_code") ?: ""
                val gifts = objStoreGoods.getIntValue("gifts")
                val member_id = objStoreGoods.getIntValue("member_id")
                val goods_id = objStoreGoods.getIntValue("goods_id")
                val quantity = objStoreGoods.getIntValue("quantity")
                val type = objStoreGoods.getIntValue("type")
                val for_id = objStoreGoods.getIntValue("for_id")
                val norms1 = objStoreGoods.getString("norms") ?: ""
                val unit = objStoreGoods.getString("unit") ?: ""
                val bargain_desc =
                    if (objStoreGoods.getString("bargain_desc") == null) "" else objStoreGoods.getString(
                        "bargain_desc"
                    )
                val integral_desc =
                    if (objStoreGoods.getString("integral_desc") == null) "" else objStoreGoods.getString(
                        "integral_desc"
                    )
                val price1 = objStoreGoods.getString("price") ?: ""
                val stock = objStoreGoods.getIntValue("stock")
                val last_date = objStoreGoods.getString("last_date") ?: ""
                val general_name1 = objStoreGoods.getString("general_name") ?: ""
                val produce_unit = objStoreGoods.getString("produce_unit") ?: ""
                val desc1 =
                    if (objStoreGoods.getString("desc") == null) "" else objStoreGoods.getString(
                        "desc"
                    )
                val image1 =
                    if (objStoreGoods.getJSONArray("image_list").size > 0) objStoreGoods.getJSONArray(
                        "image_list"
                    ).getString(0) else ""
                var sendImage = ""
                var sendName = ""
                var sendNorms = ""
                var send_quantity = ""
                var sendPrice = ""
                var sendId = 0

                // Type 4 goods read their gift from the item's send object, which must then be
                // present. The gift id comes from goods_id here, while parsePurchaseCarData uses
                // id.
                if (type == 4) {
                    // 商品满赠
                    val sendData = objStoreGoods.getJSONObject("send")
                    if (sendData.size > 0) {
                        sendName = sendData.getString("general_name")
                        sendImage = if (sendData.getJSONArray("image_list").size > 0)
                            sendData.getJSONArray("image_list").getString(0) else ""
                        sendNorms = sendData.getString("norms")
                        send_quantity = sendData.getString("quantity")
                        sendPrice = sendData.getString("price")
                        sendId = sendData.getIntValue("goods_id")
                    }

                }

                // Unlike the single-store cart, a missing saved flag defaults to true, and a zero
                // quantity does not force it off.
                var ischeck: Boolean? = ZenriRio.getCheckConfig()[ident] as Boolean?
                if (ischeck == null) {
                    ischeck = true
                }
                // Each checked item adds one entry to list3, the store-wide count used for
                // isCoupon.
                if (ischeck) {
                    list3.add(0)
                }

                list4.add(
                    MultipleCarEntity.MultipleStoreEntity.StoreActivityEntity.StoreGoodsEntity(
                        desc1,
                        gifts,
                        for_id,
                        general_name1,
                        goods_id,
                        ident,
                        coupon_flag,
                        image1,
                        member_id,
                        norms1,
                        price1,
                        quantity,
                        stock,
                        type,
                        unit,
                        produce_unit,
                        last_date,
                        ischeck,
                        sendImage,
                        sendName,
                        sendNorms,
                        send_quantity,
                        desc1,
                        sendPrice,
                        sendId,
                        objStoreGoods.getString("bag_info"),
                        if (objStoreGoods.getJSONObject("bag") != null && objStoreGoods.getJSONObject(
                                "bag"
                            ).size > 0
                        ) {
                            // Bag fields here are read from bag itself (bag.image_list,
                            // bag.general_name, bag.norms), not from a nested bag.goods as in
                            // parsePurchaseCarData. A missing or empty bag gives "", 0, "", "" and
                            // 0.
                            if (objStoreGoods.getJSONObject("bag").getJSONArray("image_list").size > 0) {
                                objStoreGoods.getJSONObject("bag").getJSONArray("image_list")
                                    .getString(0)
                            } else ""
                        } else "",
                        if (objStoreGoods.getJSONObject("bag") != null && objStoreGoods.getJSONObject(
                                "bag"
                            ).size > 0
                        ) {
                            objStoreGoods.getJSONObject("bag").getIntValue("goods_id")
                        } else 0,
                        if (objStoreGoods.getJSONObject("bag") != null && objStoreGoods.getJSONObject(
                                "bag"
                            ).size > 0
                        ) {
                            objStoreGoods.getJSONObject("bag").getString("general_name")
                        } else "",
                        if (objStoreGoods.getJSONObject("bag") != null && objStoreGoods.getJSONObject(
                                "bag"
                            ).size > 0
                        ) {
                            objStoreGoods.getJSONObject("bag").getString("norms")
                        } else "",

                        if (objStoreGoods.getJSONObject("bag") != null && objStoreGoods.getJSONObject(
                                "bag"
                            ).size > 0
                        ) {
                            // "0".toInt() evaluates to 0, the fallback bag quantity.
                            objStoreGoods.getJSONObject("bag").getIntValue("quantity")
                        } else "0".toInt(),
                        bargain_desc,
                        integral_desc,
                        batch_code
                    )
                )
            }

        }
        // isCoupon is true when at least one item in the store is checked, or when the store's
        // company_name is exactly "赠品". For example, a store with every item unchecked named
        // anything else gets false.
        var isCoupon = list3.size > 0 || company_name == "赠品"

        // MemberX holds the store values after the "0.00" substitution, plus the raw full_reduce
        // and coupon_reduce strings.
        val member1 = MultipleCarEntity.MultipleStoreEntity.MemberX(
            address,
            company_name,
            member_id,
            parent_member_id,
            isCoupon,
            total1,
            price_total,
            coupon_price,
            fullReduce,
            couponReduce
        )
        list1.add(MultipleCarEntity.MultipleStoreEntity(list2, member1))
    }


    // The top-level totals are passed in a different order from the one they were read in: coupon,
    // coupon_total, freight, full_coupon, total.
    return MultipleCarEntity(
        list1,
        coupon,
        couponTotal,
        freight,
        couponFull,
        total,
        couponArrayEntity
    )

}

/**
 * Parses the multi-store confirmation: overall totals, one address entry per memberArray element,
 * and one store per "list" element. Each store holds its goods and a parallel list of their first
 * images. Checked flags and gifts are not read here.
 */
fun parseMultipleConfirmOrder(response: String?): MultipleConfirmOrderEntity {

    val jsonObject = JSON.parseObject(response).getJSONObject("data")

    val storeList = jsonObject.getJSONArray("list")
    val total = jsonObject.getString("total")
    val couponTotal = jsonObject.getString("coupon_total")
    val couponFull = jsonObject.getString("full_coupon")
    val coupon = jsonObject.getString("coupon")
    val freight = jsonObject.getString("freight")
    // memberArray must be present. Each element gives member id, address, contact and mobile, in
    // the order AddressInfoEntity expects.
    val address = jsonObject.getJSONArray("memberArray")
    val list = ArrayList<MultipleConfirmOrderEntity.AddressInfoEntity>()
    repeat(address.size) {
        val obj = address.getJSONObject(it)
        val address1 = obj.getString("address")
        val contacter = obj.getString("contacter")
        val mobile = obj.getString("mobile")
        val memberId = obj.getIntValue("member_id")

        list.add(
            MultipleConfirmOrderEntity.AddressInfoEntity(
                memberId,
                address1,
                contacter,
                mobile
            )
        )

    }
    val list1 = ArrayList<MultipleConfirmOrderEntity.MultipleStoreEntity>()

    repeat(storeList.size) {
        // list2 and list3 are filled together, one entry per goods item, so image i belongs to
        // goods i.
        val list2 = ArrayList<String>()
        val list3 = ArrayList<MultipleConfirmOrderEntity.MultipleStoreEntity.StoreGoodsEntity>()
        val objList = storeList.getJSONObject(it)
        val warehouseList = objList.getJSONArray("list")
        val member = objList.getJSONObject("member")
        val company_name = member.getString("company_name")
        val contacter = member.getString("contacter")
        val mobile = member.getString("mobile")
        val invoice = member.getIntValue("invoice")
        val sendAmount = member.getIntValue("send_amount")
        val couponPrice = member.getString("coupon_price")
        val couponReduce = member.getString("coupon_reduce")
        val fullReduce = member.getString("full_reduce")
        val memberFreight = member.getString("freight")
        val priceTotal = member.getString("price_total")
        val total1 = member.getString("total")
        val address2 = member.getString("address")
        val quantity_total = member.getString("quantity_total")
        val member_id = member.getIntValue("member_id")
        val sendAmount1 = member.getIntValue("send_amount1")
        val freightName = member.getString("freight_name")
        // send_amount, send_amount1 and member_address are read as ints, defaulting to 0 when
        // missing.
        val memberAddress = member.getIntValue("member_address")

        repeat(warehouseList.size) { i ->

            val obj = warehouseList.getJSONObject(i)
            val ident = obj.getString("ident")
            // This member_id shadows the store's member_id inside the loop. Goods take the item's
            // value, while MemberX below uses the store's.
            val member_id = obj.getIntValue("member_id")
            val goods_id = obj.getIntValue("goods_id")
            val quantity = obj.getIntValue("quantity")
            val type = obj.getIntValue("type")
            val for_id = obj.getIntValue("for_id")
            val norms1 = obj.getString("norms")
            val unit = obj.getString("unit")
            val price1 = obj.getString("price")
            val stock = obj.getIntValue("stock")
            val last_date = obj.getString("last_date")
            val general_name1 = obj.getString("general_name")
            val produce_unit = obj.getString("produce_unit")
            val desc1 = obj.getString("desc") ?: ""
            val image1 =
                if (obj.getJSONArray("image_list").size > 0) obj.getJSONArray("image_list")
                    .getString(0) else ""
            // An item without images adds "", which keeps list2 the same length as list3.
            list2.add(image1)

            list3.add(
                MultipleConfirmOrderEntity.MultipleStoreEntity.StoreGoodsEntity(
                    for_id,
                    general_name1,
                    goods_id,
                    ident,
                    image1,
                    member_id,
                    norms1,
                    price1,
                    quantity,
                    stock,
                    type,
                    unit,
                    produce_unit,
                    last_date
                )
            )
        }

        // MemberX arguments follow its constructor order, not the read order. For example,
        // contacter and mobile come right after member_id.
        list1.add(
            MultipleConfirmOrderEntity.MultipleStoreEntity(
                list3,
                list2,
                MultipleConfirmOrderEntity.MultipleStoreEntity.MemberX(
                    address2,
                    company_name,
                    member_id,
                    contacter,
                    mobile,
                    invoice,
                    priceTotal,
                    quantity_total,
                    sendAmount,
                    memberFreight,
                    total1,
                    couponPrice,
                    couponReduce,
                    fullReduce,
                    sendAmount1,
                    freightName,
                    memberAddress
                )
            )
        )
    }

    // The address list goes last, after the totals.
    return MultipleConfirmOrderEntity(
        list1,
        coupon,
        couponTotal,
        freight,
        couponFull,
        total,
        list
    )
}


/**
 * Each element of "data" is one home section with a name, id and type. Its "goods" array becomes
 * ShopDetailEntity objects and its "item" array becomes icon entries, each section keeping both
 * lists in response order.
 */
fun parseNewHomeControllerDetailData(response: String?): MutableList<ControllerShopEntity> {

    val jsonObject = JSON.parseObject(response)
    val mutableList: MutableList<ControllerShopEntity> = ArrayList()

    val jsonArray =
        jsonObject.getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val jsonObject1 = jsonArray.getJSONObject(i)
        val title = jsonObject1.getString("name")
        val id = jsonObject1.getIntValue("id")
        val type = jsonObject1.getIntValue("type")
        val shopDetailList = arrayListOf<ShopDetailEntity>()
        val iconDetailsList = arrayListOf<ControllerShopEntity.IconDetailsEntity>()
        val item = jsonObject1.getJSONArray("goods")
        // goods must be present. An empty array leaves this section's goods list empty.
        if (item.size > 0) {
            val size1 = item.size
            for (j in 0 until size1) {
                val jsonObject2 = item.getJSONObject(j)
                val id = jsonObject2.getIntValue("id")
                val norms = jsonObject2.getString("norms")
                val unit = jsonObject2.getString("unit")
                val price = jsonObject2.getString("price")
                val retail_price = jsonObject2.getString("retail_price")
                val stock = jsonObject2.getString("stock")
                val general_name = jsonObject2.getString("general_name")
                val product_name = jsonObject2.getString("product_name")
                val produce_unit = jsonObject2.getString("produce_unit")
                val image_list = jsonObject2.getJSONArray("image_list")
                val imageSize = image_list.size
                val imageList: ArrayList<String> = ArrayList()
                for (k in 0 until imageSize) {
                    imageList.add(image_list.getString(k))
                }
                val full = jsonObject2.getIntValue("full")
                val for_type = jsonObject2.getIntValue("for_type")
                val for_id = jsonObject2.getIntValue("for_id")
                val for_intro = jsonObject2.getString("for_intro")
                val already = jsonObject2.getString("already")
                val full_intr = jsonObject2.getString("full_intr")
                val packingNum = jsonObject2.getIntValue("num")
                val lastDate = jsonObject2.getString("last_date")
                val endTime = jsonObject2.getLongValue("end_time")

                val forQuantity = jsonObject2.getIntValue("for_quantity")


                val erp = jsonObject2.getString("erp")
                val delPrice = jsonObject2.getString("del_price")
                val erp_name = jsonObject2.getString("erp_name")
                val margin = jsonObject2.getString("margin")
                val discount_price = jsonObject2.getString("discount_price")
                val is_separate = jsonObject2.getIntValue("is_separate")
                val medium_package = jsonObject2.getString("medium_package")
                val number_package = jsonObject2.getString("number_package")
                val promotion_name = jsonObject2.getString("promotion_name")
                val bagInfo = jsonObject2.getString("bag_info")
                val bargainDesc = jsonObject2.getString("bargain_desc")
                val integralDesc = jsonObject2.getString("integral_desc")
                val batchCode = jsonObject2.getString("batch_code")

                // This response carries no tag, tag_type, mall_tag, mall_desc or coupon, so these
                // positions get "", 0, "", "" and "". Every other string comes straight from
                // getString and can be null.
                shopDetailList.add(
                    ShopDetailEntity(
                        id,
                        norms,
                        unit,
                        price,
                        retail_price,
                        stock,
                        general_name,
                        product_name,
                        produce_unit,
                        medium_package,
                        number_package,
                        imageList,
                        full,
                        for_type,
                        for_id,
                        for_intro,
                        forQuantity,
                        false,
                        endTime,
                        lastDate,
                        full_intr,
                        already,
                        packingNum,
                        "",
                        0,
                        "",
                        "",
                        erp,
                        erp_name,
                        "",
                        discount_price,
                        is_separate,
                        manual = "",
                        gross = "",  // 毛利
                        margin,   //毛利率
                        delPrice,
                        barCode = "",
                        license = "",
                        medicalRange = "",
                        medicalType = "",
                        medicalCode = "",
                        basic = "",
                        component = "",
                        functional = "",
                        usage = "",
                        promotion_name,
                        0,
                        false,
                        bagInfo,
                        bargainDesc,
                        integralDesc,
                        if (batchCode == null) "" else batchCode,
                        ArrayList(), "", "",
                        "",
                        ArrayList(), 0,
                        ""
                    )
                )

            }
        }

        // The section's item array must also be present, even when goods were found.
        val item1 = jsonObject1.getJSONArray("item")



        if (item1.size > 0) {
            val size1 = item1.size
            for (j in 0 until size1) {
                val jsonObject2 = item1.getJSONObject(j)
                val url_type = jsonObject2.getString("url_type")
                val image = jsonObject2.getString("image")
                val topic_name = jsonObject2.getString("topic_name")
                var code = ""
                var url = ""
                // Same mapping as parseKingKongData: "1" and "11" fill code and "3" fills url.
                // Here the label comes from topic_name rather than name.
                when (url_type) {
                    "1" -> {
                        code = jsonObject2.getString("code")
                    }
                    "3" -> {
                        url = jsonObject2.getString("url")
                    }
                    "11" -> {
                        code = jsonObject2.getString("code")
                    }
                }

                val iconDetails = ControllerShopEntity.IconDetailsEntity(image, topic_name, url_type, code, url)
                iconDetailsList.add(iconDetails)

            }
        }

        // A section is added even when both of its lists are empty.
        mutableList.add(
            ControllerShopEntity(
                title,
                id,
                type,
                shopDetailList,
                iconDetailsList
            )
        )



    }
    return mutableList

}

/**
 * 解析购物车优惠券数据
 */
fun parsePurchaseCarDiscountData(response: String?): PurchaseCarDiscountEntity {
    // Reads the cart's coupon summary from data: totals and prices, the coupon list with each
    // coupon's applicable goods, and the idents the chosen coupon applies to. item collects the
    // coupons in response order.
    val item: ArrayList<PurchaseCarDiscountEntity.Coupon> = ArrayList()
    val jsonObject = JSON.parseObject(response)
    val data = jsonObject.getJSONObject("data")
    // discount has no "" fallback, unlike the strings after it, so it may be null.
    val discount = data.getString("discount")
    val total = data.getString("total") ?: ""
    val coupon = data.getString("coupon") ?: ""
    val price = data.getString("price") ?: ""
    val couponPrice = data.getString("couponPrice") ?: ""
    val couponTotal = data.getString("couponTotal") ?: ""
    val discountTotal = data.getString("discountTotal") ?: ""
    val diff = data.getString("diff") ?: ""
    val nextPrice = data.getString("nextPrice") ?: ""
    val freight = data.getString("freight") ?: ""
    val sendAmount = data.getString("sendAmount") ?: ""
    val couponId = data.getString("coupon_id") ?: ""
    val itemFee = data.getString("item") ?: ""
    val control = data.getString("control") ?: ""
    val topic = data.getString("topic") ?: ""
    // isTips and already default to 0 when missing. already is the first constructor argument.
    val isTips = data.getIntValue("isTips")
    val already = data.getIntValue("already")


    val list = data.getJSONArray("couponList")
    val identCouponArray = ArrayList<String>()
    // identCouponArray must be present. Each entry is copied as a string in order.
    val identArray = data.getJSONArray("identCouponArray")
    if (!identArray.isEmpty()) {
        val size = identArray.size
        for (j in 0 until size) {
            val ident = identArray.getString(j)
            identCouponArray.add(ident)
        }
    }


    val size1 = list.size
    for (i in 0 until size1) {
        val `object` = list.getJSONObject(i)
        val start_time = `object`.getLongValue("start_time")
        val end_time = `object`.getLongValue("end_time")
        val id = `object`.getIntValue("id")
        val coupon_id = `object`.getIntValue("coupon_id")
        val is_used = `object`.getIntValue("is_used")
        // Every coupon must carry a discount object, which is read once per field.
        val coupon_type = `object`.getJSONObject("discount").getIntValue("coupon_type")
        val tips = `object`.getJSONObject("discount").getString("tips")
        val discount1 = `object`.getJSONObject("discount").getString("discount")
        val reduce_money = `object`.getJSONObject("discount").getString("reduce_money")
        val full_amount = `object`.getJSONObject("discount").getString("full_amount")
        val expect = `object`.getString("expect")
        val diff1 = `object`.getString("diff")
        val checked = `object`.getBoolean("checked")
        //适用商品
        val applicable_items = `object`.getJSONArray("applicable_items")
        val list1: ArrayList<PurchaseCarDiscountEntity.Coupon.ApplicableItems> = ArrayList()
        val size2 = applicable_items.size
        for (k in 0 until size2) {
            val `object1` = applicable_items.getJSONObject(k)
            // Here each applicable item nests its name and images under goods, while the
            // multi-store coupon list reads them from the item directly.
            val general_name = `object1`.getJSONObject("goods").getString("general_name")
            val image = if (`object1`.getJSONObject("goods").getJSONArray("image_list").size > 0)
                `object1`.getJSONObject("goods").getJSONArray("image_list").getString(0) else ""

            list1.add(
                PurchaseCarDiscountEntity.Coupon.ApplicableItems(
                    general_name,
                    image
                )
            )
        }
        item.add(
            PurchaseCarDiscountEntity.Coupon(
                id,
                coupon_id,
                coupon_type,
                tips,
                expect,
                discount1,
                reduce_money,
                full_amount,
                start_time,
                end_time,
                is_used,
                checked,
                diff1,
                list1
            )
        )
    }


    // Arguments follow the constructor's order, not the read order. For example, already comes
    // first and identCouponArray last.
    return PurchaseCarDiscountEntity(
        already,
        discount,
        total,
        coupon,
        price,
        couponPrice,
        couponTotal,
        discountTotal,
        diff,
        nextPrice,
        freight, sendAmount,
        couponId,
        itemFee,
        control,
        topic,
        isTips,
        item,
        identCouponArray

    )
}

/**
 * 解析我的红包数据
 */
fun parsePackageData(response: String?): MutableList<PackageInfoEntity> {
    // "My coupons": each element of "data" holds its coupon terms (type, amounts, name, tips,
    // state) inside a nested discount object, while id, coupon_id, dates and title sit on the
    // element itself.
    val jsonObject = JSON.parseObject(response)
    val dataList: MutableList<PackageInfoEntity> = ArrayList()

    val jsonArray =
        jsonObject.getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val jsonObject1 = jsonArray.getJSONObject(i)
        val id = jsonObject1.getIntValue("id")
        val coupon_id = jsonObject1.getIntValue("coupon_id")
        val discount = jsonObject1.getJSONObject("discount")
        val coupon_type1 = discount.getIntValue("coupon_type")
        val per_number = discount.getIntValue("per_number")
        val full_amount1 = discount.getString("full_amount")
        val name1 = discount.getString("name")
        val reduce_money = discount.getString("reduce_money")
        val discount1 = discount.getString("discount")
        val enjoy_activity = discount.getString("enjoy_activity")
        val tips = discount.getString("tips")
        val state = discount.getIntValue("state")


        val start_date = jsonObject1.getString("start_date")
        val end_date = jsonObject1.getString("end_date")
        val title = jsonObject1.getString("title")

        // The same constructor order as parseGainPackageData, so both screens can share one list
        // of PackageInfoEntity.
        dataList.add(
            PackageInfoEntity(
                id, coupon_id, coupon_type1, per_number, name1, enjoy_activity, tips,
                state, discount1, reduce_money, full_amount1, start_date, end_date, title
            )
        )
    }
    return dataList
}

/**
 * 解析领券中心数据
 */
fun parseGainPackageData(response: String?): MutableList<PackageInfoEntity> {
    // Same output type as parsePackageData, but every field, including coupon_type and amounts, is
    // read flat from the element with no discount object.
    val jsonObject = JSON.parseObject(response)
    val dataList: MutableList<PackageInfoEntity> = ArrayList()

    val jsonArray =
        jsonObject.getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val jsonObject1 = jsonArray.getJSONObject(i)
        val id = jsonObject1.getIntValue("id")
        val coupon_id = jsonObject1.getIntValue("coupon_id")
        val coupon_type1 = jsonObject1.getIntValue("coupon_type")
        val per_number = jsonObject1.getIntValue("per_number")
        val full_amount1 = jsonObject1.getString("full_amount")
        val name1 = jsonObject1.getString("name")
        val reduce_money = jsonObject1.getString("reduce_money")
        val discount1 = jsonObject1.getString("discount")
        val enjoy_activity = jsonObject1.getString("enjoy_activity")
        val tips = jsonObject1.getString("tips")
        val state = jsonObject1.getIntValue("state")
        val start_date = jsonObject1.getString("start_date")
        val end_date = jsonObject1.getString("end_date")
        val title = jsonObject1.getString("title")


        dataList.add(
            PackageInfoEntity(
                id, coupon_id, coupon_type1, per_number, name1, enjoy_activity, tips,
                state, discount1, reduce_money, full_amount1, start_date, end_date, title
            )
        )
    }
    return dataList
}

/**
 * 解析订单列表
 */
fun parseOrderListData(response: String?): MutableList<OrderEntity> {
    // One OrderEntity per element of data.data. Each order keeps the first image of each of its
    // goods, statuses read as ints, and details.invoice_type.
    val jsonObject = JSON.parseObject(response)
    val listData: MutableList<OrderEntity> = ArrayList()
    val jsonArray = jsonObject.getJSONObject("data").getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val imageArray: ArrayList<String> = ArrayList()
        val obj = jsonArray.getJSONObject(i)
        val id = obj.getIntValue("id")
        val payment_state = obj.getIntValue("payment_state")
        val logis_state = obj.getIntValue("logis_state")
        val payment_method = obj.getIntValue("payment_method")
        val order_state = obj.getIntValue("order_state")
        val is_first = obj.getIntValue("is_first")
        val order_number = obj.getString("order_number")
        val mainOrder = obj.getString("main_order")
        val customer_name = obj.getString("customer_name")
        val orderTime = obj.getString("order_payment_date")
        val price = obj.getString("paid")
        val createTime = obj.getString("post_date")
        val status = obj.getString("order_status")
        val imageArrays = obj.getJSONArray("goods")
        // Every order must have a details object, because invoice_type is read from it without a
        // null check.
        val objDetails = obj.getJSONObject("details")
        val invoice_type = objDetails.getIntValue("invoice_type")
        val size1 = imageArrays.size
        for (j in 0 until size1) {
            val obj1 = imageArrays.getJSONObject(j)
            val image =
                if (obj1.getJSONArray("image").size > 0) obj1.getJSONArray("image").getString(0) else ""
            // A goods entry with no images adds "", so the image list has one entry per goods
            // item.
            imageArray.add(image)
        }
        // The constructor takes 15 arguments here. parseMultipleOrderListData passes main_paid as
        // a sixteenth.
        listData.add(
            OrderEntity(
                id, order_number, mainOrder, customer_name, price,
                createTime, status, invoice_type, payment_state, payment_method, logis_state,
                order_state, is_first, imageArray, orderTime
            )
        )
    }

    return listData
}

/**
 * 多仓订单列表数据解析
 */
fun parseMultipleOrderListData(response: String?): MutableList<OrderEntity> {
    // Same as parseOrderListData for each order, plus main_paid, which is passed as the last
    // constructor argument.
    val jsonObject = JSON.parseObject(response)
    val listData: MutableList<OrderEntity> = ArrayList()
    val jsonArray = jsonObject.getJSONObject("data").getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val imageArray: ArrayList<String> = ArrayList()
        val obj = jsonArray.getJSONObject(i)
        val id = obj.getIntValue("id")
        val payment_state = obj.getIntValue("payment_state")
        val logis_state = obj.getIntValue("logis_state")
        val payment_method = obj.getIntValue("payment_method")
        val order_state = obj.getIntValue("order_state")
        val is_first = obj.getIntValue("is_first")
        val mainOrder = obj.getString("main_order")
        val mainPaid = obj.getString("main_paid")
        val order_number = obj.getString("order_number")
        val customer_name = obj.getString("customer_name")
        val orderTime = obj.getString("order_payment_date")
        val price = obj.getString("paid")
        val createTime = obj.getString("post_date")
        val status = obj.getString("order_status")
        val imageArrays = obj.getJSONArray("goods")
        val objDetails = obj.getJSONObject("details")
        val invoice_type = objDetails.getIntValue("invoice_type")
        val size1 = imageArrays.size
        for (j in 0 until size1) {
            val obj1 = imageArrays.getJSONObject(j)
            val image =
                if (obj1.getJSONArray("image").size > 0) obj1.getJSONArray("image").getString(0) else ""
            imageArray.add(image)
        }
        listData.add(
            OrderEntity(
                id, order_number, mainOrder, customer_name, price,
                createTime, status, invoice_type, payment_state, payment_method, logis_state,
                order_state, is_first, imageArray, orderTime, mainPaid
            )
        )
    }

    return listData
}


/**
 * 解析订单详情
 */
fun parseOrderDetailData(response: String?): OrderDetailEntity {
    // Reads one order from data: header, address, price breakdown, invoices, payment details and
    // goods. imgList and goodsList grow together, so index i in both refers to the same item.
    val jsonObject = JSON.parseObject(response).getJSONObject("data")
    val invoiceName: ArrayList<String> = ArrayList()
    val content: ArrayList<String> = ArrayList()
    val imgList: ArrayList<String> = ArrayList()
    val goodsList: ArrayList<GoodsEntity> = ArrayList()
    val id = jsonObject.getIntValue("id")
    val mainOrder = jsonObject.getString("main_order")
    val postScript = jsonObject.getString("message")
    val order_number = jsonObject.getString("order_number")
    val customer_name = jsonObject.getString("customer_name")
    val paid = jsonObject.getString("paid")
    val address = jsonObject.getString("address")
    val contacter = jsonObject.getString("contacter")
    val mobile = jsonObject.getString("mobile")
    val discount_coupon_price =
        jsonObject.getString("discount_coupon_price")  //折扣总价  discount_coupon_price
    val original_price =
        jsonObject.getString("original_price")     // 原价商品总价 original_price
    val discount_total =
        jsonObject.getString("discount_total")     // 折扣商品总价   discount_total
    val invoice = jsonObject.getJSONArray("invoice")
    val state = jsonObject.getString("order_status")
    val invoice_type = jsonObject.getJSONObject("details").getIntValue("invoice_type")
    val expressPrice = jsonObject.getString("express_price")
    val mmFunds = jsonObject.getString("funds")
    val rebate = jsonObject.getString("rebate")
    val paidFunds = jsonObject.getString("paid_funds")
    val showFlag = jsonObject.getBoolean("showFlag")
    val postDate = jsonObject.getString("post_date")
    val paymentMethodName = jsonObject.getString("payment_method_name")
    val order_time = jsonObject.getString("order_payment_date")
    val couponPrice = jsonObject.getString("coupon_price")
    val trade_no = jsonObject.getJSONObject("details").getString("trade_no")
    val amountPrice = jsonObject.getString("activity_discount_amount")
    val control = jsonObject.getString("control")
    val topic = jsonObject.getString("topic")
    val goods = jsonObject.getJSONArray("goods")
    val sizeInvoice = invoice.size
    // Each invoice string gets a label numbered from 1. For example, two invoices give names
    // ["发票1", "发票2"] and content holds the two strings in the same order.
    for (i in 0 until sizeInvoice) {
        val str = invoice.getString(i)
        invoiceName.add("发票${i + 1}")
        content.add(str)
    }

    val size = goods.size
    for (i in 0 until size) {
        val obj = goods.getJSONObject(i)
        val image =
            if (obj.getJSONArray("image").size > 0) obj.getJSONArray("image").getString(0) else ""
        val id = obj.getIntValue("goods_id")
        val type = obj.getIntValue("type")
        val bidPrice = obj.getString("bid_price")
        val quantity = obj.getString("quantity")
        val generalName = obj.getString("general_name")
        val norms = obj.getString("norms")
        val unit = obj.getString("unit")
        val lastDate = obj.getString("last_date")
        val produce_unit = obj.getString("produce_unit")
        val unshipped =
            obj.getString("unshipped")  //未发数量   unshipped
        val back =
            obj.getIntValue("back")  //是否可退货  back
        val bid_price_single =
            obj.getString("bid_price_single")  //实际单价   bid_price_single
        val bid_price_total =
            obj.getString("bid_price_total")  //合计金额    bid_price_total
        // quantity is passed twice, once for each of two GoodsEntity quantity parameters, both
        // starting equal. The two false values and the two "" fill the positions this response
        // does not supply.
        goodsList.add(
            GoodsEntity(
                id,
                type,
                bidPrice,
                quantity,
                quantity,
                generalName,
                norms,
                unit,
                image,
                lastDate,
                produce_unit,
                false,
                false,
                "",
                "",
                unshipped,
                back,
                bid_price_single,
                bid_price_total
            )
        )
        // One first image per goods item, or "", in step with goodsList.
        imgList.add(image)
    }

    // Argument order is the constructor's, not the read order. For example, couponPrice comes
    // between discount_coupon_price and original_price.
    val orderDetailEntity = OrderDetailEntity(
        id, order_number, mainOrder, customer_name, paid, address,
        contacter, mobile, state, invoice_type, discount_coupon_price,
        couponPrice,
        original_price,
        discount_total,
        showFlag, postDate, paymentMethodName, order_time,
        trade_no, amountPrice, control, topic,
        imgList, goodsList, content, invoiceName,
        postScript, expressPrice, mmFunds, rebate, paidFunds
    )

    return orderDetailEntity
}


/**
 *  解析通过商品的批号 查看商品详情
 */
fun parseBatchCodeOrderDetailData(response: String?): ShopDetailEntity {
    // Reads a single product detail from data, including the texts the list parsers leave empty:
    // manual, gross, bar code, license, medical fields, usage and the batch list from "array".
    val jsonObject1 = JSON.parseObject(response).getJSONObject("data")
    val id = jsonObject1.getIntValue("id")
    val packingNum = jsonObject1.getIntValue("num")
    val norms = jsonObject1.getString("norms")
    val unit = jsonObject1.getString("unit")
    val price = jsonObject1.getString("price")
    val retail_price = jsonObject1.getString("retail_price")
    val stock = jsonObject1.getString("stock")
    val general_name = jsonObject1.getString("general_name")
    val product_name = jsonObject1.getString("product_name")
    val produce_unit = jsonObject1.getString("produce_unit")
    val medium_package = jsonObject1.getString("medium_package")
    val number_package = jsonObject1.getString("number_package")
    val lastDate = jsonObject1.getString("last_date")
    val image_list = jsonObject1.getJSONArray("image_list")
    val imageSize = image_list.size
    val imageList: ArrayList<String> = ArrayList()
    for (j in 0 until imageSize) {
        imageList.add(image_list.getString(j))
    }
    val full = jsonObject1.getIntValue("full")
    val for_type = jsonObject1.getIntValue("for_type")
    val for_id = jsonObject1.getIntValue("for_id")
    val for_intro = jsonObject1.getString("for_intro")

    val forQuantity = jsonObject1.getIntValue("for_quantity")
    val full_intr = jsonObject1.getString("full_intr")
    // fav is a nullable Boolean from getBoolean and is passed straight into the entity.
    val fav = jsonObject1.getBoolean("fav")

    var mall_tag = ""
    var mallDesc = ""
    var coupon = ""
    // These three become "" when absent. The other strings here, except usage, can be null.
    if (jsonObject1.getString("mall_tag") != null)
        mall_tag = jsonObject1.getString("mall_tag")
    if (jsonObject1.getString("mall_desc") != null)
        mallDesc = jsonObject1.getString("mall_desc")
    if (jsonObject1.getString("coupon") != null)
        coupon = jsonObject1.getString("coupon")

    val discount_price = jsonObject1.getString("discount_price")


    val erp = jsonObject1.getString("erp")

    val erp_name = jsonObject1.getString("erp_name")

    val is_separate = jsonObject1.getIntValue("is_separate")


    val manual = jsonObject1.getString("manual")

    //毛利
    val gross = jsonObject1.getString("gross")


    val batchCode = jsonObject1.getString("batch_code")

    val margin = jsonObject1.getString("margin")
    val delPrice = jsonObject1.getString("del_price")

    //商品条码
    val barCode = jsonObject1.getString("bar_code")

    // 商品药品批准文号
    val medicalLicense = jsonObject1.getString("license")

    // 商品药品的使用范围
    val medicalRange = jsonObject1.getString("medical_range")

    // 商品药品类型
    val medicalType = jsonObject1.getString("medical_type")

    //商品药品注册证编号
    val medicalCode = jsonObject1.getString("medical_code")

    //商品产品基本信息
    val basic = jsonObject1.getString("basic")

    //商品产品描述
    val component = jsonObject1.getString("component")

    //商品产品功能与功效
    val functional = jsonObject1.getString("functional")

    //商品使用方法
    val usage = jsonObject1.getString("usage") ?: ""
    val promotion_name = jsonObject1.getString("promotion_name")
    val bagInfo = jsonObject1.getString("bag_info")
    val bargainDesc = jsonObject1.getString("bargain_desc")
    val integralDesc = jsonObject1.getString("integral_desc")
    val array = jsonObject1.getJSONArray("array")
    val batchCodeArr: ArrayList<ShopDetailEntity.BatchCodeMo> = arrayListOf()
    // array must be present. Each batch entry's number and expiry default to "" when missing.
    if (array.size > 0) {
        repeat(array.size) {
            val batchCodeObj = array.getJSONObject(it)
            val batch = batchCodeObj.getString("batch_number") ?: ""
            val time = batchCodeObj.getString("expire_date") ?: ""
            batchCodeArr.add(ShopDetailEntity.BatchCodeMo(batch, time))

        }
    }

    // end_time is fixed at 0 and already is "0" here, while fav is taken from the response,
    // unlike the list parsers, which pass false.
    return ShopDetailEntity(
        id, norms, unit, price, retail_price,
        stock, general_name, product_name, produce_unit,
        medium_package, number_package, imageList,
        full, for_type, for_id, for_intro,
        forQuantity, fav,
        0, lastDate, full_intr, "0",
        packingNum, "", 0, mall_tag, mallDesc,
        erp, erp_name, coupon, discount_price, is_separate,
        manual, gross, margin, delPrice, barCode,
        medicalLicense, medicalRange,
        medicalType, medicalCode, basic, component, functional,
        usage,
        promotion_name, 0,
        false,
        bagInfo, bargainDesc, integralDesc, batchCode,
        batchCodeArr, "", "",
        "",
        ArrayList(), 0,
        ""
    )

}

/**
 * 解析平台下单详情
 */
fun parseConfirmOrderDetailData(response: String?): ConfirmOrderDetailEntity {
    // Reads one platform order for confirmation: header fields, fees, address and goods. goodsList
    // and imgList are filled in step with one another.
    val jsonObject = JSON.parseObject(response).getJSONObject("data")
    val imgList: ArrayList<String> = ArrayList()
    val goodsList: ArrayList<GoodsEntity> = ArrayList()
    val id = jsonObject.getIntValue("id")
    val orderNumber = jsonObject.getString("order_number")
    val customerName = jsonObject.getString("customer_name")
    val expressPrice = jsonObject.getString("express_price")
    val paid = jsonObject.getString("paid")
    val discountCouponPrice = jsonObject.getString("discount_coupon_price")
    val address = jsonObject.getString("address")
    val contacter = jsonObject.getString("contacter")
    val couponPrice = jsonObject.getString("coupon_price")
    val freight = jsonObject.getString("freight")
    val sendAmount = jsonObject.getString("sendAmount")
    val outProvince = jsonObject.getString("out_province")
    val transport = jsonObject.getString("transport")
    val mobile = jsonObject.getString("mobile")
    val amountPrice = jsonObject.getString("activity_discount_amount")
    val control = jsonObject.getString("discount_coupon_price")
    val topic = jsonObject.getString("topic")
    val invoiceType = jsonObject.getJSONObject("details").getIntValue("invoice_type")
    val goods = jsonObject.getJSONArray("goods")

    val size = goods.size
    for (i in 0 until size) {
        val goodsObj = goods.getJSONObject(i)
        val image =
            if (goodsObj.getJSONArray("image_list").size > 0) goodsObj.getJSONArray("image_list")
                .getString(0) else ""

        // Unlike the order-detail parser, the goods id here comes from "id" and the images from
        // "image_list".
        val goodsId = goodsObj.getIntValue("id")
        val type = goodsObj.getIntValue("type")
        val bidPrice = goodsObj.getString("bid_price")
        val quantity = goodsObj.getString("quantity")

        val generalName = goodsObj.getString("general_name")
        val norms = goodsObj.getString("norms")
        val unit = goodsObj.getString("unit")
        val lastDate = goodsObj.getString("last_date")
        val produce_unit = goodsObj.getString("produce_unit")

        // The short GoodsEntity form, with 11 arguments. quantity fills both quantity positions.
        goodsList.add(
            GoodsEntity(
                goodsId,
                type,
                bidPrice,
                quantity,
                quantity,
                generalName,
                norms,
                unit,
                image,
                lastDate,
                produce_unit
            )
        )
        imgList.add(image)
    }

    return ConfirmOrderDetailEntity(
        id,
        orderNumber,
        customerName,
        expressPrice,
        paid,
        address,
        contacter,
        discountCouponPrice,
        couponPrice,
        sendAmount,
        freight,
        mobile,
        invoiceType,
        outProvince,
        transport,
        amountPrice,
        control,
        topic,
        imgList,
        goodsList
    )
}

/**
 * 解析整单退换货商品数据
 */
fun parseAfterSaleOrderListInfo(response: String?): OrderDetailEntity {
    // Reads the goods of a whole-order return from data.list. Only the goods are taken from the
    // response.
    val jsonObject = JSON.parseObject(response)
    val goodsList: ArrayList<GoodsEntity> = ArrayList()
    val goods = jsonObject.getJSONObject("data").getJSONArray("list")
    val size1 = goods.size
    for (j in 0 until size1) {
        val obj = goods.getJSONObject(j)
        val bidPrice = obj.getString("bid_price")
        val quantity = obj.getString("quantity")
        val generalName = obj.getString("general_name")
        val norms = obj.getString("norms")
        val unit = obj.getString("unit")
        val goodsId = obj.getIntValue("goods_id")
        val couponPrice = obj.getString("coupon_price")
        val discountCouponPrice = obj.getString("discount_coupon_price")
        val lastDate = obj.getString("last_date")
        val produce_unit = obj.getString("produce_unit")

        val image =
            if (obj.getJSONArray("image_list").size > 0) obj.getJSONArray("image_list")
                .getString(0) else ""

        // Type is fixed at 0 and the first flag at true, unlike the other goods parsers, which
        // pass false. The per-item coupon prices fill the last two positions.
        goodsList.add(
            GoodsEntity(
                goodsId,
                0,
                bidPrice,
                quantity,
                quantity,
                generalName,
                norms,
                unit,
                image,
                lastDate,
                produce_unit,
                true,
                false,
                couponPrice,
                discountCouponPrice
            )
        )
    }


    // Only goodsList is filled. Every other field keeps its default, so callers of this result
    // can rely only on the goods.
    return OrderDetailEntity(
        0,
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        "",
        0,
        "",
        "",
        "",
        "",
        false,
        "",
        "",
        "",
        "",
        "0.00",
        "0.00",
        "0.00",
        ArrayList<String>(),
        goodsList,
        ArrayList<String>(),
        ArrayList<String>(),
        "",
        "",
        "",
        ""
    )
}

/**
 * 解析售后订单详情
 */
fun parseAfterSaleDetailData(response: String?): AfterSaleDetailEntity {
    // Reads one after-sale record from data, with its goods from goods_list. imgList and goodsList
    // are built in step.
    val jsonObject = JSON.parseObject(response).getJSONObject("data")
    val imgList: ArrayList<String> = ArrayList()
    val goodsList: ArrayList<GoodsEntity> = ArrayList()
    val id = jsonObject.getIntValue("id")
    val order_number = jsonObject.getString("order_number")
    val after_sale_no = jsonObject.getString("post_sale_no")
    val info = jsonObject.getString("info")
    val price = jsonObject.getString("price")
    val state = jsonObject.getIntValue("state")
    val after_sale_time = jsonObject.getString("create_at")
    val state_name = jsonObject.getString("state_name")
    val goods = jsonObject.getJSONArray("goods_list")
    val size = goods.size
    for (i in 0 until size) {
        val obj = goods.getJSONObject(i)
        val image =
            if (obj.getJSONArray("image_list").size > 0) obj.getJSONArray("image_list")
                .getString(0) else ""

        val goodsId = obj.getIntValue("goods_id")
        val type = obj.getIntValue("type")
        val bidPrice = obj.getString("bid_price")
        val quantity = obj.getString("quantity")
        val generalName = obj.getString("general_name")
        val norms = obj.getString("norms")
        val unit = obj.getString("unit")
        val lastDate = obj.getString("last_date")
        val produce_unit = obj.getString("produce_unit")

        // The 12-argument form of GoodsEntity, with quantity passed twice and the flag false.
        goodsList.add(
            GoodsEntity(
                goodsId,
                type,
                bidPrice,
                quantity,
                quantity,
                generalName,
                norms,
                unit,
                image,
                lastDate,
                produce_unit,
                false
            )
        )
        imgList.add(image)
    }
    return AfterSaleDetailEntity(
        id,
        order_number,
        after_sale_no,
        info,
        price,
        state,
        after_sale_time,
        state_name,
        imgList,
        goodsList
    )
}

/**
 * 解析销售管理客户列表
 */
fun parseSalesCustomerList(response: String?): MutableList<SaleCustomerEntity> {
    // One SaleCustomerEntity per element of data.data. member_mold and member_id are ints (0 when
    // missing); the rest are strings that may be null.
    val jsonObject = JSON.parseObject(response)
    val list: MutableList<SaleCustomerEntity> = ArrayList()
    val dataJson = jsonObject.getJSONObject("data").getJSONArray("data")
    val size = dataJson.size
    for (i in 0 until size) {
        val obj = dataJson.getJSONObject(i)
        val id = obj.getIntValue("member_id")
        val memberMold = obj.getIntValue("member_mold") //客户类型
        val companyName = obj.getString("company_name")
        val companyUser = obj.getString("company_person")
        val mobile = obj.getString("mobile")
        val distributorName = obj.getString("distributor_name")

        val modeName = obj.getString("mold_name")
        val token = obj.getString("token")
        val totalQuantity = obj.getString("total_quantity")
        val totalAmount = obj.getString("total_amount")
        val prevYearAmount = obj.getString("prev_year_amount")
        val prevYearTotal = obj.getString("prev_year_total")
        // The constructor order differs from the read order. For example, mobile comes second and
        // token fifth.
        list.add(
            SaleCustomerEntity(
                id, mobile, companyName, companyUser, token, distributorName, modeName, memberMold, totalQuantity, totalAmount,
                prevYearAmount, prevYearTotal
            )
        )
    }
    return list
}

/**
 * 解析厂商及销售订单列表
 */
fun parseSalesPerformListData(response: String?): MutableList<SalePerformEntity> {
    // One SalePerformEntity per element of data.data, with the first image of each goods item or
    // "", plus profit and is_first.
    val jsonObject = JSON.parseObject(response)
    val listData: MutableList<SalePerformEntity> = ArrayList()
    val jsonArray = jsonObject.getJSONObject("data").getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val imageArray: ArrayList<String> = ArrayList()
        val obj = jsonArray.getJSONObject(i)
        val id = obj.getIntValue("id")
        val order_number = obj.getString("order_number")
        val customer_name = obj.getString("customer_name")
        val price = obj.getString("paid")
        val createTime = obj.getString("post_date")
        val profit = obj.getString("profit")
        val status = obj.getString("order_status")
        val isFirst = obj.getIntValue("is_first")
        val contacter = obj.getString("distributor_contacter")
        val imageArrays = obj.getJSONArray("goods")
        val size1 = imageArrays.size
        for (j in 0 until size1) {
            val obj1 = imageArrays.getJSONObject(j)
            val image =
                if (obj1.getJSONArray("image").size > 0) obj1.getJSONArray("image").getString(0) else ""
            imageArray.add(image)
        }
        listData.add(
            SalePerformEntity(
                id, order_number, customer_name, price, contacter,
                createTime, status, profit, isFirst, imageArray
            )
        )
    }

    return listData
}


/**
 * 解析销售订单列表
 */
fun parseQfSalesPerformListData(response: String?): MutableList<SalePerformEntity> {
    // Same output type as parseSalesPerformListData, but each goods item's image comes from its
    // "images" string, with no array and no fallback. Profit and isFirst are fixed at "" and 0.
    val jsonObject = JSON.parseObject(response)
    val listData: MutableList<SalePerformEntity> = ArrayList()
    val jsonArray = jsonObject.getJSONObject("data").getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val imageArray: ArrayList<String> = ArrayList()
        val obj = jsonArray.getJSONObject(i)
        val id = obj.getIntValue("id")
        val order_number = obj.getString("order_number")
        val customer_name = obj.getString("customer_name")
        val price = obj.getString("paid")
        val createTime = obj.getString("post_date")
        val status = obj.getString("order_status")
        val goods = obj.getJSONArray("goods")
        val contacter = obj.getString("distributor_contacter")
        val size1 = goods.size
        for (j in 0 until size1) {
            val goodsObj = goods.getJSONObject(j)
            val image = goodsObj.getString("images")
            imageArray.add(image)
        }
        listData.add(
            SalePerformEntity(
                id, order_number, customer_name, price, contacter,
                createTime, status, "", 0, imageArray
            )
        )
    }
    return listData
}

/**
 *  解析商品分页数据
 */
fun parseProductSummaryData(response: String?): MutableList<ProductSummaryMo> {
    // One ProductSummaryMo per element of data.data, with all images, the price tiers with ""
    // defaults, and an optional per-province network list.
    val jsonObject = JSON.parseObject(response)
    val productSummaryMoList: MutableList<ProductSummaryMo> = ArrayList()
    val jsonArray = jsonObject.getJSONObject("data").getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val objData = jsonArray.getJSONObject(i)
        val id = objData.getIntValue("id")
        val norms = objData.getString("norms")
        val mediumPackage = objData.getString("medium_package")
        val numberPackage = objData.getString("number_package")
        val productName = objData.getString("product_name")
        val produceUnit = objData.getString("produce_unit")

        val image_list = objData.getJSONArray("image_list")
        val imageSize = image_list.size
        val imageList: ArrayList<String> = ArrayList()
        for (j in 0 until imageSize) {
            imageList.add(image_list.getString(j))
        }

        val cost = objData.getString("cost") ?: ""
        val vip = objData.getString("vip") ?: ""
        val strategy1 = objData.getString("strategy1") ?: ""
        val strategy2 = objData.getString("strategy2") ?: ""

        val terminal = objData.getString("terminal") ?: ""
        val retail = objData.getString("retail") ?: ""
        val vipProfit = objData.getString("vip_profit") ?: ""
        val strategy2Profit = objData.getString("strategy2_profit") ?: ""

        val productNetworkMoList = arrayListOf<ProductSummaryNetworkMo>()
        val network = objData.getJSONArray("network")
        // A missing network key gives an empty list rather than a failure. Each entry keeps goods,
        // province and network-type ids plus their names and price.
        if (network != null) {
            val networkSize = network.size
            for (k in 0 until networkSize) {
                val objNetwork = network.getJSONObject(k)
                val goodsId = objNetwork.getIntValue("goods_id")
                val provinceId = objNetwork.getIntValue("province_id")
                val provinceName = objNetwork.getString("province_name")
                val networkTypeId = objNetwork.getIntValue("network_type_id")
                val price = objNetwork.getString("price")
                val networkType = objNetwork.getString("network_type")
                productNetworkMoList.add(
                    ProductSummaryNetworkMo(
                        goodsId, provinceId, provinceName, networkTypeId, price, networkType
                    )
                )
            }
        }

        productSummaryMoList.add(
            ProductSummaryMo(
                id, norms, produceUnit, productName, imageList, cost, vip,
                strategy1,
                strategy2,
                terminal,
                retail,
                mediumPackage,
                numberPackage,
                vipProfit,
                strategy2Profit,
                productNetworkMoList
            )
        )
    }
    return productSummaryMoList
}

/**
 * 解析申请价格页面数据
 */
fun parseApplyPriceListData(response: String?): MutableList<ApplyPriceListMo> {
    // Same fields as parseProductSummaryData without the profit values or network list. Each
    // element of data.data becomes one ApplyPriceListMo.
    val jsonObject = JSON.parseObject(response)
    val shopList: MutableList<ApplyPriceListMo> = ArrayList()
    val jsonArray = jsonObject.getJSONObject("data").getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val objData = jsonArray.getJSONObject(i)
        val id = objData.getIntValue("id")
        val norms = objData.getString("norms")
        val mediumPackage = objData.getString("medium_package")
        val numberPackage = objData.getString("number_package")
        val productName = objData.getString("product_name")
        val produceUnit = objData.getString("produce_unit")

        val image_list = objData.getJSONArray("image_list")
        val imageSize = image_list.size
        val imageList: ArrayList<String> = ArrayList()
        for (j in 0 until imageSize) {
            imageList.add(image_list.getString(j))
        }

        val cost = objData.getString("cost") ?: ""
        val vip = objData.getString("vip") ?: ""
        val strategy1 = objData.getString("strategy1") ?: ""
        val strategy2 = objData.getString("strategy2") ?: ""
        val terminal = objData.getString("terminal") ?: ""
        val retail = objData.getString("retail") ?: ""

        shopList.add(
            ApplyPriceListMo(
                id, norms, produceUnit, productName, imageList,
                cost,
                vip,
                strategy1,
                strategy2,
                terminal,
                retail,
                mediumPackage,
                numberPackage
            )
        )
    }
    return shopList
}

/**
 * 解析资金流水数据
 */
fun parseFundListData(response: String?): MutableList<FlowItemListMo> {
    // Fund flow rows sit one level deeper, at data.list.data. Each row becomes a FlowItemListMo in
    // response order.
    val jsonObject = JSON.parseObject(response)
    val shopList: MutableList<FlowItemListMo> = ArrayList()
    val jsonArray = jsonObject.getJSONObject("data").getJSONObject("list").getJSONArray("data")
    val size = jsonArray.size
    for (i in 0 until size) {
        val objData = jsonArray.getJSONObject(i)
        val id = objData.getIntValue("id")
        val member_id = objData.getIntValue("member_id")

        val type = objData.getString("type")
        val order_no = objData.getString("order_no")
        val remark = objData.getString("remark")
        val amount = objData.getString("amount")
        val create_time = objData.getString("create_time")
        val order_id = objData.getIntValue("order_id")

        shopList.add(
            FlowItemListMo(
                id,
                member_id,
                type,
                order_no,
                remark,
                amount,
                create_time, order_id
            )
        )
    }
    return shopList
}

/**
 * The wallpaper placeholders as a function, for callers that pick one with random().
 */
@JvmName("defaultWallPaperPicList")
fun getDefaultWallPaperPic(): List<Int> = defaultWallPaperPic

/**
 * Renders a title that may hold HTML markup.
 */
fun String.toHtml(): Spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)

// Receiver forms of the parsers above, e.g. response.parseHomeDetailData().
@JvmName("parseHomeDetailDataOf")
fun String?.parseHomeDetailData(): MutableList<ShopDetailEntity> = parseHomeDetailData(this)

/**
 * Without a distinct JVM name, this extension and parseMultipleConfirmOrder(String?) would both
 * compile to a static method taking one String in the same class. Java callers reach it as
 * parseMultipleConfirmOrderOf.
 */
@JvmName("parseMultipleConfirmOrderOf")
fun String?.parseMultipleConfirmOrder(): MultipleConfirmOrderEntity = parseMultipleConfirmOrder(this)

/**
 * The body passes this as an argument, so the call resolves to the top-level one-parameter parser,
 * not back to this extension. A null receiver is forwarded unchanged.
 */
@JvmName("parseOrderDetailDataOf")
fun String?.parseOrderDetailData(): OrderDetailEntity = parseOrderDetailData(this)

/**
 * A Kotlin caller writes response.parseQFHomeDetailData() and gets exactly the plain function's
 * result, including its always-empty classifyList.
 */
@JvmName("parseQFHomeDetailDataOf")
fun String?.parseQFHomeDetailData(): QFShopListEntity = parseQFHomeDetailData(this)

/**
 * Adds no checks of its own. The response must still hold a data object with a data array, as the
 * plain parser requires.
 */
@JvmName("parseSalesCustomerListOf")
fun String?.parseSalesCustomerList(): MutableList<SaleCustomerEntity> = parseSalesCustomerList(this)
