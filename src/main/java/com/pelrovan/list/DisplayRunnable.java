/*
 * Opens the ad screen through AppList.Display, then finishes the activity held by the listener, so
 * the empty-state screen is replaced by a new one.
 */
package com.pelrovan.list;

class DisplayRunnable implements Runnable{

	final ViewClickListener viewListener;
	final AppList appList;
	
	DisplayRunnable(ViewClickListener viewListener,AppList appList)
	{
		this.viewListener = viewListener;
		this.appList=appList; 
	}
	@Override
	public void run() {
		appList.Display();
		viewListener.activity.finish();
	}

}
