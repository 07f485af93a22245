package com.jm.ec.app.constant

object JApi {
    // 局域网测试地址
    val IP_URL: String = "http://10.81.7.170:888"
    // 测试地址
    val TEST_URL: String = "http://test-api.shop.example:299"
    // 正式地址
    val PRODUCT_URL: String = "https://api.shop.example"
    // 当前使用的接口根地址: the setting api.root, by default PRODUCT_URL
    val ROOT_URL: String = System.getProperty("api.root", PRODUCT_URL)

    // 客户注册-经营范围
    val REGISTER_SALE_RANGE: String = ROOT_URL + "/v1/range-list"
    // 查询公司名字是否已经注册
    val REGISTER_CHECK_NAME: String = ROOT_URL + "/v1/check-company-name"
    //注册完善信息进度查询
    val REGISTER_STATUS_INFO: String = ROOT_URL + "/v1/progress"
    //完善信息时 检查注册证照
    val REGISTER_PIC_LIST: String = ROOT_URL + "/v1/license"
    //图片上传
    val IMAGE_UPLOAD: String = ROOT_URL + "/v1/upload"
    //提交注册信息
    val GO_REGISTER: String = ROOT_URL + "/v1/user/register"
    //客户注册-提交补充资料
    val GO_SUPPLEMENT: String = ROOT_URL + "/v1/supplement"
    //客户注册-再次提交信息
    val GO_REGISTER_NEW: String = ROOT_URL + "/v1/register"
    //登录
    val GO_LOGIN: String = ROOT_URL + "/v1/user/login"
    //发送临时资金短信
    val SEND_FUNDS_SMS: String = ROOT_URL + "/v1/order-funds-sms"
    //临时资金短信验证
    val SEND_FUNDS_SMS_VERIFY: String = ROOT_URL + "/v1/order-funds-sms-verify"
    //此店是否可以注册
    val CAN_REGISTER: String = ROOT_URL + "/v1/is-can-register"
    //发送短信
    val SEND_SMS_NEW: String = ROOT_URL + "/v1/send-sms"
    //检查登录名
    val CHECK_LOGIN_NAME: String = ROOT_URL + "/v1/check-login-name"
    //用户注册-协议
    val USER_REGISTER_URL: String = ROOT_URL + "/v1/new-protocol"

    // 首页的数据接口
    //首页面分类接口
    val HOME_CLASSIFY_DATA: String = ROOT_URL + "/v1/menu"
    //首页面轮播banner
    val HOME_BANNER_DATA_1: String = ROOT_URL + "/v1/banner"
    //首页面第二个广告页
    val HOME_BANNER_DATA_2: String = ROOT_URL + "/v1/floor-ad"

    //新版 首页面轮播banner
    val HOME_BANNER_DATA_1_QFKX: String = ROOT_URL + "/v1/complete-banner"
    //新版 首页面第二个广告页
    val HOME_BANNER_DATA_2_QFKX: String = ROOT_URL + "/v1/complete-interlayer"
    //首页面弹框
    val HOME_POSTER_QFKX: String = ROOT_URL + "/v1/complete-modal"
    //首页面金刚区
    val HOME_KING_KONG_AREA: String = ROOT_URL + "/v1/top-menu"
    //新版 首页面金刚区
    val HOME_KING_KONG_AREA_QFKX: String = ROOT_URL + "/v1/complete-menu"
    //首页面  五宫格数据
    val HOME_FIVE_GONG_GE: String = ROOT_URL + "/v1/index-activity"
    //首页面 主打 商品的列表详情
    val HOME_SHOP_DETAIL_LIST: String = ROOT_URL + "/v1/product-goods-list"
    //批量编码 商品列表
    val BATCH_CODE_GOODS_LIST: String = ROOT_URL + "/v4/goods-list"
    //快速采购页面商品数据接口
    val HOME_SHOP_QUICK_BUY_LIST: String = ROOT_URL + "/v1/quickly"
    //新版 首页面 金刚区下面的 内容布局
    val HOME_SHOP_CONTROLLER_DETAIL_LIST: String = ROOT_URL + "/v1/complete-category"
    //商品的品牌专区接口
    val HOME_SHOP_BRAND_LIST: String = ROOT_URL + "/v1/brand-list"
    //促销商品列表
    val HOME_SHOP_PROMOTE_LIST: String = ROOT_URL + "/v1/promotion-list"

    // 商品相关页面的接口
    //收藏/取消收藏
    val SHOP_COLLECT_INFO: String = ROOT_URL + "/v1/fav"
    //商品的详情信息
    val SHOP_DETAIL_INFO: String = ROOT_URL + "/v1/product-goods-detail"
    //新版 商品的详情信息
    val QF_SHOP_DETAIL_INFO: String = ROOT_URL + "/v4/goods-detail"

