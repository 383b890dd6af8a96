/*
 * Keeps one splash ad's fields in static strings read across the package: loadAd fills them from a
 * saved XML file and resetAd restores the defaults. The static context must be set first, because
 * loadAd uses it both for the file path and for the error report.
 */
package com.pelrovan.splash;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.pelrovan.com.pelrovan.gen.AdInfoSender;

public class SplashAdLoader {

    static Context context;

    static String adId = "";
    static String viewType = "";
    static String intent = "";
    static String yesButton = "";
    static String noButton = "";
    static String adType = "";
    static String packageName = "";
    static String url = "";
    static String frequency = "0";
    static boolean imageClick = false;

    public static void resetAd() {
        adId = "";
        viewType = "";
        intent = "";
        yesButton = "";
        noButton = "";
        adType = "";
        packageName = "";
        url = "";
        frequency = "0";
        imageClick = false;
    }

    //read the ad's fields from files/splash_ad/<xmlName>
    public static void loadAd(String xmlName) {
        try {
            File xmlFile = new File(context.getFilesDir() + "/splash_ad", xmlName);

            FileInputStream fileIS = new FileInputStream(xmlFile);
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document xmlDocument = builder.parse(fileIS, null);
            fileIS.close();

            Element ad = (Element) xmlDocument.getElementsByTagName("ad").item(0);
            adId = childText(ad, "adId");
            viewType = childText(ad, "viewType");
            intent = childText(ad, "intent");
            yesButton = childText(ad, "yesButton");
            noButton = childText(ad, "noButton");
            adType = childText(ad, "adType");
            // parseBoolean gives true only for the text true, in any case; empty or any other text
            // gives false.
            imageClick = Boolean.parseBoolean(childText(ad, "imageClick"));
            packageName = childText(ad, "packageName");
            url = childText(ad, "url");
            frequency = childText(ad, "frequency");
        } catch (Exception e) {
            // Any failure, such as a missing file or a missing element, is reported with source
            // parsing xml and ad type Splash, and fields assigned before it keep their new values.
            new AdInfoSender(context).execute(new String[]{
                    "parsing xml", e.toString(), "Splash"
            });
            e.printStackTrace();
        }
    }

    private static String childText(Element ad, String name) {
        // A missing tag makes item(0) null, so this call throws and loadAd falls into its catch.
        return ad.getElementsByTagName(name).item(0).getTextContent();
    }
}
