/*
 * Drives the app under Robolectric against a local stub server to check sales-account screens, the
 * workbench and the Flutter route pages it opens, the in-app web page's JavaScript bridge, the
 * WeChat and push-notification entry points, the headers on every request, and the update
 * download. Helpers first write a sign-in into LoginHelper and set server answers, then launch,
 * because the launcher and home screens read both as they start. Tests then tap by text or id and
 * check either the screen text or the last request the server recorded for a path. menu() and
 * waitFor() space out taps for screens that drop taps arriving too close together.
 */
package com.zenririo.yaohuida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jm.core.delegates.web.WebDelegate;
import com.jm.core.helper.LoginHelper;
import com.jm.core.utils.callback.CallbackManager;
import com.jm.core.utils.callback.CallbackType;
import com.jm.core.wechat.WXPayConstant;
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate;
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate;
import com.jm.ec.ui.qfkx.QFKXHomeBottomDelegate;
import com.jm.ec.ui.webview.WebViewDelegate;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenririo.stubserver.StubServer;
import com.zenririo.yaohuida.wxapi.AppRegister;
import com.zenririo.yaohuida.wxapi.WXEntryActivity;
import com.zenririo.yaohuida.wxapi.WXPayEntryActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sales tools, the workbench, route pages, the web page, and the handlers outside the screens. */
public class SalesAndHandlersTest extends AppTestBase {
    /**
     * The %s is filled with the mold, so the /v1/index answer names the same mold as the one saved
     * locally; type 3 matches the role 3 saved in launchAsSales.
     */
    private static final String SALES_INFO = "{\"code\":\"200\",\"data\":{\"type\":3,\"state\":1,\"mold_type\":\"%s\","
            + "\"contacter\":\"李四\",\"mobile\":\"13800000009\",\"invite_code\":\"LS2001\",\"today\":\"12.00\",\"month\":\"340.50\"}}";


    /** Signed in as the login screen leaves a sales account (role 3, member mold `mold`), past the launcher. */
    private void launchAsSales(String mold) {
        // Everything is saved before launch() so the app starts as if a sign-in already happened;
        // both tokens are the same "sales-token", which later tests compare with the auth header.
        LoginHelper.Companion.saveFirstEnterApp();
        LoginHelper.Companion.saveToken("sales-token");
        LoginHelper.Companion.saveSalesToken("sales-token");
        LoginHelper.Companion.saveLoginRole(3);
        LoginHelper.Companion.saveMemberMoldId(mold);
        server().answer("/v1/index", String.format(SALES_INFO, mold));
        launch();
        // Tapping the countdown skips the launcher's wait.
        clickId("tv_launcher_timer");
    }

    /** Signed in as a shop account of member mold `mold`, past the launcher. */
    private void launchAsShop(String mold) {
        // Only mold "6" sets the /v1/index answer to null before going through launchSignedIn;
        // every other mold keeps the server's current answer.
        if (mold.equals("6")) server().answer("/v1/index", null);
        launchSignedIn(mold, false);
    }

    /**
     * The top fragment's simple class name, so assertions can compare it with strings such as
     * "OrderDetailDelegate".
     */
    private String top() { return topFragment().getClass().getSimpleName(); }

    private void assertShown(String text) {
        String screen = screenText();
        // The whole screen text is the failure message, so a failed check shows what was on
        // screen.
        assertTrue(screen, screen.contains(text));
    }

    /** The menu ignores taps within 1.2 s of the last one (wall clock). */
    private void menu(String name) {
        // 1300 ms is 100 ms past the 1.2 s window, so two menu() calls in a row both register.
        waitFor(1300);
        clickText(name);
    }

    /**
     * Keeps every recorded request to exactly this path, in recorded order; last() gives only one,
     * while a screen that loads several tabs sends several.
     */
    private List<StubServer.Request> requests(String path) {
        List<StubServer.Request> found = new ArrayList<>();
        for (StubServer.Request r : server().requests()) if (r.path.equals(path)) found.add(r);
        return found;
    }

