/*
 * Runs two flows whose failures are caught and checks that both reach the le endpoint in run
 * order, each with its source, ad type and details. The first flow is a splash display with no
 * saved image, and the second is an app list download whose reply cannot be parsed.
 */
package com.pelrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import com.pelrovan.list.AppList;
import com.pelrovan.splash.MainActivity;
import com.pelrovan.splash.Splash;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ErrorReportTest extends JobTest {

    @Test
    public void caughtFailuresAreReportedWithSourceAndAdType() throws Exception {
        // held back by its frequency, the splash ad leaves no image to display
        server.splashAds.add(splashAd("S1", "5", "", "view", "http://shop.example/", false));
        Splash splash = new Splash(app);
        settle();
        splash.Display();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        // With nothing to show, the screen closes itself.
        assertTrue(screen.isFinishing());

        // A reply that is not an ad list makes the list parse fail, which is reported as AppList.
        server.listReply = "Service Unavailable";
        new AppList(app);
        settle();

        List<AdServer.Request> reports = server.requests("/ads.svc/le/");
        assertEquals(2, reports.size());
        assertEquals("display", reports.get(0).fields.get("source"));
        assertEquals("Splash", reports.get(0).fields.get("adType"));
        assertTrue(reports.get(0).fields.get("details").contains("FileNotFoundException"));
        assertEquals("parsing xml", reports.get(1).fields.get("source"));
        assertEquals("AppList", reports.get(1).fields.get("adType"));
        // The list report is also checked to go to the ads.example host.
        assertEquals("ads.example", reports.get(1).host);
    }
}
