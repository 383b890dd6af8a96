package com.pelrovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

// Each job test runs the library against the stand-in ad server (stubs/).
@RunWith(JobTest.Runner.class)
public abstract class JobTest {
    // android-all holds an old org.apache.http.conn.ssl.SSLSocketFactory that the httpclient the
    // library ships with can't use for HTTPS: the sandbox takes org.apache.http from the classpath
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http").build();
        }
    }

    protected AdServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new AdServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        // Tasks still running are finished before the server stops, and the server stops even if
        // they do not end.
        try {
            settle();
        } finally {
            server.stop();
        }
    }

    // a splash ad as gsi hands it out, with Yes and No answers and an image
    protected static Map<String, String> splashAd(String adId, String frequency, String packageName,
            String viewType, String intent, boolean imageClick) {
        return AdServer.ad("adId", adId, "viewType", viewType, "intent", intent, "yesButton", "Yes",
                "noButton", "No", "adType", "image", "imageClick", String.valueOf(imageClick),
                "packageName", packageName, "frequency", frequency);
    }

    // waits for every AsyncTask queued so far, then runs what they posted to the main thread
    protected static void settle() throws InterruptedException {
        // A result posted to the main thread may queue another task, so three rounds follow chains
        // up to three deep.
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            // The executor is serial, so this marker runs only after every task queued before it.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue("background tasks did not end", done.await(30, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // holds the tasks queued after this until the latch is counted down, so that what the host
    // does right after starting a download (set_identity) comes first
    protected static CountDownLatch holdTasks() {
        CountDownLatch hold = new CountDownLatch(1);
        // Blocking the serial executor here keeps every later task waiting until the latch is
        // counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the pool thread still sees it.
                Thread.currentThread().interrupt();
            }
        });
        return hold;
    }

    protected void assertDeviceFields(AdServer.Request request) {
        String storedUuid = PreferenceManager.getDefaultSharedPreferences(app).getString("ID", "");
        // 36 is the length of a UUID in its usual hyphenated form.
        assertEquals(36, request.fields.get("phoneId1").length());
        assertEquals(storedUuid, request.fields.get("phoneId2"));
        assertEquals("com.pelrovan", request.fields.get("packageName"));
        assertEquals("1.0", request.fields.get("Version"));
        // The SDK level the tests run under.
        assertEquals("35", request.fields.get("sdkVersion"));
        assertTrue(request.fields.get("screenSize").matches("\\d+x\\d+"));
    }

    /**
     * Searches depth-first and returns the first match, or null when no view shows that text.
     */
    protected static View findByText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findByText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
