/*
 * Open-mode strings for the openMode argument of DocumentOperation.openDocument, which passes the
 * chosen one to the office app under the OpenMode key.
 */
package com.dravaria.document;

public class DocumentConstant {


    // 文档打开模式
    public static final String NORMAL = "Normal";           //可读可写，普通模式
    public static final String READ_ONLY = "ReadOnly";      //只读
    public static final String SAVE_ONLY = "SaveOnly";      //只存
    public static final String READ_MODE = "ReadMode";      //阅读模式
}
