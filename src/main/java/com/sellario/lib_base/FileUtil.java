/*
 * Static file helpers that register images with the system gallery, measure and empty directory
 * trees, and read or write whole files as byte arrays. They also format byte counts for display
 * and open a file in another app with an ACTION_VIEW intent. openFile and createOpenFileIntent
 * both take the MIME type from getMimeType, using the text after the last dot. On API 24 and
 * above, both share the file through a FileProvider whose authority is the package name plus
 * ".provider". Several methods work on the application context from Utils.getApp().
 */
package com.sellario.lib_base;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.sellario.CommonUtils.Utils;
import com.sellario.XlogLib.XjjLogManagerUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件操作
 */
public class FileUtil {
    /**
     * 扫描媒体添加到系统媒体库
     */
    public static void scanPathToMediaLib(String filePath) {
        // A single file is added directly. For a directory, only its direct children are passed to
        // addToMediaLib, with no recursion, so subdirectories are handed over like files. A path
        // that does not exist does nothing.
        File path = new File(filePath);
        //将图片添加到系统媒体库
        if (path.exists() && path.isFile()) {
            addToMediaLib(path);
        } else if (path.isDirectory()) {
            File[] list = path.listFiles();
            for (int i = 0; i < list.length; ++i) {
                addToMediaLib(list[i]);
            }
        }
    }

    /**
     * 递归计算文件或目录的大小
     *
     * @return long
     */
    public static long getFileSize(File f) {
        // Walks directories depth-first and adds up the lengths of the files inside them. A
        // missing path prints a message and counts as 0, so callers can pass folders that were
        // never created.
        long size = 0;
        if (f.exists()) {
            if (f.isDirectory()) {
                File flist[] = f.listFiles();
                for (int i = 0; i < flist.length; i++) {
                    size = size + getFileSize(flist[i]);
                }
                return size;
            } else {
                return f.length();
            }
        } else {
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
            return 0;
        }
    }

