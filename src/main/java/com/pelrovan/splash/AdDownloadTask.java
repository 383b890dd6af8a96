/*
 * Runs in the background to refresh the cached splash ads. It first empties files/splash_ad. Then
 * for each of count slots it POSTs device and app details to the ad service, saves the reply as
 * xml{i}.xml, and has SplashAdLoader parse it into its static fields. When the ad targets an app
 * that is not installed and the shared display counter allows it, the ad image is downloaded as
 * img{i}.jpg. Errors go to AdInfoSender instead of being thrown. SplashAdLoader's static fields
 * carry the ad between steps, so loadAd must run before adId, packageName, adType, url or
 * frequency are read.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelrovan.com.pelrovan.gen.DeviceIdentity;
import com.pelrovan.com.pelrovan.gen.HttpRequester;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdDownloadTask extends AsyncTask<Void, Void, Void> {

    Context context;
    /**
     * Number of ad slots to fetch. Slot i yields xml{i}.xml and possibly img{i}.jpg.
     */
    int count = 0;

    public AdDownloadTask(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    // returns null when the request failed
    String getAdXml(String url) {
        // Sends a POST with an Accept: application/json header and a form of device and app
        // fields, and returns the response body unchanged.
        String response = null;
        HttpRequester httpRequester = new HttpRequester();
        List<NameValuePair> list = new ArrayList<>();
        List<NameValuePair> headerList = new ArrayList<>();

        DeviceIdentity deviceIdentity = new DeviceIdentity(context);
        String deviceId = deviceIdentity.getDeviceId();
        String network = getNetworkTypeName(context);
        String mobileNetworkName = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        String screenSize = com.pelrovan.com.pelrovan.gen.DeviceInfo.getScreenSize(context);
        String appVersion = com.pelrovan.com.pelrovan.gen.DeviceInfo.getAppVersion(context);
        String sdkVersion = Build.VERSION.SDK;
        String packageName = context.getPackageName();
        // Location is not looked up: both coordinates carry the constant "1", and ip is sent
        // empty.
        String latitude = "1";
        String longitude = "1";
        String ip = "";
        headerList.add(new BasicNameValuePair("Accept", "application/json"));

        // phoneId1 is the hash-built UUID from getDeviceId, and phoneId2 is the DeviceIdentity
        // value. adId and token_identity are read from static fields, so they hold whatever ad was
        // last loaded and whatever identity Splash holds.
        list.add(new BasicNameValuePair("phoneId1", getDeviceId()));
        list.add(new BasicNameValuePair("phoneId2", deviceId));
        list.add(new BasicNameValuePair("packageName", packageName));
        list.add(new BasicNameValuePair("adId", SplashAdLoader.adId));
        list.add(new BasicNameValuePair("ip", ip));
        list.add(new BasicNameValuePair("networkType", network));
        list.add(new BasicNameValuePair("carrierName", mobileNetworkName));
        list.add(new BasicNameValuePair("manufacturer", manufacturer));
        list.add(new BasicNameValuePair("model", model));
        list.add(new BasicNameValuePair("device", device));
        list.add(new BasicNameValuePair("product", product));
        list.add(new BasicNameValuePair("Version", appVersion));
        list.add(new BasicNameValuePair("sdkVersion", sdkVersion));
        list.add(new BasicNameValuePair("latitude", latitude));
        list.add(new BasicNameValuePair("longitude", longitude));
        list.add(new BasicNameValuePair("token_identity", Splash.identity));
        list.add(new BasicNameValuePair("screenSize", screenSize));

        try {
            response = httpRequester.request(com.pelrovan.com.pelrovan.gen.HttpMethod.POST, url, headerList, list);
        } catch (Exception e) {
            // The failure is reported with a stage label and then swallowed, so response stays
            // null.
            new com.pelrovan.com.pelrovan.gen.AdInfoSender(context).execute("downloading xml", e.toString(), "Splash");
            e.printStackTrace();
        }
        return response;
    }

    private void downloadXml(String xmlName) {
        // If the request fails, this returns before any delete, so an existing file with this name
        // is left in place.
        String xml = getAdXml("https://api.splashads.example/ads.svc/gsi/");
        if (xml == null)
            return;
        String filename = xmlName;
        // The old file is removed before writing. delete returns false when no file existed, and
        // that result is only logged.
        boolean delete = new File(context.getFilesDir() + "/splash_ad", filename).delete();
        Log.d("the image xml is deleted? : ", delete + " . ");
        File dir = context.getFilesDir();
        File file = new File(dir + "/splash_ad", filename);
        FileOutputStream outputStream;
        OutputStreamWriter out;
        try {
            outputStream = new FileOutputStream(file);
            out = new OutputStreamWriter(outputStream);
            try {
                // The inner finally closes the writer even if write throws. The outer catch then
                // reports the error.
                out.write(xml);
            } finally {
                out.close();
            }
            outputStream.close();
        } catch (Exception e) {
            new com.pelrovan.com.pelrovan.gen.AdInfoSender(context).execute("downloading xml", e.toString(), "Splash");
            e.printStackTrace();
        }
    }

    /**
     * Streams the URL into files/splash_ad/imgName through a 10240-byte buffered stream, copying
     * up to 1024 bytes per read. read returns the byte count, or -1 at the end, and only that many
     * bytes are written per pass. An IOException while opening either stream propagates to
     * downloadAds.
     */
    private void downloadImage(String url, String imgName) throws IOException {

        boolean delete = new File(context.getFilesDir() + "/splash_ad", imgName).delete();
        Log.d("the image file is deleted? : ", delete + " . ");
        File dir = context.getFilesDir();

        // This local count shadows the slot-count field inside this method.
        int count = 0;
        URL obj = new URL(url);
        InputStream inputStream = new BufferedInputStream(obj.openStream(), 10240);
        File file = new File(dir + "/splash_ad", imgName);
        FileOutputStream outputStream = new FileOutputStream(file);

        byte data[] = new byte[1024];

        try {
            while ((count = inputStream.read(data)) != -1) {
                outputStream.write(data, 0, count);
            }
        } finally {
            outputStream.close();
            inputStream.close();
        }
    }

    /**
     * Creates files/splash_ad if missing, then deletes each entry in it. File.delete leaves any
     * non-empty subdirectory in place.
     */
    private void clearAdDirectory() {
        File dir = context.getFilesDir();
        File file = new File(dir, "splash_ad");
        if (!file.exists()) file.mkdirs();
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            for (File listFile : listFiles) {
                listFile.delete();
            }
        }
    }

    /**
     * Returns true when PackageManager resolves the package, and false on NameNotFoundException.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Compares the stored counter with SplashAdLoader.frequency parsed as an int. With frequency
     * 3, counters 0, 1 and 2 are incremented and return false. At 3 the counter resets to 0 and
     * returns true, so one call in four yields true.
     */
    private Boolean checkAndUpdateCounter() {
        AdCounter a = new AdCounter(context);
        if (Integer.parseInt(SplashAdLoader.frequency) > a.getCounter()) {
            a.increment();
            return false;
        } else if (Integer.parseInt(SplashAdLoader.frequency) <= a.getCounter()) {
            a.reset();
            return true;
        }
        return true;
    }

    /**
     * Builds a deterministic UUID. The high 64 bits are the ANDROID_ID hash plus the manufacturer
     * hash, summed as ints (wrapping on overflow) and then widened. The low 64 bits are the
     * product hash shifted into the upper half, OR'd with the model hash. A negative model hash is
     * sign-extended and sets all upper 32 bits. The "" prefix turns a null ANDROID_ID into the
     * text "null".
     */
    public String getDeviceId() {

        String androidId =          (""+android.provider.Settings.Secure.
                getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        String model = Build.MODEL;
        String man = Build.MANUFACTURER;
        String product = Build.PRODUCT;

        UUID deviceUuid = new UUID(androidId.hashCode() + man.hashCode(), ((long)product.hashCode() << 32) | model.hashCode() );

        return deviceUuid.toString();
    }

    /**
     * Maps TelephonyManager network-type constants to short labels. Any type not listed here
     * yields "".
     */
    public String getNetworkTypeName(Context context) {
        TelephonyManager TelephonyMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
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


    /**
     * For each slot, the inner loop makes up to 5 attempts. Each attempt downloads fresh XML,
     * resets and reloads the loader, and stops as soon as the ad names no package or one that is
     * not installed (flag true). If all 5 attempts name installed apps, flag stays false and no
     * image is fetched.
     */
    protected Void downloadAds(Void... params) {
        Boolean flag = false;
        clearAdDirectory();
        for (int i = 0; i < count; i++) {
            flag = false;
            //get xml data
            try {
                for (int j = 0; j < 5; j++) {
                    downloadXml("xml" + i + ".xml");
                    SplashAdLoader.resetAd();
                    SplashAdLoader.loadAd("xml" + i + ".xml");
                    if (SplashAdLoader.packageName.equals("") || !(isPackageInstalled(SplashAdLoader.packageName))) {
                        flag = true;
                        break;
                    }
                }
                // checkAndUpdateCounter is evaluated first, so the counter advances on every slot,
                // even when flag is false.
                if ((checkAndUpdateCounter()) && (flag == true)) {
                    // Only "image" ads fetch a file here.
                    if (SplashAdLoader.adType.equals("image")) {
                        downloadImage(SplashAdLoader.url, "img" + i + ".jpg");
                    } else if (SplashAdLoader.adType.equals("html")) {
                    }
                }
            } catch (IOException e) {
                // The IOException from the image download is reported, and the loop goes on to the
                // next slot.
                new com.pelrovan.com.pelrovan.gen.AdInfoSender(context).execute("downloading process", e.toString(), "Splash");
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Delegates the whole download on the background thread; the result is always null.
        return downloadAds(params);
    }
}
