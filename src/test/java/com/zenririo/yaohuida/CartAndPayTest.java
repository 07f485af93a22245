package com.zenririo.yaohuida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import android.widget.TextView;
import com.jm.core.helper.LoginHelper;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;

/** Jobs 25-32: the carts, the top-up pages, confirm order and pay, reached from MainActivity. */
public class CartAndPayTest extends AppTestBase {

    /** Signed in as the login screen leaves it (LoginHelper's saves), past the launcher, on the cart tab. */
    private void openCart(boolean multiple) {
        LoginHelper.Companion.saveFirstEnterApp();
        LoginHelper.Companion.saveToken("stub-token-1001");
        LoginHelper.Companion.saveMemberMoldId("1");
        LoginHelper.Companion.saveLoginRole(1);
        LoginHelper.Companion.saveMultipleStore(multiple);
        launch();
        clickId("tv_launcher_timer");
        clickText("采购车");
    }

    /** The stub cart with its group turned into a full-gift offer: buy 30, pick gifts worth 10, or take gift 103. */
    private static String giftCart(String amount) throws IOException {
        JSONObject cart = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/api/v1/cart.json")), StandardCharsets.UTF_8));
        JSONObject group = cart.getJSONArray("data").getJSONObject(0);
        group.putAll(JSON.parseObject("{type:'3',full_id:7,gifts:1,send_flag:1,way_id:5,is_send:true,send_money:'10',"
                + "send_info:[{title:'满30送',price:'10',discount:0,goods_id:103}]}"));
        group.put("amount", amount);
        return cart.toJSONString();
    }

    private String text(String id) { return ((TextView) find(id)).getText().toString(); }

    private String top() { return topFragment().getClass().getSimpleName(); }

    @Test
    public void job25_singleStoreCartSelectsChangesNumbersManagesAndChecksOut() {
        openCart(false);
        assertEquals("¥40.80", text("tv_total_price"));
        clickId("iv_status");
        assertEquals("c101", server().last("/v1/cart").param("ident_"));
        clickId("tv_add");
        assertEquals("3", server().last("/v1/cart-goods-num").param("quantity"));
        clickId("tv_car_manager");
        assertEquals("完成", text("tv_car_manager"));
        clickId("tv_car_manager");
        clickText("去结算");
        assertEquals("ConfirmOrderDelegate", top());
    }

    @Test
    public void job26_cartOpenedFromProductDetail() {
        openCart(false);
        clickText("布洛芬缓释胶囊");
        clickId("tv_shop_car");
        assertEquals("PurchaseCarInnerDelegate", top());
        assertEquals("¥40.80", text("tv_total_price"));
        clickText("去结算");
        assertEquals("ConfirmOrderDelegate", top());
    }

    @Test
    public void job27_multiStoreCartChecksOutToTheMultiStoreConfirm() {
        openCart(true);
        assertEquals("MultiplePurchaseCarBottomDelegate", top());
        assertEquals("¥40.80", text("tv_total_price"));
        clickText("去结算");
        assertEquals("MultipleConfirmOrderDelegate", top());
    }

    @Test
    public void job28_job29_topUpPagesFromTheCartGroup() throws IOException {
        server().answer("/v1/cart", giftCart("30").replace("\"show_flag\":0", "\"show_flag\":1"));
        openCart(false);
        clickId("tv_cou_dan");
        assertEquals("ShopCarCouDanDelegate", top());
        back();
        clickText("再买点>");
        assertEquals("ShopCarCouDan1Delegate", top());
    }

    @Test
    public void job30_confirmOrderTakesInvoiceAndNoteAndSubmits() {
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
    public void job31_multiStoreConfirmSubmits() {
        openCart(true);
        clickText("去结算");
        clickText("提交订单");
        assertEquals("c101,c102", server().last("/v2/corporate-order-submit").param("ident"));
        assertEquals("MultipleConfirmSuccessDelegate", top());
    }

    @Test
    public void job32_payByAlipayAnswersUnpaidAndWeChatNeedsTheApp() {
        openCart(false);
        clickText("去结算");
        clickText("提交订单");
        clickText("去支付");
        show("pay");
        clickId("layout_2");
        assertEquals("ali", server().last("/v1/pay").param("pay_name"));
        assertTrue(screenText().contains("取消支付"));
        clickText("去支付");
        clickId("layout_44");
        assertTrue(screenText().contains("请先安装微信"));
        clickText("去支付");
        clickId("layout_3");
        show("transfer");
    }

    private void show(String step) {
        StringBuilder path = new StringBuilder();
        for (androidx.fragment.app.Fragment f : fragments()) path.append(" > ").append(f.getClass().getSimpleName());
        System.out.println("== " + step + " [" + path + "]\n" + screenText());
    }
    @Test
    public void debugQfkx() {
        openCart(false);
        LoginHelper.Companion.saveMemberMoldId("6");
        clickText("去结算");
        clickText("提交订单");
        clickText("去支付");
        show("qfkx pay");
    }

    @Test
    public void debugBank() {
        openCart(false);
        server().answer("/cmbc/cmbc-set", "{code:'200',data:{cmbc_wechat:true,cmbc_ali:true}}");
        server().answer("/cmbc/unified-order", "{code:'200',data:'http://127.0.0.1/bank/pay?order_number=DD202401010001'}");
        clickText("去结算");
        clickText("提交订单");
        clickText("去支付");
        clickId("layout_1");
        show("bank");
        System.out.println("NEXT " + shadowOf(current()).getNextStartedActivity());
    }
}
