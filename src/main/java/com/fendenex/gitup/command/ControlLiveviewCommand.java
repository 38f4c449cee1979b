package com.fendenex.gitup.command;

/**
 * Sends command 2015: 0 stops the camera's live view, 1 starts it.
 */
public class ControlLiveviewCommand extends FendenexCommand {
    private final int mState;

    public ControlLiveviewCommand(int state) {
        mState = state;
    }

    @Override
    protected String getAction() {
        return "?custom=1&cmd=2015&par=" + mState;
    }
}
