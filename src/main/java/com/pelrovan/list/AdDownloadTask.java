/*
 * Downloads ad data in the background. It first empties the list_ad folder under the app's files
 * directory. Then, for each of xmlCount passes, it posts device and app details to the ad web
 * service and stores the reply as xml<i>.xml. AdRepository parses that file into its shared static
 * lists, and every image those lists name is saved as img<j>.jpg. AdRepository's static context
 * must already be set, because parseXml reads the file through it. Failures in a pass are reported
 * through AdInfoSender, and the loop then moves on to the next pass.
 */
package com.pelrovan.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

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

import com.pelrovan.com.pelrovan.gen.AdInfoSender;
import com.pelrovan.com.pelrovan.gen.DeviceIdentity;
import com.pelrovan.com.pelrovan.gen.DeviceInfo;
import com.pelrovan.com.pelrovan.gen.HttpMethod;
import com.pelrovan.com.pelrovan.gen.HttpRequester;

public class AdDownloadTask extends AsyncTask<Void, Integer, Void>
{

    /**
     * Number of XML passes syncAds makes; zero or less downloads nothing, but the ad folder is
     * still emptied.
     */
    int xmlCount = 0;
    Context context;

    public AdDownloadTask(Context context, int xmlCount)
    {
        this.context = context;
        this.xmlCount = xmlCount;
    }

