/*
 * Lets the user pick or type a phone number, optionally prefix an area code, and hand the result
 * to DialService with speaker and retry options. onCreate wires each control to onClick. Tapping
 * the number field opens a list of area codes handled by DialItemListener. The dial button calls
 * dialNumber, which reads the checkboxes at that moment.
 */
package cn.velrimex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.velrimex.service.DialService;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;

public class DialActivity extends BaseActivity implements View.OnClickListener{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dial);
		initTitle(this, "");
		StatService.onEvent(this, "dial", "open");
		areaCodeEdit = (EditText) findViewById(R.id.et_area_num);
		
		phoneNumberEdit = (AutoCompleteTextView) findViewById(R.id.phone_number);
		// Starts with the first preset number and puts the cursor after its last character.
		phoneNumberEdit.setText(phoneNumbers[0]);
		phoneNumberEdit.setOnClickListener(this);
		Spannable text = phoneNumberEdit.getEditableText();
		Selection.setSelection(text, phoneNumberEdit.getText().length());
		
		phoneNumberEdit.setOnClickListener(this);
		
		areaCodeCheck = (CheckBox) findViewById(R.id.check_area_num);
		areaCodeCheck.setOnClickListener(this);
		
		retryCheck = (CheckBox) findViewById(R.id.dtwz);
		retryCheck.setOnClickListener(this);
		
		speakerCheck = (CheckBox) findViewById(R.id.mianti);
		speakerCheck.setOnClickListener(this);
		
		dialButton = (Button) findViewById(R.id.btn_dial);
		dialButton.setOnClickListener(this);
		
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dial:
			dialNumber();
			break;
		case R.id.phone_number:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			DialItemListener listener  =new DialItemListener(this);
			builder.setTitle("").setItems(areaCodes, listener).show();
			break;
		case R.id.check_area_num:
			// The area code field is editable only while its checkbox is ticked.
			if(areaCodeCheck.isChecked()){
				areaCodeEdit.setEnabled(true);
			} else {
				areaCodeEdit.setEnabled(false);
			}
			break;
		default:
			break;
		}
	}
	
	private void dialNumber() {
		StatService.onEvent(this, "dial", "btn_dial");
		String number = phoneNumberEdit.getText().toString();
		Editable areaNumEditable = areaCodeEdit.getText();
		if(areaNumEditable != null) {
			String areaNum = areaNumEditable.toString();
			if(areaNum != null && !areaNum.equals("") && areaCodeCheck.isChecked()) {
				// The trimmed area code is prefixed only when it is non-empty and its box is
				// checked; the number itself is not trimmed. Area A and number N give AN.
				number = areaNum.trim() + number;
			}
		}
		// Any running DialService is stopped before it is started again with the new extras.
		stopService( new Intent( this,DialService.class));
        Intent dialIntent = new Intent(this,DialService.class);
        dialIntent.putExtra("phone_num",number);
        // speaker is added only when checked, so the extra is absent otherwise; retry_count is 0
        // when the retry box is checked and 1 when it is not.
        if(speakerCheck.isChecked()) {
        	dialIntent.putExtra("speaker", true);
        }
        if(retryCheck.isChecked()) {
        	dialIntent.putExtra("retry_count", 0);
        } else {
        	dialIntent.putExtra("retry_count", 1);
        }
        startService(dialIntent);
	}
	
	private CheckBox areaCodeCheck;
	private CheckBox retryCheck;
	private CheckBox speakerCheck;
	private EditText areaCodeEdit;
	AutoCompleteTextView phoneNumberEdit;
	private Button dialButton;
	
	String[] phoneNumbers = new String[]{
		"",
		"",
		"",
	};
	
	private String[] areaCodes = new String[]{
		"",
		"",
		"",
	};
}
