/*
 * Robolectric tests for the ticket-grab screen, which repeats a seat query every refreshIntervalMs
 * until a matching seat appears and then alerts with a dialog, a tone and vibration. grab sells
 * out a seat class on the ticket server, taps that row's grab button, and builds RefreshActivity
 * from the intent the tap started. The tests move the looper forward one interval at a time and
 * read refreshCount, refreshing and the status line. They free a seat with otherPassengers(...,
 * -1) and then check the alert, the booking it leads to, and how the button, pause and resume stop
 * or restart the loop.
 */
package cn.velrimex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velrimex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import cn.velrimex.util.DateUtils;

public class RefreshJobTest extends JobTest {

    @Before
    public void toneFile() {
        // The MediaPlayer shadow needs media info for a source before the tone can be prepared, so
        // an empty MediaInfo is given for every source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Searches the date, sells out the seat class to other passengers and taps its 抢票. */
    private ActivityController<RefreshActivity> grab(TabActivity home, int daysAhead, String from, String to,
                                                     String train, String seatCode, String seatName) {
        chooseDate(home, daysAhead);
        String date = DateUtils.addDays(DateUtils.today(), daysAhead);
        // Booking every remaining seat of the class to other passengers makes the train sold out.
        // The assert checks that the server accepted the request.
        assertTrue(server.tickets.otherPassengers(train, date, seatCode, server.tickets.seatsLeft(train, date, seatCode)));
        ResultActivity result = searchTrains(home, from, to);
        seatRow(result, train, seatName).findViewById(R.id.btnBuy).performClick();
        // The intent the button started becomes RefreshActivity's intent. Returning the controller
        // lets a test pause and resume the screen.
        return Robolectric.buildActivity(RefreshActivity.class, nextStarted(result)).setup();
    }

    /**
     * After this call the grab screen starts refreshing at once. The first test skips it, and
     * there the screen opens with a notice dialog and stays idle until the dialog's left button is
     * pressed.
     */
    private static void onWifi() {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Lets the tries and the pauses between them run until the status line is at that try. */
    private static void triesUpTo(RefreshActivity grab, int tries) {
        // Each poll idles the looper for one interval so the next try can run; e.g. with tries 3
        // the loop goes on until refreshCount reaches 3.
        waitFor(tries + " tries", () -> {
            idleFor(grab.refreshIntervalMs);
            return grab.refreshCount >= tries;
        });
    }

    private static Dialog found(RefreshActivity grab) {
        waitFor("a free seat", () -> {
            idleFor(grab.refreshIntervalMs);
            // refreshing turns false when the loop stops, which here happens once a free seat is
            // found; the newest dialog is then the alert.
            return !grab.refreshing;
        });
        return lastDialog();
    }

    private static String text(RefreshActivity grab, int id) {
        return ((TextView) grab.findViewById(id)).getText().toString();
    }

    private static void check(RefreshActivity grab, int id) {
        ((CheckBox) grab.findViewById(id)).performClick();
    }

    @Test
    public void grabASoldOutSleeperWhenAnotherOrderIsCancelled() {
        TabActivity home = logIn(newAccount("吴一", "110101198101011234"));
        home.titleRightImage.performClick();
        // The passenger screen is opened and left to load first, so the grab screen's
        // extra-passenger list has a row to tick.
        lastDialog().findViewById(R.id.tms_choice4).performClick();
        PassengerActivity passengers = opened(home, PassengerActivity.class);
        waitFor("the passengers", () -> !passengers.progressDialog.isShowing());
        String date = DateUtils.addDays(DateUtils.today(), 12);
        RefreshActivity grab = grab(home, 12, "北京西", "西安", "Z19", "4", "软卧(上/下)").get();
        assertEquals("北京西 西安 " + date, text(grab, R.id.tv_station_start) + " " + text(grab, R.id.tv_station_end) + " "
                + text(grab, R.id.tv_start_time));

        Dialog notice = lastDialog();
        assertTrue(notice.isShowing());
        assertFalse(grab.refreshing);
        check(grab, R.id.check_box_music);
        check(grab, R.id.check_box_vibrate);
        // Ticking more-passenger fills ll_passenger with rows; the first row's checkbox then picks
        // the account's passenger for the booking.
        check(grab, R.id.check_box_more_passenger);
        ViewGroup row = (ViewGroup) ((ViewGroup) grab.findViewById(R.id.ll_passenger)).getChildAt(0);
        ((CheckBox) row.getChildAt(0)).setChecked(true);
        notice.findViewById(R.id.dialogLeftBtn).performClick();
        waitFor("the status of the third try", () -> {
            idleFor(grab.refreshIntervalMs);
            // The status line is train, seat name and try count, so a trailing 3 means the third
            // try has run.
            return grab.messageView.getText().toString().equals("Z19-软卧(上/下)3");
        });

        // -1 gives one seat back: the alert then reports one ticket, and booking it leaves zero
        // seats.
        server.tickets.otherPassengers("Z19", date, "4", -1);
        Dialog found = found(grab);
        assertEquals("Z19" + date + "北京西西安20:40软卧(上/下)1张", dialogText(found));
        assertEquals(R.raw.t, shadowOf(grab.mediaPlayer).getSourceResId());
        assertTrue(grab.mediaPlayer.isPlaying());
        Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());

        // The right button stops both the tone and the vibration, and opens the booking screen
        // with the ticked passenger already checked.
        found.findViewById(R.id.dialogRightBtn).performClick();
        assertFalse(grab.mediaPlayer.isPlaying());
        assertFalse(shadowOf(vibrator).isVibrating());
        ConfirmActivity confirm = opened(grab, ConfirmActivity.class);
        // The booking screen is ready only when the ticket info has loaded and an order check code
        // exists for submit to use.
        waitFor("the booking screen", () -> confirm.ticketInfoLoaded && code("order") != null);
        assertTrue(confirm.passengerCheckBoxes.get(0).isChecked());
        submit(confirm);
        assertEquals(0, server.tickets.seatsLeft("Z19", date, "4"));
    }

    @Test
    public void onlyTheChosenSeatUnlessMoreSeatsAreTicked() {
        onWifi();
        RefreshActivity grab = grab(logIn(newAccount("吴二", "110101198102021234")), 13, "北京西", "西安", "Z19", "4",
                "软卧(上/下)").get();
        triesUpTo(grab, 3);
        assertTrue(grab.refreshing);
        // With more seats and the hard-sleeper box ticked, the query also accepts that class,
        // which still has seats, even though the chosen class stays sold out.
        check(grab, R.id.check_box_more_seat);
        check(grab, R.id.check_box_yw);
        Dialog found = found(grab);
        assertTrue(dialogText(found).endsWith("20:40硬卧(上/中/下)有"));
        found.findViewById(R.id.dialogLeftBtn).performClick();
        assertFalse(found.isShowing());
    }

    @Test
    public void onlyTheChosenTrainUnlessMoreTrainsAreTicked() {
        onWifi();
        RefreshActivity grab = grab(logIn(newAccount("吴三", "110101198103031234")), 14, "北京南", "上海虹桥", "G105", "M",
                "一等座").get();
        triesUpTo(grab, 3);
        assertTrue(grab.refreshing);
        // More trains lets other trains on the route match, so G101's first class, with twelve
        // seats left, ends the search while G105 stays sold out.
        check(grab, R.id.check_box_more_train);
        String found = dialogText(found(grab));
        assertTrue(found, found.startsWith("G101") && found.endsWith("07:00一等座12张"));
    }

    @Test
    public void theButtonAndLeavingStopTheRefreshAndTheAlert() {
        onWifi();
        String date = DateUtils.addDays(DateUtils.today(), 15);
        ActivityController<RefreshActivity> screen = grab(logIn(newAccount("吴四", "110101198104041234")), 15, "北京南",
                "上海虹桥", "G101", "9", "商务座");
        RefreshActivity grab = screen.get();
        assertTrue(grab.refreshing);
        // The button toggles the loop: the first click stops it and the second starts it again.
        click(grab, R.id.btn_refresh);
        assertFalse(grab.refreshing);
        click(grab, R.id.btn_refresh);
        triesUpTo(grab, 2);
        // Pausing the screen stops the loop. The seat is freed only afterwards, and the wait of
        // about 2.5 s covers any query already under way, which must raise no new dialog.
        screen.pause();
        assertFalse(grab.refreshing);
        server.tickets.otherPassengers("G101", date, "9", -1);
        Dialog before = lastDialog();
        long end = System.currentTimeMillis() + 2500;
        waitFor("the last query", () -> {
            idleFor(grab.refreshIntervalMs);
            return System.currentTimeMillis() > end;
        });
        assertSame(before, lastDialog());

        // After resume the button restarts the loop with music on, the freed seat is found, and
        // pausing again stops the tone.
        screen.resume();
        check(grab, R.id.check_box_music);
        click(grab, R.id.btn_refresh);
        found(grab);
        assertTrue(grab.mediaPlayer.isPlaying());
        screen.pause();
        assertFalse(grab.mediaPlayer.isPlaying());
    }
}