    // Mine for a sales account: area, performance with its filter pop-up, customers and ordering for one.
    @Test
    public void salesToolsOnTheMinePage() {
        launchAsSales("1");
        clickText("我的");
        assertShown("¥340.50");
        clickId("manager_account_3");
        assertEquals("MySaleAreaDelegate", top());
        back();
        clickId("manager_account_2");
        assertShown("¥5.00");
        clickId("iv_select");
        clickId("tv_order_status_select");
        clickText("已发货");
        clickText("确定");
        clickId("tv_sure");
        // The "已发货" filter reaches the server as status "1".
        assertEquals("1", server().last("/v1/distributor-order-list").param("status"));
        back();
        clickId("manager_account_1");
        clickText("代客下单");
        // The wait lets the switch to the customer finish; the index request then carries that
        // customer's token, not "sales-token".
        waitFor(1000);
        assertEquals("MineBottomDelegate", top());
        assertEquals("stub-token-1001", server().last("/v1/index").headers.get("auth"));
    }

    // An order opened from the performance list is the manager's view: a pending order offers no cancel.
    @Test
    public void aPendingOrderOpenedFromThePerformanceListOffersNoCancel() {
        launchAsSales("1");
        clickText("我的");
        clickId("manager_account_2");
        clickText("下单时间：2024-01-01 10:00:00");
        assertEquals("OrderDetailDelegate", top());
        // The order id the list row opened with is the one sent to the detail request.
        assertEquals("9001", server().last("/v1/order-detail").param("id"));
        assertFalse(screenText().contains("取消订单"));
    }

    // After ordering for a customer from the workbench, Mine's switch returns to the workbench as the sales account.
    @Test
    public void theSwitchReturnsToTheWorkbench() {
        launchAsSales("6");
        menu("我的客户");
        clickText("代客下单");
        // The /v1/index answer is set to null before the switch lands on the shop home, as
        // launchAsShop does for mold "6".
        server().answer("/v1/index", null);
        waitFor(1000);
        clickText("我的");
        clickId("iv_change_sales");
        assertEquals("QFKXHomeBottomDelegate", top());
        // Coming back, the salesperson-center request again carries "sales-token", so the sales
        // token was put back after the customer's.
        assertEquals("sales-token", server().last("/v3/salesperson-center").headers.get("auth"));
    }

    // The workbench shows the month's and today's totals.
    @Test
    public void theWorkbenchShowsTodayAndTheMonth() {
        launchAsSales("6");
        assertTrue(topFragment() instanceof QFKXHomeBottomDelegate);
        // substring(0, 8) keeps "yyyy-MM-", so appending "01" gives the first of the month: on
        // 2024-06-15 the monthly range is "2024-06-01,2024-06-15" and the daily one
        // "2024-06-15,2024-06-15".
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<String> ranges = new ArrayList<>();
        // Each order-list request is reduced to "status range", so the month and day queries can
        // be looked up together.
        for (StubServer.Request r : requests("/v3/order-list")) ranges.add(r.param("status") + " " + r.param("range"));
        assertTrue(ranges.contains("当月 " + today.substring(0, 8) + "01," + today));
        assertTrue(ranges.contains("当日 " + today + "," + today));
        assertShown("#tv_num_3 \"40.80\"");
        assertShown("#tv_num_6 \"40.80\"");
    }

    // The workbench's menu entries, opened by their names.
    @Test
    public void theWorkbenchMenuOpensItsPagesByName() {
        launchAsSales("6");
        menu("产品动态");
        assertEquals("0", server().last("/v3/dynamic-list").param("dynamic_type"));
        assertShown("预计到货时间：2024-06-01");
        back();
        menu("产品目录");
        assertShown("9.80(广东-省网)");
        // Opens this row's region price list; choosing 广西 changes both the price and the region
        // shown.
        clickId("layout_price_9");
        clickText("广西(市网)￥10.20");
        assertShown("10.20(广西-市网)");
        back();
        menu("业绩统计");
        clickText("按品种");
        // The "按品种" tab is sent as tabId "2".
        assertEquals("2", server().last("/v3/ranking").param("tabId"));
        clickText("月报");
        clickId("tv_time_start");
        clickText("确定");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Confirming the start-date picker of the monthly report without changing it leaves the
        // first of the current month.
        assertEquals(today.substring(0, 8) + "01", server().last("/v3/ranking").param("startDate"));
        back();
        menu("客户订单");
        List<String> tabs = new ArrayList<>();
        for (StubServer.Request r : requests("/v3/order-list")) tabs.add(r.param("status"));
        // One request per tab, the empty status being the unfiltered tab.
        assertTrue(tabs.containsAll(List.of("", "待支付", "待发货", "已发货", "已完成", "交易关闭")));
        assertShown("下单时间：2024-01-01 10:00:00");
        back();
        menu("我的客户");
        clickText("康宁大药房");
        assertEquals("1001", server().last("/v3/sale-count").param("member_id"));
        assertShown("共2个品种，销售数量:3，销售金额:40.80元");
        back();
        // Two backs: one off the customer's sales, one off the customer list.
        back();
        menu("本月活动");
        assertEquals("SaleSaleMonthActDelegate", top());
        assertTrue(server().last("/v3/rich") != null);
    }

