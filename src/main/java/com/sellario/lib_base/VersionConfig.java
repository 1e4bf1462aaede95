/*
 * Tells the two app variants apart by the running package name, each accepting its release package
 * and its ".test" package. A package matching neither makes both methods return false.
 */
package com.sellario.lib_base;

import com.sellario.CommonUtils.Utils;

public class VersionConfig {
    public static boolean isStraitTicketApp() {
        return "com.sellario.strait_ticket".equals(Utils.getApp().getPackageName()) || "com.sellario.strait_ticket.test".equals(Utils.getApp().getPackageName());
    }

    public static boolean isStraitBackupApp() {
        return "com.sellario.straitBackup".equals(Utils.getApp().getPackageName()) || "com.sellario.straitBackup.test".equals(Utils.getApp().getPackageName());
    }
}
