/*
 * Robolectric UI tests for the home tab in its classic form (mold "1") and its QFKX form (mold
 * "6"), and for the pages its icons, banners and lists open. A test may first register altered
 * stub answers and then call home. home stores the session a login would leave, answers /v1/index
 * with the same mold, launches the app and waits out the launcher. The checks look at the simple
 * class name of the top fragment, the recorded request parameters and the screen text.
 */
package com.zenririo.yaohuida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.jm.core.helper.LoginHelper;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;
import java.time.Duration;
import org.junit.Test;

/** The home tab (classic and QFKX) and the pages reached from it. */
public class HomeTest extends AppTestBase {

    /** Signs in as the login screen stores it (member mold "6" = QFKX), starts the app, lets the launcher pass. */
    private void home(String mold) {
        LoginHelper.Companion.saveFirstEnterApp();
        LoginHelper.Companion.saveToken("stub-token-1001");
        LoginHelper.Companion.saveLoginRole(1);
        LoginHelper.Companion.saveLoginStatus(1);
        // The mold is saved locally and also returned by /v1/index, so both sources agree on which
        // home form to show.
        LoginHelper.Companion.saveMemberMoldId(mold);
        server().answer("/v1/index", "{\"code\":\"200\",\"data\":{\"type\":1,\"state\":1,\"member_mold_id\":\"" + mold + "\"}}");
        launch();
        // Six seconds lets the launcher pass before the home tab is inspected.
        waitFor(6000);
    }

    /**
     * Looks through every recorded request, not only the last one, for path with param equal to
     * value. It is needed where one page sends several requests to the same path, such as one per
     * tab. value.equals makes a request that lacks the parameter simply not match.
     */
    private static boolean requested(String path, String param, String value) {
        for (com.zenririo.stubserver.StubServer.Request r : server().requests())
            if (r.path.equals(path) && value.equals(r.param(param))) return true;
        return false;
    }

    /**
     * The check compares simple names, so page classes need not be imported.
     */
    private String top() { return topFragment().getClass().getSimpleName(); }

    /** An icon-grid answer: url_type and name pairs. */
    private static String icons(String... typeAndName) {
        // Builds the answer from pairs. For example, icons("0", "积分") gives one item with url_type
        // "0", name 积分, code "c0", url "101" and an empty image. An odd number of arguments makes
        // typeAndName[i + 1] throw.
        StringBuilder sb = new StringBuilder("{\"code\":\"200\",\"data\":[");
        for (int i = 0; i < typeAndName.length; i += 2)
            sb.append(i == 0 ? "" : ",").append("{\"url_type\":\"").append(typeAndName[i]).append("\",\"name\":\"")
                    .append(typeAndName[i + 1]).append("\",\"code\":\"c").append(typeAndName[i]).append("\",\"url\":\"101\",\"image\":\"\"}");
        return sb.append("]}").toString();
    }

    /** The big banner's answer: one goods-detail item (url_type 8, url = goods id 101). */
    private static final String GOODS_BANNER = "{\"code\":\"200\",\"data\":[{\"url_type\":\"8\",\"image\":\"\",\"topic_name\":\"\",\"url\":\"101\",\"background_color\":\"#3AAEFC\"}]}";

