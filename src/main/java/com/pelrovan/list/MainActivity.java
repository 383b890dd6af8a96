/*
 * Shows the downloaded ads as a list built in code, or a centered message when AdRepository has no
 * titles. When the list shows, one view report per ad ID is sent through AdReportTask. Tapping a
 * row sends a click report and launches that position's stored action: a URI view, the dialer, the
 * SMS app or an email chooser. Tapping the empty message creates a new AppList, which starts a new
 * download, and one second later reopens this screen and finishes the current one. intentTypes and
 * intents are read by row position, so they must line up with the adapter's rows.
 */
package com.pelrovan.list;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import java.util.UUID;

public class MainActivity extends Activity {
	String identity = "";
	/**
	 * Set to "Click" or "View" just before the matching AdReportTasks are created, so it holds the
	 * kind of report started last.
	 */
	String View_Click = "View";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		// Holds null when the launching intent carries no "identity" extra.
		identity = getIntent().getStringExtra("identity");

		LayoutParams listParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		LinearLayout maincontainer = new LinearLayout(this);
		ListView list = new ListView(this);
		list.setLayoutParams(listParams);
		Resources resources = null;
		Drawable drawable = null;
		int[] attrs = new int[] { android.R.attr.listSelector };

		// Takes the platform list selector from the default list view style. The TypedArray is
		// recycled once it has been read.
		TypedArray styled = obtainStyledAttributes(null, attrs,
				android.R.attr.listViewStyle, 0);
		drawable = styled.getDrawable(0);
		styled.recycle();
		list.setSelector(drawable);

		resources = this.getResources();
		drawable = resources
				.getDrawable(android.R.drawable.divider_horizontal_dark);

		AdListAdapter adapter = new AdListAdapter(this, this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ItemClickListener(this));

		TextView empty = new TextView(getApplicationContext());
		LayoutParams emptyParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		empty.setGravity(Gravity.CENTER);
		emptyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		empty.setTextSize(20);
		empty.setText("\u0627\u0631\u062a\u0628\u0627\u0637 \u0628\u0627 \u0633\u0631\u0648\u0631 \u0645\u06cc\u0633\u0631 \u0646\u0634\u062f. \u0644\u0637\u0641\u0627 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u062f\u0633\u062a\u06af\u0627\u0647 \u0631\u0627 \u0628\u0631\u0631\u0633\u06cc \u0646\u0645\u0627\u06cc\u06cc\u062f");
		empty.setLayoutParams(emptyParams);

		ImageView img = new ImageView(getApplicationContext());
		LayoutParams imgParams = new LayoutParams(50, 50);
		imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		img.setImageResource(android.R.drawable.spinner_background);

		img.setLayoutParams(imgParams);
		empty.setOnClickListener(new ViewClickListener(this));
		
