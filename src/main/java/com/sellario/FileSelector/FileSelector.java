/*
 * Collects files on external storage into seven static per-type lists and starts
 * MediaStoreActivity for a result. preloadFile stores the application context and an extra
 * directory, then asynchronousLoad rebuilds every list on a background thread. That thread walks
 * directory trees by extension, queries the media store per type, passes each list through
 * FileUtil.getRemoveList, sorts it, sets isLoadFinish and messages the handler given to
 * setHandler. Instances made by from() keep weak references to the caller, and their chained
 * setters write into SelectionSpec before forResult starts the activity. obtainPathResult reads
 * the chosen paths back from the result intent.
 */
package com.sellario.FileSelector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.sellario.FileSelector.activity.MediaStoreActivity;
import com.sellario.FileSelector.model.FileInfo;
import com.sellario.FileSelector.utils.FileUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Instances only carry the caller for starting the activity; all file data lives in static fields
 * shared by every caller.
 */
public class FileSelector {
    /**
     * Weak references let the Activity or Fragment be collected even while a selector object is
     * still held.
     */
    private final WeakReference<Activity> mActivity;
    private final WeakReference<Fragment> mFragment;

    /**
     * These seven fields are reassigned to whatever getRemoveList returns on each load, so a
     * reference taken before a reload keeps pointing at the earlier list.
     */
    public static ArrayList<FileInfo> wordData = new ArrayList<>();            //word文件列表
    public static ArrayList<FileInfo> xlsData = new ArrayList<>();             //excel文件列表
    public static ArrayList<FileInfo> pptData = new ArrayList<>();                 //ppt文件列表
    public static ArrayList<FileInfo> pdfData = new ArrayList<>();               //pdf文件列表
    public static ArrayList<FileInfo> others = new ArrayList<>();          //其他文件
    public static ArrayList<FileInfo> music = new ArrayList<>();          //音乐
    public static ArrayList<FileInfo> video = new ArrayList<>();          //视频
    /**
     * Set to true only at the end of a load. A later reload resets it to false before the lists are
     * rebuilt.
     */
    public static volatile boolean isLoadFinish = false;

    public static SelectedFileCollection selectedFileCollection;

    //word
    public static final int FILE_TYPE_WORD = 1;
    //excel
    public static final int FILE_TYPE_XLS = 2;
    //ppt
    public static final int FILE_TYPE_PPT = 3;
    //pdf
    public static final int FILE_TYPE_PDF = 4;
    //music
    public static final int FILE_TYPE_MUSIC = 5;
    //video
    public static final int FILE_TYPE_VIDEO = 6;
    //others
    public static final int FILE_TYPE_OTHERS = 7;

    /**
     * Receives an empty MSG_FILE_LOAD_FINISH message at the end of each load, sent from the loader
     * thread; while null, nothing is notified.
     */
    private static Handler mHandler;
    /**
     * Set only by preloadFile; getDocumentData queries through it, so a load started before
     * preloadFile fails each query inside its catch, and the lists then hold only directory-scan
     * results.
     */
    private static Context mContext;

    private FileSelector(Activity activity) {
        this(activity, null);
    }

    private FileSelector(Fragment fragment) {
        // getActivity() on a Fragment that is not attached yields null, and forResult then returns
        // without starting anything.
        this(fragment.getActivity(), fragment);
    }

    private FileSelector(Activity activity, Fragment fragment) {
        mActivity = new WeakReference<Activity>(activity);
        mFragment = new WeakReference<Fragment>(fragment);
    }

    public static FileSelector from(Activity activity) {
        return new FileSelector(activity);
    }

    public static FileSelector from(Fragment fragment) {
        return new FileSelector(fragment);
    }


    @Nullable
    private Activity getActivity() {
        return mActivity.get();
    }

    @Nullable
    private Fragment getFragment() {
        // When built from an Activity the reference wraps null, so this returns null and forResult
        // starts the activity directly.
        return mFragment != null ? mFragment.get() : null;
    }

    /**
     * An empty value means only the fixed download folder under external storage is walked.
     */
    public static String myFileDir = "";        //项目文件保存的目录

    /**
     * The what code of the message sent to mHandler when a load completes.
     */
    public static final int MSG_FILE_LOAD_FINISH = 200;