    /** Clicks the big banner's shown page, as a tap on the image does. */
    private void clickBanner() {
        // The banner's ViewPager2 keeps a RecyclerView as its first child. The view for the
        // pager's current item is the one shown, so that is the one clicked.
        ViewPager2 pager = ((Banner<?, ?>) find("banner_big")).getViewPager2();
        ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem()).performClick();
        settle();
    }

    @Test
    public void classicHomeShowsItsSectionsAndOpensACategoryPage() {
        home("1");
        String screen = screenText();
        // screenText includes view ids as well as texts, so countdown_view here shows the
        // flash-sale timer is on screen.
        assertTrue(screen, screen.contains("领券中心") && screen.contains("countdown_view") && screen.contains("布洛芬缓释胶囊"));
        // The classic home loads its flash-sale goods with activity 4.
        assertEquals("4", server().last("/v1/product-goods-list").param("activity"));
        assertNotNull(server().last("/v1/index-activity"));
        assertNotNull(server().last("/v1/watch-word-show"));
        assertEquals("2.0.7", server().last("/v1/apk-version").param("version"));
        clickText("中西成药");
        assertEquals("HomeClassifyDelegate", top());
    }

    @Test
    public void newHomeShowsThePosterAndFollowsTheLoginRole() {
        // The poster flag is set before launch. Following the poster must clear it, so the poster
        // is not shown again.
        LoginHelper.Companion.saveShowHomePoster(true);
        home("6");
        assertEquals("HomeControllerBottomDelegate", top());
        assertTrue(screenText().contains("预售专区"));
        clickId("iv_image");
        assertEquals("GainPackageDelegate", top());
        assertFalse(LoginHelper.Companion.isShowHomePoster());
        back();
        // Posting "1" on the LOGIN_ROLE bus switches the QFKX home to the recommend page without a
        // relaunch.
        LiveEventBus.get("LOGIN_ROLE").post("1");
        settle();
        assertEquals("HomeRecommendDelegate", top());
    }

    @Test
    public void classicHomeRoutesIconsByUrlType() {
        server().answer("/v1/top-menu", icons("0", "积分", "1", "专区", "2", "领券", "5", "品牌", "6", "促销", "4", "采购"));
        server().answer("/v1/banner", GOODS_BANNER);
        home("1");
        String[][] routes = {{"积分", "MyIntegralDelegate"}, {"专区", "SpecialAreaDelegate"}, {"领券", "GainPackageDelegate"},
                {"品牌", "HomeBrandDelegate"}, {"促销", "PromoteActCommonDelegate"}};
        for (String[] r : routes) {
            clickText(r[0]);
            // Each icon's page must be on top with the label in the failure message, and back
            // returns to the home before the next icon.
            assertEquals(r[0], r[1], top());
            back();
        }
        clickBanner();
        assertEquals("ShopDetailInfoDelegate", top());
        // A url_type 8 banner opens the goods detail for the id in its url, 101.
        assertEquals("101", server().last("/v1/product-goods-detail").param("id"));
        back();
        clickText("采购");
        // The purchase icon (url_type 4) is checked as the second fragment, not the top one.
        assertEquals("FastBuyBottomDelegate", fragments().get(1).getClass().getSimpleName());
    }

    @Test
    public void newHomeRoutesIconsByUrlType() {
        server().answer("/v1/complete-menu", icons("1", "专区", "9", "预售", "11", "月度", "0", "积分"));
        server().answer("/v1/complete-banner", GOODS_BANNER);
        home("6");
        String[][] routes = {{"专区", "NewQfHdAreaDelegate"}, {"预售", "AdvanceSaleGoodsListDelegate1"}, {"月度", "MonthActClassifyDelegate"}};
        for (String[] r : routes) {
            clickText(r[0]);
            assertEquals(r[0], r[1], top());
            back();
        }
        // The area icon's code c1, made by icons from url_type 1, is sent as the code of
        // /v4/goods-list.
        assertEquals("c1", server().last("/v4/goods-list").param("code"));
        clickBanner();
        assertEquals("QFKXShopDetailInfoDelegate", top());
        assertEquals("101", server().last("/v4/goods-detail").param("id"));
        back();
        clickText("积分");
        // Points on the new home open a Flutter route instead of a native page.
        assertTrue(screenText().contains("/integralPage"));
    }

    @Test
    public void livePosterOnFirstLoadThenTheButtonChecksThePassword() {
        server().answer("/v1/watch-word-show", "{\"code\":\"200\",\"data\":{\"poster\":\"http://127.0.0.1/p.png\","
                + "\"question\":\"口令是什么？\",\"live_url\":\"http://127.0.0.1/live\",\"state\":\"\",\"goods\":[]}}");
        home("1");
        // A poster in the watch-word answer opens a window over the activity on first load.
        assertTrue(windows().size() > 1);
        clickId("iv_cancel");
        clickId("iv_go_zhibo");
        String screen = screenText();
        // The trailing space after each id stops "#tv_6 " from also matching a longer id such as
        // #tv_60. Before any answer, tv_7 shows and tv_6 does not.
        assertTrue(screen, screen.contains("口令是什么？") && screen.contains("#tv_7 ") && !screen.contains("#tv_6 "));
        server().answer("/v1/verify-watch-word", "{\"code\":\"400\",\"msg\":\"口令错误\"}");
        type("et_input_command", "xyz");
        clickText("确定");
        screen = screenText();
        // A code 400 answer swaps tv_7 for tv_6 and shows no tv_ok.
        assertTrue(screen, screen.contains("#tv_6 ") && !screen.contains("#tv_7 ") && !screen.contains("#tv_ok "));
        server().answer("/v1/verify-watch-word", "{\"code\":\"200\",\"msg\":\"验证成功\"}");
        type("et_input_command", " abc ");
        clickText("确定");
        // The password is trimmed before sending: " abc " goes as abc. Success then closes the
        // whole prompt.
        assertEquals("abc", server().last("/v1/verify-watch-word").param("verify"));
        screen = screenText();
        assertTrue(screen, screen.contains("#tv_ok ") && !screen.contains("#tv_6 "));
        assertFalse(screen, screen.contains("口令是什么？") || screen.contains("#et_input_command") || screen.contains("#tv_sure"));
    }

    @Test
    public void fiveImageGridOpensTheTopicPageWithSearch() {
        home("1");
        clickId("image_1");
        assertEquals("SpecialAreaDelegate", top());
        // image_1 opens the topic page for code spring, and its search sends the typed text as
        // search.
        assertEquals("spring", server().last("/v1/product-goods-list").param("code"));
        clickId("iv_search");
        type("ed_search", "阿莫");
        clickId("tv_search");
        assertEquals("阿莫", server().last("/v1/product-goods-list").param("search"));
    }

    @Test
    public void flashSaleGridOpensTheFlashSalePage() {
        home("1");
        clickText("¥12.50");
        assertEquals("SecKillDelegate", top());
        assertEquals("4", server().last("/v1/product-goods-list").param("activity"));
    }

    @Test
    public void brandsListOpensABrandAndSearchesInIt() {
        home("1");
        clickText("品牌专区");
        clickText("同仁堂");
        assertEquals("BrandDetailDelegate", top());
        // The chosen brand's id, 2, filters the goods. The brand page's search button is
        // tv_search_1, not tv_search.
        assertEquals("2", server().last("/v1/product-goods-list").param("brand"));
        clickId("iv_search");
        type("ed_search", "阿莫");
        clickId("tv_search_1");
        assertEquals("阿莫", server().last("/v1/product-goods-list").param("search"));
    }

    @Test
    public void promotionsListEachTabsActivity() {
        home("1");
        clickText("促销活动");
        clickText("采满有礼");
        assertEquals("PromoteActCommonDelegate", top());
        // Each promotion tab requests its own activity, so both 2 and 3 must appear somewhere
        // among the requests.
        assertTrue(requested("/v1/product-goods-list", "activity", "2") && requested("/v1/product-goods-list", "activity", "3"));
    }

    @Test
    public void monthlyActivityListsGoodsPerClass() {
        server().answer("/v1/complete-menu", icons("11", "月度"));
        home("6");
        clickText("月度");
        // The month icon's code c11 fetches the tabs, and goods are then listed per class id, 1
        // and 2.
        assertEquals("c11", server().last("/v1/topic-tab").param("code"));
        clickText("抗菌消炎");
        assertEquals("MonthActClassifyDelegate", top());
        assertTrue(requested("/v1/topic-list", "id", "1") && requested("/v1/topic-list", "id", "2"));
        assertTrue(screenText().contains("阿莫西林胶囊"));
    }

    @Test
    public void preSaleTabsListAndBuy() {
        home("6");
        clickText("预售专区");
        assertNotNull(server().last("/v1/soon"));
        clickText("预售商品");
        clickId("iv_add_shop");
        clickId("tv_add_to_shop_car");
        assertEquals("301", server().last("/v1/presale-submit").param("goods_id"));
        // Nothing touched the quantity, so 10 is the sheet's starting quantity for goods 301.
        assertEquals("10", server().last("/v1/presale-submit").param("quantity"));
        assertEquals("ConfirmSuccessDelegate", top());
    }

    @Test
    public void messagesOpenProductNewsAndSystemMessages() {
        home("6");
        clickId("iv_alarm");
        clickText("产品动态");
        assertEquals("ProductDynamicDelegate", top());
        assertNotNull(server().last("/v1/dynamic-list"));
        back();
        clickText("系统消息");
        assertEquals("MessageDetailDelegate", top());
    }

    @Test
    public void recommendedListPagesOnLoadMoreAndBackToTopScrollsUp() {
        home("1");
        loadMore((RefreshLayout) find("smart_refresh"));
        assertEquals("2", server().last("/v1/product-goods-list").param("page"));
        // Load-more keeps the recommend flag and asks for page 2, after which the adapter holds 1
        // + 4 items.
        assertEquals("1", server().last("/v1/product-goods-list").param("recommend"));
        RecyclerView list = (RecyclerView) find("recycler");
        assertEquals(1 + 4, list.getAdapter().getItemCount());
        // Scrolling far down and then back a little leaves the list away from the top before
        // iv_pull_top is tapped. After the tap, the first visible item must be 0.
        list.scrollBy(0, 3000);
        list.scrollBy(0, -100);
        list.scrollBy(0, -100);
        clickId("iv_pull_top");
        waitFor(1000);
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void flashSaleCountdownStopsAtZero() {
        String goods = stub("/v1/product-goods-list");
        // The stub's fixed end time is replaced by now plus 60 seconds, in epoch seconds, so the
        // timer starts at 00:00:xx.
        server().answer("/v1/product-goods-list", goods.replace("1924905600", String.valueOf(System.currentTimeMillis() / 1000 + 60)));
        home("1");
        assertTrue(((TextView) find("countdown_view")).getText().toString().startsWith("00:00:"));
        // Idling the main looper for 61 seconds runs every pending tick. The timer must then read
        // exactly 00:00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("00:00:00", ((TextView) find("countdown_view")).getText().toString());
    }
}