		// The list or empty view is chosen once here from the repository's current state. Ads
		// arriving later do not swap the view until the activity is created again.
		if (AdRepository.titles.size() != 0) {
			senddisplayallmessage();
			maincontainer.addView(list, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		} else {
			maincontainer.addView(empty, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		}

		setContentView(maincontainer);

	}

	private void sendclickmessage(int index) {
		this.View_Click = "Click";
		AdReportTask report = new AdReportTask(this, index);
		report.execute();

	}

	private void senddisplayallmessage() {
		this.View_Click = "View";
		// Starts one task per index from 0 to adIds.size()-1, so three ad IDs start three tasks.
		// The bound comes from adIds, not titles.
		for (int i = 0; i < AdRepository.adIds.size(); i++) {
			AdReportTask display = new AdReportTask(this, i);
			display.execute();
		}
	}

	final void start_intent(int position) {
		// The click report goes out before the switch, so it is sent even when no app handles the
		// intent or the type matches no case. A type matching no case does nothing. A null type
		// throws NullPointerException, which the catch below does not handle.
		sendclickmessage(position);
		try {
			switch (AdRepository.intentTypes.get(position)) {
			case "view":
				Intent ViewToDataList = new Intent(Intent.ACTION_VIEW);
				ViewToDataList.setData(Uri.parse(AdRepository.intents.get(position)));
				startActivity(ViewToDataList);
				break;

			case "call":
				Intent CallToDataList = new Intent(Intent.ACTION_VIEW);
				// ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather
				// than placing the call; "123" becomes "tel:123".
				CallToDataList.setData(Uri.parse("tel:" + AdRepository.intents.get(position)));
				startActivity(CallToDataList);
				break;

			case "sms":
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				// The SMS target is set through the type and the "address" extra, with no data
				// URI.
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.putExtra("address", AdRepository.intents.get(position));
				smsIntent.putExtra("sms_body","درخواست اطلاعات بیشتر");
				startActivity(smsIntent);

				break;

			case "email":

				Intent emailIntent = new Intent(Intent.ACTION_SEND);

				/* Fill it with Data */
				emailIntent.setType("text/html");
				// EXTRA_EMAIL expects an array, so the single stored address is wrapped in one.
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { AdRepository.intents.get(position) });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "درخواست اطلاعات بیشتر");
				emailIntent.putExtra(Intent.EXTRA_TEXT, "متن درخواست خود را بنویسید ...");

				/* Send it off to the Activity-Chooser */
				startActivity(Intent.createChooser(emailIntent, "Send Email"));

				break;
			}
		} catch (ActivityNotFoundException e) {
			// A missing handler app is reported through AdInfoSender as source, details and
			// adType: "opening ad", the exception text and "AppList".
			new com.pelrovan.com.pelrovan.gen.AdInfoSender(getApplicationContext()).execute(new String[]{
				"opening ad", e.toString(), "AppList"});
		}

	}
	
	public String getId1()
	{
		final String androidId;
		String lId = "";

		androidId = "" + android.provider.Settings.Secure.getString(getApplicationContext()
				.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);

		// Same derivation as AdInfoSender.getDeviceUuid, so both return the same string on a given
		// device.
		UUID deviceUuid = new UUID(androidId.hashCode() + Build.MANUFACTURER.hashCode(),
				((long) Build.PRODUCT.hashCode() << 32) | Build.MODEL.hashCode());
		lId = deviceUuid.toString();

		return lId;
	}

	public String get_network (Context context)
	{
		String connectionStatus="";
	    TelephonyManager mTelephonyManager = (TelephonyManager)
	            context.getSystemService(Context.TELEPHONY_SERVICE);
	    // Reads the radio type from the given context's TelephonyManager.
	    int networkType = mTelephonyManager.getNetworkType();

	    switch (networkType)
	    {
	        case TelephonyManager.NETWORK_TYPE_1xRTT: connectionStatus="1xRTT"; break;
	        case TelephonyManager.NETWORK_TYPE_CDMA: connectionStatus="CDMA"; break;
	        case TelephonyManager.NETWORK_TYPE_EDGE: connectionStatus="EDGE"; break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_0: connectionStatus="EVDO rev. 0"; break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_A: connectionStatus="EVDO rev. A"; break;
	        case TelephonyManager.NETWORK_TYPE_GPRS: connectionStatus="GPRS"; break;
	        case TelephonyManager.NETWORK_TYPE_HSDPA: connectionStatus="HSDPA"; break;
	        case TelephonyManager.NETWORK_TYPE_HSPA: connectionStatus="HSPA"; break;
	        case TelephonyManager.NETWORK_TYPE_HSUPA: connectionStatus="HSUPA"; break;
	        case TelephonyManager.NETWORK_TYPE_UMTS: connectionStatus="UMTS"; break;
	        case TelephonyManager.NETWORK_TYPE_EHRPD: connectionStatus="eHRPD"; break;
	        case TelephonyManager.NETWORK_TYPE_EVDO_B: connectionStatus="EVDO rev. B"; break;
	        case TelephonyManager.NETWORK_TYPE_HSPAP: connectionStatus="HSPA+"; break;
	        case TelephonyManager.NETWORK_TYPE_IDEN: connectionStatus="iDen"; break;
	        case TelephonyManager.NETWORK_TYPE_LTE: connectionStatus="LTE"; break;
	        case TelephonyManager.NETWORK_TYPE_UNKNOWN: connectionStatus="Unknown"; break;
	        // A type not listed above returns an empty string.
	        default: break;
	    }
	    return connectionStatus;
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	
	}	
}
