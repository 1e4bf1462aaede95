/*
 * Holds one file's path, name, size and modified time, and can travel in a Bundle or Intent
 * through Parcelable. Equality and hash use only the path, so two entries for the same path count
 * as one in sets. FileUtil.getRemoveList relies on this to drop duplicates.
 */
package com.sellario.FileSelector.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一个文件的信息：路径、名称、大小、修改时间。同一路径即同一文件。
 */
public class FileInfo implements Parcelable {

    private String filePath;
    private String fileName;
    private long fileSize;
    private long time;

    public FileInfo(String filePath, String fileName, long fileSize, long time) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.time = time;
    }

    /**
     * Reads fields in the same order writeToParcel writes them: path, name, size, time. Changing
     * one order without the other swaps values, for example name into path.
     */
    protected FileInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readLong(), in.readLong());
    }

    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        // filePath must not be null, or equals and hashCode throw NullPointerException.
        return o instanceof FileInfo && filePath.equals(((FileInfo) o).filePath);
    }

    @Override
    public int hashCode() {
        return filePath.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeLong(fileSize);
        dest.writeLong(time);
    }

    /**
     * Required by Parcelable to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
