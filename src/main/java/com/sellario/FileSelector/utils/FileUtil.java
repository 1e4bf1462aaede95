/*
 * Helpers that build a FileInfo from a File, clean a list of FileInfo, and sort by modification
 * time.
 */
package com.sellario.FileSelector.utils;

import com.sellario.FileSelector.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;

public class FileUtil {

    public static FileInfo getFileInfoFromFile(File file) {
        return new FileInfo(file.getAbsolutePath(), file.getName(), file.length(), file.lastModified());
    }

    /**
     * 去掉重复的文件（同一路径）以及已不存在的文件
     */
    public static ArrayList<FileInfo> getRemoveList(ArrayList<FileInfo> list) {
        ArrayList<FileInfo> result = new ArrayList<>();
        // LinkedHashSet keeps the first occurrence of each path in order, so [a, b, a] becomes [a,
        // b]; each remaining path is then checked on disk.
        for (FileInfo info : new LinkedHashSet<>(list)) {
            if (new File(info.getFilePath()).exists()) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * 按修改时间排序，最新的在前
     */
    public static class FileComparator implements Comparator<FileInfo> {
        @Override
        public int compare(FileInfo a, FileInfo b) {
            // Arguments are reversed so larger times sort first; times 5 and 9 put 9 before 5.
            return Long.compare(b.getTime(), a.getTime());
        }
    }
}
