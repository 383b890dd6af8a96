/*
 * Tests the splash ad flow. The constructor asks gsi with the token and device fields and saves
 * the ad image as img0.jpg under splash_ad; it saves nothing for an ad whose package is installed
 * or whose frequency count is not yet reached. Display starts MainActivity once per Splash, and
 * the screen picks its orientation from the image's shape and reports a view to savi. Yes, or a
 * tap on the image when imageClick is set, reports to saci, opens the target by view type and
 * closes the screen. No and X close the screen, and back leaves it open.
 */
package com.pelrovan.splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.pelrovan.JobTest;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends JobTest {

    /**
     * The ask is held until set_identity has run, so it carries the token.
     */
    private Splash download() throws Exception {
        CountDownLatch hold = holdTasks();
        Splash splash = new Splash(app);
        splash.set_identity("splash-token");
        hold.countDown();
        settle();
        return splash;
    }

    /**
     * Whether this file exists shows whether an ad was let through.
     */
    private File image() {
        return new File(app.getFilesDir(), "splash_ad/img0.jpg");
    }

    /**
     * Null when Display started nothing.
     */
    private Intent displayIntent(Splash splash) {
        splash.Display();
        return shadowOf(app).getNextStartedActivity();
    }

    private MainActivity show(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Makes this the server's only ad, then downloads, displays and opens the screen.
     */
    private MainActivity showAd(Map<String, String> ad) throws Exception {
        server.splashAds.clear();
        server.splashAds.add(ad);
        return show(displayIntent(download()));
    }

    @Test
    public void constructorAsksForAnAdAndSavesItsImage() throws Exception {
        server.splashAds.add(splashAd("S1", "0", "", "view", "http://shop.example/", false));
        download();

        List<AdServer.Request> asks = server.requests("/ads.svc/gsi/");
        assertEquals(1, asks.size());
        assertEquals("splash-token", asks.get(0).fields.get("token_identity"));
        assertDeviceFields(asks.get(0));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs", "ad.png")), Files.readAllBytes(image().toPath()));
    }

    /**
     * Registers the package with the shadow package manager so that it counts as installed.
     */
    private void install(String packageName) {
        PackageInfo installed = new PackageInfo();
        installed.packageName = packageName;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(installed);
    }

    @Test
    public void asksAgainUpToFiveTimesWhileTheAdsPackageIsInstalled() throws Exception {
        install("com.shop.installed");

        server.splashAds.add(splashAd("S1", "0", "com.shop.installed", "view", "http://shop.example/", false));
        download();
        // The server keeps handing out the installed package's ad, so asking stops after five
        // requests and no image is saved.
        assertEquals(5, server.requests("/ads.svc/gsi/").size());
        assertFalse(image().exists());

        server.splashAds.add(splashAd("S2", "0", "com.shop.absent", "view", "http://shop.example/", false));
        download();
        List<AdServer.Request> asks = server.requests("/ads.svc/gsi/");
        // One more ask, sending S1 as its adId, and this time an image is saved.
        assertEquals(6, asks.size());
        assertEquals("S1", asks.get(5).fields.get("adId"));
        assertTrue(image().exists());
    }

    @Test
    public void eachAdOfADownloadIsLetThroughOnItsOwn() throws Exception {
        install("com.shop.installed");
        server.splashAds.add(splashAd("S1", "0", "", "view", "http://shop.example/", false));
        server.splashAds.add(splashAd("S2", "0", "com.shop.installed", "view", "http://shop.example/", false));
        // loadAd reads SplashAdLoader's static context for its file path, so the context is set
        // here, where the task runs without a Splash.
        SplashAdLoader.context = app;
        new AdDownloadTask(app, 2).execute();
        settle();
        // Two ads in one reply are judged one by one: the ad without a package is saved as img0,
        // the installed one leaves no img1, and six asks are made in all.
        assertEquals(6, server.requests("/ads.svc/gsi/").size());
        assertTrue(image().exists());
        assertFalse(new File(app.getFilesDir(), "splash_ad/img1.jpg").exists());
    }

    @Test
    public void adIsLetThroughOnlyWhenTheCountReachesItsFrequency() throws Exception {
        server.splashAds.add(splashAd("S1", "2", "", "view", "http://shop.example/", false));
        // With frequency 2, the first two downloads only raise the stored count to 1, then 2.
        for (int count = 1; count <= 2; count++) {
            download();
            assertFalse(image().exists());
            assertEquals(count, new AdCounter(app).getCounter());
        }
        // With the count equal to the frequency, the third download saves the image and resets the
        // count to 0.
        download();
        assertTrue(image().exists());
        assertEquals(0, new AdCounter(app).getCounter());
    }

    @Test
    public void displayShowsTheImageByItsShapeOncePerSplashAndReportsTheView() throws Exception {
        server.splashAds.add(splashAd("S1", "0", "", "view", "http://shop.example/", false));
        Splash splash = download();
        Intent intent = displayIntent(splash);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // A second Display on the same Splash starts nothing.
        assertNull(displayIntent(splash));

        MainActivity portrait = show(intent);
        ViewGroup frame = (ViewGroup) ((ViewGroup) portrait.findViewById(android.R.id.content)).getChildAt(0);
        ImageView imageView = (ImageView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
        // The bitmap is expected to be 4 pixels wide, written as half of 8.
        assertEquals(8 / 2, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, portrait.getRequestedOrientation());
        List<AdServer.Request> views = server.requests("/ads.svc/savi/");
        assertEquals(1, views.size());
        assertEquals("S1", views.get(0).fields.get("adId"));
        assertEquals("splash-token", views.get(0).fields.get("token_identity"));

        // A 16 by 8 image, wider than tall, makes a fresh screen from the same intent ask for
        // landscape.
        ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "png", image());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, show(intent).getRequestedOrientation());
    }

    @Test
    public void yesReportsTheClickOpensTheAdForEachViewTypeAndCloses() throws Exception {
        // Each pair is a view type and the target that its Yes opens.
        String[][] targets = {{"view", "http://shop.example/"}, {"call", "02155501234"},
                {"sms", "09125550000"}, {"email", "sales@shop.example"}};
        Intent[] opened = new Intent[4];
        for (int i = 0; i < 4; i++) {
            MainActivity activity = showAd(splashAd("S" + i, "0", "", targets[i][0], targets[i][1], false));
            findByText(activity.getWindow().getDecorView(), "Yes").performClick();
            settle();
            opened[i] = shadowOf(app).getNextStartedActivity();
            // Yes also closes the screen, and the i-th saci report carries that ad's id.
            assertTrue(activity.isFinishing());
            assertEquals("S" + i, server.requests("/ads.svc/saci/").get(i).fields.get("adId"));
        }
        assertEquals("http://shop.example/", opened[0].getDataString());
        assertEquals("tel:02155501234", opened[1].getDataString());
        assertEquals("09125550000", opened[2].getStringExtra("address"));
        Intent email = opened[3].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("sales@shop.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        MainActivity noTarget = showAd(splashAd("S4", "0", "", "view", "", false));
        findByText(noTarget.getWindow().getDecorView(), "Yes").performClick();
        // An empty target opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        MainActivity noApp = showAd(splashAd("S5", "0", "", "call", "02155501234", false));
        // From here, an intent that no app resolves throws when started.
        shadowOf(app).checkActivities(true);
        findByText(noApp.getWindow().getDecorView(), "Yes").performClick();
        settle();
        // The screen still closes, and the failure goes to le as opening ad.
        assertTrue(noApp.isFinishing());
        assertEquals("opening ad", server.requests("/ads.svc/le/").get(0).fields.get("source"));
    }

    @Test
    public void noAndCloseOnlyCloseImageTapAnswersYesAndBackIsIgnored() throws Exception {
        MainActivity buttons = showAd(splashAd("S1", "0", "", "call", "02155501234", false));
        buttons.onBackPressed();
        // Back leaves the screen open.
        assertFalse(buttons.isFinishing());
        findByText(buttons.getWindow().getDecorView(), "No").performClick();
        assertTrue(buttons.isFinishing());

        MainActivity imageOnly = showAd(splashAd("S2", "0", "", "call", "02155501234", true));
        // With imageClick set there is no Yes button, and a tap on the image acts as Yes.
        assertNull(findByText(imageOnly.getWindow().getDecorView(), "Yes"));
        ViewGroup frame = (ViewGroup) ((ViewGroup) imageOnly.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) frame.getChildAt(0)).getChildAt(0).performClick();
        settle();
        assertEquals("tel:02155501234", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(imageOnly.isFinishing());

        MainActivity closed = showAd(splashAd("S3", "0", "", "call", "02155501234", true));
        // X closes the screen without opening anything.
        findByText(closed.getWindow().getDecorView(), "X").performClick();
        assertTrue(closed.isFinishing());
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        List<AdServer.Request> clicks = server.requests("/ads.svc/saci/");
        // Only the image tap, S2, reported a click; No and X report none.
        assertEquals(1, clicks.size());
        assertEquals("S2", clicks.get(0).fields.get("adId"));
    }
}
