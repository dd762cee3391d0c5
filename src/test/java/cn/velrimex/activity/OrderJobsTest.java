/*
 * Robolectric tests drive the unpaid-order flow end to end against an in-process ticket server.
 * Each test makes a fresh account, books a G101 second-class seat, and checks what the order
 * screens show against the server's records. unpaidOrder takes a booking through the search and
 * confirm screens and waits for the unpaid-order screen to finish loading. pay continues from
 * there through the change page to the payment page, and can first push the order past its
 * deadline on the server. List screens are rebuilt with Robolectric.buildActivity so that each one
 * reloads from the server instead of reusing an earlier instance.
 */
package cn.velrimex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.velrimex.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import cn.velrimex.util.DateUtils;

public class OrderJobsTest extends JobTest {

    /**
     * The cast is unchecked, so the id must name a TextView on that activity's layout, or the test
     * ends with a ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Books a ticket and opens the unpaid-order screen that the booking leads to. */
    private OrderNotCompleteActivity unpaidOrder(String login, String holder, int daysAhead) {
        // This overload logs the account in and uses the home screen that results; the other
        // overload lets a test reuse a home screen it already holds.
        return unpaidOrder(logIn(login), holder, daysAhead);
    }

    private OrderNotCompleteActivity unpaidOrder(TabActivity home, String holder, int daysAhead) {
        // The date is chosen before searching because the search reads the chosen day; daysAhead
        // counts from today.
        chooseDate(home, daysAhead);
        ConfirmActivity confirm = openBooking(searchTrains(home, "北京南", "上海虹桥"), "G101", "二等座");
        tick(confirm, holder);
        OrderNotCompleteActivity orders = submit(confirm);
        // The order screen loads in the background, and returning before its progress dialog
        // closes would hand callers empty fields.
        waitFor("the unpaid order", () -> !orders.progressDialog.isShowing());
        return orders;
    }

    /** Pay on the unpaid-order screen, then the change page's submit (type P) opens PayActivity. */
    private PayActivity pay(OrderNotCompleteActivity orders, String orderNo) {
        // This waits for the button bar rather than the dialog, since payOrder only makes sense
        // once the order's buttons are shown.
        waitFor("the unpaid order", () -> shown(orders.buttonLayout));
        orders.payOrder(null);
        ResignActivity details = opened(orders, ResignActivity.class);
        waitFor("the ticket's details", () -> !details.progressDialog.isShowing());
        // An unpaid fresh booking comes back with change type P, the type whose submit leads to a
        // payment page instead of finishing at once.
        assertEquals("P", details.resignType);
        // A non-null orderNo makes the server treat that order as past its payment deadline before
        // submit, so the payment page shows the expired message; null leaves the deadline alone.
        if (orderNo != null) {
            server.tickets.passDeadline(orderNo);
        }
        details.submitResign(null);
        PayActivity pay = opened(details, PayActivity.class);
        // Both conditions are needed because the dialog closes before the message panel is filled,
        // so checking only the dialog could race.
        waitFor("the payment page", () -> !pay.progressDialog.isShowing() && shown(pay.findViewById(R.id.ll_pay_msg)));
        return pay;
    }

    @Test
    public void seeTheUnpaidOrderAndCancelIt() {
        String login = newAccount("黄一", "110101197001011234");
        String date = DateUtils.addDays(DateUtils.today(), 6);
        // Seat code O is the class unpaidOrder books. Recording the count first lets the test show
        // that booking takes one seat and cancelling returns it.
        int before = server.tickets.seatsLeft("G101", date, "O");
        OrderNotCompleteActivity orders = unpaidOrder(login, "黄一", 6);
        String orderNo = server.tickets.orders(login).get(0);
        assertEquals(orderNo, text(orders, R.id.order_num));
        // Only the first ten characters are compared, so anything shown after them is ignored.
        assertEquals(DateUtils.today(), text(orders, R.id.order_date).substring(0, 10));
        ListView tickets = orders.findViewById(R.id.lv_order_item);
        assertTrue(((TextView) tickets.getAdapter().getView(0, null, tickets).findViewById(R.id.passengerInfo)).getText()
                .toString().contains("黄一"));
        assertEquals(before - 1, server.tickets.seatsLeft("G101", date, "O"));

        orders.cancelOrder(null);
        // The right button of the confirmation dialog goes ahead with the cancel.
        lastDialog().findViewById(R.id.dialogRightBtn).performClick();
        waitForToast("取消改签成功！");
        opened(orders, TabActivity.class);
        assertEquals(before, server.tickets.seatsLeft("G101", date, "O"));
        // A new instance reloads the list from the server; with no unpaid orders left it must show
        // the error layout and hide the buttons.
        OrderNotCompleteActivity none = Robolectric.buildActivity(OrderNotCompleteActivity.class).setup().get();
        waitFor("the empty list", () -> !none.progressDialog.isShowing());
        assertTrue(shown(none.errorLayout));
        assertFalse(shown(none.buttonLayout));
    }

