/*
 * Reports an ad click to the ad web service from a background thread: it gathers device, network,
 * carrier, build and app details from the owning ClickView, packs them as form parameters with an
 * Accept header asking for JSON, and posts them once. The ClickView supplies the context, the id
 * from getId1, the token and the adId, which must be set before execute is called, as
 * LinkTouchListener does. Any exception from the request is reported through AdInfoSender, and the
 * task returns nothing.
 */
package com.pelrovan.admob.click;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.pelrovan.com.pelrovan.gen.AdInfoSender;
import com.pelrovan.com.pelrovan.gen.DeviceIdentity;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.HttpMethod;
import com.pelrovan.com.pelrovan.gen.HttpRequester;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

class AciReportTask extends AsyncTask<Void, Void, Void> {
	/**
	 * The view whose context, identifiers and httpClient field the task reads and writes; the UI
	 * thread uses the same object.
	 */
	final ClickView clickView;
	
	AciReportTask(ClickView view){clickView = view;}
	
	@Override
	protected Void doInBackground(Void... p) {
		// A fresh requester is stored on the view for each report and replaces any earlier one.
		clickView.httpClient=new HttpRequester();
		ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>(); 
		ArrayList<BasicNameValuePair> headers = new ArrayList<BasicNameValuePair>();
		String phoneId2 = new DeviceIdentity(clickView.getContext()).getDeviceId();						
		String network = clickView.getNetworkTypeName(clickView.getContext());			
		// The carrier name is read from the telephony service on the worker thread each time the
		// task runs.
		String carrierName= ((TelephonyManager)clickView.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		String manufacturer = android.os.Build.MANUFACTURER;
		String modelName = android.os.Build.MODEL;
		String device = android.os.Build.DEVICE;
		String product = android.os.Build.PRODUCT;
		String pv=DeviceInfo.getAppVersion(clickView.getContext());
		String ss=DeviceInfo.getScreenSize(clickView.getContext());
	    String vSdk = android.os.Build.VERSION.SDK;    
	    String packName = clickView.getContext().getPackageName();
	    String androidId = Secure.getString(clickView.getContext().getContentResolver(), Secure.ANDROID_ID);			    
	    
	    headers.add(new BasicNameValuePair("Accept","application/json"));
	    parameters.add(new BasicNameValuePair("phoneId1",clickView.getId1()));
	    parameters.add(new BasicNameValuePair("phoneId2",phoneId2));
	    parameters.add(new BasicNameValuePair("packageName",clickView.getContext().getPackageName()));
	    parameters.add(new BasicNameValuePair("adId",clickView.adId));
	    // The ip, latitude and longitude parameters are sent as fixed values and are not read from
	    // the device.
	    parameters.add(new BasicNameValuePair("ip",""));
	    parameters.add(new BasicNameValuePair("networkType",network));
	    parameters.add(new BasicNameValuePair("carrierName",carrierName));
	    parameters.add(new BasicNameValuePair("manufacturer",manufacturer));
	    parameters.add(new BasicNameValuePair("model",modelName));
	    parameters.add(new BasicNameValuePair("device",device));
	    parameters.add(new BasicNameValuePair("product",product));
	    parameters.add(new BasicNameValuePair("Version",pv));
	    parameters.add(new BasicNameValuePair("sdkVersion",vSdk));
	    parameters.add(new BasicNameValuePair("latitude","1"));
	    parameters.add(new BasicNameValuePair("longitude","1"));
	    // token comes from the layout's identity attribute in ClickView.init, so it stays null
	    // when the view was built without attributes.
	    parameters.add(new BasicNameValuePair("token_identity",clickView.token));
	    parameters.add(new BasicNameValuePair("screenSize",ss));

		try {
	    clickView.httpClient.request(HttpMethod.POST, "https://webservice.adnetwork.example/ads.svc/pbaci/",headers, parameters);
		} catch (Exception e) {
			// A failure such as a network error is forwarded to AdInfoSender, tagged with the
			// service name and "banner", and is then printed; the click handling in
			// LinkTouchListener does not wait on this task.
			new AdInfoSender(clickView.appContext).execute(new String[]{"aci webservice",e.toString(),"banner"});
			e.printStackTrace();
		}
		return null;
		
	}
	
}
