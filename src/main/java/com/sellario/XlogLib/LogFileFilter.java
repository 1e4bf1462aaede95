/*
 * Accepts only non-directories whose name starts with "errorLog" or ends with ".txt"; directories
 * are always rejected.
 */
package com.sellario.XlogLib;

import java.io.File;
import java.io.FileFilter;

public class LogFileFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        if (pathname.isDirectory())
            return false;
        String name = pathname.getName();
        return name.startsWith("errorLog") || name.endsWith(".txt");
    }
}
