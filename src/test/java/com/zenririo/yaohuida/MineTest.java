/*
 * Robolectric UI tests for the Mine tab and the account pages behind it: orders, after-sales,
 * coupons, funds, lists, feedback, settings, sign-out and store switching. A test alters stub
 * answers with answerWith or fastjson before openMine, which launches signed in with mold "1" and
 * taps the Mine tab. Checks look at recorded request parameters, screen text, which fragment is
 * showing, and the session LoginHelper holds afterwards.
 */
package com.zenririo.yaohuida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jm.core.helper.LoginHelper;
import com.jm.ec.ui.login.EcLoginDelegate;
import com.jm.ec.ui.personal.funds.FundsRuleDelegate;
import com.jm.ec.ui.personal.order.aftersale.AfterSaleDetailDelegate;
import com.jm.ec.ui.personal.order.aftersale.ApplyAfterSaleDelegate;
import com.jm.ec.ui.personal.order.detail.OrderDetailDelegate;
import com.jm.ec.ui.personal.order.detail.express.LookUpExpressDelegate;
import com.jm.ec.ui.personal.setting.AddressInfoDelegate;
import com.jm.ec.ui.personal.setting.SettingDelegate;
import com.jm.ec.ui.personal.password.ChangePasswordDelegate;
import com.jm.ec.ui.qfkx.QFKXHomeBottomDelegate;
import com.jm.ec.ui.webview.WebViewDelegate;
import com.zenririo.stubserver.StubServer;
import java.util.List;
import org.junit.Test;


/** The Mine tab (tab 4) and the account's pages, reached from MainActivity while signed in. */
public class MineTest extends AppTestBase {
    /**
     * A short name for the LoginHelper companion, used to seed and read the token, status and
     * flags.
     */
    private static final LoginHelper.Companion LOGIN = LoginHelper.Companion;

    /** Signed in as the login screen leaves it (token, role, mold id), past the launcher, on the Mine tab. */

    private void openMine() {
        launchSignedIn("1", false);
        clickText("我的");
    }

    /** The server's answer for `path` with each `from` replaced by the `to` after it. */
    private static void answerWith(String path, String... fromTo) {
        String json = stub(path);
        // The pairs are applied in order and replace every occurrence. For example, ("康宁大药房",
        // "康宁二店", "stub-token-1001", "stub-token-2002") renames the store and changes its token.
        // An odd number of arguments throws.
        for (int i = 0; i < fromTo.length; i += 2) json = json.replace(fromTo[i], fromTo[i + 1]);
        server().answer(path, json);
    }

    private int count(String text) {
        // Counts quoted occurrences, so a button text matches only itself and not longer text that
        // contains it. Pattern.quote escapes regex characters, and limit -1 keeps trailing empty
        // parts, so n matches give n + 1 pieces. For example, two "再次购买" give 3 pieces and a count
        // of 2.
        return screenText().split(java.util.regex.Pattern.quote('"' + text + '"'), -1).length - 1;
    }

    private void assertShows(String text) {
        String screen = screenText();
        assertTrue(screen, screen.contains(text));
    }

    private void assertHidden(String text) {
        String screen = screenText();
        assertTrue(screen, !screen.contains(text));
    }

    private boolean onPage(Class<?> page) {
        // Checks every fragment, not just the top one, because a page may sit under another
        // fragment.
        for (Object f : fragments()) if (page.isInstance(f)) return true;
        return false;
    }

    /** Whether any request to `path` carried `name`=`value`. */
    private static boolean sent(String path, String name, String value) {
        // Matches any recorded request, not only the last one, and a request without the parameter
        // never matches.
        for (StubServer.Request r : server().requests()) if (r.path.equals(path) && value.equals(r.param(name))) return true;
        return false;
    }

    @Test
    public void myOrdersCopyCancelBuyAgainTrackAndSearch() {
        openMine();
        clickId("tv_look_order_all");
        clickText("订单编号：DD202401010001");
        // Tapping the order number copies it and shows the copy message.
        assertShows("订单编号复制成功");
        clickText("取消订单");
        clickText("确定");
        // Cancel acts on order DD202401010001, while buy-again and tracking come from
        // DD202401010002.
        assertEquals("DD202401010001", server().last("/v1/order-cancel").param("order_number"));
        clickText("再次购买");
        assertEquals("DD202401010002", server().last("/v1/order-again").param("order_number"));
        clickText("查看物流");
        assertTrue(topFragment() instanceof LookUpExpressDelegate);
        assertShows("快件已揽收");
        back();
        type("ed_search", "阿莫西林");
        clickId("tv_search");
        assertEquals("阿莫西林", server().last("/v1/order-list").param("search"));
        clickId("ivLeft");
    }

