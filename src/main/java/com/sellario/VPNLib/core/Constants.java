package com.sellario.VPNLib.core;

import android.os.Environment;

import java.io.File;

/**
 * VPN模块常量
 */
public class Constants {

    /**
     * 应用在SD卡上的目录：<ext>/Android/data/<包名>/
     */
    public static String SD_PACKAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "Android" + File.separator + "data" + File.separator
            + VPNContext.getApplication().getPackageName() + File.separator;
}
