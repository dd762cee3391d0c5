/*
 * Robolectric tests for refunding and changing paid tickets against an in-process ticket server.
 * paidTickets books one or more passengers on G101 second class and has the server mark the newest
 * order paid. row finds a passenger's refundable row on a freshly loaded orders screen. change
 * takes that ticket through the change route: train search, the change confirm page, the unpaid
 * change order and its payment step, ending on the change page with its resignType. ticketTexts
 * sums up every order row so a test can compare the whole list with one string.
 */
package cn.velrimex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velrimex.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.velrimex.model.OrderBean;
import cn.velrimex.util.DateUtils;

public class RefundChangeJobsTest extends JobTest {

    /** Books the given passengers on G101's second class, the ticket server marks it paid; the orders screen. */
    private OrderActivity paidTickets(TabActivity home, int daysAhead, String holder, String... others) {
        chooseDate(home, daysAhead);
        ConfirmActivity confirm = openBooking(searchTrains(home, "北京南", "上海虹桥"), "G101", "二等座");
        tick(confirm, holder);
        // Only two extra rows exist, so others holds at most two name and ID pairs. Pair i/2 goes
        // into row i/2; e.g. others of length 2 fills order_item_2, and more than four strings
        // would run past the array.
        int[] rows = {R.id.order_item_2, R.id.order_item_3};
        for (int i = 0; i < others.length; i += 2) {
            confirm.addItem(null);
            View row = confirm.findViewById(rows[i / 2]);
            ((EditText) row.findViewById(R.id.passengerName)).setText(others[i]);
            ((EditText) row.findViewById(R.id.passengerIdNo)).setText(others[i + 1]);
        }
        submit(confirm);
        // The username saved at login picks the account; the last entry of its order list, the
        // booking just submitted, is the one marked paid.
        String login = prefs().getStringValue("username");
        server.tickets.markPaid(server.tickets.orders(login).get(server.tickets.orders(login).size() - 1));
        return orders();
    }

    private static OrderActivity orders() {
        // A new instance is built each time so the list reflects the server's current state.
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        waitFor("the orders", () -> !orders.progressDialog.isShowing());
        return orders;
    }

