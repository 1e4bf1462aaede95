/*
 * Stands in for libstlport_shared.so, the STLport C++ runtime that Tencent Mars xlog was built
 * against. XjjLogManagerUtil loads it with System.loadLibrary("stlport_shared") before marsxlog;
 * the Java stand-in of xlog (stubs/java/com/tencent/mars/xlog) needs nothing from it.
 */
