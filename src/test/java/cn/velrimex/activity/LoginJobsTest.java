/*
 * Covers the first screens: captcha login, registration, guest entry, the update check, the
 * interface config reload, the jump page and exit. Each test starts the app from its splash screen
 * through JobTest. Tests that change the server's backend settings put them back in finally, to
 * the values the next test expects. Codes are read from the server for the current session, so a
 * test waits for a new one whenever the session or the captcha changes.
 */
package cn.velrimex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.velrimex.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.velrimex.dialog.MainApplication;
import cn.velrimex.dialog.MessageDialog;
import cn.velrimex.service.UpdateService;
import cn.velrimex.session.SessionUtil;

public class LoginJobsTest extends JobTest {

    @Test
    public void logInWithTheCaptcha() {
        String login = newAccount("张三", "110101199001011234");
        LoginActivity screen = startApp();
        // After startup the captcha button shows a decoded bitmap.
        assertNotNull(((BitmapDrawable) ((ImageButton) screen.findViewById(R.id.btn_randcode)).getDrawable()).getBitmap());
        // Kept to tell when the refresh has started a new session.
        String firstSession = prefs().getStringValue("JSESSIONID");
        click(screen, R.id.btn_randcode);
        // Refreshing the captcha brings a new session id, and that session's code must exist
        // before it is typed.
        waitFor("a new session's captcha", () -> code("login") != null && !firstSession.equals(prefs().getStringValue("JSESSIONID")));
        type(screen, R.id.username, login);
        type(screen, R.id.password, "secret1");
        type(screen, R.id.verify_code, code("login"));
        click(screen, R.id.btn_login);

        // The greeting uses the real name given to newAccount.
        waitForToast("张三，您好！");
        assertTrue(SessionUtil.isLoggedIn(screen));
        assertTrue(screen.isFinishing());
        opened(screen, TabActivity.class);
    }

