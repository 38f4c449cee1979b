/*
 * Holds the fixed text option lists offered for camera settings, such as video resolution,
 * intervals, shutter speed, frequency and auto power off, as public static fields.
 */
package com.fendenex.gitup.data;

import java.util.Arrays;
import java.util.List;

public class FendenexData {

    /**
     * Arrays.asList gives fixed-size lists: set works, but add or remove throw
     * UnsupportedOperationException. These fields are not final, so they can be replaced outright.
     */
    public static List<String> mVideoAspectRadioList = Arrays.asList("16:9", "4:3");

    public static List<String> mVideoReslution169List = Arrays.asList("4K", "1440P", "1296P", "1080P", "720P", "WVGA", "VGA");

    /**
     * Counterpart of the 16:9 list for the 4:3 aspect ratio. It holds three of the seven 16:9
     * entries.
     */
    public static List<String> mVideoReslution43List = Arrays.asList("4K", "1440P", "1080P");

    public static List<String> mVideoIntervalList = Arrays.asList("Off", "0.2s", "1s", "2s", "5s", "10s", "30s", "60s", "300s", "600s");

    public static List<String> mVideoReslutionList = Arrays.asList("4K 16:9", "4K 4:3", "1440 16:9,30", "1440 4:3,30", "1296 16:9,30", "1080 16:9,60", "1080 16:9,30", "1080 4:3,30", "720 16:9,120", "720 16:9,60", "720 16:9,30", "WVGA 16:9,30", "VGA 4:3,240");

    public static List<String> mVideoCyclicList = Arrays.asList("Off", "2MIN", "3MIN", "5MIN", "10MIN");

    public static List<String> mPhotoResolutionList = Arrays.asList("16M", "12M", "8M", "5M", "3M");

    public static List<String> mPhotoShutterSpeedGit2NewList = Arrays.asList("Auto", "1/2000s", "1/1000s", "1/500s", "1/250s", "1/125s", "1/30s", "2s", "5s", "10s", "15s", "20s", "30s", "60s");

    /**
     * Shorter counterpart of the list above, sharing its Auto entry and every entry from 1/30s
     * onward.
     */
    public static List<String> mPhotoShutterSpeedGit2OldList = Arrays.asList("Auto", "1/30s", "2s", "5s", "10s", "15s", "20s", "30s", "60s");

    public static List<String> mPhotoSelftimerList = Arrays.asList("Off", "3s", "5s", "10s", "15s", "30s");

    public static List<String> mPhotoIntervalList = Arrays.asList("Off", "0.5s", "1s", "2s", "5s", "10s", "30s", "60s", "300s", "600s", "1800s");

    public static List<String> mFrequencyList = Arrays.asList("50Hz", "60Hz");

    public static List<String> mAutoPowerOffList = Arrays.asList("Off", "1MIN", "3MIN", "5MIN", "10MIN", "15MIN", "30MIN", "60MIN");


}
