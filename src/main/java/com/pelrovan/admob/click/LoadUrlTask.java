/*
 * Waits on a worker thread until AdHttpClient.checkAdAvailable returns true, retrying every two
 * seconds, and then loads the given URL into the owning ClickView on the UI thread. Each failure
 * is reported through AdInfoSender. The loop has no limit, so loadUrl runs only once a check
 * succeeds.
 */
package com.pelrovan.admob.click;

import android.os.AsyncTask;

import com.pelrovan.com.pelrovan.gen.AdHttpClient;
import com.pelrovan.com.pelrovan.gen.AdInfoSender;

class LoadUrlTask extends AsyncTask<String, Void, Void>{
	String url ="";
	final ClickView owner;

	LoadUrlTask(ClickView owner) {
		this.owner = owner;
	}
	@Override
	protected Void doInBackground(String... params) {
		url = params[0];
		AdHttpClient adClient = new AdHttpClient();
		Boolean adRequestSucceed=false;
		try {
			adRequestSucceed = adClient.checkAdAvailable();
		} catch (Exception e1) {
			new AdInfoSender(owner.appContext).execute(new String[]{"le webservice",e1.toString(),"banner"});
			e1.printStackTrace();
		}
		// Poll every two seconds until the ad service reports success
		while(!(adRequestSucceed)){
			try {
				Thread.sleep(2000);
				 adRequestSucceed = adClient.checkAdAvailable();
			} catch (Exception e) {
				new AdInfoSender(owner.appContext).execute(new String[]{"le webservice or sleep thread",e.toString(),"banner"});
			}
		}
		return null;
	}
	
	 @Override
	 protected void onPostExecute(Void result) {
		 owner.loadUrl(url);
	     super.onPostExecute(result);
	 }
}
