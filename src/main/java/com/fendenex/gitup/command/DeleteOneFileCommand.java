package com.fendenex.gitup.command;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends command 4003 to delete one file on the camera, named by its remote path such as
 * A:\DCIM\PHOTO\x.jpg.
 */
public class DeleteOneFileCommand extends FendenexCommand {
    private final String mRemotePath;

    public DeleteOneFileCommand(String remotePath) {
        mRemotePath = remotePath;
    }

    @Override
    protected String getAction() {
        try {
            return "?custom=1&cmd=4003&str=" + URLEncoder.encode(mRemotePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
