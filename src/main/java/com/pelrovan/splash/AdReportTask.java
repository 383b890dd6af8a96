/*
 * Reports one view or click of the current splash ad from a background thread. It gathers the same
 * device and app fields as the ad download, taking the ids and network label from MainActivity's
 * helpers. It POSTs them to one of two endpoints, chosen by the View_Click value captured at
 * construction. A failed request is reported through AdInfoSender and finishes the activity.
 */
package com.pelrovan.splash;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pelrovan.com.pelrovan.gen.DeviceIdentity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class AdReportTask extends AsyncTask<Void, Void, Void> {
    /**
     * Supplies the context, identity and id helpers, and is held for the whole request.
     */
    final MainActivity activity;
    // view or click, as it was when the report was made
    final String View_Click;


    AdReportTask(MainActivity a) {
        activity = a;
        // The mode is copied now because MainActivity overwrites View_Click before each report,
        // and this task reads it later on another thread.
        View_Click = a.View_Click;
    }

    /**
     * The response of the POST is ignored; only a thrown exception changes the outcome.
     */
    protected Void sendAdReport(Void... params) {
        String url;
        com.pelrovan.com.pelrovan.gen.HttpRequester httpRequester = new com.pelrovan.com.pelrovan.gen.HttpRequester();
        List<NameValuePair> list = new ArrayList<>();
        List<NameValuePair> headerList = new ArrayList<>();
        DeviceIdentity deviceIdentity = new DeviceIdentity(activity.getApplicationContext());
        String deviceId = deviceIdentity.getDeviceId();
        String network = activity.get_network(activity.getApplicationContext());
        String mobileNetworkName = ((TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        String screenSize = com.pelrovan.com.pelrovan.gen.DeviceInfo.getScreenSize(activity);
        String appVersion = com.pelrovan.com.pelrovan.gen.DeviceInfo.getAppVersion(activity.getApplicationContext());
        String sdkVersion = Build.VERSION.SDK;
        String packageName = activity.getPackageName();
        headerList.add(new BasicNameValuePair("Accept", "application/json"));
        list.add(new BasicNameValuePair("phoneId1", activity.getId1()));
        list.add(new BasicNameValuePair("phoneId2", deviceId));
        list.add(new BasicNameValuePair("packageName", packageName));
        list.add(new BasicNameValuePair("adId", SplashAdLoader.adId));
        list.add(new BasicNameValuePair("ip", ""));
        list.add(new BasicNameValuePair("networkType", network));
        list.add(new BasicNameValuePair("carrierName", mobileNetworkName));
        list.add(new BasicNameValuePair("manufacturer", manufacturer));
        list.add(new BasicNameValuePair("model", model));
        list.add(new BasicNameValuePair("device", device));
        list.add(new BasicNameValuePair("product", product));
        list.add(new BasicNameValuePair("Version", appVersion));
        list.add(new BasicNameValuePair("sdkVersion", sdkVersion));
        list.add(new BasicNameValuePair("latitude", "1"));
        list.add(new BasicNameValuePair("longitude", "1"));
        list.add(new BasicNameValuePair("token_identity", activity.identity));
        list.add(new BasicNameValuePair("screenSize", screenSize));

        try {
            // The comparison is by reference and matches the literals MainActivity assigns. Any
            // other value sends no request.
            if (this.View_Click == "View") {
                url = "https://api.splashads.example/ads.svc/savi/";
                httpRequester.request(com.pelrovan.com.pelrovan.gen.HttpMethod.POST, url, headerList, list);
            } else if (this.View_Click == "Click") {
                url = "https://api.splashads.example/ads.svc/saci/";
                httpRequester.request(com.pelrovan.com.pelrovan.gen.HttpMethod.POST, url, headerList, list);
            }
        } catch (Exception e) {
            new com.pelrovan.com.pelrovan.gen.AdInfoSender(activity.getApplicationContext()).execute("savi or saci web services", e.toString(), "Splash");
            // On failure the ad screen is closed, even when this was only a view report.
            activity.finish();
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return sendAdReport(params);
    }

}
