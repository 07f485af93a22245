package com.zenririo.yaohuida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import android.widget.TextView;
import com.alipay.sdk.app.PayTask;
import com.jm.core.app.ZenriRio;
import com.jm.core.helper.LoginHelper;
import org.junit.Before;
import org.junit.Test;

/** The carts, the top-up pages, confirm order and pay, reached from MainActivity. */
public class CartAndPayTest extends AppTestBase {

    /** The selection and the send-goods warning live in ZenriRio's statics, which outlive one test's application. */
    @Before
    public void forgetSelection() {
        ZenriRio.getCheckConfig().clear();
        ZenriRio.getConfigurator().withSelectSendGoodsWarn(true);
    }

    /** Signed in as the login screen leaves it (LoginHelper's saves), past the launcher, on the cart tab. */
    private void openCart(boolean multiple) {
        launchSignedIn("1", multiple);
        clickText("采购车");
    }

    /** The stub cart with its group turned into a full-gift offer: buy 30, pick gifts worth 10, or take gift 103. */
    private static String giftCart(String amount) {
        JSONObject cart = JSON.parseObject(stub("/v1/cart"));
        JSONObject group = cart.getJSONArray("data").getJSONObject(0);
        group.putAll(JSON.parseObject("{type:'3',full_id:7,gifts:1,send_flag:1,way_id:5,is_send:true,send_money:'10',"
                + "send_info:[{title:'满30送',price:'10',discount:0,goods_id:103}]}"));
        group.put("amount", amount);
        return cart.toJSONString();
    }

    /** The stub answer of `path` with `data` fields replaced. */
    private static String stubWith(String path, String data) {
        JSONObject answer = JSON.parseObject(stub(path));
        answer.getJSONObject("data").putAll(JSON.parseObject(data));
        return answer.toJSONString();
    }

    private String text(String id) { return ((TextView) find(id)).getText().toString(); }

    private String top() { return topFragment().getClass().getSimpleName(); }

    @Test
    public void singleStoreCartSelectsChangesNumbersManagesAndChecksOut() {
        openCart(false);
        assertEquals("¥40.80", text("tv_total_price"));
        clickId("iv_status");
        assertEquals("c101", server().last("/v1/cart").param("ident_"));
        clickId("tv_add");
        assertEquals("3", server().last("/v1/cart-goods-num").param("quantity"));
        clickId("tv_car_manager");
        assertEquals("完成", text("tv_car_manager"));
        String editing = screenText();
        assertTrue(editing, editing.contains("#tv_bottom_delete") && !editing.contains("#tv_go_pay"));
        clickId("tv_car_manager");
        clickText("去结算");
        assertEquals("ConfirmOrderDelegate", top());
    }

    @Test
    public void cartOpenedFromProductDetail() {
        openCart(false);
        clickText("布洛芬缓释胶囊");
        clickId("tv_shop_car");
        assertEquals("PurchaseCarInnerDelegate", top());
        assertEquals("¥40.80", text("tv_total_price"));
        clickText("去结算");
        assertEquals("ConfirmOrderDelegate", top());
    }

    @Test
    public void multiStoreCartChecksOutToTheMultiStoreConfirm() {
        openCart(true);
        assertEquals("MultiplePurchaseCarBottomDelegate", top());
        assertEquals("¥40.80", text("tv_total_price"));
        clickText("去结算");
        assertEquals("MultipleConfirmOrderDelegate", top());
    }

    @Test
    public void topUpPagesFromTheCartGroup() {
        server().answer("/v1/cart", giftCart("30").replace("\"show_flag\":0", "\"show_flag\":1"));
        openCart(false);
        clickId("tv_cou_dan");
        assertEquals("ShopCarCouDanDelegate", top());
        back();
        clickText("再买点>");
        assertEquals("ShopCarCouDan1Delegate", top());
        clickId("iv_search_cou_dan");
        type("ed_search", "阿莫西林");
        clickId("tv_search_2");
        assertEquals("阿莫西林", server().last("/v1/product-goods-list").param("search"));
    }

