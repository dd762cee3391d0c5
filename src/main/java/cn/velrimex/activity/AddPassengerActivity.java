/*
 * Screen for entering a new passenger: the user types name, ID number and mobile, picks ticket and
 * certificate types from spinners and sex from a radio group, and sets a birth date through a date
 * picker whose result becomes the birth-date button's label. On submit the four text values are
 * checked for emptiness. If all are present, a PassengerBean is built, spinner labels are mapped
 * back to codes, and AddPassengerTask runs with it; otherwise a toast lists the missing fields.
 */
package cn.velrimex.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;

import cn.velrimex.model.CertType;
import cn.velrimex.model.PassengerBean;
import cn.velrimex.model.TicketType;
import cn.velrimex.service.PassengerService;
import cn.velrimex.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddPassengerActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {

    /**
     * Last date picked in onDateSet, already normalized to yyyy-MM-dd; submit reads the button
     * label rather than this field.
     */
    private String selectedDate;
    private Button submitButton;
    private Button bornDateButton;
    private EditText nameEdit;
    private EditText idNoEdit;
    private EditText mobileEdit;
    private Spinner ticketTypeSpinner;
    private Spinner cardTypeSpinner;
    private RadioGroup sexGroup;
    /**
     * Used to parse and then re-format each picked date so that month and day come out
     * zero-padded.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    PassengerService passengerService;

    @Override
    public void onClick(View v) {
        // The dialog is shown before any check; the failure branch below cancels it, while the
        // success branch leaves it showing as AddPassengerTask runs.
        progressDialog.show();
        switch (v.getId()) {
            case R.id.btn_submit:
                StatService.onEvent(AddPassengerActivity.this, "add_passenger", "btn_submit");
                // The birth date is taken from the button label that onDateSet writes, so the
                // emptiness check below tests whatever text the button holds.
                String bornDateString = bornDateButton.getText().toString();
                String name = nameEdit.getText().toString();
                String idNo = idNoEdit.getText().toString();
                String mobile = mobileEdit.getText().toString();
                String certType = cardTypeSpinner.getSelectedItem().toString();
                String ticketType = ticketTypeSpinner.getSelectedItem().toString();
                Boolean isValid = true;
                // Each missing field appends its name to this prompt, and the prompt is shown only
                // when at least one check fails.
                StringBuilder errorBuilder = new StringBuilder("请选择");
                if (StringUtils.isEmpty(name)) {
                    isValid = false;
                    errorBuilder.append("乘客姓名");
                }
                if (StringUtils.isEmpty(bornDateString)) {
                    isValid = false;
                    errorBuilder.append(",").append("出生日期");
                }
                if (StringUtils.isEmpty(idNo)) {
                    isValid = false;
                    errorBuilder.append(",").append("证件号码");
                }
                if (StringUtils.isEmpty(mobile)) {
                    isValid = false;
                    errorBuilder.append(",").append("手机号码");
                }
                if (isValid) {
                    PassengerBean passengerBean = new PassengerBean();
                    passengerBean.setPassengerName(name);
                    passengerBean.setBornDate(bornDateString);
                    passengerBean.setPassengerIdNo(idNo);
                    passengerBean.setMobileNo(mobile);
                    // Any state other than the boy button being checked, including no selection
                    // (-1), is stored as F.
                    if (R.id.radio_sex_boy == sexGroup.getCheckedRadioButtonId()) {
                        passengerBean.setSexCode("M");
                    } else {
                        passengerBean.setSexCode("F");
                    }
                    // The spinners were filled from CertType.getNames and
                    // TicketType.listNonStudentLabels in onCreate, so each selected label is
                    // looked up again to get its code.
                    passengerBean.setPassengerIdTypeCode(CertType.fromName(certType).getCode());
                    passengerBean.setPassengerType(TicketType.fromLabel(ticketType).getCode());
                    // The save runs asynchronously with this single bean.
                    new AddPassengerTask(AddPassengerActivity.this).execute(new PassengerBean[]{passengerBean});
                } else {
                    progressDialog.cancel();
                    showToast(errorBuilder.toString());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passenger_add);

        initTitle(this, "添加联系人");
        passengerService = PassengerService.getInstance(this);

        // Only non-student ticket labels are offered on this screen.
        ArrayAdapter<String> ticketTypeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, TicketType.listNonStudentLabels());
        ticketTypeSpinner = (Spinner) findViewById(R.id.tickerType);
        ticketTypeSpinner.setAdapter(ticketTypeAdapter);

        ArrayAdapter<String> cardTypeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, CertType.getNames());
        cardTypeSpinner = (Spinner) findViewById(R.id.passengerCardType);
        cardTypeSpinner.setAdapter(cardTypeAdapter);

        sexGroup = (RadioGroup) findViewById(R.id.rg_sex_code);
        nameEdit = (EditText) findViewById(R.id.passengerName);
        idNoEdit = (EditText) findViewById(R.id.passengerIdNo);
        mobileEdit = (EditText) findViewById(R.id.mobileNo);

        bornDateButton = (Button) findViewById(R.id.bornDate);
        submitButton = (Button) findViewById(R.id.btn_submit);
        // Only the submit button is routed to onClick here.
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months are zero-based, hence month + 1. This first form has no padding: month
        // index 2 and day 5 give "-3-5".
        selectedDate = new StringBuilder(Integer.toString(year)).append("-")
                .append(Integer.toString(month + 1)).append("-")
                .append(Integer.toString(day)).toString();
        try {
            // Parsing then formatting pads the parts, so "-3-5" becomes "-03-05"; if parsing
            // fails, the unpadded text is kept.
            selectedDate = dateFormat.format(dateFormat.parse(selectedDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        bornDateButton.setText(selectedDate);
    }

    public void showDate(View view) {
        // Opens a picker preset to the current day. Because this activity is the listener, the
        // chosen date comes back through onDateSet.
        final Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new Date());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, this, year, month, day).show();
    }
}