    @Test
    public void orderDetailOffersInvoicesAndPayFromTheListOffersPayment() {
        // Two PDF links in invoice make the detail offer a choice that lists 发票2.
        answerWith("/v1/order-detail", "\"invoice\": []", "\"invoice\": [\"http://127.0.0.1/i1.pdf\", \"http://127.0.0.1/i2.pdf\"]");
        openMine();
        clickId("order1");
        clickText("下单时间: 2024-01-01 10:00:00");
        assertTrue(topFragment() instanceof OrderDetailDelegate);
        // The order reached from order1 has id 9001.
        assertEquals("9001", server().last("/v1/order-detail").param("id"));
        clickText("电子发票");
        assertShows("发票2");
        clickText("取消");
        back();
        clickText("去支付");
        assertShows("微信");
    }

    @Test
    public void afterSalesApplyFromTheDetailThenWithdrawFromTheReturnsTab() {
        // showFlag true makes the after-sale button appear on the detail.
        answerWith("/v1/order-detail", "\"showFlag\": false", "\"showFlag\": true");
        openMine();
        clickId("tv_look_order_all");
        clickText("下单时间: 2024-01-01 10:00:00");
        clickText("申请售后");
        assertTrue(topFragment() instanceof ApplyAfterSaleDelegate);
        clickText("tv_feed_back_type");
        clickText("确定");
        clickId("iv_status");
        type("et_feedback_content", "包装破损");
        clickText("提交");
        assertEquals("包装破损", server().last("/v1/post-sale-submit").param("desc"));
        // The chosen goods go as a JSON list parameter that contains goods_id 101.
        assertTrue(server().last("/v1/post-sale-submit").param("list").contains("\"goods_id\":101"));
        waitFor(2500);
        back();
        clickText("退货/退款");
        clickText("下单时间: 2024-01-01 10:00:00");
        assertTrue(topFragment() instanceof AfterSaleDetailDelegate);
        assertShows("审核中");
        clickText("撤销申请");
        assertEquals("DD202401010001", server().last("/v1/delete-post-sale").param("order_number"));
        // Changing state 0 to 4 in the detail answer turns the same order into 退货中, which offers
        // the tracking-number form.
        answerWith("/v1/post-sale-detail", "\"state\": 0", "\"state\": 4");
        waitFor(2500);
        clickText("下单时间: 2024-01-01 10:00:00");
        assertShows("退货中");
        type("et_express_number", " SF998877 ");
        clickText("提交单号");
        assertEquals("DD202401010001", server().last("/v1/post-sale-logistics").param("order_number"));
        // The number is trimmed before sending: " SF998877 " goes as SF998877.
        assertEquals("SF998877", server().last("/v1/post-sale-logistics").param("number"));
        assertShows("快递单号填入成功");
    }

    @Test
    public void minePageShowsBadgesAndLatestShipmentAndSwitchesToTheSalesWorkbench() {
        // A saved sales token makes the switch work. Tapping it makes that token the session token
        // and opens the QFKX workbench.
        LOGIN.saveSalesToken("sales-token-1");
        openMine();
        assertEquals("1", ((android.widget.TextView) find("tv_red_point_1")).getText().toString());
        assertShows("SF1234567890");
        assertShows("快件已发出");
        clickId("iv_change_sales");
        assertEquals("sales-token-1", LOGIN.token());
        assertTrue(topFragment() instanceof QFKXHomeBottomDelegate);
    }

    @Test
    public void aSalesManagerSeesTheDataLayoutInsteadOfOrdersAndTools() {
        // type 3 in /v1/index gives the manager layout, while the login status stays 1.
        answerWith("/v1/index", "\"type\": 1", "\"type\": 3");
        openMine();
        assertShows("我的客户");
        assertShows("今日总额");
        assertHidden("待付款");
        assertHidden("常购清单");
        assertEquals(1, LOGIN.loginStatus());
    }

    @Test
    public void pointsMallAndCompleteRegistrationOpenTheirFlutterRoutes() {
        openMine();
        clickId("account1");
        assertShows("/integralPage");
        back();
        // A code 201 progress answer sends tool4 to the registration Flutter route.
        server().answer("/v1/progress", "{\"code\":\"201\",\"msg\":\"待完善\"}");
        clickId("tool4");
        assertShows("/registerManager1Delegate");
    }

    @Test
    public void couponsShowThreeTabsAndTheCouponCentreGainsACoupon() {
        openMine();
        clickId("account2");
        assertShows("满100.00元可用");
        // The coupon page sends several list requests, and one of them must use type 3.
        assertTrue(sent("/v1/my-coupon-list", "type", "3"));
        back();
        clickText("首页");
        clickText("领券中心");
        clickText("立即领取");
        assertEquals("82", server().last("/v1/coupon-get").param("id"));
        assertShows("立即使用");
    }

    @Test
    public void fundsAndRebatesListAndRules() {
        // Mold 6 is used here for the funds and rebates pages.
        answerWith("/v1/index", "\"member_mold_id\": \"1\"", "\"member_mold_id\": \"6\"");
        openMine();
        clickId("layout_money");
        assertTrue(server().last("/v1/balance-log-list") != null);
        clickId("layout_total_view");
        assertTrue(topFragment() instanceof FundsRuleDelegate);
        assertTrue(server().last("/v1/balance-desc") != null);
    }

