/*
 * Tests the ClickView banner against the ad server. It asks sia until an ad is available, loads a
 * page whose URL carries the version, SDK, token and package, and shows only after a clean load.
 * Each ad link type opens its intent and sends a pbaci click report, links that no app can open
 * are reported to le, and JavaScript follows window visibility.
 */
package com.pelrovan.admob.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.pelrovan.JobTest;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ClickViewTest extends JobTest {

    /**
     * The layout is looked up by name in the com.pelrovan package, and its first view in the
     * content frame must be a ClickView or the cast fails.
     */
    private ClickView inflateBanner() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(host.getResources().getIdentifier("banner_host", "layout", "com.pelrovan"));
        return (ClickView) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Lets the queued tasks run, then waits for the ad page to load.
     */
    private ClickView showBanner() throws Exception {
        ClickView banner = inflateBanner();
        settle();
        awaitAdPage(banner);
        return banner;
    }

    // the banner asks sia beside the other tasks: wait until it hands the ad page to the view
    private static void awaitAdPage(ClickView banner) throws Exception {
        // Polls for up to ten seconds in 50 ms steps, idling the main looper so that results
        // posted from the background reach the view; on timeout it returns quietly and the
        // caller's asserts fail.
        long deadline = System.currentTimeMillis() + 10000;
        while (shadowOf(banner).getLastLoadedUrl() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void bannerLoadsAdPageOnceAnAdIsAvailableAndShowsWhenItFinishes() throws Exception {
        ClickView banner = showBanner();

        assertEquals(1, server.requests("/ads.svc/sia/").size());
        String url = shadowOf(banner).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://webservice.adnetwork.example/ad.aspx?n="));
        assertTrue(url, url.contains("&pv=1.0&sdk=35&token=banner-token&pn=com.pelrovan&"));
        // The size is 320 by 48 dp scaled by density and truncated to int; at density 1.5 that is
        // 480 by 72 pixels.
        float density = banner.getResources().getDisplayMetrics().density;
        assertEquals((int) (320 * density), banner.getLayoutParams().width);
        assertEquals((int) (48 * density), banner.getLayoutParams().height);
        assertEquals(View.INVISIBLE, banner.getVisibility());

        WebViewClient client = shadowOf(banner).getWebViewClient();
        client.onPageStarted(banner, url, null);
        client.onPageFinished(banner, url);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP; an error before the next finish leaves the
        // banner gone instead of visible.
        client.onReceivedError(banner, -2, "host lookup", url);
        client.onPageFinished(banner, url);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void bannerAsksAgainUntilAnAdIsAvailable() throws Exception {
        // Without an ad the banner keeps asking, and the loop waits up to ten seconds for a second
        // ask.
        server.adAvailable = false;
        ClickView banner = inflateBanner();
        long deadline = System.currentTimeMillis() + 10000;
        while (server.requests("/ads.svc/sia/").size() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        settle(); // the other tasks still run while the banner asks
        assertEquals(2, server.requests("/ads.svc/sia/").size());
        assertNull(shadowOf(banner).getLastLoadedUrl());

        server.adAvailable = true;
        awaitAdPage(banner);
        assertEquals(3, server.requests("/ads.svc/sia/").size());
        assertTrue(shadowOf(banner).getLastLoadedUrl().contains("token=banner-token"));
    }

    /**
     * Fakes the WebView hit under the finger, sends an ACTION_UP at (1,1), lets the click report
     * go out, and returns the next started activity, or null if none started.
     */
    private Intent touchLink(ClickView banner, int hitType, String href) throws Exception {
        WebView.HitTestResult hit = new WebView.HitTestResult();
        hit.setType(hitType);
        hit.setExtra(href);
        shadowOf(banner).setHitTestResult(hit);
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void touchOnAdLinkReportsClickAndOpensTargetForEachType() throws Exception {
        ClickView banner = showBanner();
        int anchor = WebView.HitTestResult.SRC_ANCHOR_TYPE;

        // Hrefs have the form ad;type;target;id, and the id is what the click report sends as
        // adId.
        Intent view = touchLink(banner, anchor, "ad;view;http://shop.example/offer;b1");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://shop.example/offer", view.getDataString());

        // Spaces around the number are trimmed before it becomes a tel: URI.
        Intent call = touchLink(banner, anchor, "ad;call; 02155501234 ;b2");
        assertEquals("tel:02155501234", call.getDataString());

        // SMS uses the MIME type and puts the number in the address extra.
        Intent sms = touchLink(banner, anchor, "ad;sms;09125550000;b3");
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("09125550000", sms.getStringExtra("address"));

        Intent chooser = touchLink(banner, anchor, "ad;email;sales@shop.example;b4");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("sales@shop.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // An image hit, or an href with only three parts, opens nothing and reports no click.
        assertNull(touchLink(banner, WebView.HitTestResult.IMAGE_TYPE, "http://shop.example/a.png"));
        assertNull(touchLink(banner, anchor, "ad;call;02155501234"));

        List<AdServer.Request> clicks = server.requests("/ads.svc/pbaci/");
        assertEquals(4, clicks.size());
        for (int i = 0; i < 4; i++) {
            assertEquals("b" + (i + 1), clicks.get(i).fields.get("adId"));
            assertEquals("banner-token", clicks.get(i).fields.get("token_identity"));
        }
        assertDeviceFields(clicks.get(0));
    }

    @Test
    public void linkThatNoAppOpensIsReportedInsteadOfCrashing() throws Exception {
        ClickView banner = showBanner();
        // From here, starting an activity that no app resolves throws.
        shadowOf(app).checkActivities(true);

        assertNull(touchLink(banner, WebView.HitTestResult.SRC_ANCHOR_TYPE, "ad;call;02155501234;b1"));
        // The click is reported before the open fails, and the failure goes to le as opening link.
        assertEquals(1, server.requests("/ads.svc/pbaci/").size());
        assertEquals("opening link", server.requests("/ads.svc/le/").get(0).fields.get("source"));
    }

    @Test
    public void javaScriptIsOffWhileTheWindowIsHiddenAndOnAgainOnceItShows() throws Exception {
        ClickView banner = showBanner();
        // Window visibility, not the view's own, switches JavaScript.
        banner.dispatchWindowVisibilityChanged(View.GONE);
        assertFalse(banner.getSettings().getJavaScriptEnabled());
        banner.dispatchWindowVisibilityChanged(View.VISIBLE);
        assertTrue(banner.getSettings().getJavaScriptEnabled());
    }
}
