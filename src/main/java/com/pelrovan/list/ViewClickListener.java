/*
 * Handles a tap on the empty-state message. It builds an AppList from the application context,
 * which starts a new ad download, and posts a DisplayRunnable that shows the ad screen and closes
 * this activity one second later.
 */
package com.pelrovan.list;

import android.os.Handler;
import android.view.View;

	 class ViewClickListener implements View.OnClickListener {
		 final MainActivity activity;
	
		 ViewClickListener(MainActivity activity)
		 {
			 this.activity = activity;
		 }
		 
		 

		@Override
		public void onClick(View v) {

			AppList Data = new AppList(activity.getApplicationContext());
			// onClick runs on the UI thread, so this Handler posts to the main looper.
			Handler handler = new Handler();
			handler.postDelayed(new DisplayRunnable(this, Data), 1000);
		}
	}
