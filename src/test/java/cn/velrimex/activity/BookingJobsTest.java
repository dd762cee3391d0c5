/*
 * Drives the booking and passenger screens end to end through the JobTest helpers, each test
 * logging in with a fresh account. Booking tests pick a date and stations, open a seat class, tick
 * the holder and submit with the server's current order code. They then check both the screens and
 * the server's records. Passenger tests open the list from the title menu and wait for its sync
 * before reading rows.
 */
package cn.velrimex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.StrictMode;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velrimex.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Vector;

import cn.velrimex.model.TrainInfo;
import cn.velrimex.util.DateUtils;

public class BookingJobsTest extends JobTest {

    private static LinearLayout row(ConfirmActivity confirm, int id) {
        return confirm.findViewById(id);
    }

    private static String rowText(LinearLayout row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void bookTwoPassengersOnOneOrder() {
        String login = newAccount("陈一", "110101198001011234");
        TabActivity home = logIn(login);
        chooseDate(home, 3);
        String date = DateUtils.addDays(DateUtils.today(), 3);
        ConfirmActivity confirm = openBooking(searchTrains(home, "北京南", "上海虹桥"), "G101", "一等座");
        assertEquals("出发日期：" + date, ((TextView) confirm.findViewById(R.id.startTime)).getText().toString());
        // The seat row shows the price and 12 seats left; these 12 drop to 10 once two passengers
        // are booked.
        assertTrue(confirm.priceText.getText().toString(), confirm.priceText.getText().toString().contains("一等座(988.5元)12张"));

        // Ticking fills the first row from the account holder, which the next line checks against
        // the ID given to newAccount.
        tick(confirm, "陈一");
        assertEquals("110101198001011234", rowText(row(confirm, R.id.order_item_1), R.id.passengerIdNo));
        // Adds a blank second row that the test fills by hand. The third row added next is deleted
        // again, and deleting it hides it.
        confirm.addItem(null);
        ((EditText) row(confirm, R.id.order_item_2).findViewById(R.id.passengerName)).setText("陈二");
        ((EditText) row(confirm, R.id.order_item_2).findViewById(R.id.passengerIdNo)).setText("110101198002021234");
        confirm.addItem(null);
        row(confirm, R.id.order_item_3).findViewById(R.id.delete_item).performClick();
        assertFalse(shown(row(confirm, R.id.order_item_3)));

        OrderNotCompleteActivity orders = submit(confirm);
        // The progress dialog is still up right after submit, because the order request finishes
        // in the background.
        assertTrue(confirm.progressDialog.isShowing());
        waitFor("the unpaid order", () -> shown(orders.orderLayout));
        assertEquals(server.tickets.orders(login).get(0), ((TextView) orders.findViewById(R.id.order_num)).getText().toString());
        // Two rows: the deleted third row is not part of the order.
        assertEquals(2, ((ListView) orders.findViewById(R.id.lv_order_item)).getAdapter().getCount());
        // The 12 first-class seats minus the two booked leave 10 under the server's "M" code.
        assertEquals(10, server.tickets.seatsLeft("G101", date, "M"));
    }

    @Test
    public void bookingRefusals() {
        String login = newAccount("陈三", "110101198003031234");
        TabActivity home = logIn(login);
        chooseDate(home, 4);
        ConfirmActivity confirm = openBooking(searchTrains(home, "北京南", "上海虹桥"), "G105", "二等座");
        tick(confirm, "陈三");
        // With the first row ticked, five adds reach the limit: four succeed and the fifth is
        // refused.
        for (int i = 0; i < 5; i++) {
            confirm.addItem(null);
        }
        assertEquals("只能添加五个乘客", lastToast());
        // Deleting the four added rows leaves only the ticked one.
        for (int row : new int[]{R.id.order_item_2, R.id.order_item_3, R.id.order_item_4, R.id.order_item_5}) {
            confirm.findViewById(row).findViewById(R.id.delete_item).performClick();
        }
        assertEquals(1, confirm.passengerItems.size());
        // Without a code the refusal toast appears at once, before any request is made.
        confirm.submitOrder(null);
        assertEquals("请输入验证码！", lastToast());

        // Prefixing "x" gives a code that cannot match the server's current one.
        String wrong = "x" + code("order");
        type(confirm, R.id.verify_code, wrong);
        confirm.submitOrder(null);
        waitForToast("验证码输入错误！");
        // A wrong code makes the server issue a new one; waiting for it keeps the next submit from
        // sending a stale code.
        waitFor("a new order code", () -> !wrong.equals("x" + code("order")));
        submit(confirm);
        String order = server.tickets.orders(login).get(0);

        // Runs a second search from a newly built home screen while the first order is still
        // unpaid.
        ResultActivity again = search(Robolectric.buildActivity(TabActivity.class).setup().get());
        seatRow(again, "G105", "二等座").findViewById(R.id.btnBuy).performClick();
        ConfirmActivity refused = opened(again, ConfirmActivity.class);
        // The booking screen closes itself on the refusal and sends the user on to the unpaid
        // orders.
        waitFor("the refusal", refused::isFinishing);
        assertTrue(lastToast().contains("还有未处理的订单"));
        opened(refused, OrderNotCompleteActivity.class);

        // Once the order is paid, booking is no longer blocked. A second ticket for the same
        // holder on G105 that day is still refused under the one-ticket-per-ID rule.
        server.tickets.markPaid(order);
        ConfirmActivity sameDay = openBooking(search(Robolectric.buildActivity(TabActivity.class).setup().get()), "G105", "一等座");
        tick(sameDay, "陈三");
        type(sameDay, R.id.verify_code, code("order"));
        sameDay.submitOrder(null);
        waitForToast("本车为实名制列车，实行一日一车一证制！");

        // A TrainInfo without query parameters makes both the booking screen and the rebooking
        // screen finish at once.
        Intent noParams = new Intent().putExtra("trainTicketBean", new TrainInfo());
        assertTrue(Robolectric.buildActivity(ConfirmActivity.class, noParams).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ConfirmResignActivity.class, noParams).setup().get().isFinishing());
    }