    public static void preloadFile(Context context,String myFileDir){
        // Only the application context is kept in the static field, so an Activity passed here is
        // not retained by it.
        mContext = context.getApplicationContext();
        FileSelector.myFileDir = myFileDir;
        asynchronousLoad();
    }

    /**
     * 异步加载文件
     */
    public static void asynchronousLoad() {
        // Each call starts a new thread; the class lock makes overlapping loads run one after
        // another, so one load's clearing cannot interleave with another's filling.
        Thread lodeDataThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (FileSelector.class) {
                    System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                    // Cleared before the lists are emptied, so a poller never sees true while they
                    // are being rebuilt.
                    isLoadFinish = false;
                    wordData.clear();
                    xlsData.clear();
                    pptData.clear();
                    pdfData.clear();
                    others.clear();
                    music.clear();
                    video.clear();
                    // The directory walks and the media queries add to the same lists, so a file
                    // found both ways is added twice before the getRemoveList step.
                    scanDir(Environment.getExternalStorageDirectory().toString() + "/tencent/MicroMsg/Download/");
                    if(!TextUtils.isEmpty(myFileDir)){
                        scanDir(myFileDir);
                    }
                    // Each call fills only the list for its own type, so the order of these calls
                    // does not change the contents.
                    getDocumentData(FILE_TYPE_WORD);
                    getDocumentData(FILE_TYPE_XLS);
                    getDocumentData(FILE_TYPE_PPT);
                    getDocumentData(FILE_TYPE_PDF);
                    getDocumentData(FILE_TYPE_MUSIC);
                    getDocumentData(FILE_TYPE_VIDEO);
                    getDocumentData(FILE_TYPE_OTHERS);

                    wordData = FileUtil.getRemoveList(wordData);
                    xlsData = FileUtil.getRemoveList(xlsData);
                    pptData = FileUtil.getRemoveList(pptData);
                    pdfData = FileUtil.getRemoveList(pdfData);
                    others = FileUtil.getRemoveList(others);
                    music = FileUtil.getRemoveList(music);
                    video = FileUtil.getRemoveList(video);

                    //排序
                    Collections.sort(wordData, new FileUtil.FileComparator());
                    Collections.sort(xlsData, new FileUtil.FileComparator());
                    Collections.sort(pptData, new FileUtil.FileComparator());
                    Collections.sort(pdfData, new FileUtil.FileComparator());
                    Collections.sort(others, new FileUtil.FileComparator());
                    Collections.sort(music, new FileUtil.FileComparator());
                    Collections.sort(video, new FileUtil.FileComparator());

                    // Set only after every list has been filtered and sorted, so true means all
                    // seven lists are final for this load.
                    isLoadFinish = true;
                    if (mHandler != null)
                        mHandler.sendEmptyMessage(MSG_FILE_LOAD_FINISH);
                }

            }
        });
        lodeDataThread.start();
    }

    /**
     * 从媒体库查询指定类型的文件
     *
     * @param fileType 文件类型，如 word，ppt
     */
    public static void getDocumentData(int fileType) {
        // Only the DATA column is read below, and its index is looked up by name rather than taken
        // from the position noted here.
        final String[] ITEM_PROJECTION = {MediaStore.MediaColumns._ID, // 0
                MediaStore.MediaColumns.MIME_TYPE, // 1
                MediaStore.MediaColumns.SIZE, // 2
                MediaStore.MediaColumns.DATE_MODIFIED, // 3
                MediaStore.MediaColumns.DATA}; // 4
        Uri contentUri = null;
        Cursor cursor = null;
        String selection = null;
        try {
            // Music and video use their own media tables with no selection, so every row there is
            // taken. An unknown fileType matches no case here or in the switch below, so nothing
            // is added.
            switch (fileType) {
                case FILE_TYPE_WORD:
                    contentUri = MediaStore.Files.getContentUri("external");
                    // SQLite LIKE ignores ASCII case, so a path ending in ".DOC" matches here,
                    // while the case-sensitive endsWith checks in addFileToList would skip it.
                    selection = "(_data LIKE '%.doc' or _data LIKE '%.docx' or _data LIKE '%.wps')";
                    break;
                case FILE_TYPE_XLS:
                    contentUri = MediaStore.Files.getContentUri("external");
                    selection = "(_data LIKE '%.xls' or _data LIKE '%.xlsx')";
                    break;
                case FILE_TYPE_PPT:
                    contentUri = MediaStore.Files.getContentUri("external");
                    selection = "(_data LIKE '%.ppt' or _data LIKE '%.pptx')";
                    break;
                case FILE_TYPE_PDF:
                    contentUri = MediaStore.Files.getContentUri("external");
                    selection = "(_data LIKE '%.pdf')";
                    break;
                case FILE_TYPE_MUSIC:
                    contentUri = MediaStore.Audio.Media.getContentUri("external");
                    break;
                case FILE_TYPE_VIDEO:
                    contentUri = MediaStore.Video.Media.getContentUri("external");
                    break;
                case FILE_TYPE_OTHERS:
                    // Zip archives are matched by MIME type whatever their extension, whereas the
                    // directory walk puts only txt and apk files into others.
                    selection = "(_data LIKE '%.txt' or _data LIKE '%.apk' or mime_type == 'application/zip')";
                    contentUri = MediaStore.Files.getContentUri("external");
                    break;
            }

            cursor = mContext.getContentResolver().query(contentUri, ITEM_PROJECTION,
                    selection, null,
                    null);

            // Throws if the column is missing; the outer catch prints the error and this type then
            // keeps only its directory-scan entries.
            int fileIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The per-row catch skips just the failing row. For example, a null path makes
                    // new File throw, and the loop moves on to the next row.
                    try {
                    // 获取文件路径
                    String filePath = cursor.getString(fileIndex);
                    File file=new File(filePath);
                    FileInfo fileInfo = FileUtil.getFileInfoFromFile(file);
                    switch (fileType){
                        case FILE_TYPE_WORD:
                            wordData.add(fileInfo);
                            break;
                        case FILE_TYPE_PPT:
                            pptData.add(fileInfo);
                            break;
                        case FILE_TYPE_XLS:
                            xlsData.add(fileInfo);
                            break;
                        case FILE_TYPE_PDF:
                            pdfData.add(fileInfo);
                            break;
                        case FILE_TYPE_OTHERS:
                            others.add(fileInfo);
                            break;
                        case FILE_TYPE_VIDEO:
                            video.add(fileInfo);
                            break;
                        case FILE_TYPE_MUSIC:
                            music.add(fileInfo);
                            break;
                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Runs on every path, including after a failed query or a thrown row, so the cursor is
            // always released once obtained.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Walks the tree breadth-first with a FIFO queue of directories and classifies each file
     * through addFileToList. For path holding a.pdf and sub/b.doc, a.pdf is added while path is
     * listed and b.doc when sub is dequeued. A null listFiles result, from a missing or unreadable
     * directory, ends the walk or skips that entry.
     */
    public static void scanDir(String path) {
        LinkedList<File> list = new LinkedList<File>();
        File dir = new File(path);
        File file[] = dir.listFiles();
        if (file == null) {
            return;
        }
        for (int i = 0; i < file.length; i++) {
            if (file[i].isDirectory()) {
                list.add(file[i]);
            } else {
                addFileToList(file[i]);
            }
        }
        File tmp;
        while (!list.isEmpty()) {
            tmp = list.removeFirst();//首个目录
            // Checked again because an entry queued as a directory may have been removed or
            // replaced before it is dequeued.
            if (tmp.isDirectory()) {
                file = tmp.listFiles();
                if (file == null) {
                    continue;
                }
                for (int i = 0; i < file.length; i++) {
                    if (file[i].isDirectory()) {
                        list.add(file[i]);
                    } else {
                        addFileToList(file[i]);
                    }
                }
            }
        }
    }

    /**
     * Matches case-sensitive name suffixes in the order below, and the first match picks the list.
     * "notes.txt" goes to others, "Report.PDF" matches nothing, and files that match nothing are
     * dropped.
     */
    public static void addFileToList(File file) {
        if (file.getName().endsWith(".doc") || file.getName().endsWith(".docx") ||
                file.getName().endsWith(".wps")) {
            //DOC
            FileInfo wordFile = FileUtil.getFileInfoFromFile(new File(file.getAbsolutePath()));
            wordData.add(wordFile);
        } else if (file.getName().endsWith(".xls") || file.getName().endsWith(".xlsx")) {
            //XLS
            FileInfo excellFile = FileUtil.getFileInfoFromFile(new File(file.getAbsolutePath()));
            xlsData.add(excellFile);
        } else if (file.getName().endsWith(".ppt") || file.getName().endsWith(".pptx")) {
            //PPT
            FileInfo excellFile = FileUtil.getFileInfoFromFile(new File(file.getAbsolutePath()));
            pptData.add(excellFile);
        } else if (file.getName().endsWith(".pdf")) {
            //PDF
            FileInfo pdfFile = FileUtil.getFileInfoFromFile(new File(file.getAbsolutePath()));
            pdfData.add(pdfFile);
        } else if (file.getName().endsWith(".txt")||file.getName().endsWith(".apk")) {
            //TXT、APK
            FileInfo txtFile = FileUtil.getFileInfoFromFile(new File(file.getAbsolutePath()));
            others.add(txtFile);
        } else if (file.getName().endsWith(".mp3") || file.getName().endsWith(".ogg")
                || file.getName().endsWith(".flac") || file.getName().endsWith(".wav") ||
                file.getName().endsWith(".aac") || file.getName().endsWith(".m4a")) {
            //音乐
            FileInfo musicFile = FileUtil.getFileInfoFromFile(new File(file.getAbsolutePath()));
            music.add(musicFile);
        } else if (file.getName().endsWith(".mp4") || file.getName().endsWith(".3gp") ||
                file.getName().endsWith(".wmv") || file.getName().endsWith(".flv") ||
                file.getName().endsWith(".avi") || file.getName().endsWith(".swf") ||
                file.getName().endsWith(".mkv") || file.getName().endsWith(".mov") ||
                file.getName().endsWith(".rmvb") || file.getName().endsWith(".mpg")) {
            //视频
            FileInfo videoFile = FileUtil.getFileInfoFromFile(new File(file.getAbsolutePath()));
            video.add(videoFile);
        }
    }

    public static void setHandler(Handler handler) {
        // A later call replaces the previous handler, and null stops notification.
        mHandler = handler;
    }

    /**
     * The key of the string-list extra that obtainPathResult reads from the result intent.
     */
    public static final String SELECT_FILE_RESULT = "select_file_result";

    public void forResult(int requestCode) {
        final Activity activity = getActivity();
        // The weak reference is empty once the Activity has been collected, and the call then does
        // nothing.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MediaStoreActivity.class);

        Fragment fragment = getFragment();
        if (fragment != null) {
            // Starting through the fragment delivers the result to the fragment's onActivityResult
            // with the same requestCode; otherwise it goes to the Activity.
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 设置titlebar的色值
     */
    public FileSelector setTitleBarColor(int color) {
        // The value is stored in SelectionSpec rather than in this instance, and returning this
        // lets calls chain before forResult.
        SelectionSpec.getSelectionSpec().titleColor = color;
        return this;
    }

    /**
     * 设置返回箭头的icon
     */
    public FileSelector setTitleBarLeftIcon(int icon) {
        SelectionSpec.getSelectionSpec().titleLeftIcon = icon;
        return this;
    }

    /**
     * 设置返回按钮文字的颜色
     */
    public FileSelector setTitleBarLeftTextColor(int color) {
        SelectionSpec.getSelectionSpec().titleLeftTextColor = color;
        return this;
    }

    /**
     * 设置完成按钮文字的颜色
     */
    public FileSelector setTitleBarRightTextColor(int color) {
        SelectionSpec.getSelectionSpec().titleRightTextColor = color;
        return this;
    }

    /**
     * 设置titlebar的高度
     */
    public FileSelector setTitleBarHeight(int height) {
        SelectionSpec.getSelectionSpec().titleHeight = height;
        return this;
    }

    /**
     * 最多选择数量
     */
    public FileSelector maxSelectable(int maxSelectable) {
        // Stored as given, with no range check here.
        SelectionSpec.getSelectionSpec().maxSelectable = maxSelectable;
        return this;
    }

    /**
     * 获取选中的文件
     *
     * @param result onActivityResult回调的Intent
     */
    public static List<String> obtainPathResult(Intent result) {
        // Returns null when the intent has no such extra, and throws if result itself is null.
        return result.getStringArrayListExtra(SELECT_FILE_RESULT);
    }
}
