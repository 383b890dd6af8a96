package com.pelrovan.splash;

import android.view.View;

/**
 * Opens the ad's target through start_intent.
 */
class YesClickListener implements View.OnClickListener {

	final MainActivity activity;

	YesClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.start_intent();
	}
}
