package cn.velrimex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velrimex.activity.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cn.velrimex.dialog.MainApplication;
import cn.velrimex.service.PreferenceStore;
import stubs.StubServer;

/**
 * Runs the app's jobs as a person would, from the start, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    private static final String[] SINGLETONS = {"PreferenceStore", "ConfigManager", "InterfaceService", "LoginService",
            "TrainQueryService", "OrderConfirmService", "OrderService", "PassengerService", "PaymentService",
            "RefundService", "ResignService", "TicketAgentService", "AppListLoader"};
    private static int accounts;

    protected StubServer server;

    @Before
    public void startStandIns() throws Exception {
        server = StubServer.start();
        // The app's services are singletons holding the Context of the test that made them.
        for (String name : SINGLETONS) {
            Field instance = Class.forName("cn.velrimex.service." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Constructor<MainApplication> app = MainApplication.class.getDeclaredConstructor();
        app.setAccessible(true);
        Field instance = MainApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, app.newInstance());
    }

    /** Lets the main thread run until the condition holds, while background requests go on. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(lastToast()));
    }

    protected static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialogText)).getText().toString();
    }

    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** The screen that the given one opened last, started as the system would start it. */
    protected static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent intent = nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static PreferenceStore prefs() {
        return PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
    }

    protected String code(String purpose) {
        return server.tickets.code(prefs().getStringValue("JSESSIONID"), purpose);
    }

    /** The app from its launcher to the login screen, with its captcha loaded. */
    protected LoginActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleFor(SplashActivity.SPLASH_DELAY_MS);
        LoginActivity login = opened(splash, LoginActivity.class);
        waitFor("the login captcha", () -> code("login") != null && !login.progressDialog.isShowing());
        return login;
    }

    /** A new account on the ticket server; returns its login name. The password is "secret1". */
    protected String newAccount(String realName, String idNo) {
        String login = "user" + (++accounts) + "x" + System.nanoTime() % 100000;
        server.tickets.createUser(login, "secret1", login + "@mail.example", realName, "1", idNo, "13800138000", "1", "M",
                "1990-01-01");
        return login;
    }

    /** Logs in from the start of the app and returns the home screen. */
    protected TabActivity logIn(String login) {
        LoginActivity screen = startApp();
        type(screen, R.id.username, login);
        type(screen, R.id.password, "secret1");
        type(screen, R.id.verify_code, code("login"));
        click(screen, R.id.btn_login);
        waitFor("the home screen", () -> screen.isFinishing());
        return opened(screen, TabActivity.class);
    }

    protected static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
