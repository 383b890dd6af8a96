/*
 * Shows one cached splash ad full screen and handles the user's answer. onCreate loads the ad's
 * XML into SplashAdLoader's static fields, decodes the cached image and reports a view. It then
 * builds the layout in code: either the image with an X button, or a bottom bar with yes and no
 * buttons, depending on imageClick. A yes or image tap leads to start_intent, which reports a
 * click, opens the ad's target as a link, dialer, SMS or email, and then finishes. Any failure
 * while building the screen is reported and finishes the activity.
 */
package com.pelrovan.splash;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

public class MainActivity extends Activity {
	/**
	 * Filled from the launching intent: the image path relative to the files directory and the XML
	 * name handed to the loader.
	 */
	String xml_name = "", img_name = "";
	RelativeLayout scrollView ,  relative;
	String identity = "";
	/**
	 * Set just before each report; AdReportTask copies it in its constructor.
	 */
	String View_Click = "View";

	private void sendclickmessage() {
		View_Click = "Click";
		new com.pelrovan.splash.AdReportTask(MainActivity.this).execute();
	}

	private void senddisplaymessage() {
		View_Click="View";
		new com.pelrovan.splash.AdReportTask(MainActivity.this).execute();
	}


	/**
	 * Reports the click before acting. An unknown viewType opens nothing but still finishes. For
	 * "view" with an empty target it returns early without calling finish. An
	 * ActivityNotFoundException is reported, and the activity still finishes.
	 */
	final void start_intent() {
		sendclickmessage();
		try {
			switch (SplashAdLoader.viewType) {
				case "view":
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(SplashAdLoader.intent));
					if (!SplashAdLoader.intent.equals(""))
						startActivity(intent);
					else
						return;
					break;
				case "call":
					Intent callIntent = new Intent(Intent.ACTION_VIEW);
					// ACTION_VIEW on a tel: URI opens the dialer with the number filled in; it
					// does not place the call.
					callIntent.setData(Uri.parse("tel:" + SplashAdLoader.intent));
					startActivity(callIntent);
					break;
				case "sms":
					Intent smsIntent = new Intent(Intent.ACTION_VIEW);
					// Targets the SMS app by MIME type, passing the recipient and a preset body as
					// extras.
					smsIntent.setType("vnd.android-dir/mms-sms");
					smsIntent.putExtra("address", SplashAdLoader.intent);
					smsIntent.putExtra("sms_body", "درخواست اطلاعات بیشتر");
					startActivity(smsIntent);
					break;
				case "email":
					// Wraps ACTION_SEND in a chooser so the user picks the mail app, with the
					// address, subject and body prefilled.
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/html");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{SplashAdLoader.intent});
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "درخواست اطلاعات بیشتر");
					emailIntent.putExtra(Intent.EXTRA_TEXT, "متن درخواست خود را بنویسید ...");
					startActivity(Intent
							.createChooser(emailIntent, "Send Email"));
					break;
			}
		} catch (ActivityNotFoundException e) {
			new com.pelrovan.com.pelrovan.gen.AdInfoSender(getApplicationContext()).execute("opening ad", e.toString(), "Splash");
		}
		finish();
	}

	/**
	 * Uses the same derivation as AdDownloadTask.getDeviceId, so download and report requests send
	 * the same phoneId1 for a device.
	 */
	public String getId1() {
		final String androidId;
		androidId = "" + Settings.Secure.getString(getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);

		String model = Build.MODEL;
		String man = Build.MANUFACTURER;
		String product = Build.PRODUCT;

		UUID deviceUuid = new UUID(androidId.hashCode() + man.hashCode(), ((long) product.hashCode() << 32) | model.hashCode());

		return deviceUuid.toString();
	}

	/**
	 * Uses the same mapping as AdDownloadTask.getNetworkTypeName; unlisted types give "".
	 */
	public String get_network(Context contex) {
		TelephonyManager TelephonyMgr = (TelephonyManager) contex.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = TelephonyMgr.getNetworkType();
		String res = "";
		switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				res = "1xRTT";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				res = "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				res = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				res = "eHRPD";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				res = "EVDO rev. 0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				res = "EVDO rev. A";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				res = "EVDO rev. B";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				res = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				res = "HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				res = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				res = "HSPA+";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				res = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				res = "iDen";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				res = "LTE";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				res = "UMTS";
				break;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				res = "Unknown";
				break;
		}

		return res;
	}

	@Override
	public void onBackPressed() {
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		img_name = getIntent().getStringExtra("img_name");
		xml_name = getIntent().getStringExtra("xml_name");
		identity = getIntent().getStringExtra("identity");

		// The loader is reset and reloaded so that its static fields describe this ad before any
		// of them are read below.
		SplashAdLoader.resetAd();
		SplashAdLoader.loadAd(xml_name);
		File dir = getFilesDir();
		File file = new File(dir, img_name);
		FileInputStream fileInputStream;
		try {
			fileInputStream = new FileInputStream(file);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half the width and height, a quarter of the pixels; a 1080x1920 file
			// becomes a 540x960 bitmap. decodeStream returns null for undecodable data, and
			// getHeight then throws, which the catch below handles.
			options.inSampleSize = 2;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeStream(fileInputStream, null,
					options);
			fileInputStream.close();
			int h = bitmap.getHeight();
			int w = bitmap.getWidth();
			// The view is reported only after the image has decoded.
			senddisplaymessage();
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = getResources().getDisplayMetrics().heightPixels;

			// Orientation follows the decoded bitmap: a square or taller image locks portrait, and
			// a wider one locks landscape.
			if (h >= w) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			scrollView = new RelativeLayout(getApplicationContext());
			scrollView.setBackgroundColor(Color.parseColor("#000000"));

			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// In addRule, -1 is RelativeLayout.TRUE and turns the rule on.
			rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

			relative = new RelativeLayout(getApplicationContext());
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					width, height);
			lp1.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			ImageView imageView = new ImageView(getApplicationContext());
			relative.setLayoutParams(rlp);
			imageView.setLayoutParams(lp1);
			imageView.setImageBitmap(bitmap);

			WebView webView = new WebView(getApplicationContext());
			webView.setLayoutParams(lp1);
			GradientDrawable gd = new GradientDrawable();
			gd.setColor(0xffeaebd9); // Changes this drawbale to use a single
			// color instead of a gradient
			gd.setCornerRadius(5);
			// One drawable is used as the background of all three buttons.
			gd.setStroke(1, 0xFF000000);

			LinearLayout mylin = new LinearLayout(getApplicationContext());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			mylin.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
			mylin.setPadding(0, 5, 0, 5);

			mylin.setOrientation(LinearLayout.HORIZONTAL);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mylin.setLayoutParams(lp);

			View view = new View(getApplicationContext());
			// A 50 by 50 blank view that separates the yes and no buttons in the bottom bar.
			lp = new RelativeLayout.LayoutParams(50, 50);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			view.setLayoutParams(lp);

			Button close = new Button(getApplicationContext());
			lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 5, 10, 10);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			close.setBackgroundDrawable(gd);
			close.setTextColor(Color.parseColor("#000000"));

			close.setText(SplashAdLoader.noButton);
			close.setLayoutParams(lp);
			close.setGravity(Gravity.CENTER);

			Button call = new Button(getApplicationContext());
			lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 5, 5, 10);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

			call.setBackgroundDrawable(gd);
			call.setTextColor(Color.parseColor("#000000"));

			call.setText(SplashAdLoader.yesButton);
			call.setLayoutParams(lp);
			call.setGravity(Gravity.CENTER);


			Button cross = new Button(getApplicationContext());
			lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 5, 5, 10);
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			cross.setBackgroundDrawable(gd);
			cross.setTextColor(Color.parseColor("#000000"));

			cross.setText("X");
			cross.setLayoutParams(lp);
			cross.setGravity(Gravity.CENTER);

			// Any adType other than "image" gets the web view.
			if (SplashAdLoader.adType.equals("image"))
				relative.addView(imageView);
			else
				relative.addView(webView);
			// When imageClick is true, the whole image is the tap target and an X closes the ad.
			// Otherwise the yes and no buttons in the bottom bar handle the answer.
			if (SplashAdLoader.imageClick == true) {
				relative.addView(cross);
				scrollView.addView(relative);
				setContentView(scrollView);
				cross.setOnClickListener(new CloseClickListener(MainActivity.this));
				imageView.setOnClickListener(new ImageClickListener(MainActivity.this));
			} else {
				mylin.addView(call);
				mylin.addView(view);
				mylin.addView(close);

				relative.addView(mylin);
				scrollView.addView(relative);
				setContentView(scrollView);
				call.setOnClickListener(new YesClickListener(MainActivity.this));
				close.setOnClickListener(new NoClickListener(MainActivity.this));
			}
		} catch (Exception e) {
			new com.pelrovan.com.pelrovan.gen.AdInfoSender(getApplicationContext()).execute("display", e.toString(), "Splash");
			finish();
			e.printStackTrace();
		}

	}
}