    //快速采购页面 分类 品牌专区数据
    val FAST_PURCHASE_CLASSIFY_DATA: String = ROOT_URL + "/v1/category-list"
    //搜索热门关键字
    val HOT_SEARCH_WORDS_DATA: String = ROOT_URL + "/v1/keywords"
    //根据输入的关键字来  获取关键字词语
    val SEARCH_WORDS_BY_INPUT: String = ROOT_URL + "/v1/search-tip"
    //根据搜索关键字 查询出对应的商品信息
    val SHOP_INFO_BY_INPUT: String = ROOT_URL + "/v1/search-unit"

    // ------------------  购物车下订单流程的相关接口信息 ---------------------------
    // 增加商品到 购物车里面去
    val ADD_TO_PURCHASE_CAR: String = ROOT_URL + "/v1/add-cart"
    // 查询购物车里面的商品列表信息
    val PURCHASE_CAR_LIST: String = ROOT_URL + "/v1/cart"
    // 进入下单界面的商品列表数据
    val PURCHASE_CAR_SEND_LIST: String = ROOT_URL + "/v1/send-list"
    // (多门店版本) 进入下单界面的商品列表数据
    val PURCHASE_CAR_MULTIPLE_SEND_LIST: String = ROOT_URL + "/v2/corporate-send-list"
    // 在 (商品清单) 页面, 获取发票信息列表
    val BILL_INFO_LIST: String = ROOT_URL + "/v1/user-invoice"
    // 在 (商品清单)页面,修改和确认 发票信息
    val CHANGE_BILL_INFO: String = ROOT_URL + "/v1/user-invoice-update"
    // 批量修改商品的数量
    val BATCH_MODIFY_SHOP_NUMBER: String = ROOT_URL + "/v4/change-number"
    // 在购物车界面,商品增加和减少, 修改数量
    val MODIFY_SHOP_NUMBER: String = ROOT_URL + "/v1/cart-goods-num"
    // 删除购物车中的商品信息
    val DELETE_SHOP_INFO: String = ROOT_URL + "/v1/del-cart"
    // 在 购物车 下单界面,查询这些商品能享受的优惠信息
    val CAR_SHOP_DISCOUNT_INFO: String = ROOT_URL + "/v1/cart-count"
    // 加入购物车界面的商品新增到 下单 界面
    val CAR_SHOP_ADD_ORDER: String = ROOT_URL + "/v1/add-order"
    // 下单以后,确认订单
    val CAR_SHOP_ADD_ORDER_CONFIRM_1: String = ROOT_URL + "/v1/order-reconfirm"
    // 查询购物车有多少商品数量
    val CAR_SHOP_NUMBER: String = ROOT_URL + "/v1/goods-number"
    // 门店--->  进入到支付界面
    val SHOP_PAY: String = ROOT_URL + "/v1/pay"
    // 返利门店--->  进入到支付界面
    val REBATE_SHOP_PAY: String = ROOT_URL + "/v1/rebate-verify"
    // 交易查询
    val ORDER_QUERY: String = ROOT_URL + "/v1/query"
    // 交易查询   民生 银行
    val ORDER_QUERY_MS_BANK: String = ROOT_URL + "/cmbc/query"
    // 售后列表数据
    val ORDER_SALE_SHOP_LIST: String = ROOT_URL + "/v1/post-sale"
    // 申请售后列表数据
    val APPLY_SALE_SHOP_LIST: String = ROOT_URL + "/v1/post-sale-submit"
    // 售后商品信息详情
    val APPLY_SALE_SHOP_DETAIL: String = ROOT_URL + "/v1/post-sale-detail"
    // 删除售后信息
    val DELETE_SALE_SHOP: String = ROOT_URL + "/v1/delete-post-sale"
    // 上传物流信息
    val UPLOAD_EXPRESS_NUMBER: String = ROOT_URL + "/v1/post-sale-logistics"


    // 用户信息的 相关接口
    // 获取地址信息管理 列表
    val MY_ADDRESS_INFO: String = ROOT_URL + "/v1/user-address-index"

    // 我的优惠券
    // 我的优惠券列表
    val MY_PACKAGE_LIST: String = ROOT_URL + "/v1/my-coupon-list"
    // 优惠券商城列表
    val GAIN_PACKAGE_LIST: String = ROOT_URL + "/v1/coupon-list"
    // 从优惠券商城领取优惠券
    val GAIN_PACKAGE_WITH_ID: String = ROOT_URL + "/v1/coupon-get"

