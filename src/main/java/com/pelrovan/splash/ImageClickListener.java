/*
 * Click handler that calls start_intent on its MainActivity, just as YesClickListener does.
 */
package com.pelrovan.splash;

import android.view.View;

class ImageClickListener implements View.OnClickListener {

	final MainActivity activity;

	ImageClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.start_intent();
	}
}