    @Test
    public void browsePurchaseHistoryAndFavouritesListGoods() {
        openMine();
        clickId("account3");
        // The three lists share /v1/product-goods-list and differ only by which flag is 1: view,
        // history or fav.
        assertEquals("1", server().last("/v1/product-goods-list").param("view"));
        assertShows("阿莫西林胶囊");
        back();
        clickId("tool1");
        assertEquals("1", server().last("/v1/product-goods-list").param("history"));
        back();
        clickId("tool2");
        assertEquals("1", server().last("/v1/product-goods-list").param("fav"));
        assertShows("阿莫西林胶囊");
    }

    @Test
    public void feedbackIsSentWithTypeAndText() {
        openMine();
        clickId("tool3");
        clickId("tv_feed_back_type");
        clickText("确定");
        type("et_feedback_content", "希望增加夜间配送");
        type("et_mobile_number", "13800000001");
        clickText("提交");
        assertEquals("希望增加夜间配送", server().last("/v1/message").param("content"));
    }

    @Test
    public void customerServiceWithoutWeChatSendsNothingAndStaysOnMine() {
        openMine();
        // Taking the request count first shows that the tap sends nothing at all.
        int before = server().requests().size();
        clickId("tool5");
        assertShows("在线客服");
        assertEquals(before, server().requests().size());
    }

    @Test
    public void helpArticlesOpenInTheWebPage() {
        openMine();
        clickId("tool6");
        clickText("如何下单");
        assertTrue(onPage(WebViewDelegate.class));
    }

    @Test
    public void settingsAddressUpdatePolicyPasswordInviteCodeAndCloseAccount() {
        openMine();
        clickId("setting");
        clickText("收货地址");
        assertTrue(topFragment() instanceof AddressInfoDelegate);
        back();
        clickText("检查更新");
        assertEquals("2.0.7", server().last("/v1/apk-version").param("version"));
        clickText("隐私政策");
        assertTrue(onPage(WebViewDelegate.class));
        back();
        clickText("修改密码");
        assertTrue(topFragment() instanceof ChangePasswordDelegate);
        type("et_old_password", "123456");
        type("et_new_password", "654321");
        type("et_confirm_password", "654321");
        clickText("确认修改");
        assertEquals("654321", server().last("/v1/change-password").param("password"));
        assertTrue(topFragment() instanceof EcLoginDelegate);
        List<Fragment> stack = ((FragmentActivity) current()).getSupportFragmentManager().getFragments();
        // After a password change the app opens login, and the settings page is gone from the
        // fragment stack.
        assertTrue(stack.toString(), stack.stream().noneMatch(f -> f instanceof SettingDelegate));
        type("et_name", "kangning");
        type("et_password", "654321");
        clickId("check_box");
        // Signing in again ticks check_box before tv_login and then uses the new password.
        clickId("tv_login");
        waitFor(1000);
        clickText("我的");
        clickId("setting");
        assertHidden("推荐码");
        clickText("注销账号");
        clickText("确定");
        assertTrue(server().last("/v1/destroy") != null);
        // Closing the account leaves the token as an empty string.
        assertEquals("", LOGIN.token());
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogin() {
        openMine();
        clickId("setting");
        clickText("退出登录");
        clickText("确定");
        assertShows("退出登录成功");
        waitFor(300);
        assertTrue(!LOGIN.isLogin());
        // Logging out also clears the member id to an empty string.
        assertEquals("", LOGIN.memberId());
        assertTrue(topFragment() instanceof EcLoginDelegate);
    }

    @Test
    public void switchStoreAccountStoresTheChosenToken() {
        answerWith("/v1/index", "\"is_multiple\": false", "\"is_multiple\": true");
        // is_multiple true shows the toggle. The renamed store carries stub-token-2002, which
        // becomes the session token once it is chosen.
        answerWith("/v1/company-list", "康宁大药房", "康宁二店", "stub-token-1001", "stub-token-2002");
        openMine();
        clickId("tv_toggle_account");
        clickText("康宁二店");
        assertEquals("stub-token-2002", LOGIN.token());
        assertTrue(LOGIN.isMultipleStoreAccount());
    }

    /** Unpaid online orders offer pay and cancel; paid or offline ones buy again; logistic states 1, 4, 10 track. */
    @Test
    public void eachOrderStateShowsItsButtons() {
        JSONObject json = JSON.parseObject(stub("/v1/order-list"));
        JSONArray rows = json.getJSONObject("data").getJSONArray("data");
        // The clone keeps row 1 unchanged. The copy becomes an unpaid order with payment method 2
        // and logistic state 10.
        JSONObject offline = (JSONObject) rows.getJSONObject(1).clone();
        offline.put("order_number", "DD202401010003");
        offline.put("payment_method", 2);
        offline.put("payment_state", 0);
        offline.put("logis_state", 10);
        rows.add(offline);
        server().answer("/v1/order-list", json.toJSONString());
        openMine();
        clickId("order1");
        // The added order should show buy-again and tracking but not pay or cancel, raising those
        // two counts to 2 while pay and cancel stay at 1.
        assertEquals(1, count("去支付"));
        assertEquals(1, count("取消订单"));
        assertEquals(2, count("再次购买"));
        assertEquals(2, count("查看物流"));
    }
}
