/*
 * Reads every "generic" element of an already parsed DOM document and copies the attributes it
 * recognises into static fields of Globals.SETTINGS, logging each attribute as it goes. A
 * twitterConKey attribute also makes it collect the text of that element's argument descendants
 * into the shared TWITTER_hashTags list. Any exception stops the whole parse and is only logged,
 * so fields set before the failure keep their new values and the others keep whatever they held.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.util.Log;

import com.dralatix.quickstart.model.MySchedule;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QMGenericComponentsXMLParser {
    private static final String TAG = QMGenericComponentsXMLParser.class.getSimpleName();

    private static String COMPONENT = "component";

    // TWITTER
    private static String TWITTER = "Twitter";
    private static String TWITTER_HASH_CODE = "twitterHashCode";
    private static String TWITTER_CON_SECRET = "twitterConSecret";
    private static String TWITTER_CON_KEY = "twitterConKey";
    private static String TWITTER_TWEET_TAGS = "twitterTweetTags";

    // FACEBOOK
    private static String FACEBOOK = "Facebook";
    private static String FACEBOOK_FAN_PAGE_URL = "fanPageUrl";

    private static String SETTINGS_URL = "settingsUrl";
    private static String LOGIN_URL = "loginUrl";
    private static String FORGET_PASSWORD_URL = "forgetPasswordUrl";
    private static String SURVEY_URL = "surveyUrl";
    private static String MESSAGING_URL = "messagingUrl";
    private static String MESSAGING_UPDATE_CHECK_URL = "messagingUpdateCheckUrl";
    private static String INTRO_VIDEO_URL = "videoUrl";
    private static String CITY_GUIDE_URL = "cityGuideUrl";
    private static String GALLERY_URL = "galleryUrl";
    private static String MYSCHEDULE_TYPE_2 = "myScheduleType";
    private static String MYSCHEDULE_READONLY = "myScheduleReadOnly";

    // TWITTER ARGUMENTS
    private static String ARGUMENTS = "arguments";
    private static String ARGUMENT = "argument";

    public static void parse(Context context, Document doc) {
        try {
            // getElementsByTagName matches all descendants in document order, so nested "generic"
            // elements are read too, and a later element overwrites any field an earlier one set.
            NodeList nl = doc.getElementsByTagName("generic");
            // now read the detail nodes
            for (int index = 0; index < nl.getLength(); index++) {
                // get the element
                Element ele = (Element) nl.item(index);
                // The DOM fixes no order for a NamedNodeMap, so attributes are handled in no
                // particular order; each recognised name writes its own field, so the outcome does
                // not depend on that order.
                NamedNodeMap nnm = ele.getAttributes();
                for (int x = 0; x < nnm.getLength(); x++) {
                    Node node = nnm.item(x);
                    // the consumer secret is masked so it never reaches the log
                    String loggedValue = node.getNodeName().equals(TWITTER_CON_SECRET) ? "***" : node.getNodeValue();
                    Log.i(TAG, node.getNodeName() + " " + loggedValue);
                    if (node.getNodeName().equals(TWITTER_CON_KEY)) {
                        Globals.SETTINGS.TWITTER_CON_KEY = node.getNodeValue();
                        // Runs once for each generic element that carries twitterConKey and
                        // appends to TWITTER_hashTags without clearing it, so two such elements,
                        // or a second call to parse, add the same tags again.
                        parseTwitterArguments(ele);
                    } else if (node.getNodeName().equals(TWITTER_HASH_CODE)) {
                        Globals.SETTINGS.TWITTER_HASH_CODE = node.getNodeValue();
                    } else if (node.getNodeName().equals(TWITTER_CON_SECRET)) {
                        Globals.SETTINGS.TWITTER_CON_SECRET = node.getNodeValue();
                    } else if (node.getNodeName().equals(TWITTER_TWEET_TAGS)) {
                        Globals.SETTINGS.TWITTER_TWEET_TAGS = node.getNodeValue();
                    } else if (node.getNodeName().equals(FACEBOOK_FAN_PAGE_URL)) {
                        Globals.SETTINGS.FACEBOOK_FAN_PAGE_URL = node.getNodeValue();
                    } else if (node.getNodeName().equals(MYSCHEDULE_TYPE_2)) {
                        // Enum valueOf needs the exact constant name, case included; any other
                        // text throws IllegalArgumentException, and the catch below turns that
                        // into the end of the whole parse.
                        Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION = MySchedule.MYSCHEDULE_TYPE.valueOf(node.getNodeValue());
                    } else if (node.getNodeName().equals(MYSCHEDULE_READONLY)) {
                        // Boolean.valueOf gives true only for "true" in any letter case; "yes",
                        // "1" or an empty value all give false.
                        Globals.SETTINGS.MYSCHEDULE_READ_ONLY = Boolean.valueOf(node.getNodeValue());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed Parsing 'application.xml'", e);
        }
    }

    private static void parseTwitterArguments(Element component) {
        // Now parse the children
        NodeList nl1 = component.getElementsByTagName(ARGUMENTS);

        // Matches argument elements at any depth below the component, whether or not they sit
        // inside an arguments element.
        NodeList argumentNodeList = component.getElementsByTagName(ARGUMENT);
        Element fstArgEleElement = (Element) argumentNodeList.item(0);
        for (int index = 0; index < argumentNodeList.getLength(); index++) {
            Element fstElementNode = (Element) argumentNodeList.item(index);
            NodeList fstArgEleNodeList = fstElementNode.getChildNodes();
            // Takes the value of the first child node, which for <argument>tag</argument> is the
            // text "tag"; an empty argument element has no child, so item(0) is null and the
            // NullPointerException it causes reaches the catch in parse.
            String tag = fstArgEleNodeList.item(0).getNodeValue();
            Globals.SETTINGS.TWITTER_hashTags.add(tag);
        }
    }

}
