package com.fendenex.gitup.command;

/**
 * Sets one camera setting (or starts/stops recording with 2001) to a value.
 */
public class SetupCommand extends FendenexCommand {
    private final int mCmd;
    private final int mValue;

    public SetupCommand(int cmd, int value) {
        mCmd = cmd;
        mValue = value;
    }

    @Override
    protected String getAction() {
        return "?custom=1&cmd=" + mCmd + "&par=" + mValue;
    }
}
