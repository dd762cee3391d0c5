/*
 * Polls for train tickets until a seat that matches the user's choices turns up, then alerts the
 * user and offers to act on it. onCreate reads the train code, date, stations and seat type from
 * the launching Intent, presets the train-type and seat checkboxes from them, and builds a grid of
 * passenger checkboxes. It starts polling when checkNetworkStatus returns 1 and shows a notice
 * dialog when it returns 0. startRefresh and stopRefresh share the refreshing flag and
 * refreshCount with the status line and the refresh button. isSeatSelected and getTrainTypeFilter
 * turn checkbox state into match rules. showFoundDialog raises the alert and halts polling, and
 * the lifecycle callbacks stop both.
 */
package cn.velrimex.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.velrimex.dialog.MessageDialog;
import cn.velrimex.model.PassengerBean;
import cn.velrimex.model.SeatAvailability;
import cn.velrimex.model.SeatType;
import cn.velrimex.model.TrainInfo;
import cn.velrimex.service.PassengerService;
import cn.velrimex.service.TrainQueryService;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.DateUtils;

/******
 * 
 * 功能描述：查票算法实现
 *
 */
public class RefreshActivity
        extends BaseActivity
        implements DatePickerDialog.OnDateSetListener, View.OnClickListener
{
	private LinearLayout passengerLayout;
	
    private LinearLayout moreSeatLayout;
    
    private LinearLayout moreTrainLayout;
    
    private LinearLayout morePassengerLayout;

    private LinearLayout messageLayout;

    TextView messageView;
    
    private Button refreshButton;

    private TextView startTimeView;
    
    private TextView startStationView;

    private TextView endTimeView;
    
    private TextView endStationView;

    CheckBox moreTrainCheck;

    CheckBox moreSeatCheck;
    
    private CheckBox morePassengerCheck;

    private CheckBox checkBoxTypeD;

    private CheckBox checkBoxTypeZ;

    private CheckBox checkBoxTypeT;

    private CheckBox checkBoxTypeK;

    private CheckBox checkBoxTypeOther;

    private CheckBox checkBoxBusinessSeat; // 商务座

    private CheckBox checkBoxSpecialSeat; // 特等座

    private CheckBox checkBoxFirstSeat; // 一等座

    private CheckBox checkBoxSecondSeat; // 二等座

    private CheckBox checkBoxPremiumSeat; // 高级软卧

    private CheckBox checkBoxSoftSleeper; // 软卧

    private CheckBox checkBoxHardSleeper; // 硬卧

    private CheckBox checkBoxSoftSeat; // 软座

    private CheckBox checkBoxHardSeat; // 硬座

    private CheckBox checkBoxNoSeat; // 无座

    private CheckBox checkBoxOtherSeat; // 其他

    private CheckBox checkBoxMusic;

    private CheckBox checkBoxVibrate;

    TrainQueryService trainQueryService;

    MediaPlayer mediaPlayer;

    private Vibrator vibrator;

    private String fromName;

    private String toName;

    String fromCode;

    String toCode;

    String trainCode;

    String trainDate;

    AutoCompleteTextView startTimeInput;

    public String selectedStation = "";

    /**
     * Set by startRefresh and cleared by stopRefresh; btn_refresh reads it to decide whether a
     * press starts or stops polling.
     */
    boolean refreshing = false;

    /**
     * Created during field initialisation, so it is bound to the Looper of the thread that builds
     * the activity, which is the main thread.
     */
    Handler handler = new Handler();

    /**
     * Shown at the end of the status text; stopRefresh puts it back to 1, so each new polling
     * session counts from 1.
     */
    int refreshCount = 1;

    /**
     * Seat type from the Intent; it is the only seat that matches while the more-seat box is
     * unchecked.
     */
    SeatType seatType;

    ArrayList passengerList = new ArrayList();

    int refreshIntervalMs = 1000;

    /**
     * Items of the departure-time list dialog; element 0 is also the initial text of
     * startTimeInput.
     */
    String[] startTimeOptions =
    { "", "", "", "", "" };

    /**
     * Handed this activity at construction; startRefresh posts it to handler.
     */
    Runnable refreshRunnable = new RefreshRunnable(this);

    /**
     * Calls startAlert before stopRefresh, so sound and vibration begin even though polling is
     * switched off. stopRefresh also resets the counter and hides the message strip. The dialog
     * text joins train code, date, both stations, start time, seat name and the seat-number
     * description in that order.
     */
    void showFoundDialog(TrainInfo trainInfo, SeatAvailability avail)
    {
        startAlert();

        stopRefresh();

        StringBuilder content = new StringBuilder();
        content.append("").append(trainInfo.getStationTrainCode());
        content.append("").append(trainDate);
        content.append("").append(trainInfo.getFromStationName());
        content.append("").append(trainInfo.getToStationName());
        content.append("").append(trainInfo.getStartTime());
        content.append("").append(avail.getSeatType().getName());
        content.append("").append(avail.describeSeatNo());

        MessageDialog dialog = new MessageDialog(this, R.style.MyDialog, "", content.toString(), "", "");

        // The right button receives the found train and its availability, so acting on the ticket
        // needs no further lookup.
        dialog.setRightClickListener(new TicketDialogListener(this, trainInfo, avail));

        TicketDialogDismissListener dismissListener = new TicketDialogDismissListener(this, dialog);

        // Back-key or outside-tap cancellation goes to a separate listener from the left button,
        // which holds the dialog so it can dismiss it.
        dialog.setOnCancelListener(new TicketDialogCancelListener(this));
        dialog.setLeftClickListener(dismissListener);

        dialog.show();
    }

    /**
     * In more-seat mode, returns true only when the checkbox for avail's seat type is ticked; any
     * type missing from the switch falls through to false. Otherwise it compares enum identity
     * with seatType. Example: seatType YINGWO, more-seat unchecked, avail of type YINGZUO gives
     * false; with more-seat checked and the hard-seat box ticked it gives true.
     */
    boolean isSeatSelected(SeatAvailability avail)
    {
        if (moreSeatCheck.isChecked()) // 勾选了更多座位
        {
            switch (avail.getSeatType())
            {
                case SHANGWU:
                    if (checkBoxBusinessSeat.isChecked())
                    {
                        return true;
                    }
                    break;
                case TEDENG:
                    if (checkBoxSpecialSeat.isChecked())
                    {
                        return true;
                    }
                    break;
                case YIDENG:
                    if (checkBoxFirstSeat.isChecked())
                    {
                        return true;
                    }
                    break;
                case ERDENG:
                    if (checkBoxSecondSeat.isChecked())
                    {
                        return true;
                    }
                    break;
                case GAOJI:
                    if (checkBoxPremiumSeat.isChecked())
                    {
                        return true;
                    }
                    break;
                case RUANWO:
                    if (checkBoxSoftSleeper.isChecked())
                    {
                        return true;
                    }
                    break;
                case YINGWO:
                    if (checkBoxHardSleeper.isChecked())
                    {
                        return true;
                    }
                    break;
                case RUANZUO:
                    if (checkBoxSoftSeat.isChecked())
                    {
                        return true;
                    }
                    break;
                case YINGZUO:
                    if (checkBoxHardSeat.isChecked())
                    {
                        return true;
                    }
                    break;
                case WUZUO:
                    if (checkBoxNoSeat.isChecked())
                    {
                        return true;
                    }
                    break;
                case QITA:
                    if (checkBoxOtherSeat.isChecked())
                    {
                        return true;
                    }
                    break;
            }

        }
        else
        {
            if (avail.getSeatType() == seatType)
            {
                return true;
            }
        }

        return false;

    }

    /**
     * Refreshes the status line before polling, so it shows the current refreshCount. A zero delay
     * still queues the runnable on handler rather than running it inline, so this method returns
     * first.
     */
    final void startRefresh()
    {
        StatService.onEvent(this, "refresh", "btn_start_refresh");

        messageView.setText(getStatusText());

        this.refreshButton.setText("");
        this.refreshing = true;
        this.messageLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(refreshRunnable, 0);
    }

    /**
     * Clears the flag and hides the message strip. It removes nothing from handler's queue.
     */
    final void stopRefresh()
    {
        StatService.onEvent(this, "refresh", "btn_stop_refresh");

        refreshCount = 1;
        this.refreshButton.setText("");
        this.refreshing = false;
        this.messageLayout.setVisibility(View.GONE);
    }

    /**
     * Vibration pattern {0, 1000} with repeat index 0 means no pause and 1000 ms on, looping from
     * the start until Vibrator.cancel, so vibration is continuous. vibrator is only assigned here,
     * when the vibrate box is ticked.
     */
    private void startAlert()
    {
        if (checkBoxVibrate.isChecked())
        {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(new long[]{0, 1000}, 0);
        }

        if (checkBoxMusic.isChecked())
        {
            // Releases any earlier player before creating a new one, so repeated alerts do not
            // pile up MediaPlayer instances.
            if (mediaPlayer != null)
            {
                mediaPlayer.release();
            }
            mediaPlayer = MediaPlayer.create(this, R.raw.t);
            // While looping is on, MediaPlayer keeps playing and does not report completion, so
            // the completion listener only matters if looping is later turned off.
            mediaPlayer.setLooping(true);
            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(new PlaybackCompleteListener(this));
        }

    }

    /**
     * Stops without releasing, so the player stays allocated until the next startAlert or
     * onDestroy. The null checks cover runs where vibration or music was never started.
     */
    final void stopAlert()
    {
        if (vibrator != null)
        {
            vibrator.cancel();
        }

        if (mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.stop();
        }
    }

    /**
     * In more-train mode, appends one code for each ticked type in the fixed order D, Z, T, K,
     * other, so several types concatenate. Otherwise it derives exactly one code from trainCode.
     * That code comes from the same contains chain onCreate uses to preset the type checkboxes,
     * and the first matching branch wins.
     */
    final String getTrainTypeFilter()
    {
        StringBuilder filter = new StringBuilder();
        if (moreTrainCheck.isChecked())
        {
            if (checkBoxTypeD.isChecked())
            {
                filter.append("");
            }
            if (checkBoxTypeZ.isChecked())
            {
                filter.append("");
            }
            if (checkBoxTypeT.isChecked())
            {
                filter.append("");
            }
            if (checkBoxTypeK.isChecked())
            {
                filter.append("");
            }
            if (checkBoxTypeOther.isChecked())
            {
                filter.append("");
            }
        }
        else
        {
            if (trainCode.contains("") || trainCode.contains(""))
            {
                filter.append("");
            }
            else if (trainCode.contains(""))
            {
                filter.append("");
            }
            else if (trainCode.contains(""))
            {
                filter.append("");
            }
            else if (trainCode.contains(""))
            {
                filter.append("");
            }
            else
            {
                filter.append("");
            }
        }
        AppLog.logDebug(logTag, filter.toString());

        return filter.toString();
    }

    /**
     * Includes the train code and a dash only when a single train is tracked, and the seat name
     * only when a single seat is tracked. The refresh count always comes last.
     */
    final String getStatusText()
    {
        StringBuilder statusText = new StringBuilder();
        if (!moreTrainCheck.isChecked())
        {
            statusText.append(trainCode).append("-");
        }

        if (!moreSeatCheck.isChecked())
        {
            statusText.append(seatType.getName());
        }

        statusText.append("").append(refreshCount);

        return statusText.toString();
    }

    /**
     * Shown when checkNetworkStatus reports 0 at startup. The left button goes to the confirm
     * listener and the right button to the cancel listener, each holding the dialog.
     */
    final void showNoticeDialog()
    {

        MessageDialog dialog = new MessageDialog(this, R.style.MyDialog, "",
                "", "", "");
        dialog.setLeftClickListener(new NoticeConfirmListener(this, dialog));
        dialog.setRightClickListener(new NoticeCancelListener(this, dialog));

        dialog.show();
    }

    /**
     * Returns the typed departure-time text only in more-train mode. Otherwise it returns a fixed
     * literal, whatever the input holds.
     */
    public String getStartTimeText()
    {
        return moreTrainCheck.isChecked() ? startTimeInput.getText().toString() : "";

    }

    /**
     * The three option checkboxes show or hide their panels to match the new checked state.
     * btn_refresh toggles polling from the refreshing flag.
     */
    @Override
    public void onClick(View v)
    {
    	switch (v.getId())
    	{
    		case R.id.check_box_more_train: {
    			if (moreTrainCheck.isChecked()) {
    				moreTrainLayout.setVisibility(View.VISIBLE);
    			} else {
    				moreTrainLayout.setVisibility(View.GONE);
    			}
    			break;
    		}
    		// The time field opens a list of startTimeOptions rather than free typing;
    		// StartTimeListener handles the chosen item.
    		case R.id.sp_start_time: {
    			new AlertDialog.Builder(this)
    						   .setTitle("")
    						   .setItems(startTimeOptions, new StartTimeListener(this))
    						   .show(); // 显示
    			break;
    		}
    		case R.id.check_box_more_seat: {
    			if (moreSeatCheck.isChecked()) {
    				moreSeatLayout.setVisibility(View.VISIBLE);
    			} else {
    				moreSeatLayout.setVisibility(View.GONE);
    			}
    			break;
    		}
    		case R.id.check_box_more_passenger: {
    			if (morePassengerCheck.isChecked()) {
    				morePassengerLayout.setVisibility(View.VISIBLE);
    			} else {
    				morePassengerLayout.setVisibility(View.GONE);
    			}
    			break;
    		}
    		case R.id.btn_refresh: {
    			  if (refreshing)
                  {
                      stopRefresh();
                  }
                  else
                  {
                      startRefresh();
                  }
                  break;
    		}
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is visible, so the device does not sleep mid-poll.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_refresh);
        initTitle(this, "");

        trainQueryService = TrainQueryService.getInstance(this);
        Intent intent = getIntent();
        // trainCode must be non-null, since contains is called on it below and in
        // getTrainTypeFilter.
        trainCode = intent.getStringExtra("trainCode");
        trainDate = intent.getStringExtra("trainDate");
        fromName = intent.getStringExtra("fromName");
        fromCode = intent.getStringExtra("fromCode");
        toName = intent.getStringExtra("toName");
        toCode = intent.getStringExtra("toCode");
        // The seat switch further down needs a non-null result, because switching on a null enum
        // throws NullPointerException.
        seatType = SeatType.fromName(intent.getStringExtra("seatType"));

        this.refreshButton = (Button) this.findViewById(R.id.btn_refresh);
        this.refreshButton.setOnClickListener(this);

        moreTrainLayout = (LinearLayout) findViewById(R.id.ll_more_train);
        moreSeatLayout = (LinearLayout) findViewById(R.id.ll_more_seat);

        startStationView = (TextView) findViewById(R.id.tv_station_start);
        endStationView = (TextView) findViewById(R.id.tv_station_end);
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        messageLayout = (LinearLayout) findViewById(R.id.ll_msg);
        messageView = (TextView) findViewById(R.id.tv_msg);

        moreTrainCheck = (CheckBox) findViewById(R.id.check_box_more_train);
        moreTrainCheck.setOnClickListener(this);
        moreSeatCheck = (CheckBox) findViewById(R.id.check_box_more_seat);
        moreSeatCheck.setOnClickListener(this);

        checkBoxTypeD = (CheckBox) findViewById(R.id.check_box_d);
        checkBoxTypeZ = (CheckBox) findViewById(R.id.check_box_z);
        checkBoxTypeT = (CheckBox) findViewById(R.id.check_box_t);
        checkBoxTypeK = (CheckBox) findViewById(R.id.check_box_k);
        checkBoxTypeOther = (CheckBox) findViewById(R.id.check_box_other);

        // Presets exactly one train-type box, using the same branch order as getTrainTypeFilter's
        // fallback, so opening more-train mode starts from the same filter.
        if (trainCode.contains("") || trainCode.contains(""))
        {
            checkBoxTypeD.setChecked(true);
        }
        else if (trainCode.contains(""))
        {
            checkBoxTypeZ.setChecked(true);
        }
        else if (trainCode.contains(""))
        {
            checkBoxTypeT.setChecked(true);
        }
        else if (trainCode.contains(""))
        {
            checkBoxTypeK.setChecked(true);
        }
        else
        {
            checkBoxTypeOther.setChecked(true);
        }

        startTimeInput = (AutoCompleteTextView) findViewById(R.id.sp_start_time);
        startTimeInput.setOnClickListener(this);
        startTimeInput.setText(startTimeOptions[0]);

        checkBoxBusinessSeat = (CheckBox) findViewById(R.id.check_box_sw);
        checkBoxSpecialSeat = (CheckBox) findViewById(R.id.check_box_td);
        checkBoxFirstSeat = (CheckBox) findViewById(R.id.check_box_yd);
        checkBoxSecondSeat = (CheckBox) findViewById(R.id.check_box_ed);
        checkBoxPremiumSeat = (CheckBox) findViewById(R.id.check_box_gj);
        checkBoxSoftSleeper = (CheckBox) findViewById(R.id.check_box_rw);
        checkBoxHardSleeper = (CheckBox) findViewById(R.id.check_box_yw);
        checkBoxHardSeat = (CheckBox) findViewById(R.id.check_box_yz);
        checkBoxSoftSeat = (CheckBox) findViewById(R.id.check_box_rz);
        checkBoxNoSeat = (CheckBox) findViewById(R.id.check_box_wz);
        checkBoxOtherSeat = (CheckBox) findViewById(R.id.check_box_qtz);
        // 选中当前的座位
        switch (seatType)
        {
            case SHANGWU:
                checkBoxBusinessSeat.setChecked(true);
                break;
            case TEDENG:
                checkBoxSpecialSeat.setChecked(true);
                break;
            case YIDENG:
                checkBoxFirstSeat.setChecked(true);
                break;
            case ERDENG:
                checkBoxSecondSeat.setChecked(true);
                break;
            case GAOJI:
                checkBoxPremiumSeat.setChecked(true);
                break;
            case RUANWO:
                checkBoxSoftSleeper.setChecked(true);
                break;
            case YINGWO:
                checkBoxHardSleeper.setChecked(true);
                break;
            case RUANZUO:
                checkBoxSoftSeat.setChecked(true);
                break;
            case YINGZUO:
                checkBoxHardSeat.setChecked(true);
                break;
            case WUZUO:
                checkBoxNoSeat.setChecked(true);
                break;
            case QITA:
                checkBoxOtherSeat.setChecked(true);
                break;
            // Any seat type not listed above falls back to ticking hard seat.
            default:
                checkBoxHardSeat.setChecked(true);
                break;
        }

        morePassengerLayout = (LinearLayout) findViewById(R.id.ll_more_passenger);
        morePassengerCheck = (CheckBox) findViewById(R.id.check_box_more_passenger);
        morePassengerCheck.setOnClickListener(this);
        passengerLayout = (LinearLayout) findViewById(R.id.ll_passenger);
        // Passengers are laid out four to a row; every fourth checkbox closes its row and starts a
        // new one. Example: with 6 passengers, the row holding 1–4 is added at index 4, and the
        // row holding 5 and 6 is added after the loop.
        List<PassengerBean> passengers = PassengerService.getInstance(this).loadLocalPassengers();
        if (passengers != null && passengers.size() > 0)
        {

            LinearLayout itemLayout = new LinearLayout(this);
            LayoutParams itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            itemLayoutParams.gravity = Gravity.LEFT;
            itemLayout.setLayoutParams(itemLayoutParams);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);

            int index = 1;
            for (PassengerBean passenger : passengers)
            {
                CheckBox passengerCheckBox = new CheckBox(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        0, LayoutParams.WRAP_CONTENT, 0.2f);
                passengerCheckBox.setLayoutParams(layoutParams);
                passengerCheckBox.setPadding(2, 2, 2, 2);
                Drawable drawable = getResources().getDrawable(R.drawable.checkbox_selector_2);
                // Fixed 35×35 pixel bounds are required because setCompoundDrawables uses the
                // drawable's own bounds and draws nothing without them.
                drawable.setBounds(0, 0, 35, 35);// 第一0是距左边距离，第二0是距上边距离，
                passengerCheckBox.setCompoundDrawables(drawable, null, null, null);
                passengerCheckBox.setCompoundDrawablePadding(5);
                passengerCheckBox.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置此属性才可以把系统默认drawable换成自定义的drawable
                passengerCheckBox.setText(passenger.getPassengerName());
                passengerCheckBox.setTextSize(13);
                passengerCheckBox.setTextColor(Color.BLACK);
                // Each passenger checkbox reports changes to its own listener instance holding
                // this activity.
                passengerCheckBox.setOnCheckedChangeListener(new PassengerCheckListener(this));
                itemLayout.addView(passengerCheckBox);
                if (index % 4 == 0)
                {
                    passengerLayout.addView(itemLayout);
                    itemLayout = new LinearLayout(this);
                    itemLayout.setLayoutParams(itemLayoutParams);
                    itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                }
                index++;
            }
            passengerLayout.addView(itemLayout);
        }
        else
        {
            // With no locally saved passengers, the more-passenger option is hidden entirely.
            morePassengerCheck.setVisibility(View.GONE);
            morePassengerLayout.setVisibility(View.GONE);
        }

        checkBoxMusic = (CheckBox) findViewById(R.id.check_box_music);
        checkBoxVibrate = (CheckBox) findViewById(R.id.check_box_vibrate);

        startStationView.setText(fromName);
        endStationView.setText(toName);
        startTimeView.setText(trainDate);
        endTimeView.setText(trainDate);

        ImageView iv = (ImageView) this
                .findViewById(R.id.custom_loading_iv);
        AnimationDrawable animationDrawable = (AnimationDrawable) iv
                .getDrawable();

        // An AnimationDrawable stays on its first frame until start is called.
        animationDrawable.start();
        
        // Status 0 shows the notice instead of polling and 1 starts polling at once. Any other
        // value does neither, leaving the user to press the refresh button.
        if (0 == checkNetworkStatus())
        {
            stopRefresh();
            showNoticeDialog();
        }
        else if (1 == checkNetworkStatus())
        {
            startRefresh();
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // DatePicker months are zero-based, so 1 is added; a picked first month arrives as 0 and
        // is written as 1.
        trainDate = new StringBuilder(Integer.toString(year)).append("-")
                .append(Integer.toString(monthOfYear + 1)).append("-")
                .append(Integer.toString(dayOfMonth)).toString();
        trainDate = DateUtils.normalizeDate(trainDate);

        // Only the start date view is updated; endTimeView keeps the date set in onCreate.
        startTimeView.setText(trainDate);
    }

    /**
     * Stops polling and alerts before releasing the player, since the player is not released
     * anywhere else on exit.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopRefresh();
        stopAlert();
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onPause()
    {
        // Polling and alerts halt whenever the activity leaves the foreground, and nothing
        // restarts them on resume, so the user must press refresh again.
        super.onPause();
        stopRefresh();
        stopAlert();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        stopRefresh();
        stopAlert();
    }

    public void showDate(View v)
    {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        // Seeds the picker with the current trainDate. Calendar.MONTH is zero-based, which matches
        // DatePickerDialog's month argument, so no adjustment is needed.
        cal.setTime(DateUtils.parseDate(trainDate));
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, this, year, month, day).show();
    }

}
