/*
 * Describes one file on the device: its name, its remote path, a raw URL derived from that path,
 * and its size. From these it derives the thumbnail and preview URLs, the local download and cache
 * paths, and a file type. Every setter turns null or empty text into an empty string and returns
 * this, so calls can be chained. The object is Parcelable and writes and reads its four fields in
 * the same order.
 */
package com.fendenex.gitup.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fendenex.gitup.command.FendenexCommand;
import com.fendenex.gitup.util.ToolUtil;

import java.io.File;

/**
 * 定义文件格式，一个文件包含的信息有：文件名、远程路径，远程Raw URL、文件大小
 */
public class FendenexFile implements Parcelable {
    /**
     * The type codes are distinct powers of two.
     */
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_OTHER = 4;

    String mFileName;
    String mRemoteDir;
    String mRemoteRawUrl;
    long mFileSize;


    public FendenexFile(String fileName, String remotePath, long fileSize) {
        setFileName(fileName);
        setRemoteDir(remotePath);
        setRemoteRawUrl(remotePath.replace("\\", "/").replace("A:", "http://" + FendenexCommand.getDeviceAddress()));
        setFileSize(fileSize);
    }

    /**
     * @return 本地路径下完成路径
     */
    public String getLocalFilePath() {
        return ToolUtil.genNewDownloadFile(getFileName()).getAbsolutePath();
    }


    /**
     * @return 缓存文件路径
     */
    public String getLocalCacheFilePath() {
        File file = ToolUtil.genNewCacheFile(getCacheFileName());
        return file.getAbsolutePath();
    }

    /**
     * 不会做文件存在性检查
     *
     * @param fileName
     * @return this
     */
    public FendenexFile setFileName(String fileName) {
        if (fileName != null && !fileName.isEmpty()) {
            mFileName = fileName;
        } else {
            mFileName = "";
        }
        return this;
    }

    /**
     * @return 获取本地文件名
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * @return 获取缓存文件文件名
     */
    public String getCacheFileName() {
        // Appends .jpg to the full name, so clip.mp4 gives clip.mp4.jpg.
        return mFileName + ".jpg";
    }

    /**
     * 远端文件目录路径
     *
     * @param path
     */
    public FendenexFile setRemoteDir(String path) {
        if (path != null && !path.isEmpty()) {
            mRemoteDir = path;
        } else {
            mRemoteDir = "";
        }
        return this;
    }

    /**
     * @return 获取远端文件路径
     */
    public String getRemotePath() {
        return mRemoteDir;
    }


    /**
     * 设置远程原始URL
     *
     * @param mRemoteRawUrl
     */
    public FendenexFile setRemoteRawUrl(String mRemoteRawUrl) {
        if (mRemoteRawUrl != null && !mRemoteRawUrl.isEmpty()) {
            this.mRemoteRawUrl = mRemoteRawUrl;
        } else {
            this.mRemoteRawUrl = "";
        }
        return this;
    }

    /**
     * 获取远程原始URL
     */
    public String getRemoteRawUrl() {
        return mRemoteRawUrl;
    }

    /**
     * 获取远程缩略图URL
     */
    public String getRemoteThumbUrl() {
        // Both derived URLs append a query to the raw URL, so an empty raw URL yields just the
        // query text.
        return getRemoteRawUrl() + "?custom=1&cmd=4001";
    }

    /**
     * 获取远程预览图URL
     */
    public String getRemoteScreenUrl() {
        return getRemoteRawUrl() + "?custom=1&cmd=4002";
    }

    /**
     * 设置文件大小，如果文件大小小于0会将其置为0。
     *
     * @param i
     */
    public FendenexFile setFileSize(long i) {
        if (i < 0) mFileSize = 0;
        else mFileSize = i;
        return this;
    }

    /**
     * @return 获取文件大小
     */
    public long getSize() {
        return mFileSize;
    }

    /**
     * @return 1 照片类，2 视频类，4 其他
     */
    public int getFileType() {
        // Matching ignores case and checks only the ending, with no dot, so A.JPG is a photo and a
        // name ending in clipmp4 counts as a video.
        if (getFileName().toLowerCase().endsWith("jpg")) {
            return TYPE_PHOTO;
        }
        if (getFileName().toLowerCase().endsWith("mp4")) {
            return TYPE_VIDEO;
        }
        return TYPE_OTHER;
    }

    protected FendenexFile(Parcel in) {
        // Fields are read in the same order writeToParcel writes them, and changing one side
        // without the other mixes up the fields.
        mFileName = in.readString();
        mRemoteDir = in.readString();
        mRemoteRawUrl = in.readString();
        mFileSize = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFileName);
        dest.writeString(mRemoteDir);
        dest.writeString(mRemoteRawUrl);
        dest.writeLong(mFileSize);
    }

    public static final Creator<FendenexFile> CREATOR = new Creator<FendenexFile>() {
        @Override
        public FendenexFile createFromParcel(Parcel in) {
            return new FendenexFile(in);
        }

        @Override
        public FendenexFile[] newArray(int size) {
            return new FendenexFile[size];
        }
    };
}