    // Three entries open route pages on the engine stand-in, passing the token; the page's pop closes it.
    @Test
    public void theWorkbenchOpensRoutePages() {
        launchAsSales("6");
        menu("销售进度");
        assertShown("/diQuProgressSalePage");
        // The engine is looked up under the id the progress page caches it with; its executor
        // records calls sent on the method channel, and the first carries the token in an argument
        // map.
        FlutterEngine engine = FlutterEngineCache.getInstance().get("diqu_progress_sale_id");
        MethodCall call = engine.getDartExecutor().getSentCalls("com.zenririo.yaohuida/home/method1").get(0);
        assertEquals("sales-token", ((Map<?, ?>) call.arguments).get("token"));
        // Calling popNotice1 as the Dart side would closes the route page; settle() lets the pop
        // run before the top fragment is checked.
        engine.getDartExecutor().invokeAppMethod("com.zenririo.yaohuida/home/method1", "popNotice1", null, null);
        settle();
        assertTrue(topFragment() instanceof QFKXHomeBottomDelegate);
        menu("客户上报");
        assertShown("/customerRegisterPage");
        back();
        menu("议价管理");
        assertShown("/applyPricePage");
    }

    // The progress entry's route follows the account's dataPermission (0 district, 1 province, 2 and 3 region).
    @Test
    public void theProgressRouteFollowsTheDataPermission() {
        String center = stub("/v3/salesperson-center");
        // The replace only matches the exact text "\"dataPermission\": 0" of the stub answer; with
        // permission 2 the region route and the daqu engine id are used.
        server().answer("/v3/salesperson-center", center.replace("\"dataPermission\": 0", "\"dataPermission\": 2"));
        launchAsSales("6");
        menu("销售进度");
        assertShown("/daQuProgressSalePage");
        Map<?, ?> args = (Map<?, ?>) FlutterEngineCache.getInstance().get("daqu_progress_sale_id").getDartExecutor()
                .getSentCalls("com.zenririo.yaohuida/home/method1").get(0).arguments;
        // The region id comes from the centre answer, and no name argument is sent for this route.
        assertEquals("2001", args.get("ARGS_ID"));
        assertNull(args.get("ARGS_NAME"));
    }

    // The in-app web page loads its address, and its JavaScript bridge reaches the "copy" event.
    @Test
    public void theWebPageLoadsAndItsBridgeCopies() throws Exception {
        launch();
        clickText("同意");
        // Consent, then skip the countdown, then open the user agreement, which is shown in a web
        // page.
        clickId("tv_launcher_timer");
        clickId("tv_user_agreement");
        // The WebViewDelegate sits second from the top; the top fragment is the WebDelegate that
        // holds the WebView.
        assertTrue(fragments().get(fragments().size() - 2) instanceof WebViewDelegate);
        WebView web = ((WebDelegate) topFragment()).getWebView();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http"));
        // The bridge is the object registered on the WebView under the name "ZenriRio"; its event
        // method is reached by reflection, and setAccessible lets invoke work whether or not its
        // class is public.
        Object bridge = shadowOf(web).getJavascriptInterface("ZenriRio");
        Method event = bridge.getClass().getMethod("event", String.class);
        event.setAccessible(true);
        // A "copy" event returns null and puts the params' weixin value on the clipboard.
        assertNull(event.invoke(bridge, "{\"action\":\"copy\",\"params\":{\"weixin\":\"wx-kn1001\"}}"));
        ClipboardManager cm = (ClipboardManager) current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("wx-kn1001", cm.getText().toString());
        // The success message only shows up after queued UI work runs.
        settle();
        assertShown("微信号复制成功!");
    }

    /** The intent WeChat sends to the app's entry `cls` with answer `resp`. */
    private static Intent fromWeChat(Class<?> cls, BaseResp resp) {
        Bundle extras = new Bundle();
        // toBundle writes the response fields into the extras the entry activity reads back.
        resp.toBundle(extras);
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The same sdk value goes into the version extra and is passed to the call that fills the
        // checksum extra.
        int sdk = 638058496;
        return new Intent().setClassName(pkg, cls.getName()).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", "weixin").putExtra("_mmessage_checksum", a.a("weixin", sdk, "com.tencent.mm"));
    }