    @Test
    public void loginRefusals() {
        String login = newAccount("李四", "110101199002021234");
        LoginActivity screen = startApp();
        type(screen, R.id.password, "secret1");
        type(screen, R.id.verify_code, code("login"));
        click(screen, R.id.btn_login);
        // The empty-name check happens before any request, so the toast is there without waiting.
        assertEquals("请输入用户名！", lastToast());

        type(screen, R.id.username, login);
        // The "x" prefix makes the code wrong while the username and password are right.
        type(screen, R.id.verify_code, "x" + code("login"));
        click(screen, R.id.btn_login);
        waitForToast("验证码输入错误!");

        // A wrong captcha is followed by a new one, and typing the old code would fail again.
        waitFor("a new captcha", () -> code("login") != null);
        type(screen, R.id.password, "wrong");
        type(screen, R.id.verify_code, code("login"));
        click(screen, R.id.btn_login);
        waitForToast("密码输入错误！");
        // A wrong password leaves no session, and the login screen stays open.
        assertFalse(SessionUtil.isLoggedIn(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void registerAnAccountThenLogIn() {
        LoginActivity login = startApp();
        login.gotoRegister(null);
        RegisterActivity form = opened(login, RegisterActivity.class);
        waitFor("the register captcha", () -> code("register") != null);
        // The name comes from the nanosecond clock mod 1000000, so it does not clash with accounts
        // made earlier.
        String name = "reg" + System.nanoTime() % 1000000;
        fill(form, name, name + "@mail.example");
        click(form, R.id.r_atv_loginuser_id_type_code);
        // The fifth item of the ID type list is passport, which matches the "G12345678" number
        // that fill types.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("护照", ((android.widget.TextView) form.findViewById(R.id.r_atv_loginuser_id_type_code)).getText().toString());
        form.register(null);
        waitForToast("注册成功！");

        logIn(name);
        // Logging in with the new name succeeds only if registration created the account on the
        // server.
        assertTrue(SessionUtil.isLoggedIn(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void registerRefusals() {
        String taken = newAccount("王五", "110101199003031234");
        LoginActivity login = startApp();
        login.gotoRegister(null);
        RegisterActivity form = opened(login, RegisterActivity.class);
        waitFor("the register captcha", () -> code("register") != null);
        form.register(null);
        // With nothing filled in, the toast lists every required field in one message.
        assertEquals("请输入登录名、登录密码、语音密码、验证码、姓名、证件号码、手机号码、邮箱", lastToast());

        // Everything is valid except a login name that newAccount has already taken.
        fill(form, taken, "other@mail.example");
        form.register(null);
        waitForToast("该用户名已经占用，请重新选择用户名");
    }

    private void fill(RegisterActivity form, String name, String email) {
        type(form, R.id.r_et_login_username, name);
        type(form, R.id.r_et_user_password, "secret1");
        type(form, R.id.r_et_confirm_password, "secret1");
        type(form, R.id.r_et_user_ivr_password, "123456");
        type(form, R.id.r_et_confirm_ivr_password, "123456");
        type(form, R.id.r_et_username, "赵六");
        type(form, R.id.r_et_loginuser_id_no, "G12345678");
        type(form, R.id.r_et_user_mobile_no, "13900139000");
        type(form, R.id.r_et_user_email, email);
        // The register code must be read after the register screen has fetched it, and both
        // callers wait for that.
        type(form, R.id.r_et_randcode, code("register"));
    }

    @Test
    public void enterAsAGuest() {
        LoginActivity login = startApp();
        click(login, R.id.btn_query_remain);
        TabActivity home = opened(login, TabActivity.class);
        // Guest entry still sets the application's enabled flag, and the title's right image is
        // hidden for the guest.
        assertTrue(MainApplication.getInstance().isEnabled());
        assertFalse(shown(home.findViewById(R.id.ivTitleBtnRightImage)));
    }

    @Test
    public void updateToANewerVersion() {
        // A latest version of 2 makes the app offer an update; finally sets it back to 1.
        server.backend.latestVersionCode = 2;
        try {
            LoginActivity login = startApp();
            waitFor("the update dialog", () -> lastDialog() instanceof MessageDialog);
            Dialog dialog = lastDialog();
            assertEquals("发现新版本2，需要更新吗？", dialogText(dialog));
            dialog.findViewById(R.id.dialogRightBtn).performClick();

            // The right button starts UpdateService with the APK address in "url".
            Intent start = shadowOf(login).getNextStartedService();
            assertEquals("https://update.example/files/velrimex-2.apk", start.getStringExtra("url"));
            UpdateService service = Robolectric.buildService(UpdateService.class, start).create().get();
            // Robolectric records the start intent without running the service, so the service is
            // built and started by hand.
            service.onStartCommand(start, 0, 1);
            // The installer is started on the application context, so it is looked for there and
            // not on the login screen.
            waitFor("the installer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The downloaded file must be larger than 64 KiB, so an empty or cut-off file fails.
            assertTrue(new File(install.getData().getPath()).length() > 64 * 1024);
        } finally {
            server.backend.latestVersionCode = 1;
        }
    }

    @Test
    public void updateRestartedWithoutItsIntentStops() {
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // A null intent, as when the system restarts the service, must make the service stop
        // itself.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void noUpdateWhenCurrent() {
        startApp();
        // None of the dialogs shown at startup may be the update prompt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof MessageDialog);
        }
    }

    @Test
    public void reloadTheInterfacesWhenTheConfigVersionRises() {
        // A config version of 1 makes the app download the interface config again.
        server.backend.configVersion = 1;
        int downloads = server.backend.configDownloads;
        try {
            LoginActivity login = startApp();
            // reloadVersion records the loaded version. Two captchas for one session show that the
            // login captcha was fetched again after the reload.
            waitFor("the reload and a new captcha", () -> prefs().getIntValue("reloadVersion") == 1
                    && server.tickets.captchas(prefs().getStringValue("JSESSIONID")) == 2 && !login.progressDialog.isShowing());
            // Exactly one more download than before the test.
            assertEquals(downloads + 1, server.backend.configDownloads);
        } finally {
            server.backend.configVersion = 0;
        }
    }

    @Test
    public void logInWhenAParameterComesFromAnotherInterface() throws Exception {
        server.backend.configVersion = 1;
        // $0 puts back the matched username item, so the new item lands right after it; its refI
        // points at the register_check_username interface.
        server.backend.configXml = new String(Files.readAllBytes(Paths.get("src/main/assets/config.xml")), StandardCharsets.UTF_8)
                .replaceFirst("<item name=\"username\" alias=\"username\"/>",
                        "$0<item name=\"free\" alias=\"success\" refI=\"register_check_username\"/>");
        try {
            String login = newAccount("孙八", "110101199005051234");
            LoginActivity screen = startApp();
            waitFor("the reload and a new captcha", () -> prefs().getIntValue("reloadVersion") == 1
                    && server.tickets.captchas(prefs().getStringValue("JSESSIONID")) == 2 && !screen.progressDialog.isShowing());
            type(screen, R.id.username, login);
            type(screen, R.id.password, "secret1");
            type(screen, R.id.verify_code, code("login"));
            click(screen, R.id.btn_login);
            // The greeting shows that login still works with the added item.
            waitForToast("孙八，您好！");
        } finally {
            server.backend.configVersion = 0;
            server.backend.configXml = null;
        }
    }

    @Test
    public void followTheJumpPage() {
        // A jump address makes the login screen hand over to WebActivity.
        server.backend.jumpUrl = "http://api.example/notice.html";
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            idleFor(SplashActivity.SPLASH_DELAY_MS);
            LoginActivity login = opened(splash, LoginActivity.class);
            waitFor("the jump", login::isFinishing);
            WebActivity web = opened(login, WebActivity.class);
            WebView page = web.findViewById(R.id.web_view);
            assertEquals("http://api.example/notice.html", shadowOf(page).getLastLoadedUrl());
            // The back button is hidden on the first page and shown after following a link inside
            // it.
            assertFalse(shown(web.titleLeftButton));
            // Calling the WebViewClient directly stands for a link tap in the page.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://api.example/more.html");
            assertEquals("http://api.example/more.html", shadowOf(page).getLastLoadedUrl());
            assertTrue(shown(web.titleLeftButton));
        } finally {
            server.backend.jumpUrl = null;
        }
    }

    @Test
    public void logOutAndExit() {
        TabActivity home = logIn(newAccount("钱七", "110101199004041234"));
        // The menu key opens a dialog whose logout item opens the exit confirmation.
        home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        lastDialog().findViewById(R.id.logout).performClick();
        Dialog confirm = lastDialog();
        assertEquals("退出火车票助手吗？", dialogText(confirm));
        assertExits(confirm);

        // The back key on the home screen shows the same confirmation.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertExits(lastDialog());
    }

    // The right button clears the session and exits the app; the test stops before System.exit.
    private static void assertExits(Dialog dialog) {
        assertTrue(dialog.isShowing());
        View exit = dialog.findViewById(R.id.dialogRightBtn);
        // The listener is checked by its class name instead of being clicked.
        assertEquals("LogoutClickListener", shadowOf(exit).getOnClickListener().getClass().getSimpleName());
    }
}
