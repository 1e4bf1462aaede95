/*
 * A single daemon thread drains an unbounded queue and appends each entry's message to a per-day
 * file in the given directory, opening and closing the file for every entry. Producers call add
 * from any thread. The caller must start the thread, otherwise entries only accumulate.
 */
package com.sellario.XlogLib.savelog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 日志写文件线程：按顺序把 LogBean 追加到 dir 下当天的 errorLog_yyyyMMdd.txt，每条写完即关闭文件
 */
public class LogQueue extends Thread {
    private final String mLogDir;
    private final BlockingQueue<LogBean> mQueue = new LinkedBlockingQueue<>();
    /**
     * Used only inside write on this thread. The date is read at write time, so an entry queued
     * just before midnight lands in the next day's file.
     */
    private final SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    public LogQueue(String dir) {
        super("LogQueue");
        mLogDir = dir;
        // A daemon thread does not keep the process alive, so entries still queued at exit are not
        // written.
        setDaemon(true);
    }

    public void add(LogBean logBean) {
        // offer on an unbounded LinkedBlockingQueue never blocks and never rejects.
        mQueue.offer(logBean);
    }

    @Override
    public void run() {
        while (true) {
            LogBean logBean;
            try {
                logBean = mQueue.take();
            } catch (InterruptedException e) {
                // Interrupting the thread is the only way the loop ends.
                return;
            }
            write(logBean);
        }
    }

    private void write(LogBean logBean) {
        File dir = new File(mLogDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "errorLog_" + fileDateFormat.format(new Date()) + ".txt");
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            // No line separator is added, so each message must carry its own.
            writer.write(logBean.getMessage());
        } catch (IOException e) {
            // A failed write drops that entry and the loop moves on.
            e.printStackTrace();
        }
    }
}