    // WeChat's pay answer reaches the ON_WECHAT_PAY callback a pay screen registered; failure and cancel only tell the user.
    @Test
    public void aWeChatPayAnswerReachesThePayCallback() {
        List<Object> answers = new ArrayList<>();
        // Every answer the pay callback receives is collected, so both what arrives and how many
        // times can be checked.
        CallbackManager.getInstance().addCallback(CallbackType.ON_WECHAT_PAY, answers::add);
        PayResp paid = new PayResp();
        Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, paid)).setup().get();
        // A PayResp left at its defaults is delivered as WX_PAY_SUCCESS, and the entry screen
        // closes itself.
        assertEquals(List.of(WXPayConstant.WX_PAY_SUCCESS), answers);
        assertTrue(pay.isFinishing());
        // -1 shows "支付失败" and -2 "支付取消"; neither reaches the callback, so the final count stays 1.
        for (int code : new int[] {-1, -2}) {
            PayResp failed = new PayResp();
            failed.errCode = code;
            Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(WXPayEntryActivity.class, failed)).setup();
            assertEquals(code == -1 ? "支付失败" : "支付取消", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(1, answers.size());
    }

    // WeChat's share answer closes its entry screen; the registration broadcast reaches AppRegister.
    @Test
    public void theWeChatEntryClosesOnAnAnswerAndTheRegistrationBroadcastIsHeard() {
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class,
                fromWeChat(WXEntryActivity.class, new SendMessageToWX.Resp())).setup().get();
        assertTrue(entry.isFinishing());
        // The app's first receiver for this action is AppRegister; the broadcast is then sent and
        // handled, and the test passes as long as handling throws nothing.
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).get(0) instanceof AppRegister);
        RuntimeEnvironment.getApplication().sendBroadcast(refresh);
        settle();
    }

    /**
     * Sends the push library's receive-message broadcast, restricted to the app's package, with
     * the extras JSON; settle() lets the opened screen come on top.
     */
    private void openNotification(String extras) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
                .setPackage(pkg).putExtra("cn.jpush.android.EXTRA", extras));
        settle();
    }

    // An opened notification opens its goods' detail: the classic one, or the QFKX one for QFKX accounts.
    @Test
    public void anOpenedNotificationOpensItsGoods() {
        launchAsShop("1");
        openNotification("{\"shop_id\":\"101\"}");
        assertTrue(topFragment() instanceof ShopDetailInfoDelegate);
        assertEquals("101", server().last("/v1/product-goods-detail").param("id"));
        back();
        // Changing only the saved mold to "6" makes the next notification open the QFKX goods
        // detail.
        LoginHelper.Companion.saveMemberMoldId("6");
        openNotification("{\"shop_id\":\"102\"}");
        assertTrue(topFragment() instanceof QFKXShopDetailInfoDelegate);
        // Extras without a shop_id leave the QFKX detail on top.
        openNotification("{}");
        assertTrue(topFragment() instanceof QFKXShopDetailInfoDelegate);
    }

    // Every request carries the account's headers; signed out, auth and mold are empty.
    @Test
    public void everyRequestCarriesTheAppHeaders() {
        // Signed out, every start-up request has an empty auth header and isAndroid "true".
        launch();
        for (StubServer.Request r : server().requests()) {
            assertEquals("", r.headers.get("auth"));
            assertEquals("true", r.headers.get("isAndroid"));
        }
        // Clearing the recorded requests lets the second loop see only the sales launch.
        server().reset();
        launchAsSales("6");
        // More than three requests, so the header loop below checks real traffic.
        assertTrue(server().requests().size() > 3);
        for (StubServer.Request r : server().requests()) {
            assertEquals(r.path, "sales-token", r.headers.get("auth"));
            assertEquals("2.0.7", r.headers.get("version"));
            assertEquals("6", r.headers.get("mold"));
        }
    }

    // "Pay for me" shares through WeChatShareHelper; without WeChat installed its own check answers.
    @Test
    public void sharingWithoutWeChatAsksToInstallIt() {
        launchAsShop("1");
        clickText("我的");
        clickId("order1");
        clickText("去支付");
        // No WeChat is installed under Robolectric, so the share helper answers with its install
        // prompt.
        clickText("微信代付");
        assertShown("请先安装微信");
    }

    /** The server offers version 2.0.8, downloaded from `url`; the user takes it. */
    private void updateFrom(String url) {
        // is_force 1 and versionCode 208 make the offer; the download is kept as update_208.apk in
        // the cache dir, the file the tests below check.
        server().answer("/v1/apk-version", "{\"code\":\"200\",\"data\":{\"is_force\":1,\"content\":\"修复问题\",\"download_url\":\""
                + url + "\",\"version\":\"2.0.8\",\"versionCode\":208}}");
        launchAsShop("1");
        assertShown("发现新版本 2.0.8");
        clickText("立即更新");
        // Gives the download time to run before the file is checked.
        waitFor(500);
    }

    // A newer version offered by the server is downloaded through the app's connection.
    @Test
    public void aNewerVersionIsOfferedAndDownloaded() {
        // The download address points back at the stub server, so the request is recorded there.
        updateFrom("http://127.0.0.1:" + server().port() + "/v1/new-protocol");
        assertTrue(server().last("/v1/new-protocol") != null);
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "update_208.apk").length() > 0);
    }

    // The download keeps the system's certificate checks: from a server whose certificate nothing vouches for, no apk is kept.
    @Test
    public void anUpdateFromAServerWithAnUnknownCertificateIsNotKept() throws Exception {
        File keys = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server.p12");
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", keys.getPath(), "-storetype",
                "PKCS12", "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1").start().waitFor();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) { store.load(in, "secret".toCharArray()); }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // The server side only presents its key, so no trust managers or random source are given.
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 takes a free port, backlog 1, bound to loopback only.
        try (ServerSocket https = tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try (Socket client = https.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    // Reads request headers up to the blank line, then answers a 3-byte body; if
                    // the handshake is refused, accept throws and the thread ends.
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) { }
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3\r\nConnection: close\r\n\r\napk".getBytes());
                } catch (IOException refused) {
                    // the app broke off the handshake
                }
            }).start();
            // The download runs inside the try so the socket stays open until updateFrom returns,
            // and is closed after.
            updateFrom("https://127.0.0.1:" + https.getLocalPort() + "/app.apk");
        }
        // With the certificate refused, no apk is kept in the cache dir.
        assertFalse(new File(RuntimeEnvironment.getApplication().getCacheDir(), "update_208.apk").exists());
    }

    /** The stub customer list with a second customer of another mold and token. */
    private static String twoCustomers(String path) {
        JSONObject answer = JSON.parseObject(stub(path));
        JSONArray rows = answer.getJSONObject("data").getJSONArray("data");
        // Round-tripping the first row through its JSON text makes the second row a separate copy
        // before its fields are overwritten.
        JSONObject second = JSON.parseObject(rows.getJSONObject(0).toJSONString());
        second.putAll(JSON.parseObject("{member_id:1002,member_mold:2,company_name:'仁和药店',token:'stub-token-1002'}"));
        rows.add(second);
        return answer.toJSONString();
    }

    /** 代客下单 on the first customer and at once on the second: the second tap is ignored, role and token stay the first's. */
    private void orderForBothCustomersAtOnce() {
        RecyclerView list = (RecyclerView) find("recycler_special_area");
        // Both rows are tapped in one loop with no wait; only the first tap switches accounts.
        for (int row = 0; row < 2; row++) list.getChildAt(row).findViewById(com.jm.ec.R.id.tv_add_order_with_sales).performClick();
        // Member id and token are still the first customer's after the second tap.
        assertEquals("1", LoginHelper.Companion.memberId());
        assertEquals("stub-token-1001", LoginHelper.Companion.token());
        // The wait lets the accepted switch reach the shop home before the test ends.
        waitFor(1000); // the accepted switch goes on to the shop's home
    }

    /**
     * The customer list opened from Mine gets a second customer.
     */
    @Test
    public void aSecondCustomerTappedAtOnceFromMineLeavesTheFirstsAccount() {
        server().answer("/v1/my-company-list", twoCustomers("/v1/my-company-list"));
        launchAsSales("1");
        clickText("我的");
        clickId("manager_account_1");
        orderForBothCustomersAtOnce();
    }

    /**
     * The workbench's customer list gets a second customer.
     */
    @Test
    public void aSecondCustomerTappedAtOnceFromTheWorkbenchLeavesTheFirstsAccount() {
        server().answer("/v3/member-list", twoCustomers("/v3/member-list"));
        launchAsSales("6");
        menu("我的客户");
        orderForBothCustomersAtOnce();
    }
}
