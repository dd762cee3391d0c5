/*
 * Base class for end-to-end tests under Robolectric. Before each test it starts the StubServer and
 * clears the app's singletons; helpers then drive the screens the way a user would. Control moves
 * between screens through the intents the app starts: opened rebuilds each next screen from such
 * an intent, and waitFor pumps the main looper while background requests reach the server. Codes
 * are read back from the server by the session id stored in preferences, so a helper that types a
 * code must run after the screen has fetched one.
 */
package cn.velrimex.activity;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velrimex.activity.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.velrimex.dialog.MainApplication;
import cn.velrimex.model.TrainInfo;
import cn.velrimex.service.PreferenceStore;
import cn.velrimex.util.DateUtils;
import stubs.StubServer;

/**
 * Runs the app's jobs as a person would, from the start, against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

    /**
     * Each named class is looked up in cn.velrimex.service and must have a static field
     * "instance"; a missing one fails every test during setup.
     */
    private static final String[] SINGLETONS = {"PreferenceStore", "ConfigManager", "InterfaceService", "LoginService",
            "TrainQueryService", "OrderConfirmService", "OrderService", "PassengerService", "PaymentService",
            "RefundService", "ResignService", "TicketAgentService", "AppListLoader"};
    /**
     * Static, so account numbers keep rising across all the tests in a run.
     */
    private static int accounts;

    protected StubServer server;

    @Before
    public void startStandIns() throws Exception {
        server = StubServer.start();
        // The app's services are singletons holding the Context of the test that made them.
        for (String name : SINGLETONS) {
            Field instance = Class.forName("cn.velrimex.service." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            // Clears the instance left behind by an earlier test.
            instance.set(null, null);
        }
        // setAccessible lets the call reach a constructor that need not be public; the new
        // MainApplication replaces the one from an earlier test.
        Constructor<MainApplication> app = MainApplication.class.getDeclaredConstructor();
        app.setAccessible(true);
        Field instance = MainApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, app.newInstance());
    }

    /** Lets the main thread run until the condition holds, while background requests go on. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 30 seconds of wall time. Each round idles the main looper, checks the
        // condition, then sleeps 20 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Running the queued main-thread tasks first lets results posted by background threads
            // reach the screens before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here on a timeout.
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Advances the main looper's clock and runs tasks posted with delays of up to millis, such as
     * the splash screen's timer.
     */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text from the app's own toast layout, and returns null when no toast has been
        // shown.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_msg)).getText().toString();
    }

    protected static void waitForToast(String text) {
        // Compares with the latest toast only, so an older toast with the same text stops counting
        // once a newer one appears.
        waitFor("toast " + text, () -> text.equals(lastToast()));
    }

    protected static Dialog lastDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialogText)).getText().toString();
    }

    protected static Intent nextStarted(Activity from) {
        // Each call takes the intent off the queue of started activities, so the next call sees
        // the following one.
        return shadowOf(from).getNextStartedActivity();
    }

    /** The screen of that class that the app opened last, started as the system would start it. */
    protected static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent[] found = new Intent[1];
        waitFor(screen.getSimpleName(), () -> {
            // Takes started intents until one names the wanted class. Non-matching intents are
            // dropped and unseen by later calls, and taking stops at the match so later intents
            // stay queued.
            for (Intent i = nextStarted(from); i != null && found[0] == null; i = nextStarted(from)) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        // setup runs create, start and resume with the app's own intent, so the extras the app put
        // in reach the new screen.
        return Robolectric.buildActivity(screen, found[0]).setup().get();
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
        // The server keys codes by session, so this asks for the stored session's code for the
        // given purpose. The result is null until one has been issued, which the waits rely on.
        return server.tickets.code(prefs().getStringValue("JSESSIONID"), purpose);
    }

    /** The app from its launcher to the login screen, with its captcha loaded. */
    protected LoginActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Running the splash delay makes the splash screen start the login screen.
        idleFor(SplashActivity.SPLASH_DELAY_MS);
        LoginActivity login = opened(splash, LoginActivity.class);
        // Waits for both the captcha image and the end of loading, so code("login") has a value.
        waitFor("the login captcha", () -> login.randCodeButton.getDrawable() != null && !login.progressDialog.isShowing());
        return login;
    }

    /** A new account on the ticket server; returns its login name. The password is "secret1". */
    protected String newAccount(String realName, String idNo) {
        // A counter plus the nanosecond clock mod 100000 keep names apart, for example
        // "user3x41234".
        String login = "user" + (++accounts) + "x" + System.nanoTime() % 100000;
        // The real name given here is the one the greeting toast and the passenger lists show.
        server.tickets.createUser(login, "secret1", login + "@mail.example", realName, "1", idNo, "13800138000", "1", "M");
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
        // Only VISIBLE counts; INVISIBLE and GONE both give false.
        return view.getVisibility() == View.VISIBLE;
    }

    /** Picks a station in CityActivity by its search text, by row or by check box. */
    static void pick(TabActivity home, int button, String search, boolean byCheckBox) {
        click(home, button);
        // The station button starts CityActivity for a result; that request is taken here and the
        // city screen is built from it.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        CityActivity city = Robolectric.buildActivity(CityActivity.class, request.intent).setup().get();
        type(city, R.id.search_city, search);
        ListView list = city.findViewById(R.id.list_view_city);
        // Takes the first row of the list filtered by the search text, so the search must put the
        // wanted station first.
        View row = list.getAdapter().getView(0, null, list);
        if (byCheckBox) {
            ((CheckBox) row.findViewById(R.id.cb_city_selected)).setChecked(true);
        } else {
            row.performClick();
        }
        // Picking must finish the city screen; its result is then fed back to the home screen as a
        // returned activity result.
        assertTrue(city.isFinishing());
        shadowOf(home).receiveResult(request.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
    }

    static ResultActivity search(TabActivity home) {
        home.query(null);
        ResultActivity result = opened(home, ResultActivity.class);
        // The results are read only after loading has ended.
        waitFor("the trains", () -> !result.progressDialog.isShowing());
        return result;
    }

    /** Each train as "code from time-to time: seat count, …". */
    static List<String> trains(ResultActivity result) {
        ExpandableListAdapter adapter = result.resultList.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            TrainInfo t = (TrainInfo) adapter.getGroup(g);
            StringBuilder row = new StringBuilder(t.getStationTrainCode() + " " + t.getFromStationName() + t.getStartTime()
                    + "-" + t.getToStationName() + t.getEndTime() + ":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                // Each child view is built fresh from the adapter; seat type and count text are
                // joined with no space between them.
                View child = adapter.getChildView(g, c, false, null, result.resultList);
                row.append(' ').append(((TextView) child.findViewById(R.id.seatType)).getText())
                        .append(((TextView) child.findViewById(R.id.seatNo)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** The search date of the home screen, some days from today, as the date picker sets it. */
    protected static void chooseDate(TabActivity home, int daysAhead) {
        // The date string is split on "-" into year, month and day. The month is lowered by one
        // because onDateSet takes zero-based months, so month 5 is passed as 4.
        String[] d = DateUtils.addDays(DateUtils.today(), daysAhead).split("-");
        home.onDateSet(null, Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
    }

    protected static ResultActivity searchTrains(TabActivity home, String from, String to) {
        pick(home, R.id.btn_from_name, from, false);
        pick(home, R.id.btn_to_name, to, false);
        return search(home);
    }

    /** The row of one seat class of one train in the result list. */
    protected static View seatRow(ResultActivity result, String trainCode, String seatName) {
        ExpandableListAdapter adapter = result.resultList.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Matches the train code exactly, then the seat type's shown text.
            if (((TrainInfo) adapter.getGroup(g)).getStationTrainCode().equals(trainCode)) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    View row = adapter.getChildView(g, c, false, null, result.resultList);
                    if (((TextView) row.findViewById(R.id.seatType)).getText().toString().equals(seatName)) {
                        return row;
                    }
                }
            }
        }
        // The AssertionError fails the test and names the missing train and seat.
        throw new AssertionError(trainCode + " " + seatName + " not listed");
    }

    /** Taps a seat class and waits for the booking screen with its code and passengers. */
    protected ConfirmActivity openBooking(ResultActivity result, String trainCode, String seatName) {
        seatRow(result, trainCode, seatName).findViewById(R.id.btnBuy).performClick();
        ConfirmActivity confirm = opened(result, ConfirmActivity.class);
        // Waits for the ticket details, the order code and the end of loading before returning.
        waitFor("the booking screen", () -> confirm.ticketInfoLoaded && code("order") != null && !confirm.progressDialog.isShowing());
        return confirm;
    }

    /** Ticks a listed passenger, whose row then fills in. */
    protected static void tick(ConfirmActivity confirm, String name) {
        for (CheckBox box : confirm.passengerCheckBoxes) {
            // The check box text is trimmed before comparing, so padding around the name does not
            // matter.
            if (box.getText().toString().trim().equals(name)) {
                box.setChecked(true);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Submits with the order code and returns the unpaid-order screen it leads to. */
    protected OrderNotCompleteActivity submit(ConfirmActivity confirm) {
        type(confirm, R.id.verify_code, code("order"));
        confirm.submitOrder(null);
        // Returns only once the unpaid-order screen has been started.
        return opened(confirm, OrderNotCompleteActivity.class);
    }

    /** Logs in as a new account and books one ticket for its holder; returns the order number. */
    protected String bookedOrder(String login, String holder, int daysAhead, String from, String to, String train, String seat) {
        TabActivity home = logIn(login);
        chooseDate(home, daysAhead);
        ConfirmActivity confirm = openBooking(searchTrains(home, from, to), train, seat);
        tick(confirm, holder);
        submit(confirm);
        List<String> orders = server.tickets.orders(login);
        // The newest order is the last one in the server's list for that login.
        return orders.get(orders.size() - 1);
    }
}
