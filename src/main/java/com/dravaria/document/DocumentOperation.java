/*
 * Launches an installed WPS Office package to view a local file. openDocument checks SDK
 * initialization, then that the file exists, then its extension. It then picks the first installed
 * package from a fixed list and starts its PreStartActivity2 with the file URI. The extras bundle
 * holds the open mode and a JSON descriptor that buildJsonData builds from the user name and this
 * app's package name. Depending on the stage that fails, the caller gets either false or an
 * IESException code.
 */
package com.dravaria.document;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.dravaria.IESException;
import com.dravaria.IESSDK;
import com.dravaria.IesLogger;

import java.io.File;

public class DocumentOperation {

    /**
     * 用WPS打开文档
     * @param activity
     * @param userName 用户名
     * @param openMode 打开模式
     * @param filePath 文档路径(不拷副本,直接在原文件上操作)
     * @return 是否成功启动WPS, 文件不存在时返回false
     * @throws IESException :<br>
     *<ul> WPS没有安装 <br>
     *</ul>打开文档类型不是doc/docx/wps/dot/wpt/xls/xlsx/et/ppt/pptx/dps/txt/pdf <br>
     *<ul> <br>
     * Sdk 没有完成初始化isIesInit() == false <br>
     *</ul>
     */
    public static boolean openDocument(Activity activity, String userName,String openMode, String filePath) throws IESException{
        // The SDK must be initialized first; otherwise IESException 51 is thrown before the file
        // is examined.
        if (IESSDK.isIesInit()) {
            File file = new File(filePath);
            // The existence check runs before the type check, so a missing file returns false even
            // when its extension is unsupported.
            if (!file.exists()) {
                return false;
            }
            // Takes the text after the last dot, lowercased: "Report.DOCX" gives "docx". With no
            // dot, lastIndexOf returns -1 and the whole name is used; "readme" then fails the
            // check below.
            String fileEnding = file.getName().substring(file.getName().lastIndexOf(".")+1,file.getName().length()).toLowerCase();
            boolean supportOpen = fileEnding.equals("doc") || fileEnding.equals("docx")
                    || fileEnding.equals("wps")|| fileEnding.equals("dot")
                    || fileEnding.equals("wpt")|| fileEnding.equals("xls")
                    || fileEnding.equals("xlsx")|| fileEnding.equals("et")
                    || fileEnding.equals("ppt")|| fileEnding.equals("pptx")
                    || fileEnding.equals("dps")|| fileEnding.equals("txt")
                    || fileEnding.equals("pdf");
            if (!supportOpen) {
                IesLogger.log("WPS can't open this file");
                // The type check runs before the install check, so an unsupported file throws
                // 10002 even when no WPS package is installed.
                throw new IESException(10002);
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("OpenMode", openMode);
            String packageName = IESSDK.getContext().getPackageName();
            bundle.putString("JsonData", buildJsonData(userName, packageName));
            IesLogger.log(buildJsonData(userName, packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // Packages are probed in this order and the first installed one is used; all of them
            // share the same activity class name. If none is installed, IESException 10001 is
            // thrown.
            if(isPackageInstalled("cn.wps.moffice_ent")==true)
                intent.setClassName("cn.wps.moffice_ent", "cn.wps.moffice.documentmanager.PreStartActivity2");
            else if(isPackageInstalled("cn.wps.moffice")==true)
                intent.setClassName("cn.wps.moffice", "cn.wps.moffice.documentmanager.PreStartActivity2");
            else if(isPackageInstalled("cn.wps.moffice_eng")==true)
                intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
            else if(isPackageInstalled("com.kingsoft.moffice_ent")==true)
                intent.setClassName("com.kingsoft.moffice_ent", "cn.wps.moffice.documentmanager.PreStartActivity2");
            else if(isPackageInstalled("com.kingsoft.moffice_pro")==true)
                intent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.documentmanager.PreStartActivity2");
            else {
                IesLogger.log("Wps is not install");
                throw new IESException(10001);
            }
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            intent.putExtras(bundle);
            try {
                // If the chosen package lacks the target activity, startActivity throws
                // ActivityNotFoundException and the method returns false instead of throwing.
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                IesLogger.logException(e);
                return false;
            }
            IesLogger.log("Start activity successfully");
            return true;
        } else {
            throw new IESException(51);
        }
    }

    private static String buildJsonData(String name, String packageName) {
        // Produces a one-element JSON array that names the user, with type Package-ID, this app's
        // package as id, Security-Level Full-access and an empty Authorization; name and
        // packageName are concatenated in as given.
        String jsonData = "[{ " + "\"name\" : \"" + name + "\", " + "\"type\" : \"Package-ID\"," + "\"id\" : \"" + packageName
                + "\", \"Security-Level\" : \"Full-access\"," + " \"Authorization\"  : \"\" }," + "]";
        return jsonData;
    }

    private static boolean isPackageInstalled(String packageName) {
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // getApplicationInfo throws NameNotFoundException for an absent package, which serves
            // as the not-installed signal here.
            IESSDK.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
