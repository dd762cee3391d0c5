/*
 * Collects passengers, seat choices and a captcha for an order on the train passed in the Intent,
 * then submits them through SubmitResignOrderTask. onCreate reads the train and seat beans. It
 * then builds the form with initViews and starts QueryOrderTask with the train's buyParams and
 * date. When buyParams is blank it clears the session and opens login instead. Passenger rows are
 * layouts taken from the orderItems pool and tracked in passengerItems. addPassengerItem reveals
 * and fills a row, and submitOrder reads every visible row into an ordered parameter map.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.velrimex.model.CertType;
import cn.velrimex.model.PassengerBean;
import cn.velrimex.model.SeatAvailability;
import cn.velrimex.model.SeatType;
import cn.velrimex.model.TicketType;
import cn.velrimex.model.TrainInfo;
import cn.velrimex.service.OrderConfirmService;
import cn.velrimex.service.PassengerService;
import cn.velrimex.session.SessionUtil;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.StringUtils;

public class ConfirmResignActivity extends BaseActivity {

    TextView priceText;
    ImageButton randCodeButton;
    TextView oldMsgText;
    private TrainInfo trainTicket;
    private SeatAvailability seatTicket;
    private String trainDate;
    private EditText verifyCodeEdit;
    /**
     * Pool of order-item layouts that can serve as passenger rows; a layout counts as free while
     * it is INVISIBLE. initViews puts only order_item_1 here.
     */
    private List orderItems = new ArrayList();
    /**
     * Rows in use, at most five. renumberPassengerItems sorts this list in place, so its order
     * follows the comparator rather than the order rows were added.
     */
    private List passengerItems = new ArrayList();
    private LinearLayout firstOrderItem;
    PassengerService passengerService;
    OrderConfirmService orderService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_resign);
        initTitle(this, "");

        passengerService = PassengerService.getInstance(this);
        orderService = OrderConfirmService.getInstance(this);

        final Intent intent = getIntent();
        trainTicket = (TrainInfo) intent.getSerializableExtra("trainTicketBean");
        seatTicket = (SeatAvailability) intent.getSerializableExtra("trainTicketSeatBean");
        // buyParams comes from the train extra; a blank value is treated as having no usable
        // session and sends the user to login.
        String buyParams = trainTicket.getBuyParams();
        trainDate = intent.getStringExtra("trainDate");
        if (StringUtils.isNotBlank(buyParams)) {
            progressDialog.show();
            initViews();
            // initViews runs first so the form and its first passenger row exist; the task gets
            // {buyParams, trainDate} in that order.
            new QueryOrderTask(ConfirmResignActivity.this).execute(new String[]{buyParams, trainDate});
        } else {
            // 跳转到登录页面
            SessionUtil.clearSession(this);
            // The session is cleared before login opens, and finish closes this screen so it is
            // not left under the login page.
            Intent loginIntent = new Intent();
            loginIntent.setClass(this, LoginActivity.class);
            startActivity(loginIntent);
            showToast("");
            finish();
        }
    }

    /**
     * Fills the train header only when both extras are present. It then collects the form views
     * and seeds the pool: order_item_1 is hidden and added to orderItems, so the
     * addPassengerItem(null) call below finds it as the free row and shows it as row 1 with empty
     * fields.
     */
    public void initViews() {
        if (trainTicket != null && seatTicket != null) {
            ((TextView) findViewById(R.id.startTime)).setText(trainDate + "");
            ((TextView) findViewById(R.id.stationTrainCode)).setText(trainTicket.getStationTrainCode() + "");
            ((TextView) findViewById(R.id.stationTrainStartToEnd)).setText(
                    trainTicket.getFromStationName() + ""
                            + trainTicket.getStartTime() + ""
                            + trainTicket.getToStationName() + ""
                            + trainTicket.getEndTime() + ""
            );
        }
        ((ImageView) findViewById(R.id.delete_item)).setVisibility(View.INVISIBLE);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code);
        priceText = (TextView) findViewById(R.id.tv_price);
        oldMsgText = (TextView) findViewById(R.id.tv_old_msg);
        randCodeButton = (ImageButton) findViewById(R.id.submitRandCode);
        firstOrderItem = (LinearLayout) findViewById(R.id.order_item_1);
        firstOrderItem.setVisibility(View.INVISIBLE);
        orderItems.add(firstOrderItem);
        addPassengerItem(null);
    }

    /**
     * Sorts passengerItems with ConfirmResignLayoutComparator, then rewrites each row's number
     * label from 1 upward. With three rows the labels read 1, 2, 3 after every add.
     */
    private void renumberPassengerItems() {
        Collections.sort(passengerItems, new ConfirmResignLayoutComparator(this));
        int i = 1;
        for (Object item : passengerItems) {
            TextView itemNum = (TextView) ((LinearLayout) item).findViewById(R.id.orderItemNum);
            itemNum.setText(i + "");
            i++;
        }
    }

    /**
     * Returns the first INVISIBLE layout in orderItems, or null when every pooled layout is
     * visible.
     */
    private LinearLayout findHiddenOrderItem() {
        LinearLayout hiddenOrderItem = null;

        Iterator it = orderItems.iterator();
        while (it.hasNext()) {
            LinearLayout currentItem = (LinearLayout) it.next();
            AppLog.logDebug(logTag, String.valueOf(currentItem.getId() + currentItem.getVisibility()));
            if (View.INVISIBLE == currentItem.getVisibility()) {
                hiddenOrderItem = currentItem;
                break;
            }
        }
        return hiddenOrderItem;
    }

    /**
     * Shows the progress dialog and starts ConfirmResignCaptchaTask with no arguments to fetch a
     * new captcha; the View argument is not used.
     */
    public void refreshRandCode(View v) {
        StatService.onEvent(this, "confirm", "btn_refresh_randcode");
        progressDialog.show();
        new ConfirmResignCaptchaTask(this).execute(new String[]{});
    }

    /**
     * Reveals a passenger row and fills its ticket-type, seat-type and certificate-type spinners.
     * When passenger is non-null, it copies that passenger's name, ID number and mobile into the
     * row and locks those fields. Adding stops with a toast once five rows are in use.
     */
    public void addPassengerItem(PassengerBean passenger) {
        LinearLayout newItem;
        if (passengerItems.size() == 5) {
            showToast("只能添加五个乘客");
            return;
        }

        // A single row whose name is still empty is reused instead of taking another layout, so
        // the list size stays 1. For example, the blank row made by initViews is filled in place
        // when the first passenger is added.
        if (passengerItems.size() == 1) {
            LinearLayout orderItem = (LinearLayout) passengerItems.get(0);
            EditText passengerNameEdit = (EditText) orderItem.findViewById(R.id.passengerName);
            if ("".equals(passengerNameEdit.getText().toString())) {
                newItem = orderItem;
            } else {
                newItem = findHiddenOrderItem();
                passengerItems.add(newItem);
            }
        } else {
            // With zero rows, or two to four rows, a layout is taken from the pool and appended.
            newItem = findHiddenOrderItem();
            passengerItems.add(newItem);
        }

        // Full width and content height, then made visible; once it is no longer INVISIBLE,
        // findHiddenOrderItem skips it.
        newItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        newItem.setVisibility(View.VISIBLE);
        renumberPassengerItems();

        // 填充乘客类型下拉框
        ArrayAdapter ticketTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, TicketType.listAllLabels());
        // Spinners are rebuilt even on a reused row, so earlier selections are reset. The labels
        // must be ones that TicketType.fromLabel, SeatType.fromName and CertType.fromName accept,
        // since submitOrder maps them back to codes.
        Spinner ticketTypeSpinner = (Spinner) newItem.findViewById(R.id.tickerType);
        ticketTypeSpinner.setAdapter(ticketTypeAdapter);

        // 填充席别下拉框
        int i = 0;
        // i counts only the seat types kept for the spinner, so it equals each entry's spinner
        // position; both default indexes start at 0.
        int seatType_yz_index = 0;
        int default_item_index = i;
        List seatChoices = new ArrayList();
        List seats = trainTicket.getSeats();
        Iterator it = seats.iterator();
        while (it.hasNext()) {
            SeatAvailability seat = (SeatAvailability) it.next();
            // WUZUO and QITA entries are left out of the choices.
            if (seat.getSeatType() != SeatType.WUZUO && seat.getSeatType() != SeatType.QITA) {
                seatChoices.add(seat.getSeatType().getName());
                // Example: seats [QITA, T, YINGZUO] with a chosen seat of type T give T at
                // position 0 and YINGZUO at 1, so default_item_index is 0 and seatType_yz_index is
                // 1.
                if (seatTicket.getSeatType() == seat.getSeatType()) {
                    default_item_index = i;
                }
                if (seat.getSeatType() == SeatType.YINGZUO) {
                    seatType_yz_index = i;
                }
                i++;
            }
        }
        // One case here is a chosen seat of type WUZUO, which the loop leaves out; the default
        // then moves to YINGZUO's position, which stays 0 if YINGZUO was not found.
        if (StringUtils.contains("", seatTicket.describeSeatNo()) || seatTicket.getSeatType() == SeatType.WUZUO) {
            default_item_index = seatType_yz_index;
        }
        // If every seat type was filtered out, YINGZUO is offered alone, and the default index,
        // still 0, selects it.
        if (seatChoices.size() == 0) {
            seatChoices.add(SeatType.YINGZUO.getName());
        }
        ArrayAdapter adapter = new ArrayAdapter(ConfirmResignActivity.this, android.R.layout.simple_spinner_dropdown_item, seatChoices);
        Spinner seatTypeSpinner = (Spinner) newItem.findViewById(R.id.seatType);
        seatTypeSpinner.setAdapter(adapter);
        seatTypeSpinner.setSelection(default_item_index);
        // 填充证件类型下拉框
        ArrayAdapter passengerCardTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, CertType.getNames());
        Spinner passengerCardTypeSpinner = (Spinner) newItem.findViewById(R.id.passengerCardType);
        passengerCardTypeSpinner.setAdapter(passengerCardTypeAdapter);
        // Added passengers get read-only name, ID and mobile fields, while ticket, seat and
        // certificate type stay selectable.
        if (passenger != null) {
            // 填充当前乘客信息
            EditText passengerName = (EditText) newItem.findViewById(R.id.passengerName);
            passengerName.setText(passenger.getPassengerName());
            passengerName.setEnabled(false);
            EditText passengerIdNo = (EditText) newItem.findViewById(R.id.passengerIdNo);
            passengerIdNo.setText(passenger.getPassengerIdNo());
            passengerIdNo.setEnabled(false);
            EditText mobileNo = (EditText) newItem.findViewById(R.id.mobileNo);
            mobileNo.setText(passenger.getMobileNo());
            mobileNo.setEnabled(false);
        }
    }

    /**
     * Requires a non-blank captcha, then builds an insertion-ordered map: randCode, buyParams,
     * then one block of keys per visible row. It passes the map to SubmitResignOrderTask. Rows are
     * read from orderItems, not passengerItems, and numbered 1, 2 and so on in pool order.
     */
    public void submitOrder(View v) {
        StatService.onEvent(this, "confirm", "btn_submit_order");
        Map params = new LinkedHashMap();
        String randCode = verifyCodeEdit.getText().toString();
        AppLog.logDebug(logTag, "randCode：" + verifyCodeEdit.getText().toString());
        AppLog.logDebug(logTag, "buyParams：" + trainTicket.getBuyParams());
        if (StringUtils.isBlank(randCode)) {
            showToast("");
            return;
        }
        progressDialog.show();
        params.put("randCode", randCode);
        params.put("buyParams", trainTicket.getBuyParams());

        int i = 1;
        for (Object item : orderItems) {
            LinearLayout orderItem = (LinearLayout) item;
            // Hidden pool layouts are skipped and do not use up a number.
            if (orderItem.getVisibility() == View.VISIBLE) {
                EditText passengerNameEdit = (EditText) orderItem.findViewById(R.id.passengerName);
                Spinner ticketTypeSpinner = (Spinner) orderItem.findViewById(R.id.tickerType);
                Spinner seatTypeSpinner = (Spinner) orderItem.findViewById(R.id.seatType);
                Spinner passengerCardTypeSpinner = (Spinner) orderItem.findViewById(R.id.passengerCardType);
                EditText passengerIdNoEdit = (EditText) orderItem.findViewById(R.id.passengerIdNo);
                EditText passengerMobileNoEdit = (EditText) orderItem.findViewById(R.id.mobileNo);

                // Each spinner label is mapped back to its code through the matching enum lookup.
                String seatCode = SeatType.fromName(seatTypeSpinner.getSelectedItem().toString()).getSeatCode();
                String ticketType = TicketType.fromLabel(ticketTypeSpinner.getSelectedItem().toString()).getCode();
                String passengerName = passengerNameEdit.getText().toString();
                String passengerCardType = CertType.fromName(passengerCardTypeSpinner.getSelectedItem().toString()).getCode();
                String passengerIdNo = passengerIdNoEdit.getText().toString();
                String passengerMobileNo = passengerMobileNoEdit.getText().toString();
                // Comma-joined ticket entry with a fixed 0 as its second field. With seat code S,
                // ticket type T, name N, card type C, ID X and mobile M it begins S,0,T,N,C,X,M,.
                String passengerTicket = seatCode + ",0," +
                        ticketType + "," +
                        passengerName + "," +
                        passengerCardType + "," +
                        passengerIdNo + "," +
                        passengerMobileNo + "," +
                        "";
                // Carries only name, card type and ID, for example N,C,X.
                String oldPassenger = passengerName + "," +
                        passengerCardType + "," +
                        passengerIdNo;
                params.put("passengerTickets_" + i, passengerTicket);
                params.put("oldPassengers_" + i, oldPassenger);

                // The same values are also sent as separate passenger_i_* keys.
                params.put("passenger_" + i + "_isSave", "");
                params.put("passenger_" + i + "_seat", seatCode);
                params.put("passenger_" + i + "_ticket", ticketType);
                params.put("passenger_" + i + "_name", passengerName);
                params.put("passenger_" + i + "_cardtype", passengerCardType);
                params.put("passenger_" + i + "_cardno", passengerIdNo);
                params.put("passenger_" + i + "_mobileno", passengerMobileNo);
                params.put("passenger_" + i + "_isSave", "");
                i++;
            }
        }

        new SubmitResignOrderTask(ConfirmResignActivity.this).execute(params);
    }

    /**
     * Opens OrderNotCompleteActivity and closes this screen; it is package-private, so other
     * classes in this package can call it.
     */
    final void gotoOrderNotComplete() {
        Intent orderNotCompleteIntent = new Intent();
        orderNotCompleteIntent.setClass(this, OrderNotCompleteActivity.class);
        startActivity(orderNotCompleteIntent);
        finish();
    }
}
