/*
 * Drives the app through its start and sign-in flows under Robolectric and checks three things:
 * the fragment or activity on top, the latest toast, and what the StubServer recorded. Each test
 * first sets stored state through LoginHelper (the first-run flag, token and mold) and the
 * server's canned answers. It then launches and taps its way on with helpers inherited from
 * AppTestBase. Order matters: an answer must be registered before the launch or tap that makes its
 * request, and what LoginHelper holds at launch decides where the launcher routes. Results are
 * read after settle(), which runs what the main looper has queued.
 */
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
import com.jm.core.helper.LoginHelper;
import com.jm.ec.ui.EcBottomDelegate;
import com.jm.ec.ui.launcher.LauncherDelegate;
import com.jm.ec.ui.login.EcLoginDelegate;
import com.jm.ec.ui.login.register.RegisterManager1Delegate;
import com.jm.ec.ui.login.register.RegisterManager2Delegate;
import com.jm.ec.ui.login.register.RegisterManager3Delegate;
import com.jm.ec.ui.personal.qualification.RegisterDataDelegate;
import com.jm.ec.ui.qfkx.QFKXHomeBottomDelegate;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zenririo.stubserver.StubServer;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The start (consent, launcher, routing), login, forgotten password, registration and the shop's review status. */
public class StartAndLoginTest extends AppTestBase {
    /**
     * Filled by signedIn with the role (type), review state and mold: signedIn(3, 1, "6") yields
     * "type":3, "state":1 and "member_mold_id":"6". member_id 1001 is what the qualification
     * detail request later sends back.
     */
    private static final String USER_INFO = "{\"code\":\"200\",\"data\":{\"type\":%d,\"state\":%d,\"member_id\":1001,"
            + "\"mobile\":\"13800000001\",\"member_mold_id\":\"%s\",\"company_name\":\"康宁大药房\"}}";

    /**
     * A code-201 progress answer: as the first answer in completeInfo it opens the Flutter
     * registration page, and as the later one it leads to RegisterManager1Delegate.
     */
    private static final String NOT_REVIEWED = "{\"code\":\"201\",\"msg\":\"请完善资料\",\"data\":{}}";

    /**
     * Records that the app was entered before, so launch skips the consent dialog and starts at
     * the launcher countdown; tests that leave it out get the consent dialog.
     */
    private static void laterRun() { LoginHelper.Companion.saveFirstEnterApp(); }

    /** Signed in as the login screen leaves it; the user-info call answers this role, review state and mold. */
    private static void signedIn(int type, int state, String mold) {
        // Sets the same first-run flag, then a saved token and mold, so the launcher treats the
        // user as signed in.
        laterRun();
        LoginHelper.Companion.saveToken("stub-token-1001");
        LoginHelper.Companion.saveMemberMoldId(mold);
        // Registered before any launch, because the launcher requests /v1/index at start whenever
        // a token is saved.
        server().answer("/v1/index", String.format(USER_INFO, type, state, mold));
    }

    /**
     * The class of the first fragment that fragments() reports, which the tests compare with the
     * screen they expect.
     */
    private Class<?> screen() { return fragments().get(0).getClass(); }