    @Test
    public void confirmOrderTakesInvoiceAndNoteAndSubmits() {
        openCart(false);
        clickText("去结算");
        assertEquals("广东省广州市天河区中山大道1号", text("tv_address"));
        clickId("tv_bill_type");
        clickText("增值税专用发票");
        clickText("确定");
        assertEquals("1", server().last("/v1/user-invoice-update").param("type"));
        type("et_confirm_content", "快送");
        clickText("提交订单");
        assertEquals("快送", server().last("/v1/add-order").param("message"));
        assertEquals("ConfirmSuccessDelegate", top());
        assertEquals("订单编号（DD202401010001）", text("tv_order_number"));
    }

    @Test
    public void confirmOrderWhoseRequestsWereRefusedSubmitsNothing() {
        server().answer("/v1/order-reconfirm", "{\"code\":\"500\",\"msg\":\"库存不足\"}");
        server().answer("/v1/user-invoice", "{\"code\":\"500\",\"msg\":\"库存不足\"}");
        openCart(false);
        clickText("去结算");
        clickText("提交订单");
        clickId("tv_bill_type");
        assertNull(server().last("/v1/add-order"));
        assertEquals("ConfirmOrderDelegate", top());
    }

    @Test
    public void multiStoreConfirmSubmits() {
        openCart(true);
        clickText("去结算");
        clickText("提交订单");
        assertEquals("c101,c102", server().last("/v2/corporate-order-submit").param("ident"));
        assertEquals("MultipleConfirmSuccessDelegate", top());
    }


    /** Cart, checkout, submit, "去支付": the submit-success page with its pay choices. */
    private void submitAndPay() {
        clickText("去结算");
        clickText("提交订单");
        clickText("去支付");
    }

    @Test
    public void payChoicesOnTheSubmitSuccessPage() {
        openCart(false);
        submitAndPay();
        clickId("layout_2");
        assertEquals("ali", server().last("/v1/pay").param("pay_name"));
        assertTrue(screenText().contains("取消支付"));
        clickText("去支付");
        clickId("layout_1");
        assertEquals("wx", server().last("/v1/pay").param("pay_name"));
        clickText("去支付");
        clickId("layout_44");
        assertTrue(screenText().contains("请先安装微信"));
        clickText("去支付");
        clickId("layout_3");
        assertEquals("PayToOtherProcessDelegate", top());
        clickText("确定");
        assertTrue(screenText().contains("请上传付款截图"));
    }

    @Test
    public void bankPayPageThenTheOrderQueryOnReturn() {
        server().answer("/cmbc/cmbc-set", "{code:'200',data:{cmbc_wechat:true,cmbc_ali:true}}");
        server().answer("/cmbc/unified-order", "{code:'200',data:'http://127.0.0.1/bank/pay'}");
        openCart(false);
        submitAndPay();
        clickId("layout_1");
        assertEquals("wx", server().last("/cmbc/unified-order").param("type"));
        clickText("查看订单");
        back();
        assertEquals("DD202401010001", server().last("/cmbc/query").param("order_number"));
        assertEquals("OrderListDelegate", top());
    }

    @Test
    public void qfkxPaysWithAccountFundsAfterTheSmsCheck() {
        server().answer("/v1/order-funds-info", stubWith("/v1/order-funds-info",
                "{diff:'0.00',fundsTotal:'40.80',is_funds:true,can_use_funds:true,balance:{funds:'100.00',rebate:'0.00',rate:'0.00'}}"));
        openCart(false);
        LoginHelper.Companion.saveMemberMoldId("6");
        submitAndPay();
        assertEquals("OrderPaySelectDelegate", top());
        clickId("layout_funds");
        clickText("提交订单");
        assertEquals("SafeCheckDelegate", top());
        clickId("tv_send_code");
        assertEquals("13800000001", server().last("/v1/order-funds-sms").param("mobile"));
        type("et_verification_code", "1234");
        server().answer("/v1/order-funds-sms-verify", "{code:'200',data:{diff:'0.00'}}");
        clickText("提交订单");
        assertEquals("1", server().last("/v1/order-funds-sms-verify").param("funds"));
        assertEquals("OrderListDelegate", top());
    }

    @Test
    public void qfkxArrearsPayOfferedByTheDebtPower() {
        server().answer("/v1/is-debt-power", "{code:'200',data:{power:true}}");
        openCart(false);
        LoginHelper.Companion.saveMemberMoldId("6");
        submitAndPay();
        clickId("layout_qk_pay");
        clickText("提交订单");
        assertTrue(screenText().contains("您已选择【欠款支付】方式，是否继续提交?"));
        clickText("确定");
        assertEquals("arrears", server().last("/v1/pay").param("pay_name"));
        assertEquals("PayToOtherSuccessDelegate", top());
        assertEquals("¥40.80", text("tv_pay_money"));
    }

