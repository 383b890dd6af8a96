/*
 * Turns a finger lift on a link in the ClickView into an ad click. The link text is split on
 * semicolons, field 3 becomes the view's adId, a click report is sent, and field 1 chooses the
 * intent built from field 2. Only link hits with more than three fields are consumed; all other
 * touches pass on to the WebView.
 */
package com.pelrovan.admob.click;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.pelrovan.com.pelrovan.gen.AdInfoSender;

class LinkTouchListener implements View.OnTouchListener {
	final ClickView view;

	LinkTouchListener(ClickView view) {
		this.view = view;

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			WebView.HitTestResult hr = ((WebView) v).getHitTestResult();

			if (hr != null && hr.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
				String extraString = hr.getExtra();
				// For example, "x;call;12345;77" gives the action call, the target 12345 and the
				// adId 77; field 0 is not read.
				String[] extra = extraString.split(";");
				if (extra.length > 3) {
					view.adId = extra[3];
					(new AciReportTask(view)).execute();

					Intent intent;
					try {
						switch (extra[1]) {
						case "view":
							intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(extra[2].trim()));
							view.getContext().startActivity(intent);

							break;
						case "call":
							intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("tel:" + extra[2].trim()));
							view.getContext().startActivity(intent);
							break;
						case "sms":
							intent = new Intent(Intent.ACTION_VIEW);
							intent.setType("vnd.android-dir/mms-sms");
							intent.putExtra("address", extra[2].trim());
							intent.putExtra("sms_body",
									"\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u06cc\u0634\u062a\u0631");
							view.getContext().startActivity(intent);
							break;
						case "email":
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/html");
							intent.putExtra(Intent.EXTRA_EMAIL,
									new String[] { extra[2].trim() });
							intent.putExtra(Intent.EXTRA_SUBJECT,
									"\u062f\u0631\u062e\u0648\u0627\u0633\u062a \u0627\u0637\u0644\u0627\u0639\u0627\u062a \u0628\u06cc\u0634\u062a\u0631");
							intent.putExtra(Intent.EXTRA_TEXT,
									"\u0645\u062a\u0646 \u062f\u0631\u062e\u0648\u0627\u0633\u062a \u062e\u0648\u062f \u0631\u0627 \u0628\u0646\u0648\u06cc\u0633\u06cc\u062f ...");
							view.getContext()
									.startActivity(
											Intent.createChooser(intent, "Send Email"));
							break;
						// An unknown action opens nothing, but the click has already been reported
						// and the touch is still consumed.
						default:
							break;
						}
					} catch (ActivityNotFoundException e) {
						// Only ActivityNotFoundException is caught here; it is reported through
						// AdInfoSender and the touch still counts as handled.
						new AdInfoSender(view.appContext).execute(new String[]{"opening link",e.toString(),"banner"});
					}

					return true;
				}
			}
		}
		return false;
	}
}
