/*
 * Sends a device query and turns its XML reply into a list of ModuleState entries.
 * dispatchResponse first passes the raw text to the parent class. It then walks the XML with a
 * pull parser and pairs each Cmd element's text with the String element that follows it. Parse and
 * read errors are printed rather than thrown, so callers always get a Response, and its list may
 * be empty or partial.
 */
package com.fendenex.gitup.command;

import android.util.Log;

import com.fendenex.gitup.data.ModuleState;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class QueryDeviceVersionCommand extends FendenexCommand {
    private final String TAG = "xxx";

    @Override
    protected String getAction() {
        return "?custom=1&cmd=3012";
    }

    @Override
    protected QueryDeviceVersionCommand.Response dispatchResponse(String result) {
        super.dispatchResponse(result);
        QueryDeviceVersionCommand.Response response = new QueryDeviceVersionCommand.Response();
        Log.d(TAG, "QueryDeviceStateCommand Response : " + result);
        ArrayList<ModuleState> templist = new ArrayList<>();
        templist.clear();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(result));
            int eventType = xpp.getEventType();
            // Holds the entry being built between its Cmd and String tags. It stays null until the
            // first Cmd tag, so a String tag must come after one.
            ModuleState state = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xpp.getName();
                        switch (name) {
                            case "Cmd":
                                state = new ModuleState();
                                // nextText reads the element's text and leaves the parser on its
                                // end tag, so the next() call at the loop's end moves past that
                                // tag.
                                state.mModuleName = xpp.nextText();
                                break;
                            case "String":
                                state.mString = xpp.nextText();
                                // An entry is added only once its String text is read, so a Cmd
                                // with no following String is dropped. A second String after the
                                // same Cmd adds that same object again.
                                templist.add(state);
                                break;
                            default:
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    case XmlPullParser.TEXT:
                        break;

                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }
        response.mList = templist;
        return response;
    }

    public static class Response extends FendenexCommand.Response {
        public ArrayList<ModuleState> mList = new ArrayList<>();
    }

}
