package com.fendenex.gitup.command;

import com.fendenex.gitup.data.ModuleState;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Sends command 3014 and turns the reply into one ModuleState per setting: mModuleName is the
 * setting's number (a Cmd tag), mState its value (the Status tag after it).
 */
public class QueryDeviceStateCommand extends FendenexCommand {

    @Override
    protected String getAction() {
        return "?custom=1&cmd=3014";
    }

    @Override
    protected QueryDeviceStateCommand.Response dispatchResponse(String result) {
        super.dispatchResponse(result);
        QueryDeviceStateCommand.Response response = new QueryDeviceStateCommand.Response();
        ArrayList<ModuleState> templist = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(result));
            int eventType = xpp.getEventType();
            ModuleState state = null;
            // A parse error ends the loop; the pairs completed before it are kept.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    switch (xpp.getName()) {
                        case "Cmd":
                            // Each Cmd starts a new pair.
                            state = new ModuleState();
                            state.mModuleName = xpp.nextText();
                            break;
                        case "Status":
                            // The Status closes the pair and adds it.
                            state.mState = xpp.nextText();
                            templist.add(state);
                            break;
                        default:
                            break;
                    }
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Never null. An empty or unparsable reply gives an empty list.
        response.mList = templist;
        return response;
    }

    public static class Response extends FendenexCommand.Response {
        public ArrayList<ModuleState> mList = new ArrayList<>();
    }
}
