/*
 * Robolectric tests for the search side of the app: picking and swapping stations, listing trains
 * for a date and the days next to it, searching as a guest, train timetables, and the cases the
 * server or the screen turn away. Stations are picked on the home tab, saved in preferences, and
 * read back by a new TabActivity. The last test calls TrainQueryService directly, after the server
 * has been given other bookings, to check seat counts and the start-time window filter without any
 * screen.
 */
package cn.velrimex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velrimex.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.velrimex.model.SeatAvailability;
import cn.velrimex.model.TrainInfo;
import cn.velrimex.service.TrainQueryService;
import cn.velrimex.util.DateUtils;

public class SearchJobsTest extends JobTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pickStationsKeepThemAndSwap() {
        TabActivity home = logIn(newAccount("孙八", "110101199005051234"));
        // pick finds a station by its code or by part of its name, as these two calls show.
        pick(home, R.id.btn_from_name, "VNP", false);
        pick(home, R.id.btn_to_name, "虹桥", true);
        assertEquals("北京南", text(home, R.id.btn_from_name));
        assertEquals("上海虹桥", text(home, R.id.btn_to_name));

        // A new instance shows the saved stations. The swap button exchanges them, and the saved
        // fromCode follows the swap.
        TabActivity again = Robolectric.buildActivity(TabActivity.class).setup().get();
        assertEquals("北京南", text(again, R.id.btn_from_name));
        click(again, R.id.btn_city_ex);
        assertEquals("上海虹桥", text(again, R.id.btn_from_name));
        assertEquals("北京南", text(again, R.id.btn_to_name));
        assertEquals("AOH", prefs().getStringValue("fromCode"));
    }

    @Test
    public void searchTrainsAndTheDaysAround() {
        TabActivity home = logIn(newAccount("周九", "110101199006061234"));
        pick(home, R.id.btn_from_name, "北京南", false);
        pick(home, R.id.btn_to_name, "上海虹桥", false);
        ResultActivity result = search(home);
        // The search defaults to the day after today.
        String tomorrow = DateUtils.nextDay(DateUtils.today());
        assertEquals(tomorrow, text(result, R.id.tx_result_date));
        assertEquals("北京南-上海虹桥", text(result, R.id.tx_result_train));
        // Each line holds the train, departure and arrival with times, then each seat class with
        // its count or 有.
        assertEquals(List.of("G101 北京南07:00-上海虹桥11:28: 商务座3张 一等座12张 二等座有",
                "G105 北京南07:30-上海虹桥12:38: 一等座12张 二等座有"), trains(result));

        // btn_last_date moves the search one day forward and btn_first_date one day back, as the
        // dates checked below show.
        click(result, R.id.btn_last_date);
        waitFor("the next day", () -> !result.progressDialog.isShowing());
        assertEquals(DateUtils.nextDay(tomorrow), text(result, R.id.tx_result_date));
        assertEquals(2, trains(result).size());
        click(result, R.id.btn_first_date);
        waitFor("the day before", () -> !result.progressDialog.isShowing());
        assertEquals(tomorrow, text(result, R.id.tx_result_date));
        // The right title image repeats the search for the shown day.
        click(result, R.id.ivTitleBtnRightImage);
        waitFor("the search again", () -> !result.progressDialog.isShowing());
        assertEquals(2, trains(result).size());
    }

    @Test
    public void searchAsAGuestOnAnotherRoute() {
        LoginActivity login = startApp();
        click(login, R.id.btn_query_remain);
        TabActivity home = opened(login, TabActivity.class);
        pick(home, R.id.btn_from_name, "武汉", false);
        pick(home, R.id.btn_to_name, "北京西", false);
        assertEquals(List.of("K599 武汉22:20-北京西11:20: 软卧(上/下)10张 硬卧(上/中/下)有 硬座有"), trains(search(home)));
    }

    @Test
    public void searchRefusals() {
        TabActivity home = logIn(newAccount("吴十", "110101199007071234"));
        // With no stations chosen, the query starts no screen.
        home.query(null);
        assertNull(nextStarted(home));

        pick(home, R.id.btn_from_name, "上海", false);
        pick(home, R.id.btn_to_name, "西安", false);
        ResultActivity none = search(home);
        assertTrue(shown(none.errorLayout));
        assertEquals("无该车站信息！", none.errorText.getText().toString());

        // Timing out the saved session makes the next search show the expired toast, finish, and
        // send the user to LoginActivity.
        server.tickets.timeOut(prefs().getStringValue("JSESSIONID"));
        ResultActivity expired = search(home);
        waitForToast("登录状态过期，请重新登录!");
        assertTrue(expired.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(expired).getComponent().getClassName());
    }

    @Test
    public void seeATrainsTimetable() {
        TabActivity home = logIn(newAccount("郑一", "110101199008081234"));
        type(home, R.id.et_train_number, "K599");
        home.queryTn(null);
        TrainNumberActivity screen = opened(home, TrainNumberActivity.class);
        waitFor("the timetable", () -> !screen.progressDialog.isShowing());
        assertEquals("快速 广州 10:00:00 北京西 11:20:00 1天1小时20分 2294", String.join(" ", text(screen, R.id.tv_train_type),
                text(screen, R.id.tv_train_name), text(screen, R.id.tv_arrival_time), text(screen, R.id.tv_train_to_name),
                text(screen, R.id.tv_leave_time), text(screen, R.id.tv_lishi), text(screen, R.id.tv_km)));
        ListView stops = screen.findViewById(R.id.list_view_tn);
        // The K599 timetable lists six stops, and the stop at index 2 is 武汉.
        assertEquals(6, stops.getAdapter().getCount());
        View wuhan = stops.getAdapter().getView(2, null, stops);
        assertEquals("武汉", ((TextView) wuhan.findViewById(R.id.tv_train_station)).getText().toString());

        type(home, R.id.et_train_number, "G101");
        home.queryTn(null);
        TrainNumberActivity g101 = opened(home, TrainNumberActivity.class);
        waitFor("the timetable", () -> !g101.progressDialog.isShowing());
        // A duration under a day still shows its day part, as 0天.
        assertEquals("0天4小时28分", text(g101, R.id.tv_lishi));
    }

    @Test
    public void timetableRefusals() {
        TabActivity home = logIn(newAccount("王二", "110101199009091234"));
        type(home, R.id.et_train_number, "X999");
        home.queryTn(null);
        TrainNumberActivity screen = opened(home, TrainNumberActivity.class);
        waitFor("the answer", () -> !screen.progressDialog.isShowing());
        assertEquals("无该车次信息！", screen.errorText.getText().toString());
        assertFalse(shown(screen.contentLayout));

        // An empty train number starts no timetable screen.
        type(home, R.id.et_train_number, "");
        home.queryTn(null);
        assertNull(nextStarted(home));
    }

    @Test
    public void seatCountsAndTheStartTimeFilter() throws Exception {
        startApp();
        String date = DateUtils.addDays(DateUtils.today(), 5);
        // With 12 first-class seats on G101, booking 12 to others leaves 无; booking 35
        // second-class seats leaves 15张.
        server.tickets.otherPassengers("G101", date, "M", 12);
        server.tickets.otherPassengers("G101", date, "O", 35);
        TrainQueryService service = TrainQueryService.getInstance(RuntimeEnvironment.getApplication());
        // The window 07:10--24:00 drops G101, which leaves at 07:00, and keeps only G105.
        List trains = service.queryLeftTickets("VNP", "AOH", date, "", "07:10--24:00");
        assertEquals(1, trains.size());
        assertEquals("G105", ((TrainInfo) trains.get(0)).getStationTrainCode());

        // An empty window applies no time filter, and G101 comes first.
        TrainInfo g101 = (TrainInfo) service.queryLeftTickets("VNP", "AOH", date, "", "").get(0);
        StringBuilder seats = new StringBuilder();
        for (Object seat : g101.getSeats()) {
            seats.append(((SeatAvailability) seat).getSeatType().getName()).append(((SeatAvailability) seat).describeSeatNo());
        }
        assertEquals("商务座3张一等座无二等座15张", seats.toString());
    }
}