    /** Keeps what the page posts, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Both fields stay null until the page calls postUrl.
         */
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postedUrl = url;
            postedData = new String(data);
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void payTheOrderByEachRoute() {
        String login = newAccount("黄二", "110101197002021234");
        OrderNotCompleteActivity orders = unpaidOrder(login, "黄二", 7);
        PayActivity pay = pay(orders, null);
        assertTrue(text(pay, R.id.tv_pay_msg).startsWith("确认改签剩余时间"));

        // This route starts an intent that wraps the browser intent in EXTRA_INTENT, so the test
        // unwraps it to read the gateway address.
        click(pay, R.id.ll_bank_net);
        Intent browser = nextStarted(pay).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri gateway = browser.getData();
        assertEquals("epay.12306.cn", gateway.getHost());
        // The tranData parameter begins with the account's order number, which ties the payment to
        // this order.
        assertTrue(gateway.getQueryParameter("tranData").startsWith(server.tickets.orders(login).get(0)));
        // Confirming the dialog shown after the browser launch moves the payment screen on to
        // OrderActivity.
        lastDialog().findViewById(R.id.dialogRightBtn).performClick();
        opened(pay, OrderActivity.class);

        // Each payment route needs its own payment page. A rebuilt unpaid-order screen reaches it
        // again because nothing was paid.
        PayActivity other = pay(Robolectric.buildActivity(OrderNotCompleteActivity.class).setup().get(), null);
        click(other, R.id.ll_bank_other);
        PayOtherActivity web = opened(other, PayOtherActivity.class);
        WebView page = web.findViewById(R.id.webView1);
        // Shadow.extract returns a PostingWebView here only because the test's @Config installs
        // that shadow.
        PostingWebView posted = Shadow.extract(page);
        assertEquals("https://epay.12306.cn/pay/payGateway", posted.postedUrl);
        assertTrue(posted.postedData.contains("tranData=" + server.tickets.orders(login).get(0)));

        PayActivity bank = pay(Robolectric.buildActivity(OrderNotCompleteActivity.class).setup().get(), null);
        click(bank, R.id.ll_bank_zs);
        PayZsActivity card = opened(bank, PayZsActivity.class);
        // The card form can only be submitted once the check-code image has been loaded into its
        // button.
        waitFor("the bank's check code", () -> !card.progressDialog.isShowing()
                && ((ImageButton) card.findViewById(R.id.btn_randcode)).getDrawable() != null);
        type(card, R.id.mobileNo, "13800138000");
        type(card, R.id.cardno, "6225880012345678");
        type(card, R.id.verify_code, "1234");
        card.submit(null);
        // Made-up card details get the server's mismatch message, and the order count stays at
        // one, so no extra order was made.
        waitForToast("支付数据错误.匹配手机号,信用卡卡号失败  或者 附加码错误！");
        assertEquals(1, server.tickets.orders(login).size());
    }

    @Test
    public void paymentRefusals() {
        String login = newAccount("黄三", "110101197003031234");
        OrderNotCompleteActivity orders = unpaidOrder(login, "黄三", 8);
        PayActivity pay = pay(orders, null);
        click(pay, R.id.ll_bank_zs);
        PayZsActivity card = opened(pay, PayZsActivity.class);
        waitFor("the bank's check code", () -> !card.progressDialog.isShowing());
        // lastToast is read right after each submit with no wait, so an empty phone number and a
        // badly formed one are turned away before any request finishes.
        card.submit(null);
        assertEquals("手机号码不能为空！", lastToast());
        type(card, R.id.mobileNo, "2380013800");
        card.submit(null);
        assertEquals("手机号码格式不正确！", lastToast());

        // Passing the order number expires the order on the server before submit, so the payment
        // page shows the invalid-order text instead of the time left.
        PayActivity expired = pay(Robolectric.buildActivity(OrderNotCompleteActivity.class).setup().get(),
                server.tickets.orders(login).get(0));
        assertEquals("订单已经失效，支付无效", text(expired, R.id.tv_pay_msg));
    }

    @Test
    public void seeTheCompletedOrders() {
        String login = newAccount("黄四", "110101197004041234");
        TabActivity home = logIn(login);
        // The title menu's third choice opens the completed-orders screen; a new account has none,
        // so the error text shows.
        home.titleRightImage.performClick();
        lastDialog().findViewById(R.id.tms_choice3).performClick();
        OrderActivity empty = opened(home, OrderActivity.class);
        waitFor("the orders", () -> !empty.progressDialog.isShowing());
        assertEquals("没有30天内已完成订单！", text(empty, R.id.tv_error));

        unpaidOrder(home, "黄四", 9);
        // Marking the order paid on the server moves it into the completed list. A new
        // OrderActivity is built so the list is fetched again.
        server.tickets.markPaid(server.tickets.orders(login).get(0));
        OrderActivity paid = Robolectric.buildActivity(OrderActivity.class).setup().get();
        waitFor("the orders", () -> !paid.progressDialog.isShowing());
        ListView rows = paid.findViewById(R.id.lv_order_item);
        assertEquals(1, rows.getAdapter().getCount());
        android.view.View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(((TextView) row.findViewById(R.id.ticketInfo)).getText().toString().contains("已支付"));
        // A paid ticket's row shows its refund button.
        assertTrue(shown(row.findViewById(R.id.btn_refund)));
    }
}
