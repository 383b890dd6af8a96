/*
 * Click handler that finishes the MainActivity it was given and does nothing else.
 */
package com.pelrovan.splash;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final MainActivity activity;

	CloseClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
