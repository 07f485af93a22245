/*
 * Robolectric UI tests that drive the signed-in app through finding goods and adding them to the
 * cart, then check the parameters the stub server recorded and the text on screen. A test that
 * needs altered data registers its stub answers first and then calls signedIn, so the first
 * screens already load that data. signedIn rewrites the member mold in the /v1/index stub and
 * starts the app through launchSignedIn. Mold "6" leads to the QFKX detail and the /v4 endpoints,
 * and mold "1" to the classic /v1 ones. The multi-store flag makes adding open a store-picking
 * step.
 */
package com.zenririo.yaohuida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jm.core.helper.LoginHelper;
import com.jm.ec.ui.login.EcLoginDelegate;
import com.jm.ec.ui.purchase.detail.ShopDetailInfoDelegate;
import com.jm.ec.ui.purchase.detail.qfkx.QFKXShopDetailInfoDelegate;
import com.jm.ec.ui.purchase.search.SearchResultDelegate;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import io.flutter.embedding.android.FlutterActivity;
import org.junit.Test;

/** Finding and adding goods: category tab, quick re-order, search, both product details, add to cart. */
public class GoodsTest extends AppTestBase {

    /** Signed in as the login screen leaves it (member mold "1", or "6" for QFKX), then past the launcher. */
    private void signedIn(String mold, boolean multipleStore) {
        // The replace matches only the stub's exact text `"member_mold_id": "1"`, spacing
        // included; if the stub's formatting differs, the answer keeps mold 1 while launchSignedIn
        // still gets the new mold.
        server().answer("/v1/index", stub("/v1/index").replace("\"member_mold_id\": \"1\"", "\"member_mold_id\": \"" + mold + "\""));
        launchSignedIn(mold, multipleStore);
    }


    /**
     * Reads a parameter of the most recent request to path; last returns null for a path never
     * requested (see the assertNull on /v1/add-cart), so calling this before such a request throws
     * NullPointerException.
     */
    private String param(String path, String name) { return server().last(path).param(name); }

    @Test
    public void categoryTabFiltersByClassAndPagesTheGoods() {
        signedIn("1", false);
        clickText("分类");
        assertTrue(screenText().contains("医疗器械"));
        clickText("中西成药");
        // The top-level class goes as pid and the sub-class as category_id; the later sort and
        // page requests must keep category_id, which is checked again after loadMore.
        assertEquals("1", param("/v1/product-goods-list", "pid"));
        clickText("抗感染药");
        assertEquals("11", param("/v1/product-goods-list", "category_id"));
        clickText("最新");
        assertEquals("1", param("/v1/product-goods-list", "order"));
        // One load-more asks for page 2, so paging starts at page 1.
        loadMore((RefreshLayout) find("smart_refresh"));
        assertEquals("2", param("/v1/product-goods-list", "page"));
        assertEquals("11", param("/v1/product-goods-list", "category_id"));
    }

    @Test
    public void quickReorderSwitchesBoughtAndSorts() {
        signedIn("1", false);
        clickText("快速下单");
        assertTrue(screenText().contains("历史已采(1)"));
        // Switching to the not-yet-bought list sends tab uncollected, and each later sort request
        // must still carry it.
        clickId("tv_history_buy_no");
        assertEquals("uncollected", param("/v1/quickly", "tab"));
        // The price sort changes direction on each tap, so two taps are needed to reach price asc.
        clickId("layout_select_price");
        clickId("layout_select_price");
        assertEquals("price asc", param("/v1/quickly", "order"));
        clickId("layout_select_sale");
        assertEquals("sale desc", param("/v1/quickly", "order"));
        assertEquals("uncollected", param("/v1/quickly", "tab"));
    }

    @Test
    public void searchOffersHotWordsSuggestionsHistoryAndFilters() {
        signedIn("1", false);
        clickId("search_layout");
        assertTrue(screenText().contains("板蓝根"));
        type("et_go_search", "阿莫");
        // The wait gives the suggestion request time to go out before /v1/search-tip is read.
        waitFor(1000);
        assertEquals("阿莫", param("/v1/search-tip", "keywords"));
        clickText("阿莫西林克拉维酸钾片");
        assertTrue(topFragment() instanceof SearchResultDelegate);
        assertEquals("阿莫西林克拉维酸钾片", param("/v1/product-goods-list", "search"));
        // Picking a suggestion both runs the search and records it as the only search-history
        // entry.
        assertEquals("[阿莫西林克拉维酸钾片]", LoginHelper.Companion.searchHistory().toString());
        clickId("layout_sort");
        clickText("最新上架");
        assertEquals("1", param("/v1/product-goods-list", "order"));
        clickId("layout_manufacturers");
        clickText("中美天津史克制药有限公司");
        assertEquals("中美天津史克制药有限公司", param("/v1/product-goods-list", "produce_unit"));
        clickId("layout_specification");
        clickText("0.5g*12粒");
        assertEquals("0.5g*12粒", param("/v1/product-goods-list", "norms"));
        // The filters add up: once a manufacturer and a spec are chosen, the newest-first order
        // chosen earlier is still sent.
        assertEquals("1", param("/v1/product-goods-list", "order"));
    }

