/*
 * Shows the help layout, sets its title from the usinghelp string and closes when the return
 * button is clicked.
 */
package com.rentatec.fastkeyc.auxiliary;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.rentatec.fastkeyc.R;

public class UsinghelpActivity extends Activity
{
	private TextView titlestr;
	private TextView cardattribute;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usinghelp);

		titlestr = (TextView) findViewById(R.id.layout_name);
		titlestr.setText(getResources().getString(R.string.usinghelp_string));		
	}

	/**
	 * Switches on the clicked view's id; only the return button has an effect.
	 */
	public void ButtonClick(View v)
	{
		switch (v.getId())
		{
		case R.id.return_bt:
			UsinghelpActivity.this.finish();
			break;
		}
	}
}
