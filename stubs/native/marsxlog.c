/*
 * Stands in for libmarsxlog.so, the native part of Tencent Mars xlog. XjjLogManagerUtil loads it
 * with System.loadLibrary("marsxlog"); the log files are written by the Java stand-in of
 * com.tencent.mars.xlog (stubs/java/com/tencent/mars/xlog), so this library holds nothing.
 */
