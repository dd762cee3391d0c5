/*
 * Main two-page screen: page 0 queries trains between two stations, and page 1 queries one train
 * by number. onCreate sets the layout, positions the tab cursor, wires the tab headers, then
 * inflates both pages and restores the last stations, date and train number from preferenceStore.
 * City pickers report back through onActivityResult and the date picker through onDateSet. Each
 * choice is saved again, so query and queryTn read the latest values when launching ResultActivity
 * or TrainNumberActivity.
 */
package cn.velrimex.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;

import cn.velrimex.dialog.LogoutSheetDialog;
import cn.velrimex.dialog.MainApplication;
import cn.velrimex.dialog.MessageDialog;
import cn.velrimex.model.NameValueBean;
import cn.velrimex.util.DateUtils;
import cn.velrimex.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TabActivity extends BaseActivity implements
		DatePickerDialog.OnDateSetListener {

	private TextView tabTextLeft;
	private TextView tabTextRight;
	ViewPager viewPager;
	ImageView cursor;
	/**
	 * Width in pixels of the tab_scroll bitmap, set by initCursor.
	 */
	int cursorWidth;
	/**
	 * Left offset that centres the cursor under the first tab; computed in initCursor.
	 */
	int cursorOffset = 0;
	/**
	 * Starts at 0, the same page that initViews selects.
	 */
	int pageIndex = 0;
	private CheckBox checkBoxD;
	private CheckBox checkBoxZ;
	private CheckBox checkBoxT;
	private CheckBox checkBoxK;
	private CheckBox checkBoxOther;
	Button fromButton;
	Button toButton;
	private Button dateButton;
	private ImageView cityExchangeButton;
	/**
	 * Travel date text that is shown on dateButton and sent to ResultActivity. It is restored in
	 * initViews and replaced in onDateSet.
	 */
	private String date;

	/**
	 * The two inflated page layouts in page order: the station query at index 0 and the train
	 * number query at index 1.
	 */
	private List pageViews;
	// the tn tab
	private EditText trainNumberEdit;

	private void initTabListeners() {
		tabTextLeft = (TextView) findViewById(R.id.text1);
		tabTextRight = (TextView) findViewById(R.id.text2);
		// Each header's TabSwitchListener gets the index of the page it stands for, 0 or 1.
		tabTextLeft.setOnClickListener(new TabSwitchListener(this, 0));
		tabTextRight.setOnClickListener(new TabSwitchListener(this, 1));
	}

	private void initViews() {
		viewPager = (ViewPager) this.findViewById(R.id.vPager);
		pageViews = new ArrayList();
		LayoutInflater inflater = getLayoutInflater();
		// Both pages are inflated without a parent; TabPagerAdapter receives them through
		// pageViews.
		View zzLayout = inflater.inflate(R.layout.activity_tab_zz, null);
		View tnLayout = inflater.inflate(R.layout.activity_tab_tn, null);

		pageViews.add(zzLayout);
		pageViews.add(tnLayout);

		viewPager.setAdapter(new TabPagerAdapter(this, pageViews));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new TabPageChangeListener(this));

		// All five train class boxes start checked, which query handles as a case of its own when
		// building trainClass.
		checkBoxD = (CheckBox) zzLayout.findViewById(R.id.check_box_d);
		checkBoxZ = (CheckBox) zzLayout.findViewById(R.id.check_box_z);
		checkBoxT = (CheckBox) zzLayout.findViewById(R.id.check_box_t);
		checkBoxK = (CheckBox) zzLayout.findViewById(R.id.check_box_k);
		checkBoxOther = (CheckBox) zzLayout.findViewById(R.id.check_box_other);
		checkBoxD.setChecked(true);
		checkBoxZ.setChecked(true);
		checkBoxT.setChecked(true);
		checkBoxK.setChecked(true);
		checkBoxOther.setChecked(true);

		// With no stored from-station name, saveStations is called with an empty name. It writes
		// only non-empty names, so this call saves an empty map and changes nothing; the
		// to-station branch works the same way.
		if (StringUtils
				.isEmpty(preferenceStore
						.getStringValue("fromName"))) {
			saveStations("", "", null,
					null);
		}
		if (StringUtils.isEmpty(preferenceStore
				.getStringValue("toName"))) {
			saveStations(null, null, "",
					"");
		}
		fromButton = (Button) zzLayout.findViewById(R.id.btn_from_name);
		// On first run these buttons show whatever the store returns for a missing name.
		fromButton.setText(preferenceStore
				.getStringValue("fromName"));
		fromButton.setOnClickListener(new FromCityClickListener(this));

		toButton = (Button) zzLayout.findViewById(R.id.btn_to_name);
		toButton.setText(preferenceStore
				.getStringValue("toName"));
		toButton.setOnClickListener(new ToCityClickListener(this));

		cityExchangeButton = (ImageView) zzLayout
				.findViewById(R.id.btn_city_ex);
		cityExchangeButton.setOnClickListener(new SwapCityClickListener(this));

		dateButton = (Button) zzLayout.findViewById(R.id.btn_date);
		date = preferenceStore.getStringValue("date");
		// A missing date and a past date both fall back to the day after today. A date of today or
		// later is kept as stored.
		if (StringUtils.isEmpty(date)) {
			date = DateUtils.nextDay(DateUtils.today());
		} else if (DateUtils.isPastDate(date)) {
			date = DateUtils.nextDay(DateUtils.today());
		}
		// The button text is the date label, two spaces, then the date.
		dateButton.setText(getResources().getString(R.string.date) + "  "
				+ date);

		trainNumberEdit = (EditText) tnLayout.findViewById(R.id.et_train_number);
		// Prefilled with the last number that queryTn saved.
		trainNumberEdit.setText(preferenceStore.getStringValue("train_no"));
	}

	/**
	 * Centres the cursor bitmap in the left half of the screen with integer division. For example,
	 * a 720 px screen and a 120 px bitmap give (360 - 120) / 2 = 120. That offset is applied as a
	 * translation matrix and kept in cursorOffset.
	 */
	private void initCursor() {
		cursor = (ImageView) findViewById(R.id.cursor);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_scroll);
		cursorWidth = bitmap.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		cursorOffset = (screenW / 2 - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursor.setImageMatrix(matrix);
	}

	/**
	 * save the user last station bean
	 */
	public void saveStations(String fromName, String fromCode, String toName,
							 String toCode) {
		// Each side is written only when its name is non-empty, and its code is written with it
		// even if the code is null. A side passed as null keeps its stored values, so
		// saveStations(null, null, "X", "Y") updates only toName and toCode.
		Map map = new HashMap();
		if (StringUtils.isNotEmpty(fromName)) {
			map.put("fromName", fromName);
			map.put("fromCode", fromCode);
		}
		if (StringUtils.isNotEmpty(toName)) {
			map.put("toName", toName);
			map.put("toCode", toCode);
		}
		preferenceStore.saveAll(map);
	}

	/**
	 * Each goto handler ignores the View and starts one activity with no extras.
	 */
	public void gotoApp(View view) {
		startActivity(new Intent(this, AppActivity.class));
	}

	public void gotoFeedback(View view) {
		startActivity(new Intent(this, FeedbackActivity.class));
	}

	public void gotoHelp(View view) {
		startActivity(new Intent(this, HelpActivity.class));
	}

	public void gotoTicketAgent(View view) {
		startActivity(new Intent(this, TicketAgentActivity.class));
	}

	public void gotoTicketCall(View view) {
		startActivity(new Intent(this, DialActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// The resultCode, not the requestCode, picks the side. Code 1 sets the from station and
		// code 2 the to station; any other code changes nothing. Codes 1 and 2 need data with a
		// NameValueBean city extra, whose name is shown and whose value is saved as the code.
		super.onActivityResult(requestCode, resultCode, data);
		NameValueBean city = null;
		if (data != null) {
			city = (NameValueBean) data.getSerializableExtra("city");
		}
		switch (resultCode) {
			case 1:
				fromButton.setText(city.name);
				saveStations(city.name, city.value, null, null);
				break;
			case 2:
				toButton.setText(city.name);
				saveStations(null, null, city.name, city.value);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come first, because initCursor and initTabListeners look up views in
		// activity_tab. initViews then fills the pager pages.
		setContentView(R.layout.activity_tab);
		initTitle(this, "");
		initCursor();
		initTabListeners();
		initViews();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
						  int dayOfMonth) {
		// DatePicker months start at 0, hence the +1: year Y, monthOfYear 2 and day 5 build
		// "Y-3-5". That text goes through DateUtils.normalizeDate before it is saved and shown.
		date = Integer.toString(year) + "-" + Integer.toString(monthOfYear + 1)
				+ "-" + Integer.toString(dayOfMonth);
		date = DateUtils.normalizeDate(date);
		Map map = new HashMap();
		map.put("date", date);
		preferenceStore.saveAll(map);
		dateButton.setText(getResources().getString(R.string.date) + "  "
				+ date);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back shows a MessageDialog while MainApplication's enabled flag is off, which LoginTask
		// sets after a login; otherwise Back goes to the superclass. Menu opens the logout sheet.
		// The method returns false for every key and discards the superclass result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!MainApplication.getInstance().isEnabled()) {
				new MessageDialog(this, R.style.MyDialog, "", "" + appName + "",
						"", "").show();
			} else {
				super.onKeyDown(keyCode, keyEvent);
			}
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			new LogoutSheetDialog(this).show();
		}
		return false;
	}

	/**
	 * the query button handler
	 */
	public void query(View view) {
		StatService.onEvent(this, "tab", "btn_query");
		boolean valid = true;
		StringBuilder message = new StringBuilder("");
		// Both station codes must be in preferences. Each missing code adds its part to message
		// and blocks the launch, and the to-station part always begins with a comma.
		if (StringUtils
				.isEmpty(preferenceStore
						.getStringValue("fromCode"))) {
			message.append("");
			valid = false;
		}
		if (StringUtils
				.isEmpty(preferenceStore
						.getStringValue("toCode"))) {
			message.append(",");
			message.append("");
			valid = false;
		}
		// One fragment is appended per checked box, plus a leading fragment when all five are
		// checked. The result is sent as the trainClass extra.
		StringBuilder trainClass = new StringBuilder();
		if (checkBoxD.isChecked() && checkBoxZ.isChecked() && checkBoxT.isChecked()
				&& checkBoxK.isChecked() && checkBoxOther.isChecked()) {
			trainClass.append("");
		}
		if (checkBoxD.isChecked()) {
			trainClass.append("");
		}
		if (checkBoxZ.isChecked()) {
			trainClass.append("");
		}
		if (checkBoxT.isChecked()) {
			trainClass.append("");
		}
		if (checkBoxK.isChecked()) {
			trainClass.append("");
		}
		if (checkBoxOther.isChecked()) {
			trainClass.append("");
		}
		if (valid) {
			// launch the result activity
			Intent intent = new Intent(this, ResultActivity.class);
			// The codes are read back from preferences, so the stations saved by onActivityResult
			// are the ones sent, together with the date shown on dateButton.
			intent.putExtra("fromCode",
					preferenceStore
							.getStringValue("fromCode"));
			intent.putExtra("toCode",
					preferenceStore
							.getStringValue("toCode"));
			intent.putExtra("date", date);
			intent.putExtra("trainClass", trainClass.toString());
			startActivity(intent);
		} else {
			showToast(message.toString());
		}
	}

	public void queryTn(View view) {
		StatService.onEvent(this, "tab", "btn_query_tn");
		boolean valid = true;
		StringBuilder message = new StringBuilder("");
		String trainNo = trainNumberEdit.getText().toString();
		// An empty number shows a toast. Otherwise the number is saved as train_no, which
		// initViews restores next time, and passed to TrainNumberActivity.
		if (StringUtils.isEmpty(trainNo)) {
			message.append("");
			valid = false;
		}
		if (valid) {
			Map map = new HashMap();
			map.put("train_no", trainNo);
			preferenceStore.saveAll(map);
			// launch the train number activity
			Intent intent = new Intent(this, TrainNumberActivity.class);
			intent.putExtra("train_no", trainNo);
			startActivity(intent);
		} else {
			showToast(message.toString());
		}
	}

	public void showDate(View view) {
		// The picker opens on the current date. Calendar.MONTH starts at 0 just like the picker's
		// month, so no adjustment is needed here; the choice returns through onDateSet.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(DateUtils.parseDate(date));
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, this,
				year, month, day);
		datePickerDialog.show();
	}
}
