/*
 * Plain holder of text fields that the query commands fill from XML replies.
 */
package com.fendenex.gitup.data;

public class ModuleState {
    public String mModuleName;
    public String mValue;
    public String mState;
    public String mString;
    public String mPath;
    public String mFileName;
    public String mSize;
}
