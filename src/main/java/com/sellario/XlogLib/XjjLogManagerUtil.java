/*
 * Wraps the Mars Xlog logger in static helpers. One of the initMarsXlog overloads must run first:
 * it stores the context, log directory, file prefix and tag, and, once per open appender, loads
 * the native libraries, opens the appender, starts ZLog file saving and registers a receiver for
 * VPN state broadcasts. The d/i/e/f/v/w methods then write through the Mars Log facade, cutting
 * long messages into 1500-character pieces. An upLoadLogFile call stores its settings in static
 * fields, writes device details to the log and flushes. A ThreadManagerUtils task then zips the
 * last n days of .xlog files and posts the zip with UploadTask, reporting each stage to the stored
 * listener. All state is static, so a later call replaces the settings and listener of an earlier
 * one.
 */
package com.sellario.XlogLib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mars.xlog.Xlog;
import com.sellario.CommonUtils.JsonUtils;
import com.sellario.CommonUtils.ThreadManagerUtils;
import com.sellario.CommonUtils.Utils;
import com.sellario.NetWorkLib.exception.ExceptionHandler;
import com.sellario.NetWorkLib.upload.UploadCallback;
import com.sellario.NetWorkLib.upload.UploadTask;
import com.sellario.XlogLib.savelog.ZLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class XjjLogManagerUtil {

    /**
     * Default file name prefix and default global tag, used by the shorter initMarsXlog overloads.
     */
    public static final String DEFAULT_GLOBAL_TAG = "XJJ";

    /***
     * 压缩日志失败：日志文件不存在
     */
    public static final int LOG_FILE_NOT_FOUND = 1;
    /***
     * 压缩日志失败：压缩失败
     */
    public static final int LOG_FILE_COMPRESS_ERROR = 2;
    /***
     * 压缩日志成功
     */
    public static final int LOG_FILE_COMPRESS_SUCCESS= 3;
    /***
     * 上传日志失败
     */
    public static final int LOG_FILE_UPLOAD_ERROR = 4;
    /***
     * 上传日志成功
     */
    public static final int LOG_FILE_UPLOAD_SUCCESS = 5;
    /***
     * 开始上传日志
     * */
    public static final int LOG_FILE_UPLOAD_START = 6;



    private static final String TAG = "XjjLogManagerUtil";
    /**
     * Set by initMarsXlog and read again by reopenXlog and getLogFile, which looks for files named
     * LOG_PATH/LOG_NAME_yyyyMMdd.xlog, so changing either changes which files an upload finds.
     */
    private static String LOG_PATH = "";
    private static String LOG_NAME = "";
    private static String mGlobalTag = "";
    /**
     * This field and the ones down to url hold the settings of the latest upLoadLogFile call; the
     * worker task and the upload callbacks read them from here rather than getting them as
     * arguments.
     */
    private static String userAccount = "";
    private static String appVersion = "";
    private static String ticket = "";
    private static String feedbackContent = "";
    /**
     * Number of days back, today included, whose log files are zipped; 0 makes getLogFile return
     * without calling the listener.
     */
    private static int uploadDays = 0;
    /**
     * Path of the zip currently being built; the error handlers delete the file at this path and
     * uploadFile sends it.
     */
    private static String logZipPath = "";
    private static String url = "";
    /**
     * Non-null while the appender is open; it guards the one-time setup in initMarsXlog and the
     * work in closeXlog and flushXlog.
     */
    private static Xlog sXlog;
    /**
     * Only applied to Xlog when the appender is opened, not on later init calls that find it
     * already open.
     */
    private static boolean isShowConsoleOpen = true;
    /**
     * Context from the latest init call, needed for package lookups, the Xlog cache directory and
     * receiver registration; upload and lookup methods fail if no init ran first.
     */
    private static Context mContext;
    /**
     * Upload metadata holder: it is serialised with JsonUtils and sent as the "models" form
     * parameter in uploadFile.
     */
    static class Models {
        /***用户账号*/
        private String userAccount = "";
        /***文件名（需带后缀）*/
        private String fileName = "";
        /***意见反馈*/
        private String description = "";

        /**
         * Private constructor: only this class builds instances, inside uploadFile.
         */
        private Models() {}

        public void setUserAccount(String userAccount){
            this.userAccount = userAccount;
        }
        public void setFileName(String fileName){
            this.fileName = fileName;
        }
        public void setDescription(String description){
            this.description = description;
        }

        public String getUserAccount() {
            return userAccount;
        }

        public String getFileName() {
            return fileName;
        }

        public String getDescription() {
            return description;
        }

        String toJson() {
            return JsonUtils.toJson(this);
        }

        @Override
        public String toString() {
            return "Models{" +
                    "userAccount='" + userAccount + '\'' +
                    ", fileName='" + fileName + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

    /**
     * Listener of the latest upload call, possibly null; every callback site checks for null
     * before use.
     */
    private static UploadLogFileListener logFileListener;

    /**
     * Codes 1 to 3 reach compressLogFileResult and codes 4 to 6 reach upLoadResult.
     * LOG_FILE_UPLOAD_START is sent before the zip's existence is checked, so a listener may see 6
     * followed by 4.
     */
    public interface UploadLogFileListener{

        /***
         * 压缩日志回调接口
         *
         * @param resultCode 压缩结果
         *
         * @see #LOG_FILE_NOT_FOUND
         *
         * @see #LOG_FILE_COMPRESS_ERROR
         *
         * @see #LOG_FILE_COMPRESS_SUCCESS
         */
        public abstract void compressLogFileResult(int resultCode);
        /***
         * 上传日志回调接口
         *
         * @param resultCode 上传结果
         *
         * @see #LOG_FILE_UPLOAD_ERROR
         *
         * @see #LOG_FILE_UPLOAD_SUCCESS
         */
        public abstract void upLoadResult(int resultCode);
        //上传进度
        public abstract void upLoadProgress(int progress);
    }





    /**
     * Looks up the application label through mContext's PackageManager, so mContext must be set
     * first. An empty package name or a package that can't be found both give "". The label
     * becomes part of the default log directory: a label "Shop" gives <external
     * storage>/Shop_xLog/.
     */
    private static String getAppName(String packageName){
        if (TextUtils.isEmpty(packageName)){
            return "";
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName,0);
            return packageInfo == null ? null : packageInfo.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same lookup pattern for the version name, which the upload overloads store as appVersion and
     * putPhoneInfoToLog writes as apkversion.
     */
    private static String getVersionName(String packageName){
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo == null ? null : packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Xlog日志
     *
     * @param context
     * @param isShowConsoleOpen 日志是否显示在控制台
     */
    public static void initMarsXlog(Context context, boolean isShowConsoleOpen) {
        // mContext and Utils are set before getAppName runs, because the label lookup needs the
        // context.
        mContext = context;
        Utils.init(mContext);
        // Both file prefix and tag are DEFAULT_GLOBAL_TAG here, so getLogFile later looks for
        // files like XJJ_yyyyMMdd.xlog in the label-based directory.
        initMarsXlog(context, DEFAULT_GLOBAL_TAG, Environment.getExternalStorageDirectory().toString() + "/" + getAppName(context.getPackageName()) + "_xLog/", DEFAULT_GLOBAL_TAG, isShowConsoleOpen);
    }

    /**
     * Xlog日志
     *
     * @param context
     * @param globalTag 全局TAG
     * @param isShowConsoleOpen 日志是否显示在控制台
     */
    public static void initMarsXlog(Context context, String globalTag, boolean isShowConsoleOpen) {
        mContext = context;
        Utils.init(mContext);
        // A null or empty tag falls back to the two-argument overload, which uses XJJ as the tag.
        if (TextUtils.isEmpty(globalTag)) {
            initMarsXlog(context, isShowConsoleOpen);
        } else {
            // Only the tag differs from the default overload; the file prefix stays XJJ.
            initMarsXlog(context, DEFAULT_GLOBAL_TAG, Environment.getExternalStorageDirectory().toString() + "/" + getAppName(context.getPackageName()) + "_xLog/", globalTag, isShowConsoleOpen);
        }
    }

    /**
     * Xlog日志
     *
     * @param context
     * @param logName 日志文件名
     * @param logPath 日志文件路径
     * @param globalTag 全局TAG
     * @param isShowConsoleOpen 日志是否显示在控制台
     */
    public static void initMarsXlog(Context context, String logName, String logPath, String globalTag, boolean isShowConsoleOpen) {
        mContext = context;
        // These assignments run on every call, even when the appender is already open, so a
        // repeated init changes the values getLogFile and e() use, while the open appender keeps
        // the directory it was opened with.
        XjjLogManagerUtil.isShowConsoleOpen = isShowConsoleOpen;
        LOG_NAME = logName;
        LOG_PATH = logPath;
        mGlobalTag = globalTag;
        Log.d(TAG, "initMarsXlog LOG_NAME[" + LOG_NAME + "] LOG_PATH[" + LOG_PATH + "]");
        // Class-level lock with the null check so that concurrent init calls load the libraries
        // and open the appender only once.
        synchronized (XjjLogManagerUtil.class){
            if(sXlog==null){
                // Both native libraries must be loaded before any Xlog native method such as
                // appenderOpen is called.
                System.loadLibrary("stlport_shared");
                System.loadLibrary("marsxlog");
                //初始化xlog
                File file = new File(LOG_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Opens the appender with its cache under the app's files directory and its log
                // files in LOG_PATH with the LOG_NAME prefix.
                Xlog.appenderOpen(1, 0, mContext.getFilesDir() + "/xlog", LOG_PATH, LOG_NAME, "");
                Xlog.setConsoleLogOpen(XjjLogManagerUtil.isShowConsoleOpen);
                sXlog = new Xlog();
                // After this, the Mars Log calls used by d/i/e/f/v/w and by the upload code reach
                // the opened appender.
                com.tencent.mars.xlog.Log.setLogImp(sXlog);
                // ZLog setup that e() relies on for its extra persisted copy of error messages.
                ZLog.Init(ZLog.LOGGER_ERROR_DIR);
                ZLog.openSaveToFile();
                // Runs only while the appender is being opened, and again after closeXlog plus
                // reopenXlog; registerVpnBroadcast first drops any earlier receiver, so it is not
                // registered twice.
                registerVpnBroadcast();
            }
        }
    }

    /**
     * debug调试
     */
    public static void d(String TAG, String msg){
        // A null or empty tag or message is dropped silently. Each piece gets the ZLog header in
        // front. A 3200-character message is logged as characters 0–1499 and 1500–2999, each
        // ending in " >>", then the last 200 characters without the marker.
        if (TAG == null || TAG.length() == 0
                || msg == null || msg.length() == 0){
            return;
        }
        String header = ZLog.getHeader();
        if (msg.length() <= 1500){
            com.tencent.mars.xlog.Log.d(TAG, header + msg);
        }else {
            // The loop stops once at most 1500 characters remain, so the final piece, even if
            // exactly 1500 long, is logged after the loop without " >>".
            while (msg.length() > 1500){
                String cusString = msg.substring(0,1500);
                msg = msg.substring(1500);
                com.tencent.mars.xlog.Log.d(TAG, header + cusString + " >>");
            }
            com.tencent.mars.xlog.Log.d(TAG, header + msg);
        }
    }
    /**
     * Info level, with the same empty-input check and 1500-character splitting as d.
     */
    public static void i(String TAG, String msg){
        if (TAG == null || TAG.length() == 0
                || msg == null || msg.length() == 0){
            return;
        }
        String header = ZLog.getHeader();
        if (msg.length() <= 1500){
            com.tencent.mars.xlog.Log.i(TAG, header + msg);
        }else {
            while (msg.length() > 1500){
                String cusString = msg.substring(0,1500);
                msg = msg.substring(1500);
                com.tencent.mars.xlog.Log.i(TAG, header + cusString + " >>");
            }
            com.tencent.mars.xlog.Log.i(TAG, header + msg);
        }
    }
    /**
     * Error level with the same splitting, plus a ZLog.e call after the Mars output.
     */
    public static void e(String TAG,String msg){
        if (TAG == null || TAG.length() == 0
                || msg == null || msg.length() == 0){
            return;
        }
        String header = ZLog.getHeader();
        // Splitting works on this copy so that the full, unsplit msg can still be passed to ZLog.e
        // afterwards; that call uses mGlobalTag, not the caller's TAG.
        String msgCurrent = msg;
        if (msgCurrent.length() <= 1500){
            com.tencent.mars.xlog.Log.e(TAG, header + msgCurrent);
        }else {
            while (msgCurrent.length() > 1500){
                String cusString = msgCurrent.substring(0,1500);
                msgCurrent = msgCurrent.substring(1500);
                com.tencent.mars.xlog.Log.e(TAG, header + cusString + " >>");
            }
            com.tencent.mars.xlog.Log.e(TAG, header + msgCurrent);
        }
        //默认开启错误日志持久化
        ZLog.e(mGlobalTag,msg,true);
    }
    /**
     * Fatal level, with the same splitting as d.
     */
    public static void f(String TAG,String msg){
        if (TAG == null || TAG.length() == 0
                || msg == null || msg.length() == 0){
            return;
        }
        String header = ZLog.getHeader();
        if (msg.length() <= 1500){
            com.tencent.mars.xlog.Log.f(TAG, header + msg);
        }else {
            while (msg.length() > 1500){
                String cusString = msg.substring(0,1500);
                msg = msg.substring(1500);
                com.tencent.mars.xlog.Log.f(TAG, header + cusString + " >>");
            }
            com.tencent.mars.xlog.Log.f(TAG, header + msg);
        }
    }
    /**
     * Verbose level, with the same splitting as d.
     */
    public static void v(String TAG,String msg){
        if (TAG == null || TAG.length() == 0
                || msg == null || msg.length() == 0){
            return;
        }
        String header = ZLog.getHeader();
        if (msg.length() <= 1500){
            com.tencent.mars.xlog.Log.v(TAG, header + msg);
        }else {
            while (msg.length() > 1500){
                String cusString = msg.substring(0,1500);
                msg = msg.substring(1500);
                com.tencent.mars.xlog.Log.v(TAG, header + cusString + " >>");
            }
            com.tencent.mars.xlog.Log.v(TAG, header + msg);
        }
    }
    /**
     * Warning level, with the same splitting as d.
     */
    public static void w(String TAG,String msg){
        if (TAG == null || TAG.length() == 0
                || msg == null || msg.length() == 0){
            return;
        }
        String header = ZLog.getHeader();
        if (msg.length() <= 1500){
            com.tencent.mars.xlog.Log.w(TAG, header + msg);
        }else {
            while (msg.length() > 1500){
                String cusString = msg.substring(0,1500);
                msg = msg.substring(1500);
                com.tencent.mars.xlog.Log.w(TAG, header + cusString + " >>");
            }
            com.tencent.mars.xlog.Log.w(TAG, header + msg);
        }
    }

    /**
     *
     关闭Xlog日志
     */
    public static void closeXlog() {
        // Flushes before closing so buffered lines reach the file. Clearing sXlog lets reopenXlog
        // or initMarsXlog open the appender again. The VPN receiver stays registered.
        if(sXlog!=null){
            com.tencent.mars.xlog.Log.appenderFlush(true);
            com.tencent.mars.xlog.Log.appenderClose();
            sXlog=null;
        }
    }

    /***
     * 重新打开Xlog日志
     */
    public static void reopenXlog() {
        // Reopens with the settings stored by the last init, so an init must have run before; it
        // does nothing while the appender is open.
        if(sXlog==null){
            XjjLogManagerUtil.initMarsXlog(mContext, LOG_NAME, LOG_PATH, mGlobalTag, isShowConsoleOpen);
        }
    }

    public static void flushXlog() {
        // Passing true to appenderFlush asks for a synchronous flush, so the file is up to date
        // when this returns.
        if(sXlog!=null){
            com.tencent.mars.xlog.Log.appenderFlush(true);
        }
    }

    /***
     * 开始压缩上传
     *
     * @param uploadUrl 上传URL
     */
    public static void upLoadLogFile(String ticket, String uploadUrl, UploadLogFileListener logFileListener) {
        // The public overloads fill the gaps with "" for absent values, the app's version name and
        // one day of logs, then delegate to the private overload.
        upLoadLogFile("", getVersionName(mContext.getPackageName()), ticket, "", uploadUrl, 1, logFileListener);
    }

    /***
     * 开始压缩上传
     *
     * @param uploadUrl 上传URL
     */
    public static void upLoadLogFile(String ticket, String uploadUrl) {
        // Overloads without a listener pass null, which clears any listener left by an earlier
        // upload.
        upLoadLogFile("", getVersionName(mContext.getPackageName()), ticket, "", uploadUrl, 1, null);
    }

    /***
     * 开始压缩上传
     *
     * @param userAccount 用户账号
     * @param uploadUrl 上传URL
     */
    public static void upLoadLogFile(String userAccount, String ticket, String uploadUrl) {
        upLoadLogFile(userAccount, getVersionName(mContext.getPackageName()), ticket, "", uploadUrl, 1, null);
    }

    /***
     * 开始压缩上传
     *
     * @param userAccount 用户账号
     * @param uploadUrl   上传URL
     * @param feedbackContent 意见反馈
     */
    public static void upLoadLogFile(String userAccount, String feedbackContent, String ticket, String uploadUrl) {
        // The public order is account, feedback, ticket, url, while the private overload takes
        // account, version, ticket, feedback, url, days, so the arguments are reordered here.
        upLoadLogFile(userAccount, getVersionName(mContext.getPackageName()), ticket, feedbackContent, uploadUrl, 1, null);
    }

    /***
     * 开始压缩上传
     *
     * @param userAccount 用户账号
     * @param uploadUrl   上传URL
     * @param feedbackContent 意见反馈
     */
    public static void upLoadLogFile(String userAccount, String feedbackContent, String ticket, String uploadUrl, UploadLogFileListener logFileListener) {
        upLoadLogFile(userAccount, getVersionName(mContext.getPackageName()), ticket, feedbackContent, uploadUrl, 1, logFileListener);
    }

    /***
     * 开始压缩上传
     *
     * @param userAccount 用户账号
     * @param feedbackContent 意见反馈
     * @param ticket ticket
     * @param uploadUrl 上传URL
     * @param logFileListener 上传回调
     */
    public static void upLoadLogFile(String userAccount, String feedbackContent, String ticket, int uploadDays, String uploadUrl, UploadLogFileListener logFileListener) {
        // Only this public overload lets the caller choose the number of days; the others always
        // send one day.
        upLoadLogFile(userAccount, getVersionName(mContext.getPackageName()), ticket, feedbackContent, uploadUrl, uploadDays, logFileListener);
    }

    /***
     * 开始压缩上传
     *
     * @param userAccount    用户账号
     * @param appVersion     版本号
     * @param ticket         ticket
     * @param feedbackContent     意见反馈
     * @param uploadUrl      上传URL
     * @param uploadDays     上传日志天数
     * @param logFileListener 监听器回调
     */
    private static void upLoadLogFile(String userAccount, String appVersion, String ticket, String feedbackContent, String uploadUrl, int uploadDays, UploadLogFileListener logFileListener) {
        // The Mars log call here needs an open appender from an earlier init to reach the file.
        com.tencent.mars.xlog.Log.d(TAG, "upLoadLogFile content[" + feedbackContent + "] uploadUrl[" + uploadUrl + "]");
        XjjLogManagerUtil.userAccount = userAccount;
        XjjLogManagerUtil.appVersion = appVersion;
        XjjLogManagerUtil.ticket = ticket;
        XjjLogManagerUtil.feedbackContent = "";
        XjjLogManagerUtil.feedbackContent = feedbackContent;
        XjjLogManagerUtil.url = uploadUrl;
        XjjLogManagerUtil.uploadDays = uploadDays;
        // The listener is replaced before any work starts. The device details are then logged and
        // flushed on the caller's thread, so they are on disk when the task zips the files.
        setUploadLogFileListener(logFileListener);
        //上传日志前，先在日志中上报手机硬件信息
        putPhoneInfoToLog();
        //把内存中的log刷到磁盘文件
        flushXlog();
        //耗时操作放在线程中执行
        ThreadManagerUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Zipping and upload are handed to ThreadManagerUtils.execute, so listener
                // callbacks come from whatever thread it runs the task on. uploadDays is read from
                // the static field when the task runs.
                getLogFile(XjjLogManagerUtil.uploadDays);
            }
        });
    }


    /**
     * 获取日志文件
     *
     * @param days 获取n天的日志文件
     */
    public static void getLogFile(int days) {
        // Zero days returns with no callback. A negative count skips the loop, leaves the list
        // empty and reports LOG_FILE_NOT_FOUND.
        if (days == 0){
            return;
        }
        //1.确定文件路径
        //默认是当前时间，向前逐天取日志
        String strLogFileName = DateUtils.getCurrentDate("yyyyMMdd");
        //2.添加文件列表
        List<String> fileList = new ArrayList<>();
        // Re-parsing today's date string gives today at midnight, and each pass subtracts i days.
        // With days 3 it checks today, yesterday and the day before; DAY_OF_YEAR arithmetic rolls
        // back into the previous year when needed.
        for (int i = 0; i<days; i++){
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(DateUtils.getDateMillis(strLogFileName,"yyyyMMdd"));
            calendar.add(Calendar.DAY_OF_YEAR, -i);
            long millis = calendar.getTimeInMillis();
            String date = DateUtils.dateFormat(millis,"yyyyMMdd");
            // Days with no file are skipped, so the zip may hold fewer files than days requested.
            String logPath = LOG_PATH + "/" + LOG_NAME + "_" + date + ".xlog";
            boolean isExists = new File(logPath).exists();
            Log.d(TAG,"logPath[" + logPath + "] isExists[" + isExists + "]");
            if (isExists){
                fileList.add(logPath);
            }
        }
        //3.判断文件列表是否为空
        if (fileList.size() > 0){
            String[] strings = fileList.toArray(new String[fileList.size()]);
            // The zip sits beside the logs and is named <yyyyMMddHHmmss>_log.zip, or
            // <account>_<yyyyMMddHHmmss>_log.zip when an account is set. The path is kept in
            // logZipPath for error cleanup and for uploadFile.
            if (TextUtils.isEmpty(userAccount)) {
                logZipPath = LOG_PATH + "/" + DateUtils.getCurrentDate("yyyyMMddHHmmss") + "_log" + ".zip";
            } else {
                logZipPath = LOG_PATH + "/" + userAccount + "_" + DateUtils.getCurrentDate("yyyyMMddHHmmss") + "_log" + ".zip";
            }
            // An empty comment is written into the zip; the success path here continues into the
            // upload.
            writeByApacheZipOutputStream(strings,logZipPath,"");
        }else {
            if (logFileListener != null){
                logFileListener.compressLogFileResult(LOG_FILE_NOT_FOUND);
            }
            com.tencent.mars.xlog.Log.d(TAG,"getFileList not log file!");
        }
    }

    /**
     * 创建zip文件
     *
     * @param path    文件包路径
     * @param zipPath 生成的zip文件全路径
     * @param comment 备注信息
     */
    private static void writeByApacheZipOutputStream(String[] path,String zipPath,String comment) {
        // The stream chain is file, then CRC32 checksum, then zip, then buffer. Bytes written to
        // the buffer land in whichever entry is currently open on zos. Each path gets a base path,
        // so the entry names keep only its parent folder and file name.
        com.tencent.mars.xlog.Log.d(TAG,"writeByApacheZipOutputStream...");
        try {
            FileOutputStream f = new FileOutputStream(zipPath);
            // The CRC32 covers every byte written to the zip file, headers included, and is only
            // logged at the end.
            CheckedOutputStream csum = new CheckedOutputStream(f, new CRC32());
            ZipOutputStream zos = new ZipOutputStream(csum);
            // writeRecursive writes file contents through this buffer and flushes it before the
            // next putNextEntry, so each file's bytes end up in its own entry.
            BufferedOutputStream out = new BufferedOutputStream(zos);
            zos.setComment(comment);
            zos.setMethod(ZipOutputStream.DEFLATED);

            zos.setLevel(Deflater.BEST_COMPRESSION);

            for (int i = 0; i < path.length; i++) {
                com.tencent.mars.xlog.Log.d(TAG,"writeByApacheZipOutputStream src[" + i + "] is " + path[i]);
                // Null entries in the array are skipped.
                if (path[i] != null) {
                    File srcfile = new File(path[i]);
                    if (!srcfile.exists()
                            || (srcfile.isDirectory() && srcfile.list().length == 0)) {
                        com.tencent.mars.xlog.Log.d(TAG,"!srcFile.exists()");
                    }
                    String basePath = null;
                    // Example: for "/a/b/c.xlog" the file branch gives "/a/b/". The check below
                    // then strips the last folder, leaving "/a/", so the entry becomes "b/c.xlog".
                    String temp = path[i].replaceAll("////", "/");
                    if (srcfile.isFile()) {
                        basePath = temp.substring(0, temp.lastIndexOf("/") + 1);
                    } else {
                        basePath = temp.replaceAll("/$", "") + "/";
                    }
                    // The strip is skipped when the only slash is the trailing one, for example a
                    // base path of "/", so a file at the root keeps its bare name.
                    if (basePath.indexOf("/") != basePath.length() - 1) {
                        basePath = basePath.replaceAll("[^/]+/$", "");
                    }
                    writeRecursive(zos, out, srcfile, basePath);
                }
            }
            // Closing the outermost stream closes the whole chain and writes the zip's central
            // directory; this must happen before the file is checked or uploaded.
            out.close();
            // writeRecursive catches its own errors, reports them and deletes the zip, so a
            // missing file here means a failure was already reported; returning skips the success
            // callback and the upload.
            if (!new File(zipPath).exists()){
                //压缩过程中已失败并删除ZIP
                return;
            }
            if (logFileListener != null){
                //压缩日志成功
                logFileListener.compressLogFileResult(LOG_FILE_COMPRESS_SUCCESS);
            }
            // The upload runs on this same thread before the checksum is logged; uploadFile itself
            // hands the transfer to UploadTask.
            uploadFile();
            com.tencent.mars.xlog.Log.d(TAG,"writeByApacheZipOutputStream Checksum[" + csum.getChecksum().getValue() + "]");
        } catch (FileNotFoundException e) {
            if (logFileListener != null){
                //压缩日志失败
                logFileListener.compressLogFileResult(LOG_FILE_COMPRESS_ERROR);
            }
            //压缩失败，异常删除ZIP
            File file = new File(logZipPath);
            if (file.exists()){
                file.delete();
            }
            e.printStackTrace();
            com.tencent.mars.xlog.Log.e(TAG,"writeByApacheZipOutputStream FileNotFoundException[" + e.getMessage() + "]");
        } catch (IOException e) {
            if (logFileListener != null){
                //压缩日志失败
                logFileListener.compressLogFileResult(LOG_FILE_COMPRESS_ERROR);
            }
            //压缩失败，异常删除ZIP
            File file = new File(logZipPath);
            if (file.exists()){
                file.delete();
            }
            e.printStackTrace();
            com.tencent.mars.xlog.Log.e(TAG,"writeByApacheZipOutputStream IOException[" + e.getMessage() + "]");
        }
    }

    /**
     * 递归调用，生成zip文件
     * @param zos        zip文件输出流
     * @param bo         zip文件缓存流
     * @param file       当前文件（夹）
     * @param basePath   文件基本路径
     */
    private static void writeRecursive(ZipOutputStream zos, BufferedOutputStream bo, File file, String basePath) {
        // The entry name is the absolute path with basePath removed and any trailing slash
        // dropped. Folders get a "name/" entry unless the name is empty, then their children are
        // handled recursively; files are copied in 2048-byte chunks through bo.
        com.tencent.mars.xlog.Log.d(TAG,"writeRecursive...");
        try {
            String pathName = file.getAbsolutePath();
            pathName = pathName.replaceAll("////", "/");
            pathName = pathName.replaceAll("//", "/");
            if (file.isDirectory()) {
                pathName =pathName.replaceAll("/$", "") + "/";
            }
            // String.replace is literal, not a regex, so basePath is removed as plain text
            // wherever it occurs.
            String entryName = pathName.replace(basePath, "").replaceAll("/$", "");
            //目录文件
            if (file.isDirectory()) {
                // 如果它是一个目录（夹），向zip输出流添加一个entry如果不是空目录（夹）
                if (!"".equals(entryName)) {
                    com.tencent.mars.xlog.Log.d(TAG,"writeRecursive 正在创建目录 - " + file.getAbsolutePath() + " entryName=" + entryName);
                    zos.putNextEntry(new ZipEntry(entryName + "/"));
                }
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    writeRecursive(zos, bo, files[i], basePath);
                }
            } else {
                //常规文件
                com.tencent.mars.xlog.Log.d(TAG,"writeRecursive 正在写文件 - " + file.getAbsolutePath() + " entryName=" + entryName);
                BufferedInputStream bi = new BufferedInputStream(new FileInputStream(file));
                try {
                    // The entry is opened before any of the file's bytes are written; the flush
                    // after the loop pushes the buffered tail into this entry before the next
                    // putNextEntry closes it.
                    zos.putNextEntry(new ZipEntry(entryName));
                    //写出文件内容
                    byte[] bufs = new byte[1024 * 2];
                    for (int len = bi.read(bufs); len != -1; len = bi.read(bufs)) {
                        bo.write(bufs, 0, len);
                    }
                    bo.flush();
                } finally {
                    bi.close();
                }
            }
        } catch (FileNotFoundException e) {
            if (logFileListener != null){
                //压缩日志失败
                logFileListener.compressLogFileResult(LOG_FILE_COMPRESS_ERROR);
            }
            //压缩失败，异常删除ZIP
            File filezip = new File(logZipPath);
            if (filezip.exists()){
                filezip.delete();
            }
            e.printStackTrace();
            com.tencent.mars.xlog.Log.e(TAG,"writeRecursive FileNotFoundException[" + e.getMessage() + "]");
        } catch (IOException e) {
            if (logFileListener != null){
                //压缩日志失败
                logFileListener.compressLogFileResult(LOG_FILE_COMPRESS_ERROR);
            }
            //压缩失败，异常删除ZIP
            File filezip = new File(logZipPath);
            if (filezip.exists()){
                filezip.delete();
            }
            e.printStackTrace();
            com.tencent.mars.xlog.Log.e(TAG,"writeRecursive IOException[" + e.getMessage() + "]");
        }
    }


    /**
     * 获取手机CPUArch信息，读取/proc/cpuinfo并写入日志
     */
    private static void getPhoneCPUArchInfo() {
        // Runs "cat /proc/cpuinfo" as a process, reads its output in 1024-character chunks and
        // logs the whole text at debug level. Errors are only logged. The finally block closes the
        // reader and destroys the process on both paths.
        Runtime runtime = Runtime.getRuntime();
        StringBuffer stringBuffer = new StringBuffer();
        String cpuInfo = "";
        Process process = null;
        BufferedReader br = null;
        try {
            process = runtime.exec("cat /proc/cpuinfo");
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int len;
            char [] buf = new char[1024];
            while ((len = br.read(buf)) != -1){
                stringBuffer.append(buf, 0, len);
            }
            cpuInfo = stringBuffer.toString();
            com.tencent.mars.xlog.Log.d(TAG,"getPhoneCPUArch cpuInfo[" + cpuInfo + "]");
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
            com.tencent.mars.xlog.Log.d(TAG,"getPhoneCPUArch IOException[" + e.getMessage() + "]");
        } finally {
            if (br != null){
                try {
                    br.close();
                } catch (IOException ignored) {
                }
            }
            if (process != null){
                process.destroy();
            }
        }
    }


    /**
     * Writes CPU info, OS release, manufacturer and product, and appVersion into the log.
     * upLoadLogFile sets appVersion before calling this, so the line shows the current upload's
     * version.
     */
    private static void putPhoneInfoToLog(){
        getPhoneCPUArchInfo();
        //osversion[Version 5.1]
        com.tencent.mars.xlog.Log.i(TAG,"osversion[" + Build.VERSION.RELEASE + "]");//操作系统版本
        //mobilemodel[samsung, SM-G9008W]
        com.tencent.mars.xlog.Log.i(TAG,"mobilemodel[" + Build.MANUFACTURER + "," + Build.PRODUCT + "]");//手机型号
        //apkversion[5.0.0]
        com.tencent.mars.xlog.Log.i(TAG,"apkversion[" + appVersion + "]");//apk版本号
    }

    /**
     * LOG_FILE_UPLOAD_START is always reported first. If the zip no longer exists,
     * LOG_FILE_UPLOAD_ERROR follows and no request is made.
     */
    private static void uploadFile(){
        if (logFileListener != null){
            logFileListener.upLoadResult(LOG_FILE_UPLOAD_START);
        }
        final File file = new File(logZipPath);
        if (file.exists()){
            com.tencent.mars.xlog.Log.d(TAG,"upLoadLogFile fileLength[" + file.length() + "] name[" + file.getName() + "]");
        }else {
            if (logFileListener != null){
                logFileListener.upLoadResult(LOG_FILE_UPLOAD_ERROR);
            }
            return;
        }

        // The metadata carries the account, the zip's bare file name and the feedback text.
        Models models = new Models();
        models.setUserAccount(userAccount);
        models.setFileName(file.getName());
        models.setDescription(feedbackContent);

        // The same ticket value is sent under both "ticket" and "Access-Token", along with the
        // account and device details.
        Map<String,String> headers = new HashMap<>();
        headers.put("ticket",ticket);
        headers.put("Access-Token",ticket);
        headers.put("userAccount",userAccount);
        headers.put("os-version",Build.VERSION.RELEASE);
        headers.put("mb-model",Build.MANUFACTURER + "," + Build.PRODUCT);

        List<File> filesList = new ArrayList<>();
        filesList.add(file);

        Map<String, String> params = new HashMap<>();
        params.put("models",JsonUtils.toJson(models));
        Log.d(TAG,"upLoadLogFile models[" + JsonUtils.toJson(models) + "]");

        // The zip is deleted in both the success and failure callbacks, so each zip is sent at
        // most once and a failed upload needs a new upLoadLogFile call. Progress values are passed
        // through unchanged.
        UploadTask.create()
                .setHeaders(headers)
                .setUrl(url)
                .setFiles(filesList)
                .setParams(params)
                .setUploadCallback(new UploadCallback() {
                    @Override
                    public void onSuccess(String taskId, String response) {
                        file.delete();
                        if (logFileListener != null){
                            logFileListener.upLoadResult(LOG_FILE_UPLOAD_SUCCESS);
                        }
                    }

                    @Override
                    public void onFailed(String taskId, ExceptionHandler.ResponeThrowable responeThrowable) {
                        file.delete();
                        if (logFileListener != null){
                            logFileListener.upLoadResult(LOG_FILE_UPLOAD_ERROR);
                        }
                    }

                    @Override
                    public void onProgress(String taskId, int progress) {
                        if (logFileListener != null){
                            logFileListener.upLoadProgress(progress);
                        }
                    }
                })
                .start();
    }

    /**
     * Set on every upload call, including with null, so only the latest caller's listener receives
     * callbacks.
     */
    private static void setUploadLogFileListener(UploadLogFileListener logFileListener) {
        XjjLogManagerUtil.logFileListener = logFileListener;
    }

    /**
     * Returns the tag stored by the last initMarsXlog call, "" before any init.
     */
    public static String getmGlobalTag() {
        return mGlobalTag;
    }

    /**
     * An earlier receiver is unregistered first; IllegalArgumentException is ignored when it is no
     * longer registered on mContext. The new receiver is then registered for the six VPN actions.
     */
    private static void registerVpnBroadcast(){
        if (receiver != null){
            try {
                mContext.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                //已不在当前Context上注册
            }
        }
        receiver = new BroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_VPN_LOGIN_SUCCESS");
        intentFilter.addAction("ACTION_VPN_LOGIN_FAIL");
        intentFilter.addAction("ACTION_VPN_LOGIN_TIMEOUT");
        intentFilter.addAction("ACTION_VPN_LOGOUT_SUCCESS");
        intentFilter.addAction("ACTION_VPN_DISCONNECT");
        intentFilter.addAction("ACTION_VPN_RECONNECT_SUCCESS");
        mContext.registerReceiver(receiver,intentFilter);
    }

    /**
     * The receiver currently registered; registerVpnBroadcast replaces it.
     */
    private static BroadCastReceiver receiver;

    /**
     * Success and reconnect set LoggerConfig.SSLLOGIN true, set "cancelUpload" to "false" and
     * start LogUploadUtils watching. Fail, timeout, logout and disconnect set SSLLOGIN false, set
     * "cancelUpload" to "true" and stop watching. Intents with a null action are ignored.
     */
    static class BroadCastReceiver extends BroadcastReceiver{

        private BroadCastReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null){
                if (action.equals("ACTION_VPN_LOGIN_SUCCESS") ||
                        action.equals("ACTION_VPN_RECONNECT_SUCCESS")){
                    LoggerConfig.SSLLOGIN = true;
                    LoggerConfig.map.put("cancelUpload", "false");
                    LogUploadUtils.startWatching();
                }
                if (action.equals("ACTION_VPN_LOGIN_FAIL") ||
                        action.equals("ACTION_VPN_LOGIN_TIMEOUT") ||
                        action.equals("ACTION_VPN_LOGOUT_SUCCESS") ||
                        action.equals("ACTION_VPN_DISCONNECT")){
                    LoggerConfig.SSLLOGIN = false;
                    LoggerConfig.map.put("cancelUpload","true");
                    LogUploadUtils.stopWatching();
                }
            }
        }
    }
}
