package com.fendenex.gitup.command;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The base of every camera command. run() sends getAction() to the camera over HTTP and hands the
 * XML reply to dispatchResponse, which each subclass overrides to build its own Response.
 */
public abstract class FendenexCommand {
    private static final String TAG = "xxx";
    private static final int TIMEOUT = 3000;

    /**
     * The camera's address, host or host:port. This is the only place it is read; the system
     * property "fendenex.device" overrides the camera's own Wi-Fi address.
     */
    public static String getDeviceAddress() {
        return System.getProperty("fendenex.device", "192.168.1.254");
    }

    /**
     * @return the request after the device root, e.g. "?custom=1&cmd=3012"
     */
    protected abstract String getAction();

    /**
     * Sends the command and waits for the reply. Must not run on the main thread.
     *
     * @throws IOException when the camera can't be reached, times out or answers other than 200
     */
    public Response run() throws IOException {
        URL url = new URL("http://" + getDeviceAddress() + "/" + getAction());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return dispatchResponse(out.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Handles the raw reply: logs it and returns a plain Response. Commands whose reply carries
     * nothing the caller reads use this as it is.
     */
    protected Response dispatchResponse(String result) {
        Log.d(TAG, getClass().getSimpleName() + " reply : " + result);
        return new Response();
    }

    public static class Response {
    }
}
