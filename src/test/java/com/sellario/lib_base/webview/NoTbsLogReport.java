package com.sellario.lib_base.webview;

import com.tencent.smtt.sdk.TbsLogReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Keeps the X5 SDK from sending its load reports to Tencent's log server during tests. */
@Implements(TbsLogReport.class)
public class NoTbsLogReport {
    @Implementation
    protected void dailyReport() {
    }

    @Implementation
    protected void eventReport(TbsLogReport.EventType type, TbsLogReport.TbsLogInfo info) {
    }
}