    public static void deleteFilesRecursively(String dirPath) {
        // Deletes every file below dirPath but leaves all directories in place, including dirPath
        // itself. A path that cannot be listed, such as a missing folder or a plain file, returns
        // at once. A file that fails to delete is passed over silently.
        File file = new File(dirPath);
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File f0 = files[i];
            if (f0.isDirectory()) {
                deleteFilesRecursively(f0.getPath());
            }
            if (f0.isFile()) {
                try {
                    f0.delete();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 添加到媒体库
     */
    public static void addToMediaLib(File file) {
        // insertImage copies the image into the MediaStore images table. If the file is not found,
        // the error is logged, and the scan broadcast below is still sent.
        try {
            // 把一张图片插入到系统媒体库
            ContentResolver cr = Utils.getApp().getContentResolver();
            MediaStore.Images.Media.insertImage(cr, file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            XjjLogManagerUtil.d("FileUtil", "imageToMediaLib()...exception==" + e.getMessage());
            e.printStackTrace();
        }
        // 通知图库更新
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath()));
        Utils.getApp().sendBroadcast(scanIntent);
    }

    public static String writeBytesToFile(byte[] bytes, String fileName) {
        // Returns the file name on success and an empty string on any failure, so callers test for
        // empty. An existing file is overwritten. closeQuietly in finally also closes the stream
        // when write throws before the explicit close.
        String outPutPathFile = "";
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(fileName);
            fos.write(bytes);
            fos.close();
            outPutPathFile = fileName;
        } catch (Exception e) {
            Log.e("FileUtil", e.getMessage(), e);
        } finally {
            closeQuietly(fos);
        }
        return outPutPathFile;
    }

    public static byte[] readFileBytes(String fileName) {
        // The buffer is sized from available(), which is the remaining byte count for a local
        // file. Returns null when the file cannot be opened or read.
        byte[] buffer = null;
        FileInputStream fis = null;
        try {
            File file = new File(fileName);
            fis = new FileInputStream(file);
            buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }
        return buffer;
    }

    /**
     * Ignores a null stream and swallows close errors, so it can run in finally after an explicit
     * close.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static String formatFileSize(long len) {
        // Picks the largest 1024-based unit the value stays under and prints at most two decimals
        // with trailing zeros dropped. Example: 1536 gives "1.5KB" and 1048576 gives "1MB". Values
        // of 1024 TB or more are returned as the bare number without a unit.
        DecimalFormat df = new DecimalFormat("####.##");
        StringBuffer sb = new StringBuffer();
        if (len < 1024) {
            return sb.append(df.format(len)).append("B").toString();
        } else if (len < 1048576) {
            return sb.append(df.format(len / (1024.0))).append("KB").toString();
        } else if (len < 1073741824) {
            return sb.append(df.format(len / (1024.0 * 1024))).append("MB").toString();
        } else if (len < 1099511627776L) {
            return sb.append(df.format(len / (1024.0 * 1024 * 1024))).append("GB").toString();
        } else if (len < 1125899906842624L) {
            return sb.append(df.format(len / (1024.0 * 1024 * 1024 * 1024))).append("TB").toString();
        } else {
            return len + "";
        }
    }

    // 用系统应用打开选中的文件
    public static void openFile(Context context, String fileName) {
        XjjLogManagerUtil.d("FileUtil", "openFile fileName[" + fileName + "]");

        if (fileName == null) {
            Toast.makeText(context, "文件打不开", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            String filesuffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            File f = new File(fileName);
            if (f.exists()) {
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", f);
                    intent.setDataAndType(uri, getMimeType(filesuffix));
                    context.startActivity(intent);
                } else {
                    intent.setDataAndType(Uri.fromFile(f), getMimeType(filesuffix));
                    context.startActivity(intent);
                }
            } else {
                Toast.makeText(context, "文件不存在", Toast.LENGTH_LONG).show();
            }
        } catch (Error e) {
            Toast.makeText(context, "文件打不开", Toast.LENGTH_LONG).show();
            XjjLogManagerUtil.e("FileUtil", "openFile Error[" + e.getMessage() + "]");
        } catch (Exception e) {
            Toast.makeText(context, "文件打不开", Toast.LENGTH_LONG).show();
            XjjLogManagerUtil.e("FileUtil", "openFile Exception[" + e.getMessage() + "]");
        }
    }

    // 获取MIME类型
    public static String getMimeType(String suffix) {
        String suffixName = suffix;
        String type;
        suffixName = suffixName.toLowerCase();
        if (suffixName.equals("m4a") || suffixName.equals("mp3") || suffixName.equals("mid")
                || suffixName.equals("xmf") || suffixName.equals("ogg") || suffixName.equals("wav")) {
            type = "audio/*";
        } else if (suffixName.equals("3gp") || suffixName.equals("mp4")) {
            type = "video/*";
        } else if (suffixName.equals("jpg")) {
            type = "image/jpeg";
        } else if (suffixName.equals("gif") || suffixName.equals("png") || suffixName.equals("jpeg") || suffixName.equals("bmp")) {
            type = "image/" + suffixName;
        } else if (suffixName.equals("doc") || suffixName.equals("docx")) {
            type = "application/msword";
        } else if (suffixName.equals("pdf")) {
            type = "application/pdf";
        } else if (suffixName.equals("xls") || suffixName.equals("xlsx")) {
            type = "application/vnd.ms-excel";
        } else if (suffixName.equals("cebx") || suffixName.equals("ceb")) {
            type = "application/x-cebx";
        } else if (suffixName.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else if (suffixName.equals("ppt") || suffixName.equals("pptx")) {
            type = "application/vnd.ms-powerpoint";
        } else {
            type = "application/*";
        }
        return type;
    }

    // 创建打开选中文件的Intent，文件不存在时返回null
    public static Intent createOpenFileIntent(String fileName) {
        Intent intent = null;
        if (fileName == null) {
            return intent;
        }
        try {
            String filesuffix;
            File f;
            try {
                filesuffix = fileName.substring(fileName.lastIndexOf(".") + 1);
                f = new File(fileName);
                if (!f.exists()) {
                    return intent;
                }
                intent = new Intent();
            } catch (Error e) {
                return intent;
            }
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Uses the application context, while openFile uses the context its caller
                    // passes in.
                    intent.setDataAndType(FileProvider.getUriForFile(Utils.getApp(), Utils.getApp().getPackageName() + ".provider", f), getMimeType(filesuffix));
                } else {
                    intent.setDataAndType(Uri.fromFile(f), getMimeType(filesuffix));
                }
            } catch (Error e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            File f = new File(fileName);
            if (f.exists()) {
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                // This fallback adds no read grant flag and does not use the real MIME type.
                intent.setDataAndType(Uri.fromFile(f), "application/*");
                return intent;
            }
        }
        return intent;
    }
}
