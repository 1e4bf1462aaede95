/*
 * Static session and endpoint settings that LogUploadUtils reads for request headers, the target
 * URL and per-log user details; init stores the flags and, when useLocal is true, switches the URL
 * and key to local values.
 */
package com.sellario.XlogLib;

public class SessionConfig {

    public static String serviceIp = "";

    public static boolean isUploadLog;

    public static boolean useLocal;

    public static String secrectKey = "YOUR_SECRET_KEY";

    public static String appID = "YOUR_APP_ID";

    public static String bigDataUrl = "http://203.0.113.12:9092/bigdata/putData"; //正式环境大数据

    public static String account = "";

    public static String username = "";
    public static String phone = "";

    public static void init(boolean useLocal, boolean isUploadLog) {
        SessionConfig.useLocal = useLocal;
        SessionConfig.isUploadLog = isUploadLog;
        if (useLocal) {
            bigDataUrl = "http://192.168.0.42:9092/bigdata/putData";
            secrectKey = "YOUR_LOCAL_SECRET_KEY";
        }

    }
}
