/*
 * Watches a directory for modify and close-after-write events and passes each changed file name,
 * joined onto ZLog.LOGGER_ERROR_DIR, to LogUploadUtils.doWork. The constructor creates the watched
 * directory when it is absent.
 */
package com.sellario.XlogLib.listener;

import android.os.FileObserver;
import android.support.annotation.Nullable;

import com.sellario.XlogLib.LogUploadUtils;
import com.sellario.XlogLib.savelog.ZLog;

import java.io.File;

public class LogFileListener extends FileObserver {
    private static final String TAG = "LogFileListener";

    public LogFileListener(String path) {
        super(path, FileObserver.MODIFY | FileObserver.CLOSE_WRITE);
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public void onEvent(int event, @Nullable String fileName) {
        // Keeps only the bits inside ALL_EVENTS so that the switch compares against the plain
        // event codes.
        event &= FileObserver.ALL_EVENTS;
        switch (event) {
            case FileObserver.MODIFY: // 文件被修改
            case FileObserver.CLOSE_WRITE: // 有写入
                LogUploadUtils.doWork(ZLog.LOGGER_ERROR_DIR + fileName);
                break;
            default:
                break;
        }
    }
}
