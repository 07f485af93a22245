package com.zenririo.yaohuida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import com.blankj.utilcode.util.SPUtils;
import com.jm.core.helper.LoginHelper;
import com.jm.ec.ui.EcBottomDelegate;
import com.jm.ec.ui.launcher.LauncherDelegate;
import com.jm.ec.ui.login.EcLoginDelegate;
import com.jm.ec.ui.qfkx.QFKXHomeBottomDelegate;
import com.jm.ec.ui.webview.WebViewDelegate;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zenririo.stubserver.StubServer;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngineCache;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The start (consent, launcher, routing), login, forgotten password, registration and the shop's review status. */
public class StartAndLoginTest extends AppTestBase {
    private static final String USER_INFO = "{\"code\":\"200\",\"data\":{\"type\":%d,\"state\":%d,\"member_id\":1001,"
            + "\"mobile\":\"13800000001\",\"member_mold_id\":\"%s\",\"company_name\":\"康宁大药房\"}}";

    /** SPUtils keeps its SharedPreferences across the tests of a sandbox: start each test from a fresh install. */
    @Before
    public void freshInstall() { SPUtils.getInstance().clear(true); }

    private static void laterRun() { LoginHelper.Companion.saveFirstEnterApp(); }

    /** Signed in as the login screen leaves it; the user-info call answers this role, review state and mold. */
    private static void signedIn(int type, int state, String mold) {
        laterRun();
        LoginHelper.Companion.saveToken("stub-token-1001");
        LoginHelper.Companion.saveMemberMoldId(mold);
        server().answer("/v1/index", String.format(USER_INFO, type, state, mold));
    }

    private Class<?> top() { return fragments().get(fragments().size() - 1).getClass(); }

    private Class<?> screen() { return fragments().get(0).getClass(); }

    /** The latest toast's words (ToastUtils shows them in a view of its own). */
    private String toast() {
        View v = ShadowToast.getLatestToast().getView();
        return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(android.R.id.message)).getText().toString();
    }

    /** The launcher's skip button, then the login screen. */
    private void toLogin() {
        laterRun();
        launch();
        clickId("tv_launcher_timer");
        assertEquals(EcLoginDelegate.class, screen());
    }

    private void tapLink(String title) {
        TextView text = (TextView) find("tv_1");
        Spanned s = (Spanned) text.getText();
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
            if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(title)) span.onClick(text);
        }
        settle();
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private String loadedUrl() { return shadowOf(webView(current().getWindow().getDecorView())).getLastLoadedUrl(); }

    /** The user answers the system's permission request with "allow". */
    private void allowPermission() {
        find("去允许").performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    @Test
    public void firstRunAsksForConsentItsLinksShowTheTextsAndAgreeGoesOn() {
        launch();
        tapLink("《用户协议》");
        assertEquals("用户协议", ((TextView) find("tv_title_webview")).getText().toString());
        assertEquals("http://127.0.0.1:" + server().port() + "/v1/new-agreement", loadedUrl());
        back();
        tapLink("《隐私政策》");
        assertEquals("http://127.0.0.1:" + server().port() + "/v1/new-policy", loadedUrl());
        back();
        clickText("同意");
        assertEquals(LauncherDelegate.class, screen());
        assertTrue(find("tv_launcher_timer").isShown());
    }

    @Test
    public void firstRunCancelClosesTheApp() {
        Activity main = launch();
        clickText("取消");
        assertTrue(main.isFinishing());
    }

    @Test
    public void laterRunCountsDownThenGoesToLoginWhenSignedOut() {
        laterRun();
        launch();
        assertEquals("跳过\n5s", ((TextView) find("tv_launcher_timer")).getText().toString());
        waitFor(2000);
        assertEquals("跳过\n3s", ((TextView) find("tv_launcher_timer")).getText().toString());
        assertTrue(LoginHelper.Companion.homeClassify().contains("中西成药"));
        assertTrue(server().last("/cmbc/cmbc-set") != null && server().last("/v1/index") == null);
        waitFor(4000);
        assertEquals(EcLoginDelegate.class, screen());
    }

    @Test
    public void laterRunSkipGoesToTheHomeOfTheSignedInRole() {
        signedIn(1, 1, "1");
        launch();
        assertEquals("stub-token-1001", server().last("/v1/index").headers.get("auth"));
        clickId("tv_launcher_timer");
        assertEquals(EcBottomDelegate.class, screen());
        signedIn(3, 1, "6");
        launch();
        clickId("tv_launcher_timer");
        assertEquals(QFKXHomeBottomDelegate.class, screen());
    }

    @Test
    public void loginRefusesEmptyFieldsAndUncheckedAgreementThenSignsIn() {
        toLogin();
        clickId("tv_login");
        assertEquals("请输入登录账号", toast());
        type("et_name", "kangning");
        type("et_password", "123456");
        waitFor(2000);
        clickId("tv_login");
        assertEquals("请认真阅读用户协议并同意", toast());
        assertEquals(null, server().last("/v1/user/login"));
        clickId("check_box");
        waitFor(2000);
        clickId("tv_login");
        waitFor(1000);
        assertEquals(EcBottomDelegate.class, screen());
        StubServer.Request login = server().last("/v1/user/login");
        assertEquals(Arrays.asList("kangning", "123456", "Android"),
                Arrays.asList(login.param("name"), login.param("password"), login.param("registration_id")));
        for (String signed : new String[] {"/v1/index", "/v1/goods-number", "/cmbc/cmbc-set"})
            assertEquals("stub-token-1001", server().last(signed).headers.get("auth"));
    }

    @Test
    public void loginWithSeveralStoresOrBusinessesAsksWhichOne() {
        server().answer("/v1/user/login", "{\"code\":\"200\",\"data\":[{\"token\":\"t-a\",\"company_name\":\"东店\",\"address\":\"东路1号\",\"mold\":\"1\"},"
                + "{\"token\":\"t-b\",\"company_name\":\"西店\",\"address\":\"西路2号\",\"mold\":\"1\"}]}");
        toLogin();
        type("et_name", "13800000001");
        type("et_password", "123456");
        clickId("check_box");
        clickId("tv_login");
        clickText("西店");
        clickText("确认");
        waitFor(1000);
        assertEquals(EcBottomDelegate.class, screen());
        assertEquals("t-b", LoginHelper.Companion.token());

        server().answer("/v1/user/login", "{\"code\":\"200\",\"data\":[{\"token\":\"t-1\",\"mold\":\"1\"},{\"token\":\"t-6\",\"mold\":\"6\"}]}");
        LoginHelper.Companion.saveToken("");
        toLogin();
        type("et_name", "kangning");
        clickId("check_box");
        clickId("tv_login");
        assertEquals("选择业务", ((TextView) find("tvTitle")).getText().toString());
        clickText("区域经理账号");
        waitFor(1000);
        assertEquals(QFKXHomeBottomDelegate.class, screen());
        assertEquals("t-6", LoginHelper.Companion.token());
    }
}