    private static View row(OrderActivity orders, String passenger) {
        ListView list = orders.findViewById(R.id.lv_order_item);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row matches only when its passenger text starts with the name and its refund
            // button is shown, so refunded or changed rows are skipped; with no match the test
            // fails with an AssertionError.
            if (((TextView) row.findViewById(R.id.passengerInfo)).getText().toString().startsWith(passenger)
                    && shown(row.findViewById(R.id.btn_refund))) {
                return row;
            }
        }
        throw new AssertionError(passenger + " has no paid ticket");
    }

    private static String ticketTexts(OrderActivity orders) {
        ListView list = orders.findViewById(R.id.lv_order_item);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            OrderBean o = (OrderBean) orders.orders.get(i);
            // Each entry is the first word of the train info, the first word of the passenger
            // info, the ticket status and a semicolon, e.g. G101刘一已退票;. Beans are read by the same
            // index as the adapter, so the two lists must stay in step.
            texts.append(o.getTrainInfo().split(" ")[0]).append(o.getPassengerInfo().split(" ")[0]).append(o.getTicketInfo()).append(';');
        }
        return texts.toString();
    }

    @Test
    public void refundATicket() {
        String date = DateUtils.addDays(DateUtils.today(), 11);
        TabActivity home = logIn(newAccount("刘一", "110101196001011234"));
        OrderActivity orders = paidTickets(home, 11, "刘一");
        int left = server.tickets.seatsLeft("G101", date, "O");
        row(orders, "刘一").findViewById(R.id.btn_refund).performClick();
        RefundActivity refund = opened(orders, RefundActivity.class);
        waitFor("the ticket", () -> !refund.progressDialog.isShowing());
        assertEquals("刘一 二代身份证 110101196001011234 " + date + " 北京南 上海虹桥 G101 二等座 579.92 成人票",
                String.join(" ", refund.passengerNameView.getText(), refund.passengerIdTypeView.getText(),
                        refund.passengerIdNoView.getText(), refund.trainDateView.getText(), refund.fromStationView.getText(),
                        refund.toStationView.getText(), refund.stationTrainCodeView.getText(), refund.seatTypeView.getText(),
                        refund.ticketPriceView.getText(), refund.ticketTypeView.getText()));

        refund.submitRefund(null);
        lastDialog().findViewById(R.id.dialogRightBtn).performClick();
        waitForToast("退票成功");
        OrderActivity after = opened(refund, OrderActivity.class);
        waitFor("the orders", () -> !after.progressDialog.isShowing());
        assertEquals("G101刘一已退票;", ticketTexts(after));
        // A refund puts the seat back on sale, so the count rises by one.
        assertEquals(left + 1, server.tickets.seatsLeft("G101", date, "O"));

        // ticket_key is the order number plus 001. Pointing it at the ticket already refunded
        // makes a second refund fail with the retry toast.
        Intent again = new Intent().putExtra("ticket_key", ((OrderBean) after.orders.get(0)).getOrderNum() + "001");
        RefundActivity refused = Robolectric.buildActivity(RefundActivity.class, again).setup().get();
        waitFor("the page", () -> !refused.progressDialog.isShowing());
        refused.submitRefund(null);
        lastDialog().findViewById(R.id.dialogRightBtn).performClick();
        waitForToast("如果退票不成功，请稍候重试！");
    }

    /** The change from ResignClickListener to the new order's change page. */
    private ResignActivity change(OrderActivity orders, String passenger, String idNo, String train, String seat) {
        View row = row(orders, passenger);
        OrderAdapter adapter = (OrderAdapter) ((ListView) orders.findViewById(R.id.lv_order_item)).getAdapter();
        String info = ((TextView) row.findViewById(R.id.passengerInfo)).getText().toString();
        // If several beans share the row's passenger text, the last one wins.
        OrderBean ticket = null;
        for (Object o : orders.orders) {
            if (((OrderBean) o).getPassengerInfo().equals(info)) {
                ticket = (OrderBean) o;
            }
        }
        // The listener is built and called directly with the row's adapter and bean, so the same
        // code path runs as a tap on the change button.
        new ResignClickListener(adapter, ticket).onClick(row);
        ResultActivity result = opened(orders, ResultActivity.class);
        waitFor("the trains of the route", () -> !result.progressDialog.isShowing());
        assertTrue(result.isResign);
        seatRow(result, train, seat).findViewById(R.id.btnBuy).performClick();
        ConfirmResignActivity confirm = opened(result, ConfirmResignActivity.class);
        waitFor("the change page", () -> code("order") != null && !confirm.progressDialog.isShowing());
        assertTrue(confirm.oldMsgText.getText().toString().contains(idNo));
        EditText name = confirm.findViewById(R.id.passengerName);
        // The change page may already fill in the passenger; the fields are typed only when the
        // name is empty.
        if (name.getText().length() == 0) {
            name.setText(passenger);
            ((EditText) confirm.findViewById(R.id.passengerIdNo)).setText(idNo);
        }
        type(confirm, R.id.verify_code, code("order"));
        confirm.submitOrder(null);
        OrderNotCompleteActivity unpaid = opened(confirm, OrderNotCompleteActivity.class);
        waitFor("the change order", () -> shown(unpaid.buttonLayout));
        // Paying the change order from the unpaid-order screen opens the change page, where
        // resignType tells how the price difference is settled.
        unpaid.payOrder(null);
        ResignActivity page = opened(unpaid, ResignActivity.class);
        waitFor("the change page", () -> !page.progressDialog.isShowing());
        return page;
    }

    @Test
    public void changeATicketToTheSameClass() {
        TabActivity home = logIn(newAccount("刘二", "110101196002021234"));
        OrderActivity orders = paidTickets(home, 12, "刘二");
        ResignActivity page = change(orders, "刘二", "110101196002021234", "G101", "二等座");
        // A change to the same class of the same train costs the same and gets type N, which
        // finishes without payment.
        assertEquals("N", page.resignType);
        page.submitResign(null);
        waitForToast("改签成功！");
        OrderActivity after = opened(page, OrderActivity.class);
        waitFor("the orders", () -> !after.progressDialog.isShowing());
        assertEquals("G101刘二已改签;G101刘二已支付;", ticketTexts(after));
    }

    @Test
    public void changeTypesFollowThePrice() {
        TabActivity home = logIn(newAccount("刘三", "110101196003031234"));
        OrderActivity orders = paidTickets(home, 13, "刘三", "刘四", "110101196004041234");
        // A cheaper seat, G105 second class, gets type T and finishes at once; a dearer one, G101
        // first class, gets P and goes on to a payment page flagged as a change.
        ResignActivity cheaper = change(orders, "刘三", "110101196003031234", "G105", "二等座");
        assertEquals("T", cheaper.resignType);
        cheaper.submitResign(null);
        waitForToast("改签成功！");

        // The orders screen is rebuilt because the first change altered the list.
        ResignActivity dearer = change(orders(), "刘四", "110101196004041234", "G101", "一等座");
        assertEquals("P", dearer.resignType);
        dearer.submitResign(null);
        PayActivity pay = opened(dearer, PayActivity.class);
        assertTrue(pay.resign);
        assertFalse(pay.isFinishing());
    }
}
