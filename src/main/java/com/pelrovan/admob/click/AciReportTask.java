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
	final ClickView clickView;
	
	AciReportTask(ClickView view){clickView = view;}
	
	@Override
	protected Void doInBackground(Void... p) {
		clickView.httpClient=new HttpRequester();
		ArrayList<BasicNameValuePair> u = new ArrayList<BasicNameValuePair>(); 
		ArrayList<BasicNameValuePair> v = new ArrayList<BasicNameValuePair>();
		String tmDevice = new DeviceIdentity(clickView.getContext()).getDeviceId();						
		String network = clickView.getNetworkTypeName(clickView.getContext());			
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
	    
	    v.add(new BasicNameValuePair("Accept","application/json"));
	    u.add(new BasicNameValuePair("phoneId1",clickView.getId1()));
	    u.add(new BasicNameValuePair("phoneId2",tmDevice));
	    u.add(new BasicNameValuePair("packageName",clickView.getContext().getPackageName()));
	    u.add(new BasicNameValuePair("adId",clickView.adId));
	    u.add(new BasicNameValuePair("ip",""));
	    u.add(new BasicNameValuePair("networkType",network));
	    u.add(new BasicNameValuePair("carrierName",carrierName));
	    u.add(new BasicNameValuePair("manufacturer",manufacturer));
	    u.add(new BasicNameValuePair("model",modelName));
	    u.add(new BasicNameValuePair("device",device));
	    u.add(new BasicNameValuePair("product",product));
	    u.add(new BasicNameValuePair("Version",pv));
	    u.add(new BasicNameValuePair("sdkVersion",vSdk));
	    u.add(new BasicNameValuePair("latitude","1"));
	    u.add(new BasicNameValuePair("longitude","1"));
	    u.add(new BasicNameValuePair("token_identity",clickView.token));
	    u.add(new BasicNameValuePair("screenSize",ss));

		try {
	    clickView.httpClient.request(HttpMethod.POST, "https://webservice.adnetwork.example/ads.svc/pbaci/",v, u);
		} catch (Exception e) {
			new AdInfoSender(clickView.appContext).execute(new String[]{"aci webservice",e.toString(),"banner"});
			e.printStackTrace();
		}
		return null;
		
	}
	
}
