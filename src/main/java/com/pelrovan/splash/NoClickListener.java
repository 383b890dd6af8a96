/*
 * Click handler that finishes its MainActivity, the same action as CloseClickListener.
 */
package com.pelrovan.splash;

import android.view.View;

class NoClickListener implements View.OnClickListener {

	final MainActivity activity;

	NoClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
