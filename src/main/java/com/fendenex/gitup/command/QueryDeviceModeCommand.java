package com.fendenex.gitup.command;

/**
 * Sends command 3016. The reply's Value is the current mode: 2 photo, 3 video, 4 playback.
 */
public class QueryDeviceModeCommand extends QueryCommand {

    public QueryDeviceModeCommand() {
        super(3016);
    }

    @Override
    protected QueryDeviceModeCommand.Response dispatchResponse(String result) {
        QueryDeviceModeCommand.Response response = new QueryDeviceModeCommand.Response();
        response.mList = super.dispatchResponse(result).mList;
        return response;
    }

    public static class Response extends QueryCommand.Response {
    }
}
