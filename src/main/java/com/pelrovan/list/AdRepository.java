/*
 * Holds the current ads in seven parallel static lists, filled by parsing a saved ad XML file from
 * the list_ad folder. Each ad element appends one value to every list, so the same index in each
 * list describes the same ad. Readers such as the list adapter and the report task index them by
 * row position. The static context must be set through the constructor before parseXml runs, and
 * clearLists should come first because parsing only appends.
 */
package com.pelrovan.list;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.pelrovan.com.pelrovan.gen.AdInfoSender;

public class AdRepository
{
    /**
     * Static, though assigned by the constructor; the most recently created instance decides which
     * context parseXml and its error report use.
     */
    static Context context;

    public AdRepository(Context context)
    {
        this.context = context;
    }

    /**
     * Parallel lists indexed by ad position, read and written directly by the download task,
     * adapter and report task with no locking.
     */
    public static ArrayList<String> adIds = new ArrayList<String>();
    public static ArrayList<String> intentTypes = new ArrayList<String>();
    public static ArrayList<String> intents = new ArrayList<String>();
    public static ArrayList<String> imageUrls = new ArrayList<String>();
    public static ArrayList<String> titles = new ArrayList<String>();
    public static ArrayList<String> messages = new ArrayList<String>();
    public static ArrayList<String> iconUrls = new ArrayList<String>();


    /**
     * Empties all seven lists together so they stay the same length.
     */
    public static void clearLists()
    {
        adIds.clear();
        intents.clear();
        intentTypes.clear();
        imageUrls.clear();
        titles.clear();
        messages.clear();
        iconUrls.clear();

    }


    /**
     * Reads list_ad/xmlName and, for each ad element, takes the text of the first adID, image,
     * intentType, intent, title, message and icon descendant.
     */
    public static void parseXml(String xmlName)
    {
        try
        {
            File dir = context.getFilesDir();
            File xmlFile = new File(dir + "/list_ad", xmlName);

            FileInputStream fileIS = new FileInputStream(xmlFile);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document xmlDocument;
            try
            {
                xmlDocument = builder.parse(fileIS, null);
            }
            finally
            {
                fileIS.close();
            }
            // Normalizing merges adjacent text nodes, so item(0) below holds the whole text of
            // each field.
            xmlDocument.getDocumentElement().normalize();

            NodeList nodeList = xmlDocument.getElementsByTagName("ad");


            for (int s = 0; s < nodeList.getLength(); s++)
            {
                Node node = nodeList.item(s);
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element element = (Element) node;

                    NodeList tmpAdId = element.getElementsByTagName("adID");
                    Element tmpAdIdElm = (Element) tmpAdId.item(0);
                    // A field that is present but empty has no child node, so getNodeValue is
                    // called on null and throws; a missing tag throws one step earlier.
                    NodeList listAdIds = tmpAdIdElm.getChildNodes();
                    Node nodeAdIds = listAdIds.item(0);
                    adIds.add(nodeAdIds.getNodeValue());

                    NodeList tmpImageUrl = element.getElementsByTagName
                            ("image");
                    Element tmpImageUrlElm = (Element) tmpImageUrl.item(0);
                    NodeList listImageUrls = tmpImageUrlElm.getChildNodes();
                    Node nodeImageUrls = listImageUrls.item(0);
                    imageUrls.add(nodeImageUrls.getNodeValue());

                    NodeList tmpIntentType = element.getElementsByTagName
                            ("intentType");
                    Element tmpIntentTypeElm = (Element) tmpIntentType.item(0);
                    NodeList listIntentTypes = tmpIntentTypeElm.getChildNodes();
                    Node nodeIntentTypes = listIntentTypes.item(0);
                    intentTypes.add(nodeIntentTypes.getNodeValue());

                    NodeList tmpIntent = element.getElementsByTagName("intent");
                    Element tmpIntentElm = (Element) tmpIntent.item(0);
                    NodeList listIntents = tmpIntentElm.getChildNodes();
                    Node nodeIntents = listIntents.item(0);
                    intents.add(nodeIntents.getNodeValue());

                    NodeList tmpTitle = element.getElementsByTagName("title");
                    Element tmpTitleElm = (Element) tmpTitle.item(0);
                    NodeList listTitles = tmpTitleElm.getChildNodes();
                    Node nodeTitles = listTitles.item(0);
                    titles.add(nodeTitles.getNodeValue());

                    NodeList tmpMessage = element.getElementsByTagName
                            ("message");
                    Element tmpMessage1Elm = (Element) tmpMessage.item(0);
                    NodeList listMessages = tmpMessage1Elm.getChildNodes();
                    Node nodeMessage = listMessages.item(0);
                    messages.add(nodeMessage.getNodeValue());

                    NodeList tmpIconUrl = element.getElementsByTagName("icon");
                    Element tmpIconUrlElm = (Element) tmpIconUrl.item(0);
                    NodeList listIconUrls = tmpIconUrlElm.getChildNodes();
                    Node nodeIconUrls = listIconUrls.item(0);
                    iconUrls.add(nodeIconUrls.getNodeValue());

                }
            }

        }
        catch (Exception e)
        {
            // Any failure, from a missing file to a missing field, ends parsing and is reported
            // here. Ads read before the failure stay in the lists, and an ad that failed partway
            // leaves only its earlier fields appended, so the lists can end up with unequal
            // lengths.
            new AdInfoSender(context).execute(new String[]{
                    "parsing xml", e.toString(), "AppList"
            });
            e.printStackTrace();
        }
    }

}
