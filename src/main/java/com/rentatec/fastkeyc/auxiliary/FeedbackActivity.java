/*
 * Shows the feedback layout with its title text taken from a string resource, and closes the
 * screen from its click handler.
 */
package com.rentatec.fastkeyc.auxiliary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentatec.fastkeyc.R;

public class FeedbackActivity extends Activity{

	private TextView cardattribute;
	private TextView titlestr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		titlestr = (TextView)findViewById(R.id.layout_name);
		titlestr.setText(getResources().getString(R.string.feedback_string));
		
	}
	
	/**
	 * Both the submit and the return button finish the activity; a click from any other view id
	 * does nothing.
	 */
	public void ButtonClick(View v) {
		switch (v.getId()){
		case R.id.Submitbutton:
			finish();
			break;
		case R.id.return_bt:
			finish();
			break;
		default:
			break;	
		}
	}
}
