/*
 * Shows a two-button exit confirmation and reports the choice to the caller through the activity
 * result. onCreate presets RESULT_CANCELED, so any way of closing other than the confirm button
 * reads as cancel.
 */
package com.lanlatra.galaxy.community.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;

public class PublishPostExitActivity extends BaseWhiteActivity implements
		View.OnClickListener {

	private Button confirmButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_dialog_publish_exit);
		setResult(RESULT_CANCELED);
		confirmButton = (Button) findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_button:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.cancel_button:
			// Leaves the preset RESULT_CANCELED in place.
			finish();
			break;
		}
	}
}
