/*
 * Sends the remote file list query and turns the XML reply into ModuleState entries holding a file
 * name, path and size. dispatchResponse first hands the raw text to the parent class, then pulls
 * through the XML. It starts an entry at each NAME tag, fills in its path at FPATH and adds it to
 * the list at SIZE. Parser and read errors are printed rather than thrown, so the Response always
 * comes back, holding only the entries completed before any error.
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

public class QueryRemoteFileListCommand extends FendenexCommand {
    private final String TAG = "xxx";

    @Override
    protected String getAction() {
        return "?custom=1&cmd=3015";
    }

    @Override
    protected QueryRemoteFileListCommand.Response dispatchResponse(String result) {
        super.dispatchResponse(result);
        QueryRemoteFileListCommand.Response response = new QueryRemoteFileListCommand.Response();
        Log.d(TAG, "QueryRemoteFileListCommand Response : " + result);
        ArrayList<ModuleState> templist = new ArrayList<>();
        templist.clear();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(new StringReader(result));
            int eventType = xpp.getEventType();
            // Current entry. Only a NAME tag creates one, so FPATH and SIZE tags must come after a
            // NAME.
            ModuleState state = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xpp.getName();
                        switch (name) {
                            case "NAME":
                                state = new ModuleState();
                                state.mFileName = xpp.nextText();
                                break;
                            case "FPATH":
                                state.mPath = xpp.nextText();
                                break;
                            case "SIZE":
                                // The size is kept as the raw element text, not parsed to a
                                // number.
                                state.mSize = xpp.nextText();
                                // SIZE closes an entry, so a NAME without a later SIZE is never
                                // added. A second SIZE for the same NAME adds the same object
                                // twice.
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
