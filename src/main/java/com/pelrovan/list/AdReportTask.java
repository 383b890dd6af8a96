/*
 * Reports one view or click of a single ad to the ad web service from a background thread. It
 * posts the same kind of device and app details as the ad download, plus the adId at the given
 * position. The endpoint is chosen from the View_Click value copied from MainActivity when the
 * task was created. Failures of the request are reported through AdInfoSender and otherwise
 * ignored.
 */
package com.pelrovan.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.pelrovan.com.pelrovan.gen.DeviceIdentity;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.AdInfoSender;
import com.pelrovan.com.pelrovan.gen.HttpMethod;
import com.pelrovan.com.pelrovan.gen.HttpRequester;

class AdReportTask extends AsyncTask<Void, Void, Void> {

    final MainActivity activity;
    /**
     * Index into AdRepository.adIds, read only when the task runs. If the list no longer holds
     * this index, get throws before the try block is reached.
     */
    private int position;
    // view or click, as it was when the report was made
    private final String View_Click;

    /**
     * Copying View_Click here fixes the report type at construction, so later changes to the
     * activity's field do not affect a task already created.
     */
    public AdReportTask(MainActivity activity, int position) {
        this.activity = activity;
        this.position = position;
        this.View_Click = activity.View_Click;
    }

    /**
     * Network, carrier, screen and version details come from the activity and platform services;
     * phoneId1 comes from MainActivity.getId1 rather than being built here.
     */
    protected Void sendReport(Void... params) {

        HttpRequester requester = new HttpRequester();
        List<NameValuePair> kvPostParams = new ArrayList<NameValuePair>();
        List<NameValuePair> http_headers = new ArrayList<NameValuePair>();

        DeviceIdentity idGen = new DeviceIdentity(activity.getApplicationContext());
        String phoneId2 = idGen.getDeviceId();

        String networkType = activity.get_network(activity.getApplicationContext());
        TelephonyManager manager = (TelephonyManager) activity.getApplicationContext
                ().getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = manager.getNetworkOperatorName();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String deviceID = Build.DEVICE;
        String product = Build.PRODUCT;

        String screenSize = DeviceInfo.getScreenSize(activity);
        String Version = DeviceInfo.getAppVersion(activity.getApplicationContext());
        String sdkVersion = Build.VERSION.SDK;
        String packageName = activity.getPackageName();

        http_headers.add(new BasicNameValuePair("Accept", "application/json"));
        kvPostParams.add(new BasicNameValuePair("phoneId1", activity.getId1()));
        kvPostParams.add(new BasicNameValuePair("phoneId2", phoneId2));
        kvPostParams.add(new BasicNameValuePair("packageName", packageName));
        kvPostParams.add(new BasicNameValuePair("adId", AdRepository.adIds.get
                (position)));
        kvPostParams.add(new BasicNameValuePair("ip", ""));
        kvPostParams.add(new BasicNameValuePair("networkType", networkType));
        kvPostParams.add(new BasicNameValuePair("carrierName", carrierName));
        kvPostParams.add(new BasicNameValuePair("manufacturer", manufacturer));
        kvPostParams.add(new BasicNameValuePair("model", model));
        kvPostParams.add(new BasicNameValuePair("device", deviceID));
        kvPostParams.add(new BasicNameValuePair("product", product));
        kvPostParams.add(new BasicNameValuePair("Version", Version));
        kvPostParams.add(new BasicNameValuePair("sdkVersion", sdkVersion));
        kvPostParams.add(new BasicNameValuePair("latitude", "1"));
        kvPostParams.add(new BasicNameValuePair("longitude", "1"));
        kvPostParams.add(new BasicNameValuePair("token_identity", activity.identity));
        kvPostParams.add(new BasicNameValuePair("screenSize", screenSize));


        try {
            // Only the two expected values send a request; for any other value the method returns
            // without contacting the server.
            if (View_Click == "View") {

                requester.request(HttpMethod.POST, "https://webservice" +
                        ".adserver" +
                        ".example/ads.svc/alavi/", http_headers, kvPostParams);
            } else if (View_Click == "Click") {
                requester.request(HttpMethod.POST, "https://webservice" +
                        ".adserver" +
                        ".example/ads.svc/alaci/", http_headers, kvPostParams);
            }
        } catch (Exception e) {
            // The catch covers only the request, and the report names both endpoints because
            // either could have failed.
            new AdInfoSender(activity.getApplicationContext()).execute(new String[]{
                "alavi or alaci webservices",e.toString(), "AppList"});
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return sendReport(params);
    }

}