    @Test
    public void anErrorReplyToTheOrderWaitIsNoOrder() {
        TabActivity home = logIn(newAccount("陈四", "110101198006061234"));
        chooseDate(home, 10);
        ConfirmActivity confirm = openBooking(searchTrains(home, "北京南", "上海虹桥"), "G101", "二等座");
        tick(confirm, "陈四");
        type(confirm, R.id.verify_code, code("order"));
        // The server answers the order wait with this error object, and the app must treat it as
        // no order rather than as a wait time.
        server.tickets.waitTimeReply = "{\"errMsg\":\"系统繁忙\"}";
        try {
            confirm.submitOrder(null);
            waitForToast("订单生成失败！");
            assertFalse(confirm.isFinishing());
        } finally {
            // Restored so that later requests get the normal reply.
            server.tickets.waitTimeReply = null;
        }
    }

    @Test
    public void thePassengerSyncLeavesNoCursorOpen() {
        List<String> leaks = new Vector<>();
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        // Runnable::run delivers each violation on the thread that finds it, and the Vector
        // synchronizes adds from whichever thread that is.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, v -> leaks.add(v.getMessage())).build());
        try {
            TabActivity home = logIn(newAccount("林三", "110101198005051234"));
            home.titleRightImage.performClick();
            lastDialog().findViewById(R.id.tms_choice4).performClick();
            PassengerActivity list = opened(home, PassengerActivity.class);
            waitFor("the passengers", () -> !list.progressDialog.isShowing());
            // Leaked cursors are reported when their finalizers run, so collection and
            // finalization are forced a few times before the list is read.
            for (int i = 0; i < 3; i++) {
                System.gc();
                System.runFinalization();
            }
            // Only leaks whose message contains "from passenger" count; leaks from the rest of the
            // app are ignored.
            leaks.removeIf(leak -> !leak.contains("from passenger"));
            assertEquals(List.of(), leaks);
        } finally {
            // Restores the VM policy so that later tests run without the listener.
            StrictMode.setVmPolicy(policy);
        }
    }

    @Test
    public void managePassengers() {
        String login = newAccount("林一", "110101198004041234");
        TabActivity home = logIn(login);
        home.titleRightImage.performClick();
        lastDialog().findViewById(R.id.tms_choice4).performClick();
        PassengerActivity list = opened(home, PassengerActivity.class);
        waitFor("the passengers", () -> !list.progressDialog.isShowing());
        // The new account starts with one passenger, its holder.
        assertEquals(1, list.passengerList.getAdapter().getCount());

        list.addPassenger(null);
        AddPassengerActivity add = opened(list, AddPassengerActivity.class);
        type(add, R.id.passengerName, "林二");
        click(add, R.id.btn_submit);
        // The toast names the fields still missing: birth date, ID number and mobile number.
        assertEquals("请选择,出生日期,证件号码,手机号码", lastToast());
        // The month argument is zero-based, so 4 is the fifth month, matching the birth digits in
        // the ID number typed next.
        add.onDateSet(null, 2010, 4, 6);
        type(add, R.id.passengerIdNo, "110101201005061234");
        type(add, R.id.mobileNo, "13700137000");
        click(add, R.id.btn_submit);
        waitForToast("添加常用联系人成功");
        PassengerActivity updated = opened(add, PassengerActivity.class);
        waitFor("the passengers", () -> !updated.progressDialog.isShowing());
        ListView rows = updated.passengerList;
        assertEquals(2, rows.getAdapter().getCount());
        // The first row's delete button is hidden, while the added passenger's row can be deleted.
        assertFalse(shown(rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_delete)));

        rows.getAdapter().getView(1, null, rows).findViewById(R.id.btn_delete).performClick();
        lastDialog().findViewById(R.id.dialogRightBtn).performClick();
        waitForToast("删除常用联系人成功");
        // The count drops on the same adapter, and the local store keeps only the remaining
        // passenger.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(1, updated.passengerService.loadLocalPassengers().size());
    }
}
