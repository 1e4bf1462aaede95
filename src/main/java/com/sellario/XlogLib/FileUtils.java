/*
 * Lists files under a directory through a FileFilter, optionally descending into subdirectories,
 * and sorts them by last-modified time; getFileSort builds the list with getFiles and then sorts
 * it. cleanDirectory empties a directory through Apache Commons IO while keeping the directory
 * itself.
 */
package com.sellario.XlogLib;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUtils {
    public static void cleanDirectory(String filePath) {
        try {
            File file = new File(filePath);
            // Paths that are missing or that name a plain file are left alone; I/O failures are
            // printed rather than thrown, so callers cannot tell whether the cleaning worked.
            if (file.exists() && file.isDirectory()) {
                org.apache.commons.io.FileUtils.cleanDirectory(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<File> getFileSort(String file, FileFilter fileFilter, boolean isRecursion, final int order) {
        List<File> filelist = getFiles(file, new ArrayList<File>(), fileFilter, isRecursion);
        if (filelist != null && filelist.size() > 0) {
            Collections.sort(filelist, new Comparator<File>() {
                /**
                 * order 为 1 时按修改时间倒序，否则正序
                 */
                @Override
                public int compare(File o1, File o2) {
                    if (order == 1) {
                        return Long.compare(o2.lastModified(), o1.lastModified());
                    } else {
                        return Long.compare(o1.lastModified(), o2.lastModified());
                    }
                }
            });
        }
        return filelist;
    }

    private static List<File> getFiles(String realpath, List<File> files, FileFilter fileFilter, boolean isRecursion) {
        File realFile = new File(realpath);
        if (realFile.isDirectory()) {
            // The filter is applied to directories as well, so a filter that rejects directories,
            // as LogFileFilter does, stops recursion even when isRecursion is true.
            File[] subfiles = realFile.listFiles(fileFilter);
            for (File file : subfiles) {
                // When isRecursion is false, subdirectories are skipped rather than added to the
                // list.
                if (file.isDirectory() && isRecursion) {
                    // 递归扫描下面的子文件夹
                    getFiles(file.getAbsolutePath(), files, fileFilter, true);
                } else if (!file.isDirectory()) {
                    files.add(file);
                }
            }
        }
        return files;
    }

}