    // 我的订单列表
    val MY_ORDER_LIST: String = ROOT_URL + "/v1/order-list"
    // 订单详情
    val MY_ORDER_DETAIL: String = ROOT_URL + "/v1/order-detail"
    // 再次购买小订单
    val MY_ORDER_AGAIN: String = ROOT_URL + "/v1/order-again"
    // 再次购买批量多个订单
    val BATCH_MY_ORDER_AGAIN: String = ROOT_URL + "/v4/order-repeat"
    // 取消订单
    val MY_CANCEL_ORDER: String = ROOT_URL + "/v1/order-cancel"

    // 订单物流列表
    val MY_ORDER_EXPRESS_LIST: String = ROOT_URL + "/v1/route-list"
    // 门店联系客户列表
    val MY_CUSTOMER_LIST: String = ROOT_URL + "/v1/user/customer"
    // 意见反馈
    val MY_FEED_BACK: String = ROOT_URL + "/v1/message"
    // 关于我们列表
    val MY_APP_INTRO_LIST: String = ROOT_URL + "/v1/user/articlelist"
    // 个人信息列表数据
    val MY_USER_INFO: String = ROOT_URL + "/v1/index"
    // 我的物流信息
    val MY_EXPRESS_INFO: String = ROOT_URL + "/v1/new-route"
    // 修改密码
    val MY_CHANGE_PSD: String = ROOT_URL + "/v1/change-password"
    // 注销账号
    val MY_CLEAR_USER: String = ROOT_URL + "/v1/destroy"
    // 用户证照信息
    val MY_LICENSE_INFO: String = ROOT_URL + "/v1/user-license"
    // APP的更新接口
    val MY_APP_UPDATE: String = ROOT_URL + "/v1/apk-version"
    // APP的宣传海报接口
    val MY_APP_POSTER: String = ROOT_URL + "/v1/poster"
    // APP的切换 账号列表 信息
    val MY_TOGGLE_ACCOUNT: String = ROOT_URL + "/v1/company-list"



    // 销售主页面的相关接口
    // 获取销售 客户列表
    val SALES_CUSTOMER_LIST: String = ROOT_URL + "/v1/my-company-list"
    // 获取销售 业绩列表
    val SALES_PERFORM_LIST: String = ROOT_URL + "/v1/distributor-order-list"
    // 查询 我的客户下单 和 待下单 列表信息
    val SALES_SELECT_WITH_SEARCH: String = ROOT_URL + "/v1/search-list"



    // 直播页面接口
    // 直播口令展示
    val LIVE_ZHIBO_INFO: String = ROOT_URL + "/v1/watch-word-show"
    // 验证直播口令
    val CHECK_ZHIBO_WORD_INFO: String = ROOT_URL + "/v1/verify-watch-word"

    // 多门店 相关数据接口
    // 获取 门店的 业务员和分销商列表
    val MULTIPLE_STORE_MEMBER_LIST: String = ROOT_URL + "/v2/goods-member-list"
    // 增加商品到 购物车里面去  (新版本)
    val MULTIPLE_STORE_ADD_TO_PURCHASE_CAR_NEW: String = ROOT_URL + "/v4/add-to-cart"
    // 增加商品到 购物车里面去 (多门店版本)
    val MULTIPLE_STORE_ADD_TO_PURCHASE_CAR: String = ROOT_URL + "/v2/corporate-add-cart"
    // 查询购物车里面的商品列表信息  (多门店版本)
    val MULTIPLE_PURCHASE_CAR_LIST: String = ROOT_URL + "/v2/corporate-cart-list"
    // 进入下单界面的商品列表数据  (多门店版本)
    val MULTIPLE_PURCHASE_CAR_LIST_SEND: String = ROOT_URL + "/v2/corporate-cart-list-send"
    // 批量修改商品的数量  (多门店版本)
    val MULTIPLE_MODIFY_SHOP_NUMBER: String = ROOT_URL + "/v4/change-number"
    // 确认订单 (多门店版本)
    val MULTIPLE_CONFIRM_ORDER: String = ROOT_URL + "/v2/corporate-reconfirm"
    // 在 (商品清单)页面,修改和确认 发票信息  (多门店版本)
    val MULTIPLE_CHANGE_BILL_INFO: String = ROOT_URL + "/v2/corporate-invoice"
    // 在下单页面确认订单(多门店版本)
    val MULTIPLE_CAR_SHOP_ADD_ORDER_CONFIRM_1: String = ROOT_URL + "/v2/corporate-order-submit"
    // 门店--->  进入到支付界面(多门店版本)
    val MULTIPLE_SHOP_PAY: String = ROOT_URL + "/v2/corporate-pay"
    // 查询购物车有多少商品数量 (多门店版本)
    val MULTIPLE_CAR_SHOP_NUMBER: String = ROOT_URL + "/v2/corporate-goods-number"

