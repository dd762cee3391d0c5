/*
 * Shows one ticket's passenger and journey details for a refund and lets the user confirm it.
 * onCreate takes ticket_key from the Intent, binds the text views, shows progressDialog and runs
 * RefundQueryTask with that key. submitRefund opens a confirmation dialog whose right button goes
 * to RefundConfirmListener, and openOrders launches OrderActivity.
 */
package cn.velrimex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velrimex.activity.R;

import cn.velrimex.dialog.MessageDialog;
import cn.velrimex.service.RefundService;

public class RefundActivity extends BaseActivity
{

    RefundService refundService;

    TextView       passengerNameView;

    TextView       passengerIdTypeView;

    TextView       passengerIdNoView;

    TextView       trainDateView;

    TextView       fromStationView;

    TextView       toStationView;

    TextView       stationTrainCodeView;

    TextView       seatTypeView;

    TextView       ticketPriceView;

    TextView       ticketTypeView;

    String         ticketKey;

    public void openOrders()
    {
        Intent i = new Intent(this, OrderActivity.class);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
        initTitle(this, "");

        refundService = RefundService.getInstance(this);

        Intent intent = getIntent();
        ticketKey = intent.getStringExtra("ticket_key");

        passengerNameView = (TextView) findViewById(R.id.passenger_name);
        passengerIdTypeView = (TextView) findViewById(R.id.passenger_id_type_name);
        passengerIdNoView = (TextView) findViewById(R.id.passenger_id_no);

        trainDateView = (TextView) findViewById(R.id.train_date);

        fromStationView = (TextView) findViewById(R.id.from_station_name);
        toStationView = (TextView) findViewById(R.id.to_station_name);

        stationTrainCodeView = (TextView) findViewById(R.id.station_train_code);
        seatTypeView = (TextView) findViewById(R.id.seat_type_name);

        ticketPriceView = (TextView) findViewById(R.id.ticket_price);
        ticketTypeView = (TextView) findViewById(R.id.ticket_type_code);

        progressDialog.show();
        // The progress dialog is shown before the task starts. The task receives this activity and
        // ticketKey as its only parameter.
        new RefundQueryTask(this).execute(new String[] { ticketKey });

    }

    public void submitRefund(View v)
    {
        // Only the right button gets a listener here; it receives the dialog along with this
        // activity.
        MessageDialog dialog = new MessageDialog(RefundActivity.this, R.style.MyDialog, "", "", "", "");

        dialog.setRightClickListener(new RefundConfirmListener(this, dialog));

        dialog.show();
    }
}
