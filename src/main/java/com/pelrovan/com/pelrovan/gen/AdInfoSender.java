/*
 * Background task that posts device and app identifiers, plus three caller-supplied strings, as
 * form fields to a fixed ad endpoint. doInBackground copies its Object arguments into a String
 * array and hands them to sendAdInfo. sendAdInfo gathers a hash-derived device UUID, a persisted
 * random ID from DeviceIdentity, the SDK level, the app version and the package name, then sends
 * everything through HttpRequester. Callers must pass at least three strings, read in order as
 * source, details and adType. The response is ignored and the task result is always null.
 */
package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AdInfoSender extends AsyncTask {

    private Context context;

    public AdInfoSender(Context context) {
        this.context = context;
    }

    public String getDeviceUuid() {
        final String androidId;
        String lId = "";

        // Prefixing "" turns a null ANDROID_ID into the text "null", so hashCode cannot throw. The
        // UUID is built from hash codes rather than drawn at random, so the same device values
        // give the same string on every call.
        androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        UUID deviceUuid = new UUID(androidId.hashCode() + Build.MANUFACTURER.hashCode(),
                ((long) Build.PRODUCT.hashCode() << 32) | Build.MODEL.hashCode());
        lId = deviceUuid.toString();

        return lId;
    }

    protected Void sendAdInfo(String... params) {
        HttpRequester requester = new HttpRequester();
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        DeviceIdentity devId = new DeviceIdentity(context);
        String phoneId1 = getDeviceUuid();
        String phoneId2 = devId.getDeviceId();
        String sdkVersion = String.valueOf(Build.VERSION.SDK);
        String version = DeviceInfo.getAppVersion(context);
        String packageName = context.getPackageName();
        headers.add(new BasicNameValuePair("Accept", "application/json"));
        parameters.add(new BasicNameValuePair("phoneId1", phoneId1));
        parameters.add(new BasicNameValuePair("phoneId2", phoneId2));
        parameters.add(new BasicNameValuePair("packageName", packageName));
        parameters.add(new BasicNameValuePair("Version", version));
        parameters.add(new BasicNameValuePair("sdkVersion", sdkVersion));
        parameters.add(new BasicNameValuePair("source", params[0]));
        parameters.add(new BasicNameValuePair("details", params[1]));
        parameters.add(new BasicNameValuePair("adType", params[2]));

        // Any exception from the request is only printed; nothing is retried.
        try {
            requester.request(HttpMethod.POST,
                    "https://ads.example/ads.svc/le/", headers, parameters);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any argument is not a
        // String.
        String[] arrParams = Arrays.copyOf(params, params.length, String[].class);
        return sendAdInfo(arrParams);
    }
}
