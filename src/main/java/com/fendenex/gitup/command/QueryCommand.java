package com.fendenex.gitup.command;

import com.fendenex.gitup.data.ModuleState;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Sends a command with no parameter (e.g. 3019 battery, 1003 photos available, 1001 shoot) and
 * turns the reply into one ModuleState per Value tag.
 */
public class QueryCommand extends FendenexCommand {
    private final int mCmd;

    public QueryCommand(int cmd) {
        mCmd = cmd;
    }

    @Override
    protected String getAction() {
        return "?custom=1&cmd=" + mCmd;
    }

    /**
     * Each Value tag gives one entry with mValue set to its text.
     */
    @Override
    protected QueryCommand.Response dispatchResponse(String result) {
        super.dispatchResponse(result);
        QueryCommand.Response response = new QueryCommand.Response();
        ArrayList<ModuleState> templist = new ArrayList<>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(result));
            int eventType = xpp.getEventType();
            // A parse error ends the loop; the values read before it are kept.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "Value".equals(xpp.getName())) {
                    ModuleState state = new ModuleState();
                    state.mValue = xpp.nextText();
                    templist.add(state);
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
