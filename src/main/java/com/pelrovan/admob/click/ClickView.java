/*
 * A WebView banner ad that builds a request URL from device and network details during
 * construction, then waits on a background task until the ad service reports availability before
 * loading the ad page. ClickWebViewClient shows the view only after a page finishes without error,
 * and the two share the static pageLoadOk flag. LinkTouchListener turns taps on specially
 * formatted links into click reports and intents. On attach the view sizes itself to a 320 by 48
 * dp banner, and it turns JavaScript off whenever its window is not visible.
 */
package com.pelrovan.admob.click;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelrovan.com.pelrovan.gen.AdInfoSender;
import com.pelrovan.com.pelrovan.gen.DeviceIdentity;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.HttpRequester;

import java.util.UUID;

public class ClickView extends WebView {
	public String adId;
	public String token;
	Context appContext;
	/**
	 * This flag is static, so every ClickView instance shares it. ClickWebViewClient sets it true
	 * when a page starts and false on an error, and a finished page is shown only while it is
	 * true.
	 */
	static boolean pageLoadOk=true;
	/**
	 * AciReportTask assigns this on each click report, so it is null until the first report.
	 */
	HttpRequester httpClient;
	private Handler handler;		
	public ClickView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
    	appContext = context;
		init(context, attrs); 
		// Only this constructor also loads a fixed page right after init; the ad URL that
		// LoadUrlTask loads later replaces it.
		loadUrl("http://google.com");
		
	}

	public ClickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	public ClickView(final Context context) {
		super(context);
		init(context,null);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ClickView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ClickView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		init(context, attrs);
	}


	@SuppressWarnings("deprecation")
	private void init(Context context, AttributeSet attrs) {
		appContext = context;
		if(attrs!=null)
			token = attrs.getAttributeValue(null, "identity");
		super.clearCache(true);
		// This view is passed twice, and ClickWebViewClient keeps only the first argument.
		setWebViewClient(new ClickWebViewClient(this,this));
		setFocusable(false);
		setFocusableInTouchMode(false);
		setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		// With the cache cleared above and caching turned off here, each load fetches fresh
		// content.
		getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		getSettings().setJavaScriptEnabled(true);	
		handler = new Handler();
		
				
		String network = getNetworkTypeName(getContext());			
		String carrierName= ((TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
		String manufacturer = android.os.Build.MANUFACTURER;
	    String modelName = android.os.Build.MODEL;
	    String device = android.os.Build.DEVICE;
	    String product = android.os.Build.PRODUCT;
	    String vSdk = android.os.Build.VERSION.SDK;    
	    String packName = this.getContext().getPackageName();
		String userId="";
		// This hides API levels below HONEYCOMB_MR1 and exactly HONEYCOMB_MR2. The unconditional
		// hide below covers all other levels, so every view starts invisible until onPageFinished
		// shows it.
		if (Integer.valueOf(vSdk) < Build.VERSION_CODES.HONEYCOMB_MR1 || Integer.valueOf(vSdk)==Build.VERSION_CODES.HONEYCOMB_MR2){
			setVisibility(View.INVISIBLE);
		}
	    String pid2 = new DeviceIdentity(getContext()).getDeviceId();
	    String pv=DeviceInfo.getAppVersion(getContext());
	    String ss=DeviceInfo.getScreenSize(getContext());

		// Most values go through Uri.encode, but sdk, pn, id, pid1, pid2 and ss are appended raw.
		// id is always empty here.
		String urlString= "https://webservice.adnetwork.example/ad.aspx?n="+Uri.encode(network)+"&c="+Uri.encode(carrierName)+"&m="+Uri.encode(manufacturer)+"&md="+Uri.encode(modelName)+"&pv="+Uri.encode(pv)+"&sdk="+vSdk+"&token="+Uri.encode(token)+"&pn="+packName+ "&id="+userId+"&dev="+Uri.encode(device)+"&pr="+Uri.encode(product)+"&pid1="+getId1()+"&pid2="+pid2+"&ss="+ss;
		setVisibility(View.INVISIBLE);

		// The thread pool executor lets this possibly endless polling task run alongside other
		// AsyncTasks, such as AciReportTask started with execute, instead of holding up the
		// default serial executor.
		new LoadUrlTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, urlString);
	    
	    
	    setOnTouchListener(new LinkTouchListener(this));
	}
	

	/**
	 * Maps the telephony network type constant to a display name. NETWORK_TYPE_UNKNOWN gives
	 * "Unknown", and any type not listed, such as a newer one, falls through to an empty string.
	 */
	public String getNetworkTypeName(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int netType = tm.getNetworkType();
		String netTypeName = "";
		switch (netType) {
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			netTypeName =  "Unknown";
			break;

		//네트워크 타입이 해당되는 것으로 추정되는 것
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			netTypeName = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			netTypeName = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			netTypeName = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			netTypeName = "eHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			netTypeName = "EVDO rev. 0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			netTypeName = "EVDO rev. A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			netTypeName = "EVDO rev. B";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			netTypeName = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			netTypeName = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			netTypeName = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			netTypeName = "HSPA+";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			netTypeName = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			netTypeName = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			netTypeName = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			netTypeName = "UMTS";
			break;

		// 추정이 불가한 경우
		default:
			break;
		}
		return netTypeName;
	}
	
	// Builds a device id from ANDROID_ID and build properties
	public  String getId1() {
		// Prefixing with "" turns a null ANDROID_ID into the text "null", so the hashCode call
		// below does not throw.
		final String androidId = "" + Secure.getString(getContext().getContentResolver(), Secure.ANDROID_ID);
	    String model = android.os.Build.MODEL;
	    String manufacturer = android.os.Build.MANUFACTURER;
	    String product = android.os.Build.PRODUCT;
		// The most significant half is the int sum of the ANDROID_ID and manufacturer hashes,
		// which can wrap before it is widened. The least significant half ORs the model hash with
		// the product hash shifted up 32 bits: a model hash of 5 and a product hash of 2 give
		// 0x0000000200000005, while a negative model hash sign-extends and sets all upper bits.
		// The same device gives the same result on every call.
		String id1=new UUID(androidId.hashCode()+ manufacturer.hashCode(), (long) model.hashCode() | ((long)product.hashCode() << 32)).toString();
		return id1;
    }
	@Override
	protected void onAttachedToWindow() {
		try{
			super.onAttachedToWindow();
			// If the view has no layout params, this path throws; the catch block then reports the
			// error and registers a LayoutWatcher.
			ViewGroup.LayoutParams params = getLayoutParams();
	        Context context = getContext();
	        Resources resources = context.getResources();
	        DisplayMetrics metrics = resources.getDisplayMetrics();
	        float density = metrics.density;
	        
	        
	        // The dp sizes are converted to pixels: a density of 2.0 gives 640 by 96.
	        params.width = (int) (320 * density);
	        params.height = (int) (48 * density);
	        
	        setMeasuredDimension(params.width, params.height);
	        setLayoutParams(params);
		}catch(Exception e){
			new AdInfoSender(appContext).execute(new String[]{" onAttachedToWindow",e.toString(),"banner"});
				Log.e("Click Client", "Error while calling onAttachedToWindow()", e);		

		
        // This runs only after a failure above, because it sits inside the catch block.
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();

	        LayoutWatcher layoutWatcher = new LayoutWatcher(this);
	        viewTreeObserver.addOnGlobalLayoutListener(layoutWatcher);

	    }
	}

	
	@Override
	@Deprecated
	public void onChildViewAdded(View parent, View child) {
		super.onChildViewAdded(parent, child);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// JavaScript is disabled whenever the window is hidden or gone and is enabled again once
		// it is visible, so page scripts do not run while the window cannot be seen.
		if (visibility != View.VISIBLE) {
			getSettings().setJavaScriptEnabled(false);
			super.getSettings().setJavaScriptEnabled(false);
		} else {
			getSettings().setJavaScriptEnabled(true);
		}
	}
	
}
