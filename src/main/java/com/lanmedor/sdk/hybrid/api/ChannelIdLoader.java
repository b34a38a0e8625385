/*
 * Reads the cid attribute of every channel-id element in the bundled channel_config XML resource
 * into a list, in document order. The constructor then takes the first entry.
 */
package com.lanmedor.sdk.hybrid.api;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

import app.sdk.R;

class ChannelIdLoader {

    ChannelIdLoader(Context context) {
        ArrayList<String> channelIds = readChannelIds(context);
        String firstChannelId = channelIds.get(0);

    }

    private ArrayList<String> readChannelIds(Context context) {
        ArrayList<String> retval = new ArrayList<>();
        XmlResourceParser xrp = context.getResources().getXml(R.xml.channel_config);
        // Starting at -1, which is neither START_TAG nor END_DOCUMENT, makes the first pass skip
        // the tag check and only move the parser to its first event.
        int eventType = -1;
        while (eventType != XmlResourceParser.END_DOCUMENT) {
            if (eventType == XmlResourceParser.START_TAG) {
                String tagName = xrp.getName();
                if (tagName.equals("channel-id")) {
                    // getAttributeValue returns null when cid is absent, so the list can hold
                    // nulls.
                    String channelId = xrp.getAttributeValue(null, "cid");
                    retval.add(channelId);
                }
            }
            try {
                eventType = xrp.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return retval;
    }
}