    /**
     * Posts the device details as form pairs with a JSON Accept header, then writes the reply text
     * to list_ad/xmlName using the platform default charset, replacing any earlier file. Any
     * failure in the request or the write is caught and reported here. The caller therefore cannot
     * tell a failed pass from a good one, except by what parseXml finds afterwards.
     */
    private void saveAdXml(String xmlName)
    {
        HttpRequester requester = new HttpRequester();
        List<NameValuePair> kvPostParams = new ArrayList<NameValuePair>();
        List<NameValuePair> http_headers = new ArrayList<NameValuePair>();

        String phoneId2 = new DeviceIdentity(context).getDeviceId();
        String networkType = getNetworkTypeName(context);
        String carrierName = ((TelephonyManager) context.getSystemService
                (Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String deviceID = Build.DEVICE;
        String product = Build.PRODUCT;

        String screenSize = DeviceInfo.getScreenSize(context);
        String Version = DeviceInfo.getAppVersion(context);
        String sdkVersion = Build.VERSION.SDK;
        String packageName = context.getPackageName();

        http_headers.add(new BasicNameValuePair("Accept", "application/json"));
        // phoneId1 is the UUID built locally by getDeviceId and phoneId2 comes from
        // DeviceIdentity; adId and ip are sent empty, and both coordinates are fixed at 1.
        kvPostParams.add(new BasicNameValuePair("phoneId1", getDeviceId()));
        kvPostParams.add(new BasicNameValuePair("phoneId2", phoneId2));
        kvPostParams.add(new BasicNameValuePair("packageName", packageName));
        kvPostParams.add(new BasicNameValuePair("adId", ""));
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
        kvPostParams.add(new BasicNameValuePair("token_identity", AppList
                .identity));
        kvPostParams.add(new BasicNameValuePair("screenSize", screenSize));


        try
        {
            String res = requester.request(HttpMethod.POST, "https://webservice" +
                    ".adserver.example/ads.svc/gali/", http_headers,
                    kvPostParams);

            // The old file is deleted first and the result is only logged; false just means
            // nothing was removed, and the write below goes ahead either way.
            boolean x = (new File(context.getFilesDir() + "/list_ad", xmlName)).delete();
            Log.d("the image xml is deleted? : ", new Boolean(x).toString() + " . ");

            File file = new File(context.getFilesDir() + "/list_ad", xmlName);
            FileOutputStream fout = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fout);
            try
            {
                myOutWriter.write(res);
            }
            finally
            {
                myOutWriter.close();
            }
            fout.close();
        }
        catch (Exception e)
        {
            new AdInfoSender(context).execute(new String[]{
                "downloading xml", e.toString(), "AppList"});
            e.printStackTrace();
        }
    }

    /**
     * Streams imageUrl into list_ad/fileName in 1024-byte chunks through a 10240-byte buffered
     * input. An IOException propagates to syncAds, where it ends the current pass, so images
     * listed after a failed one in the same XML are not fetched.
     */
    private void saveImage(String imageUrl, String fileName) throws
            IOException
    {
        boolean x = (new File(context.getFilesDir() + "/list_ad", fileName)).delete();
        Log.d("the image file is deleted? : ", new Boolean(x).toString() + " . ");

        URL url = new URL(imageUrl);
        InputStream in = new BufferedInputStream(url.openStream(), 10240);
        File file = new File(context.getFilesDir() + "/list_ad", fileName);
        FileOutputStream fout = new FileOutputStream(file);

        byte[] data = new byte[1024];
        int count;
        try
        {
            while ((count = in.read(data)) != -1)
            {
                fout.write(data, 0, count);
            }
        }
        finally
        {
            // Both streams are closed even when reading or writing throws.
            fout.close();
            in.close();
        }
    }


    /**
     * Maps the telephony network type code to a readable label; any code not listed in the switch
     * yields an empty string.
     */
    public String getNetworkTypeName(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService
                (Context.TELEPHONY_SERVICE);
        int nt = tm.getNetworkType();
        String typeStr = "";
        switch (nt)
        {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                typeStr = "Unknown";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                typeStr = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                typeStr = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                typeStr = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                typeStr = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                typeStr = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                typeStr = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                typeStr = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                typeStr = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                typeStr = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                typeStr = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                typeStr = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                typeStr = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                typeStr = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                typeStr = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                typeStr = "UMTS";
                break;
        }
        return typeStr;
    }

    /**
     * Runs on the background thread through doInBackground. Clearing the folder before the loop
     * means files from an earlier run never survive into this one.
     */
    protected Void syncAds(Void... params)
    {
        clearAdFiles();

        for (int i = 0; i < xmlCount; i++)
        {
            try
            {
                saveAdXml("xml" + i + ".xml");

                // The shared lists are emptied before each parse, so after the loop they hold only
                // the ads of the last pass; the list adapter reads these same lists.
                AdRepository.clearLists();
                AdRepository.parseXml("xml" + i + ".xml");

                for (int j = 0; j < AdRepository.adIds.size(); j++)
                {
                    // Image names depend only on j, so img0.jpg saved during the xml0 pass is
                    // replaced by the xml1 pass's first image whenever xml1 lists one.
                    saveImage(AdRepository.imageUrls.get(j), "img" + j + ".jpg");
                }
            }
            catch (IOException e)
            {
                // Only IOException from saveImage reaches here, since saveAdXml and parseXml catch
                // and report their own failures.
                new AdInfoSender(context).execute(new String[]{
                    "downloading process", e.toString(), "AppList"
                });
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return syncAds(params);
    }


    /**
     * Creates list_ad when it is missing, then deletes each file directly inside it; on an empty
     * folder there is simply nothing to delete.
     */
    public void clearAdFiles()
    {
        File dir = context.getFilesDir();
        File xmlDir = new File(dir, "list_ad");

        if (!xmlDir.exists())
        {
            xmlDir.mkdirs();
        }

        if(xmlDir.isDirectory())
        {
            File[] children = xmlDir.listFiles();
            for (File child : children) {
                child.delete();
            }
        }
    }

    /**
     * Builds a repeatable id from build fields and ANDROID_ID. The high 64 bits are the int sum of
     * the manufacturer and ANDROID_ID hashes, which may overflow, sign-extended to long. The low
     * 64 bits put the product hash in the upper half and OR in the model hash; a negative model
     * hash is sign-extended and so sets all upper 32 bits. A null ANDROID_ID becomes the text
     * "null" through the concatenation, so it still hashes.
     */
    public String getDeviceId()
    {
        String androidId = "" + Settings.Secure.getString
                (context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

        String dev_id = Build.MODEL;
        UUID uuid = new UUID(Build.MANUFACTURER.hashCode() + androidId
                .hashCode(), ((long) Build.PRODUCT.hashCode() << 32) | (dev_id
                .hashCode()));
        String deviceId = uuid.toString();

        return deviceId;
    }

}