    @Test
    public void qfkxRebateCoversTheWholeOrder() {
        server().answer("/v1/order-funds-info", stubWith("/v1/order-funds-info",
                "{diff:'0.00',actual_rebate_used:'40.80',is_rebate:true,can_use_rebate:true}"));
        openCart(false);
        LoginHelper.Companion.saveMemberMoldId("6");
        submitAndPay();
        clickText("提交订单");
        assertTrue(screenText().contains("您已选择【返利款抵扣】方式，是否继续提交?"));
        clickText("确定");
        assertEquals("DD202401010001", server().last("/v1/rebate-verify").param("order_number"));
        assertEquals("PayToOtherSuccessDelegate", top());
        assertEquals("¥40.80", text("tv_pay_money"));
    }

    @Test
    public void multiStorePayPageAliThenArrears() {
        server().answer("/v1/is-debt-power", "{code:'200',data:{power:true}}");
        openCart(true);
        LoginHelper.Companion.saveMemberMoldId("6");
        submitAndPay();
        clickId("layout_2");
        assertEquals("ali", server().last("/v2/corporate-pay").param("pay_name"));
        assertTrue(screenText().contains("取消支付"));
        clickText("去支付");
        clickText("欠款支付");
        clickText("确定");
        assertEquals("arrears", server().last("/v2/corporate-pay").param("pay_name"));
        assertEquals("PayToOtherSuccessDelegate", top());
    }

    @Test
    public void alipayPaidAnswerQueriesTheOrderThenOpensTheOrderList() {
        PayTask.setAnswerForTests("9000", "", "");
        try {
            openCart(false);
            submitAndPay();
            clickId("layout_2");
        } finally {
            PayTask.setAnswerForTests(null, null, null);
        }
        assertEquals("ali", server().last("/v1/query").param("pay_name"));
        assertEquals("OrderListDelegate", top());
    }

    @Test
    public void giftRulesThresholdPickerLimitChoiceAndCheckoutWarning() {
        server().answer("/v1/cart", giftCart("50"));
        openCart(false);
        clickText("选赠品");
        assertTrue(screenText().contains("商品金额不满足自选赠品门槛"));
        server().answer("/v1/cart", giftCart("30"));
        clickText("更换赠品");
        clickText("要赠品");
        assertEquals("7", server().last("/v1/change-gifts").param("fullId"));
        clickText("选赠品");
        assertEquals("可选10元，已选择0.00元", text("tv_select_price_info"));
        clickId("iv_status");
        assertTrue(screenText().contains("所选赠品金额已超出可选金额"));
        clickId("iv_cancel");
        clickText("去结算");
        assertTrue(screenText().contains("您还未选择赠品，继续提交将放弃优惠?"));
        clickText("提交订单");
        assertEquals("ConfirmOrderDelegate", top());
    }

    @Test
    public void totalsComeFromTheDiscountAnswerAndAnEmptySelectionCannotCheckOut() {
        server().answer("/v1/cart-count", stubWith("/v1/cart-count", "{total:'35.80',couponTotal:'3.50',item:'1.50'}"));
        openCart(false);
        assertEquals("¥35.80", text("tv_total_price"));
        assertEquals("已优惠¥5.00", text("tv_mitigate_money"));
        clickId("layout_check_box");
        assertEquals("¥0.00", text("tv_total_price"));
        clickText("去结算");
        assertTrue(screenText().contains("亲，请先选择商品进行结算哦~"));
    }

    @Test
    public void emptyCartOffersShoppingAndInvalidGoodsAreAnnounced() {
        server().answer("/v1/cart", "{code:'200',data:[]}");
        server().answer("/v1/delete-invalid-ident", "{code:'200',data:{normalIdentList:[],alert:'2件商品已失效'}}");
        openCart(false);
        assertTrue(screenText().contains("2件商品已失效"));
        clickText("确定");
        String empty = screenText();
        assertFalse(empty, empty.contains("#tv_go_pay") || empty.contains("#tv_bottom_delete"));
        clickId("tv_go_shopping");
        assertEquals("HomeRecommendDelegate", top());
    }
}