    // 我的订单列表 (多门店版本)
    val MULTIPLE_MY_ORDER_LIST: String = ROOT_URL + "/v2/corporate-order-list"
    // 取消订单 (多门店版本)
    val MULTIPLE_MY_CANCEL_ORDER: String = ROOT_URL + "/v2/corporate-order-cancel"
    // 再次购买 (多门店版本)
    val MULTIPLE_MY_ORDER_AGAIN: String = ROOT_URL + "/v4/order-repeat"

    // 即将到货 预约相关接口
    // 获取商品的列表信息
    val ADVANCE_GOODS_LIST: String = ROOT_URL + "/v1/presale-list"
    // 客户预约下单
    val ADVANCE_GOODS_BUY: String = ROOT_URL + "/v1/presale-submit"

    // 即将到货 商品列表
    val JJDH_GOODS_LIST: String = ROOT_URL + "/v1/soon"

    // 销售管理相关接口
    // 获取销售 主页面的数据信息
    val MY_QF_MANAGER_USER_INFO: String = ROOT_URL + "/v3/salesperson-center"
    // 我的订单列表
    val MY_QF_MANAGER_ORDER_LIST: String = ROOT_URL + "/v3/order-list"
    // 销售 客户列表
    val MY_QF_SALES_CUSTOMER_LIST: String = ROOT_URL + "/v3/member-list"
    // 产品介绍列表
    val MY_QF_MANAGER_PRODUCT_SUMMARY_LIST: String = ROOT_URL + "/v3/catalog"
    // 业绩快讯
    val MY_QF_MANAGER_YJKJ_LIST: String = ROOT_URL + "/v3/ranking"

    // 民生银行支付参数
    // 虚拟账户信息
    val CMBC_PAY_INFO_NEW: String = ROOT_URL + "/cmbc/cmbc-set"
    // 选择支付渠道
    val CMBC_PAY: String = ROOT_URL + "/cmbc/unified-order"
    // 是否有欠款支付权限
    val MANAGER_QF_CAN_QKZF: String = ROOT_URL + "/v1/is-debt-power"
    // 会员升级
    val MANAGER_QF_RICH: String = ROOT_URL + "/v3/rich"

    // 月度活动相关接口
    val QF_MONTH_ACT_TYPE_LIST: String = ROOT_URL + "/v1/topic-tab"
    /**
     * This shares the "/v1/topic-" path family with QF_MONTH_ACT_TYPE_LIST above, and both are
     * built from the same ROOT_URL, so changing the base moves them together.
     */
    val QF_MONTH_ACT_GOODS_LIST: String = ROOT_URL + "/v1/topic-list"

    // 更换赠品
    val SHOP_CAR_CHANGE_SEND_GOODS: String = ROOT_URL + "/v1/change-gifts"

    // 证照图片错误后重新上传
    val LICENSE_MEMBER_DETAIL: String = ROOT_URL + "/v3/license-member-detail"

    // 资金账户 相关 接口
    // 根据订单号获取该订单的还款金额和利息信息
    val ORDER_FUNDS_INFO: String = ROOT_URL + "/v1/order-funds-info"
    // 账户流水列表
    val FUNDS_LIST_INFO: String = ROOT_URL + "/v1/balance-log-list"
    // 资金政策说明
    val FUNDS_RULE_INFO: String = ROOT_URL + "/v1/balance-desc"
    // 查询是否可以取消资金账户
    val CANCEL_FUNDS_INFO: String = ROOT_URL + "/v1/cancel-funds-flag"

    // 删除失效的证照
    val DELETE_INVALID_IDENTITY: String = ROOT_URL + "/v1/delete-invalid-ident"

    // 动销 动态 列表
    val PRODUCT_DYNAMIC_LIST: String = ROOT_URL + "/v3/dynamic-list"
    // 客户月度需求 列表
    val CUSTOMER_PRODUCT_DYNAMIC_LIST: String = ROOT_URL + "/v1/dynamic-list"
    // 客户销售记录 分页列表
    val QF_CUSTOMER_DETAIL_INFO: String = ROOT_URL + "/v3/sale-count"

    // 首页数据
    val NEW_QF_HOME_DATA: String = ROOT_URL + "/v1/complete-adv"
}