    /** The latest toast's words (ToastUtils shows them in a view of its own). */
    private String toast() {
        // ToastUtils gives its toast a view of its own, so the words come from that view's
        // android.R.id.message TextView; a plain toast has no view, and the shadow's text is used
        // instead.
        View v = ShadowToast.getLatestToast().getView();
        return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(android.R.id.message)).getText().toString();
    }

    /** The launcher's skip button, then the login screen. */
    private void toLogin() {
        // Without a saved token the skip button leads to login, as the assert confirms; a test
        // that signed in earlier must clear the token first, as the multi-account test does.
        laterRun();
        launch();
        clickId("tv_launcher_timer");
        assertEquals(EcLoginDelegate.class, screen());
    }

    private void tapLink(String title) {
        TextView text = (TextView) find("tv_1");
        Spanned s = (Spanned) text.getText();
        // Matches each ClickableSpan by the exact text it covers, brackets included (for example
        // "《用户协议》"), and clicks it on the TextView; when no span matches, nothing is clicked.
        for (ClickableSpan span : s.getSpans(0, s.length(), ClickableSpan.class)) {
            if (s.subSequence(s.getSpanStart(span), s.getSpanEnd(span)).toString().equals(title)) span.onClick(text);
        }
        // Lets the screen that the link opens come up before the caller reads it.
        settle();
    }

    /**
     * Depth-first search of the view tree; returns the first WebView found, or null when there is
     * none.
     */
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

    /**
     * The last URL loaded into the WebView in the current activity's window, read through the
     * WebView's shadow.
     */
    private String loadedUrl() { return shadowOf(webView(current().getWindow().getDecorView())).getLastLoadedUrl(); }

    /** The user answers the system's permission request with "allow". */
    private void allowPermission() {
        find("去允许").performClick();
        settle();
        // Takes the system permission screen off the started-activity queue, so the next
        // getNextStartedActivity returns the app's own intent, such as the dial intent.
        shadowOf(current()).getNextStartedActivityForResult(); // the system's permission screen
        ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
        // Grants the permissions for the whole application, so later permission checks pass as
        // well as this callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
    }

    @Test
    public void firstRunAsksForConsentItsLinksShowTheTextsAndAgreeGoesOn() {
        launch();
        tapLink("《用户协议》");
        assertEquals("用户协议", ((TextView) find("tv_title_webview")).getText().toString());
        assertEquals("http://127.0.0.1:" + server().port() + "/v1/new-agreement", loadedUrl());
        // back() returns to the consent dialog, so the second link is tapped in that same dialog.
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
        // Cancel finishes the main activity instead of going on to the launcher.
        assertTrue(main.isFinishing());
    }

    @Test
    public void laterRunCountsDownThenGoesToLoginWhenSignedOut() {
        laterRun();
        launch();
        // The countdown starts at 5 s and drops one second per second: after waitFor(2000) it
        // reads 3 s.
        assertEquals("跳过\n5s", ((TextView) find("tv_launcher_timer")).getText().toString());
        waitFor(2000);
        assertEquals("跳过\n3s", ((TextView) find("tv_launcher_timer")).getText().toString());
        // Even when signed out, the launcher loads the home classification and calls
        // /cmbc/cmbc-set, but it never asks for user info.
        assertTrue(LoginHelper.Companion.homeClassify().contains("中西成药"));
        assertTrue(server().last("/cmbc/cmbc-set") != null && server().last("/v1/index") == null);
        // 6 s in all is past the 5 s count, so the launcher has moved on to login by itself.
        waitFor(4000);
        assertEquals(EcLoginDelegate.class, screen());
    }

    @Test
    public void laterRunSkipGoesToTheHomeOfTheSignedInRole() {
        // Role 1 with mold "1" lands on EcBottomDelegate, and role 3 with mold "6" on
        // QFKXHomeBottomDelegate; the second signedIn overwrites the stored mold and the user-info
        // answer before relaunching.
        signedIn(1, 1, "1");
        launch();
        assertTrue(server().last("/v1/index") != null); // user info: only asked for when signed in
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
        // The checks run in order: the empty account is refused first, and then, with both fields
        // typed, the unchecked agreement; neither tap reaches /v1/user/login.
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
        // Counts the recorded requests so the check below sees only those made after the
        // successful login.
        int before = server().requests().size();
        clickId("tv_login");
        waitFor(1000);
        assertEquals(EcBottomDelegate.class, screen());
        StubServer.Request login = server().last("/v1/user/login");
        // registration_id is sent as the fixed word "Android".
        assertEquals(Arrays.asList("kangning", "123456", "Android"),
                Arrays.asList(login.param("name"), login.param("password"), login.param("registration_id")));
        List<String> signed = new ArrayList<>();
        for (StubServer.Request r : server().requests().subList(before, server().requests().size())) signed.add(r.path);
        // Signing in loads user info, the goods number and /cmbc/cmbc-set; containsAll lets other
        // requests appear, in any order.
        assertTrue(signed.containsAll(List.of("/v1/index", "/v1/goods-number", "/cmbc/cmbc-set")));
        assertEquals("stub-token-1001", LoginHelper.Companion.token());
    }

    @Test
    public void loginWithSeveralStoresOrBusinessesAsksWhichOne() {
        // When the login data is a list of several accounts with the same mold, the app lists them
        // by company_name; choosing the second one, 西店, and confirming saves its token t-b.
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

        // Accounts with different molds get the business chooser instead; the cleared token signs
        // the user out, so toLogin reaches the login screen again.
        server().answer("/v1/user/login", "{\"code\":\"200\",\"data\":[{\"token\":\"t-1\",\"mold\":\"1\"},{\"token\":\"t-6\",\"mold\":\"6\"}]}");
        LoginHelper.Companion.saveToken("");
        toLogin();
        type("et_name", "kangning");
        clickId("check_box");
        clickId("tv_login");
        assertEquals("选择业务", ((TextView) find("tvTitle")).getText().toString());
        // Choosing the mold-6 account opens the QFKX home with token t-6, the same routing that
        // mold "6" gets at launch.
        clickText("区域经理账号");
        waitFor(1000);
        assertEquals(QFKXHomeBottomDelegate.class, screen());
        assertEquals("t-6", LoginHelper.Companion.token());
    }

    @Test
    public void forgotPasswordAsksForTheCallPermissionThenDials() {
        toLogin();
        clickText("忘记密码");
        // The help button first shows a prompt asking for the phone permission; the dial intent
        // starts only after the permission is allowed.
        clickId("tv_ask_help");
        assertTrue(screenText().contains("请允许拨打电话权限，联系客服找回密码"));
        allowPermission();
        Intent dial = shadowOf(current()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:055100000000", dial.getData().toString());
    }

    @Test
    public void registerChecksTheNameSendsTheSmsCodeWithCountdownAndSubmits() {
        toLogin();
        clickId("tv_register");
        type("et_3", "13900000002");
        // The code is requested while only the phone field is filled; that number is sent to
        // /v1/send-sms as mobile.
        clickText("获取验证码");
        assertEquals("13900000002", server().last("/v1/send-sms").param("mobile"));
        assertEquals("短信发送成功", toast());
        waitFor(2000);
        // Two seconds after sending, the button shows a resend countdown; the regex accepts any
        // value from 50 to 59 s.
        assertTrue(((TextView) find("tv_send_code")).getText().toString().matches("重新发送 \\(5\\ds\\)"));
        type("et_1", "新康药房");
        type("et_2", "xinkang");
        type("et_4", "1234");
        type("et_5", "abc123");
        type("et_6", "abc123");
        clickId("check_box");
        // Next checks the login name with /v1/check-login-name and then posts /v1/register; of the
        // two password fields, only password appears in the checks below.
        clickText("下一步");
        assertEquals("xinkang", server().last("/v1/check-login-name").param("login_name"));
        Map<String, String> sent = server().last("/v1/register").params;
        assertEquals(Arrays.asList("新康药房", "xinkang", "13900000002", "1234", "abc123"), Arrays.asList(
                sent.get("company_name"), sent.get("login_name"), sent.get("mobile"), sent.get("msgcode"), sent.get("password")));
        assertEquals("注册成功，请登录~", toast());
        waitFor(1000);
        assertEquals(EcLoginDelegate.class, screen());
        // Registration keeps the company name in LoginHelper; the qualifications flow later sends
        // it to /v1/check-company-name.
        assertEquals("新康药房", LoginHelper.Companion.registerCompanyName());
    }

    /**
     * An account under review taps its name on the Mine page (COMPLETE_INFO): MainActivity's status call
     * gets `first`, every later one `then`.
     */
    private void completeInfo(String first, String then) throws InterruptedException {
        // Role 1 with state 0 is an account still under review, so tapping its name on the Mine
        // page starts the review flow.
        signedIn(1, 0, "1");
        launch();
        clickId("tv_launcher_timer");
        clickText("我的");
        // Registered before the tap, so the first /v1/progress call gets `first`.
        server().answer("/v1/progress", first);
        find("tv_name").performClick();
        // Polls for up to 100 × 20 ms = 2 s until the server has recorded the first progress
        // request.
        for (int i = 0; i < 100 && server().last("/v1/progress") == null; i++) Thread.sleep(20);
        Thread.sleep(300); // the answer is on its way; the main looper runs it only in settle()
        // Registered only after the first request was answered, so that request keeps `first` and
        // every later one gets `then`.
        server().answer("/v1/progress", then);
        settle();
    }

    @Test
    public void reviewStatusShowsTheQualificationsOrTheFlutterPage() throws InterruptedException {
        // With null for both answers, the qualification page shows 审核通过 along with the company and
        // its licence.
        completeInfo(null, null);
        assertEquals(RegisterDataDelegate.class, screen());
        assertEquals("审核通过", ((TextView) find("tv_register_status")).getText().toString());
        assertTrue(screenText().contains("康宁大药房") && screenText().contains("药品经营许可证"));
        assertEquals("1001", server().last("/v3/license-member-detail").param("member_id"));

        back();
        // A code-201 first answer opens the Flutter activity on the /registerManager1Delegate
        // route instead.
        completeInfo(NOT_REVIEWED, null);
        assertEquals(FlutterActivity.class, current().getClass());
        assertTrue(screenText().contains("/registerManager1Delegate"));
        // The app uses the engine cached as "user_register_id"; its first call on the
        // RegisterManager1Delegate channel is navFlutterHomeNotice6, carrying the saved token.
        DartExecutor dart = FlutterEngineCache.getInstance().get("user_register_id").getDartExecutor();
        MethodCall call = dart.getSentCalls("com.zenririo.yaohuida/detail/RegisterManager1Delegate").get(0);
        assertEquals("navFlutterHomeNotice6", call.method);
        assertEquals("stub-token-1001", call.argument("token"));
        // Plays the Dart side calling popNotice6, and in reply the app finishes the Flutter
        // activity.
        dart.invokeAppMethod("com.zenririo.yaohuida/detail/RegisterManager1Delegate", "popNotice6", null, null);
        assertTrue(current().isFinishing());
    }

    /** The gallery (outside the app) answers the picker request the app has just made with this picture. */
    private void pick(File picture) {
        // Keeps the intent of the app's picker request so the result below is matched to it.
        Intent request = shadowOf(current()).getNextStartedActivityForResult().intent;
        shadowOf(current()).getNextStartedActivity(); // the picker's own page stays closed
        LocalMedia media = LocalMedia.create();
        media.setRealPath(picture.getPath());
        // PictureSelector.putIntentResult builds the result intent from one LocalMedia whose real
        // path is the file, and it is delivered as RESULT_OK.
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));
        settle();
    }

    @Test
    public void qualificationsTakeRangeNamePicturesAndSubmit() throws Exception {
        // Saved here because this test starts signed in without registering; it is the name that
        // /v1/check-company-name receives.
        LoginHelper.Companion.saveRegisterCompanyName("新康药房");
        completeInfo(null, NOT_REVIEWED);
        assertEquals(RegisterManager1Delegate.class, screen());
        clickId("ll_basic_2");
        // 连锁药店 is sent as shop_type "2".
        clickText("连锁药店");
        clickText("确定");
        clickId("ll_basic_3");
        // Only the district is tapped, yet the location sent is "安徽省,合肥市,蜀山区", so the province and
        // city come from the picker's own selection.
        clickText("蜀山区");
        clickText("确定");
        type("et_basic_4", "长江路8号");
        clickId("ll_basic_5");
        // The two ticked ranges are sent as erp_range "1,3,", which keeps a trailing comma.
        clickText("中西成药");
        clickText("保健食品");
        clickText("确认");
        // Reopening the range picker and cancelling leaves the confirmed choice as it was, as the
        // "1,3," that is sent shows.
        clickId("ll_basic_5");
        clickText("取消");
        type("et_express_1", "王五");
        type("et_express_2", "13900000003");
        clickText("下一步");
        assertEquals("新康药房", server().last("/v1/check-company-name").param("company_name"));
        assertEquals(RegisterManager2Delegate.class, screen());

        File picture = File.createTempFile("licence", ".jpg");
        Files.write(picture.toPath(), new byte[] {1, 2, 3});
        assertTrue(!screenText().contains("iv_del_1"));
        waitFor(600); // the picker ignores a second start within 600 ms
        clickId("ll_pic_1");
        // Only the first slot asks for the permission; once it is granted, the other slots open
        // the picker directly.
        allowPermission();
        pick(picture);
        // The picked file is uploaded at once, before the form is submitted, and the slot then
        // shows its delete icon.
        assertTrue(server().last("/v1/upload").param("file").startsWith("file:" + picture.getName()));
        assertTrue(find("iv_del_1").isShown());
        for (String slot : new String[] {"ll_pic_2", "ll_pic_3", "ll_pic_4"}) {
            waitFor(600);
            find(slot).performClick();
            pick(picture);
        }
        clickText("下一步");
        Map<String, String> sent = server().last("/v1/supplement").params;
        assertEquals(Arrays.asList("新康药房", "2", "安徽省,合肥市,蜀山区", "长江路8号", "1,3,", "王五", "13900000003"), Arrays.asList(
                sent.get("company_name"), sent.get("shop_type"), sent.get("location"), sent.get("address"), sent.get("erp_range"),
                sent.get("contacter"), sent.get("mobile")));
        // The pictures are sent as JSON in imgFile, and one of the entries has type 8.
        assertTrue(sent.get("imgFile").contains("\"type\":8"));
        assertEquals(RegisterManager3Delegate.class, screen());
        clickId("tv_go_finish");
        assertEquals(EcBottomDelegate.class, screen());
    }

    @Test
    public void code400SendsToLogin() {
        signedIn(1, 1, "1");
        // A code 400 on the goods list signs the user out: the app shows the toast, returns to
        // login and clears the token to "".
        server().answer("/v1/product-goods-list", "{\"code\":\"400\",\"msg\":\"token过期\",\"data\":[]}");
        launch();
        clickId("tv_launcher_timer");
        assertEquals("登录秘钥失效，请重新登录~", toast());
        assertEquals(EcLoginDelegate.class, screen());
        assertEquals("", LoginHelper.Companion.token());
    }

    @Test
    public void aRequestThatFailsShowsTheErrorMessage() throws Exception {
        toLogin();
        type("et_name", "kangning");
        type("et_password", "123456");
        clickId("check_box");
        // Keeps the port so the server can come back on the same address that the app was
        // configured with.
        int port = server().port();
        StubServer.stop();
        try {
            find("tv_login").performClick();
            Thread.sleep(1000); // the connection is refused; the answer waits on the main looper
        } finally {
            // Restarted in finally, so later tests find the server even if the tap throws;
            // api.data falls back to stubs/api.
            StubServer.start(port, new File(System.getProperty("api.data", "stubs/api")));
        }
        // Runs the failure callback queued on the main looper, which shows the network-error toast
        // while the app stays on login.
        settle();
        assertEquals("网络异常，请稍后重试", toast());
        assertEquals(EcLoginDelegate.class, screen());
    }
}