    @Test
    public void classicDetailShowsPricesFavouritesAddsAndDragsTheServiceButton() {
        signedIn("1", false);
        clickText("分类");
        clickText("阿莫西林胶囊");
        assertTrue(topFragment() instanceof ShopDetailInfoDelegate);
        assertTrue(screenText().contains("建议零售价： ¥18.00"));
        clickId("iv_collect");
        assertEquals("101", param("/v1/fav", "id"));
        clickId("tv_add");
        clickId("tv_add_to_shop_car");
        // A single tap on tv_add gives quantity 2, so this good's sheet starts at 1 and steps by
        // 1.
        assertEquals("2", param("/v1/add-cart", "quantity"));
        assertTrue(screenText().contains("加入采购车成功"));
        FrameLayout frame = (FrameLayout) find("layout_frame");
        // The customer-service button is taken as the frame's last child. A 100-pixel drag
        // downward must move it, and tapping it afterwards must leave the detail page on top.
        View service = frame.getChildAt(frame.getChildCount() - 1);
        drag(service, 0, 100);
        assertNotEquals(0f, service.getTranslationY(), 0f);
        service.performClick();
        settle();
        assertTrue(topFragment() instanceof ShopDetailInfoDelegate);
    }

    /**
     * Sends down, move and up events at 0, 50 and 100 ms straight to the view, so no parent can
     * intercept them. The gesture starts at (100, 300) in the view's coordinates and ends offset
     * by (dx, dy).
     */
    private static void drag(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = 100, y = 300;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void qfkxDetailShowsNetworkPricesOpensImagesAndAddsTheChosenBatch() throws Exception {
        signedIn("6", false);
        clickText("分类");
        clickText("阿莫西林胶囊");
        assertTrue(topFragment() instanceof QFKXShopDetailInfoDelegate);
        // Opening the QFKX detail loads the first batch, B202401, without any choice.
        assertEquals("B202401", param("/v4/goods-detail", "batch_code"));
        clickId("layout_network_select");
        clickText("广东");
        assertTrue(screenText().contains("11.80"));
        clickId("iv_collect");
        // Favouriting reloads the detail for id 101 as well as sending /v1/fav.
        assertEquals("101", param("/v4/goods-detail", "id"));
        assertEquals("101", param("/v1/fav", "id"));
        clickText("加入采购车");
        // Choosing the second batch reloads the detail with B202402. That batch is then sent
        // inside the JSON of the data parameter of /v4/add-to-cart.
        clickId("tv_batch_code_2");
        assertEquals("B202402", param("/v4/goods-detail", "batch_code"));
        clickText("加入购物车");
        assertTrue(param("/v4/add-to-cart", "data").contains("\"batch_code\":\"B202402\""));
        // The page's WebView exposes a JavaScript bridge named AndroidInterface. Calling its
        // openImages method by reflection does what the page's script would, and it must start a
        // FlutterActivity on the image-gallery route.
        Object bridge = shadowOf((WebView) topFragment().getView().findViewById(com.jm.ec.R.id.web_view)).getJavascriptInterface("AndroidInterface");
        bridge.getClass().getMethod("openImages", String.class).invoke(bridge, "http://127.0.0.1/img/manual1.png");
        settle();
        assertTrue(current() instanceof FlutterActivity);
        assertTrue(screenText().contains("/imageGalleryPreviewPage"));
    }

    @Test
    public void multiStoreAddFromAListPicksStoresThenRefreshesTheBadge() {
        signedIn("1", true);
        clickText("分类");
        clickId("iv_add_shop");
        clickId("tv_add");
        clickText("加入购物车");
        // In multi-store mode, adding first asks which member stores can take goods 101 and then
        // lists them, the second store among them.
        assertEquals("101", param("/v2/goods-member-list", "goods_id"));
        assertTrue(screenText().contains("康宁大药房二店"));
        clickText("全选");
        clickText("加入购物车");
        String data = param("/v4/add-to-cart", "data");
        // Select-all sends one cart entry per store, member 1001 and 1002, and each carries the
        // quantity 2 set on the sheet.
        assertTrue(data, data.contains("\"member_id\":1001") && data.contains("\"member_id\":1002"));
        assertTrue(data, data.contains("\"quantity\":2"));
        assertTrue(server().last("/v2/corporate-goods-number") != null);
        // After adding, the cart count is fetched again. The cart tab is the bottom bar's fourth
        // child, and its third child holds the badge text.
        ViewGroup cartTab = (ViewGroup) ((ViewGroup) current().findViewById(com.jm.core.R.id.bottom_bar)).getChildAt(3);
        assertEquals("2", ((TextView) cartTab.getChildAt(2)).getText().toString());
    }

    @Test
    public void addSheetKeepsQuantityWithinStepsPackagesAndStock() {
        // is_separate 5 sets the step and minimum quantity to 5, and stock 25 caps the total;
        // replaceFirst changes only the first goods in the list.
        server().answer("/v1/product-goods-list", stub("/v1/product-goods-list").replaceFirst("\"is_separate\": 0", "\"is_separate\": 5")
                .replaceFirst("\"stock\": \"100\"", "\"stock\": \"25\""));
        signedIn("1", false);
        clickText("分类");
        clickId("iv_add_shop");
        // The sheet opens at 5, and minus from 5 is refused because 5 is the minimum.
        assertEquals("5", ((android.widget.TextView) find("et_number")).getText().toString());
        clickId("tv_minus");
        assertTrue(screenText().contains("不可以再减少了"));
        clickId("tv_add");
        assertEquals("10", ((android.widget.TextView) find("et_number")).getText().toString());
        // After tv_jz, two more taps on tv_add go past the stock of 25, so adding is refused with
        // the maximum-stock message.
        clickId("tv_jz");
        clickId("tv_add");
        clickId("tv_add");
        clickText("加入购物车");
        assertTrue(screenText().contains("该商品的最大库存数量:25"));
        clickId("tv_zbz");
        // With tv_zbz chosen, a typed 17 is sent as 15, the largest multiple of the step 5 that is
        // not above it.
        type("et_number", "17");
        clickText("加入购物车");
        assertEquals("15", param("/v1/add-cart", "quantity"));
    }

    @Test
    public void qfkxAddSheetOfAGoodWithOneBatchOffersThatBatch() {
        JSONObject detail = JSON.parseObject(stub("/v4/goods-detail"));
        // Removing element 1 of data.array leaves only batch B202401. The sheet should then show
        // that batch and no tv_batch_code_2 view.
        detail.getJSONObject("data").getJSONArray("array").remove(1);
        server().answer("/v4/goods-detail", detail.toJSONString());
        signedIn("6", false);
        clickText("分类");
        clickId("iv_add_shop");
        assertTrue(screenText().contains("近-优于2026-12-31"));
        assertFalse(screenText().contains("#tv_batch_code_2"));
        clickText("加入购物车");
        assertTrue(param("/v4/add-to-cart", "data").contains("\"batch_code\":\"B202401\""));
    }

    @Test
    public void multiStoreAddMayTakeTheWholeStock() {
        // Stock 4 with quantity 2 for each of two stores uses up exactly the whole stock, and the
        // add must still include store 1002.
        server().answer("/v1/product-goods-list", stub("/v1/product-goods-list").replaceFirst("\"stock\": \"100\"", "\"stock\": \"4\""));
        signedIn("1", true);
        clickText("分类");
        clickId("iv_add_shop");
        clickId("tv_add");
        clickText("加入购物车");
        clickText("全选");
        clickText("加入购物车");
        assertTrue(param("/v4/add-to-cart", "data").contains("\"member_id\":1002"));
    }

    @Test
    public void signedOutAddAndExpiredTokenGoToLogin() {
        signedIn("1", false);
        clickText("分类");
        clickId("iv_add_shop");
        // An empty token counts as signed out: adding opens the login page and sends no
        // /v1/add-cart.
        LoginHelper.Companion.saveToken("");
        clickText("加入购物车");
        assertTrue(topFragment() instanceof EcLoginDelegate);
        assertNull(server().last("/v1/add-cart"));
        back();
        LoginHelper.Companion.saveToken("stub-token-1001");
        // A code "400" answer is taken as an expired token. The app shows the re-login message,
        // opens login and clears the stored token.
        server().answer("/v1/product-goods-list", "{\"code\":\"400\",\"msg\":\"\"}");
        clickText("中西成药");
        assertTrue(screenText().contains("登录秘钥失效，请重新登录~"));
        assertTrue(topFragment() instanceof EcLoginDelegate);
        assertTrue(LoginHelper.Companion.token().isEmpty());
    }
}
