/*
 * Booking confirmation screen with five fixed passenger rows, order_item_1 to order_item_5.
 * orderItems always holds all five in layout order, while passengerItems holds only the rows
 * currently shown. addPassengerItem reveals the first hidden row and fills its spinners,
 * clearPassengerLayout collapses and blanks a row, and both call refreshOrderNumbers to relabel
 * the shown rows. onCreate needs buy parameters from the train extra; without them it clears the
 * session and sends the user to login. submitOrder turns every visible row into numbered form
 * fields for SubmitOrderTask.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;

import cn.velrimex.model.CertType;
import cn.velrimex.model.PassengerBean;
import cn.velrimex.model.SeatAvailability;
import cn.velrimex.model.SeatType;
import cn.velrimex.model.TicketType;
import cn.velrimex.model.TrainInfo;
import cn.velrimex.service.OrderConfirmService;
import cn.velrimex.service.PassengerService;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.StringUtils;
import cn.velrimex.session.SessionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfirmActivity extends BaseActivity {
    TextView priceText;
    private LinearLayout orderItem1;
    private LinearLayout orderItem2;
    private LinearLayout orderItem3;
    private LinearLayout orderItem4;
    private LinearLayout orderItem5;
    ImageButton randCodeButton;
    LinearLayout passengerLayout;
    private EditText verifyCodeEdit;
    private TrainInfo trainTicket;
    private SeatAvailability trainSeat;
    private String trainDate;
    /**
     * All five row layouts in layout order, filled once in initViews; findEmptyOrderItem and
     * submitOrder scan this list.
     */
    private List orderItems = new ArrayList();
    /**
     * Rows currently shown, from zero up to five; the size checks in addPassengerItem and
     * clearPassengerLayout rely on it staying in step with row visibility.
     */
    List passengerItems = new ArrayList();
    List<CheckBox> passengerCheckBoxes = new ArrayList();
    List<PassengerBean> passengerCards = new ArrayList();
    /**
     * Taken from the "passengerIdNoList" extra in onCreate.
     */
    ArrayList<CharSequence> checkedPassengerNames;
    PassengerService passengerService;
    OrderConfirmService orderService;
    boolean ticketInfoLoaded = false;

    /**
     * Hides and blanks a passenger row. When a passenger is given, the shown row whose name and ID
     * fields match it replaces the passed layout; if nothing matches, the passed layout is used.
     */
    void clearPassengerLayout(LinearLayout linearLayout, PassengerBean passenger) {
        // Prefer the order item that currently shows this passenger
        if (passenger != null) {
            for (Iterator iterator = passengerItems.iterator(); iterator.hasNext(); ) {
                LinearLayout orderItemLayout = (LinearLayout) iterator.next();
                EditText nameEdit = (EditText) orderItemLayout.findViewById(R.id.passengerName);
                EditText idEdit = (EditText) orderItemLayout.findViewById(R.id.passengerIdNo);
                String passengerName = nameEdit.getText().toString();
                String idNo = idEdit.getText().toString();
                if (passenger.getPassengerName().equals(passengerName) && passenger.getPassengerIdNo().equals(idNo)) {
                    linearLayout = orderItemLayout;
                    break;
                }
            }
        }
        // With only one row shown, that row stays visible and is just emptied, so the form always
        // keeps at least one row.
        if (passengerItems.size() > 1) {
            // Height 0 collapses the row, because INVISIBLE alone would still take up space.
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
            linearLayout.setVisibility(View.INVISIBLE);
            passengerItems.remove(linearLayout);
        }
        EditText nameEdit = (EditText) linearLayout.findViewById(R.id.passengerName);
        EditText idEdit = (EditText) linearLayout.findViewById(R.id.passengerIdNo);
        EditText mobileEdit = (EditText) linearLayout.findViewById(R.id.mobileNo);
        nameEdit.setText("");
        idEdit.setText("");
        mobileEdit.setText("");
        refreshOrderNumbers();
    }

    /**
     * Sorts the shown rows with ConfirmLayoutComparator and relabels them from 1 upward, so three
     * shown rows read 第1位, 第2位 and 第3位 whatever slots they occupy.
     */
    private void refreshOrderNumbers() {
        Collections.sort(passengerItems, new ConfirmLayoutComparator(this));
        int count = 1;
        for (Iterator iterator = passengerItems.iterator(); iterator.hasNext(); ) {
            LinearLayout linearLayout = (LinearLayout) iterator.next();
            TextView text = (TextView) linearLayout.findViewById(R.id.orderItemNum);
            text.setText("第" + count + "位");
            count++;
        }
    }

    /**
     * Returns the first INVISIBLE row in layout order, or null when all five are visible. A
     * collapsed row is set back to INVISIBLE, so it becomes reusable here.
     */
    private LinearLayout findEmptyOrderItem() {
        LinearLayout emptyOrderItem = null;
        for (Iterator iterator = orderItems.iterator(); iterator.hasNext(); ) {
            LinearLayout orderItem = (LinearLayout) iterator.next();
            AppLog.logDebug(logTag, String.valueOf(orderItem.getId() + orderItem.getVisibility()));
            if (View.INVISIBLE == orderItem.getVisibility()) {
                emptyOrderItem = orderItem;
                break;
            }
        }
        return emptyOrderItem;
    }

    final void goToOrderNotComplete() {
        Intent intent = new Intent();
        intent.setClass(this, OrderNotCompleteActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reveals a row for a new passenger, or reuses the single shown row while its name is still
     * empty, then fills the ticket, seat and certificate spinners. A non-null passenger also
     * pre-fills name, ID and mobile.
     */
    public void addPassengerItem(PassengerBean passenger) {
        LinearLayout emptyOrderItem = null;

        // The cap of five matches the number of row layouts, which keeps findEmptyOrderItem from
        // returning null in the branches below.
        if (passengerItems.size() == 5) {
            showToast("只能添加五个乘客");
        } else {
            // With exactly one row shown and its name blank, that row is reused and nothing is
            // added to passengerItems.
            if (passengerItems.size() == 1) {
                emptyOrderItem = (LinearLayout) passengerItems.get(0);
                EditText editText = (EditText) emptyOrderItem.findViewById(R.id.passengerName);
                String passengerName = editText.getText().toString();
                if (!"".equals(passengerName)) {
                    emptyOrderItem = findEmptyOrderItem();
                    passengerItems.add(emptyOrderItem);
                }
            } else {
                // Covers zero shown rows, as on the first call from initViews, where the first
                // hidden row (order_item_1) is taken.
                emptyOrderItem = findEmptyOrderItem();
                passengerItems.add(emptyOrderItem);
            }
            // WRAP_CONTENT restores the height that clearPassengerLayout set to 0.
            emptyOrderItem.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            emptyOrderItem.setVisibility(View.VISIBLE);
            refreshOrderNumbers();

            ArrayAdapter<String> ticketTypeAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, TicketType.listAllLabels());
            Spinner ticketTypeSpinner = (Spinner) emptyOrderItem.findViewById(R.id.tickerType);
            ticketTypeSpinner.setAdapter(ticketTypeAdapter);

            // Builds the seat choices from the train's seats minus WUZUO and QITA. typePosition
            // tracks the chosen seat's index in this filtered list, and yingZuoPosition tracks
            // where YINGZUO landed. Either stays 0 if its type is absent.
            List seatTypes = new ArrayList();
            Iterator iterator = trainTicket.getSeats().iterator();
            int index = 0;
            int yingZuoPosition = 0;
            int typePosition = 0;
            while (iterator.hasNext()) {
                SeatAvailability seat = (SeatAvailability) iterator.next();
                if (seat.getSeatType() != SeatType.WUZUO && seat.getSeatType() != SeatType.QITA) {
                    seatTypes.add(seat.getSeatType().getName());
                    if (trainSeat.getSeatType() == seat.getSeatType()) {
                        typePosition = index;
                    }
                    if (seat.getSeatType() == SeatType.YINGZUO) {
                        yingZuoPosition = index;
                    }
                    index += 1;
                }
            }
            // Fall back to hard seat when the chosen seat is sold out or standing
            if (StringUtils.isEqual("无", trainSeat.describeSeatNo()) || trainSeat.getSeatType() == SeatType.WUZUO) {
                typePosition = yingZuoPosition;
            }
            // An empty list would leave the spinner with nothing to select, so YINGZUO is offered
            // on its own.
            if (seatTypes.size() == 0) {
                seatTypes.add(SeatType.YINGZUO.getName());
            }

            ArrayAdapter<String> seatTypeAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, seatTypes);
            Spinner seatTypeSpinner = (Spinner) emptyOrderItem.findViewById(R.id.seatType);
            seatTypeSpinner.setAdapter(seatTypeAdapter);
            seatTypeSpinner.setSelection(typePosition);

            ArrayAdapter<String> cardTypeAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, CertType.getNames());
            Spinner cardTypeSpinner = (Spinner) emptyOrderItem.findViewById(R.id.passengerCardType);
            cardTypeSpinner.setAdapter(cardTypeAdapter);

            // Only the text fields are pre-filled; the ticket, seat and certificate spinners keep
            // their defaults.
            if (passenger != null) {
                EditText passengerName = (EditText) emptyOrderItem.findViewById(R.id.passengerName);
                EditText passengerIdNo = (EditText) emptyOrderItem.findViewById(R.id.passengerIdNo);
                EditText mobileNo = (EditText) emptyOrderItem.findViewById(R.id.mobileNo);

                passengerName.setText(passenger.getPassengerName());
                passengerIdNo.setText(passenger.getPassengerIdNo());
                mobileNo.setText(passenger.getMobileNo());
            }
        }
    }

    /**
     * Adds a blank row.
     */
    public void addItem(View v) {
        addPassengerItem(null);
    }

    /**
     * Opens the add-passenger form with plain startActivity, so no result is delivered back to
     * this screen.
     */
    public void addPassenger(View v) {
        StatService.onEvent(this, "confirm", "btn_add_passenger");
        Intent intent = new Intent(this, AddPassengerActivity.class);
        startActivity(intent);
    }

    /**
     * Fills the train header only when both ticket and seat extras are present. It then binds the
     * five rows, hides all of them, gives each a delete listener, and shows one blank row.
     */
    public void initViews() {
        if (trainTicket != null && trainSeat != null) {
            TextView startTimeText = (TextView) findViewById(R.id.startTime);
            startTimeText.setText("出发日期：" + trainDate);

            TextView stationTrainCode = (TextView) findViewById(R.id.stationTrainCode);
            stationTrainCode.setText(trainTicket.getStationTrainCode() + "次");

            TextView stationTrainStartToEnd = (TextView) findViewById(R.id.stationTrainStartToEnd);
            stationTrainStartToEnd.setText(trainTicket.getFromStationName() + "（"
                    + trainTicket.getStartTime() + "开）-" + trainTicket.getToStationName() + "（" + trainTicket.getEndTime() + "到）");
        }
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code);

        priceText = (TextView) findViewById(R.id.tv_price);

        randCodeButton = (ImageButton) findViewById(R.id.submitRandCode);
        passengerLayout = (LinearLayout) findViewById(R.id.linearLayoutPassenger);
        orderItem1 = (LinearLayout) findViewById(R.id.order_item_1);
        // Every row starts INVISIBLE so findEmptyOrderItem treats all five as free.
        orderItem1.setVisibility(View.INVISIBLE);
        orderItem2 = (LinearLayout) findViewById(R.id.order_item_2);
        orderItem2.setVisibility(View.INVISIBLE);
        orderItem3 = (LinearLayout) findViewById(R.id.order_item_3);
        orderItem3.setVisibility(View.INVISIBLE);
        orderItem4 = (LinearLayout) findViewById(R.id.order_item_4);
        orderItem4.setVisibility(View.INVISIBLE);
        orderItem5 = (LinearLayout) findViewById(R.id.order_item_5);
        orderItem5.setVisibility(View.INVISIBLE);

        orderItems.add(orderItem1);
        orderItems.add(orderItem2);
        orderItems.add(orderItem3);
        orderItems.add(orderItem4);
        orderItems.add(orderItem5);

        for (Iterator iterator = orderItems.iterator(); iterator.hasNext(); ) {
            LinearLayout orderItemLayout = (LinearLayout) iterator.next();
            View deleteButton = orderItemLayout.findViewById(R.id.delete_item);
            View.OnClickListener passengerRemoveListener = new PassengerRemoveListener(this, orderItemLayout);
            deleteButton.setOnClickListener(passengerRemoveListener);
        }
        // Needs to run after orderItems is filled; on an empty list findEmptyOrderItem would
        // return null.
        addPassengerItem(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);
        initTitle(this, "预订");
        passengerService = PassengerService.getInstance(this);
        orderService = OrderConfirmService.getInstance(this);
        Intent intent = getIntent();
        trainTicket = (TrainInfo) intent.getSerializableExtra("trainTicketBean");
        trainSeat = (SeatAvailability) intent.getSerializableExtra("trainTicketSeatBean");
        // trainTicket is dereferenced here without a check, so the "trainTicketBean" extra has to
        // be present.
        String buyParams = trainTicket.getBuyParams();
        trainDate = intent.getStringExtra("trainDate");
        checkedPassengerNames = intent.getCharSequenceArrayListExtra("passengerIdNoList");
        // Empty buy parameters are treated as an expired login: the session is cleared, the login
        // screen opens, and this screen finishes.
        if (StringUtils.isNotEmpty(buyParams)) {
            progressDialog.show();
            initViews();
            // Views are built first so the query task starts with the rows and dialog in place; it
            // gets the buy parameters and the travel date.
            new OrderQueryTask(this).execute(new String[]{buyParams, trainDate});
        } else {
            SessionUtil.clearSession(this);
            Intent loginIntent = new Intent();
            loginIntent.setClass(this, LoginActivity.class);
            startActivity(loginIntent);
            showToast("登录状态过期，请重新登录!");
            finish();
        }
    }

    /**
     * Shows the dialog and runs ConfirmCaptchaTask with no arguments.
     */
    public void refreshRandCode(View v) {
        StatService.onEvent(this, "confirm", "btn_refresh_randcode");
        progressDialog.show();
        new ConfirmCaptchaTask(this).execute(new String[0]);
    }

    /**
     * Requires captcha text before anything is sent. It walks orderItems in layout order, not the
     * sorted passengerItems, and numbers visible rows consecutively from 1. If rows 1 and 3 are
     * visible, their keys end in _1 and _2.
     */
    public void submitOrder(View v) {
        StatService.onEvent(this, "confirm", "btn_submit_order");
        // LinkedHashMap keeps the fields in insertion order; putting _isSave a second time only
        // replaces its value in its first position.
        Map formData = new LinkedHashMap();
        String randCode = verifyCodeEdit.getText().toString();
        AppLog.logDebug(this.logTag, "randCode：" + randCode);
        AppLog.logDebug(this.logTag, "buyParams：" + trainTicket.getBuyParams());

        if (StringUtils.isEmpty(randCode)) {
            showToast("请输入验证码！");
        } else {
            progressDialog.show();
            formData.put("randCode", randCode);
            formData.put("buyParams", trainTicket.getBuyParams());
            int index = 1;
            for (Iterator iterator = orderItems.iterator(); iterator.hasNext(); ) {
                LinearLayout linearLayout = (LinearLayout) iterator.next();
                if (linearLayout.getVisibility() == View.VISIBLE) {
                    EditText passengerNameEdit = (EditText) linearLayout.findViewById(R.id.passengerName);
                    Spinner ticketTypeSpinner = (Spinner) linearLayout.findViewById(R.id.tickerType);
                    Spinner seatTypeSpinner = (Spinner) linearLayout.findViewById(R.id.seatType);
                    Spinner passengerCardTypeSpinner = (Spinner) linearLayout.findViewById(R.id.passengerCardType);
                    EditText passengerIdNoEdit = (EditText) linearLayout.findViewById(R.id.passengerIdNo);
                    EditText mobileNoEdit = (EditText) linearLayout.findViewById(R.id.mobileNo);
                    String seatTypeCode = SeatType.fromName(seatTypeSpinner.getSelectedItem().toString()).getSeatCode();
                    String ticketTypeCode = TicketType.fromLabel(ticketTypeSpinner.getSelectedItem().toString()).getCode();
                    String passengerName = passengerNameEdit.getText().toString();
                    String passengerCardType = CertType.fromName(passengerCardTypeSpinner.getSelectedItem().toString()).getCode();
                    String passengerIdNo = passengerIdNoEdit.getText().toString();
                    String mobileNo = mobileNoEdit.getText().toString();
                    StringBuilder passengerTicket = new StringBuilder();
                    // Ticket string layout: seat code, 0, ticket code, name, certificate code, ID
                    // number, mobile, Y, joined by commas.
                    passengerTicket.append(seatTypeCode).append(",0,");
                    passengerTicket.append(ticketTypeCode).append(",");
                    passengerTicket.append(passengerName).append(",");
                    passengerTicket.append(passengerCardType).append(",");
                    passengerTicket.append(passengerIdNo).append(",");
                    passengerTicket.append(mobileNo).append(",");
                    passengerTicket.append("Y");
                    // Shorter name, certificate code and ID triple sent as oldPassengers for the
                    // same index.
                    StringBuilder oldPassenger = new StringBuilder();
                    oldPassenger.append(passengerName).append(",");
                    oldPassenger.append(passengerCardType).append(",");
                    oldPassenger.append(passengerIdNo);
                    formData.put("passengerTickets_" + index, passengerTicket.toString());
                    formData.put("oldPassengers_" + index, oldPassenger.toString());
                    formData.put("passenger_" + index + "_isSave", "Y");
                    formData.put("passenger_" + index + "_seat", seatTypeCode);
                    formData.put("passenger_" + index + "_ticket", ticketTypeCode);
                    formData.put("passenger_" + index + "_name", passengerName);
                    formData.put("passenger_" + index + "_cardtype", passengerCardType);
                    formData.put("passenger_" + index + "_cardno", passengerIdNo);
                    formData.put("passenger_" + index + "_mobileno", mobileNo);
                    formData.put("passenger_" + index + "_isSave", "Y");
                    index++;
                }
            }
            new SubmitOrderTask(this).execute(new Map[]{formData});
        }
    }
}
