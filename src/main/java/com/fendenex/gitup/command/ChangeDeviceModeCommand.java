package com.fendenex.gitup.command;

/**
 * Sends command 3001 to switch the camera's mode: 0 photo, 1 video, 2 playback.
 */
public class ChangeDeviceModeCommand extends FendenexCommand {
    private final int mMode;

    public ChangeDeviceModeCommand(int mode) {
        mMode = mode;
    }

    @Override
    protected String getAction() {
        return "?custom=1&cmd=3001&par=" + mMode;
    }
}
