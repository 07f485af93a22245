package com.zenririo.yaohuida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import com.blankj.utilcode.util.SPUtils;
import com.jm.core.app.ZenriRio;
import com.luck.picture.lib.utils.DoubleUtils;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The transfer voucher, after-sale and feedback pictures (the qualifications' are StartAndLoginTest's):
 * the picture a user picks in PictureSelector's page is uploaded to /v1/upload and its answer used,
 * reached from MainActivity as a user reaches each screen. Storage and camera are granted beforehand,
 * as on a phone where the user allowed them once.
 */
public class PictureUploadTest extends AppTestBase {
    private static final String UPLOADED = "http://127.0.0.1/img/upload1.png";

    /**
     * The picker ignores an open within 600 ms of the last; it keeps that time in a static that
     * outlives a test while the clock restarts, so each test (and the next class) starts long after one.
     */
    @Before
    @After
    public void noRecentPickerOpen() throws ReflectiveOperationException {
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -1000);
    }

    @Before
    public void signedOutWithPermissions() {
        SPUtils.getInstance().clear();
        ZenriRio.getCheckConfig().clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** Signed in as the login screen leaves it, past the launcher, on the tab `tab`. */
    private void signedIn(String tab) {
        launchSignedIn("1", false);
        clickText(tab);
    }

    /** Picks as a user does (AppTestBase) and sees the picture go up to /v1/upload. */
    @Override
    protected void pick() {
        super.pick();
        assertEquals("file:picked.png (70 bytes)", server().last("/v1/upload").param("file"));
    }

    @Test
    public void feedbackPictureIsUploadedSentAndShownUntilDeleted() {
        signedIn("我的");
        clickId("tool3");
        assertFalse(screenText().contains("删除"));
        clickId("iv_add_pic");
        pick();
        assertTrue(screenText().contains("删除"));
        assertFalse(screenText().contains("#iv_add_pic"));
        clickId("tv_feed_back_type");
        clickText("确定");
        type("et_feedback_content", "外盒压坏");
        type("et_mobile_number", "13800000001");
        clickText("提交");
        assertEquals("http://127.0.0.1/img/upload1.png", server().last("/v1/message").param("image"));
        clickText("删除");
        assertTrue(screenText().contains("#iv_add_pic"));
    }

    @Test
    public void transferVoucherIsUploadedAndSentWithThePayment() {
        signedIn("采购车");
        clickText("去结算");
        clickText("提交订单");
        clickText("去支付");
        clickId("layout_3");
        clickId("iv_add_pic");
        pick();
        assertTrue(screenText().contains("#iv_certificate_pic"));
        clickText("确定");
        assertEquals(UPLOADED, server().last("/v1/pay").param("image"));
    }

    @Test
    public void afterSalesPicturesAreUploadedAndSubmitted() {
        server().answer("/v1/order-detail", stub("/v1/order-detail").replace("\"showFlag\": false", "\"showFlag\": true"));
        signedIn("我的");
        clickId("tv_look_order_all");
        clickText("下单时间: 2024-01-01 10:00:00");
        clickText("申请售后");
        clickText("tv_feed_back_type");
        clickText("商品压损/质量问题");
        clickText("确定");
        clickId("iv_status");
        type("et_feedback_content", "外盒压坏");
        clickId("layout_img_1");
        pick();
        assertTrue(find("iv_del_1").isShown());
        waitFor(600); // the picker ignores a second open within 600 ms
        clickId("layout_img_4");
        pick();
        clickText("提交");
        assertEquals(UPLOADED + "," + UPLOADED, server().last("/v1/post-sale-submit").param("image"));
    }
}
