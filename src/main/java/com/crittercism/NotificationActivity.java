package com.crittercism;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The feedback forum's about page, opened from a feedback thread's "/mobile/about" link (extra
 * com.crittercism.about_us).
 */
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		if (getIntent().getBooleanExtra("com.crittercism.about_us", false)) {
			text.setText("About this feedback forum\n\nYour reports, ideas and questions go to the developers of this app, "
					+ "who read them, answer them and use them to make the app better.");
		}
		setContentView(text);
	}
}
