/*
 * Tests AppList from download to screen. The constructor asks gali with the token and device
 * fields, saves xml0.xml and each image as img<n>.jpg under list_ad, and fills AdRepository's
 * lists. Display starts MainActivity, whose list shows one row per ad and reports one view per row
 * to alavi; a tap on a row reports to alaci and opens the ad by its intent type. Also covered: the
 * empty case with its retry text, an image that arrives late, and an ad that no app can open.
 */
package com.pelrovan.list;

import static adserver.AdServer.ad;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.pelrovan.JobTest;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.robolectric.Robolectric;

public class AppListTest extends JobTest {

    /**
     * Ad i gets id L<i> and target target<i>, with its title and message numbered the same way.
     */
    private void stockAds(String... intentTypes) {
        for (int i = 0; i < intentTypes.length; i++) {
            server.listAds.add(ad("adID", "L" + i, "intentType", intentTypes[i], "intent", "target" + i,
                    "title", "Title " + i, "message", "Message " + i));
        }
    }

    /**
     * The download task is held until set_identity has run, so its request carries the token.
     */
    private AppList download() throws Exception {
        CountDownLatch hold = holdTasks();
        AppList appList = new AppList(app);
        appList.set_identity("list-token");
        hold.countDown();
        settle();
        return appList;
    }

    /**
     * Display must start MainActivity; the screen is then built from that intent and settled so
     * that its queued work finishes.
     */
    private MainActivity display(AppList appList) throws Exception {
        appList.Display();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * The list is the first child of the first view in the content frame.
     */
    private ListView listOf(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void constructorDownloadsListAndSavesEachImage() throws Exception {
        stockAds("view", "call");
        download();

        List<AdServer.Request> asks = server.requests("/ads.svc/gali/");
        assertEquals(1, asks.size());
        assertEquals("list-token", asks.get(0).fields.get("token_identity"));
        assertDeviceFields(asks.get(0));
        assertTrue(new File(app.getFilesDir(), "list_ad/xml0.xml").exists());
        // AdRepository keeps parallel static lists in the server's order.
        assertEquals(Arrays.asList("L0", "L1"), AdRepository.adIds);
        assertEquals(Arrays.asList("view", "call"), AdRepository.intentTypes);
        assertEquals(Arrays.asList("Title 0", "Title 1"), AdRepository.titles);
        // Each saved image must match stubs/ad.png byte for byte.
        byte[] image = Files.readAllBytes(Paths.get("stubs", "ad.png"));
        for (int j = 0; j < 2; j++) {
            assertArrayEquals(image, Files.readAllBytes(new File(app.getFilesDir(), "list_ad/img" + j + ".jpg").toPath()));
        }
    }

    @Test
    public void screenListsEachAdWithItsImagesAndReportsViews() throws Exception {
        stockAds("view", "call");
        MainActivity activity = display(download());

        ListView list = listOf(activity);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            // No recycled view is passed, so a fresh row is built; settle lets any work it queued
            // finish.
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            settle();
            // Rows as read here: child 0 is an image, child 1 holds the title and message, and
            // child 3 is the ad image.
            ViewGroup texts = (ViewGroup) row.getChildAt(1);
            assertEquals("Title " + i, ((TextView) texts.getChildAt(0)).getText().toString());
            assertEquals("Message " + i, ((TextView) texts.getChildAt(1)).getText().toString());
            assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());
            Bitmap image = ((BitmapDrawable) ((ImageView) row.getChildAt(3)).getDrawable()).getBitmap();
            // The ad image bitmap is expected to be 4 pixels wide, written as half of 8.
            assertEquals(8 / 2, image.getWidth());
        }
        List<AdServer.Request> views = server.requests("/ads.svc/alavi/");
        // One view report per row, in row order.
        assertEquals(2, views.size());
        assertEquals("L0", views.get(0).fields.get("adId"));
        assertEquals("L1", views.get(1).fields.get("adId"));
        assertEquals("list-token", views.get(0).fields.get("token_identity"));
    }

    @Test
    public void tapOnRowReportsClickAndOpensAdForEachIntentType() throws Exception {
        stockAds("view", "call", "sms", "email");
        MainActivity activity = display(download());
        ListView list = listOf(activity);

        Intent[] opened = new Intent[4];
        for (int i = 0; i < 4; i++) {
            // The row's position serves as both position and id.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            settle();
            opened[i] = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        assertEquals("target0", opened[0].getDataString());
        // Call targets become tel: URIs, sms targets go into the address extra, and email goes
        // through a chooser.
        assertEquals("tel:target1", opened[1].getDataString());
        assertEquals("target2", opened[2].getStringExtra("address"));
        Intent email = opened[3].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("target3", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        List<AdServer.Request> clicks = server.requests("/ads.svc/alaci/");
        assertEquals(4, clicks.size());
        for (int i = 0; i < 4; i++) {
            assertEquals("L" + i, clicks.get(i).fields.get("adId"));
        }
    }

    @Test
    public void noAdsShowsNoConnectionTextWhoseTapRetries() throws Exception {
        MainActivity activity = display(download());

        ViewGroup content = activity.findViewById(android.R.id.content);
        // With no ads, a single TextView stands where the list would be.
        TextView empty = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Only the text's leading characters are compared.
        assertTrue(empty.getText().toString().startsWith("\u0627\u0631\u062a\u0628\u0627\u0637"));
        assertTrue(server.requests("/ads.svc/alavi/").isEmpty());

        empty.performClick();
        settle();
        // The tap downloads again, making a second gali request.
        assertEquals(2, server.requests("/ads.svc/gali/").size());
        // The new screen starts only after up to a second of main-looper time, and the old screen
        // finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent retry = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), retry.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageThatArrivesLateIsShownWithoutHoldingTheScreenMeanwhile() throws Exception {
        stockAds("view");
        AppList appList = download();
        // The image is removed, then written back three seconds later from another thread.
        File image = new File(app.getFilesDir(), "list_ad/img0.jpg");
        byte[] bytes = Files.readAllBytes(image.toPath());
        image.delete();
        Thread late = new Thread(() -> {
            try {
                Thread.sleep(3000);
                // Writing a .part file and moving it atomically means the image never appears half
                // written.
                File part = new File(image.getPath() + ".part");
                Files.write(part.toPath(), bytes);
                Files.move(part.toPath(), image.toPath(), StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        late.start();

        ImageView view = (ImageView) ((ViewGroup) listOf(display(appList)).getChildAt(0)).getChildAt(3);
        // Display returned while the image was still missing.
        assertFalse("the screen waited for the image", image.exists());
        assertFalse(view.getDrawable() instanceof BitmapDrawable);
        late.join();
        // Within 400 ms of main-looper time after the file appears, the row is expected to show
        // the image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void adThatNoAppOpensIsReportedInsteadOfCrashing() throws Exception {
        stockAds("call");
        ListView list = listOf(display(download()));
        // From here, starting an activity that no app resolves throws.
        shadowOf(app).checkActivities(true);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        settle();
        // The click is still reported, and the failure goes to le as opening ad.
        assertEquals(1, server.requests("/ads.svc/alaci/").size());
        assertEquals("opening ad", server.requests("/ads.svc/le/").get(0).fields.get("source"));
    }
}
