/*
 * Collects a feedback text and an optional mobile number and sends both with FeedbackTask.
 * sumbitFeedback rejects blank text, or text over 200 chars, with a toast before showing progress;
 * the mobile field is passed on unchecked.
 */
package cn.velrimex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.velrimex.activity.R;

import cn.velrimex.util.StringUtils;

public class FeedbackActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initTitle(this);
		contentEdit = (EditText) findViewById(R.id.et_content);
		mobileEdit = (EditText) findViewById(R.id.et_mobile);
	}
	
	public void sumbitFeedback(View view) {
		StatService.onEvent(this, "feedback", "sumbit_feed_back");
		String content = contentEdit.getText().toString();
		String mobile = mobileEdit.getText().toString();
		if(StringUtils.isBlank(content)) {
			showToast("建议内容不能为空！");
			return;
		}
		// length() counts UTF-16 units, so the limit is 200 chars, not bytes.
		if(content.length() > 200) {
			showToast("建议内容最多200个字！");
			return;
		}
		progressDialog.show();
	 	new FeedbackTask(this).execute(new String[] {content, mobile});
	}
	
	EditText contentEdit;
	EditText mobileEdit;
}
